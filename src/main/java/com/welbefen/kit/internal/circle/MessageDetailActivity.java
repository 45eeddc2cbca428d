/*
 * Shows the detail screen for one circle message. The message and launch flags come from the
 * intent, a fresh copy is fetched by thread id, and sender, group, topics, link card, file
 * attachments, likes, dislikes and replies are rendered while a plugin chosen by message type
 * draws the body. Each action (like, reply, share, delete, loading more replies) changes the
 * shared `message` field and then calls bindMessage followed by refreshPlugin. On leaving,
 * finishWithResult returns the last operation, the current message and any shared messages to the
 * caller.
 */
package com.welbefen.kit.internal.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXDataPlugin;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.circle.plugin.ActionPlugin;
import com.welbefen.kit.internal.circle.plugin.AnnouncePlugin;
import com.welbefen.kit.internal.circle.plugin.PluginPoll;
import com.welbefen.kit.internal.circle.plugin.TaskPlugin;
import com.welbefen.kit.internal.circle.plugin.TextPlugin;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.circle.GraphAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.MessageAttributePO;
import com.welbefen.kit.internal.common.bean.circle.MessageItemPO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.TopicAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBThreadStatusPO;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.FlowLayout;
import com.welbefen.kit.internal.common.view.MessageReply;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.common.view.CircleQuickCommentPopup;
import com.welbefen.kit.internal.common.view.dialog.DeleteBottomDialog;
import com.welbefen.kit.internal.common.view.dialog.MessageOptionBottomDialog;
import com.welbefen.kit.internal.common.view.dialog.ShareBottomDialog;
import com.welbefen.kit.internal.common.view.pop.ChatFileMenuPopup;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.core.service.VoteService;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.circle.CircleManager;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.CacheManager;
import unnamed.PersonCacheManager;
import unnamed.CircleAttachAdapter;
import unnamed.MessageActionListener;

public class MessageDetailActivity extends BaseActivity implements MessageActionListener {

    /**
     * The message being shown. loadMessage and request code 1 replace it; reply adds, reply
     * deletes and plugin callbacks change it in place before a rebind.
     */
    private MessagePO                                            message                  = null;

    /**
     * Set from CacheManager in handleIntent. Its current identity id decides whether delete is
     * offered and whether the user already liked or disliked.
     */
    private UserAccount                                          account                  = null;

    /**
     * Only used to build the cache key for conversation-topic messages.
     */
    private String                                               conversationId;

    /**
     * Shared service for the detail fetch and deletes. Loading more replies creates its own
     * VoteService.
     */
    private VoteService                                          messageService           = null;

    /**
     * Created once in initPlugin and reused afterwards. refreshPlugin dereferences it, so
     * initPlugin must have run before any rebind that calls refreshPlugin.
     */
    private com.welbefen.kit.internal.circle.plugin.MessagePlugin messagePlugin            = null;

    /**
     * Filled from the request code 3 result and passed back to the caller by finishWithResult;
     * null when nothing was shared.
     */
    private List<MessagePO>                                      sharedMessages           = null;

    private TextView                                             titleName                = null;

    private ImageButton                                          leftButton               = null;

    private TextView                                             deleteButton             = null;

    private MXAvatarOrnamentImageView                                 avatarView               = null;

    private SpannableTextView                                    nameText                 = null;

    private View                                                 groupLayout              = null;

    private TextView                                             groupName                = null;

    private TextView                                             createdAtText            = null;

    private RelativeLayout                                       attachmentLayout         = null;

    private GridView                                             attachmentGrid           = null;

    private ImageView                                            commentButton            = null;

    private SpannableTextView                                    likeText                 = null;

    private LinearLayout                                         likeLayout               = null;

    private LinearLayout                                         replyContainer           = null;

    private MessageReply                                         replyView                = null;

    private TextView                                             moreReplyText            = null;

    /**
     * Built again on every tap of the comment button, so it holds the most recently opened
     * quick-comment popup.
     */
    private CircleQuickCommentPopup                              popupWindow              = null;

    private LinearLayout                                         likeAndReplyContainer    = null;

    private TextView                                             likeButton               = null;

    /**
     * Created on the first bind that has attachments, then reused with new data on later binds.
     */
    private CircleAttachAdapter                                  attachmentAdapter        = null;

    /**
     * Id of the first reply in the loaded list, used as the anchor for fetching older replies; -1
     * when no replies are loaded.
     */
    private int                                                  firstReplyId             = -1;

    /**
     * Holds -999 until updateReplies finds at least one reply and copies the message's thread id
     * here for the load-more request.
     */
    private int                                                  threadId                 = -999;

    /**
     * Blocks a second load-more request while one is running. Cleared on failure and at the end of
     * every updateReplies run.
     */
    private boolean                                              loadingMoreReplies       = false;

    private LinearLayout                                         moreReplyContainer;

    private RelativeLayout                                       contentLayout;

    private RelativeLayout                                       errorLayout;

    private TextView                                             errorText;

    private FlowLayout                                           topicContainer;

    private ProgressBar                                          replyLoadingBar;

    private ProgressBar                                          loadingBar               = null;

    private DeleteBottomDialog                                   deleteDialog;

    private ShareBottomDialog                                    shareDialog;

    private SpannableTextView                                    disLikeText;

    private LinearLayout                                         disLikeLayout;

    private View                                                 likeCommentDivider;

    private MessageOptionBottomDialog                            optionDialog;

    private LinearLayout                                         moreContainer;

    private LinearLayout                                         likeContainer;

    private LinearLayout                                         shareContainer;

    private LinearLayout                                         commentContainer;

    private boolean                                              initialized;

    /**
     * Null while nothing has changed. Set to UPDATE after edits or replies and to DELETE after a
     * delete, then passed back as the "operator" extra.
     */
    private MessageOperator                                      lastOperator             = null;

