/*
 * Runs the engine's main loop and keeps the shared scheduling and drawing state it needs. runLoop
 * polls routines from the `sprites` queue one per pass and hands each to the interpreter according
 * to its state. Between dispatches it fires due timers from `timedEvents`, delivers the last
 * recorded key and acts on the pause, resume and shutdown bits in pauseFlags. insertTimer,
 * removeTimer and updateTimer keep `timedEvents` ordered by next fire time, and insertSprite keeps
 * `animations` ordered by zOrder. paintScreen uses that order to redraw the dirty rectangles
 * gathered from paint events. The constructor must run before any other member, and
 * clearReferences nulls the shared fields again.
 */
package unnamed;

public final class Registry extends Command
{

    /**
     * Milliseconds slept on every fourth loop pass; it stays 0 unless the constructor matches the
     * platform prefix it tests, which sets it to 10.
     */
    private static int throttle = 0;

    /**
     * Timers ordered by next fire time, with inactive timers pushed toward the tail; runLoop fires
     * only from the head and stops at the first timer that is not due.
     */
    static ObjectList timedEvents;

    /**
     * Queue of routines that runLoop polls; each routine's state picks its dispatch case and its
     * level ties it to a screen.
     */
    private static ObjectList sprites;

    /**
     * Sprites sorted ascending by zOrder (see insertSprite); paintScreen draws upward through it
     * and key delivery walks it from the top.
     */
    private static ObjectList animations;

    /**
     * State-1 routines moved out of the queue; paintScreen consumes them, reading args[0] as a
     * sprite handle and args[2] as a bounds handle.
     */
    private static ObjectList pendingEvents;

    /**
     * Repeating 2000 ms timer kept outside timedEvents and checked on its own each pass; its
     * routine has state 4, so each firing queues an idle-GC event.
     */
    private static TimerObject mainTimer;

    /**
     * Scratch rectangle: paintScreen first grows it into the union of the dirty bounds, then
     * reuses it for each sprite's clipped area.
     */
    private static Insets viewport;

    private static Insets tempRect;

    /**
     * Rectangle every dirty rectangle is clipped to before use.
     */
    private static Insets fullScreen;

    /**
     * When non-null, this sprite receives each delivered key instead of the sprites in animations.
     */
    public static Sprite activeSprite;

    /**
     * Run by sendEvent with one argument: 1 after a pause, 2 after a resume, 3 at shutdown.
     */
    public static Routine clearEvent;

    /**
     * Copied with paintArgs and run for a full-screen repaint.
     */
    public static Routine paintEvent;

    /**
     * Buffer drawn in one piece over the whole viewport on a full repaint.
     */
    private static Script screenBuffer;

    /**
     * [0] holds the screen buffer's entity id, [1] is set to 0 before each full repaint.
     */
    private static int[] paintArgs;

    /**
     * Set by pause and cleared by resume; while set the loop skips dispatch, timers and keys.
     */
    public static boolean paused;

    /**
     * Volatile because shutdown spins on it from another thread until the loop sets it.
     */
    private static volatile boolean finished;

    private static boolean stopRequested;

    /**
     * Set by requestRepaint to ask for a full-screen paint; handling a state-1 event clears it.
     */
    private static boolean repainting;

    // bit 1: pause pending, bit 2: resume pending, bit 4: shutdown requested
    private static byte pauseFlags;

    /**
     * Clock reading that elapsedTime is measured from; resume moves it forward so paused time is
     * left out.
     */
    private static long timeBase;

    /**
     * Milliseconds since timeBase, refreshed in the loop; timers, idleGc and key repeat all
     * compare against it.
     */
    public static int elapsedTime;

    // [0]: last key code (-128 when none), [1]: repeat count
    private static int[] keyState = {-128, 0};

    /**
     * Screen whose state-0, 2 and 3 events may run; other levels wait (state 0) or are dropped (2
     * and 3).
     */
    public static int currentLevel;

    private static int lastKeyTime;

    private static int lastKey;

    private static int repeatCount;

