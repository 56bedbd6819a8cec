package unnamed;

/**
 * Motion through points, kind 24. load builds Keyframes forward from end: each runs linearly
 * towards the next point, speed times as fast, and pending events (type 2: start, end, three
 * accelerations) add their acceleration inside their window and are then marked spent (type 1).
 * Times are ticks (registers carry them << 4), positions 8.8 fixed point.
 */
public final class Timeline extends Command
{
	/**
	 * Ring of the last keyframes loaded.
	 */
	public Keyframe[] keyframes;
	public int start;
	public int end;
	public int currentTime;
	public int currentKeyframe;
	public int speed;
	public int[][] events;
	public int eventCount;
	/**
	 * Keyframes loaded since the start.
	 */
	public int count;
	private int[] pointTimes = new int[4];
	private int[][] points = new int[4][];
	private int pointCount;

	public Timeline()
	{
		super((byte)24);
		keyframes = new Keyframe[16];
		for (int i = 0; i < keyframes.length; i++)
			keyframes[i] = new Keyframe();
		events = new int[4][];
		speed = 1;
	}

	/**
	 * Adds a point to pass at time (register format); a later load starts over.
	 */
	public final void addKeyframe(int time, int x, int y, int z)
	{
		// Register times carry 4 extra bits, so 160 becomes tick 10.
		time >>= 4;
		if (pointCount == pointTimes.length)
		{
			int[] times = new int[pointCount + 4];
			int[][] grown = new int[pointCount + 4][];
			System.arraycopy(pointTimes, 0, times, 0, pointCount);
			System.arraycopy(points, 0, grown, 0, pointCount);
			pointTimes = times;
			points = grown;
		}
		int i = pointCount++;
		// Insertion keeps points sorted by time. A point whose time is already present goes after
		// the existing one.
		for (; i > 0 && pointTimes[i - 1] > time; i--)
		{
			pointTimes[i] = pointTimes[i - 1];
			points[i] = points[i - 1];
		}
		pointTimes[i] = time;
		points[i] = new int[]{x << 8, y << 8, z << 8};
		// Clearing count makes the next load rebuild from the first point.
		count = 0;
		end = start;
	}

	/**
	 * Loads keyframes until end passes time16 >> 4; returns end << 4.
	 */
	public final int load(int time16)
	{
		int target = time16 >> 4;
		Keyframe last;
		if (count == 0 || end <= start)
		{
			count = 0;
			last = null;
			start = end = pointCount > 0 ? pointTimes[0] : 0;
		}
		else
		{
			// Drops the keyframes at or after end and shortens the one that end falls in.
			while (count > 1 && keyframes[(count - 1) % keyframes.length].time >= end)
				count--;
			last = keyframes[(count - 1) % keyframes.length];
			last.duration = end - last.time;
		}
		while (end <= target)
		{
			Keyframe k = keyframes[count % keyframes.length];
			k.time = end;
			if (last == null)
			{
				int[] p = pointCount > 0 ? points[0] : new int[3];
				k.x = p[0];
				k.y = p[1];
				k.z = p[2];
			}
			else
			{
				int d = last.duration;
				// Constant acceleration over d ticks. The d * d / 2 term rounds toward zero.
				k.x = last.x + last.vx * d + last.ax * d * d / 2;
				k.y = last.y + last.vy * d + last.ay * d * d / 2;
				k.z = last.z + last.vz * d + last.az * d * d / 2;
			}
			// The motion changes at a point; elsewhere the new keyframe continues the old motion.
			int next = 0;
			while (next < pointCount && pointTime(next) <= end)
				next++;
			boolean atPoint = last == null || next > 0 && pointTime(next - 1) == end;
			k.linked = !atPoint;
			int boundary = next < pointCount ? pointTime(next) : Integer.MAX_VALUE;
			if (!atPoint)
			{
				k.vx = last.vx + last.ax * last.duration;
				k.vy = last.vy + last.ay * last.duration;
				k.vz = last.vz + last.az * last.duration;
			}
			else if (next < pointCount)
			{
				// At least 1, so points at the same tick do not divide by zero.
				int span = Math.max(1, boundary - end);
				int[] p = points[next];
				k.vx = (p[0] - k.x) / span;
				k.vy = (p[1] - k.y) / span;
				k.vz = (p[2] - k.z) / span;
			}
			else
				k.vx = k.vy = k.vz = 0;
			k.ax = k.ay = k.az = 0;
			for (int i = 0; i < events.length; i++)
			{
				int[] e = events[i];
				if (e == null || e[0] != 2)
					continue;
				if (e[1] > end)
					boundary = Math.min(boundary, e[1]);
				else if (e[2] > end)
				{
					k.ax += e[3];
					k.ay += e[4];
					k.az += e[5];
					boundary = Math.min(boundary, e[2]);
				}
			}
			if (boundary == Integer.MAX_VALUE)
			{
				// Nothing lies ahead: the timeline holds in one unlinked keyframe that does not end.
				k.linked = false;
				// Kept to Integer.MAX_VALUE >> 4 so that end << 4 in the return cannot overflow.
				boundary = Integer.MAX_VALUE >> 4;
			}
			k.duration = boundary - end;
			end = boundary;
			// Events whose window ends by the new end are marked spent and not applied again.
			for (int i = 0; i < events.length; i++)
				if (events[i] != null && events[i][0] == 2 && events[i][2] <= end)
					events[i][0] = 1;
			last = k;
			count++;
			// Past 16 keyframes the ring overwrites the oldest, and start moves to the oldest one
			// still held.
			if (count > keyframes.length)
				start = keyframes[count % keyframes.length].time;
		}
		return end << 4;
	}

	/**
	 * When point i is passed: its time from the first point, divided by speed.
	 */
	private int pointTime(int i)
	{
		// speed must not be 0. With speed 2, points at 10 and 30 are passed at 10 and 20.
		return pointTimes[0] + (pointTimes[i] - pointTimes[0]) / speed;
	}

	/**
	 * The ring index of the keyframe that holds time.
	 */
	public final int findKeyframe(int time)
	{
		int k = (count - 1) % keyframes.length;
		// Walks back from the newest keyframe. A time before every kept keyframe gives the oldest.
		for (int i = Math.min(count, keyframes.length); i > 1 && keyframes[k].time > time; i--)
			k = (k + keyframes.length - 1) % keyframes.length;
		return k;
	}
}
