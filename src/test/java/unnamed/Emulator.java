package unnamed;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts the MIDlet in MicroEmulator inside the test JVM, with the game files of a test, and
 * reads the engine's state through the MIDlet's own class loader.
 */
final class Emulator {
    static File dir;
    /**
     * The running MIDlet; once it ends, MicroEmulator shows its launcher instead.
     */
    static Object midlet;
    /**
     * MicroEmulator keeps its files, the record stores among them, in this home.
     */
    static File home;
    static final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /**
     * Starts the MIDlet on the assembled program; files are further name, bytes pairs, and
     * properties "NAME: value" lines of the jad.
     */
    static void start(String program, Object[] files, String... properties) throws Exception {
        // Any MIDlet still running is ended first.
        stop();
        dir = Files.createTempDirectory("game").toFile();
        write("x.bin", Assembler.assemble(program));
        for (int i = 0; i < files.length; i += 2) {
            write((String) files[i], (byte[]) files[i + 1]);
        }
        StringBuilder jad = new StringBuilder("MIDlet-1: Test, , com.ama.dotama.bootstrap.AEEMidlet\n"
                + "MIDlet-Name: Test\nMIDlet-Vendor: unnamed\nMIDlet-Version: 2.5\n");
        for (String p : properties) {
            jad.append(p).append('\n');
        }
        File jadFile = new File(dir, "game.jad");
        Files.write(jadFile.toPath(), jad.toString().getBytes("UTF-8"));
        // home is made once per JVM and set before the first start, so record stores persist
        // across starts.
        if (home == null) {
            home = Files.createTempDirectory("home").toFile();
            System.setProperty("user.home", home.getPath());
        }
        // Captured output is read by the tests and reset by them between runs.
        System.setOut(new PrintStream(out, true));
        // "--rms file" keeps record stores under home. The 176x208 device matches screen().
        Headless.main(new String[] {"--logCallLocation", "false", "--rms", "file", "--appclasspath", dir.getPath(),
                "--resizableDevice", "176", "208", "com.ama.dotama.bootstrap.AEEMidlet",
                "--propertiesjad", jadFile.getPath()});
        // Kept so engine classes load through the MIDlet's class loader.
        midlet = MIDletBridge.getCurrentMIDlet();
    }

    /**
     * Ends the running MIDlet, if any, as the system would.
     */
    static void stop() throws Exception {
        if (midlet != null) {
            midlet.getClass().getMethod("destroyApp", boolean.class).invoke(midlet, true);
            // MicroEmulator then shows its launcher; it is let paint before the next MIDlet starts.
            waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
            // Gives the launcher 300 ms to paint.
            Thread.sleep(300);
        }
    }

    /**
     * A program of src/test/resources, where a line ".include name" stands for that file.
     */
    static String program(String name) throws Exception {
        String text = new String(Files.readAllBytes(new File(Emulator.class.getResource("/" + name).toURI()).toPath()), "UTF-8");
        StringBuilder out = new StringBuilder();
        for (String line : text.split("\n")) {
            // ".include " is 9 characters long. Included files are expanded recursively.
            out.append(line.startsWith(".include ") ? program(line.substring(9).trim()) : line).append('\n');
        }
        return out.toString();
    }

    private static void write(String name, byte[] data) throws Exception {
        try (FileOutputStream f = new FileOutputStream(new File(dir, name))) {
            f.write(data);
        }
    }

    static Class<?> engineClass(String name) throws Exception {
        // A same-named class on the test classpath would be a separate copy with its own statics.
        return midlet.getClass().getClassLoader().loadClass(name);
    }

    /**
     * A static field of an engine class, as the running MIDlet sees it.
     */
    static Object get(String cls, String name) throws Exception {
        Field f = engineClass(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static Object field(Object o, String name) throws Exception {
        Class<?> c = o.getClass();
        // getDeclaredField sees only a class's own fields, so the search walks up the
        // superclasses.
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
                if (c == null) {
                    throw e;
                }
            }
        }
    }

    static Object call(String cls, String name, Object... args) throws Exception {
        for (Method m : engineClass(cls).getDeclaredMethods()) {
            // The first method matching name and arity is used, so overloads of equal arity are
            // not told apart.
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Static field idx of bytecode class cls.
     */
    static int stat(int cls, int idx) throws Exception {
        Object vm = get("unnamed.Interpreter", "state");
        Object[] classes = (Object[]) field(vm, "classes");
        return ((int[]) field(classes[cls], "staticValues"))[idx];
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(Condition c) throws Exception {
        // Polls every 20 ms for up to 10 s. On timeout, the error carries the captured output.
        long end = System.currentTimeMillis() + 10000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; output:\n" + out);
            }
            Thread.sleep(20);
        }
    }

    /**
     * Waits until static field idx of class 1 holds value.
     */
    static void waitForStatic(int idx, int value) throws Exception {
        // vmReady is checked first, so class 1 is not read before it is loaded.
        waitFor(() -> vmReady() && stat(1, idx) == value);
    }

    /**
     * The VM has loaded class 1, whose statics the tests read.
     */
    static boolean vmReady() throws Exception {
        Object vm = get("unnamed.Interpreter", "state");
        Object[] classes = vm == null ? null : (Object[]) field(vm, "classes");
        return classes != null && classes[1] != null;
    }

    /**
     * Presses a key and waits until the program's key handler has stored it in static stat.
     */
    static void press(char key, int stat) throws Exception {
        key(key);
        // The handler stores the key's char code.
        waitForStatic(stat, key);
    }

    static void press(char key) throws Exception {
        press(key, 0);
    }

    /**
     * Static fields from, from + 1, ... of class 1.
     */
    static int[] statics(int from, int count) throws Exception {
        int[] out = new int[count];
        for (int i = 0; i < count; i++) {
            out[i] = stat(1, from + i);
        }
        return out;
    }

    static void key(int code) throws Exception {
        Object canvas = get("unnamed.Ticker", "instance");
        // Called directly on the test thread, not the event thread.
        canvas.getClass().getMethod("keyPressed", int.class).invoke(canvas, code);
    }

    /**
     * The 176x208 screen as RGB pixels.
     */
    static int[] screen() {
        J2SEMutableImage image = (J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        return ((BufferedImage) image.getImage()).getRGB(0, 0, 176, 208, null, 0, 176);
    }

    static int pixel(int x, int y) {
        // Masks off the alpha byte.
        return screen()[y * 176 + x] & 0xFFFFFF;
    }
}
