/*
 * Binds each folder row from an inflated layout, reusing convertView and filling thumbnail, count,
 * name and selection mark on every call. Each newly inflated thumbnail view is also added to
 * thumbnails. release walks that list, clears each view through Glide and then empties it, while
 * the images themselves load through ImageLoader.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.VideoGroupItem;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Video folders on the device: a frame of the folder's newest video, its name and the number of
 * videos; the selected folder is marked. release() stops the thumbnail loads and lets their
 * bitmaps go.
 */
public class VideoGroupAdapter extends BaseAdapter {

    private final Context context;
    private final List<VideoGroupItem> groups;
    private final List<ImageView> thumbnails = new ArrayList<ImageView>();
    /**
     * -1 means no folder is marked; selectItem sets the index and redraws all rows.
     */
    private int selectedIndex = -1;

    public VideoGroupAdapter(Context context, List<VideoGroupItem> groups) {
        this.context = context;
        this.groups = groups;
    }

    public void selectItem(int position) {
        selectedIndex = position;
        notifyDataSetChanged();
    }

    public void release() {
        for (ImageView thumbnail : thumbnails) {
            Glide.with(context.getApplicationContext()).clear(thumbnail);
        }
        thumbnails.clear();
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public VideoGroupItem getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mx_sd_card_medial_folder_item, parent, false);
            // Added only on inflation, so the list grows with created views, not with binds.
            thumbnails.add((ImageView) convertView.findViewById(R.id.folder_thumb));
        }
        VideoGroupItem item = groups.get(position);
        ImageView thumbnail = (ImageView) convertView.findViewById(R.id.folder_thumb);
        thumbnail.setImageResource(R.drawable.mx_image_placeholder);
        ImageLoader.getInstance().displayImage("file://" + item.getGroupThumbnailPath(), thumbnail, Constant.imagePlaceholderRgbDataOptions);
        ((TextView) convertView.findViewById(R.id.media_files_count)).setText(String.format("(%s)", item.getGroupPictureCount()));
        ((TextView) convertView.findViewById(R.id.folder_name)).setText(item.getName());
        // Only the row at selectedIndex shows the mark. Other rows are hidden explicitly because
        // rows are reused.
        convertView.findViewById(R.id.media_selected_iv).setVisibility(position == selectedIndex ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