    /**
     * Builds every shared list and scratch rectangle and resets timing, flags and key state; the
     * static members dereference these fields, so this must run before them.
     */
    public Registry()
    {
        super((byte) 1);
        Painter.reset();
        sprites = new ObjectList(16);
        animations = new ObjectList(4);
        timedEvents = new ObjectList(8);
        pendingEvents = new ObjectList(4);
        mainTimer = new TimerObject();
        // State 4 sends each main-timer firing to idleGc.
        mainTimer.routine.state = 4;
        mainTimer.delay = 2000;
        mainTimer.period = 2000;
        mainTimer.active = true;
        mainTimer.repeating = true;
        mainTimer.lastTime = 0;
        viewport = new Insets(0, 0, 0, 0);
        tempRect = new Insets(0, 0, 0, 0);
        fullScreen = new Insets(0, 0, 176, 208);
        activeSprite = null;
        clearEvent = new Routine(new byte[]{1}, (byte) 10);
        paintEvent = new Routine(new byte[]{48, 1}, (byte) 10);
        screenBuffer = new Script(176, 208);
        paintArgs = new int[2];
        Audio.sound = new Audio();
        // Fixed once, so each full repaint passes this buffer to the paint routine.
        paintArgs[0] = screenBuffer.entityId;
        finished = false;
        paused = false;
        stopRequested = false;
        repainting = false;
        pauseFlags = 0;
        // Starts elapsedTime at 0 from construction.
        timeBase = System.currentTimeMillis();
        elapsedTime = 0;
        currentLevel = 0;
        repeatCount = 0;
        lastKeyTime = 0;

        // The property can be null, so it is checked before the prefix test that enables
        // throttling.
        String platform = System.getProperty("microedition.platform");
        if (platform != null && platform.startsWith("NokiaN70"))
        {
            throttle = 10;
        }
    }

    public static void requestStop()
    {
        stopRequested = true;
    }

    public static void setCurrentLevel(int level)
    {
        currentLevel = level;
    }

    /**
     * Drops every queued event whose level equals screen; the remaining events keep their order.
     */
    public static void removeEventsForScreen(int screen)
    {
        int i = 0;
        while (i < sprites.size)
        {
            Routine r = (Routine) sprites.get(i);
            // A removal shifts the next event into slot i, so i advances only when none was removed.
            if ((r.level == screen))
            {
                sprites.remove(r);
            }
            else
            {
                i++;
            }
        }
    }

    /**
     * Counts matching timers in one pass, then fills an array of exactly that size in a second
     * pass; returns null, not an empty array, when none match. Example: types [3, 5, 3] with
     * callIndex 3 gives count 2 and an array of the first and third timers.
     */
    public static TimerObject[] findTimersByType(int callIndex)
    {
        int matchCount = 0;
        int i = 0;
        while (i < timedEvents.size)
        {
            TimerObject t = (TimerObject) timedEvents.get(i);
            if ((t.type == callIndex))
            {
                matchCount++;
            }

            i++;
        }

        if (matchCount == 0)
        {
            return null;
        }

        TimerObject[] result = new TimerObject[matchCount];
        int outIdx = 0;
        i = 0;
        // The second pass stops once the last match is stored, so it never scans past it.
        while (outIdx < matchCount)
        {
            TimerObject t = (TimerObject) timedEvents.get(i);
            if ((t.type == callIndex))
            {
                result[outIdx++] = t;
            }

            i++;
        }

        return result;
    }

    /**
     * Stamps the routine with the current screen, so case 0 of runLoop runs it only while that
     * screen is current.
     */
    public static void enqueueEvent(Routine r)
    {
        r.level = currentLevel;
        sprites.add(r);
    }

