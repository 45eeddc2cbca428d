/*
 * Holder for the offline directory download details, built on AbstractPO and adding four plain
 * fields with no checks.
 */
package com.welbefen.kit.internal.common.bean;

/**
 * The server's answer on the offline directory: the file to download, its size, digest and version.
 */
public class ContactsDataUpdateInfo extends AbstractPO {
    private String file_url;
    /**
     * Stays 0 unless set.
     */
    private long file_size;
    /**
     * The digest is held as text; this class neither computes nor compares it.
     */
    private String md5;
    private String version;

    public String getFile_url() {
        return file_url;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public long getFile_size() {
        return file_size;
    }

    public void setFile_size(long file_size) {
        this.file_size = file_size;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
