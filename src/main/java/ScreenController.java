/*
 * Runs the game's front end as a state machine of numbered screens: splash images, loading, a
 * carousel main menu, text lists, an options grid, level pickers, name entry, story and credit
 * pages, and the ending sequence. All state sits in static fields, and a screen change is
 * requested by writing nextScreen. tickScreen applies a pending change through setScreen and then
 * runs the per-screen logic. paint draws the current screen and also advances some animation
 * state. handleHudInput reads keys and either edits this state or requests the next screen.
 * setScreen clears screenReady while it works, so paint draws nothing until a screen's setup has
 * finished.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every member is static, so the front-end state lives for the whole program run and is shared by
 * all screens.
 */
public final class ScreenController {

    /**
     * Id of the screen being shown; -1 after resetScreen until setScreen runs. It indexes
     * screenTitleIds, nextStateTable and subOptionTable, which all have one entry per screen id.
     */
    private static int screenState;
    /**
     * Requested screen id; tickScreen calls setScreen whenever this differs from screenState, and
     * setScreen then writes the same id to both.
     */
    private static int nextScreen;
    /**
     * Sum of Main.ms_iFrameTicks since the current screen was entered; setScreen resets it.
     */
    private static int elapsedTicks;
    /**
     * Logic ticks since the screen was entered; it drives text reveal, arrow wobble and the credit
     * scroll, and some input handlers overwrite it to skip or restart an animation.
     */
    private static int stateTicks;
    /**
     * Paint counter; paint increments it once per call, and setScreen, unpausing and name entry
     * reset it to restart partial redraws.
     */
    static int animFrame;
    /**
     * Screen to open when the carousel slide-out on screen 12 ends; paint copies it into
     * nextScreen.
     */
    private static int chosenScreen;
    /**
     * Frame countdown used by screen 23 (60 ticks) and also decremented by paint on screens 3, 12
     * and 13 while positive.
     */
    private static int countdown;
    /**
     * False while setScreen is setting up a screen, so paint returns without drawing
     * half-initialised state.
     */
    private static boolean screenReady;
    /**
     * Rows of the screen 7 list, filled during setup from resourceTable[7] depending on vibration
     * support.
     */
    private static short optionsMenu[][];
    /**
     * Language chosen on the language list; -1 means none has been chosen yet, which screen 20
     * uses to send the first start to that list.
     */
    static int selectedIndex;
    /**
     * Height of the title gradient band, read once from ResourceRenderer.spriteDefs[21][4] in the
     * static initialiser.
     */
    static int barHeight;
    /**
     * Sprite drawn at the top left by drawHud; screen 12 takes it from the carousel item that was
     * confirmed.
     */
    private static int hudSprite;
    /**
     * Slide progress for screens 3, 12 and 13: set to 256 on entry and halved on each paint, so it
     * reaches 0 after nine paints (256, 128, ..., 1, 0).
     */
    private static int transitionProgress;
    /**
     * Frame ticks accumulated on every screen except 4, 12 and 13; confirming a carousel item
     * resets it, and screen 16 checks it to decide whether to redraw its background.
     */
    private static int idleTicks;
    static int lastSelected;
    /**
     * Vertical distance between list rows; list setup sets it to 24 pixels and the yes/no lists
     * reuse it.
     */
    static int rowSpacing;
    private static int vibrateCount;
    /**
     * Text ids wrapped and revealed in the lower panel of screen 16.
     */
    private static short titleSprite[];
    /**
     * Number of values the first row of screen 6 cycles through; the value shown is text 83 +
     * optionIndex.
     */
    static byte optionCount;
    /**
     * When set on screen 17, one more level can be selected (imageCount - 1 instead of imageCount
     * - 2).
     */
    static boolean allLevelsUnlocked;
    static boolean visitedFlags[];
    static int optionIndex;
    /**
     * One or two players, cycled on screen 6; on screen 17 it chooses which star or text line is
     * shown and which flag is passed to Main.StartMode.
     */
    static int playerCount;
    /**
     * Cycled from 1 to 5 on screen 6 and wraps at both ends.
     */
    static int legsToWin;
    /**
     * Highlighted row on screen 6, from 0 to optionLabelCount - 1; the last row starts level
     * selection.
     */
    private static byte menuCursor;
    private static short optionLabels[];
    private static byte optionLabelCount;
    /**
     * Title text id for each screen id, or -1 for the screens whose paint never calls drawHud.
     */
    private static short screenTitleIds[];
    /**
     * Carousel entries; buildMenu always includes rows 0, 1, 3, 4 and 5, and includes row 2 and
     * row 6 only under their flags.
     */
    static final short menuTable[][];
    /**
     * Screen opened by each menuTable row, parallel to it; buildMenu copies the chosen ones into
     * menuIndices.
     */
    private static int menuTargetScreens[];
    /**
     * Sprite sets for the carousel: the seven-entry pair is used when the more-games entry is
     * present, and the six-entry pair otherwise.
     */
    private static short sprites[];
    private static short highlightSprites[];
    private static short idleSprites[];
    private static short idleHighlightSprites[];
    /**
     * Screen that the back action (action 5) leads to from each screen id; -1 marks screens whose
     * back action is not handled through this table.
     */
    private static short nextStateTable[];
    private static short subOptionTable[][];
    /**
     * Per screen id, the text ids of each list row passed to WheelMenu.startList; null for screens
     * without such a list.
     */
    private static short resourceTable[][][];
    /**
     * Set when the yes/no list on screen 15 picks its second row; screen 14 then opens
     * Main.moreGamesUrl instead of quitting.
     */
    private static boolean moreGamesRequested;
    /**
     * Number of rows or entries in the list or carousel being set up; screen 7 also uses it to
     * find the vibration row at itemCount - 2.
     */
    private static int itemCount;
    /**
     * Whether carousel row 2 is included; screen 0 setup sets it to true.
     */
    private static boolean hasExtraItem;
    /**
     * Text ids shown under the list on screen 5 while its first row is highlighted.
     */
    private static short cursorSprite[];
    /**
     * Two-row yes/no list used by screens 15 and 22.
     */
    private static short finishMenu[][];
    /**
     * Story page arrows, recomputed each tick from storyIndex; both are true on middle pages.
     */
    private static boolean canMoveUp;
    private static boolean canMoveDown;
    private static int storyIndex;
    private static short storyPages[][];
    private static boolean upArrowVisible;
    private static boolean downArrowVisible;
    private static int creditIndex;
    private static short creditPages[][];
    /**
     * Per-level pixel offsets subtracted when centring a level sprite inside its 60 by 60 tile in
     * cacheSpriteImage.
     */
    static final int spriteOffsets[][];
    /**
     * One row per level; its length sets imageCount, and column 4 gives the star count shown on
     * screen 17.
     */
    static final int imageInfo[][];
    static final int imageCount;
    /**
     * Per-level 60 by 60 tiles with their Graphics and the tint flag they were last drawn with;
     * cacheSpriteImage uses the flag to skip redrawing.
     */
    static Image cachedImages[];
    private static Graphics cachedGraphics[];
    private static byte cachedImageState[];
    /**
     * Levels picked in the upper and lower panes of screens 17 and 18; screen 17 starts the game
     * with selectedLevelAlt.
     */
    static byte selectedLevel;
    static byte selectedLevelAlt;
    /**
     * Sprite id shown for each level index on the level pickers.
     */
    static final int digitSprites[];
    /**
     * 0 when the upper pane of screen 17 has focus, 1 for the lower pane.
     */
    private static byte subMenuFocus;
    /**
     * Per-level heights, all set to 31 by the static initialiser.
     */
    private static int itemHeight[];
    /**
     * Three text ids per level, filled by the static initialiser, used for the level name lines.
     */
    static int letterIndexTriples[][];
    /**
     * 0 while the splash images run, 2 once the last one has been shown for its full time.
     */
    private static int startPhase;
    private static long splashStartTime;
    private static long currentTime;
    /**
     * Splash step from 0 to 2; steps 0 and 1 show plain splash sprites and step 2 shows the title
     * scene.
     */
    private static int splashIndex;
    private static int splashImageIds[];
    private static int splashBackgroundIds[];
    private static int splashColors[];
    private static int splashHalfWidth;
    private static int splashHalfHeight;
    /**
     * True until the splash sequence finishes; while it is set, resetScreen leads to screen 0
     * instead of screen 20.
     */
    private static boolean firstRun;
    /**
     * Set when the splash ends; while it is set the first pass goes to the language list, screen 1
     * hides its title and back key, and confirming on screen 1 leads to screen 3.
     */
    private static boolean retryFlag;
    /**
     * Name-entry characters: index 0 is a space and indexes 1 to 26 are 'A' to 'Z'.
     */
    private static char alphabet[];
    private static int arrowOffset;
    /**
     * Column being edited in name entry, from 0 to 7 with wraparound.
     */
    private static int nameCursor;
    /**
     * Signed count of ticks that action 0 (positive) or action 1 (negative) has been held on name
     * entry; it returns to 0 on release.
     */
    private static int scrollDelta;
    /**
     * Player name built on name entry and shown on screen 5 in quotes.
     */
    static String playerName;      //Player Name
    /**
     * Eight indexes into alphabet, one per name column.
     */
    private static int nameChars[];
    /**
     * Enables the second row and the name panel on screen 5.
     */
    static boolean bonusActive;
    /**
     * Reveal timer for the screen 5 panel; the list handlers reset it to 0 while no row is
     * confirmed.
     */
    private static int bonusTicks;
    private static int bonusHeight;
    private static int bonusY;
    private static String bonusTitle;
    /**
     * Offscreen panel built once on entering screen 5 with bonusActive; it is dropped whenever
     * screen 5 is left.
     */
    private static Graphics bonusGraphics;
    private static Image bonusImage;
    /**
     * When set, finishing the load on screen 20 leads to the ending (screen 21) instead of the
     * carousel.
     */
    public static boolean showEnding;
    /**
     * Ending step: 0 shows the first ending pages, 1 scrolls the credits, 2 shows the closing
     * pages.
     */
    private static byte finalPhase;
    private static byte finalTicks;
    private static byte finalPageIndex;
    /**
     * X position of sprite 39 as it slides in from the right on screens 16 and 21.
     */
    private static short panelX;
    /**
     * One text id per ending page; phase 0 shows pages 0 and 1, and phase 2 shows page 2 onward.
     */
    private static short endingSprites[][];
    /**
     * Screen id for each slot of the carousel built by buildMenu, so a slot can be mapped back to
     * its screen after optional rows have been skipped.
     */
    private static int menuIndices[];
    private static boolean quitFlag;

