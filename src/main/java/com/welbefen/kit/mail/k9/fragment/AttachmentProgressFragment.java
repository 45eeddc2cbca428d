/*
 * Builds an indeterminate progress dialog whose title and message travel in the fragment's
 * arguments. Use create rather than the bare constructor, because onCreateDialog reads
 * getArguments() and would fail without that bundle.
 */
package com.welbefen.kit.mail.k9.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * A dialog showing that attachments are being fetched.
 */
public class AttachmentProgressFragment extends DialogFragment {

    public static AttachmentProgressFragment create(String title, String message) {
        AttachmentProgressFragment fragment = new AttachmentProgressFragment();
        // The text goes into arguments rather than fields because Android restores arguments when
        // it recreates the fragment, so the text survives rotation.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        // The spinner shows activity without a percentage, and no progress value is ever set here.
        dialog.setIndeterminate(true);
        dialog.setTitle(getArguments().getString("title"));
        dialog.setMessage(getArguments().getString("message"));
        return dialog;
    }
}
