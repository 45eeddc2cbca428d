// Stand-in for androidx.renderscript (the support RenderScript, served by no registry): hands on to the platform android.renderscript.
package androidx.renderscript;

import android.graphics.Bitmap;

public class Allocation {
    public static final int USAGE_SCRIPT = android.renderscript.Allocation.USAGE_SCRIPT;

    public enum MipmapControl {
        /**
         * Only MIPMAP_NONE exists in this stub, unlike the support library, whose MipmapControl
         * also has MIPMAP_FULL and MIPMAP_ON_SYNC_TO_TEXTURE.
         */
        MIPMAP_NONE(android.renderscript.Allocation.MipmapControl.MIPMAP_NONE);

        final android.renderscript.Allocation.MipmapControl platform;

        MipmapControl(android.renderscript.Allocation.MipmapControl platform) {
            this.platform = platform;
        }
    }

    final android.renderscript.Allocation allocation;

    private Allocation(android.renderscript.Allocation allocation) {
        this.allocation = allocation;
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap, MipmapControl mips, int usage) {
        return new Allocation(android.renderscript.Allocation.createFromBitmap(rs.rs, bitmap, mips.platform, usage));
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(android.renderscript.Allocation.createTyped(rs.rs, type.type));
    }

    public Type getType() {
        return new Type(allocation.getType());
    }

    public void copyTo(Bitmap bitmap) {
        allocation.copyTo(bitmap);
    }

    public void destroy() {
        allocation.destroy();
    }
}
