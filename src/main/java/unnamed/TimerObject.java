package unnamed;

/**
 * A timer, kind 11. While active it sits in Registry.timedEvents, which keeps the active timers
 * first, ordered by next fire time; its event (state 5) is delivered only while it is armed.
 */
public final class TimerObject extends Command
{
	/**
	 * An inactive timer may still be listed here. It is added only if absent, so it never appears
	 * twice.
	 */
	public Routine routine;
	/**
	 * Milliseconds from lastTime to the next firing.
	 */
	public int delay;
	public int period;
	/**
	 * Registry.elapsedTime of the last start or firing.
	 */
	public int lastTime;
	public int type;
	public boolean active;
	public boolean repeating;
	public boolean armed;

	/**
	 * Not added to Registry.timedEvents until it is started.
	 */
	public TimerObject()
	{
		super((byte)11);
		routine = new Routine(new byte[]{48}, (byte)10);
		routine.state = 5;
		type = Registry.currentLevel;
	}

	public TimerObject(int interval, boolean repeating)
	{
		this();
		delay = period = interval;
		this.repeating = repeating;
	}

	/**
	 * The timer's event is reached through its timer alone.
	 */
	protected final void release()
	{
		Interpreter.releaseObject(routine);
	}

	public final long nextFireTime()
	{
		// This is widened to long so that lastTime + delay cannot overflow int.
		return (long)lastTime + delay;
	}

	private void activate()
	{
		// An active timer's fire time has changed, so it is taken out and placed again by
		// insertTimer below.
		if (active)
			Registry.removeTimer(this);
		else
		{
			int i = Registry.timedEvents.size;
			while (--i >= 0 && Registry.timedEvents.get(i) != this) {}
			if (i < 0)
				Registry.timedEvents.add(this);
		}
		active = true;
		Registry.insertTimer(this);
	}

	private void deactivate()
	{
		if (!active)
			return;
		Registry.removeTimer(this);
		active = false;
	}

	public final void setInterval(int ms)
	{
		// While active, delay for the current run is kept; the new period takes effect the next
		// time delay is set from period.
		period = ms;
		if (!active)
			delay = ms;
		else
		{
			Registry.removeTimer(this);
			Registry.insertTimer(this);
		}
	}

	public final void start()
	{
		delay = period;
		lastTime = Registry.elapsedTime;
		armed = true;
		activate();
	}

	public final void schedule(int ms, boolean repeat)
	{
		delay = period = ms;
		repeating = repeat;
		lastTime = Registry.elapsedTime;
		armed = true;
		activate();
	}

	public final void stop()
	{
		armed = false;
		deactivate();
		delay = period;
	}

	/**
	 * Keeps the remaining time in delay.
	 */
	public final void pause()
	{
		if (!active)
			return;
		// delay becomes the time left. For example, lastTime 1000, delay 500 and elapsed 1200 give
		// delay 300.
		delay = (int)(nextFireTime() - Registry.elapsedTime);
		deactivate();
	}

	public final void resume()
	{
		// Only a paused timer resumes: inactive but still armed, since stop clears armed.
		if (active || !armed)
			return;
		// This backdates lastTime so that lastTime + period is now plus the remaining time. For
		// example, period 500, delay 300 and elapsed 2000 give lastTime 1800, firing at 2300.
		lastTime = Registry.elapsedTime - (period - delay);
		delay = period;
		activate();
	}

	public final boolean isExpired()
	{
		// A paused timer also reports expired, since pause deactivates it.
		return !active;
	}

	public final void reset()
	{
		lastTime = Registry.elapsedTime;
		delay = period;
		if (active)
			Registry.updateTimer(this);
	}
}
