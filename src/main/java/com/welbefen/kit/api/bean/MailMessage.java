/*
 * Has no fields, so it signals only that mail arrived and carries no count or content.
 */
package com.welbefen.kit.api.bean;

/**
 * The notice handed to the host app's mail listener when new mail has arrived; the listener reads
 * the mailbox itself.
 */
public class MailMessage implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
}
