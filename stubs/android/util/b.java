// Stand-in for the video SDK's network-state factory (obfuscated android.util.b, not in the first commit).
package android.util;

import android.net.NetworkInfo;

public class b {
    /** The state of this network; a null network is the disconnected state. */
    public static a a(NetworkInfo info) {
        if (info == null || !info.isConnected()) {
            return new a(false, -1, -1, "NONE");
        }
        return new a(true, info.getType(), info.getSubtype(), info.getTypeName());
    }
}
