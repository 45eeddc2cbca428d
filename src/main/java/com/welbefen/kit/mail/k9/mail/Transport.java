/*
 * Abstract connection to an account's outgoing server; getInstance always builds an SmtpTransport.
 * The account stores its transport settings as a URI string, and the static helpers convert that
 * string to ServerSettings and back through MailUriParser. Callers connect first, then check
 * settings or send, then close; diagnose and stop form a separate pair.
 */
package com.welbefen.kit.mail.k9.mail;

import android.content.Context;

import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.mail.transport.SmtpTransport;

/**
 * The outgoing mail server of an account (SMTP). Settings are stored as a URI like the incoming
 * ones, see {@link MailUriParser}.
 */
public abstract class Transport {

    /**
     * Builds a new transport on every call from the account's current URI and accepted
     * certificates; no instance is cached.
     */
    public static Transport getInstance(Account account, Context context) {
        return new SmtpTransport(decodeTransportUri(account.getTransportUri()), account.getAcceptedCertificates());
    }

    public static ServerSettings decodeTransportUri(String uri) {
        return MailUriParser.decode(uri);
    }

    /**
     * The opposite direction of decodeTransportUri, used to turn edited settings back into the
     * string the account stores.
     */
    public static String createTransportUri(ServerSettings settings) {
        return MailUriParser.encode(settings);
    }

    /** Connects and logs in. */
    public abstract void connect() throws MessagingException;

    /**
     * Checks the connection made by {@link #connect()} answers, then closes it. The arguments
     * (a test sender, recipient, message and size) are not used by SMTP's check.
     */
    public abstract void checkSetting(String from, String to, String message, long size) throws MessagingException;

    /** Sends the message to all its recipients. */
    public abstract void sendMessage(jakarta.mail.internet.MimeMessage message) throws MessagingException;

    /** Closes the connection. */
    public abstract void close();

    /**
     * Connects to the server again and again ({@code count} times, or until {@link #stop()} when
     * it is negative), reporting each command and the server's reply to the listener.
     */
    public abstract void diagnose(Context context, int count, SmtpTransport.DiagnosticListener listener);

    /** Ends a running {@link #diagnose}. */
    public abstract void stop();
}
