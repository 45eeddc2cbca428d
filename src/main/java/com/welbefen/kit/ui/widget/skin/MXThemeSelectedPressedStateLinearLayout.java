/*
 * A LinearLayout whose background is a state list of flat colors: the group-4 theme color while
 * pressed or selected, and the kit's white color in every other state. The one- and two-argument
 * constructors chain into the three-argument one, which applies the current ThemeParams once
 * through refreshTheme. innerRefreshTheme is the override that builds the background, and a fresh
 * StateListDrawable is made on every refresh.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseLinearLayout;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

public class MXThemeSelectedPressedStateLinearLayout extends MXThemeBaseLinearLayout {
    public MXThemeSelectedPressedStateLinearLayout(Context context) {
        this(context, null);
    }

    public MXThemeSelectedPressedStateLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeSelectedPressedStateLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        refreshTheme(ThemeParams.getInstance(context));
    }

    /**
     * StateListDrawable uses the first entry whose state set matches, so the order of addState
     * calls decides priority. A view that is both pressed and selected shows pressedColor. The
     * empty state set matches any state, so it must come last; if it were added first it would
     * hide the other two entries.
     */
    private StateListDrawable generateStateListDrawable(@ColorInt int defaultColor, @ColorInt int pressedColor, @ColorInt int selectedColor) {
        StateListDrawable stateListDrawable = new StateListDrawable();

        // 添加默认背景色
        ColorDrawable defaultColorDrawable = new ColorDrawable(defaultColor);

        ColorDrawable pressedSelectedColorDrawable = new ColorDrawable(pressedColor);
        ColorDrawable selectedColorDrawable = new ColorDrawable(selectedColor);
        // addState的顺序，先到先得
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed},
                pressedSelectedColorDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_selected},
                selectedColorDrawable);
        stateListDrawable.addState(new int[]{},
                defaultColorDrawable);

        return stateListDrawable;
    }

    @Override
    protected void innerRefreshTheme(ThemeParams themeParams) {
        ThemeDelegate delegate = getThemeDelegate();
        // The group is set before the color reads below so that they resolve against group-4.
        delegate.setThemeGroup("group-4");

        // The pressed and selected entries receive the same group color, so those two states look
        // alike and only the idle state shows white.
        setBackground(
                generateStateListDrawable(ContextCompat.getColor(getContext(), R.color.mx_white), delegate.getThemeGroupColorInt(), delegate.getThemeGroupColorInt())
        );
    }
}
