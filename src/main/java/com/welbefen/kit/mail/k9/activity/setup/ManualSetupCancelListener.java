/*
 * Manual-setup button handler for the certificate error dialog: it dismisses the dialog, opens
 * AccountSetupActivity for the activity's account unless a manual setup was already requested, and
 * finishes AccountSetupBasics in either case.
 */
package com.welbefen.kit.mail.k9.activity.setup;

import android.content.DialogInterface;

import com.welbefen.kit.mail.account.AccountSetupActivity;

class ManualSetupCancelListener implements DialogInterface.OnClickListener {
    final CertificateErrorRunnable parent;

    ManualSetupCancelListener(final CertificateErrorRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(final DialogInterface dialog,
            final int which) {
        dialog.dismiss();
        if (!parent.activity.manualSetupRequested) {
            AccountSetupActivity.startForAccount(
                    parent.activity, parent.activity.account,
                    true);
        }
        parent.activity.finish();
    }
}
