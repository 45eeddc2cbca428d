/*
 * Shows a non-cancelable progress dialog that switches between a spinner "cleaning" state and a
 * "done" state with an icon. Views are looked up in onCreate, which the platform runs on the first
 * show, so updateState works only after the dialog has been shown.
 */
package com.welbefen.kit.internal.common.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;

public class CleaningProgressDialog extends Dialog {
    private ImageView doneIcon;
    private TextView contentText;
    private ProgressBar progressBar;
    Context context;
    TextView titleView;

    public CleaningProgressDialog(Context pContext, int themeResId) {
        super(pContext, themeResId);
        this.context = pContext;
        // The back key and outside touches do not close the dialog until setDismissOptions allows
        // it.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_progress_dialog);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        doneIcon = (ImageView) findViewById(R.id.iv_down);
        contentText = (TextView) findViewById(R.id.tv_content);
    }

    /**
     * The cleaning state shows the spinner and hides the done icon, and the done state does the
     * reverse. A null or empty text falls back to the default cleaning or done string.
     */
    public void updateState(boolean isCleaning, String cleaningText, String doneText) {
        if (isCleaning) {
            progressBar.setVisibility(View.VISIBLE);
            doneIcon.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(cleaningText)) {
                contentText.setText(cleaningText);
            } else {
                contentText.setText(getContext().getString(R.string.mx_cleaning));
            }
        } else {
            progressBar.setVisibility(View.GONE);
            doneIcon.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(doneText)) {
                contentText.setText(doneText);
            } else {
                contentText.setText(getContext().getString(R.string.mx_clean_done));
            }
        }
    }

    public void setDismissOptions(boolean cancelable, boolean canceledOnTouchOutside) {
        setCancelable(cancelable);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    /**
     * Both overrides only delegate to Dialog.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
    }

}
