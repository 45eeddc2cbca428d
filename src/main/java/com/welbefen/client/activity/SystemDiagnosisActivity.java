/*
 * Builds one plain text block of version, server, push, device, network and account details when
 * the screen is created, and shows it; the text is not refreshed while the screen is open.
 */
package com.welbefen.client.activity;

import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import com.welbefen.client.R;
import com.welbefen.client.RootActivity;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXKitConfiguration;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;

import unnamed.AccountStore;
import unnamed.AppConfigUtils;
import unnamed.AppUtils;

/**
 * What this installation is configured with, for support: opened by typing "getconfig" as the
 * employee number.
 */
public class SystemDiagnosisActivity extends RootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_diagnosis);
        findViewById(R.id.title_left_button).setOnClickListener(v -> finish());
        MXKitConfiguration config = MXKit.getInstance().getKitConfiguration();
        // With no logged-in user, the last line shows "-".
        MXCurrentUser user = MXAPI.getInstance(this).currentUser();
        // Shows the version name with the version code in brackets, then one "key: value" pair per
        // line.
        String text = "version: " + AppConfigUtils.getVersionName(this) + " (" + AppConfigUtils.getVersionCode(this) + ")"
                + "\nserver: " + config.getServerHost()
                + "\npush: " + config.getPushHost()
                + "\nclient id: " + config.getAppClientId()
                + "\ndevice: " + MXKit.getUniqueIdentifier(this)
                + "\nandroid: " + Build.VERSION.RELEASE + " (" + Build.MANUFACTURER + " " + Build.MODEL + ")"
                + "\nnetwork: " + (AppUtils.isNetworkConnected(this) ? "connected" : "none")
                + "\nlast account: " + AccountStore.getLastLoginName(this)
                + "\nlogged in: " + (user != null ? user.getLoginName() : "-");
        ((TextView) findViewById(R.id.client_diagnosis_text)).setText(text);
    }
}
