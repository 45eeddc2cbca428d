/*
 * Confirms removal of one member: on the positive button it dismisses the dialog and asks the
 * server to delete that person from the conversation, passing a DeleteMemberCallback that shows a
 * progress dialog and updates the activity on success.
 */
package com.welbefen.kit.internal.im;

import android.content.DialogInterface;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;

/**
 * 删除会话成员确认监听器
 */
class DeleteMemberDialogListener implements DialogInterface.OnClickListener {

    /**
     * Path back to the activity, used here and by DeleteMemberCallback.
     */
    final MemberLongClickListener listener;

    final ContactPeople people;

    DeleteMemberDialogListener(MemberLongClickListener listener, ContactPeople people) {
        this.listener = listener;
        this.people = people;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        listener.activity.conversationService.deleteConversationPeople(listener.activity.conversation.getConversation_id(), this.people.getPerson_id(), new DeleteMemberCallback(this, listener.activity, true, listener.activity.getResources().getString(R.string.mx_warning_dialog_title), listener.activity.getResources().getString(R.string.mx_warning_dialog_in_progress)));
    }
}
