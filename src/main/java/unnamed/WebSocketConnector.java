/*
 * Manages one WebSocket connection for a ThreadedHandler: callbacks from WebSocketClient2 and this
 * class's own timers become numbered handler messages, and public methods update the shared
 * connected/connecting/manualDisconnect flags and schedule further messages. A ping arms delayed
 * messages at 25 s and 30 s. A pong within 25 s clears awaitingPong, which checkKeepAlive reads. A
 * drop that was not requested schedules message 4 after a backoff of 2, 5, 10 or 20 seconds, and
 * markConnected resets that backoff.
 */
package unnamed;

import android.log.L;
import android.os.Message;
import android.util.ThreadedHandler;

import com.valvirex.ws.WebSocketCallback;
import com.valvirex.ws.WebSocketClient2;
import com.valvirex.ws.WebSocketListener;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.util.concurrent.atomic.AtomicBoolean;

public class WebSocketConnector implements WebSocketListener, WebSocketCallback {
    private static final String TAG = "p9";

    private AtomicBoolean connected = new AtomicBoolean(false);
    private AtomicBoolean connecting = new AtomicBoolean(false);
    /**
     * Starts true, so reconnect does nothing until connect has run once; disconnect sets it again
     * to stop retries.
     */
    private AtomicBoolean manualDisconnect = new AtomicBoolean(true);
    /**
     * Only a pong that arrives in time clears this; it starts true.
     */
    private boolean awaitingPong = true;
    private int retryCount = 0;
    private long lastPingTime = 0;
    private WebSocketClient2 client;
    private ThreadedHandler handler;
    private Socket socket = null;

    public WebSocketConnector(ThreadedHandler handler) {
        this.handler = handler;
        this.client = new WebSocketClient2();
        client.setCallback(this);
    }

    @Override
    public void writeRaw(byte[] message) {
        // The field is copied to a local so the null check and the write use the same reference.
        Socket s = socket;
        if (s != null) {
            try {
                OutputStream out = s.getOutputStream();
                out.write(message);
                out.flush();
            } catch (IOException e) {
                // Write failures are only logged; the caller is not told.
                L.e(TAG, "write message failed!", e);
            }
        }
    }

    @Override
    public void onConnected(InetAddress socketAddress) {
        Message msg = Message.obtain();
        msg.what = 5;
        handler.sendMessage(msg);
    }

    @Override
    public void onBinaryMessage(int code, byte[] message) {

    }

    @Override
    public void onClosed(int code, String reason) {
        Message msg = Message.obtain();
        msg.what = 3;
        handler.sendMessage(msg);
    }

