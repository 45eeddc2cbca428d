/*
 * Builds and shows a dialog describing a failed certificate validation: the deepest available
 * cause message and, for each certificate in the chain, its subject, host-matching alternative
 * names, issuer and SHA-1 fingerprint. AccountSetupBasics posts it through its handler so it runs
 * on the UI thread. The accept button goes to CertificateAcceptListener and the other button to
 * ManualSetupCancelListener, and both reach back into the activity through this object's fields.
 */
package com.welbefen.kit.mail.k9.activity.setup;

import android.net.Uri;

import com.welbefen.kit.R;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupCheckSettings.CheckDirection;
import com.welbefen.kit.mail.k9.mail.CertificateValidationException;
import com.welbefen.kit.mail.k9.mail.filter.HexEncoder;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

class CertificateErrorRunnable implements Runnable {
    /**
     * Fields are package-visible so both button listeners can read the activity and the direction.
     */
    final AccountSetupBasics activity;
    final CertificateValidationException exception;
    final CheckDirection direction;
    final int messageResId;

    CertificateErrorRunnable(final AccountSetupBasics parent,
            final CertificateValidationException exception,
            final int messageId, final CheckDirection direction) {

        this.activity = parent;
        this.exception = exception;
        this.messageResId = messageId;
        this.direction = direction;
    }

    @Override
    public void run() {
        MessageDigest sha1 = null;
        String exceptionMessage = "Unknown Error";
        // Prefers the cause's cause message, then the cause message, then the exception's own;
        // with no exception the text stays 'Unknown Error'. A wrapper around an SSL error around a
        // validator error yields the validator's message.
        if (exception != null) {
            if (exception.getCause() != null) {
                if (exception.getCause().getCause() != null) {
                    exceptionMessage = exception.getCause().getCause()
                            .getMessage();
                } else {
                    exceptionMessage = exception.getCause().getMessage();
                }
            } else {
                exceptionMessage = exception.getMessage();
            }
        }
        // The loading dialog is dismissed before this one is shown.
        if (!activity.isFinishing() && activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
        //Add detail info about the issue
        final StringBuilder chainInfo = new StringBuilder(100);
        // Without SHA-1 support sha1 stays null and fingerprints are left out of the text.
        try {
            sha1 = MessageDigest.getInstance("SHA-1");
        } catch (final NoSuchAlgorithmException e) {
        	MXLog.e("MXMail",
                    "Error while initializing MessageDigest", e);
        }
        
        final X509Certificate[] chain = exception.getCertChain();
        // We already know chain != null (tested before calling this method)
        for (int i = 0; i < chain.length; i++) {
            // display certificate chain information
            chainInfo.append("Certificate chain[");
            chainInfo.append(i);
            chainInfo.append("]:\n");

            // display SubjectDN
            chainInfo.append("Subject: ");
            chainInfo.append(chain[i].getSubjectDN().toString());
            chainInfo.append("\n");

            // display SubjectAltNames
            try {
                // A failure while reading or matching names drops only this certificate's alt-name
                // block, since that block is appended to chainInfo at the end; issuer and
                // fingerprint still follow.
                final Collection<List<?>> subjectAlternativeNames = chain[i]
                        .getSubjectAlternativeNames();
                if (subjectAlternativeNames != null) {
                    // The list of SubjectAltNames may be very long
                    final StringBuilder altNamesText = new StringBuilder();
                    altNamesText.append("Subject has ");
                    altNamesText.append(subjectAlternativeNames.size());
                    altNamesText.append(" alternative names\n");

                    // we need these for matching
                    final String storeURI = Uri
                            .parse(activity.account.getStoreUri()).getHost();
                    final String transportURI = Uri
                            .parse(activity.account.getTransportUri())
                            .getHost();

                    // A continue inside this switch moves on to the next name, so unsupported
                    // types are logged and never matched. The JDK returns IP addresses as strings,
                    // which is why type 7 is cast like the text types.
                    for (final List<?> sanElement : subjectAlternativeNames) {
                        final int type = ((Integer) sanElement.get(0)).intValue();
                        String san = null;
                        switch (type) {
                            case 0: {
                            	MXLog.w("MXMail",
                                        "SubjectAltName of type OtherName not supported.");
                                continue;
                            }
                            case 2: // dNSName
                            case 1: // rfc822Name
                            case 6: { // uniformResourceIdentifier
                                san = (String) sanElement.get(1);
                                break;
                            }
                            case 7: { // iPAddress OCTET STRING
                                san = (String) sanElement.get(1);
                                break;
                            }
                            // unsupported cases
                            case 3: {
                                MXLog.w("MXMail",
                                        "unsupported SubjectAltName of type x400Address");
                                continue;
                            }
                            case 4: {
                            	MXLog.w("MXMail",
                                        "unsupported SubjectAltName of type directoryName");
                                continue;
                            }
                            case 5: {
                                MXLog.w("MXMail",
                                        "unsupported SubjectAltName of type ediPartyName");
                                continue;
                            }
                            default: {
                                MXLog.w("MXMail",
                                        "unsupported SubjectAltName of unknown type");
                                continue;
                            }
                        }

                        // Only names matching a host are listed: an exact case-insensitive match,
                        // or a '*.' wildcard whose suffix ends a host. Host 'mail.example.org' and
                        // name '*.example.org' match because substring(2) is 'example.org'. The
                        // count above still includes every name.
                        if (san.equalsIgnoreCase(storeURI)
                                || san.equalsIgnoreCase(transportURI)) {
                            altNamesText.append("Subject(alt): ");
                            altNamesText.append(san);
                            altNamesText.append(",...\n");
                        } else if (san.startsWith("*.")
                                && (storeURI.endsWith(san.substring(2)) || transportURI
                                .endsWith(san.substring(2)))) {
                            altNamesText.append("Subject(alt): ");
                            altNamesText.append(san);
                            altNamesText.append(",...\n");
                        }
                    }
                    chainInfo.append(altNamesText);
                }
            } catch (final Exception e1) {
            	MXLog.e("MXMail",
                        "cannot display SubjectAltNames in dialog", e1);
            }

            // display Issuer
            chainInfo.append("Issuer: ");
            chainInfo.append(chain[i].getIssuerDN().toString());
            chainInfo.append("\n");

            // display Fingerprint
            if (sha1 != null) {
                // One digest instance is reused for every certificate, so it is reset first; the
                // fingerprint is the hex of the SHA-1 of the DER encoding.
                sha1.reset();
                try {
                    final char[] sha1sum = HexEncoder.encode(sha1.digest(chain[i]
                            .getEncoded()));
                    chainInfo.append("Fingerprint (SHA-1): ");
                    chainInfo.append(new String(sha1sum));
                    chainInfo.append("\n");
                } catch (final CertificateEncodingException e) {
                	MXLog.e("MXMail", "Error while encoding certificate", e);
                }
            }
        }

		// Accept passes the whole chain to CertificateAcceptListener and the other button goes to
		// ManualSetupCancelListener; nothing is shown if the activity is finishing.
		MXDialog.Builder builder = new MXDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.mx_mail_account_setup_failed_dlg_invalid_certificate_title));
        builder.setMessage(activity.getString(messageResId, exceptionMessage) + " "
                + chainInfo.toString());
        builder.setPositiveButton(
                R.string.mx_mail_account_setup_failed_dlg_invalid_certificate_accept,
                new CertificateAcceptListener(this, chain));
        builder.setNegativeButton(R.string.mx_mail_account_setup_basics_manual_setup_action,
                new ManualSetupCancelListener(this));
        if (!activity.isFinishing()) {
            builder.create().show();
        }

    }
}
