/*
 * Holds decrypted text and its signature result as a plain bean with getters and setters. Both
 * fields stay null until set.
 */
package com.welbefen.kit.mail.k9.crypto;

import org.openintents.openpgp.OpenPgpSignatureResult;

import java.io.Serializable;

/**
 * The decrypted text of an OpenPGP message and its signature check, once a provider gave them.
 */
public class PgpData implements Serializable {

    private String decryptedData;
    /**
     * Transient, so Java serialization drops it: a deserialized PgpData keeps its decrypted text
     * but has a null signature result.
     */
    private transient OpenPgpSignatureResult signatureResult;

    public String getDecryptedData() {
        return decryptedData;
    }

    public void setDecryptedData(String decryptedData) {
        this.decryptedData = decryptedData;
    }

    public OpenPgpSignatureResult getSignatureResult() {
        return signatureResult;
    }

    public void setSignatureResult(OpenPgpSignatureResult signatureResult) {
        this.signatureResult = signatureResult;
    }
}
