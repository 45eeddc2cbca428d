// Stand-in for SocksLib, the SOCKS client library vendored under com.welbefen.kit.internal.core.socket.sockslib (served by no registry): argument checks, under the member name the code calls.
package com.welbefen.kit.internal.core.socket.sockslib.utils;

public final class ArgumentChecks {
    private ArgumentChecks() {
    }

    /** Returns the argument, or throws NullPointerException when it is null. */
    public static <T> T d(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
