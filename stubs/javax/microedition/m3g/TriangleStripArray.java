/*
 * Stand-in for JSR-184 (M3G) javax.microedition.m3g.TriangleStripArray, which MicroEmulator
 * 2.0.4 lacks. Only the constructor DartboardScene calls; the stand-in renderer does not read it.
 */
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer
{
    public TriangleStripArray(int firstIndex, int[] stripLengths)
    {
    }
}
