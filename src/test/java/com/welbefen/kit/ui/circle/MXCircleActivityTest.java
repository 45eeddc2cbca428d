package com.welbefen.kit.ui.circle;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welbefen.client.ClientDriver;
import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.ShadowSdkSandboxActivityAuthority;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.circle.NewMessageTextActivity;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.core.service.SeedLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/** The work circle: a post written by one person in the company group shows in another's feed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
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

    /** Alice writes a text post from the circle tab's header (the new-post button, then the text post); bob sees it. */
    @Test
    public void aPostByOneUserShowsInAnothersFeed() {
        ClientTabActivity main = d.logIn();
        d.tap(main.findViewById(R.id.client_tab_bar).findViewWithTag("MXCircleActivity"));
        MXCircleActivity circle = (MXCircleActivity) main.getLocalActivityManager().getActivity("MXCircleActivity");
        d.waitFor(() -> circle.findViewById(R.id.title_right_new_function).isShown());
        d.tap(circle, R.id.title_right_new_function);
        ArrayList<View> item = new ArrayList<>();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(main.getSystemService(Context.WINDOW_SERVICE))).getViews();
        windows.get(windows.size() - 1).findViewsWithText(item, main.getString(R.string.client_circle_new_text), View.FIND_VIEWS_WITH_TEXT);
        d.tap(item.get(0));
        NewMessageTextActivity composer = d.next(NewMessageTextActivity.class);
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
