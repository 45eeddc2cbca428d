/*
 * A first-in, first-out list of launch tasks guarded by the instance lock, so each method runs
 * atomically across threads.
 */
package com.welbefen.kit.internal.startup;

import com.welbefen.kit.api.bean.MXLaunchTask;

import java.util.LinkedList;

/**
 * The launch tasks in the order they were added. take hands out the first task without removing
 * it; the launcher removes it once it has completed.
 */
class AppLaunchTaskQueue {

    private final LinkedList<MXLaunchTask> tasks = new LinkedList<>();

    synchronized void put(MXLaunchTask task) {
        tasks.add(task);
    }

    synchronized boolean isEmpty() {
        return tasks.isEmpty();
    }

    synchronized MXLaunchTask take() {
        // A peek, so repeated calls return the same head until remove is called; an empty queue
        // gives null.
        return tasks.peek();
    }

    synchronized void remove(MXLaunchTask task) {
        tasks.remove(task);
    }
}
