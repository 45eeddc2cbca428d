package com.welbefen.kit.internal.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.client.ClientDriver;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.SeedLogin;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.ConversationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.MessageSender;

/** My group chats: a group chat saved to my contacts is listed there. */
@RunWith(RobolectricTestRunner.class)
public class GroupContactActivityTest {
    private ClientDriver d;

    @Before
    public void start() throws Exception {
        d = new ClientDriver();
        SeedLogin.login(d, "alice", "Alice2024");
    }

    @After
    public void stop() {
        d.stop();
    }

    @Test
    public void aSavedGroupChatIsListed() {
        saveGroupChat(null);

        GroupContactActivity screen = d.open(GroupContactActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.list);
        d.waitFor(() -> list.getAdapter().getCount() > 1); // the chat and the count footer
        assertEquals(screen.getString(R.string.mx_group_contact_count, 1), ((TextView) screen.findViewById(R.id.contact_count)).getText().toString());
    }

    /** A group chat found by its name and deleted there leaves the results and my group chats. */
    @Test
    public void aGroupChatDeletedFromTheSearchLeavesIt() {
        saveGroupChat("Launch team");
        GroupContactActivity screen = d.open(GroupContactActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.list);
        d.waitFor(() -> list.getAdapter().getCount() > 1);

        d.tap(screen, R.id.search_btn);
        GroupContactSearchActivity search = d.next(GroupContactSearchActivity.class);
        d.type(search, R.id.search_input, "launch");
        ListView results = (ListView) search.findViewById(R.id.list);
        d.waitFor(() -> results.getChildCount() == 1 && ClientDriver.showing(results.getChildAt(0), "Launch team") != null);
        View row = results.getChildAt(0);
        results.getOnItemLongClickListener().onItemLongClick(results, row, 0, results.getItemIdAtPosition(0));
        d.tap(((AlertDialog) d.dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        d.waitFor(() -> results.getChildCount() == 0);

        GroupContactActivity again = d.open(GroupContactActivity.class);
        d.waitFor(() -> again.findViewById(R.id.nodata).isShown());
        assertTrue(((ListView) again.findViewById(R.id.list)).getAdapter().getCount() <= 1);
    }

    /** A share list closed without sharing takes no part in a message sent later from a chat. */
    @Test
    public void aClosedShareListTakesNoLaterSend() {
        saveGroupChat("Launch team");
        GroupContactActivity share = d.open(GroupContactActivity.class,
                new Intent(d.app, GroupContactActivity.class).putExtra(GroupContactActivity.SELECT_FOR_SHARE_EXTRA, true));
        d.tap(share, R.id.title_left_button);
        d.destroyFinished();
        assertNotEquals(d.app.getString(R.string.mx_toast_share_share_success), sendFromMyGroupChats("Launch team", "see you at ten"));
    }

    /** A message sent in a chat opened from my group chats is no share. */
    @Test
    public void aSendFromAnOpenedGroupChatIsNoShare() {
        saveGroupChat("Launch team");
        assertNotEquals(d.app.getString(R.string.mx_toast_share_share_success), sendFromMyGroupChats("Launch team", "see you at ten"));
    }

    /** Opens the named chat from my group chats and sends the text in it; answers the last toast shown. */
    private String sendFromMyGroupChats(String name, String text) {
        GroupContactActivity screen = d.open(GroupContactActivity.class);
        d.tapRow((ListView) screen.findViewById(R.id.list), name);
        ConversationActivity chat = d.next(ConversationActivity.class);
        ((TextView) chat.findViewById(R.id.mx_chat_input_text)).setText(text);
        d.tap(chat, R.id.mx_chat_send);
        d.waitFor(() -> MessageSender.getInstance().getPendingMessages().isEmpty());
        return ShadowToast.getTextOfLatestToast();
    }

    /** A group chat with bob and carol, under the given name, saved to my group chats. */
    private void saveGroupChat(String name) {
        final Object[] made = {null};
        new ConversationService().createMultiConversation(null, "102,103", null, name, null, new ServiceCallback(d.app) {
            @Override
            public void success(Object conversation) {
                made[0] = conversation;
            }
        });
        d.waitFor(() -> made[0] != null);
        final boolean[] saved = {false};
        new ConversationService().setMultiConversation(true, ((Conversation) made[0]).getConversation_id(), new ServiceCallback(d.app) {
            @Override
            public void success(Object result) {
                saved[0] = true;
            }
        });
        d.waitFor(() -> saved[0]);
    }
}
