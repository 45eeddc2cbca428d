// Stand-in for SocksLib, the SOCKS client library vendored under com.welbefen.kit.internal.core.socket.sockslib (served by no registry); unnamed.OutputListener: told of the bytes written to a watched stream.
package unnamed;

public interface OutputListener {
    void onWrite(byte[] bytes);
}
