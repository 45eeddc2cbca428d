/*
 * Keeps one process-wide hub. The list screen registers itself with setListener and row code
 * reaches it through getListener, while notifyRefresh and needsRefresh pass a one-shot flag from
 * other screens to the list. Every method is synchronized on the one instance, so the flag is read
 * and cleared as a single step.
 */
package unnamed;

/**
 * Joins the cloud-disk list rows to the screen showing them: the row actions go to the one
 * listener set, and a change made on another screen is noted until the list reloads.
 */
public class PanListenerHub {

    /**
     * The list screen's side: forward a file, move it, or reload because the list changed.
     */
    public interface PanListener {
        void onForward(int position);

        void onMove(int position, String moveId, String parentId);

        void onListChanged();
    }

    private static final PanListenerHub INSTANCE = new PanListenerHub();

    private PanListener listener;
    private boolean refresh;

    public static PanListenerHub getInstance() {
        return INSTANCE;
    }

    public synchronized void setListener(PanListener listener) {
        this.listener = listener;
    }

    public synchronized PanListener getListener() {
        return listener;
    }

    /** Forgets the listener, e.g. before another list screen opens and sets its own. */
    public synchronized void reset() {
        listener = null;
    }

    /** Notes that the list changed elsewhere. */
    public synchronized void notifyRefresh() {
        refresh = true;
    }

    /** Whether the list changed elsewhere since the last ask; asking clears it. */
    public synchronized boolean needsRefresh() {
        // E.g. two notifyRefresh calls followed by needsRefresh give true once; the next call
        // gives false until another notifyRefresh.
        boolean r = refresh;
        refresh = false;
        return r;
    }
}
