package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * The music and sound job: a MIDI raw block played looped or n times, paused, resumed (looping
 * tracks only), stopped, at one of five volumes; the sound channel while a track plays.
 */
public class MusicTest {
    /**
     * Player.STARTED in the media API.
     */
    static final int STARTED = 400;

    /**
     * A MIDI file of one track: a note on and off, then its end.
     */
    static byte[] midi() {
        // Header: length 6, format 0, one track, 96 ticks per quarter note. The track of 12 bytes
        // turns note 60 on at velocity 100, turns it off 96 ticks later, then ends the track.
        return new byte[] {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
            'M', 'T', 'r', 'k', 0, 0, 0, 12, 0, (byte) 0x90, 60, 100, 96, (byte) 0x80, 60, 0, 0, (byte) 0xFF, 0x2F, 0};
    }

    static int state() throws Exception {
        Object player = Emulator.get("unnamed.MidiPlayer", "player");
        // Gives 0 when no player exists, the same value as Player.CLOSED.
        return player == null ? 0 : ((Player) player).getState();
    }

    @Test
    public void playsPausesResumesAndStops() throws Exception {
        Resources res = new Resources();
        int track = res.group(9, 0, null, midi());
        Emulator.start(Emulator.program("music.asm").replace("TRACK", "" + track), res.files());
        Emulator.waitFor(() -> Boolean.TRUE.equals(Emulator.get("unnamed.Flags", "ready")));
        Emulator.press('1');
        assertEquals(STARTED, state());
        // -1 is the media API's loop count for playing without end.
        assertEquals(-1, Emulator.get("unnamed.MidiPlayer", "loopCount"));
        assertEquals(44, Emulator.get("unnamed.MidiPlayer", "volume"));
        assertNotEquals(0, Emulator.stat(1, 1));
        assertEquals(LoaderTest.objects()[track], Emulator.field(Emulator.get("unnamed.Audio", "sound"), "track"));
        Emulator.press('2');
        assertEquals(STARTED, state());
        // Hiding the MIDlet pauses the music with the game.
        Object canvas = Emulator.get("unnamed.Ticker", "instance");
        // hideNotify and showNotify are invoked directly, as the platform does on hiding and
        // showing the MIDlet.
        canvas.getClass().getMethod("hideNotify").invoke(canvas);
        assertNotEquals(STARTED, state());
        canvas.getClass().getMethod("showNotify").invoke(canvas);
        Emulator.press('3');
        assertNull(Emulator.get("unnamed.MidiPlayer", "player"));
        assertEquals(0, Emulator.stat(1, 3));
        // A track played a number of times stays stopped after a pause.
        Emulator.press('4');
        // The count of 2 stays through the pause and the resume.
        assertEquals(2, Emulator.get("unnamed.MidiPlayer", "loopCount"));
        assertNotEquals(STARTED, state());
        Emulator.press('5');
        assertEquals(STARTED, state());
        assertEquals(2, Emulator.get("unnamed.MidiPlayer", "loopCount"));
        Emulator.press('6');
        assertNull(Emulator.get("unnamed.MidiPlayer", "player"));
        // Nothing starts while the game is paused.
        canvas.getClass().getMethod("hideNotify").invoke(canvas);
        // Calls play directly, with -1 to loop, while the game is hidden.
        Emulator.call("unnamed.MidiPlayer", "play", track, -1);
        assertNull(Emulator.get("unnamed.MidiPlayer", "player"));
    }
}
