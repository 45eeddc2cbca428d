/*
 * Extends SpannableTextView rather than a themed base class, so it carries its own delegate and
 * its own refresh guard. Each refresh selects group-8 and sets the link colour from that group
 * under the managed skin, or from the saved theme colour otherwise. Only the two-argument
 * constructor exists, so the view is built with attributes.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.util.AttributeSet;

import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;
import com.welbefen.kit.ui.widget.skin.base.ThemeSupport;

/**
 * Message text whose links take the theme colour.
 */
public class MXThemeSpannableTextView extends SpannableTextView implements ThemeSupport, MXTheme {
    private final ThemeDelegate mThemeDelegate;

    public MXThemeSpannableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThemeDelegate = new ThemeDelegate(context, attrs);
        refreshTheme(ThemeParams.getInstance(context));
    }

    @Override
    public ThemeDelegate getThemeDelegate() {
        return mThemeDelegate;
    }

    @Override
    public void refreshTheme(ThemeParams themeParams) {
        // The null check matters only if refreshTheme runs before the constructor assigns the
        // delegate. With support off, the link colour is left as it was.
        if (mThemeDelegate == null || !mThemeDelegate.isSupportTheme()) {
            return;
        }
        mThemeDelegate.setThemeGroup("group-8");
        setLinkColor(themeParams.getIsRemoteTheme() ? mThemeDelegate.getThemeGroupColorInt()
                : MXThemeSkinPreferenceUtil.getThemeColor(getContext()));
    }
}
