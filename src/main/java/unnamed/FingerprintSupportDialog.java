/*
 * Reads a fingerprint with the platform FingerprintManager and passes its outcome to the base
 * dialog's notifyError, notifyFailed and notifySucceeded. The constructor looks up the service and
 * reports whether hardware and enrolled fingerprints exist. startAuthentication then creates the
 * cancellation signal that cancelAuthentication later uses, so it must run first for cancelling to
 * have any effect. Every platform call sits in a catch-all, so errors go to handleException
 * instead of the caller.
 */
package unnamed;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

/**
 * Reads a fingerprint through the platform's FingerprintManager (Android 6 and later), for devices
 * where the support library's reader finds no hardware.
 */
public class FingerprintSupportDialog extends BaseFingerprintDialog {

    /**
     * Null before Android 6 or when the service is absent; the constructor sets it only on API 23
     * and later.
     */
    private FingerprintManager fingerprintManager;
    /**
     * Created fresh on each startAuthentication and kept so cancelAuthentication can stop that
     * same request.
     */
    private CancellationSignal cancellationSignal;

    public FingerprintSupportDialog(Context context, ExceptionCallback callback) {
        super(context, callback);
        try {
            // Below API 23 nothing is looked up, so the hardware and enrolment flags are not set
            // here at all.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
                if (fingerprintManager != null) {
                    setHardwareDetected(fingerprintManager.isHardwareDetected());
                    setHasEnrolledFingerprints(fingerprintManager.hasEnrolledFingerprints());
                }
            }
        } catch (Throwable e) {
            handleException(e);
        }
    }

    @Override
    protected void startAuthentication() {
        try {
            cancellationSignal = new CancellationSignal();
            // No crypto object, flags 0 and no handler. If fingerprintManager is null, this line
            // throws, and the catch below turns that into an error with code -1.
            fingerprintManager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    notifyError(errorCode, String.valueOf(errString));
                }

                @Override
                public void onAuthenticationFailed() {
                    notifyFailed();
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    notifySucceeded();
                }
            }, null);
        } catch (Throwable e) {
            handleException(e);
            // Code -1 marks a failure raised here rather than by the platform, and it carries the
            // kit's generic failure tip.
            notifyError(-1, context.getString(com.welbefen.kit.R.string.mx_finger_dialog_tip_failure));
        }
    }

    @Override
    protected void cancelAuthentication() {
        try {
            // The signal is null until startAuthentication has run, so a cancel before any start
            // does nothing.
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
            }
        } catch (Throwable e) {
            handleException(e);
        }
    }

    @Override
    protected boolean shouldShowDialog() {
        // Always false, whatever the hardware state.
        return false;
    }
}
