/*
 * Opens the mail app. Both start overloads end in the four-argument one, which reads an optional
 * authority value from the params query string and chooses between an account-specific launch and
 * a default launch.
 */
package com.welbefen.kit.plugin.android.mail;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.mail.AppLoadingActivity;
import com.welbefen.kit.plugin.android.MXPlugin;

/**
 * The mail app's native plugin: opens the mail screens, at the account named by an "authority"
 * parameter (as the mail rows and mail notifications launch it) or else at the default account.
 */
public class MailPlugin extends MXPlugin {

    @Override
    public void start(Context context, MXAppInfo mxAppInfo, String customURLPath) {
        start(context, mxAppInfo, customURLPath, null);
    }

    @Override
    public void start(Context context, MXAppInfo mxAppInfo, String customURLPath, String params) {
        // Prefixing "?" lets Uri parse params as a query string: "authority=a1&x=2" yields "a1",
        // while null params become "?" and yield null, which leads to the default launch.
        String authority = Uri.parse("?" + (params == null ? "" : params)).getQueryParameter("authority");
        if (TextUtils.isEmpty(authority)) {
            AppLoadingActivity.startForApp(context, mxAppInfo);
        } else {
            AppLoadingActivity.startForAccountId(context, mxAppInfo, authority);
        }
    }
}
