// Stand-in for MPAndroidChart 2 (not served by any registry): a plain View that draws the line series, the x labels and the reference lines, and reports taps on points.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private String noDataText = "No chart data available.";
    /**
     * Null by default, so no description is drawn until one is set, whereas the library's chart
     * shows a default description text.
     */
    private String description;
    private String noDataTextDescription;
    private boolean drawBorders;
    private boolean drawGridBackground = true;
    private int gridBackgroundColor = Color.rgb(240, 240, 240);
    private boolean touchEnabled = true;
    /**
     * These flags and the scale and pinch-zoom ones are stored only; this stub never drags, scales
     * or zooms, unlike the library's chart.
     */
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private MarkerView markerView;
    private OnChartValueSelectedListener selectedListener;
    private Highlight highlight;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    /** Top of the value range: the highest value, raised to an axis top when one is set higher. */
    public float getYChartMax() {
        // The library uses a set axis top as the exact top and otherwise adds space above the
        // data; this stub takes the larger of the data and any set top, with no added space, so
        // data up to 120 with a top of 100 still reaches the edge at 120.
        float max = data == null ? 0f : data.getYMax();
        if (!Float.isNaN(axisLeft.getAxisMaxValue())) {
            max = Math.max(max, axisLeft.getAxisMaxValue());
        }
        if (!Float.isNaN(axisRight.getAxisMaxValue())) {
            max = Math.max(max, axisRight.getAxisMaxValue());
        }
        return max;
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setDescription(String desc) {
        description = desc;
    }

    public void setNoDataTextDescription(String text) {
        noDataTextDescription = text;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setMarkerView(MarkerView view) {
        markerView = view;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectedListener = listener;
    }

    private boolean hasData() {
        return data != null && data.getXValCount() > 0 && !data.getDataSets().isEmpty();
    }

    private float textPx(float sp) {
        return sp * getResources().getDisplayMetrics().scaledDensity;
    }

    private float left() {
        return getPaddingLeft() + textPx(4);
    }

    private float right() {
        return getWidth() - getPaddingRight() - textPx(4);
    }

    private float top() {
        return getPaddingTop() + textPx(8);
    }

    private float bottom() {
        float labels = xAxis.isEnabled() ? textPx(16) : 0;
        return getHeight() - getPaddingBottom() - labels;
    }

    private float xFor(int xIndex) {
        int count = data.getXValCount();
        if (count <= 1) {
            return (left() + right()) / 2f;
        }
        return left() + (right() - left()) * xIndex / (count - 1);
    }

    private float yFor(float value) {
        float max = getYChartMax();
        if (max <= 0) {
            return bottom();
        }
        return bottom() - (bottom() - top()) * value / max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasData()) {
            String text = noDataText != null ? noDataText : noDataTextDescription;
            if (text != null) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.rgb(247, 189, 51));
                paint.setTextSize(textPx(12));
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(text, getWidth() / 2f, getHeight() / 2f, paint);
            }
            return;
        }
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(left(), top(), right(), bottom(), paint);
        }
        if (axisRight.isDrawLimitLinesBehindData()) {
            drawLimitLines(canvas);
        }
        for (ILineDataSet set : data.getDataSets()) {
            if (set instanceof LineDataSet) {
                drawSet(canvas, (LineDataSet) set);
            }
        }
        if (!axisRight.isDrawLimitLinesBehindData()) {
            drawLimitLines(canvas);
        }
        // Unlike the library, no y-axis labels, y-axis line or grid lines are drawn here, only the
        // x axis line and its labels.
        drawXAxis(canvas);
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1f);
            paint.setColor(Color.BLACK);
            canvas.drawRect(left(), top(), right(), bottom(), paint);
        }
        if (description != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            paint.setTextSize(textPx(9));
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, right(), bottom() - textPx(4), paint);
        }
        drawLegend(canvas);
        drawMarker(canvas);
    }

    private void drawSet(Canvas canvas, LineDataSet set) {
        List<Entry> entries = set.getEntries();
        if (entries.isEmpty()) {
            return;
        }
        Path line = new Path();
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            if (i == 0) {
                line.moveTo(xFor(e.getXIndex()), yFor(e.getVal()));
            } else {
                line.lineTo(xFor(e.getXIndex()), yFor(e.getVal()));
            }
        }
        if (set.isDrawFilled()) {
            Path fill = new Path(line);
            fill.lineTo(xFor(entries.get(entries.size() - 1).getXIndex()), bottom());
            fill.lineTo(xFor(entries.get(0).getXIndex()), bottom());
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getFillColor());
            paint.setAlpha(85);
            canvas.drawPath(fill, paint);
            paint.setAlpha(255);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
        paint.setColor(set.getColor());
        canvas.drawPath(line, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(set.getCircleColor());
        float radius = set.getCircleSize() * getResources().getDisplayMetrics().density;
        for (Entry e : entries) {
            canvas.drawCircle(xFor(e.getXIndex()), yFor(e.getVal()), radius, paint);
        }
        if (data.isDrawValues()) {
            paint.setColor(set.getValueTextColor());
            paint.setTextSize(textPx(9));
            paint.setTextAlign(Paint.Align.CENTER);
            for (Entry e : entries) {
                canvas.drawText(String.valueOf((int) e.getVal()), xFor(e.getXIndex()), yFor(e.getVal()) - radius - textPx(2), paint);
            }
        }
    }

    private void drawLimitLines(Canvas canvas) {
        // Only the right axis's reference lines are drawn, all scaled to the shared top; the
        // library also draws the left axis's lines, each against its own axis.
        for (LimitLine limit : axisRight.getLimitLines()) {
            float y = yFor(limit.getLimit());
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1f);
            paint.setColor(limit.getLineColor());
            paint.setPathEffect(limit.getDashPathEffect());
            Path path = new Path();
            path.moveTo(left(), y);
            path.lineTo(right(), y);
            canvas.drawPath(path, paint);
            paint.setPathEffect(null);
            if (limit.getLabel() != null) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(limit.getTextColor());
                paint.setTextSize(textPx(limit.getTextSize()));
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(limit.getLabel(), right(), y - textPx(2), paint);
            }
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled()) {
            return;
        }
        if (xAxis.isDrawAxisLine()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1f);
            paint.setColor(xAxis.getAxisLineColor());
            canvas.drawLine(left(), bottom(), right(), bottom(), paint);
        }
        List<String> labels = data.getXVals();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(xAxis.getTextColor());
        paint.setTextSize(textPx(10));
        // Only a set skip count thins the labels here, e.g. a skip of 2 draws labels 0, 3 and 6;
        // the library also derives a skip from the space between labels.
        int step = xAxis.getLabelsToSkip() + 1;
        for (int i = 0; i < labels.size(); i += step) {
            if (xAxis.isAvoidFirstLastClipping() && i == 0) {
                paint.setTextAlign(Paint.Align.LEFT);
            } else if (xAxis.isAvoidFirstLastClipping() && i == labels.size() - 1) {
                paint.setTextAlign(Paint.Align.RIGHT);
            } else {
                paint.setTextAlign(Paint.Align.CENTER);
            }
            canvas.drawText(labels.get(i), xFor(i), bottom() + textPx(13), paint);
        }
    }

    private void drawLegend(Canvas canvas) {
        if (!legend.isEnabled()) {
            return;
        }
        float x = left();
        float y = getHeight() - getPaddingBottom() - textPx(2);
        float form = textPx(legend.getFormSize());
        paint.setTextSize(textPx(9));
        paint.setTextAlign(Paint.Align.LEFT);
        for (ILineDataSet set : data.getDataSets()) {
            if (!(set instanceof LineDataSet) || ((LineDataSet) set).getLabel() == null) {
                continue;
            }
            LineDataSet lineSet = (LineDataSet) set;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(lineSet.getColor());
            canvas.drawRect(x, y - form, x + form, y, paint);
            x += form + textPx(3);
            paint.setColor(legend.getTextColor());
            canvas.drawText(lineSet.getLabel(), x, y, paint);
            x += paint.measureText(lineSet.getLabel()) + textPx(8);
        }
    }

    private void drawMarker(Canvas canvas) {
        if (markerView == null || highlight == null) {
            return;
        }
        ILineDataSet set = data.getDataSetByIndex(highlight.getDataSetIndex());
        float value = set == null ? Float.NaN : set.getYValForXIndex(highlight.getXIndex());
        if (Float.isNaN(value)) {
            return;
        }
        markerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
        canvas.save();
        // Centred over the point with its bottom edge on it, where the library places the marker
        // by the offsets the marker itself reports.
        canvas.translate(xFor(highlight.getXIndex()) - markerView.getWidth() / 2f, yFor(value) - markerView.getHeight());
        markerView.draw(canvas);
        canvas.restore();
    }

    /** A tap selects the point nearest to it along x; a tap on an empty chart selects nothing. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        if (!hasData()) {
            highlight = null;
            if (selectedListener != null) {
                selectedListener.onNothingSelected();
            }
            return true;
        }
        int count = data.getXValCount();
        int xIndex = count <= 1 ? 0 : Math.round((event.getX() - left()) * (count - 1) / (right() - left()));
        xIndex = Math.max(0, Math.min(count - 1, xIndex));
        // Only the first series is searched for the tapped point, while the library's chart can
        // select a point of any series.
        ILineDataSet set = data.getDataSetByIndex(0);
        Entry selected = null;
        if (set instanceof LineDataSet && ((LineDataSet) set).isHighlightEnabled()) {
            for (Entry e : ((LineDataSet) set).getEntries()) {
                if (e.getXIndex() == xIndex) {
                    selected = e;
                }
            }
        }
        if (selected == null) {
            highlight = null;
            if (selectedListener != null) {
                selectedListener.onNothingSelected();
            }
        } else {
            highlight = new Highlight(xIndex, 0);
            if (markerView != null) {
                markerView.refreshContent(selected, highlight);
            }
            if (selectedListener != null) {
                selectedListener.onValueSelected(selected, 0, highlight);
            }
        }
        invalidate();
        return true;
    }
}
