package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An animated shape, kind 3: frames made of parts of PNG images, each shown for its delay, and
 * segments that name ranges of the shape's time line. A type-8 resource holds, big-endian:
 *
 *   u16 id; s16 originX, originY, maxX
 *   u8 partCount, per part: u16 image node, s16 srcX, srcY, width, height, u8 transform
 *   u8 frameCount, per frame: u16 delay, s16 x, y, width, height (bounds around the origin),
 *       u8 n, n times: u8 part, s16 x, s16 y (inside the bounds)
 *   u8 segmentCount, per segment: u16 start, u16 end (ms on the time line), u8 type (0 play,
 *       1 play once and hold, 2 loop), u16 chunk list offset
 *   u16 length of the chunk area, then the area: a chunk list is u8 count, then per chunk u8
 *       type, u16 length and the payload (type 7 is a MetaDecoder rectangle)
 *
 * The image nodes must be loaded first (as references of the shape node).
 */
public final class Shape extends Command
{
	/**
	 * The shapes by id, as decoded from their resources.
	 */
	static Shape[] shapes;
	/**
	 * Scratch bounds returned by getFrameBounds.
	 */
	static Insets cache;
	/**
	 * Scratch for one pixel of getPixel.
	 */
	static int[] tempBuffer;

	public short originX;
	public short originY;
	public short maxX;
	/**
	 * The instance that holds the parts: this one, or the shape that this copy was made from.
	 * setFrameData grows them there, so that every copy sharing the tables reaches them.
	 */
	Shape source;
	private SpriteFrame[] parts;
	/**
	 * Per frame: delay, x, y, width, height.
	 */
	private short[][] frames;
	/**
	 * Per frame: part, x, y for each part shown.
	 */
	private short[][] frameParts;
	/**
	 * Per segment: start, end, type, chunk offset.
	 */
	private int[][] segments;
	private byte[] chunks;
	private int frame = -1;
	private int frameX;
	private int frameY;
	private int orientation;

	private Shape()
	{
		super((byte)3);
	}

	/**
	 * The parts are reached through their shape alone.
	 */
	protected final void release()
	{
		for (int i = 0; i < source.parts.length; i++)
			Interpreter.releaseObject(source.parts[i]);
	}

	private static short s16(byte[] d, int off)
	{
		// Big-endian, with the high byte sign-extended; mask with 0xFFFF for unsigned fields. For
		// example, bytes 0xFF 0x38 give -200, or 65336 when masked.
		return (short)(d[off] << 8 | d[off + 1] & 0xFF);
	}

	public static Object decode(byte[] d, int off)
	{
		Shape s = new Shape();
		// A decoded shape holds its own parts; copies point here instead.
		s.source = s;
		int id = s16(d, off) & 0xFFFF;
		s.originX = s16(d, off + 2);
		s.originY = s16(d, off + 4);
		s.maxX = s16(d, off + 6);
		off += 8;
		s.parts = new SpriteFrame[d[off++] & 0xFF];
		// Each part takes 11 bytes: the u16 node, four s16 values and the u8 transform.
		for (int i = 0; i < s.parts.length; i++, off += 11)
		{
			int w = s16(d, off + 6), h = s16(d, off + 8);
			byte transform = d[off + 10];
			// Odd transforms turn the part, so its drawn width and height swap.
			s.parts[i] = SpriteFrame.create((Drawable)SpriteLoader.getObject(s16(d, off) & 0xFFFF), s16(d, off + 2), s16(d, off + 4),
					w, h, (transform & 1) != 0 ? h : w, (transform & 1) != 0 ? w : h, transform);
		}
		int n = d[off++] & 0xFF;
		s.frames = new short[n][];
		s.frameParts = new short[n][];
		for (int i = 0; i < n; i++)
		{
			s.frames[i] = new short[5];
			for (int j = 0; j < 5; j++, off += 2)
				s.frames[i][j] = s16(d, off);
			// Three shorts per shown part, read from 5 bytes each: u8 part, s16 x, s16 y.
			s.frameParts[i] = new short[(d[off++] & 0xFF) * 3];
			for (int j = 0; j < s.frameParts[i].length; j += 3, off += 5)
			{
				s.frameParts[i][j] = (short)(d[off] & 0xFF);
				s.frameParts[i][j + 1] = s16(d, off + 1);
				s.frameParts[i][j + 2] = s16(d, off + 3);
			}
		}
		s.segments = new int[d[off++] & 0xFF][];
		// Each segment takes 7 bytes. The type byte is kept signed.
		for (int i = 0; i < s.segments.length; i++, off += 7)
			s.segments[i] = new int[]{s16(d, off) & 0xFFFF, s16(d, off + 2) & 0xFFFF, d[off + 4], s16(d, off + 5) & 0xFFFF};
		s.chunks = new byte[s16(d, off) & 0xFFFF];
		System.arraycopy(d, off + 2, s.chunks, 0, s.chunks.length);
		// The table grows to exactly id + 1 entries. A later shape with the same id replaces the
		// earlier one.
		if (shapes == null || shapes.length <= id)
		{
			Shape[] grown = new Shape[id + 1];
			if (shapes != null)
				System.arraycopy(shapes, 0, grown, 0, shapes.length);
			shapes = grown;
		}
		shapes[id] = s;
		return s;
	}

