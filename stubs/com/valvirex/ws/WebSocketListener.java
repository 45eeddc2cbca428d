// Stand-in for the video SDK's com.valvirex.ws.WebSocketListener (its binary is not served): what happens on the SDK's signalling socket.
package com.valvirex.ws;

import java.net.InetAddress;

public interface WebSocketListener {
    void onConnected(InetAddress address);

    void onTextMessage(String message);

    void onBinaryMessage(int code, byte[] message);

    void onPong();

    void onClosing(int code, String reason);

    void onClosed(int code, String reason);

    void onFailure(int code, String reason);
}
