/*
 * Background job that copies and empties the shared pending queue while holding its lock, then
 * dispatches the copy after releasing it, so the lock is not held during dispatch.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;

final class FlushPendingTask extends BackgroundExecutor.Job {
    final Context context;

    FlushPendingTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        ArrayList copy;
        synchronized (PendingQueue.lock) {
            copy = new ArrayList<>(PendingQueue.items);
            PendingQueue.items.clear();
        }
        PendingQueue.dispatch(this.context, copy);
    }
}
