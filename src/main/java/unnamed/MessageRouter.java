/*
 * Base for components that process Android Messages on their own background thread. The
 * constructor starts a HandlerThread named by the tag at foreground priority and binds a handler
 * to its looper, with this object as the callback. enqueue posts messages there. handleMessage
 * logs each one, forwards it to the subclass's dispatchMessage, and catches Exception so that one
 * failing message does not reach the looper.
 */
package unnamed;

import android.log.L;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

public abstract class MessageRouter implements Handler.Callback {

    protected final String tag;
    protected LooperHandler handler;

    protected MessageRouter(String tag) {
        this.tag = tag;
        L.i(tag, "init " + tag + " AbsRouter.");
        this.handler = LooperHandler.create(this.tag, Process.THREAD_PRIORITY_FOREGROUND, this);
    }

    public void cancelAll() {
        // A null token removes every pending callback and message for this handler.
        this.handler.removeCallbacksAndMessages(null);
    }

    public void enqueue(Message message) {
        if (this.handler != null) {
            this.handler.sendMessage(message);
        }
    }

    public boolean handleMessage(Message message) {
        L.i(this.tag, "handleMessage: " + message.what);

        try {
            this.dispatchMessage(message);
        } catch (Exception e) {
            L.e(this.tag, "error in handle message, what: " + message.what + ", arg1: " + message.arg1 + ", exception: " + e.toString());
        }

        // Returning true marks the message as handled, so the Handler does not fall back to its
        // own handleMessage.
        return true;
    }

    /**
     * Called on the router thread, one message at a time in queue order.
     */
    protected abstract void dispatchMessage(Message message);

    static class LooperHandler extends Handler {

        private final HandlerThread thread;

        private LooperHandler(HandlerThread thread, Callback callback) {
            super(thread.getLooper(), callback);
            this.thread = thread;
        }

        public static LooperHandler create(String tag, int priority, Callback callback) {
            HandlerThread thread = new HandlerThread(tag, priority);
            // The thread is started before the handler is built, because getLooper returns null
            // for a thread that has not been started.
            thread.start();
            return new LooperHandler(thread, callback);
        }
    }
}
