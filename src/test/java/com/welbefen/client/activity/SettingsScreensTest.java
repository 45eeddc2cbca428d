/*
 * Walks the settings screens in the order a user would, from the tab bar to "Me" and then into
 * settings. After each choice it checks the value stored for it, not only the screen. Each
 * sub-screen is entered by tapping its row on the same settings activity, which stays in place
 * underneath, so that one reference is reused throughout. The last step changes the skin and
 * expects the main tab screen to be started again.
 */
package com.welbefen.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.welbefen.client.ClientDriver;
import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.AccountStore;

/**
 * The settings screens a user opens from "Me" → settings keep what the user picks there:
 * do-not-disturb all day, the app centre as a list, landscape allowed, and the default skin (which
 * restarts the main screen).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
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
    public void theSettingsScreensKeepTheUsersChoices() {
        ClientTabActivity main = d.logIn();
        // The tab view is found by the same tag that the local activity manager uses as the
        // activity id on the next line.
        d.tap(main.findViewById(R.id.client_tab_bar).findViewWithTag("MineActivity"));
        Activity me = main.getLocalActivityManager().getActivity("MineActivity");
        d.tap(me, R.id.mine_setting);
        SystemSettingActivity settings = d.next(SystemSettingActivity.class);

        d.tap(settings, R.id.client_setting_disturb);
        Activity disturb = d.next(SystemSettingDisturbActivity.class);
        d.tap(disturb, R.id.disturb_all_day);
        // The disturb state is stored per login name, and the all-day option is expected to write
        // 2 there.
        assertEquals(2, AccountStore.getDisturbState(d.app, "alice"));

        d.tap(settings, R.id.client_setting_app);
        Activity apps = d.next(SystemAppSettingActivity.class);
        d.tap(apps, R.id.app_center_list_layout);
        // The preference key is the mode name followed by the login name, so each account keeps
        // its own app-centre layout.
        assertEquals("list", MXAPI.getInstance(d.app).getValue(d.app, "app_center_modealice"));
        // Reopening the screen shows that the list choice is read back from storage, not merely
        // shown by the view that was tapped.
        assertTrue(d.open(SystemAppSettingActivity.class).findViewById(R.id.app_center_list_tv).isSelected());

        d.tap(settings, R.id.client_setting_landscape);
        Activity landscape = d.next(OpenHorizontalScreenActivity.class);
        d.tap(landscape, R.id.mx_system_setting_open_horizontal_screen_on);
        // The orientation is checked twice: on the activity itself, and in the per-account store
        // keyed by the current account id.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, landscape.getRequestedOrientation());
        int accountId = MXAPI.getInstance(d.app).currentUser().getAccountId();
        assertTrue(MXAPI.getInstance(d.app).getScreenOrientation(d.app, accountId));

        d.tap(settings, R.id.client_setting_skin);
        Activity skin = d.next(SystemChangeSkinActivity.class);
        d.tap(skin, R.id.tvDefault);
        assertEquals(skin.getString(R.string.change_skin_change_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0, MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(d.app));
        // Choosing the default skin restarts the main screen, so the next started activity must be
        // a new ClientTabActivity.
        assertTrue(d.next() instanceof ClientTabActivity);
    }
}
