/*
 * Shows one MXDialog on an otherwise empty activity and finishes the activity on every way out of
 * the dialog. showSystemDialog stores the click listener in a static field and puts the texts and
 * switches into extras; onCreate takes the listener and builds the dialog from the extras.
 */
package com.welbefen.kit.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.MXDialog;

/**
 * A see-through screen that only shows a dialog, so a dialog (such as the upgrade prompt) can be
 * raised from any context. A mandatory dialog has no cancel button and can't be dismissed.
 */
public class TransParentDialogActivity extends Activity {

    public interface SystemDiaLogClickListenner {
        void onPositiveClick();
    }

    private static final String EXTRA_TITLE = "mx_dialog_title";
    private static final String EXTRA_MESSAGE = "mx_dialog_message";
    private static final String EXTRA_SHOW_CANCEL = "mx_dialog_show_cancel";
    private static final String EXTRA_MANDATORY = "mx_dialog_mandatory";
    /** The listener of the dialog being shown; a listener can't travel in an Intent. */
    private static SystemDiaLogClickListenner pendingListener;

    public static void showSystemDialog(Context context, String title, String message, boolean showCancel,
                                        boolean mandatory, int flags, SystemDiaLogClickListenner listener) {
        // This must be set before the activity starts, because onCreate reads it there; a second
        // call before that screen is created replaces the first listener.
        pendingListener = listener;
        Intent intent = new Intent(context, TransParentDialogActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_SHOW_CANCEL, showCancel);
        intent.putExtra(EXTRA_MANDATORY, mandatory);
        intent.addFlags(flags);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an activity, such as the
            // application, requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SystemDiaLogClickListenner listener = pendingListener;
        // Cleared at once, so a later dialog can't fire this listener.
        pendingListener = null;
        Intent intent = getIntent();
        boolean mandatory = intent.getBooleanExtra(EXTRA_MANDATORY, false);
        MXDialog.Builder builder = new MXDialog.Builder(this);
        builder.setTitle(intent.getStringExtra(EXTRA_TITLE));
        builder.setMessage(intent.getStringExtra(EXTRA_MESSAGE));
        builder.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onPositiveClick();
                }
                finish();
            }
        });
        // Without the extra the cancel button is shown. It depends only on showCancel, and it
        // finishes without telling the listener.
        if (intent.getBooleanExtra(EXTRA_SHOW_CANCEL, true)) {
            builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
        // Mandatory only blocks cancelling by back or by touching outside; any cancel that does
        // happen finishes the activity, so no blank screen stays behind.
        builder.setCancelable(!mandatory);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        builder.create().show();
    }
}