    /**
     * Loads sprites, then loops until stopRequested: each pass dispatches at most one queued
     * event, yields every fourth pass, handles pause flags, then fires due timers and delivers a
     * pending key. Interpreter.pc is restored on exit.
     */
    public static void runLoop()
    {

        SpriteLoader.load();

        // A stop left from an earlier run would otherwise end this one at once.
        stopRequested = false;

        int pc0 = Interpreter.pc;
        int ticks = 0;
        Routine r;

        while (!stopRequested)
        {

            boolean userPaused = paused;
            // Dispatch happens only when neither the user pause nor any pending flag is set.
            if (!(userPaused || (pauseFlags != 0)))
            {
                if ((sprites.size > 0))
                {

                // Refreshed before dispatch so the handler sees the current time.
                elapsedTime = (int) (System.currentTimeMillis() - timeBase);

                r = (Routine) sprites.poll();

                switch (r.state)
                {
                    case 0:
                        {

                            // Events for another screen go back to the tail and wait; if every
                            // queued event belongs to another screen they keep cycling until
                            // currentLevel changes.
                            if ((r.level == currentLevel))
                            {
                                Ticker.engine.invokeQueued(r);
                            }
                            else
                            {
                                sprites.add(r);
                            }

                            break;
                        }

                    case 1:
                        {

                            // Gathers this and every other state-1 event in the queue into
                            // pendingEvents, so one paint handles them all.
                            pendingEvents.add(r);

                            int k = 0;

                            while ((k < sprites.size))
                            {
                                Routine r2 = (Routine) sprites.get(k);

                                if ((r2.state == 1))
                                {
                                    pendingEvents.add(r2);
                                    sprites.remove(r2);
                                }
                                else
                                {
                                    k++;
                                }

                            }

                            // Cleared so paintScreen takes its dirty-rectangle path rather than
                            // the full-screen one.
                            repainting = false;

                            // The first paint event after the intro ends it and sets Flags.ready,
                            // which gates states 2 and 3 and key delivery.
                            if (Ticker.introShowing)
                            {
                                Ticker.introShowing = false;
                                Flags.ready = true;
                            }

                            Ticker.waitForFrame();

                            break;
                        }

                    case 2:
                    case 3:
                        {

                            // Unlike state 0, these events are dropped, not requeued, when not
                            // ready or on another screen.
                            if (Flags.ready && (r.level == currentLevel))
                            {
                                Ticker.engine.invokeQueued(r);
                            }

                            break;
                        }

                    case 4: // idle
                        {

                            idleGc();

                            break;
                        }

                    case 5:
                        {

                            // args[0] is the heap handle of a timer; the event runs only while
                            // that timer is armed and is dropped otherwise.
                            TimerObject t = (TimerObject) Ticker.engine.heapObjects[r.args[0]];
                            if (t.armed)
                            {
                                Ticker.engine.invokeQueued(r);
                            }

                            break;
                        }

                    case 7:
                        {

                            Audio.sound.resume();

                            break;
                        }

                    default:
                        {

                            System.out.println("unknown event type!");

                            break;
                        }
                }
            }
            }

            // Counts passes so that on the fourth one the loop sleeps (if throttled) and yields,
            // then starts counting again.
            ticks++;
            if ((ticks > 3))
            {
                if ((throttle > 0))
                {
                    Ticker.sleepMillis(throttle);
                }

                Thread.yield();
                ticks = 0;
            }

            if ((pauseFlags != 0))
            {
                if (((pauseFlags & 1) != 0))
                {
                    // pause, resume and shutdown change pauseFlags while holding the class lock,
                    // so each bit is cleared under that lock to keep a bit they set meanwhile.
                    synchronized (Registry.class)
                    {
                        pauseFlags &= ~1;
                    }
                    sendEvent(1);
                }

                if (((pauseFlags & 2) != 0))
                {
                    synchronized (Registry.class)
                    {
                        pauseFlags &= ~2;
                    }
                    sendEvent(2);
                }

                if (((pauseFlags & 4) != 0))
                {
                    // Shutdown handshake: setting finished releases the wait in shutdown, and
                    // stopRequested breaks the loop before the timer code reads the lists nulled
                    // by clearReferences.
                    sendEvent(3);

                    // dispose all resources at once
                    clearReferences();

                    finished = true;
                    stopRequested = true;
                }
            }

            if (stopRequested)
            {
                break;
            }

            // While paused or a flag is pending, timers and keys wait too.
            if (paused)
            {
                continue;
            }
            if ((pauseFlags != 0))
            {
                continue;
            }

            elapsedTime = ((int) (System.currentTimeMillis() - timeBase));

            // The main timer is queued directly, not through enqueueEvent, so its routine's level
            // is not stamped; it reschedules by setting lastTime to now and delay to period.
            TimerObject timer = mainTimer;
            if ((timer.nextFireTime() <= elapsedTime))
            {
                sprites.add(timer.routine.copyWith(new int[]{timer.entityId}));
                timer.lastTime = elapsedTime;
                timer.delay = timer.period;
            }

            // The list is ordered, so the first inactive or not-yet-due head means no later timer
            // is due either.
            while ((timedEvents.size > 0))
            {

                TimerObject t = (TimerObject) timedEvents.get(0);

                if ((!t.active || (t.nextFireTime() > elapsedTime)))
                {
                    break;
                }

                enqueueEvent(t.routine.copyWith(new int[]{t.entityId}));

                // A one-shot timer is deactivated and moved to the tail, then the new head is
                // checked.
                if ((!t.repeating))
                {
                    timedEvents.remove(t);
                    t.active = false;
                    timedEvents.add(t);
                    continue;
                }

                // A repeating timer is rescheduled and sifted back: later active timers due
                // strictly sooner shift one slot forward, then it takes the freed slot. Example:
                // heads due [100, 150, 300]; if the first's next time becomes 200, 150 moves to
                // slot 0, 300 stops the scan, and the list becomes [150, 200, 300].
                t.lastTime = elapsedTime;
                t.delay = t.period;

                long nextT = t.nextFireTime();

                int k = 0;

                while (((++k) < timedEvents.size))
                {
                    TimerObject t2 = (TimerObject) timedEvents.get(k);
                    if (!(t2.active && (t2.nextFireTime() < nextT)))
                    {
                        break;
                    }

                    timedEvents.set(k - 1, t2);
                }

                timedEvents.set(k - 1, t);
            }

            // -128 marks no key; when Flags.ready it goes to activeSprite or else to each visible
            // key-enabled sprite from the top. The slot is cleared either way, so a key arriving
            // before ready is discarded.
            if ((keyState[0] != -128))
            {

                if (Flags.ready)
                {

                    if ((activeSprite != null))
                    {

                        activeSprite.handleKey(keyState[0], (keyState[1] != 0));
                    }
                    else
                    {

                        int k = animations.size;
                        while ((--k) >= 0)
                        {
                            Sprite s = (Sprite) animations.get(k);
                            if ((s.keyEnabled && s.visible))
                            {
                                s.handleKey(keyState[0], (keyState[1] != 0));
                            }

                        }

                    }

                }

                keyState[0] = -128;

            }

        }

        Interpreter.pc = pc0;
    }

