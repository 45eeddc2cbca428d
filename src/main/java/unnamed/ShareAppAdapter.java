/*
 * Grid adapter for share targets that inflates one cell per ShareAppInfo, keeps its icon and label
 * views in a tag-stored ViewHolder, and loads the icon by turning the app's icon name into a
 * drawable id from this package.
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
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.ShareAppInfo;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.List;

public class ShareAppAdapter extends BaseAdapter {
    /**
     * Stored by reference, so later edits to the caller's list change what the adapter reports.
     */
    private List<ShareAppInfo> appInfos;
    private Context context;
    private LayoutInflater inflater;

    class ViewHolder {
        TextView label;
        ImageView icon;
    }

    public ShareAppAdapter(Context context, List<ShareAppInfo> appInfos) {
        this.appInfos = appInfos;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * getIdentifier returns 0 when no drawable with that name exists in this package.
     */
    public int getIconResId(String iconName) {
        return context.getResources().getIdentifier(iconName, "drawable",
                context.getPackageName());
    }

    @Override
    public int getCount() {
        return appInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return appInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View view = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent, so the cell is sized by the grid rather than by the root
            // layout's parameters.
            view = inflater.inflate(R.layout.mx_shareapp_grad_item, null);
            viewHolder.icon = (ImageView) view.findViewById(R.id.share_app_icon);
            viewHolder.label = (TextView) view.findViewById(R.id.share_app_name);
            view.setTag(viewHolder);
        } else {
            // Recycled cells always carry the holder set above, so no view lookup is repeated.
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        // Custom entries set the drawable directly; others pass the same resource id through
        // ImageLoader.
        if (appInfos.get(position).getAppType() == Constant.ShareAppInfo_Type.CUSTOM_TYPE) {
            viewHolder.icon.setImageResource(getIconResId(appInfos.get(position).getAppicon()));
        } else {
            int resId = getIconResId(appInfos.get(position).getAppicon());
            ImageLoader.getInstance().displayImage(resId, viewHolder.icon);
        }
        viewHolder.label.setText(appInfos.get(position).getAppName());
        return view;
    }
}
