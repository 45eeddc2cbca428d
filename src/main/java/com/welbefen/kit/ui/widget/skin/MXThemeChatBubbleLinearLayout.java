/*
 * A LinearLayout for a chat bubble that, on each theme refresh, selects colour group-5 and applies
 * that group's colour as a filter on its background drawable. It repaints once at the end of
 * construction, after the base constructor has created the delegate.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.util.AttributeSet;

import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseLinearLayout;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

/**
 * The bubble of a sent message: its bubble drawable is tinted with the theme's bubble colour
 * (group-5) while theme support is on.
 */
public class MXThemeChatBubbleLinearLayout extends MXThemeBaseLinearLayout {

    public MXThemeChatBubbleLinearLayout(Context context) {
        this(context, null);
    }

    public MXThemeChatBubbleLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeChatBubbleLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(context));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams params) {
        ThemeDelegate delegate = getThemeDelegate();
        delegate.setThemeGroup("group-5");
        // Unlike the other themed views here, this one does not check getIsRemoteTheme, so it
        // takes the group colour under both the local and the managed skin.
        delegate.setBackgroundColorFilter(this, delegate.getThemeGroupColorInt());
    }
}
