/*
 * Describes a local file offered to a web page. url, name, contentType and size describe the local
 * copy, while downloadUrl and thumbnailUrl stay null until they are set after the upload.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * A local file handed to a web page: its local url, name, content type, size, and the server urls once uploaded.
 */
public class LocalResource implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;
    private String name;
    private String contentType;
    /**
     * A long so that sizes beyond the int range fit; it stays 0 until setSize is called.
     */
    private long size;
    /**
     * Both server urls stay null for a file not yet uploaded, so a null here tells the two states
     * apart.
     */
    private String downloadUrl;
    private String thumbnailUrl;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
