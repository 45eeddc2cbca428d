// Stand-in for the Weex SDK (not served by any registry): the SDK singleton, under the member names the code calls.
package com.taobao.weex;

import android.os.Handler;
import android.os.Looper;

public class WXSDKManager {
    private static final WXSDKManager INSTANCE = new WXSDKManager();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /** The singleton. */
    public static WXSDKManager t() {
        return INSTANCE;
    }

    /** Runs the task on the main thread after the delay in milliseconds. */
    public void K(Runnable task, long delayMillis) {
        uiHandler.postDelayed(task, delayMillis);
    }
}
