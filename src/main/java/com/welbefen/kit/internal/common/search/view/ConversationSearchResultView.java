/*
 * Renders each conversation search hit as a tappable row and opens that conversation when the row
 * is tapped. bindItem builds a row with the avatar, title labels, a colored summary, the time and
 * the mute and send-failure markers, then appends it to the resultContainer that showHeader
 * created. openConversation routes custom conversations by their custom key: a key with the mail
 * scheme opens the loading screen, and any other key goes to a registered listener. Every other
 * conversation starts ConversationActivity with the conversation attached. Each bind replaces
 * divider, so updateMoreVisibility acts on the divider of the last row bound.
 */
package com.welbefen.kit.internal.common.search.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.search.bean.BaseSearchResult;
import com.welbefen.kit.internal.common.search.bean.ConversationSearchResult;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.mail.AppLoadingActivity;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.utils.logutils.MXLog;

import unnamed.AccountHolder;
import unnamed.ChatMessageHelper;

public class ConversationSearchResultView extends SearchResultView {

    public ConversationSearchResultView(Context context) {
        super(context);
    }

    public ConversationSearchResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void openConversation(ConversationSearchResult item) {
        Conversation conversation = item.getConversation();
        // Custom conversations never reach ConversationActivity, and a null or empty custom key
        // makes the tap do nothing.
        if ("custom_conversation".equals(conversation.getType())) {
            String action = conversation.getCustom_key();
            if (action != null && !"".equals(action)) {
                if (action.startsWith("mxmail://")) {
                    AppLoadingActivity.startForAccountId(context, null, Uri.parse(action).getAuthority());
                } else {
                    ChatManager.CustomConversationClickListener listener = MXUIEngine.getInstance().getChatManager().getCustomConversationClickListener();
                    // If no click listener is registered with the chat manager, the tap is
                    // silently ignored.
                    if (listener != null) {
                        listener.onClick(context, conversation.getCustom_key());
                    }
                }
            }
        } else {
            // This check only guards the debug log, skipping null, empty, "1" and "0"; any other
            // value must be a decimal long or Long.parseLong throws before the activity starts.
            if (conversation.getUpdate_at() != null && !"".equals(conversation.getUpdate_at()) && !"1".equals(conversation.getUpdate_at()) && !"0".equals(conversation.getUpdate_at())) {
                MXLog.log("mxdebug","[ConversationSearchResultView][skipConversationActivity](update_at) c time {} ", DateUtils.formatShortDate(context,Long.parseLong(conversation.getUpdate_at())));
            }
            Intent intent = new Intent(context, ConversationActivity.class);
            // The conversation is refreshed against the intent before being attached as the
            // "conversation_object" extra.
            KitCommonUtils.refreshConversation(context, conversation, intent);
            intent.putExtra("conversation_object", conversation);
            context.startActivity(intent);
        }
    }

    @Override
    protected void bindItem(final BaseSearchResult item) {
        // Results of any other type add no row.
        if (!(item instanceof ConversationSearchResult)) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        // A fresh row is inflated on every bind; with a null root, the row's root layout
        // attributes only take effect once addView gives it a parent.
        View itemView = inflater.inflate(R.layout.mx_conversation_search_result_item, null);
        ImageView conversationIcon = (ImageView) itemView.findViewById(R.id.avatar);
        SpannableTextView conversationName = (SpannableTextView) itemView.findViewById(R.id.conversation_name);
        TextView conversationSummary = (TextView) itemView.findViewById(R.id.search_result);
        TextView searchMessageTimeTv = (TextView) itemView.findViewById(R.id.search_message_time);
        ImageView imageMute = (ImageView) itemView.findViewById(R.id.image_mute);
        ImageView mxMessageSendFailImg = (ImageView) itemView.findViewById(R.id.mx_message_send_fail_img);
        // Assigned to the shared field, not a local, so that after a render the field points at
        // the last row's divider.
        divider = (ImageView) itemView.findViewById(R.id.iv_mx_conversation_result_item_divider);
        TextView conversationFlagText = (TextView) itemView.findViewById(R.id.conversation_flag_text);
        TextView conversationDeptFlagText = (TextView) itemView.findViewById(R.id.conversation_dept_flag_text);
        if (item.getAvatarUrl() != null && !"".equals(item.getAvatarUrl())) {
            String finalPhotoUrl = ImageUtil.resolveUrl(item.getAvatarUrl());
            ImageUtil.displayAvatar(conversationIcon, finalPhotoUrl);
        } else {
            conversationIcon.setImageResource(R.drawable.mx_default_icon_avatar);
        }
        if (!TextUtils.isEmpty(item.getTitle())) {
            // The link color matches the normal text color and the movement method is cleared, so
            // the title reads as plain text and taps fall through to its click listener.
            conversationName.setLinkColor(conversationName.getCurrentTextColor());
            conversationName.setText(item.getTitle());
            conversationName.setMovementMethod(null);
        }
        ConversationSearchResult conSearchResult = (ConversationSearchResult) item;
        // Runs after the title text is set, and passes the constant 165 on unchanged.
        ChatMessageHelper.updateConversationLabels(context, conSearchResult.getConversation(), conversationName, conversationFlagText, conversationDeptFlagText, 165);
        if (!TextUtils.isEmpty(item.getContent())) {
            // The content is colored dark gray first, then formatSpannable is given the summary's
            // text size so inline content scales to match it.
            SpannableStringBuilder ssb = ListLogFormatter.buildColoredContent(this.context, item.getContent(), R.color.mx_dark_gray);
            conversationSummary.setText(AccountHolder.formatSpannable(this.context, ssb, conversationSummary.getTextSize()));
            conversationSummary.setVisibility(View.VISIBLE);
        } else {
            conversationSummary.setVisibility(View.GONE);
        }
        // A non-empty timestamp must be a decimal long for Long.parseLong, and an empty one hides
        // the time view.
        if (!TextUtils.isEmpty(conSearchResult.getTimestamp())) {
            searchMessageTimeTv.setText(DateUtils.formatShortDate(this.context, Long.parseLong(conSearchResult.getTimestamp())));
        } else {
            searchMessageTimeTv.setVisibility(View.GONE);
        }

        // The mute icon shows only when notifications are turned off for the conversation.
        if (conSearchResult.isNotificationEnabled()) {
            imageMute.setVisibility(View.GONE);
        } else {
            imageMute.setVisibility(View.VISIBLE);
        }
        // send state 2 marks a failed message
        if (conSearchResult.getSendState() == 2) {
            mxMessageSendFailImg.setVisibility(View.VISIBLE);
        } else {
            mxMessageSendFailImg.setVisibility(View.GONE);
        }

        // The title gets the same listener as the row, so a tap on either opens the conversation.
        conversationName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openConversation((ConversationSearchResult) item);
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openConversation((ConversationSearchResult) item);
            }
        });

        // Needs the resultContainer that showHeader creates, and rows are appended in bind order.
        resultContainer.addView(itemView);

    }


}
