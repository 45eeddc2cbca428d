/*
 * Builds a vertical layout holding only the host's news header, if one is set, and registers
 * itself as the NewsManager's news activity. On destroy it unregisters itself only if it is still
 * the one registered.
 */
package com.welbefen.kit.ui.news.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.internal.BaseActivity;

/**
 * The news tab of the main screen (MXConstants.tabMenuActivity): it registers with the
 * NewsManager, which hands its callers this screen, and shows the header the host set there. The
 * news lists themselves (ChildFragment) need the news data classes, which this build lacks.
 */
public class MXNewsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        View header = MXUIEngine.getInstance().getNewsManager().getHeaderView();
        if (header != null) {
            // A view can have only one parent, so the header is removed from any earlier screen
            // first. Otherwise addView throws IllegalStateException.
            if (header.getParent() != null) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            content.addView(header);
        }
        setContentView(content);
        // Registration happens after the content is set, so the manager never holds this screen
        // before it has a layout.
        MXUIEngine.getInstance().getNewsManager().setmNewsActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check stops a closing older instance from clearing a newer one that has
        // already registered.
        if (MXUIEngine.getInstance().getNewsManager().getmNewsActivity() == this) {
            MXUIEngine.getInstance().getNewsManager().setmNewsActivity(null);
        }
    }
}
