/*
 * Decides whether to restart the MQTT push connection, and when it should, drops any current
 * connection on a worker thread and queues a SyncPushRunnable that syncs history and then starts
 * MQTT. launchPushTask passes a fixed chain of checks before it sets the running flag: a login
 * token, a cached user, network, the per-account hold-back, isPushTaskUnnecessary unless forced,
 * and no running task younger than PUSH_TASK_TIMEOUT. The flag is guarded by stateLock and shared
 * with SyncPushRunnable, which clears it when its wait ends; the disconnect-failure callbacks
 * clear it on their own paths. Each decision reads the MQTT status and loss timestamp stored in
 * MXPreferenceEngine, and the work splits on MXKit's push-dependent mode.
 */
package com.welbefen.kit.internal.core;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXBasePipeEvent;
import com.welbefen.kit.api.bean.MXHardCodePipeEvent;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.push.PushUtil;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import org.eclipse.paho.client.mqttv3.MqttException;

import unnamed.CacheManager;
import unnamed.MqttClientManager;

public class MqttPushStarter {
    /**
     * Double-checked singleton; the field is volatile so a thread that skips the lock still sees a
     * fully built instance.
     */
    private static volatile MqttPushStarter instance;
    /**
     * True from setPushTaskRunning(true) in launchPushTask until SyncPushRunnable or a disconnect
     * callback sets it false; read and written only under stateLock.
     */
    private boolean pushTaskRunning;
    private Object stateLock = new Object();
    /**
     * Wall-clock time of the last setPushTaskRunning(true), which isPushTaskTimedOut measures
     * against; setting the flag false leaves it unchanged.
     */
    private long lastPushTaskTime;
    /**
     * Start time of the push-process stop wait, written on the pool thread inside launchPushTask's
     * runnable.
     */
    private long stopWaitStart = 0l;

    public static final String ACTIVE_LAUNCH_TASK = "active_launch_task";
    public static final String PUSH_PROCESS_LAUNCH_TASK = "push_process_launch_task";
    public static final String BROADCAST_LAUNCH_TASK = "broadcast_launch_task";
    /**
     * Used by isPushTaskUnnecessary when the mx_mqtt_lost_reconnect_interval_time resource is
     * empty, fails to parse, or parses to 0.
     */
    public static final long RECONNECT_DEFAULT_INTERVAL = 120000L; //默认的MQTT连接丢失-重连的时间间隔，(毫秒)
    /**
     * 300000 ms; once a task has been flagged running longer than this, it no longer blocks a new
     * launch.
     */
    public static final long PUSH_TASK_TIMEOUT = 5 * 60 * 1000L;
    /**
     * 60000 ms cap shared by two polling loops: the stop wait in launchPushTask and the connection
     * wait in SyncPushRunnable.
     */
    public static final long STOP_WAIT_TIMEOUT = 60 * 1000L;

    private MqttPushStarter() {

    }

    public static MqttPushStarter getInstance() {
        if (instance == null) {
            synchronized (MqttPushStarter.class) {
                if (instance == null) {
                    instance = new MqttPushStarter();
                }
            }
        }
        return instance;
    }

    /**
     * Any stored token counts as logged in; only a null token yields false.
     */
    private boolean isUserLoggedIn(Context context) {
        boolean loggedIn = true;
        UserToken userToken = MXPreferenceEngine.getInstance(context).getUserToken();
        if (userToken == null){
            loggedIn = false;
        }

        return loggedIn;
    }

    private boolean isMqttStatusBlank(Context context) {

        boolean notConnected = false;
        int mqttConnectStatus = MXPreferenceEngine.getInstance(context).getMqttConnectStatus();
        if (mqttConnectStatus == Constant.MenuIds.BLANK) {
            notConnected = true;
        }

        return notConnected;
    }

    /**
     * True only when the stored status equals LOST; the value read is logged first.
     */
    private static boolean isMqttConnectedLost(Context context) {
        boolean lost = false;
        int lastMqttStatus = MXPreferenceEngine.getInstance(context).getMqttConnectStatus();
        MXLog.log("mxmqttprocess", "MXMQTTStartHelper [isMqttConnectedLost]  lastMqttStatus is {} ", lastMqttStatus);
        if (lastMqttStatus == Constant.MenuIds.LOST) {
            lost = true;
        }
        return lost;
    }

