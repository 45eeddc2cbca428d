/*
 * Holds one level of a department directory: the department id and its entries are fixed by the
 * constructor, while the full name, level, ref_id and all-selected flag are filled in later
 * through setters.
 */
package com.welbefen.kit.internal.common.bean.contact;

import java.util.List;

/**
 * One level of the directory being browsed: the department and the entries shown for it.
 */
public class ContactsPO {
    private int departID;
    private List<IContact> list;
    private String deptFullName;
    private int level;
    private String ref_id;
    private boolean allSelected;

    /**
     * Keeps the caller's list itself, so later changes to that list show up through getList, and
     * changes made through getList reach the caller; departID and list have no setters.
     */
    public ContactsPO(int departID, List<IContact> list) {
        this.departID = departID;
        this.list = list;
    }

    public int getDepartID() {
        return departID;
    }

    public List<IContact> getList() {
        return list;
    }

    public String getDeptFullName() {
        return deptFullName;
    }

    public void setDeptFullName(String deptFullName) {
        this.deptFullName = deptFullName;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getRef_id() {
        return ref_id;
    }

    public void setRef_id(String ref_id) {
        this.ref_id = ref_id;
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
    }
}
