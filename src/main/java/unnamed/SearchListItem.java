/*
 * A plain data holder: the list builder sets its fields and the search adapters read them. Which
 * result field is filled depends on itemType.
 */
package unnamed;

import com.welbefen.kit.internal.common.search.bean.ContactSearchResult;
import com.welbefen.kit.internal.common.search.bean.ConversationSearchResult;

/**
 * One row of a "search to pick" list. itemType: 101 section title, 202 contact, 303 more / fewer
 * contacts, 404 group chat, 505 more / fewer group chats; expanded tells which of the two lists a
 * more / fewer row belongs to.
 */
public class SearchListItem {

    private int itemType;
    /**
     * The text shown on section title rows (type 101).
     */
    private String title;
    /**
     * On more / fewer rows, true makes the row show the collapse text instead of the more tip.
     */
    private boolean expanded;
    /**
     * Read only for contact rows (202); the adapter casts its contact to ContactPeople.
     */
    private ContactSearchResult contactResult;
    /**
     * Read for group chat rows (404) and for any other type that reaches the adapter's default
     * branch.
     */
    private ConversationSearchResult conversationResult;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public ContactSearchResult getContactResult() {
        return contactResult;
    }

    public void setContactResult(ContactSearchResult contactResult) {
        this.contactResult = contactResult;
    }

    public ConversationSearchResult getConversationResult() {
        return conversationResult;
    }

    public void setConversationResult(ConversationSearchResult conversationResult) {
        this.conversationResult = conversationResult;
    }
}
