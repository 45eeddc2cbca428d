/*
 * Robolectric tests that drive ConversationMessageHelper.dispatchMessage,
 * MessageParser.parseMessage, ConversationService.startSync and the chat list with messages that
 * ChatPeer objects send through d.server. Every test starts from the state built by start: alice
 * is signed in, bob has written to user 101, a sync has brought in that conversation, and the
 * other member is in PersonCacheManager. A push is imitated by parsing the server's JSON with
 * pushed and passing the message to dispatchMessage with null sync arguments and false as the last
 * flag. A sync instead passes a sync object, "message", the user, a null message and true. Results
 * are read back through ChatDatabase for user 101, RecentMessageCache, the voice cache directory
 * or the chat list's rows.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.ClientDriver;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.SeedLogin;
import com.welbefen.kit.internal.im.ChatPeer;
import com.welbefen.kit.internal.im.util.ConversationImageUtil;
import com.welbefen.kit.internal.im.util.RecentMessageCache;
import com.welbefen.kit.ui.chat.MXChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** What the app does with pushed messages and message syncs. */
@RunWith(RobolectricTestRunner.class)
public class ConversationMessageHelperTest {
    private ClientDriver d;
    /**
     * The other party in chat, whose sends give the server JSON that most tests push.
     */
    private ChatPeer bob;
    /**
     * Read from CacheManager only after the login in start, and used by recallSync for its network
     * id and as the user for sync dispatches.
     */
    private UserAccount alice;
    /**
     * The conversation with bob found in start; its id scopes every send, lookup and unread count
     * below.
     */
    private Conversation chat;

    @Before
    public void start() throws Exception {
        // start must run in this order: bob sends before startSync so the sync has a conversation
        // to bring in.
        d = new ClientDriver();
        SeedLogin.login(d, "alice", "Alice2024");
        alice = CacheManager.getInstance().getCurrentUser();
        bob = new ChatPeer(d.server, "bob", "Bob2024x");
        bob.sendTo(101, "first");
        new ConversationService().startSync(d.app);
        d.waitFor(() -> ChatDatabase.getInstance(d.app).findConversationByInterlocutor(102, 101, null, false) != null);
        // Repeats the lookup from the wait condition, since the lambda's value is not kept; at
        // this point it is no longer null.
        chat = ChatDatabase.getInstance(d.app).findConversationByInterlocutor(102, 101, null, false);
        // the sync fetches the members the client does not know yet
        d.waitFor(() -> PersonCacheManager.getInstance().getPerson(d.app, 102) != null);
    }

    @After
    public void stop() {
        d.stop();
    }

    /**
     * Gives a ConversationMessage built from server JSON. Tests that need the message stored pass
     * it to dispatchMessage themselves.
     */
    private ConversationMessage pushed(JSONObject serverMessage) {
        return new MessageParser().parseMessage(serverMessage);
    }

    /**
     * Unread count of chat's conversation as user 101 sees it.
     */
    private int unread() {
        return ChatDatabase.getInstance(d.app).getUnreadCount(chat.getConversation_id(), 101);
    }

    @Test
    public void aPushedMessageIsStoredAndCountedUnreadUnlessItIsOwn() throws Exception {
        // A baseline, because bob's "first" from start may already count. Example: with before =
        // 1, bob's push must give 2, and the own push after it must leave 2.
        int before = unread();
        ConversationMessage fromBob = pushed(bob.send(chat.getConversation_id(), "second"));
        fromBob.setUnread(true); // the server renders the push to alice as unread for her
        ConversationMessageHelper.getInstance().dispatchMessage(d.app, null, null, null, fromBob, false);
        assertTrue(ChatDatabase.getInstance(d.app).hasMessage(fromBob.getMessage_id(), 101));
        assertEquals(before + 1, unread());

        ConversationMessage own = pushed(bob.send(chat.getConversation_id(), "third"));
        // A real server message from bob with only its sender rewritten to 101, so the sender is
        // the only difference from the first case.
        own.setSender_id(101);
        ConversationMessageHelper.getInstance().dispatchMessage(d.app, null, null, null, own, false);
        assertEquals(before + 1, unread());
    }

