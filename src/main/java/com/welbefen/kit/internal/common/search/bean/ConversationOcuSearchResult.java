/*
 * Result row for a ConversationOCUOwner match, with a flag recording whether the user is
 * subscribed to that owner.
 */
package com.welbefen.kit.internal.common.search.bean;

import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;

public class ConversationOcuSearchResult extends BaseSearchResult {

	private ConversationOCUOwner owner;
	/**
	 * Lets one row type serve both the subscribed and the unsubscribed OCU result kinds that
	 * CommonSearchEngine refreshes separately.
	 */
	private boolean subscribed;

	public ConversationOCUOwner getOwner() {
		return owner;
	}

	public boolean isSubscribed() {
		return subscribed;
	}

	public void setOwner(ConversationOCUOwner owner) {
		this.owner = owner;
	}

	public void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
	}

}
