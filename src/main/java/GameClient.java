/*
 * Builds requests for a remote score service and puts them in a queue; the sending happens in
 * NetworkPoller, whose static fields this class fills. The constructor registers itself and the
 * observer form in NetworkPoller, reads optional descriptor settings, seeds a request counter and
 * prepares the session request. Each enqueue method creates a NetRequest with a one-byte operation
 * code, attaches parameters under NetworkPoller's keys and appends it to the shared requestQueue.
 * handleSessionResponse reads a session reply and keeps any new device ID it carries.
 */
import java.util.Random;

import javax.microedition.midlet.MIDlet;

public final class GameClient {
   /**
    * Every new request is built with this URL; assigning it directly affects only requests created
    * afterwards, while setServerUrl also moves the session request.
    */
   public String serverUrl;
   /**
    * Handed to each request except client info, which is built with a null key.
    */
   public byte[] keyBytes;
   private String gameId;
   public String serial;
   public String deviceId;
   public String appId;
   public static String debugInfo;
   public String midletVersion;
   public String authData;
   public String upsubId;
   public String upsubIdOverride;
   public boolean isHashEmpty;
   public static byte[] emptyBytes;
   public PlayerList peer;

   public GameClient(MIDlet midlet, String appId, String gameId, HighscoreForm observer) {
      this.serverUrl = "http://neutron.exitgames.com/router/";
      this.keyBytes = null;
      this.serial = "";
      this.deviceId = "";
      this.authData = "";

      // These statics are shared, so constructing another GameClient replaces the client and form
      // that NetworkPoller uses.
      NetworkPoller.gameClient = this;
      NetworkPoller.highscoreForm = observer;

      // Descriptor properties are optional; when one is absent the field keeps its default, an
      // empty serial or a null version.
      if (midlet.getAppProperty("Serial") != null) {
         this.serial = midlet.getAppProperty("Serial");
      }

      if (midlet.getAppProperty("MIDlet-Version") != null) {
         this.midletVersion = midlet.getAppProperty("MIDlet-Version");
      }

      if (this.upsubIdOverride == null) {
         this.upsubIdOverride = midlet.getAppProperty("UPSUBID");
      }

      // The score server's address is a setting; the constant above is the default.
      if (midlet.getAppProperty("URL-ScoreServer") != null) {
         this.serverUrl = midlet.getAppProperty("URL-ScoreServer");
      }

      this.deviceId = NetworkPoller.getDeviceId();
      this.isHashEmpty = this.deviceId == "";

      // A random int cut to 16 bits seeds the request counter, so 0x12345678 becomes 0x5678.
      NetworkPoller.nextRequestId = (short) new Random().nextInt();

      NetworkPoller.sessionRequest = new NetRequest(serverUrl, keyBytes, (byte) 22);
      this.gameId = gameId;
      this.appId = appId;
   }

   /**
    * For ScoreForm, a second score form that nothing creates: it only lets ScoreForm
    * compile. NetworkPoller reports only to a HighscoreForm (sendClientInfo needs one too), so a
    * session made through this one does not run.
    */
   public GameClient(MIDlet midlet, String appId, String gameId, ScoreForm observer) {
      this(midlet, appId, gameId, (HighscoreForm) null);
   }

   public final void setServerUrl(String url) {
      this.serverUrl = url;
      // Checked because sessionRequest is static and stays null until a GameClient constructor has
      // run.
      if (NetworkPoller.sessionRequest != null) {
         NetworkPoller.sessionRequest.url = url;
      }
   }

   public final void handleSessionResponse(final NetRequest request) {
      final Integer resultCode;
      // Only a result code of exactly 0 is acted on; a missing code counts as failure.
      if ((resultCode = (Integer)request.getParam(NetworkPoller.resultCodeKey)) != null && resultCode.intValue() == 0) {
         final String newDeviceId;
         // The ID is written to storage only when it differs from the current one; isHashEmpty is
         // then cleared.
         if (!this.deviceId.equals(newDeviceId = (String)request.getParam(NetworkPoller.DEVICE_ID))) {
            this.deviceId = newDeviceId;
            NetworkPoller.saveDeviceId(this.deviceId);
            this.isHashEmpty = false;
         }
      }
   }

   public final void enqueueHeartbeat() {
      // Operation 20 carries no parameters; it is only queued here.
      final NetRequest request = new NetRequest(this.serverUrl, this.keyBytes, (byte)20);
      NetworkPoller.requestQueue.addElement(request);
   }

