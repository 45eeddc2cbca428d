/*
 * Represents a department entry in the contact list. Its kind is fixed by the only constructor and
 * reported by getContactType. Everything else is filled through setters. A department is
 * identified both by int ids and by string codes, and its parent is kept in both forms too.
 */
package com.welbefen.kit.internal.common.bean.contact;

/**
 * A department of the directory, as a list entry.
 */
public class ContactDepartment implements IContact {
    /**
     * There is no setter, so the contact type cannot change after construction.
     */
    private ContactType contactType;
    private int id;
    /**
     * dept_id and dept_code sit beside the plain id and ref_id. Nothing here derives any of them
     * from another.
     */
    private int dept_id;
    private String dept_code;
    private String ref_id;
    /**
     * The parent is kept as a code string and as an int id, and nothing here keeps the two in
     * step.
     */
    private String parent_dept_code;
    private int parentDeptID;
    private String full_name;
    private String short_name;
    /**
     * level is stored as given; no range is enforced.
     */
    private int level;
    /**
     * users_count is a stored count, not computed from any member list.
     */
    private int users_count;

    public ContactDepartment(ContactType contactType) {
        this.contactType = contactType;
    }

    @Override
    public ContactType getContactType() {
        return contactType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDept_id() {
        return dept_id;
    }

    public void setDept_id(int dept_id) {
        this.dept_id = dept_id;
    }

    public String getDept_code() {
        return dept_code;
    }

    public void setDept_code(String dept_code) {
        this.dept_code = dept_code;
    }

    public String getRef_id() {
        return ref_id;
    }

    public void setRef_id(String ref_id) {
        this.ref_id = ref_id;
    }

    public String getParent_dept_code() {
        return parent_dept_code;
    }

    public void setParent_dept_code(String parent_dept_code) {
        this.parent_dept_code = parent_dept_code;
    }

    public int getParentDeptID() {
        return parentDeptID;
    }

    public void setParentDeptID(int parentDeptID) {
        this.parentDeptID = parentDeptID;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getShort_name() {
        return short_name;
    }

    public void setShort_name(String short_name) {
        this.short_name = short_name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getUsers_count() {
        return users_count;
    }

    public void setUsers_count(int users_count) {
        this.users_count = users_count;
    }
}
