/*
 * Turns server JSON or stored messages into CardMessageBody objects with fastjson, and parse
 * failures give null instead of exceptions. parseCardBody fills in what the card JSON may lack,
 * the message seq and the current account, while loadCardBody prefers the copy in ChatDatabase
 * keyed by card id and account, falling back to the card in the message body.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

/**
 * Reads interactive card messages: from the server's JSON (a card, or a message carrying one under
 * "card_msg_info") and, for a chat row, the stored copy of the card, which holds its latest state.
 */
public class CardMessageHelper {

    /**
     * Null when the JSON holds no card.
     */
    public CardMessageBody parseCardBody(JSONObject item) {
        if (item == null) {
            return null;
        }
        // A "card_msg_info" key whose value is null makes source null, which gives null.
        JSONObject source = item.containsKey("card_msg_info") ? item.getJSONObject("card_msg_info") : item;
        if (source == null) {
            return null;
        }
        CardMessageBody body;
        try {
            body = JSON.parseObject(source.toJSONString(), CardMessageBody.class);
        } catch (Exception e) {
            return null;
        }
        if (body == null) {
            return null;
        }
        // A negative card seq takes the outer message's seq: card seq -1 with item seq 42 gives
        // 42.
        if (body.getSeq() < 0 && item.containsKey("seq")) {
            body.setSeq(item.getIntValue("seq"));
        }
        // Account id 0 counts as unset and is filled from the current user, if there is one.
        if (body.getAccount_user_id() == 0) {
            UserAccount account = CacheManager.getInstance().getCurrentUser();
            if (account != null) {
                body.setAccount_user_id(account.getAccount_id());
            }
        }
        return body;
    }

    /**
     * The card of a card message: the stored card when there is one, else the card in its body.
     */
    public CardMessageBody loadCardBody(Context context, ConversationMessage message) {
        if (message == null || TextUtils.isEmpty(message.getBody_text())) {
            return null;
        }
        CardMessageBody body;
        try {
            body = JSON.parseObject(message.getBody_text(), CardMessageBody.class);
        } catch (Exception e) {
            return null;
        }
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        if (body != null && account != null) {
            // The lookup uses the card id and the current account id as text, so each account
            // reads its own stored card.
            CardMessageBody stored = ChatDatabase.getInstance(context).queryCardMessage(body.getId(), String.valueOf(account.getAccount_id()));
            if (stored != null) {
                return stored;
            }
        }
        // Reached when the body is null, no user is current or no stored card exists.
        return body;
    }
}
