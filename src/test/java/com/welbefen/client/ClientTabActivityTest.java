package com.welbefen.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welbefen.client.mine.MineActivity;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.contact.ContactDetailMeQRActivity;
import com.welbefen.kit.ui.chat.MXChatActivity;
import com.welbefen.kit.ui.circle.MXCircleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen: the configured tabs, each running its screen, and the "Me" tab. */
@RunWith(RobolectricTestRunner.class)
public class ClientTabActivityTest {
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
    public void theMainScreenRunsEachConfiguredTab() {
        ClientTabActivity main = d.logIn();
        ViewGroup bar = main.findViewById(R.id.client_tab_bar);
        assertEquals("MXChatActivity", bar.getChildAt(0).getTag());
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MXChatActivity);
        assertTrue(MXKit.getInstance().isClientTabIsExist());
        d.tap(bar.findViewWithTag("MineActivity"));
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MineActivity);
        assertTrue(bar.findViewWithTag("MineActivity").isSelected());
    }

    /** The company has the work circle: its tab shows and runs the circle. */
    @Test
    public void theCircleTabRunsTheWorkCircle() {
        ClientTabActivity main = d.logIn();
        d.tap(main.findViewById(R.id.client_tab_bar).findViewWithTag("MXCircleActivity"));
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MXCircleActivity);
    }

    @Test
    public void meShowsTheUserAndOpensTheQrCode() {
        ClientTabActivity main = d.logIn();
        d.tap(main.findViewById(R.id.client_tab_bar).findViewWithTag("MineActivity"));
        Activity me = main.getLocalActivityManager().getActivity("MineActivity");
        d.waitFor(() -> ((TextView) me.findViewById(R.id.person_name)).length() > 0);
        assertEquals(View.GONE, me.findViewById(R.id.mine_safety_deposit_box_layout).getVisibility());
        d.tap(me, R.id.mine_qr_code);
        assertTrue(d.next() instanceof ContactDetailMeQRActivity);
    }
}
