/*
 * Glide bitmap transformation that runs GPUImage's sketch filter through GPUFilterTransformation.
 * It takes no parameters, so equals treats every instance as equal and hashCode returns one
 * constant. Its disk cache key is the fixed CACHE_KEY string, and changing VERSION changes that
 * key.
 */
package unnamed;

import jp.wasabeef.glide.transformations.gpu.GPUFilterTransformation;
import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;

/**
 * SketchFilterTransformation
 */
 public class SketchFilterTransformation extends GPUFilterTransformation {

    private static final int VERSION = 1;
    private static final String CACHE_KEY = "jp.wasabeef.glide.transformations.gpu.SketchFilterTransformation." + VERSION;

    public SketchFilterTransformation() {
        super(new GPUImageSketchFilter());
    }

    @Override public boolean equals(Object o) {
        return o instanceof SketchFilterTransformation;
    }

    @Override public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(CACHE_KEY.getBytes(Key.CHARSET));
    }

    @Override public int hashCode() {
        return -1790215191;
    }

    @Override public String toString() {
        return "SketchFilterTransformation()";
    }
}