    /**
     * Returns to the front end: it clears screenState so the next tick always runs setup, then
     * either queues the splash on the first run or enters the loading screen directly.
     */
    static void resetScreen() {
        screenState = -1;
        Main.setFrameRate(Main.FPS_MENU);
        moreGamesRequested = false;

        // Before the splash has completed, only nextScreen is set; since screenState is -1, the
        // next tickScreen call runs setScreen(0).
        if (firstRun) {
            nextScreen = 0;
            return;
        }

        // Preset so the carousel slide-out has a valid target even before any item has been
        // confirmed.
        chosenScreen = 5;
        vibrateCount = 0;

        // Counts one when vibration is available; nothing else is counted.
        if (GameCanvas.vibrateEnabled) {
            vibrateCount++;
        }

        setScreen(20);
    }

    /**
     * Switches screens. It clears the per-screen counters, soft keys and current text, runs the
     * setup for screenId, and then publishes screenId in both nextScreen and screenState. Because
     * screenReady is false until the end, paint skips frames while setup runs. Some setups read
     * the previous screenState to place the cursor.
     */
    private static void setScreen(int screenId) {
        screenReady = false;
        // Captured before screenState changes so list setup can restore the cursor after returning
        // from screen 1 or screen 11.
        int previousState = screenState;
        elapsedTicks = 0;
        stateTicks = 0;
        animFrame = 0;
        GameCanvas.leftSoftKey = 0;
        GameCanvas.rightSoftKey = 0;
        ResourceRenderer.currentText = null;

        switch (screenId) {
            case 0:
                // Loads the splash and title resources and refreshes the cache before the splash
                // size is read from ResourceRenderer.imageCache below.
                ResourceRenderer.startLoad(new short[]{23, 5, 9, 49, 10, ResourceRenderer.spriteDefs[32][0], ResourceRenderer.spriteDefs[39][0], ResourceRenderer.spriteDefs[40][0], 21});
                ResourceRenderer.refreshCache();

                Main.setScreen((byte) 1);

                startPhase = 0;
                // Half sizes used by paint to centre the splash on (120, 130).
                splashHalfWidth = ((Image) ResourceRenderer.imageCache[splashImageIds[splashIndex]][0]).getWidth() / 2;
                splashHalfHeight = ((Image) ResourceRenderer.imageCache[splashImageIds[splashIndex]][0]).getHeight() / 2;
                // Display.vibrate(0) turns vibration off and returns whether the device supports
                // vibration control; the result decides whether screen 7 gets its vibration row.
                GameCanvas.vibrateEnabled = Main.display.vibrate(0);
                hasExtraItem = true;
                selectedIndex = -1;
                // Loads save slots 0, 2 and 1, in that order, while the splash is up.
                Main.loadSaveData(0);
                Main.loadSaveData(2);
                Main.loadSaveData(1);
                // Start of the first splash image's 2000 ms display period.
                splashStartTime = System.currentTimeMillis();

                break;

            case 1:
            case 2:
            case 5:
            case 7:
            case 9: {
                short menuItems[][] = null;
                itemCount = 0;

                // Screen 5 shows one row, or two rows when bonusActive is set.
                if (screenId == 5) {
                    menuItems = resourceTable[screenId];
                    itemCount = bonusActive ? 2 : 1;
                    bonusTicks = 0;
                    if (bonusActive) {

                        // Panel height is 16 + 4 * fontHeights[1]; with a 14-pixel font that is 72
                        // pixels.
                        bonusHeight = 17 + (-1 + 4 * ResourceRenderer.fontHeights[1]);

                        bonusTitle = "'" + playerName + "'";

                        // Built only once per visit; leaving screen 5 nulls bonusImage, so the
                        // next visit redraws it with the current playerName.
                        if (bonusImage == null) {

                            bonusImage = Image.createImage(240, bonusHeight);

                            bonusGraphics = bonusImage.getGraphics();

                            // Points the shared renderer Graphics at the offscreen panel; paint
                            // for screen 5 points it back at the screen Graphics.
                            ResourceRenderer.graphics = bonusGraphics;

                            // red gradient stripes behind the title line
                            int x = 0;
                            // Draws 21 overlapping 14-pixel stripes from right to left, with red
                            // rising by 11 every 12 pixels and clamped to 1..254, green and blue
                            // at half of that. For example, x = 120 gives level 110, drawn as
                            // (110, 55, 55) at x 108.
                            while (x <= 240) {
                                final int i = 11 * (x / 12);
                                int l = i;
                                if (i < 1) {
                                    l = 1;
                                }
                                if (l > 254) {
                                    l = 254;
                                }
                                bonusGraphics.setColor(l, l / 2, l / 2);
                                bonusGraphics.fillRect(228 - x, 0, 14, ResourceRenderer.fontHeights[1] + 8);
                                x += 12;
                            }


                            // Two-pixel light and dark edges along the top and bottom of the title
                            // band.
                            bonusGraphics.setColor(250, 130, 130);
                            bonusGraphics.fillRect(0, 0, 240, 1);
                            bonusGraphics.fillRect(0, ResourceRenderer.fontHeights[1] + 8 - 1, 240, 1);
                            bonusGraphics.setColor(191, 61, 61);
                            bonusGraphics.fillRect(0, 1, 240, 1);
                            bonusGraphics.fillRect(0, ResourceRenderer.fontHeights[1] + 8 - 2, 240, 1);

                            // Black body of the panel below the title band, ending with a grey
                            // bottom line.
                            bonusGraphics.setColor(0);
                            bonusGraphics.fillRect(0, ResourceRenderer.fontHeights[1] + 8, 240,
                                    bonusHeight - ResourceRenderer.fontHeights[1] - 8);

                            bonusGraphics.setColor(100, 100, 100);
                            bonusGraphics.fillRect(0, bonusHeight - 1, 240 - 1, 1);

                            // First text line is centred in the title band, and the name line sits
                            // one band height lower.
                            int nameY = 4 + ResourceRenderer.fontHeights[1] / 2;


                            ResourceRenderer.drawText(bonusGraphics, 1, Main.languageStrings[136], 120, nameY, 3);
                            nameY += ResourceRenderer.fontHeights[1] + 8;
                            ResourceRenderer.drawText(bonusGraphics, 1, bonusTitle, 120, nameY, 3);

                        }
                    }
                } else if (screenId == 7) {
                    // Screen 7 has the vibration row only when vibration is supported, plus the
                    // last row. With vibration, itemCount is 2 and optionsMenu[0] and
                    // optionsMenu[1] get resourceTable[7][1] and [7][2]; without it, only
                    // optionsMenu[0] gets [7][2].
                    itemCount = 0;
                    if (GameCanvas.vibrateEnabled) {
                        itemCount++;
                    }
                    itemCount++;
                    if (GameCanvas.vibrateEnabled) {
                        optionsMenu[itemCount - 2] = resourceTable[7][1];
                    }

                    optionsMenu[itemCount - 1] = resourceTable[7][2];
                } else {
                    // Other lists take every row from resourceTable: 5 rows for screen 1, 4 for
                    // screen 2, 2 for screen 9.
                    menuItems = resourceTable[screenId];
                    itemCount = menuItems.length;
                }

                rowSpacing = 24;
                // Centres the list block in the 212-pixel area below y = 27. For example, 5 rows
                // with a 14-pixel font give 24 * 4 + 14 = 110, so the first row sits at 27 + 51
                // plus the font baseline.
                int totalHeight = 24 * (itemCount - 1) + ResourceRenderer.fontHeights[1];

                int yPos = 27 + (212 - totalHeight) / 2 + ResourceRenderer.fontBaselines[1];

                if (screenId == 5) {
                    // On screen 5 the list moves up by half the panel height plus an 11-pixel gap
                    // so that list and panel are centred together, and the panel goes just below
                    // the list.
                    yPos -= (bonusHeight + 11) / 2;
                    bonusY = yPos + totalHeight + 11;
                }

                if (screenId == 15) {
                    yPos += 32;
                }

                lastSelected = 0;
                // Screen 7 is reached through tickScreen, where nextScreen already holds 7, so it
                // gets optionsMenu; the other list screens pass their resourceTable rows.
                WheelMenu.startList(nextScreen == 7 ? optionsMenu : menuItems, 120, yPos, rowSpacing, 0, itemCount, 8, 0xffff, 1, 0, 0, 0, true);

                if (screenId == 5 && bonusActive) {
                    // With the bonus panel active, the list opens on its second row.
                    WheelMenu.cursor = 1;
                } else if (screenId == 7) {
                    if (GameCanvas.vibrateEnabled) {
                        // Row value 0 means vibration on and 1 means off; tickScreen reads it back
                        // the same way when the row changes.
                        WheelMenu.setSelection(itemCount - 2, GameCanvas.vibrateSupported ? 0 : 1);
                    }
                    // Coming back from the language list puts the cursor on the last row of screen
                    // 7.
                    if (previousState == 1) {
                        WheelMenu.cursor = (byte) (itemCount - 1);
                    }
                } else if (previousState == 11) {
                    // Coming back from the credits puts the cursor on the second row.
                    WheelMenu.cursor = 1;
                }

                GameCanvas.leftSoftKey = 1;
                GameCanvas.rightSoftKey = 2;
                // During the first language choice the right soft key is hidden, matching
                // handleHudInput, which ignores back on screen 1 while retryFlag is set.
                if (retryFlag) {
                    GameCanvas.rightSoftKey = 0;
                }
                break;
            }

            case 3:
            case 13:
                if (screenId == 3) {
                    // Only screen 3 loads the carousel resources; screen 13 reuses what is already
                    // loaded. Both start the slide at 256 and rebuild the carousel.
                    ResourceRenderer.startLoad(new short[]{1, 23, 3, 4, 5, 58, 62, 21, 59, 76, 78, ResourceRenderer.spriteDefs[39][0]});

                    ResourceRenderer.refreshCache();
                }
                transitionProgress = 256;
                buildMenu();
                break;

            case 4:
                GameCanvas.leftSoftKey = 1;
                GameCanvas.rightSoftKey = 0;
                // Reaching the idle carousel ends the first-run path and resets the player count.
                retryFlag = false;
                playerCount = 1;
                buildMenu();
                break;

            case 6:
                menuCursor = 0;
                // Screen 6 opens on its first row with every option at its lowest value.
                itemCount = optionCount;
                optionIndex = 0;
                playerCount = 1;
                legsToWin = 1;
                GameCanvas.leftSoftKey = 1;
                GameCanvas.rightSoftKey = 2;
                break;
            case 10:
                // Story and credits start on their first page with the left soft key set to
                // advance.
                storyIndex = 0;
                GameCanvas.leftSoftKey = 4;
                GameCanvas.rightSoftKey = 2;
                break;
            case 11:
                creditIndex = 0;
                GameCanvas.leftSoftKey = 4;
                GameCanvas.rightSoftKey = 2;
                break;

            case 12:
                GameCanvas.leftSoftKey = 1;
                GameCanvas.rightSoftKey = 0;
                // Keeps the confirmed item's image for the HUD corner of the next screen.
                hudSprite = WheelMenu.itemImages[WheelMenu.cursor];

                // The target screen for the chosen carousel item is kept in chosenScreen; paint
                // switches to it when the slide-out ends.
                chosenScreen = menuIndices[WheelMenu.cursor];

                transitionProgress = 256;
                break;

            case 14:
                // Leaving with moreGamesRequested set opens the more-games link instead of quitting.
                if (moreGamesRequested) {
                    // Opening the link skips Main.ms_Main.quit(), so the program keeps running.
                    Main.openUrl(Main.moreGamesUrl);
                    break;
                }
                Main.ms_Main.quit();
                break;

            case 15:
                // Yes/no list centred at y = 130, with one row per entry of
                // HudOverlay.yesNoFrames.
                WheelMenu.startList(finishMenu, 120, 130, rowSpacing, 0, HudOverlay.yesNoFrames.length, 8, 0xffff, 1, 0, 0, 0, true);
                GameCanvas.leftSoftKey = 1;
                GameCanvas.rightSoftKey = 2;
                break;

            case 16:
                // The panel sprite starts off the right edge and paint slides it to x = 120.
                panelX = (short) (240 + ResourceRenderer.spriteDefs[39][5]);

                GameCanvas.leftSoftKey = 1;
                GameCanvas.rightSoftKey = 2;
                break;

            case 17:
            case 18:
                subMenuFocus = 0;
                selectedLevel = 0;
                selectedLevelAlt = 1;

                // Pre-renders every level tile in its flag-0 tint before the pickers draw.
                for (int i = 0; i < imageCount; i++) {
                    cacheSpriteImage(i, 0);
                }

                GameCanvas.leftSoftKey = 1;
                GameCanvas.rightSoftKey = 2;
                break;

            case 19:
                nameCursor = 0;
                GameCanvas.leftSoftKey = 0;
                GameCanvas.rightSoftKey = 2;
                for (int i = 0; i < 8; i++) {
                    // Every column starts at alphabet index 0, a space; the confirm soft key stays
                    // off until a letter is set.
                    nameChars[i] = 0;
                }
                break;

            case 20:
                // tickScreen waits on this flag and leaves the loading screen once it has been
                // cleared.
                ResourceRenderer.loadRequested = true;
                ResourceRenderer.startLoad(new short[]{1, 23, 3, 4, 5, 58, 62, 21, 59, 76, 78, ResourceRenderer.spriteDefs[39][0]});
                ResourceRenderer.refreshCache();
                break;

            case 21:
                GameCanvas.leftSoftKey = 4;
                GameCanvas.rightSoftKey = 0;
                finalPhase = 0;
                finalTicks = 0;
                finalPageIndex = 0;
                showEnding = false;
                firstRun = false;
                retryFlag = false;
                panelX = (short) (240 + ResourceRenderer.spriteDefs[39][3]);

                // Spawns particles every 6 pixels from y 0 to 258, which makes 44 of them. Each x
                // falls within 1..239 because nextInt() % 120 can be negative, and each colour
                // channel falls within 100..254.
                for (int y = 0; y < 260; y += 6) {
                    ResourceRenderer.spawnParticle(120 + GameCanvas.random.nextInt() % 120, y + (-5 + GameCanvas.random.nextInt() % 10), (byte) (GameCanvas.random.nextInt() % 2), (byte) 3, (byte) 2,
                            (byte) 2, (byte) 91, (100 + Math.abs(GameCanvas.random.nextInt() % 155) << 16) + (100 + Math.abs(GameCanvas.random.nextInt() % 155) << 8) +
                                    (100 + Math.abs(GameCanvas.random.nextInt() % 155)));
                }
                break;

            case 22:
                WheelMenu.startList(finishMenu, 120, 130, rowSpacing, 0, HudOverlay.yesNoFrames.length, 8, 0xffff, 1, 0, 0, 0, true);
                break;

            case 23:
                ResourceRenderer.startLoad(new short[]{23, 5, 11});
                ResourceRenderer.refreshCache();
                // Screen 23 stays for 60 ticks and then goes to the carousel intro.
                countdown = 60;
                break;

            default:
                break;
        }

        // Published last so that a request made during setup cannot leave nextScreen pointing at
        // another screen.
        nextScreen = screenId;
        screenState = screenId;
        screenReady = true;
    }

