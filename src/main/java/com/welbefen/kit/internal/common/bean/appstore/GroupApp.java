/*
 * Extends AppInfo with the oid and name of one category, keeping all inherited fields and
 * defaults; categoryOid starts at 0 and categoryName at null until set.
 */
package com.welbefen.kit.internal.common.bean.appstore;

/**
 * An app shown inside one category group of the all-apps page.
 */
public class GroupApp extends AppInfo {

    private int categoryOid;
    private String categoryName;

    public int getCategoryOid() {
        return categoryOid;
    }

    public void setCategoryOid(int categoryOid) {
        this.categoryOid = categoryOid;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
