/*
 * A process-wide singleton mapping row URI to bar, guarded by its own lock. register, activate and
 * deactivate change the map as rows bind. update may come from any thread and posts the bar change
 * to the main looper.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.welbefen.kit.internal.pan.object.ProgressBarItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The upload bars the cloud-disk list shows, one per row (keyed by the row's URI). A list row
 * registers its bar when it binds and activates it while the row's upload runs; progress reports
 * of the uploads move the active bars.
 */
public class UploadProgressRegistry {

    private static final UploadProgressRegistry INSTANCE = new UploadProgressRegistry();

    private final Map<String, ProgressBarItem> items = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static UploadProgressRegistry getInstance() {
        return INSTANCE;
    }

    /** Puts the row's bar in place; a recycled bar is taken off the row it showed before. */
    public synchronized void register(String rowUri, ProgressBarItem item) {
        for (Iterator<Map.Entry<String, ProgressBarItem>> it = items.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, ProgressBarItem> e = it.next();
            // Suppose bar B showed row a and is rebound to row b. The entry for a is dropped, so
            // later updates for a cannot move B.
            if (e.getValue().progressBar == item.progressBar && !e.getKey().equals(rowUri)) {
                it.remove();
            }
        }
        ProgressBarItem old = items.get(rowUri);
        // Rebinding the same bar to the same row keeps its active flag; any other item keeps the
        // flag it arrived with.
        if (old != null && old.progressBar == item.progressBar) {
            item.visible = old.visible;
        }
        items.put(rowUri, item);
    }

    public synchronized void activate(String rowUri) {
        ProgressBarItem item = items.get(rowUri);
        if (item != null) {
            item.visible = true;
        }
    }

    public synchronized void deactivate(String rowUri) {
        ProgressBarItem item = items.get(rowUri);
        if (item != null) {
            item.visible = false;
        }
    }

    /** Moves the row's bar to {@code percent}, if the row shows an active bar. */
    public void update(String rowUri, final int percent) {
        final ProgressBarItem item;
        // Only the lookup is locked. The view call is posted to the main thread, because update
        // may be called from any thread.
        synchronized (this) {
            item = items.get(rowUri);
        }
        // Unknown rows, inactive bars and items without a bar are skipped.
        if (item == null || !item.visible || item.progressBar == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                item.progressBar.setProgress(percent);
            }
        });
    }

    public synchronized void clear() {
        items.clear();
    }
}
