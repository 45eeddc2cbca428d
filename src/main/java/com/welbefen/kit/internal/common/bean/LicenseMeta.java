/*
 * Serializable holder that pairs a cidentifier string with a VideoChatInfo object, each with a
 * plain getter and setter and no checks.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

public class LicenseMeta implements Serializable {

	private String cidentifier;

	private VideoChatInfo video_chat;

	/**
	 * @return the cidentifier
	 */
	public String getCidentifier() {
		return cidentifier;
	}

	public VideoChatInfo getVideo_chat() {
		return video_chat;
	}

	/**
	 * @param cidentifier
	 *            the cidentifier to set
	 */
	public void setCidentifier(String cidentifier) {
		this.cidentifier = cidentifier;
	}

	public void setVideo_chat(VideoChatInfo video_chat) {
		this.video_chat = video_chat;
	}

}
