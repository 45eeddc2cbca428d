package unnamed;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.CollectionObject;
import com.welbefen.kit.internal.common.util.DateUtils;

import java.util.ArrayList;

/**
 * Turns one favourite of the favourites list into a CollectionObject. The favourite's own keys
 * (id, created_at, title, url, app_url...) are read first; the keys of the favourited message
 * (its "message" object, when there is one) fill in the rest: message_id, conversation_id,
 * message_type, sender_id and the file's name, size, urls and preview addresses. created_at
 * becomes epoch milliseconds in text, and a message's body is the title when the favourite has
 * none (the list shows and opens a message by its title). A strongbox box (a favourite with
 * "messages") becomes a {@link Box}: its first message for the list, and one object per message.
 */
public class CollectionObjectParser {

    /** A strongbox box: shown as its first message; items holds each of its messages, in order. */
    public static class Box extends CollectionObject {
        public final ArrayList<CollectionObject> items = new ArrayList<>();
    }

    /** Null for a null item. */
    public CollectionObject parse(JSONObject item) {
        JSONArray messages = item == null ? null : item.getJSONArray("messages");
        if (messages == null || messages.isEmpty()) {
            return parse(item, CollectionObject.class);
        }
        JSONObject one = item.clone();
        one.put("message", messages.get(0));
        Box box = parse(one, Box.class);
        for (Object message : messages) {
            one.put("message", message);
            box.items.add(parse(one, CollectionObject.class));
        }
        return box;
    }

    private <T extends CollectionObject> T parse(JSONObject item, Class<T> type) {
        if (item == null) {
            return null;
        }
        JSONObject merged = new JSONObject();
        JSONObject message = item.getJSONObject("message");
        if (message != null) {
            merged.putAll(message);
            merged.put("message_id", message.get("id"));
            if (message.containsKey("name")) {
                merged.put("file_name", message.get("name"));
            }
            if (message.containsKey("size")) {
                merged.put("file_size", message.get("size"));
            }
        }
        merged.putAll(item);
        if (item.containsKey("waterline_id")) {
            merged.put("waterlineId", item.get("waterline_id"));
        }
        merged.remove("message");
        merged.put("created_at", DateUtils.toTimestamp(merged.getString("created_at"), null));
        if (merged.get("title") == null) {
            merged.put("title", merged.get("body"));
        }
        return merged.toJavaObject(type);
    }
}
