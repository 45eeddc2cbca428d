/*
 * Feeds MXKitPushReceiver.onReceive directly with intents shaped like outside push messages, with
 * the JSON payload in the outside_push_message_key extra, after logging in. One test checks that
 * an upgrade event sets AccountStore's upgrade flag only for a newer version code. The other
 * checks that a meeting-call push takes a wake lock.
 */
package com.welbefen.client.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.welbefen.client.ClientDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import unnamed.AccountStore;

/** A server push about a newer client build marks the settings while the app is in front. */
@RunWith(RobolectricTestRunner.class)
public class MXKitPushReceiverTest {
    private ClientDriver d;

    @Before
    public void setUp() throws Exception {
        d = new ClientDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /**
     * The JSON is built by concatenation, so the number lands unquoted: push(0) sends
     * {"event":"upgrade","version_code":0}.
     */
    private void push(int versionCode) {
        new MXKitPushReceiver().onReceive(d.app, new Intent("com.welbefen.kit.outside.push.message")
                .putExtra("outside_push_message_key", "{\"event\":\"upgrade\",\"version_code\":" + versionCode + "}"));
    }

    @Test
    public void anUpgradePushMarksANewerBuildOnly() {
        d.logIn();
        // Code 0 is not above the running build's, so the flag must stay unset; 99999 is then
        // above it and must set it.
        push(0);
        assertFalse(AccountStore.hasUpgradeInfo(d.app));
        push(99999);
        assertTrue(AccountStore.hasUpgradeInfo(d.app));
    }

    @Test
    public void aCallPushWakesTheScreen() {
        d.logIn();
        new MXKitPushReceiver().onReceive(d.app, new Intent("com.welbefen.kit.outside.push.message")
                .putExtra("outside_push_message_key", "{\"pushType\":\"0\",\"creatorID\":102,\"conversationID\":\"1008\","
                        + "\"meetingRoomName\":\"Weekly\",\"meetingID\":\"m-1\",\"pushTime\":1}"));
        // The wake lock may be taken off the calling thread, so the test waits for
        // ShadowPowerManager to record one.
        d.waitFor(() -> ShadowPowerManager.getLatestWakeLock() != null);
        assertTrue((ShadowPowerManager.getLatestWakeLock() != null));
    }
}
