package unnamed;

/**
 * Display list that paint handlers record and Painter.runScript replays. Each command is a short
 * opcode followed by its operands:
 * 0 objIdx x y alpha orientation (image), 2 x y w h (rectangle), 3 x y w h (filled rectangle),
 * 4 textIdx fontIdx x y (text), 5 x y w h (clip), 6 high low (colour),
 * 7 prevFramePos dx dy cx cy cw ch clipPos colorPos (push a frame), 8 (pop a frame).
 */
public final class Script extends Command
{
	short[] data;
	Object[] objects;
	int length;
	/**
	 * Index of the current frame's first operand word.
	 */
	int framePos;
	/**
	 * The area the recorded commands were made for; null means record again.
	 */
	public Insets lastBounds;
	private int width;
	private int height;
	private int objectCount;

	public Script(int width, int height)
	{
		super((byte)6);
		this.width = width;
		this.height = height;
		data = new short[64];
		objects = new Object[8];
		flush();
	}

	/**
	 * Empties the list down to the root frame, whose clip is the whole width and height.
	 */
	public final void flush()
	{
		while (objectCount > 0)
			objects[--objectCount] = null;
		length = 0;
		framePos = 1;
		// The root frame's opcode is word 0 and its operands start at word 1. Its prevFramePos is
		// 1, the root itself. clipPos and colorPos start at -1, which means none yet.
		put(7, 1, 0, 0, 0);
		put(0, width, height, -1, -1);
	}

	private void put(int word)
	{
		if (length == data.length)
		{
			short[] grown = new short[length << 1];
			System.arraycopy(data, 0, grown, 0, length);
			data = grown;
		}
		// Every word is cut to 16 bits, so coordinates, sizes and object indexes must fit in a
		// short.
		data[length++] = (short)word;
	}

	private void put(int a, int b, int c, int d, int e)
	{
		put(a);
		put(b);
		put(c);
		put(d);
		put(e);
	}

	private int addObject(Object o)
	{
		if (objectCount == objects.length)
		{
			Object[] grown = new Object[objectCount << 1];
			System.arraycopy(objects, 0, grown, 0, objectCount);
			objects = grown;
		}
		objects[objectCount] = o;
		return objectCount++;
	}

	public final void setColor(int color)
	{
		put(6);
		// The colour takes two words: bits 16 and up, then the low 16 bits. For example, 0x123456
		// is stored as 0x12 and 0x3456.
		put(color >> 16);
		put(color);
	}

	public final void fillRect(int x, int y, int w, int h)
	{
		put(3, x, y, w, h);
	}

	public final void drawRect(int x, int y, int w, int h)
	{
		put(2, x, y, w, h);
	}

	public final void drawImage(Drawable d, int x, int y, byte alpha, byte orientation)
	{
		put(0);
		put(addObject(d), x, y, alpha, orientation);
	}

	public final void drawString(Actor text, TextFont font, int x, int y)
	{
		int textIdx = addObject(text);
		put(4, textIdx, addObject(font), x, y);
	}

	public final void setClip(int x, int y, int w, int h)
	{
		// This is stored before the put, so clipPos names the opcode word and the clip's x is at
		// clipPos + 1, where clipRect reads it.
		data[framePos + 7] = (short)length;
		put(5, x, y, w, h);
	}

	public final void setClip(Insets r)
	{
		setClip(r.left, r.top, r.width, r.height);
	}

	/**
	 * Sets the intersection of the current clip and the given rectangle; an empty intersection
	 * gives a clip of size 0.
	 */
	public final void clipRect(int x, int y, int w, int h)
	{
		int p = data[framePos + 7];
		// The current clip is the frame's last clip command, or else the frame clip.
		int base = p != -1 ? p + 1 : framePos + 3;
		int left = Math.max(x, data[base]);
		int top = Math.max(y, data[base + 1]);
		int right = Math.min(x + w, data[base] + data[base + 2]);
		int bottom = Math.min(y + h, data[base + 1] + data[base + 3]);
		if (right <= left || bottom <= top)
			setClip(left, top, 0, 0);
		else
			setClip(left, top, right - left, bottom - top);
	}

	public final void clip(Insets r)
	{
		clipRect(r.left, r.top, r.width, r.height);
	}

	/**
	 * Pushes a frame moved by dx, dy whose clip, in the moved coordinates, is the given rectangle.
	 */
	public final void setOrigin(int dx, int dy, Insets clip)
	{
		int previous = framePos;
		// The opcode goes at length, so the new frame's operands start one word later.
		framePos = length + 1;
		put(7, previous, dx, dy, clip.left);
		put(clip.top, clip.width, clip.height, -1, -1);
	}

	/**
	 * Pops the frame of the last setOrigin; the root frame is never popped.
	 */
	public final void restore()
	{
		if (framePos == 1)
			return;
		put(8);
		// Returns to the frame whose operand position this frame recorded when it was pushed.
		framePos = data[framePos];
	}

	protected final void release()
	{
		for (int i = 0; i < objectCount; i++)
			Interpreter.releaseObject(objects[i]);
		Interpreter.releaseObject(lastBounds);
	}
}
