/*
 * Carries a card button's settings as a Serializable subclass of MXCardNode. It only stores them,
 * and the styling values stay strings exactly as given.
 */
package com.welbefen.kit.internal.card.node;

import java.io.Serializable;

/**
 * A card button: its label and look; a url opens a page, else the tap is sent as an interaction.
 */
public class MXCardButtonNode extends MXCardNode implements Serializable {

    /**
     * Fixed, so serialized buttons can still be read back after compatible field changes; changing
     * a field's type breaks reading of older data.
     */
    private static final long serialVersionUID = 1L;

    private String label;
    private String url;
    private String icon;
    /**
     * A plain boolean, so a node that never sets it is enabled.
     */
    private boolean disabled;
    private String fontSize;
    private String color;
    /**
     * A free string; this class gives it no fixed set of values.
     */
    private String status;
    private String bgColor;
    private String borderColor;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }
}
