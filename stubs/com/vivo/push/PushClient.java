// Stand-in for the vivo push SDK (not served by any registry): the push client; there is no vivo push service here, so it reports push as unsupported.
package com.vivo.push;

import android.content.Context;

import com.vivo.push.util.VivoPushException;

public class PushClient {
    /** State reported to listeners: push is not supported on this device. */
    public static final int STATE_NOT_SUPPORTED = 101;

    private PushClient() {
    }

    public static PushClient getInstance(Context context) {
        return new PushClient();
    }

    public boolean isSupport() {
        return false;
    }

    /**
     * Always throws here, whatever the manifest holds; the vivo push client throws this only when
     * the app's manifest lacks its push declarations.
     */
    public void checkManifest() throws VivoPushException {
        throw new VivoPushException("vivo push service is not available");
    }

    public void turnOnPush(IPushActionListener listener) {
        if (listener != null) {
            listener.onStateChanged(STATE_NOT_SUPPORTED);
        }
    }

    /** No registration id: the client never registers. */
    public String getRegId() {
        return null;
    }
}
