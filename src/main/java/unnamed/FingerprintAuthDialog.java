/*
 * Fingerprint dialog backed by FingerprintManagerCompat. The constructor checks for hardware and
 * enrolled fingerprints and reports both to the base class. startAuthentication creates a fresh
 * CancellationSignal and passes the system's error, failed and succeeded callbacks on to the base
 * class's notify methods. cancelAuthentication cancels the signal from the most recent start. Each
 * platform call sits inside a catch-all that routes Throwables to handleException, so they never
 * reach the caller.
 */
package unnamed;

import android.content.Context;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.welbefen.kit.R;

public class FingerprintAuthDialog extends BaseFingerprintDialog {

    /**
     * Null until the first start and replaced on each start, so cancelling before any start does
     * nothing.
     */
    private CancellationSignal cancellationSignal;
    private FingerprintManagerCompat fingerprintManager;

    public FingerprintAuthDialog(Context context, ExceptionCallback ec) {
        super(context, ec);
        try {
            // If this throws, fingerprintManager stays null; a later startAuthentication then
            // fails inside its own try and reports the generic error.
            fingerprintManager = FingerprintManagerCompat.from(this.context);
            setHardwareDetected(fingerprintManager.isHardwareDetected());
            setHasEnrolledFingerprints(fingerprintManager.hasEnrolledFingerprints());
        } catch (Throwable e) {
            handleException(e);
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
    protected void startAuthentication() {
        try {
            cancellationSignal = new CancellationSignal();
            // No crypto object is passed, so success only means a fingerprint matched and unlocks
            // no key.
            fingerprintManager.authenticate(null,
                    0,
                    cancellationSignal,
                    new FingerprintManagerCompat.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationError(int errMsgId, CharSequence errString) {
                            super.onAuthenticationError(errMsgId, errString);
                            FingerprintAuthDialog.this.notifyError(errMsgId, String.valueOf(errString));
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            super.onAuthenticationFailed();
                            FingerprintAuthDialog.this.notifyFailed();
                        }

                        @Override
                        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                            //指纹验证通过
                            super.onAuthenticationSucceeded(result);
                            FingerprintAuthDialog.this.notifySucceeded();
                        }
                    }, null);
        } catch (Throwable e) {
            handleException(e);
            // Any failure while starting is still reported as one error, with code -1 and the
            // generic failure text, so the caller gets an error callback either way.
            notifyError(-1, context.getString(R.string.mx_finger_dialog_tip_failure));
        }
    }

    @Override
    protected boolean shouldShowDialog() {
        return false;
    }
}
