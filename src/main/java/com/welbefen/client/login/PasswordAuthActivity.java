/*
 * Drives a password login screen for one account, whose name comes from the "login_name" extra or
 * else the last saved login name. onCreate binds views and click handling in initView, then
 * initData loads the stored AuthCodeInfo and picks texts by whether the account is a community
 * account; onResume then refreshes the account views. A throttled login tap runs submit, which
 * opens the shared progressDialog and routes to a password check, an auth-code request or a direct
 * login, whose results reach PasswordAuthLoginListener. Subclasses change the flow through the
 * protected hooks isResetPassword, getAuthCode, getInputPassword, getLoginName and the two
 * visibility toggles.
 */
package com.welbefen.client.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.R;
import com.welbefen.client.RootActivity;
import com.welbefen.client.core.ClientCoreManager;
import com.welbefen.client.login.bean.AuthCodeInfo;
import com.welbefen.client.service.AppLoginService;
import com.welbefen.client.service.LoginResultCallback;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.MXLoginRelatedInfo;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.internal.common.manager.ActivityManager;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import unnamed.AccountStore;
import unnamed.AppConfigUtils;
import unnamed.AppUtils;
import unnamed.MXAccountApi;
import unnamed.NotificationHelper;

/**
 * Base screen whose protected hooks return the plain-login defaults; the reset subclass overrides
 * them to reuse the same submit routing for setting a new password.
 */
public class PasswordAuthActivity extends RootActivity implements View.OnClickListener {


    /**
     * Shared by submit, the verify methods, loginByPassword and PasswordAuthLoginListener;
     * dismissing keeps the reference, so later checks see a dialog that is no longer showing.
     */
    protected ProgressDialog progressDialog = null;

    private ImageView backImageView;

    protected LinearLayout passwordSetContainer;

    protected EditText newPasswordInput;

    protected EditText repeatPasswordInput;

    protected LinearLayout passwordLoginContainer;

    private EditText passwordInput;

    protected RelativeLayout plaintextLayout;

    protected RelativeLayout repeatLayout;

    protected ImageView plaintextToggle;

    protected ImageView repeatToggle;


    protected TextView resetPasswordButton;


    protected TextView forgetPasswordButton;

    protected TextView switchAccountButton;

    protected TextView topTipView;

    private TextView titleView;
    private ImageView closeIcon;

    protected Button loginButton;

    private MXAccountApi loginApi;

    /**
     * Set from the "login_name" extra in initData; when empty, getLoginName falls back to the last
     * saved login name.
     */
    protected String loginName;

    protected TextView employeeNumberView;

    /**
     * Loaded in initData from MXAPI.readObj under "check_acccount" plus the login name, and may be
     * null; its first-login flag selects branches in the verify methods and in updateAccountView.
     */
    protected AuthCodeInfo authCodeInfo;

    private View ownCommunityWarnLayout;

    private TextView warnText;
    private ImageView userAvatar;

    /**
     * Passes the login name under "login_name", the key initData reads back.
     */
    public static void start(Activity activity, String loginName) {
        Intent intent = new Intent(activity, PasswordAuthActivity.class);
        intent.putExtra("login_name", loginName);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * Sends the input password, the auth code from getAuthCode, a time-based key and the phone to
     * resetPassword. authCodeInfo must be non-null here, because its nonce and phone are read
     * before any null check. The dialog is created only when the field is still null; on failure
     * it is dismissed before the default error handling runs.
     */
    protected void verifyAuthCodeLogin() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(PasswordAuthActivity.this, getString(R.string.alert),
                    getString(R.string.login_loading), true, false);
        }
        String key = MXAPI.getInstance(this).getRawKeyByTime();

        // The phone is stored encrypted in authCodeInfo and is decrypted with its nonce before
        // sending.
        String phone = MXAPI.getInstance(this).decrypt(authCodeInfo.getNonce(), authCodeInfo.getPhone());