    /**
     * Builds the carousel from menuTable. Five rows are always present, and row 2 and row 6 are
     * added under their flags. For example, with both flags set there are 7 entries, and rows 0..6
     * map in order to menuTargetScreens. menuIndices keeps the screen for each built slot.
     */
    private static void buildMenu() {
        itemCount = menuTable.length - 2;
        if (Main.moreGamesAvailable)
            itemCount++;
        if (hasExtraItem)
            itemCount++;

        short items[][] = new short[itemCount][];
        menuIndices = new int[itemCount];
        int idx = 0;

        // Slots 0 and 1 are fixed; when row 2 is included, idx is 2 at this point, so its slot can
        // be written directly.
        menuIndices[0] = menuTargetScreens[0];
        items[idx++] = menuTable[0];
        menuIndices[1] = menuTargetScreens[1];
        items[idx++] = menuTable[1];
        if (hasExtraItem) {
            menuIndices[2] = menuTargetScreens[2];
            items[idx++] = menuTable[2];
        }
        menuIndices[idx] = menuTargetScreens[3];
        items[idx++] = menuTable[3];
        menuIndices[idx] = menuTargetScreens[4];
        items[idx++] = menuTable[4];
        menuIndices[idx] = menuTargetScreens[5];
        items[idx++] = menuTable[5];
        if (Main.moreGamesAvailable) {
            // idx is not incremented after the last entry because no further entry follows.
            menuIndices[idx] = menuTargetScreens[6];
            items[idx] = menuTable[6];
        }

        // The sprite arrays have 7 or 6 entries, matching whether the more-games entry is present.
        if (Main.moreGamesAvailable) {
            WheelMenu.startMenu(highlightSprites, sprites, 120, 195, 45, 0, 1, 0, 64, 39);
            return;
        }
        WheelMenu.startMenu(idleHighlightSprites, idleSprites, 120, 195, 45, 0, 1, 0, 64, 39);
    }

    /**
     * Draws the tile for level idx into a cached 60 by 60 image. It only redraws when the tile is
     * missing or was drawn with different flags. Flag 0 gives a blue-tinted tile with a light blue
     * border, and flag 1 gives a red tint with a light red border. The sprite for level idx is
     * spriteDefs[idx + 31].
     */
    static void cacheSpriteImage(int idx, int flags) {

        boolean rebuild = false;
        Object img = null;

        // An existing tile with another tint is redrawn in place, reusing its image and Graphics.
        if (cachedImages[idx] != null && cachedImageState[idx] != flags) {
            img = ResourceRenderer.getImage(ResourceRenderer.spriteDefs[idx + 31][0]);

            rebuild = true;
        }

        if (cachedImages[idx] == null) {
            img = ResourceRenderer.getImage(ResourceRenderer.spriteDefs[idx + 31][0]);
            cachedImages[idx] = Image.createImage(60, 60);
            cachedGraphics[idx] = cachedImages[idx].getGraphics();
            rebuild = true;
        }

        if (rebuild) {
            // Redirects the shared renderer Graphics to this tile while it is being drawn.
            ResourceRenderer.graphics = cachedGraphics[idx];

            // Eight 10-pixel bands of rising grey (i << 4, from 0 to 112), with 125 added to red
            // for flag 1 or to blue for flag 0; each band is 11 pixels high so that neighbouring
            // bands overlap. For example, band 3 with flag 0 is (48, 48, 173).
            for (int i = 0; i < 8; i++) {
                cachedGraphics[idx].setColor((i << 4) + ((flags == 1) ? 125 : 0),
                        (i << 4), (i << 4) + ((flags == 0) ? 125 : 0));
                cachedGraphics[idx].fillRect(0, 10 * i, 60, 11);
            }

            // Centres the sprite on (30, 30) by subtracting its sprite-definition offsets and the
            // per-level spriteOffsets.
            cachedGraphics[idx].drawImage((Image) img,
                    60 / 2 - ResourceRenderer.spriteDefs[idx + 31][1] - spriteOffsets[idx][0],
                    60 / 2 - ResourceRenderer.spriteDefs[idx + 31][2] - spriteOffsets[idx][1], 0);

            cachedGraphics[idx].setColor(flags == 0 ? 0xafafff : 0xffafaf);
            cachedGraphics[idx].drawRect(0, 0, 60 - 1, 60 - 1);

            cachedGraphics[idx].setColor(0x333333);
            // Paints the four corner pixels dark grey over the border.
            cachedGraphics[idx].fillRect(0, 0, 1, 1);
            cachedGraphics[idx].fillRect(60 - 1, 0, 1, 1);
            cachedGraphics[idx].fillRect(0, 60 - 1, 1, 1);
            cachedGraphics[idx].fillRect(60 - 1, 60 - 1, 1, 1);

            // Records the tint so the next call with the same flags returns without drawing.
            cachedImageState[idx] = (byte) flags;
        }
        img = null;
    }

    /**
     * Drops every tile so the next cacheSpriteImage call creates a fresh one; this runs when
     * screen 17 is left with the back action.
     */
    static void clearCachedImages() {
        for (int i = 0; i < imageCount; i++) {
            cachedImages[i] = null;
            cachedGraphics[i] = null;
        }
    }

