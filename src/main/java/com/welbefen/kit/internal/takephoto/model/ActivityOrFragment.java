/*
 * Holds the host of a photo flow as either a bare Activity or a Fragment, built only through the
 * two static factories. When built from a Fragment, the Activity is taken from it once, at
 * construction.
 */
package com.welbefen.kit.internal.takephoto.model;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public class ActivityOrFragment {
    private Activity activity;
    private Fragment fragment;

    private ActivityOrFragment(Activity activity) {
        this.activity = activity;
    }

    private ActivityOrFragment(Fragment fragment) {
        this.fragment = fragment;
        // Read only here, so a Fragment not yet attached gives a null Activity that stays null
        // unless setActivity is called.
        this.activity = fragment.getActivity();
    }

    public static ActivityOrFragment fromActivity(Activity activity) {
        return new ActivityOrFragment(activity);
    }

    public static ActivityOrFragment fromFragment(Fragment fragment) {
        return new ActivityOrFragment(fragment);
    }

    public Activity getActivity() {
        return activity;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }
}
