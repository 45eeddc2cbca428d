/*
 * Backs a ListView of global search results, with one row per GlobalSearchChildResult in the list
 * the owner passes in. getView inflates a layout chosen by templateType and caches the row's views
 * in a ViewHolder stored as the view tag. It then loads the cover image, highlights the search
 * keyword in the title and shows or hides the description. A row click is forwarded as its
 * position to the OnItemClickListener set by the owner, which indexes the same list.
 */
package com.welbefen.kit.internal.common.search;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.search.bean.GlobalSearchChildResult;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class GlobalSearchAdapter extends BaseAdapter {
    private Context context;
    private List<GlobalSearchChildResult> results;
    private String templateType;
    private OnItemClickListener listener;
    private String keyword;
    /**
     * Shared image request options: memory caching stays on, the source data is cached on disk,
     * the default avatar serves as both placeholder and error image, and corners are rounded with
     * radius 12 and margin 0.
     */
    private RequestOptions imageOptions = new RequestOptions().skipMemoryCache(false).diskCacheStrategy(
            DiskCacheStrategy.DATA).error(R.drawable.mx_default_icon_avatar)
            .placeholder(R.drawable.mx_default_icon_avatar).transform(new RoundedCornersTransformation(12, 0));

    public OnItemClickListener getListener() {
        return listener;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public GlobalSearchAdapter(Context context, List<GlobalSearchChildResult> results, String templateType, String keyword) {
        this.context = context;
        this.results = results;
        this.keyword = keyword;
        this.templateType = templateType;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows instead of failing.
        return results == null ? 0 : results.size();
    }

    @Override
    public Object getItem(int position) {
        return results == null ? null : results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GlobalSearchChildResult result = results.get(position);

        ViewHolder holder = null;
        // A recycled row keeps its holder in the tag. Because templateType is fixed for the
        // adapter, every recycled row already has the right layout.
        if (convertView == null) {
            View view = null;
            holder = new ViewHolder();
            // templateType must not be null, because a switch on a null String throws
            // NullPointerException. "cloudFile", "oaApp" and "schedule" share the cloud-file row
            // layout; any other value uses the generic one.
            switch (templateType) {
                case "cloudFile":
                case "oaApp":
                case "schedule":
                    view = LayoutInflater.from(context).inflate(R.layout.mx_global_cloud_file_search_result_item, null);
                    holder.coverView = (ImageView) view.findViewById(R.id.iv_global_cover);
                    holder.titleView = (SpannableTextView) view.findViewById(R.id.tv_global_title);
                    holder.contentView = (TextView) view.findViewById(R.id.tv_global_content);
                    view.setTag(holder);
                    break;
                default:
                    view = LayoutInflater.from(context).inflate(R.layout.mx_global_search_result_item, null);
                    holder.coverView = (ImageView) view.findViewById(R.id.iv_global_cover);
                    holder.titleView = (SpannableTextView) view.findViewById(R.id.tv_global_title);
                    holder.contentView = (TextView) view.findViewById(R.id.tv_global_content);
                    view.setTag(holder);
                    break;
            }
            convertView = view;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The listener is set again on every bind, so a recycled row reports its current position
        // rather than the one it was built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(position);
            }
        });
        // Rows without an image URL hide the cover view. A present URL is first passed through
        // ImageUtil.resolveUrl before loading.
        if (!TextUtils.isEmpty(result.getImageUrl())) {
            ImageLoader.getInstance().displayImage(ImageUtil.resolveUrl(result.getImageUrl()), holder.coverView, imageOptions);
            holder.coverView.setVisibility(View.VISIBLE);
        } else
            holder.coverView.setVisibility(View.GONE);

        String title = result.getTitle();
        if (!TextUtils.isEmpty(title)) {
            // 高亮
            StringBuilder htmlSearch = new StringBuilder(title);
            // The title is passed as a StringBuilder with start offset 0, and the result is parsed
            // as HTML. An empty result falls back to the plain title.
            String highlighted = ListLogFormatter.highlightKeyword(context, htmlSearch, keyword, 0);
            if (!TextUtils.isEmpty(highlighted))
                holder.titleView.setText(Html.fromHtml(highlighted));
            else
                holder.titleView.setText(title);
        }

        String content = result.getDescription();
        // An empty description sets the content view to GONE, which removes it from the row's
        // layout.
        if (!TextUtils.isEmpty(content)) {
            holder.contentView.setText(content);
            holder.contentView.setVisibility(View.VISIBLE);
        } else
            holder.contentView.setVisibility(View.GONE);

        return convertView;
    }

    class ViewHolder {
        ImageView coverView;
        SpannableTextView titleView;
        TextView contentView;
        TextView extraView1;
        TextView extraView2;
    }
}
