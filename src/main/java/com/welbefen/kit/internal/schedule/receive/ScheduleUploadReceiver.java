/*
 * Starts ScheduleUploadService when a user with a current identity is signed in and auto upload is
 * enabled, and stops it when no such user exists.
 */
package com.welbefen.kit.internal.schedule.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.push.PushUtil;
import com.welbefen.kit.internal.schedule.service.ScheduleUploadService;

import unnamed.CacheManager;

public class ScheduleUploadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent receiverIntent) {
        // Checking whether the service already runs avoids redundant start or stop calls; both use
        // the application context.
        boolean isRunning = PushUtil.isServiceRunning(context, ScheduleUploadService.class);
        UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
        if (currentUser == null || currentUser.getCurrentIdentity() == null) {
            // 停止任务
            if (isRunning) {
                ScheduleUploadService.stop(context.getApplicationContext());
            }
            return;
        }

        if (KitCommonUtils.isAutoUploadEnabled(context)) {
            if (!isRunning) {
                ScheduleUploadService.start(context.getApplicationContext());
            }
        }
    }
}
