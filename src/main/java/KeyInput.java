/*
 * Serves as the full-screen canvas: it takes key events, records them as bitsets, and once
 * Main.modeReady is set, routes paint and key calls to the screen for Main.activeMode 1 to 4.
 * Pressed key codes 0 to 255 go into keyBits and game actions into actionKeyBits, which
 * isKeyPressed and isActionPressed read and can consume. Key codes -6, -7 and -8 are kept as
 * one-shot flags that consumeSoftKey reads. While ResourceRenderer reports a pending load, paint
 * shows only a progress bar. It also provides random-number and vibration helpers and pauses or
 * resumes Main when the canvas is hidden or shown.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class KeyInput extends Canvas
{

    /**
     * Stores itself in ms_KeyInput and loads the renderer assets and the tile and shading images;
     * an exception stops loading silently and leaves the remaining images null.
     */
    public KeyInput()
    {
        ms_KeyInput = this;
        setFullScreenMode( true );
        System.gc();
        ResourceRenderer.loadAssets();
        System.gc();
        try
        {
            barHeight = 23;
            barWidth = 100;
            for (int i = 0; i < tileCount; i++)
            {
                // Loads /PT4_tile00.png and /PT4_tile01.png; tileImages has room for two, so
                // tileCount must not exceed 2.
                tileImages[i] = Image.createImage("/PT4_tile0" + i + ".png");
                tileHeights[i] = tileImages[i].getHeight();
            }

            shadingImage = Image.createImage("/Shading.png");
            shadingHeight = shadingImage.getHeight();
        }
        catch(Exception exception) { }
    }

    public final void paint(Graphics g)
    {
        // Cleared before drawing, so afterwards it shows whether Flags.paintReels ran during this
        // paint.
        Flags.paintedThisFrame = false;
        try
        {
            ResourceRenderer.setGraphics(g);
            try
            {
                // There are two loading views: before ResourceRenderer.loading is set, a small bar
                // at the bottom, and during loading, a black screen with a caption and a centred
                // bar. Both return early, so the border strips at the end are not drawn and
                // Main.ms_bUnpauseFirstFrame keeps its value.
                if (ResourceRenderer.loadRequested)
                {
                    if (!ResourceRenderer.loading)
                    {
                        int xOffset = 0;
                        int yOffset = 0;
                        // Example: loadIndex 50 of loadTotal 100 fills 50*119/100 = 59 px. A
                        // loadTotal of 0 throws ArithmeticException, which the catch below
                        // swallows.
                        int progressWidth = ((ResourceRenderer.loadIndex * 119) / ResourceRenderer.loadTotal);
                        int borderWidth = 0;
                        g.setColor(0xffffff);
                        g.drawRect(57, 232, 125, 11);
                        for (int x = 0; x <= progressWidth; x += 2)
                        {
                            // Strips 2 px wide whose second and third colour components rise by 3
                            // per pixel, capping at 255 from x = 85.
                            g.setColor(255, Math.min(255, x * 3), Math.min(255, x * 3));
                            g.fillRect(60 + x, 234, 2, 8);
                        }
                        return;
                    }
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 260);
                    // Example: barWidth 100 gives 70, and adding 70 % 3 = 1 makes 71.
                    int barX = 120 - barWidth / 2; barX += barX % 3;
                    int barY = 130 - barHeight / 2 + ResourceRenderer.fontHeights[1]; barY += (barY % 3) + 1;
                    int progressWidth = (ResourceRenderer.loadIndex * (barWidth - 1)) / ResourceRenderer.loadTotal;
                    int progressHeight = barHeight - 1;
                    ResourceRenderer.drawText(g, 0, Main.languageStrings[178], 120, barY - ResourceRenderer.fontHeights[0], 3);
                    g.setColor(0);
                    g.fillRect(barX, barY, barWidth - 1, progressHeight);
                    for (int x = 0; x <= progressWidth; x += 2)
                    {
                        g.setColor(Math.min(255, x * 3), Math.min(255, x * 3), 255);
                        g.fillRect(barX + x, barY, 2, progressHeight);
                    }
                    return;
                }
                if (Main.activeMode > 0 && Main.modeReady)
                {
                    System.out.println("----game--Main.ms_iMode:" + Main.activeMode);
                    switch (Main.activeMode)
                    {
                        case 1:
                            ScreenController.paint(g);
                            break;

                        case 2:
                            HudOverlay.paint(g);
                            break;

                        case 3:
                            DartsGame.paint(g);
                            break;

                        case 4:
                            ResultScreen.draw(g);
                            break;

                        default:
                            break;
                    }
                    // The pause overlay is drawn over the mode's screen and replaces the soft key
                    // icons with softKeyIcons[2] in the right corner.
                    if (Main.ms_bPauseMenu)
                    {
                        ResourceRenderer.tileGround(g, 0, 0, 240, 260);
                        ResourceRenderer.tileImage(g, 0, 130 - ResourceRenderer.fontHeights[0], 240, ResourceRenderer.fontHeights[0] << 1);
                        g.setColor(0xef0000);
                        g.fillRect(0, 130 - ResourceRenderer.fontHeights[0], 240, 1);
                        g.fillRect(0, 130 + ResourceRenderer.fontHeights[0], 240, 1);
                        ResourceRenderer.drawText(g, 0, Main.languageStrings[228], 120, 130, 3);
                        ResourceRenderer.drawSprite(softKeyIcons[2], 239, 259, 0, 0);
                    } else
                    {
                        // An index of 0 means no icon on that side.
                        if (leftSoftKey != 0x00)
                            ResourceRenderer.drawSprite(softKeyIcons[leftSoftKey], 1, 259, 0, 0);
                        if (rightSoftKey != 0x00)
                            ResourceRenderer.drawSprite(softKeyIcons[rightSoftKey], 239, 259, 0, 0);
                    }
                }
            }
            catch(Exception exception3) { }
            Main.ms_bUnpauseFirstFrame = false;
            // Widens the clip to blacken the strips below and to the right of the 240 by 260 play
            // area, then restores it.
            g.setClip(0, 0, 260, 300);
            g.setColor(0);
            g.fillRect(0, 260, 245, 40);
            g.fillRect(240, 0, 40, 285);
            g.setClip(0, 0, 240, 260);
        }
        catch(Exception exception) { }
    }

    /**
     * Each press first clears all soft key flags, so only the latest one survives. Codes 0 to 255
     * set bit code%64 of word code>>6 in keyBits, so 200 sets bit 8 of word 3. Codes -6, -7 and -8
     * set soft key flags 0, 1 and 2 instead of a game action. Every other code is also mapped by
     * getGameAction into actionKeyBits.
     */
    public final void keyPressed(int keyCode)
    {
        super.keyPressed(keyCode);
        boolean handled = false;
        int i;
        for (i = 0; i < softKeyPressed.length; i++) softKeyPressed[i] = false;
        if (keyCode >= 0 && keyCode < 256)
        {
            if (keyCode == -6)
            {
                softKeyPressed[0] = true;
                handled = true;
            } else
            if (keyCode == -7)
            {
                softKeyPressed[1] = true;
                handled = true;
            } else
            if (keyCode == -8)
            {
                softKeyPressed[2] = true;
                handled = true;
            } else
            {
                keyBits[keyCode >> 6] |= 1L << keyCode % 64;
            }
        } else
        {
            switch (keyCode)
            {
                case -8:
                    softKeyPressed[2] = true;
                    handled = true;
                    break;

                case -7:
                    softKeyPressed[1] = true;
                    handled = true;
                    break;

                case -6:
                    softKeyPressed[0] = true;
                    handled = true;
                    break;

                default:
                    break;
            }
        }
        if (!handled)
        {
            i = getGameAction(keyCode);
            actionKeyBits[i >> 6] |= 1 << i % 64;
        }
        Main.updateCheatSequence();
        try
        {
            // Handlers run only once a mode is active and ready, and their exceptions are
            // swallowed here.
            if (Main.activeMode <= 0 || !Main.modeReady)
                return;
            switch (Main.activeMode)
            {
                case 1:
                    ScreenController.handleHudInput();
                    break;

                case 2:
                    HudOverlay.handleInput();
                    break;

                case 3:
                    DartsGame.handleInput();
                    break;

                case 4:
                    ResultScreen.handleKeyPressed();
                    return;

                default:
                    return;
            }
        }
        catch(Exception exception) { }
    }

    /**
     * Undoes what keyPressed set. The game action bit is cleared for every code, soft keys
     * included, and only modes 3 and 4 get release callbacks.
     */
    public final void keyReleased(int keyCode)
    {
        super.keyReleased(keyCode);
        if (keyCode >= 0 && keyCode < 256)
        {
            if (keyCode == -6)
            {
                softKeyPressed[0] = false;
            } else
            if (keyCode == -7)
            {
                softKeyPressed[1] = false;
            } else
            {
                keyBits[keyCode >> 6] &= ~(1L << keyCode % 64);
            }
        } else
        {
            switch (keyCode)
            {
                case -8:
                    softKeyPressed[2] = false;
                    break;

                case -7:
                    softKeyPressed[1] = false;
                    break;

                case -6:
                    softKeyPressed[0] = false;
                    break;

                default:
                    break;
            }
        }
        keyCode = getGameAction(keyCode);
        actionKeyBits[keyCode >> 6] &= ~(1 << keyCode % 64);
        if (Main.activeMode > 0)
        {
            if (Main.activeMode == 3)
            {
                DartsGame.handleKeyRelease();
                return;
            }
            if (Main.activeMode == 4)
                ResultScreen.handleKeyReleased();
        }
    }

    public static KeyInput ms_KeyInput = null;
    /**
     * Returns whether soft key i was pressed and clears the flag, so each press is reported once.
     */
    public static final boolean consumeSoftKey(int i)
    {
        boolean flag = softKeyPressed[i];
        softKeyPressed[i] = false;
        return flag;
    }

    /**
     * Tests the bit for game action i; passing true consumes it, so later calls see false until
     * the next press.
     */
    public static final boolean isActionPressed(int i, boolean flag)
    {
        boolean flag1 = (actionKeyBits[i >> 6] & 1 << i % 64) != 0L;
        if (flag)
            actionKeyBits[i >> 6] &= ~(1 << i % 64);
        return flag1;
    }

    /**
     * The same test as isActionPressed, on raw key codes 0 to 255.
     */
    public static final boolean isKeyPressed(int i, boolean flag)
    {
        boolean flag1 = (keyBits[i >> 6] & 1L << i % 64) != 0L;
        if (flag)
            keyBits[i >> 6] &= ~(1L << i % 64);
        return flag1;
    }

    /**
     * Returns a value from i to j inclusive: randomRange(3, 5) adds randomBelow(3), which is 0 to
     * 2, giving 3 to 5.
     */
    static int randomRange(int i, int j)
    {
        return i + randomBelow((1 + j) - i);
    }

    /**
     * For a positive i it returns 0 to i-1. For a negative i the remainder keeps the sign of
     * nextInt, giving -(|i|-1) to |i|-1. Zero throws ArithmeticException.
     */
    static int randomBelow(int i)
    {
        if (i < 0)
            return random.nextInt() % -i;
        else
            return Math.abs(random.nextInt()) % i;
    }

    /**
     * Canvas visibility callbacks drive Main's pause state.
     */
    protected final void hideNotify()
    {
        Main.pause();
    }

    protected final void showNotify()
    {
        Main.unpause();
    }

    /**
     * Sprite ids for the soft key labels; entry 0 fills the slot because index 0 means no icon.
     */
    private static byte softKeyIcons[] = {
        0, 77, 78, 79, 80, 81, 82
    };
    public static byte leftSoftKey = 0;
    public static byte rightSoftKey = 0;
    static boolean vibrateEnabled = true;
    static boolean vibrateAvailable = true;
    private static boolean softKeyPressed[] = new boolean[5];
    public static Random random = new Random();
    private static int barHeight;
    private static int barWidth;
    private static byte tileCount = 2;
    static Image tileImages[] = new Image[2];
    static int tileHeights[] = new int[tileCount];
    static Image shadingImage;
    static int shadingHeight;
    /**
     * Bitset of pressed game actions, indexed by word i>>6 and bit i%64.
     */
    private static long actionKeyBits[] = {
        0L, 0L
    };
    /**
     * Four 64-bit words, one bit for each key code from 0 to 255.
     */
    private static long keyBits[] = {
        0L, 0L, 0L, 0L
    };


    /**
     * Any exception clears both flags, so vibration is not tried again while the program runs.
     */
    static void vibrate(int duration)
    {
        try
        {
            if (vibrateAvailable && vibrateEnabled)
                Main.display.vibrate(duration);
        }
        catch(Exception exception)
        {
            vibrateEnabled = false;
            vibrateAvailable = false;
        }
    }
}
