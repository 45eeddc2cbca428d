/*
 * Exercises friend requests with the friend system switched on. start copies the default seed,
 * sets network.features.friends_system to true in the copy and writes it to a temp file. It then
 * starts the driver on that file before the seeded login. One test sends a request to person 102
 * twice and expects only the first to close the screen. The other has another account send a
 * request over the server, sends one from a profile and checks that the server holds it, then
 * accepts the incoming one from the chat. ChatPeer acts for other users on the same server.
 */
package com.welbefen.kit.internal.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.ClientDriver;
import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.ShadowSdkSandboxActivityAuthority;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.core.service.SeedLogin;
import com.welbefen.kit.internal.im.ChatPeer;
import com.welbefen.kit.internal.im.ConversationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.StandInServer;
import unnamed.ChatDatabase;
import unnamed.MqttClientManager;

/** Friend requests, in a company that has the friend system on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class ContactVerificationActivityTest {
    private ClientDriver d;

    @Before
    public void start() throws Exception {
        // Parsing the seed as JSON changes only the one feature flag and keeps the rest of the
        // default data.
        JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(new File(StandInServer.DEFAULT_SEED).toPath()), StandardCharsets.UTF_8));
        seed.getJSONObject("network").getJSONObject("features").put("friends_system", true);
        File seedFile = File.createTempFile("seed", ".json");
        Files.write(seedFile.toPath(), seed.toJSONString().getBytes(StandardCharsets.UTF_8));
        // The driver is started on the edited seed path instead of the default one.
        d = new ClientDriver(seedFile.getPath());
        SeedLogin.login(d, "alice", "Alice2024");
    }

    @After
    public void stop() {
        d.stop();
    }

    /**
     * Opens the request screen for person 102, types a note and taps the title's right button to
     * send. It returns the screen so the caller can check whether it closed.
     */
    private ContactVerificationActivity send() {
        Intent intent = new Intent(d.app, ContactVerificationActivity.class);
        intent.putExtra(ContactVerificationActivity.EXTRA_PERSONAL_ID, 102);
        ContactVerificationActivity screen = d.open(ContactVerificationActivity.class, intent);
        d.type(screen, R.id.mx_add_new_friend_verification_edit, "Alice from Engineering");
        d.tap(screen, R.id.title_right_cancel_button);
        return screen;
    }

    @Test
    public void aRequestIsSentOnce() throws InterruptedException {
        // The first request goes through and the screen closes.
        ContactVerificationActivity first = send();
        d.waitFor(first::isFinishing);

        ContactVerificationActivity second = send();
        // For three seconds the main looper is idled every 20 ms. The second send must still leave
        // the screen open at the end, as the test expects a repeated request to be refused.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end && !second.isFinishing()) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertFalse(second.isFinishing());
    }

    /** Alice asks Dave from his profile to be her friend; Bob's request to her comes in their chat, where she accepts it. */
    @Test
    public void sendsAndAcceptsFriendRequests() throws Exception {
        // Sent before login, so the request to user 101 is already waiting on the server when the
        // client connects.
        new ChatPeer(d.server, "bob", "Bob2024x").requestFriend(101, "Bob from Mobile");
        ClientTabActivity main = d.logIn();
        // Each pass runs the started services so the push connection can come up. Both the MQTT
        // client's own flag and the stored connect status are checked.
        d.waitFor(() -> { // the push connection, which brings her new friend
            d.runStartedServices();
            return MqttClientManager.getInstance().isConnected()
                    && MXPreferenceEngine.getInstance(d.app).getMqttConnectStatus() == Constant.MenuIds.menu_item_fifth;
        });
        d.tap(main.findViewById(R.id.client_tab_bar).findViewWithTag("MXContactsActivity"));
        ListView contacts = main.getLocalActivityManager().getActivity("MXContactsActivity").findViewById(R.id.mx_contact_list);
        // Taps down the contacts tree row by row, by text: all contacts, the company, its
        // department, then the person.
        for (String row : new String[]{d.app.getString(R.string.mx_all_person_contact), "Northwind Trading", "People", "Dave Zhao"}) {
            d.tapRow(contacts, row);
        }
        ContactDetailActivity dave = d.next(ContactDetailActivity.class);
        TextView add = dave.findViewById(R.id.send_sms);
        // The profile's send_sms view serves as the add-friend button here, so the wait holds
        // until it shows that label.
        d.waitFor(() -> add.isShown() && dave.getString(R.string.mx_search_add_new_friend_btn_text).contentEquals(add.getText()));
        d.tap(add);
        ContactVerificationActivity ask = d.next(ContactVerificationActivity.class);
        // Sent without a note.
        d.tap(ask, R.id.title_right_cancel_button);
        d.waitFor(ask::isFinishing);
        // Logs in as the recipient over the server and lists that account's pending requests;
        // exactly one must come from 101.
        JSONArray toDave = new ChatPeer(d.server, "dave", "Dave2024").pendingRequests();
        assertEquals(1, toDave.size());
        assertEquals(101, toDave.getJSONObject(0).getIntValue("from_id"));

        // The incoming request shows up in the chat with the requesting person, reached from the
        // messages tab.
        d.tap(main.findViewById(R.id.client_tab_bar).findViewWithTag("MXChatActivity"));
        d.tapRow(main.getLocalActivityManager().getActivity("MXChatActivity").findViewById(R.id.lv_mx_tab_chat), "Bob Li");
        ConversationActivity chat = d.next(ConversationActivity.class);
        View[] title = {null};
        // The one-element array lets the lambda hand the found view out of the wait.
        d.waitFor(() -> (title[0] = ClientDriver.showing(chat.findViewById(android.R.id.content), "Bob Li asks to be friends")) != null);
        View request = title[0];
        // Climbs from the request text to the nearest ancestor with a click listener, which is the
        // tappable card.
        while (!request.hasOnClickListeners()) {
            request = (View) request.getParent();
        }
        d.tap(request);
        Dialog answer = d.dialog();
        // Finds the agree text in the dialog, then climbs to its ListView so item 0 can be tapped
        // as a list item.
        View choices = ClientDriver.showing(answer.getWindow().getDecorView(), chat.getString(R.string.mx_agree));
        while (!(choices instanceof ListView)) {
            choices = (View) choices.getParent();
        }
        d.tapItem((ListView) choices, 0);
        // Acceptance is shown by the already-accepted toast. Services then run until the database
        // holds 101's contact link to 102.
        d.waitFor(() -> chat.getString(R.string.mx_toast_already_accept).equals(ShadowToast.getTextOfLatestToast()));
        d.waitFor(() -> {
            d.runStartedServices();
            return ChatDatabase.getInstance(chat).hasPersonalContact(101, 102);
        });
    }
}
