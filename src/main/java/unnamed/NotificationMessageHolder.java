/*
 * Shows a notification message as a bold title over a description, both taken from the message's
 * first article, placed inside the row that createRow returns. createCurrentView must run before
 * init, because it creates the two text views that init fills. init then binds the shared row
 * parts, builds the article list if the message has none yet, and points a tap at that article.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;
import com.welbefen.kit.ui.chat.vh.NotificationMessageViewHolder;

import java.util.List;

/**
 * Row of a notification: the title and summary of its first article; tapping it opens the article.
 */
public final class NotificationMessageHolder extends NotificationMessageViewHolder {

    private TextView titleView;
    private TextView descView;

    @Override
    public View createCurrentView(Context context) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        content.addView(titleView);
        descView = new TextView(context);
        content.addView(descView);
        return createRow(context, false, content);
    }

    @Override
    public void init(Context context, int chatType, int position, List<ConversationMessage> messages) {
        ConversationMessage message = messages.get(position);
        bindRow(context, position, messages, false);
        // The article list is built from the message only the first time it is needed, and later
        // binds of the same message reuse it.
        if (message.getArticleList() == null) {
            message.convertArticleList();
        }
        List<ConversationMessageArticle> articles = message.getArticleList();
        final ConversationMessageArticle article = articles == null || articles.isEmpty() ? null : articles.get(0);
        titleView.setText(article == null ? null : article.getTitle());
        descView.setText(article == null || article.getDescription() == null ? null : Html.fromHtml(article.getDescription()));
        // With no article the listener is cleared, so a reused row never opens an article left
        // over from an earlier message.
        rowContent.setOnClickListener(article == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDetailEvent(article);
            }
        });
    }
}
