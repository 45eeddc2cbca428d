/*
 * Adapts an array of user ids to grid cells, looking each person up in PersonCacheManager at bind
 * time rather than holding person objects.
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
import com.welbefen.kit.internal.common.util.ImageUtil;

/**
 * The receivers of a forward as grid cells: avatar and name from the person cache.
 */
public class ReceiverGridAdapter extends BaseAdapter {

    private final Context context;
    private final String[] userIds;

    public ReceiverGridAdapter(Context context, String[] userIds) {
        this.context = context;
        // A null array is replaced by an empty one, so getCount returns 0 instead of failing.
        this.userIds = userIds == null ? new String[0] : userIds;
    }

    @Override
    public int getCount() {
        return userIds.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the user id string itself, and the item id is just the position.
        return userIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Cells are inflated only when there is no recycled view to reuse.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.mx_chat_grid_cell, parent, false);
        }
        CachePerson person = PersonCacheManager.getInstance().getPerson(context, userIds[position]);
        // A person missing from the cache gets a null avatar URL and an empty name.
        ImageUtil.displayAvatar((ImageView) view.findViewById(R.id.mx_chat_cell_icon), ImageUtil.resolveUrl(person == null ? null : person.getAvatar_url()));
        ((TextView) view.findViewById(R.id.mx_chat_cell_name)).setText(person == null ? "" : person.getName());
        return view;
    }
}
