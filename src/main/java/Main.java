/*
 * Runs the game as a MIDlet: a worker thread started from startApp loops once per frame, applying
 * queued mode changes, ticking the active mode (menu, world map, darts game or result screen),
 * updating sound and painting the canvas synchronously. Lifecycle callbacks and the pause helpers
 * only set request flags, and the loop applies them at the start of the next frame. Three save
 * sets are packed big-endian into a shared byte buffer and each is stored as a single record in
 * its own record store. Lifecycle events are also appended to a separate store, which the next
 * launch prints and deletes. Localized strings are read on demand from a packed resource, by
 * section and index range, into one flat array, and key helpers map logical actions to keypad keys
 * and game actions.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Main
extends MIDlet implements Runnable
{
	public static final String GAME_NAME             = "PhilTaylorPD_08";

    // Frame info control
    public static int          ms_iFrame;
    /**
     * Number of whole ticks the last frame took, worked out in run(); it is at least 1 after each
     * frame.
     */
    public static int          ms_iFrameTicks;
    public static int          ms_iFrameRemainder;

    // FRAME TIMES
    public static long currentTime, tickAnchorTime, ms_lStartTime;
    /**
     * Frame-rate presets in frames per second; setFrameRate turns one into a tick length.
     */
    public static final byte FPS_BASE = 20;
    public static final byte FPS_MENU = 20;
    public static final byte FPS_WMAP = 20;
    public static final byte FPS_GAME = 30;
    public static int targetFps=FPS_BASE;
    /**
     * Tick length in milliseconds, by integer division: 20 fps gives 50 ms and 30 fps gives 33 ms,
     * so the real rate at 30 fps is slightly above 30.
     */
    public static int ms_iMillisPerTick = 1000 / targetFps;
    /**
     * A frame longer than this many milliseconds triggers pause() in run(), but only while
     * ms_bAutopauseAvailable is true.
     */
    public static final int MAX_FRAMETIME = 1500;
    /**
     * Time since the tick anchor, refreshed on each pass while run() waits for a tick to end.
     */
    public static long ms_lTickTime;
	public static int ms_iSecondFPS, ms_iFPS, ms_iSeconds;

    public static Display      display;                 // Main display object
    // AUTO PAUSE
    public static boolean      ms_bAutopauseAvailable = false;

    // Game Pause
    public static boolean ms_bPausado, ms_bRequestPause;
    public static boolean ms_bRequestUnpause;
    public static boolean ms_bPauseMenu, ms_bMidletStarted;
    public static boolean ms_bUnpauseFirstFrame;
    /**
     * run() loops until this is true; an exception escaping the loop also ends it.
     */
    public static boolean quitRequested = false;

    /**
     * When true, paintLog covers the screen with the log, and the star key in updateLogScroll
     * toggles it.
     */
    public static boolean logVisible = false;
    
    public static int currentLanguage = 0;
    /**
     * Size of the in-memory log; log() starts scrolling once it holds capacity minus one lines.
     */
    public static int logCapacity = 200;
    public static String[] logLines = new String[logCapacity];
    /**
     * First log line drawn by paintLog; kept in 0..logCapacity-1 by updateLogScroll.
     */
    public static int logScrollY = 0;
    public static int logScrollX = 0;
    /**
     * Number of lines filled in logLines; it stops growing at logCapacity - 1.
     */
    public static int logCount = 0;

    /* Setup the path to resources to use when seeking for the language bundle: */
    public static String[] languageFiles = {"/lng"};

    /**
     * String counts of the three sections of each language; the total is 115 + 236 + 178 = 529
     * entries.
     */
    public static final int[] sectionSizes = {115, 236, 178};
    public static final int totalStrings = sectionSizes[0] + sectionSizes[1] + sectionSizes[2];
    /**
     * Start of each section in languageStrings, the running sums of sectionSizes, so section 1
     * local index 42 lands at absolute index 157.
     */
    public static final int[] sectionOffsets = {0, 115, 351};

    /**
     * Screen last passed to setScreen; -1 until the first call, and clearScreenStrings returns
     * early while it is 0.
     */
    public static byte lastScreen = -1;

	/**
	 * Flat table of every section of the current language, filled in part by loadLanguageSection;
	 * entries not loaded are null.
	 */
	public static String[] languageStrings = new String[totalStrings];

	/**
	 * True only if the JAD asks for the camera, the system property reports video capture, and
	 * opening a capture player succeeds.
	 */
	public static boolean cameraAvailable;
	public static boolean cameraRequested = false;
	public String cameraProperty;



    /**
     * Cheat Sequence information.
     */
    private static final int cheatState_inactive = 0;
    private static final int cheatState_star = 1;
    private static final int cheatState_pound = 2;
    private static final int cheatState_specific = 3;
    private static final int cheatState_detected = 4;
    /**
     * Two cheat codes of four presses each; after star and pound, the first key of a code selects
     * its group.
     */
    public static final int[][] cheatCodes = {{Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM2}, {Canvas.KEY_NUM3, Canvas.KEY_NUM3, Canvas.KEY_NUM3, Canvas.KEY_NUM3}};
    /**
     * One of the cheatState_ constants, advanced one step per call to updateCheatSequence.
     */
    public static int cheatState;
    /**
     * Index into cheatCodes of the code being typed, or -1 after resetCheatState.
     */
    public static int cheatGroup;
    /**
     * Index of the next key expected within cheatCodes[cheatGroup].
     */
    public static int cheatKey;

    /**
     * Game modes.
     */
    private static final int MODE_MENU = 1;
    private static final int MODE_WORLDMAP = 2;
    private static final int MODE_GAME = 3;
    private static final int MODE_CINEMATIC = 4;

    /**
     * Key actions.
     */
    private static final int KEY_UP_ARROW = 0;
    private static final int KEY_DOWN_ARROW = 1;
    private static final int KEY_LEFT_ARROW = 2;
    private static final int KEY_RIGHT_ARROW = 3;
    private static final int KEY_FIRE = 4;
    private static final int KEY_BACK = 5;
    private static final int KEY_FIRE_NOSOFT = 6;
    private static final int KEY_DIAG_T_L = 7;
    private static final int KEY_DIAG_T_R = 8;
    private static final int KEY_DIAG_B_L = 9;
    private static final int KEY_DIAG_B_R = 10;

    public static Main ms_Main;

    // Mode control
    public static int[] pendingModes = new int[4];
    /**
     * Mode being run; StartMode sets it at once, and InitModoSincrono sets it again to each mode
     * it drains.
     */
    public static int activeMode;
    public static int previousMode;
    /**
     * Number of entries queued in pendingModes; there are only 4 slots, so at most 4 StartMode
     * calls may happen between two frames.
     */
    public static byte pendingModeCount = 0;
    /**
     * False from StartMode until InitModoSincrono has run the queued inits; run() and the pause
     * helpers skip mode work while it is false.
     */
    public static boolean modeReady;
    /**
     * Guards pendingModes, pendingModeCount and modeReady, which StartMode and the loop thread
     * both touch.
     */
    public static Object modeLock = new Object();
    /**
     * Set by pause() and cleared by unpause(); this class only writes it.
     */
    public static boolean manualPause;

    // Save data
    public static final int SAVE_BUFFER_SIZE = 1 + HudOverlay.pageCount + 4 + 4 + 2 + 2 + 2 + 1 + 1 + 1 + HudOverlay.levelTotal + HudOverlay.levelTotal * 2 + 9 + 8 + 19 + 8 + 1;
    /**
     * Shared scratch buffer that saveSaveData fills and writeRecord copies from; each save set
     * starts writing at offset 0.
     */
    public static byte[] saveBuffer = new byte[SAVE_BUFFER_SIZE];
    /**
     * Store handle used by deleteRecord, readRecord and writeRecord; each opens and closes it
     * within one call.
     */
    private static RecordStore currentStore = null;
    /**
     * Handle for the "PM" store; it is opened and closed within each post-mortem read or write.
     */
    private static RecordStore postMortemStore = null;

    // JAD switches and parameters
    public static String dartSoundProperty;
    /**
     * Defaults to true in the constructor and goes false only when the JAD switch is exactly
     * "false".
     */
    public static boolean dartSoundEnabled = false;
    public static boolean moreGamesAvailable = false;
    public static boolean scoresEnabled = false;
    public static int deviceModel;
    public static String moreGamesUrl;
    public static String scoresUrl;

    /**
     * Resets the Cheat state.
     */
    public static void resetCheatState() {
        /* Reset Cheat: */
        cheatState = cheatState_inactive;
        // -1 marks that no code group has been chosen yet.
        cheatGroup = -1;
    }

    /**
     * Verifies if cheat sequence is triggered or not at the moment.
     */
    public static void updateCheatSequence() {
        // Kept so that the drop back to inactive is logged only once, when it happens.
        int previousState = cheatState;
        // Each call advances by at most one step, and a call in which the expected key is not
        // reported pressed drops the state to inactive. Group 0 is entered with star, pound, then
        // four presses of 2, one state change per call.
        switch (cheatState) {
            case cheatState_inactive:
            // The detected state lasts for one call only; the next call treats it as inactive and
            // may start a new sequence at once.
            case cheatState_detected:
                    /* Inactive State: */
                    cheatState = cheatState_inactive;
                    /* Verify for some action that triggers it if any: */
                    if (GameCanvas.isKeyPressed(Canvas.KEY_STAR, false)) {
                        cheatState = cheatState_star;
                        log("*** Cheat: CHEAT_ST_STAR");
                    }
                break;
            case cheatState_star:
                    /* After "*" key has been pressed: */
                    cheatState = cheatState_inactive;
                    /* Anything other than "#" moves the state to "Inactive": */
                    if (GameCanvas.isKeyPressed(Canvas.KEY_POUND, false)) {
                        cheatState = cheatState_pound;
                        cheatKey = 0;
                        log("*** Cheat: CHEAT_ST_POUND");
                    }
                break;
            case cheatState_pound:
                    /* After "#" key has been pressed: */
                    cheatState = cheatState_inactive;
                    /* Anything other than a specific code moves the state to "Inactive": */
                    for (int i = 0; i < cheatCodes.length; i++) {
                        // Only the first key of each code is checked, so the first group whose
                        // first key is pressed wins.
                        if (GameCanvas.isKeyPressed(cheatCodes[i][0], false)) {
                            cheatState = cheatState_specific;
                            cheatGroup = i;
                            // The first key has already matched, so matching goes on from index 1.
                            cheatKey = 1;
                            log("*** Cheat: CHEAT_ST_SPECIFIC #" + i + ", " + 0);
                            break;
                        }
                    }
                break;
            case cheatState_specific:
                    /* Start in "Inactive" state: */
                    cheatState = cheatState_inactive;
                    /* If we are inside a valid Cheat code: */
                    if (GameCanvas.isKeyPressed(cheatCodes[cheatGroup][cheatKey], false)) {
                        /* Stay at this state for the next code: */
                        cheatState = cheatState_specific;
                        log("*** Cheat: CHEAT_ST_SPECIFIC #" + cheatGroup + ", " + cheatKey);
                        /* Verify if the code is complete: */
                        if (++cheatKey >= cheatCodes[cheatGroup].length) {
                            cheatState = cheatState_detected;
                            log("*** Cheat: CHEAT_ST_DETECTED #" + cheatGroup);
                        }
                    }
                break;
        }
        /* If the state is "Inactive", some code has been deactivated, log it: */
        if (cheatState == cheatState_inactive && previousState != cheatState_inactive) {
            log("*** Cheat: CHEAT_ST_INACTIVE");
        }
    }

    /**
     * Reads and clears the last run's post-mortem log, takes settings from the JAD, probes the
     * camera, resets the cheat sequence and creates the game canvas. It does no display work,
     * which waits for startApp.
     */
    public Main() {
        /* Call Garbage Collector: */
        System.gc();
        log("Main() Mem:" + Runtime.getRuntime().freeMemory());
        ms_Main = this;
        ms_bPausado = false;
        ms_bRequestPause = false;
        ms_iFrame = 0;
        ms_bMidletStarted = false;

        /* Read Post Mortem Info: */
        readPostMortem();

        /* Call Garbage Collector: */
        System.gc();
        log("Pre new Game() Mem:" + Runtime.getRuntime().freeMemory());

        /* Setup initial values (these will be modified depending on the JAD) (Switches and Parameters): */
        moreGamesAvailable = false;
        // The more-games option is on only when the URL property is longer than one character.
        moreGamesUrl = ms_Main.getAppProperty("URL-MoreGames");
        if (moreGamesUrl != null && moreGamesUrl.length() > 1) {
            moreGamesAvailable = true;
        }
        // scoresEnabled changes only when the property is present; then it is true only for the
        // exact text "true".
        scoresUrl = ms_Main.getAppProperty("URL-Scores");

        if (scoresUrl != null) {
            if (scoresUrl.equals("true")) {
                scoresEnabled = true;
            } else {
                scoresEnabled = false;
            }
        }

        /* Switches, read values from JAD: */
        dartSoundEnabled = true;
        dartSoundProperty = ms_Main.getAppProperty("Switch-DartSound");
        if (dartSoundProperty != null && dartSoundProperty.equals("false")) {
            dartSoundEnabled = false;
        }

        /* Camera: */
        cameraAvailable = false;
        cameraRequested = false;
        // The camera is tried only when the JAD property is exactly "on".
        cameraProperty = ms_Main.getAppProperty("Camera");
        if (cameraProperty != null) {
            cameraRequested = cameraProperty.equals("on");
        }
        if (cameraRequested) {
            // The system property is only a hint; a capture player is opened and closed at once to
            // confirm it, and any exception clears cameraAvailable.
            cameraAvailable = "true".equals(System.getProperty("supports.video.capture"));
            if (cameraAvailable) {
                log("### System says camera is present, let's touch it");
                try {
                    // Test if camera is present in device:
                    Player p = Manager.createPlayer("capture://video");
                    p.close();
                    p = null;
                } catch (Exception e) {
                    /* Seems like camera is not present, even if it says yes: */
                    cameraAvailable = false;
                }
            }
        }

        if (cameraAvailable) {
            log("### Camera IS available!!");
            log("### Video:");
            log(System.getProperty("video.snapshot.encodings"));
            log("### Image:");
            log(System.getProperty("image.snapshot.encodings"));
        } else {
            log("### Camera NOT available!!");
        }

        /* Reset Cheat Sequence: */
        resetCheatState();

        // Created before startApp hands GameCanvas.instance to the display.
        new GameCanvas();
    }




    /**
     * Implementation of start method
     */
    public void startApp() {

        /* Call Garbage Collector: */
        System.gc();
        log("StartApp Mem:" + Runtime.getRuntime().freeMemory());

        /* Write Post Mortem Data: */
        writePostMortem("** STARTAPP()");

        ms_bUnpauseFirstFrame = true;

        /* Start running the first time we call StartApp(): */
        if (!ms_bMidletStarted) {

            // Set first, so a later startApp after pauseApp resumes through unpause() instead of
            // starting a second loop thread.
            ms_bMidletStarted = true;

            writePostMortem("** STARTAPP First()");

            /* Setup the Display: */
            display = Display.getDisplay(this);
            display.setCurrent(GameCanvas.instance);

            /* Call Garbage Collector: */
            System.gc();
            log("Pre new ModoMenu() Mem:" + Runtime.getRuntime().freeMemory());

            /* Start and Load the game (called only once): */
            StartMode(MODE_MENU, 0, false, false, 0);
            // The menu mode is queued before the thread starts, so the loop's first pass runs the
            // menu init through InitModoSincrono.
            new Thread(this).start();
        } else {
            // A resumed MIDlet only asks for unpause; the running loop clears the pause flag on
            // its next pass.
            unpause();
        }
    }

    /**
     * Implementation of pause method
     */
    public void pauseApp() {

        /* Write Post Mortem Data: */
        writePostMortem("** PAUSEAPP()");

        // pause() only sets request flags and stops sound; the loop thread keeps running and skips
        // ticking and painting.
        pause();
    }

    /**
     * Implementation of destroy method
     * @param unconditional boolean
     */
    public void destroyApp(boolean unconditional) {
    }

    /**
     *
     * Quit Midlet, called when we want to stop the game definetly.
     */
    public final void quit() {
        // Each step is logged to the post-mortem store before it runs, so a crash during shutdown
        // shows the last step reached; any exception ends the sequence without a report.
        try {
            // Only the system set (vibration flag and language) is written on quit; the career and
            // unlock sets are saved elsewhere.
            saveSaveData(2);
            /* Write Post Mortem Data: */
            writePostMortem("** Quitting: STOPSOUND()");

            SoundManager.stopSound();

            /* Write Post Mortem Data: */
            writePostMortem("** Quitting: DESTROYAPP()");

            destroyApp(true);
            /* Write Post Mortem Data: */
            writePostMortem("** Quitting: NOTIFYDESTROYED()");

            // Tells the platform the MIDlet has ended; the steps after it run only if the platform
            // keeps this thread alive.
            notifyDestroyed();
            /* Write Post Mortem Data: */
            writePostMortem("** Quitting: HIDENOTIFY()");


            ms_Main = null;
            /* Write Post Mortem Data: */
            writePostMortem("** Quitting: Completed");
        } catch (Exception e) {
        }
    }

    /**
     *
     * @param fps int
     */
    public static void setFrameRate(int fps) {
        // fps must not be zero, or the division throws ArithmeticException.
        targetFps = fps;
        ms_iMillisPerTick = 1000 / targetFps;
    }

    /**
     * Runs on the loop thread and drains the mode queue in order, calling each mode's init, so
     * init work always runs between frames and never inside a lifecycle callback. With several
     * queued modes, all inits run and the last one stays active.
     */
    public static void InitModoSincrono() {
        synchronized (modeLock) {
            if (pendingModeCount > 0) {
                for (int i = 0; i < pendingModeCount; i++) {
                    // activeMode ends up as the last queued mode.
                    activeMode = pendingModes[i];
                    switch (activeMode) {
                        case MODE_MENU:
                            ScreenController.resetScreen();
                            break;
                        case MODE_WORLDMAP:
                            HudOverlay.update();
                            break;
                        case MODE_GAME:
                            DartsGame.startRound();
                            break;
                        case MODE_CINEMATIC:
                            ResultScreen.init();
                            break;
                    }
                }
                // The queue is emptied only after every init has run, and modeReady goes true
                // under the same lock.
                pendingModeCount = 0;
                modeReady = true;
            }
        }
    }

    /**
     * Only queues the mode; its init runs on the next loop pass. The effect, thread and
     * previous-mode arguments are not read.
     */
    public static void StartMode(int iMode, int iEffect, boolean bThread, boolean bRightEffect, int iPrev) {
        // previousMode remembers only menu or world-map modes, so leaving a game or result screen
        // keeps the earlier menu or map mode.
        if (activeMode == MODE_MENU || activeMode == MODE_WORLDMAP) {
            previousMode = activeMode;
        }

        activeMode = iMode;
        // modeReady goes false at once, which stops the loop from ticking the new mode before its
        // init has run.
        synchronized (modeLock) {
            modeReady = false;
            // A fifth call between drains would write past the 4-slot array and throw
            // ArrayIndexOutOfBoundsException.
            pendingModes[pendingModeCount] = activeMode;
            pendingModeCount++;
        }
    }

    /**
     * Frame loop of the MIDlet thread: apply pause requests, drain mode changes, tick the active
     * mode unless paused, then wait until at least one tick has passed since the anchor.
     */
    public void run() {
        ms_iFrameTicks = 1;
        tickAnchorTime = System.currentTimeMillis();
        SoundManager.initSounds();
        try  {
            while (!quitRequested) {
                // Pause and unpause reach the loop as flags, so the paused state changes only at a
                // frame boundary; if both are set in the same frame, unpause wins.
                if (ms_bRequestPause) {
                    writePostMortem("** PAUSING...");
                    ms_bPausado = true;
                    ms_bRequestPause = false;
                }
                if (ms_bRequestUnpause) {
                    writePostMortem("** UNPAUSING...");
                    ms_bPausado = false;
                    ms_bRequestUnpause = false;
                }
                // Runs even while paused, so queued modes are initialized before the game resumes.
                InitModoSincrono();
                // Cleared before any mode ticks in each frame.
                WheelMenu.menuFrameRun = false;
                if (!ms_bPausado) {
                    // An activeMode of 0 or a queued mode not yet initialized skips the tick, but
                    // sound, painting and timing still run.
                    if (activeMode > 0 && modeReady) {
                        try {
                            switch (activeMode) {
                                case MODE_MENU:
                                    ScreenController.tickScreen();
                                    break;
                                case MODE_WORLDMAP:
                                    HudOverlay.tick();
                                    break;

                                case MODE_GAME:
                                    DartsGame.update();

                                    break;
                                case MODE_CINEMATIC:
                                    ResultScreen.update();
                                    break;
                            }
                        } catch (Exception e) {
                            // An exception thrown by one mode tick is logged and the loop goes on
                            // with the next frame.
                            log("RUN Exception:" + e.getMessage() +
                                "(" + e.toString() + ")");
                        }
                    }
                    // Sound updates, the frame counter and the repaint all stop while paused.
                    SoundManager.updateSounds();
                    // serviceRepaints below blocks until the paint is done, so each frame is drawn
                    // before the next one is timed.
                    ms_iFrame++;
                    (GameCanvas.instance).repaint();
                    (GameCanvas.instance).serviceRepaints();
                }
                // Timing runs whether or not the game is paused.
                currentTime = System.currentTimeMillis();
                // With autopause on, a frame longer than 1.5 s, as after the device suspends,
                // pauses the game.
                if (currentTime - tickAnchorTime > MAX_FRAMETIME && ms_bAutopauseAvailable) {
                    ms_iFrameTicks = 1;
                    pause();
                }
                // Whole ticks since the anchor: at 50 ms per tick, 130 ms gives 2 ticks.
                ms_iFrameTicks = (int) ( (currentTime - tickAnchorTime) /
                                        ms_iMillisPerTick);
                // If less than one tick has passed, the thread yields until a full tick has
                // elapsed, which caps the frame rate at targetFps, and counts the frame as one
                // tick.
                if (ms_iFrameTicks <= 0) {
                    ms_iFrameTicks = 1;
                    while ( (ms_lTickTime = (System.currentTimeMillis() -
                                             tickAnchorTime)) <
                           ms_iMillisPerTick) {
                        Thread.yield();
                    }
                }
                // The anchor moves by whole ticks only, so the rest carries over: after 130 ms at
                // 50 ms per tick it moves 100 ms, and the 30 ms left count toward the next frame.
                tickAnchorTime += (ms_iFrameTicks * ms_iMillisPerTick);
            }
        } catch (Exception e) {
        }
        /* This code isn't touched unless we leave the midlet indeed. */
        ms_Main = null;
    }

    /**
     * Restarts the frame timer from the current time.
     */
    public static void resetFrameTimer() {
        // Moving the anchor to now drops the time already elapsed, so a slow operation before the
        // next frame is not counted as many ticks.
        tickAnchorTime = System.currentTimeMillis();
    }

    /**
     * Draws the debug log over a fixed 240 by 320 area in white on black, when it is visible.
     */
    public static void paintLog(Graphics g) {
        if (logVisible) {
            g.setClip(0, 0, 240, 320);
            g.setColor(0x000000);
            g.fillRect(0, 0, 240, 320);
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                                   Font.SIZE_SMALL));
            g.setColor(0xFFFFFF);

            // Ten rows 14 pixels apart, from logScrollY, shifted sideways by logScrollX; slots
            // past the end or still empty are skipped.
            for (int i = 0; i < 10; i++) {
                if ( (i + logScrollY) < logCapacity && logLines[i + logScrollY] != null) {
                    g.drawString(logLines[i + logScrollY], logScrollX, (i * 14), 0);
                }
            }

        }
    }

    /**
     * Debug log controls: star toggles the overlay, and while it is shown the arrows scroll 60
     * pixels sideways or 10 lines up and down.
     */
    public static void updateLogScroll() {
        if (GameCanvas.isKeyPressed(Canvas.KEY_STAR, false)) {
            logVisible = !logVisible;
            (GameCanvas.instance).repaint();
        }

        if (logVisible) {
            if (GameCanvas.isGameActionPressed(Canvas.LEFT, true)) {
                // logScrollX has no limit in either direction.
                logScrollX -= 60;
                (GameCanvas.instance).repaint();
            }
            if (GameCanvas.isGameActionPressed(Canvas.RIGHT, true)) {
                logScrollX += 60;
                (GameCanvas.instance).repaint();
            }
            if (GameCanvas.isGameActionPressed(Canvas.DOWN, true)) {
                logScrollY += 10;
                (GameCanvas.instance).repaint();
            }
            if (GameCanvas.isGameActionPressed(Canvas.UP, true)) {
                logScrollY = Math.max(0, logScrollY - 10);
                (GameCanvas.instance).repaint();
            }
            // Keeps logScrollY in 0..logCapacity-1, so paintLog never indexes past the array.
            if (logScrollY >= logCapacity) {
                logScrollY = logCapacity - 1;
            }
            if (logScrollY < 0) {
                logScrollY = 0;
            }
        }
    }

    /**
     * Prints to standard output and keeps a copy for the on-screen log overlay.
     */
    public static void log(String logText) {
        System.out.println(logText);
        // Lines are appended until logCount reaches logCapacity - 1, which is 199.
        if (logCount < logCapacity - 1) {
            logLines[logCount] = logText;
            logCount++;
        } else {
            // When full, every line moves up one slot, dropping the oldest, and the new line takes
            // the last slot.
            for (int i = 0; (i < logCapacity - 1); i++) {
                logLines[i] = logLines[i + 1];
            }
            logLines[logCapacity - 1] = logText;
        }
    }

    /**
     * Requests a pause and readies the active mode for it; the loop thread sets ms_bPausado on its
     * next pass.
     */
    public static void pause() {
        // On the result screen, once ResultScreen.elapsed reaches 1024, the request is ignored.
        if (activeMode == MODE_CINEMATIC && ResultScreen.elapsed >= 1024) {
            return;
        }
        // These flags are set before the mode-specific steps, so the pause is requested even if a
        // mode is not ready.
        manualPause = true;
        ms_bRequestPause = true;
        ms_bPauseMenu = true;

        if (activeMode > 0 && modeReady) {
            switch (activeMode) {
                case MODE_GAME:
                        // Screen 3 (bounce) returns to 2 before the game screen is reset on pause.
                        if (DartsGame.currentScreen == 3) {
                            DartsGame.queueScreen(2);
                        }
                        
                        DartsGame.resetInput();
                    break;
                 }
            
        }
        // The result screen is cancelled even while its mode is not ready.
        if(activeMode == MODE_CINEMATIC)
        	ResultScreen.cancel();
        SoundManager.stopSound();
    }

    /**
     * Requests an unpause, applied by the loop on its next pass; it carries the same result-screen
     * guard as pause().
     */
    public static void unpause() {
        if (activeMode == MODE_CINEMATIC && ResultScreen.elapsed >= 1024) {
            return;
        }
        writePostMortem("** UNPAUSE REQUEST...");
        manualPause = false;
        ms_bRequestUnpause = true;
        // Menu and game screens restart their animation from frame 0 after a pause.
        if (activeMode > 0 && modeReady) {
            switch (activeMode) {
                case MODE_MENU:
                    ScreenController.animFrame = 0;
                    break;
                case MODE_GAME:
                        ScreenController.animFrame = 0;
                    break;
            }
        }
    }


    /**
     * Reads 8 bytes at i as a big-endian long; each byte is masked with 0xFF so sign extension
     * does not corrupt the higher bits.
     */
    public static long readLong(byte[] a, int i) {
        return ( ( ( ( (long) a[i]) & 0xFF) << 56) +
                ( ( ( (long) a[i + 1]) & 0xFF) << 48) +
                ( ( ( (long) a[i + 2]) & 0xFF) << 40) +
                ( ( ( (long) a[i + 3]) & 0xFF) << 32) +
                ( ( ( (long) a[i + 4]) & 0xFF) << 24) +
                ( ( ( (long) a[i + 5]) & 0xFF) << 16) +
                ( ( ( (long) a[i + 6]) & 0xFF) << 8) + ( ( (long) a[i + 7]) & 0xFF));
    }

    /**
     * Reads a big-endian int from 4 bytes at i: {0x00, 0x00, 0x01, 0x02} gives 258.
     */
    public static int readInt(byte[] a, int i) {
        return ( ( (a[i] & 0xFF) << 24) + ( (a[i + 1] & 0xFF) << 16) + ( (a[i + 2] & 0xFF) << 8) + (a[i + 3] & 0xFF));
    }

    /**
     * Reads a big-endian 16-bit value and casts it to short, so {0xFF, 0xFE} gives -2.
     */
    public static short readShort(byte[] a, int i) {
        return (short) ( ( (a[i] & 0xFF) << 8) + ( (a[i + 1] & 0xFF) << 0));
    }

    /**
     * Writes a long as 8 big-endian bytes at j and returns 8 so that callers can advance their
     * offset.
     */
    public static int writeLong(long i, byte[] a, int j) {
        a[j++] = (byte) ( (i >> 56) & 0xFF);
        a[j++] = (byte) ( (i >> 48) & 0xFF);
        a[j++] = (byte) ( (i >> 40) & 0xFF);
        a[j++] = (byte) ( (i >> 32) & 0xFF);
        a[j++] = (byte) ( (i >> 24) & 0xFF);
        a[j++] = (byte) ( (i >> 16) & 0xFF);
        a[j++] = (byte) ( (i >> 8) & 0xFF);
        a[j] = (byte) (i & 0xFF);
        return 8;
    }

    /**
     * Writes an int as 4 big-endian bytes at j and returns 4, the number of bytes written.
     */
    public static int writeInt(int i, byte[] a, int j) {
        a[j++] = (byte) ( (i >> 24) & 0xFF);
        a[j++] = (byte) ( (i >> 16) & 0xFF);
        a[j++] = (byte) ( (i >> 8) & 0xFF);
        a[j] = (byte) (i & 0xFF);
        return 4;
    }

    /**
     * Writes a short as 2 big-endian bytes at j and returns 2; readShort reads the same value
     * back, sign included.
     */
    public static int writeShort(short i, byte[] a, int j) {
        a[j++] = (byte) ( (i >> 8) & 0xFF);
        a[j] = (byte) (i & 0xFF);
        return 2;
    }

    /**
     * Logs every record of the "PM" store from the previous run, then deletes the store so each
     * launch starts a new post-mortem trail.
     */
    public static void readPostMortem() {
        log("READING POST MORTEM DATA...");
        log("+++++++++++++++++++++++++++");
        try {
            postMortemStore = RecordStore.openRecordStore("PM", true);
            int recordCount = postMortemStore.getNumRecords();
            for (int j = 0; j < recordCount; j++) {
                // Reads record IDs 1 to recordCount, which match the records writePostMortem has
                // appended to a store created new since the last delete.
                log(new String(postMortemStore.getRecord(j + 1)));
            }
            postMortemStore.closeRecordStore();
            // Deleting the store empties it; writePostMortem creates it again on its next call.
            RecordStore.deleteRecordStore("PM");
            postMortemStore = null;
        } catch (RecordStoreException e) {
            log("ERROR READING POST MORTEM DATA..." + " Excpt:" + e.getMessage() + "(" + e.toString() + ")");
        }
        log("POST MORTEM DATA END");
        log("++++++++++++++++++++");
    }

    /**
     * Adds one line to the post-mortem trail, both to the in-memory log and as a new record in the
     * "PM" store.
     */
    public static void writePostMortem(String s) {
        /* Log it and append it to the post mortem record store: */
        log(s);

        try {
            // The store is opened and closed on each call, so each record is stored before the
            // next step runs, even if the MIDlet dies right after.
            postMortemStore = RecordStore.openRecordStore("PM", true);
            postMortemStore.addRecord(s.getBytes(), 0, s.length());
            postMortemStore.closeRecordStore();
        } catch (Exception e) {
            log("ERROR writing post mortem data." + " Excpt:" + e.getMessage() + "(" + e.toString() + ")");
        }
    }

    /**
     * Removes the named store, opening it with create set so that it always exists to delete. It
     * returns true also on a record-store error, and false only on any other exception.
     */
    public static boolean deleteRecord(String s) {
        currentStore = null;
        try {
            currentStore = RecordStore.openRecordStore(s, true);
            if (currentStore != null) {
                currentStore.closeRecordStore();
                RecordStore.deleteRecordStore(s);
                currentStore = null;
            }
            return true;
        } catch (RecordStoreException e) {
            // writeRecord goes ahead when this returns true.
            return true;
        } catch (Exception e) {
            // A false result makes writeRecord skip the write.
            return false;
        }
    }

    /**
     * Returns the stored save bytes, or null when the store is missing, empty or unreadable; in
     * the empty and failing cases the store is also deleted.
     */
    public static byte[] readRecord(String s) {
        byte[] data = null;
        currentStore = null;
        try {
            // With create set to false, a missing store throws; the catch below deletes it and
            // null is returned.
            currentStore = RecordStore.openRecordStore(s, false);
            int recordCount = currentStore.getNumRecords();

            /* Empty record stores are deleted: */
            if (recordCount == 0) {
                // A store left empty, such as by writeRecord's size check, is removed so the next
                // read again finds nothing.
                currentStore.closeRecordStore();
                deleteRecord(s);
                return null;
            }

            // Every record is read and the last one is kept; writeRecord leaves only one record
            // per store.
            for (int j = 0; j < recordCount; j++) {
                data = currentStore.getRecord(j + 1);
            }
            currentStore.closeRecordStore();
        } catch (Exception e) {
            // If the first record fails to read, data is still null; if a later one fails, the
            // bytes already read are returned.
            deleteRecord(s);
        }
        return data;
    }

    /**
     * The record store is deleted and recreated, so it only ever holds the latest save as a single
     * record. length is the number of bytes of saveBuffer to store.
     */
    public static void writeRecord(String s, int length) {
        // The store is deleted and recreated, so it holds the latest save as its only record.
        if (deleteRecord(s)) {
            currentStore = null;
            try {
                currentStore = RecordStore.openRecordStore(s, true);
                // If the space left is too small, the new empty store is closed unwritten, and
                // readRecord will later delete it and return null.
                if (length > currentStore.getSizeAvailable()) {
                    currentStore.closeRecordStore();
                    return;
                }
                currentStore.addRecord(saveBuffer, 0, length);
                currentStore.closeRecordStore();
            } catch (Exception e) {
                // Any error while writing deletes the store, so no half-written save remains.
                deleteRecord(s);
            }
        }
    }

    /**
     * READ System and Career Data.
     */
    public static void loadSaveData(int set) {
        // Reads one save set: 0 is career, 1 unlocks and 2 system settings. Fields are read in the
        // order and widths that saveSaveData writes them, and when no record exists the current
        // values stay as they are.
        int offset = 0;
        byte[] data;

        /* CAREER and CONFIGURATION data: */
        if (set == 0) {

            log("## LOADING CAREER DATA...");

            /* Read record and verify if it doesn't exists to use default values: */
            data = readRecord("GAM");
            // A null record leaves every career field at its current value.
            if (data != null) {

                /* Read values: */
                /* -- Identifiers: */
                // The career flag is stored as the inverse of resetPending: a record without a
                // career leaves resetPending set, and the hub wipes the career on its next visit.
                HudOverlay.resetPending = data[offset++] != 1;
                
                // One byte per page, true only for the value 1.
                for (int i = 0 ; i < HudOverlay.pageUnlocked.length; i++) {
                    HudOverlay.pageUnlocked[i] = data[offset++] == 1;
                }
                
                // Score and streak take 4 bytes each; the next three counters take 2 bytes each.
                HudOverlay.score = readInt(data, offset); offset += 4;
                HudOverlay.streakCount = readInt(data, offset); offset += 4;
                HudOverlay.comboCount = readShort(data, offset); offset += 2;
                HudOverlay.hitCount = readShort(data, offset); offset += 2;
                HudOverlay.missCount = readShort(data, offset); offset += 2;
                HudOverlay.difficultyLevel = data[offset++];
                HudOverlay.levelIndex = data[offset++];
                HudOverlay.bonusCount = data[offset++];

                // One progress byte per level, then one short value per level.
                for (int i = 0 ; i < HudOverlay.levelTotal; i++) {
                    HudOverlay.progress[i] = data[offset++];
                }
                for (int i = 0 ; i < HudOverlay.levelTotal; i++) {
                    HudOverlay.levelValues[i] = readShort(data, offset); offset += 2;
                }

                // unlockedCount is worked out again from the 9 slot bytes, counting those equal to
                // 1.
                HudOverlay.unlockedCount = 0;
                for (int i = 0 ; i < 9; i++) {
                    HudOverlay.slotUnlocked[i] = data[offset++];
                    if (HudOverlay.slotUnlocked[i] == 1) {
                        HudOverlay.unlockedCount++;
                    }
                }

                // The length byte is followed by the name bytes, decoded with the platform default
                // charset.
                int strLength = data[offset++];
                ScreenController.playerName = new String(data, offset, strLength);
                // The name field always takes 8 bytes, however long the name is.
                offset += 8;

                // Read unlock flags:
                for (int i = 0; i < 19; i++) {
                    ScreenController.visitedFlags[i] = data[offset++] == 1;
                }
                // The last field is an 8-byte long, so a full read ends at offset 63 +
                // pageUnlocked.length + 3 * levelTotal.
                HudOverlay.savedPlayTime = readLong(data, offset); offset += 8;

                // The logged offset is the number of bytes read.
                log("## DATA LOADED! (" + offset + " bytes)");

                // Set only when a career record has been read.
                ScreenController.bonusActive = true;
            } else {
                log("## NO DATA FOUND");
            }
        }
        /* GAME UNLOCK data: */
        else if (set == 1) {

            log("## LOADING UNLOCK DATA...");

            /* Read record and verify if it doesn't exists to use default values: */
            data = readRecord("LOK");
            if (data != null) {

                /* Read values: */
                /* -- Identifiers: */
                ScreenController.optionCount = data[offset++];
                // The unlock set is 2 bytes: option count, then an all-levels flag stored as 1 or
                // 0.
                ScreenController.allLevelsUnlocked = data[offset++] == 1;

                log("## DATA LOADED! (" + offset + " bytes)");
            } else {
                log("## NO DATA FOUND");
            }
        }
        /* SYSTEM data: */
        else if (set == 2) {

            log("## LOADING SYSTEM DATA...");

            /* Read record and verify if it doesn't exists to use default values: */
            data = readRecord("SYS");
            if (data != null) {

                /* Read values: */
                GameCanvas.vibrateSupported = (data[offset++] == 1);
                // The stored language index also becomes the menu's selected index.
                currentLanguage = data[offset++];
                ScreenController.selectedIndex = currentLanguage;

                log("## DATA LOADED! (" + offset + " bytes)");
            } else {
                log("## NO DATA FOUND");
            }
        }
    }

    /**
     * WRITE System and Career Data.
     */
    public static void saveSaveData(int set) {
        // Packs one save set into saveBuffer from offset 0 and stores it with writeRecord; set
        // values match loadSaveData.
        int offset = 0;

        /* CAREER and CONFIGURATION data: */
        if (set == 0) {

            log("## SAVING CAREER DATA...");

            /* Write values: */
            /* -- Identifiers: */
            saveBuffer[offset++] = (byte)(!HudOverlay.resetPending ? 1 : 0);
            
            // Booleans are stored as 1 or 0, one byte each.
            for (int i = 0; i < HudOverlay.pageUnlocked.length; i++) {
                saveBuffer[offset++] = (byte)(HudOverlay.pageUnlocked[i] ? 1 : 0);
            }

            // writeInt and writeShort return their byte counts, which keep offset at the next free
            // byte.
            offset += writeInt(HudOverlay.score, saveBuffer, offset);
            offset += writeInt(HudOverlay.streakCount, saveBuffer, offset);
            offset += writeShort(HudOverlay.comboCount, saveBuffer, offset);
            offset += writeShort(HudOverlay.hitCount, saveBuffer, offset);
            offset += writeShort(HudOverlay.missCount, saveBuffer, offset);
            // These three byte fields are copied as they are, with no conversion.
            saveBuffer[offset++] = HudOverlay.difficultyLevel;
            saveBuffer[offset++] = HudOverlay.levelIndex;
            saveBuffer[offset++] = HudOverlay.bonusCount;

            for (int i = 0 ; i < HudOverlay.levelTotal; i++) {
                saveBuffer[offset++] = HudOverlay.progress[i];
            }

            for (int i = 0 ; i < HudOverlay.levelTotal; i++) {
                offset += writeShort(HudOverlay.levelValues[i], saveBuffer, offset);
            }

            for (int i = 0 ; i < 9; i++) {
                saveBuffer[offset++] = HudOverlay.slotUnlocked[i];
            }

            // The length byte and one byte per character are written; characters above 255 lose
            // their high bits in the cast.
            saveBuffer[offset++] = (byte) ScreenController.playerName.length();
            for (int i = 0; i < ScreenController.playerName.length(); i++) {
                saveBuffer[offset++] = (byte) ScreenController.playerName.charAt(i);
            }
            // The name must be at most 8 characters for the field to stay 8 bytes wide: a
            // 5-character name is padded with 3 skipped bytes.
            offset += (8 - ScreenController.playerName.length()); // Pad the name field to 8 bytes

            // Write unlock flags:
            for (int i = 0; i < 19; i++) {
                saveBuffer[offset++] = (byte)(ScreenController.visitedFlags[i] ? 1 : 0);
            }
            // Now offset is the set's full length, 63 + pages + 3 * levelTotal bytes, which is
            // what writeRecord stores.
            offset += writeLong(HudOverlay.savedPlayTime, saveBuffer, offset);

            /* Store data in our record: */
            writeRecord("GAM", offset);
            
            // Set after every career save, as after every career load.
            ScreenController.bonusActive = true;
        }
        /* GAME UNLOCK data: */
        else if (set == 1) {

            log("## SAVING UNLOCK DATA...");

            /* Write values: */
            /* -- Identifiers: */
            saveBuffer[offset++] = ScreenController.optionCount;
            // The unlock set is 2 bytes.
            saveBuffer[offset++] = (byte)(ScreenController.allLevelsUnlocked ? 1 : 0);

            /* Store data in our record: */
            writeRecord("LOK", offset);
        }
        /* SYSTEM data: */
        else if (set == 2) {

            log("## SAVING SYSTEM DATA...");

            /* Write values: */
            /* -- Identifiers: */
            saveBuffer[offset++] = (byte) ((GameCanvas.vibrateSupported) ? 1 : 0);
            // The system set is 2 bytes: vibration flag, then language index.
            saveBuffer[offset++] = (byte) currentLanguage;

            /* Store data in our record: */
            writeRecord("SYS", offset);
        }
        // Logged for any set value; an unknown set writes nothing and reports 0 bytes.
        log("## DATA SAVED! (" + offset + " bytes)");
    }

    /**
     * Passes the URL to the platform, then always quits, whether the request succeeded or not.
     */
    public static void openUrl(String url) {
        try {
            ms_Main.platformRequest(url);
        } catch (Exception e) {
        }
        // Reached even after platformRequest throws, since its exception is ignored.
        ms_Main.quit();
    }





    /**
     * Loads the language strings needed by the specified screen.
     *
     * @param state byte
     */
    public static void setScreen(byte state) {
        // Fills languageStrings with the strings the given screen needs, then records the screen
        // in lastScreen. Ranges are local to a section and half-open, so {0, 115} covers local
        // indices 0 to 114.
        ResourceRenderer.currentText = null;
        switch (state) {
            case 0:
                // The loading screen loads section 0 only once, using its first entry to tell
                // whether it is already loaded.
                if (languageStrings[0] == null) {
                    loadLanguageSection(currentLanguage, 0, new short[][]{{0, 115}
                    });

                    if (ms_Main.getAppProperty("MIDLET-Coin") != null) {
                        ms_Main.getAppProperty("MIDLET-Coin");
                    }
                }

                break;

            case 1:
                // clearScreenStrings drops earlier screen strings first, unless the last screen
                // was 0.
                clearScreenStrings();
                loadLanguageSection(currentLanguage, 0, new short[][]{{0, 115}
                });
                // Section 1 ranges land at absolute index local + 115: {90, 95} fills 205 to 209.
                loadLanguageSection(currentLanguage, 1, new short[][]{{0, 64}, {90, 95}, {109, 114},
                {166, 173}, {228, 236}
                });

                // Index 157 is section 1 local index 42, inside the [0, 64) range just reloaded.
                // The version is therefore appended to a freshly read string each time this screen
                // is set.
                languageStrings[157] += ms_Main.getAppProperty("MIDlet-Version");
                break;

            case 2:
                clearScreenStrings();

                loadLanguageSection(currentLanguage, 0, new short[][]{{0, 115}});
                // {54, 236} covers section 1 from local 54 to its end, absolute 169 to 350.
                loadLanguageSection(currentLanguage, 1, new short[][]{{54, (short) sectionSizes[1]}, {185, 191},
                {193, 200}, {203, 225}
                });
                loadLanguageSection(currentLanguage, 2, new short[][]{{3, 7},
                {13, 16}
                });

                break;

            case 3:
                clearScreenStrings();

                loadLanguageSection(currentLanguage, 0, new short[][]{{0, 115}});


                // Section 1 strings from 54 on are loaded in part, plus everything from local 109
                // to the end.
                loadLanguageSection(currentLanguage, 1, new short[][]{{54, 78},
                {72, 76},
                {109, (short) sectionSizes[1]}
                });



                /* Extra strings: */
                if (DartsGame.playerType == 0) {

                    short[][] indices;
                    // rulesTexts holds absolute string indices, and subtracting 351
                    // (sectionOffsets[2]) turns them into section-2-local indices. Each segment
                    // entry owns a block of 5 strings starting at local index 117, so a segment
                    // value of 2 selects [127, 132).
                    indices = new short[][]{{0, 74},
                    {(short) (DartsGame.rulesTexts[DartsGame.gameMode][0] - 351), (short) (DartsGame.rulesTexts[DartsGame.gameMode][0] - 351 + 1)},
                    {(short) (117 + DartsGame.stageSequence[DartsGame.levelIndex][0] * 5), (short) (117 + DartsGame.stageSequence[DartsGame.levelIndex][0] * 5 + 5)},
                    {(short) (117 + DartsGame.stageSequence[DartsGame.levelIndex][1] * 5), (short) (117 + DartsGame.stageSequence[DartsGame.levelIndex][1] * 5 + 5)},
                    {(short) (117 + DartsGame.stageSequence[DartsGame.levelIndex][2] * 5), (short) (117 + DartsGame.stageSequence[DartsGame.levelIndex][2] * 5 + 5)},
                    {86, (short) sectionSizes[2]},
                    };
                    // The extra section 2 strings depend on the current game mode and level, so
                    // this screen must be set again when either changes.
                    loadLanguageSection(currentLanguage, 2, indices);


                } else {
                    short[][] indices;


                    // Same layout as above, but with a single 5-string block chosen by selectedPartner
                    // instead of three segment blocks.
                    indices = new short[][]{{0, 74},
                    {(short) (DartsGame.rulesTexts[DartsGame.gameMode][0] - 351), (short) (DartsGame.rulesTexts[DartsGame.gameMode][0] - 351 + 1)},
                    {(short) (117 + DartsGame.selectedPartner * 5), (short) (117 + DartsGame.selectedPartner * 5 + 5)},
                    {86, (short) sectionSizes[2]}
                    };

                    // selectedPartner picks one 5-string block: a value of 1 gives local 122 to
                    // 126.
                    loadLanguageSection(currentLanguage, 2, indices);
                }
                break;

            case 4:
                // No clearing is done here, so these strings are added to those the last screen
                // loaded.
                loadLanguageSection(currentLanguage, 1, new short[][]{{115, (short) sectionSizes[1]}});
                loadLanguageSection(currentLanguage, 2, new short[][]{{351, (short) sectionSizes[2]}});
                break;

            case 5:
                // Same pattern as case 2, with wider section 1 and section 2 ranges.
                clearScreenStrings();

                loadLanguageSection(currentLanguage, 0, new short[][]{{0, 115}});

                /* .1. Options and Weapons Shops: */
                loadLanguageSection(currentLanguage, 1, new short[][]{{54, (short) sectionSizes[1]},
                {185, 191},
                {193, 200},
                {203, 228}
                });

                // Section 2 ranges map to absolute index local + 351: {178, 180} is local 178 and
                // 179.
                loadLanguageSection(currentLanguage, 2, new short[][]{{3, 8}, {13, 21}, {28, 38}, {178, 180}});


                break;
            default:
                break;
        }

        // Recorded last, so the next call's clearScreenStrings sees this screen.
        lastScreen = state;
    }

    /**
     * Clears additional Language Buffer entries.
     */
    public static void clearScreenStrings() {

        /* Do not clear strings in Loading screen: */
        if (lastScreen == 0) {
            // When the last screen was the loading screen, nothing is cleared.
            return;
        }

        /* Clear all strings beyond section of index 0: */
        for (int i = 115; i < languageStrings.length; i++) {
            // Index 178 is kept across every clear.
            if (i == 178) {
                continue;
            }
            // Everything from section 1 on is dropped; section 0, indices 0 to 114, is never
            // cleared here.
            languageStrings[i] = null;
        }
    }

    /**
     * Loads the selected strings of a language section.
     *
     * @param languageId int
     * @param section int
     */
    public static void loadLanguageSection(int languageId, int section, short[][] selectedIndices) {
        // Sections are stored three per language, so language 1 section 2 is absolute section 5.
        int absoluteSection = (languageId * 3) + section;

        log("LoadLanguageSection() - Loading lang. section " + absoluteSection + " (" + sectionSizes[section] + " strings)...");

        try {
            int count;
            int[] textlen;
            char[] chars;
            int t = 0;
            int currentIndex;
            int j, i = 0;

            /* Open the file and skip ahead to the position of the corresponding section: */
            DataInputStream din = new DataInputStream(ms_Main.getClass().getResourceAsStream(languageFiles[0]));

            /* Skip to get to the appropriate language: */
            din.skip(absoluteSection * 4);
            // The resource starts with a table of 4-byte offsets, one per absolute section. After
            // skipping to entry N and reading it, the stream is at N*4 + 4, so the remaining gap
            // is skipped to reach the section data.
            din.skipBytes(din.readInt() - absoluteSection * 4 - 4);

            /* Read the amount of sentences in this section: */
            textlen = new int[count = din.readShort()];
            // The second short sizes the shared character buffer, which must be at least as long
            // as the longest string.
            chars = new char[din.readShort()];

            /* Let's interpret all the lenghts of the strings: */
            for (i = 0; i < count; i++) {

                // Read the current char string length:
                textlen[i] = din.readByte();

                // Lengths take 1 or 2 bytes: a set high bit means the low 7 bits are joined by a
                // second byte shifted left 7.
                if ((textlen[i] & 0x80) != 0) {

                    // Bytes 0x85 0x02 give 5 | (2 << 7) = 261.
                    textlen[i] = (textlen[i] & 0x7F) | (din.readByte() << 7);
                }
            }

            /* Let's interpret text: */
            for (i = 0; i < count; i++) {

                // Read the current char string into the array:
                for (currentIndex = 0; currentIndex < textlen[i]; currentIndex++) {

                    // Make a character from the current byte:
                    t = din.readByte();

                    // Each byte maps to a char from 0 to 255, so text is limited to single-byte
                    // characters.
                    if (t < 0) {
                        t = t + 0x100;
                    }

                    // Add char to array
                    chars[currentIndex] = (char) t;
                }

                /* Get only the desired indices: */
                for (j = 0; j < selectedIndices.length; j++) {

                    // Every string must be read to keep the stream in step, but only those whose
                    // local index falls in a selected range are kept.
                    if (i >= selectedIndices[j][0] && i < selectedIndices[j][1]) {

                        // Stored at local index plus the section's start, replacing any earlier
                        // string.
                        languageStrings[i + sectionOffsets[section]] = new String(chars, 0, textlen[i]);
                    }
                }
            }
            // The stream is closed only on success; on an error it is left for the garbage
            // collector.
            din.close();

        } catch (Exception e) {
            // Strings stored before the error stay in languageStrings, and the rest keep their
            // earlier values.
            log("LoadLanguageSection() - ERROR loading language section " + absoluteSection + ". Excpt:" + e.getMessage() + "(" + e.toString() + ")");
        }

        // Logged after an error as well as after success.
        log("LoadLanguageSection() - Language section " + absoluteSection + " loaded.");

        // Only non-zero sections record the language, so loading the shared section 0 alone does
        // not change currentLanguage.
        if (section != 0) {
            currentLanguage = languageId;
        }

        /* Call Garbage Collector: */
        System.gc();
    }





    /**
     * Determines if the specified action has been pressed.
     *
     * @param aKeyAction int
     * @return boolean
     */
    public static boolean isActionPressed(int aKeyAction, boolean cod) {

        // Maps a logical key action to the keypad digits and game actions that trigger it, logs a
        // hit and returns whether it fired. cod is passed on to each GameCanvas check, and an
        // unknown action returns false.
        boolean returnValue = false;

        switch (aKeyAction) {
            case KEY_UP_ARROW:

                // Each direction accepts a keypad digit, 2, 8, 4 or 6, or the matching game
                // action.
                returnValue = GameCanvas.isKeyPressed(Canvas.KEY_NUM2, cod) ||
                              GameCanvas.isGameActionPressed(Canvas.UP, cod);

                if (returnValue) {
                    log("!!!KeyPressed - UP: " + aKeyAction);
                }
                break;
            case KEY_DOWN_ARROW:

                returnValue = GameCanvas.isKeyPressed(Canvas.KEY_NUM8, cod) ||
                              GameCanvas.isGameActionPressed(Canvas.DOWN, cod);

                if (returnValue) {
                    log("!!!KeyPressed - DOWN: " + aKeyAction);
                }
                break;
            case KEY_LEFT_ARROW:

                returnValue = GameCanvas.isKeyPressed(Canvas.KEY_NUM4, cod) ||
                              GameCanvas.isGameActionPressed(Canvas.LEFT, cod);

                if (returnValue) {
                    log("!!!KeyPressed - LEFT: " + aKeyAction);
                }
                break;
            case KEY_RIGHT_ARROW:

                returnValue = GameCanvas.isKeyPressed(Canvas.KEY_NUM6, cod) ||
                              GameCanvas.isGameActionPressed(Canvas.RIGHT, cod);

                if (returnValue) {
                    log("!!!KeyPressed - RIGHT: " + aKeyAction);
                }
                break;
            case KEY_FIRE:

                // The soft-key check comes first, so when it succeeds the short-circuit OR skips
                // the other two checks.
                returnValue = (
                                  GameCanvas.consumeSoftKey(0)
                                  ||
                                  GameCanvas.isGameActionPressed(Canvas.FIRE, cod)
                                  ||
                                  GameCanvas.isKeyPressed(Canvas.KEY_NUM5, cod)
                );

                if (returnValue) {
                    log("!!!KeyPressed - FIRE: " + aKeyAction);
                }
                break;

            case KEY_BACK:

                // Back reacts only to soft key 1, never to a keypad key.
                returnValue = GameCanvas.consumeSoftKey(1);

                if (returnValue) {
                    log("!!!KeyPressed - BACK: " + aKeyAction);
                }
                break;

            case KEY_FIRE_NOSOFT:

                // Like KEY_FIRE but without soft key 0, for screens where that soft key has
                // another use.
                returnValue = GameCanvas.isGameActionPressed(Canvas.FIRE, cod)
                                ||
                              GameCanvas.isKeyPressed(Canvas.KEY_NUM5, cod);

                if (returnValue) {
                    log("!!!KeyPressed - FIRE_NOSOFT: " + aKeyAction);
                }
                break;

               case KEY_DIAG_T_L:

               // The four diagonals each accept one keypad digit and no game action.
               returnValue = GameCanvas.isKeyPressed(Canvas.KEY_NUM7, cod);

               if (returnValue) {
                   log("!!!KeyPressed - DIAGONAL(7): " + aKeyAction);
               }
               break;
               case KEY_DIAG_T_R:

               returnValue = GameCanvas.isKeyPressed(Canvas.KEY_NUM9, cod);

               if (returnValue) {
                   log("!!!KeyPressed - DIAGONAL(9): " + aKeyAction);
               }
               break;
               case KEY_DIAG_B_L:

               returnValue = GameCanvas.isKeyPressed(Canvas.KEY_NUM1, cod);

               if (returnValue) {
                   log("!!!KeyPressed - DIAGONAL(1): " + aKeyAction);
               }
               break;
               case KEY_DIAG_B_R:

               returnValue = GameCanvas.isKeyPressed(Canvas.KEY_NUM3, cod);

               if (returnValue) {
                   log("!!!KeyPressed - DIAGONAL(3): " + aKeyAction);
               }
               break;
        }
        // Stays false for an action value outside the handled cases.
        return returnValue;
    }

}
