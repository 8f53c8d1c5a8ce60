/*
 * Stand-in for JSR-184 (M3G) javax.microedition.m3g.VertexBuffer, which MicroEmulator 2.0.4 lacks.
 * Only the members DartboardScene calls. The stand-in renderer reads the positions only.
 */
package javax.microedition.m3g;

public class VertexBuffer
{
    VertexArray positions;
    float positionScale = 1.0F;
    float[] positionBias;

    public void setPositions(VertexArray positions, float scale, float[] bias)
    {
        this.positions = positions;
        this.positionScale = scale;
        this.positionBias = bias;
    }

    public void setNormals(VertexArray normals)
    {
    }

    public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias)
    {
    }
}
