/*
 * Holds one picture entry's title, image address and two link strings in a Serializable bean; all
 * four start null, and the setters store any value unchanged.
 */
package com.welbefen.kit.internal.common.bean.appstore;

import java.io.Serializable;

/**
 * One banner picture of the workbench.
 */
public class OcuImgItemInfo implements Serializable {

    private String title;
    private String pic_url;
    /**
     * url and app_url are independent fields; nothing here chooses one over the other.
     */
    private String url;
    private String app_url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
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
}