    /**
     * Runs for state-4 events. It always collects the interpreter heap, but calls System.gc only
     * when every queued event is idle too and timedEvents has a head timer that is inactive or due
     * more than 1000 ms ahead. Example: head due at 5600 with elapsedTime 5000 gives 600, so
     * System.gc is skipped.
     */
    static void idleGc()
    {

        Ticker.engine.heap.collectGarbage();

        boolean allIdle = true;
        int i = -1;

        while (((++i) < sprites.size))
        {
            if ((((Routine) sprites.get(i)).state != 4))
            {
                allIdle = false;
                break;
            }

        }

        if (allIdle)
        {
            if (timedEvents.size > 0)
            {
                TimerObject t = (TimerObject) timedEvents.get(0);
                if (!(t.active && ((t.nextFireTime() - elapsedTime) <= 1000)))
                {
                    System.gc();
                }

            }
        }

        Thread.yield();
    }

    /**
     * During the intro this defers to Ticker; otherwise the first call sets repainting and waits
     * for a frame, and calls made while it is still set return at once.
     */
    protected static void requestRepaint()
    {
        if (Ticker.introShowing)
        {
            Ticker.repaintIfDue();
        }
        else
        {
            if (repainting)
            {
                return;
            }

            repainting = true;
            Ticker.waitForFrame();
        }
    }

