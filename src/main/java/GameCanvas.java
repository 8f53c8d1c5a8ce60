/*
 * Full-screen canvas that sends each repaint and key event to one of four screen handlers, chosen
 * by Main.activeMode once Main.modeReady is set. Around them it draws a loading bar, a pause
 * banner, soft key labels and the log, then blacks out everything outside the 240x320 play area.
 * Key presses are stored in static bit sets and soft key flags. Game code reads them through
 * isKeyPressed, isGameActionPressed and consumeSoftKey, and the consume flag or call clears the
 * stored press so that one press acts once.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas
{
 /**
  * Set by the constructor, so it holds the most recently built canvas.
  */
 public static GameCanvas instance = null;
 /** Sprite frames used for the soft key labels */
 public static final byte[] softKeyFrames = new byte[] {0, 77, 78, 79, 80, 81, 82};
 /**
  * Index into softKeyFrames for the left label; 0 means no label is drawn.
  */
 public static byte leftSoftKey = 0;
 public static byte rightSoftKey = 0;
 public static boolean vibrateSupported = true;
 public static boolean vibrateEnabled = true;
 /**
  * Slots 0, 1 and 2 are set by key codes -6, -7 and -8 in keyPressed; every press first clears all
  * slots, so only the latest soft key stays set.
  */
 public static boolean softKeyPressed[] = new boolean[5];

//游戏随机数
public static Random random = new Random();
/**
 * Set in the constructor and read by the centred loading bar in paintLoadingBar.
 */
public static int barHeight, barWidth;

public static byte tileCount=2;
public static Image[] tileImages = new Image[tileCount];
/**
 * Holds the height of each loaded tile image, filled in beside tileImages.
 */
public static int[] tileHeights = new int[tileCount];

  /**
   * @return Returns a random Integer greater than or equal to iMin and less than or equal to iMax.
   */
  public static int randomBetween(int iMin, int iMax)
  {
    // Example: randomBetween(3, 5) calls randomBelow(3), which gives 0 to 2, so the result is 3 to
    // 5 inclusive.
    return iMin + randomBelow(1+iMax-iMin);
  }

    /**
     * @return Returns a random Integer between >= 0 and < iMax
     */
    public static int randomBelow(int iMax) {
        // Check for negative number passed in ~ return a negative number.
        if (iMax < 0) return random.nextInt() % -iMax;
        else return Math.abs(random.nextInt()) % iMax;
    }

public GameCanvas()
{
    // Registered before assets load, so static code that uses instance during loading sees this
    // canvas.
    instance = this;
    setFullScreenMode(true  );
    System.gc();
    Main.log("Pre InitSpriteManager() Mem:"+Runtime.getRuntime().freeMemory());
    ResourceRenderer.loadAssets();
    Main.log("FIN TEST SPRITES");
    System.gc(); // Cleanup after sprite load/init
    try
    {
      barHeight=23;
				barWidth = 100;

     for(int t=0;t<tileCount;t++)
     {
      // Loads /PT4_tile00.png and /PT4_tile01.png; the empty catch stops at the first failure and
      // leaves the later slots null.
      tileImages[t]=Image.createImage("/PT4_tile0"+t+".png");
      tileHeights[t]=tileImages[t].getHeight();
			}
    }
    catch(Exception e)
    {
    }
}

