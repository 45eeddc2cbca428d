/*
 * A Markwon image size resolver that turns a drawable's declared size, if any, and its bitmap
 * bounds into the rectangle the image is drawn in. resolveImageSize feeds the drawable's size,
 * bounds, last canvas width and text size into computeRect. computeRect uses resolveSize to
 * convert em, px and unitless values into pixels.
 */
package com.welbefen.kit.internal.core;

import android.graphics.Rect;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.internal.common.util.WindowUtils;

import io.noties.markwon.image.AsyncDrawable;
import io.noties.markwon.image.ImageSize;
import io.noties.markwon.image.ImageSizeResolver;

public class RectSizeCalculator extends ImageSizeResolver {

    protected static final String PERCENT_UNIT = "%";
    protected static final String UNIT_PX = "px";
    protected static final String UNIT_EM = "em";

    @NonNull
    @Override
    public Rect resolveImageSize(@NonNull AsyncDrawable drawable) {
        return computeRect(drawable.getImageSize(), drawable.getResult().getBounds(), drawable.getLastKnownCanvasWidth(), drawable.getLastKnowTextSize(), drawable.getDestination());
    }

    @NonNull
    protected Rect computeRect(@Nullable ImageSize dimension, @NonNull Rect imgBounds, int containerWidth, float fontSize, String zoom) {
        // A zero canvas width means no width has been measured yet, so 228 dp converted to pixels
        // is used instead.
        if (containerWidth == 0) {
            containerWidth = WindowUtils.dip2px(ContextProvider.getContext(), 228);
        }
        if (dimension == null) {
            int imgWidth = imgBounds.width();
            // With no declared size, only images wider than the container are scaled down, keeping
            // their aspect ratio. Narrower images keep their own bounds.
            if (imgWidth > containerWidth) {
                int imgHeight = imgBounds.height();
                float zoomScale = imgWidth / (float) containerWidth;
                // Example: a 912x600 image in a 456 px container gives a scale of 2.0 and a height
                // of (int)(300 + 0.5) = 300, so the result is 0,0,456,300.
                int height = (int) (imgHeight / zoomScale + 0.5f);
                return new Rect(0, 0, containerWidth, height);
            } else {
                return imgBounds;
            }
        } else {
            Rect rect = imgBounds;
            ImageSize.Dimension widthValue = dimension.width, heightValue = dimension.height;
            int imgWidth = imgBounds.width();
            int imgHeight = imgBounds.height();
            // The width-to-height ratio of the bitmap, used to derive the missing side from
            // whichever side was declared.
            float imgRatio = imgWidth / (float) imgHeight;
            // A declared width takes priority. When both sides are given, the declared height is
            // ignored.
            if (widthValue != null) {
                int width;
                if (PERCENT_UNIT.equals(widthValue.unit)) {
                    float zoomRatio = widthValue.value / 100f;
                    // Percent widths are taken from the container. For example, 50% of 456 px is
                    // 228 px, and with a ratio of 1.52 the height becomes (int)(228 / 1.52) = 150.
                    width = (int) (containerWidth * zoomRatio + 0.5f);
                } else {
                    width = resolveSize(widthValue, imgWidth, fontSize, containerWidth, true);
                }
                // The height is truncated here, not rounded, unlike the width derived in the
                // height branch.
                int height = (int) (width / imgRatio);
                rect = new Rect(0, 0, width, height);
            } else if (heightValue != null) {
                // A percent height is not handled, so the image keeps its bitmap bounds.
                if (!PERCENT_UNIT.equals(heightValue.unit)) {
                    int height = resolveSize(heightValue, imgHeight, fontSize, containerWidth, false);
                    int width = (int) (height * imgRatio + 0.5f);
                    rect = new Rect(0, 0, width, height);
                }
            }
            return rect;
        }
    }

    /**
     * em multiplies the value by the text size, and px rounds the value. A missing unit is treated
     * as dp and scaled by screen density. Any other unit falls back to the original size.
     */
    protected static int resolveSize(@NonNull ImageSize.Dimension dimension, int originSize, float fontSize, int containerWidth, boolean isWidth) {
        if (UNIT_EM.equals(dimension.unit)) {
            float fontPx = fontSize;
            return (int) (dimension.value * fontPx + 0.5f);
        } else if (UNIT_PX.equals(dimension.unit)) {
            return (int) (dimension.value + 0.5f);
        } else if (TextUtils.isEmpty(dimension.unit)) {
            float density = ContextProvider.getContext().getResources().getDisplayMetrics().density;
            int actual = (int) (dimension.value * density + 0.5f);
            // Only widths are capped at the container. For example, 300 at density 2.0 gives 600,
            // which a 456 px container cuts to 456.
            if (isWidth && actual > containerWidth) {
                return containerWidth;
            }
            return actual;
        } else return originSize;
    }
}
