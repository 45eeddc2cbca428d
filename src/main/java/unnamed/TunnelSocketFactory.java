/*
 * Every create method returns the single socket given to the constructor. The ones given a host
 * connect it first through the socket's own connect, so a SocksSocketAdapter runs its proxy
 * handshake there. A socket connects once, so the factory serves a single connection.
 */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.SocketFactory;

/**
 * Hands the MQTT client one prepared socket (a tunnel socket when VPN is on), which the client
 * then connects to the broker.
 */
public class TunnelSocketFactory extends SocketFactory {
    private final Socket socket;

    public TunnelSocketFactory(Socket socket) {
        this.socket = socket;
    }

    public Socket getSocket() {
        return socket;
    }

    @Override
    public Socket createSocket() {
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        socket.connect(new InetSocketAddress(host, port));
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        // The local address and port are ignored.
        return createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        socket.connect(new InetSocketAddress(host, port));
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        // The local address and port are ignored here too.
        return createSocket(address, port);
    }
}
