package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * The images job: PNG images from resources, their palette variant, their size fields, and drawing
 * through the Script in the eight orientations.
 */
public class ImagesTest {
    /**
     * Six distinct colours, so each pixel's position can be told.
     */
    static final int A = 0xFF0000, B = 0x00FF00, C = 0x0000FF, D = 0xFFFF00, E = 0x00FFFF, F = 0x808080;

    /**
     * A PNG of the given size and RGB pixels, row by row.
     */
    static byte[] png(int width, int height, int[] rgb) throws Exception {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, width, height, rgb, 0, width);
        return encode(img);
    }

    static byte[] encode(BufferedImage img) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /**
     * The variant's payload: flag 1, then the palette chunk's data and CRC to swap in.
     */
    static byte[] paletteVariant(byte[] palette) {
        CRC32 crc = new CRC32();
        crc.update(new byte[] {'P', 'L', 'T', 'E'});
        crc.update(palette);
        long c = crc.getValue();
        byte[] out = new byte[palette.length + 5];
        out[0] = 1;
        System.arraycopy(palette, 0, out, 1, palette.length);
        for (int i = 0; i < 4; i++) {
            // The CRC is big-endian over "PLTE" plus the data, as PNG chunk CRCs are.
            out[palette.length + 1 + i] = (byte) (c >> (24 - 8 * i));
        }
        return out;
    }

    @Test
    public void drawsImagesInEightOrientations() throws Exception {
        // A B / C D / E F, 2 wide and 3 high
        byte[] image = png(2, 3, new int[] {A, B, C, D, E, F});
        byte[] red = {(byte) 255, 0, 0}, blue = {0, 0, (byte) 255};
        // A one-entry red palette; the variant swaps in blue.
        IndexColorModel model = new IndexColorModel(8, 1, new byte[] {red[0]}, new byte[] {red[1]}, new byte[] {red[2]});
        byte[] indexed = encode(new BufferedImage(2, 2, BufferedImage.TYPE_BYTE_INDEXED, model));
        Resources res = new Resources();
        int raw = res.group(3, 32, null, image, indexed);
        int node = res.group(4, 8, new int[][] {{raw}, {raw + 1}}, new byte[] {0}, paletteVariant(blue));
        // The program draws the image at node and its palette variant at node + 1.
        Emulator.start(Emulator.program("images.asm").replace("VARIANT", "" + (node + 1)).replace("IMAGE", "" + node), res.files());
        // Waits until the first pixel of orientation 0 is drawn.
        Emulator.waitFor(() -> Emulator.pixel(10, 10) == A);
        assertEquals(2, Emulator.stat(1, 0));
        assertEquals(3, Emulator.stat(1, 1));
        int[][] expected = {
            {A, B, C, D, E, F},            // 0: as it is (2 wide, 3 high)
            {E, C, A, F, D, B},            // 1: turned a quarter clockwise (3 wide, 2 high)
            {F, E, D, C, B, A},            // 2: half a turn
            {B, D, F, A, C, E},            // 3: three quarters
            {B, A, D, C, F, E},            // 4: mirrored
            {F, D, B, E, C, A},            // 5: mirrored, then a quarter
            {E, F, C, D, A, B},            // 6: mirrored, then half
            {A, C, E, B, D, F}};           // 7: mirrored, then three quarters
        for (int o = 0; o < 8; o++) {
            // Odd orientations are turned, 3 wide. Each orientation is drawn 10 px further right.
            // For example, o 1 and i 4 read (21, 11).
            int w = o % 2 == 0 ? 2 : 3;
            int[] actual = new int[6];
            for (int i = 0; i < 6; i++) {
                actual[i] = Emulator.pixel(10 + 10 * o + i % w, 10 + i / w);
            }
            assertArrayEquals("orientation " + o, expected[o], actual);
        }
        assertEquals(0xFFFFFF, Emulator.pixel(10, 30));
        assertEquals(0x0000FF, Emulator.pixel(10, 50));
        // a turned image keeps the clip: of its top row E C A only A is inside
        assertArrayEquals(new int[] {0xFFFFFF, 0xFFFFFF, A}, new int[] {Emulator.pixel(40, 60), Emulator.pixel(41, 60), Emulator.pixel(42, 60)});
    }
}
