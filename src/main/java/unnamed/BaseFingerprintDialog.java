/*
 * Subclasses report hardware and enrolment through the protected setters, implement start and
 * cancel, and pass results through notifySucceeded, notifyFailed and notifyError, which reach the
 * AuthCallback given to startIdentify. Only one callback is held, so a new startIdentify replaces
 * the earlier one. The callback is dropped on cancel, so results that come after cancelling reach
 * no one.
 */
package unnamed;

import android.content.Context;

/**
 * One way of reading a fingerprint (FingerprintAuthenticator tries them in turn): whether the
 * device has the hardware (can verify) and a finger enrolled (can enroll), and one identification
 * at a time, whose result goes to the AuthCallback. Failures of the fingerprint layer go to the
 * ExceptionCallback instead of breaking the screen.
 */
public abstract class BaseFingerprintDialog {

    public interface ExceptionCallback {
        void onCatchException(Throwable e);
    }

    public interface AuthCallback {
        /** A finger was read but is not an enrolled one. */
        void onNotMatched();

        void onError(int errorCode, String message);

        void onSucceeded();
    }

    protected final Context context;
    private final ExceptionCallback exceptionCallback;
    /**
     * Both flags start false, so isReady is false until a subclass reports both.
     */
    private boolean hardwareDetected;
    private boolean hasEnrolledFingerprints;
    private AuthCallback authCallback;

    public BaseFingerprintDialog(Context context, ExceptionCallback exceptionCallback) {
        this.context = context;
        this.exceptionCallback = exceptionCallback;
    }

    protected abstract void startAuthentication();

    protected abstract void cancelAuthentication();

    /**
     * Whether this way shows its own dialog while it reads.
     */
    protected abstract boolean shouldShowDialog();

    protected void setHardwareDetected(boolean detected) {
        hardwareDetected = detected;
    }

    protected void setHasEnrolledFingerprints(boolean enrolled) {
        hasEnrolledFingerprints = enrolled;
    }

    protected void handleException(Throwable e) {
        // With no ExceptionCallback the throwable is dropped.
        if (exceptionCallback != null) {
            exceptionCallback.onCatchException(e);
        }
    }

    public boolean canVerify() {
        return hardwareDetected;
    }

    public boolean canEnroll() {
        // Reports whether a finger is enrolled; isReady needs this and the hardware flag together.
        return hasEnrolledFingerprints;
    }

    public boolean isReady() {
        return canVerify() && canEnroll();
    }

    public void startIdentify(AuthCallback callback) {
        // Stored before startAuthentication so that a result given during the start itself still
        // reaches this callback.
        authCallback = callback;
        startAuthentication();
    }

    public void cancel() {
        // Cancel first, then drop the callback, so a result raised while cancelling can still be
        // delivered.
        cancelAuthentication();
        authCallback = null;
    }

    public void release() {
        cancel();
    }

    protected void notifySucceeded() {
        // The notify methods do nothing when no identification is running or after cancel.
        if (authCallback != null) {
            authCallback.onSucceeded();
        }
    }

    protected void notifyFailed() {
        if (authCallback != null) {
            authCallback.onNotMatched();
        }
    }

    protected void notifyError(int errorCode, String message) {
        if (authCallback != null) {
            authCallback.onError(errorCode, message);
        }
    }
}
