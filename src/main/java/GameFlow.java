/*
 * Runs the front-end menus as a state machine held in static fields, where states are small
 * integers that index the parallel tables STATE_TEXT_IDS, STATE_NEXT, STATE_ACTIONS and
 * STATE_MENUS. Each frame, update applies any pending state through enterState and then runs timed
 * logic, handleInput reads keys for the current state, and paint draws it. A transition is
 * normally requested by writing nextState and takes effect at the start of the next update; a few
 * input cases call enterState directly. enterState resets the tick counters and soft-key labels
 * and prepares the new screen, and paint draws nothing until it has finished. The screens include
 * an intro, a loading wait, wheel menus, an options screen, paged info screens, slot pickers, name
 * entry and a three-phase sequence in state 21.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameFlow {

    /**
     * Position of the next expected entry in KONAMI_SEQUENCE. It is reset to 0 on entering states
     * 10 and 11, and on any input call where none of the four direction checks matches.
     */
    public static int konamiStep;
    // Direction keys that unlock the extra choices when entered on the info pages
    public static final int[] KONAMI_SEQUENCE = { 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3 };
    /**
     * Set when the sequence completes. After that, handleInput skips the sequence check entirely,
     * so the unlock runs only once.
     */
    public static boolean konamiDone = false;
    
    /**
     * Starts at -1 before the first enterState, so that any requested state differs from it.
     */
    public static int currentState;
    /**
     * Pending state. update compares it with currentState and calls enterState when the two
     * differ.
     */
    public static int nextState;
    /**
     * Accumulates Main.ms_iFrameTicks at the end of each update and is zeroed on each state entry.
     */
    public static int stateTicks;
    /**
     * Per-update counter, zeroed on entry. It limits how many title characters are shown, times
     * blinking, and drives the scroll in state 21.
     */
    public static int animTicks;
    /**
     * Counts paint calls since entry or since the last page change. States 10, 11, 17 and 18
     * redraw their background only while it is at most 2.
     */
    public static int paintTicks;
    /**
     * Cleared at the start of enterState and set at its end; paint returns at once while it is
     * false.
     */
    public static boolean stateReady;
    /**
     * Text-id list handed to drawWrappedText under the state 15 menu.
     */
    public static final short[][] SPRITES = {
        { 216 }
    };
    /**
     * Stays -1 until the state 1 menu is confirmed, and then holds that cursor. State 20 uses -1
     * together with goingBack as the signal to show state 1 first.
     */
    public static int lastChoice = -1;

    /**
     * Height of the title band, read from column 4 of sprite definition 21. The band is drawn so
     * that it ends at y 30, or at y 75 in phase 2 of state 21.
     */
    public static int hudHeight = ResourceRenderer.spriteDefs[21][4];
    /**
     * Font 0 height plus 2 pixels. It gives the height of the framed label strip behind the state
     * 4 item name.
     */
    public static final int rowHeight = ResourceRenderer.fontHeights[0] + 2;
    /**
     * Half the strip height, used to centre that strip on y 193.
     */
    public static final int halfRowHeight = rowHeight / 2;
    /**
     * Grows by the frame ticks on every update except in state 4, and is zeroed when a state 4
     * item is confirmed. drawMeter and drawHud scale their bars from it.
     */
    public static int progress;
    /**
     * Vertical distance between wheel list items; enterState sets it to 24.
     */
    public static int itemSpacing;
    public static int menuIndex;
    /**
     * Number of level values that left and right cycle through on row 0 of state 6. It rises from
     * 4 to 10 when the key sequence completes.
     */
    public static byte choiceCount = 4;

    /**
     * Set by the key sequence. It gives state 17 one more selectable slot: 9 slots instead of 8.
     */
    public static boolean konamiUnlocked;
    public static boolean[] unlockedFlags = new boolean[10];
    /**
     * Offset added to text id 83 to get the level name shown in state 6. It wraps within
     * 0..choiceCount-1.
     */
    public static int levelIndex;
    /**
     * Cycles between 1 and 2 in state 6. In state 17, value 1 shows icons instead of the quoted
     * text, and value 2 changes the third StartMode argument.
     */
    public static int difficulty;
    /**
     * Cycles through 1..5 in state 6.
     */
    public static int speed;

    /**
     * Highlighted row in state 6, from 0 to MENU_COUNT-1. Only row 3 accepts confirm, which leads
     * to state 17.
     */
    public static byte cursorIndex;
    /**
     * Text ids for the state 6 rows. The last one is drawn as a separate, narrower centred button.
     */
    public static final short[] MENU_TEXT_IDS = { 140, 143, 145, 136 };
    public static final byte MENU_COUNT = (byte) MENU_TEXT_IDS.length;

    /**
     * Title text id per state, indexed by currentState, with one entry for each of the 22 states.
     * The -1 entries belong only to states whose paint never draws a title, so they are never used
     * as an index into Main.languageStrings.
     */
    public static final short[] STATE_TEXT_IDS = {
        -1, 127, 127, -1, 128, 129, 130, 131, 132, 134, 132, 133, -1, -1, -1, 141, 130, 144, 146, 147, 127, -1
    };


    /**
     * Item content passed to WheelMenu.openIcons for the state 4 menu. Row i pairs with
     * LEVEL_IDS[i].
     */
    public static final short[][] LEVEL_PAIRS = {
        { 0, 6 }, { 1, 7 }, { 2, 8 }, { 3, 9 }, { 4, 10 }, { 5, 11 }, { 139, 140 }
    };
    /**
     * Copied entry by entry into levelMenuIds for each visible state 4 item.
     */
    public static final int[] LEVEL_IDS = { 0x5, 0x6, 0x1, 0xA, 0xB, 0x9, 0xF };

    /**
     * Target of the back action (action 5) for the states handleInput lists. Name entry (19) goes
     * back to 18, state 18 to 5, state 17 to 6, and states 5, 6, 9, 10, 11 and 15 go back to 4.
     */
    public static final short[] STATE_NEXT = {
        -1, -1, -1, -1, -1, 4, 4, 4, 4, 4, 4, 4, -1, -1, -1, 4, 4, 6, 5, 18, -1, -1
    };

    /**
     * Next state for a confirmed item, indexed [state][WheelMenu.cursor], where -1 means stay. For
     * example, the seven state 4 items lead to 5, 6, 1, 10, 11, 9 and 15. In states 9 and 15, item
     * 0 returns to 4 and item 1 leads to 14, which opens Main.moreGamesUrl or quits.
     */
    public static final short[][] STATE_ACTIONS = {
        null, null, null, null, { 5, 6, 1, 10, 11, 9, 15 }, { 18, -1 },
        null, { 1, 1, 1 }, { 10, 11 }, { 4, 14 },
        null, null, null, null, null, { 4, 14 },
        null, { -1, -1, -1, -1, -1, -1, -1 }, null, null, null, null
    };

    /**
     * Wheel list content per state, where each item is an array of text ids. enterState hands the
     * rows for states 1, 5, 9 and 15 to WheelMenu.startList. paint in state 4 reads its label
     * through WheelMenu.cursor and WheelMenu.rowSelection.
     */
    public static final short[][][] STATE_MENUS = {
        null,
        { { 52 }, { 53 }, { 54 }, { 55 }, { 56 } },
        null, null,
        { { 129 }, { 130 }, { 131 }, { 132 }, { 133 }, { 134 }, { 141 } },
        { { 135 }, { 136 } },
        { { 148 } },
        { { 186 }, { 183, 184 }, { 139 } },
        { { 132 }, { 133 } },
        { { 182 }, { 181 } },
        null, null, null, null, null,
        { { 182 }, { 181 } },
        null, null, null, null, null, null
    };
    /**
     * Cleared on entering state 9 and set on entering state 15. State 14 uses it to choose between
     * opening Main.moreGamesUrl and quitting.
     */
    public static boolean hardMode;

    /**
     * Count of visible items in the current menu, shared by states 4, 5, 6 and the wheel states.
     */
    public static int itemCount;

    /**
     * Text-id list wrapped under the state 5 menu while its first item is selected.
     */
    public static final short[] ICON_IDS = { 149 };
    /**
     * Arrow flags for state 10. update recomputes them from pageIndex and paint reads them.
     */
    public static boolean showUpArrow;
    public static boolean showDownArrow;

    /**
     * Current page of PAGE_TABLE in state 10, clamped between 0 and 9 by input.
     */
    public static int pageIndex;
    /**
     * Each row is one info page: a list of text ids passed as a whole to drawWrappedText. The
     * number of rows bounds pageIndex.
     */
    public static short[][] PAGE_TABLE = {
        { 1, 150 },
        { 151, 1, 152 },
        { 151, 1, 153 },
        { 151, 1, 154 },
        { 155, 1, 156 },
        { 157, 1, 158 },
        { 159, 1, 160, 1, 161 },
        { 159, 1, 160, 1, 162, 163 },
        { 159, 1, 164, 1, 165 },
        { 159, 1, 164, 1, 166, 167 }
    };
    /**
     * Arrow flags for state 11, recomputed from selectedRow each update.
     */
    public static boolean showPrevArrow;
    public static boolean showNextArrow;

    /**
     * Current entry of ROW_TABLE in state 11, clamped between 0 and 7.
     */
    public static int selectedRow;
    /**
     * Each entry is drawn as one text id per 14-pixel line in state 11. Phase 1 of state 21
     * scrolls through all entries, spacing them 300 pixels apart.
     */
    public static final short[][] ROW_TABLE = {
        { 71, 111, 1, 169 }, { 170, 72, 1, 171, 73, 1, 74, 72 }, { 72, 75, 1, 73, 76 },
        { 1, 1, 60, 112, 61, 62 }, { 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 123 },
        { 173, 1, 174, 77, 1, 180, 107, 108, 109 }, { 175, 1, 176, 78, 1, 178, 80, 1, 177, 79 },
        { 175, 1, 179, 81, 110, 1, 180, 82, 124, 1 }
    };
    /**
     * Both cell sizes come from column 4 of sprite definition 31, so the slot cells are square.
     * Slot pictures are drawn as sprite 31 plus the slot index.
     */
    public static final int cellWidth = ResourceRenderer.spriteDefs[31][4];
    public static final int cellHeight = ResourceRenderer.spriteDefs[31][4];

    /**
     * Only column 4 is read in this class: it is the number of icons drawn for the second panel of
     * state 17, and a value of 6 draws sprite 14 once instead. The row count sets slotCount and
     * sizes slotState and slotText.
     */
    public static final int[][] SLOT_DATA = {
        { 0x1D, 0x9, 0xF4, 0x102, 0x4, 0xC },
        { 0x17, 0x8, 0xF8, 0x104, 0x1, 0xD },
        { 0x1D, 0x7, 0xF1, 0x105, 0x2, 0xE },
        { 0x14, 0x6, 0xF7, 0x10A, 0x3, 0xF },
        { 0x24, 0x5, 0xF5, 0x108, 0x2, 0x10 },
        { 0x1B, 0x4, 0xF6, 0x107, 0x5, 0x11 },
        { 0x14, 0x2, 0xF9, 0x103, 0x4, 0x24 },
        { 0x19, 0x3, 0xF3, 0x106, 0x4, 0x25 },
        { 0x31, 0x1, 0xF2, 0x109, 0x5, 0x26 },
        { 0x37, 0x10, 0xF2, 0x109, 0x1, 0x27 }
    };
    /**
     * Ten slots. State 17 offers slotCount-1 or slotCount-2 of them, and state 18 offers
     * slotCount-2.
     */
    public static final int slotCount = SLOT_DATA.length;
    /**
     * Slot shown in the first panel of states 17 and 18.
     */
    public static byte selectedSlot;
    /**
     * Slot shown in the second panel of state 17. Input in state 17 steps it past selectedSlot, so
     * the two differ after each step.
     */
    public static byte selectedSlotB;

    /**
     * Active panel in state 17: 0 for the first, 1 for the second. Arrows are drawn beside the
     * active panel, and the inactive one gets tileGround drawn over it.
     */
    public static byte slotMode;
    /**
     * Every entry is set to 31 in the static initializer.
     */
    public static int[] slotState = new int[SLOT_DATA.length];
    /**
     * Three text ids per slot. paint shows [0] and [2] on one line and [1] quoted on the next.
     */
    public static int[][] slotText = new int[SLOT_DATA.length][3];

    /**
     * 0 while the intro runs; 3 makes the next update leave the intro.
     */
    public static int introStep;
    /**
     * Time when the current intro picture started, compared against now in steps of more than 2000
     * ms.
     */
    public static long lastTime;
    public static long now;

    /**
     * Intro picture index, 0 to 3. Indexes 0-2 draw a sprite on a plain fill, and 3 draws the sky
     * and sprite 42.
     */
    public static int introIndex;

    /**
     * Image cache rows whose sizes centre the intro sprite.
     */
    public static final int[] INTRO_SPRITE_IDX = { 5, 6, 7, 5 };

    /**
     * Sprite ids passed to drawSprite for intro pictures 0-2.
     */
    public static final int[] INTRO_COLORS = { 0x2B, 0x2C, 0x2D, 0x2B };

    /**
     * Fill colour passed to setColor behind intro pictures 0-2.
     */
    public static final int[] INTRO_BG = { -1, 0, -1, 0 };
    /**
     * Half the width and height of the current intro image, so paint centres the sprite on (120,
     * 150).
     */
    public static int introOffX;
    public static int introOffY;
    /**
     * True until the intro or state 21 finishes. While it is true, start goes through the intro
     * instead of loading directly.
     */
    public static boolean firstRun = true;

    /**
     * Set when the intro ends. State 20 then shows state 1 if no choice was stored; in state 1 it
     * hides the right soft key and ignores back. Entering state 4 clears it.
     */
    public static boolean goingBack = false;
    public static char[] LETTERS = new char[27];

    /**
     * Vertical distance of the up and down arrows from the name line in state 19.
     */
    public static final int ARROW_OFFSET = ResourceRenderer.fontHeights[0];
    /**
     * Letter position being edited in state 19, from 0 to 7, wrapping at both ends.
     */
    public static int nameCursor;
    /**
     * Signed count of consecutive updates with action 0 held (positive) or action 1 held
     * (negative). It returns to 0 when neither is held.
     */
    public static int nameDelta;
    /**
     * Name built in state 19 with blanks trimmed. State 5 shows it inside quotes.
     */
    public static String playerName;
    /**
     * Index into LETTERS for each of the 8 name positions, where 0 is the blank.
     */
    public static int[] nameChars = new int[8];
    /**
     * Offset added to text id 99 for the option line shown in state 5.
     */
    public static int selectedOption;
    public static int optionTicks;
    public static int optionCount;
    /**
     * When set, state 5 offers a second item and draws the name block under the menu.
     */
    public static boolean bonusActive = false;
    /**
     * Paint counter for the wipe effect in state 5. It is zeroed on entry and on every input call
     * while no item is confirmed.
     */
    public static int slideTicks;
    /**
     * Copy of selectedSlot stored before each save in state 18.
     */
    public static int savedSlot;
    /**
     * Height reserved for the name block under the state 5 menu.
     */
    public static int labelOffset;
    /**
     * Top of the label area under the state 5 menu, placed 13 pixels below the last item.
     */
    public static int labelY;
    public static String quotedName;
    /**
     * When set, loading (state 20) continues to state 21 instead of state 4.
     */
    public static boolean skipAnim;
    /**
     * Current phase of state 21: 0 shows text beside a sliding sprite, 1 scrolls ROW_TABLE, and 2
     * shows the final text.
     */
    public static byte phase;
    public static byte phaseTick;
    /**
     * Row of PHASE_SPRITES that is shown in state 21.
     */
    public static byte phaseIndex;
    /**
     * x position of sprite 39 in phase 0. It starts off the right edge and eases toward 208.
     */
    public static short slideX;
    /**
     * Text-id lists for the state 21 phases, one per phaseIndex value from 0 to 2.
     */
    public static final short[][] PHASE_SPRITES = {
        { 195 }, { 196 }, { 198 }
    };
    /**
     * LEVEL_IDS entries for the items currently shown in state 4, rebuilt by openLevelMenu.
     */
    public static int[] levelMenuIds;

    static {
        // Name entry alphabet: a blank followed by A-Z
        LETTERS[0] = ' ';
        // 65 is the character code of 'A', so index 1 becomes 'A' and index 26 becomes 'Z'.
        for (int letter = 1; letter < 27; letter++) {
            LETTERS[letter] = (char) (65 + (letter - 1));
        }
        for (int slot = 0; slot < SLOT_DATA.length; slot++) {
            slotState[slot] = 31;
        }
        for (int slot = 0; slot < SLOT_DATA.length; slot++) {
            // Slot s gets the three consecutive text ids 3s+2 to 3s+4; for example, slot 0 gets 2,
            // 3 and 4, and slot 9 gets 29, 30 and 31.
            slotText[slot][0] = slot * 3 + 2 + 0;
            slotText[slot][1] = slot * 3 + 2 + 1;
            slotText[slot][2] = slot * 3 + 2 + 2;
        }
    }

    /**
     * Entry point into the flow. Setting currentState to -1 makes the next update apply the
     * request. The first run goes to the intro (state 0) through a pending request, while later
     * runs enter loading (state 20) immediately.
     */
    public static void start() {
        currentState = -1;
        Main.setFrameRate(Main.FPS_MENU);
        if (firstRun) {
            setNextState(0);
        } else {
            menuIndex = 0;
            enterState(20);
        }
    }

   
    /**
     * Only records the request. enterState runs at the start of the next update, so the rest of
     * the current frame still sees the old state.
     */
    private static void setNextState(int state) {
        nextState = state;
    }

    /**
     * Switches state immediately. It clears stateReady so paint skips, zeroes the tick counters
     * and both soft-key labels, runs the setup for the new state, and then records it as both
     * current and next state. previousState is captured first because the menu setup checks it.
     */
    private static void enterState(int state) {
        System.gc();
        stateReady = false;
        int previousState = currentState;
        stateTicks = 0;
        animTicks = 0;
        paintTicks = 0;
        GameCanvas.leftSoftKey = 0;
        GameCanvas.rightSoftKey = 0;
        switch (state) {
            case 20:
                // update stays in state 20 until ResourceRenderer clears loadRequested again.
                ResourceRenderer.loadRequested = true;
                ResourceRenderer.startLoad(new short[] {
                    1, 2, 9, 29, 30, 13, 14, 15, 16, 17, 18, 19, 20, 21
                });
                ResourceRenderer.refreshCache();
                break;
            case 0:
                // The intro images must be in the cache before their sizes are read just below.
                ResourceRenderer.startLoad(new short[] { 5, 6, 7, 9, 29, 30 });
                ResourceRenderer.refreshCache();
                introStep = 0;
                introOffX = ((Image)ResourceRenderer.imageCache[INTRO_SPRITE_IDX[introIndex]][0]).getWidth() / 2;
                introOffY = ((Image)ResourceRenderer.imageCache[INTRO_SPRITE_IDX[introIndex]][0]).getHeight() / 2;
                // Save data 0, 1 and 2 are loaded while the intro runs.
                Main.loadSaveData(0);
                Main.loadSaveData(1);
                Main.loadSaveData(2);
                lastTime = System.currentTimeMillis();
                break;
            case 21:
                GameCanvas.leftSoftKey = 4;
                GameCanvas.rightSoftKey = 0;
                phase = 0;
                phaseTick = 0;
                phaseIndex = 0;
                skipAnim = false;
                firstRun = false;
                goingBack = false;
                // Starts sprite 39 to the right of x 240, offset by column 3 of its definition;
                // paint slides it left to 208.
                slideX = (short)(240 + ResourceRenderer.spriteDefs[39][3]);
                break;
            case 1:
            case 5:
            case 9:
            case 15:
                if (state == 9) {
                    hardMode = false;
                } else if (state == 15) {
                    hardMode = true;
                }
                short[][] arrowSets = null;
                itemCount = 0;
                // State 5 shows one item, or two when bonusActive is set. When the second item is
                // hidden, it is nulled in the copy below.
                if (state == 5) {
                    itemCount = 1;
                    if (bonusActive) {
                        itemCount = 2;
                    }
                    arrowSets = STATE_MENUS[state];
                    slideTicks = 0;
                    levelIndex = 0;
                    if (bonusActive) {
                        // Room for the name block: four font-1 lines, minus one, plus 9 pixels.
                        labelOffset = 9 + (-1 + 4 * ResourceRenderer.fontHeights[1]);
                        quotedName = "'" + playerName + "'";
                    }
                } else {
                    arrowSets = STATE_MENUS[state];
                    itemCount = arrowSets.length;
                }
                itemSpacing = 24;
                // Example for the five-item state 1 list with font-1 height h: menuHeight = 24*4 +
                // h = 96 + h. menuY then centres that block in the 246-pixel band that starts at y
                // 30, and adds the font-1 baseline.
                int menuHeight = itemSpacing * (itemCount - 1) + ResourceRenderer.fontHeights[1];
                int menuY = 30 + (246 - menuHeight) / 2 + ResourceRenderer.fontBaselines[1];
                if (state == 5) {
                    // State 5 shifts the list up by half of the label block plus gap, so the menu
                    // and the label stay centred together.
                    menuY -= (labelOffset + 13) / 2;
                    labelY = menuY + menuHeight + 13;
                }
                if (state == 15) {
                    // State 15 pushes the list 37 pixels down, below the wrapped text that paint
                    // draws from y 75.
                    menuY += 37;
                }
                // A fresh outer array, so nulling an item below does not change STATE_MENUS; the
                // inner item arrays are still shared.
                short[][] menuCopy = new short[arrowSets.length][];
                for (int copyIndex = 0; copyIndex < arrowSets.length; copyIndex++) {
                    menuCopy[copyIndex] = arrowSets[copyIndex];
                }
                if (state == 5 && !bonusActive) {
                    menuCopy[1] = null;
                }
                WheelMenu.startList(menuCopy, 120, menuY, itemSpacing, 0, itemCount, 8, 65535, 1, 0, 0, 0, true);
                if (state == 5 && bonusActive) {
                    WheelMenu.cursor = 1;
                } else if (previousState == 11) {
                    WheelMenu.cursor = 1;
                }
                GameCanvas.leftSoftKey = 1;
                GameCanvas.rightSoftKey = 2;
                // While goingBack is set, the right soft key is hidden, which matches handleInput
                // ignoring back in state 1.
                if (goingBack) {
                    GameCanvas.rightSoftKey = 0;
                }
                break;
            case 4:
                GameCanvas.leftSoftKey = 1;
                GameCanvas.rightSoftKey = 0;
                goingBack = false;
                difficulty = 1;
                if (!WheelMenu.wheelMode) {
                    // The icon list is rebuilt only when WheelMenu is not already in wheel mode.
                    openLevelMenu();
                }
                WheelMenu.done = false;
                break;
            case 6:
                cursorIndex = 0;
                itemCount = choiceCount;
                levelIndex = 0;
                difficulty = 1;
                speed = 1;
                GameCanvas.leftSoftKey = 0;
                GameCanvas.rightSoftKey = 2;
                break;

            case 10:
                pageIndex = 0;
                konamiStep = 0;
                paintTicks = 0;
                GameCanvas.leftSoftKey = 4;
                GameCanvas.rightSoftKey = 2;
                break;

            case 11:
                selectedRow = 0;
                konamiStep = 0;
                paintTicks = 0;
                GameCanvas.leftSoftKey = 4;
                GameCanvas.rightSoftKey = 2;
                break;

            case 17:
            // Both slot screens start with the panels on slots 0 and 1, so the two selections
            // begin different.
            case 18:
                slotMode = 0;
                selectedSlot = 0;
                selectedSlotB = 1;
                GameCanvas.leftSoftKey = 1;
                GameCanvas.rightSoftKey = 2;
                break;

            case 19:
                nameCursor = 0;
                GameCanvas.leftSoftKey = 0;
                GameCanvas.rightSoftKey = 2;
                // All 8 letters start blank, so update keeps the confirm soft key hidden until at
                // least one letter is set.
                for (int index = 0; index < 8; index++) {
                    nameChars[index] = 0;
                }
                break;

            case 14:
                // Leaving the menus: hardMode, set by the last of states 9 or 15 entered, chooses
                // between opening the link and quitting.
                if (hardMode) {
                    Main.openUrl(Main.moreGamesUrl);
                } else {
                    Main.ms_Main.quit();
                }
                break;
            default:
                break;
        }
        // Assigned after the setup, so code inside the switch still sees the old state. nextState
        // is set too, so update does not enter the same state again.
        currentState = state;
        nextState = state;
        stateReady = true;
        System.gc();
    }

    /**
     * Builds the state 4 icon list from the first itemCount rows of LEVEL_PAIRS and fills
     * levelMenuIds from LEVEL_IDS in the same order. With seven entries, the list has six items,
     * or seven when Main.moreGamesAvailable is set. menuOffset is passed unchanged to
     * WheelMenu.openIcons.
     */
    private static void openLevelMenu() {
        // The last LEVEL_IDS entry is shown only when Main.moreGamesAvailable is set; LEVEL_PAIRS
        // and LEVEL_IDS must stay the same length for this indexing.
        itemCount = LEVEL_IDS.length - 1;
        if (Main.moreGamesAvailable) {
            itemCount++;
        }
        short[][] menus = new short[itemCount][];
        levelMenuIds = new int[itemCount];
        for (int index = 0; index < itemCount; index++) {
            levelMenuIds[index] = LEVEL_IDS[index];
            menus[index] = LEVEL_PAIRS[index];
        }
        WheelMenu.openIcons(menus, null, 0, 0, menuOffset, 102, 218, 65, 1);
    }
    public static int menuOffset = 0;

    /**
     * Per-frame logic. While the pause menu is up it does nothing for states 4 and above, and for
     * lower states it clears the pause flag. It then applies any pending state, advances progress
     * except in state 4, runs the state's timed logic, and finally advances stateTicks and
     * animTicks, so the first update after entry sees animTicks 0.
     */
    public static void update() {
        if (Main.ms_bPauseMenu) {
            if (currentState >= 4) {
                return;
            }
            Main.ms_bPauseMenu = false;
        }

        if (nextState != currentState) {
            // Requests made by handleInput or by the previous update take effect here, before this
            // frame's state logic runs.
            enterState(nextState);
        }

        if (currentState != 4) {
            progress += Main.ms_iFrameTicks;
        }

        switch (currentState) {
            case 20:
                if (!ResourceRenderer.loadRequested) {
                    // After the intro, when state 1 has never been confirmed, it is shown once.
                    // Setting lastChoice to 0 stops this from repeating.
                    if (goingBack && lastChoice == -1) {
                        lastChoice = 0;
                        Main.setScreen((byte) 1);
                        Main.setScreen((byte) 0);
                        setNextState(1);
                    } else {
                        Main.setScreen((byte) 1);
                        Main.setScreen((byte) 0);
                        setNextState(skipAnim ? 21 : 4);
                    }
                }
                break;
            case 0:
                // introStep 3 ends the intro. Since firstRun is now false, start enters state 20
                // directly, and the return skips this update's counter increments.
                if (introStep == 3) {
                    firstRun = false;
                    goingBack = true;
                    GameFlow.start();
                    return;
                } else {
                    now = System.currentTimeMillis();
                    // Each picture stays for more than 2000 ms, so the four pictures take over 8
                    // seconds. After picture 3, introStep becomes 3 and the next update leaves the
                    // intro.
                    if (now - lastTime > 2000L) {
                        if (introIndex == 3) {
                            introStep = 3;
                        } else {
                            lastTime = System.currentTimeMillis();
                            introIndex = Math.min(3, introIndex + 1);
                            introOffX = ((Image)ResourceRenderer.imageCache[INTRO_SPRITE_IDX[introIndex]][0]).getWidth() / 2;
                            introOffY = ((Image)ResourceRenderer.imageCache[INTRO_SPRITE_IDX[introIndex]][0]).getHeight() / 2;
                        }
                    }
                }
                break;
            case 1:
            case 5:
            case 9:
            case 15:
                // Acts only once the wheel menu reports a confirmed item.
                if (WheelMenu.done) {
                    if (currentState == 5) {
                        // In state 5, item 0 resets the option counters, and item 1 starts mode 2
                        // through Main.StartMode.
                        if (WheelMenu.cursor == 0) {
                            selectedOption = 0;
                            optionTicks = 0;
                            optionCount = 0;
                        }
                        if (WheelMenu.cursor == 1) {
                            Main.StartMode(2, -1, true, true, 0);
                        }
                    }
                    // A -1 entry keeps the state and clears done, so the menu accepts input again.
                    // Any other entry becomes the pending state.
                    if (STATE_ACTIONS[currentState][WheelMenu.cursor] != -1) {
                        if (currentState == 6) {
                            if (WheelMenu.cursor < choiceCount) {
                                setNextState(STATE_ACTIONS[currentState][WheelMenu.cursor]);
                            } else {
                                STATE_ACTIONS[currentState][WheelMenu.cursor] = -1;
                            }
                        } else {
                            setNextState(STATE_ACTIONS[currentState][WheelMenu.cursor]);
                        }
                    } else {
                        WheelMenu.done = false;
                    }
                }
                break;
            case 10:
                // Hides the arrow on the first and last page. Pages 1 to 8 of the ten show both
                // arrows.
                if (pageIndex == 0) {
                    showUpArrow = false;
                    showDownArrow = true;
                } else if (pageIndex == PAGE_TABLE.length - 1) {
                    showUpArrow = true;
                    showDownArrow = false;
                } else {
                    showUpArrow = true;
                    showDownArrow = true;
                }
                break;

            case 11:
                // Same rule for the eight ROW_TABLE entries: entries 1 to 6 show both arrows.
                if (selectedRow == 0) {
                    showPrevArrow = false;
                    showNextArrow = true;
                } else if (selectedRow == ROW_TABLE.length - 1) {
                    showPrevArrow = true;
                    showNextArrow = false;
                } else {
                    showPrevArrow = true;
                    showNextArrow = true;
                }
                break;

            case 19:
                // Soft key 2 blanks the letter under the cursor instead of changing it.
                if (GameCanvas.consumeSoftKey(2)) {
                    nameChars[nameCursor] = 0;
                } else if (Main.isActionPressed(0, false)) {
                    nameDelta += 1;
                } else if (Main.isActionPressed(1, false)) {
                    nameDelta += -1;
                } else {
                    nameDelta = 0;
                }
                // A single step on the first frame, then repeats while the key is held
                if (nameDelta == 1 || (nameDelta > 10 && animTicks % 3 == 0)) {
                    // Action 0 steps backwards through LETTERS by adding length-1 and taking the
                    // remainder, so blank (0) wraps to 26, which is 'Z'. Action 1 steps forward,
                    // so 26 wraps to 0.
                    nameChars[nameCursor] = (byte) ((nameChars[nameCursor] + LETTERS.length - 1) % LETTERS.length);
                } else if (nameDelta == -1 || (nameDelta < -10 && animTicks % 3 == 0)) {
                    nameChars[nameCursor] = (byte) ((nameChars[nameCursor] + 1) % LETTERS.length);
                }
                // The confirm key (1) appears as soon as any letter is not blank. filledCount
                // reaches 8 only when all letters are blank, and the key is then hidden again.
                int filledCount = 0;
                for (filledCount = 0; filledCount < 8; filledCount++) {
                    if (nameChars[filledCount] != 0) {
                        GameCanvas.leftSoftKey = 1;
                        break;
                    }
                }
                if (filledCount == 8 && GameCanvas.leftSoftKey == 1) {
                    GameCanvas.leftSoftKey = 0;
                    paintTicks = 0;
                }
                break;

            case 21:
                phaseTick = (byte)(phaseTick + 1);
                GameCanvas.leftSoftKey = 4;
                GameCanvas.rightSoftKey = 0;
                // In phase 1, holding action 1 adds 4 extra ticks per update. Once animTicks/300
                // exceeds ROW_TABLE.length (8), which first happens at animTicks 2700, the
                // sequence moves to phase 2.
                if (phase == 1) {
                    if (Main.isActionPressed(1, false)) {
                        animTicks += 4;
                    }
                    if (animTicks / 300 > ROW_TABLE.length) {
                        phase = 2;
                        animTicks = 0;
                    }
                }
                break;
            default:
                break;
        }

        stateTicks += Main.ms_iFrameTicks;
        animTicks++;
    }

    /**
     * Tiles up to five bands, 49 pixels apart and width+1 wide. Band r is drawn only while level
     * is above 3r, and its height is 49*(level-3r)/10, rounded down to even and capped at 49. For
     * example, level 5 gives band 0 a height of 24, band 1 a height of 8 (from 9), and no band 2.
     */
    private static void drawMeter(Graphics graphics, int x, int y, int width, int level, int extra) {
        for (int row = 0; row < 5; row++) {
            if (level - row * 3 > 0) {
                int barLength;
                if ((barLength = 49 * (level - row * 3) / 10 >> 1 << 1) > 49) {
                    barLength = 49;
                }
                ResourceRenderer.tileGround(graphics, x, y + 49 * row, width + 1, barLength);
            }
        }
    }

    /**
     * Draws the title gradient ending at y 30 and a one-pixel progress line along y 30,
     * 487*progress/10 long. Any part beyond 246 continues as a second line at y 275; for example,
     * progress 6 gives a 292-pixel bar and a 47-pixel line at the bottom. The state title then
     * appears one character per update, centred on x 120.
     */
    private static void drawHud(Graphics graphics) {
        int barWidth = 487 * progress / 10;
        drawGradient(graphics, 0, 30 - hudHeight, 240, hudHeight);
        graphics.setColor(52479);
        graphics.fillRect(-1, 30, 1 + barWidth, 1);
        if (barWidth > 246) {
            graphics.fillRect(-1, 275, 1 + barWidth - 246, 1);
        }
        if (currentState != 1) {
            String text = Main.languageStrings[STATE_TEXT_IDS[currentState]];
            ResourceRenderer.drawText(graphics, 0, text.substring(0, Math.min(text.length(), animTicks)), 120 - ResourceRenderer.textWidth(0, text) / 2, 14, 6);
        }
    }

    /**
     * Draws the meter from progress and the wheel menu, then restores the clip to the full 240 x
     * 300 area.
     */
    private static void drawFrame(Graphics graphics) {
        drawMeter(graphics, -1, 30, 241, progress, -1442840576);
        WheelMenu.draw(graphics, -1);
        graphics.setClip(0, 0, 240, 300);
    }

    /**
     * Paints eleven 25-pixel bands from y 275 upwards, where band n uses green 96-96n/12 and blue
     * 160-160n/12. The loop ends with y at 0, so the final fill turns the top band (0 to 25)
     * black. Nothing is drawn in state 20.
     */
    public static void drawSky(Graphics graphics) {
        int y = 275;
        if (currentState != 20) {
            for (int layer = 0; layer < 11; layer++) {
                graphics.setColor(0, 96 - 96 * layer / 12, 160 - 160 * layer / 12);
                graphics.fillRect(0, y, 240, 25);
                y -= 25;
            }
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, y + 25);
        }
    }

    public static void drawGradient(Graphics graphics, int x, int y, int width, int height) {
        fillGradient(graphics, x, y, width, height);
    }

    /**
     * Each row is drawn one pixel high. Green starts at 65280>>8 = 255 and red at 52224>>8 = 204,
     * and both drop by their start value divided by height on every row. A height of 0 makes those
     * divisions throw ArithmeticException.
     */
    public static void fillGradient(Graphics graphics, int x, int y, int width, int height) {
        int green = 65280;
        int greenStep = 65280 / height;
        int red = 52224;
        int redStep = 52224 / height;
        for (int row = 0; row < height; row++) {
            graphics.setColor(0, red >> 8, green >> 8);
            graphics.fillRect(x, y + row, width, 1);
            green -= greenStep;
            red -= redStep;
        }
    }

   
    /**
     * Draws the current state, skipping everything while enterState runs, and counts the call in
     * paintTicks afterwards. In state 4 it also sets the soft-key labels each time.
     */
    public static void paint(Graphics graphics) {
        if (!stateReady) {
            return;
        }
        switch (currentState) {
            case 0:
                // Pictures 0-2 fill the screen with their background colour and centre their
                // sprite. Picture 3 switches to the sky with sprite 42 at the top.
                if (introIndex < 3) {
                    graphics.setColor(INTRO_BG[introIndex]);
                    graphics.fillRect(0, 0, 240, 300);
                    ResourceRenderer.drawSprite(INTRO_COLORS[introIndex], 120 - introOffX, 150 - introOffY, 0, 0);
                } else {
                    drawSky(graphics);
                    ResourceRenderer.drawSprite(42, 120, 15, 0, 0);
                }
                graphics.drawString(" ", 0, 0, 0);
                break;
            case 4: {
                drawSky(graphics);
                ResourceRenderer.drawSprite(42, 120, 15, 0, 0);
                // Framed strip centred on y 193, behind the name of the selected level.
                drawFramedRect(graphics, 0, 193 - halfRowHeight, 240, rowHeight + 1, 1, 48093);
                // Shows the selected level name, revealed up to WheelMenu.idleTicks characters.
                String choiceText = Main.languageStrings[STATE_MENUS[currentState][WheelMenu.cursor][WheelMenu.rowSelection[WheelMenu.cursor]]];
                ResourceRenderer.drawText(graphics, 0, choiceText.substring(0, Math.min(choiceText.length(), WheelMenu.idleTicks)), 120 - ResourceRenderer.textWidth(0, choiceText) / 2, 193, 6);
                int index = 0;
                int offset = 0;
                graphics.setColor(16777215);
                for (int step = 0; step < ResourceRenderer.fontHeights[1] / 3; step++) {
                    graphics.fillRect(120 + step - ResourceRenderer.fontHeights[0] - ResourceRenderer.textWidth(1, choiceText) / 2 - Main.ms_iFrame / 2 % (ResourceRenderer.fontHeights[0] / 2) - 1, 193 - step + 2, 1, step * 2);
                    graphics.fillRect(120 - step + ResourceRenderer.fontHeights[0] + ResourceRenderer.textWidth(1, choiceText) / 2 + Main.ms_iFrame / 2 % (ResourceRenderer.fontHeights[0] / 2), 193 - step + 2, 1, step * 2);
                }
                WheelMenu.draw(graphics, -1);
                GameCanvas.leftSoftKey = 1;
                GameCanvas.rightSoftKey = 0;
                break;
            }
            case 6: {
                drawSky(graphics);
                drawMeter(graphics, -1, 30, 241, progress, -1442840576);
                drawHud(graphics);
                // Rows are 50 pixels apart and centred on y 150; with four rows, menuTop is 150 -
                // 100 = 50.
                int menuTop = 150 - 50 * MENU_COUNT / 2;
                for (int item = 0; item < MENU_COUNT - 1; item++) {
                    if (item == cursorIndex) {
                        graphics.setColor(0xB0FF);
                        graphics.fillRect(0, menuTop + 50 * item, 240, 40);
                    }
                    if (item < MENU_COUNT - 1) {
                        graphics.setColor(0);
                        // The selected row flashes: it is lighter for the first 4 of every 8
                        // updates.
                        if (item == cursorIndex && animTicks % 8 < 4) {
                            graphics.setColor(45, 45, 45);
                        }
                        graphics.fillRect(0, menuTop + 50 * item + 20, 240, 21);
                        if (item == cursorIndex && animTicks % 8 < 4) {
                            graphics.setColor(10, 100, 255);
                        } else {
                            graphics.setColor(10, 100, 220);
                        }
                        graphics.fillRect(0, menuTop + 50 * item + 20, 240, 1);
                        graphics.fillRect(0, menuTop + 50 * item + 40 + 1, 240, 1);
                    }
                    ResourceRenderer.drawText(graphics, 1, Main.languageStrings[MENU_TEXT_IDS[item]], 20, menuTop + 50 * item + 10 - 1, 6);
                }
                // The last row is a separate 120-pixel button centred on x 120, highlighted only
                // when it is selected.
                if (cursorIndex == MENU_COUNT - 1) {
                    graphics.setColor(0xB0FF);
                    graphics.fillRect(60, menuTop + 50 * (MENU_COUNT - 1), 120, 40);
                }
                ResourceRenderer.drawText(graphics, 1, Main.languageStrings[MENU_TEXT_IDS[MENU_COUNT - 1]], 120, menuTop + 50 * (MENU_COUNT - 1) + 10, 17);
                int item = 0;
                // Current values for rows 0-2 sit at x 200, 30 pixels below each row's top.
                ResourceRenderer.drawText(graphics, 1, Main.languageStrings[83 + levelIndex], 200, menuTop + 0 + 30, 10);
                ResourceRenderer.drawText(graphics, 1, String.valueOf(difficulty), 200, menuTop + 50 + 30, 10);
                ResourceRenderer.drawText(graphics, 1, String.valueOf(speed), 200, menuTop + 100 + 30, 10);
                String label = "";
                if (cursorIndex == 0) {
                    label = Main.languageStrings[83 + levelIndex];
                } else if (cursorIndex == 1) {
                    label = String.valueOf(difficulty);
                } else if (cursorIndex == 2) {
                    label = String.valueOf(speed);
                }
                int valueY = menuTop + 50 * cursorIndex + 30;
                // Rows 0-2 get moving arrowheads on either side of the value; row 3 has none.
                if (cursorIndex < 3) {
                    for (int step = 0; step < ResourceRenderer.fontHeights[1] / 3; step++) {
                        graphics.setColor(16777215);
                        graphics.fillRect(200 + step - ResourceRenderer.fontHeights[0] / 2 - ResourceRenderer.textWidth(1, label) - Main.ms_iFrame / 2 % (ResourceRenderer.fontHeights[0] / 2), valueY - step + 1, 1, step * 2);
                        graphics.fillRect(200 - step + ResourceRenderer.fontHeights[0] / 2 + Main.ms_iFrame / 2 % (ResourceRenderer.fontHeights[0] / 2), valueY - step + 1, 1, step * 2);
                    }
                }
                break;
            }
            case 5:
                drawSky(graphics);
                ResourceRenderer.graphics = graphics;
                drawFrame(graphics);
                drawHud(graphics);
                if (bonusActive) {
                    // slideTicks rises once per paint, or twice when item 1 is selected. Item 1
                    // shows the wipe while the count is below 8 and the name block afterwards.
                    slideTicks++;
                    if (WheelMenu.cursor == 0) {
                        ResourceRenderer.drawWrappedText(graphics, ICON_IDS, 12, labelY - 1, 216, 1, ResourceRenderer.fontHeights[1] - 1, 20, 1000);
                    } else if (WheelMenu.cursor == 1) {
                        slideTicks++;
                        if (slideTicks < 8) {
                            graphics.setClip(0, labelY - 1, 240, 2);
                            graphics.setColor(100, 100, 100);
                            // A grey line grows by 42 pixels per tick with a white segment at its
                            // front, clipped to a 2-pixel band at labelY-1.
                            graphics.fillRect(0, labelY - 1, 42 * slideTicks, 1);
                            graphics.setColor(255, 255, 255);
                            graphics.fillRect(42 * slideTicks - 16, labelY - 1, 42 * slideTicks, 1);
                        } else {
                            ResourceRenderer.drawText(graphics, 1, Main.languageStrings[148], 120, labelY, 3);
                            ResourceRenderer.drawText(graphics, 1, quotedName, 120, labelY + (ResourceRenderer.fontHeights[1] + 2) * 1, 3);
                            // The option line shows text 99+selectedOption followed by a 1-based
                            // number, so option 0 ends with " (1)".
                            ResourceRenderer.drawText(graphics, 1, Main.languageStrings[99 + selectedOption] + " (" + (selectedOption + 1) + ")", 120, labelY + (ResourceRenderer.fontHeights[1] + 2) * 2, 3);
                        }
                    }
                }
                break;
            case 1:
            case 9:
            case 15:
                drawSky(graphics);
                drawFrame(graphics);
                drawHud(graphics);
                if (currentState == 15) {
                    // The last argument grows by 2 per update, where the static pages pass 1000.
                    ResourceRenderer.drawWrappedText(graphics, SPRITES[0], 12, 75, 216, 1, ResourceRenderer.fontHeights[1] - 1, 20, animTicks * 2);
                }
                break;

            case 10:
                // The page body is redrawn only on the first three paints after entry or a page
                // change; the title band is redrawn on every paint.
                if (paintTicks <= 2) {
                    drawSky(graphics);
                    if (showUpArrow) {
                        ResourceRenderer.drawSprite(18, 5, 150, 0, 0);
                    }
                    if (showDownArrow) {
                        ResourceRenderer.drawSprite(19, 234, 150, 0, 0);
                    }
                    ResourceRenderer.drawWrappedText(graphics, PAGE_TABLE[pageIndex], 27, 60, 201, 1, 14, 68, 1000);
                }
                drawGradient(graphics, 0, 30 - hudHeight, 240, hudHeight);
                graphics.setColor(52479);
                graphics.fillRect(0, 30, 240, 1);
                if (currentState != 1) {
                    String text = Main.languageStrings[STATE_TEXT_IDS[currentState]];
                    ResourceRenderer.drawText(graphics, 0, text.substring(0, Math.min(text.length(), animTicks)), 120 - ResourceRenderer.textWidth(0, text) / 2, 14, 6);
                }
                break;

            case 11:
                if (paintTicks <= 2) {
                    drawSky(graphics);
                    if (showPrevArrow) {
                        ResourceRenderer.drawSprite(18, 5, 150, 0, 0);
                    }
                    if (showNextArrow) {
                        ResourceRenderer.drawSprite(19, 234, 150, 0, 0);
                    }
                    // Lines are 14 pixels apart and centred on y 150. For example, the 11-id entry
                    // 4 starts at 150 - 77 = 73.
                    int top = 150 - ROW_TABLE[selectedRow].length * 14 / 2;
                    for (int item = 0; item < ROW_TABLE[selectedRow].length; item++) {
                        ResourceRenderer.drawText(graphics, 1, Main.languageStrings[ROW_TABLE[selectedRow][item]], 120, top + item * 14, 17);
                    }
                }
                drawGradient(graphics, 0, 30 - hudHeight, 240, hudHeight);
                graphics.setColor(52479);
                graphics.fillRect(0, 30, 240, 1);
                if (currentState != 1) {
                    String text = Main.languageStrings[STATE_TEXT_IDS[currentState]];
                    ResourceRenderer.drawText(graphics, 0, text.substring(0, Math.min(text.length(), animTicks)), 120 - ResourceRenderer.textWidth(0, text) / 2, 14, 6);
                }
                break;

            case 17:
            case 18: {
                // State 17 offers 9 slots when unlocked and 8 otherwise, and state 18 always
                // offers 8. These counts match the wrap counts in handleInput.
                int slotTotal = currentState == 17 && konamiUnlocked ? slotCount - 1 : slotCount - 2;
                if (paintTicks <= 2) {
                    drawSky(graphics);
                    drawMeter(graphics, -1, 30, 241, 50, -1442840576);
                }
                drawHud(graphics);
                // State 17 shows two panels from y 60; state 18 shows one panel at y 105.
                int pane = 1;
                if (currentState == 17) {
                    pane = 2;
                }
                int panelY;
                if (pane == 1) {
                    panelY = 105;
                } else {
                    panelY = 60;
                }
                // Panel captions use text 143 without its last character.
                String slotLabel = Main.languageStrings[143].substring(0, Main.languageStrings[143].length() - 1);
                drawFramedRect(graphics, -1, panelY, 241, 90, 1, 52479);
                int panelX = 40 - cellWidth / 2;
                int textY = pane == 1 ? 150 - cellHeight / 2 - 1 : 74;
                graphics.setColor(4474111);
                graphics.fillRect(panelX, textY - 4, cellHeight, cellHeight);
                ResourceRenderer.drawSprite(31 + selectedSlot, panelX, textY - 4, 0, 0);
                // selectedSlot + 1 is added as a number before the string join, so slot 0 of 8
                // reads "1/8".
                ResourceRenderer.drawText(graphics, 1, selectedSlot + 1 + "/" + slotTotal, panelX + cellWidth / 2, textY + cellHeight + 1 - 4, 17);
                if (slotMode == 0) {
                    // The arrows bob between 0 and 4 pixels outward, moving one step every three
                    // frames.
                    ResourceRenderer.drawSprite(18, panelX - 3 - Main.ms_iFrame / 3 % 5, textY + cellHeight / 2, 0, 0);
                    ResourceRenderer.drawSprite(19, panelX + cellWidth + 3 + Main.ms_iFrame / 3 % 5, textY + cellHeight / 2, 0, 0);
                }
                textY++;
                ResourceRenderer.drawText(graphics, 0, slotLabel + " 1:", 160, textY, 17);
                textY += 30;
                ResourceRenderer.drawText(graphics, 1, Main.languageStrings[slotText[selectedSlot][0]] + " " + Main.languageStrings[slotText[selectedSlot][2]], 160, textY, 17);
                textY += 17;
                ResourceRenderer.drawText(graphics, 1, "'" + Main.languageStrings[slotText[selectedSlot][1]] + "'", 160, textY, 17);
                if (pane == 2) {
                    drawFramedRect(graphics, -1, 165, 241, 90, 1, 52479);
                    int panelX2 = 200 - cellWidth / 2;
                    int panelY2 = 210 - cellHeight / 2 - 1;
                    graphics.setColor(16729156);
                    graphics.fillRect(panelX2, panelY2 - 3, cellHeight, cellHeight);
                    ResourceRenderer.drawSprite(31 + selectedSlotB, panelX2, panelY2 - 3, 0, 0);
                    ResourceRenderer.drawText(graphics, 1, selectedSlotB + 1 + "/" + slotTotal, panelX2 + cellWidth / 2, panelY2 + cellHeight + 1 - 3, 17);
                    if (slotMode != 0) {
                        ResourceRenderer.drawSprite(18, panelX2 - 3 - Main.ms_iFrame / 3 % 5, panelY2 + cellHeight / 2, 0, 0);
                        ResourceRenderer.drawSprite(19, panelX2 + cellWidth + 3 + Main.ms_iFrame / 3 % 5, panelY2 + cellHeight / 2, 0, 0);
                    }
                    panelY2++;
                    ResourceRenderer.drawText(graphics, 0, slotLabel + " 2:", 80, panelY2, 17);
                    panelY2 += 30;
                    ResourceRenderer.drawText(graphics, 1, Main.languageStrings[slotText[selectedSlotB][0]] + " " + Main.languageStrings[slotText[selectedSlotB][2]], 80, panelY2, 17);
                    panelY2 += 17;
                    // Difficulty 1 replaces the quoted text with a row of icons, counted by
                    // SLOT_DATA column 4.
                    if (difficulty != 1) {
                        ResourceRenderer.drawText(graphics, 1, "'" + Main.languageStrings[slotText[selectedSlotB][1]] + "'", 80, panelY2, 17);
                    } else {
                        panelY2 += 9;
                        if (SLOT_DATA[selectedSlotB][4] == 6) {
                            ResourceRenderer.drawSprite(14, 80, panelY2, 0, 0);
                        } else {
                            short spriteWidth = ResourceRenderer.spriteDefs[13][3];
                            // Centres count icons of width w on x 80, starting at 80 + w/2 -
                            // count*w/2. For example, three icons of width 10 start at 70, 80 and
                            // 90.
                            int startX = 80 + (spriteWidth / 2 - SLOT_DATA[selectedSlotB][4] * spriteWidth / 2);
                            for (int sprite = 0; sprite < SLOT_DATA[selectedSlotB][4]; sprite++) {
                                ResourceRenderer.drawSprite(13, startX + spriteWidth * sprite, panelY2, 0, 0);
                            }
                        }
                    }
                    // The inactive panel is tiled over, depending on slotMode.
                    if (slotMode == 0) {
                        ResourceRenderer.tileGround(graphics, -1, 165, 241, 90);
                    } else if (slotMode == 1) {
                        ResourceRenderer.tileGround(graphics, -1, 60, 241, 90);
                    }
                }
                break;
            }

            case 19: {
                drawSky(graphics);
                drawMeter(graphics, -1, 30, 241, 50, -1442840576);
                drawHud(graphics);
                drawFramedRect(graphics, 0, 130, 240, 46, 1, 52479);
                // The cursor arrows are skipped on every sixth frame, so they flicker.
                if (Main.ms_iFrame % 6 != 1) {
                    ResourceRenderer.drawSprite(16, 36 + 24 * nameCursor, 153 - ARROW_OFFSET, 0, 0);
                }
                if (Main.ms_iFrame % 6 != 1) {
                    ResourceRenderer.drawSprite(17, 36 + 24 * nameCursor, 153 + ARROW_OFFSET, 0, 0);
                }
                graphics.setColor(16777215);
                // The width of "W" sets the underline under each of the 8 letters, which are
                // spaced 24 pixels apart from x 37.
                int charWidth = ResourceRenderer.textWidth(0, "W");
                for (int slot = 0; slot < 8; slot++) {
                    ResourceRenderer.drawText(graphics, 0, String.valueOf(LETTERS[nameChars[slot]]), 37 + 24 * slot, 153, 3);
                    graphics.fillRect(37 + 24 * slot - charWidth / 2, 153 + ResourceRenderer.fontHeights[0] / 2 + 1, charWidth, 1);
                }
                break;
            }

            case 21:
                drawSky(graphics);
                if (phase == 0) {
                    ResourceRenderer.drawText(graphics, 0, Main.languageStrings[194], 120, ResourceRenderer.fontHeights[0], 3);
                    // slideX eases toward 208 by a third of the remaining distance plus 1 per
                    // paint; for example, 260 becomes 242. phaseTick stays 0 until the slide ends.
                    if (slideX > 208) {
                        slideX -= (slideX - 208) / 3 + 1;
                        phaseTick = 0;
                    }
                    ResourceRenderer.tileImage(graphics, 0, 100, 240, 100);
                    graphics.setColor(15663104);
                    graphics.fillRect(0, 100, 240, 1);
                    graphics.fillRect(0, 200, 240, 1);
                    ResourceRenderer.drawSprite(39, slideX - cellWidth / 2, 150 - cellWidth / 2, 0, 0);
                    ResourceRenderer.drawWrappedText(graphics, PHASE_SPRITES[phaseIndex], 12, 100 + ResourceRenderer.fontHeights[1], 120, 1, ResourceRenderer.fontHeights[1] - 1, 6, animTicks * 2);
                } else if (phase == 1) {
                    for (int row = 0; row < ROW_TABLE.length; row++) {
                        for (int col = 0; col < ROW_TABLE[row].length; col++) {
                            int lineY;
                            // Entry r starts 300*(r+1) pixels down, with line c a further 14*c
                            // below, and everything moves up one pixel per update. Only lines
                            // between minus the font-1 height and 300 are drawn.
                            if ((lineY = 300 * (row + 1) + col * 14 - animTicks) > -ResourceRenderer.fontHeights[1] && lineY < 300) {
                                ResourceRenderer.drawText(graphics, 1, Main.languageStrings[ROW_TABLE[row][col]], 120, lineY, 17);
                            }
                        }
                    }
                } else if (phase == 2) {
                    drawGradient(graphics, 0, 75 - hudHeight, 240, hudHeight);
                    graphics.setClip(0, 75, 240, 150);
                    ResourceRenderer.tileGround(graphics, 0, 75, 240, 150);
                    graphics.setColor(15663104);
                    graphics.setClip(0, 0, 240, 300);
                    graphics.fillRect(0, 75, 240, 1);
                    graphics.fillRect(0, 224, 240, 1);
                    // In phase 2 the title shows on 4 of every 6 frames.
                    if (Main.ms_iFrame % 6 < 4) {
                        ResourceRenderer.drawText(graphics, 0, Main.languageStrings[194], 120, 75 - hudHeight / 2, 3);
                    }
                    ResourceRenderer.drawWrappedText(graphics, PHASE_SPRITES[phaseIndex], 12, 150 - ResourceRenderer.fontHeights[1], 216, 1, ResourceRenderer.fontHeights[1] - 1, 6, animTicks * 3);
                }
                break;
            default:
                break;
        }
        paintTicks++;
    }

    /**
     * Tiles the rectangle, then draws lines of the given colour, border pixels thick, across its
     * top and bottom edges only.
     */
    private static void drawFramedRect(Graphics g, int x, int y, int w, int h, int border, int color) {
        ResourceRenderer.tileImage(g, x, y, w, h);
        g.setColor(color);
        g.fillRect(x, y, w, border);
        g.fillRect(x, y + h - border, w, border);
    }

    /**
     * Reads keys for the current state. While the pause menu is up, only action 5 does anything:
     * it closes the menu and forces a redraw. Actions 0 and 1 move between rows, panels or
     * letters; 2 and 3 step values backwards or forwards; 4 confirms or advances; 5 goes back.
     */
    public static void handleInput() {
        if (!Main.ms_bPauseMenu) {
            // Back requests STATE_NEXT for these states. The switch below still runs in the same
            // call and can request something else.
            if (currentState == 5 || currentState == 6 || currentState == 9 ||
                currentState == 15 || currentState == 10 || currentState == 11 ||
                currentState == 18 || currentState == 17 || currentState == 19) {
                if (Main.isActionPressed(5, true)) {
                    setNextState(STATE_NEXT[currentState]);
                }
            }
            switch (currentState) {
                case 1:
                    // In state 1, back leads to state 4 unless goingBack is set. Otherwise the
                    // wheel gets the input, and a confirmed item is stored in lastChoice, written
                    // to save 2, and leads to state 4.
                    if (Main.isActionPressed(5, true) && !goingBack) {
                        setNextState(4);
                    } else {
                        WheelMenu.update();
                        if (WheelMenu.done) {
                            lastChoice = WheelMenu.cursor;
                            Main.saveSaveData(2);
                            Main.setScreen((byte) 1);
                            Main.setScreen((byte) 0);
                            setNextState(4);
                        }
                    }
                    break;
                case 4:
                    WheelMenu.update();
                    if (WheelMenu.done) {
                        // A confirmed item is mapped through STATE_ACTIONS[4], so cursor 3 leads
                        // to state 10, and the progress bar restarts.
                        setNextState(STATE_ACTIONS[currentState][WheelMenu.cursor]);
                        progress = 0;
                    }
                    break;
                case 5:
                case 9:
                case 15:
                    WheelMenu.update();
                    // slideTicks is held at 0 until an item is confirmed.
                    if (!WheelMenu.done) {
                        slideTicks = 0;
                    }
                    break;
                case 6:
                    if (Main.isActionPressed(0, true)) {
                        // Adding MENU_COUNT-1 before the remainder moves back with wrap-around, so
                        // row 0 goes to row 3. Adding MENU_COUNT+1 moves forward, so row 3 goes to
                        // row 0.
                        cursorIndex = (byte) ((cursorIndex + (MENU_COUNT - 1)) % MENU_COUNT);
                    } else if (Main.isActionPressed(1, true)) {
                        cursorIndex = (byte) ((cursorIndex + (MENU_COUNT + 1)) % MENU_COUNT);
                    } else if (Main.isActionPressed(4, true)) {
                        // Confirm acts only on row 3, and it enters state 17 directly rather than
                        // through nextState.
                        if (cursorIndex == 3) {
                            enterState(17);
                        }
                    } else if (Main.isActionPressed(2, true)) {
                        if (cursorIndex == 0) {
                            // Wraps within choiceCount; with 4 values, level 0 steps back to 3.
                            levelIndex = (levelIndex + choiceCount - 1) % choiceCount;
                        } else if (cursorIndex == 2) {
                            speed--;
                            if (speed < 1) {
                                speed = 5;
                            }
                        } else if (cursorIndex == 1) {
                            difficulty--;
                            if (difficulty < 1) {
                                difficulty = 2;
                            }
                        }
                    } else if (Main.isActionPressed(3, true)) {
                        if (cursorIndex == 0) {
                            levelIndex = (levelIndex + choiceCount + 1) % choiceCount;
                        } else if (cursorIndex == 1) {
                            difficulty++;
                            if (difficulty > 2) {
                                difficulty = 1;
                            }
                        } else if (cursorIndex == 2) {
                            speed++;
                            if (speed > 5) {
                                speed = 1;
                            }
                        } else if (cursorIndex == 3) {
                            enterState(17);
                        }
                    }
                    if (cursorIndex == 3) {
                        GameCanvas.leftSoftKey = 1;
                    } else {
                        GameCanvas.leftSoftKey = 0;
                    }
                    break;
                case 10:
                    // One of the four directions that matches the expected entry advances the
                    // sequence; a call with no match restarts it at 0. After 12 matches, the level
                    // count becomes 10, the extra slot is unlocked, the check stops, and
                    // HudOverlay.saveProgress is called.
                    if (!GameFlow.konamiDone) {
                        if ((Main.isActionPressed(0, false) && GameFlow.KONAMI_SEQUENCE[GameFlow.konamiStep] == 0) ||
                            (Main.isActionPressed(1, false) && GameFlow.KONAMI_SEQUENCE[GameFlow.konamiStep] == 1) ||
                            (Main.isActionPressed(2, false) && GameFlow.KONAMI_SEQUENCE[GameFlow.konamiStep] == 2) ||
                            (Main.isActionPressed(3, false) && GameFlow.KONAMI_SEQUENCE[GameFlow.konamiStep] == 3)) {
                            GameFlow.konamiStep++;
                        } else {
                            GameFlow.konamiStep = 0;
                        }
                        if (GameFlow.konamiStep == GameFlow.KONAMI_SEQUENCE.length) {
                            GameFlow.choiceCount = 10;
                            GameFlow.konamiUnlocked = true;
                            GameFlow.konamiDone = true;
                            HudOverlay.saveProgress();
                        }
                    }
                    // Actions 4 and 3 turn forward and action 2 turns back, clamped to the first
                    // and last page. Resetting paintTicks makes paint redraw the page body.
                    if (Main.isActionPressed(4, true)) {
                        if (pageIndex < PAGE_TABLE.length - 1) {
                            pageIndex++;
                            paintTicks = 0;
                        }
                    } else if (Main.isActionPressed(2, true)) {
                        if (pageIndex > 0) {
                            pageIndex--;
                            paintTicks = 0;
                        }
                    } else if (Main.isActionPressed(3, true)) {
                        if (pageIndex < PAGE_TABLE.length - 1) {
                            pageIndex++;
                            paintTicks = 0;
                        }
                    }
                    // The left soft key (4) is shown on every page except the last.
                    if (pageIndex < PAGE_TABLE.length - 1) {
                        GameCanvas.leftSoftKey = 4;
                    } else {
                        GameCanvas.leftSoftKey = 0;
                    }
                    break;
                case 11:
                    if (!GameFlow.konamiDone) {
                        if ((Main.isActionPressed(0, false) && GameFlow.KONAMI_SEQUENCE[GameFlow.konamiStep] == 0) ||
                            (Main.isActionPressed(1, false) && GameFlow.KONAMI_SEQUENCE[GameFlow.konamiStep] == 1) ||
                            (Main.isActionPressed(2, false) && GameFlow.KONAMI_SEQUENCE[GameFlow.konamiStep] == 2) ||
                            (Main.isActionPressed(3, false) && GameFlow.KONAMI_SEQUENCE[GameFlow.konamiStep] == 3)) {
                            GameFlow.konamiStep++;
                        } else {
                            GameFlow.konamiStep = 0;
                        }
                        if (GameFlow.konamiStep == GameFlow.KONAMI_SEQUENCE.length) {
                            GameFlow.choiceCount = 10;
                            GameFlow.konamiUnlocked = true;
                            GameFlow.konamiDone = true;
                            HudOverlay.saveProgress();
                        }
                    }
                    // Kept so the text is wrapped again only when the row actually changed.
                    int previousRow = selectedRow;
                    if (Main.isActionPressed(4, true)) {
                        if (selectedRow < ROW_TABLE.length - 1) {
                            selectedRow++;
                            paintTicks = 0;
                        }
                    } else if (Main.isActionPressed(2, true)) {
                        if (selectedRow > 0) {
                            selectedRow--;
                            paintTicks = 0;
                        }
                    } else if (Main.isActionPressed(3, true)) {
                        if (selectedRow < ROW_TABLE.length - 1) {
                            selectedRow++;
                            paintTicks = 0;
                        }
                    }
                    if (previousRow != selectedRow) {
                        // Re-wraps the new entry at width 201.
                        ResourceRenderer.wrapText(ROW_TABLE[selectedRow], 201, 1, 0);
                    }
                    if (selectedRow < ROW_TABLE.length - 1) {
                        GameCanvas.leftSoftKey = 4;
                    } else {
                        GameCanvas.leftSoftKey = 0;
                    }
                    break;

                case 17:
                    // 9 selectable slots when unlocked, otherwise 8.
                    int slots = slotCount - 1;
                    if (!konamiUnlocked) {
                        slots--;
                    }
                    // The first confirm moves from panel 0 to panel 1. The next starts mode 2 with
                    // selectedSlotB, passing false as the third argument for difficulty 2 and true
                    // otherwise.
                    if (Main.isActionPressed(4, true)) {
                        if (slotMode == 0) {
                            slotMode = 1;
                        } else if (difficulty == 2) {
                            Main.StartMode(2, -1, false, false, selectedSlotB);
                        } else {
                            Main.StartMode(2, -1, true, false, selectedSlotB);
                        }
                    } else if (Main.isActionPressed(0, true)) {
                        if (slotMode == 1) {
                            slotMode = 0;
                        }
                    } else if (Main.isActionPressed(1, true)) {
                        if (slotMode == 0) {
                            slotMode = 1;
                        }
                    } else if (Main.isActionPressed(2, true)) {
                        if (slotMode == 0) {
                            // Stepping skips the slot that the other panel holds. With 8 slots,
                            // selectedSlot 2 and selectedSlotB 1, stepping back lands on 1 and
                            // then moves on to 0.
                            selectedSlot = (byte) ((selectedSlot - 1 + slots) % slots);
                            if (selectedSlot == selectedSlotB) {
                                selectedSlot = (byte) ((selectedSlot - 1 + slots) % slots);
                            }
                        } else if (slotMode == 1) {
                            selectedSlotB = (byte) ((selectedSlotB - 1 + slots) % slots);
                            if (selectedSlot == selectedSlotB) {
                                selectedSlotB = (byte) ((selectedSlotB - 1 + slots) % slots);
                            }
                        }
                    } else if (Main.isActionPressed(3, true)) {
                        if (slotMode == 0) {
                            // Adding slots before the remainder keeps the value positive; moving
                            // forward, 7 wraps to 0 with 8 slots.
                            selectedSlot = (byte) ((selectedSlot + 1 + slots) % slots);
                            if (selectedSlot == selectedSlotB) {
                                selectedSlot = (byte) ((selectedSlot + 1 + slots) % slots);
                            }
                        } else if (slotMode == 1) {
                            selectedSlotB = (byte) ((selectedSlotB + 1 + slots) % slots);
                            if (selectedSlot == selectedSlotB) {
                                selectedSlotB = (byte) ((selectedSlotB + 1 + slots) % slots);
                            }
                        }
                    }
                    break;

                case 18:
                    int maxSlot = slotCount - 2;
                    if (Main.isActionPressed(4, true)) {
                        // Confirm goes straight to name entry, without waiting for the next
                        // update.
                        enterState(19);
                    } else if (Main.isActionPressed(2, true)) {
                        selectedSlot = (byte) ((selectedSlot - 1 + maxSlot) % maxSlot);
                    } else if (Main.isActionPressed(3, true)) {
                        selectedSlot = (byte) ((selectedSlot + 1 + maxSlot) % maxSlot);
                    }
                    // savedSlot is stored and save 0 is written on every input call in this state.
                    savedSlot = selectedSlot;
                    Main.saveSaveData(0);
                    break;

                case 19:
                    if (Main.isActionPressed(4, true)) {
                        // Confirm works only while update shows the confirm key, which means at
                        // least one letter is set. The letters become a string, trim removes the
                        // outer blanks, the name is saved, and mode 2 starts.
                        if (GameCanvas.leftSoftKey == 1) {
                            char[] chars = new char[8];
                            for (int index = 0; index < 8; index++) {
                                chars[index] = LETTERS[nameChars[index]];
                            }
                            playerName = new String(chars).trim();
                            Main.saveSaveData(0);
                            Main.StartMode(2, -1, true, true, 0);
                        }
                    } else if (Main.isActionPressed(2, true)) {
                        // The cursor wraps within the 8 positions in both directions.
                        nameCursor--;
                        if (nameCursor < 0) {
                            nameCursor = 7;
                        }
                    } else if (Main.isActionPressed(3, true)) {
                        nameCursor++;
                        if (nameCursor > 7) {
                            nameCursor = 0;
                        }
                    }
                    break;

                case 21:
                    if (phase == 0) {
                        if (Main.isActionPressed(4, true)) {
                            // Because paint passes animTicks*2, jumping animTicks past half the
                            // text length pushes that argument beyond the length. A later confirm
                            // moves to the next text, and after index 1 it switches to phase 1
                            // with phaseIndex 2.
                            if (animTicks < Main.languageStrings[PHASE_SPRITES[phaseIndex][0]].length() / 2) {
                                animTicks = Main.languageStrings[PHASE_SPRITES[phaseIndex][0]].length() / 2 + 1;
                            } else if (phaseIndex < 1) {
                                phaseIndex++;
                                animTicks = 0;
                            } else {
                                phaseIndex++;
                                phase = 1;
                                animTicks = 0;
                            }
                        }
                    } else if (phase == 1) {
                        // Confirm skips the rest of the scroll.
                        if (Main.isActionPressed(4, true)) {
                            phase = 2;
                            animTicks = 0;
                        }
                    } else if (phase == 2) {
                        // No key is needed in phase 2. Below the last index, phaseIndex advances;
                        // at index 2 the flags are cleared and start, with firstRun false, enters
                        // state 20.
                        if (phaseIndex < PHASE_SPRITES.length - 1) {
                            phaseIndex++;
                            animTicks = 0;
                        } else {
                            skipAnim = false;
                            goingBack = false;
                            firstRun = false;
                            start();
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Only action 5 is read while paused. Resetting paintTicks makes the paged screens
            // redraw their body.
            if (Main.isActionPressed(5, true)) {
                Main.ms_bPauseMenu = false;
                paintTicks = 0;
            }
        }
    }
}
