/*
 * A vertical LinearLayout that renders the replies under a circle message. showReplies clears the
 * layout and inflates one item per reply. Each item gets a rich name label followed by the body,
 * long-press copy/delete menus, a click-to-reply action, an expand/collapse toggle for long bodies
 * and an attachment grid. The current user's id, read once in the constructor, decides whether the
 * delete entry appears and whether a click opens the user's own contact page or the reply screen.
 * The conversationTopic flag from the latest showReplies call is shared with every
 * ReplyClickListener and sent with the reply intent.
 */
package com.welbefen.kit.internal.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.circle.MessageReplyActivity;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBTaskItemPO;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.ui.circle.CircleManager;

import java.util.ArrayList;
import java.util.List;

import unnamed.CacheManager;
import unnamed.CircleAttachAdapter;
import unnamed.MessageActionListener;
import unnamed.PersonCacheManager;

public class MessageReply extends LinearLayout {
    private CircleAttachAdapter attachmentAdapter = null;

    private Context context;
    private Handler handler;

    private int currentUserId;

    private boolean conversationTopic;


    public MessageReply(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        this.setOrientation(LinearLayout.VERTICAL);
        this.setClickable(false);
        this.setLongClickable(false);
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
        // Requires a cached current user with an identity at construction time; the id is not
        // refreshed afterwards.
        currentUserId = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();

        // Bound to the main looper, so posted runnables touch views on the UI thread after the
        // current pass.
        handler = new Handler(context.getMainLooper());
    }

    private List<MessagePO> messages;

    /**
     * Pads a copy of the list with placeholder entries up to a multiple of three, leaving the
     * caller's list unchanged, e.g. 4 becomes 6, 5 becomes 6, 3 stays 3.
     */
    private List<WBNormalMessageAttachmentPO> padAttachments(List<WBNormalMessageAttachmentPO> attachments) {
        int attachmentsCount = attachments.size();
        int paddingMode = attachmentsCount % 3;
        List<WBNormalMessageAttachmentPO> paddingAttachments = new ArrayList<>(attachments);
        if (paddingMode == 0) {
            return paddingAttachments;
        } else if (paddingMode == 1) {
            paddingAttachments.add(createPlaceholderAttachment());
            paddingAttachments.add(createPlaceholderAttachment());
            return paddingAttachments;
        } else if (paddingMode == 2) {
            paddingAttachments.add(createPlaceholderAttachment());
            return paddingAttachments;
        }

        // Not reached for a list, since a non-negative size modulo 3 is always 0, 1 or 2.
        return paddingAttachments;
    }

    private void bindReplyDeleteListener(final MessagePO parent, final MessagePO reply, final MessageActionListener listener) {
        // Registers on the shared CircleManager, replacing any earlier listener, so a delete acts
        // on the reply whose menu was opened last.
        MXUIEngine.getInstance().getCircleManager().setReplyMessageDeleteListener(new CircleManager.ReplyMessageDeleteListener() {
            @Override
            public void onDelete() {
                listener.messageReplyRemoved(parent, reply);
            }
        });
    }

    private WBNormalMessageAttachmentPO createPlaceholderAttachment() {
        WBNormalMessageAttachmentPO attachmentPO = new WBNormalMessageAttachmentPO();
        // The placeholder is marked only by its catalog; no other field is set.
        attachmentPO.setCatalog("placeholder");
        return attachmentPO;
    }

