/*
 * Base dialog pinned to the bottom edge at full width, cancelable by Back or by a tap outside.
 * Optional start, end and bottom margins in dp become padding on the window's decor view.
 */
package com.welbefen.kit.internal.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.welbefen.kit.R;

/**
 * 在页面底部弹出的dialog
 */
public class MXBaseBottomDialog extends Dialog {

    public MXBaseBottomDialog(@NonNull Context context) {
        super(context, R.style.ActionSheetDialogStyle);

        setupDialogStyle(0, 0, 0);
    }

    /**
     * this(context) first runs the setup with zero margins, then this second call overwrites that
     * padding with the given margins.
     */
    public MXBaseBottomDialog(@NonNull Context context, int marginStartDp, int marginEndDp, int marginBottomDp) {
        this(context);

        setupDialogStyle(marginStartDp, marginEndDp, marginBottomDp);
    }

    private void setupDialogStyle(int marginStartDp, int marginEndDp, int marginBottomDp) {
        setCancelable(true);//设置是否可以通过点击Back键取消
        setCanceledOnTouchOutside(true);//设置在点击Dialog的外侧是否可以取消

        Window window = getWindow();
        // getWindow can return null; in that case only the two cancel flags take effect.
        if (window != null) {
            // Converts dp to pixels: at density 3.0, a 16 dp margin becomes round(48.0) = 48 px.
            float density = getContext().getResources().getDisplayMetrics().density;
            window.getDecorView().setPadding(Math.round(marginStartDp * density), 0,
                    Math.round(marginEndDp * density), Math.round(marginBottomDp * density));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.y = 0;
            window.setAttributes(lp);
        }

    }
}
