/*
 * Forwards cancellation of a task to a listener on an executor. The lock makes sure cancel() wins:
 * once it returns, a callback that has not started yet finds the listener null and does nothing.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class CancelableCompleteListener<TResult> implements CompleteListener<TResult> {

    private final Object lock = new Object();
    private OnCanceledListener listener;
    private  Executor executor;

    CancelableCompleteListener(Executor executor, OnCanceledListener listener) {
        this.listener = listener;
        this.executor = executor;
    }

    @Override
    public final void cancel() {
        synchronized (lock) {
            listener = null;
        }
    }

    @Override
    public final void onComplete(Task<TResult> task) {
        // Finished tasks that were not canceled are ignored.
        if (task.isCanceled()) {
            executor.execute(new Runnable() {
                @Override
                public final void run() {
                    // Reading the listener under the lock also makes cancel() wait for a callback
                    // that is already running.
                    synchronized (lock) {
                        if (listener != null) {
                            listener.onCanceled();
                        }
                    }
                }
            });
        }
    }
}
