package unnamed;

/**
 * One piece of Timeline motion, kind 23: from time, for duration ticks, position, velocity and
 * acceleration in 8.8 fixed point. linked marks a piece that continues the previous motion.
 */
public final class Keyframe extends Command
{
	/**
	 * 8.8 fixed point: 0x0180 is 1.5.
	 */
	public int x, y, z;
	public int vx, vy, vz;
	public int ax, ay, az;
	public int time;
	public int duration;
	public boolean linked;

	public Keyframe()
	{
		super((byte)23);
	}
}
