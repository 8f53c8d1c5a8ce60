import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Starts the MIDlet Main in MicroEmulator, headless, inside the test's JVM (one start per JVM:
 * surefire forks a JVM for each test class), keeps what the game logs, and presses keys the way
 * the phone's keypad does.
 */
final class GameSession {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = '5', UP = '2', DOWN = '8', LEFT = '4', RIGHT = '6';
    private static final StringBuffer log = new StringBuffer();

    interface Condition { boolean holds(); }

    static void start() throws Exception {
        final PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) { out.write(b); log.append((char) b); }
        }, true));
        org.microemu.app.Headless.main(new String[] {"--propertiesjad", "emulator/darts.jad",
            "--device", "emulator/device.xml", "--rms", "memory", "--appclassloader", "system", "Main"});
        await("the menu", 30000, () -> Main.activeMode == 1 && Main.modeReady && GameSession.screen() == 1);
    }

    static void await(String what, long millis, Condition c) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Presses and releases one key, a few frames apart. */
    static void press(int keyCode) throws InterruptedException {
        GameCanvas.instance.keyPressed(keyCode);
        Thread.sleep(120);
        GameCanvas.instance.keyReleased(keyCode);
        Thread.sleep(120);
    }

    /** Starts a staged match the way the hub does and waits for its stage intro. */
    static void startStagedMatch() throws InterruptedException {
        Main.StartMode(3, -1, true, false, 0);
        await("the stage intro", 10000, () -> Main.activeMode == 3 && Main.modeReady && DartsGame.currentScreen == 9);
        if (DartsGame.playerType != 0) {
            throw new AssertionError("not staged play: playerType " + DartsGame.playerType);
        }
    }

    /** The menu's current screen (ScreenController keeps it private). */
    static int screen() {
        try {
            java.lang.reflect.Field f = ScreenController.class.getDeclaredField("screenState");
            f.setAccessible(true);
            return f.getInt(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static String log() {
        return log.toString();
    }
}
