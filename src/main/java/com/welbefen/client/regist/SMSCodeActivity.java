/*
 * Runs the SMS verification step of either registration or password reset. onCreate builds the
 * views, reads the intent flags that choose the register or forgot-password endpoints, fetches the
 * registration columns and loads a graphic captcha. Once a 4-character captcha is typed, the SMS
 * button posts the phone number, captcha hash and code; on success it clears the hash and starts a
 * once-per-second Timer countdown that later turns the button into a resend. A 6-character SMS
 * code enables the next button, which validates the code and, on success, passes the phone, flags,
 * parsed columns and code to the password step. The fields captchaHash, canResend,
 * countdownSeconds and timer are shared by these callbacks, which coordinate through them.
 */
package com.welbefen.client.regist;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.R;
import com.welbefen.client.RootActivity;
import com.welbefen.client.regist.util.RegisterNavigator;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.MXVariableEditText;
import com.welbefen.kit.ui.widget.skin.MXThemeButton;
import com.welbefen.kit.ui.widget.skin.MXThemeTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.RegistApi;

public class SMSCodeActivity extends RootActivity implements View.OnClickListener {

    /**
     * Runs on the Timer thread, so each tick is posted to the UI thread before it touches
     * countdownSeconds or the button.
     */
    class CountdownTask extends TimerTask {

        private Timer timer;

        public CountdownTask(Timer timer) {
            this.timer = timer;
        }

