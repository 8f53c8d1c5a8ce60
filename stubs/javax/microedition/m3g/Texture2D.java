/*
 * Stand-in for JSR-184 (M3G) javax.microedition.m3g.Texture2D, which MicroEmulator 2.0.4 lacks.
 * Only the members DartboardScene calls. The stand-in renderer always samples the nearest texel,
 * clamped, and uses its colour unchanged, so the three setters keep nothing.
 */
package javax.microedition.m3g;

public class Texture2D
{
    Image2D image;

    public Texture2D(Image2D image)
    {
        this.image = image;
    }

    public void setFiltering(int levelFilter, int imageFilter)
    {
    }

    public void setWrapping(int wrapS, int wrapT)
    {
    }

    public void setBlending(int func)
    {
    }
}