    /**
     * Runs one logic tick. It does nothing while the pause menu is up. Otherwise it applies any
     * pending screen change, accumulates idle time, runs the current screen's logic, and then
     * advances the per-screen counters.
     */
    static void tickScreen() {

        if (Main.ms_bPauseMenu) {
            return;
        }

        // A change requested through nextScreen takes effect here, before this tick's logic, so
        // the new screen's logic first runs with stateTicks at 0.
        if (nextScreen != screenState) {
            setScreen(nextScreen);
        }

        // The carousel screens do not count as idle.
        if (screenState != 4 && screenState != 12 && screenState != 13) {
            idleTicks += Main.ms_iFrameTicks;
        }

        switch (screenState) {

            case 0:
                // After the last splash, the flags switch to the first-run path and resetScreen
                // enters the loading screen.
                if (startPhase == 2) {
                    firstRun = false;
                    retryFlag = true;
                    resetScreen();
                    return;
                }

                currentTime = System.currentTimeMillis();

                // Each splash step lasts 2000 ms; steps 0, 1 and 2 take about 6 seconds before
                // startPhase becomes 2.
                if (currentTime - splashStartTime > 2000L) {
                    if (splashIndex == 2) {
                        startPhase = 2;
                    } else {
                        splashStartTime = System.currentTimeMillis();
                        // Math.min keeps the index at 2 or below, so imageCache is never read past
                        // the third splash image.
                        splashIndex = Math.min(2, splashIndex + 1);
                        splashHalfWidth = ((Image) ResourceRenderer.imageCache[splashImageIds[splashIndex]][0]).getWidth() / 2;
                        splashHalfHeight = ((Image) ResourceRenderer.imageCache[splashImageIds[splashIndex]][0]).getHeight() / 2;
                    }
                }
                break;

            case 1:
            case 2:
            case 5:
            case 7:
            case 9:
            case 15: {
                int highlightIdx = 0;

                // A confirmed row is handled here, and its target comes from
                // subOptionTable[screenState][cursor].
                if (WheelMenu.done) {
                    if (screenState == 5) {
                        // On screen 5 the first row sets HudOverlay.resetPending, while the second
                        // clears it and starts mode 2 immediately; both drop the offscreen panel.
                        if (WheelMenu.cursor == 0) {
                            HudOverlay.resetPending = true;
                            bonusImage = null;
                            bonusGraphics = null;
                        }
                        if (WheelMenu.cursor == 1) {
                            HudOverlay.resetPending = false;

                            Main.StartMode(2, -1, true, false, 0);

                            bonusImage = null;
                            bonusGraphics = null;
                        }
                    } else if (screenState == 7) {
                        if (GameCanvas.vibrateEnabled) {
                            // Stores the vibration row choice and saves slot 2 whenever the list
                            // is confirmed.
                            GameCanvas.vibrateSupported = WheelMenu.rowSelection[itemCount - 2] == 0;

                            Main.saveSaveData(2);
                        }
                    }
                    // A -1 entry leaves the screen unchanged and clears WheelMenu.done, so the
                    // list keeps taking input. On screen 5 the first row leads to 22 with
                    // bonusActive and to 18 without it; the second row is -1.
                    if (subOptionTable[screenState][WheelMenu.cursor] != -1) {
                        if (screenState == 6) {
                            if (WheelMenu.cursor < optionCount) {
                                nextScreen = subOptionTable[screenState][WheelMenu.cursor];
                            } else {
                                subOptionTable[screenState][WheelMenu.cursor] = -1;
                            }
                        } else {
                            // After the first language pick, screen 1 continues to the carousel
                            // intro instead of its table entry.
                            if (screenState == 1 && retryFlag) {
                                nextScreen = 3;
                            } else {
                                if (screenState == 5) {
                                    if (bonusActive) {
                                        nextScreen = subOptionTable[screenState][WheelMenu.cursor];
                                    } else {
                                        nextScreen = 18;
                                    }
                                } else {
                                    nextScreen = subOptionTable[screenState][WheelMenu.cursor];
                                }
                            }
                        }
                    } else {
                        WheelMenu.done = false;
                    }
                } else if (WheelMenu.dirty) {
                    if (screenState == 7) {
                        if (GameCanvas.vibrateEnabled) {
                            GameCanvas.vibrateSupported = WheelMenu.rowSelection[itemCount - 2] == 0;
                            if (GameCanvas.vibrateSupported && WheelMenu.cursor == itemCount - 2) {
                                GameCanvas.vibrate(150);
                            }
                            Main.saveSaveData(2);
                        }
                    }
                    WheelMenu.dirty = false;
                }
                break;
            }

            case 4:
                // A confirmed carousel item starts the slide-out screen and restarts the idle
                // count.
                if (WheelMenu.done) {
                    nextScreen = 12;
                    idleTicks = 0;
                }
                break;

            case 10:
                // Arrows are hidden at the ends; a single-page list would take the first branch
                // and show only the down arrow.
                if (storyIndex == 0) {
                    canMoveUp = false;
                    canMoveDown = true;
                } else if (storyIndex == storyPages.length - 1) {
                    canMoveUp = true;
                    canMoveDown = false;

                } else {
                    canMoveUp = true;
                    canMoveDown = true;
                }
                break;
            case 11:
                if (creditIndex == 0) {
                    upArrowVisible = false;
                    downArrowVisible = true;

                } else if (creditIndex == creditPages.length - 1) {
                    upArrowVisible = true;
                    downArrowVisible = false;
                } else {
                    upArrowVisible = true;
                    downArrowVisible = true;
                }
                break;

            case 19: {

                // The right soft key blanks the current column; holding action 0 or action 1
                // counts up or down, and releasing both resets the count.
                if (GameCanvas.consumeSoftKey(2)) {
                    nameChars[nameCursor] = 0;
                } else if (Main.isActionPressed(0, false)) {
                    scrollDelta++;
                } else if (Main.isActionPressed(1, false)) {
                    scrollDelta--;
                } else {
                    scrollDelta = 0;
                }

                // single step on press, then auto-repeat every third tick while held
                if (scrollDelta == 1 || scrollDelta > 10 && stateTicks % 3 == 0) {
                    nameChars[nameCursor] = (byte) ((nameChars[nameCursor] + (alphabet.length - 1)) % alphabet.length);

                } else if (scrollDelta == -1 || scrollDelta < -10 && stateTicks % 3 == 0) {
                    nameChars[nameCursor] = (byte) ((nameChars[nameCursor] + 1) % alphabet.length);

                }

                // The confirm soft key is shown once any column holds a letter; the loop leaves i
                // at 8 only when all eight columns are spaces.
                int i = 0;
                while (i < 8) {
                    if (nameChars[i] != 0) {
                        GameCanvas.leftSoftKey = 1;
                        break;
                    }
                    i++;
                }

                // Turning the key back off also restarts animFrame, so paint redraws the whole
                // screen.
                if (i == 8 && GameCanvas.leftSoftKey == 1) {
                    GameCanvas.leftSoftKey = 0;
                    animFrame = 0;
                }
                break;
            }

            case 20:
                // Waits for the resource load started in setScreen to finish.
                if (!ResourceRenderer.loadRequested) {

                    if (retryFlag) {
                        // On the first start no language has been chosen yet, so it uses language
                        // 0 and opens the language list.
                        if (selectedIndex == -1) {
                            selectedIndex = 0;
                            Main.currentLanguage = 0;

                            Main.setScreen((byte) 0);
                            Main.setScreen((byte) 1);

                            nextScreen = 1;
                        } else {
                            Main.setScreen((byte) 1);
                            // Returning players go to the ending if it is pending, otherwise to
                            // the carousel intro.
                            nextScreen = showEnding ? 21 : 3;
                        }
                    } else {
                        Main.setScreen((byte) 1);
                        nextScreen = showEnding ? 21 : 3;
                    }
                }
                break;

            case 21:
                finalTicks++;
                GameCanvas.leftSoftKey = 4;
                GameCanvas.rightSoftKey = 0;
                if (finalPhase == 1) {

                    // Holding action 1 scrolls the credits five times as fast (4 extra ticks on
                    // top of the normal one).
                    if (Main.isActionPressed(1, false)) {
                        stateTicks = stateTicks + 4;
                    }

                    // Each credit page scrolls one 260-pixel screen height; with 8 pages, phase 2
                    // starts when stateTicks reaches 9 * 260 = 2340.
                    if (stateTicks / 260 > creditPages.length)
                    {
                        finalPhase = 2;
                        stateTicks = 0;
                    }
                }
                break;

            case 23:
                // Counts down the 60 ticks set on entry, then goes to the carousel intro.
                if (countdown == 0) {
                    nextScreen = 3;
                } else {
                    countdown--;
                }
                break;

            default:
                break;
        }

        // Advanced after the logic, so handlers above see the value from before this tick.
        elapsedTicks += Main.ms_iFrameTicks;
        stateTicks++;
    }

    /**
     * Tiles ground across up to five horizontal bands, 42 pixels apart from y = 27. Band b is 42 *
     * (cropHeight - 3b) / 10 pixels high, rounded down to an even number and capped at 42. Callers
     * pass 65535, so every band is a full 42 pixels and the bands cover y 27 to 236.
     */
    private static void drawProgressBars(Graphics g, int x, int y, int width, int cropHeight, int color) {
        int unused = 0;
        for (int bar = 0; bar < 5; bar++) {
            if (cropHeight - bar * 3 > 0) {
                int barHeightProcessed = 42 * (cropHeight - bar * 3) / 10;
                // Clears the lowest bit so band heights stay even.
                barHeightProcessed = barHeightProcessed >> 1 << 1;
                if (barHeightProcessed > 42) {
                    barHeightProcessed = 42;
                }
                ResourceRenderer.tileGround(g, -1, 27 + bar * 42, 242, barHeightProcessed);
            }
        }
    }

    /**
     * Draws the title band and the HUD corner sprite. It skips the title on the first language
     * list, and it skips the sprite on screen 2 and on that list.
     */
    private static void drawHud(Graphics g) {
        if (screenState != 1 || !retryFlag) {
            drawFade(g, 0, 0, 240, barHeight);

            // title text is revealed one character per tick
            int len = Math.min(stateTicks, Main.languageStrings[screenTitleIds[screenState]].length());

            // Requires screenTitleIds[screenState] to be a valid text id, which holds for every
            // screen that calls drawHud.
            ResourceRenderer.drawText(g, 0, Main.languageStrings[screenTitleIds[screenState]].substring(0, len), 63, 17, 2);
        }

        if (screenState != 2 && (screenState != 1 || !retryFlag)) {
            ResourceRenderer.drawSprite(hudSprite, 25, 26, 0, 0);
        }
    }

    private static void drawScrollBackground(Graphics g) {
        // Reveals one more list row every two ticks, up to the full list, and then resets the clip
        // to the full 240 by 260 area.
        int iVisibleRows = Math.min(stateTicks / 2, WheelMenu.menuData.length);
        WheelMenu.draw(g, iVisibleRows);
        g.setClip(0, 0, 240, 260);
    }

    /**
     * Draws 11 bands of 21 pixels from the bottom up, with blue falling from 160 by 160/12 per
     * band (the top band, j = 10, is 27 at y 29). The remaining strip 0..28 is filled black. The
     * loading screen is not drawn over.
     */
    static void drawBackground(Graphics g) {
        int v2 = 239;

        if (screenState != 20) {
            for (int j = 0; j < 11; j++) {
                g.setColor(0, 0, 160 - j * 160 / 12);
                g.fillRect(0, v2, 240, 21);
                v2 -= 21;
            }
            g.setColor(0x000000);
            g.fillRect(0, 0, 240, v2 + 21);
        }
    }

    /**
     * The gradient always spans 240 pixels, and factor becomes its height in rows.
     */
    static void drawFade(Graphics g, int x, int y, int w, int factor) {
        fillGradient(g, x, y, 240, factor);
    }

    /**
     * Fills h one-pixel rows, blending from 0xccff towards 0x122f with a parameter that grows by
     * 256 / h per row; for example, h = 32 steps by 8, from 0 to 248. h must be positive, since
     * 256 / 0 throws ArithmeticException.
     */
    static void fillGradient(Graphics g, int x, int y, int w, int h) {
        int newH = 256 / h;
        int j = 0;

        for (int i = 0; i < h; i++) {
            g.setColor(ResourceRenderer.blendColor(0xccff, 0x122f, j));

            g.fillRect(x, y + i, w, 1);
            j += newH;
        }
    }

