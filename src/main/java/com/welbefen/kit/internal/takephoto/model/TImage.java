/*
 * Serializable image record. It can only be built through the two of factories because the
 * constructor is private, and it has no setters.
 */
package com.welbefen.kit.internal.takephoto.model;

import android.net.Uri;

import java.io.Serializable;

/**
 * One taken or picked image: its path on the device and where it came from.
 */
public class TImage implements Serializable {
    private String originalPath;
    private FromType fromType;

    private TImage(String path, FromType fromType) {
        this.originalPath = path;
        this.fromType = fromType;
    }

    public static TImage of(String path, FromType fromType) {
        return new TImage(path, fromType);
    }

    public static TImage of(Uri uri, FromType fromType) {
        return new TImage(uri == null ? null : uri.getPath(), fromType);
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public FromType getFromType() {
        return fromType;
    }

    public enum FromType {
        CAMERA, OTHER
    }
}
