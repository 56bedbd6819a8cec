package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/**
 * The saved records job: bytes saved in a record store are read back after a restart of the
 * MIDlet; record stores by name; numbers in byte arrays; copies; /cfg constants; the sound flags.
 */
public class RecordsTest {
    static void start() throws Exception {
        // /cfg entry 6 holds 1234, which the program reads back into the tenth checked static.
        Emulator.start(Emulator.program("records.asm"), new Resources().files(6, 1234));
        Emulator.waitFor(() -> Boolean.TRUE.equals(Emulator.get("unnamed.Flags", "ready")));
    }

    @Test
    public void keepsRecordsAcrossARestart() throws Exception {
        start();
        Emulator.press('1');
        assertArrayEquals(new int[] {1, 1}, Emulator.statics(1, 2));
        // A fresh start. The bytes saved by key 1 must still be in the record store.
        start();
        Emulator.press('2');
        Emulator.press('3');
        assertArrayEquals(new int[] {3, 3, 0, 1, 0, 0, 0x12345678, -2, 6, 1234, 1, 1}, Emulator.statics(3, 12));
    }
}
