/*
 * A serializable pair of name and phone number for a contact chosen from the address book.
 */
package com.welbefen.kit.api.bean;

import java.io.Serializable;

/**
 * A contact picked from the phone's address book.
 */
public class AddressContact implements Serializable {

    /**
     * A fixed value, so serialized contacts stay readable across builds as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String phoneNumber;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
