package com.welbefen.kit.mail.k9.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.welbefen.kit.R;
import com.welbefen.kit.mail.MXMail;

/**
 * Base of the mail screens: the mail theme (with an action bar, which the screens fill with
 * their own title view) and a back button in that view.
 */
public class K9Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(MXMail.getK9ThemeResourceId(MXMail.getK9Theme()));
        super.onCreate(savedInstanceState);
    }

    /**
     * Makes the back button of the action bar's title view close the screen.
     */
    protected void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar == null || actionBar.getCustomView() == null) {
            return;
        }
        View back = actionBar.getCustomView().findViewById(R.id.title_left_button);
        if (back != null) {
            back.setOnClickListener(v -> finish());
        }
    }

    protected void finishActionBarSetup() {
        initActionBar();
    }
}
