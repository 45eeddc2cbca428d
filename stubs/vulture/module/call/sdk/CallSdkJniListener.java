// Stand-in for the video SDK's vulture.module.call.sdk.CallSdkJniListener (its native library is not served): would carry native events to the engine on a handler thread; no native side sends any.
package vulture.module.call.sdk;

import android.util.ThreadedHandler;

import unnamed.CallEngine;

public class CallSdkJniListener {
    private ThreadedHandler handler;

    public CallSdkJniListener(ThreadedHandler handler, CallEngine engine) {
        this.handler = handler;
    }

    /** Stops its handler thread. */
    public void release() {
        if (handler != null) {
            handler.getLooper().quitSafely();
            handler = null;
        }
    }
}
