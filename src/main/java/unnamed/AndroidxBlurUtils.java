package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RSRuntimeException;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

public class AndroidxBlurUtils {
    /**
     * 模糊图片的具体方法
     * @param bitmap
     *            : 原始图片
     * @param radius
     *            : 模糊程度
     * @return 模糊处理后的图片
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, int radius) throws RSRuntimeException {
        // Blurs in place: the result is copied back into the given bitmap and that same bitmap is
        // returned, so it must be mutable and match the U8_4 (RGBA 8888) element. The blur
        // intrinsic accepts radii only in (0, 25].
        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        ScriptIntrinsicBlur blurScript = null;
        try {
            /*
			 * Initialize RenderScript and the script to be used. RenderScript
			 * is a tool to target C99-compliant code to the dalvik and native
			 * layers.
			 */
            rs = RenderScript.create(context);
            rs.setMessageHandler(new RenderScript.RSMessageHandler());

            /*
             * Create allocation types. Types will be used to instantiate an
			 * allocation
			 */
            input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            // Output uses the input's type, so copying back into the bitmap matches its size and
            // format.
            output = Allocation.createTyped(rs, input.getType());

            /*
             * Pass parameters to the script blur and launch the execution of
			 * the Script. The radius is used to determine the blur diameter.
			 */
            blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            blurScript.setInput(input);
            blurScript.setRadius(radius);
            blurScript.forEach(output);

            // Copy the data to the output blur
            output.copyTo(bitmap);
        } finally {
            // From API 23 every RenderScript context in the process is released, not only rs;
            // older versions destroy just rs.
            if (rs != null) {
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
            if (blurScript != null) {
                blurScript.destroy();
            }
        }

        return bitmap;
    }

}
