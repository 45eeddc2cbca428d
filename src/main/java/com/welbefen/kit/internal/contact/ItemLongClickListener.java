/*
 * Handles long presses on GroupContactActivity's list. It ignores the footer row and does nothing
 * in corporate mode. Otherwise it shows a dialog asking to delete the row's conversation: OK
 * passes the conversation and row position to DeleteConversationClickListener, and Cancel uses
 * CancelClickListener.
 */
package com.welbefen.kit.internal.contact;

import android.view.View;
import android.widget.AdapterView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.ui.widget.MXDialog;

class ItemLongClickListener implements android.widget.AdapterView.OnItemLongClickListener {
    final GroupContactActivity activity;

    ItemLongClickListener(GroupContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer sits at index corporateChats.size() and has no conversation, so it is
        // skipped.
        if (position == activity.corporateChats.size()) {
            return true;
        }
        if (activity.corporateChatMode) {
            return true;
        }
        MXDialog.Builder builder = new MXDialog.Builder(this.activity);
        Conversation conversation = activity.corporateChats.get(position).mConversation;

        builder.setMessage(R.string.mx_ask_delete_multi_conversation);
        builder.setPositiveButton(R.string.mx_ok, new DeleteConversationClickListener(this, conversation, position));

        builder.setNegativeButton(R.string.mx_cancel, new CancelClickListener(this));

        builder.create().show();

        // Every branch returns true, which consumes the press so no normal click follows it.
        return true;
    }
}
