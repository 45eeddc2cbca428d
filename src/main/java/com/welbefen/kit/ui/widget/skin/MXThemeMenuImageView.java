/*
 * Tints the menu icon on each theme refresh: a remote theme uses the group-2 color, while a local
 * theme uses white for title bar styles 1 and 2 and the group-2 color for every other style, 0
 * included.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseImageView;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

/**
 * Menu image view tinted with the theme color of group-2,
 * or white for title bar styles 1 and 2.
 */
public class MXThemeMenuImageView extends MXThemeBaseImageView {

    public MXThemeMenuImageView(Context context) {
        this(context, null);
    }

    public MXThemeMenuImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeMenuImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        refreshTheme(ThemeParams.getInstance(context));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams params) {
        ThemeDelegate delegate = getThemeDelegate();
        // Selecting group-2 first makes both calls to getThemeGroupColorInt below return that
        // group's color.
        delegate.setThemeGroup("group-2");
        if (params.getIsRemoteTheme()) {
            setColorFilter(delegate.getThemeGroupColorInt());
        } else {
            // Read from saved preferences on each refresh, so a changed style shows on the next
            // refreshTheme call.
            int themeTitlebarStyle = MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(getContext());
            // Styles 1 and 2 both end in the same white filter.
            if (themeTitlebarStyle == 1) {
                setColorFilter(ContextCompat.getColor(getContext(), R.color.mx_white));
            } else if (themeTitlebarStyle == 2) {
                setColorFilter(ContextCompat.getColor(getContext(), R.color.mx_white));
            } else {
                setColorFilter(delegate.getThemeGroupColorInt());
            }
        }
    }
}
