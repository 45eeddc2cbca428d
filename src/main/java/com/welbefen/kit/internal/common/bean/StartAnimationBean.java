/*
 * Holds the start-animation offer as four plain fields: an int id, the content and link strings,
 * and an int frequency.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * The start animation the server offers: id, content, link and how often it is shown.
 */
public class StartAnimationBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int animationId;
    private String content;
    private String link;
    /**
     * Stored as a bare int with no unit or range check, and its default of 0 is kept as is.
     */
    private int frequency;

    public int getAnimationId() {
        return animationId;
    }

    public void setAnimationId(int animationId) {
        this.animationId = animationId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }
}
