/*
 * Checks that chat messages sent to the logged-in client through the driver's server end up as
 * system notifications, and what those notifications carry. Each test first logs in and then waits
 * until the MQTT client is connected and the stored connect status equals the expected constant.
 * It runs the started services on every poll, and only then sends messages, so they arrive by push
 * rather than by sync. The notified helper finds a notification by its text and keeps running
 * services while it waits. The first test follows a notification's content intent into the chat,
 * and the second switches do-not-disturb and checks the notification's sound.
 */
package com.welbefen.client.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.welbefen.client.ClientDriver;
import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.R;
import com.welbefen.client.activity.SystemSettingActivity;
import com.welbefen.client.activity.SystemSettingDisturbActivity;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.im.ChatPeer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.MqttClientManager;

/**
 * A chat message pushed over MQTT while alice is logged in: the app shows a notification, and
 * tapping it opens the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatNotificationTest {
    /**
     * Driver made fresh for each test and stopped after it, so no login, service or screen carries
     * over between tests.
     */
    private ClientDriver d;

    @Before
    public void setUp() throws Exception {
        d = new ClientDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void aPushedMessageIsNotifiedAndTappingItOpensTheChat() throws Exception {
        d.logIn();
        d.waitFor(() -> { // the push connection service, started once the first sync is done, has subscribed
            d.runStartedServices();
            // Both conditions must hold. A connected client whose status preference has not yet
            // been written would let the message come by another route.
            return MqttClientManager.getInstance().isConnected()
                    && MXPreferenceEngine.getInstance(d.app).getMqttConnectStatus() == Constant.MenuIds.menu_item_fifth;
        });
        // The message goes through the server, not straight into the client, so it can only show
        // up through the push connection waited for above.
        new ChatPeer(d.server, "bob", "Bob2024x").sendTo(101, "lunch at noon?");
        // found by its words: the host lists the notifications in no set order
        Intent tapped = shadowOf(notified("lunch at noon?").contentIntent).getSavedIntent();
        // A null saved intent would mean the notification's PendingIntent wraps nothing that can
        // be opened, and openIntent would have nothing to replay.
        assertNotNull(tapped);
        d.openIntent(tapped); // the main screen, which opens the chat the notification is about
        Activity chat = d.next();
        assertEquals("com.welbefen.kit.internal.im.ConversationActivity", chat.getClass().getName());
        Conversation opened = (Conversation) chat.getIntent().getSerializableExtra("conversation_object");
        // The chat opened must be the one named by the tapped intent's "auto_chat_id" extra. The
        // -1 default makes a missing extra fail, since no real conversation id is expected to be
        // -1.
        assertEquals(tapped.getIntExtra("auto_chat_id", -1), opened.getConversation_id());
    }

    /** Do-not-disturb chosen from Me → settings: with "all day" dave's message comes without a sound, with "off" with one. */
    @Test
    public void doNotDisturbAllDaySilencesAMessage() throws Exception {
        ClientTabActivity main = d.logIn();
        d.waitFor(() -> {
            d.runStartedServices();
            return MqttClientManager.getInstance().isConnected()
                    && MXPreferenceEngine.getInstance(d.app).getMqttConnectStatus() == Constant.MenuIds.menu_item_fifth;
        });
        // Reaches the do-not-disturb screen the way a user does: the Me tab, then its settings
        // row, then the disturb row. Each tap depends on the screen the previous one opened.
        d.tap(main.findViewById(R.id.client_tab_bar).findViewWithTag("MineActivity"));
        d.tap(main.getLocalActivityManager().getActivity("MineActivity").findViewById(R.id.mine_setting));
        d.tap(d.next(SystemSettingActivity.class), R.id.client_setting_disturb);
        SystemSettingDisturbActivity disturb = d.next(SystemSettingDisturbActivity.class);
        ChatPeer dave = new ChatPeer(d.server, "dave", "Dave2024");

        // The choice is made before the message is sent, so the notification is built under the
        // new setting.
        d.tap(disturb, R.id.disturb_all_day);
        dave.sendTo(101, "quiet please");
        // A null sound means the notification was posted without any sound set.
        assertNull(notified("quiet please").sound);
        // The same screen is reused; switching back to "none" must make the very next notification
        // audible again.
        d.tap(disturb, R.id.disturb_none);
        dave.sendTo(101, "ring now");
        assertNotNull(notified("ring now").sound);
    }

    /** The notification that shows the message. */
    private Notification notified(String text) {
        NotificationManager manager = (NotificationManager) d.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // One-slot array because the polling lambda can only capture effectively final locals; the
        // match is written into it.
        Notification[] shown = new Notification[1];
        d.waitFor(() -> {
            // Services are run on every poll because the notification is posted by a started
            // service, which Robolectric does not run on its own.
            d.runStartedServices();
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                // String.valueOf turns a notification without text into the string "null", so it
                // simply fails to match instead of throwing.
                if (String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(text)) {
                    // If several notifications match, the last one listed wins; the tests
                    // therefore use texts that occur only once.
                    shown[0] = n;
                }
            }
            return shown[0] != null;
        });
        return shown[0];
    }
}
