/*
 * A serializable bean for one banner entry, holding its title, picture address and target page.
 */
package com.welbefen.kit.ui.news.common;

import java.io.Serializable;

/**
 * A picture of the news banner: its title, picture and the page it opens.
 */
public class NewsCarouSal implements Serializable {
    /**
     * The page the banner opens.
     */
    private String url;
    private String title;
    private String picUrl;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
