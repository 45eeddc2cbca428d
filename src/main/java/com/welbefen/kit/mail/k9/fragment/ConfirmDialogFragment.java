/*
 * Asks a yes/no question in an AlertDialog and reports the outcome to its target fragment. The
 * text comes from the arguments set by create. The target and request code come from
 * setTargetFragment, which the caller must set before showing, or no one hears the answer. A
 * button press reports confirmed or cancelled, and the closing that follows also reports
 * dismissed.
 */
package com.welbefen.kit.mail.k9.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A yes/no question; the fragment it was targeted at hears the answer, keyed by the dialog's
 * request code.
 */
public class ConfirmDialogFragment extends DialogFragment {

    /**
     * The target fragment's side of the question.
     */
    public interface Listener {
        void onDialogConfirmed(int requestCode);

        void onDialogCancelled(int requestCode);

        void onDialogDismissed(int requestCode);
    }

    private static final String ARG_ID = "id";
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_CONFIRM = "confirm";
    private static final String ARG_CANCEL = "cancel";

    public static ConfirmDialogFragment create(int dialogId, String title, String message, String confirmText, String cancelText) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ID, dialogId);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_CONFIRM, confirmText);
        args.putString(ARG_CANCEL, cancelText);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The target is looked up anew on every call instead of cached, so it reflects whatever target
     * is set at that moment. It is null when no target is set or the target doesn't implement
     * Listener.
     */
    private Listener listener() {
        Fragment target = getTargetFragment();
        return target instanceof Listener ? (Listener) target : null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE))
                .setPositiveButton(args.getString(ARG_CONFIRM), (dialog, which) -> {
                    if (listener() != null) {
                        // The code passed is the target request code from setTargetFragment, not
                        // the dialogId stored in the arguments.
                        listener().onDialogConfirmed(getTargetRequestCode());
                    }
                })
                .setNegativeButton(args.getString(ARG_CANCEL), (dialog, which) -> {
                    if (listener() != null) {
                        listener().onDialogCancelled(getTargetRequestCode());
                    }
                })
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener() != null) {
            // This runs after every close, including after either button, so a listener sees
            // confirmed or cancelled followed by dismissed. A back press or outside tap reaches
            // the listener only as dismissed, since onCancel isn't overridden.
            listener().onDialogDismissed(getTargetRequestCode());
        }
    }
}
