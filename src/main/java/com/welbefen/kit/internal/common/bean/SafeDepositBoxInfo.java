package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * A file kept in the strongbox.
 */
public class SafeDepositBoxInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String boxfileid;
    private String filename;

    public String getBoxfileid() {
        return boxfileid;
    }

    public void setBoxfileid(String boxfileid) {
        this.boxfileid = boxfileid;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
