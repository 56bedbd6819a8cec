package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * The keys and overlays job: keys reach the sprites topmost first, or the active sprite alone, once
 * the intro has ended; the version overlay and the FPS and memory bar.
 */
public class KeysTest {
    @Test
    public void deliversKeysToSprites() throws Exception {
        Emulator.start(Emulator.program("keys.asm"), new Object[0]);
        Emulator.waitFor(Emulator::vmReady);
        // A key before Flags.ready reaches no sprite: static 0 stays 0.
        Emulator.key('9');
        Emulator.waitFor(() -> Boolean.TRUE.equals(Emulator.get("unnamed.Flags", "ready")));
        Thread.sleep(100);
        assertEquals(0, Emulator.stat(1, 0));
        Emulator.key('1');
        Emulator.waitForStatic(0, 21);
        assertEquals('1', Emulator.stat(1, 1));
        assertEquals(0, Emulator.stat(1, 2));
        Emulator.key('1');
        // Each key so far appends 21 to static 0.
        Emulator.waitForStatic(0, 2121);
        assertEquals(1, Emulator.stat(1, 2));
        Emulator.key('5');
        Emulator.waitForStatic(0, 212121);
        Thread.sleep(1100);
        Emulator.key('7');
        // After the 1.1 s pause, '7' appends only 1, so one sprite alone receives it.
        Emulator.waitForStatic(0, 2121211);
        assertEquals('7', Emulator.stat(1, 1));
        assertEquals(0, Emulator.stat(1, 2));
    }

    @Test
    public void showsTheVersionOverlayAndTheBar() throws Exception {
        Emulator.start(Emulator.program("keys.asm"), new Object[0], "SHOW-FPS: on", "SHOW-MEM: on");
        // Wait for both the overlay pixel and the bar at the top.
        Emulator.waitFor(() -> Emulator.pixel(88, 100) == 0x404040);
        Emulator.waitFor(() -> Emulator.pixel(88, 1) == 0xDDDDDD);
        assertEquals(0xDDDDDD, Emulator.pixel(0, 1));
        // The sequence switches the bar colour from 0xDDDDDD to 0xAAAAAA.
        for (char c : "8377466".toCharArray()) {
            Emulator.key(c);
        }
        Emulator.waitFor(() -> Emulator.pixel(0, 1) == 0xAAAAAA);
        // The game's screen waits under the overlay until the next frame.
        Emulator.key('1');
        Emulator.waitFor(() -> Emulator.pixel(0, 1) == 0xDDDDDD);
        // Typed on the event thread while the game waits for a frame queued behind the keys (the
        // thread is held until then), the sequence lets that frame paint and shows the overlay.
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        // Blocks the event thread for 500 ms, so the keys below queue behind it.
        display.getDisplay().callSerially(() -> {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        });
        for (char c : "8377466".toCharArray()) {
            display.keyPressed(c);
        }
        Emulator.key('1');
        Emulator.waitFor(() -> Emulator.pixel(0, 1) == 0xAAAAAA);
    }
}
