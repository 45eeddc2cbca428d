/*
 * Glide transformation that applies a GPUImage contrast filter at a chosen level, 1.0 by default;
 * equality, hash and disk-cache key are all derived from that level, so Glide caches results
 * separately for each level.
 */
package unnamed;

import jp.wasabeef.glide.transformations.gpu.GPUFilterTransformation;
import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;

public class GpuContrastTransformation extends GPUFilterTransformation {
    /**
     * Combined with the contrast value to form the disk-cache key; a contrast of 1.5 appends
     * "1.5".
     */
    private static final String ID = "jp.wasabeef.glide.transformations.gpu.ContrastFilterTransformation.1";
    private static final int VERSION = 1;
    private float contrast;

    public GpuContrastTransformation() {
        this(1.0F);
    }

    public GpuContrastTransformation(float contrast) {
        super(new GPUImageContrastFilter());
        this.contrast = contrast;
        ((GPUImageContrastFilter)this.getFilter()).setContrast(this.contrast);
    }

    public boolean equals(Object o) {
        // Exact float comparison, so two instances are equal only when their contrast values are
        // identical.
        return o instanceof GpuContrastTransformation && ((GpuContrastTransformation) o).contrast == this.contrast;
    }

    public int hashCode() {
        // The contrast is truncated to tenths, so 1.5 and 1.55 both add 15; equal instances still
        // always share a hash.
        return -306633601 + (int)(this.contrast * 10.0F);
    }

    public String toString() {
        return "ContrastFilterTransformation(contrast=" + this.contrast + ")";
    }

    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + this.contrast).getBytes(Key.CHARSET));
    }
}
