/*
 * Shows a caller-owned list of messages in a grid. Each cell is a bare ImageView, reused when the
 * grid hands one back, and loaded with the message's thumbnail or, when it has none, its download
 * URL.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.List;

/**
 * Pictures and videos of a conversation as square grid cells showing their thumbnails.
 */
public class ImageMessageAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held by reference, not copied: getCount and getView read it on every pass, so the caller
     * must call notifyDataSetChanged after changing it.
     */
    private final List<ConversationMessage> messages;

    public ImageMessageAdapter(Context context, List<ConversationMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to a message only while the list is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled cell is always an ImageView built in the branch below, so the cast holds. A
        // new cell gets the full column width, a fixed 80dp height, and CENTER_CROP so the picture
        // fills the cell without stretching.
        ImageView image = (ImageView) view;
        if (image == null) {
            image = new ImageView(context);
            int size = WindowUtils.dip2px(context, 80);
            image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        ConversationMessage message = messages.get(position);
        // isEmpty treats both null and "" as missing, so either falls back to the download URL.
        String url = !TextUtils.isEmpty(message.getThumbnail_url()) ? message.getThumbnail_url() : message.getDownload_url();
        if (url != null && url.startsWith("file://")) {
            ImageLoader.getInstance().displayImage(url, image);
        } else {
            ImageLoader.getInstance().displayImage(ImageUtil.resolveUrl(url), image);
        }
        return image;
    }
}
