/*
 * Drives the messages tab through a ClientDriver logged in as a seeded user. A ChatPeer sends
 * messages through the driver's server, ConversationService syncs them into the app, and the tests
 * then read rows from the chat list adapter. One test checks a chat's last message and unread
 * count. The other opens a row's long-press menu, pins the chat, and waits until both the chat
 * database and the list show it pinned.
 */
package com.welbefen.kit.ui.chat;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import android.widget.ListAdapter;

import com.welbefen.client.ClientDriver;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.SeedLogin;
import com.welbefen.kit.internal.im.ChatPeer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ChatDatabase;

/** The messages tab: chats with their last message and unread count. */
@RunWith(RobolectricTestRunner.class)
public class MXChatActivityTest {
    private ClientDriver d;

    /**
     * Every test gets a fresh driver and login. stop() runs after each test, whether it passes or
     * fails.
     */
    @Before
    public void start() throws Exception {
        d = new ClientDriver();
        SeedLogin.login(d, "alice", "Alice2024");
    }

    @After
    public void stop() {
        d.stop();
    }

    /**
     * Scans the adapter's items for the conversation whose last message text equals lastText. It
     * returns null while no such row exists yet, so it can serve as a polling condition for
     * waitFor.
     */
    private static Conversation row(MXChatActivity screen, String lastText) {
        ListAdapter rows = screen.getChatListAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            Conversation c = (Conversation) rows.getItem(i);
            if (lastText.equals(c.getLast_msg_text())) {
                return c;
            }
        }
        return null;
    }

    @Test
    public void listsANewChatWithItsLastMessageAndUnreadCount() throws Exception {
        ChatPeer bob = new ChatPeer(d.server, "bob", "Bob2024x");
        bob.sendTo(101, "lunch today?");
        bob.sendTo(101, "at noon");
        // The sync is started by the test itself; the waitFor below then polls until the synced
        // row appears in the list.
        new ConversationService().startSync(d.app);

        MXChatActivity screen = d.open(MXChatActivity.class);
        d.waitFor(() -> row(screen, "at noon") != null);
        // Two messages from the peer give an unread count of 2, with the later message as the
        // row's last text.
        assertEquals(2, row(screen, "at noon").getUnread_messages_count());
    }

    /**
     * Depth-first search that returns the first ListView at or under the view, or null if there is
     * none.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void pinsAChatFromTheMenuOfItsRow() throws Exception {
        new ChatPeer(d.server, "bob", "Bob2024x").sendTo(101, "pin me");
        new ConversationService().startSync(d.app);
        MXChatActivity screen = d.open(MXChatActivity.class);
        d.waitFor(() -> row(screen, "pin me") != null);
        Conversation chat = row(screen, "pin me");
        // Finds the row's position by identity in the adapter. The loop relies on the wait above,
        // which ensured the chat is present.
        int position = 0;
        while (screen.getChatListAdapter().getItem(position) != chat) {
            position++;
        }

        ListView rows = screen.findViewById(R.id.lv_mx_tab_chat);
        // Builds a real row view from the adapter so the long-click listener receives a proper
        // view for that position.
        View rowView = screen.getChatListAdapter().getView(position, null, rows);
        // Calls the list's long-click listener directly instead of sending touch events; the menu
        // shows as the latest dialog.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rowView, position, position);
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView items = listIn(menu.getWindow().getDecorView());
        // The pin entry is at index 1 of the menu dialog's list.
        items.performItemClick(null, 1, 1); // pin
        // The test waits first for the stored pinned flag, then for the list row to show it, so
        // both the database and the screen are covered.
        d.waitFor(() -> ChatDatabase.getInstance(d.app).getConversation(chat.getConversation_id(), 101).isTop());
        d.waitFor(() -> row(screen, "pin me").isTop()); // the list shows it pinned
    }
}