        loginApi.resetPassword(this, getInputPassword(), getAuthCode(), key, phone,
                getLoginName(), new MXRequestCallBack(PasswordAuthActivity.this) {
                    @Override
                    public void onFailure(MXError error) {
                        dismissProgress();
                        super.onFailure(error);
                    }

                    @Override
                    public void onSuccess(String s) {

                        // An empty body stops here with no login attempt and closes the dialog.
                        if (TextUtils.isEmpty(s)) {
                            dismissProgress();
                            return;
                        }

                        // A first login in the system for a non-community account logs in directly
                        // with the response parsed as login info; the dialog stays open until the
                        // listener closes it.
                        if (authCodeInfo != null && authCodeInfo.isFirst_login_in_sys() && !isOwnCommunityAccount()) {
                            MXLoginRelatedInfo relatedInfo = JSON
                                    .parseObject(s, MXLoginRelatedInfo.class);

                            MXKit.getInstance().loginMXKitWithVerificationCode(PasswordAuthActivity.this,
                                    relatedInfo,
                                    new PasswordAuthLoginListener(PasswordAuthActivity.this, getLoginName()));
                        } else {
                            // In reset mode the dialog closes first and login continues only on
                            // status 200: for example status 200 resets the core manager and logs
                            // in, while status 400 ends with the dialog closed and nothing else
                            // shown.
                            if (isResetPassword()) {
                                dismissProgress();

                                JSONObject res = JSON.parseObject(s);
                                int status = res.getIntValue("status");

                                if (status == 200) {
                                    ClientCoreManager.getInstance().reset();
                                    MXLoginRelatedInfo relatedInfo = JSON
                                            .parseObject(s, MXLoginRelatedInfo.class);
                                    MXKit.getInstance().loginMXKitWithVerificationCode(PasswordAuthActivity.this,
                                            relatedInfo,
                                            new PasswordAuthLoginListener(PasswordAuthActivity.this, getLoginName()));
                                }

                            } else {
                                // Neither first login nor reset: the response is used directly as
                                // login info.
                                MXLoginRelatedInfo relatedInfo = JSON
                                        .parseObject(s, MXLoginRelatedInfo.class);
                                MXKit.getInstance().loginMXKitWithVerificationCode(PasswordAuthActivity.this,
                                        relatedInfo,
                                        new PasswordAuthLoginListener(PasswordAuthActivity.this, getLoginName()));
                            }
                        }

                    }
                });

    }

    /**
     * Checks the typed password, not getInputPassword, with checkAccountAccessible. The body
     * counts as true only when it equals "true" ignoring case, so "TRUE" passes while "1" or an
     * empty body shows the failure toast.
     */
    private void verifyPassword() {
        String password = passwordInput.getText().toString();
        String key = MXAPI.getInstance(this).getRawKeyByTime();
        loginApi.checkAccountAccessible(this, password, key, getLoginName(),
                new MXRequestCallBack(PasswordAuthActivity.this) {
                    @Override
                    public void onFailure(MXError error) {
                        dismissProgress();
                        super.onFailure(error);
                    }

                    @Override
                    public void onSuccess(String s) {
                        boolean result = Boolean.parseBoolean(s);

                        if (!result) {
                            dismissProgress();
                            AppUtils.showToastMessage(PasswordAuthActivity.this,
                                    getString(R.string.login_check_password_failed), Toast.LENGTH_LONG);
                            return;
                        }

                        // A community account with a first-login flag or no stored password goes
                        // on to the verification-code screen; one with a stored password logs in
                        // here and keeps the dialog open.
                        if (isOwnCommunityAccount()) {
                            String accountPass = AccountStore.getStoredPassword(PasswordAuthActivity.this,
                                    getLoginName());
                            if ((authCodeInfo != null && authCodeInfo.isFirst_login_in_sys())
                                    || TextUtils.isEmpty(accountPass)) {//首次登录
                                dismissProgress();
                                VerificationCodeActivity.startLogin(PasswordAuthActivity.this, getLoginName(),
                                        getInputPassword());
                            } else {
                                loginByPassword();
                            }
                        } else {
                            // A non-community account that passes the check always continues on
                            // the verification-code screen with the typed password.
                            dismissProgress();
                            VerificationCodeActivity.startLogin(PasswordAuthActivity.this, getLoginName(), password);
                        }

                    }
                });
    }

    /**
     * Dismisses only when a dialog exists; the field is not cleared.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Runs from the throttled login button. It hides the keyboard and always shows a new dialog,
     * then routes: community account in reset mode to verifyAuthCodeLogin, community account
     * otherwise to verifyPassword, other accounts with no stored password or in reset mode to
     * handleLoginFlow, and the rest to loginByPassword.
     */
    private void submit() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(loginButton.getWindowToken(), 0); //隐藏键盘
        }
        progressDialog = ProgressDialog.show(PasswordAuthActivity.this, getString(R.string.alert),
                getString(R.string.login_loading), true, false);

        if (isOwnCommunityAccount()) {
            if (isResetPassword()) {
                verifyAuthCodeLogin();
            } else {
                verifyPassword();
            }
        } else {
            String password = AccountStore.getStoredPassword(this, getLoginName());
            if (TextUtils.isEmpty(password) || isResetPassword()) {
                handleLoginFlow();
            } else {
                loginByPassword();
            }
        }

    }

    /**
     * Joins the label text with the masked form of getLoginName.
     */
    private String buildEmployeeNumberText() {
        String employeeNumber = AppUtils.maskSensitiveText(getLoginName());
        return getString(R.string.login_employee_number) + employeeNumber;
    }

    /**
     * 根据文字行数和行高设置左侧图片的位置和大小，宽高为0时使用图片原始尺寸
     */
    private void setDrawableBounds(Drawable drawable, int line, int lineHeight, int width, int height) {
        int drawableWidth;
        int drawableHeight;

        // A zero width or height means the drawable's own size is used instead.
        if (width == 0) {
            drawableWidth = drawable.getIntrinsicWidth();
        } else {
            drawableWidth = width;
        }

        if (height == 0) {
            drawableHeight = drawable.getIntrinsicHeight();
        } else {
            drawableHeight = height;
        }

        //偏移为负：向上，为正向下
        int realOffset = -line * lineHeight / 2 + lineHeight / 2;

        // The top edge moves by half a line for each line past the first, using integer division:
        // 1 line of height 40 gives offset 0, 3 lines give -60 + 20 = -40, so a 36-high drawable
        // spans -40 to -4.
        drawable.setBounds(0, realOffset, drawableWidth, realOffset + drawableHeight);
    }

    /**
     * Three watchers enable loginButton; whichever field changed last decides, since each watcher
     * only applies its own rule.
     */
    private void addInputWatchers() {
        newPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String newPassword = newPasswordInput.getText().toString();
                String repeatPassword = repeatPasswordInput.getText().toString();
                // Both the new and the repeated password must be non-empty to enable the button.
                if (!TextUtils.isEmpty(s.toString()) && !(TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(repeatPassword))) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }
        });

        repeatPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String newPassword = newPasswordInput.getText().toString();
                String repeatPassword = repeatPasswordInput.getText().toString();
                if (!TextUtils.isEmpty(s.toString()) && !(TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(
                        repeatPassword
                ))) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The login password needs at least 6 characters: "12345" disables the button,
                // "123456" enables it.
                if (!TextUtils.isEmpty(editable.toString()) && editable.toString().length() >= 6) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }
        });
    }

    /**
     * Back-button hook; the reset subclass also pops its reset activity stack here.
     */
    protected void exit() {
        finish();
    }

    /**
     * Close resets the core manager and pops every activity pushed on the custom stack; switching
     * account marks the custom flow before opening the employee number screen.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.iv_password_auth_back) {
            exit();
        } else if (view.getId() == R.id.iv_password_auth_close) {
            ClientCoreManager.getInstance().reset();
            ActivityManager.getActivityManager().popAllActivityFromAssignFlagStack(ResetPasswordActivity.CUSTOM_STACK_FLAG);
        } else if (view.getId() == R.id.tv_password_auth_forget) {
            VerificationCodeActivity.startResetPassword(this, getLoginName());
        } else if (view.getId() == R.id.tv_password_switch_account) {
            ClientCoreManager.getInstance().setCustomFlow(true);
            EmployeeNumberActivity.launch(PasswordAuthActivity.this);
        } else if (view.getId() == R.id.rl_password_plaintext) {
            togglePlaintextVisibility();
        } else if (view.getId() == R.id.rl_password_repeat) {
            toggleRepeatPasswordVisibility();
        }
    }

    /**
     * Empty here; the reset subclass toggles the repeated-password field.
     */
    protected void toggleRepeatPasswordVisibility() {

    }

    /**
     * Empty here; the reset subclass toggles the new-password field.
     */
    protected void togglePlaintextVisibility() {

    }


    /**
     * Needs initView to have run, since every view field is used here. It also creates loginApi,
     * which submit and the verify methods rely on. An empty login name shows the login container
     * with the "next" label; otherwise the masked employee number is shown. The close icon and the
     * switch-account button show in opposite cases of the custom flow.
     */
    protected void initData() {

        if (getIntent() != null) {
            loginName = getIntent().getStringExtra("login_name");
        }

        if (TextUtils.isEmpty(loginName)) {
            passwordSetContainer.setVisibility(View.GONE);
            passwordLoginContainer.setVisibility(View.VISIBLE);
            loginButton.setText(getString(R.string.regist_next_button));
        } else {
            employeeNumberView.setVisibility(View.VISIBLE);
            employeeNumberView.setText(buildEmployeeNumberText());
        }

        closeIcon.setVisibility(ClientCoreManager.getInstance().isCustomFlow() ? View.VISIBLE : View.GONE);
        switchAccountButton.setVisibility(ClientCoreManager.getInstance().isCustomFlow() ? View.GONE : View.VISIBLE);
        // When loginName is null the concatenated key ends in the text "null".
        authCodeInfo = (AuthCodeInfo) MXAPI.readObj("check_acccount" + loginName);

        loginApi = new MXAccountApi();

        if (isOwnCommunityAccount()) {
            if (isResetPassword()) {
                warnText.setText(getString(R.string.login_reset_password_warn));
                ownCommunityWarnLayout.setVisibility(View.VISIBLE);
            } else {
                warnText.setText(getString(R.string.login_own_community_warn));
            }
            // Line count and line height are known only after layout, so the left drawable is
            // resized to 36 by 36 and offset in a layout callback that removes itself and runs
            // once.
            warnText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    warnText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int line = warnText.getLineCount();
                    int lineHeight = warnText.getLineHeight();

                    Drawable[] originDrawable = warnText.getCompoundDrawables();
                    Drawable drawable = originDrawable[0];
                    setDrawableBounds(drawable, line, lineHeight, 36, 36);
                    warnText.setCompoundDrawables(drawable, null, null, null);
                }
            });

            titleView.setText(getString(R.string.login_password_own_community_title));
            passwordInput.setHint(getString(R.string.login_password_login_own_community_input));
        } else {
            ownCommunityWarnLayout.setVisibility(View.GONE);
            titleView.setText(getString(R.string.login_password_login));
            passwordInput.setHint(getString(R.string.login_password_login_input));
        }

    }

    /**
     * No auth code by default; the reset subclass returns the one from its intent.
     */
    protected String getAuthCode() {
        return "";
    }

    /**
     * False here; this flag decides routing in submit, handleLoginFlow and verifyAuthCodeLogin,
     * and the labels in initData and updateAccountView.
     */
    protected boolean isResetPassword() {
        return false;
    }

    /**
     * The status bar mode is set before super.onCreate, and initView must precede initData. In the
     * custom flow the screen joins the custom stack so the close action can pop it with the rest.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        setImmersiveStatusBar(false);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_password_auth);

        NotificationHelper.cancelAllNotifications(getApplicationContext());

        applyStatusBarStyle();

        if (ClientCoreManager.getInstance().isCustomFlow()) {
            ActivityManager.getActivityManager().pushActivity2AssignFlagStack(this, ResetPasswordActivity.CUSTOM_STACK_FLAG);
        }

        initView();

        initData();
    }

    @SuppressLint("CheckResult")
    protected void initView() {
        backImageView = (ImageView) findViewById(R.id.iv_password_auth_back);
        userAvatar = (ImageView) findViewById(R.id.iv_password_auth_user_avatar);
        passwordSetContainer = (LinearLayout) findViewById(R.id.ll_password_set_container);
        passwordLoginContainer = (LinearLayout) findViewById(R.id.ll_password_login_container);
        switchAccountButton = (TextView) findViewById(R.id.tv_password_switch_account);
        forgetPasswordButton = (TextView) findViewById(R.id.tv_password_auth_forget);
        loginButton = (Button) findViewById(R.id.btn_password_auth_login);
        // The click listener feeds an Observable; throttleFirst passes the first click in each
        // 1000 ms window, so taps at 0, 400 and 1200 ms run submit at 0 and 1200 only.
        Observable.create((ObservableOnSubscribe<View>) emitter -> loginButton.setOnClickListener(listener -> {
                    emitter.onNext(listener);
                })
        ).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(v -> {
                    submit();
                }
        );
        employeeNumberView = (TextView) findViewById(R.id.tv_password_auth_number);
        newPasswordInput = (EditText) findViewById(R.id.et_password_auth_new_input);
        repeatPasswordInput = (EditText) findViewById(R.id.et_password_auth_new_repeat);
        titleView = (TextView) findViewById(R.id.tv_pwd_title);
        passwordInput = (EditText) findViewById(R.id.et_password_auth_login_input);
        resetPasswordButton = (TextView) findViewById(R.id.tv_password_auth_reset_password);
        topTipView = (TextView) findViewById(R.id.tv_password_auth_top_tip);
        closeIcon = (ImageView) findViewById(R.id.iv_password_auth_close);
        ownCommunityWarnLayout = findViewById(R.id.ll_own_community_warn);
        warnText = (TextView) findViewById(R.id.tv_warn);
        plaintextLayout = (RelativeLayout) findViewById(R.id.rl_password_plaintext);
        repeatLayout = (RelativeLayout) findViewById(R.id.rl_password_repeat);
        plaintextToggle = (ImageView) findViewById(R.id.iv_plainttext_change);
        repeatToggle = (ImageView) findViewById(R.id.iv_plainttext_repeat);

        backImageView.setOnClickListener(this);
        forgetPasswordButton.setOnClickListener(this);
        switchAccountButton.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        plaintextLayout.setOnClickListener(this);
        repeatLayout.setOnClickListener(this);

        // Added after every input field has been found, since each watcher reads the other fields.
        addInputWatchers();

        topTipView.setText(String.format(getString(R.string.login_employee_number_welcome), getString(R.string.mx_app_name)));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this screen from the custom stack whether or not onCreate pushed it.
        ActivityManager.getActivityManager().popActivityFromAssignFlagStack(this, ResetPasswordActivity.CUSTOM_STACK_FLAG);
    }

    @Override
    protected void onResume() {
        // An "error_message" extra is shown once and then removed so a later resume does not
        // repeat it; null, empty and the text "null" are skipped.
        String errorMessage = getIntent().getStringExtra("error_message");
        if (errorMessage != null && !"".equals(errorMessage) && !"null".equals(errorMessage)) {
            AppUtils.showToastMessage(this, errorMessage, Toast.LENGTH_SHORT);
            getIntent().removeExtra("error_message");
        }
        MXCurrentUser user = MXAPI.getInstance(this).currentUser();
        // A current user who needs no password entry is sent to the main tab screen; the account
        // view is still refreshed afterwards.
        if (user != null && !MXKit.getInstance().needShowPwdEntry(this, user.getLoginName())) {
            Intent intent = new Intent(PasswordAuthActivity.this, ClientTabActivity.class);
            startActivity(intent);
        }

        updateAccountView();

        super.onResume();
    }

    /**
     * Opens a dialog only when none is showing, then logs in with getInputPassword, which the
     * subclass points at the new password.
     */
    protected void loginByPassword() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(PasswordAuthActivity.this, getString(R.string.alert),
                    getString(R.string.login_loading), true, false);
        }
        MXKit.getInstance().loginMXKit(PasswordAuthActivity.this, getLoginName(), getInputPassword(),
                new PasswordAuthLoginListener(PasswordAuthActivity.this, getLoginName()));
    }

    /**
     * Reads the stored password by the loginName field, not getLoginName. No stored password
     * outside reset mode goes to verifyPassword, reset mode goes to verifyAuthCodeLogin, and
     * anything else logs in directly.
     */
    protected void handleLoginFlow() {
        String storedPassword = AccountStore.getStoredPassword(this, loginName);
        if (TextUtils.isEmpty(storedPassword) && !isResetPassword()) {
            verifyPassword();
        } else {
            if (isResetPassword()) {
                verifyAuthCodeLogin();
            } else {
                loginByPassword();
            }
        }
    }

    /**
     * Holds the activity weakly so a pending login does not keep a finished screen alive; every
     * path dismisses the shared progressDialog.
     */
    protected static class PasswordAuthLoginListener implements MXKit.MXKitLoginListener {

        private WeakReference<PasswordAuthActivity> activityRef;
        private String accountName;

        PasswordAuthLoginListener(PasswordAuthActivity activity, String accountName) {
            this.activityRef = new WeakReference<>(activity);
            this.accountName = accountName;
        }

        @Override
        public void onFail(MXError error) {
            PasswordAuthActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // The toast is posted to the UI thread and checks the reference again, since the
            // callback thread is not known here.
            if (error != null) {
                activity.runOnUiThread(() -> {
                    if (activityRef.get() != null) {
                        AppUtils.showToastMessage(activityRef.get(), error.getMessage(), Toast.LENGTH_SHORT);
                    }
                });
            }
            activity.progressDialog.dismiss();
        }

        @Override
        public void onSuccess() {
            // Saves the account with the true flag and as the last login name before the core
            // manager is reset and post-login work starts.
            AccountStore.saveAccount(activityRef.get(), accountName, true);
            AccountStore.saveLastLoginName(activityRef.get(), accountName);

            ClientCoreManager.getInstance().reset();

            MXKit.getInstance().initAttend(activityRef.get().getApplicationContext());

            activityRef.get().initAfterLogin();

            (new AppLoginService()).startLogin(activityRef.get(), true, new LoginResultCallback(activityRef.get()) {
            });
            activityRef.get().progressDialog.dismiss();
        }

        /**
         * Nothing happens for SMS verification on this screen.
         */
        @Override
        public void onSMSVerify() {

        }
    }

    /**
     * After a login: the pending app-to-app action, or the main screen.
     */
    protected void initAfterLogin() {
        handleApp2AppIntent();
    }

    /**
     * Reads the login field; the reset subclass returns the new-password field.
     */
    protected String getInputPassword() {
        return passwordInput.getText().toString();
    }

    /**
     * Called from onResume. The forget button follows the "login_forget_password_enabled" feature.
     * With a saved last login name and not in reset mode, the login container shows with a
     * cleared, focused field, and the stored password is looked up for loginName, or for the last
     * name when loginName is empty; otherwise no stored password is assumed.
     */
    protected void updateAccountView() {
        String accountName = AccountStore.getLastLoginName(this);
        String storePass;

        if (AppConfigUtils.isFeatureEnabled(this, "login_forget_password_enabled")) {
            forgetPasswordButton.setVisibility(View.VISIBLE);
        } else {
            forgetPasswordButton.setVisibility(View.GONE);
        }

        if (accountName != null && !"".equals(accountName) && !isResetPassword()) {//查看是有存储本地帐号
            passwordLoginContainer.setVisibility(View.VISIBLE);
            passwordSetContainer.setVisibility(View.GONE);
            employeeNumberView.setVisibility(View.VISIBLE);
            passwordInput.setText("");
            passwordInput.requestFocus();

            if (!TextUtils.isEmpty(loginName)) {
                storePass = AccountStore.getStoredPassword(this, loginName);
                employeeNumberView.setText(buildEmployeeNumberText());
            } else {
                storePass = AccountStore.getStoredPassword(this, accountName);
                employeeNumberView.setText(buildEmployeeNumberText());
            }
        } else {
            storePass = null;
        }

        // The avatar shows only when the stored value is non-empty. Otherwise the button label
        // depends on reset mode. Its image is the cached user's, when that user is this account.
        if (!TextUtils.isEmpty(storePass)) {
            userAvatar.setVisibility(View.VISIBLE);
            backImageView.setVisibility(View.GONE);
            loginButton.setText(getString(R.string.login));
            MXCurrentUser user = MXAPI.getInstance(this).currentUser();
            // The avatar URL is used only when the cached user has this login name; otherwise null
            // is resolved.
            String avatarUrl = user != null && TextUtils.equals(user.getLoginName(), getLoginName()) ? user.getAvatarUrl() : null;
            ImageLoader.getInstance().displayImage(ImageUtil.resolveUrl(avatarUrl), userAvatar);
        } else {
            userAvatar.setVisibility(View.GONE);
            if (!isResetPassword()) {
                loginButton.setText(getString(R.string.regist_next_button));
            } else {
                loginButton.setText(getString(R.string.login));
            }

            // For a first login the forget button is hidden and the title and hint switch to the
            // initial-password texts, replacing what initData set.
            if (authCodeInfo != null && authCodeInfo.isFirst_login_in_sys()) {
                forgetPasswordButton.setVisibility(View.GONE);
                titleView.setText(R.string.login_initial_password);
                passwordInput.setHint(R.string.login_input_initial_password);
            }
        }
    }

    /**
     * Asks AccountStore about the name from getLoginName, so an empty loginName checks the last
     * saved account.
     */
    public boolean isOwnCommunityAccount() {
        return AccountStore.isCommunityAccount(this, getLoginName());
    }

    /**
     * Prefers the intent's login name and falls back to the last saved login name.
     */
    protected String getLoginName() {
        if (!TextUtils.isEmpty(loginName)) {
            return loginName;
        } else {
            return AccountStore.getLastLoginName(this);
        }
    }
}
