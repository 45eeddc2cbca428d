/*
 * Gives the text pressed and normal colors from the group-4 theme color. The constructor saves the
 * text colors present once the super constructor has run, before the first refresh, so a local
 * theme with title bar style 0 can restore them later. Every other case builds a ColorStateList
 * where pressed and focused share a color derived by ThemeUtils from the group color, and all
 * other states use the group color itself.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseTextView;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;
import com.welbefen.kit.utils.ThemeUtils;

/**
 * Text view with pressed and normal text colors derived from the theme color of group-4.
 */
public class MXThemePressedNormalStateTextView extends MXThemeBaseTextView {

    /**
     * Snapshot of the colors set by XML or the super constructor; assigned only in the
     * constructor, so later setTextColor calls are not what style 0 restores.
     */
    private ColorStateList mOriginalColorStateList;

    public MXThemePressedNormalStateTextView(Context context) {
        this(context, null);
    }

    public MXThemePressedNormalStateTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemePressedNormalStateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.mOriginalColorStateList = getTextColors();

        refreshTheme(ThemeParams.getInstance(context));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams params) {
        ThemeDelegate delegate = getThemeDelegate();
        delegate.setThemeGroup("group-4");
        if (!params.getIsRemoteTheme()) {
            if (MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(getContext()) == 0) {
                // A null snapshot leaves the current colors as they are.
                if (mOriginalColorStateList != null) {
                    this.setTextColor(mOriginalColorStateList);
                }
            } else {
                int normalColor = delegate.getThemeGroupColorInt();
                int pressedColor = ThemeUtils.getPressedColorFromNormalColor(normalColor);
                // ColorStateList picks the first entry whose states all match, so pressed wins
                // over focused, and the empty array, which matches every state, must come last as
                // the fallback.
                int[][] states = new int[][] {
                        new int[] { android.R.attr.state_pressed }, // pressed
                        new int[] { android.R.attr.state_focused }, // focused
                        new int[0] // default
                };

                int[] colors = new int[] { pressedColor, pressedColor, normalColor };

                ColorStateList colorStateList = new ColorStateList(states, colors);

                this.setTextColor(colorStateList);
            }
        } else {
            // Same list as the branch for a nonzero style above: a remote theme ignores the title
            // bar style.
            int normalColor = delegate.getThemeGroupColorInt();
            int pressedColor = ThemeUtils.getPressedColorFromNormalColor(normalColor);
            int[][] states = new int[][] {
                    new int[] { android.R.attr.state_pressed }, // pressed
                    new int[] { android.R.attr.state_focused }, // focused
                    new int[0] // default
            };

            int[] colors = new int[] { pressedColor, pressedColor, normalColor };

            ColorStateList colorStateList = new ColorStateList(states, colors);

            this.setTextColor(colorStateList);
        }
    }
}
