/*
 * Runs a foreground Android service that keeps a WebSocket debug link open to the host and port in
 * Constant, sends heartbeats, reconnects, and launches synced apps. startWebSocketService starts
 * it (as a foreground service on O and later), and onCreate starts InitSocketThread, whose
 * initClient connects a client and schedules mHeartBeatRunnable on mHandle. onStartCommand
 * registers a WFSyncListener with WFSyncManager and enters the foreground; that listener reports
 * connection state and opens the synced app when a sync completes. The heartbeat, sendMsg and
 * releaseLastSocket share mWeakClient, sendTime and failCount, and onDestroy cancels the heartbeat
 * before closing the socket.
 */
package com.welbefen.kit.plugin.android.dev.debug.wifi.websocket;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.welbefen.kit.helper.NotificationChannelHelper;
import com.welbefen.kit.internal.common.bean.appstore.AppPluginConfig;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.plugin.android.dev.debug.wifi.WFDebugDataHelper;
import com.welbefen.kit.plugin.android.dev.debug.wifi.WFStatusInfoListener;
import com.welbefen.kit.plugin.android.dev.debug.wifi.WFSyncListener;
import com.welbefen.kit.plugin.android.dev.debug.wifi.WFSyncManager;
import com.welbefen.kit.plugin.android.dev.debug.wifi.socket.Constant;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URI;

public class WebSocketService extends Service {


    private static final String Tag = "app3c";

    /**
     * Current client, set by initClient and read by sendMsg and releaseLastSocket; a cleared
     * reference counts as no connection.
     */
    private WeakReference<WFDebugWebSocketClient> mWeakClient;

    /**
     * Static so other classes can read it; the listener sets it true on connect and false on close
     * or connect error.
     */
    public static boolean WebSocketRunning = false;
    public static boolean wifiActivityShow = false;
    private WFSyncListener wfSyncListener;
    /**
     * Created when the service is constructed, so its posted runnables, including the heartbeat,
     * run on that thread's looper.
     */
    private Handler mHandle = new Handler();
    private MessageBackReceiver mReciver;
    private IntentFilter mIntentFilter;

    /**
     * Time in ms of the last dispatched message; starting at 0 makes the first heartbeat tick
     * always send.
     */
    private long sendTime = 0l;
    /**
     * Consecutive failed heartbeats; reset to 0 by any successful heartbeat dispatch.
     */
    private int failCount = 0;
    /**
     * Heartbeat interval and also the idle time needed before a heartbeat is sent, in ms.
     */
    private final static int HEART_BEAT_RATE = 10 * 1000;
    /**
     * Once failCount passes this (the 21st consecutive failure), reconnecting stops and
     * onConnectError is reported.
     */
    private final static int CONNECT_FAIL_MAX_COUNT = 20;


    private static final int NOTIFICATION_ID = 1001;

