/*
 * Keeps one main-thread Handler and one cached pool of daemon threads for the whole process;
 * callers choose the thread through the static methods.
 */
package com.welbefen.kit.helper;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs work on the main thread or on a shared pool of background threads.
 */
public final class ThreadHelper {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static final AtomicInteger COUNT = new AtomicInteger();
    private static final ExecutorService WORKER = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "mx-worker-" + COUNT.incrementAndGet());
            // Daemon threads named mx-worker-1, mx-worker-2 and so on do not keep the JVM from
            // exiting. The cached pool reuses idle threads and makes new ones when all are busy.
            thread.setDaemon(true);
            return thread;
        }
    });

    private ThreadHelper() {
    }

    public static Handler mainHandler() {
        return MAIN_HANDLER;
    }

    /** Runs at once when called on the main thread, else posts to it. */
    public static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    /** Runs on the main thread after the delay in milliseconds. */
    public static void runOnMain(Runnable runnable, long delayMillis) {
        // Always posts, even from the main thread, unlike the one-argument form.
        MAIN_HANDLER.postDelayed(runnable, delayMillis);
    }

    public static void runOnWorker(Runnable runnable) {
        WORKER.execute(runnable);
    }
}
