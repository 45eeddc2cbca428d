// Stand-in for SocksLib, the SOCKS client library vendored under com.welbefen.kit.internal.core.socket.sockslib (served by no registry); unnamed.SocksAuthenticator: answers a proxy's authentication request.
package unnamed;

public interface SocksAuthenticator {
}
