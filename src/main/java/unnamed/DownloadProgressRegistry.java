/*
 * Singleton map from row URI to the progress ring item that list rows register while binding; all
 * map access is synchronized on the instance. Download callbacks may call update from any thread.
 * The ring is redrawn only on the main thread, and only for items that activate has marked
 * selected.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.welbefen.kit.internal.pan.object.CircleProgressItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The download rings the cloud-disk list shows, one per row (keyed by the row's URI). A list row
 * registers its ring when it binds and activates it while the row's download runs; progress
 * reports of the downloads turn the active rings.
 */
public class DownloadProgressRegistry {

    private static final DownloadProgressRegistry INSTANCE = new DownloadProgressRegistry();

    private final Map<String, CircleProgressItem> items = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static DownloadProgressRegistry getInstance() {
        return INSTANCE;
    }

    /** Puts the row's ring in place; a recycled ring is taken off the row it showed before. */
    public synchronized void register(String rowUri, CircleProgressItem item) {
        // Drops any entry for another row that points at the same progress view, so a reused view
        // stops receiving the old row's progress. For example, if view V moves from row A to row
        // B, the entry for A is removed.
        for (Iterator<Map.Entry<String, CircleProgressItem>> it = items.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, CircleProgressItem> e = it.next();
            if (e.getValue().progressView == item.progressView && !e.getKey().equals(rowUri)) {
                it.remove();
            }
        }
        CircleProgressItem old = items.get(rowUri);
        // Rebinding the same row onto the same view keeps its active flag, so a running download
        // keeps drawing after a plain refresh.
        if (old != null && old.progressView == item.progressView) {
            item.selected = old.selected;
        }
        items.put(rowUri, item);
    }

    public synchronized void activate(String rowUri) {
        CircleProgressItem item = items.get(rowUri);
        if (item != null) {
            item.selected = true;
        }
    }

    public synchronized void deactivate(String rowUri) {
        CircleProgressItem item = items.get(rowUri);
        if (item != null) {
            item.selected = false;
        }
    }

    /** Turns the row's ring to {@code percent}, if the row shows an active ring. */
    public void update(String rowUri, final float percent) {
        final CircleProgressItem item;
        synchronized (this) {
            item = items.get(rowUri);
        }
        // The item is read under the lock but drawn outside it. A missing, inactive or view-less
        // item is skipped.
        if (item == null || !item.selected || item.progressView == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                item.progressView.setProgress(percent);
            }
        });
    }

    public synchronized void clear() {
        items.clear();
    }
}
