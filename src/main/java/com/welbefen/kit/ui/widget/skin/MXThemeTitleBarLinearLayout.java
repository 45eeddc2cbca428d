/*
 * A title-bar container whose background is color-filtered by a theme color. For a remote theme
 * the filter is always the group-3 color. For a local theme, style 2 uses a fixed color literal
 * and every other style uses the group-3 color.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseLinearLayout;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

public class MXThemeTitleBarLinearLayout extends MXThemeBaseLinearLayout {
    public MXThemeTitleBarLinearLayout(Context context) {
        this(context, null);
    }

    public MXThemeTitleBarLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeTitleBarLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        refreshTheme(ThemeParams.getInstance(context));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams paramsInstance) {
        ThemeDelegate delegate = getThemeDelegate();
        delegate.setThemeGroup("group-3");
        if (paramsInstance.getIsRemoteTheme()) {
            delegate.setBackgroundColorFilter(this, delegate.getThemeGroupColorInt());
        } else {
            int titlebarStyle = MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(getContext());
            // Style 1 and the final else branch apply the same group color, so only style 2
            // changes the result.
            if (titlebarStyle == 1) {
                delegate.setBackgroundColorFilter(this, delegate.getThemeGroupColorInt());
            } else if (titlebarStyle == 2) {
                delegate.setBackgroundColorFilter(this, Color.parseColor("#2D2E40"));
            } else {
                delegate.setBackgroundColorFilter(this, delegate.getThemeGroupColorInt());
            }
        }
    }
}
