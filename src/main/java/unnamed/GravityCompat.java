/*
 * Wraps android.view.Gravity so callers always pass a layout direction. From JELLY_BEAN_MR1 on,
 * each method calls the direction-aware overload; on older releases it calls the older overload
 * and layoutDirection is ignored.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;

public final class GravityCompat {
    public static final int START = Gravity.START;
    public static final int END = Gravity.END;
    public static final int RELATIVE_LAYOUT_DIRECTION = Gravity.RELATIVE_LAYOUT_DIRECTION;
    /**
     * Both relative horizontal bits combined, for masking START or END out of a gravity value.
     */
    public static final int RELATIVE_HORIZONTAL_GRAVITY_MASK = Gravity.START | Gravity.END;

    private GravityCompat() {}

    public static void applyWithOffsets(int gravity, int w, int h, Rect container,
                                        int xAdj, int yAdj, Rect outRect, int layoutDirection) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Gravity.apply(gravity, w, h, container, xAdj, yAdj, outRect, layoutDirection);
        } else {
            Gravity.apply(gravity, w, h, container, xAdj, yAdj, outRect);
        }
    }

    public static void applyWithDirection(int gravity, int w, int h,
                                          Rect container, Rect outRect, int layoutDirection) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Gravity.apply(gravity, w, h, container, outRect, layoutDirection);
        } else {
            Gravity.apply(gravity, w, h, container, outRect);
        }
    }

    public static void applyToDisplay(int gravity, Rect display, Rect inoutObj,
                                      int layoutDirection) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Gravity.applyDisplay(gravity, display, inoutObj, layoutDirection);
        } else {
            Gravity.applyDisplay(gravity, display, inoutObj);
        }
    }

    public static int getAbsoluteGravity(int gravity, int layoutDirection) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Gravity.getAbsoluteGravity(gravity, layoutDirection);
        }
        // Clears only the relative flag, so START (RELATIVE_LAYOUT_DIRECTION | LEFT) becomes LEFT
        // and END becomes RIGHT. This holds whatever layoutDirection is.
        return gravity & ~ RELATIVE_LAYOUT_DIRECTION;
    }
}
