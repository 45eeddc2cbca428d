/*
 * Positive-button handler of the delete-contact dialog: it calls ContactRepository.loadOrgTree
 * with false and the person's id, hands the result to DeleteContactCallback, and dismisses the
 * dialog right after issuing the call.
 */
package com.welbefen.kit.internal.contact.view;

import android.content.DialogInterface;

import com.welbefen.kit.internal.common.bean.contact.ContactPeople;

import unnamed.ContactRepository;

class DeleteContactConfirmListener implements DialogInterface.OnClickListener {

	final ContactLongClickListener	longClickListener;
	final ContactPeople				people;

	DeleteContactConfirmListener(ContactLongClickListener longClickListener, ContactPeople people) {
		this.longClickListener = longClickListener;
		this.people = people;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ContactRepository.getInstance().loadOrgTree(false, people.getPerson_id(),
				new DeleteContactCallback(this, longClickListener.contactView.context));
		dialog.dismiss();
	}
}
