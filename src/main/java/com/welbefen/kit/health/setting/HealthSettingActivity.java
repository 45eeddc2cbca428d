/*
 * Shows three switches, fills them from the server, and then saves each change straight back.
 * onCreate inflates the layout, wires the back button and fetches the settings. listen attaches
 * the change listeners only after that fetch ends, whether it succeeded or failed, so filling the
 * switches never sends a save.
 */
package com.welbefen.kit.health.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.health.bean.HealthSettingPO;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.core.service.ServiceCallback;

import unnamed.HealthApi;

/**
 * The health app's settings: take part in the rankings, receive the daily ranking and the like
 * messages. Each switch is saved on the server as soon as it changes.
 */
public class HealthSettingActivity extends BaseActivity {

    private CompoundButton joinRanking;
    private CompoundButton revRanking;
    private CompoundButton revLike;
    private final HealthApi healthApi = new HealthApi();

    public static void start(Context context, MXAppInfo appInfo, String params) {
        Intent intent = new Intent(context, HealthSettingActivity.class);
        // The app info is passed in the intent under "health_mx_app_info".
        intent.putExtra("health_mx_app_info", appInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_health_setting_layout);
        ((TextView) findViewById(R.id.mx_health_header_title)).setText(R.string.mx_health_setting_title);
        findViewById(R.id.mx_health_header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        joinRanking = (CompoundButton) findViewById(R.id.mx_health_setting_join_ranking);
        revRanking = (CompoundButton) findViewById(R.id.mx_health_setting_rev_ranking);
        revLike = (CompoundButton) findViewById(R.id.mx_health_setting_rev_like);
        // The switches can be toggled before this reply arrives, but without listeners such early
        // changes are not saved, and a successful reply then overwrites them.
        healthApi.getSettingInfo(new ServiceCallback(this) {
            @Override
            public void success(Object data) {
                HealthSettingPO setting = (HealthSettingPO) data;
                // setChecked fires OnCheckedChangeListener, which is why listen runs after these
                // three calls. A null field counts as unchecked.
                joinRanking.setChecked(Boolean.TRUE.equals(setting.getJoin_ranking()));
                revRanking.setChecked(Boolean.TRUE.equals(setting.getRev_ranking()));
                revLike.setChecked(Boolean.TRUE.equals(setting.getRev_like()));
                listen();
            }

            @Override
            public void failure(MXError error) {
                // Listeners are still attached after a failure, so the switches work from the
                // states the layout gave them.
                super.failure(error);
                listen();
            }
        });
    }

    private void listen() {
        // Each switch sends its new state at once with a plain ServiceCallback, and the switch
        // keeps its new position whatever the reply is.
        joinRanking.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                healthApi.joinRanking(isChecked, new ServiceCallback(HealthSettingActivity.this));
            }
        });
        revRanking.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The daily-ranking switch maps to setRankingVisible.
                healthApi.setRankingVisible(isChecked, new ServiceCallback(HealthSettingActivity.this));
            }
        });
        revLike.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The like switch maps to setLikeVisible.
                healthApi.setLikeVisible(isChecked, new ServiceCallback(HealthSettingActivity.this));
            }
        });
    }
}
