/*
 * Stand-in for JSR-184 (M3G) javax.microedition.m3g.VertexArray, which MicroEmulator 2.0.4 lacks.
 * Only the members DartboardScene calls. Byte and short values are both kept as shorts.
 */
package javax.microedition.m3g;

public class VertexArray
{
    int vertexCount;
    int componentCount;
    short[] values;

    public VertexArray(int numVertices, int numComponents, int componentSize)
    {
        vertexCount = numVertices;
        componentCount = numComponents;
        values = new short[numVertices * numComponents];
    }

    public void set(int firstVertex, int numVertices, short[] values)
    {
        System.arraycopy(values, 0, this.values, firstVertex * componentCount, numVertices * componentCount);
    }

    public void set(int firstVertex, int numVertices, byte[] values)
    {
        for (int i = 0; i < numVertices * componentCount; i++)
            this.values[firstVertex * componentCount + i] = values[i];
    }
}
