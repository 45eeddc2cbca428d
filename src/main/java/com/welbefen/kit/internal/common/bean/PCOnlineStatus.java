package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * Three independent online and mute flags. Each defaults to false until set.
 */
public class PCOnlineStatus implements Serializable {

	private boolean mute_if_desktop_login;

	private boolean web_online;

	private boolean pc_online;

	/**
	 * @return the mute_if_desktop_login
	 */
	public boolean isMute_if_desktop_login() {
		return mute_if_desktop_login;
	}

	/**
	 * @return the pc_online
	 */
	public boolean isPc_online() {
		return pc_online;
	}

	/**
	 * @return the web_online
	 */
	public boolean isWeb_online() {
		return web_online;
	}

	/**
	 * @param mute_if_desktop_login
	 *            the mute_if_desktop_login to set
	 */
	public void setMute_if_desktop_login(boolean mute_if_desktop_login) {
		this.mute_if_desktop_login = mute_if_desktop_login;
	}

	/**
	 * @param pc_online
	 *            the pc_online to set
	 */
	public void setPc_online(boolean pc_online) {
		this.pc_online = pc_online;
	}

	/**
	 * @param web_online
	 *            the web_online to set
	 */
	public void setWeb_online(boolean web_online) {
		this.web_online = web_online;
	}
}
