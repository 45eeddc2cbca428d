/*
 * Draws a three-state background from one drawable resource: white when pressed or selected, theme
 * colored otherwise. setupThemeStateDrawables loads three separate, mutated copies of the resource
 * and refreshes; each refresh re-filters the copies with SRC_IN, puts them into a new
 * StateListDrawable and sets it as the view background. Until all three copies exist, a refresh
 * leaves the background untouched, so the constructor's refresh does nothing. The normal color is
 * the default theme color resource for a local theme with title bar style 0, and the group-4 color
 * in every other case.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseImageView;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

/**
 * Image view with a themed state list background: white when pressed or selected,
 * theme colored otherwise.
 */
public class MXThemeSelectedPressedBgStateImageView extends MXThemeBaseImageView {

    /**
     * The three copies stay separate instances so each keeps its own color filter across
     * refreshes.
     */
    private Drawable normalDrawable;
    private Drawable pressedDrawable;
    private Drawable selectedDrawable;

    public MXThemeSelectedPressedBgStateImageView(Context context) {
        this(context, null);
    }

    public MXThemeSelectedPressedBgStateImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeSelectedPressedBgStateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        refreshTheme(ThemeParams.getInstance(context));
    }

    private StateListDrawable getBackgroundStateListDrawable(@ColorInt int normalFilterColor, @ColorInt int pressedFilterColor, @ColorInt int selectedFilterColor) {
        Drawable backgroundDrawable = this.getBackground();
        StateListDrawable stateListDrawable = new StateListDrawable();

        if (backgroundDrawable != null) {
            backgroundDrawable.mutate();

            Drawable.ConstantState constantState = backgroundDrawable.getConstantState();

            if (constantState != null) {
                Drawable normalDrawable = constantState.newDrawable().mutate();
                normalDrawable.setColorFilter(normalFilterColor, PorterDuff.Mode.SRC_IN);

                Drawable pressedDrawable = constantState.newDrawable().mutate();
                pressedDrawable.setColorFilter(pressedFilterColor, PorterDuff.Mode.SRC_IN);

                Drawable selectedDrawable = constantState.newDrawable().mutate();
                selectedDrawable.setColorFilter(selectedFilterColor, PorterDuff.Mode.SRC_IN);

                stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
                stateListDrawable.addState(new int[] { android.R.attr.state_selected }, selectedDrawable);
                stateListDrawable.addState(new int[] {}, normalDrawable);
            }
        }

        return stateListDrawable;
    }

    @Override
    protected void innerRefreshTheme(ThemeParams params) {
        ThemeDelegate delegate = getThemeDelegate();
        // Set before getThemeGroupColorInt is read for the normal state.
        delegate.setThemeGroup("group-4");

        StateListDrawable stateListDrawable = null;

        // All three are null until setupThemeStateDrawables runs; a partial set, as when a
        // resource fails to load, also skips the update.
        if (pressedDrawable != null && selectedDrawable != null && normalDrawable != null) {
            stateListDrawable = new StateListDrawable();

            pressedDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.mx_white), PorterDuff.Mode.SRC_IN);
            // Added before selected so a view that is both pressed and selected matches this entry
            // first; both are white, so the result is the same either way.
            stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);

            selectedDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.mx_white), PorterDuff.Mode.SRC_IN);
            stateListDrawable.addState(new int[] { android.R.attr.state_selected }, selectedDrawable);

            if (!params.getIsRemoteTheme()) {
                if (MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(getContext()) == 0) {
                    normalDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.mx_default_theme_color), PorterDuff.Mode.SRC_IN);
                } else {
                    normalDrawable.setColorFilter(delegate.getThemeGroupColorInt(), PorterDuff.Mode.SRC_IN);
                }
            } else {
                normalDrawable.setColorFilter(delegate.getThemeGroupColorInt(), PorterDuff.Mode.SRC_IN);
            }
            // The empty state set matches everything and must be the last entry, or it would hide
            // the pressed and selected entries.
            stateListDrawable.addState(new int[] {}, normalDrawable);

        }

        if (stateListDrawable != null) {
            // This sets the background, not the image; any earlier background is replaced.
            this.setBackground(stateListDrawable);
        }
    }

    /**
     * Loads the normal, pressed and selected drawables from one resource
     * and refreshes the theme.
     *
     * @param drawableResId The drawable resource id, which will be used for constructing the state list drawable.
     */
    public void setupThemeStateDrawables(@DrawableRes int drawableResId) {
        this.normalDrawable = ContextCompat.getDrawable(this.getContext(), drawableResId);
        if (this.normalDrawable != null) {
            // mutate gives each copy its own state; without it the three loads may share one state
            // and the last filter applied would color all three.
            this.normalDrawable.mutate();
        }

        this.pressedDrawable = ContextCompat.getDrawable(this.getContext(), drawableResId);
        if (this.pressedDrawable != null) {
            this.pressedDrawable.mutate();
        }

        this.selectedDrawable = ContextCompat.getDrawable(this.getContext(), drawableResId);
        if (this.selectedDrawable != null) {
            this.selectedDrawable.mutate();
        }

        // Refreshes at once so the new copies are tinted and shown without waiting for a theme
        // change.
        this.refreshTheme(ThemeParams.getInstance(this.getContext()));
    }
}
