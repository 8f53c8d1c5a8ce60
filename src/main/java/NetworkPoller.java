import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Request queue and poller of the online score client. GameClient queues NetRequests; poll()
 * sends the oldest one and dispatch() hands its reply to GameClient and HighscoreForm. It also
 * owns the wire format and keeps the device id in its own record store.
 *
 * Wire format of a request and of a reply body (big-endian, as DataOutputStream writes it):
 * NetRequest.HEADER (10 bytes), protocol (1), request id (2), pair count (2), then per pair the
 * key byte, a type byte and the value: 'i' int, 'l' long, 'b' byte, 's' UTF string,
 * 'a' int length + bytes, 'S' int count + UTF strings. A reply carries its result code as an
 * int under resultCodeKey.
 */
public final class NetworkPoller
{
    // Parameter keys, shared by requests and replies. Byte objects, as NetRequest's params take.
    public static final Byte resultCodeKey = new Byte((byte) 1);
    public static final Byte SESSION_KEY = new Byte((byte) 2);
    public static final Byte APP_ID = new Byte((byte) 10);
    public static final Byte GAME_ID = new Byte((byte) 11);
    public static final Byte SERIAL = new Byte((byte) 12);
    public static final Byte DEVICE_ID = new Byte((byte) 13);
    public static final Byte DEBUG_INFO = new Byte((byte) 14);
    public static final Byte SDK_VERSION = new Byte((byte) 15);
    public static final Byte PLATFORM = new Byte((byte) 16);
    public static final Byte UPSUB_ID = new Byte((byte) 17);
    public static final Byte UPSUB_ID_OVERRIDE = new Byte((byte) 18);
    public static final Byte MIDLET_VERSION = new Byte((byte) 19);
    public static final Byte CODE = new Byte((byte) 20);
    public static final Byte AUTH_DATA = new Byte((byte) 21);
    public static final Byte NAME = new Byte((byte) 22);
    public static final Byte COUNT = new Byte((byte) 23);
    public static final Byte POSITION = new Byte((byte) 24);
    public static final Byte FORMAT = new Byte((byte) 25);
    public static final Byte FIELD_1 = new Byte((byte) 26);
    public static final Byte FIELD_2 = new Byte((byte) 27);
    public static final Byte ID = new Byte((byte) 28);
    public static final Byte DATA = new Byte((byte) 29);
    public static final Byte DATA_LENGTH = new Byte((byte) 30);
    public static final Byte FLAG = new Byte((byte) 31);
    public static final Byte VALUES = new Byte((byte) 32);
    public static final Byte __GAME = new Byte((byte) 40);
    public static final Byte __SKILL = new Byte((byte) 41);
    public static final Byte __EVENT = new Byte((byte) 42);
    public static final Byte __PLAYER_STATUS_SELF = new Byte((byte) 43);
    public static final Byte __PLAYER_COUNT = new Byte((byte) 44);
    public static final Byte __PLAYER_COUNTCUR = new Byte((byte) 45);
    public static final Byte __PLAYER_LIST = new Byte((byte) 46);
    public static final Byte __PLAYER_COUNTMAX = new Byte((byte) 47);

    /** Requests waiting to be sent, oldest first. */
    public static Vector requestQueue = new Vector();
    /** Id of the next NetRequest; GameClient seeds it once per session. */
    public static short nextRequestId = 0;
    /** Session poll (protocol 22) built by GameClient; the score flow never sends it. */
    public static NetRequest sessionRequest;
    public static GameClient gameClient;
    public static HighscoreForm highscoreForm;

    // Poll timings in ms. Lobby replies (PlayerList event 53) may change them.
    public static int pollFrequency = 15000;
    /** Wait before a failed request is tried again. */
    public static int pollWait = 5000;
    public static int pollDelay = 15000;
    public static int pollIdle = 0;
    public static int pollMultiplier = 0;

    public static short lastLatency;
    public static boolean keepAliveEnabled = false;
    public static long lastSendTime;
    public static int totalBytes;
    /** Result code of the last failed exchange. */
    public static int lastError;

    /** A request that fails with 42 is sent this many times in all before it is dropped. */
    private static final int MAX_TRIES = 3;
    private static int tries = 0;
    private static long retryAt = 0;

    private static final String ID_STORE = "NETID";

    /**
     * Sends the oldest queued request, if any and if no retry wait is running, then dispatches
     * its reply. A 42 (I/O error or unexpected HTTP status) is reported as network loss and not
     * dispatched; the request is tried again after pollWait, and dropped after MAX_TRIES.
     * Synchronized: each HighscoreForm polls from its own thread until it closes, the threads of
     * two forms can overlap, and two callers at once would both send the head of the queue.
     */
    public static synchronized void poll()
    {
        if (gameClient == null || requestQueue.isEmpty() || System.currentTimeMillis() < retryAt)
        {
            return;
        }
        NetRequest r = (NetRequest) requestQueue.elementAt(0);
        int rc = r.send();
        // stop() during the exchange leaves the poller idle.
        if (gameClient == null)
        {
            return;
        }
        if (rc == 42)
        {
            lastError = rc;
            tries++;
            highscoreForm.onNetworkMessage("<> IOException (" + rc + ", step " + NetRequest.stepCounter + ")");
            highscoreForm.onNetworkStatus(200, tries);
            if (tries < MAX_TRIES)
            {
                retryAt = System.currentTimeMillis() + pollWait;
                return;
            }
            highscoreForm.onNetworkStatus(202, tries);
        }
        requestQueue.removeElement(r);
        tries = 0;
        retryAt = 0;
        if (rc != 42)
        {
            dispatch(r);
        }
    }

