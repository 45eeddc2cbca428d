/*
 * Describes one video folder with plain getters and setters and no logic. It keeps an int ID and a
 * string groupID, a name, a count, a thumbnail path and an int latestDateAdded.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * A folder (bucket) of videos of the device's media store.
 */
public class VideoGroupItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * ID and groupID are separate fields of different types; nothing here keeps them in step.
     */
    private int ID;
    private String groupID;
    private String name;
    /**
     * groupPictureCount reads 0 until set and is only stored, never counted here.
     */
    private int groupPictureCount;
    private String groupThumbnailPath;
    /**
     * Stored as an int, so a wider value must be narrowed by the caller before it is set.
     */
    private int latestDateAdded;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGroupPictureCount() {
        return groupPictureCount;
    }

    public void setGroupPictureCount(int groupPictureCount) {
        this.groupPictureCount = groupPictureCount;
    }

    public String getGroupThumbnailPath() {
        return groupThumbnailPath;
    }

    public void setGroupThumbnailPath(String groupThumbnailPath) {
        this.groupThumbnailPath = groupThumbnailPath;
    }

    public int getLatestDateAdded() {
        return latestDateAdded;
    }

    public void setLatestDateAdded(int latestDateAdded) {
        this.latestDateAdded = latestDateAdded;
    }
}
