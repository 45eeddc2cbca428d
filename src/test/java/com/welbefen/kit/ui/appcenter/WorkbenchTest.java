package com.welbefen.kit.ui.appcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.welbefen.client.ClientDriver;
import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.R;
import com.welbefen.client.ShadowSdkSandboxActivityAuthority;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.plugin.web.MXWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** AC1/AC2: the app-centre tab (the workbench screen) lists the user's apps from the server and a tap opens a web app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class WorkbenchTest {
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
    public void theWorkbenchListsMyAppsAndOpensAWebApp() {
        ClientTabActivity main = d.logIn();
        d.tap(main.findViewById(R.id.client_tab_bar).findViewWithTag("MXNewAppCenterActivity"));
        Activity bench = main.getLocalActivityManager().getActivity("MXNewAppCenterActivity");
        AdapterView<?> grid = bench.findViewById(R.id.app_center_view).findViewById(R.id.mx_gridview);

        // the seeded default apps (Notices, Expenses) arrive, directly or inside their group
        d.waitFor(() -> position(grid, "Notices") >= 0 || position(grid, "Office") >= 0);
        int notices = position(grid, "Notices");
        if (notices < 0) {
            grid.performItemClick(null, position(grid, "Office"), 0);
            AppCenterCategoryActivity office = d.next(AppCenterCategoryActivity.class);
            AdapterView<?> inner = office.findViewById(R.id.mx_gridview);
            d.waitFor(() -> position(inner, "Notices") >= 0);
            inner.performItemClick(null, position(inner, "Notices"), 0);
        } else {
            grid.performItemClick(null, notices, 0);
        }
        MXWebActivity web = d.next(MXWebActivity.class);
        assertTrue(web.getIntent().getStringExtra("MXKIT_WEB_LAUNCH_URL"), web.getIntent().getStringExtra("MXKIT_WEB_LAUNCH_URL").endsWith("/apps/notice/index.html"));
        assertEquals(-1, position(grid, "Directory")); // not installed by default
    }

    private static int position(AdapterView<?> grid, String name) {
        Adapter adapter = grid.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof AppInfo && name.equals(((AppInfo) item).getName())) {
                return i;
            }
        }
        return -1;
    }
}
