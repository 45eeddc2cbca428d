/*
 * Singleton factory that maps ContactsParams.getMode() to a contact view: 100 gives
 * NormalContactView, 101 MultiChoiceContactView and 102 SingleChoiceContactView, while any other
 * mode yields null. The two create methods use the same mapping and differ only in whether the
 * EditText is handed to the view's constructor.
 */
package com.welbefen.kit.internal.contact;

import android.content.Context;
import android.widget.EditText;

import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.contact.view.BaseContactView;
import com.welbefen.kit.internal.contact.view.MultiChoiceContactView;
import com.welbefen.kit.internal.contact.view.NormalContactView;
import com.welbefen.kit.internal.contact.view.SingleChoiceContactView;

/**
 * 联系人视图构造工厂类
 */

public class ContactViewFactory {

	private ContactsParams defaultParams;

	/**
	 * Holder idiom: INSTANCE is built when getInstance first touches this class, and class
	 * initialization makes that happen once even across threads.
	 */
	private static class InstanceHolder {
		static final ContactViewFactory INSTANCE = new ContactViewFactory();
	}

	public static ContactViewFactory getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * 创建联系人视图
	 */
	public BaseContactView createContactView(Context context, ContactsParams contactsParams) {
		// Stays null when the mode matches none of the three codes, so callers must handle a null
		// view.
		BaseContactView contactView = null;
		// 正常联系人视图
		if (contactsParams.getMode() == 100) {
			contactView = new NormalContactView(context);
		} else if (contactsParams.getMode() == 101) {// 多选联系人视图
			contactView = new MultiChoiceContactView(context);
			// 单选人联系人视图
		} else if (contactsParams.getMode() == 102) {
			contactView = new SingleChoiceContactView(context);
		}
		return contactView;
	}

	/**
	 * 创建带有输入框的联系人视图
	 */
	public BaseContactView createContactViewWithInput(Context context, ContactsParams contactsParams, EditText sch_mulipul) {
		BaseContactView contactView = null;
		// 正常联系人视图
		if (contactsParams.getMode() == 100) {
			contactView = new NormalContactView(context, sch_mulipul);
		}
		// 多选联系人视图
		else if (contactsParams.getMode() == 101) {
			contactView = new MultiChoiceContactView(context, sch_mulipul);
			// 单选人联系人视图
		} else if (contactsParams.getMode() == 102) {
			contactView = new SingleChoiceContactView(context, sch_mulipul);
		}
		return contactView;
	}

	/**
	 * Private so the holder's INSTANCE is the only object of this class.
	 */
	private ContactViewFactory() {
	}
}
