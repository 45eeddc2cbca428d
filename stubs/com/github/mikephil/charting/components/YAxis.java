// Stand-in for MPAndroidChart 2 (not served by any registry): a y axis with its top value and reference lines.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class YAxis {
    /**
     * These drawing settings are stored only, since this stub's chart draws no y-axis labels, grid
     * or line, unlike the library's chart.
     */
    boolean drawLabels = true;
    boolean drawGridLines = true;
    boolean drawAxisLine = true;
    int textColor = Color.BLACK;
    float axisMaxValue = Float.NaN;
    final List<LimitLine> limitLines = new ArrayList<>();
    boolean drawLimitLinesBehindData;

    public void setDrawLabels(boolean draw) {
        drawLabels = draw;
    }

    public void setDrawGridLines(boolean draw) {
        drawGridLines = draw;
    }

    public void setDrawAxisLine(boolean draw) {
        drawAxisLine = draw;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setAxisMaxValue(float max) {
        axisMaxValue = max;
    }

    public void resetAxisMaxValue() {
        axisMaxValue = Float.NaN;
    }

    public void addLimitLine(LimitLine line) {
        limitLines.add(line);
    }

    public void setDrawLimitLinesBehindData(boolean behind) {
        drawLimitLinesBehindData = behind;
    }

    public boolean isDrawLabels() {
        return drawLabels;
    }

    public boolean isDrawGridLines() {
        return drawGridLines;
    }

    public boolean isDrawAxisLine() {
        return drawAxisLine;
    }

    public int getTextColor() {
        return textColor;
    }

    /** The top value set for this axis, NaN when none is set. */
    public float getAxisMaxValue() {
        return axisMaxValue;
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }

    public boolean isDrawLimitLinesBehindData() {
        return drawLimitLinesBehindData;
    }
}
