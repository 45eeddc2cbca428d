/*
 * Receives the debug channel's WebSocket events. Each text message is handed whole to
 * WFDebugDataHelper, and open, close and error each become one call on whatever WFSyncListener
 * WFSyncManager holds at that moment. The listener is fetched again on every event, so a listener
 * replaced on the manager gets the next event, and with no listener nobody is told.
 */
package com.welbefen.kit.plugin.android.dev.debug.wifi.websocket;

import com.welbefen.kit.plugin.android.dev.debug.wifi.WFDebugDataHelper;
import com.welbefen.kit.plugin.android.dev.debug.wifi.WFSyncListener;
import com.welbefen.kit.plugin.android.dev.debug.wifi.WFSyncManager;
import com.welbefen.kit.utils.logutils.MXLog;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

/**
 * The Wi-Fi debugger's connection to the developer's PC: messages go to WFDebugDataHelper, the
 * connection's state to the sync listener.
 */
public class WFDebugWebSocketClient extends WebSocketClient {

    public WFDebugWebSocketClient(URI serverUri) {
        super(serverUri);
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        // Java-WebSocket runs these handlers on its own connection thread, so listeners can't
        // assume they are on the UI thread.
        WFSyncListener listener = WFSyncManager.getInstance().getWfSyncListener();
        if (listener != null) {
            listener.onConnect();
        }
    }

    @Override
    public void onMessage(String message) {
        WFDebugDataHelper.getInstance().handleMessage(message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        WFSyncListener listener = WFSyncManager.getInstance().getWfSyncListener();
        if (listener != null) {
            listener.onClosed();
        }
    }

    @Override
    public void onError(Exception ex) {
        // The error is logged before the listener hears of it, so it is recorded even when no
        // listener is set.
        MXLog.e("app3c", ex);
        WFSyncListener listener = WFSyncManager.getInstance().getWfSyncListener();
        if (listener != null) {
            listener.onConnectError();
        }
    }
}
