/*
 * Colors the menu text on each theme refresh in the same pattern as the menu icon: a remote theme
 * and any local title bar style other than 1 or 2 use the delegate's color for group-2, while
 * styles 1 and 2 pass white explicitly.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseTextView;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

/**
 * Menu text view colored with the theme color of group-2,
 * or white for title bar styles 1 and 2.
 */
public class MXThemeMenuTextView extends MXThemeBaseTextView {

    public MXThemeMenuTextView(Context context) {
        this(context, null);
    }

    public MXThemeMenuTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeMenuTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        refreshTheme(ThemeParams.getInstance(getContext()));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams params) {
       // 处理文字颜色
        ThemeDelegate delegate = getThemeDelegate();
        // Set before either delegate call, so the one-argument form, which is given no color,
        // works from group-2.
        delegate.setThemeGroup("group-2");
        if (params.getIsRemoteTheme()) {
            delegate.setTextViewContentColor(this);
        } else {
            // Style 0 and any unknown style fall through to the delegate's group color.
            int themeTitlebarStyle = MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(getContext());
            if (themeTitlebarStyle == 1) {
               // The explicit color takes the place of the group color; style 2 below gives the
               // same white.
               delegate.setTextViewContentColor(this, ContextCompat.getColor(getContext(), R.color.mx_white));
            } else if (themeTitlebarStyle == 2) {
                delegate.setTextViewContentColor(this, ContextCompat.getColor(getContext(), R.color.mx_white));
            } else {
                delegate.setTextViewContentColor(this);
            }
        }
    }
}