   public final void enqueueCodeRequest(int code, int position, String format, String field1, String field2) {
      final NetRequest request = new NetRequest(this.serverUrl, this.keyBytes, (byte)8);
      // Operation 8 identifies the entry by code and carries authData, while operation 9 below
      // uses a name and count; both then share the position, format and field parameters.
      request.setParam(NetworkPoller.CODE, new Integer(code));
      request.setParam(NetworkPoller.AUTH_DATA, this.authData);
      addCommonFields(request, position, format, field1, field2);
   }

   public final void enqueueNamedRequest(String name, int count, int position, String format, String field1, String field2) {
      final NetRequest request = new NetRequest(this.serverUrl, this.keyBytes, (byte)9);
      request.setParam(NetworkPoller.NAME, name);
      request.setParam(NetworkPoller.COUNT, new Integer(count));
      addCommonFields(request, position, format, field1, field2);
   }

   private static void addCommonFields(NetRequest request, int position, String format, String field1, String field2) {
      // A null or empty format falls back to the built-in template, and a null field2 becomes
      // empty, while field1 passes through unchanged, null included.
      if (format == null || format.length() == 0) {
         format = "{i}$${p,2}. {un} ({s})$${ui}";
      }

      if (field2 == null) {
         field2 = "";
      }

      request.setParam(NetworkPoller.POSITION, new Integer(position));
      request.setParam(NetworkPoller.FORMAT, format);
      request.setParam(NetworkPoller.FIELD_1, field1);
      request.setParam(NetworkPoller.FIELD_2, field2);
      // Queuing happens only after all parameters are set, for both callers.
      NetworkPoller.requestQueue.addElement(request);
   }

   public final void enqueueDataRequest(long id, byte[] data, byte flag, String[] values, String format) {
      final NetRequest request = new NetRequest(this.serverUrl, this.keyBytes, (byte)6);
      request.setParam(NetworkPoller.ID, new Long(id));
      request.setParam(NetworkPoller.AUTH_DATA, this.authData);
      request.setParam(NetworkPoller.DATA, data);
      // The length is taken from data, so data must not be null; a 5-byte array sends DATA_LENGTH
      // 5.
      request.setParam(NetworkPoller.DATA_LENGTH, new Integer(data.length));
      request.setParam(NetworkPoller.FLAG, new Byte(flag));
      request.setParam(NetworkPoller.VALUES, values);
      request.setParam(NetworkPoller.FORMAT, format);
      NetworkPoller.requestQueue.addElement(request);
   }

   public final void sendClientInfo(String info) {
      this.peer = null;

      // A null info is sent as "-" and is also kept in the static debugInfo.
      debugInfo = info == null?"-":info;

      String platform = System.getProperty("microedition.platform");
      StringBuffer message = (new StringBuffer()).append("PlatformID: ");
      // The platform property may be null; the message then reads "PlatformID: null", but the
      // request below leaves the key out.
      NetworkPoller.highscoreForm.onNetworkMessage(message.append(platform).toString());

      NetRequest request;
      (request = new NetRequest(this.serverUrl, (byte[])null, (byte)70)).setParam(NetworkPoller.APP_ID, this.appId);
      request.setParam(NetworkPoller.GAME_ID, this.gameId);
      request.setParam(NetworkPoller.SERIAL, this.serial);
      request.setParam(NetworkPoller.DEVICE_ID, this.deviceId);
      request.setParam(NetworkPoller.DEBUG_INFO, debugInfo);
      request.setParam(NetworkPoller.SDK_VERSION, "4.0.1.J2ME");

      // Optional values are added only when non-null, so an absent value leaves its key out of the
      // request.
      if (platform != null) {
         request.setParam(NetworkPoller.PLATFORM, platform);
      }

      if (this.upsubId != null) {
         request.setParam(NetworkPoller.UPSUB_ID, this.upsubId);
      }

      if (this.upsubIdOverride != null) {
         request.setParam(NetworkPoller.UPSUB_ID_OVERRIDE, this.upsubIdOverride);
      }

      if (this.midletVersion != null) {
         request.setParam(NetworkPoller.MIDLET_VERSION, this.midletVersion);
      }

      NetworkPoller.requestQueue.addElement(request);
   }

   static {
      emptyBytes = new byte[0];
   }
}
