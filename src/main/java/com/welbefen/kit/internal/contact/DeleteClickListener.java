/*
 * Positive button of the delete-contact dialog. It sends the request to drop the activity's person
 * from common contacts, showing an in-progress dialog, and passes finishOnSuccess on to
 * DeleteCallback. It dismisses the confirmation dialog right away rather than waiting for the
 * reply.
 */
package com.welbefen.kit.internal.contact;

import android.content.DialogInterface;

import com.welbefen.kit.R;

class DeleteClickListener implements DialogInterface.OnClickListener {
    
    final ContactDetailActivity activity;
    
    final boolean finishOnSuccess;
    
    DeleteClickListener(ContactDetailActivity activity, boolean finishOnSuccess) {
        
        this.activity = activity;
        this.finishOnSuccess = finishOnSuccess;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.personService.updateCommonPerson(false, activity.person.getId(), new DeleteCallback(this, activity, true, activity.getResources().getString(R.string.mx_warning_dialog_title), activity.getResources().getString(R.string.mx_warning_dialog_in_progress)));
        
        dialog.dismiss();
    }
}