        @Override
        public void run() {

            SMSCodeActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Worked example: startCountdown shows 58, then the ticks show 57 down to 0,
                    // and the next tick reaches -1, so the button is locked for about 59 seconds.
                    countdownSeconds--;
                    if (countdownSeconds <= -1) {
                        // Cancels the Timer so no further ticks run after the final one.
                        stopCountdown();

                        smsButton.setText(getString(R.string.regist_resend_sms_code));
                        // With canResend true, the next SMS button tap goes through the refresh
                        // path in sendSmsCode and fetches a new captcha instead of sending at
                        // once.
                        canResend = true;
                        smsButton.setEnabled(true);
                    } else {
                        showCountdown(countdownSeconds);
                        smsButton.setEnabled(false);
                    }
                }
            });

        }
    }

    /**
     * Kept so that stopCountdown can cancel it and reset it to null.
     */
    private CountdownTask countdownTask;
    /**
     * Hash of the current server captcha. An empty or null value means there is no usable captcha,
     * which sends sendSmsCode into the refresh path. It is cleared after a successful send and
     * when the captcha image is tapped.
     */
    private String captchaHash;
    private MXThemeButton nextButton;
    private MXThemeButton smsButton;
    /**
     * 发送短信验证码时的图形验证码输入框
     */
    private MXVariableEditText graphicCodeInput;
    /**
     * 是否可以发送或者重发短信验证码
     */
    private boolean canResend;
    /**
     * 短信验证码输入框
     */
    private MXVariableEditText smsCodeInput;
    private boolean phoneRegister;
    private boolean emailRegister;
    private boolean resetPassword;
    /**
     * Chooses the register or forgot-password endpoints, the title and the quit message in
     * initView.
     */
    private boolean isRegister;
    private String phoneNumber;
    private ImageButton backButton;
    private TextView titleView;
    private ProgressBar progressBar;
    private MXThemeTextView registPageText;
    /**
     * Set to true only when parseColumns returns at least one column.
     */
    private boolean columnsLoaded;
    private ImageView graphicImage;
    /**
     * Stays null until initView picks an endpoint; onClick skips validation while it is null.
     */
    private String validateUrl = null;
    private String quitMessage = null;
    private String numMessage;
    private String sendCodeUrl;
    private int countdownSeconds = 58;
    private Timer timer;
    /**
     * Starts as an empty list and is replaced by the parsed columns. It is forwarded unchanged to
     * the password step.
     */
    private List<AttrsParams> attrsParams = new ArrayList<>();

    /**
     * The dialog cannot be cancelled, so the user must pick a button. Yes finishes the activity,
     * which also stops the countdown, and hides the keyboard tied to the SMS input's window.
     */
    private void showQuitDialog() {
        MXDialog.Builder builder = new MXDialog.Builder(SMSCodeActivity.this).setMessage(quitMessage).setNegativeButton(getString(R.string.regiset_cancel_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(getString(R.string.regiset_cancel_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SMSCodeActivity.this.finish();
                InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mInputMethodManager.hideSoftInputFromWindow(smsCodeInput.getWindowToken(), 0);
            }
        });

        builder.create();
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Shows the progress bar for the duration of the request. On failure, the server's error
     * message appears in a centred dialog with a single confirm button. On success, the code
     * itself is handed to the password screen and this activity finishes.
     */
    private void verifyAndProceed(final String code, final String phone, String url, final boolean is_register, final boolean resetPassword) {
        progressBar.setVisibility(View.VISIBLE);
        new RegistApi().validateAuthCode(this, code, phone, url, new MXRequestCallBack(this) {

            @Override
            public void onFailure(MXError error) {
                progressBar.setVisibility(View.GONE);
                TextView message = new TextView(SMSCodeActivity.this);
                message.setGravity(Gravity.CENTER);
                message.setPadding(0, 45, 0, 45);
                message.setTextSize(16);
                message.setText(error.getMessage());
                MXDialog.Builder builder = new MXDialog.Builder(SMSCodeActivity.this).setView(message).setNegativeButton(SMSCodeActivity.this.getString(R.string.dialog_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create();
                builder.setCancelable(false);
                builder.show();
            }

            @Override
            public void onSuccess(String arg0) {
                progressBar.setVisibility(View.GONE);
                RegisterNavigator.startPassword(SMSCodeActivity.this, phone, phoneRegister, emailRegister, resetPassword, is_register, attrsParams, code);
                SMSCodeActivity.this.finish();
            }

        });
    }

    /**
     * Binds the views and the input watchers, then picks the endpoints and texts based on the
     * intent flags.
     */
    private void initView() {
        setContentView(R.layout.regist_input_sms_code_layout);
        titleView = (TextView) findViewById(R.id.title_name);
        backButton = (ImageButton) findViewById(R.id.title_left_button);
        registPageText = (MXThemeTextView) findViewById(R.id.regist_page);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        quitMessage = getString(R.string.quit_regist);
        graphicCodeInput = (MXVariableEditText) findViewById(R.id.input_graphic_code);
        graphicImage = (ImageView) findViewById(R.id.graphic_img);
        smsCodeInput = (MXVariableEditText) findViewById(R.id.input_sms_code);
        smsButton = (MXThemeButton) findViewById(R.id.sms_btn);
        nextButton = (MXThemeButton) findViewById(R.id.next_btn);

        graphicImage.setOnClickListener(this);
        smsButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Must run before the isRegister branch below, because that branch reads the flags loaded
        // here.
        loadIntentExtras();


        graphicCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String graphicCode = graphicCodeInput.getText().toString().trim();
                // Enables the SMS button only for exactly 4 trimmed characters: "ab1" disables it
                // and "ab12" enables it.
                if (TextUtils.isEmpty(graphicCode) || graphicCode.length() != 4) {
                    smsButton.setEnabled(false);
                } else {
                    smsButton.setEnabled(true);
                }
            }
        });
        smsCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String graphicCode = graphicCodeInput.getText().toString().trim();
                // While the captcha is shorter than 4 characters, typing an SMS code leaves the
                // next button's state unchanged.
                if (TextUtils.isEmpty(graphicCode) || graphicCode.length() < 4) {
                    return;
                }

                String smsCode = smsCodeInput.getText().toString().trim();
                // Exactly 6 characters enables next and hides the keyboard; any other length, such
                // as "12345", disables next.
                if (TextUtils.isEmpty(smsCode) || smsCode.length() != 6) {
                    nextButton.setEnabled(false);
                } else {
                    InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    mInputMethodManager.hideSoftInputFromWindow(smsCodeInput.getWindowToken(), 0);
                    nextButton.setEnabled(true);
                }
            }
        });
        if (isRegister) {
            validateUrl = "/api/v1/registers/validate_auth_code";
            sendCodeUrl = "/api/v1/registers/send_auth_code";
            // If neither phone nor email is flagged, the phone title is used as the fallback.
            if (phoneRegister) {
                titleView.setText(R.string.regist_by_phone);

            } else if (emailRegister) {
                titleView.setText(R.string.regist_by_email);
            } else {
                titleView.setText(R.string.regist_by_phone);
            }
        } else {
            // In password reset mode, both requests use the forget_password paths, and the quit
            // dialog asks about leaving the reset instead.
            validateUrl = "/api/v1/forget_password/validate_auth_code";
            sendCodeUrl = "/api/v1/forget_password/send_auth_code";
            titleView.setText(R.string.reset_password);
            quitMessage = getString(R.string.quit_reset_password);
        }


    }

    private void loadIntentExtras() {
        phoneNumber = getIntent().getStringExtra("phone_number");
        phoneRegister = getIntent().getBooleanExtra("phone_register", false);
        emailRegister = getIntent().getBooleanExtra("email_register", false);
        resetPassword = getIntent().getBooleanExtra("reset_password", false);
        isRegister = getIntent().getBooleanExtra("is_register", false);
        numMessage = getIntent().getStringExtra("num_message");
    }

    /**
     * Fetches the registration columns. On failure the flag is cleared and the error is left to
     * the base callback's handling.
     */
    private void loadColumns() {

        new RegistApi().getRegisterColumns(this, new MXRequestCallBack(this) {

            @Override
            public void onFailure(MXError arg0) {
                columnsLoaded = false;
                super.onFailure(arg0);
            }

            @Override
            public void onSuccess(String arg0) {
                attrsParams = parseColumns(arg0);
                if (attrsParams.size() == 0) {
                    columnsLoaded = false;
                } else {
                    columnsLoaded = true;
                }
            }
        });

    }

    private void bindBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showQuitDialog();
            }
        });
    }

    private void showCountdown(int countdown) {
        // Fills the remaining-seconds number into the localized format string, for example 58.
        SpannableString sp = new SpannableString(String.format(getString(R.string.sms_code_time), countdown));
        smsButton.setText(sp);
        // Blocks the resend path while a countdown is showing.
        canResend = false;
    }

    /**
     * Expects an object whose "columns" value is an array of objects with "column", "name" and
     * "display_order". If a JSONException occurs partway, the entries parsed before it are still
     * returned, so the result can be partial or empty.
     */
    private List<AttrsParams> parseColumns(String json) {
        JSONObject object = JSON.parseObject(json);
        List<AttrsParams> columnsList = new ArrayList<>();
        try {
            JSONArray infos = JSON.parseArray(object.getString("columns"));
            for (int i = 0; i < infos.size(); i++) {
                JSONObject columnsObject = infos.getJSONObject(i);
                String column = columnsObject.getString("column");
                String name = columnsObject.getString("name");
                String ordre = columnsObject.getString("display_order");

                AttrsParams attrs = new AttrsParams();
                attrs.setColumn(column);
                attrs.setName(name);
                attrs.setDisplay_order(ordre);
                columnsList.add(attrs);

            }
        } catch (JSONException e) {
            columnsLoaded = false;
        }
        return columnsList;
    }


    /**
     * An empty response is ignored. The hash is stored for sendSmsCode, and the relative image_url
     * is prefixed with the configured server host before loading into graphicImage. On failure,
     * the old hash and image are left as they were.
     */
    private void refreshCaptcha() {
        new RegistApi().createCaptcha(this, "/captcha/create", new MXRequestCallBack(SMSCodeActivity.this) {
            @Override
            public void onSuccess(String s) {
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                JSONObject json = JSON.parseObject(s);
                captchaHash = json.getString("hash");
                String image_url = json.getString("image_url");
                if (!TextUtils.isEmpty(image_url)) {
                    ImageLoader.getInstance().displayImage(MXKit.getInstance().getKitConfiguration().getServerHost() + image_url, graphicImage);
                }
            }

            @Override
            public void onFailure(MXError mxError) {
            }
        });
    }

    private void sendSmsCode(final String graphicCode) {

        // This path fetches a new captcha instead of sending an SMS. It resets both inputs and the
        // button text, and moves focus to the captcha field.
        if (TextUtils.isEmpty(captchaHash) || canResend == true) {
            refreshCaptcha();
            smsButton.setText(getString(R.string.plx_input_sms_btn));
            canResend = false;
            smsCodeInput.setText("");
            graphicCodeInput.setText("");

            graphicCodeInput.requestFocus();

            // Shows the keyboard 200 ms later on the main looper; 2 is the value of
            // InputMethodManager.SHOW_FORCED.
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(graphicCodeInput, 2);
                }
            }, 200);

        } else {

            // Hides the keyboard from whichever view currently has focus, if any.
            if (getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken
                        (), 0);
            }

            // Sends only when the phone number is not blank and a captcha hash exists.
            if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.trim().length() != 0 && !TextUtils.isEmpty(captchaHash)) {

                new RegistApi().sendAuthCode(SMSCodeActivity.this, phoneNumber, captchaHash, graphicCode, sendCodeUrl, isRegister, new MXRequestCallBack(SMSCodeActivity.this) {
                    @Override
                    public void onFailure(MXError arg0) {
                        super.onFailure(arg0);
                    }

                    @Override
                    public void onSuccess(String response) {
                        // Clearing the hash makes any later tap fetch a fresh captcha before
                        // another SMS can be sent.
                        captchaHash = "";
                        startCountdown();
                        // Shows the raw response text as the toast message.
                        Toast.makeText(context, "" + response, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }


    /**
     * Resets the count to 58 and shows it immediately. The first tick fires after 1 s and then
     * every second.
     */
    private void startCountdown() {
        smsButton.setEnabled(false);
        countdownSeconds = 58;
        showCountdown(countdownSeconds);
        // stopCountdown sets timer to null after cancelling it, so each new countdown creates a
        // fresh Timer here.
        if (timer == null) {
            timer = new Timer();
        }
        if (countdownTask == null) {
            countdownTask = new CountdownTask(timer);
        }
        timer.schedule(new CountdownTask(timer), 1000L, 1000L);
    }

    /**
     * Cancelling the Timer stops every task scheduled on it. Both fields are nulled so
     * startCountdown can start cleanly again.
     */
    private void stopCountdown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
    }

    /**
     * Stops the countdown before closing so that no tick updates views after the activity
     * finishes.
     */
    @Override
    public void finish() {
        stopCountdown();
        super.finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Sends the trimmed SMS code to whichever validate endpoint initView selected.
        if (id == R.id.next_btn) {
            String code = smsCodeInput.getText().toString().trim();
            if (validateUrl != null) {
                verifyAndProceed(code, phoneNumber, validateUrl, isRegister, resetPassword);
            }

        } else if (id == R.id.sms_btn) {
            String graphicCode = graphicCodeInput.getText().toString().trim();
            // Repeats the 4-character check from the watcher, so a tap with a shorter captcha does
            // nothing.
            if (TextUtils.isEmpty(graphicCode) || graphicCode.length() != 4) {
                return;
            } else {
                sendSmsCode(graphicCode);
            }
        } else if (id == R.id.graphic_img) {
            // Clears the hash before refreshing. If the refresh fails, the hash stays empty, and
            // the next SMS tap takes the refresh path again.
            captchaHash = "";
            refreshCaptcha();
        }
    }

    /**
     * initView must run first because the later steps use its views and the flags it loads.
     * refreshCaptcha fills graphicImage.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        loadColumns();
        bindBackButton();
        refreshCaptcha();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the back key to the quit confirmation instead. Returning true consumes the event,
        // so the activity does not close directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showQuitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
