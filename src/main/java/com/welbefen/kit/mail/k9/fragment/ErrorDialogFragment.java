/*
 * Shows an error in a one-button AlertDialog and reports to the hosting activity, tagging each
 * call with the dialogId stored in the arguments. Callbacks fire when the dialog starts, when the
 * button is pressed, and when it is cancelled by back press or an outside tap. If the activity
 * doesn't implement DialogCallbacks, the dialog still works but tells no one.
 */
package com.welbefen.kit.mail.k9.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A dialog telling of an error, with one button; the host activity hears what happened to it.
 */
public class ErrorDialogFragment extends DialogFragment {

    /**
     * The host activity's side of the dialog; each call carries the dialog's id.
     */
    public interface DialogCallbacks {
        void onDialogAction(int dialogId);

        void onDialogCancelled(int dialogId);

        void onDialogShown(int dialogId);
    }

    private static final String ARG_ID = "id";
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_BUTTON = "button";

    public static ErrorDialogFragment newInstance(int dialogId, String title, String message, String buttonText) {
        ErrorDialogFragment fragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ID, dialogId);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_BUTTON, buttonText);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The id is read from the arguments rather than held in a field, so it is still there after
     * the system recreates the fragment.
     */
    private int dialogId() {
        return getArguments().getInt(ARG_ID);
    }

    /**
     * The activity is resolved on each call, so after recreation this reaches the new activity
     * instance. It is null when the activity doesn't implement DialogCallbacks.
     */
    private DialogCallbacks callbacks() {
        return getActivity() instanceof DialogCallbacks ? (DialogCallbacks) getActivity() : null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE))
                .setPositiveButton(args.getString(ARG_BUTTON), (dialog, which) -> {
                    if (callbacks() != null) {
                        callbacks().onDialogAction(dialogId());
                    }
                })
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (callbacks() != null) {
            // onStart runs each time the fragment becomes visible again, such as after returning
            // from the background or after rotation, so onDialogShown can fire more than once for
            // one dialog.
            callbacks().onDialogShown(dialogId());
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (callbacks() != null) {
            // Only a cancel reaches here. The button closes the dialog without cancelling it, so
            // the activity hears either action or cancelled, not both.
            callbacks().onDialogCancelled(dialogId());
        }
    }
}
