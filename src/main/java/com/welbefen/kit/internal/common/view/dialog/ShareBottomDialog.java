/*
 * Shows two share rows and a cancel row. Each share row closes the sheet and then calls the
 * matching method on the listener set through setShareDataListener.
 */
package com.welbefen.kit.internal.common.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.welbefen.kit.R;

/**
 * Bottom sheet offering to share a post to a chat or to the work circle.
 */
public class ShareBottomDialog extends ContentVerticalBaseBottomDialog {

    /** Does the sharing the user picked. */
    public interface ShareDataListener {
        void shareToChat();

        void shareToCircle();
    }

    /**
     * May stay null; a tap then only closes the sheet.
     */
    private ShareDataListener shareDataListener;

    public ShareBottomDialog(@NonNull Context context) {
        super(context);
    }

    public void setShareDataListener(ShareDataListener listener) {
        this.shareDataListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rows appear in the order added: share to conversation, then share to timeline, then
        // cancel.
        addTextView(R.string.mx_readerapp_alert_share_to_conversation, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before the callback, so the sheet is already closed when the
                // listener acts.
                dismiss();
                if (shareDataListener != null) {
                    shareDataListener.shareToChat();
                }
            }
        });
        addTextView(R.string.mx_readerapp_alert_share_to_timeline_newline, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (shareDataListener != null) {
                    shareDataListener.shareToCircle();
                }
            }
        });
        addCancelTextView();
    }
}
