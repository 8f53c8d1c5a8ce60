import javax.microedition.lcdui.Form;

/**
 * Form that logs in to the score service and, once login returns 0, either sends or fetches
 * scores. Its own thread drives NetworkPoller.
 */
public final class HighscoreForm
extends Form
implements Runnable {

  private final String gameName = "cns2://a=YOUR_APP_ID;b=None-UK;";

  public GameClient session;
  private final Main app;
  private long score = 10;
  private byte[] shadowData = {1, 2, 3};
  public static String[] scoreLabels = new String[]{"info1", "info2"};

  /** thread that polls the network */
  public volatile Thread pollThread = new Thread(this);

  /**
   * Static, so onLoginReturn acts on the mode of the most recently created form.
   */
  public static int mode;
  public static final int MODE_SEND_SCORE = 0;
  public static final int MODE_GET_SCORES = 1;

  /** action of this form */
  public int pendingAction = 0;
  private static final int ACTION_LOGIN = 1;
  private static final int ACTION_SENDSCORES = 2;

  /**
   * -1 means no reply yet. 203 is also set locally on network loss or when the poll loop fails.
   */
  public static int lastLoginCode = -1;
  /**
   * Ten rows of rank, name and score, filled by onScoresReturn.
   */
  public static String[][] highscoreTable = new String[10][3];
  public static int lastScoreCode = -1;
  public static int lastLogoutCode = -1;

  /**
   * creates the Form and logs in
   * @param mode MODE_SEND_SCORE to send scores, MODE_GET_SCORES to fetch them
   */
  public HighscoreForm(int mode) {
      super("Shadow Demo");
      app = Main.ms_Main;
      // Reset so that results left over from an earlier form are not read as replies to this one.
      lastLoginCode = -1;
      lastScoreCode = -1;
      lastLogoutCode = -1;

      // Stored before login, because the login reply decides between sending and fetching.
      HighscoreForm.mode = mode;
      // init networkpoller
      NetworkPoller.pollFrequency = 15000;  // will be changed by server
      NetworkPoller.pollWait = 5000;  // wait time between two polls

      // create session and login
      session = new GameClient(app,
                               gameName,
                               "YOUR_PASSWORD",
                               this
      );

      // perform check: was session created correctly?
      if (session == null)
          throw new IllegalStateException("no neutron session created - check setup");

      // start pollThread
      pollThread.start();

      // send initial login
      login();
  }

  /**
   * logs in
   */
  private void login() {
      Main.log("***Login***");
      session.sendClientInfo("en-");
  }

  public final void logout() {
	Main.log("***Unlog***");
      // The heartbeat is queued only after a successful login.
      if (lastLoginCode == 0) {
          session.enqueueHeartbeat();
      }
  }

  public final void close() {
	  Main.log("***Close***");
      // close network poller
      NetworkPoller.stop(true);

      // clean up
      session = null;
      // Clearing pollThread makes run return at its next check.
      pollThread = null;
      System.gc();
  }

  private void sendScores() {

      Main.log("***Send Scores***");
      // Marks the upload so that onScoreSetReturn treats the next reply as its result.
      pendingAction = ACTION_SENDSCORES;

      scoreLabels[0]="Sam Sample";
      // Falls back to a placeholder name and a score of 10. A lastScore of 0 also sends 10.
      if(ScreenController.playerName!=null) scoreLabels[0] = ScreenController.playerName;
      score = 10;
      if(DartsGame.lastScore!=0) score = DartsGame.lastScore;
      scoreLabels[1]="info_2";

	  session.authData = "hts://YOUR_APP_ID-Scores";
      session.enqueueDataRequest(score, // use score as user score
                                 shadowData,
                                 (byte) 3,
                                 scoreLabels,
                                 "{cs0}$${cs1}");
  }


  private void getScores(String name) {

      Main.log("***Getting Scores***");
	  session.authData = "hts://YOUR_APP_ID-Scores";
      // With a null name the top 10 are requested from rank 1; otherwise the request is keyed on
      // that name.
      if (name == null) session.enqueueCodeRequest(1, 10 ,"{i}$${p,2}.{cs0} ({s})", "o", null);
      else session.enqueueNamedRequest(name, -2, 10, "{i}$${p,2}.{cs0} ({s})", "o", null);
  }


  /**
   * Return of login.
   * @param returnCode
   * @param status
   */
  public final void onLoginReturn(int returnCode, byte status) {
      Main.log("loginReturn() " + returnCode + " status: " + status);
      // Only code 0 starts the follow-up request; other codes are only logged. Every code is kept
      // in lastLoginCode.
      switch (returnCode) {
              case 0:
                  // get scoreboard
                  if(mode==HighscoreForm.MODE_GET_SCORES)
                  {
                    getScores(null);
                  }
                  else if(mode==HighscoreForm.MODE_SEND_SCORE)
                  {
                    sendScores();
                  }
                  break;

              case 105:
                  Main.log("Something went wrong during login. " + "ReturnCode: " + returnCode);
                  break;

              case 202:
                  Main.log("login not possible (" + returnCode + ").");
                  if (session.isHashEmpty) {
                      this.append("\nYou never had a successful connection - check phone settings.");
                  }
                  break;

              case 203:
                  Main.log("To use highscore-features, you need to allow network access!");
                  break;

              default: // report every other problem
                  Main.log("NeutronException: " + returnCode);
                  break;
      }

      // save this state
      lastLoginCode = returnCode;
  }


  /**
   * return of getScores()
   * @param returnCode
   * @param hashOrList
   */
  public final void onScoresReturn(int returnCode, String[] hashOrList) {
      Main.log("getScoresByReturn() " + hashOrList);
      switch (returnCode) {
          // Codes 0, 68 and 114 fall through to the same table fill.
          case 0:

          case 68:

          case 114:
	  // Convert to instance data: first fill in index column
	  for (int i = 0; i < highscoreTable.length; i++) {
		  // Every row is reset first, so rows past the end of the returned list show "-".
		  highscoreTable[i][0] = (i + 1) + ".";     // index in first column
		  highscoreTable[i][1] = "-";               // empty in second
		  highscoreTable[i][2] = "-";               // empty in third column
	  }
	  if (hashOrList != null)
	  {
		  for (int i = 0; i < highscoreTable.length; i++)
		  {
			  // The list is read in pairs and only the second element of each pair is parsed; a
			  // list of 6 fills three rows.
			  if (i < hashOrList.length / 2)
			  {
				  // find the opening bracket in front of the score
				  int j;
				  // j is the last '(', so a name may hold one. For "01.Sam (250)" the name is
				  // "Sam" (from index 3 up to the space) and the score is "250". The element needs
				  // a '(' at index 4 or later.
				  j = hashOrList[i*2+1].lastIndexOf('(');
				  highscoreTable[i][1] = hashOrList[i*2+1].substring(3,j-1);
				  highscoreTable[i][2] = hashOrList[i*2+1].substring(j+1,hashOrList[i*2+1].length()-1);
			  }
		  }
	  }
	  Main.log("got highscore");
              break;

          case 101:
              Main.log("NeutronException while demoGetShadowList():");
              Main.log("NeutronException: " + returnCode);
              break;

          default:
              Main.log("NeutronException while demoGetShadowList():");
              Main.log("NeutronException: " + returnCode);
              break;
      }
  }


  /**
   * Result of setShadow()
   * @param returnCode
   * @param scoreId
   */
  public final void onScoreSetReturn(int returnCode, String scoreId) {
      Main.log("setScoreReturn()");
      lastScoreCode = returnCode;

      switch (pendingAction) {
          case HighscoreForm.ACTION_LOGIN: {
              break;
          }
          case HighscoreForm.ACTION_SENDSCORES: {
              pendingAction = 0; // we are done
              // The score's reply ends the session.
              logout();

              if (returnCode != 0) {
                  // Any failed upload is stored as 203, the same value that is used for network
                  // loss.
                  lastScoreCode = 203;
                  Main.log("NeutronException while demoSetShadow():");
                  Main.log("NeutronException while setShadow: " + returnCode + "\n\n" +
                  "Not possible for: " + shadowData.length + "bytes.");

                  return;
              }
              break;
          }
      }

      Main.log("ScoreID: " + scoreId);
  }

  public final void onLogoutReturn(int returnCode) {
      Main.log("logoutReturn()");
      lastLogoutCode = returnCode;
      close();

      if (returnCode != 0 ) {
          Main.log("NeutronException while demoLogout():");
          Main.log("NeutronException: " + returnCode + "\n" + "goto login");
      }
  }

  public final void onNetworkMessage(String message) {

          Main.log("N " + message);

          // Detect loss of network
          if (message.startsWith(">> HTTP-ResponseCode") ||
              (message.startsWith("<> IOException"))
             )
          {
              Main.log(message);
              lastLoginCode=203;
              lastScoreCode=203;
          }
  }

  public final void onNetworkStatus(int returnCode, int tryNumber) {
      Main.log("networkStatusReturn() " + returnCode + " / retry #: " + tryNumber);
      switch (returnCode) {

          case 202:
              Main.log("Network unavailable - please check setup of your phone.");
              close();
              break;

          case 200:
              Main.log("Network-Loss! (" + NetworkPoller.lastError + ")");
              break;
      }
  }

  /**
   * poll-loop for networkpoller, runs in own thread
   * polls while pollThread exists...
   */
  public final void run() {
      try {
          while (true) {
              // Checked on every pass; close() nulls pollThread to end the loop.
              if (pollThread == null) return;

              // No polling happens during a manual pause; the loop checks again every second.
              if(!Main.manualPause)
              {
                // poll all tasks
                NetworkPoller.poll();

                // between each poll sleep a short bit
                Thread.sleep(500);
              }
              else //Wait a while and check again when unpaused
              {
                Thread.sleep(1000);
              }
          }
      } catch (Exception e) {
          Main.log("run()/tick() Error: " + e.toString());

          // turn off network stuff
          lastLoginCode = 203;
          lastScoreCode = 203;

          close();
      }
  }
}
