/*
 * Runs a touch-free, key-driven front-end screen with several modes: a four-option hub (-1), two
 * list screens (0 and 2), a level list with story pages and an ending (3), and two tabbed stat or
 * detail viewers (4 and 5). update() rebuilds shared static state on entry and finishes with
 * changeMode(-1), which loads the frame set for a mode and sets screenReady. After that, tick()
 * advances the timers, paint() draws the active mode and any dialog or page banner, and
 * handleInput() routes keys by priority: pause, options overlay, scripted dialog, pending help
 * page, then the current mode. All state is static and shared with ResourceRenderer, WheelMenu,
 * GameCanvas and DartsGame, and the soft-key fields are rewritten every frame by both paint() and input handling.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HudOverlay {
    /**
     * Visible row of the slot list cursor, kept in 0..3 while slotCursor wraps over every slot.
     */
    private static int selIndex;
    /**
     * Horizontal position of the sliding face sprite; the drawing code eases it toward 180 or 220
     * and pushes it back out toward maxSlide.
     */
    public static int slideX;
    private static int panelTop;
    private static int headerHeight;
    public static boolean resetPending;
    private static boolean screenReady;
    /**
     * Sequence of input codes 0..3 that must be matched step by step on the hub; cheatIndex counts
     * how many steps have matched so far.
     */
    private static int[] cheatCode;
    private static int cheatIndex;
    static boolean cheatDone;
    public static boolean anyEnabled;
    private static boolean canSelect;
    private static int sideScroll;
    private static byte stepIndex;
    private static int currentPage;
    /**
     * Indexed by page, then by step; each step holds one text id whose length drives the
     * reveal-then-advance logic in handlePageInput.
     */
    private static short[][][] pageFrameIds;
    /**
     * A page with its flag set is shown as a help banner before normal input; all flags false
     * means anyEnabled becomes false.
     */
    public static boolean[] pageUnlocked;
    public static final byte pageCount;
    private static boolean showingHelp;
    /**
     * Indexed by dialogPage, then by dialogLine; dialogPage -1 means no scripted dialog is
     * running.
     */
    private static short[][][] dialogFrames;
    private static int textFrame;
    private static int dialogPage;
    private static int dialogLine;
    private static int dialogTick;
    static boolean exitRequested;
    static boolean slideShown;
    static boolean altSlide;
    private static boolean dialogOpen;
    private static short[] slideFrameA;
    private static short[] slideFrameB;
    /**
     * Story lines shown after picking a level in mode 3, indexed by activeLevel and then
     * trackIndex.
     */
    private static short[][][] pageSequences;
    private static boolean choosingTrack;
    private static int trackTick;
    private static int trackIndex;
    private static boolean endingActive;
    public static int currentMode;
    private static int[] menuCursors;
    /**
     * Target x,y for the hub cursor, one pair per menuSelection value.
     */
    private static int[][] menuPositions;
    private static int menuSelection;
    private static int menuTimer;
    private static int cursorX;
    private static int cursorY;
    private static int tickCount;
    /**
     * Text ids for the hub labels, indexed by menuSelection; entry 1 is swapped at runtime
     * depending on hasEnoughItems.
     */
    private static short[] titleFrames;
    private static int[][] iconSets;
    private static int[] blinkDelays;
    private static int[][] bounceTable;
    /**
     * Per-icon phase cycling 0..2, advanced each time the matching blinkCountdown drops below
     * zero.
     */
    private static int[] blinkPhase;
    private static int[] blinkCountdown;
    private static boolean hasEnoughItems;
    public static boolean overlayOpen;
    private static short[][] submenuFrames;
    private static byte submenuCount;
    private static int clipTop;
    private static int clipBottom;
    static byte levelIndex;
    static byte difficultyLevel;
    static int score;
    static short hitCount;
    static short missCount;
    static short comboCount;
    static byte bonusCount;
    private static int accuracyPercent;
    static int streakCount;
    private static byte clearedCount;
    private static long startTime;
    private static long elapsedTime;
    static long savedPlayTime;
    static long playTime;
    /**
     * Score needed to leave each difficultyLevel; the trailing 0 pairs with level 4, for which
     * drawStatRow shows "-".
     */
    static final int[] scoreThresholds;
    private static int menuIndex;
    private static byte[][] optionLines;
    private static short[] labelIds;
    private static byte optionCount;
    /**
     * Per slot: [0] is a difficulty value clamped to 0..4 or -1 for not yet seeded, [1] is the
     * index into slotOrder that the slot lists.
     */
    static int[][] slotState;
    private static int slotCount;
    static int slotCursor;
    private static boolean answerOpen;
    static byte unlockedCount;
    /**
     * Per slot: 1 unlocked, 0 marked next, -1 locked; changeMode(2) lists only entries equal to 1.
     */
    static byte[] slotUnlocked;
    private static byte[] slotOrder;
    static final short[][] yesNoFrames;
    public static int chosenTrack;
    private static short[][] resultFrames;
    private static byte detailIndex;
    private static int[] detailOrder;
    /**
     * Per level: -1 locked, 0 and up unlocked, 100 and up counted as cleared.
     */
    static byte[] progress;
    static byte[] unlockedIndices;
    static short[] levelValues;
    static final byte levelTotal;
    private static byte availableCount;
    static byte activeLevel;
    private static byte stepCounter;
    private static boolean gameOverShown;
    private static String headerText;
    private static int textWidth;
    /**
     * Score that unlocks each of the first five levels; built from 2000 followed by the first four
     * scoreThresholds.
     */
    private static int[] unlockScores;
    static final short[][] rankFrames;
    static final byte[] levelIds;
    private static int bannerHeight;
    private static short[] numberFrames;
    static int pendingLevel;
    static boolean levelChanged;
    private static short[][] hintFrames;
    private static short[][] menuFrames;
    private static byte menuTextIndex;
    private static byte startIndex;
    private static byte settingsIndex;
    private static byte[] speedValues;
    static final short[] bonusTimes;
    private static byte speedCount;
    private static int maxSlide;
    private static byte titleIndex;
    private static byte pickedIndex;
    static byte animIndex;
    private static int slideTime;
    private static int lastPick;
    private static boolean slideActive;
    private static int randomRetries;
    private static short[] titleStringIds;
    /**
     * Queue of up to eight banner entries; [0] is 0 for an unlock entry and [1] is the level
     * index, with boardRow as the fill count.
     */
    private static byte[][] bannerQueue;
    private static byte boardRow;
    private static int tickerCount;
    private static boolean bannerActive;
    /**
     * Same value as maxSlide, the off-screen start position to which slideX is reset.
     */
    public static final int homeSlide;
    private static int pendingSlot;
    static boolean skipNextFrame;
    private static int backgroundOffset;
    private static int slideWidthA;
    private static int slideWidthB;
    private static int endingX;
    private static int endingY;

    static {
        // Twelve entries, so the sequence 0,1,2,3 must be matched three times in a row.
        cheatCode = new int[]{0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3};
        cheatDone = false;
        pageFrameIds = new short[][][]{{{255}, {256}, {257}, {258}, {259}, {260}}, {{-1}}, {{272}, {273}, {274}}, {{262}}, {{264}, {265}, {266}}, {{270}}, {{268}}, {{267}}};
        pageUnlocked = new boolean[]{false, false, false, false, false, false, false, false};
        // pageCount equals the eight entries of pageUnlocked.
        pageCount = (byte) pageUnlocked.length;
        dialogFrames = new short[][][]{{{308}, {309}}, {{311}, {312}, {313}, {314}, {315}}, {{316}}};
        textFrame = 39;
        dialogPage = -1;
        dialogLine = 0;
        dialogTick = 0;
        exitRequested = false;
        slideShown = false;
        altSlide = false;
        dialogOpen = false;
        short[][] bannerFrames = {{318}, {319}, {320}, {321}, {322}, {323}};
        slideFrameA = new short[]{326};
        slideFrameB = new short[]{325};
        pageSequences = new short[][][]{{{328}, {329}, {330}}, {{331}, {332}}, {{333}, {334}}, {{335}, {336}}, {{337}, {338}}, {{339}}};
        choosingTrack = false;
        trackTick = 0;
        trackIndex = 0;
        endingActive = false;
        currentMode = -1;
        menuCursors = new int[]{0, 1, 2, 3};
        menuPositions = new int[][]{{36, 130}, {156, 104}, {60, 221}, {156, 195}};
        menuSelection = 2;
        menuTimer = 0;
        cursorX = 120;
        cursorY = 130;
        titleFrames = new short[]{184, 186, 185, 183};
        iconSets = new int[][]{{-1, 216, 217}, {-1, 218, 219}, {-1, 220, 221}};
        blinkDelays = new int[]{1, 5, 2};
        bounceTable = new int[][]{{39, 135}, {91, 232}, {81, 80}};
        blinkPhase = new int[3];
        blinkCountdown = new int[3];
        hasEnoughItems = false;
        submenuFrames = new short[][]{{180}, {174, 175, 176, 177}, {171, 172}, {181}};
        // Both clip bounds read ResourceRenderer.spriteDefs during class initialisation, so that
        // table must already be filled when this class is first touched.
        clipTop = ResourceRenderer.spriteDefs[21][4];
        clipBottom = ResourceRenderer.spriteDefs[49][4];
        difficultyLevel = 0;
        score = 0;
        scoreThresholds = new int[]{11000, 23000, 36000, 52000, 0};
        optionLines = new byte[][]{{0, 1, 2, 13}, {4, 5, 6, 7, 8, 9}, {11, 12, 14}};
        labelIds = new short[]{187, 188, 189, 190, 191, 192, 193, 194, 195, 196, 205, 206, 207, 190, 208};
        // Three option tabs, matching the three rows of optionLines drawn in mode 4.
        optionCount = (byte) optionLines.length;
        slotState = new int[9][4];
        (new short[1])[0] = 203;
        unlockedCount = 3;
        // Three slots start unlocked; the rest are locked until something sets them to 1.
        slotUnlocked = new byte[]{1, 1, 1, -1, -1, -1, -1, -1, -1};
        slotOrder = new byte[]{-1, -1, -1, -1, -1, -1, -1, -1, -1};
        yesNoFrames = new short[][]{{169}, {170}};
        chosenTrack = 0;
        resultFrames = new short[][]{{298}, {299}};
        detailIndex = 0;
        detailOrder = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 9, 8};
        progress = new byte[]{-1, -1, -1, -1, -1, -1};
        unlockedIndices = new byte[]{-1, -1, -1, -1, -1, -1};
        levelValues = new short[progress.length];
        levelTotal = (byte) progress.length;
        // Example: the first unlock needs 2000 points and the fifth needs scoreThresholds[3],
        // which is 52000.
        unlockScores = new int[]{2000, scoreThresholds[0], scoreThresholds[1], scoreThresholds[2], scoreThresholds[3]};
        rankFrames = new short[][]{{238, 232}, {240, 236}, {242, 229}, {241, 237}, {244, 231}, {245, 235}};
        levelIds = new byte[]{1, 2, 3, 4, 5, 6};
        short[][] extraFrames = {{198}, {199}};
        bannerHeight = ResourceRenderer.fontHeights[1] + 2;
        numberFrames = new short[]{41, 32, 33, 34, 35, 36, 37, 38, 39, 40};
        byte[] digitOffsets = {29, 2, 5, 8, 11, 14, 17, 20, 23, 26};
        short[] captionIds = {115, 197};
        hintFrames = new short[][]{{204}, {205}, {278}};
        menuFrames = new short[][]{{214}, {215}, {216}, {217}, {300}, {301}, {302}, {303}, {304}, {305}, {221}, {218}, {219}, {220}};
        // With 14 menuFrames entries these resolve to 11, 12 and 13, the three fixed frames after
        // the ten randomly picked ones.
        menuTextIndex = (byte) (menuFrames.length - 3);
        startIndex = (byte) (menuFrames.length - 2);
        settingsIndex = (byte) (menuFrames.length - 1);
        // The game mode each slide's challenge starts; the match (DartsGame) has modes 0 to 9.
        speedValues = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        bonusTimes = new short[]{500, 1000, 2500, 750, 1000, 1000, 1000, 1000, 500, 500};
        speedCount = (byte) speedValues.length;
        // maxSlide and homeSlide share this formula, so pushing slideX back out and resetting it
        // land on the same x.
        maxSlide = 240 + ResourceRenderer.spriteDefs[31][5];
        randomRetries = 0;
        titleStringIds = new short[]{223};
        (new short[1])[0] = 224;
        bannerQueue = new byte[8][2];
        homeSlide = 240 + ResourceRenderer.spriteDefs[31][5];
        pendingSlot = 0;
        skipNextFrame = false;
        backgroundOffset = 0;
        byte[] easeTable = {1, 1, 1, 1, 2, 2, 2, 3, 3, 4, 5, 6, 7, 7, 8, 8, 8, 9, 9, 9, 9, 9, 9, 9, 9, 8, 8, 8, 7, 7, 6, 5, 4, 3, 3, 2, 2, 2, 1, 1, 1, 1};
        int[] powerUpIcons = {60, 180, 204};
        int[] powerUpXOff = {192, 48, 60};
        slideWidthA = 260 + ResourceRenderer.spriteDefs[96][6];
        slideWidthB = slideWidthA + ResourceRenderer.spriteDefs[97][6];
        int[][] edgeTable = {{0, slideWidthA, 480, slideWidthA - 160}, {480, slideWidthB - 160, 0, slideWidthB}};
        short[][] menuFrameIds = {{0, 0}, {28, 136}, {0, 216}, {130, 207}, {(short) (240 - ResourceRenderer.spriteDefs[143][3]), 125}};
    }

    /**
     * Entry point for the screen: with resetPending set it wipes every counter, progress table and
     * page flag to start a new run; otherwise it may pick a random slide to show. Either way it
     * then unlocks levels whose score threshold has been reached, reloads frames when coming back
     * from mode 1, and ends in changeMode(-1), which sets screenReady.
     */
    public static void update() {
        ResourceRenderer.loadRequested = true;
        Main.setScreen((byte) 2);
        Main.setFrameRate(Main.FPS_WMAP);
        
        // Clears the transient overlay and slide flags so a previous visit cannot leave a reel or
        // slide half open.
        overlayOpen = false;
        showingHelp = false;
        pickedIndex = -1;
        slideActive = false;
        titleIndex = 0;
        
        if (resetPending) {
            menuSelection = 2;
            cursorX = 120;
            cursorY = 130;
            
            difficultyLevel = 0;
            score = 0;
            
            hitCount = 0;
            missCount = 0;
            comboCount = 0;
            bonusCount = 0;
            streakCount = 0;
            clearedCount = 0;
            playTime = 0L;
            savedPlayTime = 0L;
            
            availableCount = 0;
            // The loop counters are cast through short, but the bounds used here (6, 8, 19 and 9)
            // stay well inside its range.
            int k = 0;
            while (k < levelTotal) {
                progress[k] = -1;
                unlockedIndices[k] = -1;
                k = (short) (k + 1);
            }
            
            k = 0;
            while (k < 8) {
                bannerQueue[k][0] = -1;
                bannerQueue[k][1] = -1;
                ++k;
            }
            
            k = 0;
            while (k < 19) {
                ScreenController.visitedFlags[k] = false;
                k = (short) (k + 1);
            }
            
            pendingLevel = 0;
            levelChanged = false;
            
            unlockedCount = 3;
            k = 0;
            // With unlockedCount 3, slots 0..2 become 1, slot 4 becomes 0 (k == unlockedCount +
            // 1), and slots 3 and 5..8 become -1.
            while (k < 9) {
                if (k < unlockedCount) {
                    slotUnlocked[k] = 1;
                } else if (k == unlockedCount + 1) {
                    slotUnlocked[k] = 0;
                } else {
                    slotUnlocked[k] = -1;
                }
                slotOrder[k] = -1;
                k = (short) (k + 1);
            }
            
            resetPending = false;
            anyEnabled = true;
            
            // A fresh run turns every help page on, so the pages are shown in turn before normal
            // menu input is accepted.
            k = 0;
            while (k < pageUnlocked.length) {
                pageUnlocked[k] = true;
                k = (short) (k + 1);
            }
            
            // Starts the page tied to the current mode (mode + 1), then resetState() starts the
            // scripted dialog at page 0.
            setPage(currentMode + 1);
            resetState();
        } else {
            // Reaching dialog page 2 means the scripted sequence has launched its game mode, so
            // coming back here marks it as finished.
            if (dialogPage == 2) {
                exitRequested = true;
            }
            updateSelectable();
            
            if (skipNextFrame) {
                skipNextFrame = false;
            } else if (dialogPage == -1 && canSelect && !slideShown && titleIndex != startIndex) {
                boolean doAnim;
                // Force a pick after four misses in a row
                if (randomRetries >= 4) {
                    randomRetries = 0;
                    doAnim = true;
                } else {
                    // One chance in four per visit, so after four misses in a row the forced
                    // branch above guarantees a pick on the fifth.
                    doAnim = GameCanvas.randomBelow(4) == 0;
                    if (!doAnim) {
                        ++randomRetries;
                    }
                }
                
                if (doAnim) {
                    // The face sprite index comes from the frame counter over imageCount - 2
                    // choices; a clash with levelIndex falls back to 9.
                    animIndex = (byte) (Main.ms_iFrame % (ScreenController.imageCount - 2));
                    if (animIndex == levelIndex) {
                        animIndex = 9;
                    }
                    // Example: frame 123 gives 123 % 10 = 3; if the last pick was also 3 it moves
                    // on to 4, so the same slide never shows twice in a row.
                    pickedIndex = (byte) (Main.ms_iFrame % speedCount);
                    if (pickedIndex == lastPick) {
                        pickedIndex = (byte) ((pickedIndex + 1) % speedCount);
                    }
                    lastPick = pickedIndex;
                    titleIndex = pickedIndex;
                } else {
                    titleIndex = 0;
                }
            }
        }

        answerOpen = false;
        choosingTrack = false;

        // Returning from mode 1 marks every slot as unseeded so changeMode(2) fills slotState
        // again from the current difficultyLevel.
        if (Main.previousMode == 1) {
            int i = 0;
            while (i < slotOrder.length) {
                slotState[i][0] = -1;
                ++i;
            }
        }

        // Walks the five unlockScores against progress indices 0..4; e.g. score 25000 unlocks
        // levels 0, 1 and 2 (2000, 11000, 23000) if they were still -1, queueing a banner for
        // each.
        int i = 0;
        while (i < unlockScores.length) {
            if (progress[i] == -1 && score >= unlockScores[i]) {
                progress[i] = 0;
                recordLevel(0, i);
            }
            ++i;
        }

        // The last level has no score threshold; it unlocks only once the level before it reaches
        // 100.
        if (progress[levelTotal - 2] >= 100 && progress[levelTotal - 1] == -1) {
            progress[levelTotal - 1] = 0;
            recordLevel(0, levelTotal - 1);
        }

        if (levelChanged) {
            levelChanged = false;
        }

        if (Main.previousMode == 1) {
            startTime = System.currentTimeMillis();
            // The last two frame ids are included only when needed: the page banner frame if a
            // banner is queued or pages are enabled, and the face frame of the picked slide; -1
            // leaves that entry unused.
            ResourceRenderer.startLoad(new short[]{1, 23, 3, 4, 5, 6, 19, 30, 31, 34, 42, 50, 51, 52, 53, 54, 55, 25, ResourceRenderer.spriteDefs[40][0], boardRow <= 0 && !anyEnabled ? -1 : ResourceRenderer.spriteDefs[39][0], pickedIndex != -1 ? ResourceRenderer.spriteDefs[31 + animIndex][0] : -1});
            ResourceRenderer.refreshCache();
        }

        // Hub option 1 is reachable only when hasEnoughItems is set: always once page 7 is
        // unlocked, otherwise by a random roll on each visit, which also switches the label text
        // for that option.
        if (pageUnlocked[7] || GameCanvas.randomBetween(0, 10) <= 5) {
            hasEnoughItems = true;
            titleFrames[1] = 186;
        } else {
            hasEnoughItems = false;
            titleFrames[1] = 205;
        }

        changeMode(-1);
    }

    /**
     * Starts the scripted dialog from its first line, with the confirm reel closed.
     */
    static void resetState() {
        dialogPage = 0;
        dialogTick = 0;
        dialogLine = 0;
        dialogOpen = false;
        exitRequested = false;
    }

    /**
     * Switches the screen to a mode: resets soft keys and tickCount, hides the screen with
     * screenReady while loading, loads the mode's frame set and builds its data (reel lists, slot
     * order, level list, counters). currentPage follows the mode only while some help page is
     * enabled.
     */
    private static void changeMode(int mode) {
        GameCanvas.leftSoftKey = 1;
        GameCanvas.rightSoftKey = 2;
        tickCount = 0;
        screenReady = false;
        ResourceRenderer.currentText = null;

        switch (mode) {
            case -1:
                GameCanvas.rightSoftKey = 5;
                ResourceRenderer.startLoad(new short[]{3, 4, 5, 6, 30, 42, 1, 23, -1, 38, pickedIndex != -1 ? ResourceRenderer.spriteDefs[31 + animIndex][0] : -1, 59, 74, 77});
                ResourceRenderer.refreshCache();
                // headerHeight is read from image cache entry 30, which the frame list above has
                // just loaded.
                headerHeight = ((Image) ResourceRenderer.imageCache[30][0]).getHeight();
                menuTimer = 0;
                slideX = homeSlide;
                cheatIndex = 0;
                WheelMenu.listMode = false;
                WheelMenu.subMenuActive = false;
                WheelMenu.wheelMode = false;

                // Restarts each of the three blink timers from its own delay so the icons start in
                // phase 0.
                int k = 0;
                while (k < 3) {
                    blinkPhase[k] = 0;
                    blinkCountdown[k] = blinkDelays[k];
                    ++k;
                }

                textFrame = 39;
                saveProgress();
                break;

            case 0:
                ResourceRenderer.startLoad(new short[]{1, 23, 3, 4, 5, 6, 65, 30, anyEnabled ? ResourceRenderer.spriteDefs[39][0] : -1, 0, 62, 58, 59, 70, 78});
                ResourceRenderer.refreshCache();
                WheelMenu.wheelMode = false;
                showMenu(resultFrames, null);
                WheelMenu.cursor = 0;
                break;

            case 1:
                Main.StartMode(4, 0, false, false, 0);
                break;

            case 2:
                // DartsGame.pickSlot() chooses which imageInfo entry supplies one of the frames
                // loaded below.
                chosenTrack = DartsGame.pickSlot();
                ResourceRenderer.startLoad(new short[]{1, 23, 3, 4, 5, 6, 30, anyEnabled ? ResourceRenderer.spriteDefs[39][0] : -1, (short) ScreenController.imageInfo[chosenTrack][5], 0, 62, 58, 59, 69, 78, 80, 39});
                ResourceRenderer.refreshCache();

                slideX = homeSlide;
                // Rebuilds slotOrder as a compact list of unlocked slot numbers; e.g. slotUnlocked
                // {1,1,1,-1,0,...} gives slotOrder {0,1,2,-1,...} and unlockedCount 3.
                k = 0;
                unlockedCount = 0;
                while (k < slotOrder.length) {
                    slotOrder[k] = -1;
                    ++k;
                }

                k = 0;
                while (k < slotOrder.length) {
                    if (slotUnlocked[k] == 1) {
                        slotOrder[unlockedCount++] = (byte) k;
                    }
                    ++k;
                }

                slotCount = unlockedCount;

                // Unseeded slots take difficultyLevel, forced non-negative and capped at 4, and
                // point at their own slotOrder index.
                k = 0;
                while (k < slotCount) {
                    if (slotState[k][0] == -1) {
                        slotState[k][0] = difficultyLevel;
                        if (slotState[k][0] < 0) {
                            slotState[k][0] = -slotState[k][0];
                        }
                        if (slotState[k][0] > 4) {
                            slotState[k][0] = 4;
                        }
                        slotState[k][1] = k;
                    }
                    ++k;
                }

                selIndex = 0;
                slotCursor = 0;
                submitSlots();
                break;

            case 3:
                ResourceRenderer.startLoad(new short[]{1, 23, 3, 4, 5, 6, 65, 30, anyEnabled ? ResourceRenderer.spriteDefs[39][0] : -1, 0, 62, 58, 59, 71, 78, 38, 81});
                ResourceRenderer.refreshCache();

                stepCounter = 0;
                activeLevel = 0;
                slotCursor = 0;
                gameOverShown = false;
                availableCount = 0;

                // Builds unlockedIndices as the compact list of levels with progress above -1;
                // availableCount is its length.
                k = 0;
                while (k < progress.length) {
                    if (progress[k] > -1) {
                        unlockedIndices[availableCount++] = (byte) k;
                    }
                    ++k;
                }

                headerText = " ";

                // The needed-points header appears only while at least two levels are still
                // locked, the top difficulty is not reached and the last level is still locked.
                if (availableCount < levelTotal - 1 && difficultyLevel < 4 && progress[levelTotal - 1] == -1) {
                    headerText = Main.languageStrings[212];
                    // Replace the 'X' placeholder with the points still needed
                    k = 0;
                    while (k < headerText.length() && headerText.charAt(k) != 88) {
                        ++k;
                    }

                    String start = headerText.substring(0, k);
                    String end = headerText.substring(k + 1, headerText.length());
                    // Example: with one level available and score 5000, remain is 11000 - 5000 =
                    // 6000, spliced in where the placeholder was.
                    int remain = unlockScores[availableCount] - score;
                    headerText = new StringBuffer().append(start).append(remain).append(end).append("   ").toString();
                }

                // textWidth is the wrap length for the scrolling header in drawPageOverlay, which
                // draws the text twice and offsets it by -tickCount modulo this width.
                textWidth = ResourceRenderer.textWidth(1, headerText);
                submitProgress();
                break;

            case 4:
                ResourceRenderer.startLoad(new short[]{3, 4, 5, 6, 30, 42, 1, 23, -1, 38, 59, 76, 78});
                ResourceRenderer.refreshCache();
                menuIndex = 0;
                ScreenController.cacheSpriteImage(levelIndex, 0);
                clearedCount = 0;

                // clearedCount counts levels whose progress reached 100, shown as "cleared/total"
                // in stat row 12.
                k = 0;
                while (k < levelTotal) {
                    if (progress[k] >= 100) {
                        ++clearedCount;
                    }
                    ++k;
                }

                WheelMenu.listMode = false;
                break;

            case 5:
                ResourceRenderer.startLoad(new short[]{3, 4, 5, 6, 30, 42, 1, 23, -1, 38, 59, 60, 76, 78});
                ResourceRenderer.refreshCache();
                detailIndex = 0;
                break;

            default:
                break;
        }

        currentMode = mode;

        if (anyEnabled) {
            currentPage = mode + 1;
        }

        screenReady = true;
    }

    /**
     * Per-frame timer update, skipped entirely while paused: runs the ending drop, the hub text
     * and blink timers, and the banner and slide lifetimes. Banners take priority over slides, and
     * a queued slide starts only once no banner is active.
     */
    static void tick() {
        if (Main.ms_bPauseMenu) {
            return;
        }

        tickCount++;

        if (currentMode == -1 || currentMode == 3) {
            if (currentMode == 3 && endingActive) {
                // endingX starts at 320 and moves 5 left per tick, so the ending lasts 80 ticks
                // before restartGame() at -80.
                endingX -= 5;
                // nextInt() % 4 keeps the sign of nextInt(), giving -3..3, so endingY jitters
                // between 125 and 131.
                endingY = 130 + GameCanvas.random.nextInt() % 4 - 2;

                if (endingX <= -80) {
                    restartGame();
                }
            }

            // menuTimer is also the number of label characters the hub has typed out so far, and
            // it resets on each selection change.
            menuTimer++;

            // Slides and banners live for 6008 ticks; ticks 0..7 open the panel and 6000..6008
            // close it, and input jumps the counter forward to end one early.
            if (slideActive && slideTime > 6008) {
                slideActive = false;
                pickedIndex = -1;
            }

            for (int i = 0; i < 3; i++) {
                // Example: delay 1 counts 1, 0, -1 and then resets, so that icon changes phase
                // every third tick.
                if (blinkCountdown[i] < 0) {
                    blinkCountdown[i] = blinkDelays[i];
                    blinkPhase[i] = (blinkPhase[i] + 1) % 3;
                } else {
                    blinkCountdown[i]--;
                }
            }
        }

        if (bannerActive && ++tickerCount > 6008) {
            GameCanvas.leftSoftKey = 1;
            GameCanvas.rightSoftKey = 5;
            bannerActive = false;
        }

        // Pops the next queued banner: boardRow is decremented before paint reads
        // bannerQueue[boardRow], so the most recently recorded unlock is shown first.
        if (!bannerActive && boardRow > 0) {
            GameCanvas.leftSoftKey = 1;
            GameCanvas.rightSoftKey = 0;
            boardRow--;
            tickerCount = 0;
            bannerActive = true;
        }

        if (slideActive) {
            slideTime++;
        }

        if (!slideActive && !bannerActive && pickedIndex != -1) {
            GameCanvas.leftSoftKey = 1;
            GameCanvas.rightSoftKey = 0;
            slideTime = 0;
            slideActive = true;
        }
    }

    /**
     * Leaves the ending and starts mode 3 with option 0; screenReady stays false until this screen
     * is set up again.
     */
    private static void restartGame() {
        endingActive = false;
        ScreenController.optionIndex = 0;
        Main.StartMode(3, 0, true, true, 0);
        screenReady = false;
    }

    /**
     * anyEnabled reports whether any help page is still pending; canSelect is false while page 0
     * or page 3 is pending, which blocks the random slide pick in update().
     */
    private static void updateSelectable() {
        anyEnabled = false;

        for (int i = 0; i < pageUnlocked.length; i++) {
            if (pageUnlocked[i]) {
                anyEnabled = true;
                break;
            }
        }

        if (pageUnlocked[3] || pageUnlocked[0]) {
            canSelect = false;
        } else {
            canSelect = true;
        }
    }

    /**
     * Draws a band at y 130 and scrolls headerText across it; drawing the text twice and
     * offsetting by -tickCount % textWidth makes the scroll wrap without a gap.
     */
    private static void drawPageOverlay(Graphics g) {
        g.setColor(4013373);
        g.fillRect(0, 130, 240, bannerHeight);
        ResourceRenderer.drawText(g, 1, new StringBuffer().append(headerText).append(headerText).toString(), -tickCount % textWidth, 130 + bannerHeight / 2 + 1, 6);
    }

    /**
     * Draws the current mode, then a running scripted dialog or, failing that, a pending help page
     * on top. It returns at once until changeMode has set screenReady, and it reassigns the soft
     * keys every frame to match what is on screen.
     */
    static void paint(Graphics g) {
        if (!screenReady) {
            return;
        }

        switch (currentMode) {
            case -1: {
                ResourceRenderer.drawSprite(234, 0, 0, 0, 0);
                ResourceRenderer.drawSprite(54, 0, 260 - headerHeight, 0, 0);

                if (!overlayOpen && !showingHelp) {
                    ResourceRenderer.drawText(g, 0, Main.languageStrings[182], 120, 10, 3);
                }

                // The hub label, cursor, difficulty icons and score are hidden while the overlay,
                // a banner or a slide is up, or while a help page for this mode is pending.
                if (!overlayOpen && !bannerActive && !slideActive && !slideShown && (!pageUnlocked[currentPage] || !anyEnabled)) {
                    String menuLabel = Main.languageStrings[titleFrames[menuSelection]];
                    int w = ResourceRenderer.textWidth(0, menuLabel);
                    ResourceRenderer.tileGround(g, 0, 260 - ResourceRenderer.fontHeights[0], 240, ResourceRenderer.fontHeights[0]);
                    ResourceRenderer.drawText(g, 0, menuLabel.substring(0, Math.min(menuLabel.length(), menuTimer)), 120 - w / 2, 247, 6);

                    // Each frame the cursor covers a quarter of the remaining distance plus one
                    // pixel; e.g. x 120 toward 36 goes 120 - 21 - 1 = 98, and the extra pixel
                    // makes it land exactly on the target.
                    cursorX -= (cursorX - menuPositions[menuSelection][0]) / 4;
                    if (cursorX > menuPositions[menuSelection][0]) {
                        cursorX--;
                    } else if (cursorX < menuPositions[menuSelection][0]) {
                        cursorX++;
                    }

                    cursorY -= (cursorY - menuPositions[menuSelection][1]) / 4;
                    if (cursorY > menuPositions[menuSelection][1]) {
                        cursorY--;
                    } else if (cursorY < menuPositions[menuSelection][1]) {
                        cursorY++;
                    }

                    // Alternates between two cursor sprites every four ticks.
                    ResourceRenderer.drawSprite(tickCount % 8 < 4 ? 132 : 133, cursorX, cursorY, 0, 0);

                    short row = ResourceRenderer.spriteDefs[13][3];
                    int y = ResourceRenderer.fontHeights[0] + 1;

                    ResourceRenderer.drawText(g, 1, Main.languageStrings[187].substring(0, Main.languageStrings[187].length() - 1), 239, y + 1, 10);
                    ResourceRenderer.drawText(g, 1, Main.languageStrings[188].substring(0, Main.languageStrings[188].length() - 1), 1, y + 1, 6);

                    int y2 = y + row;
                    // One icon per difficulty level, drawn right to left from the screen edge, so
                    // level 0 shows one icon.
                    for (int i = 0; i < difficultyLevel + 1; i++) {
                        ResourceRenderer.drawSprite(13, 240 - row * (i + 1), y2 + row / 2, 0, 0);
                    }

                    ResourceRenderer.drawText(g, 0, String.valueOf(score), 1 + row / 2, y2, 6);
                }

                if (overlayOpen) {
                    DartsGame.menuTitleKey = 228;
                    DartsGame.drawMenu(g);
                }

                GameCanvas.rightSoftKey = 5;

                if (bannerActive) {
                    GameCanvas.rightSoftKey = 0;

                    int offset;
                    int h;

                    // Opening: at tickerCount t below 8 the panel top is 130 - 8t and the halved
                    // height is 8t, so it grows upward from y 130; e.g. t = 4 spans 98..130.
                    // Closing mirrors this after 6000.
                    if (tickerCount < 8) {
                        offset = 130 - 16 * tickerCount / 2;
                        h = 16 * tickerCount;
                    } else if (tickerCount > 6000) {
                        offset = 130 - 16 * (6008 - tickerCount) / 2;
                        h = 16 * (6008 - tickerCount);
                    } else {
                        offset = 65;
                        h = 130;
                    }

                    h /= 2;

                    ResourceRenderer.tileImage(g, 0, offset, 240, h);
                    g.fillRect(0, offset, 240, 1);
                    g.fillRect(0, offset + h - 1, 240, 1);

                    // The text is drawn only while the panel is fully open and the entry is an
                    // unlock (type 0); the level name uses the same 93 + levelTotal + index text
                    // id as the level list.
                    if (tickerCount >= 8 && tickerCount <= 6000 && bannerQueue[boardRow][0] == 0) {
                        ResourceRenderer.drawText(g, 1, Main.languageStrings[titleStringIds[0]], 120, 87, 3);
                        ResourceRenderer.drawText(g, 0, new StringBuffer().append(Main.languageStrings[93 + levelTotal + bannerQueue[boardRow][1]]).append(" (").append(bannerQueue[boardRow][1] + 1).append(")").toString(), 120, 109, 3);
                    }
                }

                if (slideShown) {
                    if (altSlide) {
                        drawSlideBanner(g, 39, slideFrameA, Main.ms_iFrame);
                    } else {
                        drawSlideBanner(g, 39, slideFrameB, Main.ms_iFrame);
                    }
                }

                if (slideActive) {
                    GameCanvas.rightSoftKey = 0;

                    int offset;
                    int h;

                    // Unlike the banner, the slide panel is not halved: 130 - 8t with height 16t
                    // keeps it centred on y 130, reaching 65..195 when open.
                    if (slideTime < 8) {
                        offset = 130 - 16 * slideTime / 2;
                        h = 16 * slideTime;

                        // While opening or open the face eases in toward x 180 by a third of the
                        // gap plus one; while closing it eases back out toward maxSlide.
                        if (slideX > 180) {
                            slideX -= (slideX - 180) / 3 + 1;
                        }
                    } else if (slideTime > 6000) {
                        offset = 130 - 16 * (6008 - slideTime) / 2;
                        h = 16 * (6008 - slideTime);

                        if (slideX < maxSlide) {
                            slideX += (maxSlide - slideX) / 3 + 1;
                        }
                    } else {
                        offset = 65;
                        h = 130;

                        if (slideX > 180) {
                            slideX -= (slideX - 180) / 3 + 1;
                        }
                    }

                    ResourceRenderer.tileGround(g, 0, offset, 240, h);
                    g.setColor(37119);
                    g.fillRect(0, offset, 240, 1);
                    g.fillRect(0, offset + h, 240, 1);

                    ScreenController.drawFade(g, 0, offset - ScreenController.barHeight, 240, ScreenController.barHeight);

                    ResourceRenderer.drawSprite(176, 120, offset + h, 0, 0);

                    if (slideTime >= 8 && slideTime <= 6000) {
                        ResourceRenderer.drawText(g, 0, Main.languageStrings[222], 120, offset - ScreenController.barHeight / 2, 3);
                        // The last argument, (slideTime - 8) << 1, sets how much of the text has
                        // been revealed: two characters per tick after the panel opens.
                        // handleInput compares against the same value to decide between revealing
                        // the rest and advancing.
                        ResourceRenderer.drawWrappedText(g, menuFrames[titleIndex], 12, 91, 216, 1, ResourceRenderer.fontHeights[1] - 2, 20, slideTime - 8 << 1);

                        // The yes/no reel built by handleInput is painted only while the slide is
                        // on its question frame.
                        if (titleIndex == menuTextIndex) {
                            WheelMenu.draw(g, -1);
                        }
                    }

                    ResourceRenderer.drawSprite(31 + animIndex, slideX, 260, 0, 0);
                }

                break;
            }

            case 0:
                drawHeader(g, 201, Main.languageStrings[347], true);
                GameCanvas.leftSoftKey = 1;
                break;

            case 2: {
                boolean hasReel = dialogPage == -1;
                drawHeader(g, 200, Main.languageStrings[185], hasReel);

                panelTop = 141;
                g.setClip(0, clipTop, 240, panelTop - clipTop);

                if (unlockedCount > 4 && !answerOpen) {
                    drawScrollHint();
                }

                g.setClip(0, 0, 240, 320);
                GameCanvas.leftSoftKey = 1;
                GameCanvas.rightSoftKey = 2;
                break;
            }

            case 3: {
                if (endingActive) {
                    drawEnding(g);
                    return;
                }

                // h is the space left over between the two clip bounds, used to centre the
                // no-levels message.
                int h = 130 - (clipTop + clipBottom);

                boolean hasReelChoice = availableCount != 0 && !choosingTrack && !gameOverShown;
                drawHeader(g, 202, Main.languageStrings[183], hasReelChoice);

                // With no level available, a pending help page hides the message; otherwise the
                // message and the needed-points ticker are shown with back-only soft keys.
                if (availableCount == 0) {
                    if (pageUnlocked[currentPage]) {
                        GameCanvas.leftSoftKey = 1;
                        GameCanvas.rightSoftKey = 5;
                        break;
                    }
                    ResourceRenderer.drawText(g, 1, Main.languageStrings[211], 120, 195 + h / 2 + 1, 3);
                    drawPageOverlay(g);
                    GameCanvas.leftSoftKey = 0;
                    GameCanvas.rightSoftKey = 2;
                    break;
                }

                if (choosingTrack) {
                    trackTick++;
                    // trackTick << 1 reveals two characters of the current story line per painted
                    // frame.
                    drawSlideBanner(g, 39, pageSequences[activeLevel][trackIndex], trackTick << 1);
                    break;
                }

                if (gameOverShown) {
                    g.setColor(0);
                    g.fillRect(0, 86, 240, clipBottom - (clipTop << 1));
                    ResourceRenderer.drawWrappedText(g, hintFrames[2], 12, 86 + ResourceRenderer.fontHeights[1], 216, 1, ResourceRenderer.fontHeights[1] - 2, 6, tickCount << 1);
                    ResourceRenderer.drawText(g, 1, Main.languageStrings[277], 120, 86 + ResourceRenderer.fontHeights[1] + ResourceRenderer.fontHeights[1] * 3, 3);
                    WheelMenu.draw(g, -1);
                    break;
                }

                if (availableCount > 4) {
                    drawScrollHint();
                }

                GameCanvas.leftSoftKey = 1;
                GameCanvas.rightSoftKey = 2;

                // The needed-points ticker stays on screen until all but the last level are
                // unlocked.
                if (availableCount < levelTotal - 1) {
                    drawPageOverlay(g);
                }
                break;
            }

            case 4: {
                drawBackdrop(g);
                ResourceRenderer.drawText(g, 0, Main.languageStrings[titleFrames[menuSelection]], 120, 13, 3);

                ResourceRenderer.drawSprite(ScreenController.digitSprites[levelIndex], 34, 43, 0, 0);
                ResourceRenderer.drawText(g, 1, new StringBuffer().append(Main.languageStrings[2 + levelIndex * 3]).append(" ").append(Main.languageStrings[4 + levelIndex * 3]).toString(), 84, 27, 20);
                ResourceRenderer.drawText(g, 1, new StringBuffer().append("'").append(ScreenController.playerName).append("'").toString(), 84, 26 + ResourceRenderer.fontBaselines[1] + 3, 20);

                // Each of the three tabs is 216 / 3 = 72 pixels wide; the selected tab is filled
                // with the panel colour and gets no bottom line, so it joins the panel below.
                int k = 216 / optionCount;
                int h = 116;

                g.setColor(2236996);
                g.fillRect(12, 112, 216, h);
                g.setColor(16777215);
                g.fillRect(13, 228, 215, 1);
                g.fillRect(12, 113, 1, h - 1);
                g.fillRect(228, 113, 1, h - 1);

                int g5 = 0;
                while (g5 < optionCount) {
                    g.setColor(1118498);
                    if (g5 == menuIndex) {
                        g.setColor(2236996);
                    }
                    g.fillRect(12 + k * g5 + 3 + 1, 99, k - 6, 13);

                    g.setColor(16777215);
                    if (g5 != menuIndex) {
                        g.fillRect(12 + k * g5 + 3 + 1, 112, k - 6, 1);
                        g.setColor(12303291);
                    }

                    g.fillRect(12 + k * g5 + 3, 99, 1, 13);
                    g.fillRect(12 + k * (g5 + 1) - 6 + 2, 99, 1, 13);
                    g.fillRect(12 + k * g5 + 3 + 1, 98, k - 6 - 2, 1);
                    g.setColor(16777215);
                    g.fillRect(12 + k * g5 + 1, 112, 3, 1);
                    g.fillRect(12 + k * (g5 + 1) - 3, 112, 4, 1);

                    g5 = (short) (g5 + 1);
                }

                if (!anyEnabled || currentPage >= pageUnlocked.length || !pageUnlocked[currentPage]) {
                    // Spreads the rows of the selected tab evenly over the 116-pixel panel; e.g.
                    // four rows give a step of 23, at y 135, 158, 181 and 204.
                    int step = h / (optionLines[menuIndex].length + 1);

                    for (g5 = 0; g5 < optionLines[menuIndex].length; g5++) {
                        drawStatRow(g, 112 + (g5 + 1) * step, optionLines[menuIndex][g5]);
                    }

                    ResourceRenderer.drawText(g, 0, new StringBuffer().append(menuIndex + 1).append("/").append(optionCount).toString(), 120, 258, 65);

                    GameCanvas.leftSoftKey = 1;
                    GameCanvas.rightSoftKey = 2;
                }
                // The two arrow sprites bob outward by 0..3 pixels, changing every four ticks.
                ResourceRenderer.drawSprite(18, 8 - (tickCount >> 2) % 4, 86, 0, 0);
                ResourceRenderer.drawSprite(19, 232 + (tickCount >> 2) % 4, 86, 0, 0);
                break;
            }

            case 5:
                drawBackdrop(g);
                // detailOrder maps the displayed position to the image entry, so positions 8 and 9
                // show entries 9 and 8.
                ResourceRenderer.drawSprite(ScreenController.digitSprites[detailOrder[detailIndex]], 48, 43, 0, 0);
                ResourceRenderer.drawText(g, 1, new StringBuffer().append(Main.languageStrings[ScreenController.letterIndexTriples[detailOrder[detailIndex]][0]]).append(" ").append(Main.languageStrings[ScreenController.letterIndexTriples[detailOrder[detailIndex]][2]]).toString(), 160, 28, 65);
                ResourceRenderer.drawText(g, 1, new StringBuffer().append("'").append(Main.languageStrings[ScreenController.letterIndexTriples[detailOrder[detailIndex]][1]]).append("'").toString(), 160, 41, 65);
                ResourceRenderer.drawText(g, 1, new StringBuffer().append(String.valueOf(detailIndex + 1)).append("/").append(ScreenController.imageCount).toString(), 160, 54, 65);
                ResourceRenderer.drawSprite(18, 136 - (tickCount >> 2) % 4, 50, 0, 0);
                ResourceRenderer.drawSprite(19, 184 + (tickCount >> 2) % 4, 50, 0, 0);
                ResourceRenderer.drawText(g, 1, new StringBuffer().append(Main.languageStrings[356]).append(":").toString(), 12, 112, 68);
                ResourceRenderer.drawText(g, 1, new StringBuffer().append(Main.languageStrings[ScreenController.imageInfo[detailOrder[detailIndex]][3]]).append(", ").toString(), 132, 112, 68);
                ResourceRenderer.drawText(g, 1, Main.languageStrings[ScreenController.imageInfo[detailOrder[detailIndex]][2]], 132, 120, 68);
                ResourceRenderer.drawText(g, 1, new StringBuffer().append(Main.languageStrings[354]).append(":").toString(), 12, 138, 68);
                ResourceRenderer.drawText(g, 1, String.valueOf(ScreenController.imageInfo[detailOrder[detailIndex]][0]), 132, 138, 68);
                ResourceRenderer.drawText(g, 1, new StringBuffer().append(Main.languageStrings[357]).append(":").toString(), 12, 164, 68);
                ResourceRenderer.drawText(g, 1, String.valueOf(ScreenController.imageInfo[detailOrder[detailIndex]][1]), 132, 194, 68);

                if (pageUnlocked[6]) {
                    GameCanvas.leftSoftKey = 1;
                    GameCanvas.rightSoftKey = 5;
                } else {
                    GameCanvas.leftSoftKey = 0;
                    GameCanvas.rightSoftKey = 2;
                }
                break;

            default:
                break;
        }

        // A running scripted dialog takes precedence over help pages; its confirm reel, when open,
        // replaces the text banner.
        if (dialogPage != -1) {
            if (dialogOpen) {
                DartsGame.menuTitleKey = 280;
                DartsGame.drawMenu(g);
                GameCanvas.rightSoftKey = 2;
            } else {
                if (!Main.ms_bPauseMenu) {
                    dialogTick++;
                }

                // dialogTick - 1 << 1 reveals two characters per tick, matching the reveal test in
                // handleInput.
                drawSlideBanner(g, textFrame, dialogFrames[dialogPage][dialogLine], dialogTick - 1 << 1);
                GameCanvas.rightSoftKey = 5;
            }

            GameCanvas.leftSoftKey = 1;
        } else if (hasPendingPage()) {
            drawPageProgress(g);
        }
    }

    /**
     * Up and down arrows above and below the list bob by 0..3 pixels in opposite directions.
     */
    private static void drawScrollHint() {
        int y = (tickCount >> 2) % 4;
        ResourceRenderer.drawSprite(16, 120, 149 - y, 0, 0);
        ResourceRenderer.drawSprite(17, 120, y + 269, 0, 0);
    }

    static void resetSlide() {
        slideX = homeSlide;
    }

    /**
     * Draws a text panel at the bottom of the screen with the face sprite at slideX beside it; a
     * null text list draws only the face, resting at y 259. startY is passed on to
     * ResourceRenderer.drawWrappedText in the same way as the other reveal counts.
     */
    static void drawSlideBanner(Graphics g, int faceFrame, short[] texts, int revealChars) {
        int h = 86;
        int lh = ResourceRenderer.fontHeights[1] - 3;

        // The panel is at least 86 tall and grows to (lineCount + 1) * lh when that is larger;
        // e.g. lh 14 and lineCount 6 give 98, so the panel starts at y 141.
        if ((ResourceRenderer.lineCount - 1) * lh + (lh << 1) > 86) {
            h = (ResourceRenderer.lineCount - 1) * lh + (lh << 1);
        }

        int y = 239 - h;

        if (texts != null) {
            ResourceRenderer.tileImage(g, 0, y, 240, h);
            g.setColor(4765951);
            g.fillRect(0, y, 240, 1);
            g.fillRect(0, y + h, 240, 1);
        } else {
            y = 260;
            h = 0;
        }

        // While the face is still sliding in, sideScroll stays at 0, so help page text starts
        // revealing only once the face has nearly arrived.
        if (slideX > 220) {
            slideX -= (slideX - 220) / 3 + 1;
            sideScroll = 0;
        }

        if (faceFrame == 236) {
            ResourceRenderer.drawSprite(236, slideX, y + h - 1, 0, 0);
            ResourceRenderer.drawSprite(236, slideX, y + h - 1, 0, ResourceRenderer.FLIP_X);
        } else {
            ResourceRenderer.drawSprite(faceFrame, slideX, y + h - 1, 0, 0);

            // Brief blink every 70 frames
            if (Main.ms_iFrame % 70 < 3) {
                // Every 70 frames, for three frames, an overlay frame is drawn over the face; for
                // face 39 its id is (39 - 31) * 3 + 104 = 128.
                int faceId = (faceFrame - 31) * 3 + 104;
                ResourceRenderer.drawSprite(faceId, slideX, y + h - 1, 0, 0);
            }
        }

        // Vertically centres the text lines inside the panel.
        int starty = y + h / 2 - (ResourceRenderer.lineCount - 1) * lh / 2;
        
        if (texts != null) {
            ResourceRenderer.drawWrappedText(g, texts, 12, starty, 144, 1, ResourceRenderer.fontHeights[1] - 3, 6, revealChars);
        }
    }

    /**
     * True while a help page for the current page index is still enabled; page 1 is never treated
     * as pending.
     */
    static boolean hasPendingPage() {
        if (anyEnabled && currentPage < pageUnlocked.length && pageUnlocked[currentPage] && currentPage != 1) {
            return true;
        }
        return false;
    }

    /**
     * Shows the current step of the pending help page, or its confirm reel while showingHelp is
     * set; sideScroll, advanced here unless paused, drives the text reveal.
     */
    static void drawPageProgress(Graphics g) {
        if (showingHelp) {
            DartsGame.menuTitleKey = 280;
            DartsGame.drawMenu(g);
            GameCanvas.rightSoftKey = 2;
        } else {
            if (!Main.ms_bPauseMenu) {
                sideScroll++;
            }

            int faceFrame = 39;
            if (Main.activeMode == 4) {
                faceFrame = 236;
            }

            drawSlideBanner(g, faceFrame, pageFrameIds[currentPage][stepIndex], sideScroll - 1 << 1);
            GameCanvas.rightSoftKey = 5;
        }

        GameCanvas.leftSoftKey = 1;
    }

    /**
     * Paints 13-pixel bands blended between the two colours by i * 255 / 16, each band starting at
     * y i * 195 / 16.
     */
    public static void drawGradientBackground(Graphics g) {
        for (int i = 0; i < 32; i++) {
            g.setColor(ResourceRenderer.blendColor(1043, 22527, i * 255 / 16));
            g.fillRect(0, i * 195 / 16, 240, 13);
        }
    }

    /**
     * Fills the lower half, paints 16 blended bands down to about y 195, scrolls a repeated sprite
     * strip and closes the bottom with a solid bar.
     */
    static void drawBackdrop(Graphics g) {
        g.setColor(1043);
        g.fillRect(0, 130, 240, 130);

        // Bands start every 195 / 16, about 12.2 pixels, but are 13 tall, so neighbours overlap
        // and leave no gap.
        for (int i = 0; i < 16; i++) {
            g.setColor(ResourceRenderer.blendColor(1043, 22527, i * 255 / 16));
            g.fillRect(0, i * 195 / 16, 240, 13);
        }

        if (!Main.ms_bPauseMenu) {
            // backgroundOffset cycles 0..719 and is drawn at a third of that, 0..239; a second
            // copy 240 pixels to the left fills the screen while the strip scrolls.
            backgroundOffset = (backgroundOffset + 1) % 720;
        }

        ResourceRenderer.drawSprite(235, backgroundOffset / 3, 117, 0, 0);
        ResourceRenderer.drawSprite(235, backgroundOffset / 3 - 240, 117, 0, 0);
        g.setColor(198416);
        g.fillRect(0, 228, 240, 32);
    }

    /**
     * Turns the seeded slots into one reel entry each, with text id 83 plus the slot number from
     * slotOrder; e.g. slot 2 becomes text 85.
     */
    private static void submitSlots() {
        short[][] options = new short[unlockedCount][1];
        for (int i = 0; i < slotCount; i++) {
            if (slotState[i][0] != -1) {
                options[i][0] = (short) (83 + slotOrder[slotState[i][1]]);
            }
        }

        showMenu(options, null);
        GameCanvas.leftSoftKey = 1;
        GameCanvas.rightSoftKey = 2;
    }

    /**
     * Counts entries up to the first -1 in unlockedIndices and lists each level with text id 93 +
     * levelTotal + level index; with no unlocked level no reel is created.
     */
    private static void submitProgress() {
        int count = 0;
        for (int i = 0; i < unlockedIndices.length && unlockedIndices[i] != -1; i++) {
            count++;
        }

        if (count > 0) {
            short[][] options = new short[count][1];
            for (int i = 0; i < count; i++) {
                options[i][0] = (short) (93 + levelTotal + unlockedIndices[i]);
            }

            showMenu(options, null);
            GameCanvas.leftSoftKey = 1;
            GameCanvas.rightSoftKey = 2;
        }
    }

    /**
     * Every list on this screen goes through this call with the same layout: centred at x 120,
     * row spacing ScreenController.rowSpacing, four visible rows.
     */
    static void showMenu(short[][] items, String caption) {
        WheelMenu.startList(items, 120, 173, ScreenController.rowSpacing, 0, items.length, 4, 65535, 1, 0, 0, 0, true);
        WheelMenu.footerText = null;
    }

    /**
     * Draws the shared backdrop, the fade bar, the mode logo, the optional reel list and the
     * caption, in that order, so the caption and corner sprite sit on top.
     */
    static void drawHeader(Graphics g, int logoFrame, String caption, boolean showHighlight) {
        drawBackdrop(g);
        ScreenController.drawFade(g, 0, 0, 240, ScreenController.barHeight);
        ResourceRenderer.drawSprite(logoFrame, 120, 86, 0, 0);

        if (showHighlight) {
            WheelMenu.draw(g, -1);
        }

        ResourceRenderer.drawSprite(204, 0, 0, 0, 0);
        ResourceRenderer.drawText(g, 0, caption, 40, 16, 6);
    }

    /**
     * Draws one stat line: the label from labelIds[statId] on the left and, for most ids, its
     * value right-aligned at x 210; ids 3 and 10 show a label only.
     */
    private static void drawStatRow(Graphics g, int y, int statId) {
        ResourceRenderer.drawText(g, 1, Main.languageStrings[labelIds[statId]], 30, y, 6);

        switch (statId) {
            case 0:
                for (int i = 0; i < difficultyLevel + 1; i++) {
                    ResourceRenderer.drawSprite(13, 210 - ResourceRenderer.spriteDefs[13][3] / 2 - (ResourceRenderer.spriteDefs[13][3] + 1) * i - 1, y + ResourceRenderer.spriteDefs[13][3] / 2 - 1, 0, 0);
                }
                return;

            case 1:
                ResourceRenderer.drawText(g, 1, String.valueOf(score), 210, y, 10);
                return;

            case 2:
                // At difficulty 4 the threshold table holds 0, so "-" is drawn instead.
                if (difficultyLevel == 4) {
                    ResourceRenderer.drawText(g, 1, "-", 210, y, 10);
                } else {
                    ResourceRenderer.drawText(g, 1, String.valueOf(scoreThresholds[difficultyLevel]), 210, y, 10);
                }
                return;

            case 3:
            case 10:
            default:
                return;

            case 4:
                ResourceRenderer.drawText(g, 1, String.valueOf(hitCount), 210, y, 10);
                return;

            case 5:
                ResourceRenderer.drawText(g, 1, String.valueOf(missCount), 210, y, 10);
                return;

            case 6:
                // Example: 30 hits and 10 misses give 30 * 100 / 40 = 75%; any hits with no misses
                // give 100%, and no hits give 0%.
                accuracyPercent = 0;
                if (hitCount > 0) {
                    accuracyPercent = 100;
                    if (missCount > 0) {
                        accuracyPercent = hitCount * 100 / (missCount + hitCount);
                    }
                }
                ResourceRenderer.drawText(g, 1, new StringBuffer().append(accuracyPercent).append("%").toString(), 210, y, 10);
                return;

            case 7:
                ResourceRenderer.drawText(g, 1, String.valueOf(comboCount), 210, y, 10);
                return;

            case 8:
                ResourceRenderer.drawText(g, 1, String.valueOf(bonusCount), 210, y, 10);
                return;

            case 9:
                ResourceRenderer.drawText(g, 1, String.valueOf(streakCount), 210, y, 10);
                return;

            case 11:
                ResourceRenderer.drawText(g, 1, new StringBuffer().append(unlockedCount).append("/").append(9).toString(), 210, y, 10);
                return;

            case 12:
                ResourceRenderer.drawText(g, 1, new StringBuffer().append(clearedCount).append("/").append(levelTotal).toString(), 210, y, 10);
                return;

            case 13:
                // With five or more levels available every score threshold has been passed, so "-"
                // is shown.
                if (availableCount >= 5) {
                    ResourceRenderer.drawText(g, 1, "-", 210, y, 10);
                } else {
                    ResourceRenderer.drawText(g, 1, String.valueOf(unlockScores[availableCount]), 210, y, 10);
                }
                return;

            case 14:
                // Play time is live: savedPlayTime plus the time since startTime, frozen while
                // paused.
                if (!Main.ms_bPauseMenu) {
                    elapsedTime = System.currentTimeMillis() - startTime;
                    playTime = savedPlayTime + elapsedTime;
                }

                // Example: 3725000 ms gives 1 hour, 2 minutes and 5 seconds, drawn as "1:", "02:"
                // and "05" right-aligned at offsets measured from " 00" and " 00: 00".
                int secs = (int) (playTime % 60000L / 1000L);
                int mins = (int) (playTime % 3600000L / 60000L);
                int hours = (int) (playTime / 3600000L);
                String secStr = null;

                if (secs < 10) {
                    secStr = new StringBuffer().append("0").append(secs).toString();
                } else {
                    secStr = String.valueOf(secs);
                }

                ResourceRenderer.drawText(g, 1, secStr, 210, y, 10);

                String minStr;
                if (mins < 10) {
                    minStr = new StringBuffer().append("0").append(mins).append(":").toString();
                } else {
                    minStr = new StringBuffer().append(mins).append(":").toString();
                }

                ResourceRenderer.drawText(g, 1, minStr, 210 - ResourceRenderer.textWidth(1, " 00"), y, 10);
                ResourceRenderer.drawText(g, 1, new StringBuffer().append(hours).append(":").toString(), 210 - ResourceRenderer.textWidth(1, " 00: 00"), y, 10);
                return;
        }
    }

    /**
     * Routes input by priority: while paused only input 5 is checked, then the options overlay,
     * then the scripted dialog, then a pending help page; only when none of these applies does the
     * current mode get the keys. Each handled case returns so one key press acts once.
     */
    static void handleInput() {
        if (Main.ms_bPauseMenu) {
            if (Main.isActionPressed(5, true)) {
                Main.ms_bPauseMenu = false;
            }
            return;
        }

        if (overlayOpen) {
            handleOverlayInput();
            return;
        }

        if (dialogPage != -1) {
            if (!dialogOpen) {
                // Input 5 opens a two-entry confirm reel with entry 1 preselected, so an
                // accidental confirm keeps the dialog running.
                if (Main.isActionPressed(5, true)) {
                    WheelMenu.startList(yesNoFrames, 120, 130, 24, 0, yesNoFrames.length, 8, 65535, 1, 0, 0, 0, true);
                    WheelMenu.cursor = 1;
                    dialogOpen = true;
                    return;
                }

                if (Main.isActionPressed(4, true)) {
                    // First press reveals the whole line, the next one advances
                    if (dialogTick < Main.languageStrings[dialogFrames[dialogPage][dialogLine][0]].length() / 2) {
                        // Example: a 20-character line reveals fully once (dialogTick - 1) * 2
                        // reaches 20; setting dialogTick to 11 does that, and the next press
                        // advances.
                        dialogTick = Main.languageStrings[dialogFrames[dialogPage][dialogLine][0]].length() / 2 + 1;
                    } else {
                        dialogTick = 0;
                        dialogLine++;
                        if (dialogLine >= dialogFrames[dialogPage].length) {
                            dialogPage++;
                            dialogLine = 0;

                            if (dialogPage >= 3) {
                                dialogPage = -1;
                                DartsGame.showDialog = false;
                                return;
                            }

                            // Moving to dialog page 1 switches to the slot list, and page 2 starts
                            // mode 3 through Main.StartMode with DartsGame.showDialog set; update()
                            // then sees page 2 and sets exitRequested.
                            switch (dialogPage) {
                                case 1:
                                    changeMode(2);
                                    break;
                                case 2:
                                    DartsGame.showDialog = true;
                                    DartsGame.sceneIndex = 0;
                                    ScreenController.optionIndex = 0;
                                    Main.StartMode(3, -1, true, false, 9);
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            if (dialogPage == 1 && dialogLine == 4) {
                                textFrame = 40;
                                slideX = homeSlide;
                            } else {
                                textFrame = 39;
                            }
                        }
                    }

                    return;
                }
            } else {
                WheelMenu.update();

                if (WheelMenu.done) {
                    // Entry 0 ends the dialog and turns off every help page; if it was opened over
                    // the slot list, the hub is shown again.
                    if (WheelMenu.cursor == 0) {
                        dialogPage = -1;
                        exitRequested = true;
                        dialogOpen = false;
                        resetPages();

                        if (currentMode == 2) {
                            changeMode(-1);
                            return;
                        }
                    } else if (WheelMenu.cursor == 1) {
                        dialogOpen = false;
                        return;
                    }
                } else if (Main.isActionPressed(5, true)) {
                    dialogOpen = false;
                }
            }

            return;
        }

        if (hasPendingPage()) {
            handlePageInput();
            return;
        }

        switch (currentMode) {
            case -1:
                if (!cheatDone) {
                    // Each frame where none of the four checks matches the expected entry resets
                    // the count, so the sequence must be entered without any wrong step in
                    // between.
                    if ((Main.isActionPressed(0, false) && cheatCode[cheatIndex] == 0)
                            || (Main.isActionPressed(1, false) && cheatCode[cheatIndex] == 1)
                            || (Main.isActionPressed(2, false) && cheatCode[cheatIndex] == 2)
                            || (Main.isActionPressed(3, false) && cheatCode[cheatIndex] == 3)) {
                        cheatIndex++;
                    } else {
                        cheatIndex = 0;
                    }

                    // Completing the sequence unlocks every level at progress 0, sets the top
                    // difficulty, sets ScreenController.optionCount to 9 and saves; cheatDone
                    // stops the check from running again.
                    if (cheatIndex == cheatCode.length) {
                        int j = 0;
                        while (j < progress.length) {
                            progress[j] = 0;
                            ++j;
                        }
                        difficultyLevel = 4;
                        ScreenController.optionCount = 9;
                        ScreenController.allLevelsUnlocked = true;
                        cheatDone = true;
                        saveProgress();
                    }
                }

                if (bannerActive) {
                    if (Main.isActionPressed(4, true)) {
                        // Jumps the banner to its closing phase rather than removing it, so the
                        // shrink animation still plays.
                        tickerCount = 6000;
                        return;
                    }
                } else if (slideShown) {
                    if (Main.isActionPressed(4, true)) {
                        slideShown = false;
                        return;
                    }
                } else if (slideActive) {
                    if (titleIndex < menuTextIndex) {
                        if (Main.isActionPressed(4, true)) {
                            // If the line is not fully revealed, slideTime 1000 reveals it all at
                            // once; otherwise a yes/no reel opens and the slide moves to its
                            // question frame with the reveal restarting at 8.
                            if ((slideTime - 8 << 1) < Main.languageStrings[menuFrames[titleIndex][0]].length()) {
                                slideTime = 1000;
                                return;
                            }

                            WheelMenu.startList(yesNoFrames, 120, 116, ScreenController.rowSpacing, 0, yesNoFrames.length, 8, 65535, 1, 0, 0, 0, true);
                            WheelMenu.cursor = 0;
                            titleIndex = menuTextIndex;
                            slideTime = 8;
                            return;
                        }
                    } else if (titleIndex == menuTextIndex) {
                        WheelMenu.update();

                        if (WheelMenu.done) {
                            if (WheelMenu.cursor == 0) {
                                titleIndex = startIndex;
                                slideTime = 8;
                                return;
                            } else if (WheelMenu.cursor == 1) {
                                titleIndex = settingsIndex;
                                slideTime = 8;
                                return;
                            }
                        }
                    } else if (titleIndex == startIndex) {
                        if (Main.isActionPressed(4, true)) {
                            // Starting from the start prompt passes the speed value of the picked
                            // slide as the option index for mode 3.
                            ScreenController.optionIndex = speedValues[pickedIndex];
                            Main.StartMode(3, -1, true, false, 0);
                            screenReady = false;
                            slideActive = false;
                            pickedIndex = -1;
                            return;
                        }
                    } else if (titleIndex == settingsIndex) {
                        // Confirming the settings text moves the slide to its closing phase once.
                        if (Main.isActionPressed(4, true) && slideTime < 6000) {
                            slideTime = 6000;
                            GameCanvas.rightSoftKey = 5;
                            return;
                        }
                    }

                    return;
                } else if (!overlayOpen) {
                    if (Main.isActionPressed(4, true)) {
                        // Option 1 is skipped when hasEnoughItems is false; the other options map
                        // straight to modes 0, 2 and 3 through menuCursors.
                        if (menuCursors[menuSelection] == 1 && !hasEnoughItems) {
                            return;
                        }
                        changeMode(menuCursors[menuSelection]);
                    } else if (Main.isActionPressed(1, true)) {
                        // Modulo 4: +6 moves by 2, +5 by 1 and +7 back by 1; e.g. from 2, input 1
                        // gives 0, input 3 gives 3 and input 2 gives 1.
                        menuSelection = (menuSelection + 6) % 4;
                        menuTimer = 0;
                    } else if (Main.isActionPressed(3, true)) {
                        menuSelection = (menuSelection + 5) % 4;
                        menuTimer = 0;
                    } else if (Main.isActionPressed(0, true)) {
                        menuSelection = (menuSelection + 6) % 4;
                        menuTimer = 0;
                    } else if (Main.isActionPressed(2, true)) {
                        menuSelection = (menuSelection + 7) % 4;
                        menuTimer = 0;
                    } else if (Main.isActionPressed(5, true)) {
                        // The overlay has two entries, or three when vibration is available: first
                        // entry, optional vibration toggle, last entry.
                        submenuCount = 2;

                        if (GameCanvas.vibrateEnabled) {
                            submenuCount++;
                        }

                        short[][] items = new short[submenuCount][];
                        items[0] = submenuFrames[0];

                        if (GameCanvas.vibrateEnabled) {
                            items[submenuCount - 2] = submenuFrames[2];
                        }

                        items[submenuCount - 1] = submenuFrames[3];

                        // Centres the reel on y 130 at 24 pixels per row, shifted by
                        // DartsGame.rowHalfHeight.
                        WheelMenu.startList(items, 120, 130 - submenuCount * 24 / 2 + DartsGame.rowHalfHeight, 24, 0, submenuCount, 8, 65535, 1, 0, 0, 0, true);

                        if (GameCanvas.vibrateEnabled) {
                            // Reel position 0 shows vibration on and 1 shows it off, matching the
                            // read-back in handleOverlayInput.
                            WheelMenu.setSelection(submenuCount - 2, GameCanvas.vibrateSupported ? 0 : 1);
                        }

                        GameCanvas.leftSoftKey = 1;
                        GameCanvas.rightSoftKey = 2;
                        overlayOpen = true;
                    }
                }
                break;

            case 0:
                if (Main.isActionPressed(5, true)) {
                    changeMode(-1);
                }
                WheelMenu.update();

                if (WheelMenu.done) {
                    // Entry 0 opens the stats tabs (mode 4) and entry 1 the detail viewer (mode
                    // 5).
                    if (WheelMenu.cursor == 0) {
                        changeMode(4);
                        return;
                    }
                    if (WheelMenu.cursor == 1) {
                        changeMode(5);
                        return;
                    }
                }
                break;

            case 1:
                return;

            case 2:
                if (answerOpen) {
                    WheelMenu.update();

                    if (WheelMenu.done) {
                        if (WheelMenu.cursor == 0) {
                            // Confirming starts mode 3 with the slot number that the chosen list
                            // entry points to through slotState and slotOrder.
                            ScreenController.optionIndex = slotOrder[slotState[pendingSlot][1]];
                            Main.StartMode(3, -1, true, false, 0);
                            screenReady = false;
                            answerOpen = false;
                            WheelMenu.wheelMode = false;
                        } else if (WheelMenu.cursor == 1) {
                            // Declining clears the stopped flag and rebuilds the slot list, since
                            // the confirm reel replaced it in WheelMenu.
                            answerOpen = false;
                            WheelMenu.done = false;
                            submitSlots();
                        }
                    }

                    if (Main.isActionPressed(5, true)) {
                        answerOpen = false;
                        WheelMenu.done = false;
                        submitSlots();
                        return;
                    }
                } else {
                    WheelMenu.update();

                    if (WheelMenu.done) {
                        // The chosen entry is remembered before the confirm reel replaces the
                        // list.
                        pendingSlot = WheelMenu.cursor;
                        answerOpen = true;
                        WheelMenu.startList(yesNoFrames, 120, 202, ScreenController.rowSpacing, 0, yesNoFrames.length, 8, 65535, 1, 0, 0, 0, true);
                        WheelMenu.cursor = 0;
                        WheelMenu.footerText = Main.languageStrings[218];
                        return;
                    }

                    if (Main.isActionPressed(5, true)) {
                        changeMode(-1);
                    } else if (Main.isActionPressed(1, true)) {
                        selIndex++;
                        slotCursor++;

                        if (selIndex > 3) {
                            selIndex = 3;
                        }

                        // Moving past the last slot wraps to the top with the visible row back at
                        // 0.
                        if (slotCursor >= slotCount) {
                            slotCursor = 0;
                            selIndex = 0;
                        }
                    } else if (Main.isActionPressed(0, true)) {
                        selIndex--;
                        slotCursor--;

                        if (selIndex < 0) {
                            selIndex = 0;
                        }

                        // Moving above the first slot wraps to the last; e.g. with six slots
                        // slotCursor becomes 5 and the visible row 3, the bottom of the four
                        // visible rows.
                        if (slotCursor < 0) {
                            if (slotCount < 4) {
                                selIndex = slotCount - 1;
                            } else {
                                selIndex = 3;
                            }

                            slotCursor = slotCount - 1;
                        }
                    }
                }
                break;

            case 3:
                // Mode 3 handles its sub-states in order: ending, cleared-level confirm, story
                // lines, and finally the level list.
                if (endingActive) {
                    if (Main.isActionPressed(4, true)) {
                        restartGame();
                    }
                } else if (gameOverShown) {
                    if (Main.isActionPressed(5, true)) {
                        gameOverShown = false;
                        tickCount = 0;
                        choosingTrack = false;
                        submitProgress();
                    } else {
                        WheelMenu.update();

                        if (WheelMenu.done) {
                            if (WheelMenu.cursor == 0) {
                                ScreenController.optionIndex = 0;
                                // Replaying a cleared level starts mode 3 with option 0.
                                Main.StartMode(3, 0, true, true, 0);
                                screenReady = false;
                                choosingTrack = false;
                                gameOverShown = false;
                                tickCount = 0;
                            } else if (WheelMenu.cursor == 1) {
                                gameOverShown = false;
                                tickCount = 0;
                                choosingTrack = false;
                                submitProgress();
                            }
                        }
                    }
                } else if (choosingTrack) {
                    if (Main.isActionPressed(5, true)) {
                        choosingTrack = false;
                        submitProgress();
                    } else if (Main.isActionPressed(4, true)) {
                        String phrase = Main.languageStrings[pageSequences[activeLevel][trackIndex][0]];

                        // Same reveal rule as the dialog: the first press reveals the whole story
                        // line and the next advances; after the last line the ending drop starts
                        // from endingX 320.
                        if (trackTick < phrase.length() / 2) {
                            trackTick = phrase.length() / 2 + 1;
                            return;
                        }

                        trackIndex++;
                        trackTick = 0;

                        if (trackIndex >= pageSequences[activeLevel].length) {
                            endingX = 320;
                            endingY = 130;
                            endingActive = true;
                            choosingTrack = false;
                        }
                    }
                } else {
                    if (Main.isActionPressed(5, true)) {
                        changeMode(-1);
                    } else if (availableCount > 0) {
                        WheelMenu.update();

                        if (WheelMenu.done) {
                            activeLevel = (byte) WheelMenu.cursor;

                            // A level with progress 100 or more opens the replay confirm instead
                            // of its story.
                            if (progress[activeLevel] >= 100) {
                                WheelMenu.startList(yesNoFrames, 120, 195, 24, 0, yesNoFrames.length, 8, 65535, 1, 0, 0, 0, true);
                                WheelMenu.cursor = 0;
                                tickCount = 0;
                                gameOverShown = true;
                                choosingTrack = false;
                                return;
                            }

                            choosingTrack = true;
                            trackIndex = 0;
                            trackTick = 0;
                        }
                    }
                }
                break;

            case 4:
                if (Main.isActionPressed(3, true) || Main.isActionPressed(4, true)) {
                    // Adding optionCount before the modulo keeps the result non-negative; with
                    // three tabs, index 2 moves on to 0.
                    menuIndex = (menuIndex + 1 + optionCount) % optionCount;
                } else if (Main.isActionPressed(2, true)) {
                    menuIndex = (menuIndex - 1 + optionCount) % optionCount;
                } else if (Main.isActionPressed(5, true)) {
                    // Leaving the stats or detail view drops the cached images and returns to the
                    // mode 0 list.
                    ScreenController.clearCachedImages();
                    changeMode(0);
                }
                break;

            case 5:
                if (Main.isActionPressed(5, true)) {
                    ScreenController.clearCachedImages();
                    changeMode(0);
                } else if (Main.isActionPressed(2, true)) {
                    // Wraps over imageCount in both directions.
                    detailIndex = (byte) ((detailIndex - 1 + ScreenController.imageCount) % ScreenController.imageCount);
                } else if (Main.isActionPressed(3, true)) {
                    detailIndex = (byte) ((detailIndex + 1) % ScreenController.imageCount);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Selects a help page and restarts it at its first step with no text revealed.
     */
    static void setPage(int page) {
        sideScroll = 0;
        stepIndex = 0;
        currentPage = page;
    }

    /**
     * While no confirm reel is open, input 5 opens one (entry 1 preselected) and input 4 reveals
     * or advances the page text. Finishing a page disables it and saves. With the reel open, entry
     * 0 disables all pages, and closing the reel rebuilds the list of the current mode because the
     * reel replaced it in WheelMenu.
     */
    static void handlePageInput() {
        if (!showingHelp) {
            if (Main.isActionPressed(5, true)) {
                WheelMenu.startList(yesNoFrames, 120, 130, 24, 0, yesNoFrames.length, 8, 65535, 1, 0, 0, 0, true);
                WheelMenu.cursor = 1;
                showingHelp = true;
            } else {
                if (Main.isActionPressed(4, true)) {
                    // A press reveals the whole step when less than half its length in ticks has
                    // passed; the next press moves to the next step.
                    if (sideScroll < Main.languageStrings[pageFrameIds[currentPage][stepIndex][0]].length() / 2) {
                        sideScroll = Main.languageStrings[pageFrameIds[currentPage][stepIndex][0]].length() / 2 + 1;
                    } else {
                        sideScroll = 0;
                        stepIndex++;

                        if (currentPage == 1 && stepIndex == 3 && !Main.scoresEnabled) {
                            stepIndex += 2;
                        }

                        // Past the last step the page is turned off; anyEnabled is recomputed so
                        // the other pending pages and canSelect reflect the change.
                        if (stepIndex >= pageFrameIds[currentPage].length) {
                            pageUnlocked[currentPage] = false;
                            stepIndex = 0;
                            tickCount = 0;
                            saveProgress();
                            updateSelectable();

                            if (anyEnabled) {
                                return;
                            }
                        }
                    }
                }
            }
        } else if (showingHelp) {
            WheelMenu.update();

            if (WheelMenu.done) {
                if (WheelMenu.cursor == 0) {
                    resetPages();
                } else if (WheelMenu.cursor == 1) {
                    showingHelp = false;
                }
            } else if (Main.isActionPressed(5, true)) {
                showingHelp = false;
            }

            if (!showingHelp) {
                if (currentMode == 3) {
                    submitProgress();
                } else if (currentMode == 1) {
                    ResultScreen.goToMenu();
                } else if (currentMode == 2) {
                    submitSlots();
                }
            }
        }
    }

    /**
     * Turns every help page off at once and saves, so no further help banners appear this run.
     */
    private static void resetPages() {
        anyEnabled = false;

        for (int i = 0; i < pageUnlocked.length; i++) {
            pageUnlocked[i] = false;
        }

        showingHelp = false;
        saveProgress();
    }

    /**
     * Handles the options overlay: input 5 or entry 0 closes it, and the last entry leaves through
     * mode 1 after storing the play time so far in savedPlayTime. Moving onto the vibration entry
     * with a changed position toggles vibration and gives a 150 ms buzz when it is turned on.
     */
    static void handleOverlayInput() {
        if (Main.isActionPressed(5, true)) {
            GameCanvas.leftSoftKey = 1;
            GameCanvas.rightSoftKey = 5;
            overlayOpen = false;
            return;
        }

        WheelMenu.update();

        if (WheelMenu.done) {
            if (WheelMenu.cursor == 0) {
                GameCanvas.leftSoftKey = 1;
                GameCanvas.rightSoftKey = 5;
                overlayOpen = false;
            } else if (WheelMenu.cursor == submenuCount - 1) {
                Main.StartMode(1, 0, false, false, 0);
                screenReady = false;
                savedPlayTime += System.currentTimeMillis() - startTime;
            }
        } else if (WheelMenu.dirty && WheelMenu.cursor == submenuCount - 2
                && GameCanvas.vibrateEnabled) {
            GameCanvas.vibrateSupported = WheelMenu.rowSelection[submenuCount - 2] != 1;
            if (GameCanvas.vibrateSupported) {
                GameCanvas.vibrate(150);
            }
        }
    }

    private static void drawEnding(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 260);

        // Twelve 6-pixel bands every 5 pixels from y 98, each band a little brighter than the one
        // above.
        for (int i = 0; i < 12; i++) {
            g.setColor(i << 3, 50 + (i << 3), 100 + (i << 2));
            g.fillRect(0, 98 + i * 5, 240, 6);
        }

        ResourceRenderer.drawParticles(g, 98, 65, 4491468, 8, 40);
        ResourceRenderer.drawSprite(237, endingX, endingY, 0, ResourceRenderer.FLIP_X);

        GameCanvas.leftSoftKey = 4;
        GameCanvas.rightSoftKey = 0;
    }

    /**
     * Queues an unlock banner for a level and cancels any pending slide so the banner is shown
     * instead; boardRow stops at 7, so later entries overwrite the last row.
     */
    private static void recordLevel(int score, int levelIndex) {
        pickedIndex = -1;
        bannerQueue[boardRow][0] = 0;
        bannerQueue[boardRow][1] = (byte) levelIndex;

        if (boardRow < 7) {
            boardRow++;
        }
    }

    /**
     * Saves slots 0 and 2, and raises ScreenController.optionCount to unlockedCount, saving slot 1
     * as well when it changes.
     */
    static void saveProgress() {
        Main.saveSaveData(0);
        Main.saveSaveData(2);

        if (ScreenController.optionCount < unlockedCount) {
            ScreenController.optionCount = unlockedCount;
            Main.saveSaveData(1);
        }
    }
}
