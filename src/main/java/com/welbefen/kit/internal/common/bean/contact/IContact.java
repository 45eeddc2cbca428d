/*
 * Lets person, department and root-option rows share one list type, and getContactType tells a
 * caller which kind each entry is.
 */
package com.welbefen.kit.internal.common.bean.contact;

import java.io.Serializable;

/**
 * An entry of the contact lists: a person, a department or one of the root options.
 */
public interface IContact extends Serializable {

    ContactType getContactType();

    /**
     * PEOPLE and DEPARTMENT are real directory entries, and every OPTION_ constant marks a
     * root-level shortcut row.
     */
    enum ContactType {
        PEOPLE, DEPARTMENT, OPTION_AT, OPTION_COMPANY, OPTION_CUSTOM, OPTION_DEPT_GROUP, OPTION_MINE_DEPT,
        OPTION_MULTICHAT, OPTION_RECENT, OPTION_SERVICE, OPTION_VIP
    }
}
