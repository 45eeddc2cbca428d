/*
 * Callback for a granted overlay permission, fired at once when it is already granted.
 */
package com.welbefen.kit.permission.listener;

/**
 * Told when the app may draw over other apps, so the floating window can be shown.
 */
public interface AppPermissionListener {
    void handleOverLaySuccess();
}
