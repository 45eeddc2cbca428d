/*
 * Schedules submitted tasks on the global scheduled pool in one of three modes fixed at
 * construction, using the time stamp each task gets in submit to decide whether it falls within
 * windowMillis of the previous one. Delay mode leaves tasks in the window unscheduled, replace
 * mode may cancel the previous task, and throttle mode schedules one trailing run after
 * baseThrottle. lastTask, pendingTask and throttleFuture carry state between calls with no
 * locking.
 */
package com.welbefen.kit.utils;

import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TaskDebouncer {

    private ScheduledExecutorService executor;
    public static final int      MODE_DELAY    = 0;
    public static final int      MODE_REPLACE  = 1;
    public static final int      MODE_THROTTLE = 2;
    private int                 mode          = MODE_DELAY;
    private ScheduledTask        pendingTask;
    private ScheduledTask        lastTask;
    private int                 delayMillis   = 1000;
    private int                 windowMillis  = 10;
    private boolean             replaceLatest = true;
    private ScheduledFuture<?>   throttleFuture;
    /**
     * Delay of the trailing run in throttle mode, in milliseconds; 3000 by default.
     */
    private long baseThrottle = 1000 * 3;

    public void setReplaceLatest(boolean replaceLatest) {
        this.replaceLatest = replaceLatest;
    }

    public TaskDebouncer(int mode, int delayMillis, int windowMillis) {
        executor = ThreadPoolManager.getGlobalScheduledThreadPool();
        this.mode = mode;
        this.delayMillis = delayMillis;
        this.windowMillis = windowMillis;
    }

    public TaskDebouncer(int mode, int delayMillis, int windowMillis, boolean replaceLatest) {
        executor = ThreadPoolManager.getGlobalScheduledThreadPool();
        this.mode = mode;
        this.delayMillis = delayMillis;
        this.windowMillis = windowMillis;
        this.replaceLatest = replaceLatest;
    }

    public TaskDebouncer(int mode, int delayMillis, int windowMillis, boolean replaceLatest, long baseThrottle) {
        executor = ThreadPoolManager.getGlobalScheduledThreadPool();
        this.mode = mode;
        this.delayMillis = delayMillis;
        this.windowMillis = windowMillis;
        this.replaceLatest = replaceLatest;
        this.baseThrottle = baseThrottle;
    }

    private void scheduleDelayed(ScheduledTask task) {

        // With windowMillis 10, a task submitted 5 ms after lastTask is not scheduled; with
        // replaceLatest it becomes lastTask, so the window slides forward while submissions keep
        // coming faster than 10 ms apart.
        if (lastTask != null && System.currentTimeMillis() - lastTask.getActiveTime() < windowMillis) {
            if (replaceLatest) {
                lastTask = task;
            }
        } else {
            task.setActiveTime(System.currentTimeMillis());
            task.setScheduledFuture(executor.schedule(task, delayMillis, TimeUnit.MILLISECONDS));
            lastTask = task;
        }
    }

    private void scheduleReplacing(ScheduledTask task) {
        if (lastTask == null) {
            pendingTask = task;
        } else {
            // With replaceLatest the window is measured from the last submitted task, otherwise
            // from pendingTask.
            ScheduledTask mainTask = replaceLatest ? lastTask : pendingTask;
            if (mainTask != null && System.currentTimeMillis() - mainTask.getActiveTime() < windowMillis) {
                // Inside the window the previous task is cancelled with interruption and the new
                // one is still scheduled below, so within a burst only the newest task stays
                // pending.
                if (lastTask != null) {
                    lastTask.cancel(true);
                }
            } else {
                pendingTask = task;
            }
        }
        // Every call schedules the task, whichever branch ran above.
        task.setScheduledFuture(executor.schedule(task, delayMillis, TimeUnit.MILLISECONDS));
        lastTask = task;
    }

    private void scheduleThrottled(ScheduledTask task) {
        if (lastTask != null && System.currentTimeMillis() - lastTask.getActiveTime() < windowMillis) {
            if (replaceLatest) {
                lastTask = task;
            }
            // At most one trailing run is pending: a new one is scheduled only when none exists or
            // the earlier one is done or cancelled.
            if (throttleFuture == null) {
                throttleFuture = executor.schedule(task, baseThrottle, TimeUnit.MILLISECONDS);
            }else if(throttleFuture.isDone()){
                throttleFuture = executor.schedule(task, baseThrottle, TimeUnit.MILLISECONDS);
            }
        } else {
            task.setActiveTime(System.currentTimeMillis());
            task.setScheduledFuture(executor.schedule(task, delayMillis, TimeUnit.MILLISECONDS));
            lastTask = task;
        }
    }

    public void submit(ScheduledTask task) {

        try {
            // The stamp every mode compares against, taken before dispatch, so windows are
            // measured between submit calls.
            task.setActiveTime(System.currentTimeMillis());
            switch (mode) {
                case MODE_DELAY:
                    scheduleDelayed(task);
                    break;
                case MODE_REPLACE:
                    scheduleReplacing(task);
                    break;
                case MODE_THROTTLE:
                    // An unknown mode matches no case, and the task is never scheduled.
                    scheduleThrottled(task);
            }
        } catch (Exception ex) {
            // Scheduling failures, such as a rejected execution, are logged and not thrown to the
            // caller.
            MXLog.e("mx_app_warning", ex);
        }
    }
}
