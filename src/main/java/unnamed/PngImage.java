/*
 * Wraps an LCDUI Image decoded from a byte range and records its size. When bit 1 of the flag byte
 * is set, the palette chunk's data and CRC are swapped in from the bytes after the flag before
 * decoding and restored afterwards. drawPart skips alpha 0 and otherwise passes the image to
 * Painter at its current origin.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class PngImage extends Drawable
{
	protected Image image;

	private static final byte[] header = {-119, 80, 78, 71, 13, 10, 26, 10};
	private static final byte[] paletteTag = {80, 76, 84, 69};

	public static PngImage load(byte[] bytes, int offset, int length, byte[] flags, int index)
	{
		PngImage ret = new PngImage();
		if ((flags[index] & 1) != 0)
		{
			// decode with the palette chunk's data and CRC taken from flags, then restore it
			int paletteOffset = -1;
			// Chunks begin after the 8-byte signature, and each holds a 4-byte length, 4-byte
			// type, data and 4-byte CRC, so the step is 12 plus the length.
			for (int i = offset + 8, end = offset + length; i < end; i += 12 + BinaryUtil.readInt(bytes, i))
			{
				int j;
				for (j = -1; ++j < 3 && bytes[i + 4 + j] == paletteTag[j]; );
				if (j == 3)
				{
					paletteOffset = i;
					break;
				}
			}
			int chunkLength = BinaryUtil.readInt(bytes, paletteOffset);
			// The extra 4 bytes cover the CRC, so flags must hold chunkLength + 4 bytes after
			// index.
			byte[] tmp = new byte[chunkLength + 4];
			System.arraycopy(bytes, paletteOffset + 8, tmp, 0, tmp.length);
			System.arraycopy(flags, index + 1, bytes, paletteOffset + 8, tmp.length);
			ret.image = Image.createImage(bytes, offset, length);
			// Restoring the saved bytes leaves the caller's buffer as it was before the call.
			System.arraycopy(tmp, 0, bytes, paletteOffset + 8, tmp.length);
		}
		else
			ret.image = Image.createImage(bytes, offset, length);
		ret.width = (short)ret.image.getWidth();
		ret.height = (short)ret.image.getHeight();
		return ret;
	}

	final void drawPart(int x, int y, int w, int h, byte alpha, byte orientation)
	{
		if (alpha == 0)
			return;
		Painter.drawSprite(this, x, y, w, h, orientation, Painter.originX, Painter.originY);
	}
}
