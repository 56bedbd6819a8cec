package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The events job: handlers added and removed, events appended and subtracted, posted events run
 * by the loop on their level only, removed by level, and an event invoked at once for its result.
 */
public class EventsTest {
    @Test
    public void runsPostedEventsOnTheirLevelAndInvokedOnesAtOnce() throws Exception {
        Emulator.start(Emulator.program("events.asm"), new Object[0]);
        Emulator.waitForStatic(1, 1100);
        assertEquals(1100, Emulator.stat(1, 0));
        assertEquals(2, Emulator.stat(1, 2));
        assertEquals(21, Emulator.stat(1, 3));
        // After 100 ms, static 1 must still be 1100: nothing further was added to it.
        Thread.sleep(100);
        assertEquals(1100, Emulator.stat(1, 1));
    }
}
