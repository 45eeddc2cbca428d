/*
 * Collects a phone number or email address for registration, or a login name for a password reset,
 * and checks it with the server before opening the SMS code screen. Intent extras read by
 * readIntentFlags pick the mode, and the mode sets the hint, title, input type, length limit and
 * quit message. The next button validates the input, then checkPhoneExists or checkEmailExists
 * queries the server; on the email path, sendAuthCode then requests a code from a path chosen by
 * mode. While a request runs, the progress bar shows and the button is disabled. Rejections and
 * failures restore both, and success navigates through RegisterNavigator and finishes the
 * activity.
 */
package com.welbefen.client.regist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.R;
import com.welbefen.client.RootActivity;
import com.welbefen.client.regist.util.RegisterNavigator;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXApiCallback;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.MXVariableEditText;
import com.welbefen.kit.ui.widget.skin.MXThemeButton;
import com.welbefen.kit.ui.widget.skin.MXThemeTextView;

import unnamed.AppUtils;
import unnamed.RegistApi;

/**
 * 注册用户手机号码
 *
 */
public class PhoneActivity extends RootActivity {

    private MXVariableEditText phoneNumberInput;
    private TextView titleView;
    private ImageButton leftButton;
    private MXThemeButton nextButton;
    private MXThemeTextView registPageText;
    private TextView markedWordsView;
    private ProgressBar progressBar;

    private String cachedText = null;

    /**
     * Text for the quit dialog; initView sets it only in register or reset mode, so otherwise it
     * stays null.
     */
    private String quitMessage = null;

    /**
     * Result of the last existence check; when the server reply parses to null the previous value
     * is kept and decides the branch taken.
     */
    private boolean phoneExists = false;
    private boolean emailExists = false;
    private MXApiCallback apiCallback;
    /**
     * These defaults are replaced by readIntentFlags in initView, which reads each extra with a
     * default of false.
     */
    private boolean phoneRegister = false;
    private boolean emailRegister = true;
    private boolean resetPassword = false;
    private boolean isRegister = false;

