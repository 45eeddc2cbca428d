/*
 * Replaces the socket's connect with a SOCKS5 exchange over the connection to the proxy. The steps
 * are method choice, an optional user name and password check, and a CONNECT request. Each step
 * reads the proxy's reply fully and throws IOException on refusal, so connect returns only once
 * the stream leads to the target.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * A socket that connects through a SOCKS5 proxy: connecting opens the proxy, authenticates
 * (none, or user name and password) and asks the proxy to CONNECT to the endpoint.
 */
public class SocksSocketAdapter extends Socket {

    private final Socks5Proxy proxy;

    public SocksSocketAdapter(Socks5Proxy proxy) throws IOException {
        this.proxy = proxy;
    }

    @Override
    public void connect(SocketAddress endpoint) throws IOException {
        connect(endpoint, 0);
    }

    @Override
    public void connect(SocketAddress endpoint, int timeout) throws IOException {
        // The endpoint must be an InetSocketAddress. The TCP connection and its timeout go to the
        // proxy, not the target.
        InetSocketAddress target = (InetSocketAddress) endpoint;
        super.connect(proxy.address, timeout);
        OutputStream out = getOutputStream();
        DataInputStream in = new DataInputStream(getInputStream());
        boolean withPassword = proxy.username != null;
        // The greeting is version 5 and one method: 2 for user name and password, 0 for none.
        out.write(new byte[]{5, 1, (byte) (withPassword ? 2 : 0)});
        out.flush();
        byte[] reply = new byte[2];
        in.readFully(reply);
        if (reply[0] != 5 || reply[1] != (withPassword ? 2 : 0)) {
            throw new IOException("SOCKS proxy refused the authentication method");
        }
        if (withPassword) {
            byte[] user = proxy.username.getBytes(StandardCharsets.UTF_8);
            byte[] pass = proxy.password == null ? new byte[0] : proxy.password.getBytes(StandardCharsets.UTF_8);
            // Sub-negotiation version 1 comes first, then each string preceded by its byte length;
            // a null password is sent as empty.
            out.write(1);
            out.write(user.length);
            out.write(user);
            out.write(pass.length);
            out.write(pass);
            out.flush();
            in.readFully(reply);
            if (reply[1] != 0) {
                throw new IOException("SOCKS proxy rejected the user name or password");
            }
        }
        byte[] host = target.getHostString().getBytes(StandardCharsets.UTF_8);
        // CONNECT uses address type 3, so the target goes out as a host string.
        out.write(new byte[]{5, 1, 0, 3, (byte) host.length});
        out.write(host);
        // The port is sent in big-endian order, so 8883 becomes 0x22, 0xB3.
        out.write(new byte[]{(byte) (target.getPort() >> 8), (byte) target.getPort()});
        out.flush();
        byte[] head = new byte[4];
        in.readFully(head);
        if (head[1] != 0) {
            throw new IOException("SOCKS proxy could not connect, reply " + head[1]);
        }
        skipBoundAddress(in, head[3]);
    }

    private static void skipBoundAddress(DataInputStream in, byte type) throws IOException {
        // Address type 1 is 4 bytes, 4 is 16, and any other type is length-prefixed; two more
        // bytes hold the port, so a 9-byte name reads 11.
        int length = type == 1 ? 4 : type == 4 ? 16 : in.readUnsignedByte();
        in.readFully(new byte[length + 2]);
    }
}
