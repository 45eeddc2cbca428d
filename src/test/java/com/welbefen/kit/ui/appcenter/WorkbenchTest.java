package com.welbefen.kit.ui.appcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.welbefen.client.ClientDriver;
import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.R;
import com.welbefen.client.ShadowSdkSandboxActivityAuthority;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** AC1-AC3: the app-centre tab (the workbench screen) lists the user's apps from the server, a tap opens a web app, edit mode removes one. */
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
        AdapterView<?> grid = workbench(d.logIn());

        // the seeded default apps (Notices, Expenses) arrive, directly or inside their group
        d.waitFor(() -> position(grid, "Notices") >= 0 || position(grid, "Office") >= 0);
        int notices = position(grid, "Notices");
        if (notices < 0) {
            tap(grid, position(grid, "Office"));
            AppCenterCategoryActivity office = d.next(AppCenterCategoryActivity.class);
            AdapterView<?> inner = office.findViewById(R.id.mx_gridview);
            d.waitFor(() -> position(inner, "Notices") >= 0);
            tap(inner, position(inner, "Notices"));
        } else {
            tap(grid, notices);
        }
        MXWebActivity web = d.next(MXWebActivity.class);
        assertTrue(web.getIntent().getStringExtra("MXKIT_WEB_LAUNCH_URL"), web.getIntent().getStringExtra("MXKIT_WEB_LAUNCH_URL").endsWith("/apps/notice/index.html"));
        assertEquals(-1, position(grid, "Directory")); // not installed by default
    }

    /** A launchApp:// link (from a message, a page or a push) opens the app it names, fetched from the server when not on my workbench. */
    @Test
    public void aLaunchAppLinkOpensTheApp() {
        ClientTabActivity main = d.logIn();
        UrlAppLaunchHelper.getInstance().launchAnyUrl(main, new NativeOperation(), "launchApp://directory", null, false);
        MXWebActivity web = d.next(MXWebActivity.class);
        assertTrue(web.getIntent().getStringExtra("MXKIT_WEB_LAUNCH_URL").endsWith("/apps/directory/index.html"));
    }

    /** AC3: a group removed in edit mode (long press, its remove mark, confirm) leaves my workbench with its apps. */
    @Test
    public void aRemovedGroupLeavesMyWorkbench() {
        AdapterView<?> grid = workbench(d.logIn());
        d.waitFor(() -> position(grid, "Office") >= 0);
        int office = position(grid, "Office");
        grid.getOnItemLongClickListener().onItemLongClick(grid, tile(grid, office), office, 0);
        shadowOf(Looper.getMainLooper()).idle(); // the grid draws its tiles again, in edit mode
        d.tap(tile(grid, position(grid, "Office")).findViewById(R.id.app_remove_status_img));
        d.tap(((AlertDialog) d.dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        d.waitFor(() -> position(grid, "Office") < 0);
        assertEquals(-1, position(grid, "Notices"));
    }

    /** The grid of the app-centre tab of the main screen. */
    private AdapterView<?> workbench(ClientTabActivity main) {
        d.tap(main.findViewById(R.id.client_tab_bar).findViewWithTag("MXNewAppCenterActivity"));
        Activity bench = main.getLocalActivityManager().getActivity("MXNewAppCenterActivity");
        return bench.findViewById(R.id.app_center_view).findViewById(R.id.mx_gridview);
    }

    private static View tile(AdapterView<?> grid, int position) {
        View tile = grid.getChildAt(position - grid.getFirstVisiblePosition());
        return tile != null ? tile : grid.getAdapter().getView(position, null, (ViewGroup) grid);
    }

    /** A tap on the tile at that position. */
    private void tap(AdapterView<?> grid, int position) {
        grid.performItemClick(tile(grid, position), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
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
