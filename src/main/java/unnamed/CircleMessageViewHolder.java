/*
 * Builds and fills one row view for a message feed: the constructor inflates the row layout once
 * and caches its child views, and bind() copies one MessagePO into them, covering the sender,
 * group, topics, link preview, attachments, like and dislike rows, replies, time and error state.
 * The bound message, thread id, first reply id and a loading flag are kept in fields so that the
 * shared click listener can act on whatever was bound last. Tapping the comment button opens a
 * quick-comment popup placed to the left of the button. Tapping the "more replies" text pages
 * earlier replies from VoteService into the message and reports the change through
 * MessageActionListener. Each bind sets the visibility of most sections, though a few are only
 * changed on some paths.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.MXDataPlugin;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.circle.ConcernedPeopleClickListener;
import com.welbefen.kit.internal.circle.ImageLayoutUtils;
import com.welbefen.kit.internal.circle.MessageClickListener;
import com.welbefen.kit.internal.circle.TopicsDetailActivity;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.circle.GraphAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.MessageAttributePO;
import com.welbefen.kit.internal.common.bean.circle.MessageItemPO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.TopicAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.PathUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.CircleQuickCommentPopup;
import com.welbefen.kit.internal.common.view.FlowLayout;
import com.welbefen.kit.internal.common.view.MessageReply;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.core.service.VoteService;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.widget.FontStyle;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance owns one inflated row (itemView); bind() can be called again with another message
 * to refill the same views.
 */
class CircleMessageViewHolder {
    protected View itemView;
    private RelativeLayout contentLayout;
    private RelativeLayout errorLayout;
    private TextView errorText;

    private Context context;

    protected RelativeLayout attachmentLayout;
    private MXAvatarOrnamentImageView avatarView;
    private SpannableTextView nameText;

    private LinearLayout groupLayout;
    private TextView groupNameText;

    private FlowLayout topicContainer;
    private FrameLayout attachmentContainer;

    private View graphAttachmentView;
    private ImageView graphThumbnailView;
    private SpannableTextView graphTitleView;

    private GridView attachmentGrid;

    private MessageReply replyView;
    private TextView createdAtText;
    private ImageView commentButton;

    private LinearLayout moreReplyContainer;
    private TextView moreReplyText;
    private ProgressBar replyLoadingBar;

    /**
     * Marks a highlighted item; bind() shows either this view or messageDividerView, never both.
     */
    private View newsMarkView = null;
    private View messageDividerView = null;

    //删除按钮
    private TextView deleteText;

    /**
     * Row that lists who disliked the message, filled the same way as the like row.
     */
    private final LinearLayout dislikeContainer;

    private final SpannableTextView dislikeText;
    /**
     * A fresh popup is built on every comment-button tap and kept here; nothing else in this class
     * reads it.
     */
    private CircleQuickCommentPopup commentPopupWindow = null;

    private MXVariableTextView likeImageText;

    /**
     * Receives removal, data-change and reply callbacks; it is also passed on to the reply view,
     * the attachment adapter and the popup's click handler.
     */
    private MessageActionListener listener;
    private LinearLayout replyContainer;
    private LinearLayout likeContainer;
    private View likeDivider;
    private View dislikeDivider;
    private LinearLayout likeAndReplyContainer;
    /**
     * The message from the last bind(); the click listeners read it at tap time rather than
     * capturing it per bind.
     */
    private MessagePO messagePO;
    private SpannableTextView likeText;

    /**
     * -999 marks "not yet read"; the constructor overwrites it, and bind() refreshes it so like,
     * dislike and delete checks use the current identity.
     */
    private int currentUserId = -999;
    /**
     * Thread whose replies are paged by the "more replies" click; set only when the message has
     * replies.
     */
    private int threadId = -999;
    /**
     * Id of the oldest loaded reply, passed to loadMoreReplies as the paging point; -1 means no
     * reply is loaded.
     */
    private int firstReplyId = -1;
    /**
     * Blocks a second "more replies" request while one is in flight.
     */
    private boolean loadingMoreReplies = false;

    /**
     * Replaced by a new adapter each time grid attachments are bound.
     */
    private CircleAttachAdapter attachmentAdapter = null;

