/*
 * A title-bar text view that tints its text and compound drawables with the group-4 color,
 * replacing the parent's group-1 logic. It keeps the ThemeParams obtained at construction so that
 * the relative compound-drawable setters can re-run refreshTheme, letting newly set icons pick up
 * the tint.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

public class MXThemeTextCompoundDrawableTextView extends MXThemeTitleBarTextView {
    /**
     * This field is assigned only after the super constructor returns, so a setter call made
     * during super construction passes null to refreshTheme.
     */
    private ThemeParams mThemeParams;

    public MXThemeTextCompoundDrawableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeTextCompoundDrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The super constructor has already called refreshTheme once; the call below repeats it
        // with the stored params.
        super(context, attrs, defStyleAttr);
        mThemeParams = ThemeParams.getInstance(context);
        refreshTheme(mThemeParams);
    }

    public MXThemeTextCompoundDrawableTextView(Context context) {
        this(context, null);
    }

    @Override
    protected void innerRefreshTheme(ThemeParams paramsInstance) {
        ThemeDelegate delegate = getThemeDelegate();
        delegate.setThemeGroup("group-4");
        // Tinting happens only for a remote theme or a non-zero title-bar style. Because this
        // override replaces the parent's, a local theme with style 0 gets no color applied here at
        // all.
        if (paramsInstance.getIsRemoteTheme() || MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(getContext()) != 0) {
            delegate.setTextColorFromThemeGroupColor(this);
            delegate.setTextViewCompoundDrawableColor(this, delegate.getThemeGroupColorInt());
        }
    }

    @Override
    public void setCompoundDrawablesRelativeWithIntrinsicBounds(int start, int top, int end, int bottom) {
        // The theme is re-run after super so the new drawables exist when they are tinted.
        super.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
        refreshTheme(mThemeParams);
    }

    @Override
    public void setCompoundDrawablesRelativeWithIntrinsicBounds(@Nullable Drawable start, @Nullable Drawable top, @Nullable Drawable end, @Nullable Drawable bottom) {
        super.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
        refreshTheme(mThemeParams);
    }
}
