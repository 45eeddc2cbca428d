// Stand-in for SocksLib, the SOCKS client library vendored under com.welbefen.kit.internal.core.socket.sockslib (served by no registry): a failed SOCKS exchange.
package com.welbefen.kit.internal.core.socket.sockslib.common;

import java.io.IOException;

public class SocksException extends IOException {
    public SocksException(String message) {
        super(message);
    }
}
