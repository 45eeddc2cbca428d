/*
 * Base LinearLayout for themed layouts. Each constructor chains to the three-argument one, which
 * builds a ThemeDelegate from the XML attributes. refreshTheme forwards to the subclass's
 * innerRefreshTheme only while that delegate says theme support is on.
 */
package com.welbefen.kit.ui.widget.skin.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.welbefen.kit.ui.widget.skin.MXTheme;

/**
 * 支持主题切换的自定义LinearLayout，如果直接在布局中默认添加背景色，则需要继承此自定义View
 */
public abstract class MXThemeBaseLinearLayout extends LinearLayout implements ThemeSupport, MXTheme {

    private ThemeDelegate mThemeDelegate;

    public MXThemeBaseLinearLayout(Context context) {
        this(context, null);
    }

    public MXThemeBaseLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeBaseLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mThemeDelegate = new ThemeDelegate(context, attrs);
    }



    @Override
    public ThemeDelegate getThemeDelegate() {
        return mThemeDelegate;
    }

    @Override
    public void refreshTheme(ThemeParams themeParams) {
        // When support is off, the refresh is dropped without calling the subclass and the view
        // keeps its current colours. Support comes from the MXIsSupportTheme attribute or a later
        // setIsSupportTheme call.
        if (mThemeDelegate.isSupportTheme()) {
            innerRefreshTheme(themeParams);
        }
    }

    /**
     * 是否支持主题切换，默认true
     * @param supportTheme
     */
    public void setIsSupportTheme(boolean supportTheme) {
        this.mThemeDelegate.setIsSupportTheme(supportTheme);
    }

    /**
     * 主题刷新接口
     * @param themeParams
     */
    protected abstract void innerRefreshTheme(ThemeParams themeParams);

}
