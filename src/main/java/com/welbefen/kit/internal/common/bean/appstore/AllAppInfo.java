/*
 * Bundles the app store's lists for one load: apps, categories, workbench oids and recently used
 * oids. All four are plain lists with getters and setters.
 */
package com.welbefen.kit.internal.common.bean.appstore;

import java.io.Serializable;
import java.util.List;

/**
 * The whole app store: every app, every category, the oids on the workbench and the recently used oids.
 */
public class AllAppInfo implements Serializable {

    /**
     * No list is created up front, so each getter returns null until its setter runs.
     */
    private List<AppInfo> allAppList;
    /**
     * Categories are kept as AppInfo entries, the same type as the apps.
     */
    private List<AppInfo> allCategoryList;
    /**
     * Oids here are strings, while AppCategoryInfo keeps its oid as an int.
     */
    private List<String> addAppOids;
    private List<String> recentUseAppOidList;

    public List<AppInfo> getAllAppList() {
        return allAppList;
    }

    public void setAllAppList(List<AppInfo> allAppList) {
        this.allAppList = allAppList;
    }

    public List<AppInfo> getAllCategoryList() {
        return allCategoryList;
    }

    public void setAllCategoryList(List<AppInfo> allCategoryList) {
        this.allCategoryList = allCategoryList;
    }

    public List<String> getAddAppOids() {
        return addAppOids;
    }

    public void setAddAppOids(List<String> addAppOids) {
        this.addAppOids = addAppOids;
    }

    public List<String> getRecentUseAppOidList() {
        return recentUseAppOidList;
    }

    public void setRecentUseAppOidList(List<String> recentUseAppOidList) {
        this.recentUseAppOidList = recentUseAppOidList;
    }
}
