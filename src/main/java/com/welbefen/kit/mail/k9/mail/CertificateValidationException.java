package com.welbefen.kit.mail.k9.mail;

import java.security.cert.X509Certificate;

/**
 * The server's certificate is not trusted; the chain it showed is kept so that the user can
 * accept it.
 */
public class CertificateValidationException extends MessagingException {

    private final X509Certificate[] certChain;

    public CertificateValidationException(String message, Throwable cause, X509Certificate[] certChain) {
        super(message, cause);
        this.certChain = certChain;
    }

    public X509Certificate[] getCertChain() {
        return certChain;
    }
}
