/*
 * Glide image transformation that inverts colours through GPUImage's invert filter. Every instance
 * is configured the same way, so all of them compare equal, share one hash code and write the same
 * cache key.
 */
package unnamed;

import jp.wasabeef.glide.transformations.gpu.GPUFilterTransformation;
import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;

/**
 * Transform the image into an inverted one.
 */
public class InvertFilterTransformation extends GPUFilterTransformation {

    private static final int VERSION = 1;
    /**
     * Includes VERSION, so raising it changes the disk cache key and stops earlier cached results
     * from being reused.
     */
    private static final String ID =
            "jp.wasabeef.glide.transformations.gpu.InvertFilterTransformation." + VERSION;

    public InvertFilterTransformation() {
        super(new GPUImageColorInvertFilter());
    }

    @Override
    public boolean equals(Object o) {
        // No parameters exist, so any two instances are interchangeable for Glide's caching.
        return o instanceof InvertFilterTransformation;
    }

    @Override
    public void updateDiskCacheKey(@androidx.annotation.NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(Key.CHARSET));
    }

    @Override
    public int hashCode() {
        return 2014901395;
    }

    @Override
    public String toString() {
        return "InvertFilterTransformation()";
    }
}
