package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Random;

import org.junit.Test;

/**
 * The dates and random numbers job: dates from now, from a date and from a date and time, with
 * months 1 to 12; seeded and unseeded numbers, bounded draws in 0 to bound - 1.
 */
public class DatesTest {
    @Test
    public void readsDatesAndDrawsNumbers() throws Exception {
        Emulator.start(Emulator.program("dates.asm"), new Object[0]);
        Emulator.waitForStatic(15, 1);
        int[] actual = Emulator.statics(0, 15);
        Random seeded = new Random(42);
        // This repeats the program's bounded draw with seed 42: sign bit masked, then modulo 1000.
        // The next nextInt of the same sequence follows, so order matters.
        int bounded = (seeded.nextInt() & 0x7fffffff) % 1000;
        // Month 2 is February, as months run 1 to 12.
        assertArrayEquals(new int[] {Calendar.getInstance().get(Calendar.YEAR), 2, 29, 2024, 0, 0, 0, 12, 3, 45, 30,
            bounded, seeded.nextInt()}, java.util.Arrays.copyOf(actual, 13));
        // Unseeded draws are only checked for range and order.
        assertTrue(actual[13] >= 0 && actual[14] <= 9 && actual[13] < actual[14]);
    }
}
