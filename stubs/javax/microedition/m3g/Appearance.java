/*
 * Stand-in for JSR-184 (M3G) javax.microedition.m3g.Appearance, which MicroEmulator 2.0.4 lacks.
 * Only the members DartboardScene calls. Graphics3D.render draws the texture of unit 0.
 */
package javax.microedition.m3g;

public class Appearance
{
    Texture2D texture;

    public void setTexture(int index, Texture2D texture)
    {
        if (index == 0)
            this.texture = texture;
    }

    /** Kept for the caller; the stand-in always draws with the image's alpha. */
    public void setCompositingMode(CompositingMode compositingMode)
    {
    }
}
