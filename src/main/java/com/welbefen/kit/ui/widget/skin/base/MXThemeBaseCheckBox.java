/*
 * Base for skinned CheckBoxes. After CheckBox's constructor runs, a ThemeDelegate is made from the
 * layout attributes, or from null for the code-only constructor. Refreshes reach the subclass's
 * innerRefreshTheme only through refreshTheme, and only once that delegate exists and allows
 * theming. No base constructor refreshes, so subclasses do so after super returns.
 */
package com.welbefen.kit.ui.widget.skin.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.welbefen.kit.ui.widget.skin.MXTheme;

/**
 * A CheckBox that follows the skin: subclasses repaint in innerRefreshTheme, which runs only while
 * theme support is on.
 */
public abstract class MXThemeBaseCheckBox extends CheckBox implements ThemeSupport, MXTheme {

    private ThemeDelegate mThemeDelegate;

    public MXThemeBaseCheckBox(Context context) {
        super(context);
        mThemeDelegate = new ThemeDelegate(context, null);
    }

    public MXThemeBaseCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThemeDelegate = new ThemeDelegate(context, attrs);
    }

    public MXThemeBaseCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mThemeDelegate = new ThemeDelegate(context, attrs);
    }

    @Override
    public ThemeDelegate getThemeDelegate() {
        return mThemeDelegate;
    }

    @Override
    public void refreshTheme(ThemeParams themeParams) {
        // A refresh that arrives from a super constructor, before the delegate exists, is skipped.
        if (mThemeDelegate != null && mThemeDelegate.isSupportTheme()) {
            innerRefreshTheme(themeParams);
        }
    }

    /**
     * Reached only through refreshTheme, so the delegate is present and theme support is on
     * whenever it runs.
     */
    protected abstract void innerRefreshTheme(ThemeParams themeParams);
}