    /**
     * Sends popup item clicks to like, reply, share or more by view id; built once at the end of
     * onCreate.
     */
    private View.OnClickListener                                 popupClickListener;

    /**
     * Passed to loadMessageDetail so the detail request knows the screen was opened from a
     * notification.
     */
    private boolean                                              fromNotification         = false;

    private View                                                 rootView;

    /**
     * Raw "isConversationTopicMessage" extra; can be null if the extra is missing. isTopicMessage
     * turns it into a boolean.
     */
    private String                                               isConversationTopic      = "false";

    private View                                                 graphAttachmentView;

    private ImageView                                            graphAvatar;

    private SpannableTextView                                    graphName;

    private void handleIntent() {
        // The account is read before the intent null check, so it is set even when there is no
        // intent to read.
        account = CacheManager.getInstance().getCurrentUser();
        if (getIntent() == null) return;
        conversationId = getIntent().getStringExtra("conversation_id");
        message = (MessagePO) getIntent().getSerializableExtra("message");
        isConversationTopic = getIntent().getStringExtra("isConversationTopicMessage");
        fromNotification = getIntent().getBooleanExtra("notification", false);
    }

    /**
     * Topic messages are keyed by conversation, others by group. Example: identity 12 and group 34
     * give "12group34"; a topic in conversation "c1" gives "12topicc1" and the group id is
     * ignored.
     */
    private String buildCacheKey(int current_identity_id, int group_id) {
        return isTopicMessage() ? current_identity_id + "topic" + conversationId : current_identity_id + "group" + group_id;
    }

