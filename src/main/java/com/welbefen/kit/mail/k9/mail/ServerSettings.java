package com.welbefen.kit.mail.k9.mail;

/**
 * Where and how to reach one mail server: the protocol ("IMAP", "POP3" or "SMTP"), host, port
 * (-1 for the protocol's default), connection security and credentials.
 */
public class ServerSettings {

    public final String type;
    public final String host;
    public final int port;
    public final ConnectionSecurity connectionSecurity;
    public final AuthType authenticationType;
    public final String username;
    public final String password;
    public final String clientCertificateAlias;

    public ServerSettings(String type, String host, int port, ConnectionSecurity connectionSecurity,
            AuthType authenticationType, String username, String password, String clientCertificateAlias) {
        this.type = type;
        this.host = host;
        this.port = port;
        this.connectionSecurity = connectionSecurity;
        this.authenticationType = authenticationType;
        this.username = username;
        this.password = password;
        this.clientCertificateAlias = clientCertificateAlias;
    }

    public ServerSettings withCredentials(String newUsername, String newPassword) {
        return new ServerSettings(type, host, port, connectionSecurity, authenticationType, newUsername,
                newPassword, clientCertificateAlias);
    }

    /**
     * The port to connect to: the given one, or the protocol's usual port for the security.
     */
    public int effectivePort() {
        if (port > 0) {
            return port;
        }
        boolean ssl = connectionSecurity == ConnectionSecurity.SSL_TLS_REQUIRED;
        switch (type) {
            case "IMAP":
                return ssl ? 993 : 143;
            case "POP3":
                return ssl ? 995 : 110;
            default:
                return ssl ? 465 : (connectionSecurity == ConnectionSecurity.STARTTLS_REQUIRED ? 587 : 25);
        }
    }
}
