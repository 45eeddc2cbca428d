/*
 * Turns a themed Dialog into a bottom sheet. After setContentView(View) installs the content, the
 * window is pinned to the bottom edge at full width with no vertical offset. Only this overload
 * changes the window, so content set through the other setContentView overloads keeps the theme's
 * placement.
 */
package com.welbefen.kit.internal.common.view.wheel;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * A sheet that rises from the bottom of the screen over its full width; a tap outside closes it.
 */
public class ActionSheetDialog extends Dialog {

    public ActionSheetDialog(Context context, int themeResId) {
        super(context, themeResId);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.y = 0;
            window.setAttributes(lp);
        }
    }
}
