/*
 * Keeps one process-wide map from card id, component type and component id to a JSON state string.
 * CardNodeRenderer writes an entry when an interaction starts, the button callbacks remove it when
 * the server answers, and saving or updating a card message drops every entry for that card. All
 * access synchronizes on the class.
 */
package unnamed;

import com.welbefen.kit.internal.common.bean.im.CardMessageBody;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * State of card components while an interaction is on its way to the server, kept across
 * re-binding of the card views. Keyed by card id, component type and component id; a stored
 * value (JSON text) means the component waits for an answer.
 */
public class CardValueStore {

    private static final Map<String, String> STATES = new HashMap<>();

    private CardValueStore() {
    }

    private static String key(String cardId, String type, String componentId) {
        // The parts are joined with "|", for example "12|button|b1"; clearCard relies on the
        // leading card id and its separator.
        return cardId + "|" + type + "|" + componentId;
    }

    public static synchronized String getComponentState(String cardId, String type, String componentId) {
        return STATES.get(key(cardId, type, componentId));
    }

    public static synchronized void putComponentState(String cardId, String type, String componentId, String state) {
        STATES.put(key(cardId, type, componentId), state);
    }

    public static synchronized void clearPending(String cardId, String type, String componentId) {
        STATES.remove(key(cardId, type, componentId));
    }

    /** A stored or re-sent card shows the server's state; nothing of it waits any longer. */
    public static void onCardMessageSaved(CardMessageBody body) {
        clearCard(String.valueOf(body.getId()));
    }

    public static void onCardMessageUpdated(CardMessageBody body) {
        clearCard(String.valueOf(body.getId()));
    }

    private static synchronized void clearCard(String cardId) {
        Iterator<String> keys = STATES.keySet().iterator();
        while (keys.hasNext()) {
            // The trailing separator keeps card "1" from clearing the entries of card "12".
            if (keys.next().startsWith(cardId + "|")) {
                keys.remove();
            }
        }
    }
}