// Puts graphics on screen
public final void paint(Graphics g)
{
 WheelMenu.menuFrameDrawn = false;
 try
 {
  ResourceRenderer.setGraphics(g);
  /////////////////////////////////////////////////////////////////////////////
  // Call handlers ////////////////////////////////////////////////////////////
  try
  {
   /// Loading screen (whole screen)
   if(ResourceRenderer.loadRequested)
   {
    paintLoadingBar(g);
    // This return leaves paint entirely, so while loading, neither the log nor the border blackout
    // below is drawn.
    return;
   }
   /// Modes
   if(Main.activeMode > 0 && Main.modeReady == true)
   {
    // A mode outside 1 to 4 draws no screen, but the pause banner or soft keys are still drawn
    // over it.
    switch(Main.activeMode)
    {
     case 1:{ScreenController.paint(g); break;}
     case 2: {HudOverlay.paint(g); break;}
     case 3: 
     {
      DartsGame.paint(g);
      break;
     }
     case 4: {ResultScreen.draw(g); break;}
    }
   
    /// Pause menu
    if(Main.ms_bPauseMenu==true)
    {
     // A band two font heights tall is centred on y=160, red lines mark its top and bottom edges,
     // and the text is centred with anchor 3.
     ResourceRenderer.tileImage(g, 0, 160-ResourceRenderer.fontHeights[0], 240, ResourceRenderer.fontHeights[0]*2);
     g.setColor(0xEF0000);
     g.fillRect(0, 160-ResourceRenderer.fontHeights[0], 240, 1);
     g.fillRect(0, 160+ResourceRenderer.fontHeights[0], 240, 1);
     ResourceRenderer.drawText(g, 0, Main.languageStrings[228], 240/2, 320/2, 3);
     ResourceRenderer.drawSprite(softKeyFrames[2], 240-1, 320-1, 0, 0);
    }
    else
    {
     /// Soft keys
     if(leftSoftKey != 0)
      ResourceRenderer.drawSprite(softKeyFrames[leftSoftKey], 1, 320-1, 0, 0);
     if(rightSoftKey != 0)
      ResourceRenderer.drawSprite(softKeyFrames[rightSoftKey], 240-1, 320-1, 0, 0);
    }
   }
  }
  catch(Exception e)
  {
   // Show error on screen
   Main.log("DRAW Exception:"+e.getMessage()+"("+e.toString()+")");
  }
  // End call handlers ////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////

 Main.ms_bUnpauseFirstFrame = false;
 /////////////////////////////////////////////////////////////////////////////
 // Log //////////////////////////////////////////////////////////////////////
 Main.paintLog(g);
 // End log //////////////////////////////////////////////////////////////////
 /////////////////////////////////////////////////////////////////////////////
 
 /////////////////////////////////////////////////////////////////////////////
 // Make sure we don't leave any graphic state variables untied //////////////
	g.setClip(0, 0, 260, 340);
	g.setColor(0x0);
 // Blacks out the strip below y=320 and the strip right of x=240, then clips back to the 240x320
 // play area.
 g.fillRect(0, 320, 245, 20);
 g.fillRect(240, 0, 20, 325);
	g.setClip(0, 0, 240, 320);
	// End tidy /////////////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////
 }
 catch(Exception e)
 {
  // Show error on screen
  Main.log("PAINT Exception:"+e.getMessage()+"("+e.toString()+")");
 }
}

private static void paintLoadingBar(Graphics g)
{
 int barX;
 int barY;
 int barXW;
 int barYH;
 if(!ResourceRenderer.loading)
 {
  // Small bar, when loading is false: with loadIndex 50 and loadTotal 100 it is 59 pixels wide,
  // drawn in 2-pixel columns that fade from red (x=0) to white (x*3 reaches 255 at x=85);
  // loadTotal must not be 0.
  barXW = ((ResourceRenderer.loadIndex*119)/ResourceRenderer.loadTotal);
  g.setColor(0xFFFFFF);
  g.drawRect(57, 286, 125, 12+1);
  for(int x=0; x<barXW; x+=2)
	 {
   int bright = Math.min(255, x*3);
			g.setColor(255, bright, bright);
		 g.fillRect(60+x, 288, 2, 10);
	 }
 }
 else
 {
  g.setColor(0x0);
  g.fillRect(0, 0, 240, 320);
  // With barWidth 100, barX = 120-50 = 70, and adding 70%3 = 1 moves it to 71.
  barX= 120-(barWidth/2);
  barY= 160-(barHeight/2)+ResourceRenderer.fontHeights[1];
  barXW = ResourceRenderer.loadIndex*(barWidth-1)/ResourceRenderer.loadTotal;
  barYH = barHeight - 1;
  barX +=barX%3;
  barY +=(barY%3)+1;
  ResourceRenderer.drawText(g, 0, Main.languageStrings[178], 120, barY-ResourceRenderer.fontHeights[0], 3);
  g.setColor(0x0);
  g.fillRect(barX, barY, barWidth-1, barYH);
  for(int x=0; x<barXW; x+=2)
	 {
			// Columns fade from blue toward white as x grows, since red and green rise by 3 per
			// pixel up to 255.
			g.setColor(Math.min(255, x*3), Math.min(255, x*3),0xFF);
		 g.fillRect(barX+x, barY, 2, barYH);
	 }
 }
}

