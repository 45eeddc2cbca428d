/*
 * Holds a group's member list together with two flags about the current user, filled and read
 * through plain getters and setters with no logic of their own.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The members of a circle group and the current user's rights in it.
 */
public class GroupMember implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until setMemberData is called; the list passed in is kept as given, not copied.
     */
    private java.util.List<com.welbefen.kit.internal.common.bean.contact.IContact> memberData;
    /**
     * Both flags start false until they are set.
     */
    private boolean admin;
    private boolean freeLeave;

    public java.util.List<com.welbefen.kit.internal.common.bean.contact.IContact> getMemberData() {
        return memberData;
    }

    public void setMemberData(java.util.List<com.welbefen.kit.internal.common.bean.contact.IContact> memberData) {
        this.memberData = memberData;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public boolean isFreeLeave() {
        return freeLeave;
    }

    public void setFreeLeave(boolean freeLeave) {
        this.freeLeave = freeLeave;
    }
}
