// Stand-in for MPAndroidChart 2 (not served by any registry): the x axis and its labels.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class XAxis {
    public enum XAxisPosition { BOTTOM }

    XAxisPosition position = XAxisPosition.BOTTOM;
    boolean enabled = true;
    boolean drawAxisLine = true;
    boolean drawGridLines = true;
    int textColor = Color.BLACK;
    int axisLineColor = Color.GRAY;
    int spaceBetweenLabels = 4;
    int labelsToSkip;
    boolean avoidFirstLastClipping;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDrawAxisLine(boolean draw) {
        drawAxisLine = draw;
    }

    public void setDrawGridLines(boolean draw) {
        drawGridLines = draw;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public void setSpaceBetweenLabels(int characters) {
        // Stored only: this stub's chart ignores it, whereas the library uses it to work out how
        // many labels to skip.
        spaceBetweenLabels = characters;
    }

    /** Draws one label, then skips this many. */
    public void setLabelsToSkip(int count) {
        labelsToSkip = Math.max(0, count);
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
        avoidFirstLastClipping = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDrawAxisLine() {
        return drawAxisLine;
    }

    public boolean isDrawGridLines() {
        return drawGridLines;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public int getLabelsToSkip() {
        return labelsToSkip;
    }

    public boolean isAvoidFirstLastClipping() {
        return avoidFirstLastClipping;
    }
}
