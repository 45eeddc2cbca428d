/*
 * Serializable description of something to share: a url, title, description, thumbnail, source
 * type and id, plus an app url and an extra string. The source checks classify the share by
 * comparing source_type with the three constants. isCircle also treats an app url with the native
 * prefix as a circle share.
 */
package com.welbefen.kit.api.bean;

import java.io.Serializable;

/**
 * class ShareLink represents a link or a openapi to be shared
 */
public class ShareLink implements Serializable {

    /**
     * Prefix that marks an app url as native; only isCircle reads it.
     */
    private final static String PREFIX_NATIVE = "native://";
    public final static String SOURCE_TYPE_CIRCLE = "circle";
    public final static String SOURCE_TYPE_APP = "app";
    public final static String SOURCE_TYPE_OCU = "ocu";
    private static final long serialVersionUID = 2734970854268482294L;
    private String url;
    private String title;
    private String desc;
    // 分享来源（圈子，应用，ocu）
    private String source_type;
    // 分享来源的ID
    private String source_id;
    // 分享的图片链接
    private String thumbnail;
    // 分享openapi重要的参数
    private String appUrl;
    private String extra;

    /**
     * Starts false, and setOnlyPreview can only turn it on; nothing resets it.
     */
    private boolean onlyPreview = false;

    public String getAppUrl() {
        return appUrl;
    }

    public String getDesc() {
        return desc;
    }

    public String getExtra() {
        return extra;
    }

    public String getSource_id() {
        return source_id;
    }

    public String getSource_type() {
        return source_type;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Calling equals on the constant makes a null source_type give false rather than throw.
     */
    public boolean isApp() {
        return SOURCE_TYPE_APP.equals(source_type);
    }


    public boolean isOnlyPreview() {
        return onlyPreview;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setOnlyPreview() {
        this.onlyPreview = true;
    }

    public void setSource_id(String source_id) {
        this.source_id = source_id;
    }

    public void setSource_type(String source_type) {
        this.source_type = source_type;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isCircle() {
        return SOURCE_TYPE_CIRCLE.equals(source_type) || (appUrl != null && appUrl.startsWith(PREFIX_NATIVE));
    }

    public boolean isOcu() {
        return SOURCE_TYPE_OCU.equals(source_type);
    }
}
