/*
 * Wraps the underlying I/O failure as its cause; ApkDownloader passes the URL as the message.
 */
package com.welbefen.client.upgrade;

/**
 * A download of the new client build that did not finish.
 */
public class DownloadException extends Exception {
    public DownloadException(String message, Throwable cause) {
        super(message, cause);
    }
}
