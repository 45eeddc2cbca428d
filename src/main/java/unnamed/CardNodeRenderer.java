/*
 * Links card component views to shared state and the server. setComponentState records a
 * component's state in CardValueStore, and submitAction posts an interaction JSON string through
 * ConversationService, then passes the success result or the MXError on to the caller's callback.
 */
package unnamed;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;

/**
 * What card component views do with a user's choice: mark the component as waiting and send
 * the interaction (card_id, component_id, data) to the server.
 */
public class CardNodeRenderer {

    public void setComponentState(String cardId, String type, String componentId, JSONObject state) {
        // A null state is stored as an empty JSON object, so the key still exists and the
        // component still counts as waiting until CardValueStore removes it.
        CardValueStore.putComponentState(cardId, type, componentId, state == null ? "{}" : state.toJSONString());
    }

    public void submitAction(Context context, String interaction, final MXCommonCallBack callBack) {
        new ConversationService().postCardInteraction(interaction, new ServiceCallback(context) {
            @Override
            public void success(Object result) {
                callBack.onSuccess(result);
            }

            @Override
            public void failure(MXError error) {
                callBack.mxError(error);
            }
        });
    }
}
