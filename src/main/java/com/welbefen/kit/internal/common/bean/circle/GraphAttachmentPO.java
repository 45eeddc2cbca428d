/*
 * Holds a link card's strings as a plain bean: title, description, two link targets, a thumbnail
 * address, and a source id and type. Every field starts null and every setter stores its value
 * unchanged. Callers therefore choose between url and app_url and deal with missing values
 * themselves.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.AbstractPO;

/**
 * A shared link card of a post: title, description, picture and where it leads.
 */
public class GraphAttachmentPO extends AbstractPO {
    private String title;
    private String description;
    private String url;
    private String app_url;
    private String thumbnail_url;
    /**
     * source_id and source_type are free strings; neither is checked against the other here.
     */
    private String source_id;
    private String source_type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getApp_url() {
        return app_url;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    public String getSource_id() {
        return source_id;
    }

    public void setSource_id(String source_id) {
        this.source_id = source_id;
    }

    public String getSource_type() {
        return source_type;
    }

    public void setSource_type(String source_type) {
        this.source_type = source_type;
    }
}
