/*
 * Chooses a fingerprint backend by trying FingerprintAuthDialog, then FingerprintSupportDialog,
 * then FingerprintFallbackDialog, and exposes one identify, cancel and release interface over it.
 * The last backend tried that can verify becomes primaryAuthenticator, and the first that can also
 * enroll becomes fallbackAuthenticator and ends the search. Identify, cancel and release act only
 * on fallbackAuthenticator, so they do nothing when no backend can enroll. canVerify and canEnroll
 * fall back to asking primaryAuthenticator.
 */
package com.welbefen.kit.internal.screenlock.fingerprintidentify;

import android.content.Context;

import unnamed.BaseFingerprintDialog;
import unnamed.FingerprintAuthDialog;
import unnamed.FingerprintFallbackDialog;
import unnamed.FingerprintSupportDialog;

public class FingerprintAuthenticator {
    private BaseFingerprintDialog primaryAuthenticator;

    /**
     * Stays null unless some backend both verifies and enrolls. isReady also requires this
     * backend's own isReady.
     */
    private BaseFingerprintDialog fallbackAuthenticator;

    public FingerprintAuthenticator(Context context) {
        this(context, null);
    }

    public FingerprintAuthenticator(Context context,
                                    BaseFingerprintDialog.ExceptionCallback callback) {
        FingerprintAuthDialog authDialog = new FingerprintAuthDialog(context, callback);

        if (authDialog.canVerify()) {
            primaryAuthenticator = authDialog;

            if (authDialog.canEnroll()) {
                fallbackAuthenticator = authDialog;

                return;
            }
        }

        // The local variable hides the field of the same name, so the field is written through
        // this.
        FingerprintSupportDialog primaryAuthenticator = new FingerprintSupportDialog(context, callback);

        if (primaryAuthenticator.canVerify()) {
            this.primaryAuthenticator = primaryAuthenticator;

            if (primaryAuthenticator.canEnroll()) {
                fallbackAuthenticator = primaryAuthenticator;

                return;
            }
        }

        FingerprintFallbackDialog fallbackDialog = new FingerprintFallbackDialog(context, callback);

        if (fallbackDialog.canVerify()) {
            this.primaryAuthenticator = fallbackDialog;

            if (fallbackDialog.canEnroll()) {
                fallbackAuthenticator = fallbackDialog;
            }
        }
    }

    public void cancel() {
        if (fallbackAuthenticator != null) {
            fallbackAuthenticator.cancel();
        }
    }

    public boolean isReady() {
        return fallbackAuthenticator != null && fallbackAuthenticator.isReady();
    }

    /**
     * True when ready. Otherwise it defers to primaryAuthenticator, and returns false if no
     * backend was found.
     */
    public boolean canVerify() {
        if (!isReady()) {
            if (primaryAuthenticator == null || !primaryAuthenticator.canVerify()) {
                return false;
            }
        }

        return true;
    }

    public boolean canEnroll() {
        if (!isReady()) {
            if (primaryAuthenticator == null || !primaryAuthenticator.canEnroll()) {
                return false;
            }
        }

        return true;
    }

    public void release() {
        if (!isReady()) {
            return;
        }

        if (fallbackAuthenticator != null) {
            fallbackAuthenticator.release();
        }
    }

    /**
     * The call is ignored when not ready, so the callback never fires.
     */
    public void startIdentify(BaseFingerprintDialog.AuthCallback callback) {
        if (!isReady()) {
            return;
        }

        fallbackAuthenticator.startIdentify(callback);
    }
}
