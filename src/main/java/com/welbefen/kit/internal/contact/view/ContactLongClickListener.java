/*
 * Long-press handler for NormalContactView's list that reads the entry from the top level of
 * contactStack by the item id. A person on a level whose department id is -1 opens a delete
 * confirmation, unless the contact manager disables user contact deletion. A department opens an
 * add-department confirmation, unless adding is disabled. It returns true when it shows a dialog
 * or deliberately ignores the press, and false otherwise so the list's default long-press handling
 * still runs.
 */
package com.welbefen.kit.internal.contact.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.ui.widget.MXDialog;

import java.util.List;

class ContactLongClickListener implements AdapterView.OnItemLongClickListener {

	final NormalContactView	contactView;

	ContactLongClickListener(NormalContactView contactView) {
		this.contactView = contactView;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// An id of -1 has no entry in contactList, so such presses, like any press in search mode,
		// are consumed without a dialog.
		if (id == -1) { return true; }
		// 如果是搜索的话
		if (contactView.contactsParams.isNeedSearch()) { return true; }
		List<IContact> contactList = contactView.contactStack.peek().getList();
		int dept_id = contactView.contactStack.peek().getDepartID();
		MXDialog.Builder deleteDialog = new MXDialog.Builder(contactView.context);
		switch (contactList.get((int) id).getContactType()) {
			// 联系人
			case PEOPLE:
				if (!MXUIEngine.getInstance().getContactManager().isDisableUserContactDeleteActionEnabled() && dept_id == -1) {
					ContactPeople people = (ContactPeople) contactList.get((int) id);
					// With adding new friends enabled, the prompt is formatted with the person's
					// name; otherwise a fixed prompt is used.
					String message = MXUIEngine.getInstance().getContactManager().isAddNewFriendEnabled(contactView.context) ? String.format(contactView.getResources().getString(R.string.mx_ask_delete_friend), people.getPerson_name()) : contactView.context.getResources().getString(R.string.mx_ask_delete_person);
					deleteDialog.setMessage(message);
					DialogInterface.OnClickListener positive = new DeleteContactConfirmListener(this, people);
					deleteDialog.setPositiveButton(R.string.mx_delete, positive);
					DialogInterface.OnClickListener negative = new DeleteCancelListener(this);
					deleteDialog.setNegativeButton(R.string.mx_cancel, negative);
					deleteDialog.setCancelable(true);
					// The cast requires the view's context to be an Activity.
					deleteDialog.fixMXDialogWidthAndShow((Activity) contactView.context, deleteDialog);
					return true;
				}
				break;
			case DEPARTMENT:
				if (!MXUIEngine.getInstance().getContactManager().isDisableUserContactAddActionEnabled()) {
					ContactDepartment department = (ContactDepartment) contactList.get((int) id);
					deleteDialog.setTitle(R.string.mx_ask_add_department_title);
					deleteDialog.setMessage(R.string.mx_ask_add_department_message);
					// 设置点击事件
					DialogInterface.OnClickListener add = new AddDepartmentConfirmListener(this, department);
					deleteDialog.setPositiveButton(R.string.mx_ok, add);
					DialogInterface.OnClickListener cancel = new AddDepartmentCancelListener(this);
					deleteDialog.setNegativeButton(R.string.mx_cancel, cancel);
					deleteDialog.fixMXDialogWidthAndShow((Activity) contactView.context, deleteDialog);
					return true;
				}
				break;
			default:
				break;
		}
		// Reached for people on a department level, for disabled actions and for other contact
		// types.
		return false;
	}
}
