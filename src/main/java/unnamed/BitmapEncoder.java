/*
 * Compresses the bitmap to JPEG in memory at the given quality (0 to 100) and returns the bytes as
 * one line of Base64; NO_WRAP leaves out line breaks.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * A picture as Base64 text of its JPEG form, as a location message carries its map snapshot.
 */
public class BitmapEncoder {

    public static String encodeToBase64(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
