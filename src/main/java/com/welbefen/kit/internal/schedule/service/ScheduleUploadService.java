/*
 * Runs as a sticky started foreground service that owns one Timer. start uses
 * startForegroundService on Android O and later, which is why onStartCommand enters the foreground
 * at once. The first start creates the timer, which fires right away and then every interval. Each
 * tick asks the location provider for a fix and, if one comes back, posts it as a silent request.
 * Failures at either step are only logged, and onDestroy cancels the timer.
 */
package com.welbefen.kit.internal.schedule.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.MXHttpRequestInfo;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ScheduleUpLoadPO;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.api.callback.MXLocationProvider;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.helper.NotificationChannelHelper;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import org.apache.http.NameValuePair;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Reports the device's location to the server while a user is signed in: every
 * mx_auto_upload_interval_time minutes the location provider's fix (longitude, latitude) is posted
 * to UPLOAD_PATH. ScheduleUploadReceiver and MXKit start and stop it.
 */
public class ScheduleUploadService extends Service {

    public static final String UPLOAD_PATH = "/api/v1/locations";
    private static final int NOTIFICATION_ID = 1005;

    private Timer timer;

    public static void start(Context context) {
        Intent service = new Intent(context, ScheduleUploadService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(service);
        } else {
            context.startService(service);
        }
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, ScheduleUploadService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on every start so that a service launched through startForegroundService always
        // enters the foreground promptly, as Android requires.
        startForeground(NOTIFICATION_ID, NotificationChannelHelper.createNotification(this, "channel_id_schedule", "channel_name_schedule"));
        // Later start commands find the timer already set and do not schedule a second upload
        // loop.
        if (timer == null) {
            // The resource holds minutes as text; for example, "30" gives 30 × 60 × 1000 =
            // 1,800,000 ms. The value must parse as a whole number and be positive, or parseLong
            // or schedule throws.
            long interval = Long.parseLong(ResourceUtils.getString(this, "mx_auto_upload_interval_time").trim()) * 60 * 1000;
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    uploadLocation();
                }
            }, 0, interval);
        }
        // START_STICKY asks the system to recreate the service after it is killed; onStartCommand
        // then runs again, and its intent is never read here.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            // Clearing the field as well lets a later start build a new timer.
            timer.cancel();
            timer = null;
        }
    }

    private void uploadLocation() {
        MXLocationProvider provider = MXKit.getInstance().getLocationProvider();
        // With no provider registered, the tick is skipped silently.
        if (provider == null) {
            return;
        }
        final Context context = this;
        provider.getLocationContent(new MXCommonCallBack() {
            @Override
            public void onSuccess(Object result) {
                MXHttpRequestInfo requestInfo = new MXHttpRequestInfo();
                requestInfo.setMethod("POST");
                requestInfo.setRequestUrl(UPLOAD_PATH);
                // The result is cast to ScheduleUpLoadPO, and its params are copied into a new
                // list for the request.
                requestInfo.setParams(new ArrayList<NameValuePair>(((ScheduleUpLoadPO) result).getParams()));
                requestInfo.setSilent(true);
                MXAPI.getInstance(context).invokeRequest(requestInfo, new MXRequestCallBack(context) {
                    @Override
                    public void onSuccess(String response) {
                        MXLog.log("schedule", "location uploaded");
                    }

                    @Override
                    public void onFailure(MXError error) {
                        MXLog.log("schedule", "location upload failed");
                    }
                });
            }

            @Override
            public void mxError(Object error) {
                MXLog.log("schedule", "no location: " + error);
            }
        }, false);
    }
}
