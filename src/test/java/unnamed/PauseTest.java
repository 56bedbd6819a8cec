/*
 * Checks the system event and the clock over a hide, show and stop of the canvas, and a stop
 * requested from a timer's handler. statics() hands back class 1's live static array, so later
 * reads of statics[0] see each value the program stores without fetching it again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The pause, resume and exit job: the system event gets 1 on hide, 2 on show and 3 once on exit;
 * the clock stands still while paused.
 */
public class PauseTest {
    static int[] statics() throws Exception {
        // Waits for the VM first so that the interpreter state and its classes are there to read.
        Emulator.waitFor(Emulator::vmReady);
        Object[] classes = (Object[]) Emulator.field(Emulator.get("unnamed.Interpreter", "state"), "classes");
        return (int[]) Emulator.field(classes[1], "staticValues");
    }

    @Test
    public void pausesResumesAndExitsOnce() throws Exception {
        // STOP is replaced with nothing, so only the hide, show and stop below drive the events.
        Emulator.start(Emulator.program("pause.asm").replace("STOP", ""), new Object[0]);
        // elapsedTime is checked for null before the cast, and must pass 100 so the clock is seen
        // running before the pause.
        Emulator.waitFor(() -> Emulator.vmReady() && Emulator.get("unnamed.Registry", "elapsedTime") != null
                && (Integer) Emulator.get("unnamed.Registry", "elapsedTime") > 100);
        int[] statics = statics();
        Object canvas = Emulator.get("unnamed.Ticker", "instance");
        canvas.getClass().getMethod("hideNotify").invoke(canvas);
        Emulator.waitFor(() -> statics[0] == 1);
        int pausedAt = (Integer) Emulator.get("unnamed.Registry", "elapsedTime");
        Thread.sleep(500);
        // Half a second spent paused leaves elapsedTime unchanged.
        assertEquals(pausedAt, Emulator.get("unnamed.Registry", "elapsedTime"));
        canvas.getClass().getMethod("showNotify").invoke(canvas);
        Emulator.waitFor(() -> statics[0] == 12);
        int resumedAt = (Integer) Emulator.get("unnamed.Registry", "elapsedTime");
        // The 500 ms pause is not added on resume, so the clock moves less than 300 from where it
        // stopped.
        assertTrue(resumedAt + " " + pausedAt, resumedAt - pausedAt < 300);
        Emulator.stop();
        assertEquals(123, statics[0]);
        assertEquals(null, Emulator.get("unnamed.Ticker", "engine"));
        // Static 0 still reads 123 after a further wait, so the exit event went out once.
        Thread.sleep(200);
        assertEquals(123, statics[0]);
    }

    /**
     * A stop request from a timer's handler ends the loop; main returns and the engine sends 3.
     */
    @Test
    public void stopRequestEndsTheGame() throws Exception {
        String timer = "102 4 i:300  80 2 11 10 4 4  81 3 2 1  85 9 3 1 2  85 2 2";
        Emulator.start(Emulator.program("pause.asm").replace("STOP", timer), new Object[0]);
        int[] statics = statics();
        Emulator.waitFor(() -> Emulator.get("unnamed.Ticker", "engine") == null);
        // Static 0 holds 3 alone, because the canvas was never hidden or shown.
        assertEquals(3, statics[0]);
    }
}
