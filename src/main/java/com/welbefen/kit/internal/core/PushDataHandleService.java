/*
 * A foreground service that drains the mqtt_message_cache_list table and hands each stored JSON
 * message to MessageDispatcher. startHandleData and startClearCache start it with an intent extra.
 * handleIntent then either stops at once (clearCache) or, when a user is signed in, queues a drain
 * task on a single-thread executor. The task reads every cached row, dispatches the rows in order,
 * deletes the ids it read, and repeats until a query returns no rows. It then stops the service.
 */
package com.welbefen.kit.internal.core;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.helper.NotificationChannelHelper;
import com.welbefen.kit.internal.common.bean.MqttMessageCache;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import unnamed.CacheManager;
import unnamed.DatabaseHelper;
import unnamed.MessageDispatcher;

public class PushDataHandleService extends Service {
    private static final int NOTIFICATION_ID = 1006;

    private UserAccount account;

    /**
     * With a single thread, drain tasks run one after another and never overlap on the table.
     */
    private Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Only read and written inside startProcessing and its task. It is set on the executor thread,
     * so it turns true only once a queued task actually begins.
     */
    private boolean processing = false;

    private void startProcessing() {
        if (processing) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Marks the drain as running, so a new handleData intent that arrives meanwhile
                // returns early instead of queuing a second task.
                processing = true;
                // Keep draining the cache table until a query returns no rows
                while (processCacheBatch()) {
                }
                processing = false;
                // Stops the service only after the table has been found empty or the query cursor
                // was null.
                stopSelfNow();
            }
        });
    }

    /**
     * Dispatches in table order. A null entry, empty content or unparsable JSON is skipped, and
     * empty or unparsable content also stops the service. The caller still deletes every id it read.
     */
    private void dispatchMessages(List<MqttMessageCache> msgs) {
        if (msgs == null || msgs.isEmpty()) {
            return;
        }

        for (MqttMessageCache mqttMessageCache : msgs) {
            if (mqttMessageCache == null) {
                continue;
            }
            String dataStr = mqttMessageCache.getMsgContent();
            String customId = mqttMessageCache.getMsgCustomId();
            if (dataStr == null || "".equals(dataStr)) {
                MXLog.log("mxpush", "[PD] string jsonData is null");
                MXLog.log("mxmessage", "[push]  PushDataHandleService receive  error jsonData!!");
                MXLog.log("mxmqttmsg", "[PD] string jsonData is null, custom id is " + customId);
                stopSelfNow();
                continue;
            } else {
                JSONObject jsonData = null;
                try {
                    jsonData = JSON.parseObject(dataStr);
                } catch (JSONException e) {
                    MXLog.log("mxmqttmsg", "[PD] jsonData parse failed, custom id is " + customId);
                }
                if (jsonData == null) {
                    MXLog.log("mxpush", "[PD] jsonData parse json is null");
                    MXLog.log("mxmessage", "[push]  PushDataHandleService receive  error jsonData!!!");
                    MXLog.log("mxmqttmsg", "[PD] jsonData parse json is null, custom id is " + customId);
                    stopSelfNow();
                    continue;
                }

                // A message with no "type" field yields null here. TextUtils.equals then gives
                // false, so such a message skips the extra log and is still dispatched.
                String type = jsonData.getString("type");
                MXLog.log("mxpush", "[PD] receive msg type {}", type);
                MXLog.log("mxmessage", "[PD] PushDataHandleService receive msg type {}", type);
                MXLog.log("mxmqttmsg", "[PD] PushDataHandleService receive msg type is " + type + ", custom id is " + customId);
                if (TextUtils.equals(type, "private_message")) {
                    // Assumes a private_message payload has a "data" object, whose id and seq are
                    // read only for the log line.
                    JSONObject json = jsonData.getJSONObject("data");
                    MXLog.log("mxmqttmsg", "[PD] PushDataHandleService receive conversation msg type is " + type + ", message_id is " + json.getIntValue("id") + ", message sqe is " + json.getIntValue("seq") + ", custom id is " + customId);
                }
                // The finish callback is empty, so this loop does not wait for dispatch to
                // complete before moving on to the next message.
                MessageDispatcher.getInstance().dispatch(this, jsonData, new MessageDispatcher.FinishCallback() {
                    @Override
                    public void onFinish() {
                    }

                });
            }
        }
    }

    /**
     * Returns true after a non-empty batch has been dispatched and deleted, and false when the
     * cursor is null or the table is empty. That result is what ends the while loop in
     * startProcessing.
     */
    private boolean processCacheBatch() {
        Cursor cursor = null;
        MXLog.log("mxmqttmsg", "[PD] start query DB result");
        try {
            String sql = "SELECT * FROM mqtt_message_cache_list";
            cursor = DatabaseHelper.rawQuery(ContextProvider.getContext(), sql);
            if (cursor == null) {
                MXLog.log("mxmqttmsg", "[PD] query DB result cursor is null");
                return false;
            }

            List<MqttMessageCache> msgs = new ArrayList<>();
            StringBuffer msgIds = new StringBuffer();
            // Reads every row in the table as one batch. The row ids are collected for the delete
            // that follows dispatch.
            while (cursor.moveToNext()) {
                MqttMessageCache msgCache = new MqttMessageCache();
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String dataStr = cursor.getString(cursor.getColumnIndex("msg_content"));
                String customId = cursor.getString(cursor.getColumnIndex("custom_id"));
                msgCache.setId(id);
                msgCache.setMsgContent(dataStr);
                msgCache.setMsgCustomId(customId);
                msgs.add(msgCache);
                // Adds a comma before every id except the first, so ids 3, 4 and 7 give "3,4,7"
                // and the delete becomes "... WHERE id in (3,4,7)".
                if (!cursor.isFirst()){
                    msgIds.append(",");
                }
                msgIds.append(String.valueOf(id));
            }
            MXLog.log("mxmqttmsg", "[PD] query DB result size is " + msgs.size());

            // The empty check comes before the delete, so an empty id list never produces the
            // statement "id in ()".
            if (msgs.isEmpty()) {
                return false;
            }

            dispatchMessages(msgs);
            MXLog.log("mxmqttmsg", "[PD] delete DB ids is " + msgIds.toString());
            // Deletes exactly the ids read in this batch. A row inserted after the query stays in
            // the table for the next loop pass.
            String deleteSql = "DELETE FROM mqtt_message_cache_list WHERE id in (" + msgIds.toString() +")";
            MXLog.log("mxmqttmsg", "[PD] delete DB result is " + DatabaseHelper.execSql(ContextProvider.getContext(), deleteSql));
            return true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * needClearImData is not read here. The intent only carries clearCache, which makes
     * handleIntent stop the service.
     */
    public static void startClearCache(Context context, boolean needClearImData) {
        Intent clearCacheIntent = new Intent(context, PushDataHandleService.class);
        clearCacheIntent.putExtra("clearCache", true);
        // On Android O and later a background start must use startForegroundService. onCreate then
        // calls startForeground to meet that contract.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(clearCacheIntent);
        } else {
            context.startService(clearCacheIntent);
        }
    }

    public static void startHandleData(Context context) {
        Intent clearCacheIntent = new Intent(context, PushDataHandleService.class);
        // Lets the intent reach the app even when it is in the stopped state.
        clearCacheIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        clearCacheIntent.putExtra("handleData", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(clearCacheIntent);
        } else {
            context.startService(clearCacheIntent);
        }
    }

    private void stopSelfNow() {
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void handleIntent(Intent intent, int startId) {
        MXLog.i("PushDataHandleService", "handleIntent");
        // clearCache is checked first, so an intent that carries both extras only stops the
        // service.
        if (intent.getBooleanExtra("clearCache", false)) {
            stopSelfNow();
            return;
        }
        if (intent.getBooleanExtra("handleData", false)) {
            // Re-reads the user on every intent, because the account may have changed since
            // onCreate ran.
            account = CacheManager.getInstance().getCurrentUser();
            if (account == null) {
                stopSelfNow();
                return;
            }
            startProcessing();
        }
    }

    @Override
    public void onCreate() {
        // Enters the foreground before anything else. This happens even when there is no user and
        // the service stops right after.
        Notification notification = NotificationChannelHelper.createNotification(PushDataHandleService.this, "channel_id_pushdatahandle", "channel_name_pushdatahandle");
        startForeground(NOTIFICATION_ID, notification);
        MXLog.i("PushDataHandleService", "onCreate");
        account = CacheManager.getInstance().getCurrentUser();
        if (account == null) {
            stopSelfNow();
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MXLog.i("PushDataHandleService", "onStartCommand");
        handleIntent(intent, startId);
        // START_REDELIVER_INTENT asks the system to restart the service with the same intent if
        // the process is killed before the service stops.
        return START_REDELIVER_INTENT;
    }

}
