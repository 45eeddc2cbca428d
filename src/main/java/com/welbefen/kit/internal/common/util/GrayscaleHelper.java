/*
 * Greys out a view and everything drawn inside it, but only while KitCommonUtils reports mourning
 * mode; otherwise it leaves the view alone.
 */
package com.welbefen.kit.internal.common.util;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;

/**
 * Mourning mode: while the tenant's client settings turn it on, screens are drawn in grey.
 */
public class GrayscaleHelper {
    private static final GrayscaleHelper INSTANCE = new GrayscaleHelper();

    public static GrayscaleHelper getInstance() {
        return INSTANCE;
    }

    /** Draws the view (and everything in it) without colour when mourning mode is on. */
    public void applyGrayscale(View view) {
        if (view == null || !KitCommonUtils.isMourningMode()) {
            return;
        }
        ColorMatrix matrix = new ColorMatrix();
        // A saturation of 0 keeps each pixel's brightness and drops its colour.
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        // The hardware layer draws the whole subtree through the paint, so its colour filter
        // reaches every child view.
        view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }
}
