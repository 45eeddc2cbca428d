package com.welbefen.kit.ui.chat;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;

import com.welbefen.client.ClientDriver;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.SeedLogin;
import com.welbefen.kit.internal.im.ChatPeer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The messages tab: chats with their last message and unread count. */
@RunWith(RobolectricTestRunner.class)
public class MXChatActivityTest {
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
        new ConversationService().startSync(d.app);

        MXChatActivity screen = d.open(MXChatActivity.class);
        d.waitFor(() -> row(screen, "at noon") != null);
        assertEquals(2, row(screen, "at noon").getUnread_messages_count());
    }
}
