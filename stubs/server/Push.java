// Part of the stand-in server (stubs/server) that replaces the app's own server in runs and tests: the MQTT broker (Moquette, in process) and the pushes it sends.
package server;

import com.alibaba.fastjson.JSONObject;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A real MQTT 3.1.1 broker on 127.0.0.1. A client connects with user "mobile", the mqtt_password
 * of one of its token grants and its push_client_id as client id; each person's topic is its
 * push_channel_id. Payloads are the JSON the client's MqttClientManager dispatches by "type".
 */
class Push {
    private final Server broker = new Server();
    /** mqtt_password -> push_client_id it was granted to. */
    final Map<String, String> passwords = new ConcurrentHashMap<>();
    private int port;

    void start(int port) throws IOException {
        // Port 0 is turned into a free port here: the broker keeps its bound ports in a plain map
        // that its event loop fills, so reading it while the broker binds can lose the port.
        if (port <= 0) {
            try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                port = free.getLocalPort();
            }
        }
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(port));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("allow_anonymous", "false");
        broker.startServer(new MemoryConfig(p), null, null,
                (clientId, user, pwd) -> "mobile".equals(user) && pwd != null
                        && String.valueOf(clientId).equals(passwords.get(new String(pwd, StandardCharsets.UTF_8))),
                null);
        this.port = port;
    }

    int port() {
        return port;
    }

    void stop() {
        broker.stopServer();
    }

    static String topicOf(JSONObject person) {
        return "push/" + Store.accountIdOf(person.getIntValue("id"));
    }

    /** Drops a client's connection (its reconnect is then checked against the passwords left). */
    void drop(String clientId) {
        broker.disconnectClient(clientId);
    }

    void publish(String topic, JSONObject payload) {
        byte[] bytes = payload.toJSONString().getBytes(StandardCharsets.UTF_8);
        broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false)
                .qos(MqttQoS.AT_MOST_ONCE).payload(Unpooled.wrappedBuffer(bytes)).build(), "stand-in-server");
    }

    /** {"type":"private_message","data":message} to one person. */
    void message(JSONObject to, JSONObject message) {
        publish(topicOf(to), Store.obj("type", "private_message", "data", message));
    }

    /** {"type":"sync","data":sync} to one person. */
    void sync(JSONObject to, JSONObject sync) {
        publish(topicOf(to), Store.obj("type", "sync", "data", sync));
    }

    /** {"type":"push","data":base64(json)} to one person. */
    void outside(JSONObject to, JSONObject data) {
        publish(topicOf(to), Store.obj("type", "push", "data",
                Base64.getEncoder().encodeToString(data.toJSONString().getBytes(StandardCharsets.UTF_8))));
    }
}
