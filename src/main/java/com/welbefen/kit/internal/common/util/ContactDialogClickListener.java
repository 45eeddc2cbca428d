/*
 * Bridges a contact choice dialog to the runtime permission flow: a click closes the dialog and
 * asks for WRITE_CONTACTS, handing itself and the clicked index to a ContactPermissionListener,
 * which later reads the context, name and phone kept here.
 */
package com.welbefen.kit.internal.common.util;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;

import com.welbefen.kit.runtimepermission.PermissionRequest;

final class ContactDialogClickListener implements DialogInterface.OnClickListener {
	final PermissionRequest permissionRequest;
	final Context context;
	final String name;
	final String phone;

	ContactDialogClickListener(PermissionRequest permissionRequest, Context context, String name, String phone) {
		this.permissionRequest = permissionRequest;
		this.context = context;
		this.name = name;
		this.phone = phone;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		permissionRequest.requestPermissions(new String[] { Manifest.permission.WRITE_CONTACTS }, new ContactPermissionListener(this, which));
	}
}
