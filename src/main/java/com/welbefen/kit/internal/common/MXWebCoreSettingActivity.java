/*
 * Lets the current user pick between two web core options, stored per account through
 * MXPreferenceEngine, and marks the saved choice with a check image. Tapping either row saves its
 * key for that account and closes the screen at once. With no current user, onCreate returns
 * before the row listeners are set, so the rows do nothing.
 */
package com.welbefen.kit.internal.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;

import unnamed.CacheManager;

public class MXWebCoreSettingActivity extends BaseActivity
{
    /**
     * Stored values for the two choices; any other stored value leaves both check images as the
     * layout sets them.
     */
    public static final String WEB_CORE_WEBKIT = "webkit";

    public static final String WEB_CORE_X5 = "x5";

    private TextView titleView;

    private ImageButton backButton;

    private RelativeLayout webkitLayout;

    private RelativeLayout x5Layout;

    private ImageView webkitCheck;

    private ImageView x5Check;

    public static void start(Context context)
    {
        context.startActivity(new Intent(context, MXWebCoreSettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_core_setting_layout);
        titleView = (TextView)findViewById(R.id.title_name);
        backButton = (ImageButton)findViewById(R.id.title_left_button);
        webkitLayout = (RelativeLayout)findViewById(R.id.mx_android_webkit_layout);
        x5Layout = (RelativeLayout)findViewById(R.id.mx_android_x5_layout);
        webkitCheck = (ImageView)findViewById(R.id.mx_android_webkit_check);
        x5Check = (ImageView)findViewById(R.id.mx_android_x5_check);

        backButton.setOnClickListener(v -> finish());

        titleView.setText("浏览器内核");

        UserAccount currentUser = CacheManager.getInstance().getCurrentUser();

        if (currentUser == null)
        {
            return;
        }

        // Captured as final for the row click lambdas below.
        final int account_id = currentUser.getAccount_id();

        // The key is read per account id, so each account keeps its own choice.
        String webCoreKey = MXPreferenceEngine.getInstance(this).getWebCoreKey(account_id);

        // No saved choice falls back to showing X5 as selected
        if (TextUtils.isEmpty(webCoreKey))
        {
            x5Check.setVisibility(View.VISIBLE);
            webkitCheck.setVisibility(View.GONE);
        }
        else if (TextUtils.equals(WEB_CORE_WEBKIT, webCoreKey))
        {
            webkitCheck.setVisibility(View.VISIBLE);
            x5Check.setVisibility(View.GONE);
        }
        else if (TextUtils.equals(WEB_CORE_X5, webCoreKey))
        {
            x5Check.setVisibility(View.VISIBLE);
            webkitCheck.setVisibility(View.GONE);
        }

        webkitLayout.setOnClickListener(v -> {
            // Saving and closing happen in one tap with no confirm step; each tap overwrites the
            // stored key for this account.
            MXPreferenceEngine.getInstance(this).saveWebCoreKey(account_id, WEB_CORE_WEBKIT);
            finish();
        });

        x5Layout.setOnClickListener(v -> {
            MXPreferenceEngine.getInstance(this).saveWebCoreKey(account_id, WEB_CORE_X5);
            finish();
        });
    }
}
