package com.welbefen.kit.ui.appcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welbefen.client.ClientDriver;
import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.R;
import com.welbefen.client.ShadowSdkSandboxActivityAuthority;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.plugin.weex.WeexActivity;
import com.welbefen.kit.ui.appcenter.internal.AppCenterAutoDownHelper;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.appcenter.internal.AppcenterLaunchHelper;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.widget.MXDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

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
    public void theWorkbenchListsMyAppsAndOpensAWebApp() throws Exception {
        AdapterView<?> grid = workbench(d.logIn());
        AdapterView<?> office = office(grid);
        d.tapItem(office, position(office, "Notices"));
        MXWebActivity web = d.next(MXWebActivity.class);
        assertShowsPage(web, "/apps/notice/index.html");
        assertEquals(-1, position(grid, "Directory")); // not installed by default
        // the page, as the server answers the web view
        WebView page = (WebView) ((ViewGroup) web.findViewById(R.id.webview_container)).getChildAt(0);
        HttpURLConnection answer = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        assertEquals(200, answer.getResponseCode());
        assertTrue(new String(answer.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Notices</h1>"));
    }

    /** The web screen shows the page that it loaded: its web view, with a size, below the title row. */
    private static void assertShowsPage(MXWebActivity web, String url) {
        View title = web.findViewById(R.id.webview_title);
        ViewGroup container = web.findViewById(R.id.webview_container);
        WebView page = (WebView) container.getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().endsWith(url));
        assertTrue(title.isShown() && title.getHeight() > 0 && title.findViewById(R.id.title_left_button_web).isShown());
        // the host's web view takes no frame from its layout: its measured size is what it would show
        assertTrue(page.isShown() && page.getMeasuredWidth() > 0 && page.getMeasuredHeight() > 0);
        assertTrue(container.getTop() + container.getPaddingTop() >= title.getBottom());
    }

    /** Two web apps one after the other: the second opens too (the app drops a second start of a screen only within a second). */
    @Test
    public void opensTwoWebAppsOneAfterTheOther() throws InterruptedException {
        AdapterView<?> office = office(workbench(d.logIn()));
        d.tapItem(office, position(office, "Notices"));
        MXWebActivity notices = d.next(MXWebActivity.class);
        Thread.sleep(1100); // the user reads the notices: the tiles take one tap a second by the wall clock
        notices.onBackPressed();
        d.tapItem(office, position(office, "Expenses"));
        MXWebActivity web = d.next(MXWebActivity.class);
        assertTrue(web.getIntent().getStringExtra("MXKIT_WEB_LAUNCH_URL").endsWith("/apps/expenses/index.html"));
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

    /** A group opened from the workbench and closed again: its page no longer listens to app installs. */
    @Test
    public void aClosedGroupPageNoLongerListensToInstalls() {
        AdapterView<?> grid = workbench(d.logIn());
        // the tab's background installs of plugin apps (Leave among them) end, so none runs on into the next test
        d.waitFor(() -> position(grid, "Office") >= 0 && AppcenterUtils.getAPPVsrsionCode(d.app, "leave") == 2
                && ReflectionHelpers.<List<?>>getField(AppCenterAutoDownHelper.getInstance(), "downPluginUpgradeAppList").isEmpty());
        int listening = AppCenterController.getInstance().getInstallListenerList().size();
        d.tapItem(grid, position(grid, "Office"));
        d.next(AppCenterCategoryActivity.class).finish();
        d.destroyFinished();
        assertEquals(listening, AppCenterController.getInstance().getInstallListenerList().size());
    }

    /** AC4: all apps, reached from the workbench's add tile: edit mode adds one app and takes another off, done keeps the list. */
    @Test
    public void allAppsAddsAndRemovesAppsOfMyWorkbench() {
        AdapterView<?> grid = workbench(d.logIn());
        d.waitFor(() -> addTile(grid) >= 0);
        d.tapItem(grid, addTile(grid));
        AllAppsActivity all = d.next(AllAppsActivity.class);
        AdapterView<?> apps = all.findViewById(R.id.mx_all_apps);
        d.waitFor(() -> position(apps, "Directory") >= 0 && tile(apps, position(apps, "Directory")).isShown());
        d.tap(all, R.id.title_right_cancel_button); // edit
        View expenses = tile(apps, position(apps, "Expenses")); // of the first row, above Directory
        assertTrue(tile(apps, position(apps, "Directory")).getTop() >= expenses.getTop() + expenses.findViewById(R.id.app_add_switch).getBottom());
        d.tap(tile(apps, position(apps, "Directory")).findViewById(R.id.app_add_switch));
        d.tap(tile(apps, position(apps, "Expenses")).findViewById(R.id.app_add_switch));
        d.tap(all, R.id.title_right_cancel_button); // done
        d.waitFor(() -> mine().contains("Directory")); // kept once the server took the list
        assertFalse(mine().contains("Expenses"));
    }

    /** The names of the apps on my workbench as the app keeps them (a removed one stays, out of use). */
    private static List<String> mine() {
        List<String> names = new ArrayList<>();
        for (AppInfo app : AppCenterController.getInstance().loadAppList(RuntimeEnvironment.getApplication(), 101)) {
            if (!"N".equals(app.getCommonUse())) {
                names.add(app.getName());
            }
        }
        return names;
    }

    /** AC5: a plugin app of mine (Leave) is installed in the background once the workbench shows, and opens its page. */
    @Test
    public void aPluginAppIsInstalledInTheBackgroundAndOpensItsPage() throws Exception {
        AdapterView<?> tools = group(workbench(d.logIn()), "Tools", "Leave");
        d.waitFor(() -> AppcenterUtils.getAPPVsrsionCode(d.app, "leave") == 2);
        d.tapItem(tools, position(tools, "Leave"));
        MXWebActivity web = d.next(MXWebActivity.class);
        assertShowsPage(web, "/apps/leave/www/index.html");
        String page = ((WebView) ((ViewGroup) web.findViewById(R.id.webview_container)).getChildAt(0)).getUrl();
        assertTrue(new String(Files.readAllBytes(Paths.get(URI.create(page)))).contains("<h1>Leave</h1>"));
    }

    /** The Survey, a Weex app off my workbench, tapped in all apps: installed on its first launch, it shows its page. */
    @Test
    public void theSurveyFromAllAppsShowsItsPage() throws InterruptedException {
        AdapterView<?> grid = workbench(d.logIn());
        d.waitFor(() -> addTile(grid) >= 0);
        d.tapItem(grid, addTile(grid));
        AdapterView<?> apps = d.next(AllAppsActivity.class).findViewById(R.id.mx_all_apps);
        d.waitFor(() -> position(apps, "Survey") >= 0 && tile(apps, position(apps, "Survey")).isShown());
        d.tapItem(apps, position(apps, "Survey"));
        d.waitFor(() -> d.dialog() instanceof MXDialog && d.dialog().isShowing()); // to install it
        d.tap(((AlertDialog) d.dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        d.waitFor(() -> AppcenterUtils.getAPPVsrsionCode(d.app, "survey") == 1
                && !AppcenterLaunchHelper.getInstance().getInstallingApps().contains("survey"));
        Thread.sleep(1100); // installed: she taps it again (the tiles take one tap a second by the wall clock)
        d.tapItem(apps, position(apps, "Survey"));
        WeexActivity survey = d.next(WeexActivity.class);
        ViewGroup content = survey.findViewById(android.R.id.content);
        d.waitFor(() -> content.getChildAt(0) instanceof TextView);
        TextView page = (TextView) content.getChildAt(0);
        assertTrue(page.getText().toString(), page.getText().toString().matches("(?s)\\s*Survey\\s+The staff survey\\s*"));
        assertTrue(page.isShown() && page.getWidth() > 0 && page.getHeight() > 0);
    }

    private static int addTile(AdapterView<?> grid) {
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItem(i) instanceof AppInfo && ((AppInfo) grid.getAdapter().getItem(i)).isAppCenterAddButton()) {
                return i;
            }
        }
        return -1;
    }

    /** The grid that shows the seeded default apps (Notices, Expenses): the workbench's, or their group's opened from it. */
    private AdapterView<?> office(AdapterView<?> grid) {
        return group(grid, "Office", "Notices");
    }

    /** The grid that shows the app: the workbench's, or its group's opened from it. */
    private AdapterView<?> group(AdapterView<?> grid, String group, String app) {
        d.waitFor(() -> position(grid, app) >= 0 || position(grid, group) >= 0);
        if (position(grid, app) >= 0) {
            return grid;
        }
        d.tapItem(grid, position(grid, group));
        AdapterView<?> inner = d.next(AppCenterCategoryActivity.class).findViewById(R.id.mx_gridview);
        d.waitFor(() -> position(inner, app) >= 0);
        return inner;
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
