/*
 * Binds a list of notification messages into RecyclerView rows. Each row shows the actor, group,
 * reply text, a like or dislike icon, a thumbnail or main text, and a time. A row is driven by the
 * first article of its message and that article's NotifyInfo: bindItem sets defaults,
 * bindMainMessage fills the thumbnail or main text, and a chain of checks on the NotifyInfo type
 * then overrides parts of that. Clicks, long presses and taps on the new-item mark are posted to
 * an optional Handler as MSG_* messages, and are dropped when no Handler is set. One message id at
 * a time can be highlighted, and tapping its mark clears it.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;
import com.welbefen.kit.internal.common.bean.im.NotifyInfo;
import com.welbefen.kit.internal.common.util.PathUtils;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class DynamicMessageAdapter extends RecyclerView.Adapter<DynamicMessageAdapter.ViewHolder> {

    /**
     * Message.what values posted to the handler. MSG_LONG_PRESS carries the ConversationMessage as
     * obj; the other two carry the ConversationMessageArticle.
     */
    public final static int MSG_LONG_PRESS = 2;
    public final static int MSG_OPEN_ARTICLE = 3;
    public final static int MSG_MARK_READ = 4;

    /**
     * Held by reference, not copied, so clearMessages empties the caller's list as well.
     */
    private final List<ConversationMessage> messages;
    private final Context context;
    /**
     * Optional: every event method checks it for null before posting.
     */
    private Handler handler;
    /**
     * Message id whose row shows the new-item mark. Tapping the mark resets it to -1.
     */
    private int highlightedId = -1;
    /**
     * Read once from MXKit at construction and passed to displayRoundedImage for image-type
     * thumbnails, so later changes in MXKit are not picked up.
     */
    private final int avatarRoundPixels;


    /**
     * A null list is replaced with a new empty ArrayList, so getItemCount and clearMessages never
     * see null.
     */
    public DynamicMessageAdapter(Context context, List<ConversationMessage> messages) {
        this.context = context;
        if (messages == null) {
            messages = new ArrayList<>();
        }
        this.messages = messages;
        avatarRoundPixels = MXKit.getInstance().getAvatarRoundPixels();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.mx_personal_dynamic_msg_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // A null entry is skipped, so a recycled holder keeps whatever its previous bind set.
        final ConversationMessage message = this.messages.get(position);
        if (message != null) {
            bindItem(holder, message);
        }
    }

    /**
     * Called before the type chain in bindItem, so its result is the default that later branches
     * override. With no thumbnail URL it shows the main text and the default image; with one, it
     * hides the main text and loads the absolute URL. A null info leaves the holder untouched.
     */
    private void bindMainMessage(final ViewHolder holder, final NotifyInfo.MainMessageInfo mainMessageInfo) {
        if (mainMessageInfo == null) {
            return;
        }
        final String url = mainMessageInfo.getThumbnailUrl();
        if (TextUtils.isEmpty(url)) {
            holder.mainTextView.setVisibility(View.VISIBLE);
            holder.mainTextView.setText(mainMessageInfo.getMainMessageContent());
            ImageLoader.getInstance().displayImage(R.drawable.mx_notification_default, holder.contentImageView);
        } else {
            holder.mainTextView.setVisibility(View.GONE);
            String imageUrl = PathUtils.getAbsoluteUrl(url);
            ImageLoader.getInstance().displayImage(imageUrl, holder.contentImageView);
            return;
        }
    }

    private void bindItem(final ViewHolder holder, final ConversationMessage message) {
        // Only the first article is used. An empty article list makes get(0) throw
        // IndexOutOfBoundsException.
        final ConversationMessageArticle conversationMessageArticle = message.getArticleList().get(0);
        final String artUrl = conversationMessageArticle.getPic_url();
        // The avatar is shown only when the article has a pic URL, which is resolved through
        // PathUtils.getAbsoluteUrl.
        if (!TextUtils.isEmpty(artUrl)) {
            holder.userAvatar.setVisibility(View.VISIBLE);
            String imageUrl = PathUtils.getAbsoluteUrl(artUrl);
            ImageLoader.getInstance().displayImage(imageUrl, holder.userAvatar,
                    MXKit.getInstance().getAvatarDisplayImageOptions());
        } else {
            holder.userAvatar.setVisibility(View.GONE);
        }
        holder.itemView.setBackground(null);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Articles whose action is "approved" or "rejected" ignore clicks. Any other
                // action appends "&notification=true" to the article's app URL and posts
                // MSG_OPEN_ARTICLE. The URL change is made on the article object itself.
                if (TextUtils.equals(conversationMessageArticle.getAction(), "approved")
                        || TextUtils.equals(conversationMessageArticle.getAction(), "rejected")) {
                } else {
                    String appUrl = conversationMessageArticle.getApp_url();
                    conversationMessageArticle.setApp_url(appUrl + "&notification=true");
                    onArticleClick(conversationMessageArticle);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long press counts as consumed only when a handler received the message.
                return onItemLongClick(v, message);
            }
        });
        // Reset to hidden first because the holder may be recycled from a highlighted row.
        holder.newsMarkView.setVisibility(View.GONE);
        if (message.getMessage_id() == highlightedId) {
            holder.newsMarkView.setVisibility(View.VISIBLE);
        }

        // When notifyInfo is null, none of the fields below, including the time, are set, and they
        // keep values from an earlier bind.
        NotifyInfo notifyInfo = conversationMessageArticle.getNotifyInfo();
        if (notifyInfo != null) {
            final String type = notifyInfo.getType();
            holder.contentImageView.setVisibility(View.VISIBLE);
            // The actor name is wrapped in an anchor tag with a placeholder href.
            holder.titleView.setText("<a href=\"#placeholder/\">" + notifyInfo.getActorName() + "</a>");
            StringBuilder builder = new StringBuilder();
            // For example, dept "Sales" and group "Team A" give "Sales | Team A"; an empty dept
            // gives just "Team A".
            if (!TextUtils.isEmpty(notifyInfo.getActorDeptName())) {
                builder.append(notifyInfo.getActorDeptName());
                builder.append(" | ");
            }
            builder.append(notifyInfo.getGroupName());
            holder.groupView.setText(builder);
            holder.groupView.setVisibility(View.VISIBLE);
            holder.messageView.setText(notifyInfo.getMessageContent());
            // Shown by default: a like item bound before on this recycled holder hides it.
            holder.messageView.setVisibility(View.VISIBLE);

            // The like icon is picked from the "circle_display_flower_egg" boolean resource, with
            // false passed as the default.
            if (isFlowerEggEnabled()) {
                holder.likeView.setImageResource(R.drawable.send_flowers);
            } else {
                holder.likeView.setImageResource(R.drawable.mx_icon_like);
            }
            // Like visible and dislike hidden are only defaults; the reply-type and type branches
            // below hide or swap them.
            holder.likeView.setVisibility(View.VISIBLE);
            holder.dislikeView.setVisibility(View.GONE);

            NotifyInfo.MainMessageInfo mainMessageInfo = notifyInfo.getMainMessageInfo();
            bindMainMessage(holder, mainMessageInfo);

            // Any non-empty reply type hides the like icon. "plain" leaves the message text as
            // set, while "image", "video" and any other value append a bracketed tag after it.
            final String replyType = notifyInfo.getReplyType();
            if (!TextUtils.isEmpty(replyType)) {
                if ("plain".equals(replyType)) {
                    holder.likeView.setVisibility(View.GONE);
                    holder.messageView.setVisibility(View.VISIBLE);
                } else if ("image".equals(replyType)) {
                    holder.messageView.append("[图片回复]");
                    holder.likeView.setVisibility(View.GONE);
                    holder.messageView.setVisibility(View.VISIBLE);
                } else if ("video".equals(replyType)) {
                    holder.messageView.append("[视频回复]");
                    holder.likeView.setVisibility(View.GONE);
                    holder.messageView.setVisibility(View.VISIBLE);
                } else {
                    holder.messageView.append("[附件回复]");
                    holder.likeView.setVisibility(View.GONE);
                    holder.messageView.setVisibility(View.VISIBLE);
                }
            }
            // The mask is reset to GONE for recycled holders; only the video, link and
            // liked-message branches change it.
            holder.imageMaskView.setVisibility(View.GONE);
            // A null type shows the default image and hides the main text, overriding what
            // bindMainMessage set.
            if (type == null) {
                ImageLoader.getInstance().displayImage(R.drawable.mx_notification_default, holder.contentImageView);
                holder.mainTextView.setVisibility(View.GONE);
            } else if ("plain".equals(type)) {
                holder.mainTextView.setVisibility(View.VISIBLE);
                holder.mainTextView.setText(notifyInfo.getMainMessageContent());
                ImageLoader.getInstance().displayImage(R.drawable.mx_notification_default, holder.contentImageView);
            } else if ("image".equals(type)) {
                holder.mainTextView.setVisibility(View.GONE);
                String url = notifyInfo.getThumbnailUrl();
                if (!TextUtils.isEmpty(url)) {
                    String imageUrl = PathUtils.getAbsoluteUrl(url);
                    ImageLoader.getInstance()
                            .displayRoundedImage(imageUrl, holder.contentImageView, this.avatarRoundPixels);
                } else {
                    ImageLoader.getInstance().displayImage(R.drawable.mx_notification_default, holder.contentImageView);
                }
            } else if ("video".equals(type)) {
                // For video, the content image stays as bindMainMessage left it, and the mask is
                // shown and tagged with this item's NotifyInfo.
                holder.mainTextView.setVisibility(View.GONE);
                holder.imageMaskView.setVisibility(View.VISIBLE);
                holder.imageMaskView.setTag(notifyInfo);
            } else if ("mminitask".equals(type)) {
                ImageLoader.getInstance().displayImage(R.drawable.mx_notification_default, holder.contentImageView);
                if (mainMessageInfo == null || TextUtils.isEmpty(mainMessageInfo.getMainMessageContent())) {
                    holder.mainTextView.setVisibility(View.GONE);
                } else {
                    holder.mainTextView.setText(mainMessageInfo.getMainMessageContent());
                    holder.mainTextView.setVisibility(View.VISIBLE);
                }
            } else if ("mpoll".equals(type)) {
                ImageLoader.getInstance().displayImage(R.drawable.mx_notification_default, holder.contentImageView);
                if (mainMessageInfo == null || TextUtils.isEmpty(mainMessageInfo.getMainMessageContent())) {
                    holder.mainTextView.setVisibility(View.GONE);

                } else {
                    holder.mainTextView.setText(mainMessageInfo.getMainMessageContent());
                    holder.mainTextView.setVisibility(View.VISIBLE);
                }

            } else if ("mevent".equals(type)) {
                ImageLoader.getInstance().displayImage(R.drawable.mx_notification_default, holder.contentImageView);
                if (mainMessageInfo == null || TextUtils.isEmpty(mainMessageInfo.getMainMessageContent())) {
                    holder.mainTextView.setVisibility(View.GONE);
                } else {
                    holder.mainTextView.setText(mainMessageInfo.getMainMessageContent());
                    holder.mainTextView.setVisibility(View.VISIBLE);
                }
            } else if ("link".equals(type)) {
                // Link items always show the main text; with no content it is set to two
                // four-per-em space characters rather than left empty.
                if (mainMessageInfo == null || TextUtils.isEmpty(mainMessageInfo.getMainMessageContent())) {
                    holder.mainTextView.setText("\u2005\u2005");
                } else {
                    holder.mainTextView.setText(mainMessageInfo.getMainMessageContent());
                }
                holder.mainTextView.setVisibility(View.VISIBLE);
                // INVISIBLE hides the mask but keeps its layout space, unlike GONE.
                holder.imageMaskView.setVisibility(View.INVISIBLE);
                holder.messageView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(R.drawable.mx_notification_default, holder.contentImageView);
            } else if ("mention-user".equals(type)) {
                // The default image is forced only when there is no thumbnail; otherwise
                // bindMainMessage already loaded it. setText here replaces any reply tag appended
                // above.
                if (mainMessageInfo == null || TextUtils.isEmpty(mainMessageInfo.getThumbnailUrl())) {
                    ImageLoader.getInstance().displayImage(R.drawable.mx_notification_default, holder.contentImageView);
                }
                holder.messageView.setText("[在消息中提到了您]");
                holder.likeView.setVisibility(View.GONE);
                holder.messageView.setVisibility(View.VISIBLE);
            } else if ("mention-group".equals(type)) {
                // mention-group always uses the default image, replacing any thumbnail
                // bindMainMessage loaded.
                ImageLoader.getInstance().displayImage(R.drawable.mx_notification_default, holder.contentImageView);
                holder.messageView.setText("[在消息中通知了大家]");
                holder.likeView.setVisibility(View.GONE);
                holder.messageView.setVisibility(View.VISIBLE);
                if (mainMessageInfo == null || TextUtils.isEmpty(mainMessageInfo.getMainMessageContent())) {
                    holder.mainTextView.setVisibility(View.GONE);
                } else {
                    holder.mainTextView.setText(mainMessageInfo.getMainMessageContent());
                    holder.mainTextView.setVisibility(View.VISIBLE);
                }
            } else if ("likes-message".equals(type) || "dislikes-message".equals(type)) {
                // likes shows only the like icon and dislikes only the dislike icon.
                if ("likes-message".equals(type)) {
                    holder.likeView.setVisibility(View.VISIBLE);
                    holder.dislikeView.setVisibility(View.GONE);
                } else {
                    holder.likeView.setVisibility(View.GONE);
                    holder.dislikeView.setVisibility(View.VISIBLE);
                }
                holder.messageView.setVisibility(View.GONE);//设置点赞消息无回复信息
                // With main info present, only the video and link sub-types change the view, and
                // other sub-types keep bindMainMessage's output. Without main info, the main text
                // comes from notifyInfo itself.
                if (mainMessageInfo != null) {
                    if ("video".equals(mainMessageInfo.getType())) {
                        holder.imageMaskView.setVisibility(View.VISIBLE);
                    } else if ("link".equals(mainMessageInfo.getType())) {
                        if (!TextUtils.isEmpty(mainMessageInfo.getMainMessageContent())) {
                            holder.mainTextView.setText(mainMessageInfo.getMainMessageContent());
                        } else {
                            holder.mainTextView.setText("\u2005\u2005");
                        }
                        holder.mainTextView.setVisibility(View.VISIBLE);
                        holder.imageMaskView.setVisibility(View.INVISIBLE);
                        ImageLoader.getInstance().displayImage(R.drawable.mx_notification_default, holder.contentImageView);
                    }

                } else {
                    holder.mainTextView.setVisibility(View.VISIBLE);
                    holder.mainTextView.setText(notifyInfo.getMainMessageContent());
                    ImageLoader.getInstance().displayImage(R.drawable.mx_notification_default, holder.contentImageView);
                }
            } else {
                // Any other type changes nothing when mainMessageInfo exists. Otherwise it shows
                // notifyInfo's main text with the default image.
                if (mainMessageInfo == null) {
                    ImageLoader.getInstance().displayImage(R.drawable.mx_notification_default, holder.contentImageView);
                    holder.mainTextView.setVisibility(View.VISIBLE);
                    holder.mainTextView.setText(notifyInfo.getMainMessageContent());
                }
            }
            // created_at must be a decimal string of epoch milliseconds; Long.parseLong throws
            // NumberFormatException otherwise, including on null. DateTime formats it in the
            // default time zone with the pattern from mx_date_format_m_d_h_m.
            long time = Long.parseLong(message.getCreated_at());
            holder.timeView.setText(
                    new DateTime(time).toString(context.getString(R.string.mx_date_format_m_d_h_m)));
        }
        // Runs for every item, with or without notifyInfo, clearing any movement method on both
        // text views.
        holder.messageView.setMovementMethod(null);
        holder.mainTextView.setMovementMethod(null);
        // Tapping the mark posts MSG_MARK_READ, resets highlightedId to -1 and hides the mark on
        // this holder. No notify call is made, so other rows are not rebound.
        holder.newsMarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMarkRead(conversationMessageArticle);
                highlightedId = -1;
                holder.newsMarkView.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Clears the list shared with the caller and rebinds every row.
     */
    public void clearMessages() {
        messages.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns false without a handler, so the long press is not consumed.
     */
    private boolean onItemLongClick(final View view, final ConversationMessage message) {
        if (handler == null) {
            return false;
        }
        handler.sendMessage(handler.obtainMessage(MSG_LONG_PRESS, message));
        return true;
    }

    private void onArticleClick(final ConversationMessageArticle article) {
        if (handler == null) {
            return;
        }
        handler.sendMessage(handler.obtainMessage(MSG_OPEN_ARTICLE, article));
    }

    private void onMarkRead(final ConversationMessageArticle article) {
        if (handler == null) {
            return;
        }
        handler.sendMessage(handler.obtainMessage(MSG_MARK_READ, article));
    }

    private boolean isFlowerEggEnabled() {
        return ResourceUtils.getBooleanByNameOrDefault(context, "circle_display_flower_egg", false);
    }

    /**
     * Takes effect at the next bind of the matching row, because no notify call is made here.
     */
    public void setHighlightedId(int id) {
        highlightedId = id;
    }

    /**
     * Passing null stops events from being posted.
     */
    public void setHandler(Handler h) {
        handler = h;
    }

    /**
     * Looks up every row view once per holder. The link colour of mainTextView and messageView is
     * set to their current text colour, so links in them look like ordinary text.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView userAvatar;
        final LinearLayout newsMarkView;
        final SpannableTextView titleView;
        final TextView groupView;
        final SpannableTextView messageView;
        final ImageView likeView;
        final ImageView dislikeView;
        final LinearLayout messageContainer;
        final TextView timeView;

        final ImageView contentImageView;
        final ImageView imageMaskView;
        final SpannableTextView mainTextView;

        ViewHolder(View itemView) {
            super(itemView);
            userAvatar = itemView.findViewById(R.id.userAvatar);
            newsMarkView = itemView.findViewById(R.id.notification_news_mark);
            titleView = itemView.findViewById(R.id.dynamics_title);
            groupView = itemView.findViewById(R.id.dynamics_group);
            messageView = itemView.findViewById(R.id.dynamics_message);
            likeView = itemView.findViewById(R.id.dynamics_like);
            dislikeView = itemView.findViewById(R.id.dynamics_dislike);
            messageContainer = itemView.findViewById(R.id.message_content);
            timeView = itemView.findViewById(R.id.dynamics_time);
            contentImageView = itemView.findViewById(R.id.iv_image);
            imageMaskView = itemView.findViewById(R.id.iv_image_mask);
            mainTextView = itemView.findViewById(R.id.tv_main);
            mainTextView.setLinkColor(mainTextView.getCurrentTextColor());
            messageView.setLinkColor(messageView.getCurrentTextColor());
        }
    }
}
