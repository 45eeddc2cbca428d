/*
 * Counts steps in a foreground service and posts the current user's daily total to the server
 * every hour. start launches the service. onStartCommand restores the proxy port, calls
 * startForeground, registers the step-counter sensor or the accelerometer, starts the hourly timer
 * and registers the finish receiver. onSensorChanged then hands each reading to the matching
 * processor. Each timer tick uploads the stored count and then stops the service if the user's
 * install flag is off, and onDestroy removes the listener, the receiver and the timer.
 */
package com.welbefen.kit.health.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;
import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.MXHttpRequestInfo;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.helper.NotificationChannelHelper;
import com.welbefen.kit.utils.logutils.MXLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;

import unnamed.AccelerometerProcessor;
import unnamed.StepCounterProcessor;
import unnamed.DateUtil;
import unnamed.PreferenceStore;
import unnamed.StepCodec;

/**
 * 传感器计步服务。
 * <p>
 * 此Service负责监听来自于传感器的计步数据，同时负责每小时将当前用户当日步数上报到服务器。
 */
public class SensorService extends Service implements SensorEventListener {


    /**
     * Static, so it outlives a single instance. startUploadTimer cancels any existing timer before
     * creating a new one, so repeated start commands keep one hourly task.
     */
    private static Timer uploadTimer;

    /**
     * 60 × 60 × 1000 = 3,600,000 ms, the period between uploads.
     */
    private static final int ONE_HOUR_MILLIS = 3600000; //1小时
    private static final int LONG_DELAY_MICROS = 60000000;//1分钟
    /**
     * uploadSteps appends the step count to this path; for example, 8000 steps gives
     * /api/app/running_man/step/8000.
     */
    public static final String STEP_UPLOAD_PATH = "/api/app/running_man/step/";
    private static final int NOTIFICATION_ID = 1004;

    //更新步数的传感器管理器
    private SensorManager sensorManager;

    /**
     * Makes repeated onStartCommand calls register the receiver once, and lets unregistering be
     * skipped when nothing is registered, where unregisterReceiver would throw
     * IllegalArgumentException.
     */
    private boolean receiverRegistered = false;

    /**
     * 接收"包名 + .finish"广播的Receiver。收到后注销传感器监听并停止服务，非推送依赖模式下还会结束服务所在进程。
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String packageName = context.getPackageName();
            // Only the exact action, the package name plus ".finish", acts. It is registered with
            // the app signature permission, so only broadcasters holding that permission can
            // deliver it.
            if ((packageName + ".finish").equals(action)) {
                MXLog.log("pedometer", "[SensorService] [BroadcastReceiver]stopSelf!");
                // The listener is removed here before stopSelf; onDestroy removes it again when
                // the service is torn down.
                sensorManager.unregisterListener(SensorService.this);
                stopSelf();
                // 推送依赖模式下不结束后台常驻进程。
                if(!MXKit.getInstance().isPushDependentMode()) {
                    Process.killProcess(findServicePid(context, SensorService.class));
                }
            }
        }
    };

    /**
     * Runs on the timer thread after each upload. It reads the same per-user "health_install" flag
     * as SensorReceiver, falling back to user id 0, and stops the service when the flag is missing
     * or false, so one upload is still attempted on that tick.
     */
    private void checkAppInstalled() {
        MXCurrentUser currentUser = MXAPI.getInstance(this).currentUser();

        int currentUserID = 0;
        if (currentUser != null) {
            currentUserID = currentUser.getId();
        }

        PreferenceStore sps = new PreferenceStore(this);
        boolean appInstall = sps.getBoolean(
                "health_install" + currentUserID, false);
        if (!appInstall) {
            MXLog.log("pedometer", "=====[checkAppInstall]" +
                    "=====running_man is unInstall====================");
            stopSelf();
        } else {
            MXLog.log("pedometer", "=====[checkAppInstall]" +
                    "=====running_man is install====================");
        }
    }

