/*
 * Opens incoming-mail connections through Jakarta Mail, with timeouts, TLS mode and a
 * per-connection trust manager chosen from the account's server settings. connect builds a fresh
 * TrustHolder, derives the protocol name, fills session properties keyed by that name, then
 * connects and logs in; checkSettings is connect followed by close. The static helpers are public,
 * so other code can build the same properties and trust. Each TrustHolder wraps one
 * CapturingTrustManager, which accepts a leaf certificate the user approved before deferring to
 * the platform trust store and records any chain that store refuses, so a failed connect can be
 * reported with that chain.
 */
package com.welbefen.kit.mail.k9.mail;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import jakarta.mail.Session;

/**
 * The incoming mail server of an account (IMAP or POP3), reached through Jakarta Mail. Server
 * certificates are trusted when the system trusts them or when the user accepted them for this
 * account; an untrusted one fails with {@link CertificateValidationException} carrying its chain.
 */
public class Store {

    /**
     * Thirty seconds, kept as a string because it goes straight into Properties for the connect,
     * read and write timeouts.
     */
    private static final String TIMEOUT_MS = "30000";

    private final ServerSettings settings;
    private final List<X509Certificate> acceptedCertificates;

    public Store(ServerSettings settings, List<X509Certificate> acceptedCertificates) {
        this.settings = settings;
        this.acceptedCertificates = acceptedCertificates;
    }

    public ServerSettings getSettings() {
        return settings;
    }

    /**
     * Connects and logs in once, then closes again.
     */
    public void checkSettings() throws MessagingException {
        jakarta.mail.Store store = connect();
        try {
            // Only a failure while closing is swallowed; a connect or login failure has already
            // left this method as our MessagingException.
            store.close();
        } catch (jakarta.mail.MessagingException ignored) {
        }
    }

    /**
     * A logged-in Jakarta store; the caller closes it.
     */
    public jakarta.mail.Store connect() throws MessagingException {
        // A new holder on every call, so a chain captured by a failed handshake belongs to this
        // attempt alone.
        TrustHolder trust = newTrust(acceptedCertificates);
        String protocol = protocolName(settings);
        // getInstance rather than the shared default session, so each connection gets its own
        // properties and trust manager.
        Session session = Session.getInstance(sessionProperties(settings, protocol, trust.manager()));
        try {
            jakarta.mail.Store store = session.getStore(protocol);
            store.connect(settings.host, settings.effectivePort(), settings.username, settings.password);
            return store;
        } catch (jakarta.mail.MessagingException e) {
            // Wrapping after the failure lets the chain recorded by the trust manager turn the
            // error into a certificate failure.
            throw trust.wrap(e);
        }
    }

    public static TrustHolder newTrust(List<X509Certificate> acceptedCertificates) {
        return new TrustHolder(new CapturingTrustManager(acceptedCertificates));
    }

    public static String protocolName(ServerSettings s) {
        String base = "POP3".equals(s.type) ? "pop3" : "SMTP".equals(s.type) ? "smtp" : "imap";
        // For example, type POP3 with SSL_TLS_REQUIRED gives pop3s; any type other than POP3 or
        // SMTP, null included, falls to imap.
        return s.connectionSecurity == ConnectionSecurity.SSL_TLS_REQUIRED ? base + "s" : base;
    }

    public static Properties sessionProperties(ServerSettings s, String protocol, X509TrustManager trust) {
        Properties p = new Properties();
        // Jakarta Mail reads settings per protocol, so a pop3s store only sees keys under
        // mail.pop3s.
        String prefix = "mail." + protocol + ".";
        p.put(prefix + "connectiontimeout", TIMEOUT_MS);
        p.put(prefix + "timeout", TIMEOUT_MS);
        p.put(prefix + "writetimeout", TIMEOUT_MS);
        if (s.connectionSecurity == ConnectionSecurity.STARTTLS_REQUIRED) {
            p.put(prefix + "starttls.enable", "true");
            p.put(prefix + "starttls.required", "true");
        }
        // Any mode other than NONE gets the socket factory built on the capturing trust manager,
        // plus host-name checking.
        if (s.connectionSecurity != ConnectionSecurity.NONE) {
            p.put(prefix + "ssl.socketFactory", socketFactory(trust));
            p.put(prefix + "ssl.checkserveridentity", "true");
        }
        if (protocol.startsWith("smtp")) {
            // For SMTP, authentication is switched on only when a user name is set.
            p.put(prefix + "auth", String.valueOf(s.username != null));
        }
        return p;
    }

    private static SSLSocketFactory socketFactory(X509TrustManager trust) {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{trust}, null);
            return context.getSocketFactory();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The trust decisions of one connection.
     */
    public static final class TrustHolder {

        private final CapturingTrustManager manager;

        TrustHolder(CapturingTrustManager manager) {
            this.manager = manager;
        }

        public X509TrustManager manager() {
            return manager;
        }

        public SSLSocketFactory socketFactory() {
            return Store.socketFactory(manager);
        }

        /**
         * Turns a Jakarta failure into ours: a refused login, an untrusted certificate, or any
         * other.
         */
        public MessagingException wrap(Exception e) {
            // A refused login is reported as such even when a chain was also recorded.
            if (e instanceof jakarta.mail.AuthenticationFailedException) {
                return new AuthenticationFailedException(e.getMessage(), e);
            }
            if (manager.rejectedChain != null) {
                return new CertificateValidationException(e.getMessage(), e, manager.rejectedChain);
            }
            return new MessagingException(e.getMessage(), e);
        }
    }

    /**
     * Trusts what the system trusts and the certificates the user accepted; remembers a chain it
     * turned down.
     */
    static final class CapturingTrustManager implements X509TrustManager {

        private final List<X509Certificate> accepted;
        private final X509TrustManager system;
        /**
         * Written during the handshake and read by wrap once the failure surfaces, hence volatile.
         */
        volatile X509Certificate[] rejectedChain;

        CapturingTrustManager(List<X509Certificate> accepted) {
            this.accepted = accepted;
            this.system = systemTrustManager();
        }

        private static X509TrustManager systemTrustManager() {
            try {
                TrustManagerFactory f = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                f.init((KeyStore) null);
                for (TrustManager tm : f.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        return (X509TrustManager) tm;
                    }
                }
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            throw new CertificateException("Client certificates are not checked here");
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Only the leaf is matched against the accepted list, by certificate equality; a match
            // skips the system check entirely.
            if (chain != null && chain.length > 0 && accepted != null && accepted.contains(chain[0])) {
                return;
            }
            try {
                if (system == null) {
                    throw new CertificateException("No trust store");
                }
                system.checkServerTrusted(chain, authType);
            } catch (CertificateException e) {
                // Records the chain before rethrowing so the failure can be reported with it; a
                // missing trust store is recorded the same way.
                rejectedChain = chain;
                throw e;
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Returns an empty array when no system trust manager was found, instead of null.
            return system == null ? new X509Certificate[0] : system.getAcceptedIssuers();
        }
    }
}
