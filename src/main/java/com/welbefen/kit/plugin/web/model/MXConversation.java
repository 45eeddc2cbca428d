/*
 * Data holder for one conversation exchanged with web pages, read and written by Gson through its
 * fields rather than its accessors. Field names with underscores match the JSON keys directly,
 * while chatID is bound to "id". The @Expose marks matter only when the Gson instance is built to
 * skip unmarked fields; in that mode only id, type, name, avatar_url and persons are read or
 * written.
 */
package com.welbefen.kit.plugin.web.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MXConversation {

    private String last_msg_article_title;
    /**
     * Boolean fields read as false and int fields as 0 when the JSON lacks their keys.
     */
    private boolean multiUser;
    private String last_msg_att_catalog;
    private MXPerson administrator;
    /**
     * The class has an implicit no-arg constructor, so Gson runs the initializer and chatID stays
     * -999 when the JSON has no "id" key.
     */
    @SerializedName("id")
    @Expose(serialize = true, deserialize = true)
    private int chatID = -999;
    @Expose(serialize = true, deserialize = true)
    private String type;
    @Expose(serialize = true, deserialize = true)
    private String name;
    @Expose(serialize = true, deserialize = true)
    private String avatar_url;
    private String last_msg_text;
    private int unread_messages_count;
    /**
     * Held as one String, not as a list of ids.
     */
    private String interlocutor_user_ids;
    private boolean notify;
    /**
     * Kept as raw text; no date parsing happens in this class.
     */
    private String update_at;
    private boolean top;
    @Expose(serialize = true, deserialize = true)
    private List<MXPerson> persons;
    /**
     * Gson keys this field by its name, "isDraft", whatever the accessors are called.
     */
    private boolean isDraft;
    private String draftText;
    private String ocuID;
    private int display_order;

    public MXPerson getAdministrator() {
        return administrator;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public int getChatID() {
        return chatID;
    }

    public int getDisplay_order() {
        return display_order;
    }

    public String getDraftText() {
        return draftText;
    }

    public String getInterlocutor_user_ids() {
        return interlocutor_user_ids;
    }

    public String getLast_msg_article_title() {
        return last_msg_article_title;
    }

    public String getLast_msg_att_catalog() {
        return last_msg_att_catalog;
    }

    public String getLast_msg_text() {
        return last_msg_text;
    }

    public String getName() {
        return name;
    }

    public String getOcuID() {
        return ocuID;
    }

    public List<MXPerson> getPersons() {
        return persons;
    }

    public String getType() {
        return type;
    }

    public int getUnread_messages_count() {
        return unread_messages_count;
    }

    public String getUpdate_at() {
        return update_at;
    }

    public boolean isDraft() {
        return isDraft;
    }

    public boolean isMultiUser() {
        return multiUser;
    }

    public boolean isNotify() {
        return notify;
    }

    public boolean isTop() {
        return top;
    }

    public void setAdministrator(MXPerson administrator) {
        this.administrator = administrator;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public void setChatID(int chatID) {
        this.chatID = chatID;
    }

    public void setDisplay_order(int display_order) {
        this.display_order = display_order;
    }

    public void setDraft(boolean draft) {
        isDraft = draft;
    }

    public void setDraftText(String draftText) {
        this.draftText = draftText;
    }

    public void setInterlocutor_user_ids(String interlocutor_user_ids) {
        this.interlocutor_user_ids = interlocutor_user_ids;
    }

    public void setLast_msg_article_title(String last_msg_article_title) {
        this.last_msg_article_title = last_msg_article_title;
    }

    public void setLast_msg_att_catalog(String last_msg_att_catalog) {
        this.last_msg_att_catalog = last_msg_att_catalog;
    }

    public void setLast_msg_text(String last_msg_text) {
        this.last_msg_text = last_msg_text;
    }

    public void setMultiUser(boolean multiUser) {
        this.multiUser = multiUser;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public void setOcuID(String ocuID) {
        this.ocuID = ocuID;
    }

    public void setPersons(List<MXPerson> persons) {
        this.persons = persons;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnread_messages_count(int unread_messages_count) {
        this.unread_messages_count = unread_messages_count;
    }

    public void setUpdate_at(String update_at) {
        this.update_at = update_at;
    }
}
