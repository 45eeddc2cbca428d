/*
 * Feeds a list of StepSummary records to an Android list view, one inflated row per record with a
 * rounded avatar and two text lines. getView reuses recycled rows through a ViewHolder kept in the
 * view's tag, so findViewById runs only when a row is first inflated. The avatar URL, name text
 * and time text are read again from the record at the requested position on every call.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.R;
import com.welbefen.kit.health.bean.StepSummary;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.List;

public class PraiseMeAdapter extends BaseAdapter {
    private Context context;
    private List<StepSummary> items;
    private RequestOptions options;

    public PraiseMeAdapter(Context context, List<StepSummary> list) {
        this.context = context;
        this.items = list;
        // Glide options shared by every row: memory cache kept on, disk caching of the source
        // data, the default avatar drawable while loading and on error, and RoundedCorners with a
        // 200-pixel radius.
        this.options = new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.DATA).error(R.drawable.mx_default_icon_avatar).placeholder(R.drawable.mx_default_icon_avatar).transform(new RoundedCorners(200));
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView, which reads items without a null check, is
        // not reached for a null list.
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return this.items == null ? null : this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id follows the slot, not the record, when the list
        // changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so layout_* attributes on the XML root are ignored and
            // the list view supplies default params.
            view = View.inflate(this.context, R.layout.mx_health_praise_me_item, null);
            viewHolder.avatarView = (ImageView) view.findViewById(R.id.mx_health_praise_me_avatar);
            viewHolder.nameView = (TextView) view.findViewById(R.id.mx_health_praise_me_name);
            viewHolder.timeView = (TextView) view.findViewById(R.id.mx_health_praise_me_time);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The avatar URL is the record's remark passed through ImageUtil.resolveUrl, loaded with
        // the shared options.
        ImageLoader.getInstance().displayImage(ImageUtil.resolveUrl(this.items.get(i).getRemark()), viewHolder.avatarView, this.options);
        // The name view is filled from getStartTime and the time view from the duration formatted
        // by DateUtil.
        viewHolder.nameView.setText(this.items.get(i).getStartTime());
        viewHolder.timeView.setText(DateUtil.formatTime(this.items.get(i).getDuration(), this.context));
        return view;
    }

    /**
     * Cached references to a row's three child views, stored in the row's tag.
     */
    class ViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView timeView;

        ViewHolder() {
        }
    }
}
