/*
 * Serializable holder of three strings with plain accessors and no checks; all three stay null
 * until set.
 */
package com.welbefen.kit.internal.im.bean;

import java.io.Serializable;

/**
 * One page of a scene template's description: a picture, a title and a text.
 */
public class ChatTemplateDesDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A single String despite the plural name; nothing here splits it, so any list format inside
     * it is left to the caller.
     */
    private String detail_photo_urls;
    private String detail_title;
    private String detail_info;

    public String getDetail_photo_urls() {
        return detail_photo_urls;
    }

    public void setDetail_photo_urls(String detail_photo_urls) {
        this.detail_photo_urls = detail_photo_urls;
    }

    public String getDetail_title() {
        return detail_title;
    }

    public void setDetail_title(String detail_title) {
        this.detail_title = detail_title;
    }

    public String getDetail_info() {
        return detail_info;
    }

    public void setDetail_info(String detail_info) {
        this.detail_info = detail_info;
    }
}
