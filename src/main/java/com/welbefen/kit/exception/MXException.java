/*
 * Unchecked, so callers need not declare or catch it; it carries only a message.
 */
package com.welbefen.kit.exception;

/**
 * A device operation of the host's device management (MXMDMAPI) that failed.
 */
public class MXException extends RuntimeException {

    public MXException(String message) {
        super(message);
    }
}
