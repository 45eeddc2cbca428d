/*
 * Holds one store category: its int oid, category app id, name, display order and network id, plus
 * the apps listed under it. It has plain getters and setters and no logic.
 */
package com.welbefen.kit.internal.common.bean.appstore;

import java.io.Serializable;
import java.util.List;

/**
 * A category with the apps shown under it.
 */
public class AppCategoryInfo implements Serializable {

    private int oid;
    private String categoryAppId;
    private String categoryName;
    /**
     * disPlayOrder is only stored; nothing here sorts categories or apps by it.
     */
    private int disPlayOrder;
    private int netWorkId;
    /**
     * Null until setChildApps is called. The getter returns the stored list itself, so changes
     * made through it reach this category.
     */
    private List<AppInfo> childApps;

    public int getOid() {
        return oid;
    }

    public void setOid(int oid) {
        this.oid = oid;
    }

    public String getCategoryAppId() {
        return categoryAppId;
    }

    public void setCategoryAppId(String categoryAppId) {
        this.categoryAppId = categoryAppId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getDisPlayOrder() {
        return disPlayOrder;
    }

    public void setDisPlayOrder(int disPlayOrder) {
        this.disPlayOrder = disPlayOrder;
    }

    public int getNetWorkId() {
        return netWorkId;
    }

    public void setNetWorkId(int netWorkId) {
        this.netWorkId = netWorkId;
    }

    public List<AppInfo> getChildApps() {
        return childApps;
    }

    public void setChildApps(List<AppInfo> childApps) {
        this.childApps = childApps;
    }
}
