/*
 * Describes a company chat offered to the user, either filled through setters or built from a
 * local conversation by mergeConversation. The linked conversation is transient and never
 * serialized, so an instance that has been serialized and read back keeps only cid, name,
 * avatar_url and currentUserId.
 */
package com.welbefen.kit.internal.common.bean.im;

import android.content.Context;

import java.io.Serializable;

/**
 * A company-wide group chat offered to the user: its conversation id (cid), name and avatar, with
 * the local conversation once it is known.
 */
public class CorporateChat implements Serializable {

    private static final long serialVersionUID = 1L;

    private int cid;
    private String name;
    private String avatar_url;

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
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

    /**
     * Transient, so it is null after deserialization even when it was set beforehand.
     */
    public transient Conversation mConversation;

    /**
     * It has no getter or setter; mergeConversation sets it from the conversation's current user
     * id.
     */
    public int currentUserId;

    /**
     * Wraps a conversation the user already has as a corporate chat row.
     */
    public static CorporateChat mergeConversation(Context context, Conversation conversation) {
        // The conversation must not be null, since its getters are called at once. The new chat
        // copies the id, name, avatar and current user, and links back to the same conversation
        // object.
        CorporateChat chat = new CorporateChat();
        chat.cid = conversation.getConversation_id();
        chat.name = conversation.getConversation_name();
        chat.avatar_url = conversation.getAvatar_url();
        chat.currentUserId = conversation.getCurrent_user_id();
        chat.mConversation = conversation;
        return chat;
    }
}
