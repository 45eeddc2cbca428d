/*
 * Shows a consent dialog whose OK button only works once a privacy checkbox is ticked, with the
 * agreement titles in its text opening web pages. Callers configure it through chained setters for
 * title, button texts, callbacks and a custom content view, and must do so before the dialog is
 * shown, because the views read those fields when they are created. onCreateView inflates the
 * frame and takes the policy text view and checkbox from the custom view. onViewCreated then
 * applies the texts, links the checkbox to the OK button's state, builds the clickable policy text
 * and wires both buttons. The custom view must therefore contain both ids, since onViewCreated
 * uses those views without a null check.
 */
package com.welbefen.client.privacy;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.DialogFragment;

import com.welbefen.client.R;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import unnamed.AppConfigUtils;
import unnamed.AppUtils;

public class PrivacyDialog extends DialogFragment {

    private TextView         policyView;
    private CheckBox         checkBox;
    private String title;
    private String okBtnText;
    private String cancelBtnText;
    private TextView         tvCommonDialogTitle;
    private TextView         tvDialogOk;
    private TextView         tvDialogCancel;
    private View             customView;
    private CancelCallback   cancelCallback;
    private ConfirmCallback  confirmCallback;

    public static PrivacyDialog newInstance() {
        return new PrivacyDialog();
    }

    // Makes the two six-character titles starting at the first 《 clickable links
    private void setupPolicyText() {
        // The string resource must contain 《, because indexOf returns -1 otherwise and the span
        // offsets below would start from -1.
        SpannableStringBuilder sb = new SpannableStringBuilder(getString(R.string.login_private_message));
        int agreementStart =
                sb
                        .toString()
                        .indexOf("《");
        int agreementLength =
                6;
        // The +1 skips one separator character between the titles. For example, with 《 at index 10
        // the first span covers 10 to 15 and the second covers 17 to 22.
        int policyStart = agreementStart + agreementLength + 1;
        int policyLength =
                6;

        sb.setSpan(new AgreementSpan(0), agreementStart, agreementStart + agreementLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new AgreementSpan(1), policyStart, policyStart + policyLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView never passes taps to the ClickableSpans, so the
        // titles would render coloured but do nothing.
        policyView.setMovementMethod(LinkMovementMethod.getInstance());
        policyView.setText(sb);
        // A transparent highlight hides the default background flash that appears while a link is
        // pressed.
        policyView.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    /**
     * Index 0 marks the first title in the text and opens the user agreement URL. Any other index
     * opens the privacy policy URL.
     */
    class AgreementSpan extends ClickableSpan {
        private int linkIndex;

        public AgreementSpan(int linkIndex) {
            this.linkIndex = linkIndex;
        }

        @RequiresApi(api = 23)
        @Override
        public void onClick(View widget) {
            // The web activity component is switched to enabled before launching, because a
            // disabled activity cannot be started. DONT_KILL_APP keeps the running process alive
            // during the change.
            getContext().getPackageManager().setComponentEnabledSetting(new ComponentName(getContext(), MXWebActivity.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            if (linkIndex == 0) {
                MXWebActivity.loadUrl(getContext(), AppConfigUtils.getConfigString(getContext(), "client_user_agreement_url"));
            } else {
                MXWebActivity.loadUrl(getContext(), AppConfigUtils.getConfigString(getContext(), "client_privacy_policy_url"));
            }
        }

        @RequiresApi(api = 23)
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Links are drawn in the current theme colour without an underline, overriding the
            // default link styling set by super.
            ds.setColor(MXThemeSkinPreferenceUtil.getThemeColor(getContext()));
            ds.setUnderlineText(false);
        }
    }


    /**
     * The flag passes straight to setCancelable, which decides whether back or an outside touch
     * closes the dialog. It returns this so calls can be chained.
     */
    public PrivacyDialog setDismissable(boolean flag) {
        setCancelable(flag);
        return this;
    }

    public PrivacyDialog setCustomView(View customView) {
        this.customView = customView;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so its root layout params are not resolved
        // against the dialog window.
        View view = inflater.inflate(R.layout.client_dialog_privacy, null);

        LinearLayout llCommonDialogContent = (LinearLayout) view.findViewById(R.id.ll_common_dialog_content);

        // policyView and checkBox are assigned only in this branch, so a dialog built without
        // setCustomView has neither view.
        if (customView != null) {
            policyView = customView.findViewById(R.id.tv_private_policy_tips);
            checkBox = customView.findViewById(R.id.cb_private);
            llCommonDialogContent.addView(customView);
        }

        tvCommonDialogTitle = view.findViewById(R.id.tv_common_dialog_title);
        tvDialogCancel = view.findViewById(R.id.tv_dialog_cancel);
        tvDialogOk = view.findViewById(R.id.tv_dialog_ok);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A null or empty title hides the title row entirely instead of showing a blank line.
        tvCommonDialogTitle.setVisibility(TextUtils.isEmpty(this.title) ? View.GONE : View.VISIBLE);
        tvCommonDialogTitle.setText(title);
        tvDialogCancel.setText(cancelBtnText);
        tvDialogOk.setText(okBtnText);

        // The OK button is enabled and coloured with the theme only while the box is ticked, and
        // turns black otherwise. Its state before the first toggle comes from the layout.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            tvDialogOk.setEnabled(isChecked);
            tvDialogOk.setTextColor(isChecked
                    ? MXThemeSkinPreferenceUtil.getThemeColor(tvDialogOk.getContext())
                    : PrivacyDialog.this.getResources().getColor(R.color.mx_black));
        });

        setupPolicyText();

        // On cancel the callback runs before the dialog is dismissed.
        tvDialogCancel.setOnClickListener((v) -> {
            if (cancelCallback != null) {
                cancelCallback.onCancel();
            }
            dismiss();
        });

        tvDialogOk.setOnClickListener(v -> {
            // This check repeats the checkbox test, so a click that still reaches OK while the box
            // is unticked shows a tip toast and leaves the dialog open.
            if (!checkBox.isChecked()) {
                AppUtils.showToastMessage(tvCommonDialogTitle.getContext(), getString(R.string.login_private_policy_tips4), Toast.LENGTH_SHORT);
                return;
            }
            // On confirm the dialog is dismissed first and the callback runs afterwards.
            dismiss();
            if (confirmCallback != null) {
                confirmCallback.onConfirm();
            }
        });
    }

    public PrivacyDialog setCancelButton(String cancelText, CancelCallback cancelCallback) {
        this.cancelBtnText = cancelText;
        this.cancelCallback = cancelCallback;
        return this;
    }

    public PrivacyDialog setOkButton(String okText, ConfirmCallback confirmCallback) {
        this.okBtnText = okText;
        this.confirmCallback = confirmCallback;
        return this;
    }

    public PrivacyDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public interface ConfirmCallback {
        void onConfirm();
    }

    public interface CancelCallback {
        void onCancel();
    }
}
