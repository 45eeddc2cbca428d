/*
 * Keeps one MQTT push connection for the kit and turns what arrives on it into queued messages and
 * status updates. init stores the context and creates an MXMqttAsyncClient; connect then builds
 * the connect options (TLS trust, plus a SOCKS tunnel socket when VPN is on), connects, and
 * subscribes to the given topics once the connect succeeds. The nested ClientCallback forwards
 * paho's events to onConnectComplete, onConnectionLost and onMessageArrived. Incoming messages are
 * filtered and handed to MqttMessageBus. Connection progress is saved as status values in
 * MXPreferenceEngine and reported to an optional Handler. The client field is shared under LOCK,
 * and init must run before connect.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.helper.HttpLogHelper;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.assist.EventRecordHelper;
import com.welbefen.kit.internal.common.assist.HttpsTrustManager;
import com.welbefen.kit.internal.common.bean.MqttMessageCache;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.MqttPushStarter;
import com.welbefen.kit.internal.core.PushToolService;
import com.welbefen.kit.internal.core.proxy.ISocksSocket;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * A lazily created singleton with at most one paho client at a time: createClient sets the client
 * field and closeClient sets it back to null.
 */
public class MqttClientManager {

    /**
     * Values for Message.what sent to the registered handler: success from the connect listener,
     * failed from the connect error paths, lost from onConnectionLost.
     */
    public static final int MSG_CONNECT_SUCCESS = 1001;
    public static final int MSG_CONNECT_FAILED = 1004;
    public static final int MSG_CONNECTION_LOST = 1005;
    /**
     * Reasons put in msg.obj of MSG_CONNECT_FAILED as boxed Integers; handleConnectException and
     * the connect error paths choose them.
     */
    public static final int REASON_CA_ERROR = 1;
    public static final int REASON_UNKNOWN = 2;
    public static final int REASON_CLOSED_OR_KICKED = 3;

    /**
     * Compared with MqttException.getReasonCode() in handleConnectException; a match is reported
     * as REASON_CLOSED_OR_KICKED rather than REASON_UNKNOWN.
     */
    private static final int REASON_CODE_KICKED = 4;
    /**
     * 10 * 60 * 1000 = 600000 ms. An automatic reconnect that comes longer than this after the
     * recorded loss time forces a service restart instead of a resubscribe.
     */
    private static final long RECONNECT_WINDOW_MS = 10 * 60 * 1000;
    private static final String LOG_TAG = "PushConnectService";
    public static final String CHECK_TUNNEL_ACTION = "mx_mqtt_check_tunnel_action";
    private static MqttClientManager instance = null;
    /**
     * Monitor that guards reads and swaps of mqttClient in the status queries, connect,
     * closeClient and disconnectAndClear.
     */
    private static Object LOCK = new Object();
    /**
     * Shared across the process; created as a daemon timer (true), so its single worker thread
     * does not keep the JVM alive, and it runs every reconnect check in order.
     */
    private static Timer reconnectTimer = new Timer(true);
    /**
     * Null before createClient and after closeClient; the methods that use it return early or
     * report success on null.
     */
    private MXMqttAsyncClient mqttClient = null;
    private Context context;
    private Handler handler = null;
    /**
     * Set by connect before anything else, then used by parseMessage to accept topics and by
     * onConnectComplete to resubscribe after an automatic reconnect.
     */
    private String[] topics = null;
    private int[] subscribeQos;
    /**
     * The most recently scheduled fallback check from onConnectionLost; onConnectComplete cancels
     * it.
     */
    private TimerTask reconnectTask = null;
    /**
     * state and callbackTag are only stored and returned for callers; no logic in this class reads
     * them.
     */
    private int state = -1;
    private String callbackTag = null;
    /**
     * Only read and written through getTunnelPort and setTunnelPort; configureVpnSocket takes its
     * port from preferences instead.
     */
    private int tunnelPort;


