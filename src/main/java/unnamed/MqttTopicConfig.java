/*
 * Stores the topic array and client id set by the push service and, when the connection drops,
 * reports whether any topics were held.
 */
package unnamed;

import android.content.Context;

import com.welbefen.kit.utils.logutils.MXLog;

import java.util.Arrays;

/**
 * The topics (and client id) the push service subscribed with, kept for when the connection is
 * lost.
 */
public class MqttTopicConfig {

    private String[] topics;
    private String clientId;

    public void setTopics(String[] topics) {
        // The array is kept by reference, so later changes to it by the caller show here.
        this.topics = topics;
    }

    public String[] getTopics() {
        return topics;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * Logs the loss of a subscribed connection; true when there were topics, which the client
     * subscribes again once it reconnects.
     */
    public boolean onConnectLost(Context context) {
        // A null or empty array counts as not subscribed: nothing is logged and false is returned.
        boolean subscribed = topics != null && topics.length > 0;
        if (subscribed) {
            MXLog.log("mxpush", "[MqttTopicConfig] connection of client {} lost, topics {}", clientId, Arrays.toString(topics));
        }
        return subscribed;
    }
}
