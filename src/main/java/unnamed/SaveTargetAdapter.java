/*
 * Builds one row per AppInfo in the list, reusing a recycled row view when given one and inflating
 * mx_chat_app_row otherwise. Each row shows the app's avatar, or a default drawable when it has
 * none, and its name, with the subtitle and action labels blanked.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.List;

/**
 * The choices of the "save to" dialog (apps, this device, the phone): icon and name.
 */
public class SaveTargetAdapter extends BaseAdapter {

    private final Context context;
    private final List<?> items;

    public SaveTargetAdapter(Context context, List<?> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position doubles as its id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // Inflated with attachToRoot false so the parent's layout params apply while the
            // adapter view attaches the row itself.
            view = LayoutInflater.from(context).inflate(R.layout.mx_chat_app_row, parent, false);
        }
        // Every item is cast to AppInfo, so the list must hold only AppInfo despite its List<?>
        // type.
        AppInfo app = (AppInfo) items.get(position);
        ImageView icon = view.findViewById(R.id.mx_chat_app_icon);
        // A null or empty avatar URL shows the default drawable instead of loading an image.
        if (TextUtils.isEmpty(app.getAvatar_url())) {
            icon.setImageResource(R.drawable.mx_download_file);
        } else {
            ImageLoader.getInstance().displayImage(ImageUtil.resolveUrl(app.getAvatar_url()), icon);
        }
        ((TextView) view.findViewById(R.id.mx_chat_app_title)).setText(app.getName());
        ((TextView) view.findViewById(R.id.mx_chat_app_subtitle)).setText("");
        ((TextView) view.findViewById(R.id.mx_chat_app_action)).setText("");
        return view;
    }
}
