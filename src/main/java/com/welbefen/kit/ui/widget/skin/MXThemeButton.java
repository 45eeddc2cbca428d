/*
 * A button whose background the theme delegate builds from its XML corner, stroke and
 * disabled-fill attributes plus a theme colour. Every constructor chains to the three-argument
 * form. That form reads the attributes before the first refreshTheme call because
 * innerRefreshTheme uses them.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseButton;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

public class MXThemeButton extends MXThemeBaseButton {

    private static final float DEFAULT_CORNERS_RADIUS = 0;

    private float mCornerRadius = DEFAULT_CORNERS_RADIUS;
    private int mStrokeColor;
    private float mStrokeWidth = 0;
    private int mSolidDisableColor;

    public MXThemeButton(Context context) {
        this(context, null);
    }

    public MXThemeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
        refreshTheme(ThemeParams.getInstance(context));
    }

    private void initAttributes(AttributeSet attrs) {
        // Radius and stroke width default to 0, and the stroke and disabled-fill colours both
        // default to mx_btn_disable_color. The TypedArray is recycled once all four values are
        // read.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MXThemeButton);
        mCornerRadius = a.getDimension(R.styleable.MXThemeButton_MXCornerRadius, DEFAULT_CORNERS_RADIUS);
        mStrokeColor = a.getColor(R.styleable.MXThemeButton_MXCornerStrokeColor, getContext().getResources().getColor(R.color.mx_btn_disable_color));
        mSolidDisableColor = a.getColor(R.styleable.MXThemeButton_MXCornerSolidDisableColor, getContext().getResources().getColor(R.color.mx_btn_disable_color));
        mStrokeWidth = a.getDimension(R.styleable.MXThemeButton_MXCornerStrokeWidth, 0);
        a.recycle();
        setGravity(Gravity.CENTER);
    }

    @Override
    protected void innerRefreshTheme(ThemeParams themeParams){
        ThemeDelegate theme = getThemeDelegate();
        theme.setThemeGroup("group-4");

        // A remote theme takes the group-4 colour from the delegate, while a local one takes the
        // colour stored by MXThemeSkinPreferenceUtil. Both paths pass the same shape values, so
        // only the main colour differs.
        if (themeParams.getIsRemoteTheme()) {
            theme.setDisabledGrayPressedTranslucenceBackground(this, theme.getThemeGroupColorInt(), mCornerRadius, mStrokeColor, mStrokeWidth, mSolidDisableColor);
        } else {
            theme.setDisabledGrayPressedTranslucenceBackground(this, MXThemeSkinPreferenceUtil.getThemeColor(getContext()), mCornerRadius, mStrokeColor, mStrokeWidth, mSolidDisableColor);
        }
    }

}
