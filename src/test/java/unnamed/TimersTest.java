/*
 * Drives the timers program through key presses and checks its static slots and the engine's timer
 * objects after each step. Key 1 is followed by a check that slot 2 is 1 and slots 3 and 4 are
 * 100. Key 2 pauses the timer in slot 11, and key 3 resumes it. Key 4 is followed by a check that
 * slot 7 is 3. Timer objects are found through heap indices stored in static slots, and the shared
 * timer list's order is re-checked between steps.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The timers job: repeating and one-shot timers fire through the loop while armed; stop, pause
 * (keeping the remaining time), resume, the reads, and the timer list's order.
 */
public class TimersTest {
    static void press(char key) throws Exception {
        Emulator.press(key, 12);
    }

    /**
     * The static slot holds an index into the engine's heapObjects array, not the timer itself.
     */
    static Object timer(int stat) throws Exception {
        Object[] refs = (Object[]) Emulator.field(Emulator.get("unnamed.Ticker", "engine"), "heapObjects");
        return refs[Emulator.stat(1, stat)];
    }

    /**
     * Next fire time is lastTime plus delay, on the same clock as Registry.elapsedTime.
     */
    static long next(Object timer) throws Exception {
        return (Integer) Emulator.field(timer, "lastTime") + (Integer) Emulator.field(timer, "delay");
    }

    /**
     * Active timers come first, by next fire time, then the inactive ones.
     */
    static void assertOrdered() throws Exception {
        Object list = Emulator.get("unnamed.Registry", "timedEvents");
        Object[] items = (Object[]) Emulator.field(list, "items");
        // Once an inactive entry is seen, any later active entry fails; last starts at
        // Long.MIN_VALUE so the first active entry always passes.
        boolean inactive = false;
        long last = Long.MIN_VALUE;
        for (int i = 0; i < (Integer) Emulator.field(list, "size"); i++) {
            boolean active = (Boolean) Emulator.field(items[i], "active");
            assertFalse(active && inactive);
            inactive |= !active;
            if (active) {
                assertTrue(next(items[i]) >= last);
                last = next(items[i]);
            }
        }
    }

    @Test
    public void firesStopsPausesAndResumes() throws Exception {
        Emulator.start(Emulator.program("timers.asm"), new Object[0]);
        Emulator.waitFor(() -> Emulator.vmReady() && Emulator.stat(1, 0) >= 4 && Emulator.stat(1, 1) == 1);
        assertOrdered();
        press('1');
        int ticks = Emulator.stat(1, 0);
        assertEquals(1, Emulator.stat(1, 2));
        assertEquals(100, Emulator.stat(1, 3));
        assertEquals(100, Emulator.stat(1, 4));
        press('2');
        Object late = timer(11);
        int elapsed = Emulator.stat(1, 5);
        assertTrue(elapsed > 0 && elapsed < 1000);
        assertFalse((Boolean) Emulator.field(late, "active"));
        // Pausing stores the remaining time in delay: with 300 elapsed, delay becomes 700.
        assertEquals(1000 - elapsed, Emulator.field(late, "delay"));
        assertOrdered();
        // Sleeping past the full 1000 shows nothing fires: slot 8 stays 0 and the counter in slot
        // 0 stays where it was after key 1.
        Thread.sleep(1200);
        assertEquals(0, Emulator.stat(1, 8));
        assertEquals(ticks, Emulator.stat(1, 0));
        press('3');
        assertEquals(elapsed, Emulator.stat(1, 6));
        // Resumed, it fires when its remaining time has passed.
        int now = (Integer) Emulator.get("unnamed.Registry", "elapsedTime");
        // Allows 100 of slack for time passing between the resume and this read.
        assertTrue(Math.abs(next(late) - now - (1000 - elapsed)) < 100);
        assertOrdered();
        Emulator.waitForStatic(8, 1);
        press('4');
        assertEquals(3, Emulator.stat(1, 7));
        // After idle collections the timer's event is still its own.
        assertEquals(Emulator.field(Emulator.field(timer(9), "routine"), "entityId"), (short) Emulator.stat(1, 13));
        assertTrue(Emulator.stat(1, 13) != 0);
        Emulator.waitFor(() -> Emulator.stat(1, 0) > ticks + 3);
        assertOrdered();
    }
}
