/*
 * Renders global search hits of one category, picking the row layout and tap action from the type
 * string. Before rendering, setType and setCondition must be called: the type picks the layout and
 * is read again at tap time, and the condition drives title highlighting. Cloud file rows open
 * their URL in MXWebActivity, and every other type hands the app URL and web URL to
 * UrlAppLaunchHelper through a NativeOperation. Each row is appended to the resultContainer from
 * showHeader.
 */
package com.welbefen.kit.internal.common.search.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.R;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.search.bean.GlobalSearchChildResult;
import com.welbefen.kit.internal.common.search.bean.BaseSearchResult;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 全局搜索视图
 */

public class GlobalSearchResultView extends SearchResultView {


    /**
     * Shared by every cover image in the view: it uses the memory cache, caches the source data on
     * disk, shows the default avatar while loading and on error, and rounds corners with radius 12
     * and margin 0.
     */
    private RequestOptions requestOptions = new RequestOptions()
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .error(R.drawable.mx_default_icon_avatar)
            .placeholder(R.drawable.mx_default_icon_avatar)
            .transform(new RoundedCornersTransformation(12, 0));

    /**
     * 搜索条件
     */
    private String condition;
    /**
     * Compared with TextUtils.equals, so a null type safely falls into the default layout and the
     * app-launch branch.
     */
    private String type;

    public GlobalSearchResultView(Context context) {
        super(context);
    }

    public GlobalSearchResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Expects only GlobalSearchChildResult items. Any other BaseSearchResult throws
     * ClassCastException on this cast.
     */
    @Override
    protected void bindItem(final BaseSearchResult item) {

        final GlobalSearchChildResult result = (GlobalSearchChildResult) item;

        View itemView = null;

        // The types "cloudFile", "oaApp" and "schedule" share the cloud file layout, and every
        // other type, null included, uses the general layout.
        if (TextUtils.equals("cloudFile", type)
                || TextUtils.equals("oaApp", type)
                || TextUtils.equals("schedule", type)
        ) {
            itemView = LayoutInflater.from(context).inflate(R.layout.mx_global_cloud_file_search_result_item, null);
        } else {
            itemView = LayoutInflater.from(context).inflate(R.layout.mx_global_search_result_item, null);
        }

        ImageView cover = ((ImageView) itemView.findViewById(R.id.iv_global_cover));
        String coverUrl = result.getImageUrl();
        // An empty image URL hides the cover instead of showing the placeholder.
        if (!TextUtils.isEmpty(coverUrl)) {
            ImageLoader.getInstance().displayImage(ImageUtil.resolveUrl(coverUrl), cover, requestOptions);
            cover.setVisibility(View.VISIBLE);
        } else {
            cover.setVisibility(View.GONE);
        }

        SpannableTextView title = itemView.findViewById(R.id.tv_global_title);
        String titleStr = result.getTitle();
        if (!TextUtils.isEmpty(titleStr)) {
            StringBuilder sb = new StringBuilder(titleStr);
            // Wraps the matches of condition in highlight HTML; if that returns empty, the plain
            // title is shown instead.
            String match =
                    ListLogFormatter.buildHighlightedHtml(getContext(), sb, condition, 0);
            if (!TextUtils.isEmpty(match)) {
                title.setText(Html.fromHtml(match));
            } else {
                title.setText(titleStr);
            }
        }

        TextView content = itemView.findViewById(R.id.tv_global_content);
        String contentStr = result.getDescription();
        if (!TextUtils.isEmpty(contentStr)) {
            content.setText(contentStr);
            content.setVisibility(VISIBLE);
        } else {
            content.setVisibility(GONE);
        }

        if (TextUtils.equals("cloudFile", type)) {

        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is read when the row is tapped, not when it is bound, so a later
                // setType changes what already-bound rows do.
                if (TextUtils.equals("cloudFile", type)) {
                    if (!TextUtils.isEmpty(result.getUrl())) {
                        MXWebActivity.loadUrl(getContext(), result.getUrl());
                    }
                } else {
                    //处理跳转
                    NativeOperation nativeOperation = new NativeOperation();
                    // The app URL is parsed into the operation and tagged with scenario id 1304,
                    // then both the app URL and the web URL go to the launcher.
                    nativeOperation.construct(result.getAppUrl());
                    nativeOperation.setScenarioId(1304);
                    UrlAppLaunchHelper.getInstance().launchAnyUrl(getContext(), nativeOperation, result.getAppUrl(), result.getUrl(), false);
                }
            }
        });

        // Needs showHeader to have run first, so that resultContainer is not null.
        resultContainer.addView(itemView);
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public void setType(String type) {
        this.type = type;
    }
}
