/*
 * Runs an SMS verification screen that comes either before signing in (first login in the system,
 * or a new device) or before resetting a forgotten password, as chosen by the "reset_password"
 * extra. onCreate binds the views first, and then initData reads the intent extras and the
 * AuthCodeInfo cached for the login name, decrypting its phone number. The send button asks the
 * matching MXAccountApi endpoint for a code and starts a 60-second resend countdown. The next
 * button checks the entered code through the matching endpoint. A passed check either opens
 * ResetPasswordActivity or signs in through MXKit, and that sign-in reports back to
 * VerificationLoginListener. One progressDialog field holds the current request's dialog, which
 * the request callbacks and the listener dismiss.
 */
package com.welbefen.client.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.client.R;
import com.welbefen.client.RootActivity;
import com.welbefen.client.core.ClientCoreManager;
import com.welbefen.client.login.bean.AuthCodeInfo;
import com.welbefen.client.service.AppLoginService;
import com.welbefen.client.service.LoginResultCallback;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.internal.common.manager.ActivityManager;

import java.lang.ref.WeakReference;

import unnamed.MXAccountApi;
import unnamed.AccountStore;
import unnamed.AppConfigUtils;
import unnamed.AppUtils;

/**
 * Handles clicks for every clickable view itself and tells them apart by view id in onClick.
 */
public class VerificationCodeActivity extends RootActivity implements View.OnClickListener {

    private TextView numberText;
    private TextView phoneText;
    private EditText smsCodeInput;
    private Button sendCodeButton;
    private Button nextButton;
    private ImageView backButton;
    private TextView welcomeText;
    private TextView tipText;
    private ImageView closeButton;
    private View identityLayout;
    private EditText idCardInput;
    private EditText employeeInput;
    private View idCardToggleLayout;
    private View employeeToggleLayout;
    private ImageView idCardToggleIcon;
    private ImageView employeeToggleIcon;

    /**
     * Kept so a new send can cancel the previous countdown and onDestroy can stop a running one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Replaced on each send or submit. VerificationLoginListener reads it directly and dismisses
     * it when a sign-in ends.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Chooses the forgot-password endpoints over the sign-in endpoints, and also decides whether
     * this screen joins the reset-password activity stack.
     */
    private boolean resetPassword;
    private String loginName;
    /**
     * Only startLogin supplies this extra, so it is null in reset mode; that mode never reaches an
     * MXKit sign-in.
     */
    private String loginPassword;
    /**
     * Stays null when no AuthCodeInfo was cached, and is then passed to the validate calls as it
     * is.
     */
    private String phoneNumber;
    /**
     * Its first-login flag chooses between the first-login and first-device endpoints, both when
     * sending and when validating.
     */
    private AuthCodeInfo authCodeInfo;
    private MXAccountApi verificationApi;
    /**
     * Flipped by the eye toggles; false keeps the matching input masked.
     */
    private boolean idCardPlaintext = false;
    private boolean employeePlaintext = false;

