package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * The sprites and painting job: sprites repainted by posting their paint event with a dirty area,
 * hidden, removed and read; the full repaint through the paint event while resources load.
 */
public class PaintTest {
    static final int BLUE = 0x0000FF, RED = 0xFF0000, GREEN = 0x00FF00, YELLOW = 0xFFFF00;

    /**
     * Painting runs on its own timer, so a pixel is polled until it changes rather than read once.
     */
    static void waitForPixel(int x, int y, int color) throws Exception {
        Emulator.waitFor(() -> Emulator.pixel(x, y) == color);
    }

    @Test
    public void paintsSpritesThroughTheirScripts() throws Exception {
        Resources res = new Resources();
        int png = res.group(3, 32, null, ImagesTest.png(2, 2, new int[] {RED, RED, RED, RED}));
        // Flag 8 with one reference: the image node is built over the PNG node.
        int image = res.group(4, 8, new int[][] {{png}}, new byte[] {0});
        Emulator.start(Emulator.program("paint.asm").replace("IMAGE", "" + image), res.files());
        // B's frame: green inside its clip, red at B's origin after the pop, A's blue elsewhere.
        waitForPixel(35, 35, GREEN);
        assertEquals(RED, Emulator.pixel(22, 22));
        assertEquals(BLUE, Emulator.pixel(51, 51));
        assertEquals(BLUE, Emulator.pixel(100, 100));
        Emulator.key('1');
        waitForPixel(35, 35, BLUE);
        // A's recorded script still covers B's area, so only the hidden B's area was drawn again.
        assertEquals(1, Emulator.stat(1, 0));
        assertEquals(1, Emulator.stat(1, 1));
        Emulator.key('2');
        Emulator.waitForStatic(4, 7);
        assertEquals(5, Emulator.stat(1, 3));
        Emulator.waitForStatic(0, 2);
        assertEquals(1, Emulator.field(Emulator.get("unnamed.Registry", "animations"), "size"));
        Emulator.key('3');
        waitForPixel(100, 100, YELLOW);
        assertEquals(1, Emulator.stat(1, 2));
    }

    /**
     * Assembler text that loads left, top, width and height into registers 9 to 12 with opcode
     * 102, then passes them to opcode 80.
     */
    static String rect(int left, int top, int width, int height) {
        return "102 9 i:" + left + " 102 10 i:" + top + " 102 11 i:" + width + " 102 12 i:" + height
                + " 80 4 7 2 9 10 11 12";
    }

    /**
     * Areas far apart are painted one by one; areas whose union costs little more are painted
     * once as their union.
     */
    @Test
    public void mergesDirtyRectangles() throws Exception {
        String program = Emulator.program("dirty.asm").replace("FIRST", rect(0, 0, 10, 10));
        Emulator.start(program.replace("SECOND", rect(100, 100, 10, 10)), new Object[0]);
        Emulator.waitForStatic(0, 2);
        // The two areas are far apart and are painted separately, so the last area painted is the
        // second one, as given.
        assertArrayEquals(new int[] {100, 100, 10, 10}, Emulator.statics(1, 4));
        Emulator.start(program.replace("SECOND", rect(5, 5, 10, 10)), new Object[0]);
        Emulator.waitForStatic(0, 1);
        // Gives any second paint time to happen before checking that only one took place.
        Thread.sleep(100);
        assertEquals(1, Emulator.stat(1, 0));
        // The union of (0, 0, 10, 10) and (5, 5, 10, 10) is (0, 0, 15, 15). That is 225 pixels
        // against 200 for the two areas, so they are painted once.
        assertArrayEquals(new int[] {0, 0, 15, 15}, Emulator.statics(1, 4));
    }
}
