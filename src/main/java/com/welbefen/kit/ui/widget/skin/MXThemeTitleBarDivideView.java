/*
 * A divider view below the title bar whose background follows group-3. For a remote theme, the
 * delegate sets the background from the group color, with the kit's divider color passed in as an
 * alternative. For a local theme, the delegate supplies the divider color. setupBackgroundColor
 * lets callers apply a style and color pair directly.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseView;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;
import com.welbefen.kit.utils.ThemeUtils;

public class MXThemeTitleBarDivideView extends MXThemeBaseView {
    public MXThemeTitleBarDivideView(Context context) {
        this(context, null);
    }

    public MXThemeTitleBarDivideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeTitleBarDivideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        refreshTheme(ThemeParams.getInstance(getContext()));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams paramsInstance) {
        ThemeDelegate delegate = getThemeDelegate();
        delegate.setThemeGroup("group-3");
        if (paramsInstance.getIsRemoteTheme()) {
            delegate.setBackgroundColorFromThemeGroupIsWhite(this, ContextCompat.getColor(getContext(), R.color.mx_divider));
        } else {
            setBackgroundColor(getThemeDelegate().getColorForTitleBarBottomDivide(getContext()));
        }
    }

    public void setupBackgroundColor(int titlebarStyle, String colorString) {
        // colorString is parsed before the style is checked, so an invalid string throws even for
        // styles whose result discards it.
        int parseColor = Color.parseColor(colorString);
        // Styles 0 and 2 always use the divider color. Style 1 always uses colorString. Any other
        // style uses colorString unless ThemeUtils.isWhiteColor reports it as white, in which case
        // the divider color is used. Example: (1, "#FFFFFF") gives a white divider.
        if (titlebarStyle != 2 && titlebarStyle != 0) {
            if (titlebarStyle != 1 && ThemeUtils.isWhiteColor(colorString)) {
                parseColor = getContext().getResources().getColor(R.color.mx_divider);
            }
        } else {
            parseColor = getContext().getResources().getColor(R.color.mx_divider);
        }
        setBackgroundColor(parseColor);
    }
}
