/*
 * Holds one address-book entry and orders contacts by comparing the sort keys of their names, so a
 * sorted list groups names the way their index letters do.
 */
package com.welbefen.kit.internal.common.bean;

import com.welbefen.kit.internal.common.util.SortKeyUtil;

import java.io.Serializable;

/**
 * A contact of the phone's address book: its id, name and one phone number with its type. Contacts
 * sort by the sort key of their names, the order their index letters follow.
 */
public class LocalContact implements Serializable, Comparable<LocalContact> {
    private String id;
    private String name;
    private String phone;
    private int phoneType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(int phoneType) {
        this.phoneType = phoneType;
    }

    /**
     * Orders by the name's sort key only, so id, phone and phone type play no part in the result.
     */
    @Override
    public int compareTo(LocalContact other) {
        // A null name on either side is replaced by the empty string before the key is made, so
        // getSortKey is never passed null.
        String a = SortKeyUtil.getSortKey(name == null ? "" : name);
        String b = SortKeyUtil.getSortKey(other.name == null ? "" : other.name);
        // String.valueOf turns a null key into the text "null" so compareTo cannot throw; contacts
        // with equal keys compare as 0 even when their ids differ.
        return String.valueOf(a).compareTo(String.valueOf(b));
    }
}
