/*
 * Shows a two-row bottom sheet: a red confirm row and the shared cancel row from the parent
 * dialog. The confirm row's text is read in onCreate, so setFirstItemText must be called before
 * the dialog is first shown, and 0 selects the default delete-conversation prompt. Tapping confirm
 * calls the DataChangedListener, if one is set, and then closes the sheet.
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

public class DeleteBottomDialog extends ContentVerticalBaseBottomDialog {

    private DataChangedListener mListener;
    @StringRes
    private int mContent;

    public interface DataChangedListener {
        void updateDataAfterChange();
    }

    public DeleteBottomDialog(@NonNull Context context) {
        super(context);
    }

    private void addDeleteTextView(){
        TextView deleteTextView = makeTextView();
        deleteTextView.setTextColor(ContextCompat.getColor(getContext(),R.color.mx_common_red));
        deleteTextView.setText(mContent == 0 ? R.string.mx_ask_delete_conversation_message : mContent);
        deleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap just closes the sheet.
                if(mListener!=null){
                    mListener.updateDataAfterChange();
                }
                dismiss();
            }
        });
        addView(deleteTextView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addDeleteTextView();
        addCancelTextView();
    }

    public void setDataChangedListener(DataChangedListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Expects a string resource id; it is read only when the rows are built.
     */
    public void setFirstItemText(int mContent) {
        this.mContent = mContent;
    }
}
