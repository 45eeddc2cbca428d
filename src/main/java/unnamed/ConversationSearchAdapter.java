/*
 * Binds search results on the select-chat screen to the shared row layout and decides how each
 * result's check box looks. Only results of type 202 and 404 get the check box treatment. Such a
 * row counts as ticked if it was handed in through the setters as already chosen, or if it is
 * currently picked in MXSelectChatActivity.selectedConversations. The setters must run before
 * binding, or rows render with the empty default lists.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.im.MXSelectChatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the search on the "select chat" screen (see SearchListItem for the kinds). In multiple
 * choice a contact or group shows whether it is picked in MXSelectChatActivity or was handed in
 * as already chosen (those stay ticked and dimmed unless they may be removed).
 */
public class ConversationSearchAdapter extends BaseQuickAdapter<SearchListItem, BaseViewHolder> {

    private final boolean multiSelect;
    private boolean canRemoveSelected;
    /**
     * The setters store the caller's list itself, not a copy, and accept null. isPreselected
     * treats null as "nothing chosen".
     */
    private List<String> selectedUserIds = new ArrayList<>();
    private List<String> selectedConversationIds = new ArrayList<>();

    public ConversationSearchAdapter(List<SearchListItem> data, boolean multiSelect) {
        super(R.layout.mx_chat_select_conversation_item, data);
        this.multiSelect = multiSelect;
    }

    public void setCanRemoveSelected(boolean canRemoveSelected) {
        this.canRemoveSelected = canRemoveSelected;
    }

    public void setSelectedUserIds(List<String> selectedUserIds) {
        this.selectedUserIds = selectedUserIds;
    }

    public void setSelectedConversationIds(List<String> selectedConversationIds) {
        this.selectedConversationIds = selectedConversationIds;
    }

    @Override
    protected void convert(BaseViewHolder holder, SearchListItem item) {
        // Only type 202 and type 404 results are selectable. Every other type gets no check box
        // and is never marked as picked or preselected.
        boolean row = item.getItemType() == 202 || item.getItemType() == 404;
        boolean preselected = row && isPreselected(item);
        // The ticked state is the preselection OR'd with the live pick. A row that was handed in
        // as chosen therefore stays ticked even if it is missing from selectedConversations.
        SearchResultAdapter.bindRow(holder, item, preselected || (row && SearchResultAdapter.isPicked(item, MXSelectChatActivity.selectedConversations)));
        CheckBox check = holder.getView(R.id.mx_chat_select_check);
        check.setVisibility(multiSelect && row ? View.VISIBLE : View.GONE);
        // The check box is disabled only for a preselected row while removal is off. Rows that are
        // not preselected always stay enabled.
        check.setEnabled(canRemoveSelected || !preselected);
    }

    private boolean isPreselected(SearchListItem item) {
        // Type 404 results hold a conversation, matched by its conversation id as a string. Every
        // other selectable row is read as a ContactPeople, matched by its person id.
        if (item.getItemType() == 404) {
            return selectedConversationIds != null && selectedConversationIds.contains(
                    String.valueOf(item.getConversationResult().getConversation().getConversation_id()));
        }
        return selectedUserIds != null && selectedUserIds.contains(
                String.valueOf(((ContactPeople) item.getContactResult().getContact()).getPerson_id()));
    }
}
