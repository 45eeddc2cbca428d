package com.welbefen.kit.ui.circle;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welbefen.client.ClientDriver;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.circle.NewMessageActivity;
import com.welbefen.kit.internal.circle.NewMessageTextActivity;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.core.service.SeedLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.CacheManager;

/** The work circle: a post written by one person in the company group shows in another's feed. */
@RunWith(RobolectricTestRunner.class)
public class MXCircleActivityTest {
    private ClientDriver d;

    @Before
    public void start() throws Exception {
        d = new ClientDriver();
    }

    @After
    public void stop() {
        d.stop();
    }

    static boolean feedShows(ListView feed, String text) {
        ListAdapter adapter = feed.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof MessagePO && text.equals(((MessagePO) item).getMessageItemPO().getBody().getPlain())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aPostByOneUserShowsInAnothersFeed() {
        SeedLogin.login(d, "alice", "Alice2024");
        int companyGroup = Integer.parseInt(CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getJoined_groups().get(0));
        Intent intent = new Intent(d.app, NewMessageTextActivity.class);
        intent.putExtra(NewMessageActivity.EXTRA_IS_NEED_SEND_CONTACT, false);
        intent.putExtra(NewMessageActivity.EXTRA_SELECTED_GROUP_ID, companyGroup);
        NewMessageTextActivity composer = d.open(NewMessageTextActivity.class, intent);
        d.type(composer, R.id.text, "Quarterly numbers are in");
        d.tap(composer, R.id.title_right_button);
        // the first post to the company group is confirmed in a dialog
        if (d.dialog() instanceof AlertDialog && d.dialog().isShowing()) {
            d.tap(((AlertDialog) d.dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        }
        d.waitFor(composer::isFinishing);

        SeedLogin.login(d, "bob", "Bob2024x");
        MXCircleActivity feed = d.open(MXCircleActivity.class);
        ListView list = (ListView) feed.findViewById(R.id.swipe_target);
        d.waitFor(() -> feedShows(list, "Quarterly numbers are in"));
        assertTrue(feedShows(list, "Quarterly numbers are in"));
    }
}
