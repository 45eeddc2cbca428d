/*
 * Covers sharing from outside the app. A plain Activity plays the calling app and asks MXAPI to
 * share a link with text to the company group, which starts NewMessageShareGraphActivity. The test
 * taps send, accepts a confirmation dialog if one is showing, and waits for the share screen to
 * finish. A second user then queries the group's message list and expects the newest post to carry
 * the shared text.
 */
package com.welbefen.kit.internal.circle;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.welbefen.client.ClientDriver;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.core.service.SeedLogin;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.core.service.VoteService;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Another app shares a link to the circle; the shared post reaches the company group. */
@RunWith(RobolectricTestRunner.class)
public class NewMessageShareGraphActivityTest {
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
    public void aSharedLinkIsPostedToTheCircle() {
        SeedLogin.login(d, "alice", "Alice2024");
        ShareLink link = new ShareLink();
        link.setUrl("https://northwind.example/q3");
        link.setTitle("Q3 report");
        Activity host = d.open(Activity.class); // the calling app's screen
        MXAPI.getInstance(host).shareContentToCircle(host, SeedLogin.companyGroup(), "Worth a read", null, link);
        NewMessageShareGraphActivity share = d.next(NewMessageShareGraphActivity.class);
        d.tap(share, R.id.title_right_button);
        // the first post to the company group is confirmed in a dialog
        if (d.dialog() instanceof AlertDialog && d.dialog().isShowing()) {
            d.tap(((AlertDialog) d.dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        }
        // Waiting on finishing covers both paths, with and without the confirmation dialog.
        d.waitFor(share::isFinishing);

        SeedLogin.login(d, "bob", "Bob2024x");
        // The query result arrives as a plain Object and is kept raw until it is cast to a list
        // below.
        final Object[] feed = {null};
        new VoteService().queryMessages(false, MessageQueryType.MESSAGE_QUERY_TYPE_GROUP_MESSAGE_LIST, SeedLogin.companyGroup(), -1, -1, -1, -1,
                null, null, 20, false, new ServiceCallback(d.app) {
                    @Override
                    public void success(Object result) {
                        feed[0] = result;
                    }
                });
        d.waitFor(() -> feed[0] != null);
        // Entry 0 is taken as the post just shared. This unchecked cast is why the test method
        // suppresses the warning.
        MessagePO post = ((List<MessagePO>) feed[0]).get(0);
        assertEquals("Worth a read", post.getMessageItemPO().getBody().getPlain());
    }
}
