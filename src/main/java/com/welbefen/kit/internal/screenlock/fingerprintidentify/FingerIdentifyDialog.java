/*
 * Shows a fingerprint prompt and reports the outcome through IdentifyCallback. show() triggers
 * onCreate, which sizes the window, inflates the layout and wires buttons and listeners in
 * initViews. Each time the dialog appears, the show listener resets the error flag, refreshes the
 * title and tip from dialogType and starts the FingerprintAuthenticator. Unmatched fingers and
 * errors update the tip and call fail; success records the pass time in PasswordEntryHelper and
 * calls success; cancelling by button or back key calls dialogcancel and stops the authenticator.
 * setDialogType and setCallback must run before show so the first title and callbacks are right.
 */
package com.welbefen.kit.internal.screenlock.fingerprintidentify;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.screenlock.PasswordEntryHelper;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import unnamed.BaseFingerprintDialog;

public class FingerIdentifyDialog extends Dialog {
    /**
     * Must be an Activity, because onCreate casts it to read the display size.
     */
    private Context context;

    private TextView titleView;

    private TextView cancelButton;

    private TextView tipView;

    /**
     * Created in initViews for the on-screen check. checkAvailable builds a separate one.
     */
    private FingerprintAuthenticator authenticator;

    private TextView passwordLoginButton;

    /**
     * Created in onCreate on the thread that builds the dialog. Failure tips are posted through
     * it, so it must exist before any failure arrives.
     */
    private Handler handler;

    /**
     * Set once onError fires, so later unmatched fingers keep the error tip instead of the
     * not-match tip. It is reset on every show and in onCreate.
     */
    private boolean hasFailed = false;

    /**
     * Counts failure tips since onCreate. It is not reset on show, so a dialog shown again keeps
     * the delayed refresh from its first failure on.
     */
    private int failCount = 0;

    /**
     * The cancel and auth results check this for null. The password-login click calls it directly,
     * though, so it must be set before that button can be tapped.
     */
    private IdentifyCallback callback;

    public enum DialogType {
        FROM_SETTING_OPEN,//设置-开启
        FROM_SETTING_CLOSE,//设置-关闭
        FROM_LOADINGPAGE,//启动页
        FROM_APPCENTER,//从应用跳转
        FROM_CANCEL_OPENMX,
        CLOSE_SECRET_CHAT,//关闭密信
        OPEN_SECRET_CHAT,//开启密信
        CLOSE_SECRET_CHAT_PROTECTION,//密信保护
        OPEN_SAFE_DEPOSIT_BOX,//开启保险柜
        CLOSE_SAFE_DEPOSIT_BOX}; //关闭保险柜

