/*
 * A Switch whose thumb and track are rebuilt from drawable resources on each theme refresh, with
 * the selected variants tinted by a theme color. Every constructor calls refreshTheme after super.
 * innerRefreshTheme chooses the color and passes it to setupBackgroundDrawable, which asks the
 * delegate to combine the default, selected and non-clickable variants into state drawables for
 * the thumb and the track.
 */
package com.welbefen.kit.ui.widget.skin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseSwitch;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

public class MXThemeSwitch extends MXThemeBaseSwitch {
    public MXThemeSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        refreshTheme(ThemeParams.getInstance(getContext()));
    }

    public MXThemeSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 默认换肤
        refreshTheme(ThemeParams.getInstance(getContext()));
    }

    public MXThemeSwitch(Context context) {
        super(context);
        // 默认换肤
        refreshTheme(ThemeParams.getInstance(getContext()));
    }

    @SuppressLint("NewApi")
    private void setupBackgroundDrawable(@ColorInt int colorInt) {
        Drawable originTriggerDrawable = getContext().getResources().getDrawable(R.drawable.mx_switch_thumb_unselected);
        Drawable originTrackDrawable = getContext().getResources().getDrawable(R.drawable.mx_switch_track_unselected);

        Drawable trackSelectedDrawable = getContext().getResources().getDrawable(R.drawable.mx_switch_track_selected);
        trackSelectedDrawable.setColorFilter(colorInt, PorterDuff.Mode.SRC_IN);
        trackSelectedDrawable.setAlpha(50);

        Drawable triggerSelectedDrawable = getContext().getResources().getDrawable(R.drawable.mx_switch_thumb_selected);
        triggerSelectedDrawable.setColorFilter(colorInt, PorterDuff.Mode.SRC_IN);

        Drawable trackDisClickDrawable = getContext().getResources().getDrawable(R.drawable.mx_switch_track_unclick);
        Drawable triggerDisClickDrawable = getContext().getResources().getDrawable(R.drawable.mx_switch_thumb_unclick);

        // The delegate receives the default, selected and non-clickable variants in the same order
        // for the thumb and the track.
        setThumbDrawable(getThemeDelegate().getSwitchButtonStateDrawable(originTriggerDrawable, triggerSelectedDrawable,
                triggerDisClickDrawable));
        setTrackDrawable(getThemeDelegate().getSwitchButtonStateDrawable(originTrackDrawable, trackSelectedDrawable,
                trackDisClickDrawable));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams paramsInstance) {
        ThemeDelegate delegate = getThemeDelegate();
        delegate.setThemeGroup("group-4");
        // Both branches use group-4. A remote theme reads the delegate's group color, while a
        // local theme parses the stored group-4 string through
        // MXThemeSkinPreferenceUtil.getThemeColor.
        if (paramsInstance.getIsRemoteTheme()) {
            setupBackgroundDrawable(delegate.getThemeGroupColorInt());
        } else {
            setupBackgroundDrawable(MXThemeSkinPreferenceUtil.getThemeColor(getContext()));
        }
    }
}
