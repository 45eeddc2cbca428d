/*
 * Renders one rich chat message as Markdown inside a frame that clips tall content and offers a
 * "see all" control to expand it. The constructor parses the message's JSON body, renders its
 * "body" field through Markwon with an image loader and a link resolver, and then measures its own
 * height after short delays. The largest measured height is written back into the message and the
 * chat database, so later views of the same message start from the stored height. The expanded
 * state is kept per message id in a set held by RichMessageHelper, and a shared long-click flag
 * there stops a long press from also opening a link.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.ImageDetailsActivity;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.internal.RichMessageHelper;
import com.welbefen.kit.utils.logutils.MXLog;

import com.welbefen.kit.internal.markdown.StyledLinkSpan;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import unnamed.AccountHolder;
import unnamed.ChatDatabase;
import io.noties.markwon.image.DrawableUtils;
import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.LinkResolver;
import io.noties.markwon.Markwon;
import io.noties.markwon.MarkwonSpansFactory;
import io.noties.markwon.core.CoreProps;
import io.noties.markwon.image.AsyncDrawable;
import io.noties.markwon.image.AsyncDrawableLoader;
import org.commonmark.node.Link;
import unnamed.MarkdownRenderer;
import unnamed.MessageCache;
import io.reactivex.functions.Consumer;

public class MXChatAllScreenView extends FrameLayout {

    private TextView tvContent;
    private View tvMore;
    /**
     * Pixel height above which the content is clipped and the "see all" control is shown; taken
     * from RichMessageHelper for this context.
     */
    private int maxHeight;
    private String messageBody;
    private int messageId;
    private int position;
    private ConversationMessage message;
    /**
     * True once this message id is in the shared expanded set, so a view rebuilt for an already
     * expanded message starts unclipped.
     */
    private boolean showAll;
    /**
     * Largest known content height, seeded from the message's stored height and raised by
     * showViewWithHeight; it stays 0 while unknown.
     */
    private int recordViewRealHeight;
    /**
     * Largest height seen so far by measureSize; it never decreases.
     */
    private int viewMeasureHeight;

    public MXChatAllScreenView(@NonNull Context context, String body, int messageId, ConversationMessage message, int position) {
        super(context);
        this.messageBody = body;
        this.messageId = messageId;
        this.message = message;
        this.position = position;
        this.maxHeight = RichMessageHelper.getInstance().richMessageMaxHeight(context);
        this.showAll = RichMessageHelper.getInstance().getIsShowAllMessageId().contains(messageId);
        init();
    }

    /**
     * Instance initializers run before the constructor body, so these options exist by the time
     * init() builds the image loader. Corners are rounded with radius 4 and margin 0.
     */
    final RequestOptions requestOptions = new RequestOptions()
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .transform(new RoundedCornersTransformation(4, 0));

    private void init() {
        // If the body is not valid JSON, init returns before inflating, leaving the frame empty
        // and tvContent and tvMore null.
        JSONObject json = null;
        try {
            json = JSON.parseObject(messageBody);
        } catch (Exception e) {
            return;
        }

        // 初始化当前控件显示高度
        String contentHeight = message.getContentHeight();
        // Only a non-empty all-digit string is used, e.g. "480" gives 480; anything else leaves
        // the height at 0.
        if (!TextUtils.isEmpty(contentHeight) && TextUtils.isDigitsOnly(contentHeight)) {
            recordViewRealHeight = Integer.parseInt(contentHeight);
        }

        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_rich_message_plugin, null);

        tvContent = view.findViewById(R.id.tvContent);
        tvMore = view.findViewById(R.id.tvMore);
        tvMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording the id in the shared set makes views built later for this message
                // start expanded; the clip is then lifted by setting the max height to
                // Integer.MAX_VALUE.
                RichMessageHelper.getInstance().getIsShowAllMessageId().add(MXChatAllScreenView.this.messageId);
                showAll = true;
                ThreadHelper.runOnMain(() -> tvMore.setVisibility(GONE));
                ThreadHelper.runOnMain(() -> tvContent.setMaxHeight(Integer.MAX_VALUE));
            }
        });

        String body = json.getString("body");

        // An empty body returns after inflating but before addView, so nothing is shown.
        if (TextUtils.isEmpty(body)) {
            return;
        }

        // 替换 &nbsp; 并转义反引号
        body = body.replace("&nbsp;", " ").replace("`", "\\`");

        // The display text produced here is the Markdown source passed to setMarkdown below.
        String atHtml = AccountHolder.getInstance().toDisplayText(getContext(), body);

        MXLog.log("mxdebug", "[RichMessagePlugin] messageId:{}, body:\n{}", messageId, body);

        Markwon.builder(getContext()).usePlugin(MarkdownRenderer.createWith(new AsyncDrawableLoader() {

            @Override
            public void load(@NonNull AsyncDrawable holder) {
                // Relative destinations get the server host prepended and, when the conversation
                // id is positive, a conversation_id parameter appended. For example, "/f/a.png"
                // with conversation 7 loads "<host>/f/a.png?conversation_id=7"; the "&" form is
                // used when a query already exists.
                String url = holder.getDestination();
                // 判断是否需要加上服务器地址
                if (!TextUtils.isEmpty(url) && !url.startsWith("http") && !url.startsWith("android.resource")) {
                    url = MXKit.getInstance().getKitConfiguration().getServerHost().concat(url);
                }
                String loadUrl = url;
                if (!url.startsWith("android.resource") && message.getConversation_id() > 0) {
                    if (url.contains("?")) {
                        loadUrl = url + "&conversation_id=" + message.getConversation_id();
                    } else {
                        loadUrl = url + "?conversation_id=" + message.getConversation_id();
                    }
                }
                // The size cache is keyed by the URL without conversation_id, so the same image
                // has one entry across conversations.
                final String baseUrl = url;
                ImageLoader.getInstance().loadImageAsync(getContext(), loadUrl, requestOptions, Drawable.class).subscribe(new Consumer<Drawable>() {
                    @Override
                    public void accept(Drawable d) throws Exception {
                        // Bounds are set to the intrinsic size before they are read, so width and
                        // height below are the image's own dimensions.
                        DrawableUtils.applyIntrinsicBounds(d);
                        holder.setResult(d);
                        // 获取图片实际高度
                        Rect originSize = d.getBounds();
                        int width = originSize.width();
                        int height = originSize.height();
                        MessageCache.getInstance().putHtmlImageSize(baseUrl, width, height);
                        // A loaded image changes the text height, so the view is measured again
                        // and the clip is recomputed.
                        ThreadHelper.runOnMain(() -> measureSize());
                    }
                }, new Consumer<Throwable>() {
                    // Load errors are swallowed without retry.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
            }

            @Override
            @Nullable
            public Drawable placeholder(@NonNull AsyncDrawable hv) {
                // mutate() gives each holder its own drawable state, so changes to one placeholder
                // do not affect others from the same resource.
                return ContextProvider.getContext().getResources()
                        .getDrawable(R.drawable.mx_conversation_image_msg_place).mutate();
            }

            // Nothing is cancelled here, so a load already in flight still reaches its holder.
            @Override
            public void cancel(@NonNull AsyncDrawable hv) {

            }
        })).usePlugin(new AbstractMarkwonPlugin() {
            @Override
            public void configureSpansFactory(@NonNull MarkwonSpansFactory.Builder builder) {
                // Each link becomes a StyledLinkSpan with a fixed colour and size 15, and taps go
                // to an ImageLinkResolver bound to this message.
                builder.setFactory(Link.class, (c, p) -> new StyledLinkSpan(c.theme(), CoreProps.LINK_DESTINATION.require(p), Color.parseColor("#0A0D17"), 15, false, false, new ImageLinkResolver(message, messageId)));
            }
        }).build().setMarkdown(tvContent, atHtml);
        // 附件是为了确定控件的实际高度
        ThreadHelper.runOnMain(() -> measureSize());


        // Clears the shared long-click flag that ImageLinkResolver checks.
        RichMessageHelper.getInstance().setLongClicking(false);
        tvContent.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longClick(position, message);
                return true;
            }
        });

        // Applies the clip from the stored height right away, before any delayed measurement has
        // completed.
        ThreadHelper.runOnMain(() -> showViewWithHeight());

        addView(view);
    }

    /**
     * The long-click flag is raised only when a listener is registered; a link tap arriving while
     * it is set is swallowed once, and the flag drops back after 1500 ms either way.
     */
    private void longClick(int position, ConversationMessage message) {
        ChatManager.OnMessageLongClickListener longClickListener = MXUIEngine.getInstance().getChatManager().getOnMessageLongClickListener();
        if (longClickListener != null) {
            RichMessageHelper.getInstance().setLongClicking(true);
            longClickListener.onMessageLongClick(position, message);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RichMessageHelper.getInstance().setLongClicking(false);
                }
            }, 1500);
        }
    }

    /**
     * 延迟测量控件高度，记录测得的最大高度后刷新显示
     */
    private void measureSize() {
        // The 200 ms delay lets layout finish after setMarkdown or an image load; keeping the
        // maximum means a smaller later measurement never shrinks the recorded height.
        postDelayed(() -> {
            int measureHeight = MXChatAllScreenView.this.getHeight();
            if (measureHeight > viewMeasureHeight) {
                viewMeasureHeight = measureHeight;
            }
            showViewWithHeight();
        }, 200);
    }

    private void showViewWithHeight() {
        // The database is written only when the measured height grows past the recorded one, e.g.
        // stored 300 and measured 450 writes "450"; equal or smaller measurements cause no write.
        if (recordViewRealHeight < viewMeasureHeight) {
            message.setContentHeight(String.valueOf(viewMeasureHeight));
            ChatDatabase.getInstance(getContext()).updateContentHeight(message);
            recordViewRealHeight = viewMeasureHeight;
        }

        // 实际内容高度小于最大高度
        if (recordViewRealHeight < maxHeight) {
            // 隐藏"查看全部"按钮
            tvMore.setVisibility(GONE);
        } else {
            if (showAll) {
                // 已经标记展开中
                tvMore.setVisibility(GONE);
            } else {
                tvContent.setVisibility(VISIBLE);
                tvMore.setVisibility(VISIBLE);
                // This branch is reached only when the height is at least maxHeight, so the check
                // fails only if maxHeight is zero or negative.
                if (recordViewRealHeight > 0) {
                    tvContent.setMaxHeight(maxHeight);
                }
            }
        }
    }

    /**
     * Opens a tapped link as a single image in ImageDetailsActivity, carrying the message in the
     * intent bundle.
     */
    static class ImageLinkResolver implements LinkResolver {

        private ConversationMessage mMessage;
        private int messageId = -1;

        public ImageLinkResolver(ConversationMessage message, int messageId) {
            this.mMessage = message;
            this.messageId = messageId;
        }

        @Override
        public void resolve(@NonNull View view, @NonNull String link) {
            // A tap that arrives during a long press consumes the flag and does nothing else.
            if (RichMessageHelper.getInstance().isLongClicking()) {
                RichMessageHelper.getInstance().setLongClicking(false);
                return;
            }

            if (TextUtils.isEmpty(link)) {
                return;
            }

            // Links to packaged resources are not opened.
            if (link.startsWith("android.resource")) {
                return;
            }

            String imageUrl = link;
            String priviewUrl = imageUrl;

            // For preview and download every "thumbnail" in the link is replaced by "original",
            // e.g. ".../thumbnail/x.png" becomes ".../original/x.png", while the thumbnail URL
            // keeps the link as tapped.
            if (link.contains("thumbnail")) {
                priviewUrl = imageUrl.replace("thumbnail", "original");
            }

            if (mMessage.getConversation_id() > 0) {
                // Both URLs get conversation_id, using "&" when they already have a query and "?"
                // otherwise.
                imageUrl = imageUrl + (imageUrl.contains("?") ? "&" : "?") + "conversation_id=" + mMessage.getConversation_id();
                priviewUrl = priviewUrl + (priviewUrl.contains("?") ? "&" : "?") + "conversation_id=" + mMessage.getConversation_id();
            }

            WBNormalMessageAttachmentPO wbAttatchment = new WBNormalMessageAttachmentPO();
            wbAttatchment.setCatalog("image");
            wbAttatchment.setPreview_url(priviewUrl);
            wbAttatchment.setThumbnail_url(imageUrl);
            wbAttatchment.setDownload_url(priviewUrl);

            ArrayList<ImageUrl> items = new ArrayList<>();
            // createImageUrl returns null unless the attachment reports an image file type, in
            // which case the list holds a null entry.
            ImageUrl imageUrlObj = createImageUrl(wbAttatchment, imageUrl, priviewUrl);

            items.add(imageUrlObj);

            Intent intent = new Intent(view.getContext(), ImageDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("has_extra_ops", true);
            bundle.putSerializable("INTENT_KEY_NORMAL_MODE", mMessage);
            intent.putExtra("INTENT_KEY_BUNDLE", bundle);
            // The viewer opens on the only item with the page counter hidden and in save-only
            // mode.
            intent.putExtra("image_position", 0);
            intent.putExtra("image_urls", items);
            intent.putExtra("image_file_id", wbAttatchment.getId());
            intent.putExtra("message_image_only_save", true);
            intent.putExtra("is_visiable_page_count", false);
            intent.putExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_ALPHA);
            view.getContext().startActivity(intent);
        }
    }


    /**
     * Builds the viewer entry with imageUrl as the thumbnail; normal and original URLs are both
     * preUrl when it is non-empty, otherwise both fall back to imageUrl. It returns null for
     * attachments whose file type is not IMAGE.
     */
    static ImageUrl createImageUrl(WBNormalMessageAttachmentPO wbAttatchment, String imageUrl, String preUrl) {
        if (wbAttatchment.getFileType() == FileType.IMAGE) {
            ImageUrl imageUrl_obj = new ImageUrl();
            imageUrl_obj.setThumbnailUrl(imageUrl);
            imageUrl_obj.setOriginal_image(wbAttatchment.isOriginal_image());
            if (preUrl != null && !"".equals(preUrl)) {
                imageUrl_obj.setNormalUrl(preUrl);
                if (preUrl != null && !"".equals(preUrl)) {
                    imageUrl_obj.setOrignalUrl(preUrl);
                } else {
                    imageUrl_obj.setOrignalUrl(preUrl);
                }
            } else {
                imageUrl_obj.setNormalUrl(imageUrl);
                imageUrl_obj.setOrignalUrl(imageUrl);
            }
            return imageUrl_obj;
        } else {
            return null;
        }
    }
}
