/*
 * Base Switch for themed switches. It holds a ThemeDelegate built from the XML attributes and
 * passes refreshTheme on to the subclass's innerRefreshTheme only while the delegate reports theme
 * support.
 */
package com.welbefen.kit.ui.widget.skin.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

import com.welbefen.kit.ui.widget.skin.MXTheme;

/**
 * 支持主题切换的自定义Switch 类，如果直接在布局中默认添加背景色，则需要继承此自定义Switch
 */
public abstract class MXThemeBaseSwitch extends Switch implements ThemeSupport,MXTheme {

    private ThemeDelegate mThemeDelegate;

    public MXThemeBaseSwitch(Context context) {
        super(context);
        // Each constructor calls its own super and builds the delegate itself. With null
        // attributes the delegate falls back to group "default" with theme support on.
        mThemeDelegate = new ThemeDelegate(context,null);
    }

    public MXThemeBaseSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThemeDelegate = new ThemeDelegate(context,attrs);
    }

    public MXThemeBaseSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mThemeDelegate = new ThemeDelegate(context,attrs);
    }



    @Override
    public ThemeDelegate getThemeDelegate() {
        return mThemeDelegate;
    }

    @Override
    public void refreshTheme(ThemeParams themeParams) {
        if(mThemeDelegate.isSupportTheme()){
            innerRefreshTheme(themeParams);
        }
    }

    /**
     * 主题刷新接口
     * @param themeParams
     */
    protected abstract void  innerRefreshTheme(ThemeParams themeParams);

}
