/*
 * Builds the settings screen and keeps one part of it live. onCreate wires the back button, a
 * click handler for each ROWS entry that starts that row's activity, and the logout row. It also
 * registers upgradeReceiver, which onDestroy unregisters. updateAboutFlag recomputes the "about"
 * mark on each resume and on each broadcast, so both paths apply one rule.
 */
package com.welbefen.client.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.welbefen.client.R;
import com.welbefen.client.RootActivity;
import com.welbefen.client.login.LogoutHelper;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.FontSettingActivity;
import com.welbefen.kit.internal.common.MXDeviceManagerActivity;
import com.welbefen.kit.internal.common.SystemChangePasswordActivity;
import com.welbefen.kit.internal.screenlock.SystemSettingGesturePasswordActivity;
import com.welbefen.kit.plugin.android.maintain.CleanCacheActivity;
import com.welbefen.kit.ui.widget.MXDialog;

import unnamed.AccountStore;

/**
 * Settings, opened from the "Me" tab: a row for each settings screen, the mark on "about" while a
 * newer client build waits, and logout.
 */
public class SystemSettingActivity extends RootActivity {

    /**
     * Each row is {view id, activity class}. onCreate casts index 0 to Integer and index 1 to
     * Class, so a row of another shape throws at startup. A new screen needs only a row here, but
     * its id must exist in client_setting, or findViewById returns null and wiring the click
     * throws.
     */
    private static final Object[][] ROWS = {
            {R.id.client_setting_disturb, SystemSettingDisturbActivity.class},
            {R.id.client_setting_lock, SystemSettingGesturePasswordActivity.class},
            {R.id.client_setting_change_password, SystemChangePasswordActivity.class},
            {R.id.client_setting_skin, SystemChangeSkinActivity.class},
            {R.id.client_setting_app, SystemAppSettingActivity.class},
            {R.id.client_setting_landscape, OpenHorizontalScreenActivity.class},
            {R.id.client_setting_font, FontSettingActivity.class},
            {R.id.client_setting_devices, MXDeviceManagerActivity.class},
            {R.id.client_setting_cache, CleanCacheActivity.class},
            {R.id.client_setting_about, SystemAboutActivity.class},
    };

    private final BroadcastReceiver upgradeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateAboutFlag();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_setting);
        findViewById(R.id.title_left_button).setOnClickListener(v -> finishWithSlideOut());
        for (Object[] row : ROWS) {
            // Copied into a local so each click handler keeps its own row's class.
            final Class<?> screen = (Class<?>) row[1];
            findViewById((Integer) row[0]).setOnClickListener(v -> startActivity(new Intent(this, screen)));
        }
        findViewById(R.id.client_setting_logout).setOnClickListener(v -> confirmLogout());
        // Because a broadcast permission is passed, only senders holding the kit's signature
        // permission reach this receiver. With no handler given, onReceive runs on the main
        // thread, where updateAboutFlag may touch views.
        registerReceiver(upgradeReceiver, new IntentFilter("com.welbefen.client.refrsh.new.version"),
                MXKit.getInstance().getAppSignaturePermission(), null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the stored upgrade info each time the screen shows, so the mark is right even
        // when no broadcast arrived.
        updateAboutFlag();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Unregistering a receiver that was never
        // registered throws IllegalArgumentException, so the two calls must move together.
        unregisterReceiver(upgradeReceiver);
    }

    private void updateAboutFlag() {
        // GONE rather than INVISIBLE, so the hidden mark takes no space in the row.
        findViewById(R.id.client_setting_about_newflag).setVisibility(AccountStore.hasUpgradeInfo(this) ? View.VISIBLE : View.GONE);
    }

    private void confirmLogout() {
        new MXDialog.Builder(this)
                .setMessage(getString(R.string.client_setting_logout_confirm))
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss())
                .setPositiveButton(getString(R.string.logout), (dialog, which) -> {
                    dialog.dismiss();
                    // Cancel only closes the dialog. Logout runs only from this button, after the
                    // dialog is dismissed.
                    LogoutHelper.logout(this);
                })
                .create().show();
    }
}
