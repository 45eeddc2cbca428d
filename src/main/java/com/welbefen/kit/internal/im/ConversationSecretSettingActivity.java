/*
 * Settings screen with one switch that turns password protection for secret chats on or off for
 * the current login name, stored through MXSharePreferenceEngine. Turning it on works only when
 * PasswordEntryHelper reports a nonzero password entry type; otherwise the switch flips back.
 * Turning it off needs a successful common password entry first, and a failure re-checks the
 * switch. The tip below the switch shows the open text when a password type exists. Otherwise it
 * shows a closing tip with a clickable part that opens gesture password settings, and onResume
 * re-reads both so they refresh after returning from that screen.
 */
package com.welbefen.kit.internal.im;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.manager.ActivityManager;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.screenlock.PasswordEntryHelper;
import com.welbefen.kit.internal.screenlock.SystemSettingGesturePasswordActivity;
import com.welbefen.kit.internal.screenlock.fingerprintidentify.FingerIdentifyDialog;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

public class ConversationSecretSettingActivity extends BaseActivity {

    private TextView protectionTipView;
    private Switch secretSwitch;
    /**
     * Stays null when there is no current user; every preference and password lookup then receives
     * null.
     */
    private String loginName = null;

    /**
     * Called from the switch listener. Any setChecked call here that changes the state fires the
     * listener again and re-enters this method with the new value.
     */
    private void toggleProtection(boolean shouldEnable) {
        if (shouldEnable) {
            int type = PasswordEntryHelper.getInstance().getPwdEntryType(ConversationSecretSettingActivity.this, loginName);
            // With entry type 0 the switch is turned back off and nothing is saved.
            if (type == 0) {
                secretSwitch.setChecked(false);
            } else {
                secretSwitch.setEnabled(true);
                secretSwitch.setChecked(true);
                MXSharePreferenceEngine.turnOnSecretPasswordProtection(ConversationSecretSettingActivity.this, loginName, true);
                protectionTipView.setText(R.string.mx_conversation_secret_setting_open_tips);
            }
        } else if (MXSharePreferenceEngine.isOpenSecretPasswordProtection(ConversationSecretSettingActivity.this, loginName)) {
            PasswordEntryHelper.getInstance().showCommonAuthPasswordEntry(ConversationSecretSettingActivity.this, loginName, MXConstants.MXScreenlock.PWD_SCREEN_MODE_FREE, -1, FingerIdentifyDialog.DialogType.CLOSE_SECRET_CHAT_PROTECTION, new AppCenterManager.AppAuthRequestListener() {
                @Override
                public void onSuccess() {
                    secretSwitch.setChecked(false);
                    MXSharePreferenceEngine.turnOnSecretPasswordProtection(ConversationSecretSettingActivity.this, loginName, false);
                    SpannableStringBuilder style = new SpannableStringBuilder(getString(R.string.mx_conversation_secret_setting_close_tips));
                    int start, end;
                    end = style.length();
                    // For Chinese, the link covers everything after the first full-width comma to
                    // the end. Otherwise it covers the text between the first and last double
                    // quote, e.g. tip text containing "Gesture" links just that word.
                    if (WindowUtils.isChinseLanguage(ConversationSecretSettingActivity.this)) {
                        start = style.toString().indexOf("，") + 1;
                    } else {
                        start = style.toString().indexOf("\"") + 1;
                        end = style.toString().lastIndexOf("\"");
                    }
                    style.setSpan(new GestureSettingSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    protectionTipView.setMovementMethod(LinkMovementMethod.getInstance());
                    protectionTipView.setText(style);
                    protectionTipView.setHighlightColor(getResources().getColor(android.R.color.transparent));
                }

                @Override
                public void onFailure() {
                    // Restores the checked state after failed authentication, which re-enters
                    // toggleProtection with true.
                    secretSwitch.setChecked(true);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_conversation_secret_setting);
        ActivityManager.getActivityManager().pushActivity2Stack(ConversationSecretSettingActivity.this);
        ImageButton backButton = (ImageButton) findViewById(R.id.title_left_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleView = (TextView) findViewById(R.id.title_name);
        titleView.setText(R.string.mx_conversation_secret_setting_title);
        MXCurrentUser user = MXAPI.getInstance(ConversationSecretSettingActivity.this).currentUser();
        if (user != null)
            loginName = user.getLoginName();
        secretSwitch = (Switch) findViewById(R.id.switch_conversation_secret_setting);
        // Set before the listener is attached, so this initial state does not run
        // toggleProtection.
        secretSwitch.setChecked(MXSharePreferenceEngine.isOpenSecretPasswordProtection(ConversationSecretSettingActivity.this, loginName));
        secretSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                toggleProtection(isChecked);
            }
        });
        protectionTipView = (TextView) findViewById(R.id.mx_open_password_protection_tip);
        updateProtectionTip();
    }

    /**
     * Chooses the tip by password entry type, building the same clickable closing tip as the
     * switch-off success path.
     */
    private void updateProtectionTip() {
        int type = PasswordEntryHelper.getInstance().getPwdEntryType(ConversationSecretSettingActivity.this, loginName);
        if (type != 0) {
            protectionTipView.setText(R.string.mx_conversation_secret_setting_open_tips);
        } else {
            SpannableStringBuilder style = new SpannableStringBuilder(getString(R.string.mx_conversation_secret_setting_close_tips));
            int start, end;
            end = style.length();
            if (WindowUtils.isChinseLanguage(ConversationSecretSettingActivity.this)) {
                start = style.toString().indexOf("，") + 1;
            } else {
                start = style.toString().indexOf("\"") + 1;
                end = style.toString().lastIndexOf("\"");
            }
            style.setSpan(new GestureSettingSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            protectionTipView.setMovementMethod(LinkMovementMethod.getInstance());
            protectionTipView.setText(style);
            protectionTipView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        }
    }


    /**
     * Clickable part of the closing tip: it is drawn in the theme color without an underline and
     * opens gesture password settings.
     */
    class GestureSettingSpan extends ClickableSpan {

        public GestureSettingSpan() {

        }

        @Override
        public void onClick(View textView) {
            Intent intent = new Intent(ConversationSecretSettingActivity.this, SystemSettingGesturePasswordActivity.class);
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(MXThemeSkinPreferenceUtil.getThemeColor(ConversationSecretSettingActivity.this));
            ds.setUnderlineText(false);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is attached by now, so a state change here runs toggleProtection.
        secretSwitch.setChecked(MXSharePreferenceEngine.isOpenSecretPasswordProtection(ConversationSecretSettingActivity.this, loginName));
        updateProtectionTip();
    }
}
