/*
 * Draws an avatar bitmap followed by the span's text as one replacement unit inside a line.
 * getSize runs first: it stretches the line metrics to the avatar height, records in overflows
 * whether the text is taller than the avatar, and returns avatar width plus text width. draw reads
 * that flag to either center the avatar in the line or pin it to the top, and writes the text to
 * its right using the paint settings getSize measured with.
 */
package com.welbefen.kit.internal.markdown;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.util.TypedValue;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.internal.common.util.BitmapUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import unnamed.PersonCacheManager;

public class AvatarSpan extends ReplacementSpan {

    public static final int ALIGN_BOTTOM = 0;

    public static final int ALIGN_CENTER = 1;

    public static final int ALIGN_TOP = 2;

    @Retention(RetentionPolicy.SOURCE)
    @interface AvatarAlignment {
    }

    /**
     * Baseline that centers the text vertically between top and bottom.
     */
    private static float calcTextBaseline(int top, int bottom, @NonNull Paint paint) {
        // Example: top 0, bottom 110, ascent -40 and descent 10 give 55 minus (-15 + 0.5), which
        // is 69.5, truncated to 69 by the int cast; the text's visual middle lands on the box's
        // middle.
        return (int) (top + (bottom - top) / 2 - ((paint.descent() + paint.ascent()) / 2.0f + 0.5f));
    }

    private final io.noties.markwon.core.MarkwonTheme markwon;
    private final int avatarSize;
    private final int fontSize;
    private final String avatarUrl;
    /**
     * Written by getSize and read by draw, so draw uses whatever the last measurement of this
     * instance produced.
     */
    private boolean overflows;
    private final boolean rounded;
    private int color;
    private boolean bold;
    private boolean italic;

    /**
     * The avatar size is in pixels and is derived directly from fontSize: 15 gives 80 and 18 gives
     * 110, while any fontSize below 7 gives zero or a negative size.
     */
    public AvatarSpan(@NonNull io.noties.markwon.core.MarkwonTheme markwon, String avatarUrl, int fontSize, int color, boolean bold, boolean italic, boolean rounded) {
        this.markwon = markwon;
        this.avatarUrl = avatarUrl;
        this.fontSize = fontSize;
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        // avatar edge length grows with the font size
        this.avatarSize = (fontSize - 15) * 10 + 80;
        this.rounded = rounded;
    }

    @Override
    public void draw(@NonNull Canvas canvas,
                     CharSequence text, @IntRange(from = 0L) final int start, @IntRange(from = 0L) int end,
                     float x, final int top, final int y, final int bottom,
                     @NonNull Paint paint) {

        int saveCount = canvas.save();

        String spanText = text.toString().substring(start, end);


        // The paint is reset to the same size, color and typeface that getSize measured with, so
        // the drawn text fits the width reserved for it.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this.fontSize, Resources.getSystem().getDisplayMetrics()));
        paint.setColor(color);
        if (this.bold && this.italic) {
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC));
        } else if (this.bold) {
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        } else if (this.italic) {
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));
        } else {
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        }
        if (overflows) {
            try {
                // Box centered in the line: with top 0, bottom 120 and an 80px avatar, the box
                // spans 20 to 100.
                int realY = top + (bottom - top) / 2 - avatarSize / 2;
                Bitmap bitmap = PersonCacheManager.getInstance().getBitmap(avatarUrl);
                if (bitmap != null) {
                    // With no cached bitmap for avatarUrl, nothing is drawn here, but the text
                    // still starts avatarSize to the right, leaving a blank gap.
                    canvas.drawBitmap(BitmapUtils.toRoundCorner(bitmap, WindowUtils.dip2px(ContextProvider.getContext(), 4f), 15), null, new Rect((int) x, realY, (int) (x + avatarSize), realY + avatarSize), paint);
                }
                // A span whose text is a single space draws only the avatar, matching getSize,
                // which returns just avatarSize in that case.
                if (!TextUtils.equals(spanText, " ")) {
                    canvas.drawText(spanText, x + avatarSize, calcTextBaseline(realY, realY + avatarSize, paint), paint);
                }
            } finally {
                canvas.restoreToCount(saveCount);
            }
        } else {
            try {
                Bitmap bitmap = PersonCacheManager.getInstance().getBitmap(avatarUrl);
                if (bitmap != null) {
                    canvas.drawBitmap(BitmapUtils.toRoundCorner(bitmap, WindowUtils.dip2px(ContextProvider.getContext(), 4f), 15), null, new Rect((int) x, top, (int) (x + avatarSize), top + avatarSize), paint);
                }
                if (!TextUtils.equals(spanText, " ")) {
                    canvas.drawText(spanText, x + avatarSize, calcTextBaseline(top, top + avatarSize, paint), paint);
                }
            } finally {
                canvas.restoreToCount(saveCount);
            }
        }

    }

    @Override
    public int getSize(@NonNull Paint paint,
                       CharSequence text, @IntRange(from = 0L) int start, @IntRange(from = 0L) int end,
                       @Nullable Paint.FontMetricsInt fm) {
        if (null != fm) {

            int avatarTop = fm.ascent;
            int avatarBottom = fm.descent;
            // Half the difference of the ascent and descent magnitudes: ascent -40 and descent 10
            // give 40 - 25 = 15.
            int top = Math.abs(avatarTop) - (Math.abs(avatarTop) + Math.abs(avatarBottom)) / 2;
            // Example: an ascent of -50 with an 80px avatar gives 100 > 80, so overflows becomes
            // true and draw centers the avatar.
            overflows = (Math.abs(avatarTop) + Math.abs(avatarTop)) > avatarSize;
            // center the avatar height around the line's text
            fm.descent = avatarSize / 2 - top;
            // Continuing the example with an 80px avatar, descent and bottom become 25 and ascent
            // and top become -55, so the line is exactly avatarSize tall.
            fm.bottom = avatarSize / 2 - top;
            fm.ascent = -(avatarSize / 2 + top);
            fm.top = -(avatarSize / 2 + top);
        }

        // Only this span's own characters, from start to end, are checked.
        if (TextUtils.equals(text.toString().substring(start, end), " ")) {
            return avatarSize;

        }
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this.fontSize, Resources.getSystem().getDisplayMetrics()));
        paint.setColor(color);
        if (this.bold && this.italic) {
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC));
        } else if (this.bold) {
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        } else if (this.italic) {
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));
        } else {
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        }
        int actualSize = (int) (paint.measureText(text, start, end) + 0.5f);
        // The avatar's width is always added, since draw offsets the text by it whether or not a
        // bitmap is cached.
        return actualSize + avatarSize;
    }
}
