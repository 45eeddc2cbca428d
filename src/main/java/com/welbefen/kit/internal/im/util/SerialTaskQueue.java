/*
 * Runs queued tasks in FIFO order, one per runNext call on the calling thread, so callers must
 * call runNext again after each task; an empty queue reports success through the optional
 * callback.
 */
package com.welbefen.kit.internal.im.util;

import com.welbefen.kit.api.callback.MXCommonCallBack;

import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

public class SerialTaskQueue {

	private final Queue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();
	private final Executor executor;
	private boolean aborted = false;
	private Runnable currentTask;
	private MXCommonCallBack callback;

	public SerialTaskQueue(Executor executor) {
		this.executor = executor;
	}

	public SerialTaskQueue(Executor executor, MXCommonCallBack callBack) {
		this.executor = executor;
		this.callback = callBack;
	}

	public void enqueue(Runnable t) {
		// Enqueuing clears the abort flag, so an aborted queue resumes on the next runNext.
		aborted = false;
		taskQueue.add(t);
	}

	// 在调用线程中同步执行任务
	public synchronized void runTask(Runnable runnable) {
		runnable.run();
	}

	public int pendingCount() {
		return taskQueue.size();
	}

	public void runNext() {
		if (aborted) {
			return;
		}
		Runnable runnable = taskQueue.poll();
		currentTask = runnable;
		if (runnable != null) {
			runTask(runnable);
		} else {
			// Success fires on every runNext call that finds the queue empty.
			if (taskQueue != null && taskQueue.size() == 0 && callback != null) {
				callback.onSuccess(null);
			}
		}
	}

	/**
	 * 停止剩余未完成队列
	 */
	public void abort() {
		aborted = true;
		if (taskQueue != null && taskQueue.size() > 0) {
			// Only the head task is dropped; the rest stay queued but do not run while aborted.
			taskQueue.remove();
			if (callback != null) {
				callback.mxError(null);
			}
		}
	}
}
