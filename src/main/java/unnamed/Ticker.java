/*
 * Drives the game's screen and startup. initialize makes the singleton canvas, whose constructor
 * shows it, loads config and starts a thread running run. That thread loads method code records
 * from the /x.bin resource into the Engine, runs the entry method, then starts the main method,
 * and on exit or crash closes the application. Other code asks for frames through waitForFrame or
 * repaintIfDue, and paint draws only while frameDone is false, choosing the intro animation, the
 * info overlay or the game screen with optional FPS and memory readouts. Keys feed a timed
 * sequence matcher and then Registry.
 */
package unnamed;

import com.ama.dotama.bootstrap.AEEMidlet;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

public final class Ticker extends Canvas implements Runnable {
  private static volatile Ticker instance;
  private static boolean quitting;
  public static boolean crashed;
  public static Engine engine;
  private static Registry gameLoop;
  public static boolean introShowing;
  private static int introFrame;
  private static Image logoImage;
  private static int logoY;
  /**
   * False while a requested frame is pending. Every paint path sets it back to true, and while it
   * is true paint draws nothing.
   */
  private static volatile boolean frameDone;
  private static boolean showFps;
  private static long fpsWindowStart = 0;
  private static long frameTime = 0;
  private static int fpsValue = -1;
  private static int frameCount = 0;
  private static boolean showMem;
  private static long lastRepaintTime;
  /**
   * Key codes that must be pressed in order, each within 300 ms of the previous, to show the info
   * overlay for one frame.
   */
  private static final int[] cheatCode = { 56, 51, 55, 55, 52, 54, 54 };
  private static int cheatIndex = 0;
  private static int lastKeyTime = 0;
  private static boolean cheatActivated = false;

