/*
 * Describes one video by string id, file path, thumbnail path and length, as a plain holder with
 * getters and setters.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * A video of the device's media store.
 */
public class VideoItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String sdcardPath;
    private String sdcardThumbnailPath;
    /**
     * length is a long that reads 0 until set. The code attaches no unit to it and never checks it
     * against the file.
     */
    private long length;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSdcardPath() {
        return sdcardPath;
    }

    public void setSdcardPath(String sdcardPath) {
        this.sdcardPath = sdcardPath;
    }

    public String getSdcardThumbnailPath() {
        return sdcardThumbnailPath;
    }

    public void setSdcardThumbnailPath(String sdcardThumbnailPath) {
        this.sdcardThumbnailPath = sdcardThumbnailPath;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }
}
