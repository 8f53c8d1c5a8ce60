/**
 * Holds the global sound on/off flag, which starts as enabled.
 */
public final class SoundFlags
{
    public SoundFlags()
    {
    }

    public static boolean enabled = true;

    static
    {
        String soundStates[] = {
            "CLOSED", "UNREALIZED", "REALIZED", "PREFETCHED", "STARTED"
        };
    }
}
