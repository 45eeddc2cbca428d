/*
 * Changes the login password after the user enters the old password and the new one twice. The
 * resource flag "client_enable_safe_keyboard" picks one of two parallel sets of three fields,
 * plain EditTexts or SafeKeyBoardEditTexts; layout, visibility toggles and submit each check the
 * flag again and use the matching set. Each field has an eye row whose click flips a per-field
 * boolean and reapplies input type and transformation, and the safe fields' text watchers reapply
 * that state on every edit. Saving checks the three entries locally, then passes old and new
 * password to a listener registered on MXKit if there is one, otherwise to UserService, finishing
 * the screen on success.
 */
package com.welbefen.kit.internal.common;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.core.service.UserService;
import com.welbefen.kit.ui.widget.safeKeyboard.KeyboardRandomKey;
import com.welbefen.kit.ui.widget.safeKeyboard.SafeKeyBoardEditText;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarButton;
import com.welbefen.kit.utils.ResourceUtils;

public class SystemChangePasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Plain password fields, shown only when the safe keyboard flag is off.
     */
    private EditText oldPwdInput = null;

    private EditText newPwdInput = null;

    private EditText newPwdConfirmInput = null;

    /**
     * Safe keyboard fields, shown only when the flag is on; submit reads their values with
     * getSafeText rather than getText.
     */
    private SafeKeyBoardEditText oldPwdSafeInput = null;

    private SafeKeyBoardEditText newPwdSafeInput = null;

    private SafeKeyBoardEditText newPwdConfirmSafeInput = null;

    private ImageButton backButton = null;

    private TextView titleView = null;

    private MXThemeTitleBarButton saveButton = null;

    private TextView passwordRuleView;

    /**
     * Clickable eye rows, routed to onClick by id.
     */
    private View oldPwdPlaintextRow;

    private View newPwdPlaintextRow;

    private View newPwdConfirmPlaintextRow;

    /**
     * Eye icons whose selected state mirrors the matching visibility flag.
     */
    private ImageView oldPwdEyeIcon;

    private ImageView newPwdEyeIcon;

    private ImageView newPwdConfirmEyeIcon;

    /**
     * Per-field visibility flags; false means masked, and onClick flips them before applying.
     */
    private boolean oldPwdVisible = false;

    private boolean newPwdVisible = false;

    private boolean newPwdConfirmVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * The three row branches share one pattern: flip the flag, then apply it to whichever field
     * set the flag selects.
     */
    @Override
    public void onClick(View arg0) {
        int id = arg0.getId();

        if (id == R.id.title_left_button) {
            finish();
        } else if (id == R.id.title_right_save_button) {
            submitPasswordChange();
        } else if (id == R.id.rl_oldPwd_plaintext) {
            oldPwdVisible = !oldPwdVisible;
            if (isSafeKeyboardEnabled()) {
                // setText fires the watcher from addPasswordWatchers, which already applies the
                // flipped flag to a non-empty field, so the displayed text becomes the getSafeText
                // value that submit reads; the explicit toggle below also covers an empty field,
                // where the watcher only resets the input type.
                String pwdText = oldPwdSafeInput.getText().toString().trim();
                if (!TextUtils.isEmpty(pwdText)) {
                    oldPwdSafeInput.setText(oldPwdSafeInput.getSafeText().trim());
                }
                togglePasswordVisibility(oldPwdSafeInput, oldPwdEyeIcon, oldPwdVisible);
            } else {
                togglePasswordVisibility(oldPwdInput, oldPwdEyeIcon, oldPwdVisible);
            }
        } else if (id == R.id.rl_newPwd_plaintext) {
            newPwdVisible = !newPwdVisible;
            if (isSafeKeyboardEnabled()) {
                String pwdText = newPwdSafeInput.getText().toString().trim();
                if (!TextUtils.isEmpty(pwdText)) {
                    newPwdSafeInput.setText(newPwdSafeInput.getSafeText().trim());
                }
                togglePasswordVisibility(newPwdSafeInput, newPwdEyeIcon, newPwdVisible);
            } else {
                togglePasswordVisibility(newPwdInput, newPwdEyeIcon, newPwdVisible);
            }
        } else if (id == R.id.rl_newPwdConfirm_plaintext) {
            newPwdConfirmVisible = !newPwdConfirmVisible;
            if (isSafeKeyboardEnabled()) {
                String pwdText = newPwdConfirmSafeInput.getText().toString().trim();
                if (!TextUtils.isEmpty(pwdText)) {
                    newPwdConfirmSafeInput.setText(newPwdConfirmSafeInput.getSafeText().trim());
                }
                togglePasswordVisibility(newPwdConfirmSafeInput, newPwdConfirmEyeIcon, newPwdConfirmVisible);
            } else {
                togglePasswordVisibility(newPwdConfirmInput, newPwdConfirmEyeIcon, newPwdConfirmVisible);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen and consumes the key; other keys get the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    /**
     * The flag is read afresh on each call, so the field set shown by initView matches the set
     * read by submit only while the resource value stays the same for the screen's life.
     */
    private boolean isSafeKeyboardEnabled() {
        return ResourceUtils.getBooleanByName(getApplicationContext(), "client_enable_safe_keyboard");
    }

    /**
     * Closes all three safe keyboards; used when the user taps the root container.
     */
    private void dismissSafeKeyboards() {
        oldPwdSafeInput.dismiss();
        newPwdSafeInput.dismiss();
        newPwdConfirmSafeInput.dismiss();
    }

    /**
     * Watchers are registered on the safe fields only, even when they are hidden; the plain
     * EditTexts have none.
     */
    private void addPasswordWatchers() {
        oldPwdSafeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A trimmed non-empty entry reapplies the field's visibility state, e.g. typing
                // "a" while oldPwdVisible is true keeps the text visible; an empty or
                // whitespace-only entry only resets the input type to masked password, leaving the
                // transformation and eye icon as they were.
                String pwdText = oldPwdSafeInput.getText().toString().trim();
                if (!TextUtils.isEmpty(pwdText)) {
                    togglePasswordVisibility(oldPwdSafeInput, oldPwdEyeIcon, oldPwdVisible);
                    // The caret goes to the end of the full text, after any trailing space.
                    oldPwdSafeInput.setSelection(oldPwdSafeInput.getText().length());
                } else {
                    oldPwdSafeInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        newPwdSafeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String pwdText = newPwdSafeInput.getText().toString().trim();
                if (!TextUtils.isEmpty(pwdText)) {
                    togglePasswordVisibility(newPwdSafeInput, newPwdEyeIcon, newPwdVisible);
                    // Same caret rule as the old-password field: the caret goes to the end of the
                    // full text.
                    newPwdSafeInput.setSelection(newPwdSafeInput.getText().length());
                } else {
                    newPwdSafeInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        newPwdConfirmSafeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String pwdText = newPwdConfirmSafeInput.getText().toString().trim();
                if (!TextUtils.isEmpty(pwdText)) {
                    togglePasswordVisibility(newPwdConfirmSafeInput, newPwdConfirmEyeIcon, newPwdConfirmVisible);
                    newPwdConfirmSafeInput.setSelection(newPwdConfirmSafeInput.getText().length());
                } else {
                    newPwdConfirmSafeInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
    }

    private void submitPasswordChange() {
        // The keyboard is hidden using the plain old-password field's window token; that token
        // belongs to the window, so it works while that field is GONE.
        WindowUtils.hideKeyboard(this, oldPwdInput.getWindowToken());
        String oldPassword;
        String newPassword;
        String newPasswordConfirm;
        // The values come from the field set chosen by the flag and are not trimmed, so "  abc" is
        // submitted with its spaces.
        if (isSafeKeyboardEnabled()) {
            oldPassword = oldPwdSafeInput.getSafeText();
            newPassword = newPwdSafeInput.getSafeText();
            newPasswordConfirm = newPwdConfirmSafeInput.getSafeText();
        } else {
            oldPassword = oldPwdInput.getText().toString();
            newPassword = newPwdInput.getText().toString();
            newPasswordConfirm = newPwdConfirmInput.getText().toString();
        }

        // Checks run old, new, confirm in that order; the first failure shows its own toast and
        // returns, and whitespace-only input counts as empty because only the check trims it.
        if (oldPassword == null || TextUtils.isEmpty(oldPassword.trim())) {
            KitCommonUtils.showToast(this, getString(R.string.mx_toast_please_input_old_pwd), Toast.LENGTH_SHORT);
            return;
        }

        if (newPassword == null || TextUtils.isEmpty(newPassword.trim())) {
            KitCommonUtils.showToast(this, getString(R.string.mx_toast_please_input_new_pwd), Toast.LENGTH_SHORT);
            return;
        }

        if (newPasswordConfirm == null || TextUtils.isEmpty(newPasswordConfirm.trim())) {
            KitCommonUtils.showToast(this, getString(R.string.mx_label_please_input_new_pwd_again), Toast.LENGTH_SHORT);
            return;
        }

        // The match compares the exact values that are submitted.
        if (!newPasswordConfirm.equals(newPassword)) {
            KitCommonUtils.showToast(this, getString(R.string.mx_toast_please_input_pwd_not_same), Toast.LENGTH_SHORT);
            return;
        }

        // A registered listener takes over entirely: UserService is not called, no success toast
        // is shown and the activity is not finished here; the activity is passed so the listener
        // can act on it.
        MXKit.ChangeLoginPassWordlistener changeLoginPassWordlistener = MXKit.getInstance().getChangeLoginPassWordlistener();
        if (changeLoginPassWordlistener != null) {
            changeLoginPassWordlistener.onSaveButtonClick(oldPassword, newPassword, this);
        } else {
            // The default path calls UserService; the ServiceCallback gets the activity plus a
            // title and in-progress text, and failure is left to its base handling.
            UserService userService = new UserService();
            userService.changePassword(oldPassword, newPassword, new ServiceCallback(SystemChangePasswordActivity.this, true, getResources().getString(R.string.mx_warning_dialog_title),
                    getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                @Override
                public void failure(MXError mxError) {
                    super.failure(mxError);
                }

                @Override
                public void success(Object result) {
                    // On success a toast is shown and an MXError is built only to carry the
                    // password-changed notice to callbackUserChangePsd before the screen finishes.
                    KitCommonUtils.showToast(SystemChangePasswordActivity.this, SystemChangePasswordActivity.this.getString(R.string.mx_toast_please_pwd_change_success), Toast.LENGTH_SHORT);
                    MXError mxError = new MXError();
                    mxError.setMessage(SystemChangePasswordActivity.this.getResources().getString(R.string.mx_psd_has_changed_noti));
                    MXKit.getInstance().callbackUserChangePsd(mxError);
                    SystemChangePasswordActivity.this.finish();
                }
            });
        }

    }

    /**
     * Visible uses the visible-password variation with HideReturnsTransformationMethod; masked
     * uses text class plus password variation with PasswordTransformationMethod. The
     * transformation is set after the input type, so setInputType cannot leave the other method in
     * place, and the caret is then moved to the end, e.g. to position 6 for a six-character entry.
     */
    private void togglePasswordVisibility(EditText pwdEditText, ImageView eyeIcon, boolean showPassword) {
        if (showPassword) {
            eyeIcon.setSelected(true);
            pwdEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            pwdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            eyeIcon.setSelected(false);
            pwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            pwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        pwdEditText.setSelection(pwdEditText.getText().length());
    }

    private void initView() {
        // The layout is set here, before any lookup, since onCreate calls nothing else.
        this.setContentView(R.layout.mx_system_change_password);
        titleView = (TextView) findViewById(R.id.title_name);
        titleView.setText(R.string.mx_setting_change_password);
        oldPwdInput = (EditText) findViewById(R.id.oldPwd);
        newPwdInput = (EditText) findViewById(R.id.newPwd);
        newPwdConfirmInput = (EditText) findViewById(R.id.newPwdConfirm);
        oldPwdSafeInput = (SafeKeyBoardEditText) findViewById(R.id.oldPwd_safe_keyboard);
        newPwdSafeInput = (SafeKeyBoardEditText) findViewById(R.id.newPwd_safe_keyboard);
        newPwdConfirmSafeInput = (SafeKeyBoardEditText) findViewById(R.id.newPwdConfirm_safe_keyboard);
        // One KeyboardRandomKey instance is shared by the new and confirm safe fields, which both
        // get initIsUserDisorderOnce(true); the old-password field gets neither.
        KeyboardRandomKey keyboardRandomKey = new KeyboardRandomKey(this);
        newPwdSafeInput.initIsUserDisorderOnce(true);
        newPwdConfirmSafeInput.initIsUserDisorderOnce(true);
        newPwdSafeInput.setKeyboardRandomKey(keyboardRandomKey);
        newPwdConfirmSafeInput.setKeyboardRandomKey(keyboardRandomKey);
        // Each safe field closes its own keyboard when it loses focus, so moving between fields
        // leaves at most the focused one open.
        oldPwdSafeInput.setSafeKeyBoardFocusChangeListener(new SafeKeyBoardEditText.SafeKeyBoardFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    oldPwdSafeInput.dismiss();
                }
            }
        });
        newPwdSafeInput.setSafeKeyBoardFocusChangeListener(new SafeKeyBoardEditText.SafeKeyBoardFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    newPwdSafeInput.dismiss();
                }
            }
        });
        newPwdConfirmSafeInput.setSafeKeyBoardFocusChangeListener(new SafeKeyBoardEditText.SafeKeyBoardFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    newPwdConfirmSafeInput.dismiss();
                }
            }
        });
        View rootView = findViewById(R.id.root_container);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismissSafeKeyboards();
            }
        });
        // All three safe fields get setIsDisplayPlainText(true); their masking is then governed by
        // togglePasswordVisibility and the watchers.
        oldPwdSafeInput.setIsDisplayPlainText(true);
        newPwdSafeInput.setIsDisplayPlainText(true);
        newPwdConfirmSafeInput.setIsDisplayPlainText(true);

        oldPwdPlaintextRow = findViewById(R.id.rl_oldPwd_plaintext);
        newPwdPlaintextRow = findViewById(R.id.rl_newPwd_plaintext);
        newPwdConfirmPlaintextRow = findViewById(R.id.rl_newPwdConfirm_plaintext);
        oldPwdEyeIcon = (ImageView) findViewById(R.id.iv_oldPwd_change);
        newPwdEyeIcon = (ImageView) findViewById(R.id.iv_newPwd_change);
        newPwdConfirmEyeIcon = (ImageView) findViewById(R.id.iv_newPwdConfirm_change);
        oldPwdPlaintextRow.setOnClickListener(this);
        newPwdPlaintextRow.setOnClickListener(this);
        newPwdConfirmPlaintextRow.setOnClickListener(this);
        // Exactly one set of three fields is visible; the other is GONE, which the flag checks in
        // onClick and submit depend on.
        if (isSafeKeyboardEnabled()) {
            oldPwdInput.setVisibility(View.GONE);
            newPwdInput.setVisibility(View.GONE);
            newPwdConfirmInput.setVisibility(View.GONE);
            oldPwdSafeInput.setVisibility(View.VISIBLE);
            newPwdSafeInput.setVisibility(View.VISIBLE);
            newPwdConfirmSafeInput.setVisibility(View.VISIBLE);
        } else {
            oldPwdInput.setVisibility(View.VISIBLE);
            newPwdInput.setVisibility(View.VISIBLE);
            newPwdConfirmInput.setVisibility(View.VISIBLE);
            oldPwdSafeInput.setVisibility(View.GONE);
            newPwdSafeInput.setVisibility(View.GONE);
            newPwdConfirmSafeInput.setVisibility(View.GONE);
        }
        // The watchers are added after the visibility choice and whatever the flag says.
        addPasswordWatchers();

        saveButton = (MXThemeTitleBarButton) findViewById(R.id.title_right_save_button);
        passwordRuleView = (TextView) findViewById(R.id.password_rule);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(getResources().getString(R.string.mx_save));
        saveButton.setOnClickListener(this);

        backButton = (ImageButton) findViewById(R.id.title_left_button);
        backButton.setOnClickListener(this);

        // The rule tip is looked up by resource name, and an empty result hides the rule view.
        String ruleText = ResourceUtils.getStringByName(this, "mx_setting_new_password_rule_tip");
        if (TextUtils.isEmpty(ruleText)) {
            passwordRuleView.setVisibility(View.GONE);
        } else {
            passwordRuleView.setVisibility(View.VISIBLE);
            passwordRuleView.setText(ruleText);
        }
    }
}
