/*
 * Stores a graph's id, title, description, image, web URL, app URL and type as plain strings and
 * an int. The class does not parse, check or combine any of them.
 */
package com.welbefen.kit.internal.common.bean.im;

import java.io.Serializable;

/**
 * The graph (a linked web object: title, image, link) attached to a conversation.
 */
public class ConversationGraph implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String title;
    private String description;
    /**
     * The app URL is kept apart from url, so a caller can choose between them; this class never
     * derives one from the other.
     */
    private String app_url;
    private String image;
    private String url;
    private String type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public String getApp_url() {
        return app_url;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
