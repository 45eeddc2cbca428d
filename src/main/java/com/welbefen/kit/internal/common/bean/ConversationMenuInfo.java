/*
 * Plain serializable holder for one menu entry of either kind. Which fields are filled depends on
 * the kind, and unset ones keep Java defaults (null, 0, false).
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * An entry of a chat's plugin menu: a server entry (service account, app) or a built-in one with its icon resource.
 */
public class ConversationMenuInfo implements Serializable {

    /**
     * Fixed, so serialized entries stay readable after compatible class changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Stays 0 unless set, so 0 cannot tell an unset id from a real one.
     */
    private int id;
    private String name;
    private String avatar_url;
    private boolean followed_by_current;
    private String type;
    private String ocuId;
    /**
     * Android resource id of a built-in icon; the default 0 is never a valid resource id.
     */
    private int resId;
    /**
     * Serializing this object serializes appInfo too, so a non-null appInfo has to be Serializable
     * or writing fails.
     */
    private com.welbefen.kit.internal.common.bean.appstore.AppInfo appInfo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public boolean isFollowed_by_current() {
        return followed_by_current;
    }

    public void setFollowed_by_current(boolean followed_by_current) {
        this.followed_by_current = followed_by_current;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOcuId() {
        return ocuId;
    }

    public void setOcuId(String ocuId) {
        this.ocuId = ocuId;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public com.welbefen.kit.internal.common.bean.appstore.AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(com.welbefen.kit.internal.common.bean.appstore.AppInfo appInfo) {
        this.appInfo = appInfo;
    }
}