    @Test
    public void aReplyWithAGraphKeepsOneLinkToTheMessageItAnswers() throws Exception {
        // Sent only so the reply has a real id in reply_to_msg_id; it is never dispatched.
        JSONObject first = bob.send(chat.getConversation_id(), "the report");
        ConversationMessage reply = pushed(bob.sendWith(chat.getConversation_id(), "body", "see the graph",
                "reply_to_msg_id", first.getString("id"), "message_type", "graph_message", "graph", "{\"title\":\"Report\",\"body\":\"{}\"}"));
        // The reply's JSON must hold exactly one entry, so the graph fields must not add a second
        // link to the same message.
        assertEquals(1, JSON.parseArray(reply.getFullReplyMsgJson()).size());
    }

    /** A voice clip pushed with its sound, under a name with no dot: the message parses and the sound is kept under its file id. */
    @Test
    public void aPushedVoiceClipNamedWithoutADotIsKept() throws Exception {
        // Only the AMR header text; the test needs no real audio, only bytes to compare.
        byte[] amr = "#!AMR\n".getBytes();
        // The upload is named "clip", with no dot; its result goes after the "voice_file:" prefix
        // in the attached text.
        JSONObject voice = bob.sendWith(chat.getConversation_id(), "attached", "voice_file:" + bob.upload("clip", "audio/amr", amr));
        voice.put("voice_base64", java.util.Base64.getEncoder().encodeToString(amr));
        ConversationMessage clip = pushed(voice);
        // No dispatch happens, so the parse alone writes the sound. The file is named by the
        // message's file id and must match the bytes byte for byte.
        assertArrayEquals(amr, Files.readAllBytes(new File(ConversationImageUtil.getVoiceCacheDir(), String.valueOf(clip.getFile_id())).toPath()));
    }

    @Test
    public void aRecallTurnsTheStoredMessageIntoANotice() throws Exception {
        JSONObject sent = bob.send(chat.getConversation_id(), "oops");
        // The message is stored first, so the recall sync has a row to turn into a notice.
        ConversationMessageHelper.getInstance().dispatchMessage(d.app, null, null, null, pushed(sent), false);
        JSONObject recalled = bob.revoke(sent.getIntValue("id"));

        ConversationMessageHelper.getInstance().dispatchMessage(d.app, recallSync(recalled), "message", alice, null, true);
        ConversationMessage stored = ChatDatabase.getInstance(d.app).getMessageByMessageId(sent.getString("id"), 101);
        assertEquals("revoked_message", stored.getMessage_type());
        // The body text is also the failure message. The notice must start with "Bob Li", the
        // sender's display name as this test expects it.
        assertTrue(stored.getBody_text(), stored.getBody_text().startsWith("Bob Li"));
    }

    @Test
    public void aRecallThatComesFirstIsKeptForItsMessage() throws Exception {
        JSONObject sent = bob.send(chat.getConversation_id(), "not here yet");
        JSONObject recalled = bob.revoke(sent.getIntValue("id"));

        // No dispatch of the message came before, so the sync reaches a user who does not yet have
        // the message.
        ConversationMessageHelper.getInstance().dispatchMessage(d.app, recallSync(recalled), "message", alice, null, true);
        assertFalse(ChatDatabase.getInstance(d.app).hasMessage(sent.getIntValue("id"), 101));
        // The recall is not dropped: RecentMessageCache holds a value under the missing message's
        // id.
        assertTrue(RecentMessageCache.getInstance().hasCachedValue(sent.getIntValue("id")));
    }

    @Test
    public void onlyAMentionOfTheReaderByAnotherCounts() {
        // Three cases: sender 102 mentioning "103,101" counts; "103" alone does not; and 101
        // mentioning 101 does not, because the mention is its own.
        ConversationMessage message = new ConversationMessage();
        message.setCurrent_user_id(101);
        message.setSender_id(102);
        message.setAt_user_ids("103,101");
        assertTrue(ConversationMessageHelper.getInstance().isSomeoneAtMe(d.app, message, false));
        message.setAt_user_ids("103");
        assertFalse(ConversationMessageHelper.getInstance().isSomeoneAtMe(d.app, message, false));
        message.setAt_user_ids("101");
        message.setSender_id(101);
        assertFalse(ConversationMessageHelper.getInstance().isSomeoneAtMe(d.app, message, false));
    }

