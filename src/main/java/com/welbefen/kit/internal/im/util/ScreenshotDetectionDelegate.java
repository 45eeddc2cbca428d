/*
 * Watches the device's external image collection and reports new images whose path contains
 * "screenshots" to a listener. startScreenshotDetection registers the observer only when a current
 * user with an identity exists. stopScreenshotDetection unregisters it, and both clear the list of
 * reported names. On each change the observer first checks read-storage permission and reports a
 * denied capture if permission is missing. Otherwise it resolves the changed URI to a file path,
 * and checkCallback drops events within 500 ms of the last accepted one or with an already
 * reported file name.
 */
package com.welbefen.kit.internal.im.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;

import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.utils.logutils.MXLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.CacheManager;

public class ScreenshotDetectionDelegate {
    /**
     * Held weakly so the delegate does not keep the activity alive. It supplies the content
     * resolver and the context for the permission check.
     */
    private       WeakReference<Activity>      activityWeakReference;
    private       ScreenshotListener           listener;
    /**
     * File names (the last path segment) already reported. checkCallback keeps the list at no more
     * than 20 entries.
     */
    private final List<String>                 mHasCallbackPaths                 = new ArrayList<String>();
    /**
     * new Handler() binds to the looper of the thread that constructs the delegate, so change
     * callbacks run on that thread.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
        }

        // Permission is checked before the user, so the denied callback fires even when no user is
        // signed in.
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            if (isReadExternalStoragePermissionGranted()) {
                UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
                if (userAccount == null || userAccount.getCurrentIdentity() == null) {
                    return;
                }
                // Null when the query returns no row or throws IllegalStateException;
                // isScreenshotPath rejects null.
                String filePath = getFilePathFromContentResolver(activityWeakReference.get(), uri);
                if (isScreenshotPath(filePath)) {
                    // checkCallback also records the name, so it runs only for paths already
                    // confirmed as screenshots.
                    if (!checkCallback(filePath)) {
                        onScreenCaptured(filePath);
                    }
                }
            } else {
                onScreenCapturedWithDeniedPermission();
            }
        }
    };

    /**
     * Zero means no screenshot has been accepted yet, which disables the time check.
     */
    private long            mLastScreenShotTime               = 0;
    /**
     * The suppression window is 500 ms.
     */
    private static final long ONE_SECOND_MILIS = 500;

    public ScreenshotDetectionDelegate(Activity activity, ScreenshotListener listener) {
        this.activityWeakReference = new WeakReference<>(activity);
        this.listener = listener;
    }

    /**
     * 过滤短时间重复发送截屏的问题
     */
    private boolean checkCallback(String imagePath) {
        // Returns true when the event should be ignored. Last accepted at 10000 and now 10300
        // gives a difference of 300 < 500, so it is ignored. The time is not updated on that path,
        // so the window counts from the last accepted event.
        MXLog.log("mxdebug", "[ScreenshotDetectionDelegate]checkCallback imagePath: " + imagePath);
        long date = System.currentTimeMillis();
        MXLog.log("mxdebug", "check call back last time: " + mLastScreenShotTime + " diff: "
                + (date - mLastScreenShotTime));
        if ((mLastScreenShotTime > 0) && ((date - mLastScreenShotTime) < ONE_SECOND_MILIS)) {
            MXLog.log("mxdebug", "[ScreenshotDetectionDelegate]time so short and ignore");
            return true;
        }
        // Stored before the name check, so an event rejected as a duplicate name still restarts
        // the window.
        mLastScreenShotTime = date;
        if (imagePath != null && imagePath.contains("/")) {
            // Keeps only the file name, so "dir/Screenshots/a.png" becomes "a.png".
            imagePath = imagePath.substring(imagePath.lastIndexOf("/") + 1);
            MXLog.log("mxdebug", "[ScreenshotDetectionDelegate]new imagePath: " + imagePath);
        }
        boolean ignore = false;
        for (String each : mHasCallbackPaths) {
            // Uses contains, not equals, so a stored "shot_1.png" also matches a new "1.png".
            if (imagePath != null && each != null && each.contains(imagePath)) {
                ignore = true;
                break;
            }
        }
        if (ignore) {
            MXLog.log("mxdebug", "[ScreenshotDetectionDelegate]contains imagePath and ignore");
            return true;
        }

        // At 20 entries the oldest five are dropped, leaving 15 before the new name is added.
        if (mHasCallbackPaths.size() >= 20) {
            for (int i = 0; i < 5; i++) {
                mHasCallbackPaths.remove(0);
            }
        }
        MXLog.log("mxdebug", "[ScreenshotDetectionDelegate] add image path: " + imagePath);
        mHasCallbackPaths.add(imagePath);
        return false;
    }

    private String getFilePathFromContentResolver(Context context, Uri uri) {

        try {
            Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA },
                    null, null, null);
            // Only the first row's DATA column is read.
            if (cursor != null && cursor.moveToFirst()) {
                int dataIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                String path = cursor.getString(dataIndex);
                cursor.close();
                return path;
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (IllegalStateException e) {

        }
        return null;
    }

    private boolean isReadExternalStoragePermissionGranted() {
        if (ContextCompat.checkSelfPermission(activityWeakReference.get(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    private boolean isScreenshotPath(String path) {
        // Lowercased first so that both "Screenshots" and "screenshots" match.
        return path != null && path.toLowerCase().contains("screenshots");
    }

    private void onScreenCaptured(String path) {
        if (listener != null) {
            listener.onScreenCaptured(path);
        }
    }

    private void onScreenCapturedWithDeniedPermission() {
        if (listener != null) {
            listener.onScreenCapturedWithDeniedPermission();
        }
    }

    /**
     * Without a current user and identity the observer is never registered.
     */
    public void startScreenshotDetection() {
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return;
        }
        mHasCallbackPaths.clear();
        // notifyForDescendants is true, so changes to individual image URIs under the collection
        // are delivered too.
        activityWeakReference.get().getContentResolver()
                .registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
    }

    public void stopScreenshotDetection() {
        mHasCallbackPaths.clear();
        activityWeakReference.get().getContentResolver()
                .unregisterContentObserver(contentObserver);
    }

    /**
     * Implemented by the caller. onScreenCaptured receives the screenshot path, and the
     * permission-denied callback takes no arguments.
     */
    public interface ScreenshotListener {
        public void onScreenCaptured(String path);

        public void onScreenCapturedWithDeniedPermission();
    }
}
