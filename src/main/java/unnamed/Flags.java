package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Engine flags and the static functions of class 9: record stores by name, big-endian numbers
 * in byte arrays, array copies and /cfg constants.
 */
public final class Flags
{
	/**
	 * Set when the intro ends; keys reach the game only from then on.
	 */
	public static boolean ready;
	public static boolean logoOverlay;
	public static boolean muted;
	public static boolean looping;

	public static Command find(Actor name)
	{
		// Null when no store has this name.
		return has(name) == 1 ? new RecordObject(name) : null;
	}

	/**
	 * Returns 1 when a record store named by the text exists, else 0. A null list from
	 * listRecordStores counts as no stores.
	 */
	public static int has(Actor name)
	{
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++)
			if (stores[i].equals(name.getText()))
				return 1;
		return 0;
	}

	public static void add(Actor name)
	{
		try
		{
			// Creates the store if absent and closes it at once, leaving it empty. A failure is
			// printed and ignored.
			RecordStore.openRecordStore(name.getText(), true).closeRecordStore();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public static void remove(Actor name)
	{
		try
		{
			// Deleting a store that does not exist throws; the exception is swallowed, so nothing
			// changes.
			RecordStore.deleteRecordStore(name.getText());
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Writes the low nbytes bytes of value, most significant first.
	 */
	public static void store(int value, int nbytes, byte[] buf, int off)
	{
		// Higher bytes are dropped: value 0x123456 with nbytes 2 writes 0x34, 0x56.
		for (int i = off + nbytes - 1; i >= off; i--)
		{
			buf[i] = (byte)value;
			value >>= 8;
		}
	}

	/**
	 * Reads nbytes bytes, most significant first, sign-extended.
	 */
	public static int search(byte[] buf, int off, int nbytes)
	{
		// Only the first byte is left unmasked and carries the sign: 0xFF 0x38 reads as -200.
		int value = buf[off];
		for (int i = off + 1; i < off + nbytes; i++)
			value = value << 8 | buf[i] & 0xFF;
		return value;
	}

	public static void place(Object src, int srcPos, Object dst, int dstPos, int length)
	{
		System.arraycopy(src, srcPos, dst, dstPos, length);
	}

	/**
	 * The numeric value of /cfg constant i, 0 when it is unset or not a number.
	 */
	public static int lookup(int i)
	{
		Object c = Config.constants[i];
		if (c instanceof Integer)
			return ((Integer)c).intValue();
		if (c instanceof Short)
			return ((Short)c).shortValue();
		if (c instanceof Byte)
			return ((Byte)c).byteValue();
		return 0;
	}
}
