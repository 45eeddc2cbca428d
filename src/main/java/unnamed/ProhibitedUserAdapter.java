/*
 * Binds a list of contacts into the shared app-row layout, one row per person, while the library
 * adapter handles view creation and recycling.
 */
package unnamed;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.util.ImageUtil;

import java.util.List;

/**
 * Members muted in a group: avatar and name.
 */
public class ProhibitedUserAdapter extends BaseQuickAdapter<ContactPeople, BaseViewHolder> {

    public ProhibitedUserAdapter(List<ContactPeople> data) {
        super(R.layout.mx_chat_app_row, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, ContactPeople person) {
        ImageUtil.displayAvatar((ImageView) holder.getView(R.id.mx_chat_app_icon), ImageUtil.resolveUrl(person.getAvatar_url()));
        holder.setText(R.id.mx_chat_app_title, person.getPerson_name());
        // The subtitle slot shows the login name under the display name.
        holder.setText(R.id.mx_chat_app_subtitle, person.getLogin_name());
        // The row layout's action slot is always set to empty text here.
        holder.setText(R.id.mx_chat_app_action, "");
    }
}
