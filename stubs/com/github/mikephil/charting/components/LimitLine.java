// Stand-in for MPAndroidChart 2 (not served by any registry): a horizontal reference line with a label.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

public class LimitLine {
    public enum LimitLabelPosition { RIGHT_TOP }

    final float limit;
    final String label;
    DashPathEffect dash;
    float textSize = 10f;
    int textColor = Color.BLACK;
    int lineColor = Color.RED;
    LimitLabelPosition labelPosition = LimitLabelPosition.RIGHT_TOP;

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dash = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public void setTextSize(float size) {
        // Kept as given here, while the library clamps a text size to between 6 and 24.
        textSize = size;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setLineColor(int color) {
        lineColor = color;
    }

    public void setLabelPosition(LimitLabelPosition position) {
        labelPosition = position;
    }

    public float getLimit() {
        return limit;
    }

    public String getLabel() {
        return label;
    }

    public DashPathEffect getDashPathEffect() {
        return dash;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getLineColor() {
        return lineColor;
    }
}
