/*
 * onProgress gets the finished and total task counts, for example 2 of 5.
 */
package com.welbefen.kit.api.callback;

/**
 * Progress of running a list of tasks.
 */
public interface MXEventExecuteListener {

    void onProgress(int finishedTasks, int totalTasks);

    void onComplete();

    void onFailure();
}
