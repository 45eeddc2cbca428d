/*
 * Reads the default display's size in pixels through WindowManager and returns it as {width,
 * height}.
 */
package com.welbefen.kit.ui.widget.richeditor.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class WindowUtil {

    public static int[] getScreenSize(Context mContext) {
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};

    }
}