    /** Hands a finished request to its callback, chosen by its protocol byte. */
    public static void dispatch(NetRequest r)
    {
        int code = r.resultCode;
        if (code == 503)
        {
            highscoreForm.onNetworkMessage(">> HTTP-ResponseCode 503");
        }
        switch (r.protocol)
        {
            case 70:
                if (code == 0)
                {
                    gameClient.handleSessionResponse(r);
                    if (r.getParam(SESSION_KEY) != null)
                    {
                        gameClient.keyBytes = (byte[]) r.getParam(SESSION_KEY);
                    }
                }
                Byte status = (Byte) r.getParam(FLAG);
                highscoreForm.onLoginReturn(code, status == null ? 0 : status.byteValue());
                break;
            case 8:
            case 9:
                highscoreForm.onScoresReturn(code, (String[]) r.getParam(VALUES));
                break;
            case 6:
                highscoreForm.onScoreSetReturn(code, (String) r.getParam(ID));
                break;
            case 20:
                if (code == 0)
                {
                    gameClient.keyBytes = null;
                }
                highscoreForm.onLogoutReturn(code);
                break;
        }
    }

    /** Makes poll() idle until a new GameClient is made; true also drops the queued requests. */
    public static void stop(boolean clearQueue)
    {
        if (clearQueue)
        {
            requestQueue.removeAllElements();
        }
        sessionRequest = null;
        gameClient = null;
        tries = 0;
        retryAt = 0;
    }

    /** The device id the server gave, or the literal "" when none is stored. */
    public static String getDeviceId()
    {
        String id = "";
        try
        {
            RecordStore store = RecordStore.openRecordStore(ID_STORE, true);
            if (store.getNumRecords() > 0)
            {
                byte[] data = store.getRecord(1);
                if (data != null && data.length > 0)
                {
                    id = new String(data);
                }
            }
            store.closeRecordStore();
        }
        catch (Exception e)
        {
            Main.log("NETID read: " + e.toString());
        }
        return id;
    }

    public static void saveDeviceId(String id)
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(ID_STORE, true);
            byte[] data = id.getBytes();
            if (store.getNumRecords() == 0)
            {
                store.addRecord(data, 0, data.length);
            }
            else
            {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        }
        catch (Exception e)
        {
            Main.log("NETID write: " + e.toString());
        }
    }

    /**
     * Encodes a request body (see the class comment). The boolean is always false: this HTTP
     * format has no variant. The stand-in server also encodes its replies with it.
     */
    public static byte[] buildRequest(Hashtable params, boolean unused, byte protocol, short requestId) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(NetRequest.HEADER);
        out.writeByte(protocol);
        out.writeShort(requestId);
        out.writeShort(params.size());
        for (Enumeration keys = params.keys(); keys.hasMoreElements();)
        {
            Byte key = (Byte) keys.nextElement();
            Object value = params.get(key);
            out.writeByte(key.byteValue());
            if (value instanceof Integer)
            {
                out.writeByte('i');
                out.writeInt(((Integer) value).intValue());
            }
            else if (value instanceof Long)
            {
                out.writeByte('l');
                out.writeLong(((Long) value).longValue());
            }
            else if (value instanceof Byte)
            {
                out.writeByte('b');
                out.writeByte(((Byte) value).byteValue());
            }
            else if (value instanceof String)
            {
                out.writeByte('s');
                out.writeUTF((String) value);
            }
            else if (value instanceof byte[])
            {
                byte[] data = (byte[]) value;
                out.writeByte('a');
                out.writeInt(data.length);
                out.write(data);
            }
            else
            {
                String[] list = (String[]) value;
                out.writeByte('S');
                out.writeInt(list.length);
                for (int i = 0; i < list.length; i++)
                {
                    out.writeUTF(list[i]);
                }
            }
        }
        out.flush();
        return bytes.toByteArray();
    }

    /**
     * Decodes a body (see the class comment) into the given table. With reply true (how
     * NetRequest calls it) the header must match NetRequest.HEADER and a result code must be
     * present, else an IOException makes the exchange a 42. The stand-in server reads requests
     * with false.
     */
    public static void readResponse(InputStream stream, Hashtable into, boolean reply) throws IOException
    {
        DataInputStream in = new DataInputStream(stream);
        byte[] head = new byte[NetRequest.HEADER.length + 3];
        in.readFully(head);
        for (int i = 0; reply && i < NetRequest.HEADER.length; i++)
        {
            if (head[i] != NetRequest.HEADER[i])
            {
                throw new IOException("bad header");
            }
        }
        int count = in.readUnsignedShort();
        for (int n = 0; n < count; n++)
        {
            Byte key = new Byte(in.readByte());
            int type = in.readByte();
            Object value;
            if (type == 'i')
            {
                value = new Integer(in.readInt());
            }
            else if (type == 'l')
            {
                value = new Long(in.readLong());
            }
            else if (type == 'b')
            {
                value = new Byte(in.readByte());
            }
            else if (type == 's')
            {
                value = in.readUTF();
            }
            else if (type == 'a')
            {
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                value = data;
            }
            else if (type == 'S')
            {
                String[] list = new String[in.readInt()];
                for (int i = 0; i < list.length; i++)
                {
                    list[i] = in.readUTF();
                }
                value = list;
            }
            else
            {
                throw new IOException("bad type " + type);
            }
            into.put(key, value);
        }
        if (reply && !(into.get(resultCodeKey) instanceof Integer))
        {
            throw new IOException("no result code");
        }
    }
}
