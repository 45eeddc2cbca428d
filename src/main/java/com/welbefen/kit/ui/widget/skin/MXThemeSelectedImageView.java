/*
 * Shows a pair of drawables from the caller as a state list image, the selected one tinted with
 * the theme color. Nothing is drawn by this code until setBackground(Drawable, Drawable) stores
 * both drawables and refreshes; the constructor's refresh finds them null and does nothing. Each
 * refresh tints the selected drawable, with the group-4 color for a remote theme or the saved
 * theme color otherwise, and rebuilds the state list.
 */
package com.welbefen.kit.ui.widget.skin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;

import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseImageView;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

/**
 * Image view whose selected drawable is tinted with the theme color.
 */
public class MXThemeSelectedImageView extends MXThemeBaseImageView {

    /**
     * Held across refreshes and reused by setBackground(); the normal drawable is never tinted
     * here.
     */
    private Drawable mNormalDrawable;
    private Drawable mSelectedDrawable;

    public MXThemeSelectedImageView(Context context) {
        this(context, null);
    }

    public MXThemeSelectedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeSelectedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        refreshTheme(ThemeParams.getInstance(context));
    }

    @SuppressLint("NewApi")
    private void setBackground() {
        // Installed with setImageDrawable, so it replaces the image, not the view background.
        StateListDrawable drawable = new StateListDrawable();

        // Selected is added first and the empty state set last, since StateListDrawable uses the
        // first entry that matches.
        drawable.addState(new int[] { android.R.attr.state_selected }, mSelectedDrawable);
        drawable.addState(new int[] {}, mNormalDrawable);

        this.setImageDrawable(drawable);
    }

    private StateListDrawable getSelectedDrawable(@ColorInt int colorFilter) {
        Drawable backgroundDrawable = this.getBackground();
        StateListDrawable stateListDrawable = new StateListDrawable();

        if (backgroundDrawable != null) {
            backgroundDrawable.setColorFilter(Color.parseColor("#A1A5AD"), PorterDuff.Mode.SRC_IN);
            backgroundDrawable.mutate();

            Drawable selectedDrawable = new BitmapDrawable();

            Drawable.ConstantState constantState = backgroundDrawable.getConstantState();
            if (constantState != null) {
                selectedDrawable = constantState.newDrawable();
            }
            selectedDrawable.setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);

            stateListDrawable.addState(new int[] { android.R.attr.state_selected }, selectedDrawable);
            stateListDrawable.addState(new int[] {}, backgroundDrawable);

        }

        return stateListDrawable;
    }

    @Override
    protected void innerRefreshTheme(ThemeParams params) {
        ThemeDelegate delegate = getThemeDelegate();
        delegate.setThemeGroup("group-4");

        // Both must be set; with either one null the refresh changes nothing.
        if (mNormalDrawable != null && mSelectedDrawable != null) {
            // Reassigning keeps the instance mutate returns, which later refreshes tint again;
            // each new filter replaces the previous one.
            mSelectedDrawable = mSelectedDrawable.mutate();
            if (params.getIsRemoteTheme()) {
                // The filter goes onto the mutated selected drawable, so its state is not shared.
                mSelectedDrawable.setColorFilter(delegate.getThemeGroupColorInt(), PorterDuff.Mode.SRC_IN);
            } else {
                // A local theme uses the saved theme color whatever the title bar style.
                mSelectedDrawable.setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(getContext()), PorterDuff.Mode.SRC_IN);
            }

            setBackground();
        }
    }

    public void setBackground(Drawable normalDrawable, Drawable selectedDrawable) {
        mNormalDrawable = normalDrawable;
        mSelectedDrawable = selectedDrawable;

        // Refreshing here applies the tint at once, since the drawables arrive after construction.
        refreshTheme(ThemeParams.getInstance(getContext()));
    }
}