// Checking keys pressed
public final void keyPressed(int nKeyCode)
{
    // The release side of soft keys is left to consumeSoftKey, because a new press clears every
    // flag first.
    super.keyPressed(nKeyCode);
    int gameAction;
    boolean consumed = false;
    int i;

    // Check soft keys
    for(i=0; i<softKeyPressed.length; i++) softKeyPressed[i] = false;
    // keyCodeBits has four slots indexed by code >> 6, so only codes below 256 are recorded.
    if(nKeyCode >= 0 && nKeyCode < 256)
    {
     if(     nKeyCode == -6) {softKeyPressed[0] = true; consumed = true;}
     else if(nKeyCode == -7) {softKeyPressed[1] = true; consumed = true;}
     // Store key code bit for later processing
     else keyCodeBits[nKeyCode >> 6] |= (1L << (nKeyCode % 64));
    }
    else 
    {
     switch(nKeyCode)
     {
      case -6: {softKeyPressed[0] = true; consumed = true; break;}
      case -7: {softKeyPressed[1] = true; consumed = true; break;}
      case -8: {softKeyPressed[2] = true; consumed = true; break;}
     }
    }
    if(consumed == false)
    {
     // Any key that is not a soft key also sets the bit for its game action, so both isKeyPressed
     // and isGameActionPressed can see it.
     gameAction = getGameAction(nKeyCode);
     keyActionBits[gameAction >> 6] |= (1 << (gameAction % 64));
    }

    // These run before the logVisible check, so they see every key, even while the log hides the
    // game.
    Main.updateLogScroll();
    Main.updateCheatSequence();
    
    try
    {
     // While the log is shown, no mode handler receives the key.
     if(Main.logVisible) return;
     if(Main.activeMode > 0 && Main.modeReady == true)
     switch(Main.activeMode)
     {
      case 1:{ScreenController.handleHudInput(); return;}
      case 2: {HudOverlay.handleInput(); return;}
      case 3: {DartsGame.handleInput(); return;}
      case 4: {ResultScreen.handleKeyPressed(); return;}
     }
    }
    catch(Exception e)
    {
     // Show error on screen
	   Main.log("KEYPRESSED Exception:"+e.getMessage()+"("+e.toString()+")");
    }
}

// Checking keys released
public final void keyReleased(int nKeyCode)
{
 super.keyReleased(nKeyCode);

 // A negative soft key code fails this check, so releasing a soft key leaves its flag set until it
 // is consumed or another key is pressed.
 if(nKeyCode >= 0 && nKeyCode < 256)
 {
  if(nKeyCode == -6) softKeyPressed[0] = false;
  else if(nKeyCode == -7) softKeyPressed[1] = false;
  else keyCodeBits[nKeyCode >> 6] &= ~(1L << (nKeyCode % 64));
 }

 int gameAction = getGameAction(nKeyCode);
 keyActionBits[gameAction >> 6] &= ~(1 << (gameAction % 64));

 // Only modes 3 and 4 get release events; other modes see only the cleared bits.
 if(Main.activeMode > 0)
 {
  if(Main.activeMode == 3) {DartsGame.handleKeyRelease(); return;}
  else if(Main.activeMode == 4) {ResultScreen.handleKeyReleased(); return;}
 }
}

/**
* Pass values 0 (left soft key) or 1 (right soft key).
* Returns the state of the soft key and clears it.
*/
public static final boolean consumeSoftKey(int i)
{
 // Reading and clearing in one call makes one press trigger one action.
 boolean pressed = softKeyPressed[i];
 softKeyPressed[i] = false;
 return pressed;
}

/**
* Takes a game action code as returned by getGameAction().
*/
public static final long keyActionBits[] = new long[2];
public static final boolean isGameActionPressed(int gameAction, boolean consume)
{
    boolean result;
    // The word is gameAction >> 6 and the bit is gameAction % 64; consume clears the bit so later
    // checks read false until the next press.
    result = (keyActionBits[gameAction >> 6] & (1 << (gameAction % 64))) != 0;
    if(consume) keyActionBits[gameAction >> 6] &= ~(1 << (gameAction % 64));
    return result;
}

public static final long keyCodeBits[] = new long[4];
public static final boolean isKeyPressed(int keyCode, boolean consume)
{
 boolean result;
 // Example: keyCode 53 is word 0, bit 53; keyCode 130 is word 2, bit 2. keyCode must be from 0 to
 // 255.
 result = (keyCodeBits[keyCode >> 6] & (1L << (keyCode % 64))) != 0;
 if(consume) keyCodeBits[keyCode >> 6] &= ~(1L << (keyCode % 64));
 return result;
}

public final void hideNotify()
{
 // Records the event before pausing, so the log shows what happened last if the app then stops.
 Main.writePostMortem("** HIDENOTIFY()");
 Main.pause();
}

public final void showNotify()
{
 Main.writePostMortem("** SHOWNOTIFY()");
 Main.unpause();
}

public static void vibrate(int ms)
{
 try
 {
  // Also skipped once the catch below has run, because it clears both flags for the rest of the
  // run.
  if(vibrateEnabled && vibrateSupported)
	  Main.display.vibrate(ms);
 }
 catch(Exception e)
 {
  vibrateSupported = false;
  vibrateEnabled = false;
 }
}
}
