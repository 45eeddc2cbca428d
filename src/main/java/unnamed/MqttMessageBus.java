/*
 * Buffers MQTT message cache entries and drains them on one background thread. enqueue appends to
 * a shared list and starts a fixed-delay poll if none is running. Once the databases exist, each
 * poll broadcasts push-type entries after Base64-decoding them, inserts the rest into the database
 * and then sends a notify broadcast. The list and the start and stop checks lock on the class
 * object, and a poll that finds the list empty stops the schedule.
 */
package unnamed;

import android.content.Intent;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.bean.MqttMessageCache;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.utils.ScheduledTask;
import com.welbefen.kit.utils.TaskDebouncer;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MqttMessageBus {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built bus.
     */
    private static volatile MqttMessageBus instance;
    // 初始延迟（毫秒）
    public static final long initialDelayMs = 500L;
    // 延迟时间
    public static final long periodMs = 100L;

    /**
     * Ensures only one schedule is active; stopScheduler clears it so a later enqueue reschedules.
     */
    private volatile boolean running = false;

    // 任务执行器
    private TaskDebouncer taskExecutor;

    private ScheduledExecutorService scheduler;
    /**
     * Shared by reference with handleRunnable and touched only under the class lock.
     */
    private List<MqttMessageCache> pendingMessages;
    private ScheduledFuture<?> scheduledFuture;
    private HandleMqttMsgRunnable handleRunnable;

    private MqttMessageBus() {
        taskExecutor = new TaskDebouncer(2, 0, 1000, true, 3000L);
        scheduler = Executors.newSingleThreadScheduledExecutor();
        pendingMessages = new ArrayList<MqttMessageCache>();
        handleRunnable = new HandleMqttMsgRunnable(pendingMessages);
    }

    public static MqttMessageBus getInstance() {
        if (instance == null) {
            synchronized (MqttMessageBus.class) {
                if (instance == null) {
                    instance = new MqttMessageBus();
                }
            }
        }

        return instance;
    }

    /**
     * An empty list, for example a batch that was all push entries, still goes through the insert
     * and the notification; only null is skipped.
     */
    private void saveMessages(List<MqttMessageCache> mqttMessageCacheList) {
        if (null == mqttMessageCacheList) {
            return;
        }
        MXLog.log("mxmqttmsg", "[MqttMsgTransportBus] [handleMqttMsg] start insert DB ");

        DatabaseHelper.insertAll(ContextProvider.getContext(), "mqtt_message_cache_list", null,
                mqttMessageCacheList);

        MXLog.log("mxmqttmsg", "[MqttMsgTransportBus] [handleMqttMsg] end insert DB ");

        notifyPushReceived();
    }

    /**
     * Hands the broadcast to taskExecutor instead of sending it on the polling thread; a failed
     * send is logged.
     */
    private void notifyPushReceived() {
        ScheduledTask bgt = new ScheduledTask("mqttMsg", ContextProvider.getContext()) {

            @Override
            public void run() {
                try {
                    Intent ii = new Intent();
                    ii.setAction("com.welbefen.push_msg_notify");
                    ContextProvider.getContext().sendBroadcast(ii);
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }

            }
        };

        taskExecutor.submit(bgt);
    }

    private void startScheduler() {
        try {
            if (running) return;
            // The first poll runs 500 ms after scheduling, and each later one 100 ms after the
            // previous run ends, so a 30 ms run gives polls about 130 ms apart.
            scheduledFuture = scheduler.scheduleWithFixedDelay(handleRunnable, initialDelayMs, periodMs, TimeUnit.MILLISECONDS);
            running = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The lock keeps the add from interleaving with a drain and makes the running check atomic
     * across enqueues.
     */
    public void enqueue(MqttMessageCache message) {
        synchronized (MqttMessageBus.class) {
            pendingMessages.add(message);
            startScheduler();
        }
    }

    public void stopScheduler() {
        try {
            if (scheduledFuture != null) {
                scheduledFuture.cancel(true);
                scheduledFuture = null;
            }
            // Reset even when no future existed, so the next enqueue always reschedules.
            running = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static class HandleMqttMsgRunnable implements Runnable {
        private List<MqttMessageCache> messages;

        public HandleMqttMsgRunnable(List<MqttMessageCache> messages) {
            this.messages = messages;
        }

        @Override
        public void run() {
            // Returns before touching the list, so queued entries wait for the next poll while the
            // schedule keeps running.
            if (!KitCommonUtils.hasAllDatabases()) {
                MXLog.log("mxmqttmsg", "[MqttMsgTransportBus] msg arrived but db not ready");
                return;
            }

            synchronized (MqttMessageBus.class) {
                if (null == this.messages || this.messages.isEmpty()) {
                    MXLog.log("mxmqttmsg", "[MqttMsgTransportBus] msg list is null or empty");
                    // An idle bus keeps no timer; the next enqueue restarts it.
                    MqttMessageBus.getInstance().stopScheduler();
                    return;
                }
            }

            MXLog.log("mxmqttmsg", "[MXMC] [HandleMqttMsgRunnable], start run");
            List<MqttMessageCache> messageList = new ArrayList<>();
            MqttMessageCache mqttMessageCache;

            synchronized (MqttMessageBus.class) {
                for (int i = 0; i < this.messages.size(); i++) {

                    mqttMessageCache = this.messages.get(i);

                    if (null == mqttMessageCache) {
                        continue;
                    }

                    JSONObject messageBody = mqttMessageCache.getMqBody();

                    String message = mqttMessageCache.getMsgContent();
                    String customId = mqttMessageCache.getMsgCustomId();

                    MXLog.log("mxmqttmsg", "[MXMC] [HandleMqttMsgRunnable], transfer message， custom id is " + customId);

                    // Push entries are never stored, only rebroadcast, and only when their data
                    // decodes to non-empty text.
                    if (null != messageBody && "push".equals(messageBody.getString("type"))) {
                        MXLog.log("mxmessage", "[push]  outside msg!");
                        MXLog.log("mxmqttmsg", "[push]  outside msg! custom id is " + customId);
                        String dataContent = messageBody.getString("data");
                        String tempContent = null;
                        try {
                            // Any decoding exception, such as malformed Base64 or a missing data
                            // field, is logged and leaves tempContent null.
                            tempContent = new String(Base64.decode(dataContent, Base64.NO_WRAP));
                        } catch (Exception e) {
                            MXLog.log("mxmqttmsg", "[MXMC] base64 error {} ", e);
                        }

                        if (null != tempContent && !"".equals(tempContent)) {
                            // 仅当base64转码成功时，发广播
                            Intent intent = new Intent();
                            intent.setAction("com.welbefen.kit.outside.push.message");
                            intent.putExtra("outside_push_message_key", tempContent);
                            intent.putExtra("outside_push_message_body_key", message);
                            try {
                                // Only receivers holding the app's signature permission get it; a
                                // failed send is logged and the loop moves on.
                                ContextProvider.getContext().sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
                            } catch (Exception e) {
                                MXLog.e("mx_app_warning", e);
                            }
                        }

                    } else {
                        messageList.add(mqttMessageCache);
                    }
                }

                // Cleared under the same lock as the copy, so each entry is handled once,
                // including dropped nulls and undecodable pushes.
                this.messages.clear();
            }

            try {
                // Runs outside the lock so database work doesn't block enqueue; a failure is
                // logged and the batch is not retried.
                MqttMessageBus.getInstance().saveMessages(messageList);
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            }
        }
    }
}
