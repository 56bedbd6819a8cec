package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Payloads of scenes (node type 11) and shapes (node type 8) for the scene tests.
 */
final class Scenes {
    static final int R = 0xFF0000, G = 0x00FF00, B = 0x0000FF;

    /**
     * Big-endian 16 bits. write drops the higher bits, so -10 gives 0xFF, 0xF6.
     */
    private static void be(ByteArrayOutputStream out, int value) {
        out.write(value >> 8);
        out.write(value);
    }

    /**
     * Shape id 1 over the given image node (24x8: red, green and blue 8x8 squares): origin at its
     * bottom centre (4, 8), maxX 40; three parts and three 100 ms frames, one square each, and a
     * fourth part, the red and green pixels at (7, 0) turned half (2), over frame 1's top left;
     * segments 0 [0, 300) loop, 1 [0, 300) once and hold, 2 [100, 200) play, whose chunk lists
     * hold one rectangle each, (x1, y1, x2, y2) = (-10, 10, 10, -10) + 50 i in x.
     */
    static byte[] shape(int image) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (int v : new int[] {1, 4, 8, 40}) {
            be(o, v);
        }
        o.write(4);
        for (int i = 0; i < 4; i++) {
            // Parts 0 to 2 take the 8x8 squares at x 0, 8 and 16. The fourth takes 2x1 at (7, 0).
            for (int v : i < 3 ? new int[] {image, 8 * i, 0, 8, 8} : new int[] {image, 7, 0, 2, 1}) {
                be(o, v);
            }
            o.write(i < 3 ? 0 : 2);
        }
        o.write(3);
        for (int i = 0; i < 3; i++) {
            for (int v : new int[] {100, 0, 0, 8, 8}) {
                be(o, v);
            }
            // Frame 1 draws two parts, its square and part 3. The other frames draw one part each,
            // all at offset (0, 0).
            o.write(i == 1 ? 2 : 1);
            for (int part : i == 1 ? new int[] {1, 3} : new int[] {i}) {
                o.write(part);
                be(o, 0);
                be(o, 0);
            }
        }
        o.write(3);
        // Start, end and mode for each segment: mode 2 loops, 1 plays once and holds, 0 plays.
        int[][] segments = {{0, 300, 2}, {0, 300, 1}, {100, 200, 0}};
        for (int i = 0; i < 3; i++) {
            be(o, segments[i][0]);
            be(o, segments[i][1]);
            o.write(segments[i][2]);
            // Each chunk list is 12 bytes (count, 7, 8 and four shorts), so the lists start at 0,
            // 12 and 24.
            be(o, 12 * i);
        }
        // Total size of the three chunk lists, 3 * 12.
        be(o, 36);
        for (int i = 0; i < 3; i++) {
            o.write(1);
            o.write(7);
            be(o, 8);
            for (int v : new int[] {-10 + 50 * i, 10, 10 + 50 * i, -10}) {
                be(o, v);
            }
        }
        return o.toByteArray();
    }

    /**
     * A scene with the perspective of depths 0 to 10 (scale 256 - 20 d in 8.8, lift 4 d) and the
     * given nodes: flags, shape id, x, y, depth, then for a path (flags 2) its points (t, x, y,
     * depth).
     */
    static byte[] scene(int[]... nodes) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(0);
        be(o, 0);
        be(o, 0);
        o.write(0);
        o.write(2);
        be(o, 11);
        for (int d = 0; d <= 10; d++) {
            // Depth 5 gives 156, about 0.61 in 8.8.
            be(o, 256 - 20 * d);
        }
        be(o, 11);
        for (int d = 0; d <= 10; d++) {
            be(o, 4 * d);
        }
        be(o, nodes.length);
        for (int[] n : nodes) {
            o.write(n[0]);
            for (int i = 1; i < 5; i++) {
                be(o, n[i]);
            }
            if ((n[0] & 2) != 0) {
                // The number of points. Each point is four values after the five node fields, so
                // Q1's eight values give 2.
                o.write((n.length - 5) / 4);
                for (int i = 5; i < n.length; i++) {
                    be(o, n[i]);
                }
            }
        }
        return o.toByteArray();
    }

    /**
     * The node of the first scene made by resources.
     */
    static int sceneNode;

    /**
     * The image, the shape over it and the given scenes, which reference the shape.
     */
    static Resources resources(byte[]... scenes) throws Exception {
        Resources res = new Resources();
        int raw = res.group(3, 32, null, ImagesTest.png(24, 8, squares()));
        int image = res.group(4, 8, new int[][] {{raw}}, new byte[] {0});
        int shape = res.group(8, 8, new int[][] {{image}}, shape(image));
        int[][] refs = new int[scenes.length][];
        // Every scene references the same shape node.
        for (int i = 0; i < refs.length; i++) {
            refs[i] = new int[] {shape};
        }
        sceneNode = res.group(11, 8, refs, scenes);
        return res;
    }

    static int[] squares() {
        int[] rgb = new int[24 * 8];
        for (int i = 0; i < rgb.length; i++) {
            // i % 24 is the column in a 24-pixel row: 0 to 7 red, 8 to 15 green, 16 to 23 blue.
            rgb[i] = new int[] {R, G, B}[i % 24 / 8];
        }
        return rgb;
    }
}
