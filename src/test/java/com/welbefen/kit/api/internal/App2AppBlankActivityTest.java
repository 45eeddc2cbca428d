/*
 * Robolectric tests of the kit's MXAPI share calls made from a plain host Activity. A link shared
 * to the circle is checked by querying the company group's messages as another user. A link shared
 * to a chat is checked on the peer's side through a ChatPeer. shareToBob holds the chat path: it
 * creates the conversation with bob, starts a share, picks bob's row in
 * ConversationSelecterActivity and confirms the combine-forward dialog. It returns the picker so
 * each caller can check how it closes.
 */
package com.welbefen.kit.api.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welbefen.client.ClientDriver;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.internal.circle.MessageQueryType;
import com.welbefen.kit.internal.circle.NewMessageShareGraphActivity;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.im.CorporateChat;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.SeedLogin;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.core.service.VoteService;
import com.welbefen.kit.internal.im.ChatPeer;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.ui.widget.MXDialog;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ChatDatabase;

/** Another app shares a link through the kit's API: to a chat it reaches the peer, to the circle the company group. */
@RunWith(RobolectricTestRunner.class)
public class App2AppBlankActivityTest {
    private ClientDriver d;

    @Before
    public void start() throws Exception {
        d = new ClientDriver();
    }

    @After
    public void stop() {
        d.stop();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aLinkSharedToTheCircleIsPosted() {
        SeedLogin.login(d, "alice", "Alice2024");
        ShareLink link = new ShareLink();
        link.setUrl("https://northwind.example/plan");
        link.setTitle("Sales plan");
        Activity host = d.open(Activity.class); // the calling app's screen
        MXAPI.getInstance(host).shareToCircle(host, link);
        NewMessageShareGraphActivity share = d.next(NewMessageShareGraphActivity.class);
        d.type(share, R.id.text, "have a look");
        d.tap(share, R.id.title_right_button);
        if (d.dialog() instanceof AlertDialog && d.dialog().isShowing()) { // a first post to the company group is confirmed
            d.tap(((AlertDialog) d.dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        }
        d.waitFor(share::isFinishing);

        // The test logs in as bob and queries the company group's message list to see the post as
        // another member sees it. The one-element array carries the callback's result out to the
        // wait.
        SeedLogin.login(d, "bob", "Bob2024x");
        final Object[] feed = {null};
        new VoteService().queryMessages(false, MessageQueryType.MESSAGE_QUERY_TYPE_GROUP_MESSAGE_LIST, SeedLogin.companyGroup(), -1, -1, -1, -1,
                null, null, 20, false, new ServiceCallback(d.app) {
                    @Override
                    public void success(Object result) {
                        feed[0] = result;
                    }
                });
        d.waitFor(() -> feed[0] != null);
        // get(0) takes the first message in the result as the new post. Its plain body must be the
        // typed text, and its graph title must be the link's title.
        MessagePO post = ((List<MessagePO>) feed[0]).get(0);
        assertEquals("have a look", post.getMessageItemPO().getBody().getPlain());
        assertEquals("Sales plan", post.getMessageItemPO().getGraphVO().getTitle());
    }

    @Test
    public void aLinkSharedToAChatReachesThePeer() throws Exception {
        ConversationSelecterActivity picker = shareToBob(false);
        d.waitFor(picker::isFinishing); // back to the calling app
    }

    @Test
    public void aShareThatAsksForConfirmationOffersTheWayBack() throws Exception {
        ConversationSelecterActivity picker = shareToBob(true);
        // With confirm set, the picker stays open and shows an MXDialog. Its message is the
        // success text, and its positive button names the host app, Planner, as the way back.
        d.waitFor(() -> d.dialog() instanceof MXDialog && d.dialog().isShowing());
        AlertDialog done = (AlertDialog) d.dialog();
        assertEquals(picker.getString(R.string.mx_share_message_success), shadowOf(done).getMessage().toString());
        assertEquals(picker.getString(R.string.mx_share_message_success_app2app_return, "Planner"), done.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertFalse(picker.isFinishing()); // the choice is still on offer
        d.tap(done.getButton(DialogInterface.BUTTON_POSITIVE));
        // Only the positive tap finishes the picker.
        assertTrue(picker.isFinishing());
    }

    /** Alice shares a link to her chat with Bob through the kit's API; the picker, once Bob has it. */
    private ConversationSelecterActivity shareToBob(boolean confirm) throws Exception {
        SeedLogin.login(d, "alice", "Alice2024");
        ChatPeer bob = new ChatPeer(d.server, "bob", "Bob2024x");
        // bob's message and the sync put the conversation into the local ChatDatabase. The wait
        // polls until it is there, and its conversation id later picks the right row in the
        // picker.
        bob.sendTo(101, "hi alice");
        new ConversationService().startSync(d.app);
        d.waitFor(() -> ChatDatabase.getInstance(d.app).findConversationByInterlocutor(102, 101, null, false) != null);
        int withBob = ChatDatabase.getInstance(d.app).findConversationByInterlocutor(102, 101, null, false).getConversation_id();
        ShareLink link = new ShareLink();
        link.setUrl("https://northwind.example/plan");
        link.setTitle("Sales plan");
        Activity host = d.open(Activity.class);
        if (confirm) {
            MXAPI.getInstance(host).shareToChat(host, link, "Planner", true);
        } else {
            MXAPI.getInstance(host).shareToChat(host, link);
        }
        ConversationSelecterActivity picker = d.next(ConversationSelecterActivity.class);
        ListView rows = picker.findViewById(R.id.list);
        int[] row = {-1};
        // The wait scans the picker's adapter for the CorporateChat whose conversation id is
        // bob's. It keeps the row index in a one-element array so the lambda can set it.
        d.waitFor(() -> {
            ListAdapter items = rows.getAdapter();
            for (int i = 0; i < items.getCount(); i++) {
                if (items.getItem(i) instanceof CorporateChat && ((CorporateChat) items.getItem(i)).mConversation.getConversation_id() == withBob) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        });
        // After the row click, the test waits for the fragment tagged MessageCombineForwardDialog
        // and clicks its tv_confirm view.
        rows.performItemClick(null, row[0], row[0]);
        d.waitFor(() -> picker.getSupportFragmentManager().findFragmentByTag("MessageCombineForwardDialog") != null);
        ((androidx.fragment.app.DialogFragment) picker.getSupportFragmentManager().findFragmentByTag("MessageCombineForwardDialog"))
                .getDialog().findViewById(R.id.tv_confirm).performClick();
        // The share counts as delivered once bob's items contain the link's title. An IOException
        // from that read is rethrown as an AssertionError, because the lambda cannot throw it.
        d.waitFor(() -> {
            try {
                return bob.items().toJSONString().contains("Sales plan");
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
        return picker;
    }
}
