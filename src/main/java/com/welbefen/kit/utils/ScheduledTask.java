/*
 * Runnable that carries a key, a context, the time it was marked active and the future returned
 * when it was scheduled, so a scheduler can compare times and later cancel it. Its own run body is
 * empty.
 */
package com.welbefen.kit.utils;

import android.content.Context;

import java.util.concurrent.ScheduledFuture;

public class ScheduledTask implements Runnable {
    private ScheduledFuture<?> scheduledFuture;
    private long               activeTime;
    private Context            context;
    private String             key;

    public ScheduledTask(String key, Context context) {
        this.key = key;
        this.context = context;
    }

    @Override
    public void run() {

    }

    public void setScheduledFuture(ScheduledFuture<?> scheduledFuture) {
        this.scheduledFuture = scheduledFuture;
    }

    public void setActiveTime(long activeTime) {
        this.activeTime = activeTime;
    }

    public void cancel(boolean mayInterruptIfRunning) {
        // Does nothing until a future has been set; otherwise passes the interrupt flag on to that
        // future.
        if (scheduledFuture != null) {
            scheduledFuture.cancel(mayInterruptIfRunning);
        }
    }

    public long getActiveTime() {
        return activeTime;
    }

    public Context getContext() {
        return context;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public ScheduledFuture<?> getScheduledFuture() {
        return scheduledFuture;
    }
}
