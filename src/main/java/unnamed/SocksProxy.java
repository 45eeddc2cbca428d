/*
 * Declares a SOCKS proxy client: its configuration, timeout and authenticator; connect and bind
 * requests to a host given by name, InetAddress or SocketAddress; and access to the underlying
 * socket and its streams. Proxies can be chained, copied, reset and given a list of SocksMethod
 * values, and the setters return a SocksProxy.
 */
package unnamed;

import com.welbefen.kit.internal.core.socket.sockslib.common.SocksConfig;
import com.welbefen.kit.internal.core.socket.sockslib.common.SocksException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.List;

public interface SocksProxy {

    /**
     * Standard port for SOCKS servers, 1080.
     */
    int DEFAULT_SOCKS_PORT = 1080;

    SocksConfig getConfig();

    SocksProxy setTimeout(int timeout);

    SocksProxy copy();

    /**
     * Connect and bind requests return the address data as SocksAddressBytes and may fail with
     * SocksException or IOException.
     */
    SocksAddressBytes connectToHost(String host, int port) throws SocksException, IOException;

    SocksAddressBytes connectToAddress(InetAddress host, int port) throws SocksException, IOException;

    SocksAddressBytes connectToSocketAddress(SocketAddress address) throws SocksException, IOException;

    SocksAddressBytes bindToHost(String host, int port) throws SocksException, IOException;

    Socket getSocket();

    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

    int getPort();

    /**
     * createSocket may throw SocksException, whereas createPlainSocket and createBoundSocket
     * declare only IOException.
     */
    Socket createSocket() throws SocksException, IOException;


    void closeSocket() throws IOException, SocksException;

    Socket createPlainSocket() throws IOException;

    SocksProxy setAuthenticator(SocksAuthenticator authenticator);

    SocksAddressBytes connectToInetAddress(InetAddress inetAddress, int port) throws SocksException, IOException;

    List<SocksMethod> getProxyList();

    SocksAuthenticator getAuthenticator();

    SocksProxy chainProxy(SocksProxy socksProxy);

    SocksProxy resolveHost(String host) throws UnknownHostException;

    int getLocalPort();

    SocksAddressBytes bindHostPort(String host, int port) throws SocksException, IOException;

    SocksProxy useSocket(Socket socket);

    SocksProxy setProxyList(List<SocksMethod> proxyList);

    SocksProxy reset();

    Socket createBoundSocket(InetAddress localAddress, int localPort) throws IOException;

    SocksProxy copyConfig();

    SocksAddressBytes bindInetAddress(InetAddress inetAddress, int port) throws SocksException, IOException;

    SocksProxy setConfig(SocksConfig config);

    InetAddress getLocalAddress();

}
