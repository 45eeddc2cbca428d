/*
 * Blurs a bitmap with RenderScript's intrinsic blur and returns the same bitmap object. The input
 * allocation wraps the bitmap, the output has the same type, the blur writes into the output, and
 * the result is copied back over the caller's bitmap.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

@Deprecated
public class BlurUtils {

  /**
   * bitmap 模糊化
   */
  @TargetApi(18) public static Bitmap blur(Context context, Bitmap bitmap, int radius) throws RSRuntimeException {
    // Declared before the try so that finally releases only the objects actually created if an
    // earlier step throws.
    RenderScript rs = null;
    Allocation input = null;
    Allocation output = null;
    ScriptIntrinsicBlur blur = null;
    try {
      rs = RenderScript.create(context);
      rs.setMessageHandler(new RenderScript.RSMessageHandler());
      input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE,
          Allocation.USAGE_SCRIPT);
      output = Allocation.createTyped(rs, input.getType());
      blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
      blur.setInput(input);
      // ScriptIntrinsicBlur accepts a radius from just above 0 up to 25; values outside that range
      // make setRadius throw.
      blur.setRadius(radius);
      blur.forEach(output);
      // Copying back overwrites the pixels of the passed bitmap, so the caller's bitmap is changed
      // in place.
      output.copyTo(bitmap);
    } finally {
      if (rs != null) {
        // From M onward all RenderScript contexts are released instead of destroying this one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          RenderScript.releaseAllContexts();
        } else {
          rs.destroy();
        }

      }
      if (input != null) {
        input.destroy();
      }
      if (output != null) {
        output.destroy();
      }
      if (blur != null) {
        blur.destroy();
      }
    }
    return bitmap;
  }

}
