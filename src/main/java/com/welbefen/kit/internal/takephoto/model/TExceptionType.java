/*
 * Each constant carries a fixed message text, which TException uses as its message.
 */
package com.welbefen.kit.internal.takephoto.model;

/**
 * Why taking a photo failed.
 */
public enum TExceptionType {
    TYPE_URI_NULL("所选照片的Uri为空"),
    TYPE_URI_PARSE_FAIL("从Uri中获取文件路径失败"),
    TYPE_NO_CAMERA("没有相机");

    private final String message;

    TExceptionType(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
