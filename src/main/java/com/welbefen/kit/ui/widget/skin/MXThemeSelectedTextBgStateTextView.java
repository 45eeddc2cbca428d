/*
 * A TextView for one option of a choice. Each refresh derives a single colour and builds from it
 * both a text colour list and a background drawable tied to the view's selected state, so calling
 * setSelected changes the look without another refresh.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.util.AttributeSet;

import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseTextView;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

/**
 * One option of a segmented choice: selected it is white text on the theme colour, otherwise
 * theme-coloured text on a clear background.
 */
public class MXThemeSelectedTextBgStateTextView extends MXThemeBaseTextView {
    /**
     * Corner radius in pixels by its name, unlike the dp value the stroke tag uses; it is passed
     * as is to the delegate.
     */
    private static final float RADIUS_PX = 8;

    public MXThemeSelectedTextBgStateTextView(Context context) {
        this(context, null);
    }

    public MXThemeSelectedTextBgStateTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeSelectedTextBgStateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(context));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams params) {
        ThemeDelegate delegate = getThemeDelegate();
        delegate.setThemeGroup("group-4");
        // Managed skin: the group-4 colour; local skin: the saved theme colour. Text and
        // background are then built from this one value, so they always agree after a refresh.
        int color = params.getIsRemoteTheme() ? delegate.getThemeGroupColorInt()
                : MXThemeSkinPreferenceUtil.getThemeColor(getContext());
        setTextColor(delegate.getSelectedColorList(getContext(), color));
        setBackground(delegate.getSelectedStateDrawable(getContext(), color, RADIUS_PX));
    }
}
