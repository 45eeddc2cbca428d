// Stand-in for MPAndroidChart 2 (not served by any registry): a line series with its drawing style.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {
    final List<Entry> entries;
    final String label;
    float lineWidth = 1f;
    float circleSize = 4f;
    int color = Color.rgb(140, 234, 255);
    int circleColor = Color.rgb(140, 234, 255);
    int valueTextColor = Color.BLACK;
    boolean highlightEnabled = true;
    int highLightColor = Color.rgb(255, 187, 115);
    boolean drawFilled;
    int fillColor = Color.rgb(140, 234, 255);

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries == null ? new ArrayList<Entry>() : entries;
        this.label = label;
    }

    @Override
    public float getYValForXIndex(int xIndex) {
        // Linear scan returning the first entry with this index, so order doesn't matter; the
        // library binary-searches entries sorted by x index.
        for (Entry e : entries) {
            if (e.getXIndex() == xIndex) {
                return e.getVal();
            }
        }
        return Float.NaN;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public int getColor() {
        return color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public float getCircleSize() {
        return circleSize;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    public int getHighLightColor() {
        return highLightColor;
    }

    public boolean isDrawFilled() {
        return drawFilled;
    }

    public int getFillColor() {
        return fillColor;
    }

    /**
     * Kept as given; the library clamps the width to 0.2..10 and converts it from dp to pixels.
     */
    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setCircleSize(float size) {
        circleSize = size;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }
}
