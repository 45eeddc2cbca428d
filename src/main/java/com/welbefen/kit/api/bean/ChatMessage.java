/*
 * A serializable message record with the ids of the message and its chat, the sender name, text,
 * creation time and a secret-chat flag, plus plain getters and setters.
 */
package com.welbefen.kit.api.bean;

import java.io.Serializable;

/**
 * A message as a notification shows it: the chat it belongs to, who sent it, its text and time.
 */
public class ChatMessage implements Serializable {

    /**
     * A fixed value, so serialized messages stay readable across builds as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private int chatID;
    private String name;
    private String content;
    /**
     * The time is stored exactly as given; no unit conversion or validation happens here.
     */
    private long createdTime;
    private boolean secretChat;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public boolean isSecretChat() {
        return secretChat;
    }

    public void setSecretChat(boolean secretChat) {
        this.secretChat = secretChat;
    }
}
