package unnamed;

/**
 * Glyph table of a bitmap font, filled by TextFont.parseGlyphData.
 */
public final class Glyphs extends Command
{
	byte flags;
	char[] chars;
	byte[] advances;
	byte[] leftBearings;
	byte[] inkWidths;
	byte[][] data;

	public Glyphs()
	{
		// Kind -1, the same kind MetaDecoder uses.
		super((byte)-1);
	}
}
