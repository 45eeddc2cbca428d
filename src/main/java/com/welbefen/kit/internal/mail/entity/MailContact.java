/*
 * Serializable holder for one mail contact, filled and read through plain getters and setters with
 * no checks, so every String may be null and every int is zero until set. toString prints most
 * fields but leaves out contactId, contact_count and loaderId, so two contacts that differ only in
 * those fields log the same.
 */
package com.welbefen.kit.internal.mail.entity;

import java.io.Serializable;

public class MailContact implements Serializable {

    /**
     * Fixed serial version, so serialized contacts stay readable while the field layout stays
     * compatible; changing it makes previously serialized data fail to load.
     */
    private static final long serialVersionUID = -4501210674692386636L;

    /**
     * Public sentinel; being negative, it never equals the zero that every int field holds on a
     * new instance.
     */
    public static final int SPECIAL_KEY_FOR_SELECT_CONTACT = -1001;

    private String name;
    private String email;
    private int id;
    private int user_id;
    private String user_avatar;
    private String type;
    private String update_at;
    private String login_name;
    private int current_user_id;
    /**
     * Stored as isSearch but exposed as isSearch() and setSearch(), the bean-style pair for a
     * boolean property named search.
     */
    private boolean isSearch;
    private int loaderId;

    /**
     * Held as a String, unlike the int id and user_id, so compare it with equals rather than ==.
     */
    private String contactId;
    private int contact_count;

    public String getContactId() {
        return contactId;
    }

    public int getContact_count() {
        return contact_count;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public void setContact_count(int contact_count) {
        this.contact_count = contact_count;
    }

    public int getCurrent_user_id() {
        return current_user_id;
    }

    public void setCurrent_user_id(int current_user_id) {
        this.current_user_id = current_user_id;
    }

    public String getLogin_name() {
        return login_name;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public boolean isSearch() {
        return isSearch;
    }

    public void setSearch(boolean search) {
        isSearch = search;
    }

    public String getEmail() {
        return email;
    }


    public int getId() {
        return id;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public String getType() {
        return type;
    }

    public String getUpdate_at() {
        return update_at;
    }


    public void setEmail(String email) {
        this.email = email;
    }


    public void setId(int id) {
        this.id = id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdate_at(String update_at) {
        this.update_at = update_at;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLoaderId() {
        return loaderId;
    }

    public void setLoaderId(int loaderId) {
        this.loaderId = loaderId;
    }

    /**
     * Quoted fields print a null String as null inside the quotes.
     */
    @Override
    public String toString() {
        return "MailContact{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", email='" + email + '\'' +
                ", user_id=" + user_id +
                ", user_avatar='" + user_avatar + '\'' +
                ", type='" + type + '\'' +
                ", update_at='" + update_at + '\'' +
                ", login_name='" + login_name + '\'' +
                ", current_user_id=" + current_user_id +
                ", isSearch=" + isSearch +
                '}';
    }
}