    /**
     * Draws the current screen. Some screens also advance animation or state here: the slide
     * transition, countdown, panel slides, reveal timers, particles and soft keys. Such changes
     * therefore run once per paint rather than once per tick. animFrame is incremented at the end
     * of every paint that draws.
     */
    static void paint(Graphics g) {

        if (!screenReady) {
            return;
        }

        switch (screenState) {
            case 0:
                // Splash steps 0 and 1 fill the screen with their colour and centre their sprite;
                // step 2 draws the title scene on the gradient background.
                if (splashIndex < 2) {
                    g.setColor(splashColors[splashIndex]);
                    g.fillRect(0, 0, 240, 260);

                    ResourceRenderer.drawSprite(splashBackgroundIds[splashIndex], 120 - splashHalfWidth, 130 - splashHalfHeight, 0, 0);
                } else {
                    drawBackground(g);

                    ResourceRenderer.drawSprite(32, 60, 172, 0, 0);
                    ResourceRenderer.drawSprite(40, 180, 172, 0, 0);
                    ResourceRenderer.drawSprite(39, 120, 172, 0, 0);
                    ResourceRenderer.drawSprite(75, 120, 260 - ResourceRenderer.spriteDefs[75][4] - 6, 0, 0);
                }

                g.drawString(" ", 0, 0, 0);
                break;

            case 1:
            case 7:
            case 9:
                drawBackground(g);
                drawScrollBackground(g);
                drawHud(g);
                break;

            case 2:
                drawBackground(g);
                drawScrollBackground(g);
                drawHud(g);
                ResourceRenderer.drawText(g, 0, Main.languageStrings[165], 120, 13, 3);
                break;

            case 3:
            case 12:
            case 13: {
                // While the countdown runs, sprite 59 is drawn before the background, so the
                // background covers it.
                if (countdown > 0) {
                    countdown--;
                    ResourceRenderer.drawSprite(59, 120 - splashHalfWidth, 130 - splashHalfHeight, 0, 0);
                }

                drawBackground(g);

                // Screen 12 slides out (step falls from 256) and screens 3 and 13 slide in (step
                // rises from 0), with offset 64 * (256 - step) / 256. For example, the first paint
                // of screen 13 has step 0 and offset 64, so sprite 75 is at x 312; the next has
                // step 128 and offset 32, so it is at x 216.
                int step = screenState == 12 ? transitionProgress : 256 - transitionProgress;
                int slideOffset = 64 * (256 - step) / 256;

                // Halving here ties the transition length to paints: nine paints from 256 down to
                // 0.
                transitionProgress >>= 1;

                // When the slide ends, screen 12 opens the stored target and the intro screens
                // open the idle carousel, with the carousel scroll reset.
                if (transitionProgress <= 0) {

                    if (screenState == 12) {
                        nextScreen = chosenScreen;
                    } else {
                        nextScreen = 4;
                    }
                    transitionProgress = 0;
                    WheelMenu.scrollOffset = 0;
                }

                if (screenState != 3) {
                    // On screens 12 and 13 the title band slides left along with the transition,
                    // by step * 240 / 256 pixels.
                    drawFade(g, -(step * 240) / 256, 0, 240, barHeight);
                }

                ResourceRenderer.drawSprite(75, 120 + slideOffset * 3, 13, 0, 0);
                if (screenState == 3) {
                    WheelMenu.draw(g, 0);
                }
                break;
            }

            case 4:
                drawBackground(g);
                ResourceRenderer.drawSprite(75, 120, 13, 0, 0);
                WheelMenu.draw(g, -1);
                // The soft keys are set on every paint, so the carousel always shows confirm and
                // no back key.
                GameCanvas.leftSoftKey = 1;
                GameCanvas.rightSoftKey = 0;
                break;

            case 5:
                drawBackground(g);
                // Points the shared renderer Graphics back at the screen after the offscreen panel
                // was built in setup.
                ResourceRenderer.graphics = g;
                drawScrollBackground(g);
                drawHud(g);

                if (bonusActive) {
                    bonusTicks++;

                    if (WheelMenu.cursor == 0) {
                        // Row 0 reveals the cursorSprite text at twice the tick rate.
                        ResourceRenderer.drawWrappedText(g, cursorSprite, 12, bonusY - 1, 216, 1, ResourceRenderer.fontHeights[1] - 2, 20, bonusTicks << 1);
                        break;
                    }
                    if (WheelMenu.cursor == 1 && bonusImage != null) {
                        // On row 1 bonusTicks rises twice per paint, so the panel starts unrolling
                        // after the eighth tick.
                        bonusTicks++;

                        if (bonusTicks >= 8) {
                            // the panel unrolls downwards over time
                            int clipHeight = bonusTicks - 7 << 3;
                            g.setClip(0, bonusY - 1, 240, Math.min(clipHeight, bonusHeight + 1));
                            int nameY = bonusY + 20;


                            ResourceRenderer.drawText(g, 1, Main.languageStrings[136], 120, nameY, 3);

                            nameY += ResourceRenderer.fontHeights[1] + 8;
                            ResourceRenderer.drawText(g, 1, bonusTitle, 120, nameY, 3);

                            short starWidth = ResourceRenderer.spriteDefs[13][3];
                            // Draws difficultyLevel + 1 star sprites from x = 120 -
                            // difficultyLevel * starWidth / 2, and only once the clip has revealed
                            // their row.
                            int starX = 120 - HudOverlay.difficultyLevel * starWidth / 2;
                            int starY = nameY - 10 + ResourceRenderer.fontHeights[1] * 3 + starWidth / 2 +
                                    ResourceRenderer.fontHeights[1] / 2;

                            if (starY < bonusY - 1 + clipHeight) {
                                for (int i = 0; i < HudOverlay.difficultyLevel + 1; i++) {
                                    ResourceRenderer.drawSprite(13, starX + i * starWidth, starY, 0, 0);
                                }
                            }
                        }

                        // Restores the full clip after the panel.
                        g.setClip(0, 0, 240, 260);
                    }
                }

                break;

            case 6: {
                int optionBoxHeight = 35;
                // Four 35-pixel rows centred on y = 130, so the first row starts at 60. The last
                // (start) row is drawn 14 pixels lower, at 186, and gets no highlight bar.
                int optionBoxY = 130 - (optionBoxHeight * optionLabelCount) / 2;

                int selectorBarY1 = optionBoxY + (optionLabelCount - 1) * optionBoxHeight + 14 + 7;
                int selectorBarY2 = 0;

                HudOverlay.drawGradientBackground(g);

                drawHud(g);

                int selectorY;

                if (menuCursor == optionLabelCount - 1) {
                    selectorY = selectorBarY1;
                } else {
                    selectorY = optionBoxY + menuCursor * optionBoxHeight + 7 + 1;
                }

                // The ring marker and the highlight bar follow menuCursor.
                WheelMenu.drawRing(g, selectorY);

                if (selectorY != selectorBarY1) {
                    g.setColor(0x73ff);
                    g.fillRect(0, selectorY + 9, 240, 12);
                }

                // Option labels are drawn at x 48, and the last label is centred at x 120.
                for (int i = 0; i < optionLabelCount - 1; i++) {
                    ResourceRenderer.drawText(g, 1, Main.languageStrings[optionLabels[i]], 48, optionBoxY + optionBoxHeight * i + 7 + 1, 6);
                }
                ResourceRenderer.drawText(g, 1, Main.languageStrings[optionLabels[optionLabelCount - 1]], 120,
                        optionBoxY + optionBoxHeight * (optionLabelCount - 1) + 14 + 7, 3);

                int valueIndex = 0;
                // Current values of the first three rows: the first option's text, the player
                // count and the legs count.
                ResourceRenderer.drawText(g, 1, Main.languageStrings[83 + optionIndex], 212, optionBoxY + 21, 10);
                ResourceRenderer.drawText(g, 1, String.valueOf(playerCount), 212, optionBoxY + optionBoxHeight + 21, 10);
                ResourceRenderer.drawText(g, 1, String.valueOf(legsToWin), 212, optionBoxY + (optionBoxHeight * 2) + 21, 10);

                String valueText = "";

                if (menuCursor == 0) {
                    valueText = Main.languageStrings[83 + optionIndex];
                } else if (menuCursor == 1) {
                    valueText = String.valueOf(playerCount);
                } else if (menuCursor == 2) {
                    valueText = String.valueOf(legsToWin);
                }

                int arrowY = optionBoxY + menuCursor * optionBoxHeight + 21;
                // Rows 0 to 2 get two triangles made of vertical lines that grow by 2 pixels each,
                // placed on either side of the value text. Both bob by Main.ms_iFrame / 2 modulo
                // half the font height.
                if (menuCursor < 3) {
                    // animated arrows on both sides of the current value
                    for (int i = 0; i < ResourceRenderer.fontHeights[1] / 3; i++) {
                        g.setColor(16777215);

                        g.fillRect(i + 212 - ResourceRenderer.fontHeights[0] / 2 - ResourceRenderer.textWidth(1, valueText) -
                                Main.ms_iFrame / 2 % (ResourceRenderer.fontHeights[0] / 2), arrowY - i, 1, i << 1);
                        g.fillRect(212 - i + ResourceRenderer.fontHeights[0] / 2 + Main.ms_iFrame / 2 % (ResourceRenderer.fontHeights[0] / 2),
                                arrowY - i, 1, i << 1);
                    }
                }

                break;
            }

            case 10: {
                drawBackground(g);

                drawProgressBars(g, -1, 27, 241, 65535, 0xaa000000);
                drawHud(g);

                // Arrow wobble from 0 to 3 pixels, changing every 4 ticks.
                int variablePosition = (stateTicks >> 2) % 4;

                if (canMoveUp) {
                    ResourceRenderer.drawSprite(18, 8 - variablePosition, 130, 0, 0);
                }

                if (canMoveDown) {
                    ResourceRenderer.drawSprite(19, 232 + variablePosition, 130, 0, 0);
                }


                ResourceRenderer.drawWrappedText(g, storyPages[storyIndex], 23, 62, 201, 1, 14, 64, 1000);

                // The advance soft key is hidden on the last page, where the handler would not
                // move anyway.
                if (storyIndex == storyPages.length - 1) {
                    GameCanvas.leftSoftKey = 0;
                } else {
                    GameCanvas.leftSoftKey = 4;
                }

                GameCanvas.rightSoftKey = 2;

                break;
            }

            case 11: {
                drawBackground(g);

                drawProgressBars(g, -1, 27, 241, 65535, 0xaa000000);
                drawHud(g);

                int variablePosition = (stateTicks >> 2) % 4;

                if (upArrowVisible) {
                    ResourceRenderer.drawSprite(18, 8 - variablePosition, 150, 0, 0);
                }

                if (downArrowVisible) {
                    ResourceRenderer.drawSprite(19, 232 + variablePosition, 150, 0, 0);
                }

                // Centres the page's lines, which are 14 pixels apart, on y = 130; a 3-line page
                // starts at 109.
                int textY = 130 - 14 * creditPages[creditIndex].length / 2;

                for (int i = 0; i < creditPages[creditIndex].length; i++) {
                    ResourceRenderer.drawText(g, 1, Main.languageStrings[creditPages[creditIndex][i]], 120, textY + i * 14, 17);
                }

                if (creditIndex == creditPages.length - 1) {
                    GameCanvas.leftSoftKey = 0;

                } else {
                    GameCanvas.leftSoftKey = 4;
                }

                GameCanvas.rightSoftKey = 2;
                break;
            }

            case 15:
                drawBackground(g);
                ResourceRenderer.graphics = g;
                drawScrollBackground(g);
                drawHud(g);

                // Question text under the yes/no list.
                ResourceRenderer.drawWrappedText(g, new short[]{343}, 120, 65, 192, 1, ResourceRenderer.fontHeights[1], 3, 1000);
                break;

            case 16: {

                // The background is drawn only while animFrame is at most 2, so after the first
                // three paints only the HUD and panel are redrawn over what is already on screen;
                // a short idle count keeps animFrame at 0 so the full redraw continues.
                if (idleTicks < 20) {
                    animFrame = 0;
                }

                if (animFrame <= 2) {
                    drawBackground(g);
                    drawProgressBars(g, -1, 27, 241, 65535, 0xaa000000);

                }

                drawHud(g);
                int unused = 0;

                // Height of the black text panel that starts at y 151.
                int rightFlap = 109 - ResourceRenderer.fontHeights[0];
                // Each paint moves the panel a third of the remaining distance plus one pixel, so
                // it lands exactly on 120; for example, 300 becomes 239, then 199.
                if (panelX > 120) {
                    panelX = (short) (panelX - ((panelX - 120) / 3 + 1));
                }

                ResourceRenderer.drawSprite(39, panelX, 151, 0, 0);
                g.setColor(0);
                g.fillRect(0, 151, 240, rightFlap);


                g.setColor(0x48b8ff);
                g.fillRect(0, 151, 240, 1);
                g.fillRect(0, 151 + rightFlap - 1, 240, 1);

                // Vertically centres the wrapped text using ResourceRenderer.lineCount, revealing
                // it at twice the tick rate.
                ResourceRenderer.drawWrappedText(g, titleSprite, 12, 151 + rightFlap / 2 - (ResourceRenderer.lineCount - 1) *
                        (ResourceRenderer.fontHeights[1] - 2) / 2, 216, 1, ResourceRenderer.fontHeights[1] - 2, 6, stateTicks - 1 << 1);
                break;
            }

            case 17:
            case 18: {
                // The shown maximum is imageCount - 1 (9) on screen 17 when all levels are
                // unlocked, and imageCount - 2 (8) otherwise.
                int maxLevelNum = screenState == 17 && allLevelsUnlocked ? imageCount - 1 : imageCount - 2;

                HudOverlay.drawGradientBackground(g);

                drawHud(g);

                // Screen 18 has one pane and screen 17 has two panes.
                int xSpace = 1;
                if (screenState == 17) {
                    xSpace = 2;
                }

                int lvlY;

                if (xSpace == 1) {
                    lvlY = 92;
                    ResourceRenderer.tileGround(g, 0, 87, 240, 86);
                } else {
                    lvlY = 53;

                    ResourceRenderer.tileGround(g, -1, 53, 241, 77);
                    ResourceRenderer.tileGround(g, -1, 143, 241, 77);
                }

                Object unusedObject = null;
                String playerLabel;

                // The player label suffix depends on Main.currentLanguage; texts[131] must have
                // at least two characters.
                if (Main.currentLanguage == 4) {
                    playerLabel = Main.languageStrings[131].substring(0, Main.languageStrings[131].length() - 2);
                } else if (Main.currentLanguage == 3) {
                    playerLabel = Main.languageStrings[131].substring(0, Main.languageStrings[131].length());
                } else if (Main.currentLanguage == 2) {
                    playerLabel = Main.languageStrings[131].substring(0, Main.languageStrings[131].length() - 1) + "e";
                } else {
                    playerLabel = Main.languageStrings[131].substring(0, Main.languageStrings[131].length() - 1);
                }

                drawBorderedGradient(g, -1, lvlY, 241, 77, 1);

                int unused = 0;
                int rowY = xSpace == 1 ? 99 : 64;

                // Upper pane: the level's digit sprite and "n/max" text, with wobbling arrows when
                // it has focus.
                ResourceRenderer.drawSprite(digitSprites[selectedLevel], 60, rowY + 11, 0, 0);
                ResourceRenderer.drawText(g, 1, "" + (selectedLevel + 1) + "/" + maxLevelNum, 60, rowY + 60 + 1, 17);

                if (subMenuFocus == 0) {
                    ResourceRenderer.drawSprite(18, 18 - Main.ms_iFrame / 3 % 5, rowY + 30, 0, 0);
                    ResourceRenderer.drawSprite(19, 102 + Main.ms_iFrame / 3 % 5, rowY + 30, 0, 0);
                }


                rowY++;
                ResourceRenderer.drawText(g, 0, playerLabel + " 1:", 180, rowY, 17);
                rowY += 26;

                // The first and third texts of the level form one line, and the second text goes
                // below it.
                ResourceRenderer.drawText(g, 1, (Main.languageStrings[letterIndexTriples[selectedLevel][0]] + " " +
                        Main.languageStrings[letterIndexTriples[selectedLevel][2]]), 180, rowY, 17);
                rowY += 14;

                ResourceRenderer.drawText(g, 1, Main.languageStrings[letterIndexTriples[selectedLevel][1]], 175, rowY, 17);

                if (xSpace == 2) {
                    drawBorderedGradient(g, -1, 143, 241, 77, 1);
                    ResourceRenderer.drawSprite(digitSprites[selectedLevelAlt], 180, 161, 0, 0);
                    ResourceRenderer.drawText(g, 1, "" + (selectedLevelAlt + 1) + "/" + maxLevelNum, 180, 211, 17);

                    if (subMenuFocus != 0) {
                        ResourceRenderer.drawSprite(18, 138 - Main.ms_iFrame / 3 % 5, 180, 0, 0);
                        ResourceRenderer.drawSprite(19, 222 + Main.ms_iFrame / 3 % 5, 180, 0, 0);
                    }

                    ResourceRenderer.drawText(g, 0, playerLabel + " 2:", 60, 151, 17);

                    ResourceRenderer.drawText(g, 1, Main.languageStrings[letterIndexTriples[selectedLevelAlt][0]] + " " +
                            Main.languageStrings[letterIndexTriples[selectedLevelAlt][2]], 60, 177, 17);

                    // playerCount 1 shows stars for the level from imageInfo column 4; the value 6
                    // shows one special sprite instead.
                    if (playerCount != 1) {
                        ResourceRenderer.drawText(g, 1, Main.languageStrings[letterIndexTriples[selectedLevelAlt][1]], 60, 191, 17);

                    } else if (imageInfo[selectedLevelAlt][4] == 6) {
                        ResourceRenderer.drawSprite(14, 60, 205, 0, 0);
                    } else {
                        short starWidth = ResourceRenderer.spriteDefs[13][3];
                        // Centres the stars on x 60: x = 60 + starWidth / 2 - count * starWidth /
                        // 2; with 4 stars 12 pixels wide they start at 42.
                        int x = 60 + (starWidth / 2 - imageInfo[selectedLevelAlt][4] * starWidth / 2);
                        for (int i = 0; i < imageInfo[selectedLevelAlt][4]; i++) {
                            ResourceRenderer.drawSprite(13, x + starWidth * i, 205, 0, 0);
                        }
                    }

                    int barCount = 0;
                    // Tiles ground over the pane that does not have focus: the lower pane when
                    // focus is 0, the upper pane when it is 1.
                    if (subMenuFocus == 0) {
                        ResourceRenderer.tileGround(g, -1, 133, 241, 87);
                        break;
                    }
                    if (subMenuFocus == 1) {
                        ResourceRenderer.tileGround(g, -1, 43, 241, 87);
                    }
                }
                break;
            }

            case 19: {
                g.setClip(0, 0, 240, 260);

                HudOverlay.drawGradientBackground(g);

                // After the first three paints only the name strip is redrawn.
                if (animFrame <= 2) {
                    g.setClip(0, 0, 240, 260);
                } else {
                    g.setClip(0, 87, 240, 86);
                }

                ResourceRenderer.tileGround(g, 0, 87, 240, 86);

                drawHud(g);
                drawBorderedGradient(g, 0, 87, 240, 92, 1);


                // The up and down markers above and below the current column blink off on one
                // paint in six.
                if (Main.ms_iFrame % 6 != 1) {
                    ResourceRenderer.drawSprite(16, 36 + 24 * nameCursor, 133 - arrowOffset, 0, 0);
                }

                if (Main.ms_iFrame % 6 != 1) {
                    ResourceRenderer.drawSprite(17, 36 + 24 * nameCursor, 133 + arrowOffset, 0, 0);
                }

                g.setColor(0xffffff);

                // Each column gets an underline as wide as a 'W', 24 pixels apart from x 37.
                int charWidth = ResourceRenderer.textWidth(0, "W");
                for (int i = 0; i < 8; i++) {
                    ResourceRenderer.drawText(g, 0, String.valueOf(alphabet[nameChars[i]]), 37 + i * 24, 133, 3);
                    g.fillRect(37 + i * 24 - charWidth / 2, 133 + ResourceRenderer.fontHeights[0] / 2 + 1, charWidth, 1);
                }

                g.setClip(0, 0, 240, 260);
                break;
            }

            case 21:
                drawBackground(g);
                // Adds one particle above the top edge on each paint, with the same colour ranges
                // as at setup.
                ResourceRenderer.spawnParticle(120 + GameCanvas.random.nextInt() % 120, -20 + GameCanvas.random.nextInt() % 15, (byte) (GameCanvas.random.nextInt() % 2), (byte) 3, (byte) 2, (byte) 2, (byte) 91, (100 + Math.abs(GameCanvas.random.nextInt() % 155) << 16) + (100 + Math.abs(GameCanvas.random.nextInt() % 155) << 8) + (100 + Math.abs(GameCanvas.random.nextInt() %
                        155)));
                ResourceRenderer.drawParticles(g, 1);
                if (finalPhase == 0) {
                    ResourceRenderer.drawText(g, 0, Main.languageStrings[281], 120, ResourceRenderer.fontHeights[0], 3);
                    // While the panel is sliding towards x 208, finalTicks stays at 0.
                    if (panelX > 208) {
                        panelX = (short) (panelX - ((panelX - 208) / 3 + 1));
                        finalTicks = 0;
                    }
                    ResourceRenderer.tileImage(g, 0, 86, 240, 86);
                    g.setColor(0xef0000);
                    g.fillRect(0, 86, 240, 1);
                    g.fillRect(0, 172, 240, 1);

                    ResourceRenderer.drawSprite(39, panelX, 171, 0, 0);

                    // The current ending page is revealed at twice the tick rate inside the band
                    // from y 86 to 172.
                    ResourceRenderer.drawWrappedText(g, endingSprites[finalPageIndex], 12, 86 + ResourceRenderer.fontHeights[1], 120, 1, ResourceRenderer.fontHeights[1] - 2, 6, stateTicks << 1);

                } else if (finalPhase == 1) {
                    // scrolling credits, one screen height per page
                    for (int page = 0; page < creditPages.length; page++) {
                        for (int i = 0; i < creditPages[page].length; i++) {
                            int textY = 260 * (page + 1) + i * 14 - stateTicks;
                            if (textY > -ResourceRenderer.fontHeights[1] && textY < 260) {
                                ResourceRenderer.drawText(g, 1, Main.languageStrings[creditPages[page][i]], 120, textY, 17);
                            }
                        }
                    }

                } else if (finalPhase == 2) {
                    // Phase 2 draws the title band above a red-edged panel from y 65 to 194 and
                    // reveals the page at three times the tick rate.
                    drawFade(g, 0, 65 - barHeight, 240, barHeight);
                    g.setClip(0, 65, 240, 130);
                    ResourceRenderer.tileGround(g, 0, 65, 240, 130);
                    g.setColor(0xef0000);
                    g.setClip(0, 0, 240, 260);

                    g.fillRect(0, 65, 240, 1);
                    g.fillRect(0, 194, 240, 1);

                    // The title blinks: it is shown on 4 of every 6 frames.
                    if ((Main.ms_iFrame % 6) < 4) {
                        ResourceRenderer.drawText(g, 0, Main.languageStrings[281], 120, 65 - barHeight / 2, 3);
                    }

                    ResourceRenderer.drawWrappedText(g, endingSprites[finalPageIndex], 12, 130 - ResourceRenderer.fontHeights[1], 216, 1, ResourceRenderer.fontHeights[1] - 2, 6, stateTicks * 3);
                }
                break;

            case 22:
                drawBackground(g);
                ResourceRenderer.graphics = g;
                drawScrollBackground(g);
                drawHud(g);
                ResourceRenderer.drawWrappedText(g, new short[]{209}, 120, 65, 192, 1, ResourceRenderer.fontHeights[1], 3, 1000);
                GameCanvas.leftSoftKey = 1;
                GameCanvas.rightSoftKey = 2;
                break;

            case 23:
                ResourceRenderer.drawSprite(59, 0, 0, 0, 0);
                break;

            default:
                break;
        }

        animFrame++;
    }

