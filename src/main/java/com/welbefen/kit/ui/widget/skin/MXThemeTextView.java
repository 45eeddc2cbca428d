/*
 * A TextView whose text colour follows the skin. Each refresh selects group-4 and then takes the
 * colour either from that group through the delegate or from the locally saved theme colour.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.util.AttributeSet;

import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseTextView;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

/**
 * A text (a link or an action word) in the theme colour, group-4 unless the layout names another
 * group.
 */
public class MXThemeTextView extends MXThemeBaseTextView {

    public MXThemeTextView(Context context) {
        this(context, null);
    }

    public MXThemeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(context));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams params) {
        ThemeDelegate delegate = getThemeDelegate();
        // Set on every refresh, so group-4 is in force whenever the colour is chosen below.
        delegate.setThemeGroup("group-4");
        // Under the managed skin the delegate sets the text colour itself; otherwise the local
        // theme colour is applied directly.
        if (params.getIsRemoteTheme()) {
            delegate.setTextColorFromThemeGroupColor(this);
        } else {
            setTextColor(MXThemeSkinPreferenceUtil.getThemeColor(getContext()));
        }
    }
}
