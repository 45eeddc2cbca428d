/*
 * Builds a loading box in code and shows it at once through the static show, the only way to make
 * one because the constructor is private. The caller keeps the returned dialog to dismiss it, and
 * a cancel runs the given listener.
 */
package com.welbefen.kit.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small modal box with a spinner and a message, shown while something is sent.
 */
public class MXLoadingDialog extends Dialog {

    private MXLoadingDialog(Context context) {
        super(context);
    }

    public static MXLoadingDialog show(Context context, String message, boolean cancelable,
                                       DialogInterface.OnCancelListener onCancel) {
        MXLoadingDialog dialog = new MXLoadingDialog(context);
        // 20 dp in pixels drives all spacing. At density 2 that is 40 px padding, a 20 px corner
        // radius and 20 px between the spinner and the text.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(pad / 2f);
        box.setBackground(background);
        box.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(0, pad / 2, 0, 0);
        box.addView(text);
        dialog.setContentView(box);
        dialog.setCancelable(cancelable);
        // Taps outside never close it; the back key cancels only when cancelable is true.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(onCancel);
        if (dialog.getWindow() != null) {
            // Clears the window's own background so only the rounded white box shows.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.show();
        return dialog;
    }
}
