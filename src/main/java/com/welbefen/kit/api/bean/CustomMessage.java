/*
 * Holds the fields of a shareable card with no checks or copying; unset fields stay null, 0 or
 * false. Because it is Serializable it can travel as an Intent extra. App2AppBlankActivity
 * forwards whatever Serializable it finds under "CUSTOM_MESSAGE" to the chat picker.
 */
package com.welbefen.kit.api.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A link card a web page shares into a chat: title, subtitle, description, image, address, origin
 * and tags; stay keeps the page open after sharing.
 */
public class CustomMessage implements Serializable {

    /**
     * The fixed serialVersionUID means adding a field later does not make older serialized copies
     * fail to load with an InvalidClassException; the new field just keeps its default.
     */
    private static final long serialVersionUID = 1L;

    private String title;
    private String subtitle;
    private String description;
    private String img;
    private String url;
    private String origin;
    private int conversationId;
    private boolean stay;
    /**
     * Starts as an empty list, so getTags returns null only after setTags(null).
     */
    private List<Tag> tags = new ArrayList<>();

    /** A coloured label of the card. */
    public static class Tag implements Serializable {

        private static final long serialVersionUID = 1L;

        private String value;
        private String color;

        /**
         * Value and colour are set only here and have no setters, so a Tag does not change after
         * it is built.
         */
        public Tag(String value, String color) {
            this.value = value;
            this.color = color;
        }

        public String getValue() {
            return value;
        }

        public String getColor() {
            return color;
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public int getConversationId() {
        return conversationId;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public boolean isStay() {
        return stay;
    }

    public void setStay(boolean stay) {
        this.stay = stay;
    }

    public List<Tag> getTags() {
        return tags;
    }

    /**
     * Stores the caller's own list, so later changes the caller makes to it show up in this card.
     */
    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }
}
