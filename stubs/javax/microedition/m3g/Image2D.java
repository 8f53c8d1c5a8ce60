/*
 * Stand-in for JSR-184 (M3G) javax.microedition.m3g.Image2D, which MicroEmulator 2.0.4 lacks.
 * Only the constructor DartboardScene calls: it keeps the ARGB pixels of an lcdui Image.
 */
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

public class Image2D
{
    int width;
    int height;
    int[] pixels;

    /** The format is not used: the pixels are kept as ARGB. A null image throws, as in M3G. */
    public Image2D(int format, Object image)
    {
        Image img = (Image) image;
        width = img.getWidth();
        height = img.getHeight();
        pixels = new int[width * height];
        img.getRGB(pixels, 0, width, 0, 0, width, height);
    }
}
