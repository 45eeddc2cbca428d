/*
 * Accept button handler for the certificate error dialog: it passes the first certificate of the
 * chain and the check direction to AccountSetupBasics.onCertificateAccepted, which stores it and
 * reruns that check.
 */
package com.welbefen.kit.mail.k9.activity.setup;

import android.content.DialogInterface;

import java.security.cert.X509Certificate;

class CertificateAcceptListener implements DialogInterface.OnClickListener {
    final CertificateErrorRunnable parent;
    final X509Certificate[] certificateChain;

    CertificateAcceptListener(final CertificateErrorRunnable parent,
            final X509Certificate[] certificateChain) {
        this.parent = parent;
        this.certificateChain = certificateChain;
    }

    @Override
    public void onClick(final DialogInterface dialog,
            final int which) {
        parent.activity.onCertificateAccepted(certificateChain[0],
                parent.direction);
    }
}
