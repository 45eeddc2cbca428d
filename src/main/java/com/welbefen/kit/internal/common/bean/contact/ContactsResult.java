/*
 * Carries the picker's outcome as four independently set fields. Nothing here keeps the lists and
 * the id strings in step, so whoever fills the result must build them together.
 */
package com.welbefen.kit.internal.common.bean.contact;

import com.welbefen.kit.internal.common.bean.WBPersonPO;
import java.io.Serializable;
import java.util.List;

/**
 * What a contact picker hands back: the chosen people and departments, and their ids joined by commas.
 */
public class ContactsResult implements Serializable {
    private List<WBPersonPO> personResult;
    private List<ContactDepartment> departmentResult;
    /**
     * The getters return the stored StringBuffer itself, so text appended through a getter changes
     * this result; an unset buffer is null.
     */
    private StringBuffer useridSB;
    private StringBuffer deptidSB;

    public List<WBPersonPO> getPersonResult() {
        return personResult;
    }

    public void setPersonResult(List<WBPersonPO> personResult) {
        this.personResult = personResult;
    }

    public List<ContactDepartment> getDepartmentResult() {
        return departmentResult;
    }

    public void setDepartmentResult(List<ContactDepartment> departmentResult) {
        this.departmentResult = departmentResult;
    }

    public StringBuffer getUseridSB() {
        return useridSB;
    }

    public void setUseridSB(StringBuffer useridSB) {
        this.useridSB = useridSB;
    }

    public StringBuffer getDeptidSB() {
        return deptidSB;
    }

    public void setDeptidSB(StringBuffer deptidSB) {
        this.deptidSB = deptidSB;
    }
}
