/*
 * Plays one MIDI track at a time through the Mobile Media API, keeping all state in statics. play
 * stops the current player, fetches the track's raw bytes through SpriteLoader, builds and starts
 * a new player at the current volume, and publishes the block as Audio.sound.track. stop closes
 * the player and clears that field. setVolume maps a 0-100 level onto one of five steps and
 * applies it at once if a player exists. pause halts the player without closing it, and resume
 * restarts it only for endlessly looping tracks.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer
{
    /**
     * Five volume steps that setVolume picks from; the clamped input always maps to an index from
     * 0 to 4.
     */
    private static int[] volumeLevels = { 0, 19, 44, 69, 100 };
    static int currentTrack = 0;
    static int loopCount = 0;
    private static int volume = 100;
    private static Player player = null;
    private static VolumeControl volumeControl = null;
    
    public static void setVolume(int level)
    {
        if (level < 0)
            level = 0;
        else if (level > 100)
            level = 100;

        // The volume field holds the scaled product, then the step index, then the final level.
        // For example, 60 gives 240, remainder 40 rounds down to index 2, level 44, and 90 gives
        // 360, remainder 60 rounds up to index 4, level 100.
        if ((volume = level * (volumeLevels.length - 1)) % 100 > 50)
            volume = volume / 100 + 1;
        else
            volume /= 100;

        volume = volumeLevels[volume];
        if (volumeControl != null)
            volumeControl.setLevel(volume);
    }
    
    public static synchronized void play(int track, int loops)
    {
        // The && operators bind first: the call is ignored while Registry.paused is set, or when
        // the same endlessly looping track (negative count) is requested again.
        if (track == currentTrack && loops == loopCount && loopCount < 0 || Registry.paused)
            return;

        stop();
        // Recorded before loading, so they stay set even if loading fails.
        currentTrack = track;
        loopCount = loops;

        try
        {
            RawBlock raw = (RawBlock)SpriteLoader.getObject(currentTrack);
            player = Manager.createPlayer(new ByteArrayInputStream(raw.data), "audio/midi");
            player.realize();
            player.prefetch();
            player.setLoopCount(loopCount);
            // Any exception here, including a missing control, is caught below, and
            // Audio.sound.track is then left as stop set it.
            volumeControl = (VolumeControl)((Controllable)player).getControl("VolumeControl");
            volumeControl.setLevel(volume);
            player.start();
            Audio.sound.track = raw;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    public static synchronized void stop()
    {
        currentTrack = 0;
        loopCount = 0;
        
        if (player != null)
        {
            try
            {
                player.stop();
                player.close();
            }
            catch( Exception ex)
            {
                ex.printStackTrace();
            }
            
            player = null;
        }

        volumeControl = null;
        // Audio.sound is checked because stop also runs from play before any sound object may
        // exist.
        if (Audio.sound != null)
            Audio.sound.track = null;
    }
    
    public static synchronized void pause()
    {
        try
        {
            // Player.stop only pauses at the current position, and the player is kept so resume
            // can continue it.
            if ( player != null )
                player.stop();
        }
        catch( Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    public static synchronized void resume()
    {
        try
        {
            // Tracks with a finite loop count stay halted after a pause.
            if ( player != null && loopCount < 0 )
                player.start();
        }
        catch( Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
