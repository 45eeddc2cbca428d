/*
 * Base View for themed views. All constructors chain to the three-argument one, which creates a
 * ThemeDelegate from the XML attributes. refreshTheme calls the subclass's innerRefreshTheme only
 * when that delegate has theme support enabled.
 */
package com.welbefen.kit.ui.widget.skin.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.welbefen.kit.ui.widget.skin.MXTheme;

/**
 * 支持主题切换的自定义View，如果直接在布局中默认添加背景色，则需要继承此自定义View
 */
public abstract class MXThemeBaseView extends View implements ThemeSupport, MXTheme {

    private ThemeDelegate mThemeDelegate;

    public MXThemeBaseView(Context context) {
        this(context, null);
    }

    public MXThemeBaseView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeBaseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mThemeDelegate = new ThemeDelegate(context, attrs);
    }



    @Override
    public ThemeDelegate getThemeDelegate() {
        return mThemeDelegate;
    }

    @Override
    public void refreshTheme(ThemeParams themeParams) {
        // With support off the subclass hook never runs, so nothing is recoloured for the new
        // theme.
        if (mThemeDelegate.isSupportTheme()) {
            innerRefreshTheme(themeParams);
        }
    }

    /**
     * 主题刷新接口
     * @param themeParams
     */
    protected abstract void innerRefreshTheme(ThemeParams themeParams);

}
