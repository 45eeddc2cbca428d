/*
 * Carries one request failure to onFailure; the silent flag lets handlers skip showing the
 * message, as LoginResultCallback does.
 */
package com.welbefen.client.core;

/**
 * A failed client request: the HTTP status (or -1 offline, -2 on an I/O failure), the message to
 * show and whether it should be shown at all.
 */
public class ServiceError {
    /**
     * Despite the plural name, a single status code: an HTTP status, or -1 or -2 as described
     * above.
     */
    private int errors;
    private String message;
    private boolean silent;

    public int getErrors() {
        return errors;
    }

    public void setErrors(int errors) {
        this.errors = errors;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }
}
