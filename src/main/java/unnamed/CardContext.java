/*
 * Shared by the component views of one card: the id and conversation are fixed at construction,
 * while the interactive count grows by one on each prepare call and is never reset.
 */
package unnamed;

/**
 * What a card's component views need to know about the card: its id (the card message id) and
 * conversation, and how many interactive components it holds.
 */
public class CardContext {

    private final String cardId;
    private final int conversationId;
    private int interactiveCount;

    public CardContext(String cardId, int conversationId) {
        this.cardId = cardId;
        this.conversationId = conversationId;
    }

    public String getCardId() {
        return cardId;
    }

    public int getConversationId() {
        return conversationId;
    }

    /** Called by each interactive component as it is set up. */
    public void prepare() {
        // Counts calls only; calling prepare twice for one component counts it twice.
        interactiveCount++;
    }

    public int getInteractiveCount() {
        return interactiveCount;
    }
}
