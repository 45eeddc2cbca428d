/*
 * Carries one file part for a multipart upload as a plain holder: the constructor fixes the four
 * upload fields, and filePath is filled later, if at all, through its setter.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * A file sent as one part of a multipart form: the part name, the file's name, its bytes and
 * content type, and where it lies on disk.
 */
public class FormFile implements Serializable {

    private static final long serialVersionUID = 1L;

    private String filname;
    /**
     * The bytes have no setter, so the constructor fixes them; getData hands back this same array,
     * so writes to it show in the bean.
     */
    private byte[] data;
    private String name;
    private String contentType;
    /**
     * Stays null until setFilePath is called, because the constructor does not set it.
     */
    private String filePath;

    public FormFile(String filname, byte[] data, String name, String contentType) {
        this.filname = filname;
        this.data = data;
        this.name = name;
        this.contentType = contentType;
    }

    public String getFilname() {
        return filname;
    }

    public void setFilname(String filname) {
        this.filname = filname;
    }

    public byte[] getData() {
        return data;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContentType() {
        return contentType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
