package com.welbefen.kit.internal.im;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Switch;

import com.welbefen.client.ClientDriver;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.SeedLogin;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ChatDatabase;

/** A chat's settings, opened from the chat's header. */
@RunWith(RobolectricTestRunner.class)
public class ConversationSettingActivityTest {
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

    private Conversation stored(int id) {
        return ChatDatabase.getInstance(d.app).getConversation(id, 101);
    }

    @Test
    public void pinsAndMutesTheChat() throws Exception {
        new ChatPeer(d.server, "bob", "Bob2024x").sendTo(101, "hi alice");
        new ConversationService().startSync(d.app);
        d.waitFor(() -> ChatDatabase.getInstance(d.app).findConversationByInterlocutor(102, 101, null, false) != null);
        Conversation conversation = ChatDatabase.getInstance(d.app).findConversationByInterlocutor(102, 101, null, false);
        ConversationActivity chat = d.open(ConversationActivity.class,
                new Intent(d.app, ConversationActivity.class).putExtra("conversation_object", conversation));
        chat.personDetailButton.performClick();
        ConversationSettingActivity settings = d.next(ConversationSettingActivity.class);

        ((Switch) settings.findViewById(R.id.conversatin_top_check)).setChecked(true);
        d.waitFor(() -> stored(conversation.getConversation_id()).isTop());

        Switch notify = settings.findViewById(R.id.conversatin_notify_check);
        long now = SystemClock.uptimeMillis();
        notify.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        d.waitFor(() -> !stored(conversation.getConversation_id()).isNotify());
    }
}
