/*
 * Serializable pair of department ids with plain accessors.
 */
package com.welbefen.kit.internal.im.bean;

import java.io.Serializable;

/**
 * The department behind a department group chat; parent_dept_id 0 marks the top department.
 */
public class DeptGroupChat implements Serializable {

    private static final long serialVersionUID = 1L;

    private int dept_id;
    /**
     * Stays 0 when unset, so an object whose parent was never filled in reads as the top
     * department.
     */
    private int parent_dept_id;

    public int getDept_id() {
        return dept_id;
    }

    public void setDept_id(int dept_id) {
        this.dept_id = dept_id;
    }

    public int getParent_dept_id() {
        return parent_dept_id;
    }

    public void setParent_dept_id(int parent_dept_id) {
        this.parent_dept_id = parent_dept_id;
    }
}
