package unnamed;

final class SpriteFrame extends Drawable
{
	protected Drawable parent;
	protected short offsetX;
	protected short offsetY;
	protected short srcX;
	protected short srcY;
	protected byte transform;

	protected static SpriteFrame create(Drawable parent, int offsetX, int offsetY, int x, int y, int width, int height, byte transform)
	{
		SpriteFrame out;
		(out = new SpriteFrame()).parent = parent;
		out.offsetX = (short)offsetX;
		out.offsetY = (short)offsetY;
		out.srcX = (short)x;
		out.srcY = (short)y;
		out.width = (short)width;
		out.height = (short)height;
		out.transform = transform;
		return out;
	}

	/**
	 * size packs width in the high 16 bits and height in the low 16: 0x00200010 gives 32 by 16.
	 */
	protected static SpriteFrame createRaw(int offsetX, int offsetY, int x, int y, int size)
	{
		SpriteFrame out;
		(out = new SpriteFrame()).parent = null;
		out.offsetX = (short)offsetX;
		out.offsetY = (short)offsetY;
		out.srcX = (short)x;
		out.srcY = (short)y;
		out.width = (short)(size >> 16);
		out.height = (short)size;
		return out;
	}

	/**
	 * Draw the frame at the specified position.
	 * @param x the x-coordinate of the anchor point
	 * @param y the y-coordinate of the anchor point
	 * @param w the width of the frame
	 * @param h the height of the frame
	 * @param alpha the alpha to draw the frame with
	 * @param orientation the orientation of the frame
	 */
	protected final void drawPart(int x, int y, int w, int h, byte alpha, byte orientation)
	{
		if (parent == null)
		{
			// Odd orientations swap width and height, using the XOR swap.
			if ((orientation & 1) != 0)
			{
				w ^= h;
				h ^= w;
				w ^= h;
			}

			// Frames without a parent draw a solid fill; width and height are repacked as one
			// colour value.
			Painter.fillRectColor(Painter.originX, Painter.originY, w, h, (width & 0xFFFF) << 16 | (height & 0xFFFF));
			return;
		}

		Insets r;
		(r = Painter.clipRect).set(x, y, w, h);
		Painter.applyOrientation(r, srcX, srcY, transform);

		parent.drawPart(this.offsetX + r.left, this.offsetY + r.top,
				r.width, r.height, alpha, Painter.orientations[transform][orientation]);
	}
}
