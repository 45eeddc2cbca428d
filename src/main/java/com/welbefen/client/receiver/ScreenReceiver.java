/*
 * Responds to a broadcast by waking the screen and disabling the keyguard, but only while this
 * app's process is still running. When the process is absent from ActivityManager's running list,
 * the receiver unregisters itself and does nothing more. Otherwise a short wake lock turns the
 * screen on before the keyguard is disabled. The managers are fetched again on every broadcast and
 * stored in fields.
 */
package com.welbefen.client.receiver;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.text.TextUtils;

import com.welbefen.kit.utils.logutils.MXLog;

import java.util.List;

public class ScreenReceiver extends BroadcastReceiver {

    private ActivityManager       activityManager;
    private KeyguardManager       keyguardManager;
    private KeyguardManager.KeyguardLock keyguardLock;

    // Whether a process with the given name is currently running
    public static boolean isProcessRunning(ActivityManager am, String processName) {
        // A null manager or a null process list both count as not running. Otherwise the first
        // entry whose name matches exactly ends the scan.
        if (am == null) return false;
        boolean isRunning = false;
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        if (procInfos != null) {
            for (ActivityManager.RunningAppProcessInfo info : procInfos) {
                if (TextUtils.equals(info.processName, processName)) {
                    isRunning = true;
                    break;
                }
            }
        }
        return isRunning;
    }

    private void acquireScreenWakeLock(Context context) {
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                // ACQUIRE_CAUSES_WAKEUP makes acquiring the lock turn the screen on.
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "myapp:bright");
                wl.acquire(3000L);
                // The lock is released right after being acquired, so it only triggers the wake-up
                // and does not hold the screen for the 3000 ms timeout. Any exception, such as a
                // missing permission, is printed and swallowed.
                wl.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("InvalidWakeLockTag") @Override public void onReceive(final Context context, Intent intent) {
        this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean mProcessRunning = isProcessRunning(activityManager, context.getPackageName());
        // The app process is gone: stop listening
        if (!mProcessRunning) {
            MXLog.log("mxdebug", "[ScreenReceiver][onReceive] current process is not exist and return!");
            // unregisterReceiver succeeds only for a receiver registered at runtime through a
            // Context.
            context.unregisterReceiver(this);
            return;
        }
        acquireScreenWakeLock(context);
        this.keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        this.keyguardLock = keyguardManager.newKeyguardLock("ScreenLockService");
        // The keyguard lock is kept in a field so the disabled state belongs to this receiver
        // instance.
        this.keyguardLock.disableKeyguard();
    }
}