    /**
     * Returns true when a launch can be skipped. In push-dependent mode it skips if the in-process
     * client is connected; otherwise it needs a running push service, a status other than BLANK,
     * INITIALIZING or LOST_SUCCESS, and a recorded loss still within the reconnect interval.
     * Separate-process mode needs both the service and the :push process alive and applies a
     * similar status and interval test.
     */
    private boolean isPushTaskUnnecessary() {
        if (MXKit.getInstance().isPushDependentMode()) {
            if (MqttClientManager.getInstance().isClientConnected()) {
                MXLog.log("mxmqttprocess", "MXMQTTStartHelper mqtt is connected ...");
                return true;
            }

            // With no push service running there is nothing to wait for, so the launch goes ahead.
            boolean serviceExist = PushUtil.isServiceRunning(ContextProvider.getContext(), PushConnectService.getPushServiceClass());
            MXLog.log("mxmqttprocess", "MXMQTTStartHelper  isServiceExist (MainProcess) is {}", serviceExist);
            if (!serviceExist) {
                return false;
            }

            int mqttStatus = MXPreferenceEngine.getInstance(ContextProvider.getContext()).getMqttConnectStatus();
            MXLog.log("mxmqttprocess", "MXMQTTStartHelper mqtt is not connected, mqtt status is " + mqttStatus);
            // Any of these three statuses allows a launch, whatever the loss timestamp says.
            if (mqttStatus == Constant.MenuIds.BLANK || mqttStatus == Constant.MenuIds.INITIALIZING || mqttStatus == Constant.MenuIds.LOST_SUCCESS) {
                return false;
            }

            long lastLostTimeStmap = MXPreferenceEngine.getInstance(ContextProvider.getContext()).getMqttConnectLostTimeStmap();
            MXLog.log("mxmqttprocess", "MXMQTTStartHelper mqtt is not connected, last lost time is " + lastLostTimeStmap);
            // 0 means no loss time is stored, so there is no interval to wait out.
            if (lastLostTimeStmap == 0L) {
                return false;
            }

            long currentTime = System.currentTimeMillis();
            long diffTime = currentTime - lastLostTimeStmap;
            MXLog.log("mxmqttprocess", "MXMQTTStartHelper mqtt is not connected, current time is " + currentTime + ", diff time is " + diffTime);

            // Example: with the resource unset the interval is 120000 ms; a loss at T checked at
            // T+90000 gives diff 90000, which is not above 120000, so true (skip); at T+150000 the
            // result is false (launch). A value Long.parseLong rejects, or "0", also falls back to
            // the default.
            long configIntervalTime = 0L;
            String configIntervalStringTime = ResourceUtils.getStringByName(ContextProvider.getContext(), "mx_mqtt_lost_reconnect_interval_time");
            MXLog.log("mxmqttprocess", "MXMQTTStartHelper mqtt is not connected, config interval time is " + configIntervalStringTime);
            if (!TextUtils.isEmpty(configIntervalStringTime)) {
                try {
                    configIntervalTime = Long.parseLong(configIntervalStringTime);
                } catch (Exception e) {
                    MXLog.log("mxmqttprocess", "[MXMQTTStartHelper] parse error {} ", e);
                }
            }
            if (configIntervalTime == 0L) {
                configIntervalTime = RECONNECT_DEFAULT_INTERVAL;
            }
            // Strictly greater: a diff exactly equal to the interval, or a negative diff after a
            // clock change, still skips the launch.
            if (diffTime > configIntervalTime) {
                return false;
            } else {
                return true;
            }
        } else {
            boolean serviceExist = PushUtil
                    .isServiceRunning(ContextProvider.getContext(), PushConnectService.getPushServiceClass());
            boolean processExist = isPushProcessExist(ContextProvider.getContext());
            MXLog.log("mxmqttprocess", "MXMQTTStartHelper  isServiceExist is {}", serviceExist);
            MXLog.log("mxmqttprocess", "MXMQTTStartHelper  processExist is {}", processExist);
            // Only when both the service and the :push process are alive is the stored state
            // examined; every other combination returns false and launches.
            if (serviceExist && processExist) {
                //service & process All Exist
                if (isMqttConnectedLost(ContextProvider.getContext())) {
                    MXLog.log("mxmqttprocess", "MXMQTTStartHelper mqtt is connected ...");
                    return true;
                }
                int mqttStatus = MXPreferenceEngine.getInstance(ContextProvider.getContext()).getMqttConnectStatus();
                if (mqttStatus == Constant.MenuIds.BLANK || mqttStatus == Constant.MenuIds.INITIALIZING || mqttStatus == Constant.MenuIds.LOST_SUCCESS) {
                    return false;
                }

                long lastLostTimeStmap = MXPreferenceEngine.getInstance(ContextProvider.getContext()).getMqttConnectLostTimeStmap();
                MXLog.log("mxmqttprocess", "MXMQTTStartHelper mqtt status is not connected, last lost time is " + lastLostTimeStmap);
                if (lastLostTimeStmap ==  0L) {
                    return false;
                }

                long currentTime =  System.currentTimeMillis();
                long diffTime = currentTime - lastLostTimeStmap;
                MXLog.log("mxmqttprocess", "MXMQTTStartHelper mqtt is not connected, current time is " + currentTime + ", diff time is " + diffTime);

                // Same resource lookup, parse fallback and 120000 ms default as in the
                // push-dependent branch above.
                long configIntervalTime = 0L;
                String configIntervalStringTime = ResourceUtils.getStringByName(ContextProvider.getContext(), "mx_mqtt_lost_reconnect_interval_time");
                MXLog.log("mxmqttprocess", "MXMQTTStartHelper mqtt is not connected, config interval time is " + configIntervalStringTime);
                if (!TextUtils.isEmpty(configIntervalStringTime)) {
                    try {
                        configIntervalTime = Long.parseLong(configIntervalStringTime);
                    } catch (Exception e) {
                        MXLog.log("mxmqttprocess", "[MXMQTTStartHelper] parse configIntervalTime error {} ", e);
                    }
                }
                if (configIntervalTime == 0L) {
                    configIntervalTime = RECONNECT_DEFAULT_INTERVAL;
                }
                if (diffTime > configIntervalTime) {
                    return false;
                } else {
                    return true;
                }
            } else {
                // Service gone but :push process alive: the process is killed here, as a side
                // effect of this check, before the launch goes ahead.
                if (!serviceExist && processExist) {
                    MXLog.log("mxmqttprocess", "MXMQTTStartHelper  kill Push Process");
                    PushConnectService.killService(ContextProvider.getContext());
                }

                return false;
            }
        }
    }

