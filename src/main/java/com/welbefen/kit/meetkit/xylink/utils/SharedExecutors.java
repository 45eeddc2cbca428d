/*
 * A process-wide holder of three executors: one background thread, a pool of three threads, and
 * one that runs tasks on the main thread through a Handler. getInstance returns the instance built
 * when the class loads.
 */
package com.welbefen.kit.meetkit.xylink.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SharedExecutors {

    private Executor singleThreadExecutor;
    private Executor fixedThreadPool;
    private static final SharedExecutors instance = new SharedExecutors();
    private MainThreadExecutor mainThreadExecutor;

    /**
     * The constructor is public, so any other instance creates its own threads instead of sharing
     * these.
     */
    public SharedExecutors() {
        // Tasks given to this executor run one at a time, in the order they are submitted.
        singleThreadExecutor = Executors.newSingleThreadExecutor();
        fixedThreadPool = Executors.newFixedThreadPool(3);  // 固定3个线程的线程池
        mainThreadExecutor = new MainThreadExecutor();  //代表着主线程 的Executor
    }

    public static SharedExecutors getInstance() {
        return instance;
    }

    public Executor getSingleThreadExecutor() {


        return singleThreadExecutor;
    }

    public MainThreadExecutor getMainThreadExecutor() {
        return mainThreadExecutor;
    }

    public Executor getFixedThreadPool() {

        return fixedThreadPool;
    }

    /**
     * 使自己的executor 与Executor具有共同点
     */
    public static class MainThreadExecutor implements Executor {
        /**
         * The Handler is tied to the main Looper, so posted commands run on the UI thread
         * whichever thread calls execute or postDelayed.
         */
        private Handler handler = new Handler(Looper.getMainLooper());

        public void postDelayed(Runnable command, long ms) {
            handler.postDelayed(command, ms);
        }

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    }
}
