package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Bytes saved in the first record of the record store named by a string, kind 15.
 */
public final class RecordObject extends Command
{
	private String name;

	public RecordObject(Actor name)
	{
		super((byte)15);
		this.name = name.getText();
	}

	/**
	 * The saved bytes, or null when there are none.
	 */
	public final byte[] read()
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(name, false);
			try
			{
				// Reads the first record the enumeration yields. A store with no records throws
				// here, which yields null just as a missing store does.
				return store.getRecord(store.enumerateRecords(null, null, false).nextRecordId());
			}
			finally
			{
				// Closed in finally, so a failed read still closes the store.
				store.closeRecordStore();
			}
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	/**
	 * Adds the first record or replaces it.
	 */
	public final boolean write(byte[] bytes)
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(name, true);
			try
			{
				// An empty store gets a new record; otherwise the enumerated record is
				// overwritten. Any failure, null bytes included, returns false.
				if (store.getNumRecords() == 0)
					store.addRecord(bytes, 0, bytes.length);
				else
					store.setRecord(store.enumerateRecords(null, null, false).nextRecordId(), bytes, 0, bytes.length);
			}
			finally
			{
				store.closeRecordStore();
			}
			return true;
		}
		catch (Exception ex)
		{
			return false;
		}
	}
}
