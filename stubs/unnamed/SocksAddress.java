// Stand-in for SocksLib, the SOCKS client library vendored under com.welbefen.kit.internal.core.socket.sockslib (served by no registry); unnamed.SocksAddress: the address a proxy reports in its reply.
package unnamed;

import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.UnknownHostException;

public interface SocksAddress {
    InetAddress toInetAddress() throws UnknownHostException;

    int getPort();

    SocketAddress toSocketAddress();
}
