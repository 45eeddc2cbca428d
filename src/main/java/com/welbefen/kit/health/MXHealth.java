/*
 * One shared plugin instance links the health app to the kit's plugin lifecycle. init and
 * uninstall set a per-user installed flag in PreferenceStore and start or stop SensorService. Both
 * start overloads open the rankings; the shorter one passes null params.
 */
package com.welbefen.kit.health;

import android.content.Context;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.health.service.SensorService;
import com.welbefen.kit.plugin.android.MXPlugin;

import unnamed.PreferenceStore;

/**
 * The native plugin of the health app: installing it marks the app installed for the current
 * user and starts the step counter (SensorService, which SensorReceiver keeps alive); starting it
 * opens the step rankings.
 */
public class MXHealth extends MXPlugin {

    private static final MXHealth instance = new MXHealth();

    public static MXHealth getInstance() {
        return instance;
    }

    @Override
    public void init(Context context) {
        // The current user's id is appended to the key, so each account keeps its own flag; with
        // no current user, the id is 0.
        new PreferenceStore(context).putBoolean(HealthPrefKeys.installFlag + currentUserId(context), true);
        startSensorService(context);
    }

    @Override
    public void start(Context context, MXAppInfo mxAppInfo, String customURLPath) {
        start(context, mxAppInfo, customURLPath, null);
    }

    @Override
    public void start(Context context, MXAppInfo mxAppInfo, String customURLPath, String params) {
        RankingsActivity.startWithInfo(context, params, mxAppInfo);
    }

    @Override
    public void uninstall(Context context, MXAppInfo mxAppInfo) {
        new PreferenceStore(context).putBoolean(HealthPrefKeys.installFlag + currentUserId(context), false);
        // The flag is written as false rather than removed, and then the step counter is stopped.
        SensorService.stop(context);
    }

    public void startSensorService(Context context) {
        SensorService.start(context);
    }

    private int currentUserId(Context context) {
        MXCurrentUser user = MXAPI.getInstance(context).currentUser();
        return user == null ? 0 : user.getId();
    }
}
