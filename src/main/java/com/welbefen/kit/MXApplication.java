/*
 * Application base that passes itself to MXKit.setApp in attachBaseContext, which the platform
 * calls before onCreate.
 */
package com.welbefen.kit;

import android.app.Application;
import android.content.Context;

/**
 * 作为Application的父类，提供Application的基本需求
 */

public class MXApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MXKit.setApp(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
