package com.welbefen.kit.internal.core.socket.sockslib.common;

/**
 * The SOCKS5 "no authentication required" method (0x00).
 */
public class NoAuthenticationRequiredMethod {

    public static final int METHOD = 0x00;
}
