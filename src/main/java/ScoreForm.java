/*
 * Runs an online score session through GameClient. The constructor sets up NetworkPoller, creates
 * the session, starts a thread that polls every 500 ms and sends client info. handleCommand sends
 * a score or a list request on command 0, and loadScores fills a ten-row table from returned
 * strings. setCommand, setStatus and onStatusText publish the outcome in static fields, where 203
 * marks a failure. LiberarInformacion stops the poller and clears the thread reference, which ends
 * the polling loop.
 */
import javax.microedition.lcdui.Form;

public final class ScoreForm extends Form implements Runnable
{
    
    /**
     * iMode decides what command 0 does: 1 requests a score list and 0 submits the current score.
     */
    public ScoreForm(int iMode)
    {
        super("Shadow Demo");
        main = Main.ms_Main;
        iComandoSelecionado = -1;
        ms_iComandoSelecionado = -1;
        ms_iEstado = -1;
        iIndexYesNoMode = iMode;
        NetworkPoller.pollFrequency = 15000;
        NetworkPoller.pollWait = 5000;
        session = new GameClient(
            main, "cns2://a=YOUR_APP_ID;b=None-UK;", "YOUR_SECRET", this);
        if (session == null)
        {
            throw new IllegalStateException(
                "no neutron session created - check setup");
        }
        // Starts the polling loop, which runs while lt is non-null.
        lt.start();
        session.sendClientInfo("en-");
    }

    /**
     * Queues the logout only while the last command handled was 0.
     */
    protected final void atender()
    {
        if (iComandoSelecionado == 0)
            session.enqueueHeartbeat();
    }

    protected final void LiberarInformacion()
    {
        NetworkPoller.stop(true);
        session = null;
        lt = null;
        System.gc();
    }

    public final void handleCommand(int iComando)
    {
        switch (iComando)
        {
            case 0:
                if (iIndexYesNoMode == 1)
                {
                    session.authData = "hts://YOUR_APP_ID-Scores";
                    session.enqueueCodeRequest(1, 10, "{i}$${p,2}.{cs0} ({s})", "o", null);
                    break;
                }
                // Submits the player name, if set, with the score; iEstado 2 marks a pending
                // submission that setCommand resolves.
                if (iIndexYesNoMode == 0)
                {
                    iEstado = 2;
        			scoreLabels[0] = "Player One";
    				if (ScreenController.playerName != null)
    					scoreLabels[0] = ScreenController.playerName;
    				score = 10L;
    				// A nonzero DartsGame.lastScore replaces the default value of 10.
    				if (DartsGame.lastScore != 0)
    					score = DartsGame.lastScore;
    				scoreLabels[1] = "info_2";
                    session.authData = "hts://YOUR_APP_ID-Scores";
                    session.enqueueDataRequest(score, snIds, (byte)3, scoreLabels, "{cs0}$${cs1}");
                }
                break;

            case 202:
                if (session.isHashEmpty)
                	append("\nYou never had a successful connection - check phone settings.");
                break;

            default:
                break;
        }
        // Records the last command, which atender checks.
        iComandoSelecionado = iComando;
    }

    /**
     * Commands 0, 68 and 114 reset all ten rows to rank, "-" and "-", then fill row i from
     * resultados[2i+1] for as many pairs as came back. Each entry needs a '(' and text from index
     * 3 on: "1. Ann (250)" gives the name "Ann" (index 3 up to the character before '(') and the
     * score "250".
     */
    public final void loadScores(int iComando, String resultados[])
    {
        switch (iComando)
        {
            case 0:
            case 68:
            case 114:
                // Initialize the table
                for (int i = 0; i < scoreTable.length; i++) {
                    scoreTable[i][0] = (i + 1)+".";
                    scoreTable[i][1] = "-";
                    scoreTable[i][2] = "-";
                }
                if (resultados == null) break; 
                
                // Populate table
                for (int i = 0; i < scoreTable.length; i++) {
                    if (i < (resultados.length / 2))
                    {
                    	// The last '(' opens the score, so a name may hold one.
                    	int punt = resultados[i * 2 + 1].lastIndexOf('(');
                    	
                    	scoreTable[i][1] = resultados[i * 2 + 1].substring(3, punt-1);
                    	scoreTable[i][2] = resultados[i * 2 + 1].substring(punt+1, resultados[i * 2 + 1].length()-1);
                    }
                }
                break;

            case 101:
            default:
                break;
        }
    }

    /**
     * While a submission is pending, any command other than 0 is recorded as 203 and the pending
     * state ends.
     */
    public final void setCommand(int iComando)
    {
        ms_iComandoSelecionado = iComando;
        if (iEstado == 2)
        {
            iEstado = 0;
            if (iComando != 0)
                ms_iComandoSelecionado = 203;
        }
    }

    public final void setStatus(int iStatus)
    {
        ms_iEstado = iStatus;
    }

    public final void onStatusText(String statusText)
    {
        // Status lines with these prefixes count as failures and set both command fields to 203.
        if (statusText.startsWith(">> HTTP-ResponseCode") ||
        	statusText.startsWith("<> IOException"))
        {
            iComandoSelecionado = 203;
            ms_iComandoSelecionado = 203;
        }
    }

    /**
     * Polls every 500 ms until LiberarInformacion clears lt; any exception sets 203 and releases
     * the session.
     */
    public final void run()
    {
        try
        {
            while (lt != null) 
            {
            	if (!Main.manualPause)
            	{
            		NetworkPoller.poll();
            		Thread.sleep(500L);
            	}
            }
        }
        catch (Exception e)
        {
            iComandoSelecionado = 203;
            ms_iComandoSelecionado = 203;
            LiberarInformacion();
        }
    }

    private GameClient session;
    private final Main main;
	private long score = 10L;
    private byte snIds[] = {
        1, 2, 3
    };
    private static String scoreLabels[] = {
        "info1", "info2"
    };
    /**
     * volatile, so the polling thread sees the null that LiberarInformacion writes.
     */
    private volatile Thread lt = new Thread(this);
    private int iEstado;
    private static int iIndexYesNoMode;
    public static int iComandoSelecionado = -1;
    /**
     * Columns are rank, name and score; the table is static, so every ScoreForm shares it.
     */
    private static String scoreTable[][] = new String[10][3];
    public static int ms_iComandoSelecionado = -1;
    public static int ms_iEstado = -1;
}
