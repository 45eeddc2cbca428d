/*
 * Lays out evenly spaced ticks between the thumb radius insets, draws a label above each and a
 * round thumb on the bar. While a finger is down the thumb follows it freely; on release it snaps
 * to the nearest tick, possibly animated, and the listener hears of a changed index. thumbX of -1
 * means the thumb position must be recomputed from thumbIndex at the next draw, which apply()
 * forces after the chained setters.
 */
package com.welbefen.kit.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal scale with one tick per font size and a label above each; the thumb snaps to the
 * nearest tick and reports its index. Configured with chained setters, then apply().
 */
public class FontSliderBar extends View {

    public interface OnSliderBarChangeListener {
        void onIndexChanged(FontSliderBar bar, int selectIndex);
    }

    /** One tick's label, drawn at its own text size. */
    public static class Text {
        private final String text;
        private final int textSize;
        private final FontStyle fontStyle;
        private int textColor = Color.BLACK;
        /**
         * Tells a label's own color apart from the slider's default text color.
         */
        private boolean colorSet;

        public Text(String text, int textSize, FontStyle fontStyle) {
            this.text = text;
            this.textSize = textSize;
            this.fontStyle = fontStyle;
        }

        public void setTextColorInt(int color) {
            this.textColor = color;
            this.colorSet = true;
        }

        public FontStyle getFontStyle() {
            return fontStyle;
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSliderBarChangeListener listener;
    private Text[] texts = new Text[0];
    private int scaleHeight = 20;
    private int barColor = Color.BLACK;
    private int defaultTextColor = Color.BLACK;
    private int textPadding = 40;
    private int thumbRadius = 30;
    private int thumbIndex;
    private boolean animate;
    /**
     * Pixel x of the thumb center; -1 marks it as not yet placed.
     */
    private float thumbX = -1;

    public FontSliderBar(Context context) {
        this(context, null);
    }

    public FontSliderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontSliderBar setOnSliderBarChangeListener(OnSliderBarChangeListener listener) {
        this.listener = listener;
        return this;
    }

    public FontSliderBar setTexts(Text[] texts) {
        // A null array is stored as empty, which makes drawing and touch do nothing.
        this.texts = texts == null ? new Text[0] : texts;
        return this;
    }

    public Text[] getTexts() {
        return texts;
    }

    public FontSliderBar setScaleHeight(int scaleHeight) {
        this.scaleHeight = scaleHeight;
        return this;
    }

    public FontSliderBar setBarColor(int barColor) {
        this.barColor = barColor;
        return this;
    }

    public FontSliderBar setDefaultTextColor(int color) {
        this.defaultTextColor = color;
        return this;
    }

    public FontSliderBar setTextPadding(int textPadding) {
        this.textPadding = textPadding;
        return this;
    }

    public FontSliderBar setThumbRadius(int thumbRadius) {
        this.thumbRadius = thumbRadius;
        return this;
    }

    public FontSliderBar setThumbIndex(int thumbIndex) {
        // Only stored; the thumb moves to the new index after apply() resets thumbX, and an index
        // out of range is clamped when drawn.
        this.thumbIndex = thumbIndex;
        return this;
    }

    public FontSliderBar withAnimation(boolean animate) {
        this.animate = animate;
        return this;
    }

    /** Takes the settings into use. */
    public void apply() {
        // Forces onDraw to place the thumb from thumbIndex again.
        thumbX = -1;
        requestLayout();
        invalidate();
    }

    private int maxTextSize() {
        int max = 0;
        for (Text t : texts) {
            if (t != null) {
                max = Math.max(max, t.textSize);
            }
        }
        return max;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height fits the tallest label, the gap below it and the full thumb, e.g. 0 padding, 40,
        // 40 and radius 30 give 140.
        int height = getPaddingTop() + maxTextSize() + textPadding + thumbRadius * 2 + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float left() {
        // The first tick is inset by the thumb radius so the thumb is never clipped at the edge.
        return getPaddingLeft() + thumbRadius;
    }

    private float step() {
        // The minimum of 1 avoids dividing by zero when there is one label; that label then sits
        // at the left tick.
        int n = Math.max(1, texts.length - 1);
        // E.g. width 1000, no padding, radius 30 and 5 labels: (1000 - 30 - 30) / 4 = 235, so
        // ticks at 30, 265, 500, 735, 970.
        return (getWidth() - getPaddingRight() - thumbRadius - left()) / n;
    }

    private float tickX(int index) {
        return left() + index * step();
    }

    private float barY() {
        return getHeight() - getPaddingBottom() - thumbRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (texts.length == 0) {
            return;
        }
        if (thumbX < 0) {
            // Clamps a stored index out of range, e.g. 9 with 5 labels gives the last tick.
            thumbX = tickX(Math.max(0, Math.min(texts.length - 1, thumbIndex)));
        }
        float y = barY();
        paint.setColor(barColor);
        // Bar lines are at least one pixel thick, one dp on dense screens.
        paint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
        canvas.drawLine(tickX(0), y, tickX(texts.length - 1), y, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < texts.length; i++) {
            float x = tickX(i);
            paint.setColor(barColor);
            canvas.drawLine(x, y - scaleHeight / 2f, x, y + scaleHeight / 2f, paint);
            Text t = texts[i];
            if (t != null) {
                paint.setColor(t.colorSet ? t.textColor : defaultTextColor);
                paint.setTextSize(t.textSize);
                // Labels sit above the bar, clear of the thumb, centered on their tick.
                canvas.drawText(t.text, x, y - thumbRadius - textPadding / 2f, paint);
            }
        }
        paint.setColor(Color.WHITE);
        canvas.drawCircle(thumbX, y, thumbRadius, paint);
        // The thumb is painted twice, white fill then a grey outline; the style goes back to FILL
        // so the next draw's labels are filled.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(thumbX, y, thumbRadius, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (texts.length == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // The thumb follows the finger but stays between the first and last tick.
                thumbX = Math.max(tickX(0), Math.min(tickX(texts.length - 1), event.getX()));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps to the nearest tick, e.g. thumb at 400 with the ticks above gives
                // round(370 / 235) = 2, tick 500.
                int index = Math.round((thumbX - left()) / step());
                moveTo(Math.max(0, Math.min(texts.length - 1, index)));
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(final int index) {
        float target = tickX(index);
        // Compared before thumbIndex is overwritten, so the listener only hears of real changes.
        boolean changed = index != thumbIndex;
        thumbIndex = index;
        if (animate) {
            // Slides the thumb over 150 ms; thumbIndex already holds the new value while it moves.
            ValueAnimator animator = ValueAnimator.ofFloat(thumbX, target);
            animator.setDuration(150);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    thumbX = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            thumbX = target;
            invalidate();
        }
        // The listener is told at once, not at the end of the animation.
        if (changed && listener != null) {
            listener.onIndexChanged(this, index);
        }
    }
}
