/*
 * Runs when OK is pressed in the delete confirmation dialog: it dismisses the dialog and asks
 * ConversationService to remove the chosen person from the activity's conversation.
 * DeleteUserCallback shows a progress dialog and applies the result.
 */
package com.welbefen.kit.internal.im;

import android.content.DialogInterface;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.core.service.ConversationService;

class DeleteUserClickListener implements DialogInterface.OnClickListener {
    final ConversationPersonSearchActivity activity;
    final ContactPeople person;

    DeleteUserClickListener(ConversationPersonSearchActivity activity, ContactPeople showProvinceModal) {
        // person is the pressed entry from searchResults, which DeleteUserCallback later removes
        // from that list.
        this.activity = activity;
        person = showProvinceModal;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ConversationService conversationService = new ConversationService();
        conversationService.deleteConversationPeople(activity.conversation.getConversation_id(), person.getPerson_id(),new DeleteUserCallback
                (this, activity, true, activity.getResources().getString(R.string.mx_warning_dialog_title), activity
                .getResources().getString(R.string.mx_warning_dialog_in_progress)));
    }
}
