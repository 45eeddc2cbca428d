/*
 * Confirm-button handler for deleting one saved item: sends a delete by id to the collection
 * service with a DeleteCallback that updates the list on success, then closes the dialog.
 */
package com.welbefen.kit.internal.common;

import android.content.DialogInterface;

import com.welbefen.kit.internal.common.bean.CollectionObject;

class DeleteClickListener implements DialogInterface.OnClickListener {
	final CollectionObject object;
	final MXCollectionActivity activity;

	DeleteClickListener(MXCollectionActivity act, final CollectionObject object) {
		this.activity = act;
		this.object = object;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.collectionService.deleteCollection(object.getId(), new DeleteCallback(this, activity));
		dialog.dismiss();
	}

}
