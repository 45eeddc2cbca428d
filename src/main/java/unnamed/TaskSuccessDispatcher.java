package unnamed;

import java.util.concurrent.Executor;

/**
 * Dispatches success callbacks for a completed task.
 */
public final class TaskSuccessDispatcher<TResult> implements CompleteListener<TResult> {

    private final Object lock = new Object();
    private SuccessHandler<TResult> successHandler;
    private Executor executor;

    TaskSuccessDispatcher(
            Executor executor, SuccessHandler<TResult> successHandler) {
        this.successHandler = successHandler;
        this.executor = executor;
    }

    @Override
    public final void cancel() {
        synchronized (lock) {
            successHandler = null;
        }
    }

    @Override
    public final void onComplete(final Task<TResult> task) {
        // The handler is posted only when isSuccessful() is true and isCanceled() is false; otherwise nothing is
        // posted.
        if (task.isSuccessful() && !task.isCanceled()) {
            executor.execute(new Runnable() {
                @Override
                public final void run() {
                    // The check runs under the same lock as cancel, so no callback starts after
                    // cancel returns. A cancel made during a callback waits for it to finish.
                    synchronized (lock) {
                        if (successHandler != null) {
                            successHandler.onSuccess(task.getResult());
                        }
                    }
                }
            });
        }
    }
}
