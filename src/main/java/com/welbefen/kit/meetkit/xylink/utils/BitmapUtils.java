/*
 * Decodes a picture file in two passes: the sizes first, then the pixels at a chosen power-of-two
 * sample size.
 */
package com.welbefen.kit.meetkit.xylink.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Decoding of large pictures.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * The picture decoded at the largest power-of-two reduction that still is at least
     * {@code reqHeight} x {@code reqWidth}; null when the file isn't a picture.
     */
    public static Bitmap decodeScaledBitmap(File file, int reqHeight, int reqWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        // E.g. 3000 high by 4000 wide, asked for 700 by 1000: a sample of 2 keeps 1500x2000, 4
        // keeps 750x1000 and 8 falls short, so 4 is used. The height comes first in the
        // parameters.
        while (options.outHeight / (sample * 2) >= reqHeight && options.outWidth / (sample * 2) >= reqWidth) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }
}
