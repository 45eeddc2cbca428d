package com.welbefen.kit.internal.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.welbefen.client.ClientDriver;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.WBPersonExtension;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.SeedLogin;
import com.welbefen.kit.internal.im.util.ConversationUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ChatDatabase;

/** The chat screen: history, sending, receiving and starting a new one-to-one chat. */
@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {
    static final int ALICE = 101;
    static final int BOB = 102;
    static final int CAROL = 103;

    private ClientDriver d;
    private ChatPeer bob;

    @Before
    public void start() throws Exception {
        d = new ClientDriver();
        SeedLogin.login(d, "alice", "Alice2024");
        bob = new ChatPeer(d.server, "bob", "Bob2024x");
    }

    @After
    public void stop() {
        d.stop();
    }

    /** Bob writes first; the catch-up the app runs on coming back stores the chat. */
    private Conversation chatWithBob() throws IOException {
        bob.sendTo(ALICE, "hi alice");
        new ConversationService().startSync(d.app);
        d.waitFor(() -> ChatDatabase.getInstance(d.app).findConversationByInterlocutor(BOB, ALICE, null, false) != null);
        return ChatDatabase.getInstance(d.app).findConversationByInterlocutor(BOB, ALICE, null, false);
    }

    private ConversationActivity open(Conversation conversation) {
        return d.open(ConversationActivity.class,
                new Intent(d.app, ConversationActivity.class).putExtra("conversation_object", conversation));
    }

    static List<String> shown(ConversationActivity chat) {
        List<String> texts = new ArrayList<>();
        for (ConversationMessage message : chat.displayedMessages) {
            texts.add(message.getBody_text());
        }
        return texts;
    }

    private boolean peerGot(ChatPeer peer, String text) {
        try {
            return peer.received().contains(text);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private void type(ConversationActivity chat, String text) {
        chat.inputEditText.setText(text);
        chat.inputStub.findViewById(R.id.mx_chat_send).performClick();
    }

    @Test
    public void showsTheHistoryAndSendsAText() throws Exception {
        ConversationActivity chat = open(chatWithBob());
        d.waitFor(() -> shown(chat).contains("hi alice"));

        type(chat, "hello bob");
        d.waitFor(() -> peerGot(bob, "hello bob"));
        d.waitFor(() -> shown(chat).contains("hello bob"));
        assertEquals("", chat.inputEditText.getText().toString());
    }

    @Test
    public void aMessageThatArrivesWhileTheChatIsOpenShowsUp() throws Exception {
        Conversation conversation = chatWithBob();
        ConversationActivity chat = open(conversation);
        d.waitFor(() -> shown(chat).contains("hi alice"));

        bob.send(conversation.getConversation_id(), "are you there?");
        new ConversationService().startSync(d.app);
        d.waitFor(() -> shown(chat).contains("are you there?"));
    }

    @Test
    public void startsAChatWithSomeoneNew() throws Exception {
        WBPersonExtension carol = new WBPersonExtension();
        carol.setId(CAROL);
        carol.setName("Carol Wang");
        // from the messages tab, as the "new chat" row of a contact does
        com.welbefen.kit.ui.chat.MXChatActivity messages = d.open(com.welbefen.kit.ui.chat.MXChatActivity.class);
        ConversationUtils.startConversationWithPerson(messages, ALICE, carol);
        ConversationActivity chat = d.next(ConversationActivity.class);
        assertTrue(chat.conversation.isDraft());

        type(chat, "hello carol");
        ChatPeer carolPeer = new ChatPeer(d.server, "carol", "Carol2024");
        d.waitFor(() -> peerGot(carolPeer, "hello carol"));
        d.waitFor(() -> ChatDatabase.getInstance(d.app).findConversationByInterlocutor(CAROL, ALICE, null, false) != null);
        assertNotNull(ChatDatabase.getInstance(d.app).findConversationByInterlocutor(CAROL, ALICE, null, false));
    }
}
