/*
 * Holds two ways to open a link on one device kind: app_url for an in-app target and url for the
 * web. Either may be null.
 */
package com.welbefen.kit.internal.common.bean.im;

import java.io.Serializable;

/**
 * Where a link opens on one kind of device: an in-app url or a web url.
 */
public class LinkOpenDeviceType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String app_url;
    private String url;

    public String getApp_url() {
        return app_url;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