    /**
     * Walks exactly two levels of cause, MqttException to SSLHandshakeException to
     * CertificateException, and returns true only when that last message contains "Not a CA
     * certificate". An empty message, any other exception type at either level, or no cause all
     * give false.
     */
    public static boolean isCaCertificateError(MqttException e) {
        Throwable cause = e.getCause();
        if (cause != null && cause instanceof SSLHandshakeException) {
            cause = cause.getCause();
            if (cause instanceof CertificateException) {
                String causeMessage = cause.getMessage();
                if (TextUtils.isEmpty(causeMessage) ||
                        !causeMessage.contains("Not a CA certificate")) {
                    return false;
                }
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * A user counts as present when the stored user token is non-null; an empty token still
     * counts.
     */
    private static synchronized boolean hasCurrentUser(Context context) {
        return MXPreferenceEngine.getInstance(context).getUserToken() != null;
    }

    /**
     * Compares the live client's hashCode with the hash saved in shared preferences and returns
     * true when they differ, so a stored hash from an earlier client object reads as a duplicate.
     */
    private boolean isDuplicateClient() {
        MXLog.log("mxpush", "[MXMC][isDupClientExist]");
        int lastClientHash = MXSharePreferenceEngine.getMqttClientHash(context);
        int clientHash = mqttClient.hashCode();
        MXLog.log("mxpush", "[MXMC][isDupClientExist] clientHash is {} and lastClientHash is{}", clientHash, lastClientHash);
        return clientHash != lastClientHash;
    }

    /**
     * The only condition checked is that a user token exists; the overload isReadyToMqttConnect
     * delegates here.
     */
    public static synchronized boolean isReadyToConnect(Context context) {
        if (!hasCurrentUser(context)) {
            MXLog.log("mxpush", "[MXMC][isReadyToMqttConnect]isReadyToMqttConnect is false as currentUser not exist");
            return false;
        }
        return true;
    }

    /**
     * Runs on paho's callback thread for each delivered message. It parses, then applies
     * type-specific drop rules, and finally enqueues whatever is left. The random 15-character
     * custom id only ties the log lines of one message together.
     */
    private void onMessageArrived(String topic, MqttMessage message) {

        MXLog.log("mxpush", "[MXMC] [messageArrived]");
        String customId = KitCommonUtils.generateRandomKey(15);
        MXLog.log("mxmqttmsg", "[MXMQTTClient] receive msg, custom id is " + customId);

        // Null means either the topic is not one of the subscribed topics or the payload did not
        // parse as JSON; nothing is enqueued in either case.
        JSONObject msgBody = this.parseMessage(topic, message, customId);
        if (msgBody == null) {
            return;
        }

        String type = msgBody.getString("type");

        // For "push" the data field holds Base64 text, decoded with NO_WRAP and the platform
        // default charset. The broadcast is limited to receivers that hold the app signature
        // permission. This branch does not return, so the message is also enqueued below.
        if ("push".equals(type)) {
            MXLog.log("mxmessage", "[push]  outside msg!");
            MXLog.log("mxmqttmsg", "[push]  outside msg! custom id is " + customId);

            String messageBase64 = msgBody.getString("data");
            String message7e = null;
            try {
                // A decode failure is only printed, leaving message7e null; no broadcast is sent
                // but the message still reaches the queue.
                byte[] bytes = android.util.Base64.decode(messageBase64, android.util.Base64.NO_WRAP);

                message7e = new String(bytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(message7e)) {
                Intent intent = new Intent();
                intent.setAction("com.welbefen.kit.outside.push.message");
                intent.putExtra("outside_push_message_key", message7e);
                intent.putExtra("outside_push_message_body_key", msgBody.toString());
                context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
            }

        } else if ("private_message".equals(type)) {
            // data must be an object here; getIntValue yields 0 for missing seq or
            // conversation_id, which then takes part in the checks below.
            JSONObject data = msgBody.getJSONObject("data");
            int seq = data.getIntValue("seq");
            int conversationId = data.getIntValue("conversation_id");
            //检查message seq是否大于 lastmsgsqe 800
            UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
            // Without a current user a private message is dropped entirely, not queued.
            if (userAccount == null) {
                return;
            }
            MXPreferenceEngine preference = MXPreferenceEngine.getInstance(ContextProvider.getContext());
            int[] msgSqe = preference.getConversationLastMessageInfo(userAccount);
            // Index 1 of the stored last-message info is taken as the last known sequence number.
            int lastMsgSqe = msgSqe[1];
            MXLog.log("mxmqttmsg", "[push] last msg sqe is " + lastMsgSqe);
            // Drops messages far behind the stored sequence. Example: last 1000, seq 150 gives 850
            // > 800, dropped; seq 200 gives exactly 800, kept. Newer messages give a negative
            // difference and are always kept.
            if ((lastMsgSqe - seq) > 800) {
                MXLog.log("mxmqttmsg", "[push] arrived msg compare last msg is more than 800, throw away, last msg sqe is "
                        + lastMsgSqe + ", custom id is " + customId);
                return;
            }

            // The conversation is looked up by id under the current identity; a missing
            // conversation skips the deleted-conversation check.
            Conversation conversation = ChatDatabase.getInstance(ContextProvider.getContext()).getConversation(conversationId, userAccount.getCurrentIdentity().getId());
            if (conversation != null) {
                MXLog.log("mxmqttmsg", "[MXMQTTClient][push](WARNING!!!) arrived msg seq {} is greater than local seq {} ", seq, conversation.getLast_msg_seq());
                // For a deleted conversation only messages newer than its last sequence pass.
                // Example: last_msg_seq 50 drops seq 50 and below and keeps 51. The warning above
                // is logged for any found conversation, whatever the comparison.
                if (conversation.isDeleteType() && seq <= conversation.getLast_msg_seq()) {
                    MXLog.log("mxmqttmsg", "[MXMQTTClient][push](WARNING!!!) arrived msg conversation has delete and message not new");
                    return;
                }
            }
        }

        // Every message that gets past the filters, of any type, is wrapped with its raw payload
        // string, parsed body and custom id; id -1 marks it as not yet stored.
        MqttMessageCache cache = new MqttMessageCache();
        cache.setMsgCustomId(customId);
        cache.setMsgContent(message.toString());
        cache.setMqBody(msgBody);
        cache.setId(-1);

        // Processing continues on MqttMessageBus; this method does not wait for it.
        MqttMessageBus.getInstance().enqueue(cache);

        MXLog.log("mxmqttmsg", "[MXMQTTClient] [messageArrived] execute complete, custom id is " + customId);
    }

    /**
     * Only an exact match against the topics given to connect is accepted. A parse exception and a
     * null parse result both return null, and so does an unknown topic, which is logged with its
     * body.
     */
    private JSONObject parseMessage(String topic, MqttMessage message, String customId) {

        JSONObject msgBody = null;
        boolean isAllowedMqTopic = Arrays.asList(topics).contains(topic);
        if (isAllowedMqTopic) {
            MXLog.log("mxmessage", "[MXMQTTClient] [push] messageArrived----");
            MXLog.log("mxmqttprocess", "[MXMQTTClient] [push] messageArrived----");
            String messageInfo = message.toString();
            HttpLogHelper.logDebug(LOG_TAG, "[MXMQTTClient] messageArrived---------- " + messageInfo);

            try {
                msgBody = JSON.parseObject(messageInfo);
            } catch (Exception e) {
                String json_error = "[MXMQTTClient] error_json============>" + messageInfo;
                MXLog.log("mxmessage", "[MXMQTTClient] [push]  msg parse error {}", e);
                msgBody = null;
            }
            if (msgBody == null) {
                MXLog.log("mxmessage", "[MXMQTTClient] [push]  json of msg is null ");
                MXLog.log("mxmqttmsg", "[MXMQTTClient] [push]  json of msg is null, custom id is " + customId);
                return null;
            }
        } else {
            MXLog.log("mxmessage", "[MXMQTTClient] [push] wrong msg Arrived!");
            MXLog.log("mxmqttmsg", "[MXMQTTClient] [push] wrong msg Arrived!, custom id is " + customId);
            if (message != null) {
                MXLog.log("mxpush", "[MXMQTTClient] [MXMC] wrong  msg body {}", message.toString());
            }
        }
        return msgBody;
    }

    /**
     * Cancelling stops a task that has not run yet; clearing the field keeps a later cancel from
     * acting on a finished task.
     */
    private void cancelReconnectTask() {
        MXLog.log("mxmqttprocess", "MXMQTTClient remove check mqtt connect runnable ...");
        if (reconnectTask != null) {
            reconnectTask.cancel();
            reconnectTask = null;
        }
    }

    private void configureVpnSocket(Context context, MqttConnectOptions opts) throws Exception {
        if (!MXKit.getInstance().getKitConfiguration().isVpnEnable(context)) {
            return;
        }
        ISocksSocket socksSocket = MXKit.getInstance().getSocksSocket();
        if (socksSocket != null) {
            Socket socket = socksSocket.getSocksSocket();
            Log.e("mxmqttprocess", socket == null ? "MXKit get socket is null" : "MXKit get socket is not null");
            opts.setSocketFactory(new TunnelSocketFactory(socket));
        } else {
            int port = MXPreferenceEngine.getInstance(context).getTunnelPort();
            String authKey = MXPreferenceEngine.getInstance(context).getTunnelToken();
            String userName = MXPreferenceEngine.getInstance(context).getTunnelSocks5UserName();
            Log.e("mxmqttprocess", "DB store socks port is " + port);
            if (port > 0) {
                if (TextUtils.isEmpty(authKey)) {
                    try {
                        Socks5Proxy socketPoxy = new Socks5Proxy("127.0.0.1", port,
                                new com.welbefen.kit.internal.core.socket.sockslib.common.NoAuthenticationRequiredMethod());
                        Socket socket = new SocksSocketAdapter(socketPoxy);
                        opts.setSocketFactory(new TunnelSocketFactory(socket));
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    try {
                        InetSocketAddress addr = new InetSocketAddress("127.0.0.1", port);

                        Socks5Proxy socketPoxy;
                        socketPoxy = new Socks5Proxy(addr, TextUtils.isEmpty(userName) ? "anything" : userName, authKey);
                        Socket socket = new SocksSocketAdapter(socketPoxy);
                        opts.setSocketFactory(new TunnelSocketFactory(socket));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Socket socket = new Socket();
                opts.setSocketFactory(new TunnelSocketFactory(socket));
            }
        }
    }

    /**
     * A stored loss time of 0 means no loss is recorded; a first connect clears it to 0. Example:
     * loss at T and reconnect at T + 9 min gives 540000 ≤ 600000, so false; at T + 11 min, 660000
     * gives true. Exactly 600000 still returns false.
     */
    private boolean isReconnectTimeout() {
        long lastLostTimeStmap = MXPreferenceEngine.getInstance(context).getMqttConnectLostTimeStmap();
        MXLog.log("mxmqttprocess", "MXMQTTClient mqtt reconnect complete, last lost time is " + lastLostTimeStmap);
        if (lastLostTimeStmap == 0) {
            return false;
        }
        long currentTimestmap = System.currentTimeMillis();
        long deltaTime = currentTimestmap - lastLostTimeStmap;

        MXLog.log("mxmqttprocess", "MXMQTTClient mqtt reconnect complete, current time is " + currentTimestmap + ", diff time is " + deltaTime);

        if (deltaTime <= RECONNECT_WINDOW_MS) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only acts in VPN mode with a client and options present. A factory that is not a
     * TunnelSocketFactory counts as having no socket and is rebuilt. configureVpnSocket then
     * replaces the factory on the same options object the client returned.
     */
    private void checkSocket() throws Exception{
        if (!MXKit.getInstance().getKitConfiguration().isVpnEnable(ContextProvider.getContext())) {
            return;
        }

        // A local copy keeps the checks below on one client even if another thread clears the
        // field meanwhile.
        MXMqttAsyncClient client = mqttClient;
        if (client == null) {
            return;
        }

        MqttConnectOptions options = client.getMqttConnectOptions();
        if (options == null) {
            return;
        }

        // A socket counts as usable when it exists and is not closed. A missing socket, a closed
        // socket or a throwing call rebuilds it.
        boolean isVaild = false;
        Socket socket = options.getSocketFactory() instanceof TunnelSocketFactory ? ((TunnelSocketFactory) options.getSocketFactory()).getSocket() : null;
        if (socket != null) {
            try {
                isVaild = !socket.isClosed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!isVaild) {
            configureVpnSocket(ContextProvider.getContext(), options);
            return;
        }

    }

    /**
     * paho calls this for the first connect and for each automatic reconnect. Being connected
     * makes the pending fallback check pointless, so it is cancelled first. A reconnect inside the
     * window resubscribes with the stored topics and QoS; a first connect only clears the loss
     * time, because the connect listener does that subscribe.
     */
    private void onConnectComplete(boolean reconnect, String serverURI) {
        MXLog.log("mxmqttprocess", "[MXMQTTClient] connectComplete reconnect is {}", reconnect);
        cancelReconnectTask();
        MXPreferenceEngine.getInstance(context).saveMqttConnectStatus(Constant.MenuIds.menu_item_first);
        if (reconnect) {
            boolean isReconnectTimeout = isReconnectTimeout();
            if (isReconnectTimeout) {
                // A reconnect after a loss older than the window asks PushToolService for a forced
                // start and returns without resubscribing.
                PushToolService.sendForceStartTask(context);
                return;
            }
            try {
                subscribe(topics, subscribeQos);
            } catch (MqttException e) {
                MXPreferenceEngine.getInstance(context).saveMqttConnectStatus(Constant.MenuIds.menu_item_fourth);
                MXLog.log("mxmqttprocess", "[MXMQTTClient] subscribe occur MqttException, exception is {}", e);
            }
        } else {
            MXPreferenceEngine.getInstance(context).saveMqttConnectLostTimeStmap(0);
        }
    }

    /**
     * Order matters: the tunnel socket is checked or rebuilt first, then the lost status and loss
     * time are saved, a fallback check is scheduled, and finally the handler is told.
     */
    private void onConnectionLost(Throwable throwable) {
        MXLog.log("mxmqttprocess", "[MXMQTTClient][connectionLost]");
        MXLog.log("mxpush", "[MXMQTTClient][connectionLost]");
        try {
            checkSocket();
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.log("mxmqttprocess", "[MXMQTTClient][connectionLost] check mqtt socket exception, {}", e);
        }
        MXPreferenceEngine.getInstance(context).saveMqttConnectStatus(Constant.MenuIds.menu_item_third);
        MXPreferenceEngine.getInstance(context).saveMqttConnectLostTimeStmap(System.currentTimeMillis());
        // The delay comes from a string resource read by name. A missing, empty or unparsable
        // value, or "0", falls back to 2 * 60 * 1000 = 120000 ms; "30000" gives 30 seconds.
        String configIntervalTimeStr = ResourceUtils.getStringByName(ContextProvider.getContext(), "mx_mqtt_lost_reconnect_interval_time");
        long configIntervalTime = 0; // millis
        if (!TextUtils.isEmpty(configIntervalTimeStr)) {
            try {
                configIntervalTime = Long.parseLong(configIntervalTimeStr);
            } catch (Exception e) {
                MXLog.log("mxmqttprocess", "[MXMQTTClient] parse configIntervalTime error {} ", e);
            }
        }
        if (configIntervalTime == 0) {
            configIntervalTime = 2 * 60 * 1000;
        }
        MXLog.log("mxmqttprocess", "[MXMQTTClient] connectionLost, create TimerTask delay time is " + configIntervalTime);

        try {
            // When it runs, the task does nothing if the client is connected by then, for example
            // through paho's automatic reconnect; otherwise it asks PushToolService to start
            // again.
            reconnectTask = new TimerTask() {
                @Override
                public void run() {
                    MXLog.log("mxmqttprocess", "[MXMQTTClient] connectionLost check result is not connected ?????????");
                    if (mqttClient != null && mqttClient.isConnected()) {
                        return;
                    }
                    PushToolService.sendStartTask(context);
                }
            };
            // A negative delay, e.g. a resource of "-5", makes schedule throw; this is logged and
            // no fallback check is set.
            reconnectTimer.schedule(reconnectTask, configIntervalTime);
        } catch (Exception e) {
            MXLog.log("mxmqttprocess", "[MXMQTTClient] connectionLost, Timer schedule error, {}", e);
        }

        // The cast requires an MqttException; any other Throwable throws ClassCastException here,
        // after the task was scheduled and before the handler is notified.
        MqttException ex = (MqttException) throwable;
        MXLog.log("mxmqttprocess", "[MXMQTTClient] [connectionLos]code is {} and cause is {}", ex.getReasonCode(), ex.getCause());
        MXLog.log("mxpush", "[MXMQTTClient] [connectionLos]code is {} and cause is {}", ex.getReasonCode(), ex.getCause());
        if (handler != null) {
            handler.sendEmptyMessage(MSG_CONNECTION_LOST);
        }
    }

    /**
     * cleanSession false asks the broker for a persistent session, which keeps subscriptions and
     * queued QoS>0 messages across reconnects. The user name is fixed and the password comes from
     * the caller, so a null mqttPwd throws here. The password is logged only as a mask.
     */
    private MqttConnectOptions buildConnectOptions(Context context, String mqttPwd, boolean isHttps) throws Exception {
        MqttConnectOptions opts = new MqttConnectOptions();
        opts.setCleanSession(false);
        opts.setUserName("mobile");
        //设置自动重连
        opts.setAutomaticReconnect(true);
        opts.setPassword(mqttPwd.toCharArray());
        MXLog.log("mxpush", "[PC]MQTT PWD:{}", "******");
        MXLog.log("mxmqttprocess", "[PC]MQTT PWD:{}", "******");
        // The TLS socket factory is set first; with VPN on, the tunnel socket's factory replaces it.
        // A tcp:// broker takes plain sockets (paho refuses a TLS factory for it).
        if (mqttClient == null || !mqttClient.getServerURI().startsWith("tcp://")) {
            opts.setSocketFactory(getSocketFactory(context, isHttps));
        }
        configureVpnSocket(context, opts);
        //设置自动重连
        opts.setAutomaticReconnect(true);
        return opts;
    }

    /**
     * Double-checked lazy creation; the constructor does no work, so the instance is usable only
     * after init.
     */
    public static MqttClientManager getInstance() {
        if (instance == null) {
            synchronized (MqttClientManager.class) {
                if (instance == null) {
                    instance = new MqttClientManager();
                }
            }
        }
        return instance;
    }

    /**
     * Pins the protocol to TLSv1.2 and uses the trust managers from createTrustManagers. Null key
     * managers and a null random source leave those choices to the installed provider defaults.
     */
    private SSLSocketFactory getSocketFactory(Context context, boolean isHttps) throws Exception {
        MXLog.log("mxpush", "[MXMC]", "[getSSLSocketFactory]");
        Log.e(LOG_TAG, "[getSSLSocketFactory]");
        TrustManager[] tm = createTrustManagers(context, isHttps);

        SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
        MXLog.log("mxpush", "[MXMC]", "protocol is TLSv1.2");
        Log.e(LOG_TAG, "[getSSLSocketFactory]protocol is TLSv1.2");
        sslContext.init(null, tm, null);
        SSLSocketFactory ssf = sslContext.getSocketFactory();
        return ssf;
    }


    /**
     * With isHttps the kit's HttpsTrustManager is used. Otherwise an in-memory keystore is built
     * that holds only the bundled raw certificate under the alias "ca", and the default
     * TrustManagerFactory decides trust against it.
     */
    private TrustManager[] createTrustManagers(Context context, boolean isHttps) throws Exception {
        TrustManager[] tm = null;

        if (isHttps) {
            tm = new TrustManager[]{new HttpsTrustManager()};
        } else {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = new BufferedInputStream(context.getResources().openRawResource(R.raw.client_2016));
            Certificate ca = null;
            try {
                // The finally block closes the resource stream even when the certificate fails to
                // parse; the parse exception then leaves this method.
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) initializes an empty keystore, which has to happen before
            // setCertificateEntry can be called.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            tm = tmf.getTrustManagers();
        }
        return tm;
    }

    /**
     * Maps a connect failure to one reason, in this order: client closed, then CA certificate
     * error, then reason code 4 (both closed/kicked), and everything else as unknown. With no
     * handler set, the reason is dropped after logging.
     */
    private void handleConnectException(MqttException e) {
        int reasonCode = e.getReasonCode();
        if (reasonCode == MqttException.REASON_CODE_CLIENT_CLOSED) {
            MXLog.log("mxmqttprocess", "[MXMQTTClient] [connect] MqttException, reason is REASON_CODE_CLIENT_CLOSED");
            Message msg = new Message();
            msg.what = MSG_CONNECT_FAILED;
            msg.obj = REASON_CLOSED_OR_KICKED;
            if (handler != null) {
                handler.sendMessage(msg);
            }
        } else if (isCaCertificateError(e)) {
            MXLog.log("mxmqttprocess", "[MXMQTTClient][MqttException][isCAError!!!]");
            Message msg = new Message();
            msg.what = MSG_CONNECT_FAILED;
            msg.obj = REASON_CA_ERROR;
            if (handler != null) {
                handler.sendMessage(msg);
            }
        } else {
            if (e.getReasonCode() == REASON_CODE_KICKED) {
                MXLog.log("mxmqttprocess", "[MXMQTTClient][MqttException][Kicked]");
                Message msg = new Message();
                msg.what = MSG_CONNECT_FAILED;
                msg.obj = REASON_CLOSED_OR_KICKED;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            } else {
                MXLog.log("mxmqttprocess", "[MXMQTTClient][MqttException][UnKnown]");
                Message msg = new Message();
                msg.what = MSG_CONNECT_FAILED;
                msg.obj = REASON_UNKNOWN;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * isConnected and isClientConnected give the same answer: false without a client, otherwise
     * the client's own flag, read under LOCK.
     */
    public boolean isConnected() {
        synchronized (LOCK) {
            if (mqttClient == null) {
                return false;
            } else {
                return mqttClient.isConnected();
            }
        }
    }

    public boolean isClientConnected() {
        synchronized (LOCK) {
            if (mqttClient == null) {
                return false;
            } else {
                return mqttClient.isConnected();
            }
        }
    }

    /**
     * False without a client; otherwise reports whether paho is still in the middle of a connect.
     */
    public boolean isConnecting() {
        synchronized (LOCK) {
            if (mqttClient == null) {
                return false;
            } else {
                return mqttClient.isConnecting();
            }
        }
    }

    /**
     * Always forbids automatic reconnects, whatever onlyAutomatic holds; setForbidAutoConnect is
     * the variant that can turn them back on.
     */
    public void disableAutoReconnect(boolean onlyAutomatic) {
        synchronized (LOCK) {
            if (mqttClient != null) {
                mqttClient.setForbidAutomaticReconnect(true);
            }
        }
    }

    /**
     * The handler receives the MSG_* codes; replacing it redirects later notices, and null
     * silences them. setStatusHandler is an alias.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setStatusHandler(Handler handler) {
        setHandler(handler);
    }

    public static boolean isReadyToMqttConnect(Context context) {
        return isReadyToConnect(context);
    }

    /** True once init has created a client (until it is closed). */
    public boolean isInitialized() {
        synchronized (LOCK) {
            return mqttClient != null;
        }
    }

    /** Stops (or allows again) the client's own automatic reconnects. */
    public void setForbidAutoConnect(boolean forbid) {
        synchronized (LOCK) {
            if (mqttClient != null) {
                mqttClient.setForbidAutomaticReconnect(forbid);
            }
        }
    }

    /** Disconnects and closes the client. */
    public void close(ActionCallback callback) {
        disconnectAndClear(callback);
    }

    /**
     * Plain accessors; the value set here is not used when tunnel sockets are built.
     */
    public int getTunnelPort() {
        return tunnelPort;
    }

    public void setTunnelPort(int tunnelPort) {
        this.tunnelPort = tunnelPort;
    }

    /**
     * True once the catch-up sync that runs before the push connection (from the last seen
     * message) has finished.
     */
    public static boolean isFromLastSeenFinished(Context context) {
        return !MqttPushStarter.getInstance().isSyncing();
    }

    /**
     * Stored for callers only; this class never reads state itself.
     */
    public void setState(int state) {
        this.state = state;
    }

    public void setCallbackTag(String callbackTag) {
        this.callbackTag = callbackTag;
    }

    /**
     * Returns silently, with no exception and no status change, when there is no client or it is
     * not connected. Topics and QoS values are paired by index. Success saves the fifth status
     * value and failure saves the fourth, both asynchronously on paho's thread.
     */
    public void subscribe(String[] topics, int[] qos) throws MqttException {
        if (mqttClient == null) return;
        if (!mqttClient.isConnected()) return;
        MXLog.log("mxmqttprocess", "[MXMQTTClient] start subscribe ... Client hashCode is {}", mqttClient.hashCode());
        mqttClient.subscribe(topics, qos, null, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken iMqttToken) {
                MXLog.log("mxmqttprocess", "[MXMQTTClient] subscribe success ...");
                MXLog.log("mxpush", "[MXMQTTClient] >>>[Subscribed]");
                MXLog.log("mxmqttprocess", "[MXMQTTClient] >>>[Subscribed]");
                MXPreferenceEngine.getInstance(context).saveMqttConnectStatus(Constant.MenuIds.menu_item_fifth);
            }

            @Override
            public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                MXLog.log("mxmqttprocess", "[MXMQTTClient] subscribe failure is {}", throwable);
                MXPreferenceEngine.getInstance(context).saveMqttConnectStatus(Constant.MenuIds.menu_item_fourth);
            }
        });
    }

    /**
     * Looks at the singleton's client, not this object's. Close runs only after the disconnect
     * succeeded; a failed disconnect leaves the client open and reports the failure. The caller's
     * callback gets exactly one onSuccess or onFailure.
     */
    public void disconnectAndClear(final ActionCallback callback) {
        MXLog.log("mxpush", "[MXMC] [clear]");
        if (instance == null || instance.mqttClient == null) {
            if (callback != null)
                callback.onSuccess();
            return;
        }
        synchronized (LOCK) {
            try {
                // When the client is not connected, disconnect calls back at once on this thread
                // while LOCK is held; closeClient can lock it again because Java monitors are
                // reentrant.
                disconnect(new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        try {
                            closeClient();
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } catch (MqttException e) {
                            MXLog.log("mxmqttprocess", "[MXMQTTClient] clear close error {}", e);
                            if (callback != null) {
                                callback.onFailure(e);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        if (callback != null) {
                            callback.onFailure(throwable);
                        }
                    }
                });

            } catch (MqttException e) {
                MXLog.log("mxmqttprocess", "[MXMQTTClient] clear disconnect error {}", e);
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        }
    }

    /**
     * The field is set to null only after close returns; if close throws, the client stays in the
     * field.
     */
    public void closeClient() throws MqttException {
        synchronized (LOCK) {
            if (mqttClient != null) mqttClient.close();
            mqttClient = null;
        }
    }

    /**
     * Topics and QoS are stored before anything can fail so later resubscribes and topic checks
     * can use them. Errors from buildConnectOptions are thrown to the caller, since that call sits
     * outside the try. Without init there is no client, so only the second status value is saved.
     * An already connected client returns early without subscribing again. Failures from connect
     * are saved as the second status value and reported through the handler.
     */
    public void connect(final Context context, final String mqttPwd, final boolean isHttps, final String[] topics, final int[] qos) throws Exception {
        synchronized (LOCK) {
            MXLog.log("mxpush", "[MXMC]  [connect]");
            this.topics = topics;
            subscribeQos = qos;

            final MqttConnectOptions opts = buildConnectOptions(context, mqttPwd, isHttps);

            if (mqttClient == null) {
                MXPreferenceEngine.getInstance(ContextProvider.getContext()).saveMqttConnectStatus(Constant.MenuIds.menu_item_second);
                return;
            }

            if (mqttClient.isConnected()) {
                MXLog.log("mxmqttprocess", "[MXMQTTClient] start connect but mqtt is connected !!!  this is a magical status");
                return;
            }

            try {
                MXLog.log("mxmqttprocess", "[MXMQTTClient] start connect ...");
                mqttClient.connect(opts, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken iMqttToken) {
                        MXLog.log("mxmqttprocess", "[MXMQTTClient] connect success ...");
                        // The listener uses the context stored by init, not the context parameter
                        // of connect.
                        EventRecordHelper.getInstance().uploadStartApp(MqttClientManager.this.context);
                        MXPreferenceEngine.getInstance(MqttClientManager.this.context).saveMqttConnectStatus(Constant.MenuIds.menu_item_first);
                        if (handler != null) {
                            handler.sendEmptyMessage(MSG_CONNECT_SUCCESS);
                        }
                        try {
                            subscribe(topics, qos);
                        } catch (MqttException e) {
                            MXPreferenceEngine.getInstance(MqttClientManager.this.context).saveMqttConnectStatus(Constant.MenuIds.menu_item_fourth);
                            MXLog.log("mxmqttprocess", "[MXMQTTClient] subscribe occur MqttException, exception is {}", e);

                        }
                    }

                    @Override
                    public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                        MXLog.log("mxmqttprocess", "[MXMQTTClient] connect failure is {}", throwable);
                        MXPreferenceEngine.getInstance(MqttClientManager.this.context).saveMqttConnectStatus(Constant.MenuIds.menu_item_second);
                        if (throwable instanceof MqttException) {
                            MqttException e = (MqttException) throwable;
                            handleConnectException(e);
                        } else {
                            Message msg = new Message();
                            msg.what = MSG_CONNECT_FAILED;
                            msg.obj = REASON_UNKNOWN;
                            if (handler != null) {
                                handler.sendMessage(msg);
                            }
                        }
                    }
                });

            } catch (MqttException e) {
                MXLog.log("mxmqttprocess", "[MXMQTTClient] [connect] MqttException!!" + e);
                MXPreferenceEngine.getInstance(this.context).saveMqttConnectStatus(Constant.MenuIds.menu_item_second);
                handleConnectException(e);
            } catch (Exception e) {
                MXLog.log("mxmqttprocess", "[MXMQTTClient] [connect] Exception!!" + e);
                MXPreferenceEngine.getInstance(this.context).saveMqttConnectStatus(Constant.MenuIds.menu_item_second);
                Message msg = new Message();
                msg.what = MSG_CONNECT_FAILED;
                msg.obj = REASON_UNKNOWN;
                if (handler != null) handler.sendMessage(msg);

            } catch (Throwable throwable) {
                MXLog.log("mxmqttprocess", "[MXMQTTClient] [connect] Throwable!!" + throwable);
                MXPreferenceEngine.getInstance(this.context).saveMqttConnectStatus(Constant.MenuIds.menu_item_second);
                Message msg = new Message();
                msg.what = MSG_CONNECT_FAILED;
                msg.obj = REASON_UNKNOWN;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * MemoryPersistence keeps in-flight QoS state only in memory. The callback is set before any
     * connect, so the first connectComplete already reaches this manager.
     */
    public void createClient(String serverURI, String clientId) throws MqttException {
        MXLog.log("mxpush", "[MXMC][initClient]");
        MXLog.log("mxmqttprocess", "[MXMQTTClient] createClient ...");
        mqttClient = new MXMqttAsyncClient(serverURI, clientId, new MemoryPersistence());
        mqttClient.setCallback(new ClientCallback(this));
    }

    /**
     * With no client, or one that is not connected, onSuccess runs at once on the caller's thread;
     * otherwise the callback runs later on paho's thread.
     */
    public void disconnect(final ActionCallback callback) throws MqttException {
        if (mqttClient == null) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        if (!mqttClient.isConnected()) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        mqttClient.disconnect(null, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken iMqttToken) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                if (callback != null) {
                    callback.onFailure(throwable);
                }
            }
        });

    }

    /**
     * Blocks for the given timeouts. It requires a created client, since only MqttException is
     * caught and passed to onFailure.
     */
    public void disconnectForcibly(long quiesceTimeout, long disconnectTimeout, final ActionCallback callback) {
        try {
            mqttClient.disconnectForcibly(quiesceTimeout, disconnectTimeout);
            if (callback != null) {
                callback.onSuccess();
            }
        } catch (MqttException e) {
            if (callback != null) {
                callback.onFailure(e);
            }
        }
    }

    public int getState() {
        return state;
    }

    public String getCallbackTag() {
        return callbackTag;
    }


    /**
     * Must be called before connect. The context saved here is used by every later preference
     * write and by the callbacks; the ping-check timestamp is refreshed before the client is
     * created.
     */
    public void init(Context context, MqttConfig mqttConfig) throws MqttException {
        MXLog.log("mxmqttprocess", "[MXMQTTClient] start init ...");
        this.context = context;
        MXPreferenceEngine.getInstance(context).refreshMQTTPingCheckTimestamp();
        createClient(mqttConfig.getServerUri(), mqttConfig.getClientId());
    }

    /**
     * Holds the manager only weakly, so the callback does not keep it alive; once the manager is
     * collected, each event is ignored. deliveryComplete only logs, since this class never
     * publishes.
     */
    static class ClientCallback implements MqttCallbackExtended {

        WeakReference<MqttClientManager> clientRef;

        ClientCallback(MqttClientManager mqttClientManager) {
            clientRef = new WeakReference<>(mqttClientManager);
        }

        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            MqttClientManager client = clientRef.get();
            if (client != null) {
                client.onConnectComplete(reconnect, serverURI);
            }
        }

        @Override
        public void connectionLost(Throwable throwable) {
            MqttClientManager client = clientRef.get();
            if (client != null) {
                client.onConnectionLost(throwable);
            }
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) throws Exception {
            MqttClientManager client = clientRef.get();
            if (client != null) {
                client.onMessageArrived(topic, message);
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
            MXLog.log("mxpush", "[MXMC] deliveryComplete ----------");
        }
    }

    /**
     * Result of disconnect, disconnectForcibly and close operations; each operation calls exactly
     * one of the two methods.
     */
    public interface ActionCallback {

        void onSuccess();

        void onFailure(Throwable throwable);

    }
}
