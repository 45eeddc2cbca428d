/*
 * A process-wide singleton created on the first getInstance call. It holds a context and reads the
 * managed-skin preference on every call, so a refresh always sees the current value.
 */
package com.welbefen.kit.ui.widget.skin.base;

import android.content.Context;

import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

/**
 * What a themed view needs to know when it repaints: whether the managed (downloaded) skin is on.
 * The value is read from the skin preferences at the time it is asked for.
 */
public class ThemeParams {
    private static ThemeParams sInstance;
    private final Context context;

    private ThemeParams(Context context) {
        // The application context is kept when there is one, so the static instance does not hold
        // an Activity. The Context given to the first call is the only one ever used.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ThemeParams getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ThemeParams(context);
        }
        return sInstance;
    }

    public boolean getIsRemoteTheme() {
        return MXThemeSkinPreferenceUtil.getManagerChangeSkin(context);
    }
}
