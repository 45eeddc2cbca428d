// Stand-in for SocksLib, the SOCKS client library vendored under com.welbefen.kit.internal.core.socket.sockslib (served by no registry): a proxy's connection settings.
package com.welbefen.kit.internal.core.socket.sockslib.common;

public class SocksConfig {
}
