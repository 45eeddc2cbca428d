/*
 * Builds a vertical tab view in code, with a white, centered title above a colored bar.
 * setSelected shows or hides the bar and dims the title while the tab is unselected.
 */
package com.welbefen.kit.meetkit.xylink.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tab: its title over a short line that shows while the tab is the selected one.
 */
public class IndicatorTab extends LinearLayout {

    private final TextView title;
    private final View indicator;

    public IndicatorTab(Context context) {
        this(context, null);
    }

    public IndicatorTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // This is 8 density-independent pixels, rounded; e.g. a density of 2.75 gives 22 px, which
        // then sizes both the padding and the bar.
        int pad = Math.round(8 * getResources().getDisplayMetrics().density);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setPadding(pad, pad, pad, pad / 2);
        title.setTextColor(Color.WHITE);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        indicator = new View(context);
        indicator.setBackgroundColor(Color.parseColor("#2081bf"));
        // The bar is three paddings wide and a quarter of a padding tall, with a floor of 1 px so
        // it never collapses on low densities.
        addView(indicator, new LayoutParams(pad * 3, Math.max(1, pad / 4)));
        setSelected(false);
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public CharSequence getTitle() {
        return title.getText();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // INVISIBLE rather than GONE keeps the bar's space, so the tab's height stays the same
        // whether it is selected or not.
        indicator.setVisibility(selected ? VISIBLE : INVISIBLE);
        title.setAlpha(selected ? 1f : 0.6f);
    }
}
