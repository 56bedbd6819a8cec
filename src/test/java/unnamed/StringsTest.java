/*
 * Runs strings.asm, then compares 20 numeric results and 20 result strings: upper and lower case,
 * substrings, replacements, number texts and rectangle texts.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/**
 * The strings and rectangles job: Actor and Insets made by opcode 80, fields through 81 and 82,
 * and the operations of opcodes 85 and 86.
 */
public class StringsTest {
    @Test
    public void runsTheStringAndRectangleOperations() throws Exception {
        Emulator.start(Emulator.program("strings.asm"), new Object[0]);
        Emulator.waitForStatic(29, 1);
        assertArrayEquals(new int[] {11, 4, 7, 6, 7, 'e', 11, 30, 20, 10, 40, 1, 1, 0, 0, 2, 35, 1, 0, 0},
                Emulator.statics(0, 20));
        // heapObjects is read by reflection as a public field of the engine.
        Object[] refs = (Object[]) Emulator.get("unnamed.Ticker", "engine").getClass().getField("heapObjects")
                .get(Emulator.get("unnamed.Ticker", "engine"));
        String[] texts = new String[20];
        for (int i = 0; i < texts.length; i++) {
            // stat(1, 30 + i) holds the heap index of the i-th result, whose object carries its
            // string in text.
            texts[i] = (String) Emulator.field(refs[Emulator.stat(1, 30 + i)], "text");
        }
        assertArrayEquals(new String[] {"Hello World", "HELLO WORLD", "hello world", "World", "Hello",
            "Hell0 W0rld", "Hello World!", "42", "A", "44", "-25536", "true", "Hello World", "Hello World",
            "[5,20,30,40]", "[15,9,35,7]", "[5,9,45,51]", "[5,20,30,40]", "[15,35,10,10]", "[0,20,30,40]"}, texts);
    }
}
