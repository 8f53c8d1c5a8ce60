/*
 * Starts the game once for the whole class, then checks the first start and the on-screen log. One
 * test reads the startup log, a language string and the camera flag. The other toggles the log
 * with '*', presses arrow keys and checks that scrolling stays within 0 and logCapacity - 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
    @BeforeClass
    public static void startGame() throws Exception {
        GameSession.start();
    }

    @Test
    public void firstStartLoadsAndReachesTheLanguageMenu() throws Exception {
        assertTrue(GameSession.log().contains("Language section 1 loaded."));
        assertEquals("Loading", Main.languageStrings[178]);
        assertFalse("the emulator reports no video capture", Main.cameraAvailable);
        assertFalse(GameSession.log(), GameSession.log().contains("Exception:"));
    }

    /** '*' shows the game's log over the screen; the arrows scroll it, and it stops at both ends. */
    @Test
    public void theLogScrollsPastBothEndsWithoutAFault() throws Exception {
        // The log's length here lets the last check read only text logged during this test.
        int start = GameSession.log().length();
        GameSession.press('*');
        assertTrue(Main.logVisible);
        GameSession.press(-2); // the arrow keys: the log reads game actions only
        assertEquals(10, Main.logScrollY);
        GameSession.press(-1);
        GameSession.press(-1);
        assertEquals(0, Main.logScrollY);
        // From logCapacity - 5, a step of 10 would overshoot to logCapacity + 5, so the scroll
        // position must be clamped to logCapacity - 1.
        Main.logScrollY = Main.logCapacity - 5;
        GameSession.press(-2);
        assertEquals(Main.logCapacity - 1, Main.logScrollY);
        GameSession.press('*');
        assertFalse(Main.logVisible);
        assertFalse(GameSession.log().substring(start), GameSession.log().substring(start).contains("Exception"));
    }
}
