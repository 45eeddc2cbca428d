/*
 * Fills a chart marker's text view with the highlighted entry's value, shown as a whole number.
 */
package com.welbefen.kit.health.view;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.welbefen.kit.R;

/**
 * Shows the steps of the point selected on the step chart.
 */
public class CustomMarkerView extends MarkerView {

    private final TextView content;

    public CustomMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        content = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The cast drops any fraction, so 1234.9 shows as 1234. tvContent must exist in the layout
        // given to the constructor, or content is null.
        content.setText(String.valueOf((int) e.getVal()));
    }
}
