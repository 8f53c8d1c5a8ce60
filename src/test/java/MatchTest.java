import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Mode 3, a quick match (DartsGame) started from the menu, played through key presses. The tests
 * run in name order on one game session: a match of mode 2 (numbers 15 to 20, then the bull) for
 * the setup, aiming, the opponent's turn, the pause and the quit; then a two-leg 501 match that is
 * won; then the leg/win rules, called while the game is back in the menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest {
    private static final int FIRE = GameSession.FIRE;

    @BeforeClass
    public static void startGame() throws Exception {
        GameSession.start();
        GameSession.press(FIRE); // the first language
        GameSession.await("the main menu", 30000, () -> GameSession.screen() == 4);
    }

    @Test
    public void a_quickMatchStartsFromTheMenuWithTheChosenSetup() throws Exception {
        openSetup();
        GameSession.press(GameSession.RIGHT); // row 0, game mode 0 -> 1
        GameSession.press(GameSession.RIGHT); // -> 2
        GameSession.press(FIRE);
        GameSession.press(FIRE); // row 1 keeps one human player
        GameSession.press(GameSession.RIGHT); // row 2, legs 1 -> 2
        startFromSetup();

        assertEquals(1, DartsGame.playerType);
        assertEquals(2, DartsGame.gameMode);
        assertTrue(DartsGame.opponentActive);
        assertEquals(2, DartsGame.winningValue);
        // Every text the match reads comes from the page Main.setScreen(3) loaded.
        int[] ids = {1, 10, 105, 106, 228, 229, 230, 235, 236, 237, 257, 259, 261, 262, 263, 271, 272, 273,
            289, 316, 323, 324, 333, 336, 403, 404, 405};
        for (int i = 0; i < ids.length; i++)
            assertNotNull("text " + ids[i], Main.languageStrings[ids[i]]);
        short[][][] menus = {DartsGame.pauseMenuRows, DartsGame.confirmRows, DartsGame.rulesTexts};
        for (int m = 0; m < menus.length; m++)
            for (int r = 0; r < menus[m].length; r++)
                assertNotNull("text " + menus[m][r][0], Main.languageStrings[menus[m][r][0]]);
        for (int c = 0; c < DartsGame.labelIndices[2].length; c++)
            assertNotNull(Main.languageStrings[DartsGame.labelIndices[2][c]]);

        // The rules (two pages), then the opening throws.
        GameSession.press(FIRE);
        GameSession.press(FIRE);
        GameSession.await("the opening throw", 5000, () -> DartsGame.autoPlay && aiming());
        noFaults();
    }

    @Test
    public void b_arrowsMoveTheCursorAndFireThrowsADartTheRulesCount() throws Exception {
        // The opening throw: the right arrow moves the cursor right.
        GameSession.press(GameSession.RIGHT);
        assertTrue(DartsGame.camX > 0);
        assertEquals(0, DartsGame.camY);

        // The first real turn. Holding "up" moves the cursor up; stopped near the treble ring, it
        // snaps onto treble 20, straight above the centre.
        playerAims();
        GameCanvas.instance.keyPressed(GameSession.UP);
        long end = System.currentTimeMillis() + 5000;
        while (DartsGame.camY > -2860 && System.currentTimeMillis() < end)
            Thread.sleep(1);
        GameCanvas.instance.keyReleased(GameSession.UP);
        GameSession.await("the snap to treble 20", 3000,
            () -> DartsGame.aimFound && DartsGame.camX == 0 && DartsGame.camY == -3168);

        throwDart();
        assertEquals(60, DartsGame.hitScore);
        assertEquals(0x200, DartsGame.hitFlags);
        // Mode 2: a treble 20 is one of the three hits 20 needs and adds its full 60 points.
        GameSession.await("the hit on 20 counted", 3000, () -> DartsGame.targetHits[5] == 1);
        assertEquals(60, DartsGame.scoreTable[2][0]);
        noFaults();
    }

    @Test
    public void c_theComputerThrowsItsTurnAndPlayComesBack() throws Exception {
        int before = DartsGame.dartCounts[1];
        while (true) {
            GameSession.await("the next dart", 10000, () -> aiming() || DartsGame.side == 1);
            if (DartsGame.side == 1)
                break;
            throwDart();
        }
        playerAims();
        assertEquals(before + 3, DartsGame.dartCounts[1]);
        assertEquals(3, DartsGame.remainingShots);
        noFaults();
    }

    @Test
    public void d_pauseOnTheThrowScreenStepsBackToAimingAndBackUnpauses() throws Exception {
        GameSession.press(FIRE);
        GameSession.await("the bounce screen", 3000, () -> DartsGame.currentScreen == 3);
        GameCanvas.instance.hideNotify();
        GameCanvas.instance.showNotify();
        assertTrue(Main.ms_bPauseMenu);
        Thread.sleep(300);
        assertEquals("no screen change while paused", 3, DartsGame.currentScreen);
        assertEquals(2, DartsGame.nextScreen);

        GameSession.press(GameSession.RIGHT_SOFT);
        assertFalse(Main.ms_bPauseMenu);
        GameSession.await("aiming again", 3000, () -> aiming());
        noFaults();
    }

    @Test
    public void e_quitFromTheInMatchMenuReturnsToTheMenu() throws Exception {
        GameSession.press(GameSession.RIGHT_SOFT);
        GameSession.await("the pause menu", 3000, () -> DartsGame.currentScreen == 15);
        GameSession.press(GameSession.DOWN);
        GameSession.press(GameSession.DOWN);
        GameSession.press(FIRE); // quit
        GameSession.await("the quit question", 3000, () -> DartsGame.currentScreen == 16);
        GameSession.press(GameSession.DOWN);
        GameSession.press(FIRE); // yes
        GameSession.await("the main menu", 15000,
            () -> Main.activeMode == 1 && Main.modeReady && GameSession.screen() == 4);
        noFaults();
    }

    @Test
    public void f_aWonMatchReturnsToTheMenu() throws Exception {
        openSetup();
        GameSession.press(FIRE);
        GameSession.press(FIRE);
        GameSession.press(GameSession.RIGHT); // two legs of 501
        startFromSetup();
        GameSession.press(FIRE);
        GameSession.press(FIRE);

        for (int leg = 1; leg <= 2; leg++) {
            playerAims();
            // A near-finished leg: 50 left, and the cursor at the centre.
            DartsGame.scoreTable[2][0] = 50;
            throwDart();
            GameSession.await("the leg result", 10000,
                () -> DartsGame.currentScreen == 13 || DartsGame.currentScreen == 31);
            assertEquals(leg, DartsGame.winCounts[0]);
            assertEquals(leg, DartsGame.scoreTable[1][0]);
            if (leg == 1) {
                GameSession.press(FIRE); // next leg
                GameSession.await("the second leg", 5000, () -> DartsGame.scoreTable[2][0] == 501);
            }
        }
        GameSession.await("the match end menu", 10000,
            () -> DartsGame.currentScreen == 31 && DartsGame.updateLock == 0 && DartsGame.transitionAmount == 0);
        GameSession.press(FIRE); // first row: leave
        GameSession.await("the main menu", 15000, () -> Main.activeMode == 1 && Main.modeReady);
        noFaults();
    }

    @Test
    public void g_aMode9LegNeedsAllTenNumbersAgain() throws Exception {
        ruleSetup(9);
        byte[] mine = DartsGame.sequenceTemplate[0];
        for (int leg = 0; leg < 2; leg++) {
            DartsGame.roundNumber = leg;
            call("initMode");
            DartsGame.turnOpen = true;
            for (int i = 0; i < mine.length; i++) {
                assertTrue("leg " + leg + " ended after " + i + " numbers", DartsGame.turnOpen);
                hit(mine[i] * 3, 0x200);
            }
            assertFalse("leg " + leg + " won with all ten", DartsGame.turnOpen);
            assertEquals(0, DartsGame.winnerSide);
            assertEquals(leg + 1, DartsGame.scoreTable[1][0]);
        }
    }

    @Test
    public void h_aMode3LegGoesToTheSideAheadWhenTheThirdBullIsThrownBehind() throws Exception {
        ruleSetup(3);
        DartsGame.roundNumber = 0;
        call("initMode");
        DartsGame.winnerSide = 0;
        DartsGame.tripleArmed = true;
        DartsGame.tripleCounts[0] = 2;
        DartsGame.scoreTable[2][1] = 5;
        hit(50, 0x100); // side 0's third counting bull, 3 against 5
        assertFalse(DartsGame.turnOpen);
        assertEquals(1, DartsGame.winnerSide);
        assertEquals(1, DartsGame.winCounts[1]);
        assertEquals(0, DartsGame.scoreTable[1][0]);
        assertEquals(1, DartsGame.scoreTable[1][1]);
    }

    @Test
    public void i_aMode2LegWonCountsInTheLegsColumn() throws Exception {
        ruleSetup(2);
        DartsGame.roundNumber = 0;
        call("initMode");
        DartsGame.allTargetsDone = true;
        DartsGame.scoreSums[0] = 120;
        DartsGame.scoreSums[1] = 180;
        hit(50, 0x100); // side 0 ends the leg with the bull; side 1 has the higher sum
        assertEquals(1, DartsGame.winnerSide);
        assertEquals(1, DartsGame.scoreTable[1][1]);
        assertEquals(0, DartsGame.scoreTable[1][0]);
    }

    // ---- helpers ----

    /** Main menu row 1 (quick match) -> screen 16 -> the setup screen 6. */
    private static void openSetup() throws Exception {
        GameSession.await("the main menu", 15000, () -> Main.activeMode == 1 && GameSession.screen() == 4);
        GameSession.press(GameSession.LEFT);
        GameSession.press(FIRE);
        GameSession.await("quick match", 5000, () -> GameSession.screen() == 16);
        GameSession.press(FIRE);
        GameSession.await("the match setup", 5000, () -> GameSession.screen() == 6);
    }

    /** From the current setup row: fire down to "start", the two player pickers, then the match. */
    private static void startFromSetup() throws Exception {
        while (GameSession.screen() == 6)
            GameSession.press(FIRE);
        GameSession.await("the player pick", 5000, () -> GameSession.screen() == 17);
        GameSession.press(FIRE);
        GameSession.press(FIRE);
        GameSession.await("the match rules", 20000, () -> Main.activeMode == 3 && Main.modeReady
            && DartsGame.currentScreen == 18 && DartsGame.nextScreen == 18);
        // A steady hand for side 0: no bounce, so each of its throws lands where the cursor is.
        DartsGame.startSpeed = 0;
        DartsGame.startAccel = 0;
    }

    private static boolean aiming() {
        return Main.activeMode == 3 && DartsGame.currentScreen == 2 && DartsGame.nextScreen == 2
            && DartsGame.updateLock == 0 && DartsGame.side == 0;
    }

    /** Throws side 0's opening darts (at the cursor) until the real turns begin, then waits for its aim. */
    private static void playerAims() throws Exception {
        while (true) {
            GameSession.await("the player's aim", 60000, () -> aiming());
            if (!DartsGame.autoPlay)
                return;
            throwDart();
        }
    }

    /** Fire opens the bounce screen, fire again throws; waits for the landing to be scored. */
    private static void throwDart() throws Exception {
        GameSession.press(FIRE);
        GameSession.await("the bounce screen", 3000, () -> DartsGame.currentScreen == 3);
        GameSession.press(FIRE);
        GameSession.await("the landing", 5000, () -> DartsGame.currentScreen == 6 || DartsGame.currentScreen == 5);
        GameSession.await("the score", 5000, () -> DartsGame.currentScreen != 5 && DartsGame.currentScreen != 4);
    }

    /** The rules on their own, while the game is back in the menu and DartsGame is idle. */
    private static void ruleSetup(int mode) throws Exception {
        assertEquals(1, Main.activeMode);
        DartsGame.gameMode = mode;
        DartsGame.compactLayout = false;
        DartsGame.autoPlay = false;
        DartsGame.side = 0;
        DartsGame.turnOpen = true;
        DartsGame.winCounts[0] = DartsGame.winCounts[1] = 0;
        DartsGame.scoreTable = new int[DartsGame.levelSetup[mode].length / 2][2]; // as layoutScoreTable sizes it
    }

    /** One dart of side 0 with this value and ring flags, scored and checked as screen 6 does. */
    private static void hit(int score, int flags) throws Exception {
        DartsGame.hitScore = score;
        DartsGame.hitFlags = flags;
        DartsGame.remainingShots = 2;
        call("evaluateShot");
        call("checkWin");
    }

    private static void call(String name) throws Exception {
        Method m = DartsGame.class.getDeclaredMethod(name);
        m.setAccessible(true);
        m.invoke(null);
    }

    private static void noFaults() {
        assertFalse(GameSession.log(), GameSession.log().contains("Exception:"));
    }
}
