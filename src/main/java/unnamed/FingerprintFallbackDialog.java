/*
 * Implements the base fingerprint dialog's hooks with the platform BiometricPrompt. The
 * constructor records hardware and enrollment state, and startAuthentication shows the system
 * prompt and maps its callbacks to notifyError, notifyFailed and notifySucceeded.
 * cancelAuthentication stops the prompt through a CancellationSignal. Every platform call is
 * wrapped so that a Throwable goes to handleException instead of escaping.
 */
package unnamed;

import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;

/**
 * Reads a fingerprint through the system's biometric prompt (Android 10 and later), which shows
 * its own dialog; the last way tried.
 */
public class FingerprintFallbackDialog extends BaseFingerprintDialog {

    private CancellationSignal cancellationSignal;

    public FingerprintFallbackDialog(Context context, ExceptionCallback callback) {
        super(context, callback);
        try {
            // Below Android 10 neither flag is set here, so they keep whatever values the base
            // class holds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                BiometricManager manager = context.getSystemService(BiometricManager.class);
                int state = manager == null ? BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE : manager.canAuthenticate();
                // Hardware counts as present when authentication is possible or fails only for
                // lack of enrolled biometrics; enrollment counts only on success.
                setHardwareDetected(state == BiometricManager.BIOMETRIC_SUCCESS || state == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED);
                setHasEnrolledFingerprints(state == BiometricManager.BIOMETRIC_SUCCESS);
            }
        } catch (Throwable e) {
            handleException(e);
        }
    }

    @Override
    protected void startAuthentication() {
        try {
            // A new signal per attempt, so cancelAuthentication stops the latest prompt.
            cancellationSignal = new CancellationSignal();
            // The negative button reports BIOMETRIC_ERROR_USER_CANCELED with an empty message.
            // Prompt errors pass their code and text through, and onAuthenticationFailed, one
            // unrecognized attempt, goes to notifyFailed.
            new BiometricPrompt.Builder(context)
                    .setTitle(context.getString(com.welbefen.kit.R.string.app_name))
                    .setNegativeButton(context.getString(com.welbefen.kit.R.string.cancel), context.getMainExecutor(),
                            (dialog, which) -> notifyError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, ""))
                    .build()
                    .authenticate(cancellationSignal, context.getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationError(int errorCode, CharSequence errString) {
                            notifyError(errorCode, String.valueOf(errString));
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            notifyFailed();
                        }

                        @Override
                        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                            notifySucceeded();
                        }
                    });
        } catch (Throwable e) {
            handleException(e);
            // If the prompt cannot be built or started, the caller still receives an error, with
            // code -1 and the failure tip.
            notifyError(-1, context.getString(com.welbefen.kit.R.string.mx_finger_dialog_tip_failure));
        }
    }

    @Override
    protected void cancelAuthentication() {
        try {
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
            }
        } catch (Throwable e) {
            handleException(e);
        }
    }

    @Override
    protected boolean shouldShowDialog() {
        return true;
    }
}
