/*
 * Reuses the password screen for setting a new password, with the auth code, login name and reset
 * flag taken from the intent. After the parent's initData it shows the new-password container,
 * hides the login one and sets texts by the first-login flag. isResetPassword returns true, so the
 * parent's submit reaches verifyAuthCodeLogin or handleLoginFlow, each overridden here to require
 * matching entries first, and getInputPassword sends the new password. In reset mode the screen
 * joins a named activity stack that exit pops as a whole.
 */
package com.welbefen.client.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.client.R;
import com.welbefen.client.login.bean.AuthCodeInfo;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.manager.ActivityManager;

import unnamed.AppUtils;

public class ResetPasswordActivity extends PasswordAuthActivity {

    /**
     * Stack names given to ActivityManager; the parent also uses the custom one for its close
     * action.
     */
    public static final String RESET_PASSWORD_STACK_FLAG = "RESET_PASSWORD_STACK_FLAG";

    public static final String CUSTOM_STACK_FLAG = "CUSTOM_STACK_FLAG";

    private String authCode;

    /**
     * Read from the "reset_password" extra; only when true does the screen join the reset stack,
     * and exit and onDestroy pop it.
     */
    private boolean resetMode;

    private boolean plaintextVisible = false;

    private boolean repeatVisible = false;

    public static void startResetPassword(Activity activity, String authCode, String loginName, boolean resetMode) {
        Intent intent = new Intent(activity, ResetPasswordActivity.class);
        intent.putExtra("auth_code", authCode);
        intent.putExtra("login_name", loginName);
        intent.putExtra("reset_password", resetMode);
        activity.startActivity(intent);
    }

    /**
     * The selected state drives the toggle image. Changing the input type can move the cursor, so
     * it is put back at the end of the text.
     */
    private void setPasswordVisible(EditText password, ImageView toggleImageView, boolean isVisible) {
        if (isVisible) {
            toggleImageView.setSelected(true);
            password.setInputType(EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);//明文显示
            password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            toggleImageView.setSelected(false);
            password.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);//隐藏密码
            password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        CharSequence text = password.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    /**
     * Finishes first, then in reset mode pops every screen on the reset stack.
     */
    @Override
    protected void exit() {
        finish();
        if (resetMode) {
            ActivityManager.getActivityManager().popAllActivityFromAssignFlagStack(RESET_PASSWORD_STACK_FLAG);
        }
    }

    /**
     * TextUtils.equals compares the contents, so "abc123" against "abc124" closes the dialog
     * opened by submit and shows the mismatch toast without any request.
     */
    @Override
    protected void verifyAuthCodeLogin() {

        String newPassword = newPasswordInput.getText().toString();
        String repeatPassword = repeatPasswordInput.getText().toString();
        if (TextUtils.equals(newPassword, repeatPassword)) {

            super.verifyAuthCodeLogin();

        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            AppUtils.showToastMessage(this, getString(R.string.two_input_password_does_not_match),
                    Toast.LENGTH_LONG);

            return;
        }
    }

    @Override
    protected String getAuthCode() {
        return authCode;
    }

    /**
     * Runs after the parent's initData, then overrides loginName from the intent with no fallback
     * and reloads authCodeInfo under that name. A first login shows the greeting and top tip,
     * otherwise the reset title and the repeat label.
     */
    @Override
    protected void initData() {
        super.initData();
        loginName = getIntent().getStringExtra("login_name");
        authCode = getIntent().getStringExtra("auth_code");
        resetMode = getIntent().getBooleanExtra("reset_password", false);
        if (resetMode) {
            ActivityManager.getActivityManager().pushActivity2AssignFlagStack(this, RESET_PASSWORD_STACK_FLAG);
        }

        switchAccountButton.setVisibility(View.GONE);
        forgetPasswordButton.setVisibility(View.GONE);

        passwordSetContainer.setVisibility(View.VISIBLE);
        passwordLoginContainer.setVisibility(View.GONE);
        authCodeInfo = (AuthCodeInfo) MXAPI.readObj("check_acccount" + loginName);

        TextView setupPsdText = (TextView) findViewById(R.id.tv_setup_password);
        TextView confirmPsdText = (TextView) findViewById(R.id.tv_confirm_password);

        if (authCodeInfo != null && authCodeInfo.isFirst_login_in_sys()) {
            resetPasswordButton.setText(getString(R.string.login_employee_number_hello));
            topTipView.setVisibility(View.VISIBLE);
            setupPsdText.setText(R.string.login_password_set);
            confirmPsdText.setText(R.string.login_password_set);
        } else {
            resetPasswordButton.setText(R.string.reset_password);
            topTipView.setVisibility(View.GONE);
            setupPsdText.setText(R.string.login_password_set);
            confirmPsdText.setText(R.string.login_password_repeat);
        }
    }

    @Override
    protected String getInputPassword() {
        return newPasswordInput.getText().toString();
    }

    /**
     * Returns the intent's name with no fallback to the last saved name, unlike the parent.
     */
    @Override
    protected String getLoginName() {
        return loginName;
    }

    /**
     * The same match check as verifyAuthCodeLogin, here before the parent routing used for
     * non-community accounts.
     */
    @Override
    protected void handleLoginFlow() {
        String newPassword = newPasswordInput.getText().toString();
        String repeatPassword = repeatPasswordInput.getText().toString();
        if (TextUtils.equals(newPassword, repeatPassword)) {

            super.handleLoginFlow();

        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            AppUtils.showToastMessage(this, getString(R.string.two_input_password_does_not_match),
                    Toast.LENGTH_LONG);
        }
    }

    /**
     * Makes submit skip verifyPassword for community accounts and makes updateAccountView keep the
     * new-password container.
     */
    @Override
    protected boolean isResetPassword() {
        return true;
    }
    @Override
    protected void toggleRepeatPasswordVisibility() {
        repeatVisible = !repeatVisible;
        setPasswordVisible(repeatPasswordInput, repeatToggle, repeatVisible);
    }
    @Override
    protected void updateAccountView() {
        // Runs the parent first so the feature setting cannot show the forget button again.
        super.updateAccountView();

        forgetPasswordButton.setVisibility(View.GONE);
    }
    @Override
    protected void togglePlaintextVisibility() {
        plaintextVisible = !plaintextVisible;
        setPasswordVisible(newPasswordInput, plaintextToggle, plaintextVisible);
    }



    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (resetMode) {
            ActivityManager.getActivityManager().popActivityFromAssignFlagStack(this, RESET_PASSWORD_STACK_FLAG);
        }
    }
}
