package com.welbefen.kit.internal.core.downloader;

/**
 * A download that the server refused or that cannot be stored; the message is shown to the user.
 */
public class DownloadException extends Exception {
    public DownloadException(String message) {
        super(message);
    }
}
