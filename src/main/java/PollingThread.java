import java.util.Hashtable;

/**
 * Runs queued actions on its own thread and dispatches their results.
 */

public final class PollingThread implements Runnable {
    /**
     * Each constructor starts its own thread at once; run then waits for a task set through
     * setTask.
     */
    private static boolean started = false;

    private NetRequest task = null;

    volatile boolean stopRequested = false;

    private volatile boolean ready = false;

    boolean busy = false;

    private boolean closed = false;

    int lastResult = -1;

    private static volatile int activeThreads = 0;

    public static int counter;

    static long timeStamp;

    private static long startTime;

    /**
     * Instantiates a new polling thread.
     */
    public PollingThread() {
        new Hashtable();
        counter = 0;
        ready = false;
        new Thread(this).start();
    }

    final void setTask(NetRequest request) {
        stopRequested = false;
        task = request;
    }

    final void requestStop() {
        stopRequested = true;
    }

    /*
     * Executes the current action and dispatches it until a stop is requested.
     *
     * @see java.lang.Runnable#run()
     */
    public final void run() {
        // This counter is volatile but ++ and -- are not atomic, so two threads changing it
        // together can lose an update.
        activeThreads++;

        while (!stopRequested) {
            if ((task != null) && ! busy) {
                busy = true;
                startTime = System.currentTimeMillis();

                int result = (lastResult = task.send());

                // A result of 42, or a stop requested during execute, skips dispatch; the task is
                // still cleared.
                if ((! stopRequested) && (result != 42)) {
                    NetworkPoller.dispatch(task);

                    /* Measure time again */
                    System.currentTimeMillis();
                }
                lastResult = -1;

                /* Mark ready to execute a new Action */
                busy = false;
                task = null;
            }

            try {
                // With no task the loop checks every 50 ms, so a stop takes effect within about
                // that long once no execute is running.
                Thread.sleep(50);
            } catch (InterruptedException ie) {
            }
        }
        activeThreads--;
    }

}
