/*
 * Stand-in for JSR-184 (M3G) javax.microedition.m3g.Camera, which MicroEmulator 2.0.4 lacks.
 * Only the members DartboardScene calls: a perspective camera looking along -z.
 */
package javax.microedition.m3g;

public class Camera
{
    float fovy = 60.0F;
    float aspectRatio = 1.0F;
    float near = 1.0F;
    float far = 1000.0F;

    public void setPerspective(float fovy, float aspectRatio, float near, float far)
    {
        this.fovy = fovy;
        this.aspectRatio = aspectRatio;
        this.near = near;
        this.far = far;
    }
}
