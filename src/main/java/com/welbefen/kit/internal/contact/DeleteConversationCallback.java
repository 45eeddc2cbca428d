/*
 * Finishes deleting a group conversation after the delete service call succeeds. It marks the
 * conversation in the local database and removes its row from the GroupContactActivity list. It
 * then updates the footer count, redraws the list and the global chat list, and closes the
 * confirmation dialog.
 */
package com.welbefen.kit.internal.contact;

import android.content.Context;
import android.content.DialogInterface;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.chat.internal.ChatController;

import unnamed.ChatDatabase;

class DeleteConversationCallback extends ServiceCallback {
    /**
     * Reaches the list activity through clickListener.longClickListener.activity, and gets the
     * row's conversation and position from clickListener.
     */
    final DeleteConversationClickListener clickListener;
    /**
     * The confirmation dialog that led here; success dismisses it only after the list has been
     * updated.
     */
    final DialogInterface dialog;

    DeleteConversationCallback(DeleteConversationClickListener clickListener, Context context, boolean showDialog, String title,
                               String message, DialogInterface dialog) {
        super(context, showDialog, title, message);
        this.clickListener = clickListener;
        this.dialog = dialog;
    }

    @Override
    public void success(Object event) {
        ChatDatabase.getInstance(this.mContext).updateConversationState2(this.clickListener.conversation);
        // The row is removed at the position captured when the long press happened.
        this.clickListener.longClickListener.activity.corporateChats.remove(this.clickListener.position);
        final GroupContactActivity activity = clickListener.longClickListener.activity;
        // The footer count is recomputed from the list size after the removal, so it shows one
        // fewer row.
        activity.footerCountView.setText(activity.getString(R.string.mx_group_contact_count, activity.corporateChats.size()));
        // onLoad notifies the adapter and switches to the empty view if this was the last row.
        this.clickListener.longClickListener.activity.onLoad();

        ChatController.getInstance().refreshChatList(this.mContext);
        dialog.dismiss();
    }
}
