/*
 * A foreground service that starts or ends push tasks in MqttPushStarter based on intent extras.
 * Four static helpers build the intents and start the service, using startForegroundService on
 * Android O and later. onStartCommand passes each intent to processIntent. For a start request,
 * processIntent runs launchPushTask on a new thread with a task type and a force flag; for a
 * completion request, it clears the starter's running flag. onCreate enters the foreground right
 * away and stops the service when no user is signed in.
 */
package com.welbefen.kit.internal.core;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.welbefen.kit.helper.NotificationChannelHelper;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.utils.logutils.MXLog;

import unnamed.CacheManager;

public class PushToolService extends Service {

    private static final int NOTIFICATION_ID = 1005;

    /**
     * Intent extra keys. The start extra selects starting a task, the force and type extras adjust
     * that start, and the complete extra marks the task finished.
     */
    public static final String EXTRA_START_PUSH_TASK           = "start_push_task";
    public static final String EXTRA_COMPLETE_PUSH_TASK       = "complete_push_task";
    public static final String EXTRA_START_PUSH_TASK_BY_TYPE   = "start_push_task_by_type";
    public static final String EXTRA_FORCE_START_PUSH_TASK     = "force_start_push_task";

    private UserAccount account;

    /**
     * Carries the force flag and task type to a fresh thread, so launchPushTask does not run on
     * the thread that calls onStartCommand.
     */
    static class PushTaskRunnable implements Runnable {
        private boolean force;
        private String  taskType;

        PushTaskRunnable(boolean force, String taskType) {
            this.force = force;
            this.taskType = taskType;
        }

        @Override
        public void run() {
            MqttPushStarter.getInstance().launchPushTask(taskType, force);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        processIntent(intent);
        // Returns the base Service start mode rather than choosing one here.
        return super.onStartCommand(intent, flags, startId);
    }

    private void processIntent(Intent intent) {
        MXLog.log("mxmqttprocess", "[PushToolService] [onStartCommand]  start");
        if (intent != null) {
            // The start extra is checked before the complete extra, so an intent that carries both
            // only starts a task.
            if (intent.getBooleanExtra(EXTRA_START_PUSH_TASK, false)) {
                boolean force = intent.getBooleanExtra(EXTRA_FORCE_START_PUSH_TASK, false);
                String taskType = intent.getStringExtra(EXTRA_START_PUSH_TASK_BY_TYPE);
                // A null or empty type falls back to "push_process_launch_task". This is the path
                // taken by sendStartTask, by sendForceStartTask, and by sendStartTaskByType when
                // it is given an empty type.
                if (TextUtils.isEmpty(taskType)) {
                    taskType = "push_process_launch_task";
                }
                MXLog.log("mxmqttprocess", "[PushToolService] [onStartCommand]  start Thread to start push task, type is " + taskType);
                new Thread(new PushTaskRunnable(force, taskType)).start();
            } else if (intent.getBooleanExtra(EXTRA_COMPLETE_PUSH_TASK, false)) {
                // Only clears the running flag; no thread is started for a completion intent.
                MqttPushStarter.getInstance().setPushTaskRunning(false);
            }
        } else {
            MXLog.log("mxmqttprocess", "[PushToolService] [onStartCommand]  intent == null \uff1f\uff1f\uff1f\uff1f\uff1f\uff1f\uff1f\uff1f\uff1f\uff1f\uff1f\uff1f");
        }
        MXLog.log("mxmqttprocess", "[PushToolService] [onStartCommand]  end");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The static senders are synchronized on the class, so their intent-building and start calls
     * run one at a time.
     */
    public static synchronized void sendCompleteTask(Context context) {
        Intent serviceIntent = new Intent(context, PushToolService.class);
        serviceIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        serviceIntent.putExtra(EXTRA_COMPLETE_PUSH_TASK, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }

    public static synchronized void sendForceStartTask(Context context) {
        Intent serviceIntent = new Intent(context, PushToolService.class);
        serviceIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        serviceIntent.putExtra(EXTRA_START_PUSH_TASK, true);
        // Sets force to true and leaves the type unset, so the default task type is launched.
        serviceIntent.putExtra(EXTRA_FORCE_START_PUSH_TASK, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }

    public static synchronized void sendStartTask(Context context) {
        Intent serviceIntent = new Intent(context, PushToolService.class);
        serviceIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        serviceIntent.putExtra(EXTRA_START_PUSH_TASK, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }

    public static synchronized void sendStartTaskByType(Context context, String taskType) {
        Intent serviceIntent = new Intent(context, PushToolService.class);
        serviceIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        serviceIntent.putExtra(EXTRA_START_PUSH_TASK, true);
        // The type travels as a string extra and replaces the default in processIntent unless it
        // is empty.
        serviceIntent.putExtra(EXTRA_START_PUSH_TASK_BY_TYPE, taskType);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }

    private void stopSelfNow() {
        stopSelf();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Notification notification = NotificationChannelHelper.createNotification(this, "channel_id_pushtool", "channel_name_pushtool");
        // Entering the foreground right after creation meets the requirement that comes with
        // startForegroundService on Android O and later.
        startForeground(NOTIFICATION_ID, notification);
        account = CacheManager.getInstance().getCurrentUser();
        if (account == null) {
            stopSelfNow();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MXLog.log("mxmqttprocess", "[PushToolService] [onDestroy] ");
    }
}