    /**
     * When repainting is set, runs the paint routine into the screen buffer and draws the whole
     * buffer. Otherwise it merges the pending events' bounds into dirty rectangles and redraws the
     * sprites over each one.
     */
    public static void paintScreen()
    {

        if (repainting)
        {

            paintArgs[1] = 0;
            Ticker.engine.invokeQueued(paintEvent.copyWith(paintArgs));

            viewport.set(0, 0, 176, 208);
            Painter.runScript(screenBuffer, viewport);
            screenBuffer.flush();
            return;

        }

        if ((pendingEvents.size == 0))
        {
            return;
        }

        // seed with first pending event bounds, clipped to the screen as the loop clips them
        Routine r = (Routine) pendingEvents.get(0);
        // args[2] is the bounds handle.
        Insets b = (Insets) Ticker.engine.heapObjects[r.args[2]];
        Insets.intersect(viewport, b, fullScreen);

        // localInsets aliases viewport, so the unions below grow viewport; the draw loop reuses
        // viewport only after totalArea and the copy into tempRect have read it.
        Insets localInsets = viewport;

        ObjectList results = new ObjectList(pendingEvents.size);

        while ((r = (Routine) pendingEvents.poll()) != null)
        {

            b = (Insets) Ticker.engine.heapObjects[r.args[2]];

            // Bounds wholly off screen are skipped; the rest are clipped in place.
            if (!Insets.intersect(b, b, fullScreen))
            {
                continue;
            }

            Insets.union(localInsets, localInsets, b);

            ((Sprite) Ticker.engine.heapObjects[r.args[0]]).script.lastBounds = null;

            // A true contains(b, s) keeps b out of the list; a true contains(s, b) removes s and
            // steps k back so the shifted entry is not skipped.
            boolean merged = true;
            int k = 0;
            while ((k < results.size))
            {
                Insets s = (Insets) results.get(k);
                if (Insets.contains(b, s))
                {
                    merged = false;
                    break;
                }

                if (Insets.contains(s, b))
                {
                    results.remove(s);
                    k--;
                }

                k++;
            }

            if (merged)
            {
                results.add(b);
            }

        }

        // Compares the union's area with the summed rectangle areas and their pairwise overlaps;
        // integer division truncates both thresholds. Example: two 40 by 40 rectangles sum to
        // 3200, threshold 3840; if their union is 80 by 40 (3200), the union is drawn alone.
        int totalArea = localInsets.width * localInsets.height;
        int rectArea = 0;
        int intersectArea = 0;

        int k = 0;

        while (k < results.size)
        {

            Insets s = (Insets) results.get(k);
            rectArea += s.width * s.height;

            for (int m = k + 1; m < results.size; m++)
            {
                if (Insets.intersect(tempRect, s, (Insets) results.get(m)))
                {
                    intersectArea += tempRect.width * tempRect.height;
                }

            }

            k++;
        }

        // repaint the whole union when the separate areas would not save enough
        if ((totalArea < (rectArea * 120) / 100)
                || (intersectArea > (rectArea * 30) / 100))
        {
            tempRect.copyFrom(localInsets);
            results.clear();
            // tempRect is not touched by the draw loop, so it can stand as the single entry.
            results.add(tempRect);
        }

        k = -1;

        while (((++k) < results.size))
        {

            Insets s = (Insets) results.get(k);

            // start at the topmost opaque sprite that covers this area
            int i = animations.size;
            // The scan leaves i at the highest sprite that is opaque and satisfies contains(s,
            // top.bounds), or at 0; everything below it is skipped.
            Sprite top;

            while (((--i) > 0)
                    && (((top = (Sprite) animations.get(i)).transparentColor == 16711935)
                    || !Insets.contains(s, top.bounds)))
            {
            }

            // Draws upward in zOrder, so higher sprites paint over lower ones.
            while ((i < animations.size))
            {

                Sprite sprite = (Sprite) animations.get(i++);

                if ((!sprite.visible))
                {
                    continue;
                }

                Insets bounds = sprite.bounds;
                Script script = sprite.script;

                // viewport becomes the sprite's bounds clipped to the dirty rectangle; sprites
                // outside it are skipped.
                if ((Insets.intersect(
                        viewport, bounds, s)))
                {

                    // Cached script output is reused when contains(viewport, lastBounds) holds;
                    // otherwise the script is flushed and the template routine regenerates it with
                    // the sprite, script and new bounds ids.
                    boolean needRegen = true;
                    if ((script.lastBounds != null))
                    {
                        if (Insets.contains(viewport, script.lastBounds))
                        {
                            needRegen = false;
                        }
                    }

                    if ((needRegen))
                    {
                        script.flush();
                        script.lastBounds = new Insets(viewport);
                        Ticker.engine.invokeQueued(sprite.template.copyWith(new int[]{sprite.entityId, script.entityId, script.lastBounds.entityId}));
                    }

                    // Switches to sprite-local coordinates; both shifts are undone after drawing,
                    // in reverse order.
                    Painter.translate(bounds.left, bounds.top);
                    viewport.translate(-bounds.left, -bounds.top);

                    // Sprites without the special transparent value first fill their clipped area
                    // with that colour as background.
                    if ((sprite.transparentColor != 16711935))
                    {
                        Painter.setClip(viewport.left, viewport.top, viewport.width, viewport.height);
                        Painter.fillRectColor(viewport.left, viewport.top,
                                viewport.width, viewport.height,
                                sprite.transparentColor);
                    }

                    Painter.runScript(script, viewport);

                    viewport.translate(bounds.left, bounds.top);
                    Painter.translate(-bounds.left, -bounds.top);
                }

            }

        }

    }

