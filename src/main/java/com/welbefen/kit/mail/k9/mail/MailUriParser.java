package com.welbefen.kit.mail.k9.mail;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Server settings stored as a URI: {@code scheme://user:password@host:port}, where the scheme is
 * the protocol plus "+ssl" (SSL/TLS) or "+tls" (STARTTLS), e.g. "imap+ssl", "pop3", "smtp+tls".
 * User name and password are URL-encoded, and the URI quotes them once more (as the account setup
 * writes them).
 */
public final class MailUriParser {

    private MailUriParser() {
    }

    public static ServerSettings decodeStoreUri(String uri) {
        return decode(uri);
    }

    public static String createStoreUri(ServerSettings settings) {
        return encode(settings);
    }

    static ServerSettings decode(String uriString) {
        URI uri;
        try {
            uri = new URI(uriString);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Invalid server URI " + uriString, e);
        }
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        String protocol = scheme;
        ConnectionSecurity security = ConnectionSecurity.NONE;
        int plus = scheme.indexOf('+');
        if (plus >= 0) {
            protocol = scheme.substring(0, plus);
            String sec = scheme.substring(plus + 1);
            if (sec.startsWith("ssl")) {
                security = ConnectionSecurity.SSL_TLS_REQUIRED;
            } else if (sec.startsWith("tls")) {
                security = ConnectionSecurity.STARTTLS_REQUIRED;
            }
        }
        String username = null;
        String password = null;
        String userInfo = uri.getUserInfo();
        if (userInfo != null) {
            int colon = userInfo.indexOf(':');
            username = urlDecode(colon >= 0 ? userInfo.substring(0, colon) : userInfo);
            password = colon >= 0 ? urlDecode(userInfo.substring(colon + 1)) : null;
        }
        return new ServerSettings(protocol.toUpperCase(), uri.getHost(), uri.getPort(), security,
                AuthType.PLAIN, username, password, null);
    }

    static String encode(ServerSettings s) {
        String scheme = s.type.toLowerCase();
        if (s.connectionSecurity == ConnectionSecurity.SSL_TLS_REQUIRED) {
            scheme += "+ssl";
        } else if (s.connectionSecurity == ConnectionSecurity.STARTTLS_REQUIRED) {
            scheme += "+tls";
        }
        String userInfo = null;
        if (s.username != null) {
            userInfo = urlEncode(s.username) + (s.password != null ? ":" + urlEncode(s.password) : "");
        }
        try {
            return new URI(scheme, userInfo, s.host, s.port > 0 ? s.port : -1, null, null, null).toString();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Invalid server settings for " + s.host, e);
        }
    }

    private static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
