// Stand-in for Huawei HMS Push (not served by any registry): there is no HMS Core here, so turning notifications on or off fails at once.
package com.huawei.hms.push;

import android.content.Context;

import unnamed.OnCompleteListener;
import unnamed.Task;

public class HmsMessaging {
    private HmsMessaging() {
    }

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging();
    }

    public Task<Void> turnOnPush() {
        return failed("turnOnPush");
    }

    public Task<Void> turnOffPush() {
        return failed("turnOffPush");
    }

    private static Task<Void> failed(String call) {
        final Exception error = new IllegalStateException(call + ": HMS Core is not available");
        return new Task<Void>() {
            @Override
            public boolean isSuccessful() {
                return false;
            }

            @Override
            public boolean isCanceled() {
                return false;
            }

            @Override
            public Exception getException() {
                return error;
            }

            @Override
            public Void getResult() {
                return null;
            }

            @Override
            public Task<Void> addOnCompleteListener(OnCompleteListener<Void> listener) {
                // The listener runs at once on the calling thread, the task being already
                // complete; HMS tasks call listeners on the main thread.
                listener.onComplete(this);
                return this;
            }
        };
    }
}
