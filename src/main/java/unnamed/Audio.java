package unnamed;

/**
 * The engine's one sound channel, kind 18, over MidiPlayer.
 */
public final class Audio extends Command
{
	public static Audio sound;
	/**
	 * The RawBlock MidiPlayer is playing, null when stopped.
	 */
	public Command track;

	public Audio()
	{
		super((byte)18);
	}

	/**
	 * The channel while a track plays, else null.
	 */
	public static Audio active()
	{
		return sound != null && sound.track != null ? sound : null;
	}

	/**
	 * Plays the current track again from its start.
	 */
	public final void play()
	{
		int track = MidiPlayer.currentTrack;
		int loops = MidiPlayer.loopCount;
		MidiPlayer.stop();
		MidiPlayer.play(track, loops);
	}

	public final void stop()
	{
		MidiPlayer.stop();
	}

	public final void resume()
	{
		MidiPlayer.resume();
	}
}
