/*
 * Builds 500 ms view animations that fade a view in or out, or slide it up from or down to the
 * bottom of its parent. Each call returns a new animation object, so callers can start them on
 * different views without sharing state.
 */
package com.welbefen.kit.meetkit.xylink.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;

public class FadeSlideAnimationUtils {
    private static final String TAG = "h";

    public static AlphaAnimation createFadeIn() {
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(500);
        return animation;
    }

    public static AlphaAnimation createFadeOut() {
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(500);
        return animation;
    }

    public static TranslateAnimation createSlideOutToBottom() {
        // With RELATIVE_TO_PARENT, 1.0f on the y axis means one full parent height. The view moves
        // down by that height from its laid-out place, while x stays at 0.
        TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,
                0.0f, TranslateAnimation.RELATIVE_TO_PARENT,
                0.0f, TranslateAnimation.RELATIVE_TO_PARENT,
                0.0f, TranslateAnimation.RELATIVE_TO_PARENT,
                1.0f);
        animation.setDuration(500);
        return animation;
    }

    public static TranslateAnimation createSlideInFromBottom() {
        // The reverse movement: the view starts one parent height below its place and ends at its
        // laid-out position.
        TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,
                0.0f, TranslateAnimation.RELATIVE_TO_PARENT,
                0.0f, TranslateAnimation.RELATIVE_TO_PARENT,
                1.0f, TranslateAnimation.RELATIVE_TO_PARENT,
                0.0f);
        animation.setDuration(500);
        return animation;
    }
}
