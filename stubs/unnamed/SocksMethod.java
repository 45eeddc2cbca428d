// Stand-in for SocksLib, the SOCKS client library vendored under com.welbefen.kit.internal.core.socket.sockslib (served by no registry); unnamed.SocksMethod: one SOCKS authentication method.
package unnamed;

public interface SocksMethod {
}
