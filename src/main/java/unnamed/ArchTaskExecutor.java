/*
 * Routes main-thread and disk I/O work through a swappable delegate held in one lazily created
 * process-wide instance. Each call is forwarded to mDelegate, which starts as a
 * DefaultTaskExecutor and can be replaced through setDelegate. The two static executors fetch the
 * instance on every execute call, so they use whatever delegate is current at that moment.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.util.concurrent.Executor;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ArchTaskExecutor extends androidx.arch.core.executor.TaskExecutor {

    @NonNull
    private androidx.arch.core.executor.TaskExecutor mDefaultTaskExecutor = new androidx.arch.core.executor.DefaultTaskExecutor();

    @NonNull
    private androidx.arch.core.executor.TaskExecutor mDelegate = this.mDefaultTaskExecutor;

    @NonNull
    private static final Executor sMainThreadExecutor = new Executor() {
        @Override
        public void execute(Runnable runnable) {
            ArchTaskExecutor.getInstance().postToMainThread(runnable);
        }
    };

    @NonNull
    private static final Executor sIOThreadExecutor = new Executor() {
        @Override
        public void execute(Runnable runnable) {
            ArchTaskExecutor.getInstance().executeOnDiskIO(runnable);
        }
    };
    /**
     * Volatile so that the unlocked first read in getInstance sees a fully constructed instance
     * published by another thread.
     */
    private static volatile ArchTaskExecutor sInstance;

    private ArchTaskExecutor() {
    }

    @NonNull
    public static Executor getIOThreadExecutor() {
        return sIOThreadExecutor;
    }

    @NonNull
    public static ArchTaskExecutor getInstance() {
        if (sInstance != null) {
            return sInstance;
        }
        // The second null check inside the lock stops two threads that both read null from each
        // creating an instance.
        synchronized (ArchTaskExecutor.class) {
            if (sInstance == null) {
                sInstance = new ArchTaskExecutor();
            }
        }
        return sInstance;
    }

    @NonNull
    public static Executor getMainThreadExecutor() {
        return sMainThreadExecutor;
    }

    @Override
    public void executeOnDiskIO(Runnable runnable) {
        this.mDelegate.executeOnDiskIO(runnable);
    }

    @Override
    public boolean isMainThread() {
        return this.mDelegate.isMainThread();
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        this.mDelegate.postToMainThread(runnable);
    }

    public void setDelegate(@Nullable androidx.arch.core.executor.TaskExecutor taskExecutor) {
        this.mDelegate = taskExecutor == null ? this.mDefaultTaskExecutor : taskExecutor;
    }
}
