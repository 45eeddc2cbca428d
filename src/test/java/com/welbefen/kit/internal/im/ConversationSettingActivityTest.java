/*
 * Drives the conversation settings screens in Robolectric as a logged-in user and checks each
 * change where it ends up. start logs in through SeedLogin, and each test reaches
 * ConversationSettingActivity from a chat's header button, changes one setting, then polls until
 * the change appears. One-to-one results are read from the local ChatDatabase; group results are
 * read from the server through a second user's ChatPeer. startGroupChat and openGroupSettings are
 * the shared route for the group tests: they create a chat with users 102 and 103 by answering the
 * messages screen's contact picker with a hand-built result. A fresh ClientDriver is made before
 * and stopped after every test.
 */
package com.welbefen.kit.internal.im;

import android.Manifest;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Switch;

import com.welbefen.client.ClientDriver;
import com.welbefen.client.ShadowSdkSandboxActivityAuthority;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.SeedLogin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.ui.chat.MXChatActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.ChatDatabase;

/** A chat's settings, opened from the chat's header. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class ConversationSettingActivityTest {
    /**
     * The ClientDriver for one test, created in start and stopped in stop; every helper and
     * polling lambda reads it, so none of them may run outside a test method.
     */
    private ClientDriver d;

    @Before
    public void start() throws Exception {
        d = new ClientDriver();
        // The login has to come before any screen is opened, because every chat, sync and database
        // lookup below belongs to this signed-in user.
        SeedLogin.login(d, "alice", "Alice2024");
    }

    @After
    public void stop() {
        // Stopping here means no test inherits the previous test's driver state.
        d.stop();
    }

    /**
     * Reads the conversation row again from ChatDatabase on every call, instead of using the
     * Conversation captured earlier, so the polling conditions see what the settings screen has
     * written. The 101 matches the id passed next to 102 when the conversation is looked up in
     * pinsAndMutesTheChat.
     */
    private Conversation stored(int id) {
        return ChatDatabase.getInstance(d.app).getConversation(id, 101);
    }

    @Test
    public void pinsAndMutesTheChat() throws Exception {
        // A message sent from the peer account to id 101 is what makes a one-to-one conversation
        // exist on the server; startSync then pulls it into ChatDatabase, and the poll waits for
        // the row to appear.
        new ChatPeer(d.server, "bob", "Bob2024x").sendTo(101, "hi alice");
        new ConversationService().startSync(d.app);
        d.waitFor(() -> ChatDatabase.getInstance(d.app).findConversationByInterlocutor(102, 101, null, false) != null);
        // The lookup is repeated because the polling lambda only answers whether the row exists
        // and does not keep it.
        Conversation conversation = ChatDatabase.getInstance(d.app).findConversationByInterlocutor(102, 101, null, false);
        // The chat screen is given the stored Conversation under the "conversation_object" extra,
        // which is how it knows which chat to show.
        ConversationActivity chat = d.open(ConversationActivity.class,
                new Intent(d.app, ConversationActivity.class).putExtra("conversation_object", conversation));
        d.tap(chat.personDetailButton);
        ConversationSettingActivity settings = d.next(ConversationSettingActivity.class);

        // The assertion polls the stored row and not the check box, so it proves the top flag was
        // persisted and not only drawn.
        d.tap(settings, R.id.conversatin_top_check);
        d.waitFor(() -> stored(conversation.getConversation_id()).isTop());

        Switch notify = settings.findViewById(R.id.conversatin_notify_check);
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN at (1,1) is dispatched, with down time and event time both set to
        // the current uptime; the next poll then expects the stored row's notify flag to be off,
        // so the switch's handling of that down event must reach ChatDatabase.
        notify.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        d.waitFor(() -> !stored(conversation.getConversation_id()).isNotify());
    }

    /** A new group of alice, bob and carol, started from the messages tab with the contact picker. */
    private ConversationActivity startGroupChat() {
        MXChatActivity messages = d.open(MXChatActivity.class);
        // startNewChat is expected to launch the contact picker for a result; the captured intent
        // is the one the fake answer below is delivered to.
        MXUIEngine.getInstance().getChatManager().startNewChat(messages);
        Intent picker = shadowOf(messages).getNextStartedActivityForResult().intent;
        // The result names users 102 and 103 both as person objects and as the comma-separated id
        // string "102,103", so the two forms agree; the department buffer is left empty.
        ContactsResult picked = new ContactsResult();
        List<WBPersonPO> people = new ArrayList<>();
        for (int id : new int[]{102, 103}) {
            WBPersonPO person = new WBPersonPO();
            person.setId(id);
            people.add(person);
        }
        picked.setPersonResult(people);
        picked.setUseridSB(new StringBuffer("102,103"));
        picked.setDeptidSB(new StringBuffer());
        // Delivering RESULT_OK with the "result_for_choice" extra stands in for the picker
        // closing, and it triggers the messages screen's result handling, which opens the group
        // chat fetched next.
        shadowOf(messages).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("result_for_choice", picked));
        return d.next(ConversationActivity.class);
    }

    /** A group started from the chat tab; its settings' add cell invites Bob, picked in the contacts. */
    @Test
    public void invitesAMemberFromTheGroupSettings() throws Exception {
        // logIn returns the tab host, and the chat tab is fetched from its LocalActivityManager
        // under the id "MXChatActivity" and cast to its class.
        MXChatActivity chats = (MXChatActivity) d.logIn().getLocalActivityManager().getActivity("MXChatActivity");
        d.tap(chats, R.id.client_chat_header_new);
        // The contact picker is walked by the labels given, with ".." stepping back up one level
        // before the second branch, so two people from different departments are picked.
        d.pick(chats, "Northwind Trading", "Sales", "Carol Wang", "..", "People", "Dave Zhao");
        ConversationActivity chat = d.next(ConversationActivity.class);
        d.tap(chat.multiDetailButton);
        ConversationSettingActivity settings = d.next(ConversationSettingActivity.class);
        shadowOf(d.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE); // the user allows storage
        // The add cell is looked up inside the member grid mx_gridview, so it is the grid's own
        // add tile that is tapped.
        d.tap(settings.findViewById(R.id.mx_gridview).findViewById(R.id.person_add_btn));
        d.pick(settings, "Northwind Trading", "Engineering", "Mobile", "Bob Li");
        // A third participant signs in through ChatPeer, so the membership is checked from the
        // server's view and not from this client.
        ChatPeer carol = new ChatPeer(d.server, "carol", "Carol2024");
        int group = chat.conversation.getConversation_id();
        // Polls the group as seen by that participant until its "user_ids" → "ids" array contains
        // 102; an IOException is rethrown as an AssertionError because the lambda cannot throw
        // checked exceptions.
        d.waitFor(() -> {
            try {
                return carol.conversation(group).getJSONObject("user_ids").getJSONArray("ids").contains(102);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void renamesAGroupAndTheOtherMemberSeesTheName() throws Exception {
        ConversationActivity chat = startGroupChat();
        int group = chat.conversation.getConversation_id();
        ConversationSettingActivity settings = openGroupSettings(chat);
        d.tap(settings, R.id.conversatin_name_change_layout);
        ConversationSettingChangeNameActivity rename = d.next(ConversationSettingChangeNameActivity.class);
        ((EditText) rename.findViewById(R.id.changed_name)).setText("Team lunch");
        // title_right_button is the confirm button of the rename screen; the new name is only sent
        // once it is tapped.
        d.tap(rename, R.id.title_right_button);

        // Success is judged by the name the other member reads back from the server, not by this
        // client's title.
        d.waitFor(() -> bobSees(group, c -> "Team lunch".equals(c.getString("name"))));
    }

    /**
     * Group chats open their settings through multiDetailButton, where one-to-one chats use
     * personDetailButton.
     */
    private ConversationSettingActivity openGroupSettings(ConversationActivity chat) {
        d.tap(chat.multiDetailButton);
        return d.next(ConversationSettingActivity.class);
    }

    /**
     * Builds a new ChatPeer and fetches view(group) on every call; inside waitFor this means each
     * poll signs in and asks the server again. The group's JSON is handed to the predicate, and an
     * IOException is turned into an AssertionError.
     */
    private boolean bobSees(int group, java.util.function.Predicate<com.alibaba.fastjson.JSONObject> seen) {
        try {
            return seen.test(new ChatPeer(d.server, "bob", "Bob2024x").view(group));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void setsTheGroupAnnouncement() throws Exception {
        ConversationActivity chat = startGroupChat();
        int group = chat.conversation.getConversation_id();
        ConversationSettingActivity settings = openGroupSettings(chat);
        d.tap(settings, R.id.rl_mx_conversation_messagae_setting_announce);
        ConversationAnnounceActivity announce = d.next(ConversationAnnounceActivity.class);
        ((EditText) announce.findViewById(R.id.et_mx_conversation_announce_content)).setText("Lunch at noon");
        d.tap(announce, R.id.title_right_button);
        // Tapping the announcement's confirm button opens a confirmation dialog, and it is taken
        // as the most recent dialog Robolectric recorded.
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        // FIND_VIEWS_WITH_TEXT collects every view in the dialog whose text contains the publish
        // label, so the dialog's message can match as well as its button.
        ArrayList<android.view.View> publish = new ArrayList<>();
        confirm.getWindow().getDecorView().findViewsWithText(publish, announce.getString(R.string.mx_conversation_announce_publish),
                android.view.View.FIND_VIEWS_WITH_TEXT);
        d.tap(publish.get(publish.size() - 1)); // the button, after the message that names it too

        // The null check on "notice" comes first because getJSONObject returns null when the key
        // is absent, and only after that is its "notice_text" compared.
        d.waitFor(() -> bobSees(group, c -> c.getJSONObject("notice") != null
                && "Lunch at noon".equals(c.getJSONObject("notice").getString("notice_text"))));
    }

    /** The management's rows say what they do; the admins grid's add tile makes Carol, picked from the members, an admin. */
    @Test
    public void addsCarolAsAnAdminFromTheGroupManagement() throws Exception {
        ConversationActivity chat = startGroupChat();
        int group = chat.conversation.getConversation_id();
        d.tap(openGroupSettings(chat), R.id.ll_mx_conversation_messagae_setting_group_mangagement);
        ConversationManagementActivity management = d.next(ConversationManagementActivity.class);
        // Exactly one view under the transfer row is expected to carry the "select new admin"
        // label, which pins down what that row says it does.
        ArrayList<android.view.View> transfer = new ArrayList<>();
        management.findViewById(R.id.conversatin_admin_right_transfer).findViewsWithText(transfer,
                management.getString(R.string.mx_label_group_select_new_admin), android.view.View.FIND_VIEWS_WITH_TEXT);
        org.junit.Assert.assertEquals(1, transfer.size());

        shadowOf(d.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE); // the user allows storage
        // The admins grid is found by id; the line after it scrolls its grandparent ScrollView to
        // the bottom before the tap.
        android.widget.GridView admins = management.findViewById(R.id.gv_admin);
        ((android.widget.ScrollView) admins.getParent().getParent()).fullScroll(android.view.View.FOCUS_DOWN); // down to the admins
        // Before any admin exists, the grid's first child holds the add button.
        d.tap(admins.getChildAt(0).findViewById(R.id.person_add_btn));
        Intent started = shadowOf(management).getNextStartedActivityForResult().intent;
        // Robolectric records started activities without launching them, so the picker is built
        // directly from the captured intent.
        ConversationAtPersonActivity picker = d.open(ConversationAtPersonActivity.class, started);
        android.widget.ListView people = picker.findViewById(R.id.contact_list);
        // A one-element array lets the polling lambda store the index it finds.
        int[] carol = {-1};
        // Every row is scanned on each poll; rows that are not ContactPeople are skipped, and if
        // id 103 appeared twice the later index would win. The poll ends once an index of 0 or
        // more has been recorded.
        d.waitFor(() -> {
            for (int i = 0; i < people.getCount(); i++) {
                Object p = people.getItemAtPosition(i);
                carol[0] = p instanceof ContactPeople && ((ContactPeople) p).getPerson_id() == 103 ? i : carol[0];
            }
            return carol[0] >= 0;
        });
        d.tapItem(people, carol[0]);
        d.tap(picker, R.id.btn_ok);
        // The picker's result code and intent are copied back to the management screen by hand,
        // because Robolectric does not route results between activities on its own.
        shadowOf(management).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // The server's "group_chat_admin_ids" must come to contain 103 before the grid itself is
        // checked.
        d.waitFor(() -> bobSees(group, c -> c.getJSONArray("group_chat_admin_ids").contains(103)));
        d.waitFor(() -> admins.getChildCount() == 3); // carol, add, remove
        // After the grid refreshes, the new admin's tile comes before the add and remove tiles, so
        // child 0 carries the picked person's name.
        org.junit.Assert.assertEquals("Carol Wang", ((android.widget.TextView) admins.getChildAt(0).findViewById(R.id.person_name)).getText().toString());
    }

    @Test
    public void handsTheGroupToAnotherMemberFromItsManagement() throws Exception {
        ConversationActivity chat = startGroupChat();
        int group = chat.conversation.getConversation_id();
        ConversationSettingActivity settings = openGroupSettings(chat);
        d.tap(settings, R.id.ll_mx_conversation_messagae_setting_group_mangagement);
        ConversationManagementActivity management = d.next(ConversationManagementActivity.class);
        // Tapping the transfer row starts a member picker for a result; the picker is answered
        // directly with "contact_user_id" 102 and never opened.
        d.tap(management, R.id.conversatin_admin_right_transfer);
        Intent picker = shadowOf(management).getNextStartedActivityForResult().intent;
        shadowOf(management).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("contact_user_id", 102));

        // The hand-over counts as done once the server reports 102 as "creator_id".
        d.waitFor(() -> bobSees(group, c -> c.getIntValue("creator_id") == 102));
    }
}
