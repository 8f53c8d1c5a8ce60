/*
 * Drives mode 1, the menu, through key presses on a single emulator session that startGame opens
 * once, so each test builds on what the ones before it left behind: the language chosen in t1 and
 * t4, the vibration setting saved in t5, and the career created in t7. Most steps open a carousel
 * row with openRow and come back with the right soft key. awaitScreen polls until mode 1 is ready
 * and the menu's private screen number matches. After each test, the shared log is searched for a
 * caught exception.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Mode 1, the menu, driven through key presses on one game session: the steps run in name order
 * and each leaves the menu on the carousel (screen 4) for the next.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    /**
     * Screen number of the carousel; openRow also expects its cursor on row 0.
     */
    private static final int CAROUSEL = 4;

    @BeforeClass
    public static void startGame() throws Exception {
        GameSession.start();
    }

    /**
     * The log is never cleared, so once an exception has been printed, this check fails for that
     * test and for every test that runs after it.
     */
    @After
    public void noCaughtFault() {
        assertFalse(GameSession.log(), GameSession.log().contains("Exception:"));
    }

    @Test
    public void t1_firstRunLanguageChoiceIsLoadedAndSaved() throws Exception {
        // Picks the second entry of the first-run language list, which is language 1.
        GameSession.press(GameSession.DOWN);
        GameSession.press(GameSession.FIRE);
        awaitScreen(CAROUSEL);
        assertEquals(1, Main.currentLanguage);
        // Language 1 owns sections 3, 4 and 5 of /lng.
        assertTrue(GameSession.log().contains("Language section 4 loaded."));
        // The in-memory value is wiped before record 2 is reloaded, so the 1 read back must come
        // from saved data.
        Main.currentLanguage = 0;
        Main.loadSaveData(2);
        assertEquals(1, Main.currentLanguage);
        assertEquals(1, ScreenController.selectedIndex);
    }

    @Test
    public void t2_carouselRowsOpenTheirScreensAndBackReturns() throws Exception {
        // targets[row] is the screen that carousel row opens: row 0 opens 5, row 1 opens 16, and
        // so on up to row 6, which opens 15.
        int[] targets = {5, 16, 7, 10, 11, 9, 15};
        for (int row = 0; row < targets.length; row++) {
            openRow(row, targets[row]);
            GameSession.press(GameSession.RIGHT_SOFT);
            awaitScreen(CAROUSEL);
        }
    }

    @Test
    public void t3_noOnExitAndMoreGamesReturnsToTheCarousel() throws Exception {
        // On the screens of rows 5 and 6, FIRE on the preselected choice goes back to the carousel
        // instead of acting.
        openRow(5, 9);
        GameSession.press(GameSession.FIRE);
        awaitScreen(CAROUSEL);
        openRow(6, 15);
        GameSession.press(GameSession.FIRE);
        awaitScreen(CAROUSEL);
    }

    @Test
    public void t4_optionsChangeTheLanguage() throws Exception {
        // FIRE opens the language list (screen 1), and back returns to options unchanged. The
        // second visit goes two rows down and confirms, which selects language 2.
        openRow(2, 7);
        GameSession.press(GameSession.FIRE);
        awaitScreen(1);
        GameSession.press(GameSession.RIGHT_SOFT);
        awaitScreen(7);
        GameSession.press(GameSession.FIRE);
        awaitScreen(1);
        GameSession.press(GameSession.DOWN);
        GameSession.press(GameSession.DOWN);
        GameSession.press(GameSession.FIRE);
        awaitScreen(7);
        assertEquals(2, Main.currentLanguage);
        assertTrue(GameSession.log().contains("Language section 7 loaded."));
        GameSession.press(GameSession.RIGHT_SOFT);
        awaitScreen(CAROUSEL);
    }

    @Test
    public void t5_vibrationToggleIsSavedAndReadBack() throws Exception {
        // The emulator reports no vibrator, which hides the row; stand in for a phone that has one.
        GameCanvas.vibrateEnabled = true;
        // The options row is only shown with vibrateEnabled set; RIGHT then switches vibration
        // off, which is read here through vibrateSupported.
        openRow(2, 7);
        assertTrue(GameCanvas.vibrateSupported);
        GameSession.press(GameSession.RIGHT);
        GameSession.await("vibration off", 2000, () -> !GameCanvas.vibrateSupported);
        GameSession.press(GameSession.RIGHT_SOFT);
        awaitScreen(CAROUSEL);
        // The flag is forced back to true in memory before the reload, so the false that follows
        // can only come from the saved record, which still holds language 2 as well.
        GameCanvas.vibrateSupported = true;
        Main.loadSaveData(2);
        assertFalse(GameCanvas.vibrateSupported);
        assertEquals(2, Main.currentLanguage);
        openRow(2, 7);
        // The reopened options wheel shows the saved off setting as selection 1 of its first row.
        assertEquals(1, WheelMenu.rowSelection[0]);
        GameSession.press(GameSession.RIGHT_SOFT);
        awaitScreen(CAROUSEL);
    }

    @Test
    public void t6_pauseHoldsTheMenuUntilBack() throws Exception {
        // Losing and regaining the display pauses the menu and leaves the pause menu up, so LEFT
        // does not move the carousel cursor.
        GameCanvas.instance.hideNotify();
        GameSession.await("pause", 2000, () -> Main.ms_bPausado);
        GameCanvas.instance.showNotify();
        GameSession.await("resume", 2000, () -> !Main.ms_bPausado);
        GameSession.press(GameSession.LEFT);
        assertEquals(0, WheelMenu.cursor);
        assertTrue(Main.ms_bPauseMenu);
        // On the carousel, back lifts the pause and the screen stays at 4; after that, LEFT moves
        // the cursor to 1 as usual.
        GameSession.press(GameSession.RIGHT_SOFT);
        assertFalse(Main.ms_bPauseMenu);
        assertEquals(CAROUSEL, GameSession.screen());
        GameSession.press(GameSession.LEFT);
        assertEquals(1, WheelMenu.cursor);
        // RIGHT returns the cursor to row 0, as openRow requires.
        GameSession.press(GameSession.RIGHT);
        // On a sub-screen the back key only lifts the pause.
        openRow(3, 10);
        GameCanvas.instance.hideNotify();
        GameCanvas.instance.showNotify();
        GameSession.await("resume", 2000, () -> !Main.ms_bPausado);
        GameSession.press(GameSession.RIGHT_SOFT);
        assertFalse(Main.ms_bPauseMenu);
        // The wait gives a late screen change time to show up; the screen is still 10, so this
        // back press only lifted the pause, and the next one leaves the screen.
        Thread.sleep(300);
        assertEquals(10, GameSession.screen());
        GameSession.press(GameSession.RIGHT_SOFT);
        awaitScreen(CAROUSEL);
    }

    @Test
    public void t7_newCareerPicksCharacterAndNameThenOpensTheHub() throws Exception {
        // The 77 set here makes the 0 checked at the end prove that a new career resets the score.
        HudOverlay.score = 77;
        openRow(0, 5);
        GameSession.press(GameSession.FIRE);
        awaitScreen(18);
        // From the character pick (18), FIRE opens name entry (19); back returns to 18, and RIGHT
        // picks another character before going on.
        GameSession.press(GameSession.FIRE);
        awaitScreen(19);
        GameSession.press(GameSession.RIGHT_SOFT);
        awaitScreen(18);
        GameSession.press(GameSession.RIGHT);
        GameSession.press(GameSession.FIRE);
        awaitScreen(19);
        // The keys spell "ABZ": one DOWN in the first slot, RIGHT, two DOWNs in the second slot,
        // RIGHT, one UP in the third.
        GameSession.press(GameSession.DOWN);
        GameSession.press(GameSession.RIGHT);
        GameSession.press(GameSession.DOWN);
        GameSession.press(GameSession.DOWN);
        GameSession.press(GameSession.RIGHT);
        GameSession.press(GameSession.UP);
        GameSession.press(GameSession.FIRE);
        GameSession.await("the hub", 10000, () -> Main.activeMode == 2 && Main.modeReady);
        assertEquals("ABZ", ScreenController.playerName);
        assertEquals(1, HudOverlay.levelIndex);
        assertEquals(0, HudOverlay.score);
    }

    @Test
    public void t8_savedCareerOffersContinueAndConfirmsANewOne() throws Exception {
        // The hub's own way back to the menu.
        Main.StartMode(1, 0, false, false, 0);
        awaitScreen(CAROUSEL);
        openRow(0, 5);
        // With the career from t7 saved, the career screen has two rows and starts on row 1.
        assertEquals(2, WheelMenu.itemCount);
        assertEquals(1, WheelMenu.cursor);
        // Row 0 asks for confirmation (22); FIRE on its preselected answer goes back to 5, while
        // DOWN then FIRE confirms and goes to the character pick.
        GameSession.press(GameSession.UP);
        GameSession.press(GameSession.FIRE);
        awaitScreen(22);
        GameSession.press(GameSession.FIRE);
        awaitScreen(5);
        GameSession.press(GameSession.UP);
        GameSession.press(GameSession.FIRE);
        awaitScreen(22);
        GameSession.press(GameSession.DOWN);
        GameSession.press(GameSession.FIRE);
        awaitScreen(18);
        GameSession.press(GameSession.RIGHT_SOFT);
        awaitScreen(5);
        // FIRE on the row the career screen starts on continues the saved career, so the 77 set
        // just before must survive into the hub.
        HudOverlay.score = 77;
        GameSession.press(GameSession.FIRE);
        GameSession.await("the hub", 10000, () -> Main.activeMode == 2 && Main.modeReady);
        assertEquals("the career is kept", 77, HudOverlay.score);
        Main.StartMode(1, 0, false, false, 0);
        awaitScreen(CAROUSEL);
    }

    @Test
    public void t9_quickMatchStartsAMatchWithTheChosenValues() throws Exception {
        openRow(1, 16);
        GameSession.press(GameSession.FIRE);
        awaitScreen(6);
        // UP wraps to the start row, and FIRE there goes straight to the player pick.
        GameSession.press(GameSession.UP);
        GameSession.press(GameSession.FIRE);
        awaitScreen(17);
        // Back sets screen 6 up afresh, so the choices are made after it.
        GameSession.press(GameSession.RIGHT_SOFT);
        awaitScreen(6);
        // The RIGHT presses follow the setup rows: game mode 0 to 1, one change of the players
        // row, which turns the opponent off, and legs 1 to 3; the final FIRE starts.
        GameSession.press(GameSession.RIGHT);
        GameSession.press(GameSession.FIRE);
        GameSession.press(GameSession.RIGHT);
        GameSession.press(GameSession.FIRE);
        GameSession.press(GameSession.RIGHT);
        GameSession.press(GameSession.RIGHT);
        GameSession.press(GameSession.FIRE);
        GameSession.press(GameSession.FIRE);
        awaitScreen(17);
        // On the player pick, RIGHT then FIRE twice chooses player 1 and partner 2.
        GameSession.press(GameSession.RIGHT);
        GameSession.press(GameSession.FIRE);
        GameSession.press(GameSession.RIGHT);
        GameSession.press(GameSession.FIRE);
        GameSession.await("the match", 10000, () -> Main.activeMode == 3 && Main.modeReady);
        assertEquals(1, DartsGame.gameMode);
        assertFalse(DartsGame.opponentActive);
        assertEquals(3, DartsGame.winningValue);
        assertEquals(1, DartsGame.selectedPlayer);
        assertEquals(2, DartsGame.selectedPartner);
    }

    @Test
    public void u1_nextStartSkipsTheLanguageListAndUsesTheSavedOne() throws Exception {
        // A restart: the menu runs its first-run splash again, which reads the saved records.
        java.lang.reflect.Field firstRun = ScreenController.class.getDeclaredField("firstRun");
        firstRun.setAccessible(true);
        // firstRun is private, so reflection sets it to make the menu replay its first-run splash.
        firstRun.setBoolean(null, true);
        // The language is wiped in memory, so the 2 checked below, like the vibration off from t5,
        // must come from the saved records.
        Main.currentLanguage = 0;
        Main.StartMode(1, 0, false, false, 0);
        GameSession.await("the carousel", 20000, () -> Main.activeMode == 1 && GameSession.screen() == CAROUSEL);
        assertEquals(2, Main.currentLanguage);
        assertFalse(GameCanvas.vibrateSupported);
    }

    /** From the carousel at row 0: moves to the row, confirms and waits for its screen. */
    private static void openRow(int row, int screen) throws Exception {
        awaitScreen(CAROUSEL);
        // The loop steps LEFT once per row, which only reaches the intended row when it starts
        // from row 0.
        assertEquals(0, WheelMenu.cursor);
        for (int i = 0; i < row; i++) {
            GameSession.press(GameSession.LEFT);
        }
        GameSession.press(GameSession.FIRE);
        awaitScreen(screen);
    }

    private static void awaitScreen(final int screen) throws InterruptedException {
        // Besides the screen number, this waits for mode 1 to be active and ready, so a screen
        // number left over from a mode that is still loading does not count.
        GameSession.await("menu screen " + screen, 8000,
            () -> Main.activeMode == 1 && Main.modeReady && GameSession.screen() == screen);
    }
}
