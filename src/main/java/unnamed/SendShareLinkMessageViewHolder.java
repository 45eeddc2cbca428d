/*
 * View holder for sent link rows. createCurrentView builds a bold title above a line holding the
 * description and thumbnail, inside the base row. init fills these from the message's ShareLink
 * and makes a tap open it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.PathUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.ui.chat.vh.send.SendShareLinkViewHolder;

import java.util.List;

/**
 * Row of a sent shared link: title, description and picture; tapping it opens the link.
 */
public final class SendShareLinkMessageViewHolder extends SendShareLinkViewHolder {

    private TextView titleView;
    private TextView descView;
    private ImageView thumbView;

    @Override
    public View createCurrentView(Context context) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        // The title is capped at 2 lines and the description at 3, so long text is cut off instead
        // of growing the bubble.
        titleView.setMaxLines(2);
        content.addView(titleView);
        LinearLayout line = new LinearLayout(context);
        descView = new TextView(context);
        descView.setMaxLines(3);
        // Weight 1 with zero width lets the description take whatever width the thumbnail leaves.
        line.addView(descView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        // 48 dp in pixels, for example 144 px at density 3.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        thumbView = new ImageView(context);
        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        line.addView(thumbView, new LinearLayout.LayoutParams(size, size));
        // The content line is fixed at 220 dp wide, which is 660 px at density 3.
        content.addView(line, new LinearLayout.LayoutParams((int) (220 * context.getResources().getDisplayMetrics().density),
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return createRow(context, true, content);
    }

    @Override
    public void init(Context context, int position, List<ConversationMessage> messages, Boolean showSelect) {
        final ConversationMessage message = messages.get(position);
        bindRow(context, position, messages, showSelect);
        ShareLink link = ChatMessageHelper.getShareLinkOf(message);
        // A link without a title shows its url instead.
        titleView.setText(TextUtils.isEmpty(link.getTitle()) ? link.getUrl() : link.getTitle());
        descView.setText(link.getDesc());
        // With no thumbnail, the image is hidden so the description gets the full width.
        // Visibility is set in both branches because views are reused.
        if (TextUtils.isEmpty(link.getThumbnail())) {
            thumbView.setVisibility(View.GONE);
        } else {
            thumbView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(PathUtils.resolveUrl(link.getThumbnail()), thumbView);
        }
        // The whole row content, not just the title, passes the message to handleDetailEvent.
        rowContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDetailEvent(message);
            }
        });
    }

    @Override
    public void setImgbtnView(Boolean showSelect, Boolean selected) {
        setRowSelected(showSelect, selected);
    }
}
