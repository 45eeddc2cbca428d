/*
 * Builds, once per view, a vertical column of a bold title, a fixed-height cover and a summary
 * capped at three lines, wrapped in the shared message row from createRow. init then binds the
 * first article of the message at the given position into that column. The article list is parsed
 * from the message on first use. A tap on the row content passes the shown article to
 * handleDetailEvent.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;
import com.welbefen.kit.internal.common.util.PathUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.ui.chat.vh.ArticleSingleViewHolder;

import java.util.List;

/**
 * Row of a service-account message with one article: title, cover and summary; tapping it opens
 * the article.
 */
public final class ArticleSingleHolder extends ArticleSingleViewHolder {

    private TextView titleView;
    private ImageView coverView;
    private TextView descView;

    @Override
    public View createCurrentView(Context context) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        content.addView(titleView);
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The cover height is 140 dp converted to pixels with the screen density, e.g. 420 px at
        // density 3.
        content.addView(coverView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (140 * context.getResources().getDisplayMetrics().density)));
        descView = new TextView(context);
        descView.setMaxLines(3);
        content.addView(descView);
        View row = createRow(context, false, content);
        // FrameLayout params set after createRow fix the column at 240 dp wide, e.g. 720 px at
        // density 3.
        content.setLayoutParams(new android.widget.FrameLayout.LayoutParams((int) (240 * context.getResources().getDisplayMetrics().density),
                android.widget.FrameLayout.LayoutParams.WRAP_CONTENT));
        return row;
    }

    @Override
    public void init(Context context, int position, List<ConversationMessage> messages) {
        ConversationMessage message = messages.get(position);
        bindRow(context, position, messages, false);
        // Converts only once; later binds reuse the list that convertArticleList left on the
        // message.
        if (message.getArticleList() == null) {
            message.convertArticleList();
        }
        List<ConversationMessageArticle> articles = message.getArticleList();
        // Only the first article is shown; a null or empty list gives no article.
        final ConversationMessageArticle article = articles == null || articles.isEmpty() ? null : articles.get(0);
        if (article == null) {
            return;
        }
        titleView.setText(article.getTitle());
        // The summary is rendered from HTML; a null description clears the text.
        descView.setText(article.getDescription() == null ? null : Html.fromHtml(article.getDescription()));
        // An article without a picture hides the cover rather than loading an empty url.
        if (TextUtils.isEmpty(article.getPic_url())) {
            coverView.setVisibility(View.GONE);
        } else {
            coverView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(PathUtils.resolveUrl(article.getPic_url()), coverView);
        }
        // A new listener on every bind captures this article, so a reused row opens the article it
        // now shows.
        rowContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDetailEvent(article);
            }
        });
    }
}
