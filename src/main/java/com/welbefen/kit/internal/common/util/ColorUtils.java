/*
 * Turns a colour text from a web page into an Android colour int, falling back to white on blank
 * or unparsable input. It also builds a two-state background whose pressed state is the same
 * colour with its HSV value lowered.
 */
package com.welbefen.kit.internal.common.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Colours a web page asks for ("#rrggbb", "rrggbb" or "#aarrggbb") and the pressed-state
 * backgrounds built from them.
 */
public class ColorUtils {
    public static int parseColor(String color) {
        if (color == null || color.trim().isEmpty()) {
            return Color.WHITE;
        }
        String c = color.trim();
        try {
            // A missing '#' is added, so "ff0000" and "#ff0000" both give opaque red.
            return Color.parseColor(c.startsWith("#") ? c : "#" + c);
        } catch (IllegalArgumentException e) {
            return Color.WHITE;
        }
    }

    /** The colour, a little darker while pressed. */
    public static Drawable createBackgroundDrawable(String color) {
        int normal = parseColor(color);
        float[] hsv = new float[3];
        Color.colorToHSV(normal, hsv);
        // The value drops by 0.1 on the 0..1 scale and is floored at 0, so black stays black;
        // alpha is carried over separately below.
        hsv[2] = Math.max(0f, hsv[2] - 0.1f);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.HSVToColor(Color.alpha(normal), hsv)));
        // The empty state set matches every state, so it must come after the pressed entry or it
        // would always win.
        drawable.addState(new int[]{}, new ColorDrawable(normal));
        return drawable;
    }
}
