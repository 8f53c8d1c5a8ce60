import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The career hub (mode 2), its matches, mode 4 and the career record, on one game session: each
 * test starts where the one before it left the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CareerTest {

    @BeforeClass
    public static void startGame() throws Exception {
        GameSession.start();
    }

    @Test
    public void a_newCareerReachesTheHubWithAResetCareer() throws Exception {
        // Left over from an earlier career: the new one must wipe it.
        HudOverlay.score = 5000;
        HudOverlay.progress[0] = 100;
        GameSession.press(GameSession.FIRE); // language
        GameSession.await("the main menu", 10000, () -> GameSession.screen() == 4);
        GameSession.press(GameSession.FIRE); // carousel row 0: career
        GameSession.await("the career menu", 10000, () -> GameSession.screen() == 5);
        GameSession.press(GameSession.FIRE); // new career
        GameSession.await("the character list", 10000, () -> GameSession.screen() == 18);
        GameSession.press(GameSession.FIRE);
        GameSession.await("name entry", 10000, () -> GameSession.screen() == 19 && GameCanvas.leftSoftKey == 0);
        pressUntil(GameSession.UP, () -> GameCanvas.leftSoftKey == 1);
        GameSession.press(GameSession.LEFT_SOFT);
        awaitHub();
        assertEquals(0, HudOverlay.score);
        assertArrayEquals(new byte[] {-1, -1, -1, -1, -1, -1}, HudOverlay.progress);
        for (int i = 0; i < HudOverlay.pageUnlocked.length; i++) {
            assertTrue(HudOverlay.pageUnlocked[i]);
        }
        assertEquals("the scripted dialog starts", 0, get("dialogPage"));
        assertTrue(ScreenController.playerName.length() > 0);
    }

    @Test
    public void b_aHubMatchReturnsToTheHubWithItsScore() throws Exception {
        // The scripted dialog walks the slot list and then starts its match.
        pressUntil(GameSession.FIRE, () -> Main.activeMode == 3);
        playToTheFirstThrow();
        // The leg ends lost 0-2 with 8000 bonus points; DartsGame's own stage end tallies them
        // (x 0.25 for 0-2) and goes back to the mode the match came from.
        int tally = GameSession.log().length();
        endLeg(1, 8000);
        pressUntil(GameSession.FIRE, () -> Main.activeMode == 2);
        awaitHub();
        assertFalse("the tally of a lost stage draws", GameSession.log().substring(tally).contains("Exception:"));
        assertEquals(2000, HudOverlay.score);
        assertEquals(2000, DartsGame.lastScore);
        assertEquals("2000 points unlock the first level", 0, HudOverlay.progress[0]);
        assertEquals(-1, HudOverlay.progress[1]);
        // The dialog's last line, then the hub's first help page.
        pressUntil(GameSession.FIRE, () -> get("dialogPage") == -1);
        int start = GameSession.log().length();
        pressUntil(GameSession.FIRE, () -> !HudOverlay.hasPendingPage());
        assertFalse(HudOverlay.pageUnlocked[0]);
        assertFalse(GameSession.log().substring(start), GameSession.log().substring(start).contains("Exception:"));
    }

    @Test
    public void c_modeFourRunsFromTheHubAndBackReturnsToIt() throws Exception {
        int start = GameSession.log().length();
        GameSession.press(GameSession.FIRE); // closes the unlock banner
        GameSession.await("the banner to close", 5000, () -> !(Boolean) getObject("bannerActive"));
        GameSession.press(GameSession.LEFT); // option 2 -> option 1
        assertEquals(1, get("menuSelection"));
        GameSession.press(GameSession.FIRE);
        GameSession.await("mode 4", 10000, () -> Main.activeMode == 4 && Main.modeReady);
        // Its help page comes first, and the zoom waits for it.
        assertTrue(HudOverlay.hasPendingPage());
        Thread.sleep(300);
        assertEquals(0, ResultScreen.elapsed);
        // The back key asks whether to drop the help; keeping it leaves through the hub's page
        // methods, and the page is still there next time.
        GameSession.press(GameSession.RIGHT_SOFT);
        assertTrue((Boolean) getObject("showingHelp"));
        GameSession.press(GameSession.FIRE);
        awaitHub();
        assertTrue(HudOverlay.pageUnlocked[2]);
        GameSession.press(GameSession.FIRE);
        GameSession.await("mode 4", 10000, () -> Main.activeMode == 4 && Main.modeReady);
        pressUntil(GameSession.FIRE, () -> !HudOverlay.hasPendingPage());
        GameSession.await("the zoom", 5000, () -> ResultScreen.elapsed > 5);
        // Paused, it stands still; the back key clears the pause and it goes on.
        Main.pause();
        Main.unpause();
        Thread.sleep(100);
        int paused = ResultScreen.elapsed;
        Thread.sleep(300);
        assertEquals(paused, ResultScreen.elapsed);
        GameSession.press(GameSession.RIGHT_SOFT);
        GameSession.await("the zoom again", 5000, () -> ResultScreen.elapsed > paused);
        GameSession.press(GameSession.RIGHT_SOFT);
        awaitHub();
        assertFalse(GameSession.log().substring(start), GameSession.log().substring(start).contains("Exception:"));
    }

    @Test
    public void d_aChallengeSlideStartsAMatchThatPlays() throws Exception {
        // The slide picks one of ten challenges; its game mode must be one DartsGame has.
        HudOverlay.pageUnlocked[3] = false;
        set("randomRetries", 4); // the next visit must show a slide
        GameSession.press(GameSession.FIRE); // option 1 again
        GameSession.await("mode 4", 10000, () -> Main.activeMode == 4 && Main.modeReady);
        // This time the zoom runs to its end (the camera is put near it), which goes back too.
        Field scene = ResultScreen.class.getDeclaredField("scene");
        scene.setAccessible(true);
        DartboardScene board = (DartboardScene) scene.get(null);
        for (int i = 0; i < 3 && board.distance > 11.05F; i++) {
            board.distance = 11.05F;
            Thread.sleep(50);
        }
        awaitHub();
        GameSession.await("the slide", 5000, () -> (Boolean) getObject("slideActive"));
        pressUntil(GameSession.FIRE, () -> Main.activeMode == 3);
        assertTrue(DartsGame.gameMode < DartsGame.levelSetup.length);
        playToTheFirstThrow();
        HudOverlay.pageUnlocked[3] = true; // no slide on the way back
        quitToTheHub();
    }

    @Test
    public void e_theHubOptionsToggleVibrationAndLeaveToTheMenu() throws Exception {
        GameCanvas.vibrateEnabled = true; // the device can vibrate: the options gain that row
        GameCanvas.vibrateSupported = true;
        GameSession.press(GameSession.RIGHT_SOFT);
        assertTrue(HudOverlay.overlayOpen);
        GameSession.press(GameSession.DOWN);
        GameSession.press(GameSession.RIGHT);
        assertFalse(GameCanvas.vibrateSupported);
        GameSession.press(GameSession.RIGHT);
        assertTrue(GameCanvas.vibrateSupported);
        GameSession.press(GameSession.DOWN);
        GameSession.press(GameSession.FIRE);
        GameSession.await("the menu", 10000, () -> Main.activeMode == 1 && Main.modeReady);
        GameCanvas.vibrateEnabled = false;
    }

    @Test
    public void f_theCareerRecordRoundTrips() throws Exception {
        HudOverlay.resetPending = false;
        boolean[] pages = {true, false, true, false, false, true, false, true};
        System.arraycopy(pages, 0, HudOverlay.pageUnlocked, 0, pages.length);
        HudOverlay.score = 123456;
        HudOverlay.streakCount = 70000;
        HudOverlay.comboCount = 301;
        HudOverlay.hitCount = 4000;
        HudOverlay.missCount = 1200;
        HudOverlay.difficultyLevel = 3;
        HudOverlay.levelIndex = 7;
        HudOverlay.bonusCount = 9;
        byte[] progress = {100, 100, 2, 0, -1, -1};
        System.arraycopy(progress, 0, HudOverlay.progress, 0, progress.length);
        short[] values = {0, 1500, 300, -2, 32000, 7};
        System.arraycopy(values, 0, HudOverlay.levelValues, 0, values.length);
        byte[] slots = {1, 1, 1, 1, 0, -1, -1, -1, 1};
        System.arraycopy(slots, 0, HudOverlay.slotUnlocked, 0, slots.length);
        ScreenController.playerName = "DARTSMAN";
        for (int i = 0; i < 19; i++) {
            ScreenController.visitedFlags[i] = i % 3 == 0;
        }
        HudOverlay.savedPlayTime = 3725000L;
        ScreenController.optionCount = 7;
        ScreenController.allLevelsUnlocked = true;
        Main.saveSaveData(0);
        Main.saveSaveData(1);
        // Each save replaces the one record of its store.
        RecordStore store = RecordStore.openRecordStore("GAM", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();

        HudOverlay.resetPending = true;
        java.util.Arrays.fill(HudOverlay.pageUnlocked, false);
        HudOverlay.score = HudOverlay.streakCount = 0;
        HudOverlay.comboCount = HudOverlay.hitCount = HudOverlay.missCount = 0;
        HudOverlay.difficultyLevel = HudOverlay.levelIndex = HudOverlay.bonusCount = 0;
        java.util.Arrays.fill(HudOverlay.progress, (byte) 5);
        java.util.Arrays.fill(HudOverlay.levelValues, (short) 5);
        java.util.Arrays.fill(HudOverlay.slotUnlocked, (byte) 5);
        HudOverlay.unlockedCount = 0;
        ScreenController.playerName = "X";
        java.util.Arrays.fill(ScreenController.visitedFlags, false);
        HudOverlay.savedPlayTime = 0L;
        ScreenController.optionCount = 0;
        ScreenController.allLevelsUnlocked = false;
        Main.loadSaveData(0);
        Main.loadSaveData(1);

        assertFalse(HudOverlay.resetPending);
        for (int i = 0; i < pages.length; i++) {
            assertEquals("page " + i, pages[i], HudOverlay.pageUnlocked[i]);
        }
        assertEquals(123456, HudOverlay.score);
        assertEquals(70000, HudOverlay.streakCount);
        assertEquals(301, HudOverlay.comboCount);
        assertEquals(4000, HudOverlay.hitCount);
        assertEquals(1200, HudOverlay.missCount);
        assertEquals(3, HudOverlay.difficultyLevel);
        assertEquals(7, HudOverlay.levelIndex);
        assertEquals(9, HudOverlay.bonusCount);
        assertArrayEquals(progress, HudOverlay.progress);
        assertArrayEquals(values, HudOverlay.levelValues);
        assertArrayEquals(slots, HudOverlay.slotUnlocked);
        assertEquals(5, HudOverlay.unlockedCount);
        assertEquals("DARTSMAN", ScreenController.playerName);
        for (int i = 0; i < 19; i++) {
            assertEquals("visited " + i, i % 3 == 0, ScreenController.visitedFlags[i]);
        }
        assertEquals(3725000L, HudOverlay.savedPlayTime);
        assertEquals(7, ScreenController.optionCount);
        assertTrue(ScreenController.allLevelsUnlocked);
    }

    /** The hub's slot list with no dialog or help page over it, painted off screen. */
    @Test
    public void fa_theSlotListLeavesTheClipOpenForTheSoftKeysDrawnAfterIt() throws Exception {
        Main.StartMode(2, 0, false, false, 0);
        awaitHub();
        boolean help = HudOverlay.anyEnabled;
        HudOverlay.anyEnabled = false;
        java.lang.reflect.Method changeMode = HudOverlay.class.getDeclaredMethod("changeMode", int.class);
        changeMode.setAccessible(true);
        changeMode.invoke(null, 2); // as the hub's menu enters the slot list
        GameSession.await("the slot list", 10000, () -> !ResourceRenderer.loadRequested);
        Graphics g = Image.createImage(240, 320).getGraphics();
        HudOverlay.paint(g);
        HudOverlay.currentMode = -1;
        HudOverlay.anyEnabled = help;
        assertEquals(0, g.getClipY());
        assertEquals(320, g.getClipHeight());
    }

    @Test
    public void g_aStageWonOnALockedLevelStaysWonAndTheCareerRecordCountsEachStage() throws Exception {
        Main.StartMode(2, 0, false, false, 0);
        awaitHub();
        HudOverlay.activeLevel = 4; // still locked (-1), as the level of the hub's scripted match
        HudOverlay.score = 10990;   // 10 short of rank 1
        HudOverlay.difficultyLevel = 0;
        HudOverlay.hitCount = 3;
        HudOverlay.missCount = 1;
        HudOverlay.streakCount = 0;
        GameSession.startStagedMatch();
        assertEquals(0, DartsGame.stageIndex);
        playToTheFirstThrow();
        endLeg(0, 0);
        pressUntil(GameSession.FIRE, () -> DartsGame.currentScreen == 9 && DartsGame.stageIndex == 1);
        int tally = HudOverlay.score - 10990;
        assertTrue(tally > 0);
        assertEquals("stage 1 is next", 1, HudOverlay.progress[4]);
        assertEquals("the level's total so far", tally, HudOverlay.levelValues[4]);
        assertEquals("the best stage tally", tally, HudOverlay.streakCount);
        assertEquals(4, HudOverlay.hitCount);
        assertEquals(1, HudOverlay.difficultyLevel);
        // Stage 1 lost: the run ends in the hub, which offers stage 1 again.
        playToTheFirstThrow();
        endLeg(1, 0);
        pressUntil(GameSession.FIRE, () -> Main.activeMode == 2);
        awaitHub();
        assertEquals(1, HudOverlay.progress[4]);
        assertEquals(2, HudOverlay.missCount);
        assertEquals(tally, HudOverlay.streakCount);
        // The hub saved the record on its return: a restart reads it back.
        HudOverlay.hitCount = HudOverlay.missCount = 0;
        HudOverlay.streakCount = HudOverlay.levelValues[4] = HudOverlay.difficultyLevel = 0;
        Main.loadSaveData(0);
        assertEquals(4, HudOverlay.hitCount);
        assertEquals(2, HudOverlay.missCount);
        assertEquals(tally, HudOverlay.streakCount);
        assertEquals(1, HudOverlay.difficultyLevel);
        assertEquals(tally, HudOverlay.levelValues[4]);
        GameSession.startStagedMatch();
        assertEquals(1, DartsGame.stageIndex);
        assertEquals(tally, DartsGame.totalScore);
        playToTheFirstThrow();
        quitToTheHub();
    }

    @Test
    public void h_clearingALevelAgainLeavesTheNextLevelsProgress() throws Exception {
        HudOverlay.progress[2] = 100;
        HudOverlay.progress[3] = 2;
        HudOverlay.activeLevel = 2;
        ScreenController.optionCount = 4;
        ScreenController.allLevelsUnlocked = true; // the stage intro's skip key
        GameSession.startStagedMatch();
        assertEquals("a cleared level replays from stage 0", 0, DartsGame.stageIndex);
        pressUntil(GameSession.RIGHT_SOFT, () -> DartsGame.currentScreen == 25);
        ScreenController.allLevelsUnlocked = false;
        GameSession.press(GameSession.FIRE);
        GameSession.await("the next level", 5000, () -> HudOverlay.activeLevel == 3 && DartsGame.currentScreen == 9);
        assertEquals(100, HudOverlay.progress[2]);
        assertEquals("the level's total: the skip's", 1000, HudOverlay.levelValues[2]);
        assertEquals(2, HudOverlay.progress[3]);
        assertEquals(2, DartsGame.stageIndex);
        playToTheFirstThrow();
        quitToTheHub();
    }

    @Test
    public void i_theGameModeALevelClearAddsIsKeptAfterARestart() throws Exception {
        assertEquals(5, ScreenController.optionCount);
        assertEquals("the hub lists it too", 1, HudOverlay.slotUnlocked[4]);
        ScreenController.optionCount = 3;
        Main.loadSaveData(1);
        assertEquals(5, ScreenController.optionCount);
    }

    /** Ends the leg 2-0 for the side, with this bonus; DartsGame's own stage end takes over. */
    private static void endLeg(int side, int bonus) throws Exception {
        DartsGame.winnerSide = side;
        DartsGame.winCounts[side] = DartsGame.winningValue;
        DartsGame.winCounts[1 - side] = 0;
        DartsGame.roundBonus = bonus;
        DartsGame.queueScreen(13);
        GameSession.await("the leg result", 5000, () -> DartsGame.currentScreen == 13);
    }

    /** Quits from the match's pause menu, which goes back to the hub. */
    private static void quitToTheHub() throws Exception {
        GameSession.press(GameSession.RIGHT_SOFT);
        GameSession.await("the pause menu", 5000, () -> DartsGame.currentScreen == 15);
        GameSession.press(GameSession.UP);
        GameSession.press(GameSession.FIRE);
        GameSession.await("the quit question", 5000, () -> DartsGame.currentScreen == 16);
        GameSession.press(GameSession.DOWN);
        GameSession.press(GameSession.FIRE);
        awaitHub();
    }

    /** From the stage intro through the rules to the first throw of the leg. */
    private static void playToTheFirstThrow() throws Exception {
        GameSession.await("the stage intro", 10000, () -> Main.modeReady && DartsGame.currentScreen == 9);
        pressUntil(GameSession.FIRE, () -> DartsGame.currentScreen == 2);
        assertEquals(0, DartsGame.updateLock);
    }

    private static void awaitHub() throws Exception {
        GameSession.await("the hub", 10000, () -> Main.activeMode == 2 && Main.modeReady
            && HudOverlay.currentMode == -1 && !ResourceRenderer.loadRequested);
    }

    /** Presses a key, a few frames apart, until the condition holds (at most 40 presses). */
    private static void pressUntil(int key, GameSession.Condition c) throws Exception {
        for (int i = 0; i < 40 && !c.holds(); i++) {
            GameSession.press(key);
            Thread.sleep(100);
        }
        assertTrue("still not there after 40 presses of " + key, c.holds());
    }

    private static Field field(String name) throws Exception {
        Field f = HudOverlay.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object getObject(String name) {
        try {
            return field(name).get(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static int get(String name) {
        return ((Number) getObject(name)).intValue();
    }

    private static void set(String name, int value) throws Exception {
        field(name).setInt(null, value);
    }
}
