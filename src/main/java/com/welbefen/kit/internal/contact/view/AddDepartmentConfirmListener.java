/*
 * Positive-button handler of the add-department dialog built by ContactLongClickListener: it asks
 * ContactRepository to load departments for the long-pressed view's identity and the chosen
 * department's id, with AddDepartmentCallback receiving the result, then dismisses the dialog.
 */
package com.welbefen.kit.internal.contact.view;

import android.content.DialogInterface;

import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;

import unnamed.ContactRepository;

class AddDepartmentConfirmListener implements DialogInterface.OnClickListener {

	final ContactLongClickListener	longClickListener;
	final ContactDepartment			department;

	AddDepartmentConfirmListener(ContactLongClickListener longClickListener, ContactDepartment department) {
		this.longClickListener = longClickListener;
		this.department = department;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ContactRepository.getInstance().loadDepartments(longClickListener.contactView.identityId, department.getDept_id(),
				new AddDepartmentCallback(this, longClickListener.contactView.context));
		dialog.dismiss();
	}

}
