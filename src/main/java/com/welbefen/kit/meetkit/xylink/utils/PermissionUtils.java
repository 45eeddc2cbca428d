/*
 * Checks and requests the camera, microphone and storage runtime permissions for a
 * FragmentActivity and reports the outcome through PermissionCallback. Each request method returns
 * true at once below Android 6.0 or when the permission is already granted. Otherwise it asks
 * PermissionRequester whether a rationale should be shown. When no rationale is due,
 * PermissionStore's saved list separates a first request from a repeat. A first request is
 * recorded and sent; a repeat opens a PermissionDialog that offers the app settings. Each dialog
 * is added under a fixed tag, which dismissPermissionDialogs later uses to close it.
 */
package com.welbefen.kit.meetkit.xylink.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.welbefen.kit.R;
import com.welbefen.kit.meetkit.xylink.dialog.PermissionDialog;

import java.util.ArrayList;
import java.util.List;

import unnamed.PermissionRequester;
import unnamed.PermissionStore;

public class PermissionUtils {
    public static boolean hasCameraPermission(FragmentActivity activity) {
        boolean flag = false;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            flag = true;
        }

        return flag;

    }

    public static boolean hasRecordAudioPermission(FragmentActivity activity) {
        boolean flag = false;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            flag = true;
        }

        return flag;

    }

    /**
     * True only when WRITE_EXTERNAL_STORAGE and READ_EXTERNAL_STORAGE are both granted; if either
     * is missing the result is false.
     */
    public static boolean hasStoragePermission(FragmentActivity activity) {
        boolean flag = false;
        if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            flag = true;
        }

        return flag;

    }

    @SuppressLint("CheckResult")
    public static void requestGalleryPermission(@NonNull final FragmentActivity activity, @NonNull PermissionCallback callback) {
        // Runtime permissions start at Android 6.0 (API 23). Below that level permissions are
        // granted at install, so the callback gets true at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtils.hasStoragePermission(activity)) {
                callback.onResult(true);
            } else {
                // A new PermissionRequester is created for each call. The rationale check and the
                // request below both deliver their results through subscriptions rather than
                // return values.
                final PermissionRequester rxPermissions = new PermissionRequester(activity);
                // A true rationale flag sends the request straight away. A false flag can mean
                // either that the permission was never asked for or that the system will no longer
                // prompt, and the saved list is used to tell these apart.
                rxPermissions.shouldShowRequestRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(aBoolean -> {
                    if (aBoolean) {
                        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(callback::onResult);
                    } else {
                        // PermissionStore is built fresh from the activity each time; the list it
                        // returns holds the permission names saved by earlier calls.
                        PermissionStore permissionStore = new PermissionStore(activity);
                        List<String> names = permissionStore.getRequestedPermissions();
                        // A null saved list is treated as empty, so the first request goes ahead.
                        if (names == null) {
                            names = new ArrayList<>();
                        }

                        // The name is saved before the request. A later call that again gets no
                        // rationale is then treated as a repeat and shows the dialog instead of
                        // asking the system.
                        if (!names.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            names.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            // The whole saved list is read, extended and written back, so entries
                            // saved by the other request methods stay in place.
                            permissionStore.saveRequestedPermissions(names);

                            rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(callback::onResult);

                        } else {
                            // On a repeat with no rationale, a dialog is shown instead of a system
                            // request. It is built from string resources with the app name filled
                            // in, and its confirm button opens the app settings. The callback is
                            // not called on this path, and cancel does nothing.
                            String title = activity.getString(R.string.dialog_alert_title);
                            String text = activity.getString(R.string.permission_request_storage, CallHelper.getAppName(activity))+
                                    "\n"+activity.getString(R.string.permission_storage_permission);
                            // The tag "galleryPermission" is the one dismissPermissionDialogs
                            // looks up, so the two must stay the same.
                            PermissionDialog.showDialog(activity.getSupportFragmentManager(), title, text,
                                    null, null, new PermissionDialog.PermissionDialogListener() {
                                        @Override
                                        public void onConfirm(Button btn) {
                                            // 启动应用程序设置
                                            CallHelper.openAppSettings(activity);
                                        }

                                        @Override
                                        public void onCancel(Button btn) {

                                        }
                                    }, "galleryPermission");
                        }
                    }
                });
            }
        } else {
            callback.onResult(true);
        }
    }

    /**
     * Same flow as requestGalleryPermission on WRITE_EXTERNAL_STORAGE, with its own message
     * strings and the dialog tag "storagePermission".
     */
    @SuppressLint("CheckResult")
    public static void requestStoragePermission(@NonNull final FragmentActivity activity, @NonNull PermissionCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtils.hasStoragePermission(activity)) {
                callback.onResult(true);
            } else {
                final PermissionRequester rxPermissions = new PermissionRequester(activity);
                rxPermissions.shouldShowRequestRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(aBoolean -> {
                    if (aBoolean) {
                        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(callback::onResult);
                    } else {
                        PermissionStore permissionStore = new PermissionStore(activity);
                        List<String> names = permissionStore.getRequestedPermissions();
                        if (names == null) {
                            names = new ArrayList<>();
                        }

                        if (!names.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            names.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            permissionStore.saveRequestedPermissions(names);

                            rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(callback::onResult);

                        } else {
                            String title = activity.getString(R.string.dialog_alert_title);
                            String text = activity.getString(R.string.permission_request_gallery, CallHelper.getAppName(activity))+
                                    "\n"+activity.getString(R.string.permission_gallery_permission);
                            PermissionDialog.showDialog(activity.getSupportFragmentManager(), title, text,
                                    null, null, new PermissionDialog.PermissionDialogListener() {
                                        @Override
                                        public void onConfirm(Button btn) {
                                            // 启动应用程序设置
                                            CallHelper.openAppSettings(activity);
                                        }

                                        @Override
                                        public void onCancel(Button btn) {

                                        }
                                    }, "storagePermission");
                        }
                    }
                });
            }
        } else {
            callback.onResult(true);
        }
    }

    /**
     * Same flow for CAMERA, using hasCameraPermission for the early check and the dialog tag
     * "cameraPermission".
     */
    @SuppressLint("CheckResult")
    public static void requestCameraPermission(@NonNull final FragmentActivity activity, @NonNull PermissionCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtils.hasCameraPermission(activity)) {
                callback.onResult(true);
            } else {
                final PermissionRequester rxPermissions = new PermissionRequester(activity);
                rxPermissions.shouldShowRequestRationale(activity, Manifest.permission.CAMERA).subscribe(aBoolean -> {
                    if (aBoolean) {
                        rxPermissions.request(Manifest.permission.CAMERA).subscribe(callback::onResult);
                    } else {
                        PermissionStore permissionStore = new PermissionStore(activity);
                        List<String> names = permissionStore.getRequestedPermissions();
                        if (names == null) {
                            names = new ArrayList<>();
                        }

                        if (!names.contains(Manifest.permission.CAMERA)) {
                            names.add(Manifest.permission.CAMERA);
                            permissionStore.saveRequestedPermissions(names);

                            rxPermissions.request(Manifest.permission.CAMERA).subscribe(callback::onResult);

                        } else {
                            String title = activity.getString(R.string.dialog_alert_title);
                            String text = activity.getString(R.string.permission_request_camera, CallHelper.getAppName(activity))+
                                    "\n"+activity.getString(R.string.permission_camera_permission);
                            PermissionDialog.showDialog(activity.getSupportFragmentManager(), title, text,
                                    null, null, new PermissionDialog.PermissionDialogListener() {
                                        @Override
                                        public void onConfirm(Button btn) {
                                            // 启动应用程序设置
                                            CallHelper.openAppSettings(activity);
                                        }

                                        @Override
                                        public void onCancel(Button btn) {

                                        }
                                    }, "cameraPermission");
                        }
                    }
                });
            }
        } else {
            callback.onResult(true);
        }

    }

    /**
     * Same flow for RECORD_AUDIO, using hasRecordAudioPermission for the early check and the
     * dialog tag "audioPermission".
     */
    @SuppressLint("CheckResult")
    public static void requestAudioPermission(@NonNull final FragmentActivity activity, @NonNull PermissionCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtils.hasRecordAudioPermission(activity)) {
                callback.onResult(true);
            } else {
                final PermissionRequester rxPermissions = new PermissionRequester(activity);
                rxPermissions.shouldShowRequestRationale(activity, Manifest.permission.RECORD_AUDIO).subscribe(aBoolean -> {
                    if (aBoolean) {
                        rxPermissions.request(Manifest.permission.RECORD_AUDIO).subscribe(callback::onResult);
                    } else {
                        PermissionStore permissionStore = new PermissionStore(activity);
                        List<String> names = permissionStore.getRequestedPermissions();
                        if (names == null) {
                            names = new ArrayList<>();
                        }

                        if (!names.contains(Manifest.permission.RECORD_AUDIO)) {
                            names.add(Manifest.permission.RECORD_AUDIO);
                            permissionStore.saveRequestedPermissions(names);

                            rxPermissions.request(Manifest.permission.RECORD_AUDIO).subscribe(callback::onResult);

                        } else {
                            String title = activity.getString(R.string.dialog_alert_title);
                            String text = activity.getString(R.string.permission_request_audio, CallHelper.getAppName(activity))+
                                    "\n"+activity.getString(R.string.permission_audio_permission);
                            PermissionDialog.showDialog(activity.getSupportFragmentManager(), title, text,
                                    null, null, new PermissionDialog.PermissionDialogListener() {
                                        @Override
                                        public void onConfirm(Button btn) {
                                            // 启动应用程序设置
                                            CallHelper.openAppSettings(activity);
                                        }

                                        @Override
                                        public void onCancel(Button btn) {

                                        }
                                    }, "audioPermission");
                        }
                    }
                });
            }
        } else {
            callback.onResult(true);
        }

    }

    /**
     * Closes whichever of the four permission dialogs is currently added, found by the tags the
     * request methods pass to showDialog. dismissAllowingStateLoss does not throw once the
     * activity has saved its state, as a plain dismiss would, but that dismissal is not restored
     * with the state.
     */
    public static void dismissPermissionDialogs(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag("galleryPermission");
        // instanceof is false for null, so a tag with no dialog behind it is skipped.
        if (fragment instanceof PermissionDialog) {
            ((PermissionDialog)fragment).dismissAllowingStateLoss();
        }

        fragment = manager.findFragmentByTag("storagePermission");
        if (fragment instanceof PermissionDialog) {
            ((PermissionDialog)fragment).dismissAllowingStateLoss();
        }

        fragment = manager.findFragmentByTag("cameraPermission");
        if (fragment instanceof PermissionDialog) {
            ((PermissionDialog)fragment).dismissAllowingStateLoss();
        }

        fragment = manager.findFragmentByTag("audioPermission");
        if (fragment instanceof PermissionDialog) {
            ((PermissionDialog)fragment).dismissAllowingStateLoss();
        }
    }

    /**
     * Receives true when the permission is already held or below API 23, otherwise the Boolean
     * that the request subscription emits.
     */
    public interface PermissionCallback {
        void onResult(boolean result);
    }
}
