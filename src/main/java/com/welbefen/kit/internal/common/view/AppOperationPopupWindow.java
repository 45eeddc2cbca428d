/*
 * A thin subclass that only renames the offset getters, so callers using getOffsetX/getOffsetY get
 * the same values that AppOperationPopup works out in its constructor.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.appstore.AppInfo;

/**
 * The app long-press menu as used by the category grids; same menu as {@link AppOperationPopup},
 * offsets read as getOffsetX / getOffsetY.
 */
public class AppOperationPopupWindow extends AppOperationPopup {

    public AppOperationPopupWindow(Context context, AppInfo appInfo, String commonUse, boolean fromCommonUse,
                                   boolean canRemove, int anchorWidth, int anchorHeight, int[] location) {
        // All menu building and offset maths happen in the parent constructor.
        super(context, appInfo, commonUse, fromCommonUse, canRemove, anchorWidth, anchorHeight, location);
    }

    public int getOffsetX() {
        return getXOffset();
    }

    public int getOffsetY() {
        return getYOffset();
    }
}
