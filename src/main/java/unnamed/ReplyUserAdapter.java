/*
 * Maps a message's reply records to grid cells of replier avatars and names, resolving each user
 * id through PersonCacheManager whenever a cell is bound.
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
import com.welbefen.kit.internal.common.bean.im.MessageRepliesInfo;
import com.welbefen.kit.internal.common.util.ImageUtil;

import java.util.List;

/**
 * Everyone who quick-replied to a message, as grid cells: avatar and name from the person cache.
 */
public class ReplyUserAdapter extends BaseAdapter {

    private final Context context;
    private final List<MessageRepliesInfo> replies;

    public ReplyUserAdapter(Context context, List<MessageRepliesInfo> replies) {
        this.context = context;
        // Kept by reference, so getCount and getView always read the caller's current list
        // contents.
        this.replies = replies;
    }

    @Override
    public int getCount() {
        return replies.size();
    }

    @Override
    public Object getItem(int position) {
        // Items are the reply records themselves; item ids are just positions.
        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // Inflated only when no recycled cell is passed in.
            view = LayoutInflater.from(context).inflate(R.layout.mx_chat_grid_cell, parent, false);
        }
        // A user who replied several times appears once per record, since nothing here merges
        // duplicates.
        CachePerson person = PersonCacheManager.getInstance().getPerson(context, replies.get(position).getUser_id());
        // A user missing from the cache gets a null avatar URL and an empty name.
        ImageUtil.displayAvatar((ImageView) view.findViewById(R.id.mx_chat_cell_icon), ImageUtil.resolveUrl(person == null ? null : person.getAvatar_url()));
        ((TextView) view.findViewById(R.id.mx_chat_cell_name)).setText(person == null ? "" : person.getName());
        return view;
    }
}
