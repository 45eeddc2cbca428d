/*
 * Video card node holding a video url, a ratio string and a thumbnail url, each stored and
 * returned as given with no checks.
 */
package com.welbefen.kit.internal.card.node;

import java.io.Serializable;

public class MXCardVideoNode  extends  MXCardNode implements Serializable{
    private String url;
    private String ratio;
    private String thumbnailUrl;

    public String getRatio() {
        return ratio;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
