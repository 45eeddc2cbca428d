package com.welbefen.kit.mail.k9.mail;

/**
 * The marks a message carries: the IMAP system flags and the local download state.
 */
public enum Flag {
    DELETED,
    SEEN,
    ANSWERED,
    FLAGGED,
    DRAFT,
    FORWARDED,
    /** The whole message is stored locally. */
    X_DOWNLOADED_FULL,
    /** Only part of the message is stored locally. */
    X_DOWNLOADED_PARTIAL
}