    /**
     * Tiles ground over the area, then draws one-pixel lines in the border colour along its top
     * and bottom rows.
     */
    private static void drawBorderedGradient(Graphics g, int x, int y, int width, int height, int unused) {
        ResourceRenderer.tileGround(g, x, y, width, height);
        g.setColor(0xbbdd);

        g.fillRect(x, y, width, 1);
        g.fillRect(x, y + height - 1, width, 1);
    }

    /**
     * Handles key input. While paused it only waits for action 5. Otherwise, on the listed
     * screens, action 5 requests the screen from nextStateTable, and then the current screen's own
     * input runs. Several branches call setScreen directly instead of setting nextScreen, so those
     * changes take effect at once.
     */
    static void handleHudInput() {
        if (Main.ms_bPauseMenu) {
            // Action 5 closes the pause menu and restarts animFrame so paint redraws in full; no
            // other input is handled while paused.
            if (Main.isActionPressed(5, true))
            {
                Main.ms_bPauseMenu = false;
                animFrame = 0;
            }

            return;
        }
        // Back is ignored on the first language list (screen 1 while retryFlag is set). For
        // example, back from screen 17 goes to 6 and drops the level tiles, and back from 19 goes
        // to 18.
        if ((screenState == 5 || screenState == 7 || screenState == 16 || screenState == 6
                || screenState == 1 && !retryFlag || screenState == 9 || screenState == 15
                || screenState == 10 || screenState == 11 || screenState == 18 || screenState == 17
                || screenState == 19) && Main.isActionPressed(5, true)) {
            nextScreen = nextStateTable[screenState];

            if (screenState == 17) {
                clearCachedImages();
            } else if (screenState == 5) {
                bonusImage = null;
                bonusGraphics = null;
            }
        }

        switch (screenState) {

            case 1:
                WheelMenu.update();

                if (WheelMenu.cursor != lastSelected) {
                    lastSelected = WheelMenu.cursor;
                }

                // Confirming a language stores it as both selectedIndex and Main.currentLanguage
                // and saves slot 2; tickScreen then picks the next screen from the same
                // confirmation.
                if (WheelMenu.done) {
                    Main.currentLanguage = selectedIndex = WheelMenu.cursor;
                    Main.setScreen((byte) 1);
                    Main.setScreen((byte) 0);

                    Main.saveSaveData(2);
                    return;
                }

                break;

            case 2:
                // Screen 2 only sets quitFlag.
                quitFlag = true;
                return;

            case 4:
            case 7:
            case 9:
                WheelMenu.update();
                // The reveal timer restarts while no row is confirmed.
                if (!WheelMenu.done) {
                    bonusTicks = 0;
                }
                if (WheelMenu.cursor != lastSelected) {
                    lastSelected = WheelMenu.cursor;
                    return;
                }
                break;

            case 5:
                WheelMenu.update();
                if (!WheelMenu.done) {
                    bonusTicks = 0;
                }
                if (WheelMenu.cursor != lastSelected) {
                    lastSelected = WheelMenu.cursor;
                    return;
                }

                break;

            case 6:
                if (Main.isActionPressed(0, true)) {
                    // Rows wrap in both directions; up from row 0 gives (0 + 3) % 4 = 3.
                    menuCursor = (byte) ((menuCursor + optionLabelCount - 1) % optionLabelCount);
                    return;
                }
                if (Main.isActionPressed(1, true)) {
                    menuCursor = (byte) ((menuCursor + optionLabelCount + 1) % optionLabelCount);
                    return;
                }
                // Confirm moves to the next row; on the last row, index 3, it opens level
                // selection at once.
                if (Main.isActionPressed(4, true)) {
                    if (menuCursor == 3) {
                        setScreen(17);
                        return;
                    }
                    menuCursor++;
                    return;
                }

                if (Main.isActionPressed(2, true)) {

                    if (menuCursor == 0) {
                        // The first option wraps within 0..optionCount - 1.
                        optionIndex = (optionIndex + optionCount - 1) % optionCount;
                        return;
                    }
                    if (menuCursor == 2) {
                        // legsToWin wraps within 1 to 5 and playerCount within 1 to 2.
                        if (--legsToWin < 1) {
                            legsToWin = 5;
                            return;
                        }
                        break;
                    }
                    if (menuCursor == 1 && --playerCount < 1) {
                        playerCount = 2;
                        return;
                    }
                    break;
                }
                if (Main.isActionPressed(3, true)) {
                    if (menuCursor == 0) {
                        optionIndex = (optionIndex + optionCount + 1) % optionCount;
                        return;
                    }
                    if (menuCursor == 1) {
                        if (++playerCount > 2) {
                            playerCount = 1;
                            return;
                        }
                        break;
                    }
                    if (menuCursor == 2) {
                        if (++legsToWin > 5) {
                            legsToWin = 1;
                            return;
                        }
                        break;
                    }

                    if (menuCursor == 3) {
                        setScreen(17);
                        return;
                    }


                }
                break;

            case 10:
                if (Main.isActionPressed(2, true)) {
                    // Story pages clamp at both ends instead of wrapping.
                    if (storyIndex > 0) {
                        storyIndex--;
                    }
                } else if (Main.isActionPressed(3, true) || Main.isActionPressed(4, true)) {
                    if (storyIndex < storyPages.length - 1) {
                        storyIndex++;
                    }
                }
                break;
            case 11: {
                int oldIndex = creditIndex;
                if (Main.isActionPressed(2, true)) {
                    if (creditIndex > 0) {
                        creditIndex--;
                    }
                } else if (Main.isActionPressed(3, true) || Main.isActionPressed(4, true)) {

                    if (creditIndex < creditPages.length - 1) {
                        creditIndex++;
                    }
                }

                // The text is rewrapped only when the page actually changed.
                if (oldIndex != creditIndex) {
                    ResourceRenderer.wrapText(creditPages[creditIndex], 201, 0x01, 0);
                }
                break;
            }

            case 15:
                WheelMenu.update();
                if (WheelMenu.done) {
                    // Yes (row 0) returns to the carousel intro; no (row 1) marks the link request
                    // and leaves through screen 14.
                    if (WheelMenu.cursor == 0) {
                        setScreen(13);
                    } else if (WheelMenu.cursor == 1) {
                        moreGamesRequested = true;
                        setScreen(14);
                    }
                }

                // Back also returns to the carousel intro.
                if (Main.isActionPressed(5, true)) {
                    setScreen(13);
                    return;
                }


                break;

            case 16:
                // Uses the held state of action 4 rather than a fresh press, so holding confirm
                // also advances.
                if (Main.isActionPressed(4, false)) {
                    nextScreen = 6;
                    return;
                }
                break;

            case 17: {
                // Here screenState is always 17, so only allLevelsUnlocked decides between
                // imageCount - 1 and imageCount - 2 levels.
                int optionsCount = screenState == 17 && allLevelsUnlocked ? imageCount - 1 : imageCount - 2;

                if (Main.isActionPressed(4, true)) {
                    // The first confirm moves focus to the lower pane; the next one starts mode 3
                    // with the lower pane's level.
                    if (subMenuFocus == 0) {
                        subMenuFocus = 1;
                        return;
                    }

                    // playerCount 2 starts mode 3 with the third argument false; any other value
                    // passes true.
                    if (playerCount == 2) {
                        Main.StartMode(3, -1, false, false, selectedLevelAlt);
                    }else{
                        Main.StartMode(3, -1, true, false, selectedLevelAlt);
                    }
                    return;
                }

                if (Main.isActionPressed(0, true)) {
                    if (subMenuFocus == 1) {
                        subMenuFocus = 0;
                        return;
                    }
                    break;
                }
                if (Main.isActionPressed(1, true)) {
                    if (subMenuFocus == 0) {
                        subMenuFocus = 1;
                        return;
                    }
                    break;
                }
                if (Main.isActionPressed(2, true)) {
                    if (subMenuFocus == 0) {
                        // Levels wrap in both directions; with 8 levels, left from 0 gives (-1 +
                        // 8) % 8 = 7.
                        selectedLevel = (byte) (((selectedLevel - 1) + optionsCount) % optionsCount);
                        return;
                    }

                    if (subMenuFocus == 1) {
                        selectedLevelAlt = (byte) (((selectedLevelAlt - 1) + optionsCount) % optionsCount);
                        return;
                    }
                    break;
                }
                if (Main.isActionPressed(3, true)) {
                    if (subMenuFocus == 0) {
                        selectedLevel = (byte) (((selectedLevel + 1) + optionsCount) % optionsCount);
                        return;
                    }

                    if (subMenuFocus == 1) {
                        selectedLevelAlt = (byte) (((selectedLevelAlt + 1) + optionsCount) % optionsCount);
                        return;
                    }
                    break;
                }
                break;
            }

            case 18: {
                int optionsCount = imageCount - 2;
                if (Main.isActionPressed(4, true)) {

                    // Confirming passes the picked level to HudOverlay and opens name entry
                    // directly.
                    HudOverlay.levelIndex = selectedLevel;
                    setScreen(19);
                    return;
                }
                if (Main.isActionPressed(2, true)) {
                    selectedLevel = (byte) (((selectedLevel - 1) + optionsCount) % optionsCount);
                    return;
                }

                if (Main.isActionPressed(3, true)) {
                    selectedLevel = (byte) (((selectedLevel + 1) + optionsCount) % optionsCount);
                    return;
                }
                break;
            }

            case 19:

                if (Main.isActionPressed(4, true)) {


                    // Confirm only acts while the soft key is shown, meaning at least one column
                    // holds a letter. trim() drops leading and trailing spaces, so "  AB    "
                    // becomes "AB".
                    if (GameCanvas.leftSoftKey == 1) {
                        char aWord[] = new char[8];
                        for (int i = 0; i < 8; i++) {
                            aWord[i] = alphabet[nameChars[i]];

                        }
                        playerName = new String(aWord).trim();
                        Main.StartMode(2, -1, true, true, 0);
                    }
                    return;
                }

                if (Main.isActionPressed(2, true)) {
                    // Columns wrap from 0 to 7 and from 7 to 0.
                    nameCursor--;
                    if (nameCursor < 0) {
                        nameCursor = 7;
                    }
                    return;
                }
                if (Main.isActionPressed(3, true)) {
                    nameCursor++;
                    if (nameCursor > 7) {
                        nameCursor = 0;
                    }
                    return;
                }
                break;

            case 21:
                if (finalPhase == 0) {

                    if (Main.isActionPressed(4, true)) {

                        // first press completes the text reveal, the next one advances the page
                        if (stateTicks < Main.languageStrings[endingSprites[finalPageIndex][0]].length() / 2) {
                            // For example, with a 40-character page the reveal is complete at 20
                            // ticks, and an earlier press jumps stateTicks to 21.
                            stateTicks = Main.languageStrings[endingSprites[finalPageIndex][0]].length() / 2 + 1;
                            return;
                        }

                        // Pages 0 and 1 are shown in phase 0; the press on page 1 moves to page 2
                        // and starts the credit scroll.
                        if (finalPageIndex < 1) {
                            finalPageIndex++;
                            stateTicks = 0;
                            return;
                        }

                        finalPageIndex++;
                        finalPhase = 1;
                        stateTicks = 0;


                    }

                } else if (finalPhase == 1) {

                    // Confirm skips the rest of the credit scroll.
                    if (Main.isActionPressed(4, true)) {
                        finalPhase = 2;
                        stateTicks = 0;
                    }

                    break;

                } else if (finalPhase == 2) {

                    // In phase 2 each call moves to the next ending page and restarts its reveal;
                    // after the last page the ending flags are cleared and resetScreen returns to
                    // the loading screen.
                    if (finalPageIndex < endingSprites.length - 1) {
                        finalPageIndex++;
                        stateTicks = 0;
                        return;
                    }

                    showEnding = false;
                    retryFlag = false;
                    firstRun = false;
                    resetScreen();
                }
                break;

            case 22:
                WheelMenu.update();
                if (WheelMenu.done) {
                    // Row 0 opens screen 5 and row 1 opens level selection; back also opens screen
                    // 5.
                    if (WheelMenu.cursor == 0) {
                        setScreen(5);
                    } else if (WheelMenu.cursor == 1) {
                        setScreen(18);
                    }
                }

                if (Main.isActionPressed(5, true)) {
                    setScreen(5);
                    return;
                }

                break;

            default:
                break;
        }
    }

