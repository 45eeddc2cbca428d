/*
 * Prefills the account field with the last saved name and logs in through the kit when the button
 * is tapped. Success saves the trimmed name and hands over to handleApp2AppIntent; failure shows a
 * toast. The registration and reset buttons all open PhoneActivity, which tells them apart by one
 * boolean extra naming the mode plus is_register.
 */
package com.welbefen.client;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.welbefen.client.regist.PhoneActivity;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;

import unnamed.AccountStore;
import unnamed.AppUtils;

/**
 * The one-screen login (the build's older login page, and the login a share from another app
 * asks for): account and password, then the pending app-to-app action or the main screen. It
 * also opens registration by phone or e-mail and the password reset.
 */
public class LoginActivity extends RootActivity {

    private EditText nameInput;
    private EditText passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_login);
        nameInput = findViewById(R.id.client_login_name);
        passwordInput = findViewById(R.id.client_login_password);
        nameInput.setText(AccountStore.getLastLoginName(this));
        findViewById(R.id.client_login_button).setOnClickListener(v -> login());
        findViewById(R.id.client_login_register_phone).setOnClickListener(v -> openRegistration("phone_register", true));
        findViewById(R.id.client_login_register_email).setOnClickListener(v -> openRegistration("email_register", true));
        findViewById(R.id.client_login_forget).setOnClickListener(v -> openRegistration("reset_password", false));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An error passed from ClientTabActivity.endSession is shown once; the extra is then
        // removed so a later resume does not show it again.
        String errorMessage = getIntent().getStringExtra("error_message");
        if (!TextUtils.isEmpty(errorMessage)) {
            AppUtils.showToastMessage(this, errorMessage, Toast.LENGTH_SHORT);
            getIntent().removeExtra("error_message");
        }
    }

    private void openRegistration(String mode, boolean register) {
        Intent intent = new Intent(this, PhoneActivity.class);
        // Examples: phone registration sends phone_register=true and is_register=true; a forgotten
        // password sends reset_password=true and is_register=false.
        intent.putExtra(mode, true);
        intent.putExtra("is_register", register);
        startActivity(intent);
    }

    private void login() {
        // The name is trimmed but the password is sent exactly as typed; if either is empty,
        // nothing happens and no message is shown.
        final String loginName = nameInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(password)) {
            return;
        }
        MXKit.getInstance().loginMXKit(this, loginName, password, new MXKit.MXKitLoginListener() {
            @Override
            public void onFail(MXError error) {
                runOnUiThread(() -> AppUtils.showToastMessage(LoginActivity.this,
                        error != null ? error.getMessage() : getString(R.string.client_login_failed), Toast.LENGTH_SHORT));
            }

            @Override
            public void onSMSVerify() {
            }

            @Override
            public void onSuccess() {
                runOnUiThread(() -> {
                    // The name is saved only on success, so the next launch prefills a name that
                    // worked.
                    AccountStore.saveLoginName(LoginActivity.this, loginName);
                    handleApp2AppIntent();
                });
            }
        });
    }
}