  public static void sleepMillis(int millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      /* ignore */
    }
  }

  /**
   * Must run before waitForFrame or repaintIfDue, which use instance. SHOW-FPS and SHOW-MEM enable
   * the readouts when their value is "on" in any letter case.
   */
  public static void initialize() {
    frameDone = true;
    instance = new Ticker();
    crashed = false;
    quitting = false;
    String val;
    showFps = (val = AEEMidlet.instance.getAppProperty("SHOW-FPS")) != null
        && val.toLowerCase().compareTo("on") == 0;
    showMem = (val = AEEMidlet.instance.getAppProperty("SHOW-MEM")) != null
        && val.toLowerCase().compareTo("on") == 0;
  }

  /**
   * The thread started at the end may begin before initialize has stored instance, which is why
   * run spins until it is set. Config must be loaded before the logo position is read; if constant
   * 3 is absent, logoY keeps its earlier value, zero at first.
   */
  private Ticker() {
    Flags.ready = false;
    try {
      Manager.playTone(0, 10, 1);
    } catch (MediaException ex) {
    }

    Display.getDisplay(AEEMidlet.instance).setCurrent(this);
    setFullScreenMode(true);

    sleepMillis(100);
    introShowing = true;
    introFrame = 1;

    Config.loadConfig();

    Object introPosObj;
    if ((introPosObj = Config.constants[3]) != null) {
      logoY = ((Short) introPosObj).shortValue();
    }

    new Thread(this).start();
  }

  public static void waitForFrame() {
    frameDone = false;
    instance.repaint();
    instance.serviceRepaints();
    // Every paint path sets frameDone, which ends this spin. On the event thread nothing else can
    // paint, so repaints are serviced while waiting.
    while (!frameDone) {
      instance.serviceRepaints();
    }
  }

  protected final void paint(Graphics g) {
    // Repaints the system requests on its own arrive with frameDone true and draw nothing.
    if (frameDone) {
      return;
    }
    if (introShowing) {
      introFrame = introFrame + 1;
      g.setColor(16777215);
      g.fillRect(0, 0, 176, 208);
      drawLogo(g, 88, logoY);
      // Folds introFrame modulo 8 into a sweep 0..4..0, so frame 6 gives 8 - 6 = 2 and the largest
      // dot moves back and forth.
      int pos = introFrame % 8;
      if (pos > 4) {
        pos = 8 - pos;
      }
      g.setColor(0xC0C0C0);
      for (int i = 0; i < 5; i++) {
        int size = 2;
        // The dot at pos is 6 px, its neighbours 4 px and the rest 2 px, each centred on x = 60 +
        // 14i.
        if (i == pos) {
          size = 6;
        } else if (i == pos - 1 || i == pos + 1) {
          size = 4;
        }
        g.fillRect(60 + (i * 14) - (size / 2), 194 - (size / 2), size, size);
      }
      frameDone = true;
      return;
    }
    Painter.graphics = g;
    // The overlay replaces the game screen for exactly one frame and then clears its own flag.
    if (cheatActivated) {
      int width = 2 + Painter.stringWidth(AEEMidlet.infoText);
      int height = Painter.fontHeight;
      Painter.setClip(0, 0, width, height);
      Painter.fillRectColor(0, 0, width, height, 11184810);
      g.setColor(14483456);
      Painter.drawText(AEEMidlet.infoText, 1, 1, 20);
      cheatActivated = false;
      frameDone = true;
      return;
    }
    Registry.paintScreen();
    // Dropping the image while the overlay is off makes drawLogo reload it if the overlay returns.
    if (Flags.logoOverlay) {
      Painter.setClip(0, 0, 176, 208);
      drawLogo(g, 88, logoY);
    } else {
      logoImage = null;
    }
    if (showFps || showMem) {
      Painter.setClip(0, 0, 176, Painter.fontHeight);
      Painter.fillRectColor(0, 0, 176, Painter.fontHeight, 14540253);
      g.setColor(0);
    }
    // Counts frames and, once more than a second has passed since the window began, publishes the
    // count as fpsValue. Nothing is shown until the first window ends.
    if (showFps) {
      frameTime = System.currentTimeMillis();
      frameCount = frameCount + 1;
      if (fpsWindowStart == 0) {
        fpsWindowStart = frameTime;
      }
      if (frameTime - fpsWindowStart > 1000) {
        fpsWindowStart = frameTime;
        fpsValue = frameCount;
        frameCount = 0;
      }
      if (fpsValue != -1) {
        Painter.drawText("FPS: " + fpsValue, 175, 0, 24);
      }
    }
    if (showMem) {
      // Values are in thousands of bytes. Free memory is divided before the subtraction, so both
      // terms use the same scale.
      long total = Runtime.getRuntime().totalMemory() / 1000;
      long used = total - Runtime.getRuntime().freeMemory() / 1000;
      Painter.drawText("" + used + "/" + total, 1, 0, 20);
    }
    frameDone = true;
  }

  /**
   * Failures while loading or drawing the logo are swallowed, leaving that frame without it.
   */
  private static void drawLogo(Graphics g, int x, int y) {
    try {
      if (logoImage == null) {
        logoImage = Image.createImage("/logo.png");
      }
      // Anchor 17 is Graphics.HCENTER | Graphics.TOP, so x is the logo's horizontal centre.
      g.drawImage(logoImage, x, y, 17);
    } catch (Exception e) {
      /* ignore */
    }
  }

  /**
   * Forces a frame at most once per 200 ms; run calls it between its loading steps.
   */
  public static void repaintIfDue() {
    long now;
    if ((now = System.currentTimeMillis()) - lastRepaintTime > 200) {
      lastRepaintTime = now;
      waitForFrame();
    }
  }

  public final void run() {
    while (instance == null) {
      Thread.yield();
    }
    try {
      repaintIfDue();
      engine = new Engine();
      String resourcePath = "/x.bin";
      InputStream in = "".getClass().getResourceAsStream(resourcePath);
      byte[] header = new byte[4];
      // Records: marker 'e', method index, 16-bit code length, then the code bytes. The three
      // header bytes after the marker are read until all are in, as the code is below.
      while (in.read(header, 0, 1) == 1 && header[0] == 101) {
        for (int pos = 1; pos < 4; pos += in.read(header, pos, 4 - pos))
          ;
        int methodId = header[1] & 255;
        int codeLen = ((header[2] & 255) << 8) | (header[3] & 255);
        // The first record both sizes methodCode and becomes the entry method, so its index must
        // be the highest in the file.
        if (engine.methodCode == null) {
          engine.methodCode = new byte[methodId + 1][];
          engine.currentMethodIndex = methodId;
        }
        byte[] code = new byte[codeLen];
        for (int pos = 0; pos < codeLen; pos += in.read(code, pos, codeLen - pos))
          ;
        engine.methodCode[methodId] = code;
      }
      in.close();
      repaintIfDue();
      gameLoop = new Registry();
      // Runs the entry method with pc -1. Afterwards the engine holds the main class and method
      // indexes and the current code and pc that the following lines read.
      engine.run(engine.currentMethodIndex, -1);
      repaintIfDue();
      MethodInfo method = engine.classes[engine.mainClass].staticMethods[engine.mainMethod];
      int[] saved = new int[method.localKinds.length];
      // Each paramSlots entry takes the next operand byte of the current code as a local index
      // and stores that local in the slot it names.
      for (int i = 0; i < method.paramSlots.length; i++) {
        saved[method.paramSlots[i]] = engine.localValues[engine.currentCode[++engine.pc] & 255];
      }
      // run is then given the current method id and pc as pushFrame leaves them.
      engine.pc = -1;
      engine.pushFrame(saved, method);
      engine.run(engine.currentMethodId, engine.pc);
    } catch (Throwable t) {
      crashed = true;
      t.printStackTrace();
      engine.dumpCrash();
    }
    // shutdown sets quitting, so a run that ends after it does not call destroyApp again.
    if (!quitting) {
      AEEMidlet.instance.destroyApp(true);
    }
  }

  public final void keyPressed(int keyCode) {
    int now;
    // A gap of more than 300 ms restarts the sequence before this key is checked.
    if ((now = (int) System.currentTimeMillis()) - lastKeyTime > 300) {
      cheatIndex = 0;
    }
    lastKeyTime = now;
    // A wrong key resets to the start without being retried as the first key of a new attempt.
    if (keyCode != cheatCode[cheatIndex]) {
      cheatIndex = 0;
    } else {
      cheatIndex = cheatIndex + 1;
      if (cheatIndex == cheatCode.length) {
        cheatIndex = 0;
        // Waits out any frame in progress, as waitForFrame does, so the overlay gets a frame of
        // its own.
        while (!frameDone) {
          serviceRepaints();
        }
        cheatActivated = true;
        waitForFrame();
      }
    }
    // Keys reach the game only once Flags.ready is set; the constructor clears it.
    if (Flags.ready) {
      Registry.recordKey(keyCode);
    }
  }

  public final void keyRepeated(int keyCode) {
    keyPressed(keyCode);
  }

  /**
   * Pause and resume only take effect after run has created gameLoop.
   */
  public final void hideNotify() {
    if (gameLoop != null) {
      Registry.pause();
    }
  }

  public final void showNotify() {
    if (gameLoop != null) {
      Registry.resume();
    }
  }

  /**
   * Clears the static references so they can be collected, and quitting stops run from calling
   * destroyApp afterwards.
   */
  public static void shutdown() {
    quitting = true;
    if (gameLoop != null) {
      Registry.shutdown();
      gameLoop = null;
    }
    RefPool.pending = null;
    Interpreter.state = null;
    engine = null;
    Config.constants = null;
    instance = null;
  }
}
