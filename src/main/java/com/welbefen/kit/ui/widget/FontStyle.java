/*
 * Lists the chat font choices in order from smallest to largest, each tied to a string resource
 * for its title and to a Constant.Dimensions field for its size.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;

/**
 * The chat font sizes a user can pick, smallest first. The size is the style's text height on the
 * scale of Constant.Dimensions, where Base is the normal size.
 */
public enum FontStyle {
    Small(R.string.mx_label_font_style_small),
    Base(R.string.mx_label_font_style_base),
    Larger(R.string.mx_label_font_style_larger),
    Largest(R.string.mx_label_font_style_largest),
    Big(R.string.mx_label_font_style_big),
    BigX(R.string.mx_label_font_style_bigx);

    private final int titleRes;

    FontStyle(int titleRes) {
        this.titleRes = titleRes;
    }

    public String getTitle(Context context) {
        // Resolves the title in the given context, so it follows that context's language.
        return context.getString(titleRes);
    }

    public int getSize() {
        // Each style reads its own Constant.Dimensions field; Base takes the default branch,
        // heightMedium.
        switch (this) {
            case Small:
                return Constant.Dimensions.heightSmall;
            case Larger:
                return Constant.Dimensions.heightLarge;
            case Largest:
                return Constant.Dimensions.widthSmall;
            case Big:
                return Constant.Dimensions.widthMedium;
            case BigX:
                return Constant.Dimensions.widthLarge;
            default:
                return Constant.Dimensions.heightMedium;
        }
    }
}
