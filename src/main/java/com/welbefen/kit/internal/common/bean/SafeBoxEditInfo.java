/*
 * Holds one block of a strongbox note being edited. type says whether the block is text or a file,
 * and the other fields carry either the text or the file's local path and id.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * One block of a strongbox note being edited: text, or a file (image or video) with its local path and uploaded file id.
 */
public class SafeBoxEditInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private com.welbefen.kit.internal.common.util.FileType type;
    private String inputStr;
    /**
     * Holds the local path of the block's file, whether image or video.
     */
    private String imagePath;
    /**
     * An int that stays 0 until setFileId is called, for example before the file is uploaded.
     */
    private int fileId;

    public com.welbefen.kit.internal.common.util.FileType getType() {
        return type;
    }

    public void setType(com.welbefen.kit.internal.common.util.FileType type) {
        this.type = type;
    }

    public String getInputStr() {
        return inputStr;
    }

    public void setInputStr(String inputStr) {
        this.inputStr = inputStr;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }
}
