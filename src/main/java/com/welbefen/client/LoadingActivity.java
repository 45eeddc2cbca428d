/*
 * Runs start-up as a chain of callbacks: onCreate shows the privacy dialog or goes straight to
 * prepareResource, then the kit prepares resources, then loginWithToken leads to showMainScreen or
 * showLogin. Kit callbacks may arrive off the main thread, so every step that touches views or
 * starts screens is posted with runOnUiThread. Every end of the chain finishes this screen, so
 * pressing back never returns to it.
 */
package com.welbefen.client;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.client.activity.SystemNewsActivity;
import com.welbefen.client.login.EmployeeNumberActivity;
import com.welbefen.client.login.PasswordAuthActivity;
import com.welbefen.client.privacy.PrivacyDialog;
import com.welbefen.kit.MXConfigHelper;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;

import unnamed.AccountStore;
import unnamed.AppUtils;

/**
 * The launcher: asks for the privacy terms on the first start, prepares the databases, then logs
 * in again with the saved token (through the screen lock when one is set) and opens the main
 * screen; without a token it shows the welcome pages on a first start, else the login screen.
 */
public class LoadingActivity extends RootActivity {

    private TextView tipsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_loading);
        tipsView = findViewById(R.id.client_loading_tips);
        MXKit.getInstance().refreshInitTimestamp();
        // Declining finishes the screen. Accepting saves the choice, runs the kit's delay-init
        // listener if one is set, and then continues like a returning user. The dialog cannot be
        // dismissed any other way.
        if (MXKit.isPrivacyNotAllowed(getApplication())) {
            PrivacyDialog.newInstance()
                    .setCustomView(getLayoutInflater().inflate(R.layout.client_privacy_content, null))
                    .setTitle(getString(R.string.client_privacy_title))
                    .setCancelButton(getString(R.string.client_privacy_disagree), this::finish)
                    .setOkButton(getString(R.string.client_privacy_agree), () -> {
                        MXKit.savePrivacyState(this);
                        if (MXKit.getInstance().getAppDataDelayInitListener() != null) {
                            MXKit.getInstance().getAppDataDelayInitListener().onDelayInit();
                        }
                        prepareResource();
                    })
                    .setDismissable(false)
                    .show(getSupportFragmentManager(), "privacy");
        } else {
            prepareResource();
        }
    }

    private void prepareResource() {
        // needsReset is passed to the kit here and also chooses the welcome pages in showLogin.
        MXKit.getInstance().prepareResource(this, AccountStore.needsReset(this), new MXKit.MXKitPrepareResourceListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(String message, boolean isShow) {
                // Only the message is shown; isShow is ignored.
                runOnUiThread(() -> tipsView.setText(message));
            }

            @Override
            public void onFail(MXError error) {
                runOnUiThread(() -> {
                    // A preparation failure ends the launch after showing the error message in a
                    // long toast.
                    AppUtils.showToastMessage(LoadingActivity.this, error.getMessage(), Toast.LENGTH_LONG);
                    finish();
                });
            }

            @Override
            public void onComplete() {
                runOnUiThread(() -> loginWithToken());
            }
        });
    }

    private void loginWithToken() {
        MXKit.getInstance().loginMXKitWithToken(this, new MXKit.MXKitLoginListener() {
            @Override
            public void onFail(MXError error) {
                // Any failure leads to showLogin; the SMS verification callback does nothing on
                // this screen.
                runOnUiThread(() -> showLogin());
            }

            @Override
            public void onSMSVerify() {
            }

            @Override
            public void onSuccess() {
                runOnUiThread(() -> showMainScreen());
            }
        });
    }

    private void showMainScreen() {
        MXCurrentUser user = MXAPI.getInstance(this).currentUser();
        // For a user whose screen lock must be shown, the lock screen opens in forced mode,
        // carrying the app-to-app data type (default -1), and this screen finishes. Otherwise
        // handleApp2AppIntent takes over.
        if (user != null && MXKit.getInstance().needShowPwdEntry(this, user.getLoginName())) {
            MXKit.getInstance().showPasswordEntry(this, user.getLoginName(), MXConstants.MXScreenlock.PWD_SCREEN_MODE_FORCE,
                    getIntent().getIntExtra("app2app_data_type", -1));
            finish();
        } else {
            handleApp2AppIntent();
        }
    }

    /**
     * The welcome pages on a first start; the login screen of this build otherwise, with the
     * password step at once for the account that logged in last.
     */
    private void showLogin() {
        Intent intent;
        // Order matters: a first start wins over the build's login choice, and the deprecated page
        // wins over the two-step login. Example: not a first start, new login page, last name
        // saved, gives PasswordAuthActivity.
        if (AccountStore.needsReset(this)) {
            intent = new Intent(this, SystemNewsActivity.class);
        } else if (MXConfigHelper.useDeprecatedLoginPage()) {
            intent = new Intent(this, LoginActivity.class);
        } else if (TextUtils.isEmpty(AccountStore.getLastLoginName(this))) {
            intent = new Intent(this, EmployeeNumberActivity.class);
        } else {
            intent = new Intent(this, PasswordAuthActivity.class);
        }
        // All launch extras, such as app-to-app data, are passed on to the next screen.
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }
}
