/*
 * Holds only the certificate number, which is null until set; nothing here checks its format.
 */
package com.welbefen.kit.api.bean;

import java.io.Serializable;

/**
 * The result of the user's real-name check.
 */
public class RealCheckInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String certificateNo;

    public String getCertificateNo() {
        return certificateNo;
    }

    public void setCertificateNo(String certificateNo) {
        this.certificateNo = certificateNo;
    }
}
