package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The text job: a system font and bitmap fonts (plain and kerned) from resources, measured and
 * drawn through the Script; a character with no glyph is drawn as the missing box.
 */
public class TextTest {
    static final int W = 0xFFFFFF, G = 0x00FF00, B = 0x0000FF, R = 0xFF0000, K = 0x000000;

    /**
     * A glyph table: for 'A' and 'B' their advance, (kerned) bearing and ink width, and one part
     * of the sheet each: 'A' is 3x5 at (0, 0), 'B' 4x5 at (4, 0), both standing on the baseline.
     */
    static byte[] glyphs(boolean kerned) {
        // Char code, advance, bearing, ink width, then the part's x, y, width and height, and an
        // offset of (0, -5).
        byte[] a = {65, 4, 1, 3, 1, 0, 0, 3, 5, 0, -5};
        byte[] b = {66, 5, 0, 4, 1, 4, 0, 4, 5, 0, -5};
        // Three header bytes and two glyphs of 9 bytes (plain) or 11 (kerned): 21 or 25 bytes.
        byte[] out = new byte[kerned ? 25 : 21];
        out[0] = (byte) (kerned ? 2 : 0);
        out[1] = 2;
        int k = 3;
        for (byte[] g : new byte[][] {a, b}) {
            for (int i = 0; i < g.length; i++) {
                // The plain table drops the bearing and ink width, fields 2 and 3.
                if (kerned || i < 2 || i > 3) {
                    out[k++] = g[i];
                }
            }
        }
        return out;
    }

    @Test
    public void measuresAndDrawsText() throws Exception {
        // Green 3x5 at x 0, blue 4x5 at x 4, and black elsewhere, including column 3 between them.
        int[] sheet = new int[64];
        for (int i = 0; i < 64; i++) {
            int x = i % 8, y = i / 8;
            sheet[i] = y < 5 && x < 3 ? G : y < 5 && x >= 4 ? B : K;
        }
        Resources res = new Resources();
        int raw = res.group(3, 32, null, ImagesTest.png(8, 8, sheet));
        int image = res.group(4, 8, new int[][] {{raw}}, new byte[] {0});
        int table = res.group(5, 0, null, glyphs(false), glyphs(true));
        // The system font takes no references, so under flag 16 its list is only a zero count.
        int font = res.group(6, 8 | 16, new int[][] {{image, table}, {image, table + 1}, {}},
                new byte[] {1, 8, 6, 1}, new byte[] {1, 8, 6, 1}, new byte[] {0, 0, 0, 0, 0, (byte) 0xAA, 0});
        Emulator.start(Emulator.program("text.asm").replace("PLAIN", "" + font)
                .replace("KERNED", "" + (font + 1)).replace("SYSTEM", "" + (font + 2)), res.files());
        Emulator.waitFor(() -> Emulator.pixel(11, 12) == G);
        // widths: 4 + 5 + 6 (missing) + 2 spacings; kerned 1 + 3, ink 4, missing 6, 2 spacings
        assertArrayEquals(new int[] {17, 4, 16, 8, 6, 2}, Emulator.statics(0, 6));
        assertTrue(Emulator.stat(1, 6) > 0);
        assertEquals(Emulator.stat(1, 6), Emulator.stat(1, 7) + Emulator.stat(1, 8));
        assertTrue(Emulator.stat(1, 9) > 0);
        // plain: 'A' at 10, 'B' at 15, the missing box at 21 from the top of the line
        assertArrayEquals(new int[] {G, W, W, B, R, R}, row(10, 12, 0, 3, 4, 6, 11, 16));
        assertEquals(W, Emulator.pixel(21, 16));
        assertEquals(R, Emulator.pixel(21, 10));
        // kerned: starts at the first bearing, the pen moves by ink width
        assertArrayEquals(new int[] {W, G, G, W, B}, row(10, 32, 0, 1, 3, 4, 5));
        boolean drawn = false;
        // Any pixel of the colour anywhere in the area is accepted, not a fixed position.
        for (int x = 10; x < 60; x++) {
            for (int y = 50; y < 70; y++) {
                drawn |= Emulator.pixel(x, y) == 0x00AA00;
            }
        }
        assertTrue(drawn);
    }

    /**
     * Pixels at x + dx on row y, in the order of dx.
     */
    static int[] row(int x, int y, int... dx) {
        int[] out = new int[dx.length];
        for (int i = 0; i < dx.length; i++) {
            out[i] = Emulator.pixel(x + dx[i], y);
        }
        return out;
    }
}
