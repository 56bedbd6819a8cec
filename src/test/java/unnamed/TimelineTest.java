package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The timelines job: keyframes through points, sampled in 8.8 fixed point, an event window that
 * accelerates from its start, loading again past the loaded end, holding past the last point,
 * a point added after a load, speed, and event slots reused.
 */
public class TimelineTest {
    @Test
    public void samplesMotionThroughPointsAndEvents() throws Exception {
        Emulator.start(Emulator.program("timeline.asm"), new Object[0]);
        // Reads start only once static 14 is 1; before that the samples may still be changing.
        Emulator.waitForStatic(14, 1);
        // At tick 5: halfway to (100, 50, 10), moving 10, 5 and 1 per tick (8.8).
        assertArrayEquals(new int[] {320, 50, 25, 0, 5, 2560, 1280, 256}, Emulator.statics(0, 8));
        // At tick 14: y was 40 at tick 12, then falls 5 a tick less 2.0 a tick squared.
        assertArrayEquals(new int[] {34, 1, -256}, Emulator.statics(8, 3));
        assertEquals(320, Emulator.stat(1, 12));
        assertEquals(50, Emulator.stat(1, 13));
        // Past the last point the timeline holds at it: the next unlinked keyframe from tick 40.
        assertEquals(320, Emulator.stat(1, 16));
        // A point added after that load is reached again below the old loaded end.
        assertEquals(150, Emulator.stat(1, 17));
        // The first event was spent by the load; the second takes its slot.
        Object[] refs = (Object[]) Emulator.field(Emulator.get("unnamed.Ticker", "engine"), "heapObjects");
        // Static 15 holds the timeline's index into the engine's heapObjects array, not the
        // object.
        Object timeline = refs[Emulator.stat(1, 15)];
        int[][] events = (int[][]) Emulator.field(timeline, "events");
        // Slot 0 now holds the second event, with 2 and 30 in its first two fields.
        assertEquals(2, events[0][0]);
        assertEquals(30, events[0][1]);
        // Only one event is left, so the spent one was removed and not kept alongside.
        assertEquals(1, Emulator.field(timeline, "eventCount"));
    }
}