    public static Sprite createSprite(Insets bounds)
    {
        Sprite s = new Sprite(bounds);
        insertSprite(s);
        return s;
    }

    /**
     * Insertion sort step: appends s, then shifts entries with higher zOrder up one slot. Equal
     * zOrder stays ahead, so ties keep insertion order. Example: zOrders [1, 3, 5] plus a new 3
     * gives [1, 3, new 3, 5].
     */
    protected static void insertSprite(Sprite s)
    {
        animations.add(s);

        int k;
        for (k = animations.size - 2;
                ((k >= 0)
                && (((Sprite) animations.get(k)).zOrder
                > s.zOrder));
                k--)
        {
            animations.set(k + 1, animations.get(k));
        }

        animations.set(k + 1, s);
    }

    public static void removeSprite(Sprite sprite)
    {
        animations.remove(sprite);
        sprite.script.flush();
    }

    /**
     * Finds r by identity from the end and does nothing if it is absent. It then moves r toward
     * the front past entries that are inactive or due later, stopping behind the first active
     * entry due at or before it.
     */
    protected static void insertTimer(TimerObject r)
    {

        int i = timedEvents.size;
        while ((((--i) >= 0) && (r != timedEvents.get(i))))
        {
        }

        if ((i < 0))
        {
            return;
        }

        long t = r.nextFireTime();

        while (((--i) >= 0))
        {
            TimerObject t2 = (TimerObject) timedEvents.get(i);
            if (t2.active && (t2.nextFireTime() <= t))
            {
                break;
            }

            timedEvents.set(i + 1, t2);
        }

        timedEvents.set(i + 1, r);
    }

    /**
     * Finds r by identity (no-op if absent) and moves it back past the active timers that follow,
     * placing it just before the first inactive one or at the end.
     */
    protected static void removeTimer(TimerObject r)
    {

        int k = -1;
        do
        {
        }
        while ((((++k) < timedEvents.size) && (r != timedEvents.get(k))));

        if ((k == timedEvents.size))
        {
            return;
        }

        while (((++k) < timedEvents.size))
        {
            TimerObject t2 = (TimerObject) timedEvents.get(k);
            if (!(t2.active))
            {
                break;
            }

            timedEvents.set(k - 1, t2);
        }

        timedEvents.set(k - 1, r);
    }

    /**
     * Finds r by identity (no-op if absent) and moves it toward the back past active timers due
     * strictly before its new time; it never moves r forward.
     */
    protected static void updateTimer(TimerObject r)
    {

        int k = -1;
        do
        {
        }
        while ((((++k) < timedEvents.size) && (r != timedEvents.get(k))));

        if ((k == timedEvents.size))
        {
            return;
        }

        long t = r.nextFireTime();

        while (((++k) < timedEvents.size))
        {
            TimerObject t2 = (TimerObject) timedEvents.get(k);
            if (!(t2.active && (t2.nextFireTime() < t)))
            {
                break;
            }

            timedEvents.set(k - 1, t2);
        }

        timedEvents.set(k - 1, r);
    }

    private static void sendEvent(int callType)
    {

        Ticker.engine.invokeQueued(clearEvent.copyWith(new int[]{callType}));
    }

