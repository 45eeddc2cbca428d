/*
 * Backs a plain list of service accounts, one row each with avatar, name and signature. The list
 * passed in is kept, not copied, so changes to it show after notifyDataSetChanged.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;

import java.util.List;

/**
 * Service accounts as a list: avatar, name and signature.
 */
public class OcuOwnerListAdapter extends BaseAdapter {
    private final Context context;
    private final List<ConversationOCUOwner> owners;

    public OcuOwnerListAdapter(Context context, List<ConversationOCUOwner> owners) {
        this.context = context;
        this.owners = owners;
    }

    @Override
    public int getCount() {
        return owners.size();
    }

    @Override
    public Object getItem(int position) {
        return owners.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConversationOCUOwner owner = owners.get(position);
        // convertView is handed on to ContactRows.bind, so reuse of rows rests on that call; the
        // true flag and the final null match the other account adapters.
        return ContactRows.bind(context, convertView, owner.getAvatar_url(), true, owner.getPerson_name(), owner.getSignature(), null);
    }
}
