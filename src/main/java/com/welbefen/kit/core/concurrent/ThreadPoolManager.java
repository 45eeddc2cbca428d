/*
 * Holds four static executors that are created when the class loads and handed out by static
 * getters; this class never shuts any of them down. The constructor is private because the class
 * only groups these executors.
 */
package com.welbefen.kit.core.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The kit's shared executors: a cached pool for general background work, one thread for work
 * that must run in order, a scheduled pool for delayed work, and one thread that runs push
 * messages (SequencedRunnable) in the order of their seq.
 */
public class ThreadPoolManager {

    private static final ExecutorService GLOBAL_THREAD_POOL = Executors.newCachedThreadPool();

    private static final ExecutorService GLOBAL_SINGLE_THREAD_POOL = Executors.newSingleThreadExecutor();

    /**
     * Keeps four core threads for delayed and periodic work.
     */
    private static final ScheduledExecutorService GLOBAL_SCHEDULED_THREAD_POOL = Executors.newScheduledThreadPool(4);

    /**
     * Core and maximum size are both one, so a single thread drains an unbounded
     * PriorityBlockingQueue. Tasks wait there in priority order rather than arrival order, and
     * they are never refused for lack of room.
     */
    private static final ExecutorService GLOBAL_MESSAGE_THREAD_POOL = new ThreadPoolExecutor(1, 1, 0L,
            TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>());

    private ThreadPoolManager() {
    }

    public static ExecutorService getGlobalThreadPool() {
        return GLOBAL_THREAD_POOL;
    }

    public static ExecutorService getGlobalSingleThreadPool() {
        return GLOBAL_SINGLE_THREAD_POOL;
    }

    public static ScheduledExecutorService getGlobalScheduledThreadPool() {
        return GLOBAL_SCHEDULED_THREAD_POOL;
    }

    /** Queued messages run lowest seq first; execute only SequencedRunnable here. */
    public static ExecutorService getGlobalMessageThreadPool() {
        return GLOBAL_MESSAGE_THREAD_POOL;
    }
}
