/*
 * Gives code outside activities a context in one place, preferring the explicitly set one over the
 * registered Application.
 */
package com.welbefen.kit;

import android.content.Context;

/**
 * The application context for code that has none at hand: the one MXKit.setAppContext stored,
 * else the Application MXApplication registered.
 */
public class ContextProvider {

    public static Context getContext() {
        Context context = MXKit.getAppContext();
        return context != null ? context : MXKit.getApp();
    }
}