    @Override
    public void closeSocket() {
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // ignore
            }
            // Cleared even if close threw, so later writes are skipped.
            socket = null;
        }
    }

    @Override
    public void onClosing(int code, String reason) {

    }

    @Override
    public void onFailure(int code, String reason) {

    }

    @Override
    public void onTextMessage(String message) {
        // Null or empty frames are dropped without posting anything.
        if (message != null && !message.isEmpty()) {
            L.i(TAG, "WhiteBoard--> recv text " + message);
            Message msg = Message.obtain();
            msg.what = 6;
            msg.obj = message;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onPong() {
        long pongTime = System.currentTimeMillis() - lastPingTime;
        // A pong more than 25 s after the last ping leaves awaitingPong set, so checkKeepAlive
        // would still report a timeout.
        if (pongTime <= 25*1000) {
            awaitingPong = false;
            L.i(TAG, "received Pong!");
        }
    }

    @Override
    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    public boolean isConnected() {
        return connected.get();
    }

    public boolean connect(URI uri) {
        // hasNew is computed before this.uri is overwritten below. For example, while connected to
        // A, connect(A) is ignored and returns false, but connect(B) starts a fresh connect even
        // though connected is still true.
        boolean hasNew = uri != null && !uri.equals(this.uri);
        boolean isDisconnected = !isConnected() && !connecting.get();
        // Cleared even when the request is ignored, which lets reconnect work again.
        manualDisconnect.set(false);
        if (uri != null && !uri.equals(this.uri)) {
            this.uri = uri;
        }
        if (uri != null && (isDisconnected || hasNew)) {
            connecting.set(true);
            client.connect(this, uri, null);
            L.i(TAG, "trying to connect to websocket." + uri);
            return true;
        } else {
            L.i(TAG, "ignore this connect request , isWSActive:" + connected.get() + ", isConnecting:" + connecting.get() + ", uri : " + uri);
            return false;
        }
    }

    public void reconnect() {
        // Retries only after an unrequested drop; after disconnect, or before any connect,
        // manualDisconnect is true and nothing happens.
        if (uri != null && !manualDisconnect.get()) {
            connect(uri);
        }
    }

    public void disconnect() {
        manualDisconnect.set(true);
        // Drops any message 4 that handleDisconnected scheduled, so a requested disconnect is not
        // followed by a retry.
        handler.removeMessages(4);
        connected.set(false);
        connecting.set(false);
        if (client != null) {
            client.disconnect();
        }
    }

    public void markConnected() {
        // A successful connection restarts the backoff at its first step.
        retryCount = 0;
        handler.removeMessages(4);
        connected.set(true);
        connecting.set(false);
        Message message = Message.obtain();
        message.what = 1;
        // Removing first keeps at most one message 1 pending; it is due 10 s after connecting.
        handler.removeMessages(1);
        handler.sendMessageDelayed(message, 10 * 1000);
    }

    public void sendPing() {
        if (connected.get()) {
            // lastPingTime is the start of the 25 s window that onPong checks.
            lastPingTime = System.currentTimeMillis();
            awaitingPong = true;
            client.sendPing();
            // Message 2 is due when the pong window ends and message 1 five seconds later; each
            // replaces any earlier copy.
            handler.removeMessages(2);
            Message message = Message.obtain();
            message.what = 2;
            handler.sendMessageDelayed(message, 25 * 1000);

            message = Message.obtain();
            message.what = 1;
            handler.removeMessages(1);
            handler.sendMessageDelayed(message, 30 * 1000);
        }
    }

    public void checkKeepAlive() {
        // Posts message 3, the same code onClosed posts, but with a reason string as obj.
        if (awaitingPong && connected.get() && handler != null) {
            Message msg = Message.obtain();
            msg.what = 3;
            msg.obj = "websocket keep-alive timeout";
            handler.sendMessage(msg);
        }
    }

    public void handleDisconnected() {
        if (manualDisconnect.get()) {
            L.i(TAG, "disconnect succeed");
            handler.removeMessages(4);
            connected.set(false);
            connecting.set(false);
        } else if (isConnected() || connecting.get()) {
            L.i(TAG, "WEB_SOCKET_DISCONNECTED received!");
            connected.set(false);
            connecting.set(false);
            // Taking the modulo before incrementing cycles retryCount through 1 to 4: from 0 it
            // becomes 1 (2 s), then 2 (5 s), 3 (10 s), 4 (20 s), and 4 % 4 = 0 makes it 1 (2 s)
            // again.
            retryCount %= 4;
            retryCount++;
            long delay = getRetryDelay(retryCount);
            L.i(TAG, "delay " + delay + "s to retry connect websocket");
            handler.removeMessages(4);
            handler.sendEmptyMessageDelayed(4, delay);
        } else {
            L.i(TAG, "DISCONNECTED is received when I am in DISCONNECTED");
        }
    }

    public void sendText(String jsonMessage) {
        L.i(TAG, "sendText " + jsonMessage);
        // A newline is appended to every text frame sent.
        client.sendText(jsonMessage + "\n");
    }

    private long getRetryDelay(int retryCount) {
        long delay;
        switch (retryCount) {
            case 1:
                delay = 2;
                break;
            case 2:
                delay = 5;
                break;
            case 3:
                delay = 10;
                break;
            case 4:
                delay = 20;
                break;
            default:
                delay = 10;
                break;
        }
        // The delay is chosen in seconds and returned in milliseconds, so 5 becomes 5000.
        return delay * 1000;
    }

    private URI uri;

}
