import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;

import com.sun.net.httpserver.HttpServer;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The online score client as the game uses it: a career run's end (DartsGame.endRun) logs in to the
 * stand-in ScoreServer at the JAD's URL-ScoreServer and uploads the player's name and score.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoresTest {
    private static HttpServer server;

    @BeforeClass
    public static void startServerAndGameUpToTheHub() throws Exception {
        server = ScoreServer.start(8765);
        GameSession.start();
        pressUntil(GameSession.FIRE, 4);            // language
        pressUntil(GameSession.FIRE, 5);            // career
        pressUntil(GameSession.FIRE, 19);           // new career, name entry
        GameSession.press(GameSession.DOWN);        // "AB"
        GameSession.press(GameSession.RIGHT);
        GameSession.press(GameSession.DOWN);
        GameSession.press(GameSession.DOWN);
        GameSession.press(GameSession.FIRE);
        GameSession.await("the hub", 10000, () -> Main.activeMode == 2 && Main.modeReady);
        assertEquals("AB", ScreenController.playerName);
    }

    @Test
    public void a_careerRunEndSendsTheScoreThenLogsOutAndCloses() throws Exception {
        endCareerRun(1234);
        GameSession.await("the logout", 10000, () -> HighscoreForm.lastLogoutCode == 0);
        assertEquals(0, HighscoreForm.lastLoginCode);
        assertEquals(0, HighscoreForm.lastScoreCode);
        assertEquals(Arrays.asList("AB 1234"), Arrays.asList(list("{cs0} {s}")));
        GameSession.await("the form's poll thread to end", 5000, () -> pollThreads() == 0);
        assertTrue(GameSession.log().contains("protocol 20 -> 0")); // the server saw the logout
    }

    @Test
    public void b_deviceIdIsKeptAcrossLogins() throws Exception {
        String id = NetworkPoller.getDeviceId();
        assertTrue("the first login saved the server's id", id.length() > 0);
        endCareerRun(777);
        // A second run's end goes the same way, up to the closed form.
        GameSession.await("the logout", 10000, () -> HighscoreForm.lastLogoutCode == 0);
        GameSession.await("the form's poll thread to end", 5000, () -> pollThreads() == 0);
        assertEquals(id, NetworkPoller.getDeviceId());
        // the server mints a new id for a login without one
        assertEquals(Arrays.asList(id, id), Arrays.asList(list("{ui}")));
    }

    @Test
    public void c_wireFormatRoundTripsEveryValueType() throws Exception {
        Hashtable sent = new Hashtable();
        sent.put(NetworkPoller.resultCodeKey, new Integer(0));
        sent.put(NetworkPoller.COUNT, new Integer(-2));
        sent.put(NetworkPoller.ID, new Long(5000000000L));
        sent.put(NetworkPoller.FLAG, new Byte((byte) -3));
        sent.put(NetworkPoller.NAME, "Zo\u00eb");
        sent.put(NetworkPoller.DATA, new byte[] {1, 2, 3});
        sent.put(NetworkPoller.VALUES, new String[] {"AB", ""});
        byte[] body = NetworkPoller.buildRequest(sent, false, (byte) 6, (short) -15445);
        // the server reads the protocol and request id at these offsets
        assertEquals(6, body[10]);
        assertEquals(-15445, (short) (((body[11] & 255) << 8) | (body[12] & 255)));
        Hashtable got = new Hashtable();
        NetworkPoller.readResponse(new ByteArrayInputStream(body), got, true);
        assertEquals(7, got.size());
        assertEquals(new Integer(-2), got.get(NetworkPoller.COUNT));
        assertEquals(new Long(5000000000L), got.get(NetworkPoller.ID));
        assertEquals(new Byte((byte) -3), got.get(NetworkPoller.FLAG));
        assertEquals("Zo\u00eb", got.get(NetworkPoller.NAME));
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) got.get(NetworkPoller.DATA));
        assertArrayEquals(new String[] {"AB", ""}, (String[]) got.get(NetworkPoller.VALUES));
    }

    /** NetRequest.send reads the code outside its try block: a reply without one must be an I/O error (42). */
    @Test
    public void d_replyWithoutResultCodeOrHeaderIsAnIOError() throws Exception {
        byte[] body = NetworkPoller.buildRequest(new Hashtable(), false, (byte) 70, (short) 1);
        NetworkPoller.readResponse(new ByteArrayInputStream(body), new Hashtable(), false); // a request, as the server reads it
        expectIOError(body);
        Hashtable coded = new Hashtable();
        coded.put(NetworkPoller.resultCodeKey, new Integer(0));
        body = NetworkPoller.buildRequest(coded, false, (byte) 70, (short) 1);
        body[0] = 'X';
        expectIOError(body);
    }

    /** Every HighscoreForm's thread keeps polling, so two pollers meet after the second run's end. */
    @Test
    public void e_twoPollersSendAQueuedUploadOnce() throws Exception {
        // The closed form's client is gone: a new one, with no poll thread of its own.
        new GameClient(Main.ms_Main, "x", "y", NetworkPoller.highscoreForm).enqueueDataRequest(5, new byte[] {1, 2, 3}, (byte) 3, new String[] {"RACE", "info_2"}, "{cs0}$${cs1}");
        Thread[] pollers = new Thread[2];
        for (int i = 0; i < pollers.length; i++) {
            pollers[i] = new Thread(NetworkPoller::poll);
        }
        for (int i = 0; i < pollers.length; i++) {
            pollers[i].start();
        }
        for (int i = 0; i < pollers.length; i++) {
            pollers[i].join();
        }
        assertEquals(Arrays.asList("AB", "AB", "RACE"), Arrays.asList(list("{cs0}")));
    }

    @Test
    public void f_unreachableServerEndsTheFormWith203AndTheGameRuns() throws Exception {
        server.stop(0);
        int logMark = GameSession.log().length();
        endCareerRun(555);
        GameSession.await("203", 10000, () -> HighscoreForm.lastLoginCode == 203);
        assertEquals(203, HighscoreForm.lastScoreCode);
        int frame = Main.ms_iFrame;
        Thread.sleep(500);
        assertTrue(Main.ms_iFrame > frame);
        assertEquals(2, Main.activeMode);
        // After its last try the request is dropped and the form closes.
        GameSession.await("the form's poll thread to end", 20000, () -> pollThreads() == 0);
        assertTrue(GameSession.log().substring(logMark).contains("***Close***"));
        assertFalse(GameSession.log().substring(logMark).contains("Exception:"));
    }

    /** Threads that run a HighscoreForm's poll loop. */
    private static int pollThreads() {
        int count = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals("HighscoreForm") && frame.getMethodName().equals("run")) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Starts a staged match the way the hub does, then loses it: DartsGame.update calls endRun. */
    private static void endCareerRun(int score) throws Exception {
        HudOverlay.score = score;
        GameSession.startStagedMatch();
        DartsGame.winnerSide = 1;
        DartsGame.queueScreen(23);
        GameSession.await("the hub after the run", 10000, () -> Main.activeMode == 2 && Main.modeReady);
        assertEquals(score, DartsGame.lastScore);
    }

    /** The top list (protocol 8) as the server answers it, one string per entry in this format. */
    private static String[] list(String format) {
        NetRequest r = new NetRequest(Main.ms_Main.getAppProperty("URL-ScoreServer"), null, (byte) 8);
        r.setParam(NetworkPoller.CODE, new Integer(1));
        r.setParam(NetworkPoller.POSITION, new Integer(10));
        r.setParam(NetworkPoller.FORMAT, format);
        assertEquals(0, r.send());
        return (String[]) r.getParam(NetworkPoller.VALUES);
    }

    private static void expectIOError(byte[] reply) {
        try {
            NetworkPoller.readResponse(new ByteArrayInputStream(reply), new Hashtable(), true);
            fail("no IOException");
        } catch (IOException expected) {
        }
    }

    private static void pressUntil(int key, int screen) throws Exception {
        for (int i = 0; i < 5 && GameSession.screen() != screen; i++) {
            GameSession.press(key);
            long end = System.currentTimeMillis() + 1500;
            while (GameSession.screen() != screen && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
        }
        assertEquals(screen, GameSession.screen());
    }
}
