package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * The scene groups job: a Group over two scenes from resources, projected through the perspective
 * tables, with its camera, nodes, layers and scrolling driven by keys.
 */
public class SceneTest {
    static final int W = 0xFFFFFF, R = Scenes.R;

    /**
     * Presses a key and lets the 50 ms repaint timer draw its effect.
     */
    static void press(char key) throws Exception {
        Emulator.press(key);
        // 150 ms spans three of the 50 ms repaints.
        Thread.sleep(150);
    }

    static Object scene(int node) throws Exception {
        return LoaderTest.objects()[node];
    }

    @Test
    public void drawsAndChangesAGroupOfScenes() throws Exception {
        // S1: P0 plain at (0, 0, 0); W a walker at (-40, 0, 0); Q1 a path from depth 0 to 10 and
        // back over 2 s at x 40; Q2 a path that stays at (40, 20, 5). S2: one plain node at (0, 40, 0).
        byte[] s1 = Scenes.scene(new int[] {0, 1, 0, 0, 0}, new int[] {1, 1, -40, 0, 0},
                new int[] {2, 1, 40, 0, 0, 1000, 40, 0, 10, 2000, 40, 0, 0}, new int[] {2, 1, 40, 20, 5, 1000, 40, 20, 5});
        byte[] s2 = Scenes.scene(new int[] {0, 1, 0, 40, 0});
        Resources res = Scenes.resources(s1, s2);
        int first = Scenes.sceneNode;
        // S1 and S2 become the two scene nodes, which are consecutive in one group.
        Emulator.start(Emulator.program("scene.asm").replace("S1", "" + first).replace("S2", "" + (first + 1)), res.files());
        // Projection: screen (88, 104) at depth 0; a node's shape stands on its point.
        Emulator.waitFor(() -> Emulator.pixel(88, 100) == R);
        assertEquals(W, Emulator.pixel(88, 104));
        Emulator.waitFor(() -> Emulator.pixel(88, 60) == R);     // S2's node at y 40
        Emulator.waitFor(() -> Emulator.pixel(112, 68) == R);    // Q2: x 88 + 156 * 40 / 256, lifted
        // The walker plays its looping segment (the screen is read while it is being drawn, too).
        Set<Integer> colours = new HashSet<>();
        // add returns true only for a new colour, so the wait ends on the sample that completes
        // red, green and blue.
        Emulator.waitFor(() -> colours.add(Emulator.pixel(48, 100))
                && colours.contains(R) && colours.contains(Scenes.G) && colours.contains(Scenes.B));
        // Path nodes stay in depth order as Q1 passes Q2's depth.
        Object[] children = (Object[]) Emulator.field(scene(first), "sprites");
        // The clone keeps the starting order, since children is read live and is re-sorted in
        // place.
        Object[] initial = children.clone();
        Object q1 = initial[3];
        Object[] overlay = (Object[]) Emulator.field(scene(first), "overlaySprites");
        // Q2 stays at depth 5. Q1 is watched above 6 and then below 4, on both sides of it.
        Emulator.waitFor(() -> (Short) Emulator.field(q1, "depth") > 6 && overlay[0] == q1);
        Emulator.waitFor(() -> (Short) Emulator.field(q1, "depth") < 4 && overlay[0] != q1);
        press('1');
        Emulator.waitFor(() -> Emulator.pixel(80, 100) == R && Emulator.pixel(90, 100) == W);
        press('2');
        assertArrayEquals(new int[] {0, 0, 1, 0, 40, 0}, Emulator.statics(1, 6));
        Emulator.waitFor(() -> Emulator.pixel(80, 100) == W);
        press('3');
        press('4');
        assertArrayEquals(new int[] {4, 1, 20, 40}, Emulator.statics(7, 4));
        // A path node removed from the scene leaves the overlay list too; removing it again is nothing.
        press('5');
        assertEquals((short) 1, Emulator.field(scene(first), "overlayCount"));
        assertSame(children[0], overlay[0]);
        // Removing from an empty scene is nothing either; an added node shows at y -40 (the camera
        // is at x 10).
        press('6');
        Emulator.waitFor(() -> Emulator.pixel(78, 140) == R && Emulator.pixel(78, 60) == W);
        press('7');
        assertArrayEquals(new int[] {3, 0}, Emulator.statics(11, 2));
        // Scrolled by 3, Q2 is projected as at depth 2: nearer, larger and lower.
        Emulator.waitFor(() -> Emulator.pixel(111, 75) == R && Emulator.pixel(106, 65) == W);
        // The added node, at depth 0, is shallower than the scroll: hidden in every repaint.
        for (int i = 0; i < 10; i++) {
            // Ten samples 30 ms apart span several 50 ms repaints.
            Thread.sleep(30);
            assertEquals(W, Emulator.pixel(78, 140));
        }
        // P0 moved to depth 7 comes first once sorted; scrolled back to 0, the added node shows
        // again.
        press('8');
        // The live array after sorting. Its last slot is empty after the removal.
        assertArrayEquals(new Object[] {initial[1], initial[0], initial[2], null}, children);
        Emulator.waitFor(() -> Emulator.pixel(78, 140) == R);
    }
}
