/*
 * A TextView drawn as an outlined tag. Each refresh selects group-4, picks one colour and hands
 * it, with the corner radius, to the delegate's setTextStrokeBackground.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.util.AttributeSet;

import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseTextView;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

/**
 * A tag: text and a rounded outline, both in the theme colour.
 */
public class MXThemeRoundCornerStrokeTextView extends MXThemeBaseTextView {
    /**
     * Corner radius, in dp by its name, passed unchanged on every refresh.
     */
    private static final float RADIUS_DP = 12;

    public MXThemeRoundCornerStrokeTextView(Context context) {
        this(context, null);
    }

    public MXThemeRoundCornerStrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeRoundCornerStrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(context));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams params) {
        ThemeDelegate delegate = getThemeDelegate();
        delegate.setThemeGroup("group-4");
        // Under the managed skin the colour comes from group-4; otherwise it is the locally saved
        // theme colour. The group only matters while getIsRemoteTheme is true.
        int color = params.getIsRemoteTheme() ? delegate.getThemeGroupColorInt()
                : MXThemeSkinPreferenceUtil.getThemeColor(getContext());
        delegate.setTextStrokeBackground(this, color, RADIUS_DP);
    }
}
