/*
 * A title-bar edit field whose text and hint colors are set against the title-bar background. For
 * a remote theme, it checks whether the delegate judges group-3 white. If so it uses black text
 * with the dark hint color; if not, white text with the lighter hint color. For a local theme,
 * setupTextColor takes the text color from the delegate and chooses the hint color from the stored
 * title-bar style.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseConversationEditText;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

public class MXThemeTitleBarEditText extends MXThemeBaseConversationEditText {


    public MXThemeTitleBarEditText(Context context, AttributeSet attrs) {
        // The default style attribute comes from the kit's R class, so the shorter constructors
        // still resolve an edit-text style instead of none.
        this(context, attrs, R.attr.editTextStyle);
    }

    public MXThemeTitleBarEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        refreshTheme(ThemeParams.getInstance(context));
    }

    public MXThemeTitleBarEditText(Context context) {
        this(context, null);
    }

    private void setupTextColor() {
        setTextColor(getThemeDelegate().getColorForTitleBarText(getContext()));
        int hintTextColorInt = getResources().getColor(R.color.mx_search_common_edit_hint_color);
        // Styles 0 and 2 use the dark hint color; style 1 and any other value keep the default
        // hint color.
        if(MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(getContext()) == 2 || MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(getContext()) == 0){
            hintTextColorInt = getResources().getColor(R.color.mx_search_common_edit_hint_drak_color);
        }
        setHintTextColor(hintTextColorInt);
    }

    @Override
    protected void innerRefreshTheme(ThemeParams paramsInstance) {
        ThemeDelegate delegate = getThemeDelegate();
        delegate.setThemeGroup("group-1");
        if (paramsInstance.getIsRemoteTheme()) {
            // group-1 is set on the delegate, but the whiteness check names group-3 explicitly.
            if (delegate.judgeIsWhiteColorByThemeGroup("group-3")) {
                setTextColor(ContextCompat.getColor(getContext(), R.color.mx_black));
                setHintTextColor(ContextCompat.getColor(getContext(), R.color.mx_search_common_edit_hint_drak_color));
            } else {
                setTextColor(ContextCompat.getColor(getContext(), R.color.mx_white));
                setHintTextColor(ContextCompat.getColor(getContext(), R.color.mx_search_common_edit_hint_color));
            }
        } else {
            setupTextColor();
        }
    }
}
