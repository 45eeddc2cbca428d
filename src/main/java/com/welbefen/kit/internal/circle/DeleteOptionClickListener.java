/*
 * Confirm handler for deleting one task option: it removes the item from the shared list and drops
 * its row. It then redraws the remaining rows so that their numbers and indexes shift, and closes
 * the dialog.
 */
package com.welbefen.kit.internal.circle;

import android.content.DialogInterface;

class DeleteOptionClickListener implements DialogInterface.OnClickListener {
    final TaskOptionLongClickListener owner;

    DeleteOptionClickListener(TaskOptionLongClickListener owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        owner.list.remove(owner.item);
        owner.activity.optionsLayout.removeView(owner.view);
        owner.activity.refreshTaskItems(owner.list);
        dialog.dismiss();
    }
}
