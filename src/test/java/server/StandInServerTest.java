/*
 * Tests StandInServer over real HTTP and MQTT; each test starts it with start(0, 0) and stops it
 * afterwards. The call helper sends a request, with or without a form body and an optional bearer
 * token. It stores the HTTP status in a field and parses the body as JSON, error bodies included;
 * login wraps the password grant. The tests check three things: a message posted over HTTP is
 * pushed to the recipient's topic and kept for sync, the broker accepts only passwords handed out
 * at login, and a wrong password or an expired token gets the expected error answer.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The stand-in's own promises that the client jobs rest on: grants that open the broker, and pushes. */
public class StandInServerTest {
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(0, 0);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * The status of the last call; each call overwrites it, so tests read it right after the call
     * they check.
     */
    private int status;

    /**
     * form holds name and value pairs in turn, and only the values are URL-encoded. For example,
     * "body" and "hello Bob" give body=hello+Bob. An odd count ends in an index error on form[i +
     * 1].
     */
    private JSONObject call(String method, String path, String token, String... form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getHttpUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if (form.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < form.length; i += 2)
                sb.append(sb.length() == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
            // Output is turned on only when there is a form, so a POST without one sends no body.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream os = c.getOutputStream()) {
                os.write(sb.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        status = c.getResponseCode();
        // Statuses from 400 up carry their body on the error stream, and getInputStream would
        // throw for them.
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return JSON.parseObject(out.toString("UTF-8"));
    }

    private JSONObject login(String login, String password) throws Exception {
        // Crypto.seal seals the password with this nonce, and the same nonce is sent in the form
        // beside it.
        String nonce = "0123456789abcdef0123456789abcdef";
        return call("POST", "/oauth2/token", null, "grant_type", "password", "nonce", nonce, "login_name", login,
                "password", Crypto.seal(nonce, password), "include_user", "true", "device_uuid", "test-device");
    }

    @Test
    public void messageSentOverHttpReachesTheOtherMembersTopic() throws Exception {
        JSONObject alice = login("alice", "Alice2024");
        JSONObject bob = login("bob", "Bob2024x");
        JSONObject bobInfo = bob.getJSONObject("user_info");

        BlockingQueue<String> got = new LinkedBlockingQueue<>();
        // The client connects to the mqtt_url from the login answer, using the push client id
        // given to that user.
        MqttAsyncClient client = new MqttAsyncClient(bob.getString("mqtt_url"), bobInfo.getString("push_client_id"), new MemoryPersistence());
        client.setCallback(new MqttCallback() {
            public void connectionLost(Throwable cause) {
            }

            public void messageArrived(String topic, MqttMessage message) {
                got.add(topic + " " + new String(message.getPayload(), StandardCharsets.UTF_8));
            }

            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        MqttConnectOptions opts = new MqttConnectOptions();
        opts.setUserName("mobile");
        // The broker password comes from this user's login answer; the next test shows that any
        // other password is refused.
        opts.setPassword(bob.getString("mqtt_password").toCharArray());
        client.connect(opts).waitForCompletion(5000);
        // The subscription is complete before the message is sent, so a listener exists when the
        // push is published.
        client.subscribe(bobInfo.getString("push_channel_id"), 0).waitForCompletion(5000);

        // Sent with the first user's token as a single chat to id 102; the first item of the
        // answer is the stored message.
        JSONObject sent = call("POST", "/api/v1/conversations/single/102", alice.getString("access_token"), "body", "hello Bob", "local_id", "l1");
        JSONObject reply = sent.getJSONArray("items").getJSONObject(0);

        // Delivery is asynchronous, so the test waits up to five seconds; null means no push came.
        String push = got.poll(5, TimeUnit.SECONDS);
        assertNotNull(push);
        assertTrue(push.startsWith(bobInfo.getString("push_channel_id") + " "));
        // The queued string is the topic, a space, then the payload, so the JSON starts after the
        // first space.
        JSONObject payload = JSON.parseObject(push.substring(push.indexOf(' ') + 1));
        assertEquals("private_message", payload.getString("type"));
        JSONObject data = payload.getJSONObject("data");
        assertEquals("hello Bob", data.getString("body"));
        assertEquals(reply.getIntValue("conversation_id"), data.getIntValue("conversation_id"));
        // This is the first message of the new conversation, so its seq is 1.
        assertEquals(1, data.getIntValue("seq"));
        client.disconnect().waitForCompletion(5000);

        // After disconnecting, the message must still come back through sync, so the push was not
        // its only copy.
        JSONObject synced = call("POST", "/api/v1/conversations/messages/sync", bob.getString("access_token"));
        assertEquals(200, status);
        assertEquals(1, synced.getJSONObject("message_info").getJSONArray("items").size());
    }

    @Test
    public void brokerRefusesAPasswordNoGrantHandedOut() throws Exception {
        JSONObject bob = login("bob", "Bob2024x");
        // Connects to the server's own broker URL with a password no login returned. Reaching the
        // AssertionError means the connect succeeded, and the catch checks that the failure reason
        // is authentication.
        MqttAsyncClient client = new MqttAsyncClient(server.getMqttUrl(), bob.getJSONObject("user_info").getString("push_client_id"), new MemoryPersistence());
        MqttConnectOptions opts = new MqttConnectOptions();
        opts.setUserName("mobile");
        opts.setPassword("MQTT_DEFAULT_PASSWORD".toCharArray());
        try {
            client.connect(opts).waitForCompletion(5000);
            throw new AssertionError("connected with a password never granted");
        } catch (MqttException e) {
            assertEquals(MqttException.REASON_CODE_FAILED_AUTHENTICATION, e.getReasonCode());
        }
    }

    @Test
    public void wrongPasswordAndLapsedTokenAnswerInTheClientsErrorForms() throws Exception {
        // A failed login body is still parsed, and it must carry errors.message.
        JSONObject wrong = login("alice", "nope");
        assertEquals(400, status);
        assertNotNull(wrong.getJSONObject("errors").getString("message"));

        JSONObject alice = login("alice", "Alice2024");
        // Expiring every access token on the server reaches the 401 path without waiting.
        server.expireAccessTokens();
        call("GET", "/api/v1/users/current", alice.getString("access_token"));
        assertEquals(401, status);
        // The refresh grant sends only the refresh token from the first login, not the password.
        JSONObject refreshed = call("POST", "/oauth2/token", null, "grant_type", "refresh_token", "refresh_token", alice.getString("refresh_token"));
        JSONObject me = call("GET", "/api/v1/users/current", refreshed.getString("access_token"));
        assertEquals(200, status);
        assertEquals("alice", me.getString("login_name"));
        assertTrue(!me.containsKey("licensed_modules") && !me.containsKey("license_meta"));
    }
}
