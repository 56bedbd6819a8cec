package unnamed;

public final class BinaryUtil
{
	/**
	 * Big-endian, as PNG chunk lengths are stored.
	 */
	public static int readInt(byte[] b, int off)
	{
		return (b[off] & 0xFF) << 24 | (b[off + 1] & 0xFF) << 16 | (b[off + 2] & 0xFF) << 8 | b[off + 3] & 0xFF;
	}
}
