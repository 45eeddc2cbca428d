// Stand-in for Xiaomi MiPush (not served by any registry): the push client, under the member names the code calls; there is no MiPush service here, so registration never completes and there is nothing to switch.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class h {
    /** Registers for push: with no MiPush service the register result never arrives. */
    public static void K(Context context, String appId, String appKey) {
        e.log("registerPush " + appId + ": MiPush service is not available");
    }

    /** Clears the shown push notifications: none are ever shown here. */
    public static void r(Context context) {
    }

    /** Turns push off: it is never on here. */
    public static void u(Context context) {
    }

    /** Turns push on: not possible without the MiPush service. */
    public static void w(Context context) {
        e.log("enablePush: MiPush service is not available");
    }
}
