/*
 * Settings screen with one switch for the per-account auto-rotation preference. init reads the
 * stored flag for the current account (account 0 when nobody is logged in) into the switch. Each
 * toggle saves the new value through MXAPI and applies the orientation to this screen at once.
 */
package com.welbefen.client.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import com.welbefen.client.R;
import com.welbefen.client.RootActivity;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;

public class OpenHorizontalScreenActivity extends RootActivity {
    private ImageButton backButton = null;
    private Switch horizontalSwitch;

    private void init() {
        TextView titleNameTextView = (TextView) findViewById(R.id.title_name);
        titleNameTextView.setText(R.string.open_horizontal_screen_on);
        backButton = (ImageButton) findViewById(R.id.title_left_button);
        horizontalSwitch = (Switch) findViewById(R.id.mx_system_setting_open_horizontal_screen_on);
        MXCurrentUser currentUser = MXAPI.getInstance(OpenHorizontalScreenActivity.this).currentUser();
        int accountId = 0;
        if(currentUser != null){
             accountId = currentUser.getAccountId();
        }
        // The switch is set before the listener is attached, so loading the stored state does not
        // trigger a save.
        if (Boolean.valueOf(MXAPI.getInstance(OpenHorizontalScreenActivity.this).getScreenOrientation(OpenHorizontalScreenActivity.this,accountId))) {
            horizontalSwitch.setChecked(true);
        } else {
            horizontalSwitch.setChecked(false);
        }
        // An effectively final copy lets the anonymous listener use the account id.
        int actId = accountId;
        horizontalSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    MXAPI.getInstance(OpenHorizontalScreenActivity.this).setScreenOrientation(OpenHorizontalScreenActivity.this, actId, true);
                    // SENSOR lets the screen follow device rotation, while turning the switch off
                    // locks this screen to portrait.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else {
                    MXAPI.getInstance(OpenHorizontalScreenActivity.this).setScreenOrientation(OpenHorizontalScreenActivity.this, actId, false);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_horizontal_screen);
        init();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen, yet false is returned for every key, including after
        // finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }
}
