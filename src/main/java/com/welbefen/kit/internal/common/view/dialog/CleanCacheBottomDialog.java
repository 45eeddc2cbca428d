/*
 * Shows a bottom sheet with a name label and clean and cancel buttons, built from a fixed layout.
 * The constructor pins the window to the bottom edge at full width, and onCreate inflates the
 * layout and passes each event to the OnClickListener. That listener must be set before the dialog
 * is first shown, because onCreate calls it with no null check.
 */
package com.welbefen.kit.internal.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welbefen.kit.R;

public class CleanCacheBottomDialog extends Dialog {

    private OnClickListener onClickListener;
    private TextView tvName;

    public CleanCacheBottomDialog(@NonNull Context context, boolean isCancelable, boolean isCanceledOnTouchOutside) {
        super(context, R.style.ActionSheetDialogStyle);
        setCancelable(isCancelable);
        setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        Window window = getWindow();
        if (window != null) {
            // Clearing the decor view padding lets the sheet reach both screen edges; without it
            // the MATCH_PARENT width would still leave the decor view's default padding as a gap.
            window.getDecorView().setPadding(0,0,0,0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.BOTTOM;
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.y = 0;
            window.setAttributes(attributes);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_clean_cache_dialog);

        tvName = findViewById(R.id.tv_name);
        // The caller fills in the label itself through setName, which runs each time onCreate
        // runs.
        onClickListener.setName(tvName);

        findViewById(R.id.tv_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither button dismisses the dialog here, so closing it is left to the listener.
                onClickListener.onConfirmClick();
            }
        });

        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onCancelClick();
            }
        });

    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener{

        void setName(TextView textView);

        void onCancelClick();

        void onConfirmClick();

    }


}
