/*
 * A serializable carrier of four strings describing a file to be saved to the cloud disk; it does
 * no checking, so any of them may be null.
 */
package com.welbefen.kit.internal.pan.object;

import java.io.Serializable;

/**
 * A file a web app asks to save into the cloud disk: its name, type, where it is on the device
 * and the value that keeps it from being saved twice.
 */
public class SavePanFileInfo implements Serializable {

    /**
     * Plain strings with no defaults; each stays null until its setter runs.
     */
    private String fileName;
    private String fileType;
    private String filePath;
    private String uniqueness;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUniqueness() {
        return uniqueness;
    }

    public void setUniqueness(String uniqueness) {
        this.uniqueness = uniqueness;
    }
}
