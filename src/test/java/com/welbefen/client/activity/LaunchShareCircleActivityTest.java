/*
 * Drives a share intent from start to finish. The share entry screen hands the text to the
 * link-card composer, a comment is typed and posted, and the circle feed is then searched for the
 * new message. The feed is opened only after the home-refresh broadcast has been seen, so the
 * lookup does not start before the post is complete. The checks confirm that the comment became
 * the message body and the shared text became the card title.
 */
package com.welbefen.client.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welbefen.client.ClientDriver;
import com.welbefen.client.R;
import com.welbefen.kit.internal.circle.NewMessageShareGraphActivity;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.ui.circle.MXCircleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sharing text from another app into the work circle: it is posted as a link card with a comment. */
@RunWith(RobolectricTestRunner.class)
public class LaunchShareCircleActivityTest {
    /**
     * A new driver is made for each test and stopped afterwards, so no login or server state
     * carries over between tests.
     */
    private ClientDriver d;

    @Before
    public void setUp() throws Exception {
        d = new ClientDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void sharedTextIsPostedToTheCircle() {
        d.logIn();
        Intent share = new Intent(d.app, LaunchShareCircleActivity.class).setAction(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "see the report");
        d.grantDataFolder(d.open(LaunchShareCircleActivity.class, share));
        NewMessageShareGraphActivity composer = d.next(NewMessageShareGraphActivity.class);
        d.type(composer, R.id.text, "worth a read");
        d.tap(composer, R.id.title_right_button);
        // The confirmation may not appear. If it is absent or not showing, the post goes straight
        // through and the test moves on to the broadcast wait.
        if (d.dialog() instanceof AlertDialog && d.dialog().isShowing()) { // a first post to the company group is confirmed
            d.tap(((AlertDialog) d.dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        }
        // Every broadcast sent so far is scanned for the home-refresh action. Its arrival marks
        // the post as finished.
        d.waitFor(() -> shadowOf(d.app).getBroadcastIntents().stream().anyMatch(sent -> "com.welbefen.refreshhome".equals(sent.getAction())));

        ListView feed = d.open(MXCircleActivity.class).findViewById(R.id.swipe_target);
        // A one-element array lets the polling lambda, which can only capture effectively final
        // locals, hand back the matched message.
        MessagePO[] posted = new MessagePO[1];
        d.waitFor(() -> {
            ListAdapter items = feed.getAdapter();
            // The adapter can still be null while the feed loads. In that case the predicate
            // returns false and is polled again rather than throwing.
            for (int i = 0; items != null && i < items.getCount(); i++) {
                if (items.getItem(i) instanceof MessagePO
                        && "worth a read".equals(((MessagePO) items.getItem(i)).getMessageItemPO().getBody().getPlain())) {
                    posted[0] = (MessagePO) items.getItem(i);
                }
            }
            return posted[0] != null;
        });
        // The shared text is expected as the link card's title, not in the message body.
        assertEquals("see the report", posted[0].getMessageItemPO().getGraphVO().getTitle());
    }
}
