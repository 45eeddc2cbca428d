/*
 * Supplies the two share actions of the share bottom dialog for one circle message. Each action
 * turns the message into a ShareLink and launches a screen with it under the extra
 * "MXKIT_WEB_SHARE_GRAPH". shareToCircle launches NewMessageShareGraphActivity for a result, and
 * shareToChat launches ConversationSelecterActivity without one. The two builders follow the same
 * steps: pick a title and thumbnail by message type, falling back to a localized label when the
 * content is empty, then add an app URL and a web URL built from the thread and group ids. Message
 * types outside the five handled ones produce null, and then nothing is launched.
 */
package com.welbefen.kit.internal.circle;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.view.dialog.ShareBottomDialog;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;

import unnamed.AccountHolder;

public class MessageShareHelper implements ShareBottomDialog.ShareDataListener {
    /**
     * Only text-message titles for circle sharing are cut to this many chars.
     */
    private final int maxTitleLength = 50;
    /**
     * Used both to launch the target screens and to resolve the fallback string resources.
     */
    private Activity activity;
    private MessagePO message;

    public MessageShareHelper(Activity activity, MessagePO message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void shareToCircle() {
        // Without a message neither action does anything.
        if (message == null) {
            return;
        }

        ShareLink data = buildCircleShareLink(message);

        // Null means the message type is not one of the five shareable types.
        if (data == null) {
            return;
        }

        Intent intent = new Intent(activity, NewMessageShareGraphActivity.class);
        intent.putExtra("MXKIT_WEB_SHARE_GRAPH", data);
        // Request code 3 routes the result to this activity's onActivityResult.
        activity.startActivityForResult(intent, 3);
    }

    @Override
    public void shareToChat() {
        if (message == null) {
            return;
        }

        ShareLink data = buildChatShareLink(message);

        if (data == null) {
            return;
        }

        Intent intent = new Intent(activity, ConversationSelecterActivity.class);
        intent.putExtra("MXKIT_WEB_SHARE_GRAPH", data);
        intent.putExtra("app2app_data_type", 4);
        // Unlike shareToCircle, no result is expected back.
        activity.startActivity(intent);
    }


    /**
     * Builds the circle variant: the message's own content becomes the title, and no description
     * is set. Example: a 120-char text body is cut to its first 50 chars, then passed through
     * AccountHolder.encode(..., true). Titles of the other types are stored unchanged. Returns
     * null for any unhandled type.
     */
    private ShareLink buildCircleShareLink(MessagePO message) {
        ShareLink data = new ShareLink();

        // getType() must not be null, since switching on a null enum value throws
        // NullPointerException.
        switch (message.getType()) {
            case MESSAGE_TYPE_TEXT:
                String title = message.getMessageItemPO().getBody().getPlain();

                if (title != null && !"".equals(title)) {
                    // A title of 50 chars or fewer is kept whole; a 51-char title loses its last
                    // char.
                    if (!TextUtils.isEmpty(title) && title.length() > maxTitleLength) {
                        title = title.substring(0, maxTitleLength);
                    }
                    String need_encode_url = title;
                    String encode_url = AccountHolder.encode(need_encode_url, true);
                    data.setTitle(encode_url);
                } else {
                    data.setTitle(activity.getString(R.string.mx_share_update));
                }

                // The thumbnail is a relative image path with the app version name appended as the
                // "vc" query value.
                data.setThumbnail("/images/update.png?vc=" +
                    MXKit.getInstance().getAppVersionName());
                break;
            case MESSAGE_TYPE_ACTIVITY:
                String titleActivity = message.getMessageItemPO().getActivityVO().getTitle();
                if (titleActivity != null && !"".equals(titleActivity)) {
                    data.setTitle(titleActivity);
                } else {
                    data.setTitle(activity.getString(R.string.mx_share_event));
                }

                data.setThumbnail("/images/event.png?vc=" +
                    MXKit.getInstance().getAppVersionName());
                break;
            case MESSAGE_TYPE_POLL:
                String titlePoll = message.getMessageItemPO().getVoteVO().getTitle();
                if (titlePoll != null && !"".equals(titlePoll)) {
                    data.setTitle(titlePoll);
                } else {
                    data.setTitle(activity.getString(R.string.mx_share_poll));
                }

                data.setThumbnail("/images/poll.png?vc=" + MXKit.getInstance().getAppVersionName());
                break;
            case MESSAGE_TYPE_TASK:
                String subject = message.getMessageItemPO().getTaskVO().getTitle();
                if (subject != null && !"".equals(subject)) {
                    data.setTitle(subject);
                } else {
                    data.setTitle(activity.getString(R.string.mx_share_mini_task));
                }

                data.setThumbnail("/images/mini_task.png?vc=" + MXKit.getInstance().getAppVersionName());
                break;
            case MESSAGE_TYPE_ANNOUCEMENT:
                String titleAnnoucement = message.getMessageItemPO().getAnnouceVO().getTitle();
                if (titleAnnoucement != null && !"".equals(titleAnnoucement)) {
                    data.setTitle(titleAnnoucement);
                } else {
                    data.setTitle(activity.getString(R.string.mx_share_announcement));
                }

                data.setThumbnail("/images/announcement.png?vc=" + MXKit.getInstance().getAppVersionName());
                break;
            default:
                return null;
        }

        data.setAppUrl("native://showThread?" + message.getMessageItemPO().getThread_id());
        data.setUrl("#groups/" + message.getGroupPO().getId() + "/threads/show?thread_id=" + message.getMessageItemPO().getThread_id());

        return data;
    }

    /**
     * Builds the chat variant: the title is always the fixed localized label for the type, and the
     * message content goes into the description without truncation or encoding. Returns null for
     * the same unhandled types as the circle variant.
     */
    private ShareLink buildChatShareLink(MessagePO message) {
        ShareLink data = new ShareLink();

        switch (message.getType()) {
            case MESSAGE_TYPE_TEXT:
                data.setTitle(activity.getString(R.string.mx_share_update));
                String body = message.getMessageItemPO().getBody().getPlain();

                if (body != null && !"".equals(body)) {
                    data.setDesc(body);
                } else {
                    // The description is never left null or empty; missing content becomes a
                    // single space.
                    data.setDesc(" ");
                }

                data.setThumbnail("/images/update.png?vc=" + MXKit.getInstance().getAppVersionName());
                break;
            case MESSAGE_TYPE_ACTIVITY:
                data.setTitle(activity.getString(R.string.mx_share_event));
                String bodyActivity = message.getMessageItemPO().getActivityVO().getTitle();
                if (bodyActivity != null && !"".equals(bodyActivity)) {
                    data.setDesc(bodyActivity);
                } else {
                    data.setDesc(" ");
                }

                data.setThumbnail("/images/event.png?vc=" + MXKit.getInstance().getAppVersionName());
                break;

            case MESSAGE_TYPE_POLL:
                data.setTitle(activity.getString(R.string.mx_share_poll));
                String bodyPoll = message.getMessageItemPO().getVoteVO().getTitle();
                if (bodyPoll != null && !"".equals(bodyPoll)) {
                    data.setDesc(bodyPoll);
                } else {
                    data.setDesc(" ");
                }
                data.setThumbnail("/images/poll.png?vc=" + MXKit.getInstance().getAppVersionName());
                break;

            case MESSAGE_TYPE_TASK:
                data.setTitle(activity.getString(R.string.mx_share_mini_task));
                String bodyTask = message.getMessageItemPO().getTaskVO().getTitle();

                if (bodyTask != null && !"".equals(bodyTask)) {
                    data.setDesc(bodyTask);
                } else {
                    data.setDesc(" ");
                }

                data.setThumbnail("/images/mini_task.png?vc=" + MXKit.getInstance().getAppVersionName());
                break;

            case MESSAGE_TYPE_ANNOUCEMENT:
                data.setTitle(activity.getString(R.string.mx_share_announcement));
                String bodyAnnoucement = message.getMessageItemPO().getAnnouceVO().getTitle();
                if (bodyAnnoucement != null && !"".equals(bodyAnnoucement)) {
                    data.setDesc(bodyAnnoucement);
                } else {
                    data.setDesc(" ");
                }

                data.setThumbnail("/images/announcement.png?vc=" + MXKit.getInstance().getAppVersionName());
                break;
            default:
                return null;
        }

        data.setAppUrl("native://showThread?" + message.getMessageItemPO().getThread_id());
        data.setUrl("#groups/" + message.getGroupPO().getId() + "/threads/show?thread_id=" + message.getMessageItemPO().getThread_id());

        return data;
    }


}
