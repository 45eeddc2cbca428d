/*
 * Base adapter that inflates the chat-list row layout for each read-detail entry and fills its
 * avatar, name and time views, leaving the message line empty.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageReadDetailInfo;
import com.welbefen.kit.internal.common.util.ImageUtil;

import java.util.List;

/**
 * Members who have (or have not) read a message: avatar, name (from the person cache when the
 * info lacks them) and, for readers, the read time.
 */
public class MessageReadAdapter extends BaseAdapter {

    private final Context context;
    private final List<ConversationMessageReadDetailInfo> infos;

    public MessageReadAdapter(Context context, List<ConversationMessageReadDetailInfo> infos) {
        this.context = context;
        this.infos = infos;
    }

    @Override
    public int getCount() {
        return infos.size();
    }

    @Override
    public Object getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // A recycled row is reused whole; every field is set below, so nothing from the
            // previous entry survives.
            view = LayoutInflater.from(context).inflate(R.layout.mx_chat_conversation_list_row, parent, false);
        }
        ConversationMessageReadDetailInfo info = infos.get(position);
        String name = info.getUserName();
        String avatar = info.getAvatarUrl();
        // Only a null user name triggers the cache lookup, and then the cache supplies both name
        // and avatar, replacing any avatar the info had; an empty name is kept as it is. With no
        // cached person, the row gets an empty name and a null avatar URL.
        if (name == null) {
            CachePerson person = PersonCacheManager.getInstance().getPerson(context, info.getPersonId());
            name = person == null ? "" : person.getName();
            avatar = person == null ? null : person.getAvatar_url();
        }
        ImageUtil.displayAvatar((ImageView) view.findViewById(R.id.mx_chat_row_avatar), ImageUtil.resolveUrl(avatar));
        ((TextView) view.findViewById(R.id.mx_chat_row_name)).setText(name);
        ((TextView) view.findViewById(R.id.mx_chat_row_time)).setText(info.getTime());
        ((TextView) view.findViewById(R.id.mx_chat_row_message)).setText("");
        return view;
    }
}
