package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * The shapes and walkers job: a shape's tables answer the queries and draw a frame or a region; a
 * walker plays a segment chosen by index or by nearest x, holds a played-once segment, and its
 * animation event gets the segment's start and end; two walkers of one shape each play their own.
 */
public class WalkerTest {
    /**
     * White without an alpha byte, the form these pixel reads are compared in.
     */
    static final int W = 0xFFFFFF;

    @Test
    public void playsShapesThroughWalkers() throws Exception {
        Resources res = Scenes.resources(Scenes.scene());
        // The SCENE placeholder in the program text becomes the scene's node number before the
        // program starts.
        Emulator.start(Emulator.program("walker.asm").replace("SCENE", "" + Scenes.sceneNode), res.files());
        Emulator.waitFor(() -> Emulator.pixel(151, 11) == Scenes.R && Emulator.pixel(151, 31) == Scenes.G);
        // Blue and then red at one point show the walker changing frames before any key is
        // pressed.
        Emulator.waitFor(() -> Emulator.pixel(138, 100) == Scenes.B);
        Emulator.waitFor(() -> Emulator.pixel(138, 100) == Scenes.R);
        SceneTest.press('1');
        assertArrayEquals(new int[] {8, 8, 0xFF00FF00, 8, 100, 8, 200, 0, 1, 2}, Emulator.statics(1, 10));
        // Frame 1's top left pixel is the turned part's: green, as drawn, not its red source pixel.
        assertEquals(0xFF00FF00, Emulator.stat(1, 21));
        // The walker's event is still its own after the idle collection.
        Thread.sleep(2500);
        SceneTest.press('2');
        assertEquals(4, Emulator.stat(1, 11));
        // Segment 1 plays once and holds its last frame, now 2x2 of red: start (1), then end (2).
        Emulator.waitForStatic(19, 12);
        // Static 15 is the walker's index into heapObjects.
        Object walker = ((Object[]) Emulator.field(Emulator.get("unnamed.Ticker", "engine"), "heapObjects"))[Emulator.stat(1, 15)];
        assertEquals(1, Emulator.field(walker, "currentIndex"));
        // Red at the corner and white two pixels further on show that only the 2x2 frame is drawn.
        Emulator.waitFor(() -> Emulator.pixel(134, 96) == Scenes.R && Emulator.pixel(136, 98) == W);
        // Walker B, made from the same shape and given it again by setPath, still plays its own
        // loop (frames 0 and 1 show at its point; frame 2 is now A's 2x2).
        Set<Integer> colours = new HashSet<>();
        // add is false for a colour already seen, so the wait ends only when a new colour appears
        // and both red and green have shown.
        Emulator.waitFor(() -> colours.add(Emulator.pixel(38, 100))
                && colours.contains(Scenes.R) && colours.contains(Scenes.G));
        SceneTest.press('3');
        assertEquals(2, Emulator.field(walker, "currentIndex"));
        assertEquals(500, Emulator.field(walker, "segmentLength"));
    }
}