    /**
     * Builds the process name Android gives a component declared with process ":push", for example
     * package a.b gives "a.b:push", and asks PushUtil whether it runs.
     */
    private boolean isPushProcessExist(Context context) {
        boolean processExist = false;
        String packageName = context.getPackageName();

        String processName = packageName + ":push";
        processExist = com.welbefen.kit.internal.push.PushUtil.isProcessRunning(context, processName);
        return processExist;
    }

    /**
     * launchPushTask calls this before any check, so PushToolService is stopped even when the
     * launch is then skipped.
     */
    private void stopPushService(Context context) {
        context.stopService(new Intent(context, PushToolService.class));
    }

    public boolean isPushTaskRunning() {
        synchronized (stateLock) {
            return pushTaskRunning;
        }
    }

    /** A running push task includes the catch-up sync that precedes the push connection. */
    public boolean isSyncing() {
        return isPushTaskRunning();
    }

    /**
     * Only a true value refreshes lastPushTaskTime, so the timeout counts from the latest start,
     * not from the last reset.
     */
    public void setPushTaskRunning(boolean pushTaskRunning) {
        synchronized (stateLock) {
            MXLog.log("mxmqttprocess", "MXMQTTStartHelper set push task is running ，{} ", pushTaskRunning);
            this.pushTaskRunning = pushTaskRunning;
            if (pushTaskRunning) {
                lastPushTaskTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Synchronized on the instance, so two callers cannot both pass the running check; the work
     * itself runs later on the global pool, after the lock is released. forceExecute bypasses only
     * isPushTaskUnnecessary, and launchType is only logged.
     */
    public synchronized void launchPushTask(final String launchType, boolean forceExecute) {
        MXLog.log("mxmqttprocess", "MXMQTTStartHelper  launchType is " + launchType + ", forceExecute is " + forceExecute);
        stopPushService(ContextProvider.getContext());
        if (!isUserLoggedIn(ContextProvider.getContext())) {
            MXLog.log("mxmqttprocess", "MXMQTTStartHelper  CurrentUser not Exist!");
            return;
        }
        // The cached account is required as well as the token, because the hold-back check below
        // is keyed by its account id.
        UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
        if (currentUser == null) {
            return;
        }

        if (!KitCommonUtils.isNetworkAvailable(ContextProvider.getContext())) {
            MXLog.log("mxmqttprocess", "MXMQTTStartHelper  net work disConnected   pass this command");
            return;
        }

        if (MXPreferenceEngine.getInstance(ContextProvider.getContext()).isHoldBackMessagePullAndArrive(currentUser.getAccount_id())) {
            MXLog.log("mxmqttprocess", "MXMQTTStartHelper  hold back message arrive   pass this command");
            return;
        }

        // Checked after network and hold-back, so a forced launch still needs both;
        // isPushTaskUnnecessary may kill the push process as a side effect.
        if (!forceExecute && isPushTaskUnnecessary()) {
            MXLog.log("mxmqttprocess", "MXMQTTStartHelper  check mqtt is connected   pass this command");
            return;
        }

        // A running flag older than PUSH_TASK_TIMEOUT is ignored. Example: flag set at T; a call
        // at T+200000 returns here, while a call at T+300001 proceeds and starts a new task.
        if (isPushTaskRunning() && !isPushTaskTimedOut()) {
            MXLog.log("mxmqttprocess", "MXMQTTStartHelper  push task is running   pass this command");
            return;
        }
        // Set before the runnable is submitted, so calls arriving while it waits in the pool are
        // turned away by the check above.
        setPushTaskRunning(true);
        MXLog.log("mxmqttprocess", "MXMQTTStartHelper start stop Mqtt, then execute Push Task");
        ThreadPoolManager.getGlobalThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // The mode is read again on the pool thread rather than taken from the earlier
                // check.
                if (MXKit.getInstance().isPushDependentMode()) {
                    // On success the flag stays true; SyncPushRunnable clears it when its
                    // connection wait ends.
                    MqttClientManager.getInstance().disconnectAndClear(new MqttClientManager.ActionCallback() {
                        @Override
                        public void onSuccess() {
                            MXLog.log("mxmqttprocess", "MXMQTTStartHelper Mqtt stop success, execute push connect task, this is Main process");
                            MXBasePipeEvent backGroundPushEvent = new MXHardCodePipeEvent(new SyncPushRunnable());
                            backGroundPushEvent
                                    .setEventKey("[MXMQTTStartHelper][startPushTask]MainProcess,MXSyncPushRunnable");
                            MXNetPipeWork.getInstance().addEvent(backGroundPushEvent);
                        }

                        @Override
                        public void onFailure(Throwable exception) {
                            MXLog.log("mxmqttprocess", "MXMQTTStartHelper Mqtt stop fail, execute push connect task !!!!!!!!!!!!!!!!!!!!!!!! " +
                                    "this is Main process");
                            if (exception instanceof MqttException) {
                                MqttException e = (MqttException) exception;
                                int code = e.getReasonCode();
                                //client is already connecting
                                if (code == 32110) {
                                    setPushTaskRunning(false);
                                    return;
                                } else if (code == 32100) {
                                    //client is already connected
                                    MXPreferenceEngine.getInstance(ContextProvider.getContext())
                                            .saveMqttConnectStatus(Constant.MenuIds.INITIALIZE);
                                    setPushTaskRunning(false);
                                    return;
                                }
                            }
                            // Any other failure leads to a forced disconnect with 3000L and 5000L
                            // as arguments. Success and failure both clear the flag, store BLANK
                            // and send a start request of type BROADCAST_LAUNCH_TASK instead of
                            // queuing the sync here.
                            MqttClientManager.getInstance()
                                    .disconnectForcibly(3000L, 5000L, new MqttClientManager.ActionCallback() {
                                        @Override
                                        public void onSuccess() {
                                            MXLog.log("mxmqttprocess",
                                                    "MXMQTTStartHelper Mqtt stop forcibly success ....");
                                            setPushTaskRunning(false);
                                            MXPreferenceEngine.getInstance(ContextProvider.getContext())
                                                    .saveMqttConnectStatus(Constant.MenuIds.BLANK);
                                            PushToolService
                                                    .sendStartTaskByType(ContextProvider.getContext(), BROADCAST_LAUNCH_TASK);
                                        }

                                        @Override
                                        public void onFailure(Throwable exception) {
                                            MXLog.log("mxmqttprocess",
                                                    "MXMQTTStartHelper Mqtt stop forcibly failure ....");
                                            setPushTaskRunning(false);
                                            MXPreferenceEngine.getInstance(ContextProvider.getContext())
                                                    .saveMqttConnectStatus(Constant.MenuIds.BLANK);
                                            PushToolService
                                                    .sendStartTaskByType(ContextProvider.getContext(), BROADCAST_LAUNCH_TASK);
                                        }
                                    });
                        }
                    });
                } else {

                    // Push-process mode: if the stored status is already BLANK, no stop is
                    // requested and the sync is queued at once.
                    int status = MXPreferenceEngine.getInstance(ContextProvider.getContext()).getMqttConnectStatus();
                    if (status !=Constant.MenuIds.BLANK) {
                        MXLog.log("mxmqttprocess", "MXMQTTStartHelper Mqtt status is not BLANK, start stop mqtt, this is push process");
                        PushConnectService.stopMqttService(ContextProvider.getContext());
                        stopWaitStart = System.currentTimeMillis();
                        // Polls every 100 ms until the status is BLANK or INITIALIZING, or until
                        // STOP_WAIT_TIMEOUT passes (about 600 polls). An interrupt is only logged
                        // and polling continues.
                        while (status !=Constant.MenuIds.BLANK && status !=Constant.MenuIds.INITIALIZING) {
                            if ((System.currentTimeMillis() - stopWaitStart) > STOP_WAIT_TIMEOUT) {
                                break;
                            }
                            try{
                                Thread.sleep(100L);
                            } catch (InterruptedException e) {
                                MXLog.log("mxmqttprocess", "[MXMQTTStartHelper] sleep error {} ", e);
                            }
                            status = MXPreferenceEngine.getInstance(ContextProvider.getContext()).getMqttConnectStatus();
                        }
                    }
                    // Any status but BLANK here (INITIALIZING, or whatever remained at the
                    // timeout) gets the service killed; the sync is queued in both cases.
                    if (status == Constant.MenuIds.BLANK) {
                        MXLog.log("mxmqttprocess", "MXMQTTStartHelper Mqtt stop success, execute push connect task, this is push process");
                    } else {
                        MXLog.log("mxmqttprocess", "MXMQTTStartHelper Mqtt stop fail, execute push connect task !!!!!!!!!!!!!!!!!!!!!!!!  " +
                                "this is push process, Status is {}", status);
                        PushConnectService.killService(ContextProvider.getContext());
                    }
                    MXBasePipeEvent backGroundPushEvent = new MXHardCodePipeEvent(new SyncPushRunnable());
                    backGroundPushEvent
                            .setEventKey("[MXMQTTStartHelper][startPushTask]PushProcess,MXSyncPushRunnable");
                    MXNetPipeWork.getInstance().addEvent(backGroundPushEvent);
                }
            }

        });
    }

    /**
     * Strictly greater than PUSH_TASK_TIMEOUT, so exactly 300000 ms after the start still counts
     * as running.
     */
    private boolean isPushTaskTimedOut() {
        long currentTime = System.currentTimeMillis();
        long diff =  currentTime - lastPushTaskTime;
        MXLog.log("mxmqttprocess", "MXMQTTStartHelper  checkPushTaskRunningTimeOut diff is " + diff);
        if (diff > PUSH_TASK_TIMEOUT) {
            return true;
        } else {
            return false;
        }
    }


}
