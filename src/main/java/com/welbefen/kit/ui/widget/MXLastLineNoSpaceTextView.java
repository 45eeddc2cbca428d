/*
 * Measures as a normal text view, then trims the gap that line spacing leaves below the last line,
 * so the view ends where that line's glyphs end. Nothing changes while there is no layout or no
 * lines yet.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view whose line spacing stays between lines: the extra space after the last line is
 * taken off its height, so rows of such views line up as the spacing says.
 */
public class MXLastLineNoSpaceTextView extends AppCompatTextView {

    public MXLastLineNoSpaceTextView(Context context) {
        super(context);
    }

    public MXLastLineNoSpaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MXLastLineNoSpaceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Layout layout = getLayout();
        if (layout == null || layout.getLineCount() == 0) {
            return;
        }
        int last = layout.getLineCount() - 1;
        // The bottom of the last line's glyphs is its baseline plus the paint's descent. Example:
        // baseline 40 and descent 8 give 48, so a line bottom of 54 leaves 6 px to cut from the
        // measured height.
        int textBottom = layout.getLineBaseline(last) + getPaint().getFontMetricsInt().descent;
        int extra = layout.getLineBottom(last) - textBottom;
        if (extra > 0) {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() - extra);
        }
    }
}
