/*
 * Shows one pending chat item as a tappable row that the user opens, which marks it read, and then
 * completes. A tap opens the conversation's announcement screen through
 * ConversationAnnounceActivity and adds the item's id to a per-identity read list kept by
 * MXPreferenceEngine. refreshCompleteState reads that same list when the view is built, so an item
 * read earlier starts with the complete button instead of the answer count. The complete button
 * sends replyAgency with status 1, and on a 403 failure with status code "20020" sends it again
 * with 99. Either success writes the status into the ChatCache entry and notifies its listener,
 * and a long press opens a ChatUpComingPopup above the row.
 */
package com.welbefen.kit.internal.im.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.ChatUpComingPopup;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.ConversationAnnounceActivity;
import com.welbefen.kit.internal.im.bean.ChatUpComing;

import java.util.ArrayList;
import java.util.List;

import unnamed.CacheManager;
import unnamed.ChatCache;
import unnamed.ChatDatabase;

public class MXChatUpComingView extends FrameLayout {

    private TextView countView;
    private LinearLayout completeButton;
    private LinearLayout countLayout;
    /**
     * The item being shown; when it is null, markAsRead, completeTask, showPopupMenu and
     * refreshCompleteState all return without doing anything.
     */
    private ChatUpComing chatUpComing;
    /**
     * Kept so that a later long press can dismiss this popup before opening a new one.
     */
    private ChatUpComingPopup popupWindow;

    public MXChatUpComingView(@NonNull Context context, ChatUpComing chatUpComing) {
        super(context);
        this.chatUpComing = chatUpComing;
        // initView runs after the field is set because refreshCompleteState reads chatUpComing to
        // choose the starting layout.
        initView();
    }

