/*
 * Stores a Serializable text node for a card. fontSize and color are strings kept as given, with
 * no parsing here, and each is null until set.
 */
package com.welbefen.kit.internal.card.node;

import java.io.Serializable;

/**
 * Plain text in a card, with its own size and colour.
 */
public class MXCardTextNode extends MXCardNode implements Serializable {

    /**
     * Fixed serial version, as in the other card nodes.
     */
    private static final long serialVersionUID = 1L;

    private String text;
    private String fontSize;
    private String color;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFontSize() {
        return fontSize;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
