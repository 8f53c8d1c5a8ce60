/*
 * Starts the game once and checks every entry of ResourceRenderer's path table: each was measured
 * with a positive area, and each lands in cache slot 0 when all ids are loaded together. Image 4
 * is also built in two palette variants. The test then checks the sine table, the tile images, the
 * large dartboard image and every sound as a MIDI player. Every text id of all five languages must
 * be non-empty once its three sections are loaded, and the log must show no language loading
 * error.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

import org.junit.Test;

/** Every resource the game names is shipped and reads without an error through the game's own loaders. */
public class ResourcesTest {
    @Test
    public void everyResourceLoadsThroughItsLoader() throws Exception {
        GameSession.start();
        // loadAssets measured every image, so refreshCache can load the largest first.
        for (int id = 0; id < ResourceRenderer.resourcePaths.length; id++) {
            assertTrue(ResourceRenderer.resourcePaths[id], ResourceRenderer.resourceAreas[id] > 0);
        }

        short[] all = new short[ResourceRenderer.resourcePaths.length];
        for (short id = 0; id < all.length; id++) {
            all[id] = id;
        }
        // The dart image is also rebuilt with each palette of /pal.
        ResourceRenderer.setFrames(4, new byte[] {-1, 0, 1});
        ResourceRenderer.startLoad(all);
        ResourceRenderer.refreshCache();
        for (int id = 0; id < all.length; id++) {
            assertNotNull(ResourceRenderer.resourcePaths[id], ResourceRenderer.imageCache[id][0]);
        }
        assertNotNull("palette 0", ResourceRenderer.imageCache[4][1]);
        assertNotNull("palette 1", ResourceRenderer.imageCache[4][2]);

        // Index 128 is a quarter turn, which makes a full turn 512 steps, and 16384 stands for
        // 1.0.
        assertEquals("sine of a quarter turn", 16384, ResourceRenderer.spriteData[128]);
        assertNotNull(GameCanvas.tileImages[0]);
        assertNotNull(GameCanvas.tileImages[1]);
        assertNotNull(Image.createImage("/PT4_bigdartboartd.png"));
        for (int i = 0; i < SoundManager.soundPaths.length; i++) {
            assertNotNull(SoundManager.soundPaths[i], Manager.createPlayer(Main.ms_Main.getClass().getResourceAsStream(SoundManager.soundPaths[i]), "audio/midi"));
        }

        for (int language = 0; language < 5; language++) {
            for (int section = 0; section < 3; section++) {
                // Each section is asked for as one range, from entry 0 up to that section's full
                // size.
                Main.loadLanguageSection(language, section, new short[][] {{0, (short) Main.sectionSizes[section]}});
            }
            for (int id = 0; id < Main.languageStrings.length; id++) {
                assertFalse("text " + id, Main.languageStrings[id] == null || Main.languageStrings[id].length() == 0);
            }
        }
        assertFalse(GameSession.log().contains("ERROR loading language"));
    }
}
