/*
 * Reads application resources by name instead of by compiled id, using Resources.getIdentifier in
 * the app's own package, and converts string resources to booleans, ints or longs. A lookup that
 * finds nothing yields id 0, which each method turns into null, false or the caller's default. The
 * last four public methods only forward to the name-based ones. It also builds android.resource
 * URIs and reads the app's label.
 */
package com.welbefen.kit.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;

import com.welbefen.kit.utils.logutils.MXLog;

public class ResourceUtils {


    /**
     * Returns the application label from the package manager. If the package lookup fails, it logs
     * the error and returns null.
     */
    public static String getAppName(Context context) {
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            return applicationInfo.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            MXLog.e("mx_app_warning", e);
            return null;
        }
    }

    public static String[] getStringArrayByName(Context context, String arrayName) {
        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier(arrayName, "array", packageName);
        if (resId > 0) {
            return context.getResources().getStringArray(resId);
        } else {
            return null;
        }
    }

    public static boolean getBooleanByName(Context context, String resource) {
        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier(resource, "string", packageName);
        if (resId > 0) {
            // Boolean.parseBoolean yields true only for "true" in any letter case, so "1" or "yes"
            // read as false.
            return Boolean.parseBoolean(context.getResources().getString(resId));
        } else {
            return false;
        }
    }

    public static boolean getBooleanByNameOrDefault(Context context, String resource, boolean defaultValue) {
        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier(resource, "string", packageName);
        if (resId > 0) {
            return Boolean.parseBoolean(context.getResources().getString(resId));
        } else {
            return defaultValue;
        }
    }

    public static int getIntByNameOrDefault(Context context, String resource, int defaultValue) {
        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier(resource, "string", packageName);
        if (resId > 0) {
            // A string that is not a decimal int makes Integer.parseInt throw
            // NumberFormatException; the default covers only a missing resource.
            return Integer.parseInt(context.getResources().getString(resId));
        } else {
            return defaultValue;
        }
    }

    /**
     * The int default is widened to long when returned, and Long.parseLong likewise throws for
     * non-numeric text.
     */
    public static long getLongByNameOrDefault(Context context, String resource, int defaultValue) {
        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier(resource, "string", packageName);
        if (resId > 0) {
            return Long.parseLong(context.getResources().getString(resId));
        } else {
            return defaultValue;
        }
    }

    public static String getStringByName(Context context, String resource) {
        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier(resource, "string", packageName);
        if (resId > 0) {
            return context.getResources().getString(resId);
        } else {
            return null;
        }
    }

    public static Uri getResourceUri(Context context, int resId) {
        Resources res=context.getResources();
        return Uri.parse("android.resource://"+res.getResourcePackageName(resId)
                +'/'+res.getResourceTypeName(resId)
                +'/'+res.getResourceEntryName(resId));
    }

    public static boolean getBoolean(Context context, String resource) {
        return getBooleanByName(context, resource);
    }

    public static boolean getBoolean(Context context, String resource, boolean defaultValue) {
        return getBooleanByNameOrDefault(context, resource, defaultValue);
    }

    public static boolean getBooleanOrDefault(Context context, String resource, boolean defaultValue) {
        return getBooleanByNameOrDefault(context, resource, defaultValue);
    }

    public static String getString(Context context, String resource) {
        return getStringByName(context, resource);
    }
}
