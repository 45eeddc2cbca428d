/*
 * Closes the dialog it is attached to when clicked, with no other effect. It keeps a reference to
 * the ContactLongClickListener that made it.
 */
package com.welbefen.kit.internal.contact.view;

import android.content.DialogInterface;

/**
 * Negative button of the delete-contact dialog: it only closes the dialog.
 */
class DeleteCancelListener implements DialogInterface.OnClickListener {

    final ContactLongClickListener longClickListener;

    DeleteCancelListener(ContactLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
