/*
 * A checked exception whose message comes from a TExceptionType constant.
 */
package com.welbefen.kit.internal.takephoto.model;

/**
 * A failure while taking a photo, with the message of its type.
 */
public class TException extends Exception {
    private final String detailMessage;

    public TException(TExceptionType type) {
        super(type.getMessage());
        // The same text goes to Exception and to detailMessage, so getMessage and getDetailMessage
        // always agree.
        this.detailMessage = type.getMessage();
    }

    public String getDetailMessage() {
        return detailMessage;
    }
}
