/*
 * Drives the domain screens that MXAPI.startDomain opens after a client login. The joined list
 * must show one domain, and the find screen must offer one other. Joining that domain goes through
 * a confirmation dialog, and tapping it again makes it the kit's current domain. A fresh
 * ClientDriver is made before each test and stopped after it.
 */
package com.welbefen.kit.ui.domain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import com.welbefen.client.ClientDriver;
import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.R;
import com.welbefen.client.ShadowSdkSandboxActivityAuthority;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.bean.Domain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** My domains (the company's offices): the one I'm in is listed; another is found, joined and switched to. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class DomainActivityTest {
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
    public void anotherDomainIsFoundJoinedAndSwitchedTo() {
        ClientTabActivity main = d.logIn();
        MXAPI.getInstance(main).startDomain(main);
        DomainActivity domains = d.next(DomainActivity.class);
        ListView joined = domains.findViewById(R.id.lv_activity_domain);
        d.waitFor(() -> joined.getAdapter().getCount() == 1); // Shanghai Office
        d.tap(domains, R.id.iv_domain_find);
        DomainRecommendActivity find = d.next(DomainRecommendActivity.class);
        ListView found = find.findViewById(R.id.lv_activity_domain_search);
        d.waitFor(() -> found.getAdapter().getCount() == 1);
        // The row's Domain object is kept, so the join can be seen through its isDomainCanJoined
        // flag turning false.
        Domain beijing = (Domain) found.getAdapter().getItem(0);
        assertEquals("Beijing Office", beijing.getName());
        // While the domain can still be joined, tapping its row asks through a dialog whether to
        // join it.
        tapRow(found);
        d.tap(((AlertDialog) d.dialog()).getButton(DialogInterface.BUTTON_POSITIVE)); // join
        d.waitFor(() -> !beijing.isDomainCanJoined());
        tapRow(found); // switch to it
        // The current domain id is read back from the kit for the application context, so the
        // switch must be stored, not just shown on screen.
        assertEquals(beijing.getId(), MXKit.getInstance().getCurrentDomainId(d.app));
    }

    /**
     * Clicks the first visible row as a user's tap would, then runs the main looper until it is
     * idle. Whatever the click posts, a dialog or a switch, has then happened before the test goes
     * on.
     */
    private void tapRow(ListView list) {
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
