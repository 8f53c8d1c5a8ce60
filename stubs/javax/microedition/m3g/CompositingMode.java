/*
 * Stand-in for JSR-184 (M3G) javax.microedition.m3g.CompositingMode, which MicroEmulator 2.0.4
 * lacks. Only the member DartboardScene calls; the stand-in renderer always blends by alpha.
 */
package javax.microedition.m3g;

public class CompositingMode
{
    public void setBlending(int mode)
    {
    }
}
