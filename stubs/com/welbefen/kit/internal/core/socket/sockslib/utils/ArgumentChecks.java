// Stand-in for SocksLib, the SOCKS client library vendored under com.welbefen.kit.internal.core.socket.sockslib (served by no registry): argument checks.
package com.welbefen.kit.internal.core.socket.sockslib.utils;

public final class ArgumentChecks {
    private ArgumentChecks() {
    }

    /** Returns the argument, or throws NullPointerException when it is null. */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
