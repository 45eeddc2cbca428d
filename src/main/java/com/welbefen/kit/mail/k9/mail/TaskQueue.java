/*
 * Runs queued tasks one at a time on the given executor. A task starts only when runNext is
 * called, so the chain moves forward one step per call. The finished flag is guarded by the
 * object's lock and lets the callback hear exactly one outcome: success when runNext finds the
 * queue empty, or an error when cancel is called. After that, both runNext and cancel return
 * without doing anything.
 */
package com.welbefen.kit.mail.k9.mail;

import com.welbefen.kit.api.callback.MXCommonCallBack;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs queued tasks one after another: each {@link #runNext()} starts the next one; when none is
 * left the callback hears success, and {@link #cancel()} drops the rest and tells it so.
 */
public class TaskQueue {

    private final Executor executor;
    private final MXCommonCallBack callback;
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    /**
     * Set once, under the lock, by whichever of runNext or cancel ends the queue first; it is
     * never cleared.
     */
    private boolean finished;

    public TaskQueue(Executor executor, MXCommonCallBack callback) {
        this.executor = executor;
        this.callback = callback;
    }

    public synchronized void add(Runnable task) {
        tasks.add(task);
    }

    public void runNext() {
        Runnable next;
        synchronized (this) {
            if (finished) {
                return;
            }
            next = tasks.poll();
            if (next == null) {
                finished = true;
            }
        }
        // The task or callback is started after the lock is released, so it can call add, runNext
        // or cancel on this queue without blocking.
        if (next != null) {
            executor.execute(next);
        } else if (callback != null) {
            callback.onSuccess(null);
        }
    }

    public void cancel() {
        synchronized (this) {
            if (finished) {
                return;
            }
            tasks.clear();
            finished = true;
        }
        if (callback != null) {
            callback.mxError("cancelled");
        }
    }
}
