// Stand-in for MPAndroidChart 2 (not served by any registry): the legend of the series.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class Legend {
    /**
     * Only SQUARE is defined in this stub; MPAndroidChart's LegendForm also has CIRCLE and LINE.
     */
    public enum LegendForm { SQUARE }

    boolean enabled = true;
    LegendForm form = LegendForm.SQUARE;
    float formSize = 8f;
    int textColor = Color.BLACK;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void setFormSize(float size) {
        formSize = size;
    }

    public float getFormSize() {
        return formSize;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }
}
