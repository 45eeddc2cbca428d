/*
 * A serializable snapshot of one conversation list entry. It holds identity, title and avatar,
 * draft, pinning and order, the last message summary, the unread count, the notification switch
 * and member ids. All are plain fields with getters and setters, and nothing here keeps related
 * fields in step.
 */
package com.welbefen.kit.api.bean;

import java.io.Serializable;

/**
 * A chat of the conversation list as the kit API hands it out.
 */
public class ChatConversation implements Serializable {

    /**
     * A fixed version, so serialized conversations can be read back while the field set stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * id and chatID are independent values; setting one never changes the other.
     */
    private int id;
    private int chatID;
    private String name;
    private String avatar_url;
    private boolean multiUser;
    /**
     * The draft flag and draftText are set separately, so a conversation can report draft false
     * while still holding text, or the reverse.
     */
    private boolean draft;
    private String draftText;
    /**
     * top and display_order are likewise independent, and this class does no sorting.
     */
    private boolean top;
    private int display_order;
    /**
     * These three parts of the last message summary are each null until set.
     */
    private String last_msg_text;
    private String last_msg_att_catalog;
    private String last_msg_article_title;
    /**
     * The count is 0 until set, and no bound is enforced, so a negative value is stored as given.
     */
    private int unread_messages_count;
    private boolean notify;
    private String update_at;
    /**
     * Members are held twice, as one String and as a String array, and the two are never
     * synchronized here.
     */
    private String interlocutor_user_ids;
    private String[] user_ids;
    private String ocuID;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getChatID() {
        return chatID;
    }

    public void setChatID(int chatID) {
        this.chatID = chatID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public boolean isMultiUser() {
        return multiUser;
    }

    public void setMultiUser(boolean multiUser) {
        this.multiUser = multiUser;
    }

    public boolean isDraft() {
        return draft;
    }

    public void setDraft(boolean draft) {
        this.draft = draft;
    }

    public String getDraftText() {
        return draftText;
    }

    public void setDraftText(String draftText) {
        this.draftText = draftText;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public int getDisplay_order() {
        return display_order;
    }

    public void setDisplay_order(int display_order) {
        this.display_order = display_order;
    }

    public String getLast_msg_text() {
        return last_msg_text;
    }

    public void setLast_msg_text(String last_msg_text) {
        this.last_msg_text = last_msg_text;
    }

    public String getLast_msg_att_catalog() {
        return last_msg_att_catalog;
    }

    public void setLast_msg_att_catalog(String last_msg_att_catalog) {
        this.last_msg_att_catalog = last_msg_att_catalog;
    }

    public String getLast_msg_article_title() {
        return last_msg_article_title;
    }

    public void setLast_msg_article_title(String last_msg_article_title) {
        this.last_msg_article_title = last_msg_article_title;
    }

    public int getUnread_messages_count() {
        return unread_messages_count;
    }

    public void setUnread_messages_count(int unread_messages_count) {
        this.unread_messages_count = unread_messages_count;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public String getUpdate_at() {
        return update_at;
    }

    public void setUpdate_at(String update_at) {
        this.update_at = update_at;
    }

    public String getInterlocutor_user_ids() {
        return interlocutor_user_ids;
    }

    public void setInterlocutor_user_ids(String interlocutor_user_ids) {
        this.interlocutor_user_ids = interlocutor_user_ids;
    }

    /**
     * Returns the stored array itself, so changes made through it show up in this conversation;
     * setUser_ids likewise keeps the caller's array.
     */
    public String[] getUser_ids() {
        return user_ids;
    }

    public void setUser_ids(String[] user_ids) {
        this.user_ids = user_ids;
    }

    public String getOcuID() {
        return ocuID;
    }

    public void setOcuID(String ocuID) {
        this.ocuID = ocuID;
    }
}
