/*
 * A check box whose button drawable is rebuilt on each theme refresh. The delegate's checked and
 * normal images are combined into a state drawable, and the checked image is tinted with the
 * group-4 colour string.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseCheckBox;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

public class MXThemeCheckBox extends MXThemeBaseCheckBox {

    public MXThemeCheckBox(Context context) {
        this(context, null);
    }

    public MXThemeCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(context));
    }


    private void setCheckBoxDrawable(@Nullable String color) {
        int chedkedStateResIdRes = getThemeDelegate().getStateCheckedRes();
        int normalStateResIdRes = getThemeDelegate().getStateNormalRes();
        // If the delegate gives no resource id for either state, the current button drawable is
        // kept unchanged.
        if (chedkedStateResIdRes == 0 || normalStateResIdRes == 0) {
            return;
        }
        // mutate gives this view its own drawable state, so the SRC_IN tint does not reach other
        // users of the same resource. A null colour leaves the checked image untinted; a non-null
        // one must be a string Color.parseColor accepts.
        Drawable checkedDrawable = getResources().getDrawable(chedkedStateResIdRes).mutate();
        if (color != null)
            checkedDrawable.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN);
        Drawable normalDrawable = getResources().getDrawable(normalStateResIdRes).mutate();
        setButtonDrawable(getThemeDelegate().getCheckBoxStateDrawable(checkedDrawable, normalDrawable));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams themeParams) {
        ThemeDelegate theme = getThemeDelegate();
        theme.setThemeGroup("group-4");
        setCheckBoxDrawable(theme.getThemeGroupColorString());
    }
}
