package com.welbefen.kit.mail.k9.mail;

import com.welbefen.kit.mail.k9.Account;

/**
 * A mail folder of an account.
 */
public abstract class Folder {

    public static final int OPEN_MODE_RW = 0;
    public static final int OPEN_MODE_RO = 1;

    public abstract String getName();

    public abstract Account getAccount();

    /**
     * Makes the folder usable; a local folder that isn't stored yet is created.
     */
    public abstract void open(int mode) throws MessagingException;

    /**
     * The message with this uid, or null.
     */
    public abstract Message getMessage(String uid) throws MessagingException;
}