	/**
	 * A new instance with the tables of shape id and a current frame of its own.
	 */
	public static Shape decode(int id)
	{
		return shapes[id].copy();
	}

	/**
	 * A new instance with the tables of this shape and a current frame of its own.
	 */
	public final Shape copy()
	{
		Shape s = new Shape();
		// Copies share source and every table with the shape they come from, so setFrameData on
		// any of them changes them all. Only the selected frame, -1 here, is their own.
		s.source = source;
		s.originX = originX;
		s.originY = originY;
		s.maxX = maxX;
		s.frames = frames;
		s.frameParts = frameParts;
		s.segments = segments;
		s.chunks = chunks;
		return s;
	}

	public static Shape fetch(int id)
	{
		return shapes[id];
	}

	public final int getSegmentCount()
	{
		return segments.length;
	}

	public final int getSegmentStart(int i)
	{
		return segments[i][0];
	}

	public final int getSegmentEnd(int i)
	{
		return segments[i][1];
	}

	public final int getSegmentType(int i)
	{
		return segments[i][2];
	}

	public final int getSegmentOffset(int i)
	{
		return segments[i][3];
	}

	/**
	 * The index-th chunk of the given type in the chunk list at offset, or null.
	 */
	public final Object findChunk(int offset, int index, int type)
	{
		// Each chunk starts with a 3-byte header, type then u16 length, followed by its payload.
		// index counts only chunks of the wanted type.
		for (int i = chunks[offset++] & 0xFF; i > 0; i--)
		{
			int length = s16(chunks, offset + 1) & 0xFFFF;
			if (chunks[offset] == type && index-- == 0)
				return type == 7 ? (Object)MetaDecoder.decode(chunks, offset + 3) : RawBlock.slice(chunks, offset + 3, length);
			offset += 3 + length;
		}
		return null;
	}

	/**
	 * Selects the frame shown at time pos in the given orientation and returns its bounds around
	 * the origin, or null when no frame is shown then.
	 */
	public final Insets getFrameBounds(int pos, byte direction)
	{
		int i = 0;
		// Delays are subtracted until pos falls inside a frame. With delays 100 and 50, pos 120
		// selects frame 1. A pos of 150 or more, or below 0, gives null.
		while (i < frames.length && pos >= frames[i][0])
			pos -= frames[i++][0];
		if (i == frames.length || pos < 0)
			return null;
		// This also changes the frame that draw records, with no offset.
		setFrame(i, 0, 0, direction);
		short[] f = frames[i];
		// The result is the shared scratch, which draw and getPixel also overwrite; copy it before
		// the next call.
		Insets r = scratch();
		if ((direction & 1) != 0)
			r.set(f[1], f[2], f[4], f[3]);
		else
			r.set(f[1], f[2], f[3], f[4]);
		return r;
	}

	private static Insets scratch()
	{
		if (cache == null)
			cache = new Insets(0, 0, 0, 0);
		return cache;
	}

	/**
	 * Selects frame i, drawn moved by x, y in the given orientation.
	 */
	public final void setFrame(int i, int x, int y, int direction)
	{
		frame = i;
		frameX = x;
		frameY = y;
		orientation = direction;
	}

