/*
 * An ImageView used as a clickable, focusable title bar button, tinted on each refresh with
 * group-1. Under the managed skin the delegate tints it and gives it a pressed background.
 * Otherwise the saved title bar style drives setupColorFilterAndBackground, which callers may also
 * call directly with an explicit colour.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.assist.ThemeSkinHelper;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseImageView;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

/**
 * An icon button of the title bar, tinted like the title bar's text buttons.
 */
public class MXThemeTitleBarImageButton extends MXThemeBaseImageView {

    public MXThemeTitleBarImageButton(Context context) {
        this(context, null);
    }

    public MXThemeTitleBarImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeTitleBarImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setFocusable(true);
        refreshTheme(ThemeParams.getInstance(context));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams paramsInstance) {
        ThemeDelegate delegate = getThemeDelegate();
        delegate.setThemeGroup("group-1");
        if (paramsInstance.getIsRemoteTheme()) {
            delegate.setColorFilterByThemeGroupKey(this);
            delegate.setPressedTranslucenceBackground(this);
        } else {
            // Passing null leaves the colour to the style alone: white for style 1, group-1's
            // default for style 0, and black otherwise.
            setupColorFilterAndBackground(MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(getContext()), null);
        }
    }

    /**
     * Style 1 tints the icon white, style 0 in the given colour (with '#'; the group-1 default
     * when empty), style 2 in the given colour or black. The pressed background follows the style.
     */
    public void setupColorFilterAndBackground(int titlebarStyle, String colorString) {
        // Black is the fallback. It is kept for style 2 or any other style when no colour string
        // is given, and for style 0 when the group-1 default is empty.
        int color = getContext().getResources().getColor(R.color.mx_black);
        if (titlebarStyle == 1) {
            color = getContext().getResources().getColor(R.color.mx_white);
        } else if (!TextUtils.isEmpty(colorString)) {
            // Color.parseColor needs a leading '#' and throws IllegalArgumentException on a string
            // it can't read. For example, style 2 with "#FF0000" tints red, while style 1 ignores
            // the string and stays white.
            color = Color.parseColor(colorString);
        } else if (titlebarStyle == 0) {
            // The stored default has no '#', so one is prefixed before parsing.
            String defaultColor = ThemeSkinHelper.getInstance().getThemeGroupDefaultColor(getContext(), "group-1");
            if (!TextUtils.isEmpty(defaultColor)) {
                color = Color.parseColor("#" + defaultColor);
            }
        }
        setColorFilter(color);
        // The pressed drawable depends only on the style, not on the chosen colour.
        setBackground(getThemeDelegate().getButtonPressedStateDrawable(getContext(), titlebarStyle));
    }
}
