/*
 * Dismisses the dialog whose button was clicked and nothing more. The ContactLongClickListener
 * passed in is only stored, in a package-visible field.
 */
package com.welbefen.kit.internal.contact.view;

import android.content.DialogInterface;

/**
 * Negative button of the add-department dialog: it only closes the dialog.
 */
class AddDepartmentCancelListener implements DialogInterface.OnClickListener {

    final ContactLongClickListener longClickListener;

    AddDepartmentCancelListener(ContactLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
