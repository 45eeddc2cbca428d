/*
 * A RelativeLayout for title bars whose background colour follows the skin. On each refresh it is
 * set from group-3 under the managed skin, or from the delegate's title bar colour otherwise.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.util.AttributeSet;

import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseRelativeLayout;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

/**
 * A title bar in the skin's title bar colour.
 */
public class MXThemeTitleBarRelativeLayout extends MXThemeBaseRelativeLayout {

    public MXThemeTitleBarRelativeLayout(Context context) {
        this(context, null);
    }

    public MXThemeTitleBarRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeTitleBarRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(context));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams params) {
        ThemeDelegate delegate = getThemeDelegate();
        delegate.setThemeGroup("group-3");
        if (params.getIsRemoteTheme()) {
            delegate.setBackgroundColor(this);
        } else {
            // The local path asks the delegate for a colour and sets it here, while the managed
            // path lets the delegate paint the view itself.
            setBackgroundColor(delegate.getColorForTitleBarBg(getContext()));
        }
    }
}
