/*
 * Adapts a list of ExternalNetworkPO to rows with an avatar and a name, reusing row views the
 * ListView passes back.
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
import com.welbefen.kit.internal.common.bean.ExternalNetworkPO;
import com.welbefen.kit.internal.common.util.ImageUtil;

import java.util.List;

/**
 * External networks with their avatar and name; a null list shows as empty.
 */
public class NetworkListAdapter extends BaseAdapter {

    private final Context context;
    private final List<ExternalNetworkPO> networks;

    public NetworkListAdapter(Context context, List<ExternalNetworkPO> networks) {
        this.context = context;
        this.networks = networks;
    }

    @Override
    public int getCount() {
        // With a null list the count is 0, so the ListView never calls the position-based methods
        // below.
        return networks == null ? 0 : networks.size();
    }

    @Override
    public ExternalNetworkPO getItem(int position) {
        // Positions come from the ListView and stay below getCount, so no range check is made
        // here.
        return networks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return networks.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated only when no recycled row is given; a recycled row keeps its layout and gets
        // new avatar and text below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mx_avatar_name_item, parent, false);
        }
        ExternalNetworkPO network = networks.get(position);
        // Both views are overwritten on every call so a recycled row never shows the previous
        // network.
        ImageUtil.displayAvatar((ImageView) convertView.findViewById(R.id.mx_item_avatar), ImageUtil.resolveUrl(network.getAvatar_url()));
        ((TextView) convertView.findViewById(R.id.mx_item_name)).setText(network.getName());
        return convertView;
    }
}
