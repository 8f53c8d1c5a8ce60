/**
 * 16.16 fixed point, with angles of 512 steps a turn (cosine at +128), read from the sine table
 * ResourceRenderer.spriteData (scaled 2^14, so it is shifted up by 2). The sine functions need
 * ResourceRenderer.loadAssets to have run; toFixed does not. Flags calls the same members.
 */
public final class MathUtil
{
    private MathUtil() {}

    /** Whole number to fixed point; toFixed(1) is the 1:1 scale of ResourceRenderer.setTransform. */
    public static int toFixed(int n)
    {
        return n << 16;
    }


    /** Fixed point to whole number. */
    public static int fixedToInt(int v)
    {
        return v >> 16;
    }


    /** Sine of angle a (512 a turn; any int, masked to one turn), -65536..65536. */
    public static int sinFixed(int a)
    {
        return ResourceRenderer.spriteData[a & 511] << 2;
    }


    /** Cosine of angle a (512 a turn), -65536..65536. */
    public static int cosFixed(int a)
    {
        return ResourceRenderer.spriteData[(a & 511) + 128] << 2;
    }

}
