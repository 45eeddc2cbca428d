/*
 * Supplies the contacts UI with fixed launcher addresses, one per launch kind, through the
 * ContactManager configuration listener.
 */
package com.welbefen.client.contact;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.ui.contacts.ContactManager;

public class ContactLauncherProvider implements ContactManager.ConfigurationContactListener {

	private Context context;

	public ContactLauncherProvider(Context context) {

		this.context = context;
	}

	/**
	 * Each getter ignores params and returns a constant; the default and single launchers share
	 * one address and the multi launcher uses another.
	 */
	@Override
	public String getDefaultContactLauncher(ContactsParams params) {

		return "http://203.0.113.10:8080/Phone_portal/Adress_Book/show_list";
	}

	@Override
	public String getMultiContactLauncher(ContactsParams params) {

		return "http://203.0.113.10:8080/Phone_portal/Adress_Book/zuzhishu_list";
	}

	@Override
	public String getSingleContactLauncher(ContactsParams params) {

		return "http://203.0.113.10:8080/Phone_portal/Adress_Book/show_list";
	}
}