    /**
     * Calls after the first return at once. Assigning 1 replaces a pending resume bit unless a
     * shutdown is pending. Example: pause, resume, pause before the loop reacts gives flags 1,
     * then 3, then 1.
     */
    public static synchronized void pause()
    {
        if ((paused))
        {
            return;
        }
        paused = true;
        MidiPlayer.pause();
        if (((pauseFlags & 4) == 0))
        {
            pauseFlags = 1;
        }
    }

    public static synchronized void resume()
    {

        if (!paused)
        {
            return;
        }
        // Shifts timeBase so elapsedTime continues from its value at the pause, and paused time is
        // not counted. Example: paused at 5000, resumed when the clock reads T, gives timeBase = T
        // - 5000. paused is cleared last, so the loop never reads the clock with the old base.
        timeBase = System.currentTimeMillis() - elapsedTime;
        if ((pauseFlags & 4) == 0)
        {
            // A pending pause bit stays, so the loop sends event 1 and then event 2.
            pauseFlags |= 2;
        }
        paused = false;
    }

    public static void recordKey(int k)
    {
        // Counts a repeat only for the same code within 1000 ms, measured in elapsedTime. The last
        // code is kept apart from keyState[0], which the loop clears once it has delivered the key.
        if ((k == lastKey)
                && ((elapsedTime - lastKeyTime) < 1000))
        {
            repeatCount++;
        }
        else
        {
            repeatCount = 0;
        }

        lastKeyTime = elapsedTime;
        lastKey = k;

        // Overwrites any key the loop has not yet delivered. Example: the same key at 400 and 900
        // gives a repeat count of 1; again at 2000 gives 0, since 1100 is not under 1000.
        keyState[0] = k;
        keyState[1] = repeatCount;
    }

    /**
     * Releases all engine objects through the interpreter.
     */
    public static void disposeAll()
    {
        int handleBase;

        if (SpriteLoader.objects != null)
        {
            // Entries below the index returned by SpriteLoader.getNodeWidth(4) are not released;
            // the lists read below must not have been nulled by clearReferences yet.
            handleBase = SpriteLoader.getNodeWidth(4);
            int i = SpriteLoader.objects.length;
            while ((--i) >= handleBase)
            {
                Interpreter.releaseObject(SpriteLoader.objects[i]);
            }
        }

        int i = sprites.size;
        while ((--i) >= 0)
        {
            Interpreter.releaseObject(sprites.get(i));
        }

        i = pendingEvents.size;
        while ((--i) >= 0)
        {
            Interpreter.releaseObject(pendingEvents.get(i));
        }

        i = timedEvents.size;
        while ((--i) >= 0)
        {
            Interpreter.releaseObject(timedEvents.get(i));
        }

        i = animations.size;
        while ((--i) >= 0)
        {
            Interpreter.releaseObject(animations.get(i));
        }

        Interpreter.releaseObject(clearEvent);
        Interpreter.releaseObject(paintEvent);
        Interpreter.releaseObject(screenBuffer);
        Interpreter.releaseObject(Audio.sound);
    }

    /**
     * After a crash it clears state without any event; if the loop has stopped it sends event 3
     * and clears state itself; otherwise it sets only the shutdown bit, dropping pending pause or
     * resume bits, and yields until the loop sets finished.
     */
    public static void shutdown()
    {
        if ((Ticker.crashed))
        {
            clearReferences();
            finished = true;
            stopRequested = true;
            return;
        }
        if ((stopRequested))
        {

            sendEvent(3);
            clearReferences();
            finished = true;
            return;
        }
        synchronized (Registry.class)
        {
            pauseFlags = 4;
        }
        while (!finished)
        {
            Thread.yield();
        }
    }

    /**
     * Drops all shared state and stops music, loading and painting; members that read these fields
     * will meet null until the constructor runs again.
     */
    private static void clearReferences()
    {

        sprites = null;
        timedEvents = null;
        animations = null;
        pendingEvents = null;
        mainTimer = null;
        viewport = null;
        tempRect = null;
        fullScreen = null;
        activeSprite = null;
        clearEvent = null;
        paintEvent = null;
        screenBuffer = null;
        paintArgs = null;

        MidiPlayer.stop();
        SpriteLoader.clear();
        Painter.release();

        Audio.sound = null;
        Shape.shapes = null;
        Shape.cache = null;
        Shape.tempBuffer = null;
        Scene.viewport = null;
    }
}
