/*
 * Shows a modal prompt with a title, message and one or two buttons, and calls back through
 * PromptListener when a button is pressed. show builds the fragment, packs the texts and button
 * string resource ids into its arguments, attaches both listeners and adds it under a fixed tag
 * after removing any earlier one. The overridden setArguments copies the bundle into fields, which
 * onCreateDialog then reads to build a dialog with ThemedAlertDialogBuilder. The dialog cannot be
 * closed by the back key, an outside touch or cancellation, only by its buttons.
 */
package com.welbefen.kit.meetkit.xylink.share.imageselector;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welbefen.kit.R;

public class PromptDialogFragment extends DialogFragment {

    public static final String TAG = "dialog_prompt";
    private String mTitle;
    private String mContent;
    private int mOkButtonText;
    private int mCancelButtonText;
    private TextView mContentText;
    /**
     * Listeners live only in these fields, not in the arguments bundle; each click handler checks
     * for null before calling them.
     */
    private PromptListener mOkListener;
    private PromptListener mCancelListener;

    /**
     * Button texts are string resource ids. When okButtonText is 0 the fragment is returned
     * without being added and the transaction is never committed, so nothing is shown and any
     * earlier prompt stays in place. commitAllowingStateLoss lets the prompt be added even after
     * the activity has saved its state.
     */
    public static DialogFragment show(FragmentManager manager,
                                             PromptListener okListener,
                                             PromptListener cancelListener,
                                             String title,
                                             String content,
                                             int okButtonText, int cancelButtonText) {

        final FragmentTransaction ft = manager.beginTransaction();
        // Removing an existing prompt in the same transaction that adds the new one replaces it
        // rather than stacking a second fragment under TAG.
        final Fragment prev = manager.findFragmentByTag(TAG);
        if (prev != null) {
            ft.remove(prev);
        }

        final PromptDialogFragment f = new PromptDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("content", content);
        args.putInt("okButtonText", okButtonText);
        args.putInt("cancelButtonText", cancelButtonText);
        f.setArguments(args);
        f.setOkListener(okListener);
        f.setCancelListener(cancelListener);
        if (okButtonText == 0) {
            return f;
        }
        ft.add(f, TAG);
        ft.commitAllowingStateLoss();

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final View root = LayoutInflater.from(getActivity()).inflate(
                R.layout.dialog_prompt, null);

        final TextView titleText = (TextView) root.findViewById(R.id.title_text);
        titleText.setText(mTitle);
        mContentText = (TextView) root.findViewById(R.id.input_dialog_prompt_content);
        mContentText.setText(mContent);
        final Dialog dialog;
        // A positive cancel text id gives an OK and a Cancel button; 0, which is also what getInt
        // returns for a missing key, gives only the OK button.
        if (mCancelButtonText > 0) {
            dialog = new ThemedAlertDialogBuilder(getActivity()).setView(root)
                    .setPositiveButton(mOkButtonText,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (mOkListener != null) {
                                        mOkListener.onAction();
                                    }
                                }
                            })
                    .setNegativeButton(mCancelButtonText,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (mCancelListener != null) {
                                        mCancelListener.onAction();
                                    }
                                }
                            }).create();
        } else {
            dialog = new ThemedAlertDialogBuilder(getActivity()).setView(root)
                    .setPositiveButton(mOkButtonText,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (mOkListener != null) {
                                        mOkListener.onAction();
                                    }
                                }
                            }).create();
        }

        // These calls come after create and so override the cancelable defaults that
        // ThemedAlertDialogBuilder.create sets to true.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Consuming the back key keeps the dialog open; every other key goes on to default
                // handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }

                return false;
            }
        });

        // Requested before the dialog is shown, since window features must be set before its
        // content is installed; the visible title comes from the custom layout instead.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public void setCancelListener(PromptListener cancelListener) {
        mCancelListener = cancelListener;
    }

    public void setOkListener(PromptListener okListener) {
        mOkListener = okListener;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        mTitle = args.getString("title");
        mContent = args.getString("content");
        mOkButtonText = args.getInt("okButtonText");
        mCancelButtonText = args.getInt("cancelButtonText");
    }

    public interface PromptListener {
        void onAction();
    }
}
