// Stand-in for the video SDK's com.valvirex.ws.WebSocketCallback (its binary is not served): the socket-level side of the signalling connection.
package com.valvirex.ws;

import java.net.Socket;

public interface WebSocketCallback {
    void writeRaw(byte[] message);

    void closeSocket();

    void setSocket(Socket socket);
}
