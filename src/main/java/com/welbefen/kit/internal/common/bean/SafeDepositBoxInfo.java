/*
 * Holds one strongbox file as its int box file id plus its file name, with plain getters and
 * setters.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * A file kept in the strongbox.
 */
public class SafeDepositBoxInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The id stays 0 until setBoxfileid is called.
     */
    private int boxfileid;
    private String filename;

    public int getBoxfileid() {
        return boxfileid;
    }

    public void setBoxfileid(int boxfileid) {
        this.boxfileid = boxfileid;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