    /**
     * Nothing is opened or recorded when there is no item, no current user or identity, or no
     * conversation for this item under the current identity in ChatDatabase.
     */
    private void markAsRead() {
        if (this.chatUpComing == null) {
            return;
        }
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return;
        }
        /** 身份id */
        int identityId = userAccount.getCurrentIdentity().getId();
        int messgaeId = this.chatUpComing.getMessageId();
        String content = this.chatUpComing.getContent();
        int convId = this.chatUpComing.getConversationId();
        Conversation conv = ChatDatabase.getInstance(getContext()).getConversation(convId, identityId);
        if (conv == null) {
            return;
        }
        // The update time and creator come from the stored Conversation, while the message id and
        // content come from the item itself.
        String updatedAt = conv.getmStrConversationUpdatedAt();
        int creatorId = conv.getCreator_id();
        ConversationAnnounceActivity.startWithAnnounce(getContext(), convId, creatorId, messgaeId, updatedAt, content);
        // The read list is keyed by identity id, so each identity has its own list; a missing list
        // starts empty.
        List<String> idList = MXPreferenceEngine.getInstance(getContext()).getChatUpComingReadIdList(identityId);
        if (idList == null) {
            idList = new ArrayList<>();
        }
        idList.add(String.valueOf(this.chatUpComing.getId())); //添加已读的待处理消息的id
        // The whole list is rewritten as a JSON array string on each tap. Tapping the same item
        // again appends its id a second time, which refreshCompleteState treats like one entry
        // because it only looks for a match.
        JSONArray array = new JSONArray();
        array.addAll(idList);
        MXPreferenceEngine.getInstance(getContext()).saveChatUpComingReadIdList(identityId, array.toJSONString()); //待处理消息id保存
        this.completeButton.setVisibility(VISIBLE); //显示完成按钮
        this.countLayout.setVisibility(GONE);
    }


    /**
     * The button is disabled while the request runs, so repeated taps send no second request. It
     * is enabled again only on an ordinary failure, so after a success or after the 20020 branch
     * it stays disabled.
     */
    private void completeTask() {
        if (this.chatUpComing == null) {
            return;
        }
        // Copied into a final local so that the nested callbacks can use it.
        final long upComingId = this.chatUpComing.getId();
        completeButton.setEnabled(false);
        ConversationService conversationService = new ConversationService();
        ServiceCallback callBack = new ServiceCallback(getContext()) {

            @Override
            public void failure(MXError error) {
                int errorCode = error.getErrorCode();
                String statusCode = error.getStatusCode();
                //可以重新发起一个99的标识
                if (errorCode == 403 && TextUtils.equals("20020", statusCode)) {
                    // In this case the server's message is shown and the same item is replied to
                    // again with status 99; the button is not re-enabled.
                    String message = error.getMessage();
                    KitCommonUtils.showToast(context, message, Toast.LENGTH_SHORT);
                    ConversationService service = new ConversationService();
                    service.replyAgency(upComingId, 99, new ServiceCallback(context) {
                        @Override
                        public void failure(MXError error) {
                            super.failure(error);
                        }

                        @Override
                        public void success(Object o) {
                            super.success(o);
                            // The cached entry is looked up by conversation id and message id,
                            // both as strings, and its status is set to 99 so that listeners see
                            // the new state.
                            ChatCache.getInstance().findUpComing(String.valueOf(chatUpComing.getConversationId()), String.valueOf(chatUpComing.getMessageId())).setrStatus(99);
                            ChatCache.DataChangeListener changeListener = ChatCache.getInstance().getListener();
                            // The listener is optional; when none is registered, the cache changes
                            // without notice.
                            if (changeListener != null)
                                changeListener.onDataChanged();
                        }
                    });

                } else {
                    super.failure(error);
                    completeButton.setEnabled(true);
                }
            }

            @Override
            public void success(Object o) {
                super.success(o);
                // The same cache update as in the 99 branch, but with status 1.
                ChatCache.getInstance().findUpComing(String.valueOf(chatUpComing.getConversationId()), String.valueOf(chatUpComing.getMessageId())).setrStatus(1);
                ChatCache.DataChangeListener changeListener = ChatCache.getInstance().getListener();
                if (changeListener != null)
                    changeListener.onDataChanged();
            }

        };
        conversationService.replyAgency(upComingId, 1, callBack);
    }

    private void initView() {
        // Inflated with no parent and then added as this frame's only child, so the click and
        // long-press listeners sit on the inflated root rather than on this view.
        View view = View.inflate(getContext(), R.layout.mx_chat_up_coming_layout, null);
        this.countView = view.findViewById(R.id.mx_up_coming_complete_num_view);
        this.countLayout = view.findViewById(R.id.mx_up_coming_complete_num_layout);
        this.completeButton = view.findViewById(R.id.mx_up_coming_complete_btn);
        addView(view);
        this.completeButton.setOnClickListener(v -> {
            completeTask();
        });
        view.setOnClickListener(v -> {
            markAsRead(); //查看消息内容
        });
        // Returning true consumes the long press, so the click listener does not also fire and
        // open the announcement.
        view.setOnLongClickListener((v) -> {
            this.showPopupMenu();
            return true;
        });

        // Runs last because it needs countView, countLayout and completeButton to be looked up
        // first.
        refreshCompleteState();
    }

    private void showPopupMenu() {
        if (this.chatUpComing == null) {
            return;
        }
        // An open popup is dismissed first so that two never stack.
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
            this.popupWindow = null;
        }
        int height = this.getHeight();
        int width = this.getWidth();
        this.popupWindow = new ChatUpComingPopup(getContext(), this.chatUpComing, width);

        int itemHeight = this.popupWindow.getMeasuredHeight();
        // showAsDropDown places the popup below this view, and the negative y offset lifts it by
        // its own height, this view's height and the 8 dp gap, so it appears above. For a 120 px
        // row, a 200 px popup and a 24 px gap, the offset is -344.
        this.popupWindow.showAsDropDown(this, 0, -(itemHeight + height + WindowUtils.dip2px(this.getContext(), 8))); // 向上弹出
    }

    /**
     * 刷新完成状态
     */
    private void refreshCompleteState() {
        // Without an item or a current identity, the layout keeps its inflated visibility.
        if (this.chatUpComing == null) {
            return;
        }
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return;
        }
        /** 身份id */
        int identityId = userAccount.getCurrentIdentity().getId();
        List<String> idList = MXPreferenceEngine.getInstance(this.getContext()).getChatUpComingReadIdList(identityId);
        boolean isMarkedAsRead = false;
        if (idList != null && !idList.isEmpty()) {
            for (String id : idList) {
                // Ids are compared as strings, matching the way markAsRead stores them.
                if (TextUtils.equals(id, String.valueOf(this.chatUpComing.getId()))) {
                    isMarkedAsRead = true;
                    break;
                }
            }
        }
        if (isMarkedAsRead) {  //如果待处理消息已读 则显示完成 按钮
            this.completeButton.setVisibility(VISIBLE);
            this.countLayout.setVisibility(GONE);
        } else {
            this.completeButton.setVisibility(GONE);
            // When the item is not read yet, the answer count is shown, but a count of 0 hides the
            // whole count layout.
            int count = this.chatUpComing.getAnsNumber();
            if (count == 0) {
                this.countLayout.setVisibility(GONE);
            } else {
                this.countLayout.setVisibility(VISIBLE);
                this.countView.setText(String.valueOf(count));
            }
        }
    }

}
