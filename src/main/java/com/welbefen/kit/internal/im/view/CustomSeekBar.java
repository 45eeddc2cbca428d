/*
 * Draws a seek bar whose track is painted as seven equal coloured bands, and reports the colour
 * under the thumb when the user lifts their finger. Every constructor runs initSegments, which
 * turns the weights into ViewValues entries (percent of width plus colour resource) and registers
 * the view as its own change listener. onDraw paints the bands across the middle third of the
 * height and then lets the base class draw on top. onProgressChanged swaps the thumb drawable and
 * onStopTrackingTouch resolves a colour for the ColorSeekListener; both use the same fixed
 * progress ranges in steps of 10, which do not read the weights.
 */
package com.welbefen.kit.internal.im.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.welbefen.kit.R;

import java.util.ArrayList;

public class CustomSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    /**
     * Divisor that turns each weight into a percent; with all seven weights at 10 it equals their
     * sum, so the percents add up to 100.
     */
    private float totalWeight = 70f;

    /**
     * Band weights in left-to-right drawing order, matching the order initSegments adds them.
     */
    private float whiteWeight = 10f;
    private float blackWeight = 10f;
    private float redWeight = 10f;
    private float yellowWeight = 10f;
    private float greenWeight = 10f;
    private float blueWeight = 10f;
    private float violetWeight = 10f;

    private ColorSeekListener colorSeekListener;

    /**
     * Bands drawn by onDraw, in order; onDraw reads its size, so it must not be null once drawing
     * starts.
     */
    private ArrayList<ViewValues> segments;
    private ViewValues currentSegment;
    /**
     * Kept so onStopTrackingTouch can resolve colour resources.
     */
    private Context context;

    public CustomSeekBar(Context context) {
        super(context);

        initSegments(context);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initSegments(context);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initSegments(context);
    }

    /**
     * 初始化颜色可选择进度条颜色
     *
     * @param context
     */
    private void initSegments(Context context) {

        this.context = context;
        ArrayList<ViewValues> segments = new ArrayList<>();

        currentSegment = new ViewValues();
        // Example: 10 / 70 * 100 gives about 14.29, so each band takes about a seventh of the
        // width.
        currentSegment.percent = whiteWeight / totalWeight * 100;
        currentSegment.colorRes = R.color.colorpicker_white;
        segments.add(currentSegment);

        currentSegment = new ViewValues();
        currentSegment.percent = blackWeight / totalWeight * 100;
        currentSegment.colorRes = R.color.colorpicker_black;
        segments.add(currentSegment);

        currentSegment = new ViewValues();
        currentSegment.percent = redWeight / totalWeight * 100;
        currentSegment.colorRes = R.color.colorpicker_red;
        segments.add(currentSegment);

        currentSegment = new ViewValues();
        currentSegment.percent = yellowWeight / totalWeight * 100;
        currentSegment.colorRes = R.color.colorpicker_yellow;
        segments.add(currentSegment);

        currentSegment = new ViewValues();
        currentSegment.percent = greenWeight / totalWeight * 100;
        currentSegment.colorRes = R.color.colorpicker_green;
        segments.add(currentSegment);

        currentSegment = new ViewValues();
        currentSegment.percent = blueWeight / totalWeight * 100;
        currentSegment.colorRes = R.color.colorpicker_blue;
        segments.add(currentSegment);

        currentSegment = new ViewValues();
        currentSegment.percent = violetWeight / totalWeight * 100;
        currentSegment.colorRes = R.color.colorpicker_violet;
        segments.add(currentSegment);

        setSegments(segments);

        // SeekBar keeps a single change listener, so a later setOnSeekBarChangeListener call from
        // outside replaces this one and stops both the thumb swaps and the colour callback.
        setOnSeekBarChangeListener(this);
    }

    /**
     * Only replaces the list; nothing here triggers a redraw, so the new bands appear on the next
     * draw pass.
     */
    public void setSegments(ArrayList<ViewValues> segments) {
        this.segments = segments;
    }

    public ColorSeekListener getOnColorSeekListener() {
        return colorSeekListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // With an empty list nothing is drawn at all, not even the base seek bar, because
        // super.onDraw sits inside this branch.
        if (segments.size() > 0) {
            int max = getWidth();
            int measureHeight = getHeight();
            int thumboffset = getThumbOffset();
            int offset = 0;

            for (int i = 0; i < segments.size(); i++) {

                ViewValues data = segments.get(i);
                Paint paint = new Paint();
                paint.setColor(getResources().getColor(data.colorRes));

                int left = offset;
                // Band widths are truncated to whole pixels and accumulated. Example: width 1000
                // gives 142 per band, so the seventh band would end at 994.
                offset += (int) (max * data.percent / 100);

                // Stretches the last band to the full width so truncation leaves no unpainted gap;
                // in the width 1000 example it ends at 1000 instead of 994.
                if(i == (segments.size() - 1) && offset != max){
                    offset = max;
                }

                //@param l The X coordinate of the left side of the rectangle
                //@param t The Y coordinate of the top of the rectangle
                //@param r The X coordinate of the right side of the rectangle
                //@param b The Y coordinate of the bottom of the rectangle

                Rect segmentRect = new Rect();

                // Bands cover the middle third of the height; for a height of 90 they run from y
                // 30 to y 60.
                segmentRect.set(left,
                        measureHeight / 3,
                        offset,
                        measureHeight * 2 / 3);

                canvas.drawRect(segmentRect, paint);
            }
            // Drawn after the bands so the base track and thumb appear on top of them.
            super.onDraw(canvas);
        }
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
                                          int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

        // Progress 0–9 is white, 10–19 black, 20–29 red, 30–39 yellow, 40–49 green, 50–59 blue,
        // and any other value violet. These ranges line up with the seven drawn bands only when
        // the bar's max is 70; with a larger max, everything from 60 upward shows violet.
        if (seekBar.getProgress() >= 0 && seekBar.getProgress() < 10) {
            seekBar.setThumb(getResources().getDrawable(R.drawable.colorpicker_thumb_white));
        } else if (seekBar.getProgress() >= 10 && seekBar.getProgress() < 20) {
            seekBar.setThumb(getResources().getDrawable(R.drawable.colorpicker_thumb_black));
        } else if (seekBar.getProgress() >= 20 && seekBar.getProgress() < 30) {
            seekBar.setThumb(getResources().getDrawable(R.drawable.colorpicker_thumb_red));
        } else if (seekBar.getProgress() >= 30 && seekBar.getProgress() < 40) {
            seekBar.setThumb(getResources().getDrawable(R.drawable.colorpicker_thumb_yellow));
        } else if (seekBar.getProgress() >= 40 && seekBar.getProgress() < 50) {
            seekBar.setThumb(getResources().getDrawable(R.drawable.colorpicker_thumb_green));
        } else if (seekBar.getProgress() >= 50 && seekBar.getProgress() < 60) {
            seekBar.setThumb(getResources().getDrawable(R.drawable.colorpicker_thumb_blue));
        } else {
            seekBar.setThumb(getResources().getDrawable(R.drawable.colorpicker_thumb_voilet));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Same ranges as onProgressChanged, resolved to a colour int; this runs only when a touch
        // drag ends, so setting the progress in code never notifies the listener.
        int selectColor;
        if (seekBar.getProgress() >= 0 && seekBar.getProgress() < 10) {
            selectColor = context.getResources().getColor(R.color.colorpicker_white);
        } else if (seekBar.getProgress() >= 10 && seekBar.getProgress() < 20) {
            selectColor = context.getResources().getColor(R.color.colorpicker_black);
        } else if (seekBar.getProgress() >= 20 && seekBar.getProgress() < 30) {
            selectColor = context.getResources().getColor(R.color.colorpicker_red);
        } else if (seekBar.getProgress() >= 30 && seekBar.getProgress() < 40) {
            selectColor = context.getResources().getColor(R.color.colorpicker_yellow);
        } else if (seekBar.getProgress() >= 40 && seekBar.getProgress() < 50) {
            selectColor = context.getResources().getColor(R.color.colorpicker_green);
        } else if (seekBar.getProgress() >= 50 && seekBar.getProgress() < 60) {
            selectColor = context.getResources().getColor(R.color.colorpicker_blue);
        } else {
            selectColor = context.getResources().getColor(R.color.colorpicker_violet);
        }

        // No listener set means the selection is silently dropped.
        if(colorSeekListener != null){
            colorSeekListener.onColorSelected(selectColor);
        }
    }


    public void setOnColorSeekListener(ColorSeekListener colorSeekListener) {
        this.colorSeekListener = colorSeekListener;
    }

    /**
     * Receives the resolved colour int, not the resource id.
     */
    public interface ColorSeekListener {
        void onColorSelected(int selectColor);
    }
}
