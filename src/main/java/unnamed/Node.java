package unnamed;

/**
 * A scene node, kind 19: a shape placed at a world position and depth, projected to the screen by
 * its Scene scene. A path node (overlay) moves along frameData, groups of four shorts
 * (time, x, y, depth) whose times are unsigned milliseconds; the path loops over its last time.
 */
public class Node extends Command
{
	public short x;
	public short y;
	public short depth;
	public int screenX;
	public int screenY;
	public Insets bounds;
	public boolean dirty;
	public boolean visibleNow;
	public boolean visible;
	public boolean animated;
	public boolean overlay;
	public short[] frameData;
	/**
	 * Orientation 0..7; 4 is mirrored.
	 */
	public int direction;
	public short[] offsets;
	public int shapeId;
	/**
	 * The path leg of the last advance.
	 */
	private short leg;

	protected Node(byte kind)
	{
		super(kind);
		dirty = true;
		visible = true;
	}

	public Node(int shapeId, int x, int y, int depth)
	{
		this((byte)19);
		this.shapeId = shapeId;
		this.x = (short)x;
		this.y = (short)y;
		this.depth = (short)depth;
		bounds = new Insets(0, 0, 0, 0);
	}

	/**
	 * Moves to the path position at time, linear between the points; returns whether it moved.
	 */
	protected boolean advance(int time)
	{
		// last indexes the final group, whose time is the loop period. With no points the only
		// group is the start, so the period is 0.
		int last = frameData.length - 4;
		int period = frameData[last] & 0xFFFF;
		int k = 0;
		int nx = frameData[1], ny = frameData[2], nz = frameData[3];
		// A zero period leaves the node at the start and avoids a modulo by zero.
		if (period > 0)
		{
			time %= period;
			// Finds the last group whose time is at most time, never stepping onto the final
			// group, so k + 7 stays in range.
			while (k + 4 < last && (frameData[k + 4] & 0xFFFF) <= time)
				k += 4;
			int t0 = frameData[k] & 0xFFFF;
			// Here t0 <= time < the next time, so span is at least 1. Times 0 and 1000 with x from
			// 0 to 100 give x 25 at time 250.
			int span = (frameData[k + 4] & 0xFFFF) - t0;
			int part = time - t0;
			nx = frameData[k + 1] + (frameData[k + 5] - frameData[k + 1]) * part / span;
			ny = frameData[k + 2] + (frameData[k + 6] - frameData[k + 2]) * part / span;
			nz = frameData[k + 3] + (frameData[k + 7] - frameData[k + 3]) * part / span;
		}
		// The group index: k 8 is leg 2.
		leg = (short)(k >> 2);
		boolean moved = nx != x || ny != y || nz != depth;
		x = (short)nx;
		y = (short)ny;
		depth = (short)nz;
		return moved;
	}

	/**
	 * A plain node shows one still frame.
	 */
	protected boolean animate(int time)
	{
		return false;
	}

	/**
	 * A scroll can hide a plain node or show it again, so it reports a change and leaves the
	 * visibility test to the merge.
	 */
	protected boolean scroll(int offset, int time)
	{
		visibleNow = false;
		return true;
	}

	protected boolean moveTo(int sx, int sy)
	{
		boolean changed = sx != screenX || sy != screenY;
		screenX = sx;
		screenY = sy;
		return changed;
	}

	/**
	 * Selects the first frame of the shape and returns its bounds.
	 */
	private Insets selectFrame(Shape shape)
	{
		return shape.getFrameBounds(shape.getSegmentStart(0), (byte)direction);
	}

	protected void refresh()
	{
		Shape shape = Shape.fetch(shapeId);
		Insets frame = selectFrame(shape);
		// A missing frame gives empty bounds at the screen position, and draw() then skips the
		// node.
		if (frame == null)
			bounds.set(screenX, screenY, 0, 0);
		else
			bounds.set(screenX - shape.originX + frame.left, screenY - shape.originY + frame.top, frame.width, frame.height);
	}

	protected void draw(Script g, Insets clip)
	{
		Shape shape = Shape.fetch(shapeId);
		if (selectFrame(shape) == null)
			return;
		// The caller's clip is moved into shape coordinates for the draw and moved back after
		// restore, so the caller gets it unchanged.
		clip.translate(shape.originX - screenX, shape.originY - screenY);
		g.setOrigin(screenX - shape.originX, screenY - shape.originY, clip);
		shape.draw(g);
		g.restore();
		clip.translate(screenX - shape.originX, screenY - shape.originY);
	}

	public short getFrame()
	{
		return leg;
	}

	public short getMaxX()
	{
		return Shape.fetch(shapeId).maxX;
	}
}
