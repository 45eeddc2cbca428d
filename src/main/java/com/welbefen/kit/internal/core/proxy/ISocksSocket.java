/*
 * Has one method returning a socket; each implementation decides how its proxy connection is made.
 */
package com.welbefen.kit.internal.core.proxy;

import java.net.Socket;

/**
 * Hands out a socket already connected through the tunnel module's SOCKS proxy; the tunnel module
 * sets one on MXKit, and push connects through it while the VPN is on.
 */
public interface ISocksSocket {
    Socket getSocksSocket();
}
