// Stand-in for the HeyTap (OPPO) push SDK (not served by any registry): the push client; there is no HeyTap push service here, so push is reported as unsupported.
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

public class HeytapPushManager {
    /** Response code for calls on a device without the push service. */
    public static final int CODE_NOT_SUPPORTED = -2;

    public static void init(Context context, boolean debug) {
    }

    /**
     * Fixed false here; the SDK answers whether this device's push service can serve the app.
     */
    public static boolean isSupportPush() {
        return false;
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        if (callback != null) {
            callback.onRegister(CODE_NOT_SUPPORTED, null);
        }
    }

    /** Nothing to ask for: no push notifications come through this client. */
    public static void requestNotificationPermission() {
    }
}
