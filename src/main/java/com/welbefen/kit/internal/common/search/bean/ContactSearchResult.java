/*
 * Result row for a contact search: it holds the matched IContact and a position number, which
 * ContactSearchRunnable fills for people.
 */
package com.welbefen.kit.internal.common.search.bean;

import com.welbefen.kit.internal.common.bean.contact.IContact;

public class ContactSearchResult extends BaseSearchResult {

	protected IContact contact;

	public IContact getContact() {
		return contact;
	}

	public int getPosition() {
		return position;
	}

	public void setContact(IContact contact) {
		this.contact = contact;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * ContactSearchRunnable sets this to the person's id for people; department rows never set it,
	 * so it stays 0.
	 */
	protected int position;

}
