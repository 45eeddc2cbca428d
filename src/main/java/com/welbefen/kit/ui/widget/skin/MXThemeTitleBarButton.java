/*
 * A title-bar button whose text color and pressed background follow the theme. For a remote theme,
 * innerRefreshTheme has the delegate take the text color from group-1 and apply a translucent
 * pressed background. Otherwise it passes the stored title-bar style and the current group-4 color
 * string into setupTextBackground. Callers may also call setupTextBackground directly with their
 * own style and color.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.assist.ThemeSkinHelper;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseButton;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

public class MXThemeTitleBarButton extends MXThemeBaseButton {
    public MXThemeTitleBarButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        refreshTheme(ThemeParams.getInstance(context));
    }

    public MXThemeTitleBarButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeTitleBarButton(Context context) {
        this(context, null);
    }

    @Override
    protected void innerRefreshTheme(ThemeParams paramsInstance) {
        ThemeDelegate delegate = getThemeDelegate();
        delegate.setThemeGroup("group-1");
        if (paramsInstance.getIsRemoteTheme()) {
            delegate.setTextColorFromThemeGroupColor(this);
            delegate.setPressedTranslucenceBackground(this);
        } else {
            setupTextBackground(MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(getContext()), MXThemeSkinPreferenceUtil.getCurrentThemeColor(getContext()));
        }
    }


    public void setupTextBackground(int titlebarStyle, String colorString) {
        setupTextBackground(titlebarStyle, colorString, false);
    }

    /**
     * Text color by style: style 1 gives white. Style 0 gives colorString, or "#" plus the group-1
     * default when colorString is empty, or black when both are empty. Style 2 gives black unless
     * ignoreTextColor is set, in which case it uses colorString or the current theme color. Any
     * other value gives black. The background always comes from the delegate for titlebarStyle.
     * Example: (0, "#FF0000") yields red text.
     */
    public void setupTextBackground(int titlebarStyle, String colorString, boolean ignoreTextColor) {
        int textColor = getContext().getResources().getColor(R.color.mx_black);
        if (titlebarStyle != 2) {
            if(titlebarStyle == 1) {
                textColor = getContext().getResources().getColor(R.color.mx_white);
            }else if (titlebarStyle == 0) {
                if(!TextUtils.isEmpty(colorString)) {
                    // colorString is parsed as is, so it must already include "#", unlike the
                    // group default, which gets one prepended.
                    textColor = Color.parseColor(colorString);
                }else {
                    String defaultThemeGroupColor = ThemeSkinHelper.getInstance().getThemeGroupDefaultColor(getContext(), "group-1");
                    if(!TextUtils.isEmpty(defaultThemeGroupColor)) {
                        textColor = Color.parseColor("#" + defaultThemeGroupColor);
                    }
                }
            }
        } else if (ignoreTextColor) {
            textColor = !TextUtils.isEmpty(colorString) ? Color.parseColor(colorString) : Color.parseColor(
                    MXThemeSkinPreferenceUtil.getCurrentThemeColor(getContext())
            );
        }
        setTextColor(textColor);
        setBackground(getThemeDelegate().getButtonPressedStateDrawable(getContext(), titlebarStyle));
    }
}
