package com.welbefen.kit.ui;

import androidx.fragment.app.FragmentActivity;

/**
 * Framework base of the kit's screens: RootActivity and its subclasses need a fragment host
 * (getSupportFragmentManager) on top of the plain Activity lifecycle.
 */
public class PlaceholderActivity extends FragmentActivity {
}
