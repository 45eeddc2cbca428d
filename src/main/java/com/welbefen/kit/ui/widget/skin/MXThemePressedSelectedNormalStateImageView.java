/*
 * Shows an image that switches among pressed, selected and normal drawables, each tinted from the
 * group-4 theme color. The three resource ids come from the delegate at construction and can be
 * replaced through setStateDrawable, which stores them and refreshes the theme. On refresh the
 * drawables are loaded anew, mutated, tinted with SRC_IN and put into a new StateListDrawable set
 * as the image; a local theme with title bar style 0 skips this and leaves the current image. The
 * pressed state gets ThemeUtils' pressed variant of the group color, the other two the group color
 * itself.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseImageView;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;
import com.welbefen.kit.utils.ThemeUtils;

/**
 * Image view with pressed, selected and normal state drawables tinted
 * with the theme color of group-4.
 */
public class MXThemePressedSelectedNormalStateImageView extends MXThemeBaseImageView {

    /**
     * Resource ids; 0 means no drawable for that state, which is then left out of the list.
     */
    private int mStatePressedRes;
    private int mStateSelectedRes;
    private int mStateNormalRes;

    /**
     * Kept so setStateDrawable can refresh without ThemeParams from the caller.
     */
    private ThemeParams mThemeParams;

    public MXThemePressedSelectedNormalStateImageView(Context context) {
        this(context, null);
    }

    public MXThemePressedSelectedNormalStateImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemePressedSelectedNormalStateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Assigned before setStateDrawable below, which passes this field to refreshTheme.
        this.mThemeParams = ThemeParams.getInstance(context);
        ThemeDelegate delegate = getThemeDelegate();
        setStateDrawable(new int[] {
                delegate.getStatePressedRes(),
                delegate.getStateSelectedRes(),
                delegate.getStateNormalRes()
        });
    }

    @Override
    protected void innerRefreshTheme(ThemeParams params) {
        ThemeDelegate delegate = getThemeDelegate();
        delegate.setThemeGroup("group-4");
        if (!params.getIsRemoteTheme()) {
            if (MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(getContext()) == 0) {
                // The image drawable is left unchanged.
            } else {
                StateListDrawable stateListDrawable = new StateListDrawable();

                int groupColorInt = delegate.getThemeGroupColorInt();
                // Loading each drawable again on every refresh gives a fresh instance, so the
                // filter set here does not build on earlier refreshes.
                Drawable pressedDrawable = this.mStatePressedRes != 0 ? ContextCompat.getDrawable(getContext(), mStatePressedRes) : null;
                Drawable selectedDrawable = this.mStateSelectedRes != 0 ? ContextCompat.getDrawable(getContext(), mStateSelectedRes) : null;
                Drawable normalDrawable = this.mStateNormalRes != 0 ? ContextCompat.getDrawable(getContext(), mStateNormalRes) : null;

                if (pressedDrawable != null) {
                    // mutate gives this drawable its own state, so the color filter does not
                    // spread to other drawables loaded from the same resource.
                    pressedDrawable.mutate();
                    pressedDrawable.setColorFilter(ThemeUtils.getPressedColorFromNormalColor(groupColorInt), PorterDuff.Mode.SRC_IN);
                    // Added first so pressed takes priority when the view is both pressed and
                    // selected; StateListDrawable uses the first matching entry.
                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
                }

                if (selectedDrawable != null) {
                    selectedDrawable.mutate();
                    selectedDrawable.setColorFilter(groupColorInt, PorterDuff.Mode.SRC_IN);
                    stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
                }

                if (normalDrawable != null) {
                    normalDrawable.mutate();
                    normalDrawable.setColorFilter(groupColorInt, PorterDuff.Mode.SRC_IN);
                    // The empty state set matches every state, so it is added last as the
                    // fallback.
                    stateListDrawable.addState(new int[]{}, normalDrawable);
                }

                // If all three ids are 0, the list is empty and the view shows no image.
                setImageDrawable(stateListDrawable);
            }
        } else {
            // A remote theme always rebuilds the list, whatever the title bar style.
            StateListDrawable stateListDrawable = new StateListDrawable();

            int groupColorInt = delegate.getThemeGroupColorInt();
            Drawable pressedDrawable = this.mStatePressedRes != 0 ? ContextCompat.getDrawable(getContext(), mStatePressedRes) : null;
            Drawable selectedDrawable = this.mStateSelectedRes != 0 ? ContextCompat.getDrawable(getContext(), mStateSelectedRes) : null;
            Drawable normalDrawable = this.mStateNormalRes != 0 ? ContextCompat.getDrawable(getContext(), mStateNormalRes) : null;

            if (pressedDrawable != null) {
                pressedDrawable.mutate();
                pressedDrawable.setColorFilter(ThemeUtils.getPressedColorFromNormalColor(groupColorInt), PorterDuff.Mode.SRC_IN);
                stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            }

            if (selectedDrawable != null) {
                selectedDrawable.mutate();
                selectedDrawable.setColorFilter(groupColorInt, PorterDuff.Mode.SRC_IN);
                stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
            }

            if (normalDrawable != null) {
                normalDrawable.mutate();
                normalDrawable.setColorFilter(groupColorInt, PorterDuff.Mode.SRC_IN);
                stateListDrawable.addState(new int[]{}, normalDrawable);
            }

            setImageDrawable(stateListDrawable);
        }
    }

    public void setStateDrawable(int[] resIdArray) {
        // Arrays shorter than three are ignored with no refresh, and entries past the third are
        // not read; {p, s, n} stores p, s and n as pressed, selected and normal, then redraws.
        if (resIdArray.length >= 3) {
            this.mStatePressedRes = resIdArray[0];
            this.mStateSelectedRes = resIdArray[1];
            this.mStateNormalRes = resIdArray[2];

            refreshTheme(mThemeParams);
        }
    }
}
