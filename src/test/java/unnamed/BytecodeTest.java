package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The bytecode job: a program of arithmetic, branches, calls, fields, arrays, constants, casts and
 * boxes stores its results in static fields.
 */
public class BytecodeTest {
    @Test
    public void runsTheOpcodesOfAProgram() throws Exception {
        Emulator.start(Emulator.program("bytecode.asm"), new Object[0]);
        // Index 51 holds the last expected value (-2), so reaching it means every result is
        // stored.
        Emulator.waitForStatic(51, -2);
        int[] expected = {
            10, 4, 21, -1, -2, 3, -1, 4, -8, 56, -4, 15,        // arithmetic and bits
            0, 1, 1, 1, 1, 0, 1, 1, 6, 10,                      // compares, not, bool, xor 1, inc/dec
            0, 5, 16,                                           // branches, jump to code array 1, static call
            8, 80, 11, 1, 0, 1, 1, 1, 1,                        // new, virtual, super, fields, instanceof, casts, boxes
            300, 4, 44, 4464, -25536, 1, -3, 300, 9, 1, 0,      // arrays: narrowing on store, 2-D, untyped forms
            1, 1, 5, 6, 44, 4464, -2};                          // native cast, pool constants, narrowing moves
        assertArrayEquals(expected, Emulator.statics(0, expected.length));
    }

    /**
     * A failing cast and an unknown opcode print the crash dump with the frames, and the MIDlet
     * ends.
     */
    @Test
    public void crashDumpsTheFramesAndEnds() throws Exception {
        // Each fault is spliced in at OPCODE: a failing cast, then the unknown opcode 200.
        String[] faults = {"66 1 1 3", "200"};
        for (String fault : faults) {
            Emulator.out.reset();
            Emulator.start(Emulator.program("crash.asm").replace("OPCODE", fault), new Object[0]);
            // The MIDlet has ended once the crash flag is set and the engine is cleared.
            Emulator.waitFor(() -> Boolean.TRUE.equals(Emulator.get("unnamed.Ticker", "crashed"))
                    && Emulator.get("unnamed.Ticker", "engine") == null);
            String out = Emulator.out.toString();
            // The four-byte fault moves the crashing ip 3 further, to 15 instead of 12.
            assertTrue(out, out.contains("VM Crash:\n\tmethod: 0 # 8; ip = " + (fault.length() > 3 ? 15 : 12)
                    + "\n\tmethod: 0 # 1; ip = 3\n\tmethod: 4 # 75; ip = -1\n"));
        }
        // The output is reset per run, so this checks only the last fault's run.
        assertTrue(Emulator.out.toString().contains("unknown instruction!"));
    }
}