    /**
     * Default used when setDialogType is never called. It decides the title and whether errors
     * reveal the password-login button.
     */
    private DialogType dialogType = DialogType.FROM_LOADINGPAGE;
    public FingerIdentifyDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Runs from onCreate after setContentView, because every findViewById here needs the inflated
     * layout.
     */
    private void initViews() {
        titleView = (TextView)findViewById(R.id.dialog_identify_title);
        cancelButton = (TextView)findViewById(R.id.dialog_identify_cacelbuton);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() fires the cancel listener, which calls dialogcancel, and cancelIdentify
                // then stops the scan.
                if (FingerIdentifyDialog.this.isShowing()) {
                    FingerIdentifyDialog.this.cancel();
                    FingerIdentifyDialog.this.cancelIdentify();
                }
            }
        });

        passwordLoginButton = (TextView)findViewById(R.id.dialog_userpass_login);
        passwordLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.usepasslogin();
            }
        });
        tipView = (TextView)findViewById(R.id.dialog_identify_tip);
        // Authenticator exceptions are only logged under MX_FINGER_LOG and never reach the
        // callback.
        authenticator = new FingerprintAuthenticator(context, new BaseFingerprintDialog.ExceptionCallback() {
            @Override
            public void onCatchException(Throwable e) {
                MXLog.d("MX_FINGER_LOG", e.toString());
            }
        });
        updateTip(dialogType);

        // Called on cancel from the button or the back key, but not on dismiss. So neither the
        // success path nor the error-code dismissal reports dialogcancel.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.dialogcancel();
                }
            }
        });

        // Runs on each show, so a dialog shown again starts listening afresh with a clean error
        // flag.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                hasFailed = false;
                updateTip(dialogType);
                startListening();
            }
        });
    }

    /**
     * The neutral tip is applied at once, with its icon tinted by the theme color. Failure tips
     * are posted through handler instead. Example: at failCount 1 the text appears at once; at
     * failCount 2 the tip is emptied and refilled 200 ms later.
     */
    private void showTip(boolean failed, final String text) {
        if (!failed) {
            Drawable fingradrawable = context.getResources().getDrawable(R.drawable.mx_finger_identify_icon);
            fingradrawable.setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(context), PorterDuff.Mode.SRC_IN);
            // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to
            // its minimum size first.
            fingradrawable.setBounds(0, 0, fingradrawable.getMinimumWidth(), fingradrawable.getMinimumHeight());
            tipView.setCompoundDrawables(fingradrawable, null, null, null);
            tipView.setText(text);
        } else {
            failCount++;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Drawable d = context.getResources().getDrawable(R.drawable.mx_finger_identify_tip_icon);
                    d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                    tipView.setCompoundDrawables(d, null, null, null);
                    // 多次失败时先清空再显示提示，让用户察觉到提示刷新
                    if (failCount > 1) {
                        tipView.setText("");
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tipView.setText(text);
                            }
                        }, 200);
                    } else {
                        tipView.setText(text);
                    }
                }
            });
        }
    }

    private void setTitleText(String text) {
        titleView.setText(text);
    }

    /**
     * Only the loading-page title depends on language. For Chinese the app name is formatted into
     * mx_fingerprint_login; otherwise that string is used unformatted.
     */
    private void setTitleForType(DialogType type) {
        switch (type) {
            case FROM_LOADINGPAGE:
                if(WindowUtils.isChinseLanguage(context)){
                    setTitleText(String.format(context.getString(R.string.mx_fingerprint_login),
                            context.getString(R.string.mx_app_name)));
                }else{
                    setTitleText(context.getString(R.string.mx_fingerprint_login));
                }
                break;
            case FROM_SETTING_OPEN:
                setTitleText(context.getString(R.string.mx_fingerprint_identify_open));
                break;
            case FROM_SETTING_CLOSE:
                setTitleText(context.getString(R.string.mx_fingerprint_identify_close));
                break;
            case FROM_APPCENTER:
                setTitleText(context.getString(R.string.mx_fingerprint_identify_app));
                break;
            case FROM_CANCEL_OPENMX:
                setTitleText(context.getString(R.string.mx_fingerprint_identify_cancel_mx));
                break;
            case OPEN_SECRET_CHAT:
                setTitleText(context.getString(R.string.mx_fingerprint_identify_open_secret));
                break;
            case CLOSE_SECRET_CHAT:
                setTitleText(context.getString(R.string.mx_fingerprint_identify_close_secret));
                break;
            case CLOSE_SECRET_CHAT_PROTECTION:
                setTitleText(context.getString(R.string.mx_fingerprint_identify_close_secret_protection));
                break;
            case OPEN_SAFE_DEPOSIT_BOX:
                setTitleText(context.getString(R.string.mx_fingerprint_identify_open_safety_deposit_box));
                break;
            case CLOSE_SAFE_DEPOSIT_BOX:
                setTitleText(context.getString(R.string.mx_fingerprint_identify_close_safety_deposit_box));
                break;
            default:
                break;
        }

    }

    /**
     * Needs the authenticator from initViews. Nothing happens when that authenticator is not
     * ready.
     */
    private void startListening() {
        authenticator.startIdentify(new BaseFingerprintDialog.AuthCallback() {
            @Override
            public void onNotMatched() {
                // After an error the error text stays, but unmatched fingers still report fail to
                // the callback.
                if (!hasFailed) {
                    showTip(true, context.getString(R.string.mx_finger_dialog_tip_notmatch));
                }
                if (callback != null) {
                    callback.fail();
                }
            }

            @Override
            public void onError(int errString, String helpString) {
                hasFailed = true;
                // Only for error code 5 does the dialog dismiss itself, and only when an owner
                // activity is set and not destroyed. In every other case it stays open, showing
                // helpString.
                if (errString == 5) {
                    Activity activity = FingerIdentifyDialog.this.getOwnerActivity();
                    if (activity != null && !activity.isDestroyed()) {
                        FingerIdentifyDialog.this.dismiss();
                    }
                }
                showTip(true, helpString);

                if (callback != null) {
                    callback.fail();
                }

                // Only the loading-page prompt offers password login after an error.
                if (dialogType == DialogType.FROM_LOADINGPAGE) {
                    //添加按钮 app 密码登录
                    passwordLoginButton.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onSucceeded() {
                // Stored before callback.success, so a needVerifyAuth call made from the callback
                // already sees the new time.
                PasswordEntryHelper.getInstance().setLastVerificationPassTime(System.currentTimeMillis());
                if (callback != null) {
                    callback.success();
                }
            }


        });
    }

    /**
     * Does nothing before initViews has created the authenticator.
     */
    public void cancelIdentify() {
        if (authenticator != null) {
            authenticator.cancel();
        }
    }

    private void releaseResources() {
    }


    /**
     * Builds a throwaway authenticator on the given context, ignores its exceptions and reports
     * its canEnroll. This works before the dialog is created.
     */
    public boolean checkAvailable(Context context) {
        return new FingerprintAuthenticator(context, new BaseFingerprintDialog.ExceptionCallback() {
            @Override
            public void onCatchException(Throwable e) {

            }
        }).canEnroll();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.isShowing()) {
            this.cancel();
        }
        // Read before sizing, because the display's width and height swap between orientations.
        int orientation = context.getResources().getConfiguration().orientation;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mx_fingerprint_dialog2);
        setCanceledOnTouchOutside(false);
        handler = new Handler();

        Window window = getWindow();
        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Portrait takes 35% of the height and 80% of the width; landscape uses the other axes, so
        // the dialog keeps its portrait size. Example: a 1080x1920 portrait screen gives 672 high
        // by 864 wide. The same screen in landscape (1920x1080) also gives 672 by 864.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            lp.height = (int)(display.getHeight() * 0.35);
            lp.width = (int)(display.getWidth() * 0.8);
        } else {
            lp.height = (int)(display.getWidth() * 0.35);
            lp.width = (int)(display.getHeight() * 0.8);
        }
        window.setAttributes(lp);
        initViews();
        hasFailed = false;
        failCount = 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back cancels just like the cancel button, and the key then still goes to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isShowing()) {
                cancel();
                cancelIdentify();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * fail runs on each unmatched finger or error, and success once the authenticator succeeds.
     * dialogcancel runs when the dialog is cancelled. usepasslogin runs when the password-login
     * button is tapped; that button is shown only for FROM_LOADINGPAGE after an error.
     */
    public interface IdentifyCallback {
        public void fail();
        public void dialogcancel();
        public void success();
        public void usepasslogin();
    }

    public void setCallback(IdentifyCallback callback) {
        this.callback = callback;
    }

    /**
     * Needs the views from initViews. It sets the title for the type and restores the neutral tip.
     */
    public void updateTip(DialogType type) {
        setTitleForType(type);
        showTip(false, context.getString(R.string.mx_finger_identify_tip2));
    }

    public void setDialogType(DialogType dialogType) {
        this.dialogType = dialogType;
    }


}
