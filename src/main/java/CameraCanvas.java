/*
 * Shows the live camera feed on this canvas and lets the user capture a still image from it. start
 * opens the video capture player, attaches its video to this canvas and makes it the current
 * display. stop hands the display back to GameCanvas.instance and releases the player. The OK
 * command or the FIRE key sets captureRequested, and Cancel sets cancelRequested. This class never
 * clears those flags after construction, so other code polls them and calls takeSnapshot between
 * start and stop.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class CameraCanvas extends Canvas implements CommandListener
{
    /**
     * Created when the class loads; the constructor is private, so other classes reach the canvas
     * through this field.
     */
    public static CameraCanvas instance = new CameraCanvas ();
    /**
     * Set true only after every step of start succeeded; stop clears it.
     */
    public boolean ready = false;
    private Player player;
    private VideoControl videoControl;
    public boolean captureRequested = false;
    public boolean cancelRequested = false;
    private Command okCommand = new Command("Ok", Command.OK, 1);
    private Command cancelCommand = new Command("Cancel", Command.BACK, 1);
  
    private CameraCanvas()
    {
        cancelRequested = false;
        captureRequested = false;
        addCommand(okCommand);
        addCommand(cancelCommand);
    }

    public final void start()
    {
        try
        {
          player = Manager.createPlayer("capture://video");
          player.realize();
          videoControl = (VideoControl)player.getControl("VideoControl");

          // Mode 1 is VideoControl.USE_DIRECT_VIDEO, which takes the canvas itself as its
          // container, so the video is drawn straight onto this canvas.
          videoControl.initDisplayMode(1, this);
          // Fullscreen is optional: a failure is logged and the preview continues at its default
          // size.
          try
          {
            videoControl.setDisplayFullScreen(true);
            Main.log("*** Cam: Fullscreen ok...");
          }
          catch(MediaException e)
          {
            Main.log("*** Cam: Unable to set fullscreen.");
          }
          videoControl.setVisible(true);
          player.start();
          Main.display.setCurrent(this);
          setCommandListener(this);
          ready = true;
        }
        catch(Exception e)
        {
          // Any failure leaves ready false and closes the player if one was created; the "Init
          // done" log below runs either way.
          Main.log(new StringBuffer().append("*** Cam: Init error: ").append(e).toString());
          if(player != null)
          {
            player.close();
          }
        }
      Main.log("*** Cam: Init done...");
    }

    /**
     * Must follow a successful start, since videoControl and player are used without null checks.
     */
    public final void stop()
    {
        ready = false;
        Main.display.setCurrent(GameCanvas.instance);
        setCommandListener(null);
        videoControl.setVisible(false);
        try
        {
          player.stop();
        }
        catch(Exception e)
        {
          Main.log("player stop Exception");
        }
        player.close();
        player = null;
        videoControl = null;
    }

    public final Image takeSnapshot()
    {
        Image img = null;
        try
        {
          Main.log("*** Cam: Taking capture...");
          // A null format asks for the device's default snapshot encoding; the bytes are then
          // decoded into an Image.
          byte[] raw = videoControl.getSnapshot(null);
          img = Image.createImage(raw, 0, raw.length);
        }
        catch(Exception e)
        {
          Main.log("*** Cam: Capture failed");
          Main.log(new StringBuffer().append("*** Cam: Reason: ").append(e.toString()).append(": ").append(e.getMessage()).toString());
          // Callers get null on any failure, including a call made while no camera is running.
          img = null;
        }
      return img;
    }

    public final void commandAction(Command c, Displayable s)
    {
        if(c == okCommand)
        {
            captureRequested = true;
            Main.log("*** Cam: Capture req");
        }
        else if (c == cancelCommand)
        {
            cancelRequested = true;
            Main.log("*** Cam: Cancel req");
        }
    }

    public final void keyPressed(int keyCode)
    {
        // Uses the game action rather than the raw key code, so the device's FIRE key captures
        // like OK.
        if(getGameAction(keyCode) == FIRE)
        {
            captureRequested = true;
            Main.log("*** Cam: Capture req");
        }
    }
    
    /**
     * Nothing is painted; the picture comes from the video control set up in start.
     */
    public final void paint(Graphics g) { }
}
