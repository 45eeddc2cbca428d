/*
 * Pairs an endpoint path template with its reply class, and keeps the shared constants untouched
 * by formatting into new instances.
 */
package com.welbefen.client.http;

/**
 * The server endpoints the client itself calls: the path (relative paths are prefixed with the
 * server host) and the class the JSON reply is parsed into. insertParam fills the placeholders and
 * returns a new instance, so the constants never change.
 */
public final class Interface {

    /** The newer builds of the client, by client id; version_code limits them to newer ones. */
    public static final Interface CLIENT_UPGRADE_INFO = new Interface("/api/v1/noauth/apps/upgrade_info/%s", Object.class);

    private final String face;
    private final Class<?> clazz;

    private Interface(String face, Class<?> clazz) {
        this.face = face;
        this.clazz = clazz;
    }

    /**
     * Fills the %s placeholders with String.format, so insertParam("abc") gives
     * "/api/v1/noauth/apps/upgrade_info/abc". Too few arguments throw
     * MissingFormatArgumentException, and extra ones are ignored.
     */
    public Interface insertParam(Object... args) {
        return new Interface(String.format(face, args), clazz);
    }

    public String getFormatFace() {
        return face;
    }

    public Class<?> getClazz() {
        return clazz;
    }
}
