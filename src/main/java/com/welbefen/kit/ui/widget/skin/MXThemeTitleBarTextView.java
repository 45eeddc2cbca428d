/*
 * A title-bar text view whose text color, and the tint of its compound drawables, follow the
 * theme. For a remote theme, the delegate colors text and drawables from group-1. For a local
 * theme, setupTextViewContentColor derives one color from the stored title-bar style and applies
 * it to both the text and the drawables. Callers may also invoke setupTextViewContentColor
 * directly with a chosen color.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.assist.ThemeSkinHelper;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseTextView;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

public class MXThemeTitleBarTextView extends MXThemeBaseTextView {
    public MXThemeTitleBarTextView(Context context) {
        this(context, null);
    }

    public MXThemeTitleBarTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeTitleBarTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        refreshTheme(ThemeParams.getInstance(getContext()));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams paramsInstance) {
        ThemeDelegate delegate = getThemeDelegate();
        delegate.setThemeGroup("group-1");
        if (paramsInstance.getIsRemoteTheme()) {
            delegate.setTextViewTextCompoundDrawableColor(this);
        } else {
            setupTextViewContentColor(MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(getContext()), null);
        }
    }

    /**
     * Trace: style 1 gives white. Style 0 gives selectColor, or "#" plus the group-1 default when
     * selectColor is empty, or black when both are empty. Style 2 and any other value give black.
     * Example: (0, "#00AA00") colors the text and its icons green. selectColor must carry its own
     * "#".
     */
    public void setupTextViewContentColor(int titlebarStyle, String selectColor) {
        // 0 默认，1 是白色，2 是黑色
        int textColor = getContext().getResources().getColor(R.color.mx_black);
        if (titlebarStyle == 1) {
            textColor = getContext().getResources().getColor(R.color.mx_white);
        } else if (titlebarStyle == 0) {
            if (!TextUtils.isEmpty(selectColor)) {
                textColor = Color.parseColor(selectColor);
            } else {
                String defaultThemeGroupColor = ThemeSkinHelper.getInstance().getThemeGroupDefaultColor(getContext(), "group-1");
                if (!TextUtils.isEmpty(defaultThemeGroupColor)) {
                    textColor = Color.parseColor("#" + defaultThemeGroupColor);
                }
            }
        }
        setTextColor(textColor);

        // TextView returns its left, top, right and bottom drawables, any of which may be null.
        // Null entries are skipped, and the rest are tinted with SRC_IN in the text color so the
        // icons match the text.
        Drawable[] drawables = getCompoundDrawables();
        if(drawables.length > 0) {
            for (Drawable item : drawables) {
                if(item != null) {
                    item.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
                }
            }
        }


    }
}