    public void showReplies(final MessagePO parentMessage, boolean conversationTopic, List<MessagePO> replies, MessageActionListener listener) {
        // Null or empty replies only hide the layout; earlier child views are kept, not removed.
        if (replies == null || replies.size() == 0) {
            this.setVisibility(View.GONE);
            return;
        }

        this.conversationTopic = conversationTopic;

        this.setVisibility(View.VISIBLE);

        // Old items are dropped before the new ones are added, so calling showReplies again
        // rebuilds rather than appends.
        this.removeAllViews();
        this.messages = replies;
        for (int i = 0; i < messages.size(); i++) {
            final MessagePO reply = messages.get(i);
            CachePerson cachePerson = PersonCacheManager.getInstance().getPerson(context, reply.getMessageItemPO().getSender_id());
            // The name stays empty when the sender is not in the person cache; the label then has
            // an empty link.
            String sender_name = "";
            if (cachePerson != null) {
                sender_name = cachePerson.getName();
            }

            if (reply != null) {
                View replyView = LayoutInflater.from(context).inflate(
                        R.layout.mx_message_reply_item, null);
                final SpannableTextView name_tx = (SpannableTextView) replyView.findViewById(R.id.name);
                //collapsed status
                final SpannableTextView short_name_tx = (SpannableTextView) replyView.findViewById(R.id.short_name);
                name_tx.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

                    @Override
                    public void onCreateContextMenu(ContextMenu menu, View v,
                                                    ContextMenu.ContextMenuInfo menuInfo) {
                        // Item id 0 is copy and id 1 is delete, and delete is offered only for the
                        // current user's own replies; the collapsed view below builds the same
                        // menu.
                        menu.add(0, 0, 0, context.getResources().getString(R.string.mx_menu_copy));
                        if (reply.getMessageItemPO().getSender_id() == currentUserId) {
                            menu.add(0, 1, 1, context.getResources().getString(R.string.mx_menu_delete));
                        }
                        bindReplyDeleteListener(parentMessage, reply, listener);
                    }
                });

                short_name_tx.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

                    @Override
                    public void onCreateContextMenu(ContextMenu menu, View v,
                                                    ContextMenu.ContextMenuInfo menuInfo) {
                        menu.add(0, 0, 0, context.getResources().getString(R.string.mx_menu_copy));
                        if (reply.getMessageItemPO().getSender_id() == currentUserId) {
                            menu.add(0, 1, 1, context.getResources().getString(R.string.mx_menu_delete));
                        }
                        bindReplyDeleteListener(parentMessage, reply, listener);
                    }
                });

                final TextView fulltext_tx = (TextView) replyView.findViewById(R.id.fulltext_reply);
                fulltext_tx.setText(context.getResources().getString(R.string.mx_text_content_expanding));
                fulltext_tx.setVisibility(View.GONE);
                StringBuilder name_label = new StringBuilder();

                // Label cases: a check_item reply gives "sender：" plus the task reply text and the
                // matching item number. A user reply gives the sender, the reply word, then
                // "target：". Any other type leaves the label empty, and a reply with no replied-to
                // objects gives just "sender：".
                if (reply.getMessageItemPO().getReplied_to_objects() != null && !reply.getMessageItemPO().getReplied_to_objects().isEmpty()) {
                    String repliedToType = reply.getMessageItemPO().getRepliedToType();
                    if (repliedToType != null && repliedToType.equals("check_item")) {
                        name_label.append("<a href=\"#users/" + reply.getMessageItemPO().getSender_id() + "\">");
                        name_label.append(sender_name);
                        name_label.append("：</a>");
                        int repliedToId = reply.getMessageItemPO().getRepliedToId();
                        List<WBTaskItemPO> checkItems = parentMessage.getMessageItemPO().getTaskVO().getCheck_items();
                        // If no check item matches the id, only the sender part of the label is
                        // kept.
                        for (WBTaskItemPO taskItem : checkItems) {
                            if (taskItem.getId() == repliedToId) {
                                name_label.append(context.getString(R.string.mx_lable_circle_task_reply));
                                name_label.append(taskItem.getNumber());
                                break;
                            }
                        }
                    } else if (repliedToType != null && repliedToType.equals("user")) {
                        name_label.append("<a href=\"#users/" + reply.getMessageItemPO().getSender_id() + "\">");
                        name_label.append(sender_name);
                        name_label.append("</a>");
                        int repliedToId = reply.getMessageItemPO().getRepliedToId();
                        CachePerson sender = PersonCacheManager.getInstance().getPerson(context, repliedToId);
                        // When the replied-to person is not cached, the label ends after the
                        // sender link, with no colon.
                        if (sender != null) {
                            name_label.append(context.getString(R.string.mx_circle_reply));
                            name_label.append("<a href=\"#users/" + repliedToId + "\">");
                            name_label.append(sender.getName());
                            name_label.append("：</a>");
                        }
                    }

                } else {
                    name_label.append("<a href=\"#users/" + reply.getMessageItemPO().getSender_id() + "\">");
                    name_label.append(sender_name);
                    name_label.append("：</a>");
                }
                String name_label_str = name_label.toString();

                String reply_body;
                // Eight trailing spaces are appended to the rich body before it is joined with the
                // label.
                reply_body = reply.getMessageItemPO().getBody().getRich() + "        ";
                name_tx.setRichText(name_label_str + reply_body);
                name_tx.setPlainText(reply.getMessageItemPO().getBody().getPlain());

                short_name_tx.setRichText(name_label_str + reply_body);
                short_name_tx.setPlainText(reply.getMessageItemPO().getBody().getPlain());

                //实际字符可能小于 150 当包含图片链接
                if (reply.getMessageItemPO().getBody().getPlain().trim().length() > 150) {
                    name_tx.setVisibility(View.GONE);
                    short_name_tx.setVisibility(View.VISIBLE);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            fulltext_tx.setText(context.getResources().getString(R.string.mx_text_content_expanding));
                            fulltext_tx.setVisibility(View.VISIBLE);
                        }
                    });
                    //需要展开
                    fulltext_tx.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            //need fold
                            if (fulltext_tx.getTag() != null && (Integer) fulltext_tx.getTag() == 1) {
                                name_tx.setVisibility(View.GONE);
                                short_name_tx.setVisibility(View.VISIBLE);
                                fulltext_tx.setTag(0);
                                fulltext_tx.setText(context.getResources().getString(R.string.mx_text_content_expanding));

                                // After folding, the parent message is scrolled back into view,
                                // since the collapsed item is shorter.
                                listener.onScrollTo(parentMessage);

                            } else {
                                //need open
                                name_tx.setVisibility(View.VISIBLE);
                                short_name_tx.setVisibility(View.GONE);
                                fulltext_tx.setTag(1);
                                fulltext_tx.setText(context.getResources().getString(R.string.mx_text_content_collapsing));


                            }
                        }
                    });

                } else {
                    name_tx.setVisibility(View.VISIBLE);
                    short_name_tx.setVisibility(View.GONE);

                    // Short replies show only the full view and keep the toggle hidden.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            fulltext_tx.setVisibility(View.GONE);
                        }
                    });
                }

                // Values are copied into locals so that each ReplyClickListener holds this reply's
                // data rather than a loop variable.
                int replyId = reply.getMessageItemPO().getId();
                int userId = reply.getMessageItemPO().getSender_id();
                String userName = sender_name;
                GroupPO groupPO = parentMessage.getGroupPO();

                name_tx.setOnClickListener(new ReplyClickListener(replyId, userId, userName, groupPO));
                short_name_tx.setOnClickListener(new ReplyClickListener(replyId, userId, userName, groupPO));
                GridView gvAttachFile = (GridView) replyView.findViewById(R.id.attachement_file);
                List<WBNormalMessageAttachmentPO> replyAttachments =
                        reply.getMessageItemPO().getAttachments();
                // The grid is hidden for replies without attachments; otherwise each reply gets
                // its own adapter, and the field keeps only the last one built.
                if (replyAttachments == null || replyAttachments.isEmpty()) {
                    gvAttachFile.setVisibility(GONE);
                } else {
                    gvAttachFile.setVisibility(VISIBLE);
                    attachmentAdapter = new CircleAttachAdapter(context);
                    attachmentAdapter.setListener(listener);
                    attachmentAdapter.setMessage(parentMessage);
                    attachmentAdapter.setSelectedReply(reply);
                    attachmentAdapter.setReplyToName(sender_name);
                    attachmentAdapter.setAttachments(padAttachments(replyAttachments));
                    gvAttachFile.setAdapter(attachmentAdapter);
                }
                // Inserting at the loop index keeps item order equal to reply order.
                this.addView(replyView, i);
            }
        }

    }

    /**
     * Click handler for one reply. If the sender is the current user, it opens the user's own
     * contact detail. Otherwise it starts MessageReplyActivity for result with request code 2,
     * passing the reply id and sender id as strings, the group, the sender name and the
     * conversation-topic flag. The activity comes from CircleManager's custom activity if one is
     * set, else from this view's context, which then must be an Activity.
     */
    class ReplyClickListener implements View.OnClickListener {
        private int replyToId;
        private int senderId;
        private String senderName;
        private GroupPO group;

        public ReplyClickListener(int localId, int senderId, String senderName, GroupPO group) {
            // The localId argument is the reply's own id; it is sent as "replied_to_id" so the new
            // reply answers this one.
            this.replyToId = localId;
            this.senderId = senderId;
            this.senderName = senderName;
            this.group = group;
        }

        @Override
        public void onClick(View v) {
            if (senderId == currentUserId) {
                KitCommonUtils.openContactDetailDefault(context, currentUserId);
            } else {
                Intent intent = new Intent(context, MessageReplyActivity.class);
                intent.putExtra("replied_to_id", String.valueOf(replyToId));
                intent.putExtra("send_group_key", group);
                intent.putExtra("reply_to_name", senderName);
                intent.putExtra("reply_to_user", String.valueOf(senderId));
                // Reads the layout's current flag at click time, so it reflects the latest
                // showReplies call rather than the one that built this item.
                intent.putExtra("isConversationTopic", conversationTopic);

                Activity activity = MXUIEngine.getInstance().getCircleManager().getCustomActivity();
                if (activity != null) {
                    activity.startActivityForResult(intent, 2);
                } else {
                    ((Activity) context).startActivityForResult(intent, 2);
                }
            }

        }
    }

}
