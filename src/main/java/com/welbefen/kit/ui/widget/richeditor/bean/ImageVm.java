/*
 * Plain holder with no logic: the two-argument constructor or the setters store the values and the
 * getters return them unchanged; the no-argument constructor leaves both null.
 */
package com.welbefen.kit.ui.widget.richeditor.bean;

/**
 * An image block of the rich editor: its local path and an id of the image's kind.
 */
public class ImageVm {
    private String path;
    private String id;

    public ImageVm() {
    }

    public ImageVm(String path, String id) {
        this.path = path;
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