    /**
     * Every exit path (title back button, back key, successful delete) comes through here, so the
     * caller always gets the current message and the shares list. The operator extra is left out
     * when nothing changed.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        if (lastOperator != null) {
            intent.putExtra("operator", lastOperator);
        }
        intent.putExtra("message", message);
        // The field is declared as a List, but it is only ever set from an ArrayList result extra,
        // so the cast to Serializable holds; when nothing was shared the extra is null.
        intent.putExtra("share", (Serializable) sharedMessages);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void initPlugin() {
        if (messagePlugin == null) {
            // Picks a body renderer from the message type. Any other type, third-party messages
            // included, falls back to the same TextPlugin as plain text.
            switch (message.getType()) {
                case MESSAGE_TYPE_TEXT:
                    messagePlugin = new TextPlugin(MessageDetailActivity.this, this, true);
                    break;
                case MESSAGE_TYPE_ACTIVITY:
                    messagePlugin = new ActionPlugin(MessageDetailActivity.this, this);
                    break;
                case MESSAGE_TYPE_POLL:
                    messagePlugin = new PluginPoll(MessageDetailActivity.this, this);
                    break;
                case MESSAGE_TYPE_TASK:
                    messagePlugin = new TaskPlugin(MessageDetailActivity.this, false, this);
                    break;
                case MESSAGE_TYPE_ANNOUCEMENT:
                    messagePlugin = new AnnouncePlugin(MessageDetailActivity.this, this, false);
                    break;
                default:
                    messagePlugin = new TextPlugin(MessageDetailActivity.this, this, true);
                    break;
            }
            // The plugin view is created only once, inside the null check; later calls just rebind
            // data through refreshPlugin.
            messagePlugin.createView(rootView, attachmentLayout);
        }

        refreshPlugin();
    }

    private void updateReplies() {
        final ArrayList<MessagePO> replyList = this.message.getReplyList();
        // The thread's update count is treated as including the original post, so one is
        // subtracted to get the reply count. Example: updates 5 means 4 replies.
        int replies = message.getThreadVO().getStats().getUpdates();
        replies = replies - 1;

        // Only an exact count of zero hides the reply block and resets the load-more anchor.
        if (replies == 0) {

            replyContainer.setVisibility(View.GONE);
            firstReplyId = -1;
            moreReplyContainer.setVisibility(View.GONE);

            likeAndReplyContainer.setVisibility(View.GONE);

            // The shared like/reply container stays visible when the like or dislike row is
            // showing. This reads row visibility, so bindMessage must set those rows before
            // calling here, and it does.
            if ((likeLayout.getVisibility() == View.VISIBLE) || (disLikeLayout.getVisibility() == View.VISIBLE)) {
                likeAndReplyContainer.setVisibility(View.VISIBLE);
            }

        } else {

            replyContainer.setVisibility(View.VISIBLE);
            likeAndReplyContainer.setVisibility(View.VISIBLE);

            // Stored in a field so the load-more click handler below can use it later.
            threadId = message.getMessageItemPO().getThread_id();

            if (replyList != null && !replyList.isEmpty()) {
                // The head of the reply list is the oldest loaded reply. Older pages are inserted
                // in front of it, so the anchor moves back after every load.
                firstReplyId = message.getReplyList().get(0).getMessageItemPO().getId();
            } else {
                firstReplyId = -1;
            }

            replyView.showReplies(message, isTopicMessage(), replyList, MessageDetailActivity.this);

            int listSize = 0;

            if (replyList != null && !replyList.isEmpty()) {
                listSize = replyList.size();
            }

            // A load-more link appears only when the server count exceeds the loaded replies.
            // Example: 4 replies with 2 loaded shows the "view more" text with 2.
            if (replies > listSize) {
                // The link is shown only when this resource flag is true. The click handler reads
                // the same flag again and passes it as the showAll argument.
                boolean displayFlag = ResourceUtils.getBooleanByNameOrDefault(MessageDetailActivity.this, "mx_disable_circle_show_all_reply", false);
                if (displayFlag) {
                    moreReplyContainer.setVisibility(View.VISIBLE);

                    moreReplyText.setText(String.format(getString(R.string.mx_view_more_reply), replies - listSize));

                    moreReplyText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Ignores taps while a request is in flight, so the same page is not
                            // prepended twice.
                            if (loadingMoreReplies) {
                                return;
                            }

                            loadingMoreReplies = true;
                            replyLoadingBar.setVisibility(View.VISIBLE);

                            boolean showAll = ResourceUtils.getBooleanByNameOrDefault(MessageDetailActivity.this,
                                "mx_disable_circle_show_all_reply", false);
                            VoteService service = new VoteService();
                            service.loadMoreReplies(threadId, firstReplyId, showAll,
                                new ServiceCallback(MessageDetailActivity.this) {
                                    @Override
                                    public void failure(MXError error) {
                                        // Failure clears the flag directly. On success the flag is
                                        // cleared by the updateReplies call at the end.
                                        replyLoadingBar.setVisibility(View.GONE);
                                        loadingMoreReplies = false;
                                        super.failure(error);
                                    }

                                    @Override
                                    public void success(Object returnValue) {

                                        replyLoadingBar.setVisibility(View.GONE);

                                        // The result is inserted in order at the front. Example:
                                        // existing [r5, r6] plus result [r3, r4] gives [r3, r4,
                                        // r5, r6].
                                        ArrayList<MessagePO> list = (ArrayList<MessagePO>) returnValue;

                                        int index = 0;

                                        for (MessagePO msg : list) {
                                            message.getReplyList().add(index, msg);
                                            index++;
                                        }

                                        // Re-renders from the enlarged list, which recomputes the
                                        // anchor and the remaining count. When that count reaches
                                        // zero the more container is hidden.
                                        updateReplies();

                                    }
                                });

                        }
                    });
                }
            } else {
                moreReplyContainer.setVisibility(View.GONE);
            }
        }

        // Runs after every render, including renders started from bindMessage, so a rebind never
        // leaves load-more locked.
        loadingMoreReplies = false;
    }

    private void initPopupListener() {
        popupClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewId = v.getId();
                // The popup item views use string resource ids as their view ids, so clicks are
                // matched against R.string constants, while the more item uses a normal R.id.
                if (viewId == R.string.circle_quick_comment_id_like) {
                    KitCommonUtils.toggleLike(MessageDetailActivity.this, message, MessageDetailActivity.this);
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                } else if (viewId == R.string.circle_quick_comment_id_reply) {
                    Intent intent = new Intent(MessageDetailActivity.this, MessageReplyActivity.class);
                    intent.putExtra("replied_to_id", String.valueOf(message.getMessageItemPO().getId()));
                    intent.putExtra("send_group_key", message.getGroupPO());
                    intent.putExtra("isConversationTopic", isConversationTopic);
                    // Request code 2 matches the onActivityResult branch that appends the new
                    // replies and bumps the update count.
                    startActivityForResult(intent, 2);
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                } else if (viewId == R.string.circle_quick_comment_id_share) {
                    messageShare(message);
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                } else if (viewId == R.id.more_container) {
                    if (popupWindow != null) {
                        // The popup is dismissed before the option dialog opens, so the two do not
                        // overlap.
                        popupWindow.dismiss();
                    }
                    messageMoreOption(message);
                }
            }
        };
    }

    /**
     * Renders every message-level view from the `message` field and ends by rendering replies and
     * wiring the comment popup. It can be called again after any change; refreshPlugin must follow
     * it, because this method re-shows buttons that refreshPlugin may hide.
     */
    private void bindMessage() {

        if (message == null) {
            return;
        }

        // Delete is offered only when the sender identity equals the current identity; the
        // listener deletes the field message through messageRemoved.
        if (message.getMessageItemPO().getSender_id() != account.getCurrentIdentity().getId()) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageRemoved(message);
                }
            });
        }

        final MessageItemPO messageItemPO = message.getMessageItemPO();

        ArrayList<WBNormalMessageAttachmentPO> attachs = messageItemPO.getAttachments();

        MessageAttributePO liked_by = message.getMessageItemPO().getLiked_by();

        List<String> likedPersonIds = null;
        if (liked_by != null) {
            likedPersonIds = liked_by.getIds();
        }

        // Names are written as anchor markup for SpannableTextView. Each name links to
        // "#users/<personID>", and each comma separator sits in its own "#event/nothing" anchor.
        StringBuffer likeTextBuilder = new StringBuffer();

        boolean showMore = false;
        boolean showAllLikedUser = MXKit.getInstance().getKitConfiguration().isCircleShowAllLikePerson();
        if (likedPersonIds != null && likedPersonIds.size() > 0) {

            int realCount = 0;

            // Ids with no cached person are skipped and not counted. Unless the config asks for
            // every liker, the loop stops after the 11th name, because the check is realCount >
            // 10. Example: 15 cached likers give 11 names plus the view-more link.
            for (int i = 0; i < likedPersonIds.size(); i++) {
                CachePerson person = PersonCacheManager.getInstance().getCachedPerson(MessageDetailActivity.this, likedPersonIds.get(i));
                if (person != null) {
                    if (realCount > 0) {
                        likeTextBuilder.append("<a href=\"#event/nothing\">");
                        likeTextBuilder.append(", ");
                        likeTextBuilder.append("</a>");
                    }
                    likeTextBuilder.append("<a href=\"#users/" + person.getPersonID() + "\">");
                    likeTextBuilder.append(person.getName());
                    likeTextBuilder.append("</a>");
                    realCount++;
                    if (realCount > 10 && !showAllLikedUser) {
                        showMore = true;
                        break;
                    }
                }
            }

            if (showMore && !showAllLikedUser) {
                likeTextBuilder.append("<a href='#event/view_more'><strong>&nbsp;查看更多&nbsp;>></strong></a>");
            }

            likeText.setText(likeTextBuilder.toString());
            // The click listener gets the full liked_by attribute, not just the names that were
            // rendered.
            likeText.setOnClickListener(new ConcernedPeopleClickListener(liked_by));
            likeLayout.setVisibility(View.VISIBLE);

        } else {
            likeLayout.setVisibility(View.GONE);
        }

        // 赞的人都处理完全后，接下来处理踩。


        MessageAttributePO dis_liked_by = message.getMessageItemPO().getDis_liked_by();
        // Dislikes use a different cap. At exactly 10 rendered names the loop stops and appends
        // the formatted total, which counts every id, including uncached ones. Example: 14 ids
        // with 12 cached give 10 names followed by the count text for 14. The same show-all config
        // turns the cap off.
        List<String> disLikedPersonIds = null;
        int disLikeCount = 0;
        if (dis_liked_by != null) {
            disLikedPersonIds = dis_liked_by.getIds();
            disLikeCount = disLikedPersonIds != null ? disLikedPersonIds.size() : 0;
        }
        StringBuffer dislikeTextBuilder = new StringBuffer();
        if (disLikedPersonIds != null && disLikedPersonIds.size() > 0) {
            int realCount = 0;
            for (int i = 0; i < disLikedPersonIds.size(); i++) {
                CachePerson person = PersonCacheManager.getInstance().getCachedPerson(MessageDetailActivity.this, disLikedPersonIds.get(i));
                if (person != null) {
                    if (realCount > 0) {
                        dislikeTextBuilder.append("<a href=\"#event/nothing\">");
                        dislikeTextBuilder.append(", ");
                        dislikeTextBuilder.append("</a>");
                    }
                    dislikeTextBuilder.append("<a href=\"#users/" + person.getPersonID() + "\">");
                    dislikeTextBuilder.append(person.getName());
                    dislikeTextBuilder.append("</a>");
                    realCount++;
                    if (realCount == 10 && !showAllLikedUser) {
                        dislikeTextBuilder.append(String.format(getString(R.string.mx_work_circle_message_item_likecount), disLikeCount));
                        break;
                    }
                }
            }
            disLikeText.setText(dislikeTextBuilder.toString());
            disLikeLayout.setVisibility(View.VISIBLE);
        } else {
            disLikeLayout.setVisibility(View.GONE);
        }

        // The divider between the like and dislike rows appears only when both rows produced text.
        if (!TextUtils.isEmpty(dislikeTextBuilder.toString()) && !TextUtils.isEmpty(likeTextBuilder.toString())) {
            likeCommentDivider.setVisibility(View.VISIBLE);
        } else {
            likeCommentDivider.setVisibility(View.GONE);
        }


        // The sender is looked up by identity id. If the person is not cached, the name and avatar
        // are left as they were.
        CachePerson person = PersonCacheManager.getInstance().getPersonByIdentity(MessageDetailActivity.this, message.getMessageItemPO().getSender_id());
        if (person != null) {
            String personLink = "<a href=\"#users/" + person.getPersonID() + "\">";
            String personName = person.getName();
            nameText.setText(personLink + personName + "</a>");


            // The display name is added to the avatar URL as a "name" query parameter, next to the
            // ornament URL.
            avatarView.init(person.getAvatar_url() + "?name=" + person.getName(), person.getOrnament_url());
            avatarView.setVisibility(View.VISIBLE);
        }

        if (message.getGroupPO() != null) {
            // A cached group name is preferred over the name carried on the message.
            GroupPO groupPO = CacheManager.getInstance().getGroupMap().get(String.valueOf(message.getGroupPO().getId()));
            if (groupPO != null) {
                groupName.setText(groupPO.getName());
            } else {
                groupName.setText(message.getGroupPO().getName());
            }
        }

        // The group row is hidden when there is no group and for conversation-topic messages.
        if (message.getGroupPO() == null) {
            groupLayout.setVisibility(View.GONE);
        } else if (isTopicMessage()) {
            //会话里的帖子隐藏群组信息
            groupLayout.setVisibility(View.GONE);
        } else {
            groupLayout.setVisibility(View.VISIBLE);
        }

        final List<TopicAttachmentPO> topics = message.getThreadVO().getTopics();
        // Existing chips are removed first, so repeated binds do not add duplicate topic views.
        topicContainer.removeAllViews();
        if (topics != null && !topics.isEmpty()) {
            for (int i = 0; i < topics.size(); i++) {
                // Each chip gets the topic horizontal spacing and a vertical spacing of 5, and
                // sizes itself to its content.
                FlowLayout.FlowLayoutParams params = new FlowLayout.FlowLayoutParams(getResources().getDimensionPixelSize(R.dimen.mx_topic_horizontal_space),
                    5);
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;

                View view = View.inflate(this, R.layout.mx_message_topic_item, null);
                TextView topic = (TextView) view.findViewById(R.id.topic_btn);
                final TopicAttachmentPO item = topics.get(i);
                topic.setText(item.getName());
                topic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MessageDetailActivity.this, TopicsDetailActivity.class);
                        intent.putExtra("topic_id", item.getId());
                        intent.putExtra("topic_name", item.getName());
                        // CLEAR_TOP reuses an existing topic detail screen in the back stack
                        // instead of stacking another copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
                topicContainer.addView(view, i, params);
            }
            topicContainer.setVisibility(View.VISIBLE);
        } else {
            topicContainer.setVisibility(View.GONE);
        }

        final GraphAttachmentPO graphVO = message.getMessageItemPO().getGraphVO();

        if (graphVO != null) {
            graphAttachmentView.setVisibility(View.VISIBLE);
            String graph_title = graphVO.getTitle();
            String graph_thumbnail_url = graphVO.getThumbnail_url();
            final String graph_url = graphVO.getUrl();
            String graph_app_url = graphVO.getApp_url();
            String graph_description = graphVO.getDescription();
            String graph_source_id = graphVO.getSource_id();
            String graph_source_type = graphVO.getSource_type();

            // The link card is copied into a ShareLink, which is passed to the external link
            // listener, the URL launcher and the web screen.
            final ShareLink shareLink = new ShareLink();
            shareLink.setTitle(graph_title);
            shareLink.setThumbnail(graph_thumbnail_url);
            shareLink.setUrl(graph_url);
            shareLink.setAppUrl(graph_app_url);
            shareLink.setDesc(graph_description);
            shareLink.setSource_id(graph_source_id);
            shareLink.setSource_type(graph_source_type);

            // Thumbnails whose path does not start with "http" are treated as relative and
            // prefixed with the configured server host. An empty or null thumbnail hides the
            // image.
            if (graph_thumbnail_url != null && !"".equals(graph_thumbnail_url)) {
                if (graph_thumbnail_url.startsWith("http")) {
                    KitCommonUtils.displayAvatar(graph_thumbnail_url, graphAvatar);
                } else {
                    KitCommonUtils.displayAvatar(MXKit.getInstance().getKitConfiguration().getServerHost() + graph_thumbnail_url, graphAvatar);
                }
                graphAvatar.setVisibility(View.VISIBLE);
            } else {
                graphAvatar.setVisibility(View.GONE);
            }

            graphName.setText(graph_title);

            // An app URL takes priority over a plain URL. A card with neither is left unclickable.
            if (graph_app_url != null && !"".equals(graph_app_url)) {
                final View.OnClickListener openLinkListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MXDataPlugin.MXShareLinkListener currentListener = MXDataPlugin.getInstance().getMXShareLinkListener();
                        boolean handled = false;
                        if (currentListener != null) {
                            // A registered share-link listener gets the first chance; returning
                            // true stops all default handling.
                            handled = currentListener.onLinkClicked(MessageDetailActivity.this, shareLink);
                        }

                        if (handled) return;
                        NativeOperation operation = new NativeOperation();
                        operation.construct(shareLink.getAppUrl());
                        // The message's group id is added as an extra parameter for whichever
                        // target ends up opening the link.
                        operation.getExtParamMap().put("group_id", String.valueOf(messageItemPO.getGroup_id()));

                        boolean launched = UrlAppLaunchHelper.getInstance().launchAnyUrl(MessageDetailActivity.this, operation, shareLink.getAppUrl(), shareLink.getUrl(), true);
                        // If no app could be launched, the web screen opens the plain URL. Without
                        // a plain URL the card stops being clickable after this tap.
                        if (!launched) {
                            if (shareLink.getUrl() != null && !"".equals(shareLink.getUrl())) {
                                Intent intent = new Intent(MessageDetailActivity.this, MXWebActivity.class);
                                intent.putExtra("MXKIT_WEB_LAUNCH_URL", shareLink.getUrl());
                                intent.putExtra("MXKIT_WEB_SHARE_GRAPH", shareLink);
                                intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", operation.getExtParamForUrl());
                                startActivity(intent);
                            } else {
                                graphAttachmentView.setClickable(false);
                            }
                        }
                    }
                };

                graphAttachmentView.setClickable(true);
                graphAttachmentView.setOnClickListener(openLinkListener);
                graphName.setOnClickListener(openLinkListener);

            } else if (graph_url != null && !"".equals(graph_url)) {
                final View.OnClickListener openUrlListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MessageDetailActivity.this, MXWebActivity.class);
                        intent.putExtra("MXKIT_WEB_LAUNCH_URL", shareLink.getUrl());
                        intent.putExtra("MXKIT_WEB_SHARE_GRAPH", shareLink);

                        // group_id is added to the launch parameters only for URLs outside the
                        // whitelist checked by isInWebParamWhiteList.
                        if (!KitCommonUtils.isInWebParamWhiteList(MessageDetailActivity.this, graph_url)) {
                            intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", "group_id="
                                                                                       + String.valueOf(messageItemPO.getGroup_id()));
                        }
                        startActivity(intent);

                    }
                };
                graphAttachmentView.setClickable(true);
                graphAttachmentView.setOnClickListener(openUrlListener);
                graphName.setOnClickListener(openUrlListener);
            } else {
                graphAttachmentView.setClickable(false);
            }
        } else {
            // The title is cleared so text from an earlier bind with a link card does not remain.
            graphName.setText("");
            graphAttachmentView.setVisibility(View.GONE);
        }

        if (attachs != null && !attachs.isEmpty()) {

            attachmentGrid.setVisibility(View.VISIBLE);

            // The grid adapter is created once; later binds only swap the list and notify the
            // grid.
            if (attachmentAdapter == null) {
                attachmentAdapter = new CircleAttachAdapter(this);
                attachmentAdapter.setAttachments(attachs);
                attachmentAdapter.setListener(this);
                attachmentGrid.setAdapter(attachmentAdapter);
            }

            attachmentAdapter.setAttachments(attachs);
            attachmentAdapter.notifyDataSetChanged();

        } else {
            attachmentGrid.setVisibility(View.GONE);
        }

        // Replies are rendered after the like and dislike rows because updateReplies reads their
        // visibility.
        updateReplies();

        String createdAt = DateUtils.formatDateString(messageItemPO.getCreated_at(), getString(R.string.mx_date_format_m_d_h_m));
        createdAtText.setText(createdAt);

        avatarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                KitCommonUtils.openContactDetailDefault(MessageDetailActivity.this, message.getMessageItemPO().getSender_id());
            }
        });
        // Every tap builds a new popup and copies the current like and dislike state into it, so
        // the popup reflects changes made since the last tap.
        commentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                View contentView = LayoutInflater.from(MessageDetailActivity.this).inflate(R.layout.mx_circle_comment_popupwindow, null);
                likeButton = (TextView) contentView.findViewById(R.id.like);
                moreContainer = (LinearLayout) contentView.findViewById(R.id.more_container);
                likeContainer = (LinearLayout) contentView.findViewById(R.id.like_container);
                shareContainer = (LinearLayout) contentView.findViewById(R.id.share_container);
                commentContainer = (LinearLayout) contentView.findViewById(R.id.comment_container);

                popupWindow = new CircleQuickCommentPopup(contentView, isTopicMessage(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    new MessageClickListener(MessageDetailActivity.this, isTopicMessage(), message, MessageDetailActivity.this));

                popupWindow.setOutsideTouchable(true);

                popupWindow.setTouchable(true);

                popupWindow.setFocusable(true);
                // Liked means the current identity id, as a string, appears in liked_by ids; any
                // null along the way counts as not liked.
                boolean liked = message.getMessageItemPO().getLiked_by() != null &&
                        message.getMessageItemPO().getLiked_by().getIds() != null &&
                        message.getMessageItemPO().getLiked_by().getIds().contains(String.valueOf(account.getCurrentIdentity().getId()));
                popupWindow.setLiked(liked);


                boolean disliked = message.getMessageItemPO().getDis_liked_by() != null &&
                        message.getMessageItemPO().getDis_liked_by().getIds() != null &&
                        message.getMessageItemPO().getDis_liked_by().getIds().contains(String.valueOf(account.getCurrentIdentity().getId()));
                // The same membership test on dis_liked_by switches the popup's egg item.
                popupWindow.setEggEnabled(disliked);

                popupWindow.refreshItems();

                // The popup content is measured with UNSPECIFIED specs to get its natural size
                // before it is shown.
                contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                int windowHeight = contentView.getMeasuredHeight();

                // X puts the popup to the left of the button by its own width plus padding. Y is
                // relative to the button's bottom edge. Example: popup 40 and button 30 give -40 +
                // 5 = -35, centring the popup on the button. Popup 20 and button 30 give -15, so
                // the popup top sits at the button's middle.
                int offsetX = -contentView.getMeasuredWidth() - (int) getResources().getDimension(R.dimen.mx_reply_popupwindow_padding);
                int offsetY = 0;
                if (windowHeight > view.getHeight()) {
                    offsetY = 0 - windowHeight + ((windowHeight - view.getHeight()) / 2);
                } else {
                    offsetY = 0 - (view.getHeight() / 2);
                }

                // In a picture-in-picture overlay the popup is given an explicit width from
                // getPopupWidth.
                if (WindowUtils.isPipWindowOverlay(view.getContext())) {
                    popupWindow.setWidth(popupWindow.getPopupWidth(view.getContext()));
                }

                popupWindow.showAsDropDown(view, offsetX, offsetY);
                popupWindow.update();
            }
        });
        // Shown by default. If the cached group limits posting and replying, it is hidden unless
        // the current identity id is in can_post_user_ids. An uncached group leaves it visible.
        commentButton.setVisibility(View.VISIBLE);
        if (message.getGroupPO() != null) {
            GroupPO group = CacheManager.getInstance().getGroupMap().get(String.valueOf(message.getGroupPO().getId()));
            if (group != null) {
                if (group.isLimit_post_reply()) {
                    String id = Integer.toString(CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId());
                    if (group.getCan_post_user_ids().contains(id)) {
                        commentButton.setVisibility(View.VISIBLE);
                    } else {
                        commentButton.setVisibility(View.GONE);
                    }
                } else {
                    commentButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    private boolean isTopicMessage() {
        // True only for the exact string "true"; null, empty or any other value means a normal
        // circle message.
        return !TextUtils.isEmpty(isConversationTopic) && "true".equals(isConversationTopic);
    }

    private void loadMessage() {

        MXLog.e("===消息详情==", "==loadMessage==");

        // Uses the thread id of the message from the intent, so the intent must have supplied a
        // message.
        int thread_id = this.message.getMessageItemPO().getThread_id();
        ServiceCallback callback = new ServiceCallback(MessageDetailActivity.this) {
            @Override
            public void failure(MXError error) {

                loadingBar.setVisibility(View.GONE);

                MXLog.e("===消息详情==", "==error==" + error.getMessage());

                super.failure(error);
            }

            @Override
            public void success(Object returnValue) {

                loadingBar.setVisibility(View.GONE);

                // A null result keeps the intent copy, but nothing is bound and no plugin is
                // created.
                if (returnValue == null) {
                    return;
                }

                message = (MessagePO) returnValue;

                MXLog.e("===消息详情==", "==success==");

                // bindMessage runs before initPlugin. refreshPlugin, reached through initPlugin,
                // can then hide buttons that bindMessage has just shown.
                bindMessage();

                initPlugin();
            }
        };

        boolean showAll = ResourceUtils.getBooleanByNameOrDefault(MessageDetailActivity.this, "mx_disable_circle_show_all_reply", false);
        messageService.loadMessageDetail(thread_id, fromNotification, showAll, callback);

        // The spinner is shown after the request is issued; both callbacks hide it.
        loadingBar.setVisibility(View.VISIBLE);

    }

    private void refreshPlugin() {

        // State 1 hides the comment, delete and like/reply controls and stops a task attachment
        // from being edited. This overrides what bindMessage set, so it must run after it.
        if (this.message.getMessageItemPO().getState() == 1) {

            commentButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            likeAndReplyContainer.setVisibility(View.GONE);

            if (this.message.getMessageItemPO() != null && this.message.getMessageItemPO().getTaskVO() != null) {

                this.message.getMessageItemPO().getTaskVO().setCan_modify(false);
            }
        }
        // The second argument tells the plugin whether the message is of the third-party type.
        messagePlugin.bindMessage(this.message, (this.message.getType() == MessageType.MESSAGE_TYPE_THIRDPART));
    }

    @Override
    public void messageDataChange(Object data) {

        // Called by the plugin after it changes the message; the screen is rebound and the caller
        // will see an update.
        bindMessage();

        refreshPlugin();

        lastOperator = MessageOperator.UPDATE;
    }


    @Override
    public void messageMoreOption(MessagePO message) {
        // A new option dialog is built for each request. Its click listener uses the message that
        // was passed in, which may be a reply rather than the shown message.
        this.optionDialog = new MessageOptionBottomDialog(this, message, new MessageClickListener(this, isTopicMessage(), message, this));
        if (!optionDialog.isShowing()) {
            optionDialog.show();
        }
    }

    @Override
    public void messageRemoved(final MessagePO message) {


        // The delete runs only after the bottom dialog confirms, and the service callback shows a
        // progress dialog with the warning title.
        deleteDialog = new DeleteBottomDialog(this);

        deleteDialog.setDataChangedListener(new DeleteBottomDialog.DataChangedListener() {
            @Override
            public void updateDataAfterChange() {


                messageService.deleteMessage(message.getMessageItemPO().getId(), new ServiceCallback(MessageDetailActivity.this, true, MessageDetailActivity.this.getResources().getString(R.string.mx_warning_dialog_title), MessageDetailActivity.this.getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                    }

                    @Override
                    public void success(Object returnValue) {

                        lastOperator = MessageOperator.DELETE;

                        // After a successful delete the first cached message with the same id is
                        // removed from the list for this group or topic key, and the list is
                        // saved. An empty or missing cache is left alone.
                        String cacheKey = buildCacheKey(account.getCurrentIdentity().getId(), message.getMessageItemPO()
                            .getGroup_id());

                        List<MessagePO> list = CacheManager.getInstance().getMessages(cacheKey);
                        if (list != null && !list.isEmpty()) {
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).getMessageItemPO() != null
                                        && message.getMessageItemPO().getId() == list.get(i).getMessageItemPO().getId()) {
                                    list.remove(i);
                                    break;
                                }
                            }

                            CacheManager.getInstance().saveMessages(cacheKey, list);
                        }

                        // The activity closes with DELETE so the caller can drop the message from
                        // its own list.
                        finishWithResult();
                    }

                });
            }
        });
        if (!deleteDialog.isShowing()) {
            deleteDialog.show();
        }

    }

    @Override
    public void messageReplyRemoved(final MessagePO parent, final MessagePO reply) {

        deleteDialog = new DeleteBottomDialog(this);
        deleteDialog.setTitle(R.string.mx_work_circle_delete_message_reply);
        deleteDialog.setDataChangedListener(new DeleteBottomDialog.DataChangedListener() {
            @Override
            public void updateDataAfterChange() {

                messageService.deleteMessage(reply.getMessageItemPO().getId(), new ServiceCallback(MessageDetailActivity.this, true, MessageDetailActivity.this.getResources().getString(R.string.mx_warning_dialog_title), MessageDetailActivity.this.getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                    @Override
                    public void failure(MXError error) {

                        super.failure(error);
                    }

                    @Override
                    public void success(Object returnValue) {

                        // The reply is removed from the parent's list by object equality, not by
                        // id.
                        parent.getReplyList().remove(reply);

                        WBThreadStatusPO stats = parent.getThreadVO().getStats();

                        int updates = stats.getUpdates();
                        updates = updates - 1;
                        // The update count goes down by one but never below zero. Example: 3
                        // becomes 2; 0 stays 0.
                        if (updates >= 0) {
                            stats.setUpdates(updates);
                        } else {
                            stats.setUpdates(0);
                        }

                        bindMessage();
                        refreshPlugin();

                        lastOperator = MessageOperator.UPDATE;
                    }

                });
            }
        });
        if (!deleteDialog.isShowing()) {
            deleteDialog.show();
        }
    }

    @Override
    public void messageShare(MessagePO message) {
        shareDialog = new ShareBottomDialog(this);
        shareDialog.setShareDataListener(new MessageShareHelper(this, message));
        if (!shareDialog.isShowing()) {
            shareDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A null result intent returns early, so super.onActivityResult is not called for it.
        if (data == null) {
            return;
        }

        try {

            // Request 2 is the reply screen. Every returned reply is appended, but the update
            // count rises by one for the result.
            if (requestCode == 2) {

                if (resultCode == Activity.RESULT_OK) {
                    lastOperator = MessageOperator.UPDATE;
                    ArrayList<MessagePO> replies = (ArrayList<MessagePO>) data.getSerializableExtra("reply");

                    int existReplies = message.getThreadVO().getStats().getUpdates();
                    message.getThreadVO().getStats().setUpdates(existReplies + 1);

                    // A missing reply list is created here so addAll has a target.
                    if (message.getReplyList() == null) {
                        message.setReplyList(new ArrayList<MessagePO>());
                    }

                    message.getReplyList().addAll(replies);
                    bindMessage();
                    refreshPlugin();
                }

            } else if (requestCode == 3) {
                if (resultCode == Activity.RESULT_OK) {
                    // Request 3 returns the shared messages; the share count grows by their number
                    // and they are kept for finishWithResult.
                    sharedMessages = (ArrayList<MessagePO>) data.getSerializableExtra("share");
                    if (sharedMessages != null && sharedMessages.size() > 0) {
                        WBThreadStatusPO stats = message.getThreadVO().getStats();
                        stats.setShares(stats.getShares() + sharedMessages.size());

                        bindMessage();
                        refreshPlugin();
                    }
                }

            } else if (requestCode == 1) {
                if (resultCode == Activity.RESULT_OK) {
                    lastOperator = MessageOperator.UPDATE;

                    // Request 1 returns a whole new message that replaces the field; a null
                    // message is ignored.
                    this.message = (MessagePO) data.getSerializableExtra("message");
                    if (this.message != null) {
                        bindMessage();
                        refreshPlugin();
                    }
                }
            }

        } catch (Exception e) {
            // Any failure here, such as a cast of a result extra, is logged and the method still
            // reaches super below.
            MXLog.e("mx_app_warning", e);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {

        // Item 0 of group 0 copies the link-free text of the SpannableTextView whose context menu
        // was opened.
        if (menuItem.getGroupId() == 0 && menuItem.getItemId() == 0) {//copy

            SpannableTextView spannableView = ((SpannableTextView.ViewContextMenuInfo) menuItem.getMenuInfo()).view;

            String content = spannableView.getLinkPlainText();

            ClipboardManager cmb = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(content);

            KitCommonUtils.showToast(this, getString(R.string.mx_toast_have_copy_to_clipboard), Toast.LENGTH_SHORT);

        } else if (menuItem.getGroupId() == 0 && menuItem.getItemId() == 1) {//delete
            // Item 1 of group 0 passes the delete to a listener registered on the circle manager,
            // if one is set.
            CircleManager.ReplyMessageDeleteListener replyMessageDeleteListener = MXUIEngine.getInstance().getCircleManager().getReplyMessageDeleteListener();
            if (replyMessageDeleteListener != null) {
                replyMessageDeleteListener.onDelete();
            }
        }

        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The root view is kept because initPlugin later gives it to the plugin's createView.
        rootView = LayoutInflater.from(this).inflate(R.layout.mx_message_detail, null);
        setContentView(rootView);

        messageService = new VoteService();

        // The intent must be read before isTopicMessage is checked and before loadMessage uses the
        // message's thread id.
        handleIntent();

        attachmentLayout = (RelativeLayout) findViewById(R.id.attachment);
        loadingBar = (ProgressBar) findViewById(R.id.firstloading);

        contentLayout = (RelativeLayout) findViewById(R.id.mx_message_content);
        errorLayout = (RelativeLayout) findViewById(R.id.mx_message_erroring);
        errorText = (TextView) findViewById(R.id.mx_message_error_text);

        avatarView = (MXAvatarOrnamentImageView) findViewById(R.id.iv_avatarOrnament);

        nameText = (SpannableTextView) findViewById(R.id.name);
        groupLayout = findViewById(R.id.group_layout);
        groupName = (TextView) findViewById(R.id.group_name);
        topicContainer = (FlowLayout) findViewById(R.id.topic_container);
        graphAttachmentView = findViewById(R.id.graph_attachment);
        graphAvatar = (ImageView) graphAttachmentView.findViewById(R.id.avatar);
        graphName = (SpannableTextView) graphAttachmentView.findViewById(R.id.name);
        attachmentGrid = (GridView) findViewById(R.id.attachement_file);
        replyView = (MessageReply) findViewById(R.id.message_reply);
        createdAtText = (TextView) findViewById(R.id.created_at);
        commentButton = (ImageView) findViewById(R.id.comment_btn);
        moreReplyText = (TextView) findViewById(R.id.more_reply);
        moreReplyContainer = (LinearLayout) findViewById(R.id.more_reply_container);
        replyLoadingBar = (ProgressBar) findViewById(R.id.reply_loading_pb);

        deleteButton = (TextView) findViewById(R.id.mx_id_circel_delete);

        likeAndReplyContainer = (LinearLayout) findViewById(R.id.message_like_and_reply_container);

        likeText = (SpannableTextView) findViewById(R.id.like_text);

        disLikeText = (SpannableTextView) findViewById(R.id.stinky_egg_text);
        MXVariableTextView text = (MXVariableTextView) findViewById(R.id.like_image_textview);

        replyContainer = (LinearLayout) findViewById(R.id.message_reply_container);
        likeLayout = (LinearLayout) findViewById(R.id.message_like_container);
        findViewById(R.id.message_divider).setVisibility(View.GONE);

        disLikeLayout = (LinearLayout) findViewById(R.id.stinky_egg_layout);

        likeCommentDivider = findViewById(R.id.circle_like_comment_divider);

        titleName = (TextView) findViewById(R.id.title_name);

        // Topic messages hide the dislike row and use the conversation topic title.
        if (isTopicMessage()) {
            disLikeLayout.setVisibility(View.GONE);
            titleName.setText(R.string.mx_conversation_topic_detail_title);
        } else {

            // This resource flag swaps the like icon for the flowers drawable and shows the
            // dislike row.
            boolean displayFlowerEgg = ResourceUtils.getBooleanByNameOrDefault(MessageDetailActivity.this, "circle_display_flower_egg", false);
            if (displayFlowerEgg) {

                text.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.send_flowers), null, null, null);
                disLikeLayout.setVisibility(View.VISIBLE);
            } else {
                disLikeLayout.setVisibility(View.GONE);
                text.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.mx_icon_like), null, null, null);
            }

            titleName.setText(R.string.mx_message_detail);

        }

        leftButton = (ImageButton) findViewById(R.id.title_left_button);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finishWithResult();
            }
        });

        // The fetch starts only after every view field is assigned, because its callbacks bind
        // into those views.
        loadMessage();

        View detailLayout = findViewById(R.id.detail_layout);
        // A watermark scaled by screen density is added over the detail layout.
        KitCommonUtils.addWaterMark(detailLayout, WindowUtils.getDisplayMetrics(this).density);
        initPopupListener();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back goes through finishWithResult so the caller gets the result. Returning false
            // skips the default back handling.
            case KeyEvent.KEYCODE_BACK:
                finishWithResult();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMessageAttachClick(WBNormalMessageAttachmentPO attachmentPO, int type, int index) {
        // The file menu opens at the bottom of the detail layout, raised by the soft key height so
        // it stays above the navigation keys.
        ChatFileMenuPopup menuPopup = new ChatFileMenuPopup(this, attachmentPO, type, index);
        if (!menuPopup.isShowing()) {
            menuPopup.showAtLocation((View) findViewById(R.id.detail_layout), Gravity.BOTTOM, 0, KitCommonUtils.getSoftKeyHeight(this));
        }
    }

    @Override
    public void onScrollTo(MessagePO message) {

    }


}
