/*
 * Infers soft-keyboard show and hide from its own height changes. When attached, it sets a
 * threshold of a quarter of the screen height. Shrinking by more than that reports the keyboard as
 * shown, and growing by more reports it as hidden, each time passing the size of the change to the
 * listener. Smaller changes are ignored.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ResizeFrameLayout extends FrameLayout {

    public interface KeyboardListener {

        void onKeyboardHidden(int keyboardHeight);

        void onKeyboardShown(int keyboardHeight);
    }

    /**
     * Set only in onAttachedToWindow. Until then it is 0, so any nonzero height change passes the
     * comparisons.
     */
    private int keyboardThreshold;

    private KeyboardListener keyboardListener;

    public ResizeFrameLayout(@NonNull Context context) {
        super(context);
    }

    public ResizeFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Events are dropped when no listener is set.
     */
    private void notifyKeyboardChanged(boolean visible, int keyboardHeight) {

        if (keyboardListener == null) {
            return;
        }

        if (visible) {
            keyboardListener.onKeyboardShown(keyboardHeight);
        } else {
            keyboardListener.onKeyboardHidden(keyboardHeight);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // For example, a screen 2000 pixels tall gives a threshold of 500.
        keyboardThreshold = dm.heightPixels / 4;

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A height of 0 on either side marks a first layout or a collapse rather than a keyboard
        // change, so it is skipped.
        if (h == 0 || oldh == 0) {
            return;
        }

        int keyboardHeight = 0;
        // 如果高度变小
        if (oldh - h > keyboardThreshold) {
            // 键盘显示
            keyboardHeight = oldh - h;
            notifyKeyboardChanged(true, keyboardHeight);
        } else if (h - oldh > keyboardThreshold) {
            // 键盘隐藏
            keyboardHeight = h - oldh;
            notifyKeyboardChanged(false, keyboardHeight);
        }
    }

    public void setKeyboardListener(KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }
}
