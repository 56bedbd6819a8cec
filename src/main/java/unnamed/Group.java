package unnamed;

/**
 * Drives one or two Scene scenes, kind 22: the camera, the projection area, scrolling
 * over time and the nodes of the selected scene.
 */
public final class Group extends Command
{
	/**
	 * The scroll range of the last scroll: from start to end.
	 */
	public int start;
	public int end;
	private Scene first;
	private Scene second;
	private Scene layer;
	private int scrollTime;
	private int scrollDuration;
	private boolean scrolling;

	public Group(Scene first, Scene second)
	{
		super((byte)22);
		this.first = first;
		this.second = second;
		layer = first;
		// Only a scene without sprites is loaded, so one that is already loaded keeps its sprites.
		if (first.sprites == null)
			first.loadScene();
		if (second != null && second.sprites == null)
			second.loadScene();
	}

	/**
	 * 1 selects the first scene and 2 the second for the node operations.
	 */
	public final void setLayer(int which)
	{
		// Any value other than 2 selects the first scene. When there is no second scene, 2 leaves
		// layer null and the node operations throw.
		layer = which == 2 ? second : first;
	}

	public final void draw(Script script, Insets clip)
	{
		if (scrolling)
		{
			int t = Registry.elapsedTime - scrollTime;
			// t is clamped so the offset stops exactly at end.
			if (t >= scrollDuration)
			{
				t = scrollDuration;
				scrolling = false;
			}
			// A zero duration jumps to end. Multiplying before dividing keeps the fraction: start
			// 0, end 100, duration 400 and t 100 give 25.
			int offset = scrollDuration == 0 ? end : start + (end - start) * t / scrollDuration;
			setScroll(first, offset);
			setScroll(second, offset);
		}
		draw(first, script);
		draw(second, script);
	}

	/**
	 * The offset changes the projection of every node, as a camera move does.
	 */
	private static void setScroll(Scene scene, int offset)
	{
		if (scene != null && scene.scrollOffset != offset)
		{
			scene.scrollOffset = offset;
			scene.scrollDirty = scene.forceRedraw = true;
		}
	}

	private static void draw(Scene scene, Script script)
	{
		if (scene == null)
			return;
		// update() rebuilds the visible list that draw() reads, so it must run first.
		scene.update(Registry.elapsedTime);
		scene.draw(script);
	}

	/**
	 * Loads the scenes again from their data.
	 */
	public final void reset()
	{
		first.loadScene();
		if (second != null)
			second.loadScene();
	}

	public final void moveTo(int x, int y)
	{
		// The target is relative to the first scene's reference point. The second scene moves by
		// the same delta, so the gap between the two is kept.
		moveBy(x - first.refX, y - first.refY);
	}

	public final void moveBy(int dx, int dy)
	{
		move(first, dx, dy);
		move(second, dx, dy);
	}

	private static void move(Scene scene, int dx, int dy)
	{
		if (scene == null)
			return;
		scene.refX += dx;
		scene.refY += dy;
		scene.forceRedraw = true;
	}

	/**
	 * The screen area of the scenes; the projection centre is its middle.
	 */
	public final void setArea(int x, int y, int w, int h)
	{
		setArea(first, x, y, w, h);
		setArea(second, x, y, w, h);
	}

	private static void setArea(Scene scene, int x, int y, int w, int h)
	{
		if (scene == null)
			return;
		scene.viewRect.set(x, y, w, h);
		// Area x 0, w 176 puts the centre at 88.
		scene.screenX = x + w / 2;
		scene.screenY = y + h / 2;
		scene.layoutDirty = scene.forceRedraw = true;
	}

	/**
	 * Moves the scroll offset from one depth to another over duration ms.
	 */
	public final void scroll(int from, int to, int duration)
	{
		start = from;
		end = to;
		scrollTime = Registry.elapsedTime;
		scrollDuration = duration;
		scrolling = true;
		// The start offset is applied at once, so the next draw shows it before any time has
		// passed.
		setScroll(first, from);
		setScroll(second, from);
	}

	public final void add(Node node)
	{
		layer.addSprite(node);
		// Marked dirty so the next update projects it.
		node.dirty = true;
	}

	public final void remove(Node node)
	{
		layer.removeSprite(node);
	}

	public final void place(Node node, int x, int y, int depth, int direction)
	{
		// Removed before its depth changes, because addSprite inserts by depth and the list must
		// stay sorted.
		layer.removeSprite(node);
		node.x = (short)x;
		node.y = (short)y;
		node.depth = (short)depth;
		node.direction = direction;
		add(node);
	}

	/**
	 * Puts the node after the others of its depth, so it is drawn over them.
	 */
	public final void bringToFront(Node node)
	{
		layer.removeSprite(node);
		add(node);
		layer.orderDirty = true;
	}

	/**
	 * Orders the nodes by descending depth again, keeping the order of equal depths.
	 */
	public final void sort()
	{
		Node[] nodes = layer.sprites;
		for (int i = 1; i < layer.spriteCount; i++)
		{
			Node n = nodes[i];
			int j = i;
			// With strict <, equal depths never pass each other, so their order is kept.
			for (; j > 0 && nodes[j - 1].depth < n.depth; j--)
				nodes[j] = nodes[j - 1];
			nodes[j] = n;
		}
		layer.orderDirty = layer.forceRedraw = true;
	}

	/**
	 * The world x shown at screen x for this depth.
	 */
	public final int findAt(int screenX, int depth)
	{
		return layer.toWorldX(screenX, depth);
	}

	/**
	 * The world y shown at screen y for this depth.
	 */
	public final int indexAt(int screenY, int depth)
	{
		return layer.toWorldY(screenY, depth);
	}

	public static boolean overlaps(Node a, Node b)
	{
		return Insets.overlaps(a.bounds, b.bounds);
	}

	public final Node[] getChildren()
	{
		// The backing array. Only the first spriteCount entries hold nodes, and the rest are null.
		return layer.sprites;
	}

	/**
	 * The x where the line through (x1, y1) and (x2, y2) meets y 0; x2 when the line is level.
	 */
	public static int project(short x1, short y1, short x2, short y2)
	{
		if (y1 == y2)
			return x2;
		// Example: (0, 10) and (10, 20) give 0 - 10 * 10 / 10 = -10.
		return x1 - (x2 - x1) * y1 / (y2 - y1);
	}
}
