/*
 * Builds a bottom sheet with a forward row, a red delete row and a cancel row, added in that order
 * when the dialog is created. Both action rows report to the single DataChangedListener and then
 * dismiss the dialog. The delete row's label is read from mContent at creation time, so
 * setFirstItemText must be called before the dialog is first shown.
 */
package com.welbefen.kit.internal.common.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.welbefen.kit.R;

public class FileUploadLongClickBottomDialog extends ContentVerticalBaseBottomDialog {

    /**
     * String resource id for the delete row label. The value 0 means unset, and the default delete
     * prompt string is used instead.
     */
    @StringRes
    private int mContent;
    private DataChangedListener mListener;

    public FileUploadLongClickBottomDialog(@NonNull Context context) {
        super(context);
    }

    private void addDeleteTextView() {
        TextView textView = makeTextView();
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.mx_common_red));
        // Calling setFirstItemText(0), or never calling it, keeps the default label; any other id
        // replaces it.
        textView.setText(mContent == 0 ? R.string.mx_ask_delete_conversation_message : mContent);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; with none set, the tap only closes the sheet.
                if (mListener != null) {
                    mListener.updateDataAfterChange();
                }
                dismiss();
            }
        });

        addView(textView);
    }

    private void addForwardTextView() {
        TextView textView = makeTextView();
        textView.setText(R.string.mx_ask_forward_file_message);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.forwardToConversation();
                }
                dismiss();
            }
        });

        addView(textView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addForwardTextView();
        addDeleteTextView();
        addCancelTextView();
    }

    /**
     * Callbacks for the two action rows: updateDataAfterChange fires for the delete row and
     * forwardToConversation fires for the forward row.
     */
    public interface DataChangedListener {
        void updateDataAfterChange();

        void forwardToConversation();
    }

    public void setDataChangedListener(DataChangedListener dataChangedListener) {
        this.mListener = dataChangedListener;
    }

    /**
     * The id is only stored here, so a call made after the dialog has been shown does not relabel
     * the existing row.
     */
    public void setFirstItemText(int value) {
        this.mContent = value;
    }
}
