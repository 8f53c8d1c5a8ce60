/*
 * Stand-in for JSR-184 (M3G) javax.microedition.m3g.IndexBuffer, which MicroEmulator 2.0.4 lacks.
 * DartboardScene only uses it as a type; the stand-in renderer draws the vertices as one quad.
 */
package javax.microedition.m3g;

public abstract class IndexBuffer
{
}
