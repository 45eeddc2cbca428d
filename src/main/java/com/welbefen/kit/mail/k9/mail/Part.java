package com.welbefen.kit.mail.k9.mail;

/**
 * A MIME part: headers and a body.
 */
public interface Part {

    String[] getHeader(String name) throws MessagingException;

    void setHeader(String name, String value) throws MessagingException;

    void addHeader(String name, String value) throws MessagingException;

    /** The raw Content-Type header, or null. */
    String getContentType() throws MessagingException;

    /** The raw Content-Disposition header, or null. */
    String getDisposition() throws MessagingException;

    String getMimeType() throws MessagingException;

    Body getBody();

    void setBody(Body body) throws MessagingException;

    void setEncoding(String encoding) throws MessagingException;
}
