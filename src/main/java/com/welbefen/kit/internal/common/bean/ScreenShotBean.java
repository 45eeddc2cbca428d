/*
 * Holds values about one screenshot: a time string, an app name, the current user id, a
 * preview-file flag, a screen location and a uuid. It has only plain getters and setters and sets
 * no defaults, so the flag starts false, the id starts at 0 and the strings start as null.
 */
package com.welbefen.kit.internal.common.bean;

public class ScreenShotBean {

	private String currentTimeString;

	private String appName;

	private int currentUserID;

	private boolean isPreviewFile;

	private String screenLocation;

	private String uuid;

	
	public String getAppName() {
		return appName;
	}

	public String getCurrentTimeString() {
		return currentTimeString;
	}

	public int getCurrentUserID() {
		return currentUserID;
	}

	public String getScreenLocation() {
		return screenLocation;
	}

	public String getUuid() {
		return uuid;
	}

	public boolean isPreviewFile() {
		return isPreviewFile;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setCurrentTimeString(String currentTimeString) {
		this.currentTimeString = currentTimeString;
	}



	public void setCurrentUserID(int currentUserID) {
		this.currentUserID = currentUserID;
	}



	public void setPreviewFile(boolean isPreviewFile) {
		this.isPreviewFile = isPreviewFile;
	}

	public void setScreenLocation(String screenLocation) {
		this.screenLocation = screenLocation;
	}

	public void setUuid(String uuid) {
		
		this.uuid = uuid;
	}
}
