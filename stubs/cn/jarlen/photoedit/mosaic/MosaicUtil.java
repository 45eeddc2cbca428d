// Stand-in for the photoedit library (cn.jarlen, not served by any registry): builds the pixelated copy of a picture, under the member name the code calls.
package cn.jarlen.photoedit.mosaic;

import android.graphics.Bitmap;

public class MosaicUtil {
    /** A copy of the picture made of square blocks, about 1/50 of its longer side each (at least 4 pixels). */
    public static Bitmap d(Bitmap bitmap) {
        int block = Math.max(4, Math.max(bitmap.getWidth(), bitmap.getHeight()) / 50);
        int w = Math.max(1, bitmap.getWidth() / block);
        int h = Math.max(1, bitmap.getHeight() / block);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
        return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), false);
    }
}
