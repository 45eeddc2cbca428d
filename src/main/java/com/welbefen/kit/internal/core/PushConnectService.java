/*
 * Runs the foreground MQTT push connection for the logged-in user: onCreate checks databases, push
 * host, cached user and token, then registers pushReceiver, and onStartCommand picks between
 * restart, force close and connect based on the intent extras. connectClient builds the server
 * config and topic list and hands them to MqttClientManager, whose status messages come back
 * through MqttStatusHandler. Connection status is persisted through MXPreferenceEngine so that
 * other components and the delayed network check can read it. The static helpers start or stop the
 * service by intent or broadcast, and kill its process unless push dependent mode is on.
 */
package com.welbefen.kit.internal.core;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.helper.NotificationChannelHelper;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.core.service.UserService;
import com.welbefen.kit.internal.push.MainPushConnectService;
import com.welbefen.kit.internal.push.PushUtil;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttException;

import unnamed.MqttClientManager;
import unnamed.MqttServiceBinder;
import unnamed.MqttConfig;
import unnamed.MqttTopicConfig;

/**
 * Push service
 */

public class PushConnectService extends Service {
    public static final String LIFE_TAG = "PushConnectServiceLife";
    private static final String TAG = "PushConnectService";
    /**
     * Fixed id passed to startForeground; it stays constant so the foreground notification is the
     * same one for every instance of the service.
     */
    private static final int NOTIFICATION_ID = 1007;
    /**
     * Topic config built by connectClient; MqttStatusHandler reads it on connection loss, and it
     * stays null until connectClient has reached the user != null branch.
     */
    private MqttTopicConfig mqttConfig;
    /**
     * Set from the cached user's push client id in onCreate, and again in onStartCommand before a
     * connect-only request.
     */
    private String clientId;
    /**
     * Binder returned from onBind.
     */
    private MqttServiceBinder binder;
    /**
     * Created in onCreate on the main thread and passed to MqttClientManager on each connectClient
     * call, so status messages land on that thread.
     */
    private MqttStatusHandler statusHandler = null;
    /**
     * Intent extra that makes onStartCommand close the MQTT client instead of connecting; set only
     * by stopMqttService.
     */
    private static String FORCE_CLOSE_EXTRA = "MX_INTENT_MQTT_FORCE_CLOSE";
    /**
     * Appended to the package name to form the finish broadcast action, so each app that embeds
     * this kit gets its own action string.
     */
    private static String FINISH_ACTION_SUFFIX = ".MX_MQTT_FINISH";
    /**
     * Serializes connect and close calls coming from the receiver, onStartCommand and onDestroy.
     */
    private Object lock = new Object();
    /**
     * Single thread, so tunnel-change reconnects run one after another and off the main thread.
     */
    private Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Handles four actions registered in onCreate: finish closes the client and stops the service,
     * connectivity change schedules a delayed restart check, tunnel check reconnects on a new
     * port, and the alarm action is registered but not matched here.
     */
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MXLog.log("mxpush", "[PC] [BroadcastReceiver Action:]" + intent.getAction());
            // The action is built from the receiving context's package name, so it matches the
            // broadcast sent by stopPushService from the same app.
            if ((context.getPackageName() + FINISH_ACTION_SUFFIX).equals(intent.getAction())) {
                MXLog.log("mxpush", "[PC] [BroadcastReceiver]stopSelf!");
                synchronized (lock) {
                    // A missing timestamp extra defaults to 0, which makes the logged difference
                    // equal to the current epoch time rather than a real delay.
                    long timeStamp = intent.getLongExtra(STOP_TIMESTAMP_EXTRA, 0);
                    MXLog.log("mxpush", "[PC] [BroadcastReceiver]stopSelf timeDif is {}", System.currentTimeMillis() - timeStamp);
                    // 处理intent，完成停止服务
                    MqttClientManager.getInstance().close(new MqttClientManager.ActionCallback() {
                        @Override
                        public void onSuccess() {
                            MXLog.log("mxpush", "[PC] [MXMQTTClient close]stopSelf!");
                            MXPreferenceEngine.getInstance(PushConnectService.this).saveMqttConnectStatus(Constant.MqttConnectStatus.MQTT_CONNECT_STATUS_DISCONNECTED);
                            // Stop only after a successful close, so the saved status is
                            // DISCONNECTED before the service goes away.
                            stopSelf();
                        }
                        
                        @Override
                        public void onFailure(Throwable t) {
                            MXLog.log("mxpush", "[PC] [MXMQTTClient onFailure close]stopSelf!");
                            MXPreferenceEngine.getInstance(PushConnectService.this).saveMqttConnectStatus(Constant.MqttConnectStatus.MQTT_CONNECT_STATUS_FAILED_TO_DISCONNECTED);
                            // When close fails, the status records the failed disconnect and the
                            // process is killed instead of stopped normally.
                            killService(context);
                        }
                    });
                }
            }
            else if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){
                MXLog.log("mxmqttprocess","[PC] [onReceive]network status change!");
                // With no network there is nothing to reconnect to, and a later connectivity
                // broadcast triggers this check again.
                if (!KitCommonUtils.isNetworkAvailable(context)) {
                    return;
                }
                // No cached user means no account to connect for, so nothing is scheduled.
                UserAccount userAccount = (UserAccount) KitCommonUtils.readObjectFromCache("user");
                if (userAccount == null) {
                    return;
                }
                try {

                    // Default wait of 120000 ms (2 minutes); a resource value such as "30000"
                    // shortens it to 30 s, while "0", an empty value or an unparsable value keeps
                    // the default.
                    long delayTime = 120000;
                    String configIntervalTimeStr = ResourceUtils.getStringByName(ContextProvider.getContext(), "mx_mqtt_lost_reconnect_interval_time");
                    long configIntervalTime = 0;
                    if (!TextUtils.isEmpty(configIntervalTimeStr)) {
                        try {
                            configIntervalTime = Long.parseLong(configIntervalTimeStr);
                        } catch (Exception e) {
                            MXLog.log("mxmqttprocess","[MXMQTTStartHelper] CONNECTIVITY_ACTION and parse configIntervalTimeStr error {} ",e);
                        }
                    }
                    if (configIntervalTime != 0) {
                        delayTime = configIntervalTime;
                    }
                    // onReceive runs on the main thread here because no scheduler was given at
                    // registration, so this Handler posts to the main looper.
                    Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        public void run() {
                            MXLog.log("mxmqttprocess","[PC] [onReceive] network status change, check Mqtt is Connected");
                            // If a connection came back during the wait, the stored status says so
                            // and no restart task is sent.
                            if(MXPreferenceEngine.getInstance(context).getMqttConnectStatus() == Constant.MqttConnectStatus.MQTT_CONNECT_STATUS_CONNECTED) {
                                return;
                            }
                            PushToolService.sendStartTask(context);
                        }
                    };
                    // Every connectivity broadcast posts its own runnable; earlier ones are not
                    // removed, so several checks may run.
                    handler.postDelayed(runnable,delayTime);

                } catch (Exception e) {
                    MXLog.log("mxmqttprocess","[PC] [onReceive] CONNECTIVITY_ACTION happened error {} ",e);
                }

            }
            else if (TextUtils.equals(intent.getAction(), "mx_mqtt_check_tunnel_action")) {
                // Tunnel port changes matter only when the kit configuration enables VPN.
                if (!MXKit.getInstance().getKitConfiguration().isVpnEnable(context)) {
                    return;
                }
                // A missing extra gives -1, and the negative check below drops it.
                int port = intent.getIntExtra("mx_tunnel_port", -1);

                if (port < 0) {
                    return;
                }
                // Same port as the current one: no reconnect is needed.
                if (port == MqttClientManager.getInstance().getTunnelPort()) {
                    return;
                }
                // The new port is stored before any reconnect, so the next connect uses it even
                // when no client is connected now.
                MqttClientManager.getInstance().setTunnelPort(port);

                // Disconnect and reconnect run on the single-thread executor to keep them off the
                // receiver's main thread and in order.
                executor.execute(new Runnable() {

                    @Override
                    public void run() {
                        // Only a live connection is torn down; an idle client simply picks up the
                        // new port on its next connect.
                        if (MqttClientManager.getInstance().isConnected()) {
                            try {
                                MqttClientManager.getInstance().disconnect(new MqttClientManager.ActionCallback() {

                                    @Override
                                    public void onSuccess() {
                                        try {
                                            // Reconnects only after the disconnect has completed,
                                            // with ackStatus false as for a normal start.
                                            connectClient(false);
                                        } catch (Exception e) {
                                            MXLog.log("mxmqttprocess","tunnel change and reconnect error, {}",e);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable t) {
                                        MXLog.log("mxmqttprocess","tunnel change and disconnect onFailure, {}",t);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                MXLog.log("mxmqttprocess","tunnel change and disconnect error, {}",e);
                            }
                        }
                    }
                });
            }
        }
    };
    /**
     * Main-thread handler created with the service; it carries the delayed self-start posted in
     * onCreate.
     */
    private Handler handler = new Handler();
    /**
     * Pending self-start from onCreate; onStartCommand cancels it, so it fires only when no start
     * command arrives within one second.
     */
    Runnable startRunnable;

    /**
     * Both the method monitor and lock are held, so this never overlaps a close done under lock in
     * the receiver or onDestroy.
     */
    private synchronized void connectClient(boolean ackStatus) throws MqttException {
        synchronized (lock) {
            if (!KitCommonUtils.isNetworkAvailable(this)) {
                // Saves WAIT_NETWORK so readers of the status can tell a network wait apart from a
                // failed or lost connection.
                MXPreferenceEngine.getInstance(ContextProvider.getContext()).saveMqttConnectStatus(Constant.MqttConnectStatus.MQTT_CONNECT_STATUS_WAIT_NETWORK);
                MXLog.log("mxpush", "[PC] [connectClient] network not connected return!");
                MXLog.log("mxmqttprocess", "[PC] [connectClient] network not connected return!");
                return;
            }
            MqttConfig mqttConfig = new MqttConfig();
            mqttConfig.setServerUrl(this.getPushServerUrl());
            mqttConfig.setClientId(this.clientId);
            MqttClientManager.getInstance().setStatusHandler(statusHandler);

            // If the manager is already initialized or connected, auto connect is switched off
            // before init is called again.
            if (MqttClientManager.getInstance().isInitialized() || MqttClientManager.getInstance().isConnected()) {
                MXLog.log("mxmqttprocess", "[PC] [connectClient] mqtt init and forbidden connect Auto!");
                MqttClientManager.getInstance().setForbidAutoConnect(true);
            }
            // The status handler is set and init is called on every call, before the credential
            // and topic checks below.
            MqttClientManager.getInstance().init(this, mqttConfig);


            MXLog.log("mxpush", "[PC] [connectClient]");
            MXLog.log("mxmqttprocess", "[PC] [connectClient]");
            MXLog.log("mxmqttprocess", "[PC] [connectClient] clientId is " + clientId);


            // A null token makes the getter below throw inside the try; the exception is only
            // logged and no connect happens.
            UserAccount user = (UserAccount) KitCommonUtils.readObjectFromCache("user");
            UserToken token = MXPreferenceEngine.getInstance(this).getUserToken();

            try {
                String mqttPassword = token.getMqtt_password();
                String broadcastId = token.getMqtt_client_broadcast();
                // An empty stored MQTT password is replaced with a fixed default string, and the
                // connect still goes ahead.
                if (TextUtils.isEmpty(mqttPassword)) {
                    MXLog.log("mxpush", "[PC][MXKit] [initClient]mqttPassword isEmpty and use default");
                    mqttPassword = "MQTT_DEFAULT_PASSWORD";
                }
                // Without a cached user there is no channel id to subscribe to, so no connect is
                // attempted.
                if (user != null) {
                    String[] subStrs = null;
                    int[] qos = null;
                    // add broadcastId
                    if (TextUtils.isEmpty(broadcastId)) {
                        // Topics and QoS values are parallel arrays: one channel topic at QoS 0
                        // when no broadcast id exists.
                        subStrs = new String[] { user.getPush_channel_id() };
                        qos = new int[] { 0 };
                    } else {
                        // With a broadcast id the client subscribes to two topics, each at QoS 0.
                        subStrs = new String[] { user.getPush_channel_id(), broadcastId };
                        qos = new int[] { 0, 0 };
                    }

                    // The topic config is kept in a field for MqttStatusHandler to use on
                    // connection loss.
                    this.mqttConfig = new MqttTopicConfig();
                    this.mqttConfig.setTopics(subStrs);
                    this.mqttConfig.setClientId(this.clientId);

                    // ackStatus is passed through unchanged: false for normal starts, true when
                    // retrying after reason code 1.
                    MqttClientManager.getInstance().connect(this, mqttPassword, ackStatus, subStrs, qos);
                }
            } catch (Exception e) {
                MXLog.log("mxpush", "[PC] [connectClient]exception!" + e.getMessage());
                MXLog.log("mxmqttprocess", "[PushConnectionService] connectionClient exception is {}", e);
            }
        }
    }

    /**
     * Work as low level get push server url
     *
     * @return The url string of push server
     */
    private String getPushServerUrl() {
        // The stored push server config wins; the kit configuration host is used only when it is
        // null.
        String pushServerUrl = MXPreferenceEngine.getInstance(this).getPushServerConfig();
        MXLog.log("mxpush", "[PC] [initClient]pushServerUrl is {}", pushServerUrl);
        // Only null falls back; an empty stored string would be returned as it is.
        if (pushServerUrl == null) {
            pushServerUrl = MXKit.getInstance().getKitConfiguration().getPushHost();
        }
        MXLog.log("mxpush", "[PC] [initClient]PushHost is {}", pushServerUrl);
        return pushServerUrl;
    }

    @Override
    public IBinder onBind(Intent intent) {
        MXLog.e(TAG, "[onBind] ");
        // Each bind creates a new binder wrapping this service, replacing the previous one.
        binder = new MqttServiceBinder(this);
        return binder;
    }

    @Override
    public void onCreate() {
        Notification notification = NotificationChannelHelper.createNotification(this, "channel_id_pushconnect", "channel_name_pushconnect");
        // Called before any early return, so on Android O and later the service enters the
        // foreground even when it then stops itself at once.
        startForeground(NOTIFICATION_ID, notification);
        MXLog.e(TAG,"[onCreate]");
        MXLog.log("mxpush", "[PC] [onCreate]pid:{}", android.os.Process.myPid());
        MXLog.log("mxmqttprocess", "[PC] [onCreate]pid:{}", android.os.Process.myPid());
        // Missing databases or a failed readiness check stop the service before any receiver is
        // registered.
        if (!KitCommonUtils.hasAllDatabases() || !MqttClientManager.isReadyToMqttConnect(this)) {
            MXLog.e(TAG, "dbReday not reday!");
            stopSelfAndKill();
            return;
        }
        String pushServerUrl = MXKit.getInstance().getKitConfiguration().getPushHost();
        if (TextUtils.isEmpty(pushServerUrl)) {
            MXLog.log("mxpush", "[PC] push host is null and return!");
            stopSelfAndKill();
            return;
        }
        UserAccount user = (UserAccount) KitCommonUtils.readObjectFromCache("user");
        if (user == null) {
            MXLog.log("mxpush", "[PC] current user is null and return!");
            stopSelfAndKill();
            return;
        }
        UserToken token = MXPreferenceEngine.getInstance(this).getUserToken();
        if (token == null) {
            MXLog.log("mxpush", "[PC] token is null and return!");
            stopSelfAndKill();
            return;
        }
        // The numeric push client id is turned into the MQTT client id string.
        this.clientId = String.valueOf(user.getPush_client_id());
        statusHandler = new MqttStatusHandler();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getPackageName() + FINISH_ACTION_SUFFIX);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(ALARM_ACTION);
        intentFilter.addAction("mx_mqtt_check_tunnel_action");
        // Only senders holding the app signature permission can deliver these actions to
        // pushReceiver.
        this.registerReceiver(pushReceiver, intentFilter, MXKit.getInstance().getAppSignaturePermission(),null);

        // Removes any self-start left from an earlier onCreate before a new one is posted.
        cancelPendingStart();
        // Restarts the service with the error-correct extra; that intent takes the final else
        // branch of onStartCommand, which sends the PushToolService start task.
        startRunnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(PushConnectService.this.getApplicationContext(), getPushServiceClass());
                intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                intent.putExtra(START_ERROR_CORRECT_EXTRA, true);
                PushConnectService.this.startService(intent);
            }
        };
        // One second gives a regular start command time to arrive and cancel this fallback.
        handler.postDelayed(startRunnable, 1000);
    }

    @Override
    public void onDestroy() {
        MXLog.log("mxpush", "[PC] [onDestroy]");
        synchronized (lock) {
            // The close runs under lock so it cannot interleave with a connect or with the
            // receiver's close.
            MqttClientManager.getInstance().close(new MqttClientManager.ActionCallback() {

                @Override
                public void onSuccess() {
                    MXLog.log("mxpush", "[PC] [onDestroy] MXMQTTClient clear success");
                }

                @Override
                public void onFailure(Throwable t) {
                    MXLog.log("mxpush", "[PC] [onDestroy] MXMQTTClient clear failure");
                }
            });

        }
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so each
        // unregister is guarded on its own.
        try {
            if (pushReceiver != null) {
                this.unregisterReceiver(pushReceiver);
            }
        } catch ( Exception e ) {
            MXLog.log("mxpush", "[PC] [onDestroy] unregisterReceiver error {} ",e);
        }
        // unregister receiver logic
        try{
            // throttleReceiver is registered only in onStartCommand, so it may not exist if the
            // service never got a start command.
            unregisterReceiver(throttleReceiver);
        }catch (Exception e) {
            MXLog.log("mxpush", "[PC] [onDestroy] unregister pushThrottleReceiver error {} ",e);
        }
        // Dropping the binder releases its reference to this service.
        if (binder != null) {
            binder = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MXLog.log("mxmqttprocess", "[PC] [onStartCommand]pid is {}", android.os.Process.myPid());
        MXLog.log("mxmqttprocess", "[PC] [onStartCommand] intent == null ？" + (intent == null));

        MXLog.log("mxpush", "[PC] [onStartCommand]pid is {}", android.os.Process.myPid());
        MXLog.log("mxpush", "[PC] [onStartCommand] intent == null ？" + (intent == null));

        // Any start command cancels the one-second self-start fallback from onCreate.
        cancelPendingStart();

        // register push throttle receiver
        try{
            // Registered once per service instance; later start commands reuse it.
            if (throttleReceiver == null) {
                throttleReceiver = new PushThrottleReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.welbefen.push_msg_notify");
                registerReceiver(throttleReceiver, intentFilter);
            }
        }catch (Exception e) {
            MXLog.log("mxmqttprocess", "[PC] [onStartCommand] registerReceiver error {} ",e);
        }

        // When not ready, the status becomes WAIT_NETWORK and START_NOT_STICKY keeps the system
        // from recreating the service.
        if (!MqttClientManager.isReadyToMqttConnect(this)) {
            MXLog.log("mxmqttprocess", "[PC] [onStartCommand]isReadyToMqttConnect is false!");
            MXPreferenceEngine.getInstance(ContextProvider.getContext()).saveMqttConnectStatus(Constant.MqttConnectStatus.MQTT_CONNECT_STATUS_WAIT_NETWORK);
            stopSelfAndKill();
            return Service.START_NOT_STICKY;
        }

        // A null intent is what a START_STICKY service receives when the system recreates it after
        // the process was killed.
        if (intent == null) {
            // 当服务被杀时
            MXLog.log("mxmqttprocess", "[PC] [onStartCommand] intent == null, start PushToolService");

            // The status is corrected to DISCONNECTED only if the client is not actually
            // connected.
            if(!MqttClientManager.getInstance().isConnected()) {
                MXPreferenceEngine.getInstance(this).
                        saveMqttConnectStatus(Constant.MqttConnectStatus.MQTT_CONNECT_STATUS_DISCONNECTED);
            }
            // Reconnection is handed to PushToolService instead of connecting here.
            PushToolService.sendStartTask(PushConnectService.this);
        } else if (intent.getBooleanExtra(FORCE_CLOSE_EXTRA, false)) {
            // 停止Mqtt服务可以使用
            MXLog.log("mxmqttprocess", "[PC] [onStartCommand] intent != null, stop mqtt ...");
            // Force close shuts the client down but does not stop the service itself on success.
            MqttClientManager.getInstance().close(new MqttClientManager.ActionCallback() {

                @Override
                public void onSuccess() {
                    MXLog.log("mxmqttprocess", "[PushConnectService] stop Mqtt success");
                    MXPreferenceEngine.getInstance(PushConnectService.this).saveMqttConnectStatus(Constant.MqttConnectStatus.MQTT_CONNECT_STATUS_DISCONNECTED);

                }

                @Override
                public void onFailure(Throwable t) {
                    MXLog.log("mxmqttprocess", "[PushConnectService] stop Mqtt failure");
                    MXPreferenceEngine.getInstance(PushConnectService.this).saveMqttConnectStatus(Constant.MqttConnectStatus.MQTT_CONNECT_STATUS_FAILED_TO_DISCONNECTED);
                    killService(PushConnectService.this);
                }
            });
        } else if (intent.getBooleanExtra(PUSH_SERVICE_TO_MQTT, false)) {
            // 仅启动MQTT
            MXLog.log("mxmqttprocess", "[PC] [onStartCommand] intent != null, is only to start Mqtt ...");
            // The client id is refreshed from the cached user, since the user may have changed
            // since onCreate.
            try {
                UserAccount user = (UserAccount) KitCommonUtils.readObjectFromCache("user");
                if (user != null) {
                    this.clientId = String.valueOf(user.getPush_client_id());
                    MXLog.log("mxmqttprocess", " [PushConnectionService] start connect Mqtt ...");
                    connectClient(false);
                }else{
                    MXLog.log("mxpush", "[PC] current user is null !");
                }
            } catch (MqttException e) {
                MXLog.log("mxmqttprocess", " [PushConnectionService] connectClient Exception is {}", e);
            }
        } else {
            MXLog.log("mxmqttprocess", "[PC] [onStartCommand] intent != null, is [not] only to start Mqtt ...");
            // Any other intent, including the onCreate self-start, follows the same path as the
            // null intent.
            if(!MqttClientManager.getInstance().isConnected()) {
                MXPreferenceEngine.getInstance(this).saveMqttConnectStatus(Constant.MqttConnectStatus.MQTT_CONNECT_STATUS_DISCONNECTED);
            }
            PushToolService.sendStartTask(PushConnectService.this);
        }
        // START_STICKY lets the system recreate the service after it is killed, which leads back
        // to the null-intent branch.
        return Service.START_STICKY;
    }

    private void pingServer() {
        MXLog.log("mxpush", "[PC][pingServerNotReconnect]");
        // The result is only logged; no reconnect follows either outcome.
        new UserService().ping(new ServiceCallback(PushConnectService.this) {
            @Override
            public void success(Object result) {
                MXLog.log("mxpush", "[PC][pingServerNotReconnect][Ping  success]");
            }

            @Override
            public void failure(MXError error) {
                MXLog.log("mxpush", "[PC][pingServerNotReconnect][Ping  Fail]");
            }
        });
    }

    /**
     * Clears the field as well, so a later call does nothing if no new runnable was posted.
     */
    private void cancelPendingStart() {
        if (startRunnable != null) {
            handler.removeCallbacks(startRunnable);
            startRunnable = null;
        }
    }

    public static Class<?> getPushServiceClass() {
        // In push dependent mode, every start, stop and running check in this class targets
        // MainPushConnectService.
        if (MXKit.getInstance().isPushDependentMode()) {
            MXLog.log("mxmqttprocess", "[PC] [getMainPushConnectService]");
            return MainPushConnectService.class;
        } else {
            MXLog.log("mxmqttprocess", "[PC] [getPushConnectService]");
            return PushConnectService.class;
        }
    }

    /**
     * Starts the service with no extras, so onStartCommand takes the final else branch.
     */
    public synchronized static void startPushTaskService(Context applicatonContext) {
        MXLog.log("mxmqttprocess", "[PushConnectService] [startServiceToPushTask]  service start ...");
        Intent pushConnectIntent = new Intent(applicatonContext.getApplicationContext(), getPushServiceClass());
        pushConnectIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // From Android O on, the service must be started as foreground; onCreate then calls
        // startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            applicatonContext.startForegroundService(pushConnectIntent);
        } else {
            applicatonContext.startService(pushConnectIntent);

        }
    }

    /**
     * Epoch milliseconds put on the finish broadcast so the receiver can log how long delivery
     * took.
     */
    public static final String STOP_TIMESTAMP_EXTRA = "SERVICE_STOP_TIMESTAMP";
    public static final String ALARM_ACTION = "pushConnectService.alarm";
    public static final String START_ERROR_CORRECT_EXTRA = "push_start_error_correct";
    public static final String PUSH_TASK_EXTRA = "push_service_to_push_task";
    public static final String PUSH_SERVICE_TO_MQTT = "push_service_to_mqtt";

    public synchronized static void startMqttService(Context applicatonContext) {
        MXLog.log("mxmqttprocess", "[PushConnectService] [startServiceToMqtt]  service start ...");
        Intent pushConnectIntent = new Intent(applicatonContext.getApplicationContext(), getPushServiceClass());
        pushConnectIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // This extra sends onStartCommand to the connect-only branch that calls connectClient
        // directly.
        pushConnectIntent.putExtra(PUSH_SERVICE_TO_MQTT, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            applicatonContext.startForegroundService(pushConnectIntent);
        } else {
            applicatonContext.startService(pushConnectIntent);
        }
    }

    /**
     * Nothing to close when the service is not running, so only the stored status is set.
     */
    public synchronized static void stopMqttService(Context context) {
        MXLog.log("mxmqttprocess", "[PushConnectService] [startServiceToStopMqtt] stop Mqtt");
        MXLog.log("mxpush", "[PushConnectService] [startServiceToStopMqtt] stop Mqtt");

        boolean isServiceExist = PushUtil.isServiceRunning(context, getPushServiceClass());
        if (!isServiceExist) {
            MXLog.log("mxmqttprocess", "[PushConnectService] [startServiceToStopMqtt] stop Mqtt  service is not exist");
            MXLog.log("mxpush", "[PushConnectService] [startServiceToStopMqtt] stop Mqtt  service is not exist");
            MXPreferenceEngine.getInstance(context).saveMqttConnectStatus(Constant.MqttConnectStatus.MQTT_CONNECT_STATUS_DISCONNECTED);
            return;
        }

        Intent pushConnectIntent = new Intent(context.getApplicationContext(), getPushServiceClass());
        pushConnectIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // Delivered as a start command because onStartCommand handles the force-close extra.
        pushConnectIntent.putExtra(FORCE_CLOSE_EXTRA, true);
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            context.startForegroundService(pushConnectIntent);
        } else {
            context.startService(pushConnectIntent);
        }
    }

    /**
     * The process is killed only outside dependent mode, where the service does not share the main
     * push service's process.
     */
    private void stopSelfAndKill() {
        MXLog.log("mxmqttprocess", "[PC] [stopService()]");
        stopSelf();
        // stopSelf is asked for first; killProcess then ends the process without waiting for
        // onDestroy.
        if (!MXKit.getInstance().isPushDependentMode()) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /** Stops the push service (at logout). */
    public static void stop(Context context) {
        stopPushService(context);
    }

    /**
     * Two-step stop: broadcast the finish action, then check again after 500 ms.
     */
    public synchronized static void stopPushService(Context context) {
        MXLog.e(TAG, "stopService  ");
        MXLog.log("mxpush", "[PC] [stopService]");

        // A service that is not running is left alone, and the status is not touched.
        boolean isRunning = PushUtil.isServiceRunning(context, getPushServiceClass());
        if (!isRunning) return;

        MXLog.log("mxpush", "[PC] [startPushService]isServiceExist : {}", isRunning);
        // The timestamp lets the receiver log the delay between sending and handling.
        Intent intent = new Intent(context.getPackageName() + FINISH_ACTION_SUFFIX);
        intent.putExtra(PushConnectService.STOP_TIMESTAMP_EXTRA, System.currentTimeMillis());
        context.sendBroadcast(intent);
        // A stop sent at time T is checked again at T + 500 ms.
        ThreadPoolManager.getGlobalScheduledThreadPool().schedule(new TimerTask() {

            @Override
            public void run() {
                // This check names PushConnectService directly, not getPushServiceClass.
                if(PushUtil.isServiceRunning(context, PushConnectService.class) && !MXKit.getInstance().isPushDependentMode()) {
                    killService(context);
                } else if (MXKit.getInstance().isPushDependentMode()) {
                    // In dependent mode the process is not killed, so the finish broadcast is sent
                    // a second time instead.
                    Intent intent = new Intent(context.getPackageName() + FINISH_ACTION_SUFFIX);
                    intent.putExtra(PushConnectService.STOP_TIMESTAMP_EXTRA, System.currentTimeMillis());
                    context.sendBroadcast(intent);
                }
            }
        }, 500, TimeUnit.MILLISECONDS);
    }

    public static void killService(Context context) {
        MXLog.log("mxpush", "[PC] [killService]");
        MXLog.log("mxmqttprocess", "[PC] [killService]");
        try {
            // Finds the pid of the process running PushConnectService; errors from the lookup or
            // the kill are only logged.
            int pid = PushUtil.getServicePid(context, PushConnectService.class);

            // Dependent mode skips the kill, matching stopSelfAndKill.
            if (!MXKit.getInstance().isPushDependentMode()) {
                android.os.Process.killProcess(pid);
            }
        } catch (Exception e) {
            MXLog.log("mxmqttprocess", "[PC] [killService] error {} ", e);
        }
    }

    /**
     * Created lazily in onStartCommand and unregistered in onDestroy.
     */
    private PushThrottleReceiver throttleReceiver;

    /**
     * This class provides a handler for messages coming from an IMqttClient
     * client.
     */
    private class MqttStatusHandler extends Handler {

        /**
         * Runs on the main thread; codes it does not list, and reason codes other than 1 and 3,
         * are only logged.
         */
        @Override
        public void handleMessage(Message msg) {
            MXLog.log("mxpush", "[PC][handleMessage]msg.what is {}", msg.what);
            switch (msg.what) {
                // connection lost
                case MqttClientManager.MSG_CONNECTION_LOST:
                    // Handling of the loss is delegated to the stored topic config; its boolean
                    // result only controls the log line.
                    if (mqttConfig.onConnectLost(PushConnectService.this)) {
                        MXLog.log("mxpush", "[PC][MX_MQTT_STATUS_CONNECT_LOST] onPushConnectLost");
                    }
                    break;
                // connect failed
                case MqttClientManager.MSG_CONNECT_FAILED:
                    // The reason code arrives boxed in msg.obj and is unboxed for the switch.
                    Integer reasonCode = (Integer) (msg.obj);
                    MXLog.log("mxpush", "[PC] [Connect Failed]reasonCode is{}", reasonCode);
                    MXLog.log("mxmqttprocess", "[PC] [Connect Failed]reasonCode is {}", reasonCode);
                    switch (reasonCode) {
                        // certificate failure, reconnect
                        case 1:
                            try {
                                MXLog.log("mxmqttprocess", "[PC][onStartCommand]  connectClient [MqttStatusHandler] MX_MQTT_STATUS_CONNECT_FAIL_REASON_CODE_CA");
                                // Reconnect with ackStatus true; this call takes the same locks as
                                // any other connect.
                                connectClient(true);
                            }catch (Exception e) {
                                MXLog.log("mxpush", "[PC] [handleMessage] REASON_CODE_CA {} ", e);
                            }
                            break;
                        // kicked
                        case 3:
                            MXLog.log("mxpush", "[PC] [Kicked]");
                            MXLog.log("mxmqttprocess", "[PC] [Kicked]");
                            MXLog.i(TAG, "[PC][Kicked]");
                            // A kicked client is not reconnected here; the service only pings the
                            // server.
                            pingServer();
                            break;
                    }
                    break;
                // connected
                case MqttClientManager.MSG_CONNECT_SUCCESS:
                    MXLog.log("mxpush", "[PC] >>>[Connected]");
                    MXLog.log("mxmqttprocess", "[PC] >>>[Connected]");
                    break;

            }
        }
    }
}
