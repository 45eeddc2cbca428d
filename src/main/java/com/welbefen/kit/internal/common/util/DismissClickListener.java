/*
 * Dialog button handler that only dismisses its dialog; ContactPermissionListener attaches it to
 * the OK button of the contact-exists notice.
 */
package com.welbefen.kit.internal.common.util;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

	ContactPermissionListener permissionListener;

	DismissClickListener(ContactPermissionListener contactPermissionListener) {
		this.permissionListener = contactPermissionListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
