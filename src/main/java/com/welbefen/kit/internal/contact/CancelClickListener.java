/*
 * Dismisses the dialog whose button was clicked and does nothing else. It keeps the
 * ItemLongClickListener it was built with in a package-visible field.
 */
package com.welbefen.kit.internal.contact;

import android.content.DialogInterface;

/**
 * Negative button of the remove-group dialog: it only closes the dialog.
 */
class CancelClickListener implements DialogInterface.OnClickListener {

    final ItemLongClickListener longClickListener;

    CancelClickListener(ItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
