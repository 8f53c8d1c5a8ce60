/*
 * Stand-in for the online score server that GameClient/NetworkPoller talk to (plain Java SE, not
 * part of the MIDlet). Plain HTTP on 127.0.0.1, port from the command line; every POST body is
 * decoded and every reply encoded with NetworkPoller's own wire format (readResponse /
 * buildRequest), so it needs the game's classes and microemu-midp on its classpath.
 * Answers: 70 login (0 + DEVICE_ID, a new one when the client has none, + a session key),
 * 6 upload (stores VALUES with the score sent as ID; 0 + the entry id), 8/9 list (0 + VALUES filled
 * from FORMAT, one string per "$$" part per entry, best score first), 20 logout (ends the
 * session; 0). Any other protocol gets code 1. Scores live in memory while it runs.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ScoreServer
{
    static final class Entry
    {
        int id;
        long score;
        String[] values;
        String device;
    }

    private final List<Entry> entries = new ArrayList<Entry>();      // best score first
    private final Map<String, String> sessions = new HashMap<String, String>(); // key (hex) -> device id
    private final SecureRandom random = new SecureRandom();
    private int nextEntryId = 1;

    public static void main(String[] args) throws Exception
    {
        start(Integer.parseInt(args[0]));
        System.out.println("ScoreServer listening on http://127.0.0.1:" + args[0] + "/");
    }

    /** Starts a server with no scores on 127.0.0.1:port in this JVM (tests); stop(0) ends it. */
    public static HttpServer start(int port) throws java.io.IOException
    {
        final ScoreServer server = new ScoreServer();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", ex -> server.exchange(ex));
        http.start();
        return http;
    }

    private synchronized void exchange(HttpExchange ex)
    {
        try
        {
            java.io.ByteArrayOutputStream read = new java.io.ByteArrayOutputStream();
            for (int b; (b = ex.getRequestBody().read()) >= 0; ) read.write(b);
            byte[] body = read.toByteArray();
            Hashtable in = new Hashtable(), out = new Hashtable();
            NetworkPoller.readResponse(new ByteArrayInputStream(body), in, false);
            byte protocol = body[NetRequest.HEADER.length];
            short requestId = (short) (((body[NetRequest.HEADER.length + 1] & 255) << 8) | (body[NetRequest.HEADER.length + 2] & 255));
            int code = answer(protocol, in, out);
            out.put(NetworkPoller.resultCodeKey, Integer.valueOf(code));
            System.out.println("request " + requestId + " protocol " + protocol + " -> " + code);
            byte[] reply = NetworkPoller.buildRequest(out, false, protocol, requestId);
            ex.sendResponseHeaders(200, reply.length);
            OutputStream os = ex.getResponseBody();
            os.write(reply);
            os.close();
        }
        catch (Exception e)
        {
            System.out.println("bad request: " + e);
            try { ex.sendResponseHeaders(400, -1); } catch (Exception ignored) { }
        }
        ex.close();
    }

    private int answer(byte protocol, Hashtable in, Hashtable out)
    {
        byte[] key = (byte[]) in.get(NetworkPoller.SESSION_KEY);
        switch (protocol)
        {
            case 70:
            {
                String device = (String) in.get(NetworkPoller.DEVICE_ID);
                if (device == null || device.length() == 0)
                    device = "D" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
                byte[] session = new byte[8];
                random.nextBytes(session);
                sessions.put(hex(session), device);
                out.put(NetworkPoller.DEVICE_ID, device);
                out.put(NetworkPoller.SESSION_KEY, session);
                return 0;
            }
            case 6:
            {
                Entry e = new Entry();
                e.id = nextEntryId++;
                e.score = ((Long) in.get(NetworkPoller.ID)).longValue();
                e.values = (String[]) in.get(NetworkPoller.VALUES);
                e.device = key == null ? null : sessions.get(hex(key));
                int at = 0;
                while (at < entries.size() && entries.get(at).score >= e.score)
                    at++;
                entries.add(at, e);
                out.put(NetworkPoller.ID, String.valueOf(e.id));
                return 0;
            }
            case 8:
            case 9:
            {
                int first = 0;   // index into entries
                if (protocol == 8)
                    first = ((Integer) in.get(NetworkPoller.CODE)).intValue() - 1;
                else
                {
                    String name = (String) in.get(NetworkPoller.NAME);
                    for (int i = 0; i < entries.size(); i++)
                        if (name.equals(value(entries.get(i), 0)))
                        {
                            first = i + ((Integer) in.get(NetworkPoller.COUNT)).intValue();
                            break;
                        }
                }
                first = Math.max(0, first);
                int last = Math.min(entries.size(), first + ((Integer) in.get(NetworkPoller.POSITION)).intValue());
                String[] parts = ((String) in.get(NetworkPoller.FORMAT)).split("\\$\\$", -1);
                List<String> list = new ArrayList<String>();
                for (int i = first; i < last; i++)
                    for (int p = 0; p < parts.length; p++)
                        list.add(fill(parts[p], i + 1, entries.get(i)));
                out.put(NetworkPoller.VALUES, list.toArray(new String[0]));
                return 0;
            }
            case 20:
                if (key != null)
                    sessions.remove(hex(key));
                return 0;
            default:
                return 1;
        }
    }

    /** Fills {i} entry id, {p} rank, {s} score, {csN} custom string N, {un} name, {ui} device id;
     * ",W" pads with zeros to width W. */
    private static String fill(String part, int rank, Entry e)
    {
        StringBuilder b = new StringBuilder();
        int i = 0;
        while (i < part.length())
        {
            int end = part.indexOf('}', i);
            if (part.charAt(i) != '{' || end < 0)
            {
                b.append(part.charAt(i++));
                continue;
            }
            String[] f = part.substring(i + 1, end).split(",");
            String v;
            if (f[0].equals("i")) v = String.valueOf(e.id);
            else if (f[0].equals("p")) v = String.valueOf(rank);
            else if (f[0].equals("s")) v = String.valueOf(e.score);
            else if (f[0].equals("un")) v = value(e, 0);
            else if (f[0].equals("ui")) v = e.device == null ? "" : e.device;
            else if (f[0].startsWith("cs")) v = value(e, Integer.parseInt(f[0].substring(2)));
            else v = "";
            if (f.length > 1)
                while (v.length() < Integer.parseInt(f[1].trim()))
                    v = "0" + v;
            b.append(v);
            i = end + 1;
        }
        return b.toString();
    }

    private static String value(Entry e, int n)
    {
        return e.values != null && n < e.values.length ? e.values[n] : "";
    }

    private static String hex(byte[] bytes)
    {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < bytes.length; i++)
            b.append(Integer.toHexString((bytes[i] & 255) | 256).substring(1));
        return b.toString();
    }
}
