package com.welbefen.kit.internal.contact;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.client.ClientDriver;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.SeedLogin;
import com.welbefen.kit.internal.core.service.ServiceCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        final Object[] made = {null};
        new ConversationService().createMultiConversation(null, "102,103", null, null, null, new ServiceCallback(d.app) {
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

        GroupContactActivity screen = d.open(GroupContactActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.list);
        d.waitFor(() -> list.getAdapter().getCount() > 1); // the chat and the count footer
        assertEquals(screen.getString(R.string.mx_group_contact_count, 1), ((TextView) screen.findViewById(R.id.contact_count)).getText().toString());
    }
}
