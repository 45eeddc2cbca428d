/*
 * Shows and hides the soft keyboard through the system InputMethodManager. The target window comes
 * from an Activity's focused view or from a view passed in. The Context variant forwards only
 * Activities and logs anything else.
 */
package com.welbefen.kit.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.welbefen.kit.utils.logutils.MXLog;

public final class KeyboardUtils {
    /**
     * Needs a focused view to get a window token, so when nothing in the activity has focus the
     * keyboard is left as it is.
     */
    public static void hideSoftInput(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = activity.getCurrentFocus();
        if (inputMethodManager != null && currentFocus != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    public static void hideSoftInputFromContext(Context context) {
        if(context instanceof Activity){
            hideSoftInput((Activity) context);
        }else{
            MXLog.e(KeyboardUtils.class.getSimpleName(),"parameter context is not a subclass of Activity");
        }
    }

    public static void hideSoftInputFromView(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Requests focus first so the input method can attach to this view; flag 0 asks for a plain
     * show rather than a forced one.
     */
    public static void showSoftInput(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            view.requestFocus();
            inputMethodManager.showSoftInput(view, 0);
        }
    }

}
