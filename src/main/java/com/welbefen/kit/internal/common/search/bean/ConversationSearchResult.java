package com.welbefen.kit.internal.common.search.bean;

import com.welbefen.kit.internal.common.bean.im.Conversation;

/**
 * Plain holder for a conversation hit. Nothing here derives one field from another, so
 * unreadCount, msgCount, top and type carry whatever the producer set, and default to 0 or false.
 */
public class ConversationSearchResult extends SearchResult2 {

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

}
