/*
 * List adapter over a caller-owned article list that it never copies or changes. getView recycles
 * row views and rebinds every field each time, including hiding or showing the picture. It
 * installs a click listener that opens the article's address in MXWebActivity, passing the bar
 * colour current at click time.
 */
package com.welbefen.kit.ui.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.news.common.NewsArticles;

import java.util.List;

/**
 * A category's articles: title (at most the given number of lines), author, date and reads, and
 * the first picture. A tap opens the article in the web screen with the news bar colour.
 */
public class NewsArticlesAdapter extends BaseAdapter {

    private final Context context;
    private final List<NewsArticles> articles;
    private final int titleLineCount;
    /**
     * May be null until setNavBarColor is called. It is read only when a row is tapped.
     */
    private String navBarColor;

    public NewsArticlesAdapter(Context context, List<NewsArticles> articles, int titleLineCount) {
        this.context = context;
        this.articles = articles;
        this.titleLineCount = titleLineCount;
    }

    public void setNavBarColor(String navBarColor) {
        this.navBarColor = navBarColor;
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public NewsArticles getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every view below is set on every bind to clear the previous
        // article's values.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mx_news_article_item, parent, false);
        }
        // Final so that the click listener captures this row's article.
        final NewsArticles article = articles.get(position);
        TextView titleView = (TextView) convertView.findViewById(R.id.mx_news_article_title);
        titleView.setMaxLines(titleLineCount);
        titleView.setText(article.getTitle());
        // The parts are joined by two spaces. Author "A", a date, and 12 reads give "A  <date>
        // 12". With no author and no date, the line is just "12".
        StringBuilder info = new StringBuilder();
        if (!TextUtils.isEmpty(article.getAuthor())) {
            info.append(article.getAuthor()).append("  ");
        }
        if (article.getCreated() != null) {
            info.append(DateUtils.formatShortDate(context, article.getCreated())).append("  ");
        }
        info.append(article.getReading());
        ((TextView) convertView.findViewById(R.id.mx_news_article_info)).setText(info.toString());
        ImageView picView = (ImageView) convertView.findViewById(R.id.mx_news_article_pic);
        String picUrl = article.getPicUrl();
        // Falls back to the first entry of pic_urls when picUrl is empty.
        if (TextUtils.isEmpty(picUrl) && article.getPic_urls() != null && !article.getPic_urls().isEmpty()) {
            picUrl = article.getPic_urls().get(0);
        }
        // The picture is hidden when there is none and made visible again otherwise, because a
        // recycled row may have hidden it.
        if (TextUtils.isEmpty(picUrl)) {
            picView.setVisibility(View.GONE);
        } else {
            picView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(ImageUtil.resolveUrl(picUrl), picView, ImageLoader.ARTICLE_SMALL_OPTIONS);
        }
        // The listener is set again on each bind so that a recycled row opens its new article.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows without an address do nothing when tapped.
                if (TextUtils.isEmpty(article.getUrl())) {
                    return;
                }
                Intent intent = new Intent(context, MXWebActivity.class);
                intent.putExtra("MXKIT_WEB_LAUNCH_URL", ImageUtil.resolveUrl(article.getUrl()));
                intent.putExtra("mx_web_launch_header_bg_color", navBarColor);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
