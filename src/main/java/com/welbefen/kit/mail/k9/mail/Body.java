package com.welbefen.kit.mail.k9.mail;

import java.io.InputStream;

/**
 * The content of a part.
 */
public interface Body {
    InputStream getInputStream() throws MessagingException;
}
