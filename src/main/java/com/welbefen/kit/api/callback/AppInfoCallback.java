/*
 * Has one method, onResult, which receives the list; there is no separate failure event.
 */
package com.welbefen.kit.api.callback;

import com.welbefen.kit.api.bean.MXAppInfo;

import java.util.List;

/**
 * Receives the apps of the current user's app centre.
 */
public interface AppInfoCallback {

    void onResult(List<MXAppInfo> apps);
}
