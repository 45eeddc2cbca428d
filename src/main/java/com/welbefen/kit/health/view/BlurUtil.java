/*
 * Softens a bitmap by box blurring its pixels in an int array and writing them into a mutable
 * ARGB_8888 copy, so the caller's bitmap is left as it was. blur owns the two arrays and calls
 * boxBlur in alternating directions, each call reading one array and writing the other.
 */
package com.welbefen.kit.health.view;

import android.graphics.Bitmap;

/**
 * Blurs the cover pictures of the health screens.
 */
public class BlurUtil {

    /**
     * A copy of bitmap blurred with a box of the given radius, run twice across and down so that
     * it comes close to a gaussian blur.
     */
    public static Bitmap blur(Bitmap bitmap, int radius) {
        Bitmap source = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        // The horizontal call reads pixels into buffer and the vertical call reads buffer back
        // into pixels, so after every pass the result is in pixels, which setPixels then writes.
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, buffer, width, height, radius, true);
            boxBlur(buffer, pixels, width, height, radius, false);
        }
        source.setPixels(pixels, 0, width, 0, 0, width, height);
        return source;
    }

    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // Only in-bounds neighbours are summed, and count divides by how many there were,
                // so edges are not darkened: radius 2 averages 3 pixels at i = 0 and 5 in the
                // middle of a line.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int p = in[horizontal ? line * width + k : k * width + line];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    count++;
                }
                out[horizontal ? line * width + i : i * width + line] =
                        (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }
}
