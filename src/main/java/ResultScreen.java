import javax.microedition.lcdui.Graphics;

/**
 * Mode 4 (MODE_CINEMATIC), started from hub option 1. While the hub has a help page pending for
 * this mode, that page is shown and takes the keys; otherwise the dartboard scene zooms in one
 * step per tick. The back key, the end of the zoom or goToMenu() return to the hub (mode 2).
 */
public final class ResultScreen {

    /**
     * Ticks the cinematic has run. Main refuses pause and unpause from 1024 on.
     */
    public static int elapsed;

    private static DartboardScene scene;
    private static boolean stopped;

    public static void init() {
        elapsed = 0;
        scene = new DartboardScene(240, 320);
    }

    public static void update() {
        // Stands still while cancel() has stopped it or while the help page is up.
        if (stopped || HudOverlay.hasPendingPage()) {
            return;
        }
        scene.zoomIn();
        elapsed++;
        // The cinematic ends when the camera's near plane reaches the board (distance 11).
        if (scene.distance <= 11.0F) {
            goToMenu();
        }
    }

    public static void draw(Graphics g) {
        scene.render(g);
        if (HudOverlay.hasPendingPage()) {
            HudOverlay.drawPageProgress(g);
        } else {
            GameCanvas.leftSoftKey = 0;
            GameCanvas.rightSoftKey = 2;
        }
    }

    public static void handleKeyPressed() {
        // While paused only the back key is read; it clears the pause and the cinematic goes on.
        if (Main.ms_bPauseMenu) {
            if (Main.isActionPressed(5, true)) {
                Main.ms_bPauseMenu = false;
                stopped = false;
            }
            return;
        }
        if (HudOverlay.hasPendingPage()) {
            HudOverlay.handlePageInput();
        } else if (Main.isActionPressed(5, true)) {
            goToMenu();
        }
    }

    /**
     * Mode 4 keeps no held-key state, so a release has nothing to clear.
     */
    public static void handleKeyReleased() {
    }

    /**
     * Called by Main.pause(): the zoom stops until the back key clears the pause.
     */
    public static void cancel() {
        stopped = true;
    }

    public static void goToMenu() {
        Main.StartMode(2, 0, false, false, 0);
    }
}
