// Stand-in for the photoedit library (cn.jarlen, not served by any registry): loads pictures and makes text objects for the editors, under the member names the code calls.
package cn.jarlen.photoedit.operate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class c {
    private final Context context;

    public c(Context context) {
        this.context = context;
    }

    /** The picture at this path, scaled down to the screen width when wider; null when it cannot be read. */
    public Bitmap a(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        if (screenWidth > 0 && bitmap.getWidth() > screenWidth) {
            int height = Math.max(1, bitmap.getHeight() * screenWidth / bitmap.getWidth());
            bitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, height, true);
        }
        return bitmap;
    }

    /**
     * A 24sp text object for the view with its baseline starting at (x, y), in the view's pixels.
     * The third argument is not used by this stand-in.
     */
    public TextObject e(String text, OperateView view, int slot, int x, int y) {
        float px = 24 * context.getResources().getDisplayMetrics().scaledDensity;
        return new TextObject(text, x, y, px);
    }
}
