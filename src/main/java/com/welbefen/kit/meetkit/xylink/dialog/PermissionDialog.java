/*
 * A DialogFragment whose texts travel in its arguments Bundle: Builder writes them under the four
 * keys and onCreateDialog reads them back, so they survive the fragment being recreated. The
 * listener is a plain field and is not saved, so a recreated dialog has none until
 * setDialogListener runs again; until then its taps only close it. showDialog is the one-call form
 * and also keeps a second dialog off the same tag.
 */
package com.welbefen.kit.meetkit.xylink.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A question with a confirm and a cancel button (e.g. "open the settings to grant the camera?").
 * Either button closes the dialog and tells the listener, handing it the button tapped.
 */
public class PermissionDialog extends DialogFragment {

    /**
     * Hears the two buttons. Callers implement either pair of names: a confirm is
     * {@link #onPositiveClick} (which by default is {@link #onConfirm}), a cancel
     * {@link #onNegativeClick} (by default {@link #onCancel}).
     */
    public interface PermissionDialogListener {
        default void onConfirm(Button btn) {
        }

        default void onCancel(Button btn) {
        }

        /**
         * Overriding onPositiveClick takes over the confirm entirely, and onConfirm is then not
         * called; the same holds for onNegativeClick and onCancel.
         */
        default void onPositiveClick(Button button) {
            onConfirm(button);
        }

        default void onNegativeClick(Button button) {
            onCancel(button);
        }
    }

    /**
     * Builder writes and onCreateDialog reads these names; both must keep using the same
     * constants.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_POSITIVE = "positive";
    private static final String KEY_NEGATIVE = "negative";

    private PermissionDialogListener listener;

    /** Builds the dialog's texts; a missing button text takes the system's OK / Cancel. */
    public static class Builder {
        private final Bundle args = new Bundle();

        public Builder setTitle(String title) {
            args.putString(KEY_TITLE, title);
            return this;
        }

        public Builder setContent(String content) {
            args.putString(KEY_CONTENT, content);
            return this;
        }

        public Builder setPositiveText(String text) {
            args.putString(KEY_POSITIVE, text);
            return this;
        }

        public Builder setNegativeText(String text) {
            args.putString(KEY_NEGATIVE, text);
            return this;
        }

        public PermissionDialog build() {
            PermissionDialog dialog = new PermissionDialog();
            // The Bundle is copied, so texts set on the Builder afterwards leave an already built
            // dialog unchanged.
            dialog.setArguments(new Bundle(args));
            return dialog;
        }
    }

    /** Shows a dialog under {@code tag}, unless one with that tag is showing already. */
    public static PermissionDialog showDialog(FragmentManager manager, String title, String content, String positiveText,
                                              String negativeText, PermissionDialogListener listener, String tag) {
        // An existing dialog is returned as it is, and the new texts and listener are not applied
        // to it. A fragment under the tag that is not a PermissionDialog does not stop a new one
        // being added.
        if (manager.findFragmentByTag(tag) instanceof PermissionDialog) {
            return (PermissionDialog) manager.findFragmentByTag(tag);
        }
        PermissionDialog dialog = new Builder().setTitle(title).setContent(content)
                .setPositiveText(positiveText).setNegativeText(negativeText).build();
        dialog.setDialogListener(listener);
        dialog.show(manager, tag);
        return dialog;
    }

    public void setDialogListener(PermissionDialogListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Without arguments, e.g. a plain new PermissionDialog(), the title and message are null
        // and both buttons take the system's texts.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String positive = args.getString(KEY_POSITIVE);
        String negative = args.getString(KEY_NEGATIVE);
        final AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(args.getString(KEY_TITLE))
                .setMessage(args.getString(KEY_CONTENT))
                .setPositiveButton(TextUtils.isEmpty(positive) ? getString(android.R.string.ok) : positive, null)
                .setNegativeButton(TextUtils.isEmpty(negative) ? getString(android.R.string.cancel) : negative, null)
                .create();
        // The buttons exist only once the dialog is shown, so their handlers are set here. They
        // replace AlertDialog's own click handling, which is why each handler dismisses
        // explicitly.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                final Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                final Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                ok.setOnClickListener(v -> {
                    // dismissAllowingStateLoss does not throw when the tap comes after the host
                    // has saved its state; the dialog is gone before the listener runs.
                    dismissAllowingStateLoss();
                    if (listener != null) {
                        listener.onPositiveClick(ok);
                    }
                });
                cancel.setOnClickListener(v -> {
                    dismissAllowingStateLoss();
                    if (listener != null) {
                        listener.onNegativeClick(cancel);
                    }
                });
            }
        });
        return dialog;
    }
}
