/*
 * An image view that tints its drawable with a theme colour while enabled and with
 * mx_icon_disable_click_color while disabled. setEnabled triggers a refresh so the tint can follow
 * the new state.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseImageView;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

public class MXThemeEnabledImageView extends MXThemeBaseImageView {
    /**
     * Params from the first refresh. Later refreshes use this copy and ignore their argument,
     * which is why setEnabled can pass null.
     */
    private ThemeParams mThemeParams;
    public MXThemeEnabledImageView(Context context) {
        this(context, null);
    }

    public MXThemeEnabledImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeEnabledImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(context));
    }

    private void setDrawableColorFilter(@ColorInt int color) {
        // Nothing to tint without a drawable
        if (getDrawable() == null) {
            return;
        }
        // The enabled state is read at each refresh, so the tint matches the latest setEnabled
        // call.
        if (isEnabled()){
            setColorFilter(color);
        } else {
            setColorFilter(ContextCompat.getColor(getContext(), R.color.mx_icon_disable_click_color));
        }
    }

    @Override
    protected void innerRefreshTheme(ThemeParams themeParams) {
        if(mThemeParams == null){
            mThemeParams = themeParams;
        }
        ThemeDelegate theme = getThemeDelegate();
        theme.setThemeGroup("group-4");
        // Remote themes use the group-4 colour, and local ones use the colour saved by
        // MXThemeSkinPreferenceUtil.
        if (mThemeParams.getIsRemoteTheme()) {
            setDrawableColorFilter(theme.getThemeGroupColorInt());
        } else {
            setDrawableColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(getContext()));
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Called after super.setEnabled so the refresh sees the new enabled state; null is passed
        // because innerRefreshTheme reads mThemeParams instead of its argument.
        refreshTheme(null);
    }

}
