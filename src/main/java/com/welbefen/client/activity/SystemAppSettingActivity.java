/*
 * Lets the user pick the app center display mode, nine-grid or list, stored as a per-user key
 * "app_center_mode" plus the login name. onCreate loads the stored mode and highlights the
 * matching option. A click on the other option updates the highlight first and then saves the new
 * value. A missing or unknown stored value shows nine-grid as selected.
 */
package com.welbefen.client.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.client.R;
import com.welbefen.client.RootActivity;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.ui.widget.skin.MXThemeSelectedTextBgStateTextView;

public class SystemAppSettingActivity extends RootActivity implements View.OnClickListener {
    private MXCurrentUser currentUser;
    private ImageButton backButton;
    private LinearLayout nineGridLayout;
    private LinearLayout listLayout;
    private MXThemeSelectedTextBgStateTextView nineGridTextView;
    private MXThemeSelectedTextBgStateTextView listTextView;

    private void initView() {
        TextView title = (TextView) findViewById(R.id.title_name);
        title.setText(R.string.settings_app_setting_title);
        backButton = (ImageButton) findViewById(R.id.title_left_button);
        nineGridLayout = (LinearLayout) findViewById(R.id.app_center_nine_grid_layout);
        listLayout = (LinearLayout) findViewById(R.id.app_center_list_layout);
        nineGridTextView = (MXThemeSelectedTextBgStateTextView) findViewById(R.id.app_center_nine_grid_tv);
        listTextView = (MXThemeSelectedTextBgStateTextView) findViewById(R.id.app_center_list_tv);
        backButton.setOnClickListener(this);
        nineGridLayout.setOnClickListener(this);
        listLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The stored mode is read again on every click, e.g. for login name "u1" under the key
        // "app_center_modeu1", so a repeat tap on the current option saves nothing.
        String currentMode = MXAPI.getInstance(SystemAppSettingActivity.this).getValue(SystemAppSettingActivity.this, "app_center_mode" + currentUser.getLoginName());
        switch (v.getId()) {
            case R.id.title_left_button:
                finishWithSlideOut();
                break;
            case R.id.app_center_nine_grid_layout:
                if (!"nine_grid".equals(currentMode)) {
                    // The highlight is updated before the save; both only happen when the choice
                    // actually changes.
                    applyAppCenterMode("nine_grid");
                    MXAPI.getInstance(SystemAppSettingActivity.this).saveKeyValue(SystemAppSettingActivity.this, "app_center_mode" + currentUser.getLoginName(), "nine_grid");
                }
                break;
            case R.id.app_center_list_layout:
                if (!"list".equals(currentMode)) {
                    applyAppCenterMode("list");
                    MXAPI.getInstance(SystemAppSettingActivity.this).saveKeyValue(SystemAppSettingActivity.this, "app_center_mode" + currentUser.getLoginName(), "list");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_app_setting);
        initView();
        // currentUser is assigned after initView registers the listeners, which is safe because
        // clicks are only delivered after onCreate returns; both this method and onClick
        // dereference it.
        currentUser = MXAPI.getInstance(SystemAppSettingActivity.this).currentUser();
        String appCenterMode = MXAPI.getInstance(SystemAppSettingActivity.this).getValue(SystemAppSettingActivity.this, "app_center_mode" + currentUser.getLoginName());
        applyAppCenterMode(appCenterMode);
    }

    /**
     * Exactly one option is selected after any call. Null, empty and unrecognised values all fall
     * back to nine-grid, so the screen always shows a choice even before the user has saved one.
     */
    private void applyAppCenterMode(String model) {
        if (TextUtils.isEmpty(model)) {
            nineGridTextView.setSelected(true);
            listTextView.setSelected(false);
        } else {
            switch (model) {
                case "nine_grid":
                    nineGridTextView.setSelected(true);
                    listTextView.setSelected(false);
                    break;
                case "list":
                    nineGridTextView.setSelected(false);
                    listTextView.setSelected(true);
                    break;
                default:
                    nineGridTextView.setSelected(true);
                    listTextView.setSelected(false);
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back uses the slide-out finish; false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithSlideOut();
        }
        return false;
    }
}
