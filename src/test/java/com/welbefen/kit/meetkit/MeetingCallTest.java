package com.welbefen.kit.meetkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valvirex.sdk.otf.NemoSDK;
import com.welbefen.client.ClientDriver;
import com.welbefen.client.ShadowSdkSandboxActivityAuthority;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.util.CryptoUtils;
import com.welbefen.kit.internal.im.ChatPeer;
import com.welbefen.kit.meetkit.xylink.XyCallActivity;
import com.welbefen.kit.meetkit.xylink.utils.MeetingStateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import unnamed.ChatDatabase;
import unnamed.MqttClientManager;

/**
 * A video call reaching the user, against the stand-in server: Bob (another seed user, on his own
 * client) creates a meeting and calls Alice; her device rings (XyCallReceiver → the incoming
 * call screen); she answers and is in the meeting. The server learns the answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class MeetingCallTest {

    private ClientDriver driver;
    private String bobToken;

    @Before
    public void setUp() throws Exception {
        driver = new ClientDriver();
        driver.logIn();
        driver.waitFor(() -> { // the push connection service, started once the first sync is done
            driver.runStartedServices();
            return MqttClientManager.getInstance().isConnected();
        });
        shadowOf(driver.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // her phone is on vibrate: a call shakes it, with no ringtone service
        ((AudioManager) driver.app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        String nonce = CryptoUtils.generateNonce();
        bobToken = call("POST", "/oauth2/token", null, "grant_type", "password", "login_name", "bob",
                "password", CryptoUtils.encrypt(nonce, "Bob2024x"), "nonce", nonce, "device_uuid", "peer-bob").getString("access_token");
    }

    @After
    public void tearDown() {
        NemoSDK.getInstance().hangup();
        MeetingStateManager.getInstance().meetingEnded();
        driver.stop();
    }

    /** Bob calls Alice from their one-to-one chat, which her app has from his message. */
    private String bobCallsAlice() throws IOException {
        int alice = MXAPI.getInstance(driver.app).currentUser().getId();
        int chat = new ChatPeer(driver.server, "bob", "Bob2024x").sendTo(alice, "calling you").getIntValue("conversation_id");
        driver.waitFor(() -> {
            driver.runStartedServices();
            return ChatDatabase.getInstance(driver.app).getConversationById(chat) != null;
        });
        String meeting = call("POST", "/api/v1/meetings", bobToken, "name", "Standup", "call_type", "0").getString("meeting_id");
        call("POST", "/api/v1/meetings/" + meeting + "/invite", bobToken, "conversation_id", String.valueOf(chat), "push_type", "0");
        return meeting;
    }

    private String aliceAnswerOnServer(String meeting) throws IOException {
        int alice = MXAPI.getInstance(driver.app).currentUser().getId();
        return call("GET", "/api/v1/meetings/" + meeting, bobToken).getJSONObject("invitees").getString(String.valueOf(alice));
    }

    /**
     * Her phone rings a moment after the push (the receiver waits a second before it rings). The
     * main thread's clock goes no faster than the wall clock that the app's own threads keep (the
     * message bus hands each push on a second time half a second later), as on a phone.
     */
    private XyIncomingCallActivity ringing() {
        Intent[] call = new Intent[1];
        driver.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // waitFor sleeps 20 ms between
            Intent next;
            while (call[0] == null && (next = shadowOf(driver.app).getNextStartedActivity()) != null) {
                if (XyIncomingCallActivity.class.getName().equals(next.getComponent().getClassName())) {
                    call[0] = next;
                }
            }
            return call[0] != null;
        });
        return (XyIncomingCallActivity) driver.openIntent(call[0]);
    }

    @Test
    public void aliceAnswersBobsCall() throws Exception {
        String meeting = bobCallsAlice();
        XyIncomingCallActivity ringing = ringing();
        driver.tap(ringing, R.id.iv_activity_call_receive_answer);
        XyCallActivity call = driver.next(XyCallActivity.class);
        driver.waitFor(() -> {
            try {
                return "accepted".equals(aliceAnswerOnServer(meeting));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(meeting, NemoSDK.getInstance().getCurrentCall());
        assertTrue(MeetingStateManager.getInstance().isMeetingInProgress());
        driver.tap(call, R.id.mx_meeting_hangup);
        assertTrue(call.isFinishing());
    }

    @Test
    public void aliceRefusesBobsCallAndTakesHisNext() throws Exception {
        String first = bobCallsAlice();
        driver.tap(ringing(), R.id.iv_activity_call_receive_call_refuse);
        driver.destroyFinished();
        driver.waitFor(() -> {
            try {
                return "refused".equals(aliceAnswerOnServer(first));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        String second = bobCallsAlice();
        XyIncomingCallActivity ringing = ringing(); // the first to ring since: not the first call again
        assertEquals(second, ringing.meetingId);
        assertEquals("Bob Li", ((TextView) ringing.findViewById(R.id.tv_call_receive_name)).getText().toString());
    }

    private JSONObject call(String method, String path, String bearer, String... form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(driver.server.getHttpUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (bearer != null) {
            c.setRequestProperty("Authorization", "Bearer " + bearer);
        }
        if (form.length > 0) {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < form.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
            }
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = c.getResponseCode();
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; in != null && (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        if (status >= 400) {
            throw new IOException(method + " " + path + " -> " + status + " " + bytes.toString("UTF-8"));
        }
        return JSON.parseObject(bytes.toString("UTF-8"));
    }
}
