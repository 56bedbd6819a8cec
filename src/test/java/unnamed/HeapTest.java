package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The heap job: the pools grow for what is kept, reuse the slots of what is dropped, and the idle
 * timer's collection frees what nothing reaches while boxes keep their targets.
 */
public class HeapTest {
    @Test
    public void keepsWhatIsReachedAndFreesTheRest() throws Exception {
        Emulator.start(Emulator.program("heap.asm"), new Object[0]);
        Emulator.waitForStatic(3, 1);
        Object vm = Emulator.get("unnamed.Interpreter", "state");
        Object heap = Emulator.field(vm, "heap");
        // The ref pool must have grown to at least 128; the object pool must stay at exactly 64.
        assertTrue((Integer) Emulator.field(heap, "refCapacity") >= 128);
        assertEquals(64, Emulator.field(heap, "objCapacity"));
        int dropped = Emulator.stat(1, 2);
        Object[] objs = (Object[]) Emulator.field(heap, "objs");
        // The idle timer collects within 2 s.
        Emulator.waitFor(() -> objs[dropped] == null);
        Object[] refs = (Object[]) Emulator.field(heap, "refs");
        int[] kept = (int[]) objs[Emulator.stat(1, 0)];
        for (int i = 0; i < 100; i++) {
            // kept holds ref indices; ref i must still carry left == i.
            assertEquals((short) i, Emulator.field(refs[kept[i]], "left"));
        }
        Object box = refs[Emulator.stat(1, 1)];
        // The box's value indexes refs, and its target survived collection.
        assertEquals((short) 1, Emulator.field(refs[(Integer) Emulator.field(box, "value")], "width"));
    }
}