    /**
     * Does nothing before any dialog was shown (the field is still null) or while the activity is
     * finishing.
     */
    private void dismissProgressDialog() {
        if (!isFinishing() && progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Appends the masked login name to the employee-number label text.
     */
    private String getEmployeeNumberLabel() {
        String n = AppUtils.maskSensitiveText(loginName);

        return getString(R.string.login_employee_number) + n;
    }

    /**
     * Must run after initView, because every view it writes to is bound there.
     */
    private void initData() {
        resetPassword = getIntent().getBooleanExtra("reset_password", false);
        loginName = getIntent().getStringExtra("login_name");
        numberText.setText(getEmployeeNumberLabel());
        loginPassword = getIntent().getStringExtra("login_password");
        // The cache key is "check_acccount" followed by the login name, so each account has its
        // own entry.
        authCodeInfo = (AuthCodeInfo) MXAPI.readObj("check_acccount" + loginName);
        if (authCodeInfo != null) {
            // The phone number is stored encrypted, and the entry's nonce is needed to decrypt it.
            phoneNumber = MXAPI.getInstance(this).decrypt(authCodeInfo.getNonce(), authCodeInfo.getPhone());
        }
        // Reset mode hides the tip and registers this activity under RESET_PASSWORD_STACK_FLAG;
        // onDestroy removes it again under the same condition.
        if (resetPassword) {
            welcomeText.setText(getString(R.string.reset_password));
            tipText.setVisibility(View.GONE);
            ActivityManager.getActivityManager().pushActivity2AssignFlagStack(this,
                    "RESET_PASSWORD_STACK_FLAG");
        }
        // Example: first login in the system on a non-employee account, or any reset, shows the
        // "next" label; a first login on an employee account shows the login label. Without a
        // cached AuthCodeInfo the layout's own text stays.
        if (authCodeInfo != null) {
            phoneText.setText(AppUtils.maskPhoneNumber(phoneNumber));
            if (authCodeInfo.isFirst_login_in_sys() && !isEmployeeAccount()) {
                nextButton.setText(getString(R.string.login_employee_number_next));
            } else if (resetPassword) {
                nextButton.setText(getString(R.string.login_employee_number_next));
            } else {
                nextButton.setText(getString(R.string.login));
            }
        }
        // The close button appears only during a custom login flow, because its click ends that
        // flow.
        closeButton.setVisibility(ClientCoreManager.getInstance().isCustomLoginFlow() ? View.VISIBLE : View.GONE);
        verificationApi = new MXAccountApi();
        // Employee reset mode asks for the ID card and employee number instead of showing the
        // masked number label.
        if (isEmployeeResetMode()) {
            identityLayout.setVisibility(View.VISIBLE);
            numberText.setVisibility(View.GONE);
        } else {
            identityLayout.setVisibility(View.GONE);
            numberText.setVisibility(View.VISIBLE);
        }
    }

    private boolean isEmployeeResetMode() {
        return resetPassword && isEmployeeAccount();
    }

    /**
     * Asks AccountStore on every call instead of caching the answer.
     */
    private boolean isEmployeeAccount() {
        return AccountStore.isEmployeeNumberLogin(this, loginName);
    }

    private void submitVerification() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard before any check, so a rejected input still dismisses it.
        imm.hideSoftInputFromWindow(nextButton.getWindowToken(), 0);

        if (isEmployeeResetMode()) {
            String inputEmployeeNum = employeeInput.getText().toString().trim();
            // Only the typed value is trimmed. For example, with loginName "A12", the input " A12
            // " passes and "a12" fails. A mismatch returns before any dialog is shown.
            if (!inputEmployeeNum.equals(loginName)) {
                AppUtils.showToastMessage(VerificationCodeActivity.this, getString(R.string.login_employee_input_error), Toast.LENGTH_SHORT);
                return;
            }
        }

        // The dialog is indeterminate and cannot be cancelled by the user; it stays until a
        // callback dismisses it.
        progressDialog = ProgressDialog.show(this, getString(R.string.alert), getString(R.string.login_loading),
                true, false);
        // Sent untrimmed. The text watchers trim only when they decide whether the button is
        // enabled.
        final String authCode = smsCodeInput.getText().toString();
        // There are four paths: employee reset checks the ID card, other resets check the phone
        // code, and sign-in uses the first-login or first-device check depending on the cached
        // flag.
        if (resetPassword) {
            if (isEmployeeAccount()) {
                final String idCard = idCardInput.getText().toString().trim();
                // On success the verified code and login name go to ResetPasswordActivity, which
                // continues the reset.
                verificationApi.validateForgetPasswordIdcard(this, idCard, loginName, authCode, new MXRequestCallBack(this) {
                    @Override
                    public void onFailure(MXError mxError) {
                        dismissProgressDialog();
                        // Dismisses the dialog first, then leaves the error to MXRequestCallBack's
                        // default failure handling.
                        super.onFailure(mxError);
                    }

                    @Override
                    public void onSuccess(String s) {
                        dismissProgressDialog();
                        ResetPasswordActivity.startResetPassword(VerificationCodeActivity.this, authCode, loginName, resetPassword);
                    }
                });
            } else {
                verificationApi.validateForgetPasswordCode(this, loginName, phoneNumber, authCode, new MXRequestCallBack(this) {
                    @Override
                    public void onFailure(MXError mxError) {
                        dismissProgressDialog();
                        super.onFailure(mxError);
                    }

                    @Override
                    public void onSuccess(String s) {
                        dismissProgressDialog();
                        ResetPasswordActivity.startResetPassword(VerificationCodeActivity.this, authCode, loginName, resetPassword);
                    }
                });
            }
        } else {

            if (authCodeInfo != null && authCodeInfo.isFirst_login_in_sys()) {
                verificationApi.validateFirstLoginCode(this, loginName, phoneNumber, authCode, new MXRequestCallBack(this) {
                    @Override
                    public void onFailure(MXError mxError) {
                        dismissProgressDialog();
                        super.onFailure(mxError);
                    }

                    @Override
                    public void onSuccess(String s) {
                        // Employee accounts keep the dialog open until VerificationLoginListener
                        // dismisses it. Other accounts dismiss it now and sign in through login,
                        // where an error whose action is "force_update_password" opens
                        // ResetPasswordActivity with the verified code.
                        if (isEmployeeAccount()) {
                            MXKit.getInstance().loginMXKit(VerificationCodeActivity.this,
                                    loginName, loginPassword, new VerificationLoginListener(VerificationCodeActivity.this, loginName));
                        } else {
                            dismissProgressDialog();
                            MXKit.getInstance().login(VerificationCodeActivity.this,
                                    loginName, loginPassword, new VerificationLoginListener(VerificationCodeActivity.this, loginName),
                                    mxError -> {
                                        if ("force_update_password".equals(mxError.action)) {
                                            ResetPasswordActivity.startResetPassword(VerificationCodeActivity.this, authCode, loginName, resetPassword);
                                        }
                                    });
                        }
                    }
                });
            } else {
                verificationApi.validateFirstDeviceCode(this, loginName, phoneNumber, authCode, new MXRequestCallBack(this) {
                    @Override
                    public void onFailure(MXError mxError) {
                        dismissProgressDialog();
                        super.onFailure(mxError);
                    }

                    @Override
                    public void onSuccess(String s) {
                        // The dialog stays up here; VerificationLoginListener dismisses it when
                        // the sign-in succeeds or fails.
                        MXKit.getInstance().loginMXKit(VerificationCodeActivity.this,
                                loginName, loginPassword, new VerificationLoginListener(VerificationCodeActivity.this, loginName));
                    }
                });
            }
        }
    }

    private void sendVerificationCode() {
        progressDialog = ProgressDialog.show(this, getString(R.string.alert), getString(R.string.login_sending),
                true, false);
        // A reset sends a code by login name alone, while sign-in sends MXKit's unique device
        // identifier with it.
        if (resetPassword) {
            verificationApi.sendForgetPasswordCode(this, loginName, new MXRequestCallBack(this) {
                @Override
                public void onFailure(MXError mxError) {
                    dismissProgressDialog();
                    super.onFailure(mxError);
                }

                @Override
                public void onSuccess(String s) {
                    dismissProgressDialog();
                    // The countdown starts only after a successful send, so a failed send leaves
                    // the button usable at once. The toast shows the server's response text.
                    startResendCountdown();
                    AppUtils.showToastMessage(VerificationCodeActivity.this,
                            s, Toast.LENGTH_SHORT);
                }
            });
        } else {
            String screenLockId = MXKit.getUniqueIdentifier(this);
            if (authCodeInfo != null && authCodeInfo.isFirst_login_in_sys()) {
                verificationApi.sendFirstLoginCode(this, loginName, screenLockId, new MXRequestCallBack(this) {
                    @Override
                    public void onFailure(MXError mxError) {
                        dismissProgressDialog();
                        super.onFailure(mxError);
                    }

                    @Override
                    public void onSuccess(String s) {
                        dismissProgressDialog();
                        startResendCountdown();
                        AppUtils.showToastMessage(VerificationCodeActivity.this,
                                s, Toast.LENGTH_SHORT);
                    }
                });
            } else {
                verificationApi.sendFirstDeviceCode(this, loginName, screenLockId, new MXRequestCallBack(this) {
                    @Override
                    public void onFailure(MXError mxError) {
                        dismissProgressDialog();
                        super.onFailure(mxError);
                    }

                    @Override
                    public void onSuccess(String s) {
                        dismissProgressDialog();
                        startResendCountdown();
                        AppUtils.showToastMessage(VerificationCodeActivity.this,
                                s, Toast.LENGTH_SHORT);
                    }
                });
            }
        }
    }

    private void startResendCountdown() {
        // Cancels any earlier timer so two countdowns never write to the button at once.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Runs for 60 seconds and ticks each second. Each tick disables the button and shows the
        // whole seconds left, so 42,300 ms left shows 42. The finish callback enables the button
        // again.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeButton.setEnabled(false);
                sendCodeButton.setText(String.format(getString(R.string.login_verification_code_resend),
                        millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                sendCodeButton.setEnabled(true);
                sendCodeButton.setText(getString(R.string.login_verification_send_code));
            }
        }.start();
    }

    private void initView() {
        numberText = findViewById(R.id.tv_verification_code_number);
        phoneText = findViewById(R.id.tv_verification_code_phone);
        smsCodeInput = findViewById(R.id.et_verification_sms_code_input);
        sendCodeButton = findViewById(R.id.btn_verification_sms_code_send);
        nextButton = findViewById(R.id.btn_verification_code_next);
        backButton = findViewById(R.id.iv_verification_code_back);
        welcomeText = findViewById(R.id.tv_verification_code_welcome);
        tipText = findViewById(R.id.tv_verification_code_tip);
        closeButton = findViewById(R.id.iv_verification_code_close);
        identityLayout = findViewById(R.id.ll_identity_verification);
        idCardInput = findViewById(R.id.et_idcard);
        employeeInput = findViewById(R.id.et_employee);
        idCardToggleLayout = findViewById(R.id.rl_plainttext_idcard);
        employeeToggleLayout = findViewById(R.id.rl_plainttext_employee);
        idCardToggleIcon = findViewById(R.id.iv_plainttext_idcard);
        employeeToggleIcon = findViewById(R.id.iv_plainttext_employee);
        // Fills the tip text with the app's name.
        String name = getString(R.string.mx_app_name);
        tipText.setText(String.format(getString(R.string.login_employee_number_welcome), name));
        idCardToggleLayout.setOnClickListener(this);
        employeeToggleLayout.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        smsCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // In employee reset mode the button needs all three fields, with the trimmed ID card
            // exactly 6 characters. For example, an ID card of "12345" keeps the button disabled.
            // Otherwise a non-blank code is enough.
            @Override
            public void afterTextChanged(Editable s) {
                String code = smsCodeInput.getText().toString().trim();
                if (isEmployeeResetMode()) {
                    String idCard = idCardInput.getText().toString().trim();
                    String employeeResult = employeeInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(idCard) && idCard.length() == 6 && !TextUtils.isEmpty(employeeResult) && !TextUtils.isEmpty(code)) {
                        nextButton.setEnabled(true);
                    } else {
                        nextButton.setEnabled(false);
                    }
                    return;
                }

                if (!TextUtils.isEmpty(code)) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }
        });

        idCardInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // These two inputs are visible only in employee reset mode, so they apply the
            // three-field rule without checking the mode.
            @Override
            public void afterTextChanged(Editable s) {
                String idCard = idCardInput.getText().toString().trim();
                String employeeResult = employeeInput.getText().toString().trim();

                String code = smsCodeInput.getText().toString().trim();

                if (!TextUtils.isEmpty(idCard) && idCard.length() == 6
                        && !TextUtils.isEmpty(employeeResult)
                        && !TextUtils.isEmpty(code)) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }
        });

        employeeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String idCard = idCardInput.getText().toString().trim();
                String employeeResult = employeeInput.getText().toString().trim();

                String code = smsCodeInput.getText().toString().trim();
                if (!TextUtils.isEmpty(idCard) && idCard.length() == 6
                        && !TextUtils.isEmpty(employeeResult)
                        && !TextUtils.isEmpty(code)) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }
        });
    }

    /**
     * Opens the screen for sign-in; initData reads these extras.
     */
    public static void startLogin(Activity activity, String loginName,
                              String loginPassword) {
        Intent intent = new Intent(activity, VerificationCodeActivity.class);
        intent.putExtra("login_name", loginName);
        intent.putExtra("login_password", loginPassword);
        intent.putExtra("reset_password", false);
        activity.startActivity(intent);
    }

    /**
     * Opens the screen for a password reset. No password extra is put, since this path ends in
     * ResetPasswordActivity and not in a sign-in.
     */
    public static void startResetPassword(Activity activity, String loginName) {
        Intent intent = new Intent(activity, VerificationCodeActivity.class);
        intent.putExtra("login_name", loginName);
        intent.putExtra("reset_password", true);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_verification_sms_code_send) {
            sendVerificationCode();
        } else if (v.getId() == R.id.btn_verification_code_next) {
            submitVerification();
        } else if (v.getId() == R.id.iv_verification_code_back) {
            finish();
        } else if (v.getId() == R.id.iv_verification_code_close) {
            // Ends the custom login flow and closes every activity registered under
            // CUSTOM_STACK_FLAG, including this one when onCreate registered it.
            ClientCoreManager.getInstance().finishCustomLoginFlow();
            ActivityManager.getActivityManager().popAllActivityFromAssignFlagStack("CUSTOM_STACK_FLAG");
        } else if (v.getId() == R.id.rl_plainttext_idcard) {
            // Flips the stored state before applying it, so repeated taps alternate between plain
            // and masked text.
            idCardPlaintext = !idCardPlaintext;
            togglePasswordVisibility(idCardInput, idCardToggleIcon, idCardPlaintext);
        } else if (v.getId() == R.id.rl_plainttext_employee) {
            employeePlaintext = !employeePlaintext;
            togglePasswordVisibility(employeeInput, employeeToggleIcon, employeePlaintext);
        }
    }

    /**
     * The visible state uses plain text input; the hidden state uses the password input variation
     * with masking. The icon's selected state mirrors the choice.
     */
    private void togglePasswordVisibility(EditText editText, ImageView toggleIcon, boolean visible) {
        if (visible) {
            toggleIcon.setSelected(true);
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            toggleIcon.setSelected(false);
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Puts the cursor back at the end of the text after the type and transformation change.
        editText.setSelection(editText.getText().length());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setImmersiveStatusBar(false);
        super.onCreate(savedInstanceState);
        // Pans the window when the keyboard opens instead of resizing it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_verification_code);
        applyStatusBarStyle();
        // Registers only in a custom login flow; the close button pops this stack.
        if (ClientCoreManager.getInstance().isCustomLoginFlow()) {
            ActivityManager.getActivityManager().pushActivity2AssignFlagStack(this, "CUSTOM_STACK_FLAG");
        }
        // initView comes before initData because initData writes to the views that initView binds.
        initView();
        initData();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from touching the button after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Popping CUSTOM_STACK_FLAG happens on every destroy, while the reset stack is popped only
        // when initData pushed it.
        ActivityManager.getActivityManager().popActivityFromAssignFlagStack(this,
                "CUSTOM_STACK_FLAG");
        if (resetPassword) {
            ActivityManager.getActivityManager().popActivityFromAssignFlagStack(this,
                    "RESET_PASSWORD_STACK_FLAG");
        }
    }

    /**
     * After a login: the pending app-to-app action, or the main screen.
     */
    protected void handleLoginSuccess() {
        // VerificationLoginListener calls this from onSuccess, before the app login service call.
        handleApp2AppIntent();
    }

    /**
     * Holds the activity through a WeakReference, so a pending sign-in does not keep a closed
     * screen alive. Each callback returns early once the activity is gone.
     */
    protected static class VerificationLoginListener implements MXKit.MXKitLoginListener {

        private WeakReference<VerificationCodeActivity> activityRef;
        private String loginName;

        public VerificationLoginListener(VerificationCodeActivity activity, String loginName) {
            activityRef = new WeakReference<>(activity);
            this.loginName = loginName;
        }

        @Override
        public void onFail(final MXError error) {
            final VerificationCodeActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (error != null) {
                // The toast is posted to the UI thread and checks the reference again there,
                // because the activity may be collected before the runnable runs.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activityRef.get() != null) {
                            AppUtils.showToastMessage(activityRef.get(), error.getMessage(), Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
            activity.progressDialog.dismiss();
        }

        @Override
        public void onSuccess() {
            VerificationCodeActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Saves the login name and ends any custom login flow before handling the post-login
            // navigation.
            AccountStore.saveLoginName(activity, loginName);
            ClientCoreManager.getInstance().finishCustomLoginFlow();
            MXKit.getInstance().initAttend(activity.getApplicationContext());
            activity.handleLoginSuccess();
            // Reads the client id from the app config entry "client_app_client_id" and starts
            // AppLoginService with the client config. It passes true and an empty
            // LoginResultCallback subclass.
            String clientId = AppConfigUtils.getConfigValue(activity, "client_app_client_id");
            AppLoginService appLoginService = new AppLoginService();
            appLoginService.login(activity, clientId, AppConfigUtils.getClientConfig(activity),
                    true, new LoginResultCallback(activity) {
                    });
            activity.progressDialog.dismiss();
        }

        @Override
        public void onSMSVerify() {

        }
    }
}
