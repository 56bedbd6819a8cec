package unnamed;

/**
 * Node that plays frames from a Shape segment selected by tick and direction.
 */
public final class Walker extends Node
{
	private Shape map;
	private Insets cursor;
	private int currentIndex;
	private int startTick;
	/**
	 * Length that elapsed time is scaled to when it exceeds
	 * the length of the current segment
	 */
	public int segmentLength;
	private boolean finished = false;
	/**
	 * An active animation
	 */
	public Routine animation = null;
	/**
	 * When non-null, movement is blocked
	 */
	public Timeline blockedBy = null;

	public Walker(Shape data, int x, int y, int tick)
	{
		super((byte)20);
		this.map = data;
		this.cursor = new Insets(0, 0, 0, 0);
		this.direction = 0;
		this.x = (short)x;
		this.y = (short)y;
		// The world depth; scroll measures the segment position from it.
		this.depth = (short)tick;
		this.dirty = true;
		bounds = new Insets(0, 0, 0, 0);
		animated = true;
		// Segment start and end events (fireEvent 0 and 1) reach the handlers added to it.
		animation = new Routine(new byte[]{1}, (byte)10);
	}

	/**
	 * The animation event is reached through its walker alone.
	 */
	protected final void release()
	{
		Interpreter.releaseObject(animation);
	}

	public final short getMaxX()
	{
		return map.maxX;
	}

	protected final short[] getTileIds()
	{
		return null;
	}

	private void selectSegment(int index, int gameTick)
	{
		// A looping segment (type 2) that is already current is not restarted, so its start tick
		// is kept.
		if ((index != currentIndex || map.getSegmentType(index) != 2))
		{
			currentIndex = index;
			startTick = gameTick;
			// Resets the scale target to the segment's own length, so scaling starts at 1:1.
			segmentLength = map.getSegmentEnd(index) - map.getSegmentStart(index);
			finished = false;
			if (animation != null)
				fireEvent((byte)0);
		}
	}

	// updates the cursor for the given tick; returns false when no frame exists
	protected final boolean animate(int currentTick)
	{
		int frame = currentTick - startTick;
		int duration;
		int type = map.getSegmentType(currentIndex);
		if (segmentLength > (duration = (map.getSegmentEnd(currentIndex) - map.getSegmentStart(currentIndex))))
		{
			// scale elapsed time down to this segment's length
			frame = frame * duration / segmentLength;
		}

		if (type == 2)
		{
			frame %= duration;
		}
		else if (animation != null
				&& type == 1
				&& frame >= duration)
		{
			// hold the last frame and report the end once
			frame = duration - 1;
			if (!finished)
			{
				finished = true;
				fireEvent((byte)1);
			}
		}

		Insets frameBounds;
		if ((frameBounds = map.getFrameBounds(map.getSegmentStart(currentIndex) + frame, (byte)direction)) == null)
			return false;

		this.cursor.copyFrom(frameBounds);
		return true;
	}

	protected final boolean scroll(int velocity, int deltaTime)
	{
		if (blockedBy != null)
			return false;

		// Finds the segment containing depth minus velocity; returns whether it differs from the
		// segment that was current before selectSegment.
		int currentTick = this.depth - velocity;
		int x, length = map.getSegmentCount();
		for (x = 0; x < length; x++)
		{
			if (map.getSegmentStart(x) <= currentTick && currentTick < map.getSegmentEnd(x))
			{
				boolean changed = x != currentIndex;
				selectSegment(x, deltaTime);
				return changed;
			}
		}

		return false;
	}

	protected final void refresh()
	{
		bounds.set(this.screenX - map.originX + cursor.left, this.screenY - map.originY + cursor.top, cursor.width, cursor.height);
	}

	protected final void draw(Script g, Insets oldClip)
	{
		oldClip.translate(map.originX - this.screenX, map.originY - this.screenY);
		g.setOrigin(this.screenX - map.originX, this.screenY - map.originY, oldClip);
		map.draw(g);
		g.restore();
		oldClip.translate(this.screenX - map.originX, this.screenY - map.originY);
	}

	public final void setPath(Shape data, int index, int x, int y, int direction)
	{
		// Another shape gives the walker its own instance of it, whose current frame is its own.
		if (data.source != this.map.source)
		{
			this.map = data.copy();
			// -1 forces selectSegment to restart even when the index is unchanged.
			currentIndex = -1;
		}
		this.direction = direction;
		if (index < 0)
		{
			// A negative index asks for the segment whose projected edge lies nearest x; ties keep
			// the earlier segment.
			int bestIndex = 0, bestAdjust, adjustedX, length;
			bestAdjust = Integer.MAX_VALUE;
			// find the path closest to the specified x
			if ((length = data.getSegmentCount()) > 1)
				for (int i = 0; i < length; i++)
				{
					short[] r = ((MetaDecoder)data.findChunk(data.getSegmentOffset(i), 0, 7)).rect;
					// Direction 4 projects the rectangle with its x sides swapped.
					adjustedX = direction == 4 ? Group.project(r[2], r[3], r[0], r[1])
							: Group.project(r[0], r[3], r[2], r[1]);
					if (adjustedX < x)
					{
						if (x - adjustedX < bestAdjust)
						{
							bestAdjust = x - adjustedX;
							bestIndex = i;
						}
					}
					else if (adjustedX - x < bestAdjust)
					{
						bestAdjust = adjustedX - x;
						bestIndex = i;
					}
				}
			index = bestIndex;
		}
		// Here y is passed as the start tick, not a coordinate.
		selectSegment(index, y);
	}

	private void fireEvent(byte type)
	{
		Registry.enqueueEvent(animation.copyWith(new int[]
		{
			type
		}));
	}
}
