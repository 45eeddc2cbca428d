/*
 * Binds each ContactPeople to a row with an avatar, a name highlighted by
 * ContactPeopleAdapter.highlight, and a checkbox. The setters only store state and do not refresh
 * the list. Checked state comes from two places: this adapter's selectedUserIds, which can lock a
 * row, and the activity's shared static selectedIds.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.im.ConversationMemberSelectActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Members to pick on the member picker. In multiple choice a row is ticked when the person is in
 * ConversationMemberSelectActivity.selectedIds; people handed in as chosen stay ticked and dimmed
 * unless they may be removed.
 */
public class ConversationMemberSelectAdapter extends BaseQuickAdapter<ContactPeople, BaseViewHolder> {

    private boolean multiChoose;
    private boolean canRemoveSelected;
    /**
     * Never null, because the setter swaps null for a new empty list. A non-null list is kept by
     * reference.
     */
    private List<String> selectedUserIds = new ArrayList<>();
    private String searchKeyword;

    public ConversationMemberSelectAdapter(List<ContactPeople> data) {
        super(R.layout.mx_chat_select_conversation_item, data);
    }

    public void setMultiChoose(boolean multiChoose) {
        this.multiChoose = multiChoose;
    }

    public void setSelectedUserIds(List<String> selectedUserIds) {
        this.selectedUserIds = selectedUserIds == null ? new ArrayList<String>() : selectedUserIds;
    }

    public void setCanRemoveSelected(boolean canRemoveSelected) {
        this.canRemoveSelected = canRemoveSelected;
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    @Override
    protected void convert(BaseViewHolder holder, ContactPeople person) {
        ImageUtil.displayAvatar((ImageView) holder.getView(R.id.mx_chat_select_avatar), ImageUtil.resolveUrl(person.getAvatar_url()));
        holder.setText(R.id.mx_chat_select_name, ContactPeopleAdapter.highlight(person.getPerson_name(), searchKeyword));
        CheckBox check = holder.getView(R.id.mx_chat_select_check);
        // In single choice the checkbox is hidden, but its checked and enabled state are still set
        // below.
        check.setVisibility(multiChoose ? View.VISIBLE : View.GONE);
        // Ids are compared as strings, so person id 42 matches the entry "42".
        String id = String.valueOf(person.getPerson_id());
        // Example: canRemoveSelected false, selectedUserIds ["42"], person 42 gives locked true,
        // so the box is checked and disabled. With canRemoveSelected true, locked is always false
        // and the check follows selectedIds alone.
        boolean locked = !canRemoveSelected && selectedUserIds.contains(id);
        check.setChecked(locked || ConversationMemberSelectActivity.selectedIds.contains(id));
        check.setEnabled(!locked);
    }
}
