/*
 * Loads typed constants from the "/cfg" classpath resource into a shared seven-slot array.
 * loadConfig reads a little-endian 16-bit length, fills a buffer of that size, and then decodes a
 * count byte followed by records of slot index, type tag and little-endian payload. Callers must
 * run loadConfig before reading constants. If the resource is absent the slots stay null. Any
 * exception is printed, and the slots decoded before it keep their values.
 */
package unnamed;

import java.io.InputStream;

public final class Config
{
	public static Object[] constants;

	public static void loadConfig()
	{
		try
		{
			// A new array is made on each call, so earlier values are dropped; a slot byte of 7 or
			// more throws and ends decoding through the catch below.
			constants = new Object[	7];

			InputStream r;
			if ((r = "".getClass().getResourceAsStream("/cfg")) == null)
				return;

			// Length is a little-endian 16-bit prefix; read may return fewer bytes than asked, so it
			// is repeated until the buffer is full.
			byte[] bytecode = new byte[r.read() & 0xFF | (r.read() & 0xFF) << 8];
            for (int pos = 0; pos < bytecode.length; pos += r.read(bytecode, pos, bytecode.length - pos))
				;
            r.close();

			int entry;

			// The first byte is the record count, so records start at offset 1. For example, bytes
			// 01 03 00 FF give one record that stores Byte -1 in slot 3.
			for (int x = 0, limit = bytecode[x++] & 0xFF; limit > 0; limit--)
			{
                entry = bytecode[x++] & 0xFF;
				// A tag outside 0 to 4 reads no payload, so the next record is taken to start
				// right after the tag byte.
				switch (bytecode[x++])
				{
				case 0:
                    // The byte is sign-extended, so 0xFF stores -1.
                    int value = bytecode[x++];
					constants[entry] = new Byte((byte)value);
					break;
				case 1: case 4:
					// Tags 1 and 4 both give a Short, and the high byte keeps its sign; bytes 34
					// 12 give 0x1234, which is 4660.
					short value2 = (short)((bytecode[x] & 0xFF) | (bytecode[x + 1] << 8));
                    x += 2;
					constants[entry] = new Short(value2);
					break;
				case 2:
					// Little-endian 32-bit; bytes 01 00 00 00 give 1.
					int value3 = (bytecode[x] & 0xFF) | (bytecode[x + 1] & 0xFF) << 8 | (bytecode[x + 2] & 0xFF) << 16 | bytecode[x + 3] << 24;
					x += 4;
					constants[entry] = new Integer((int)value3);
					break;
				case 3:
					// A two-byte little-endian length precedes the string bytes, which are decoded
					// with the platform default charset.
					int length = (bytecode[x] & 0xFF) | (bytecode[x + 1] << 8);
					x += 2;
					String value4 = new String(bytecode, x, length);
					x += length;
					constants[entry] = value4;
					break;
				}
			}
		}
		catch (Throwable ex) { ex.printStackTrace(); }
	}
}