    /**
     * Scans all running services, requested with Integer.MAX_VALUE as the limit, for one whose
     * package matches the context's package and whose class name equals serviceClass, and returns
     * its pid. It returns -1 when the context or ActivityManager is null, the list is null or
     * empty, or nothing matches.
     */
    private static int findServicePid(Context context,
                                      Class<SensorService> serviceClass) {

        if (context == null) {
            return -1;
        }

        ActivityManager activityManager = (ActivityManager) context
                .getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return -1;
        }

        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (serviceList == null || serviceList.isEmpty()) {
            return -1;
        }

        for (ActivityManager.RunningServiceInfo serviceInfo : serviceList) {
            ComponentName serviceName = serviceInfo.service;
            if (serviceName != null
                    && serviceName.getPackageName().equals(context.getPackageName())) {
                if (serviceClass.getName().equals(
                        serviceName.getClassName())) {
                    return serviceInfo.pid;
                }
            }
        }

        return -1;
    }

    /**
     * True when the device reports either a step counter or a step detector; either sensor alone
     * is enough.
     */
    private boolean hasStepSensor(Context context) {
        SensorManager sm = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor stepSensor = sm
                .getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        Sensor detectorSensor = sm.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);

        return stepSensor != null || detectorSensor != null;
    }

    private void registerFinishReceiver() {
        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(getPackageName() + ".finish");
            registerReceiver(finishReceiver, intentFilter, MXKit.getInstance().getAppSignaturePermission(), null);
            receiverRegistered = true;
        }
    }

    /**
     * 启动定时器。此定时器的作用是每隔一小时，将计步数据上传并检查应用是否已安装。此定时器有独立的线程维护。
     */
    private void startUploadTimer() {
        // Cancels a timer left from an earlier start, so a restart does not leave a second hourly
        // task running.
        if (uploadTimer != null) {
            uploadTimer.cancel();
            uploadTimer = null;
        }
        uploadTimer = new Timer();
        // A delay of 0 runs the first upload and install check immediately, then every
        // ONE_HOUR_MILLIS on the Timer's own thread rather than the main thread.
        uploadTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                uploadSteps();
                checkAppInstalled();
            }
        }, 0, ONE_HOUR_MILLIS);
    }

    /**
     * 启动计步服务。Android 8.0及以上以前台服务方式启动。
     */
    public static void start(Context context) {
        // The proxy port travels as an extra; onStartCommand copies it into MXKit when it is not
        // -1.
        Intent service = new Intent(context, SensorService.class);
        service.putExtra("proxy_port", MXKit.getInstance().getProxyPort());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(service);//8.0(26)以上必须用startForegroundService启动服务
        } else {
            context.startService(service);
        }
    }

    /**
     * 关闭计步服务。关闭后可解除传感器的注册和更新，停止对系统计步的计量。
     */
    public static void stop(Context context) {
        context.stopService(new Intent(context, SensorService.class));
    }

    /**
     * Synchronized on the class. In push-dependent mode it only logs and leaves the service
     * running; otherwise it calls stop.
     */
    public static synchronized void stopIfNotPushMode(Context context) {
        MXLog.log("pedometer", "[SensorService] [BroadcastReceiver]stopSelf!");
        if(!MXKit.getInstance().isPushDependentMode()) {
            SensorService.stop(context);
        }
    }
    private void unregisterFinishReceiver() {
        if (receiverRegistered) {
            receiverRegistered = false;
            unregisterReceiver(finishReceiver);
        }
    }

    /**
     * 上传当前用户当日的步数到服务器，并记录上传结果日志
     */
    private void uploadSteps() {
        // Needs a signed-in user; without one it returns before reading preferences.
        MXCurrentUser currentUser = MXAPI.getInstance(this).currentUser();

        int currentUserID = 0;
        if (currentUser != null) {
            currentUserID = currentUser.getId();
        } else {
            return;
        }

        Context context = this;
        PreferenceStore sps = new PreferenceStore(context);
        // Decodes the per-user stored value, using StepCodec's default encoding when the key is
        // missing. Element 0 is compared with today's date and element 1 is the count that is
        // sent.
        String[] todaySteps = StepCodec.decode(sps.getString("health_sp_today_step" + currentUserID, StepCodec.defaultEncoded()));

        // A count stored on an earlier day is not posted, so a stale total is never reported as
        // today's.
        if(!TextUtils.equals(todaySteps[0], DateUtil.today())) {
            MXLog.log("pedometer", "not today");
            return;
        }
        MXLog.log("pedometer", "Start upLoad steps to server,step count is " + todaySteps[1] + ",currentUserID is [" + currentUserID + "]----loginName is [" + currentUser.getLoginName() + "]");
        if (TextUtils.equals(todaySteps[0], DateUtil.today())) {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            // The count goes in the URL path, not the body; params stays an empty list.
            String requestUrl = new StringBuilder(STEP_UPLOAD_PATH).append(todaySteps[1]).toString();
            MXHttpRequestInfo requestInfo = new MXHttpRequestInfo();
            requestInfo.setMethod("POST");
            requestInfo.setRequestUrl(requestUrl);
            requestInfo.setParams(params);
            requestInfo.setHeaders(null);
            requestInfo.setFileUrls(null);
            // Marked silent, and both callbacks only log, so a failed upload is not retried until
            // the next hourly tick.
            requestInfo.setSilent(true);
            MXAPI.getInstance(context).invokeRequest(requestInfo, new MXRequestCallBack(context) {
                @Override
                public void onSuccess(String response) {
                    MXLog.log("pedometer", " upLoad success [" + currentUser.getLoginName() + "]");
                }

                @Override
                public void onFailure(MXError mxError) {
                    MXLog.log("pedometer", " upLoad failure");
                }

            });
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Only the manager is fetched here. Sensors are registered in onStartCommand, so no
        // readings arrive before the first start command.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formatDate = DateUtil.formatDate(sd);
        MXLog.log("pedometer", "time:====" + formatDate + "========SensorService [onDestroy] ");
        // Removes the sensor listener, the finish receiver and the upload timer so none stays
        // attached to a destroyed service.
        sensorManager.unregisterListener(this);
        unregisterFinishReceiver();
        if (uploadTimer != null) {
            uploadTimer.cancel();
            uploadTimer = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Dispatches by sensor type. A step-counter event carries one value, which Android reports
        // as the cumulative count since the last reboot, and it goes to StepCounterProcessor. An
        // accelerometer event passes its x, y, z array to AccelerometerProcessor. Other types are
        // ignored.
        int type = event.sensor.getType();
        if (type == Sensor.TYPE_STEP_COUNTER) {
            float value = event.values[0];
            StepCounterProcessor.getInstance().updateStepCount(value,this);
        }else if (type == Sensor.TYPE_ACCELEROMETER){
            float[] value = event.values;
            AccelerometerProcessor.getInstance().processAccelerometer(value,this);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips reading the proxy port, and the rest of the setup still runs.
        if(intent != null) {
            // -1 marks a missing extra, so an absent port leaves MXKit's current value unchanged.
            int proxyPort = intent.getIntExtra("proxy_port", -1);
            if(proxyPort != -1) {
                MXKit.getInstance().setProxyPort(proxyPort);
            }
        }
        // Called on every start command. After startForegroundService on Android 8.0 and later,
        // the service must call startForeground promptly or the system stops it with an error.
        startForeground(NOTIFICATION_ID, NotificationChannelHelper.createNotification(this, "channel_id_sensor",
                "channel_name_sensor"));
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formatDate = DateUtil.formatDate(sd);
        MXLog.log("pedometer", "time:====" + formatDate + "========SensorService [onStartCommand] ");
        //注册传感器
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { //4.4之前，使用加速度传感器计步
            Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        } else if (hasStepSensor(this)) {
            //有计步传感器的话注册。传入的时间单位为微秒
            Sensor stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            // The last argument is the maximum report latency: 300,000,000 µs is 300 seconds, so
            // the sensor may batch events for up to five minutes before onSensorChanged runs.
            sensorManager.registerListener(this, stepSensor, SensorManager.SENSOR_DELAY_NORMAL, 300000000);
        } else { //其他情况，使用加速度传感器计步
            Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
        //启动一个定时器，每小时上传一次步数。
        startUploadTimer();

        registerFinishReceiver();

        return super.onStartCommand(intent, flags, startId);
    }

}
