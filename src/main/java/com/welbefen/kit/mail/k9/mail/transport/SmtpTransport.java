/*
 * Sends mail over SMTP through a Jakarta Mail transport and runs a connection diagnosis. connect
 * builds a fresh trust holder and session from the server settings and opens the transport.
 * sendMessage reconnects when needed, sends to all recipients and closes afterwards, so each send
 * runs on its own connection. Jakarta Mail errors pass through the trust holder's wrap before they
 * reach callers. diagnose uses its own sockets and none of that state, and stop ends its loop from
 * another thread through the volatile flag.
 */
package com.welbefen.kit.mail.k9.mail.transport;

import android.content.Context;

import com.welbefen.kit.mail.k9.mail.ConnectionSecurity;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.ServerSettings;
import com.welbefen.kit.mail.k9.mail.Store;
import com.welbefen.kit.mail.k9.mail.Transport;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import jakarta.mail.Session;

/**
 * SMTP through Jakarta Mail. The diagnosis opens plain connections itself, since it only reads
 * the server's greeting and says goodbye.
 */
public class SmtpTransport extends Transport {

    /**
     * Hears each diagnosis step: the command sent, the server's reply, or why it failed.
     */
    public interface DiagnosticListener {
        void onStart(String command);

        void onResult(String result);

        void onFail(String fail);
    }

    private static final int TIMEOUT_MS = 30000;
    private static final long DIAGNOSE_PAUSE_MS = 1000;

    private final ServerSettings settings;
    private final List<X509Certificate> acceptedCertificates;
    /**
     * Null whenever there is no connection; close and a failed connect both reset it.
     */
    private jakarta.mail.Transport transport;
    private Store.TrustHolder trust;
    /**
     * Volatile because stop runs on a different thread from the one looping in diagnose.
     */
    private volatile boolean stopped;

    public SmtpTransport(ServerSettings settings, List<X509Certificate> acceptedCertificates) {
        this.settings = settings;
        this.acceptedCertificates = acceptedCertificates;
    }

    @Override
    public synchronized void connect() throws MessagingException {
        // Any earlier connection is closed first, so reconnecting never leaves the previous
        // transport open.
        close();
        trust = Store.newTrust(acceptedCertificates);
        String protocol = Store.protocolName(settings);
        Session session = Session.getInstance(Store.sessionProperties(settings, protocol, trust.manager()));
        try {
            transport = session.getTransport(protocol);
            transport.connect(settings.host, settings.effectivePort(), settings.username, settings.password);
        } catch (jakarta.mail.MessagingException e) {
            transport = null;
            // transport is cleared first so the next sendMessage reconnects, and the error is
            // converted by the trust holder made for this attempt.
            throw trust.wrap(e);
        }
    }

    @Override
    public synchronized void checkSetting(String from, String to, String message, long size) throws MessagingException {
        // Succeeds only while a connection opened by connect is still up, and then closes that
        // connection.
        if (transport == null || !transport.isConnected()) {
            throw new MessagingException("Not connected to " + settings.host);
        }
        close();
    }

    @Override
    public synchronized void sendMessage(jakarta.mail.internet.MimeMessage message) throws MessagingException {
        if (transport == null || !transport.isConnected()) {
            connect();
        }
        try {
            message.saveChanges();
            transport.sendMessage(message, message.getAllRecipients());
        } catch (jakarta.mail.MessagingException e) {
            throw trust.wrap(e);
        } finally {
            // Because of finally, every send ends the connection whether it fails or not, and the
            // check above makes the next send reconnect.
            close();
        }
    }

    @Override
    public synchronized void close() {
        if (transport != null) {
            try {
                transport.close();
            } catch (jakarta.mail.MessagingException ignored) {
            }
            transport = null;
        }
    }

    @Override
    public void diagnose(Context context, int count, DiagnosticListener listener) {
        stopped = false;
        // A negative count repeats until stop is called; count 3 runs rounds 0, 1 and 2. stopped
        // is reset at entry, so a stop from an earlier run does not end this one.
        for (int round = 0; (count < 0 || round < count) && !stopped; round++) {
            // The one-second pause comes between rounds, never before the first. An interrupt ends
            // the diagnosis, and the flag is checked again after the pause so a stop takes effect
            // before another connection is opened.
            if (round > 0) {
                try {
                    Thread.sleep(DIAGNOSE_PAUSE_MS);
                } catch (InterruptedException e) {
                    return;
                }
                if (stopped) {
                    return;
                }
            }
            String address = settings.host + ":" + settings.effectivePort();
            listener.onStart("CONNECT " + address);
            try (Socket socket = open()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
                String greeting = readReply(in);
                listener.onResult(greeting);
                OutputStream out = socket.getOutputStream();
                listener.onStart("QUIT");
                out.write("QUIT\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                listener.onResult(readReply(in));
            } catch (Exception e) {
                // Any failure in a round, such as a connect timeout or a read error, is reported
                // and the loop moves to the next round. A null message falls back to the
                // exception's toString.
                listener.onFail(e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }
    }

    private Socket open() throws Exception {
        Socket socket;
        // Only implicit TLS gets an SSL socket, built from a new trust holder with the accepted
        // certificates. Every other security setting talks plain text here, since no STARTTLS is
        // sent.
        if (settings.connectionSecurity == ConnectionSecurity.SSL_TLS_REQUIRED) {
            SSLSocketFactory factory = Store.newTrust(acceptedCertificates).socketFactory();
            socket = factory.createSocket();
        } else {
            socket = new Socket();
        }
        // The 30-second limit covers connecting and, through setSoTimeout, each read of a reply.
        socket.connect(new InetSocketAddress(settings.host, settings.effectivePort()), TIMEOUT_MS);
        socket.setSoTimeout(TIMEOUT_MS);
        return socket;
    }

    /**
     * One SMTP reply, all its lines ("250-..." continues, "250 ..." ends it).
     */
    private static String readReply(BufferedReader in) throws Exception {
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = in.readLine()) != null) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(line);
            // A line shorter than four characters, or with no dash after the three-digit code,
            // ends the reply: "250-SIZE" is followed by more lines, "250 OK" is the last. A closed
            // stream also ends it, and if nothing was read the result is empty.
            if (line.length() < 4 || line.charAt(3) != '-') {
                break;
            }
        }
        return sb.toString();
    }

    @Override
    public void stop() {
        stopped = true;
    }
}
