/*
 * Toolbar container whose background follows the app theme. The constructor applies the current
 * shared ThemeParams once through refreshTheme, which calls innerRefreshTheme. There the color
 * comes either from the remote theme or from the delegate's local title-bar color.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseRelativeLayout;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

public final class MXToolBar extends MXThemeBaseRelativeLayout {

    public MXToolBar(Context context) {
        this(context, null);
    }

    public MXToolBar(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
    }

    public MXToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Applies the theme at creation time, so the bar is colored without waiting for a later
        // theme change.
        refreshTheme(ThemeParams.getInstance(getContext()));
    }

    public void setIconTextColor(int colorId) {
    }

    @Override
    protected void innerRefreshTheme(ThemeParams params) {
        ThemeDelegate delegate = getThemeDelegate();
        // The group is set before any color is read, so both branches use group-3 colors.
        delegate.setThemeGroup("group-3");
        if (params.getIsRemoteTheme()) {
            delegate.setBackgroundColor(this);
        } else {
            this.setBackgroundColor(delegate.getColorForTitleBarBg(getContext()));
        }
    }
}
