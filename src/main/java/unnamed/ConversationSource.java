package unnamed;

/**
 * Combines ConversationMessageSource and Content2 and declares no members of its own.
 */
public interface ConversationSource extends ConversationMessageSource, Content2 {
}
