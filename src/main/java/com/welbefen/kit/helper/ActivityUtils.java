/*
 * Walks context wrappers down to an activity, and builds intents that launch a screen from any
 * context; every starter goes through startWithParams.
 */
package com.welbefen.kit.helper;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Finds the activity behind a context or a view, and starts screens from any context.
 */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    /** The activity a context belongs to, unwrapping context wrappers; null when there is none. */
    public static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            // Activity is itself a ContextWrapper, so the check sits inside the loop. A context
            // such as the Application unwraps to a base that is not a wrapper, and the loop then
            // ends with null.
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static Activity getActivity(Context context) {
        return findActivity(context);
    }

    /** Simple class name of the activity showing the view, or null. */
    public static String findActivityName(View view) {
        Activity activity = view == null ? null : findActivity(view.getContext());
        return activity == null ? null : activity.getClass().getSimpleName();
    }

    public static void start(Context context, Class<? extends Activity> screen) {
        startWithParams(context, screen, null);
    }

    /** Starts the screen with the bundle as its extras; outside an activity it gets a new task. */
    public static void startWithParams(Context context, Class<? extends Activity> screen, Bundle params) {
        Intent intent = new Intent(context, screen);
        if (params != null) {
            intent.putExtras(params);
        }
        // Android requires FLAG_ACTIVITY_NEW_TASK when a non-activity context, such as a service
        // or the application, starts an activity.
        if (findActivity(context) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