    public WebSocketService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void startWebSocketService(Context context) {
        Intent intent = new Intent(context, WebSocketService.class);
        // From O on, a background start must use startForegroundService, which requires the
        // startForeground call made in onStartCommand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void stopWebSocketService(Context context) {
        Intent intent = new Intent(context, WebSocketService.class);
        context.stopService(intent);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        MXLog.w(Tag, "服务启动.....");
        WFStatusInfoListener wfStatusInfoListener = WFSyncManager.getInstance().getWfStatusInfoListener();
        if (wfStatusInfoListener != null) {
            wfStatusInfoListener.printLog("服务启动.....");
        }
        // Connecting runs on a separate thread because initClient does network setup.
        new InitSocketThread().start();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        MXLog.w(Tag, "服务关闭.....");
        WFStatusInfoListener wfStatusInfoListener = WFSyncManager.getInstance().getWfStatusInfoListener();
        if (wfStatusInfoListener != null) {
            wfStatusInfoListener.printLog("服务关闭.....");
        }


        // Cancels the heartbeat first so it cannot start a reconnect after the socket below is
        // closed.
        mHandle.removeCallbacks(mHeartBeatRunnable);
        releaseLastSocket(mWeakClient);

        stopForeground(true);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // Built anew on every start command and replaces whatever listener WFSyncManager held
        // before.
        wfSyncListener = new WFSyncListener() {
            @Override
            public void startSync(int type) {

            }

            @Override
            public void onProgress(int pec, String msg) {

            }

            @Override
            public void onConnect() {

                WebSocketService.this.WebSocketRunning = true;
                WFStatusInfoListener wfStatusInfoListener = WFSyncManager.getInstance().getWfStatusInfoListener();
                if (wfStatusInfoListener != null) {
                    wfStatusInfoListener.connected();
                }
                // Posted to the main looper so initWindowView runs on the UI thread whatever
                // thread reported the connection.
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        initWindowView();
                    }
                });
            }

            @Override
            public void onClosed() {

                WebSocketService.this.WebSocketRunning = false;
                WFStatusInfoListener wfStatusInfoListener = WFSyncManager.getInstance().getWfStatusInfoListener();
                if (wfStatusInfoListener != null) {
                    wfStatusInfoListener.disconnect();
                }
            }

            @Override
            public void onConnectError() {

                WebSocketService.this.WebSocketRunning = false;
                WFStatusInfoListener wfStatusInfoListener = WFSyncManager.getInstance().getWfStatusInfoListener();
                if (wfStatusInfoListener != null) {
                    wfStatusInfoListener.reconnect();
                }
            }

            @Override
            public void onSyncError() {

            }

            @Override
            public void onSyncComplete(String package_id) {

                // Closes the loading screen before launching the synced app so it does not stay on
                // top.
                Activity loadingActivity = WFSyncManager.getInstance().getLoadingActivity();
                if (loadingActivity != null) {
                    loadingActivity.finish();
                }

                startPluginApp(package_id);
            }

            @Override
            public void sendLog(String msg) {
                // Routes log messages to the server through the same client, which also pushes
                // back the next heartbeat.
                WebSocketService.this.sendMsg(msg);
            }
        };
        WFSyncManager.getInstance().setWfSyncListener(wfSyncListener);


        // Enters the foreground with a notification on its own channel, meeting the
        // startForegroundService requirement.
        startForeground(NOTIFICATION_ID, NotificationChannelHelper.createNotification(this,
                "channel_id_websocket", "channel_name_websocket"));

        return super.onStartCommand(intent, flags, startId);


    }

    private void initWindowView() {


    }

    /**
     * 释放连接
     */
    private void releaseLastSocket(WeakReference<WFDebugWebSocketClient> weakClient) {
        try {
            // The reference or its client may be absent; only an open client is closed, and close
            // errors are only logged.
            if (null != weakClient) {
                WFDebugWebSocketClient client = weakClient.get();
                // 关闭之前的连接
                if (client != null && !client.isClosed()) {
                    client.close();
                }
            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
    }


    /**
     * Returns true once the send is handed to a worker thread, not when it is delivered; send
     * errors there are only logged. Returns false if there is no client or it is closed.
     */
    private boolean sendMsg(String msg) {
        boolean isSend = false;
        if (null == mWeakClient || null == mWeakClient.get()) {
            return isSend;
        }
        WFDebugWebSocketClient client = mWeakClient.get();
        if (!client.isClosed()) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        client.send(msg);
                        MXLog.w(Tag, "msg:" + msg + " 发送完成.....");
                        WFStatusInfoListener wfStatusInfoListener = WFSyncManager.getInstance().getWfStatusInfoListener();
                        if (wfStatusInfoListener != null) {
                            wfStatusInfoListener.printLog("msg:" + msg + " 发送完成.....");
                        }
                    } catch (Exception e) {
                        MXLog.e("mx_app_warning", e);
                    }
                }
            }).start();
            // Records the dispatch time so the heartbeat skips its next tick, e.g. a log sent 4 s
            // before a tick leaves 4000 < 10000 and no heartbeat goes out.
            sendTime = System.currentTimeMillis();
            isSend = true;
        } else {
            MXLog.w(Tag, "client is closed   " + client.isClosed() + "  ...");
            WFStatusInfoListener wfStatusInfoListener = WFSyncManager.getInstance().getWfStatusInfoListener();
            if (wfStatusInfoListener != null) {
                wfStatusInfoListener.printLog("client is closed ？   " + client.isClosed() + "  ...");
            }
        }

        return isSend;
    }

    private Runnable mHeartBeatRunnable = new Runnable() {

        @Override
        public void run() {

            // A heartbeat is sent only when nothing was sent for at least HEART_BEAT_RATE;
            // otherwise the tick just reschedules.
            if (System.currentTimeMillis() - sendTime >= HEART_BEAT_RATE) {


                MXLog.w(Tag, "WebSocket心跳发送.....");
                WFStatusInfoListener wfStatusInfoListener = WFSyncManager.getInstance().getWfStatusInfoListener();
                if (wfStatusInfoListener != null) {
                    wfStatusInfoListener.printLog("WebSocket心跳发送.....");
                }

                // A false result means no client or a closed client, which starts the reconnect
                // path below.
                boolean isSuccess = sendMsg("{\"command\":4}");//心跳包
                if (!isSuccess) {

                    if (wfStatusInfoListener != null) {
                        wfStatusInfoListener.reconnect();
                    }


                    failCount++;
                    MXLog.w(Tag, "心跳断开.....");
                    if (wfStatusInfoListener != null) {
                        wfStatusInfoListener.printLog("心跳断开.....");
                    }
                    // Drops the pending heartbeat and closes the old client before a new thread
                    // creates a fresh client and schedules its own heartbeat.
                    mHandle.removeCallbacks(mHeartBeatRunnable);
                    releaseLastSocket(mWeakClient);
                    MXLog.w(Tag, "WebSocket重新连接.....");
                    if (wfStatusInfoListener != null) {
                        wfStatusInfoListener.printLog("WebSocket重新连接.....");
                    }
                    // New connection attempts stop after the limit, e.g. failCount 21 skips this
                    // and falls into the shutdown branch below.
                    if (failCount <= CONNECT_FAIL_MAX_COUNT) {
                        new InitSocketThread().start();
                    }
                } else {
                    failCount = 0;
                }
            }
            // Past the limit the error goes to the listener registered in WFSyncManager, and the
            // heartbeat and socket are torn down with no further rescheduling.
            if (failCount > CONNECT_FAIL_MAX_COUNT) {
                WFSyncListener wfSyncListener = WFSyncManager.getInstance().getWfSyncListener();
                if (wfSyncListener != null) {
                    wfSyncListener.onConnectError();
                }
                mHandle.removeCallbacks(mHeartBeatRunnable);
                releaseLastSocket(mWeakClient);
            } else {
                // Otherwise the tick repeats after one interval.
                mHandle.postDelayed(mHeartBeatRunnable, HEART_BEAT_RATE);
            }
        }
    };


    /**
     * 接收回传的调试消息广播
     */
    class MessageBackReceiver extends BroadcastReceiver {
        public MessageBackReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals("mx_debug_message_action", intent.getAction())) {
                String str = intent.getStringExtra("message");

                // Forwards the broadcast's "message" extra, with this service as the context, only
                // for the "mx_debug_message_action" action; other actions are ignored.
                WFDebugDataHelper.getInstance().handleBackMessage(WebSocketService.this, str);
            }
        }
    }

    boolean isClick = false;


    /**
     * Chooses how to open a synced package from its debug app type: an empty type shows a toast
     * and stops, "APICloud" only shows a notice, "html5" opens the web container, and any other
     * type does nothing.
     */
    private void startPluginApp(String packageId) {
        String type = AppcenterUtils.getDebugAppType(this, packageId);
        MXLog.w(Tag, "启动应用：应用类型：" + type + "...");
        WFStatusInfoListener wfStatusInfoListener = WFSyncManager.getInstance().getWfStatusInfoListener();
        if (wfStatusInfoListener != null) {
            wfStatusInfoListener.printLog("启动应用：应用类型：" + type + "...");
        }

        if (TextUtils.isEmpty(type)) {
            KitCommonUtils.showToast(this, "类型不合法", Toast.LENGTH_SHORT);
            return;
        }

        if ("APICloud".equals(type)) {
            String rootPath = AppcenterUtils.getWebAppDebugRoot();
            KitCommonUtils.showToast(this, "因APICloud有应用克隆的风险，故暂不支持APICloud调试", Toast.LENGTH_SHORT);
        } else if ("html5".equals(type)) {
            // html开发模式
            handleHtml5Debug(packageId);
        }

    }

    /**
     * html开发模式
     *
     * @param packageId 应用包名
     */
    private void handleHtml5Debug(String packageId) {
        // Launches MXWebActivity on the local copy of the package with the debug flag and its
        // plugin config attached.
        Intent intent = new Intent(this, MXWebActivity.class);
        String rootPath = AppcenterUtils.getWebAppDebugRoot();
        AppPluginConfig appPluginConfig = AppcenterUtils.getDebugAppPluginConfig(this, packageId);
        String launchUrl = appPluginConfig.getLaunchUrl();
        if (TextUtils.isEmpty(launchUrl)) {
            // 默认启动url
            launchUrl = "index.html";
        }
        String url = "file://" + rootPath + packageId + File.separator + "www" + File.separator + launchUrl;
        intent.putExtra("debug", true);
        intent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
        intent.putExtra("MXKIT_WEB_LAUNCH_PLUGIN_CONFIG", appPluginConfig);

        MXLog.w(Tag, "开始启动应用...");
        WFStatusInfoListener wfStatusInfoListener = WFSyncManager.getInstance().getWfStatusInfoListener();
        if (wfStatusInfoListener != null) {
            wfStatusInfoListener.printLog("开始启动" + packageId + "应用");
        }

        // NEW_TASK is needed because the activity is started from a service, not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // 启动一个web容器
        startActivity(intent);


    }


    private void initClient() {

        try {
            MXLog.w(Tag, "开始初始化WebSocketClient...");
            WFStatusInfoListener wfStatusInfoListener = WFSyncManager.getInstance().getWfStatusInfoListener();
            if (wfStatusInfoListener != null) {
                wfStatusInfoListener.printLog("开始初始化WebSocketClient...");
            }

            // Without a host or with port 0 no client is made and no heartbeat is scheduled, so
            // the service stays idle.
            if (TextUtils.isEmpty(Constant.SERVER_HOST) || 0 == Constant.SERVER_PORT) {
                return;
            }

            WFDebugWebSocketClient client = new WFDebugWebSocketClient(URI.create("ws://" + Constant.SERVER_HOST + ":" + Constant.SERVER_PORT));
            client.connect();
            mWeakClient = new WeakReference<>(client);
            mIntentFilter = new IntentFilter();
            // Starts the heartbeat one interval after connect is called; this is also how the
            // heartbeat resumes after each reconnect.
            mHandle.postDelayed(mHeartBeatRunnable, HEART_BEAT_RATE);


        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
            MXLog.w(Tag, "初始化WebSocketClient失败...");
            WFStatusInfoListener wfStatusInfoListener = WFSyncManager.getInstance().getWfStatusInfoListener();
            if (wfStatusInfoListener != null) {
                wfStatusInfoListener.printLog("初始化WebSocketClient失败...");
            }

            // Any failure while creating or connecting the client is reported through the listener
            // currently registered with WFSyncManager.
            WFSyncListener wfSyncListener = WFSyncManager.getInstance().getWfSyncListener();
            if (wfSyncListener != null) {
                wfSyncListener.onConnectError();
            }
        }


    }


    /**
     * Runs initClient off the calling thread, both for the first connection and for each heartbeat
     * reconnect.
     */
    class InitSocketThread extends Thread {


        @Override
        public void run() {
            super.run();
            initClient();
        }
    }
}
