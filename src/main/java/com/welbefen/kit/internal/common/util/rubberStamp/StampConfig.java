/*
 * An immutable bundle of stamp settings, filled in through the nested builder, whose
 * package-private fields StampPainter reads directly. The builder starts from defaults: black text
 * at size 40, centred, no rotation, no padding and a transparent shadow colour. build() copies the
 * builder's current values into final fields, so later builder calls never change a config that
 * was already built. Nothing is checked here; a null background or a blank text is only dealt with
 * when StampPainter paints.
 */
package com.welbefen.kit.internal.common.util.rubberStamp;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * What StampPainter draws: the picture, and either a text (colour, size, shadow as "border") or
 * a watermark picture, at a position, turned by a rotation in degrees and kept off the edges by
 * the padding.
 */
public class StampConfig {

    final Bitmap background;
    /**
     * When non-null, StampPainter draws this bitmap and ignores the text and every text setting.
     */
    final Bitmap watermark;
    final String text;
    final int textColor;
    final int textSize;
    /**
     * In degrees, about the stamp's own centre, or about the picture's centre for TILE.
     */
    final int rotation;
    final RubberStampPosition position;
    /**
     * Used only for the left, right and CUSTOM columns, as the distance from the left edge or from
     * the right edge; centred columns and TILE ignore it, and paddingY works the same way for
     * rows.
     */
    final int paddingX;
    final int paddingY;
    /**
     * The shadow is drawn only when the radius is above zero, but radius plus the larger of |dx|
     * and |dy|, rounded up, is always added as a margin on each side of the text bitmap.
     */
    final float borderRadius;
    final float borderDx;
    final float borderDy;
    final int borderColor;

    private StampConfig(StampConfigBuilder builder) {
        background = builder.background;
        watermark = builder.watermark;
        text = builder.text;
        textColor = builder.textColor;
        textSize = builder.textSize;
        rotation = builder.rotation;
        position = builder.position;
        paddingX = builder.paddingX;
        paddingY = builder.paddingY;
        borderRadius = builder.borderRadius;
        borderDx = builder.borderDx;
        borderDy = builder.borderDy;
        borderColor = builder.borderColor;
    }

    public static class StampConfigBuilder {
        private Bitmap background;
        private Bitmap watermark;
        private String text;
        private int textColor = Color.BLACK;
        private int textSize = 40;
        private int rotation;
        private RubberStampPosition position = RubberStampPosition.CENTER;
        private int paddingX;
        private int paddingY;
        private float borderRadius;
        private float borderDx;
        private float borderDy;
        private int borderColor = Color.TRANSPARENT;

        public StampConfigBuilder background(Bitmap background) {
            this.background = background;
            return this;
        }

        public StampConfigBuilder watermark(Bitmap watermark) {
            this.watermark = watermark;
            return this;
        }

        public StampConfigBuilder text(String text) {
            this.text = text;
            return this;
        }

        public StampConfigBuilder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public StampConfigBuilder textSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public StampConfigBuilder rotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public StampConfigBuilder position(RubberStampPosition position) {
            this.position = position;
            return this;
        }

        public StampConfigBuilder padding(int paddingX, int paddingY) {
            this.paddingX = paddingX;
            this.paddingY = paddingY;
            return this;
        }

        /** A shadow around the text: blur radius, offset and colour. */
        public StampConfigBuilder border(float radius, float dx, float dy, int color) {
            this.borderRadius = radius;
            this.borderDx = dx;
            this.borderDy = dy;
            this.borderColor = color;
            return this;
        }

        /**
         * Each call makes a fresh config from the builder's current values, so one builder can
         * yield several variants.
         */
        public StampConfig build() {
            return new StampConfig(this);
        }
    }
}
