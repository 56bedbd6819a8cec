package unnamed;

/**
 * A resource of type 7: four big-endian shorts, read as a rectangle.
 */
public final class MetaDecoder extends Command
{
	public short[] rect;

	private MetaDecoder()
	{
		super((byte)-1);
	}

	public static MetaDecoder decode(byte[] d, int off)
	{
		MetaDecoder m = new MetaDecoder();
		m.rect = new short[4];
		for (int i = 0; i < 4; i++, off += 2)
			m.rect[i] = (short)(d[off] << 8 | d[off + 1] & 0xFF);
		return m;
	}
}
