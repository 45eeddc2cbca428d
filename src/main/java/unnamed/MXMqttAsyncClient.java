/*
 * Subclass of paho's MqttAsyncClient that records the options passed to each connect and can
 * switch automatic reconnect off. When switched off, it clears it both on the options of later
 * connects and on the reconnect callback held by paho's comms object.
 */
package unnamed;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * The push client: paho's async client that also keeps the options of its last connect, tells
 * whether a connect is under way, and can stop automatic reconnects.
 */
public class MXMqttAsyncClient extends MqttAsyncClient {
    private MqttConnectOptions connectOptions;
    private boolean forbidAutomaticReconnect;

    public MXMqttAsyncClient(String serverURI, String clientId, MqttClientPersistence persistence) throws MqttException {
        super(serverURI, clientId, persistence);
    }

    @Override
    public IMqttToken connect(MqttConnectOptions options, Object userContext, IMqttActionListener callback) throws MqttException {
        // The options are stored even if the connect then throws. When reconnect is forbidden, the
        // caller's own options object is changed, not a copy.
        connectOptions = options;
        if (forbidAutomaticReconnect) {
            options.setAutomaticReconnect(false);
        }
        return super.connect(options, userContext, callback);
    }

    public MqttConnectOptions getMqttConnectOptions() {
        return connectOptions;
    }

    public boolean isConnecting() {
        return comms.isConnecting();
    }

    /**
     * A lost connection is no longer retried on its own; later connects also run without
     * automatic reconnect.
     */
    public void setForbidAutomaticReconnect(boolean forbid) {
        forbidAutomaticReconnect = forbid;
        if (forbid) {
            // Clearing the reconnect callback is what stops the current connection from being
            // retried. Passing false later affects only later connects and does not put the
            // callback back.
            comms.setReconnectCallback(null);
        }
    }
}
