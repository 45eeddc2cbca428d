/*
 * Describes a root entry of the contact list. Its type is set once by the constructor and has no
 * setter. The name, avatar, custom key and order are filled through setters, and
 * ContactOptionDeptGroup builds on this class with grouping marks.
 */
package com.welbefen.kit.internal.common.bean.contact;

/**
 * A root entry of the directory (company, VIP, groups, service accounts or a custom entry), shown in its order.
 */
public class ContactOption implements IContact {
    private ContactType contactType;
    private String name;
    private String avatarUrl;
    /**
     * customKey is a plain string and is not checked against the contact type.
     */
    private String customKey;
    /**
     * order is a plain int; nothing here sorts by it or keeps it unique.
     */
    private int order;

    public ContactOption(ContactType contactType) {
        this.contactType = contactType;
    }

    @Override
    public ContactType getContactType() {
        return contactType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getCustomKey() {
        return customKey;
    }

    public void setCustomKey(String customKey) {
        this.customKey = customKey;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
