/*
 * Acts on the result of the contact-write permission request made by ContactDialogClickListener,
 * using the context, name and phone held there. When the permission is granted, index 0 adds the
 * contact unless ContactService already has it; if it does, a notice with a single OK button
 * appears instead. Any other index opens editing of a contact with that phone. A denial is only
 * logged, and a rationale request shows a dialog built from the affected permissions.
 */
package com.welbefen.kit.internal.common.util;

import android.app.Dialog;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.core.service.ContactService;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.List;

class ContactPermissionListener implements PermissionListener {

	ContactDialogClickListener dialogClickListener;
	int which;

	ContactPermissionListener(ContactDialogClickListener contactDialogClickListener, int which) {
		dialogClickListener = contactDialogClickListener;
		this.which = which;
	}

	@Override
	public void onGranted() {
		if (which == 0) {
			if (ContactService.getInstance().containsContact(dialogClickListener.context, dialogClickListener.name, dialogClickListener.phone)) {
				Dialog alertDialog;
				MXDialog.Builder builder = new MXDialog.Builder(dialogClickListener.context);
				builder.setMessage(dialogClickListener.context.getString(R.string.mx_dialog_operation_item_contacts_exists));
				builder.setPositiveButton(R.string.mx_ok, new DismissClickListener(this));
				alertDialog = builder.create();
				// Not cancelable, so the notice closes only through the OK button's
				// DismissClickListener.
				alertDialog.setCancelable(false);
				alertDialog.show();
			} else {
				KitCommonUtils.addContact(dialogClickListener.context, dialogClickListener.name, dialogClickListener.phone);
			}
		} else {
			KitCommonUtils.editContactWithPhone(dialogClickListener.context, dialogClickListener.name, dialogClickListener.phone);
		}
	}

	@Override
	public void onDenied(List<String> deniedPermissionsList) {
		MXLog.log("mxdebug", "[createAddOrSaveContact]requestPermissions onDenied");
	}

	@Override
	public void onShouldShowRationale(List<String> shouldShowRationalePermissionsList) {
		PermissionRequest.showDialog(dialogClickListener.context, PermissionRequest.deniedPermissionToMsg(shouldShowRationalePermissionsList));
	}
}
