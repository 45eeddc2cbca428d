/*
 * Describes one share-menu entry. The three-argument constructor builds a fixed entry, while the
 * no-argument constructor plus the setters, setKey among them, builds an entry the page adds.
 */
package com.welbefen.kit.internal.common.bean;

import com.welbefen.kit.internal.Constant;

import java.io.Serializable;

/**
 * An entry of the share menu: what it does, its icon's resource name, its label and, for an
 * entry the page added, its key.
 */
public class ShareAppInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Constant.ShareAppInfo_Type appType;
    /**
     * A resource name string, not a resource id, so it has to be looked up before the icon can be
     * drawn.
     */
    private String appicon;
    private String appName;
    /**
     * Both constructors leave this null; only setKey fills it, which marks an entry the page
     * added.
     */
    private String key;

    public ShareAppInfo() {
    }

    public ShareAppInfo(Constant.ShareAppInfo_Type appType, String appicon, String appName) {
        this.appType = appType;
        this.appicon = appicon;
        this.appName = appName;
    }

    public Constant.ShareAppInfo_Type getAppType() {
        return appType;
    }

    public void setAppType(Constant.ShareAppInfo_Type appType) {
        this.appType = appType;
    }

    public String getAppicon() {
        return appicon;
    }

    public void setAppicon(String appicon) {
        this.appicon = appicon;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
