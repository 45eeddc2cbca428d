/*
 * The ways a login can authenticate to the mail server.
 */
package com.welbefen.kit.mail.k9.mail;

public enum AuthType {
    PLAIN,
    CRAM_MD5,
    EXTERNAL
}