    @Test
    public void sentMessagesTheReaderHasReadShowReadAfterTheNextSync() throws Exception {
        // The same account on a second peer. What it sends is alice's own message, which comes
        // back to this client only through the sync.
        ChatPeer aliceElsewhere = new ChatPeer(d.server, "alice", "Alice2024"); // her other device
        int first = aliceElsewhere.send(chat.getConversation_id(), "one").getIntValue("id");
        int second = aliceElsewhere.send(chat.getConversation_id(), "two").getIntValue("id");
        new ConversationService().startSync(d.app);
        d.waitFor(() -> ChatDatabase.getInstance(d.app).hasMessage(second, 101));
        // Right after the first sync, an own message counts as unread.
        assertTrue(ChatDatabase.getInstance(d.app).getMessageByMessageId(String.valueOf(first), 101).isUnread());
        // Bob reads only the first of the two messages.
        bob.read(first);

        new ConversationService().startSync(d.app);
        d.waitFor(() -> !ChatDatabase.getInstance(d.app).getMessageByMessageId(String.valueOf(first), 101).isUnread());
        // Only the message bob read changes; the later one stays unread, so read state is kept per
        // message.
        assertTrue(ChatDatabase.getInstance(d.app).getMessageByMessageId(String.valueOf(second), 101).isUnread());
    }

    /** Pushes of a new chat's two messages, whose fetches of the chat may answer in either order: its row shows the later one. */
    @Test
    public void aNewChatsRowShowsItsLatestMessage() throws Exception {
        MXChatActivity chats = d.open(MXChatActivity.class);
        ListView rows = chats.findViewById(R.id.lv_mx_tab_chat);
        // The list is shown and holds chat's row before carol's new conversation arrives.
        d.waitFor(() -> rowText(rows, chat.getConversation_id()) != null);
        ChatPeer carol = new ChatPeer(d.server, "carol", "Carol2024");
        JSONObject first = carol.sendTo(101, "one");
        // Goes into the conversation that carol's first message created.
        JSONObject second = carol.send(first.getIntValue("conversation_id"), "two");
        // The pushes go in reverse order, so the older message is handled last, yet the row must
        // end on "two".
        for (JSONObject message : new JSONObject[]{second, first}) {
            ConversationMessageHelper.getInstance().dispatchMessage(d.app, null, null, null, pushed(message), false);
        }
        d.waitFor(() -> rowText(rows, first.getIntValue("conversation_id")) != null);
        Thread.sleep(1000); // the other fetch answers too
        d.waitFor(() -> true);
        assertEquals("two", rowText(rows, first.getIntValue("conversation_id")));
    }

    /** The last message its row in the chat list shows, or null while the list shows no row for it. */
    private static String rowText(ListView rows, int conversationId) {
        // Only child views exist for visible rows. Child i shows item getFirstVisiblePosition() +
        // i, so a conversation scrolled out of view also gives null.
        for (int i = 0; i < rows.getChildCount(); i++) {
            Object item = rows.getItemAtPosition(rows.getFirstVisiblePosition() + i);
            if (item instanceof Conversation && ((Conversation) item).getConversation_id() == conversationId) {
                return ((TextView) rows.getChildAt(i).findViewById(R.id.mx_chat_row_message)).getText().toString();
            }
        }
        return null;
    }

    /** The sync the server pushes to members when a message is recalled. */
    private JSONObject recallSync(JSONObject recalled) {
        // The recall sync is a "change" of the "revoked" attribute on object_id. Its value array
        // holds the recalled message's JSON. conversation_id is written as a number, while the ids
        // are strings.
        return JSON.parseObject("{\"object\":\"message\",\"object_id\":\"" + recalled.getString("id") + "\",\"network_id\":\""
                + alice.getCurrentIdentity().getNetwork_id() + "\",\"conversation_id\":" + chat.getConversation_id()
                + ",\"attrs\":[{\"method\":\"change\",\"attribute\":\"revoked\",\"value\":[" + recalled.toJSONString() + "]}]}");
    }
}
