package unnamed;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

/**
 * Handles push messages ({"type": .., "data": ..}) of one type.
 */
public interface SyncMessageHandler {

    /** The message type this handler takes. */
    String getMessageType();

    /**
     * Handles the message if it is of this handler's type (true), else returns false at once. The
     * callback is told when the handling is done.
     */
    boolean handle(Context context, JSONObject message, MessageDispatcher.FinishCallback finishCallback);
}
