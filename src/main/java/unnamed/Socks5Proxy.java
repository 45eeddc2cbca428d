package unnamed;

import com.welbefen.kit.internal.core.socket.sockslib.common.NoAuthenticationRequiredMethod;

import java.net.InetSocketAddress;

/**
 * A SOCKS5 proxy (RFC 1928): its address and, when set, the user name and password it asks for
 * (RFC 1929).
 */
public class Socks5Proxy {

    final InetSocketAddress address;
    final String username;
    final String password;

    /** A proxy that needs no authentication. */
    public Socks5Proxy(String host, int port, NoAuthenticationRequiredMethod noAuthentication) {
        this.address = new InetSocketAddress(host, port);
        this.username = null;
        this.password = null;
    }

    public Socks5Proxy(InetSocketAddress address, String username, String password) {
        this.address = address;
        this.username = username;
        this.password = password;
    }
}
