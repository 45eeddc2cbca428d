// Stand-in for the video SDK's com.valvirex.ws.WebSocketClient2 (its binary is not served): the signalling socket to the vendor's meeting cloud, which isn't reachable here, so a connection fails at once.
package com.valvirex.ws;

public class WebSocketClient2 {
    private WebSocketCallback callback;
    private WebSocketListener listener;

    public void setCallback(WebSocketCallback callback) {
        this.callback = callback;
    }

    public void connect(WebSocketListener listener, java.net.URI uri, String protocol) {
        this.listener = listener;
        listener.onFailure(-1, "no meeting cloud at " + uri);
    }

    public void disconnect() {
        if (listener != null) {
            listener.onClosed(1000, "disconnected");
        }
    }

    public void sendPing() {
    }

    public void sendText(String text) {
        if (listener != null) {
            listener.onFailure(-1, "not connected");
        }
    }
}
