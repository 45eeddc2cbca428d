/*
 * Shows an about screen with the current version name, an optional introduction link and an entry
 * for checking updates. onCreate sets the layout and wires the views in initView, then asks for
 * upgrade info if the device is online. The callback keeps the result and reveals the new-version
 * flag only when an upgrade is needed and a non-empty URL is present. checkNewVersion later reads
 * that flag's visibility as its only sign of whether an upgrade exists. initView must run before
 * the request because the callback writes to newFlagView.
 */
package com.welbefen.client.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.client.R;
import com.welbefen.client.RootActivity;
import com.welbefen.client.service.AppLoginService;
import com.welbefen.client.service.LoginResultCallback;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.plugin.web.MXWebActivity;

import unnamed.AppConfigUtils;
import unnamed.AppUtils;

public class SystemAboutActivity extends RootActivity implements View.OnClickListener {
    /**
     * Its visibility serves as state: whether it is hidden decides what checkNewVersion does.
     */
    private TextView newFlagView = null;
    private AppUpgradeInfo upgradeInfo = null;
    private String upgradeUrl = null;

    private void initView() {
        TextView titleName = (TextView) findViewById(R.id.title_name);
        titleName.setText(R.string.setting_about);
        ImageButton backBtn = (ImageButton) findViewById(R.id.title_left_button);
        TextView versionCodeView = (TextView) findViewById(R.id.version_code);
        newFlagView = (TextView) findViewById(R.id.newflag);

        LinearLayout introduction = (LinearLayout) findViewById(R.id.function_introdution);
        View introductionDividView = findViewById(R.id.function_introdution_divide);

        LinearLayout checkNewVersion = (LinearLayout) findViewById(R.id.check_new_version);
        String currentVesionTip = getResources().getString(R.string.current_version);
        versionCodeView.setText(currentVesionTip + AppConfigUtils.getVersionName(this));
        backBtn.setOnClickListener(this);
        checkNewVersion.setOnClickListener(this);

        // Only when this config flag is true are the introduction row and its divider shown and
        // given a click handler.
        if (AppConfigUtils.getBooleanConfig(getApplicationContext(), "client_show_introduction") == true) {

            introduction.setVisibility(View.VISIBLE);
            introductionDividView.setVisibility(View.VISIBLE);

            introduction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String httpHost = AppConfigUtils.getStringConfig(SystemAboutActivity.this, "client_conf_http_host");
                    // With host H and version code 42 the address is H +
                    // "/introduces/index.html?mxLayout=1&v=42".
                    String introURL = httpHost
                            + "/introduces/index.html?mxLayout=1&v="
                            + AppConfigUtils.getVersionCode(SystemAboutActivity.this);

                    MXWebActivity.loadUrl(SystemAboutActivity.this, introURL);
                }
            });
        }


    }


    public void checkNewVersion() {

        if (!AppUtils.isNetworkConnected(this)) {
            AppUtils.showToast(this, R.string.upgrade_network_disable, Toast.LENGTH_SHORT);
        } else {
            // If the upgrade request has not answered yet or found nothing, the flag is still GONE
            // and the user is told there is no new version.
            if (newFlagView.getVisibility() == View.GONE) {
                AppUtils.showToastMessage(this, getString(R.string.upgrade_no_new_version), Toast.LENGTH_SHORT);
            } else {
                AppUtils.showUpgradeDialog(this, upgradeInfo);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.check_new_version:
                checkNewVersion();
                break;
            case R.id.title_left_button:
                finishWithSlideOut();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_about);

        initView();

        if (AppUtils.isNetworkConnected(this)) {

            String appClientId = AppConfigUtils.getStringConfig(this, "client_app_client_id");
            AppLoginService appLoginService = new AppLoginService();
            appLoginService.requestUpgradeInfo(this, appClientId, AppConfigUtils.getVersionCode(this),
                    false, new LoginResultCallback(this) {

                        @Override
                        public void onSuccess(Object response) {

                            upgradeInfo = (AppUpgradeInfo) response;
                            // Returns before upgradeUrl is set, so that field changes only when an
                            // upgrade is needed.
                            if (!upgradeInfo.isNeedUpgrade()) {
                                return;
                            }
                            upgradeUrl = upgradeInfo.getUpgrade_url();
                            if (upgradeUrl != null && !"".equals(upgradeUrl)) {
                                newFlagView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
            );
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithSlideOut();
        }
        // Returns false for every key, including back after starting the slide-out finish.
        return false;
    }
}
