/*
 * Logs in, opens app search, types "Direct" and waits for results, with a fresh client driver for
 * the test. It then checks that exactly one app is found and that its id is directory, an app the
 * default workbench does not hold.
 */
package com.welbefen.kit.ui.appcenter;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.welbefen.client.ClientDriver;
import com.welbefen.client.R;
import com.welbefen.client.ShadowSdkSandboxActivityAuthority;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** AC5: searching the company's apps finds one that is not on my workbench yet. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class AppSearchActivityTest {
    /**
     * Made fresh before the test and stopped after it.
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
    public void searchFindsAnAppNotYetAdded() {
        d.logIn();
        AppSearchActivity search = d.open(AppSearchActivity.class);
        // The search runs on what is typed into the input, so the results fill in later and the
        // test waits for at least one.
        d.type(search, R.id.search_input, "Direct");
        ListView results = search.findViewById(R.id.mx_app_search_result_view);
        d.waitFor(() -> results.getAdapter().getCount() > 0);

        assertEquals(1, results.getAdapter().getCount());
        // Exactly one match, and the adapter's items are AppInfo objects whose app id is read
        // directly.
        assertEquals("directory", ((AppInfo) results.getAdapter().getItem(0)).getApp_id());
    }
}
