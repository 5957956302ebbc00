/**
 * Deferred repaint of a hover label. schedule() records it and wakes run(), which waits up to 750
 * ms and repaints unless idle was set meanwhile.
 */
public class DelayedRepaintThread extends Thread {
    private BasePanel canvas;
    public  boolean        idle;
    public  boolean        ready = false;

    private long           scheduledTime;
    private long           lastTime;

    public int shownX       = 0;
    public int shownY       = 0;
    public String shownText = null;

    private MutableNode     pendingNode = null;
    private int             pendingX;
    private int             pendingY;

    public boolean waitForDelay;

    public DelayedRepaintThread(BasePanel canvas) {
        this.canvas = canvas;
        idle = true;
    }

    public final synchronized boolean isIdle() { return idle; }

    /**
     *  Marks the thread idle and clears the ready flag.
     */
    public final synchronized void markIdle() {
        // schedule() calls within 10 ms of this skip notify.
        scheduledTime = System.currentTimeMillis();
        ready = false;
        idle = true;
    }

    /**
     *  Waits to be notified unless a label is pending, then waits up to
     *  750 ms (if a delay is requested) and repaints unless the schedule
     *  was reset meanwhile.
     */
    public final void run() {
        while (true) {
            synchronized(this) {
                try {
                    if (idle || ready) this.wait();} catch (InterruptedException i) {
                }
            }
            lastTime = System.currentTimeMillis();
            // Yields in a loop instead of sleeping, so a markIdle() or schedule(null) that sets
            // idle ends the wait at once. When waitForDelay is false there is no wait.
            while (((System.currentTimeMillis() - lastTime) <= 750L)
                && waitForDelay
                && !isIdle())
                Thread.yield();

            // A reset schedule supersedes the pending repaint. The lock keeps a reset or a new
            // schedule from falling between the test and the writes.
            synchronized(this) {
            if (!idle) {
                shownX    = pendingX;
                shownY    = pendingY;
                // ready with the same node makes schedule() return early, so repeated calls for
                // the node already shown do not restart the delay.
                ready = true;
                canvas.repaint();
            }
            }
        }
    }

    /**
     *  Schedule deferred repaint
     */
    public final synchronized void schedule(TreeNode node, int x, int y, boolean withDelay) {
        waitForDelay = withDelay;
        // Nothing to do if the current node is already shown.
        if (ready && node == pendingNode && node != null) {
             return;
        }
        ready = false;
        idle = true;
        if (node == null)
            return;

        idle = false;
        shownText =  ((shownText = node.getTooltip()) == null)
                     ? node.getTitle()
                     : shownText;
        pendingX       = x;
        pendingY       = y;
        pendingNode    = node;
        lastTime       = System.currentTimeMillis();
        // Only notify if more than 10 ms have passed since the last reset.
        if (lastTime - scheduledTime > 10L) {
            // A skipped notify leaves the thread waiting. The label appears only after a later
            // schedule() notifies.
            notify();
        }
    }
}