    /**
     * Asks before leaving: the negative button only closes the dialog, while the positive one
     * finishes the activity and hides the keyboard from the input's window.
     */
    private void showQuitDialog() {
        MXDialog.Builder dialogBuilder = new MXDialog.Builder(this).setMessage(quitMessage).setNegativeButton(getString(R.string.regiset_cancel_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(getString(R.string.regiset_cancel_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PhoneActivity.this.finish();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(phoneNumberInput.getWindowToken(), 0);
            }
        });
        dialogBuilder.create();
        dialogBuilder.setCancelable(false);
        dialogBuilder.show();
    }

    /**
     * Shows progress and disables the button, then asks the server whether the email is taken. In
     * register mode a free address leads to a registration code request; in any other mode only an
     * existing address gets a forgot-password code. The other two outcomes show a toast and
     * re-enable the button.
     */
    private void checkEmailExists(final String email) {
        progressBar.setVisibility(View.VISIBLE);
        nextButton.setEnabled(false);
        RegistApi registApi = new RegistApi();
        registApi.checkEmailExists(PhoneActivity.this, email, new MXRequestCallBack(PhoneActivity.this) {
            @Override
            public void onFailure(MXError error) {
                // The UI is restored before the base callback handles the error.
                progressBar.setVisibility(View.GONE);
                nextButton.setEnabled(true);
                super.onFailure(error);
            }

            @Override
            public void onSuccess(String result) {
                progressBar.setVisibility(View.GONE);
                JSONObject jsonObject = JSON.parseObject(result);
                // Only a parsed object updates emailExists; otherwise the earlier value drives the
                // branch below.
                if (jsonObject != null && !jsonObject.equals("")) {
                    boolean carrot_exists = jsonObject.getBoolean("exists");
                    emailExists = carrot_exists;
                }
                if (isRegister) {
                    if (!emailExists) {
                        // The button stays disabled here; sendAuthCode re-enables it only if that
                        // request fails.
                        sendAuthCode(PhoneActivity.this, email, "/api/v1/registers/send_auth_code");
                    } else {
                        progressBar.setVisibility(View.GONE);
                        nextButton.setEnabled(true);
                        Toast.makeText(context, getString(R.string.email_address_has_been_registed), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (!emailExists) {
                        progressBar.setVisibility(View.GONE);
                        nextButton.setEnabled(true);
                        Toast.makeText(context, getString(R.string.email_did_not_registed), Toast.LENGTH_SHORT).show();
                    } else {
                        sendAuthCode(PhoneActivity.this, email, "/api/v1/forget_password/send_auth_code");
                    }
                }
            }
        });
    }

    /**
     * Same pattern as checkEmailExists, but success opens the SMS code screen directly without
     * requesting a code here. Register mode proceeds only when the account is free, and reset mode
     * only when it already exists; the other outcome shows a toast and re-enables the button.
     */
    private void checkPhoneExists(final String phone) {
        progressBar.setVisibility(View.VISIBLE);
        nextButton.setEnabled(false);
        RegistApi registApi = new RegistApi();
        registApi.checkAccountExists(PhoneActivity.this, phone, new MXRequestCallBack(PhoneActivity.this) {
            @Override
            public void onFailure(MXError error) {
                progressBar.setVisibility(View.GONE);
                nextButton.setEnabled(true);
                super.onFailure(error);
            }

            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null && !jsonObject.equals("")) {
                    boolean carrot_exists = jsonObject.getBoolean("exists");
                    phoneExists = carrot_exists;
                }
                if (isRegister) {
                    if (phoneExists) {
                        progressBar.setVisibility(View.GONE);
                        nextButton.setEnabled(true);
                        Toast.makeText(context, getString(R.string.phone_number_has_been_registed), Toast.LENGTH_SHORT).show();
                    } else {
                        progressBar.setVisibility(View.GONE);
                        // finish() removes this screen from the back stack, so the button is left
                        // disabled.
                        RegisterNavigator.startSmsCode(PhoneActivity.this, phone, resetPassword, phoneExists, isRegister);
                        finish();
                    }
                } else {
                    if (!phoneExists) {
                        progressBar.setVisibility(View.GONE);
                        nextButton.setEnabled(true);
                        Toast.makeText(context, getString(R.string.account_did_not_registed), Toast.LENGTH_SHORT).show();
                    } else {
                        progressBar.setVisibility(View.GONE);
                        RegisterNavigator.startSmsCode(PhoneActivity.this, phone, resetPassword, phoneExists, isRegister);
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Each flag is false when its extra is absent; with no extras neither the register nor the
     * reset branch in initView runs, and the next button does nothing when clicked.
     */
    private void readIntentFlags() {
        Intent intent = getIntent();
        phoneRegister = intent.getBooleanExtra("phone_register", false);
        emailRegister = intent.getBooleanExtra("email_register", false);
        resetPassword = intent.getBooleanExtra("reset_password", false);
        isRegister = intent.getBooleanExtra("is_register", false);
    }

    /**
     * The raw server response is passed unchanged to the SMS code screen. On failure the button is
     * re-enabled here.
     */
    private void sendAuthCode(Context context, final String username, String url) {
        // The url picks the registration or forgot-password code. On success the username, all
        // four mode flags and the raw response are passed on.
        RegistApi registApi = new RegistApi();
        registApi.sendAuthCode(context, username, url, new MXRequestCallBack(context) {
            @Override
            public void onSuccess(String result) {
                progressBar.setVisibility(View.GONE);
                RegisterNavigator.startSmsCodeWithMessage(PhoneActivity.this, username, phoneRegister, emailRegister, resetPassword, isRegister, result);
                finish();
            }

            @Override
            public void onFailure(MXError error) {
                progressBar.setVisibility(View.GONE);
                nextButton.setEnabled(true);
                super.onFailure(error);
            }
        });
    }

    /**
     * The title-bar back button uses the same confirmation as the hardware back key in onKeyDown.
     */
    private void bindBackButton() {
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showQuitDialog();
            }
        });
    }

    /**
     * Looks up every view the listeners use, so it must run before bindListeners and
     * bindBackButton. It reads the intent flags before configuring the input, because the mode
     * decides the hint, input type and filter.
     */
    private void initView() {
        setContentView(R.layout.regist_with_phone_layout);

        phoneNumberInput = (MXVariableEditText) findViewById(R.id.input_phone_number);
        titleView = (TextView) findViewById(R.id.title_name);
        leftButton = (ImageButton) findViewById(R.id.title_left_button);
        nextButton = (MXThemeButton) findViewById(R.id.next_btn);
        registPageText = (MXThemeTextView) findViewById(R.id.regist_page);
        markedWordsView = (TextView) findViewById(R.id.regist_marked_words);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        titleView.setText(getResources().getString(R.string.regist_by_phone));

        readIntentFlags();

        if (isRegister) {
            if (phoneRegister) {
                phoneNumberInput.setHint(R.string.plx_input_phone_number);
                titleView.setText(R.string.regist_by_phone);
                phoneNumberInput.setInputType(InputType.TYPE_CLASS_PHONE);
                // The 11-character cap matches the length the text watcher requires before it
                // enables the button.
                InputFilter[] filters = {new InputFilter.LengthFilter(11)};
                phoneNumberInput.setFilters(filters);
            } else if (emailRegister) {
                phoneNumberInput.setHint(R.string.plx_input_email_address);
                titleView.setText(R.string.regist_by_email);
                markedWordsView.setText(R.string.plx_input_email_address);
                phoneNumberInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                // Email input is capped at 30 characters; a longer address cannot be typed.
                InputFilter[] filters = {new InputFilter.LengthFilter(30)};
                phoneNumberInput.setFilters(filters);
            }
            quitMessage = getString(R.string.quit_regist);
        } else if (resetPassword) {
            titleView.setText(R.string.reset_password);
            quitMessage = getString(R.string.quit_reset_password);
            phoneNumberInput.setHint(R.string.plx_input_login_name);
            markedWordsView.setText(R.string.plx_input_login_name);
        }
    }

    private void bindListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String inputString = phoneNumberInput.getText().toString();
                // Reset mode skips format checks and sends the login name straight to
                // checkPhoneExists.
                if (isRegister) {
                    if (phoneRegister) {
                        if (AppUtils.isValidPhone(inputString)) {
                            checkPhoneExists(inputString);
                        } else {
                            showErrorDialog(getString(R.string.phone_number_format_error));
                        }
                    } else if (emailRegister) {
                        if (AppUtils.isValidEmail(inputString)) {
                            checkEmailExists(inputString);
                        } else {
                            showErrorDialog(getString(R.string.email_address_format_error));
                        }
                    }
                } else if (resetPassword) {
                    checkPhoneExists(inputString);
                }
            }
        });
        phoneNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // In phone registration the button is enabled only at exactly 11 trimmed
                // characters, and the keyboard hides at that moment; for example, 10 digits keeps
                // it disabled. Every other mode enables it for any non-blank text.
                if (phoneRegister && !resetPassword) {
                    if (s.toString().trim().length() == 11) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(phoneNumberInput.getWindowToken(), 0);
                        nextButton.setEnabled(true);
                    } else {
                        nextButton.setEnabled(false);
                    }
                } else {
                    if (s.toString().trim().length() > 0) {
                        nextButton.setEnabled(true);
                    } else {
                        nextButton.setEnabled(false);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Shows the message in a 16sp TextView with a single OK button that only dismisses the dialog.
     */
    private void showErrorDialog(String content) {
        TextView tv = new TextView(this);
        tv.setText(content);
        tv.setTextSize(16.0f);
        MXDialog.Builder dialogBuilder = new MXDialog.Builder(this).setView(tv).
                setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.create();
        dialogBuilder.setCancelable(false);
        dialogBuilder.show();
    }

    /**
     * Order matters: initView assigns the views and mode flags that both binding methods rely on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        bindListeners();
        bindBackButton();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is consumed, so this screen closes only through the quit dialog's confirm
        // button; other keys keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showQuitDialog();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
