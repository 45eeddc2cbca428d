/*
 * Tints the image through a color filter chosen on each theme refresh: the group-4 color for a
 * remote theme, otherwise the saved theme color when the title bar style is not 0. With a local
 * theme and style 0 no filter is set, so any earlier filter stays in place.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.util.AttributeSet;

import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseImageView;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

/**
 * Image view tinted with the theme color of group-4.
 */
public class MXThemeImageView extends MXThemeBaseImageView {

    public MXThemeImageView(Context context) {
        this(context, null);
    }

    public MXThemeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        refreshTheme(ThemeParams.getInstance(context));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams params) {
        ThemeDelegate delegate = getThemeDelegate();
       // Set before the group color is read, so the remote branch gets the group-4 color.
       delegate.setThemeGroup("group-4");
       if (params.getIsRemoteTheme()) {
            setColorFilter(delegate.getThemeGroupColorInt());
        } else if (MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(getContext()) != 0) {
            setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(getContext()));
        }
    }
}