    /**
     * Builds the lookup tables and caches. barHeight and arrowOffset read ResourceRenderer tables,
     * which the JVM initialises on first access. Values derived from other fields
     * (optionLabelCount, imageCount and the arrays sized from it) are assigned after the fields
     * they use.
     */
    static
    {
        new Random();
        (new short[1][])[0] = new short[]{205};
        optionsMenu = new short[3][];
        selectedIndex = -1;
        barHeight = ResourceRenderer.spriteDefs[21][4];
        titleSprite = (new short[]{156});
        optionCount = 3;
        visitedFlags = (new boolean[19]);
        optionLabels = (new short[]{
                128, 131, 133, 124
        });
        // Four labels, so screen 6 has four rows.
        optionLabelCount = (byte) optionLabels.length;
        screenTitleIds = (new short[]{
                -1, 127, 115, -1, 116, 117, 118, 119, 120, 122, 120, 121, -1, -1, -1, 129, 118, 132, 134, 135,
                115, -1, 117, -1
        });
        menuTable = (new short[][]{
                {0, 6}, {1, 7}, {2, 8}, {3, 9}, {4, 10}, {5, 11}, {139, 140}
        });
        menuTargetScreens = (new int[]{
                5, 16, 7, 10, 11, 9, 15
        });
        sprites = (new short[]{
                117, 118, 119, 120, 121, 122, 129
        });
        highlightSprites = (new short[]{
                167, 168, 169, 170, 171, 172, 173
        });
        idleSprites = (new short[]{
                117, 118, 119, 120, 121, 122
        });
        idleHighlightSprites = (new short[]{
                167, 168, 169, 170, 171, 172
        });
        int menuGroups[] = new int[]{0, 0, 0, 0, 0, 0, 1, 2, 0, 5, 3, 4, 99, 99, 99, 6, 1, 99, 99, 99, 99, 99, 0, 0};
        nextStateTable = (new short[]{
                -1, 7, -1, -1, -1, 13, 13, 13, 13, 13, 13, 13, -1, -1, -1, 13, 13, 6, 5, 18, -1, -1, 13, -1
        });
        // Per screen, the screen each list row leads to when confirmed; -1 means the row leads
        // nowhere and tickScreen clears WheelMenu.done instead of switching.
        subOptionTable = (new short[][]{
                null, {7, 7, 7, 7, 7}, {3, 3, 3, 3}, null, null, {22, -1}, null, {1, 1, 1}, {10, 11},
                {13, 14}, null, null, null, null, null, {13, 14}, null, {-1, -1, -1, -1, -1, -1, -1}, null, null, null,
                null, null
        });
        resourceTable = (new short[][][]{
                null, {{52}, {53}, {54}, {55}, {56}}, {{174}, {175}, {176}, {177}}, null,
                {{117}, {118}, {119}, {120}, {121}, {122}, {129}}, {{123}, {124}}, {{136}},
                {{174, 175, 176, 177}, {171, 172}, {127}}, {{120}, {121}}, {{170}, {169}}, null, null, null, null, null,
                {{170}, {169}}, null, null, null, null, null, null
        });
        cursorSprite = (new short[]{137});
        finishMenu = (new short[][]{{170}, {169}});
        storyPages = (new short[][]{
                {1, 1, 138}, {139, 1, 140}, {139, 1, 141}, {139, 1, 142}, {224, 1, 345}, {225, 1, 344},
                {226, 1, 346}, {143, 1, 144}, {145, 1, 146}, {147, 1, 148, 1, 149, 150, 151},
                {147, 1, 152, 1, 153, 154, 155}
        });
        creditPages = (new short[][]{
                {71, 1, 157}, {158, 72, 1, 159, 73, 1, 74, 72}, {72, 75, 1, 73, 76}, {60, 61, 62},
                {63, 64, 65, 66, 67, 1, 68, 69, 70, 112}, {161, 1, 162, 77, 1, 168, 107, 108, 109},
                {163, 1, 164, 78, 1, 166, 80, 1, 165, 79}, {163, 1, 167, 81, 110, 1, 168, 82, 111, 1}
        });
        spriteOffsets = (new int[][]{
                {40, 35}, {51, 26}, {46, 25}, {42, 27}, {54, 26}, {52, 25}, {85, 28}, {53, 33}, {57, 32},
                {72, 27}
        });
        imageInfo = (new int[][]{
                {29, 9, 232, 246, 4, 12}, {23, 8, 236, 248, 1, 13},
                {29, 7, 229, 249, 2, 14}, {20, 6, 235, 254, 3, 15}, {36, 5, 233, 252, 2, 16}, {27, 4, 234, 251, 5, 17},
                {20, 2, 237, 247, 4, 36}, {25, 3, 231, 250, 4, 37}, {49, 1, 230, 253, 5, 38}, {55, 16, 230, 253, 1, 39}
        });
        // Ten levels, so the tile caches and per-level arrays have ten entries.
        imageCount = imageInfo.length;

        cachedImages = (new Image[imageCount]);
        cachedGraphics = (new Graphics[imageCount]);
        cachedImageState = (new byte[imageCount]);

        digitSprites = (new int[]{
                224, 225, 226, 227, 228, 229, 230, 231, 232, 233
        });

        itemHeight = (new int[imageInfo.length]);

        letterIndexTriples = (new int[imageInfo.length][3]);

        splashImageIds = (new int[]{
                9, 10, 49, 11
        });
        splashBackgroundIds = (new int[]{
                57, 58, 60, 59
        });
        splashColors = (new int[]{
                -1, 0, -1, 0
        });

        firstRun = true;
        retryFlag = false;
        // Index 0 is a space and indexes 1 to 26 hold 'A' to 'Z' from ASCII 65, so nameChars index
        // 0 means an empty column.
        alphabet = (new char[27]);

        int numbers[] = new int[]{16, 38, 27, 51, 31, 44, 0, 15, 40, 31};
        arrowOffset = ResourceRenderer.fontHeights[0];
        nameChars = (new int[8]);

        alphabet[0] = ' ';

        for (int i = 1; i < 27; i++) {
            alphabet[i] = (char) (65 + (i - 1));
        }

        for (int i = 0; i < imageInfo.length; i++) {
            itemHeight[i] = 31;
        }

        // three consecutive text ids per level
        for (int i = 0; i < imageInfo.length; i++) {
            // Level i uses text ids 3i + 2, 3i + 3 and 3i + 4; level 0 gets 2, 3, 4, and level 9
            // gets 29, 30, 31.
            letterIndexTriples[i][0] = i * 3 + 2;
            letterIndexTriples[i][1] = i * 3 + 2 + 1;
            letterIndexTriples[i][2] = i * 3 + 2 + 2;
        }

        bonusActive = false;
        // Four ending pages: phase 0 shows the first two and phase 2 shows the last two.
        endingSprites = (new short[][]{
                {282},
                {283},
                {284},
                {285}
        });
        quitFlag = false;
    }

}
