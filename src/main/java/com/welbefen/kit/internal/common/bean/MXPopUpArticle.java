/*
 * Mutable record of one pop-up article: int ids for the article, its network, sender and
 * conversation, a picture URL, a created_at string, and the article content kept as one string in
 * articleJsons. This class never parses that string; it is stored and returned as is.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

public class MXPopUpArticle implements Serializable {

	private int id;

	private int network_id;

	private String articleJsons;

	private int sender_id;

	private int conversation_id;

	private String popup_pic_url;

	/**
	 * Timestamp held as text; nothing here checks its format.
	 */
	private String created_at;

	public String getArticleJsons() {
		return articleJsons;
	}

	public int getConversation_id() {
		return conversation_id;
	}

	public String getCreated_at() {
		return created_at;
	}

	public int getId() {
		return id;
	}

	public int getNetwork_id() {
		return network_id;
	}

	public String getPopup_pic_url() {
		return popup_pic_url;
	}

	public int getSender_id() {
		return sender_id;
	}

	public void setArticleJsons(String articleJsons) {
		this.articleJsons = articleJsons;
	}

	public void setConversation_id(int conversation_id) {
		this.conversation_id = conversation_id;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setNetwork_id(int network_id) {
		this.network_id = network_id;
	}

	public void setPopup_pic_url(String popup_pic_url) {
		this.popup_pic_url = popup_pic_url;
	}

	public void setSender_id(int sender_id) {
		this.sender_id = sender_id;
	}
}
