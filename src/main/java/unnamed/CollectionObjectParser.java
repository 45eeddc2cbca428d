package unnamed;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.CollectionObject;

/**
 * Turns one favourite of the favourites list into a CollectionObject. The favourite's own keys
 * (id, created_at, title, url, app_url...) are read first; the keys of the favourited message
 * (its "message" object, when there is one) fill in the rest: message_id, conversation_id,
 * message_type, sender_id and the file's name, size, urls and preview addresses.
 */
public class CollectionObjectParser {

    /** Null for a null item. */
    public CollectionObject parse(JSONObject item) {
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
        return merged.toJavaObject(CollectionObject.class);
    }
}
