/*
 * One click handler for a message's action views, which chooses an action from the clicked view's
 * id. The actions are: open the reply screen, toggle like or dislike through VoteService, forward
 * share and more-options to the MessageActionListener, add a favorite through CollectionService,
 * and open the topic-change or error-report screen for a result. Any other id goes to the circle
 * manager's user-event listener. After a successful like or dislike, the message's local id list
 * and count are patched and the listener is told the data changed. The pending flag is set before
 * a like or dislike request and cleared in its callback, so repeated taps are ignored meanwhile.
 * Request codes 2, 1 and 10003 let the starting activity tell the returned results apart.
 */
package com.welbefen.kit.internal.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.circle.MessageAttributePO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.CollectionService;
import com.welbefen.kit.internal.core.service.ViewCallBack;
import com.welbefen.kit.internal.core.service.VoteService;
import com.welbefen.kit.ui.circle.CircleManager;

import java.util.HashMap;
import java.util.List;

import unnamed.CacheManager;
import unnamed.MessageActionListener;

public class MessageClickListener implements View.OnClickListener {

    /**
     * The reply (with no custom activity), topic and error branches cast this to Activity, so it
     * must be one there.
     */
    private Context context;

    private MessageActionListener listener;

    private MessagePO message;

    /**
     * Forwarded to the reply screen as "isConversationTopic".
     */
    private boolean conversationTopic;

    /**
     * Read only in the fallback branch: the listener gets the stored target name first and the
     * stored source name second.
     */
    private String targetName;

    private String sourceName;

    /**
     * Shared by like and dislike, so a request in flight for either one blocks both.
     */
    private boolean pending = false;

    public MessageClickListener(Context context, boolean conversationTopic, MessagePO message, MessageActionListener listener) {
        this.context = context;
        this.conversationTopic = conversationTopic;
        this.message = message;
        this.listener = listener;
    }