	/**
	 * Records the parts of the current frame, turned with the frame.
	 */
	public final void draw(Script script)
	{
		if (frame < 0)
			return;
		short[] f = frames[frame];
		short[] p = frameParts[frame];
		Insets r = scratch();
		for (int j = 0; j < p.length; j += 3)
		{
			SpriteFrame part = source.parts[p[j]];
			r.set(p[j + 1], p[j + 2], part.width, part.height);
			Painter.applyOrientation(r, f[3], f[4], (byte)orientation);
			// Each part is placed at the frame's corner plus the offset from setFrame, with alpha
			// -1 and the frame's orientation.
			script.drawImage(part, f[1] + frameX + r.left, f[2] + frameY + r.top, (byte)-1, (byte)orientation);
		}
	}

	public final int getWidth()
	{
		int w = 0;
		for (int i = 0; i < frames.length; i++)
			w = Math.max(w, frames[i][3]);
		return w;
	}

	public final int getHeight()
	{
		int h = 0;
		for (int i = 0; i < frames.length; i++)
			h = Math.max(h, frames[i][4]);
		return h;
	}

	public final int getFrameWidth(int i)
	{
		return frames[i][3];
	}

	public final int getFrameHeight(int i)
	{
		return frames[i][4];
	}

	public final int getFrameDelay(int i)
	{
		return frames[i][0];
	}

	/**
	 * The time at which frame i starts.
	 */
	public final int getFrameOffset(int i)
	{
		int t = 0;
		// The sum of the delays before frame i. With delays 100, 50 and 80, frame 2 starts at 150.
		while (--i >= 0)
			t += frames[i][0];
		return t;
	}

	public final boolean hasFrame(int i)
	{
		return i >= 0 && i < frames.length;
	}

	/**
	 * The ARGB colour at x, y of frame i (inside its bounds) from the topmost part there, 0 where
	 * no part covers it. x, y are mapped back through the part's transform, as drawing maps them.
	 */
	public final int getPixel(int i, int x, int y)
	{
		short[] p = frameParts[i];
		// The search runs last to first, so a later part in the list covers an earlier one.
		for (int j = p.length - 3; j >= 0; j -= 3)
		{
			SpriteFrame part = source.parts[p[j]];
			int px = x - p[j + 1], py = y - p[j + 2];
			if (px >= 0 && py >= 0 && px < part.width && py < part.height && part.parent instanceof PngImage)
			{
				if (tempBuffer == null)
					tempBuffer = new int[1];
				Insets r = scratch();
				r.set(px, py, 1, 1);
				// srcX and srcY serve here as the unturned part size, as createRegion also reads
				// them.
				Painter.applyOrientation(r, part.srcX, part.srcY, part.transform);
				((PngImage)part.parent).image.getRGB(tempBuffer, 0, 1, part.offsetX + r.left, part.offsetY + r.top, 1, 1);
				return tempBuffer[0];
			}
		}
		return 0;
	}

	/**
	 * Makes frame i one image of the given width and height from ARGB pixels.
	 */
	public final void setFrameData(int i, int width, int height, Object pixels)
	{
		PngImage image = new PngImage();
		image.image = Image.createRGBImage((int[])pixels, width, height, true);
		image.width = (short)width;
		image.height = (short)height;
		// The new part is appended in the source, so every copy can index it. The old parts stay.
		SpriteFrame[] grown = new SpriteFrame[source.parts.length + 1];
		System.arraycopy(source.parts, 0, grown, 0, source.parts.length);
		grown[source.parts.length] = SpriteFrame.create(image, 0, 0, width, height, width, height, (byte)0);
		source.parts = grown;
		// The frame keeps its delay and position; only its size and parts change, for every copy
		// sharing these tables.
		frames[i][3] = (short)width;
		frames[i][4] = (short)height;
		frameParts[i] = new short[]{(short)(grown.length - 1), 0, 0};
	}

	/**
	 * Part j of frame i as an image of its own, turned by transform.
	 */
	public final Drawable createRegion(int i, int j, int transform)
	{
		SpriteFrame part = source.parts[frameParts[i][j * 3]];
		int w = part.srcX, h = part.srcY;
		return SpriteFrame.create(part.parent, part.offsetX, part.offsetY, w, h,
				(transform & 1) != 0 ? h : w, (transform & 1) != 0 ? w : h, (byte)transform);
	}
}
