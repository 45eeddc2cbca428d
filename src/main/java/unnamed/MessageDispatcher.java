/*
 * Singleton with a fixed handler chain. Each push message is offered to the handlers in order, and
 * the first one that returns true takes it over.
 */
package unnamed;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.utils.logutils.MXLog;

/**
 * Hands each push message to the handler of its type: chat messages ("private_message") and
 * sync objects ("sync"). A message of no known type is finished at once.
 */
public class MessageDispatcher {

    /** Told when a message has been handled. */
    public interface FinishCallback {
        void onFinish();
    }

    private static final MessageDispatcher INSTANCE = new MessageDispatcher();

    /**
     * Order matters: a message both handlers would accept goes to PrivateMessageHandler. Once a
     * handler returns true, dispatch does not call onFinish, so that handler must call it.
     */
    private final SyncMessageHandler[] handlers = {new PrivateMessageHandler(), new SystemSyncMessageHandler()};

    private MessageDispatcher() {
    }

    public static MessageDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatch(Context context, JSONObject message, FinishCallback callback) {
        for (SyncMessageHandler handler : handlers) {
            if (handler.handle(context, message, callback)) {
                return;
            }
        }
        MXLog.log("mxmessage", "[MessageDispatcher] no handler for type {}", message.getString("type"));
        callback.onFinish();
    }
}
