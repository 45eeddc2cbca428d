/*
 * Holds per-file bitmap compression settings: JPEG and sample size 3 by default, with quality and
 * maximum width and height left at zero until set.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.File;

class CompressOptions {
    Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    int quality;
    int sampleSize = 3;
    File file;

    CompressOptions(File file) {
        this.file = file;
    }

    int maxWidth;
    int maxHeight;
}
