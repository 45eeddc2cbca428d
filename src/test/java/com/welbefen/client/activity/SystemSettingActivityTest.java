/*
 * Covers the session as seen from settings: logging out, renaming a device, changing the password,
 * and the server ending the session after a login elsewhere, a password change elsewhere, or a
 * wipe. Server-side events are caused through ChatPeer clients or calls on the driver's server.
 * The phone only learns of them on its next request, which nextRequest triggers. Each case then
 * follows the chain of started activities back to the password screen or the wipe dialog and
 * checks the notice shown.
 */
package com.welbefen.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.client.ClientDriver;
import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.R;
import com.welbefen.client.login.PasswordAuthActivity;
import com.welbefen.client.login.VerificationCodeActivity;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.MXDeviceDetailActivity;
import com.welbefen.kit.internal.common.MXDeviceManagerActivity;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;

import java.net.HttpURLConnection;
import java.net.URL;
import com.welbefen.kit.SafeConfig.SafeDialogActivity;
import com.welbefen.kit.internal.im.ChatPeer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings reached from "Me", logging out, renaming a device, and being sent back to login by the server. */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingActivityTest {
    private ClientDriver d;

    @Before
    public void setUp() throws Exception {
        d = new ClientDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /**
     * Shared path to settings. It taps the "Me" tab by its tag, fetches that tab's activity from
     * the local activity manager by the same id, taps its settings row, and returns the settings
     * activity that tap started.
     */
    private SystemSettingActivity settings(ClientTabActivity main) {
        d.tap(main.findViewById(R.id.client_tab_bar).findViewWithTag("MineActivity"));
        Activity me = main.getLocalActivityManager().getActivity("MineActivity");
        d.tap(me, R.id.mine_setting);
        return d.next(SystemSettingActivity.class);
    }

    /** The logout names this device's id, by which the server ends this session. */
    @Test
    public void logoutFromSettingsReturnsToLoginAndEndsTheSession() throws Exception {
        SystemSettingActivity settings = settings(d.logIn());
        // The token is captured before logout so it can be replayed against the server afterwards.
        String token = MXPreferenceEngine.getInstance(d.app).getUserToken().getAccess_token();
        d.tap(settings, R.id.client_setting_logout);
        d.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // Logout starts the main screen again and then the password screen, and both starts are
        // checked in that order.
        assertTrue(d.next() instanceof ClientTabActivity);
        assertTrue(d.next() instanceof PasswordAuthActivity);
        assertEquals(null, MXAPI.getInstance(d.app).currentUser());
        HttpURLConnection me = (HttpURLConnection) new URL(d.server.getHttpUrl() + "/api/v1/users/current").openConnection();
        me.setRequestProperty("Authorization", "Bearer " + token);
        // Replaying the old bearer token gets 401. This shows the server ended the session, not
        // just the phone forgetting it.
        assertEquals(401, me.getResponseCode());
    }

    /** The phone's next request (here the circle's) learns that the server ended its session. */
    private void nextRequest(ClientTabActivity main) {
        // The tab is found by its tag, the same way settings() finds the "Me" tab.
        d.tap(main.findViewById(R.id.client_tab_bar).findViewWithTag("MXCircleActivity"));
    }

    @Test
    public void aLoginOnAnotherPhoneSendsThisOneBackToLoginWithTheServersNotice() throws Exception {
        ClientTabActivity main = d.logIn();
        // This login passes the kit's own client id, so it counts as the same app on another
        // device. The password-change test below logs in without it.
        new ChatPeer(d.server, "alice", "Alice2024", MXKit.getInstance().getKitConfiguration().getAppClientId()); // her new phone
        nextRequest(main);
        ClientTabActivity finishing = d.next(ClientTabActivity.class);
        // The old main screen must be finishing, not just covered, before the password screen
        // follows.
        assertTrue(finishing.isFinishing());
        d.next(PasswordAuthActivity.class);
        // The toast text doubles as the assertion message, so a failure shows what notice was
        // actually shown.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("logged in on another device"));
    }

    @Test
    public void aPasswordChangedElsewhereSendsThisPhoneBackToLoginWithTheServersNotice() throws Exception {
        ClientTabActivity main = d.logIn();
        // The password is changed through another client only. The phone sends nothing until
        // nextRequest.
        new ChatPeer(d.server, "alice", "Alice2024").changePassword("Alice2024", "Alice2025x"); // on her computer
        nextRequest(main);
        d.next(PasswordAuthActivity.class);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("password was changed"));
    }

    /** The company's administrator wipes the phone: it is refused in the wipe dialog. */
    @Test
    public void aWipedPhoneIsRefusedInTheWipeDialog() {
        ClientTabActivity main = d.logIn();
        // The wipe names the device by the unique identifier the kit reports, so it matches this
        // client's login.
        d.server.wipeDevice(MXKit.getUniqueIdentifier(d.app)); // the uuid its login sent
        nextRequest(main);
        SafeDialogActivity dialog = d.next(SafeDialogActivity.class);
        assertTrue(dialog.getIntent().getStringExtra("error_message").contains("wiped"));
    }

    /** Do-not-disturb chosen on the phone is kept with the account (her other devices read it). */
    @Test
    public void doNotDisturbIsKeptWithTheAccount() throws Exception {
        SystemSettingActivity settings = settings(d.logIn());
        d.tap(settings, R.id.client_setting_disturb);
        SystemSettingDisturbActivity disturb = d.next(SystemSettingDisturbActivity.class);
        d.tap(disturb, R.id.disturb_all_day);
        ChatPeer elsewhere = new ChatPeer(d.server, "alice", "Alice2024");
        // The second client reads the account from the server, so this passes only once the phone
        // has sent the choice. waitFor keeps polling until then.
        d.waitFor(() -> disturbMode(elsewhere) == 1); // all day
    }

    /**
     * Reads disturb_mode from the online_status object that the server returns to the given
     * client. An IOException is rethrown as an AssertionError, so the test fails with the cause
     * attached.
     */
    private static int disturbMode(ChatPeer device) {
        try {
            return device.me().getJSONObject("online_status").getIntValue("disturb_mode");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void eachRowOpensItsSettingsScreen() {
        SystemSettingActivity settings = settings(d.logIn());
        d.tap(settings, R.id.client_setting_disturb);
        assertTrue(d.next() instanceof SystemSettingDisturbActivity);
        d.tap(settings, R.id.client_setting_about);
        assertTrue(d.next() instanceof SystemAboutActivity);
        assertEquals(View.GONE, settings.findViewById(R.id.client_setting_about_newflag).getVisibility());
    }

    @Test
    public void aDeviceIsRenamedFromTheDeviceList() {
        SystemSettingActivity settings = settings(d.logIn());
        d.tap(settings, R.id.client_setting_devices);
        ListView devices = d.next(MXDeviceManagerActivity.class).findViewById(R.id.mx_device_manager_list_view);
        // The list is filled asynchronously, so the first row is clicked only once the adapter
        // holds at least one item.
        d.waitFor(() -> devices.getAdapter() != null && devices.getAdapter().getCount() > 0);
        // Clicks row 0 as the list itself would, with position 0 and id 0, which opens that
        // device's detail screen.
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        MXDeviceDetailActivity detail = d.next(MXDeviceDetailActivity.class);
        d.tap(detail, R.id.ll_device_name);
        // The rename dialog is taken from the driver, and its name field is set directly.
        Dialog rename = d.dialog();
        ((TextView) rename.findViewById(R.id.et_device_name)).setText("Work phone");
        d.tap(rename.findViewById(R.id.dialog_ok));
        // Passes only when the detail screen shows the new name, which is polled for rather than
        // read once.
        d.waitFor(() -> "Work phone".equals(((TextView) detail.findViewById(R.id.tv_device_name)).getText().toString()));
    }

    @Test
    public void aChangedPasswordSendsTheUserBackToLoginAndTheNewOneWorks() {
        SystemSettingActivity settings = settings(d.logIn());
        d.tap(settings, R.id.client_setting_change_password);
        Activity change = d.next();
        // Each pair is a text field and its secure-keyboard counterpart. The same text is typed
        // into both.
        for (int[] field : new int[][]{{R.id.oldPwd, R.id.oldPwd_safe_keyboard}, {R.id.newPwd, R.id.newPwd_safe_keyboard},
                {R.id.newPwdConfirm, R.id.newPwdConfirm_safe_keyboard}}) {
            // The old-password field gets the current password, and both new-password fields get
            // the same new value.
            String text = field[0] == R.id.oldPwd ? "Alice2024" : "Alice2025x";
            d.type(change, field[0], text);
            d.type(change, field[1], text);
        }
        d.tap(change, R.id.title_right_save_button);
        d.next(ClientTabActivity.class);
        PasswordAuthActivity login = d.next(PasswordAuthActivity.class);
        // The password screen must show the password-changed notice. The login below then uses the
        // new password.
        assertEquals(login.getString(R.string.mx_psd_has_changed_noti), ShadowToast.getTextOfLatestToast());
        d.type(login, R.id.et_password_auth_login_input, "Alice2025x");
        d.tap(login, R.id.btn_password_auth_login);
        Activity after = d.next();
        // A verification step may or may not follow this login, so both paths are accepted before
        // the main screen is checked.
        if (after instanceof VerificationCodeActivity) { // the server asks for an SMS code again
            d.actAsAlice(after);
            after = d.next();
        }
        // The class name serves as the message, so a failure shows which screen appeared instead.
        assertTrue(after.getClass().getName(), after instanceof ClientTabActivity);
    }

    /** A new password typed with a trailing space that the confirmation lacks is refused; the old one still works. */
    @Test
    public void aConfirmationDifferingByASpaceIsRefused() throws Exception {
        SystemSettingActivity settings = settings(d.logIn());
        d.tap(settings, R.id.client_setting_change_password);
        Activity change = d.next();
        for (int[] field : new int[][]{{R.id.oldPwd, R.id.oldPwd_safe_keyboard}, {R.id.newPwd, R.id.newPwd_safe_keyboard},
                {R.id.newPwdConfirm, R.id.newPwdConfirm_safe_keyboard}}) {
            // Only the new-password field gets the trailing space. The confirmation lacks it, so
            // the two differ by exactly one character.
            String text = field[0] == R.id.oldPwd ? "Alice2024" : field[0] == R.id.newPwd ? "Alice2025x " : "Alice2025x";
            d.type(change, field[0], text);
            d.type(change, field[1], text);
        }
        d.tap(change, R.id.title_right_save_button);
        // The refusal happens on the phone: the mismatch toast shows, and the change screen stays
        // open with its save button visible.
        assertEquals(change.getString(R.string.mx_toast_please_input_pwd_not_same), ShadowToast.getTextOfLatestToast());
        assertTrue(!change.isFinishing() && change.findViewById(R.id.title_right_save_button).isShown());
        new ChatPeer(d.server, "alice", "Alice2024"); // the server still takes her old password
    }
}