    public String getTargetName() {
        return targetName;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setListener(MessageActionListener listener) {
        this.listener = listener;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    @Override
    public void onClick(View view) {
        // Quick actions are matched on R.string ids used as view ids, and the more button on
        // R.id.more_container, so the views must have been given those ids.
        int id = view.getId();
        Activity ownerActivity;

        Intent intent = null;
        if (id == R.string.circle_quick_comment_id_reply) {
            intent = new Intent(this.context, MessageReplyActivity.class);
            intent.putExtra("replied_to_id", String.valueOf(this.message.getMessageItemPO().getId()));
            intent.putExtra("send_group_key", this.message.getGroupPO());
            intent.putExtra("isConversationTopic", conversationTopic);
            // A custom activity registered with the circle manager receives the result when
            // present; otherwise the context starts the reply screen, with request code 2.
            ownerActivity = MXUIEngine.getInstance().getCircleManager().getCustomActivity();
            if (ownerActivity == null) {
                ((Activity) context).startActivityForResult(intent, 2);
            } else {
                ownerActivity.startActivityForResult(intent, 2);
            }
        } else if (id == R.string.circle_quick_comment_id_like) {
            if (pending) {
                return;
            }

            pending = true;
            int messageId = this.message.getMessageItemPO().getId();
            final MessageAttributePO messageAttribute = this.message.getMessageItemPO().getLiked_by();
            if (messageAttribute == null)
                return;
            final List<String> likeByIdsList = messageAttribute.getIds();
            int identity_id = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
            // True when the current identity is already in liked_by, and the request sends !flag
            // so each click toggles. For ids ["12","7"] and identity 7, flag is true and an unlike
            // is sent.
            final boolean flag = likeByIdsList.contains(String.valueOf(identity_id));
            new VoteService().likeMessage(messageId, !flag, new ViewCallBack(context) {
                @Override
                public void failure(MXError error) {
                    // Failure clears pending so the user can tap again, and leaves the local ids
                    // and count untouched.
                    pending = false;
                    super.failure(error);
                }

                @Override
                public void success(Object o) {
                    HashMap<String, String> eventParams = new HashMap<String, String>();
                    MXKit.getInstance().callBackClickNumberEvent(mContext, "mx_circles_like", eventParams);
                    pending = false;
                    super.success(o);
                    // The server change is mirrored locally without a refetch: unliking removes
                    // the id and decrements (3 becomes 2), liking puts the id at the head and
                    // increments. messageDataChange then tells the listener.
                    int tempLikeCount = messageAttribute.getCount();

                    if (flag) {
                        // The String argument selects remove(Object), so the id is removed by
                        // value, not by index.
                        likeByIdsList.remove(String.valueOf(identity_id));
                        tempLikeCount--;
                        messageAttribute.setCount(tempLikeCount);
                    } else {
                        likeByIdsList.add(0, String.valueOf(identity_id));
                        tempLikeCount++;
                        messageAttribute.setCount(tempLikeCount);
                    }
                    listener.messageDataChange(message);
                }
            });

        } else if (id == R.string.circle_quick_comment_id_share) {
            HashMap<String, String> eventParams = new HashMap<String, String>();
            MXKit.getInstance().callBackClickNumberEvent(context, "mx_circles_share", eventParams);
            // Records the share click event, then leaves the share itself to the listener.
            listener.messageShare(message);
        } else if (id == R.id.more_container) {
            listener.messageMoreOption(message);
        } else if (id == R.string.circle_quick_comment_id_collection) {
            int message_id = message.getMessageItemPO().getId();
            int thread_id = message.getThreadVO().getId();
            String title;
            // The favorite's title depends on the message type; text and any unlisted type use the
            // plain body text.
            switch (message.getType()) {
                case MESSAGE_TYPE_TEXT:
                    title = message.getMessageItemPO().getBody().getPlain();
                    break;
                case MESSAGE_TYPE_TASK:
                    title = message.getMessageItemPO().getTaskVO().getTitle();
                    break;
                case MESSAGE_TYPE_ACTIVITY:
                    title = message.getMessageItemPO().getActivityVO().getTitle();
                    break;
                case MESSAGE_TYPE_POLL:
                    title = message.getMessageItemPO().getVoteVO().getTitle();
                    break;
                case MESSAGE_TYPE_ANNOUCEMENT:
                    title = message.getMessageItemPO().getAnnouceVO().getTitle();
                    break;
                default:
                    title = message.getMessageItemPO().getBody().getPlain();
                    break;
            }
            String weblink = "#groups/" + message.getGroupPO().getId() + "/threads/show?thread_id=" + thread_id;
            String applink = "native://showThread?" + thread_id;
            // The callback gets the warning title and in-progress strings. Only success is
            // overridden, recording the event and showing a toast; failure keeps ViewCallBack's
            // own handling.
            new CollectionService().addCollection(message_id, title, weblink, applink, new ViewCallBack(context, true,
                    context.getResources().getString(R.string.mx_warning_dialog_title),
                    context.getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                @Override
                public void success(Object o) {
                    HashMap<String, String> eventParams = new HashMap<String, String>();
                    MXKit.getInstance().callBackClickNumberEvent(mContext, "mx_circles_favorite", eventParams);
                    KitCommonUtils.showToastResId(mContext, R.string.mx_work_circle_message_fav, Toast.LENGTH_SHORT);
                }
            });
        } else if (id == R.string.circle_quick_comment_id_topic) {
            // The whole message is serialized into the intent; page type 0 and request code 1 go
            // to the topic screen.
            intent = new Intent(this.context, MessageTopicChangeActivity.class);
            intent.putExtra("current_page_type", 0);
            intent.putExtra("message_key", message);
            ((Activity) context).startActivityForResult(intent, 1);
        } else if (id == R.string.circle_quick_comment_id_error) {
            // The error-report screen returns under request code 10003.
            intent = new Intent(this.context, MessageErrorPostActivity.class);
            intent.putExtra("message_key", message);
            ((Activity) context).startActivityForResult(intent, 10003);
        } else if (id == R.string.circle_quick_comment_id_egg) {
            // Mirrors the like branch but uses dis_liked_by and dislikeMessage, with the same
            // pending flag and local patching.
            if (pending) {
                return;
            }

            pending = true;
            int messageId = this.message.getMessageItemPO().getId();
            final MessageAttributePO messageAttribute = this.message.getMessageItemPO().getDis_liked_by();
            if (messageAttribute == null)
                return;
            final List<String> likeByIdsList = messageAttribute.getIds();
            int identity_id = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
            final boolean flag = likeByIdsList.contains(String.valueOf(identity_id));
            new VoteService().dislikeMessage(messageId, !flag, new ViewCallBack(this.context) {
                @Override
                public void failure(MXError error) {
                    pending = false;
                    super.failure(error);
                }

                @Override
                public void success(Object o) {
                    HashMap<String, String> eventParams = new HashMap<String, String>();
                    MXKit.getInstance().callBackClickNumberEvent(mContext, "mx_circles_dislike", eventParams);
                    pending = false;
                    super.success(o);
                    int tempLikeCount = messageAttribute.getCount();
                    if (flag) {
                        likeByIdsList.remove(String.valueOf(identity_id));
                        tempLikeCount--;
                        messageAttribute.setCount(tempLikeCount);
                    } else {
                        likeByIdsList.add(0, String.valueOf(identity_id));
                        tempLikeCount++;
                        messageAttribute.setCount(tempLikeCount);
                    }
                    listener.messageDataChange(message);
                }

            });
        } else {
            String targetName = getSourceName();

            String sourceName = getTargetName();

            // Without a registered listener the click does nothing; the thread id is passed as a
            // string.
            CircleManager.OnUserCircleEventListenner listenner = MXUIEngine.getInstance().getCircleManager().getUserCircleEventListenner();
            if (listenner != null) {
                listenner.onUserEvent(sourceName, targetName, String.valueOf(message.getMessageItemPO().getThread_id()));
            }
        }

    }

}
