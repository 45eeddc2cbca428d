/*
 * Restarts the step-counting service on any broadcast it receives, but only when the current
 * user's health flag is set. It builds the preference key from the user id, which is the same key
 * SensorService checks on each hourly tick. It then asks PushUtil whether SensorService is running
 * and starts it through MXHealth only when it is not; otherwise it just logs.
 */
package com.welbefen.kit.health.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.health.MXHealth;
import com.welbefen.kit.health.service.SensorService;
import com.welbefen.kit.internal.push.PushUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import java.text.SimpleDateFormat;

import unnamed.DateUtil;
import unnamed.PreferenceStore;

public class SensorReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MXCurrentUser currentUser = MXAPI.getInstance(context).currentUser();

        // Falls back to 0 when no user is signed in, so the flag read becomes "health_install0";
        // user 42 reads "health_install42".
        int currentUserID = 0;
        if (currentUser != null) {
            currentUserID = currentUser.getId();
        }
        MXLog.log("pedometer", "[SR] [onReceive]  action {}", intent.getAction() + "=====currentUserID=======" + currentUserID);
        PreferenceStore sps = new PreferenceStore(context);
        // Defaults to false, so a missing key counts as not installed and nothing is started.
        boolean appInstall = sps.getBoolean(
                "health_install" + currentUserID, false);

        if (appInstall) {
            boolean isServiceRunning = PushUtil.isServiceRunning(context,
                    SensorService.class);
            // The formatted timestamp is used only in the log lines below.
            SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String formatDate = DateUtil.formatDate(sd);
            if (!isServiceRunning) {
                MXLog.log("pedometer", "time:====" + formatDate + "========SensorService is death");
                MXHealth.getInstance().startSensorService(context);
            } else {
                MXLog.log("pedometer", "time:====" + formatDate + "========SensorService is living");
            }
        } else {
            MXLog.log("pedometer", "===[SR]==[onReceive]=====running_man is unInstall====================");
        }

    }
}
