package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The resources job: nodes and lists of nodes loaded with their references, counted, released
 * and dropped at the next load; weak references; string blocks.
 */
public class LoaderTest {
    /**
     * Leaves byte 0 as zero and puts the characters after it, so "one" gives 4 bytes. The copy
     * takes s.length() bytes, so only single-byte characters fit.
     */
    static byte[] text(String s) {
        byte[] b = new byte[s.length() + 1];
        System.arraycopy(s.getBytes(), 0, b, 1, s.length());
        return b;
    }

    static Object[] objects() throws Exception {
        return (Object[]) Emulator.get("unnamed.SpriteLoader", "objects");
    }

    static int count(int node) throws Exception {
        return ((short[]) Emulator.get("unnamed.SpriteLoader", "refCounts"))[node];
    }

    @Test
    public void loadsCountsAndDropsNodes() throws Exception {
        Resources res = new Resources();
        // Flag 4 stores one size for the whole group, so all four texts must have the same length.
        // Each here is 4 bytes.
        int s = res.group(2, 1 | 4, null, text("one"), text("two"), text("uno"), text("dos"));
        // Read as big-endian shorts, the first payload is the rect {1, 2, 3, 4}, so rect[3] below
        // is 4.
        int c = res.group(7, 0, null, new byte[] {0, 1, 0, 2, 0, 3, 0, 4}, new byte[8]);
        // The second node of c's group.
        int w = c + 1;
        // p lists c as a counted reference and w, negated, as a weak one. Flag 16 writes each
        // list's length first.
        int p = res.group(9, 8 | 16, new int[][] {{c, -w}}, new byte[] {9, 9, 9});
        Emulator.start(Emulator.program("loader.asm").replace("%P%", "" + p).replace("%S0%", "" + s)
                .replace("%S1%", "" + (s + 1)), res.files(5, 2));
        Emulator.waitFor(() -> Boolean.TRUE.equals(Emulator.get("unnamed.Flags", "ready")));
        Emulator.press('1');
        assertEquals(3, ((byte[]) Emulator.field(objects()[p], "data")).length);
        assertEquals(4, ((short[]) Emulator.field(objects()[c], "rect"))[3]);
        // A weak reference is made for its parent's creation only, and not counted.
        assertNull(objects()[w]);
        assertEquals(1, count(p));
        assertEquals(1, count(c));
        assertEquals(0, count(w));
        // Released nodes stay until the next load drops them.
        Emulator.press('2');
        assertNotNull(objects()[p]);
        Emulator.press('3');
        assertNull(objects()[p]);
        assertNull(objects()[c]);
        assertEquals("one", Emulator.field(objects()[s], "text"));
        assertEquals("two", Emulator.field(objects()[s + 1], "text"));
        // String block 1 moves the string nodes to the second half of the group.
        Emulator.press('4');
        // Statics hold heap indices, resolved through the engine's heapObjects.
        Object[] refs = (Object[]) Emulator.field(Emulator.get("unnamed.Ticker", "engine"), "heapObjects");
        assertEquals("one", Emulator.field(refs[Emulator.stat(1, 1)], "text"));
        assertEquals("uno", Emulator.field(refs[Emulator.stat(1, 2)], "text"));
        // Releasing the list in block 1 queues S2 for dropping (a negative count) and leaves S0.
        assertTrue(count(s + 2) < 0);
        assertEquals(0, count(s + 3));
        assertEquals(1, count(s));
    }
}
