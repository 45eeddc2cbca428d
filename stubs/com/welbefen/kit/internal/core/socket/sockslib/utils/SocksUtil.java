// Stand-in for SocksLib, the SOCKS client library vendored under com.welbefen.kit.internal.core.socket.sockslib (served by no registry): byte helpers of the SOCKS wire format.
package com.welbefen.kit.internal.core.socket.sockslib.utils;

public final class SocksUtil {
    private SocksUtil() {
    }

    /** A port written as two bytes, high byte first. */
    public static int bytesToInt(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }
}
