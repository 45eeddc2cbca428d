/*
 * Receives exactly one of these three calls per completed PermissionFragment request; onGranted
 * also comes straight away when no permission was missing.
 */
package com.welbefen.kit.runtimepermission;

import java.util.List;

/**
 * Result of a runtime permission request: all granted, some denied (may be asked again), or
 * some denied for good, where the caller explains why they are needed.
 */
public interface PermissionListener {
    void onGranted();

    void onDenied(List<String> deniedPermissions);

    void onShouldShowRationale(List<String> deniedPermissions);
}
