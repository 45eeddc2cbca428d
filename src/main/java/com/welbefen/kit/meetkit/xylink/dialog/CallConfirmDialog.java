/*
 * Collects the dialog's texts in an AlertDialog.Builder and creates a fresh AlertDialog from it on
 * each show. The buttons are registered with no listener at build time. They get their real click
 * handlers once the dialog is shown and its buttons exist. Those handlers close the dialog first
 * and then run the caller's View.OnClickListener.
 */
package com.welbefen.kit.meetkit.xylink.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * A yes/no question over the call screen, set up as a chain:
 * {@code new CallConfirmDialog(activity).builder().setTitle(..).setMessage(..)
 * .setPositiveButton(text, listener).setNegativeButton(text, listener).show()}. Either button
 * closes it; the listener gets the button tapped.
 */
public class CallConfirmDialog {

    private final Activity activity;
    /**
     * Null until builder() runs, so every setter throws a NullPointerException if it is called
     * first.
     */
    private AlertDialog.Builder builder;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;
    private AlertDialog dialog;

    public CallConfirmDialog(Activity activity) {
        this.activity = activity;
    }

    public CallConfirmDialog builder() {
        builder = new AlertDialog.Builder(activity);
        return this;
    }

    public CallConfirmDialog setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public CallConfirmDialog setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public CallConfirmDialog setPositiveButton(String text, View.OnClickListener listener) {
        positiveListener = listener;
        // The caller's listener is kept aside because AlertDialog takes no View.OnClickListener
        // here; bind attaches it in show.
        builder.setPositiveButton(text, null);
        return this;
    }

    public CallConfirmDialog setNegativeButton(String text, View.OnClickListener listener) {
        negativeListener = listener;
        builder.setNegativeButton(text, null);
        return this;
    }

    public CallConfirmDialog setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public void show() {
        // A finishing activity gets nothing shown; the dialog field keeps its earlier value or
        // null, and isShowing reflects that.
        if (activity.isFinishing()) {
            return;
        }
        dialog = builder.create();
        dialog.setOnShowListener(d -> {
            bind(DialogInterface.BUTTON_POSITIVE, positiveListener);
            bind(DialogInterface.BUTTON_NEGATIVE, negativeListener);
        });
        dialog.show();
    }

    /**
     * A button whose text was never set is null and is skipped. Replacing its click handler also
     * replaces the dialog's own dismissal, hence the explicit dismiss.
     */
    private void bind(int which, final View.OnClickListener listener) {
        View button = dialog.getButton(which);
        if (button != null) {
            button.setOnClickListener(v -> {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            });
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