    /**
     * The constructor expects a current user with a non-null identity, since it dereferences both
     * without checks. The context is later cast to Activity when a topic is opened.
     */
    public CircleMessageViewHolder(Context context, MessageActionListener listener){
        this.context = context;
        currentUserId = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        this.listener = listener;

        // Inflated with no parent, so the holder owns a detached view that the caller must add to
        // a container.
        itemView = LayoutInflater.from(context).inflate(R.layout.mx_message_type_item, null);
        contentLayout = (RelativeLayout) itemView.findViewById(R.id.mx_message_content);
        errorLayout = (RelativeLayout) itemView.findViewById(R.id.mx_message_erroring);
        errorText = (TextView) itemView.findViewById(R.id.mx_message_error_text);
        this.attachmentLayout = (RelativeLayout) itemView.findViewById(R.id.attachment);

        this.avatarView = (MXAvatarOrnamentImageView) itemView.findViewById(R.id.iv_avatarOrnament);
        this.nameText = (SpannableTextView) itemView.findViewById(R.id.name);

        this.groupLayout = (LinearLayout) itemView.findViewById(R.id.group_layout);
        this.groupNameText = (TextView)itemView.findViewById(R.id.group_name);

        this.topicContainer = (FlowLayout)itemView.findViewById(R.id.topic_container);
        this.attachmentContainer = (FrameLayout) itemView.findViewById(R.id.attachContainer);

        // The link preview has its own avatar and name children, so they are looked up inside this
        // subtree; a lookup of R.id.name on itemView would return the sender name view instead.
        this.graphAttachmentView = itemView.findViewById(R.id.graph_attachment);
        this.graphThumbnailView = (ImageView)graphAttachmentView.findViewById(R.id.avatar);
        this.graphTitleView = (SpannableTextView)graphAttachmentView.findViewById(R.id.name);

        this.attachmentGrid = (GridView) itemView.findViewById(R.id.attachement_file);
        this.replyView = (MessageReply) itemView.findViewById(R.id.message_reply);

        this.createdAtText = (TextView)itemView.findViewById(R.id.created_at);
        this.commentButton = (ImageView)itemView.findViewById(R.id.comment_btn);
        this.moreReplyContainer = (LinearLayout)itemView.findViewById(R.id.more_reply_container);
        this.moreReplyText = (TextView)itemView.findViewById(R.id.more_reply);
        this.replyLoadingBar = (ProgressBar)itemView.findViewById(R.id.reply_loading_pb);

        this.deleteText = (TextView) itemView.findViewById(R.id.mx_id_circel_delete);

        this.likeAndReplyContainer = (LinearLayout) itemView.findViewById(R.id.message_like_and_reply_container);
        this.likeText = (SpannableTextView) itemView.findViewById(R.id.like_text);
        this.likeImageText = (MXVariableTextView) itemView.findViewById(R.id.like_image_textview);
        this.replyContainer = (LinearLayout) itemView.findViewById(R.id.message_reply_container);
        this.likeContainer = (LinearLayout) itemView.findViewById(R.id.message_like_container);
        this.likeDivider = itemView.findViewById(R.id.circle_like_comment_divider);
        this.dislikeDivider = itemView.findViewById(R.id.circle_dislike_comment_divider);
        this.dislikeContainer = (LinearLayout) itemView.findViewById(R.id.stinky_egg_layout);
        this.dislikeText = (SpannableTextView) itemView.findViewById(R.id.stinky_egg_text);

        // Avatar and comment button share one listener that branches on the view id; the "more
        // replies" text is attached to it later in bind().
        avatarView.setOnClickListener(onClickListener);
        commentButton.setOnClickListener(onClickListener);

        //设置删除按钮点击事件
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the message bound at tap time, not the one bound when this listener was
                // created.
                listener.messageRemoved(messagePO);
            }
        });

        newsMarkView = itemView.findViewById(R.id.news_mark);
        messageDividerView = itemView.findViewById(R.id.message_divider);
    }

    /**
     * Returns extra horizontal pixels used to shift the comment popup when the user's font size
     * differs from the medium base. It returns 0 when there is no current user or when the chosen
     * height equals the base.
     */
    protected int getFontSizeOffset() {
        int fontSizeOffset = 0;
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount == null) {
            return fontSizeOffset;
        }
        int fontHeightDelta = 0;
        FontStyle fontSize = MXPreferenceEngine.getInstance(context).getFontSize(userAccount.getAccount_id());
        // Every font style is measured against the medium height, so the Base style gives a ratio
        // of 1 and an offset of 0.
        int heightBase = Constant.Dimensions.heightMedium;
        switch (fontSize) {
            case Base:
                fontHeightDelta = Constant.Dimensions.heightMedium;
                break;
            case Small:
                fontHeightDelta = Constant.Dimensions.heightSmall;
                break;
            case Larger:
                fontHeightDelta = Constant.Dimensions.heightLarge;
                break;
            // The Big, BigX and Largest styles take their values from the width constants, not the
            // height constants.
            case Big:
                fontHeightDelta = Constant.Dimensions.widthMedium;
                break;
            case BigX:
                fontHeightDelta = Constant.Dimensions.widthLarge;
                break;
            case Largest:
                fontHeightDelta = Constant.Dimensions.widthSmall;
                break;
            default:
                fontHeightDelta = Constant.Dimensions.heightMedium;
                break;
        }
        // The offset is text size × (delta / base − 1) × 7, truncated to int. For example, with a
        // 14px text size and a delta 1.2 times the base, the result is 14 × 0.2 × 7 = 19.6, which
        // becomes 19. A smaller font gives a negative offset.
        fontSizeOffset =
                (int) ((int) context.getResources().getDimension(R.dimen.mx_circle_item_reply_popup_text_size) * (fontHeightDelta
                        / (float) heightBase - 1) * 7);
        return fontSizeOffset;

    }

    /**
     * Fills every section from the message. It returns early, leaving the views untouched, when
     * there is no user or identity, when the message or its item is null, or when the delete view
     * is missing. The message is stored before the null check, so a null message still replaces
     * the field. getThreadVO() and its stats are dereferenced without checks, so they must be
     * present.
     */
    public void bind(MessagePO messagePO) {
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount == null){
            return ;
        }
        if (userAccount.getCurrentIdentity() == null) {
            return;
        }
        currentUserId = userAccount.getCurrentIdentity().getId();
        this.messagePO = messagePO;
        if (messagePO == null || messagePO.getMessageItemPO() == null) {
            return;
        }
        if(deleteText == null){
            return ;
        }
        //仅显示自己的信息的删除按钮
        if(currentUserId == messagePO.getMessageItemPO().getSender_id()){
            deleteText.setVisibility(View.VISIBLE);
            // If the group is not in the group cache, the delete button stays visible for the
            // sender.
            if(messagePO.getGroupPO() != null){
                GroupPO group = CacheManager.getInstance().getGroupMap().get(String.valueOf(messagePO.getGroupPO().getId()));
                if (group != null) {
                    // In a group limited to chosen posters, the sender's own delete button is
                    // hidden but still takes up space (INVISIBLE) unless their id, compared as a
                    // decimal string, is in the allowed list.
                    if(group.isLimit_post_reply()) {
                        String currentUserIdText = Integer.toString(currentUserId);
                        List<String> list = group.getCan_post_user_ids();
                        if (list.contains(currentUserIdText)) {
                            deleteText.setVisibility(View.VISIBLE);
                        } else {
                            deleteText.setVisibility(View.INVISIBLE);
                        }
                    }else {
                        deleteText.setVisibility(View.VISIBLE);
                    }
                }
            }
        }else{
            deleteText.setVisibility(View.GONE);
        }
        final MessageItemPO item = messagePO.getMessageItemPO();

        // A message without a liked_by attribute shows no like row.
        MessageAttributePO like_by = item.getLiked_by();
        List<String> likedByIds = like_by != null ? like_by.getIds() : null;
        int like_total_count = likedByIds != null ? likedByIds.size() : 0;
        // The like row is built as an HTML string of links that SpannableTextView renders. Each
        // name links to "#users/<id>", separators link to "#event/nothing", and the overflow tip
        // links to "#event/view_more".
        StringBuffer like_text = new StringBuffer();
        boolean show_all_like_person = MXKit.getInstance().getKitConfiguration().isCircleShowAllLikePerson();
        if (likedByIds != null && likedByIds.size() > 0) {
            for (int i = 0; i < likedByIds.size(); i++) {
                // Unless the configuration allows all names, at most ten likers (indexes 0 to 9)
                // are listed. When an eleventh exists, the "more" link is added and the loop
                // stops, so with 25 likers the row shows 10 names plus the tip.
                if (i > 9 && !show_all_like_person) {
                    like_text.append("<a href='#event/view_more'><strong>&nbsp;");
                    like_text.append(context.getString(R.string.mx_circle_like_more_tip));
                    like_text.append(">></strong></a>");
                    break;
                }
                CachePerson person = PersonCacheManager.getInstance().findPersonById(context, likedByIds.get(i));
                // Ids missing from the person cache are skipped silently, so fewer names than ids
                // can be shown.
                if (person != null) {
                    if (i > 0) {
                        like_text.append("<a href=\"#event/nothing\">");
                        like_text.append(", ");
                        like_text.append("</a>");
                    }
                    like_text.append("<a href=\"").append("#users/").append(person.getPersonID()).append("\">");
                    // Names are HTML-escaped because they are placed inside markup; String.valueOf
                    // turns a null name into "null".
                    like_text.append(TextUtils.htmlEncode(String.valueOf(person.getName())));
                    like_text.append("</a>");
                }
            }
            likeText.setText(like_text.toString());
            // A click anywhere in the text opens the full list for this attribute, separate from
            // the per-name links.
            likeText.setOnClickListener(new ConcernedPeopleClickListener(like_by));
            likeContainer.setVisibility(View.VISIBLE);
        } else {
            likeContainer.setVisibility(View.GONE);
        }
        MessageAttributePO disLikeBy = item.getDis_liked_by();
        StringBuffer dislike_text = new StringBuffer();
        if(disLikeBy != null){
            List<String> dislikedByIds = disLikeBy.getIds();
            int dislike_total_count = dislikedByIds != null ? dislikedByIds.size() : 0;
            boolean show_all_dislike_person = MXKit.getInstance().getKitConfiguration().isCircleShowAllDisLikePerson();
            if (dislikedByIds != null && dislikedByIds.size() > 0) {
                for (int i = 0; i < dislikedByIds.size(); i++) {
                    // Same ten-name limit as the like row, but governed by its own configuration
                    // flag and without the bold tags.
                    if (i > 9 && !show_all_dislike_person) {
                        dislike_text.append("<a href='#event/view_more'>&nbsp;");
                        dislike_text.append(context.getString(R.string.mx_circle_like_more_tip));
                        dislike_text.append(">></a>");
                        break;
                    }
                    CachePerson person = PersonCacheManager.getInstance().findPersonById(context, dislikedByIds.get(i));
                    if (person != null) {
                        if (i > 0) {
                            dislike_text.append("<a href=\"#event/nothing\">");
                            dislike_text.append(", ");
                            dislike_text.append("</a>");
                        }
                        dislike_text.append("<a href=\"").append("#users/").append(person.getPersonID()).append("\">");
                        dislike_text.append(TextUtils.htmlEncode(String.valueOf(person.getName())));
                        dislike_text.append("</a>");
                    }
                }
                dislikeText.setText(dislike_text.toString());
                dislikeText.setOnClickListener(new ConcernedPeopleClickListener(disLikeBy));
                dislikeContainer.setVisibility(View.VISIBLE);
            } else {
                dislikeContainer.setVisibility(View.GONE);
            }
        }else{
            dislikeContainer.setVisibility(View.GONE);
        }

        boolean isFlowerShowUi = ResourceUtils.getBooleanByNameOrDefault(context,
                "circle_display_flower_egg", false);
        // The flower resource flag picks the like icon. With it off, the dislike row is forced
        // hidden whatever the dislike list holds.
        if (isFlowerShowUi) {
            likeImageText.setCompoundDrawablesWithIntrinsicBounds(
                    context.getResources().getDrawable(R.drawable.send_flowers), null, null, null);
        } else {
            likeImageText.setCompoundDrawablesWithIntrinsicBounds(
                    context.getResources().getDrawable(R.drawable.mx_icon_like), null,
                    null, null);
            dislikeContainer.setVisibility(View.GONE);
        }
        // Bind the sender's name and avatar when the sender is in the cache
        CachePerson person = PersonCacheManager.getInstance().getPersonById(context, messagePO.getMessageItemPO().getSender_id());
        // When the sender is not in the person cache, the name and avatar keep whatever an earlier
        // bind put there.
        if (person != null) {
            StringBuffer sender_name_text = new StringBuffer();
            sender_name_text.append("<a href=\"").append("#users/").append(person.getPersonID()).append("\">");
            String sender_name = person.getName();
            sender_name_text.append(TextUtils.htmlEncode(String.valueOf(sender_name)));
            sender_name_text.append("</a>");

            nameText.setText(sender_name_text.toString());
            // The sender's name is appended to the avatar URL as a "name" query parameter.
            avatarView.init(person.getAvatar_url() + "?name=" + person.getName(),
                    person.getOrnament_url());
        }

        // The group name is taken from the cached group when there is one, otherwise from the
        // message's own group copy.
        if (messagePO.getGroupPO() != null) {
            GroupPO groupPO = CacheManager.getInstance().getGroupMap().get(String.valueOf(messagePO.getGroupPO().getId()));
            if (groupPO != null) {
                groupNameText.setText(groupPO.getName());
            } else {
                groupNameText.setText(messagePO.getGroupPO().getName());
            }
        }

        // The group row shows only if the group asks for its name, the single-circle resource flag
        // is off and shouldHideGroupName() is false. Without a group, its visibility is left as it
        // was.
        if (messagePO.getGroupPO() != null) {
            if (messagePO.getGroupPO().isShowGroupName() && !ResourceUtils.getBooleanByNameOrDefault(
                    context, "mx_show_single_circle", false)) {
                if (!shouldHideGroupName()) {
                    groupLayout.setVisibility(View.VISIBLE);
                } else {
                    groupLayout.setVisibility(View.GONE);
                }
            } else {
                groupLayout.setVisibility(View.GONE);
            }
        }

        List<TopicAttachmentPO> topics = messagePO.getThreadVO().getTopics();
        // Topic chips are rebuilt on every bind; clearing first stops chips from an earlier
        // message from staying.
        topicContainer.removeAllViews();
        if (topics != null && !topics.isEmpty()) {
            for (int i = 0; i < topics.size(); i++) {
                int topicSpacing = context.getResources().getDimensionPixelSize(R.dimen.mx_topic_horizontal_space);
                // Each chip gets the configured horizontal spacing and a vertical spacing of 5,
                // and wraps its content.
                ViewGroup.LayoutParams topicParams = new FlowLayout.FlowLayoutParams(topicSpacing, 5);
                topicParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                topicParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                View topicItem = View.inflate(context, R.layout.mx_message_topic_item, null);
                TextView topicText = (TextView) topicItem.findViewById(R.id.topic_btn);
                final TopicAttachmentPO topic = topics.get(i);
                topicText.setText(topic.getName());
                topicText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context , TopicsDetailActivity.class);
                        intent.putExtra("topic_id",topic.getId());
                        intent.putExtra("topic_name",topic.getName());
                        // CLEAR_TOP reuses an existing topic screen in the task instead of
                        // stacking another on top of it; the Activity cast requires the holder's
                        // context to be an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ((Activity)context).startActivity(intent);
                    }
                });
                topicContainer.addView(topicItem,i,topicParams);
            }
            topicContainer.setVisibility(View.VISIBLE);
        } else{
            topicContainer.setVisibility(View.GONE);
        }

        final GraphAttachmentPO graphAttachmentPO = messagePO.getMessageItemPO().getGraphVO();
        if (graphAttachmentPO != null) {
            graphAttachmentView.setVisibility(View.VISIBLE);

            String title = graphAttachmentPO.getTitle();
            String thumbnail = graphAttachmentPO.getThumbnail_url();
            final String url = graphAttachmentPO.getUrl();
            String app_url = graphAttachmentPO.getApp_url();
            String desc = graphAttachmentPO.getDescription();
            String sourceId = graphAttachmentPO.getSource_id();
            String sourceType = graphAttachmentPO.getSource_type();

            // Copies the preview fields into a ShareLink, which is handed to the share-link plugin
            // and the web screen.
            final ShareLink shareLink = new ShareLink();
            shareLink.setTitle(title);
            shareLink.setThumbnail(thumbnail);
            shareLink.setUrl(url);
            shareLink.setAppUrl(app_url);
            shareLink.setDesc(desc);
            shareLink.setSource_id(sourceId);
            shareLink.setSource_type(sourceType);
            // An empty or null thumbnail hides the image instead of loading a blank URL.
            if (thumbnail != null && !"".equals(thumbnail)) {
                KitCommonUtils.displayLinkThumbnail(PathUtils.getAbsoluteUrl(thumbnail), graphThumbnailView);
                graphThumbnailView.setVisibility(View.VISIBLE);
            } else {
                graphThumbnailView.setVisibility(View.GONE);
            }

            graphTitleView.setText(title);

            // A preview with an app URL is opened by trying, in order, the registered plugin
            // listener, then an in-app launch, then the web page. Only when all of these fail and
            // there is no web URL does the preview become unclickable.
            if (app_url != null && !"".equals(app_url)) {
                View.OnClickListener clickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        boolean isHandled = false;
                        MXDataPlugin.MXShareLinkListener shareLinkListener = MXDataPlugin.getInstance().getMXShareLinkListener();
                        if (shareLinkListener != null) {
                            isHandled = shareLinkListener.onLinkClicked(context, shareLink);
                        }

                        if (!isHandled) {
                            NativeOperation nativeOperation = new NativeOperation();
                            nativeOperation.construct(shareLink.getAppUrl());
                            // Tags the launch with the message's group id and scenario 1008 so the
                            // launched app or page receives that context.
                            nativeOperation.getExtParamMap().put("group_id", String.valueOf(item.getGroup_id()));
                            nativeOperation.setScenarioId(1008);
                            boolean isAppLaunched = UrlAppLaunchHelper.getInstance().launchAnyUrl(context,
                                    nativeOperation, shareLink.getAppUrl() , shareLink.getUrl() , true);
                            if (!isAppLaunched) {
                                if (shareLink.getUrl() != null && !"".equals(shareLink.getUrl())) {
                                    Intent _blankIntent = new Intent(context, MXWebActivity.class);
                                    _blankIntent.putExtra("MXKIT_WEB_LAUNCH_URL", shareLink.getUrl());
                                    _blankIntent.putExtra("MXKIT_WEB_SHARE_GRAPH", shareLink);
                                    _blankIntent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", nativeOperation.getExtParamForUrl());
                                    context.startActivity(_blankIntent);
                                } else {
                                    graphAttachmentView.setClickable(false);
                                }
                            }
                        }

                    }
                };

                graphAttachmentView.setClickable(true);
                graphAttachmentView.setOnClickListener(clickListener);
                graphTitleView.setOnClickListener(clickListener);
            } else if (url != null && !"".equals(url)) {
                View.OnClickListener clickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent _blankIntent = new Intent(context, MXWebActivity.class);
                        _blankIntent.putExtra("MXKIT_WEB_LAUNCH_URL", shareLink.getUrl());
                        _blankIntent.putExtra("MXKIT_WEB_SHARE_GRAPH", shareLink);
                        _blankIntent.putExtra("mxkit_event_scenario_id", 1008);

                        if (!KitCommonUtils.isInWebParamWhiteList(context, url)) {
                            _blankIntent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS",
                                    "group_id=" + String.valueOf(item.getGroup_id()));
                        }
                        context.startActivity(_blankIntent);

                    }
                };

                graphAttachmentView.setClickable(true);
                graphAttachmentView.setOnClickListener(clickListener);
                graphTitleView.setOnClickListener(clickListener);
            } else {
                // A preview with neither URL is shown but cannot be tapped.
                graphAttachmentView.setClickable(false);
            }
        } else {
            // The title is cleared so a hidden preview keeps no text from an earlier message.
            graphTitleView.setText("");
            graphAttachmentView.setVisibility(View.GONE);
        }

        ArrayList<WBNormalMessageAttachmentPO> attachments = item.getAttachments();
        if (attachments != null && !attachments.isEmpty()) {
            bindAttachments(attachments);
            attachmentContainer.setVisibility(View.VISIBLE);
        } else {
            attachmentContainer.setVisibility(View.GONE);
        }

        // Reply handling uses the thread's update count; a result of 0 or below hides the reply
        // section and resets the paging point.
        List replies = messagePO.getReplyList();
        // One is subtracted from the thread's update count. For example, 5 updates give 4 replies,
        // and if 2 are loaded the "more" text reports 2.
        int totalReplies = messagePO.getThreadVO().getStats().getUpdates() - 1;
        if (totalReplies <= 0) {
            this.replyContainer.setVisibility(View.GONE);
            firstReplyId = -1;
            this.moreReplyContainer.setVisibility(View.GONE);
            likeAndReplyContainer.setVisibility(View.GONE);
            // With no replies, the combined like/reply block stays visible only if the like or
            // dislike row is showing.
            if (likeContainer.getVisibility() == View.VISIBLE || dislikeContainer.getVisibility() == View.VISIBLE) {
                likeAndReplyContainer.setVisibility(View.VISIBLE);
            }
        } else {
            this.replyContainer.setVisibility(View.VISIBLE);
            likeAndReplyContainer.setVisibility(View.VISIBLE);
            threadId = item.getThread_id();
            if (replies != null && !replies.isEmpty()) {
                // The first reply in the list marks where the next page of older replies starts.
                firstReplyId = messagePO.getReplyList().get(0).getMessageItemPO().getId();
            } else {
                firstReplyId = -1;
            }
            replyView.showReplies(messagePO, shouldHideGroupName(), replies, listener);

            int replyListSize = replies != null && !replies.isEmpty() ? replies.size() : 0;
            // The "more replies" link is shown only when the resource flag is on; if the flag is
            // off, the container keeps its previous visibility.
            if (totalReplies > replyListSize) {
                if (ResourceUtils.getBooleanByNameOrDefault(context,
                        "mx_disable_circle_show_all_reply", false)) {
                    moreReplyContainer.setVisibility(View.VISIBLE);
                    moreReplyText
                            .setText(String.format(
                                    context.getString(R.string.mx_view_more_reply),
                                    totalReplies - replyListSize));
                    moreReplyText.setOnClickListener(onClickListener);
                }
            } else {
                moreReplyContainer.setVisibility(View.GONE);
            }
        }
        // Dividers are set only for the listed combinations of visible rows. Any other
        // combination, such as all three hidden, leaves both dividers as they were from the
        // previous bind.
        int dislikeVisible = dislikeContainer.getVisibility();
        int likeVisible = likeContainer.getVisibility();
        int replyVisible = replyContainer.getVisibility();
        if (likeVisible == View.VISIBLE && dislikeVisible == View.VISIBLE && replyVisible == View.VISIBLE) {
            likeDivider.setVisibility(View.VISIBLE);
            dislikeDivider.setVisibility(View.VISIBLE);
        } else if (likeVisible == View.VISIBLE && dislikeVisible == View.VISIBLE && replyVisible == View.GONE) {
            likeDivider.setVisibility(View.VISIBLE);
            dislikeDivider.setVisibility(View.GONE);
        } else if (likeVisible == View.VISIBLE && dislikeVisible == View.GONE && replyVisible == View.VISIBLE) {
            likeDivider.setVisibility(View.VISIBLE);
        } else if (likeVisible == View.VISIBLE && dislikeVisible == View.GONE && replyVisible == View.GONE) {
            likeDivider.setVisibility(View.GONE);
        } else if (likeVisible == View.GONE && dislikeVisible == View.VISIBLE && replyVisible == View.VISIBLE) {
            dislikeDivider.setVisibility(View.VISIBLE);
        } else if (likeVisible == View.GONE && dislikeVisible == View.VISIBLE && replyVisible == View.GONE){
            dislikeDivider.setVisibility(View.GONE);
        }
        String timeStr = item.getCreated_at();
        // The server timestamp is parsed into milliseconds and shown as a relative time, for
        // example "5 minutes ago".
        long time = DateUtils.parseLocalizedDateTime(context, timeStr);
        String lastTime = DateUtils.formatRelativeTimeMillis(context, time);

        createdAtText.setText(lastTime);
        commentButton.setVisibility(View.VISIBLE);

        // Clears the loading guard so the newly bound message can request more replies; a
        // successful load does not clear it by itself.
        loadingMoreReplies = false;
        if (messagePO.isNewsMarkItem()) {
            newsMarkView.setVisibility(View.VISIBLE);
            messageDividerView.setVisibility(View.GONE);
        } else {
            newsMarkView.setVisibility(View.GONE);
            messageDividerView.setVisibility(View.VISIBLE);
        }
        // The comment button was made visible above and is hidden (INVISIBLE) only when the cached
        // group limits both posting and replying and the current user id is not in the allowed
        // list.
        if (messagePO.getGroupPO() != null) {
            GroupPO groupPO = CacheManager.getInstance().getGroupMap().get(String.valueOf(messagePO.getGroupPO().getId()));
            if (groupPO != null) {
                if (groupPO.isLimit_post()) {
                    if (groupPO.isLimit_post_reply()) {
                        String currentUserIdText = Integer.toString(CacheManager.getInstance().getCurrentUser()
                                .getCurrentIdentity().getId());
                        List<String> list = groupPO.getCan_post_user_ids();
                        if (list.contains(currentUserIdText))
                            commentButton.setVisibility(View.VISIBLE);
                        else
                            commentButton.setVisibility(View.INVISIBLE);

                    } else
                        commentButton.setVisibility(View.VISIBLE);

                } else {
                    commentButton.setVisibility(View.VISIBLE);
                }
            }
        }

        // Runs last so that a failed message replaces all the content filled in above.
        updateErrorState(messagePO);
    }

    /**
     * State 1 swaps the whole content for the error text; any other state shows the content.
     */
    private void updateErrorState(MessagePO messagePO) {
        if(messagePO.getMessageItemPO().getState() == 1){
            contentLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText(context.getResources().getString(R.string.mx_work_circle_comment_error_text));
        }else{
            contentLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only one image or video whose display size can be computed is shown as a single large image;
     * a null size, another file type or several files fall back to the grid.
     */
    private void bindAttachments(List<WBNormalMessageAttachmentPO> attachments) {
        if(attachments.size() == 1){
            final WBNormalMessageAttachmentPO attachment = attachments.get(0);
            FileType type = attachment.getFileType();
            if(type == FileType.IMAGE || type == FileType.VIDEO){
                int[] sizes = ImageLayoutUtils.computeDisplaySize(context, attachment);
                if(sizes != null){
                    bindSingleImage(attachment, sizes);
                }else{
                    bindGridAttachments(attachments);
                }
            }else {
                bindGridAttachments(attachments);
            }
        }else{
            bindGridAttachments(attachments);
        }
    }

    /**
     * Children 1 and 2 of the attachment container are the single-image view and its overlay used
     * by bindSingleImage; the grid hides them so the two layouts never show together.
     */
    private void bindGridAttachments(List<WBNormalMessageAttachmentPO> attachments) {
        attachmentGrid.setVisibility(View.VISIBLE);
        attachmentContainer.getChildAt(1).setVisibility(View.GONE);
        attachmentContainer.getChildAt(2).setVisibility(View.GONE);

        ImageLayoutUtils.addPlaceholders(attachments, false);

        // A new adapter per bind makes sure the grid never holds attachments from an earlier
        // message.
        attachmentAdapter = new CircleAttachAdapter(context);
        attachmentAdapter.setListener(listener);
        attachmentGrid.setAdapter(attachmentAdapter);
        attachmentAdapter.setAttachments(attachments);
        attachmentAdapter.notifyDataSetChanged();
    }

    /**
     * sizes holds width then height in pixels. The image view is resized to them and Glide is told
     * to load at that same size, so the bitmap matches the view.
     */
    private void bindSingleImage(final WBNormalMessageAttachmentPO attachment, int[] sizes) {
        attachmentGrid.setVisibility(View.GONE);

        ImageView image = (ImageView) attachmentContainer.getChildAt(1);
        image.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = image.getLayoutParams();
        params.width = sizes[0];
        params.height = sizes[1];
        image.setLayoutParams(params);

        // Child 2 is shown only for videos, as an overlay on the thumbnail.
        attachmentContainer.getChildAt(2).setVisibility(attachment.getFileType() == FileType.VIDEO ? View.VISIBLE : View.GONE);

        // A light grey color fills the view until the thumbnail arrives.
        RequestOptions options = new RequestOptions().override(sizes[0], sizes[1]).placeholder(new ColorDrawable(Color.parseColor("#EFEFEF")));
        Glide.with(image.getContext()).load(PathUtils.getAbsoluteUrl(attachment.getThumbnail_url())).apply(options).into(image);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageLayoutUtils.openAttachment(v, attachment);
            }
        });
    }

    /**
     * Shared handler for the avatar, the comment button and the "more replies" text; it branches
     * on the tapped view's id and reads the message from the field at tap time.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_avatarOrnament) {
                KitCommonUtils.openContactDetailDefault(context, messagePO
                        .getMessageItemPO().getSender_id());
            } else if (id == R.id.more_reply) {
                // A second tap while a request is running is ignored.
                if (loadingMoreReplies) {
                    return;
                } else {
                    loadingMoreReplies = true;
                    replyLoadingBar.setVisibility(View.VISIBLE);
                }

                boolean disable_all_reply = ResourceUtils.getBooleanByNameOrDefault(context,
                        "mx_disable_circle_show_all_reply", false);

                // Kept in a final local so the callback adds the replies to the message that was
                // bound when the user tapped, even if the holder has since been rebound.
                final MessagePO requestMessage = messagePO;
                VoteService voteService = new VoteService();
                voteService.loadMoreReplies(threadId, firstReplyId, disable_all_reply,
                        new ServiceCallback(context) {

                            @Override
                            public void failure(MXError error) {
                                replyLoadingBar.setVisibility(View.GONE);
                                loadingMoreReplies = false;
                                // On failure the spinner and guard are reset so the user can
                                // retry, and the base callback does its own error handling.
                                super.failure(error);

                            }

                            @Override
                            public void success(Object result) {
                                replyLoadingBar.setVisibility(View.GONE);
                                int index = 0;

                                // Each returned reply is inserted at the front with a rising
                                // index, which keeps the returned order. For example, existing [C,
                                // D] plus returned [A, B] gives [A, B, C, D].
                                ArrayList<MessagePO> messageMetas = (ArrayList<MessagePO>) result;
                                for (MessagePO reply : messageMetas) {
                                    requestMessage.getReplyList().add(index++, reply);
                                }
                                // The holder does not redraw itself; the listener is told the
                                // message changed.
                                listener.messageDataChange(requestMessage);
                            }
                        });
            } else if (id == R.id.comment_btn) {
                View popupView = LayoutInflater.from(context).inflate(R.layout.mx_circle_comment_popupwindow, null);
                commentPopupWindow = new CircleQuickCommentPopup(popupView, shouldHideGroupName(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        new MessageClickListener(context, shouldHideGroupName(), messagePO, listener));
                commentPopupWindow.setOutsideTouchable(true);
                commentPopupWindow.setTouchable(true);
                commentPopupWindow.setFocusable(true);
                // The popup's like and egg toggles start from whether the current user's id, as a
                // string, appears in the liked-by or disliked-by id list.
                boolean isLiked = messagePO.getMessageItemPO().getLiked_by() != null
                        && messagePO.getMessageItemPO().getLiked_by().getIds() != null
                        && messagePO.getMessageItemPO().getLiked_by().getIds()
                        .contains(String.valueOf(currentUserId));
                commentPopupWindow.setLiked(isLiked);
                boolean isEggEnabled =
                        messagePO.getMessageItemPO().getDis_liked_by() != null
                                && messagePO.getMessageItemPO().getDis_liked_by().getIds() != null
                                && messagePO.getMessageItemPO()
                                .getDis_liked_by().getIds().contains(String.valueOf(currentUserId));
                commentPopupWindow.setEggEnabled(isEggEnabled);
                commentPopupWindow.setShareEnabled(messagePO.getMessageItemPO().isForwardable());
                commentPopupWindow.refreshItems();

                // Measured with UNSPECIFIED specs to get the popup's natural size before it is
                // shown, because the offsets below need it.
                popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                int height = popupView.getMeasuredHeight();

                int width = popupView.getMeasuredWidth();

                int fontSizeOffset = getFontSizeOffset();
                // A negative x shifts the popup left by its own width, plus padding and the font
                // offset, so it opens to the left of the button.
                int x_offset = -(width + (int) context.getResources().getDimension(R.dimen.mx_reply_popupwindow_padding)) - fontSizeOffset;
                int y_offset = 0;
                // showAsDropDown places the popup below the button, so y pulls it back up. For
                // example, a 60px popup on a 40px button gives y = −60 + 10 = −50, which centers
                // the popup on the button. A popup no taller than the button is raised by half the
                // button height.
                if (height > v.getHeight()) {
                    y_offset = -height + (height - v.getHeight()) / 2;
                } else {
                    y_offset = -v.getHeight() / 2;
                }

                // In a picture-in-picture overlay window the popup's width is set explicitly from
                // the popup's own computation.
                if (WindowUtils.isPipWindowOverlay(context)) {
                    commentPopupWindow.setWidth(commentPopupWindow.getPopupWidth(context));
                }
                commentPopupWindow.showAsDropDown(v, x_offset, y_offset);
                commentPopupWindow.update();
            }

        }

    };

    /**
     * Returns false here. The value is passed to the reply view and the comment popup, and it also
     * decides whether the group row can show; a subclass can override it.
     */
    public boolean shouldHideGroupName() {
        return false;
    }
}
