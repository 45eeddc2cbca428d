/*
 * Mutable holder for one gallery group: an int ID and a separate String groupID, a name, a picture
 * count, a thumbnail path and an int latestDateAdded, each with a plain getter and setter, with no
 * checks.
 */
package com.welbefen.kit.internal.common.bean;

public class GalleryGroupItem {
	private int ID;
	private String name;
	private int groupPictureCount;
	private String groupThumbnailPath;
	private int latestDateAdded;
	private String groupID;

	public String getGroupID() {
		return groupID;
	}

	public int getGroupPictureCount() {
		return groupPictureCount;
	}

	public String getGroupThumbnailPath() {
		return groupThumbnailPath;
	}

	public int getID() {
		return ID;
	}

	public int getLatestDateAdded() {
		return latestDateAdded;
	}

	public String getName() {
		return name;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public void setGroupPictureCount(int groupPictureCount) {
		this.groupPictureCount = groupPictureCount;
	}

	public void setGroupThumbnailPath(String groupThumbnailPath) {
		this.groupThumbnailPath = groupThumbnailPath;
	}

	/**
	 * Assigns ID directly; the parameter iD differs from the field only in case.
	 */
	public void setID(int iD) {
		ID = iD;
	}

	public void setLatestDateAdded(int latestDateAdded) {
		this.latestDateAdded = latestDateAdded;
	}

	public void setName(String name) {
		this.name = name;
	}
}
