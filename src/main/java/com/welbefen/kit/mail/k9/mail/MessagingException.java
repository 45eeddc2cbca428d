package com.welbefen.kit.mail.k9.mail;

/**
 * A mail operation that failed: a server that can't be reached or answers with an error, or a
 * message that can't be read.
 */
public class MessagingException extends Exception {

    public MessagingException(String message) {
        super(message);
    }

    public MessagingException(String message, Throwable cause) {
        super(message, cause);
    }
}
