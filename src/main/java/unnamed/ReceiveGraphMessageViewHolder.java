/*
 * Builds the card for a received graph message in code and rebinds it for each message.
 * createCurrentView creates the picture and two text views once and wraps them with createRow.
 * init first binds the shared row parts through bindRow, then fills the card from the graph
 * GraphManager parses. The fields keep the created views for init, so createCurrentView must run
 * before init.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.PathUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveGraphViewHolder;

import java.util.List;

/**
 * Row of a received graph (a cloud file or document card): its title, description and picture;
 * tapping it opens the graph.
 */
public final class ReceiveGraphMessageViewHolder extends ReceiveGraphViewHolder {

    private TextView titleView;
    private TextView descView;
    private ImageView imageView;

    @Override
    public View createCurrentView(Context context) {
        LinearLayout content = new LinearLayout(context);
        // 48 dp square picture in pixels, e.g. 144 px at density 3.0.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        content.addView(imageView, new LinearLayout.LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        texts.addView(titleView);
        descView = new TextView(context);
        descView.setMaxLines(2);
        texts.addView(descView);
        // The text column is fixed at 170 dp wide, so long titles wrap instead of widening the
        // card.
        content.addView(texts, new LinearLayout.LayoutParams((int) (170 * context.getResources().getDisplayMetrics().density),
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return createRow(context, false, content);
    }

    @Override
    public void init(final Context context, int position, List<ConversationMessage> messages, Boolean showSelect) {
        final ConversationMessage message = messages.get(position);
        bindRow(context, position, messages, showSelect);
        final MXChatMessageGraph graph = GraphManager.getInstance().parseGraph(message);
        // Without a parsable graph every card view is cleared and the click removed, so nothing
        // from a previously bound message stays on this holder.
        if (graph == null) {
            titleView.setText(null);
            descView.setText(null);
            imageView.setVisibility(View.GONE);
            rowContent.setOnClickListener(null);
            return;
        }
        titleView.setText(graph.getTitle());
        descView.setText(graph.getDescription());
        // The thumbnail is preferred; the full image URL is used only when the thumbnail is empty.
        String image = TextUtils.isEmpty(graph.getThumbnail_url()) ? graph.getImage_url() : graph.getThumbnail_url();
        if (TextUtils.isEmpty(image)) {
            imageView.setVisibility(View.GONE);
        } else {
            // Made visible again because an earlier bind of this holder may have hidden it.
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(PathUtils.resolveUrl(image), imageView);
        }
        rowContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens with the conversation id and the holder's multi-user flag.
                ChatController.getInstance().openGraphMessage(context, graph, message.getConversation_id(), isMutiUser());
            }
        });
    }

    @Override
    public void setImgbtnView(Boolean showSelect, Boolean selected) {
        setRowSelected(showSelect, selected);
    }
}
