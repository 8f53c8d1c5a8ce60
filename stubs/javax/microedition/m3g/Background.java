/*
 * Stand-in for JSR-184 (M3G) javax.microedition.m3g.Background, which MicroEmulator 2.0.4 lacks.
 * Only the members DartboardScene calls: the colour that Graphics3D.clear fills with.
 */
package javax.microedition.m3g;

public class Background
{
    int color = 0;

    public void setColor(int ARGB)
    {
        color = ARGB;
    }
}
