package com.welbefen.kit.mail.k9.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The stored form of an account's server settings. */
public class MailUriParserTest {

    @Test
    public void securityIsCarriedInTheScheme() {
        ServerSettings s = MailUriParser.decodeStoreUri("imap+ssl://alice:secret@mail.example.test:993");
        assertEquals("IMAP", s.type);
        assertEquals("mail.example.test", s.host);
        assertEquals(993, s.port);
        assertEquals(ConnectionSecurity.SSL_TLS_REQUIRED, s.connectionSecurity);
        assertEquals("alice", s.username);
        assertEquals("secret", s.password);

        assertEquals(ConnectionSecurity.STARTTLS_REQUIRED, MailUriParser.decodeStoreUri("smtp+tls://a@h:587").connectionSecurity);
        assertEquals(ConnectionSecurity.NONE, MailUriParser.decodeStoreUri("pop3://a@h:110").connectionSecurity);
    }

    @Test
    public void userAndPasswordSurviveReservedCharacters() {
        ServerSettings s = new ServerSettings("SMTP", "127.0.0.1", 3025, ConnectionSecurity.NONE, AuthType.PLAIN,
                "bob@example.test", "p@ss:w/rd%", null);
        String uri = MailUriParser.createStoreUri(s);
        assertEquals("smtp://bob%2540example.test:p%2540ss%253Aw%252Frd%2525@127.0.0.1:3025", uri);
        ServerSettings back = MailUriParser.decodeStoreUri(uri);
        assertEquals("bob@example.test", back.username);
        assertEquals("p@ss:w/rd%", back.password);
        assertEquals(3025, back.port);
    }

    @Test
    public void noUserMeansNoCredentials() {
        ServerSettings s = MailUriParser.decodeStoreUri("imap://mail.example.test:143");
        assertNull(s.username);
        assertNull(s.password);
    }

    @Test(expected = IllegalArgumentException.class)
    public void aBrokenUriIsRefused() {
        MailUriParser.decodeStoreUri("imap://bad host:143");
    }
}
