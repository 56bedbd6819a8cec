package unnamed;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * The start job: the MIDlet shows the intro with the logo at the /cfg position, loads x.bin, runs
 * the entry method and then main with the argument registers that follow opcode 91.
 */
public class StartTest {
    static final String PROGRAM = String.join("\n",
            ".record 1",
            "1 w:0 w:2  3 1 3  3 1 3",              // blocks 1 and 2: three int locals each
            "5 w:0 1  0 w:0 1 0 0",                  // class 1, methods in code array 0
            "  2  1 0  1 0",                         // two static ints
            "  1  0 =main w:2 2 1 2",                // main(r1, r2)
            "  0 0",
            "8 w:0 w:1  1 0 1",                      // one type: int[]
            "100 w:3  9 9 9",                        // a constant pool, jumped over
            "90 w:0 w:1 1 0",                        // entry locals block 1; main = class 1 method 0
            "102 1 i:7  65 1 0 1",                   // static initialisation: static 0 = 7
            "102 2 i:40  102 3 i:2",
            "91 2 3",                                // main(r2, r3)
            ".record 0",
            ".method main",
            "16 3 1 2  65 1 1 3",                    // static 1 = r1 * r2
            "86 1 5",                                // the event loop
            "10");

    static byte[] logo() throws Exception {
        BufferedImage img = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
        // Colours all 400 pixels of the 20x20 logo red.
        for (int i = 0; i < 400; i++) {
            img.setRGB(i % 20, i / 20, 0xFF0000);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return png.toByteArray();
    }

    @Test
    public void runsTheEntryMethodThenMainWithItsArguments() throws Exception {
        // The first two bytes are the little-endian byte count of the rest. Type 1 takes a 2-byte
        // value, where Resources writes type 2 with 4.
        byte[] cfg = {5, 0, 1, 3, 1, 30, 0};         // one entry: [3] = (short) 30, the logo's y
        Emulator.start(PROGRAM, new Object[] {"cfg", cfg, "logo.png", logo()});
        // Static 1 = r1 * r2 = 40 * 2 = 80, so main ran with the registers named after opcode 91.
        Emulator.waitForStatic(1, 80);
        assertEquals(7, Emulator.stat(1, 0));
        // The intro: white, the logo centred at x 88 from y 30, the dots at y 194.
        assertEquals(0xFFFFFF, Emulator.pixel(5, 5));
        // A 20-pixel logo from y 30 covers row 31 but not row 29.
        assertEquals(0xFF0000, Emulator.pixel(88, 31));
        assertEquals(0xFFFFFF, Emulator.pixel(88, 29));
        assertEquals(0xC0C0C0, Emulator.pixel(116, 194));
    }
}
