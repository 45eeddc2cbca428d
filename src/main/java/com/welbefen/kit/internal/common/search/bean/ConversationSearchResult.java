/*
 * Result row for a conversation match that keeps the Conversation itself plus display values set
 * by the searcher: last message, unread and message counts, pin flag, type and summary. The
 * timestamp, notification and send-state getters read straight from the wrapped conversation and
 * have fixed fallbacks for when none is set, so callers need no null check of their own.
 */
package com.welbefen.kit.internal.common.search.bean;

import com.welbefen.kit.internal.common.bean.im.Conversation;

public class ConversationSearchResult extends BaseSearchResult {

	/**
	 * May be null; the three derived getters at the end each have their own fallback for that
	 * case.
	 */
	protected Conversation conversation;
	protected String lastMessage;
	protected int unreadCount;
	protected boolean top;
	protected int msgCount;
	protected int type;
	protected String summary;

	public Conversation getConversation() {
		return conversation;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public int getType() {
		return type;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	public int getMsgCount() {
		return msgCount;
	}

	public String getSummary() {
		return summary;
	}

	public boolean isTop() {
		return top;
	}

	public void setConversation(Conversation conversation) {
		this.conversation = conversation;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}

	public void setTop(boolean top) {
		this.top = top;
	}

	public void setMsgCount(int msgCount) {
		this.msgCount = msgCount;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}


	/** When the conversation last changed, in milliseconds as text; null without a conversation. */
	public String getTimestamp() {
		// Passes the conversation's update_at value through unchanged, so its format is whatever
		// the Conversation holds.
		return conversation == null ? null : conversation.getUpdate_at();
	}

	public boolean isNotificationEnabled() {
		// With no conversation, notifications count as enabled (true); otherwise the
		// conversation's notify flag decides.
		return conversation == null || conversation.isNotify();
	}

	/** The send state of the conversation's last message (2: failed). */
	public int getSendState() {
		// Falls back to 0 when there is no conversation, so the failed state 2 is never reported
		// without one.
		return conversation == null ? 0 : conversation.getLast_msg_state();
	}
}
