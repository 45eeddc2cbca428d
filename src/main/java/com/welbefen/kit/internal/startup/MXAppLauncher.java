/*
 * Runs queued launch tasks one after another through a process-wide singleton. execute takes the
 * next task and runs it with a wrapper listener. On completion the wrapper removes the task and
 * calls execute again, so the chain continues until the queue is empty, and then the caller's
 * onComplete fires. A failure is reported to the caller and stops the chain until next is called,
 * which re-enters execute with the saved context and listener. The instance also holds the login
 * name, password and nonce shared between tasks.
 */
package com.welbefen.kit.internal.startup;

import android.content.Context;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.MXLaunchTask;
import com.welbefen.kit.utils.logutils.MXLog;

public class MXAppLauncher {

    /**
     * volatile is needed for the double-checked locking in getInstance, so that other threads
     * never see a partly constructed instance.
     */
    private static volatile MXAppLauncher uniqueInstance = null;

    private AppLaunchTaskQueue taskQueue;

    private MXTaskExecuteListener defaultTaskExecuteListener;

    private Context context;

    private String loginName;

    private String password;

    private String nonce;

    private MXAppLauncher() {
        this.taskQueue = new AppLaunchTaskQueue();
    }

    public static MXAppLauncher getInstance() {
        if (uniqueInstance == null) {
            synchronized (MXAppLauncher.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new MXAppLauncher();
                }
            }
        }
        return uniqueInstance;
    }

    public void addTask(MXLaunchTask task) {
        MXLog.log("mxdebug", "[MXAppLauncher]addTask {}", task);
        taskQueue.put(task);
    }

    public synchronized void execute(final Context context, final MXTaskExecuteListener mxTaskExecuteListener) {
        MXLog.log("mxdebug", "[MXAppLauncher][execute]");
        // Stored so that next and onFail, called later by tasks, can reach the same caller
        // listener and context.
        defaultTaskExecuteListener = mxTaskExecuteListener;
        this.context = context;
        if (taskQueue.isEmpty()) {
            MXLog.log("mxdebug", "[MXAppLauncher]taskQueue is Empty");
            if (mxTaskExecuteListener != null) {

                mxTaskExecuteListener.onComplete();
            }
            // Cleared after the queue drains, so a later onFail is ignored and a later next
            // reports completion to no one.
            defaultTaskExecuteListener = null;
            return;
        }
        // The queue's remove is called only after the task reports completion.
        final MXLaunchTask task = taskQueue.take();

        MXLog.log("mxdebug", "[MXAppLauncher]execute task {}", task);

        task.execute(context, new MXTaskExecuteListener() {

            @Override
            public void onComplete() {
                taskQueue.remove(task);
                // Recursion drives the chain: each completed task starts the next one. Because the
                // synchronized lock is reentrant, a task that completes on the same thread does
                // not deadlock.
                execute(context, mxTaskExecuteListener);
            }

            @Override
            public void onFail(MXError error) {
                // No further execute call happens here, so the remaining tasks stay queued until
                // next is called.
                if (mxTaskExecuteListener != null) {

                    mxTaskExecuteListener.onFail(error);
                }
            }
        });
    }

    public String getLoginName() {
        return loginName;
    }

    public String getNonce() {
        return nonce;
    }

    public String getPassword() {
        return password;
    }

    /**
     * A null context falls back to the one saved by the last execute call.
     */
    public void next(Context context) {
        if (context == null) {
            execute(this.context, defaultTaskExecuteListener);
        } else {
            execute(context, defaultTaskExecuteListener);
        }
    }

    public void onFail(MXError error) {
        if (this.defaultTaskExecuteListener != null) {
            defaultTaskExecuteListener.onFail(error);
        }
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Callback for one task or for a whole queue run: onComplete advances or finishes the run, and
     * onFail stops it.
     */
    public static interface MXTaskExecuteListener {

        void onComplete();

        void onFail(MXError error);

    }
}
