import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void firstStartLoadsAndReachesTheLanguageMenu() throws Exception {
        GameSession.start();
        assertTrue(GameSession.log().contains("Language section 1 loaded."));
        assertEquals("Loading", Main.languageStrings[178]);
        assertFalse(GameSession.log(), GameSession.log().contains("Exception:"));
    }
}
