/*
 * Checks the given permissions, asks the system only for the missing ones, and turns the answer
 * into exactly one PermissionListener call. requestPermissions(Context, String[]) is the entry
 * point. If the fragment is not attached yet, the request waits in pending until onAttach sends
 * it, and onRequestPermissionsResult sorts the answers. Set the listener before requesting,
 * because a check that finds everything granted reports at once.
 */
package com.welbefen.kit.runtimepermission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Headless fragment that asks the system for runtime permissions and reports the answer to the
 * listener: onGranted, onDenied (the user may be asked again) or onShouldShowRationale (denied
 * for good, so the caller explains and points to the settings). A request made before the
 * fragment is attached is sent once it is.
 */
public class PermissionFragment extends Fragment {
    /**
     * Result callbacks carrying another code belong to other requests and are ignored.
     */
    private static final int REQUEST_CODE = 0x4d58;
    private PermissionListener listener;
    private String[] pending;

    public void setListener(PermissionListener listener) {
        this.listener = listener;
    }

    public void requestPermissions(Context context, String[] permissions) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Before Android 6.0 permissions are granted at install, so both an empty missing list and
        // an older system report granted without asking.
        if (missing.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (listener != null) {
                listener.onGranted();
            }
            return;
        }
        String[] request = missing.toArray(new String[0]);
        if (isAdded()) {
            requestPermissions(request, REQUEST_CODE);
        } else {
            // Only the latest unsent request is kept; a second call before attachment replaces it.
            pending = request;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (pending != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] request = pending;
            pending = null;
            requestPermissions(request, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        List<String> denied = new ArrayList<String>();
        List<String> rationale = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            // A missing result entry counts as a denial.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // Denied with "don't ask again": only the system settings can grant it now.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[i])) {
                    rationale.add(permissions[i]);
                } else {
                    denied.add(permissions[i]);
                }
            }
        }
        // Permanent denials take priority: if CAMERA was denied for good and RECORD_AUDIO only
        // once, the listener gets onShouldShowRationale([CAMERA]) and onDenied is not called.
        if (denied.isEmpty() && rationale.isEmpty()) {
            listener.onGranted();
        } else if (!rationale.isEmpty()) {
            listener.onShouldShowRationale(rationale);
        } else {
            listener.onDenied(denied);
        }
    }
}
