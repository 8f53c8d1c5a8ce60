/*
 * Stand-in for JSR-184 (M3G) javax.microedition.m3g.Transform, which MicroEmulator 2.0.4 lacks.
 * Only the members DartboardScene calls, which build translations only, so only a translation
 * is kept.
 */
package javax.microedition.m3g;

public class Transform
{
    float tx;
    float ty;
    float tz;

    public void setIdentity()
    {
        tx = 0.0F;
        ty = 0.0F;
        tz = 0.0F;
    }

    public void postTranslate(float tx, float ty, float tz)
    {
        this.tx += tx;
        this.ty += ty;
        this.tz += tz;
    }
}
