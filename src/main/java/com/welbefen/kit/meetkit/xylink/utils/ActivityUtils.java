/*
 * Static helpers for the call screen. They add a fragment to a container, check for null and for
 * permissions, send the app to the background, test whether the app is in the foreground or on top
 * of the task list, and launch XyCallActivity. The methods keep no state. Only addFragment calls
 * another helper: it checks both arguments with requireNonNull before it builds a transaction.
 */
package com.welbefen.kit.meetkit.xylink.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welbefen.kit.meetkit.xylink.XyCallActivity;

import java.util.List;

public class ActivityUtils {

    private static final String TAG = "ActivityUtils";

    /**
     * Adds the fragment to the container with id frameId in a new transaction. commit() only
     * schedules that transaction, so the fragment is not attached yet when this method returns.
     */
    public static void addFragment(@NonNull FragmentManager fragmentManager,
                                                                @NonNull Fragment fragment, int frameId) {
        requireNonNull(fragmentManager);
        requireNonNull(fragment);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(frameId, fragment);
        transaction.commit();
    }

    /**
     * Checks that the specified object reference is not {@code null}.
     *
     * @param obj     the object reference to check for nullity
     * @param <T>     the type of the reference
     * @return {@code obj} if not {@code null}
     * @throws NullPointerException if {@code obj} is {@code null}
     */
    public static <T> T requireNonNull(T obj) {
        // A null argument throws a NullPointerException with no message; otherwise the same
        // reference is returned so the call can be chained.
        if (obj == null)
            throw new NullPointerException();
        return obj;
    }

    public static boolean hasPermission(Context context, String permission) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 使 APP 退到后台
     */
    public static void goHome(Activity activity) {
        // An ACTION_MAIN intent with CATEGORY_HOME opens the home screen. The calling activity is
        // not finished; it only goes behind the launcher.
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setAction(Intent.ACTION_MAIN);
        activity.startActivity(intent);

    }

    /**
     * 判断app是否处于前台
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();

        // getRunningAppProcesses can return null, which is treated as not in the foreground.
        if (runningProcesses == null) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            // A process counts only if its name equals the package name, so a secondary process
            // such as one named with a ":suffix" never makes this true.
            if (processInfo.processName.equals(context.getPackageName())
                    && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;

    }

    /**
     * 判断app处于栈顶
     */

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static boolean isAppOnTop(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        // Only the first entry, the most recently active task, is inspected below, so any limit of
        // 1 or more gives the same result.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(100);
        if (tasks.isEmpty()) {
            return false;
        }
        ActivityManager.RunningTaskInfo taskInfo = tasks.get(0);
        if (taskInfo != null && taskInfo.topActivity != null && taskInfo.topActivity.getPackageName().equals(packageName)) {

            return true;
        }
        return false;
    }

    /**
     * 启动通话activity
     */
    public static void startCallActivity(Activity activity) {
        Intent intent = new Intent(activity, XyCallActivity.class);
        // These are the two flags a launcher uses to start an app: the call screen starts in a new
        // task or brings its task forward, rather than stacking on the caller's back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        activity.startActivity(intent);

    }

}
