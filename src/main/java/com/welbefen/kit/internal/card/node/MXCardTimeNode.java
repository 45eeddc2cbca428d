/*
 * Time card node with a labelled start and end time held as longs, a mode, and a text colour and
 * font size kept as strings.
 */
package com.welbefen.kit.internal.card.node;

import java.io.Serializable;

public class MXCardTimeNode extends MXCardNode implements Serializable {
    private String mode;
    private String startLabel;
    /**
     * Start and end are stored separately with no check on their order, and each reads 0 until
     * set.
     */
    private long startTime;
    private String endLabel;
    private long endTime;
    private String color;
    /**
     * The font size is a String, not a number, so any parsing is left to callers.
     */
    private String fontSize;

    public String getColor() {
        return color;
    }

    public String getEndLabel() {
        return endLabel;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getFontSize() {
        return fontSize;
    }

    public String getMode() {
        return mode;
    }

    public String getStartLabel() {
        return startLabel;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setEndLabel(String endLabel) {
        this.endLabel = endLabel;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setStartLabel(String startLabel) {
        this.startLabel = startLabel;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
