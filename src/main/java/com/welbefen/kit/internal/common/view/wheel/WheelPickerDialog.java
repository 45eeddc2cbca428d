/*
 * Adds nothing to ActionSheetDialog; it keeps the same bottom, full-width sheet behaviour under
 * its own type.
 */
package com.welbefen.kit.internal.common.view.wheel;

import android.content.Context;

/**
 * The bottom sheet that holds the to-do editor's date and hour wheels.
 */
public class WheelPickerDialog extends ActionSheetDialog {

    public WheelPickerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
