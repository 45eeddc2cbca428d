/*
 * A single shared instance compares the stored card with the incoming one before storing.
 */
package unnamed;

import com.welbefen.kit.internal.common.bean.im.CardMessageBody;

/**
 * Decides whether a card from the server needs storing: not when the stored copy is newer or
 * shows the same.
 */
public class CardMessageFilter {

    private static final CardMessageFilter INSTANCE = new CardMessageFilter();

    public static CardMessageFilter getInstance() {
        return INSTANCE;
    }

    public boolean shouldSkip(CardMessageBody stored, CardMessageBody incoming) {
        // A null incoming card is always skipped; a null stored card with a non-null incoming one
        // is never skipped, so the first copy is always stored.
        if (stored == null || incoming == null) {
            return incoming == null;
        }
        // An older incoming version is skipped; a same or newer version is skipped only when
        // isSameCard finds the two the same.
        return stored.getVersion() > incoming.getVersion()
                || ConversationMessageHelper.getInstance().isSameCard(stored, incoming);
    }
}
