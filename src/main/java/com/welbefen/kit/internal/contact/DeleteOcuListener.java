/*
 * Carries the activity and the public person id chosen in showDeleteDialog, and hands both to
 * DeleteOcuCallback when the positive button is pressed.
 */
package com.welbefen.kit.internal.contact;

import android.content.DialogInterface;

import com.welbefen.kit.R;

// Unsubscribes the service account after the deletion is confirmed
class DeleteOcuListener implements DialogInterface.OnClickListener {
    final ContactPublicGridActivity activity;
    final int personId;

    DeleteOcuListener(ContactPublicGridActivity activity, int personId) {
        this.activity = activity;
        this.personId = personId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed before the request. The callback then shows a progress dialog
        // with the warning title and in-progress message.
        dialog.dismiss();
        this.activity.conversationService.setOcusSubscribed(false, personId,
                new DeleteOcuCallback(this,
                        this.activity,
                        true,
                        this.activity.getResources().getString(R.string.mx_warning_dialog_title),
                        this.activity.getResources().getString(R.string.mx_warning_dialog_in_progress)));
    }
}
