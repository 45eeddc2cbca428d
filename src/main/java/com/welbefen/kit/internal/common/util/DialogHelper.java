/*
 * Shows a two-button confirm dialog by passing every argument, in the same order, to
 * KitCommonUtils.showTextButtonsDialog; both listeners and the cancelable flag reach it unchanged.
 */
package com.welbefen.kit.internal.common.util;

import android.content.Context;
import android.content.DialogInterface;

/**
 * A confirm dialog with the caller's own button texts.
 */
public class DialogHelper {
    public static void showConfirmDialog(Context context, String title, String message, String positive, String negative,
                                         DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative,
                                         boolean cancelable) {
        KitCommonUtils.showTextButtonsDialog(context, title, message, positive, negative, onPositive, onNegative, cancelable);
    }
}
