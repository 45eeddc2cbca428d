/*
 * Builds AlertDialogs whose positive and negative buttons get a shared background drawable and
 * text color once the dialog is shown, and which by default close on back or an outside touch.
 */
package com.welbefen.kit.meetkit.xylink.share.imageselector;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import com.welbefen.kit.R;

public class ThemedAlertDialogBuilder extends AlertDialog.Builder {

    /**
     * Kept to resolve the drawable and color resources at show time.
     */
    private final Context mContext;

    public ThemedAlertDialogBuilder(Context context) {
        super(context);
        mContext = context;
    }

    public ThemedAlertDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    @Override
    public AlertDialog create() {
        AlertDialog alertDialog = super.create();
        // The buttons are styled in an OnShowListener because the AlertDialog creates them only
        // when it is first shown; a caller that later sets its own OnShowListener replaces this
        // styling.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                AlertDialog alertDialog = (AlertDialog) dialog;

                Button btnNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                Button btnPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

                // Each button is restyled only if getButton returns one.
                if (btnNegative != null) {
                    btnNegative.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.dialog_button_background));
                    btnNegative.setTextColor(mContext.getResources().getColor(R.color.nemo_black_70));
                    btnNegative.invalidate();
                }

                if (btnPositive != null) {
                    btnPositive.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.dialog_button_background));
                    btnPositive.setTextColor(mContext.getResources().getColor(R.color.nemo_black_70));
                    btnPositive.invalidate();
                }
            }
        });

        // Callers can still change these after create returns, as PromptDialogFragment does.
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);

        return alertDialog;
    }
}
