/*
 * A list of circle messages for a topic, queried through voteService ten at a time into a
 * CircleMessageAdapter and shown in a pull-to-refresh XListView. setQuery chooses the topic and
 * query type and starts onRefresh, which replaces the adapter's messages. onLoadMore asks for the
 * messages after the last one shown and inserts them at the end. After each successful page,
 * messages from groups the current identity has not joined are removed, the rest are re-sorted,
 * and updateListState sets the spinners, the has-more flag and the empty view. As the adapter's
 * MessageActionListener, the screen also opens option, share, attachment and delete dialogs, and
 * updates the adapter and the saved circle unread mark after a successful delete.
 */
package com.welbefen.kit.internal.common.view;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.circle.MessageClickListener;
import com.welbefen.kit.internal.circle.MessageShareHelper;
import com.welbefen.kit.internal.circle.MessageQueryType;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBThreadStatusPO;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.cal.IXListViewListener;
import com.welbefen.kit.internal.common.view.dialog.DeleteBottomDialog;
import com.welbefen.kit.internal.common.view.dialog.MessageOptionBottomDialog;
import com.welbefen.kit.internal.common.view.dialog.ShareBottomDialog;
import com.welbefen.kit.internal.common.view.pop.ChatFileMenuPopup;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.core.service.VoteService;
import com.welbefen.kit.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.CacheManager;
import unnamed.CircleMessageAdapter;
import unnamed.MessageActionListener;

public class DetailMessageScreen extends RelativeLayout implements IXListViewListener, MessageActionListener {
    Context            context;
    private XListView  listView;
    CircleMessageAdapter adapter;
    /**
     * This holds the adapter's item count when a load-more starts, and the new page is inserted
     * there.
     */
    int                insertPosition = 0;
    /**
     * The id of the last message shown, used as the load-more anchor; -1 means there is no anchor.
     */
    int                lastMessageId  = -1;
    int                groupId = -1;
    ProgressBar progressBar;
    LinearLayout emptyView;
    int                topicId;
    MessageQueryType   queryType;
    VoteService voteService;
    private DeleteBottomDialog deleteDialog;
    private ShareBottomDialog  shareDialog;
    private MessageOptionBottomDialog  optionDialog;
    private boolean showAllReply;
    /**
     * This is both the page size sent to the server and the count needed for has-more.
     */
    private final int pageSize=10;

    public DetailMessageScreen(Context context,ProgressBar progressBar, LinearLayout emptyView){
        super(context);
        voteService = new VoteService();
        this.context = context;

        this.progressBar = progressBar;
        this.emptyView = emptyView;

        // The value is read from a boolean resource of this name, defaulting to false, and is
        // passed as the showAllReply argument of every query.
        showAllReply = ResourceUtils.getBooleanByNameOrDefault(context, "mx_disable_circle_show_all_reply", false);

        DisplayMetrics displayMetrics = WindowUtils.getDisplayMetrics(context);
        float displayDensity = displayMetrics.density;

        View view = LayoutInflater.from(this.context).inflate(R.layout.mx_contact_message_screen, null);
        listView = (XListView) view.findViewById(R.id.xlist);
        KitCommonUtils.addWaterMark(listView,displayDensity);
        adapter = new CircleMessageAdapter(context, this);
        listView.setPullLoadEnable(false);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        // Has-more stays off until the first page arrives.
        listView.setHasMore(false);

        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void updateListState(){
        progressBar.setVisibility(View.GONE);
        listView.stopRefresh();
        listView.stopLoadMore();

        String current = KitCommonUtils.formatCurrentTime(context.getString(R.string.mx_refresh_format_m_d));
        listView.setRefreshTime(current);
        // The count is taken after filtering. For example, a page of 10 sets has-more to true, but
        // 10 with 2 filtered out leaves 8 and sets it to false.
        listView.setHasMore(adapter.getCount() >= pageSize);

        // When the view or an ancestor is hidden, load-more and the empty view keep their state.
        if(!this.isShown()){
            return;
        }

        if(adapter.getCount()>0){
            listView.setPullLoadEnable(true);
            emptyView.setVisibility(GONE);
        }else {
            listView.setPullLoadEnable(false);
            emptyView.setVisibility(VISIBLE);
        }
    }

    /**
     * The method scans every message now in the adapter, not only the list passed in.
     */
    private void filterUnjoinedMessages(ArrayList<MessagePO> messages){
        // Messages are collected first and removed afterwards, so the adapter's list is not
        // changed while it is being iterated.
        ArrayList<MessagePO> shouldDeleteItems = new ArrayList<MessagePO>();
        List<MessagePO> messagePOList = adapter.getMessages();
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        // With no cached user or identity, nothing is removed.
        if (account == null || account.getCurrentIdentity() == null) return;
        List<String> groupIds = account.getCurrentIdentity().getJoined_groups();
        for (MessagePO messagePO : messagePOList){
            // Group ids are compared as text. For example, a message in group 7 is kept only if
            // "7" is in the joined list.
            boolean contains = groupIds.contains(String.valueOf(messagePO.getGroupPO().getId()));
            if (!contains){
                shouldDeleteItems.add(messagePO);
            }
        }
        adapter.removeMessages(shouldDeleteItems);
    }


    public void setQuery(int topicId, MessageQueryType type) {
        this.topicId = topicId;
        this.queryType = type;
        progressBar.setVisibility(View.VISIBLE);
        this.onRefresh();
    }

    public CircleMessageAdapter getAdapter() {
        return adapter;
    }

    public int getGroupID(){
        return groupId;
    }

    public List<MessagePO> getMessages(){
        return adapter.getMessages();
    }

    @Override
    public void messageDataChange(Object object) {
        adapter.notifyDataSetChanged();
        // Any message change marks the session started and saves the unread mark, keyed by the
        // current identity's id as text.
        AppSessionState.getInstance().markStarted();
        String sortKey = String.valueOf(CacheManager.getInstance().getCurrentUser()
                .getCurrentIdentity().getId());
        MXPreferenceEngine.getInstance(context).saveCircleTotalUnreadMark(sortKey);
    }

    @Override
    public void messageMoreOption(MessagePO messagePO) {
        // A new dialog is built for each request, with a MessageClickListener for this message and
        // screen.
        optionDialog = new MessageOptionBottomDialog(context, messagePO,new MessageClickListener(context,false,messagePO,this));
        if (!optionDialog.isShowing()) {
            optionDialog.show();
        }
    }

    @Override
    public void messageReplyRemoved(final MessagePO threadPO, final MessagePO replyPO) {
        // Deleting a reply first asks for confirmation; the server delete runs only from
        // updateDataAfterChange.
        deleteDialog = new DeleteBottomDialog(context);
        deleteDialog.setDataChangedListener(new DeleteBottomDialog.DataChangedListener() {
            @Override
            public void updateDataAfterChange() {
                voteService.deleteMessage(replyPO.getMessageItemPO().getId(),new ServiceCallback(context,true,
                        context.getResources().getString(R.string.mx_warning_dialog_title),
                        context.getResources().getString(R.string.mx_warning_dialog_in_progress)) {

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                    }

                    // The reply is dropped from the thread only after the server confirms, and
                    // then the thread's update count is lowered.
                    @Override
                    public void success(Object responseObject) {
                        //refresh updates count
                        threadPO.getReplyList().remove(replyPO);
                        WBThreadStatusPO stats = threadPO.getThreadVO().getStats();
                        // The count is kept at zero or above; for example, 0 becomes -1 and is
                        // stored as 0.
                        int updatesCount = stats.getUpdates() - 1;
                        if (updatesCount >= 0) {
                            stats.setUpdates(updatesCount);
                        } else {
                            stats.setUpdates(0);
                        }
                        adapter.notifyDataSetChanged();
                        AppSessionState.getInstance().markStarted();
                        String sortKey = String.valueOf(CacheManager.getInstance().getCurrentUser()
                                .getCurrentIdentity().getId());
                        MXPreferenceEngine.getInstance(context).saveCircleTotalUnreadMark(sortKey);
                    }
                });
            }
        });

        if (!deleteDialog.isShowing()) {
            deleteDialog.show();
        }
    }

    @Override
    public void messageShare(MessagePO messagePO) {
        shareDialog = new ShareBottomDialog(context);
        // The context must be an Activity for this cast and for the attachment popup.
        shareDialog.setShareDataListener(new MessageShareHelper((Activity) context,messagePO));
        if (!shareDialog.isShowing()) {
            shareDialog.show();
        }
    }

    @Override
    public void onLoadMore() {
        // For example, with 10 messages loaded, the new page is inserted at position 10, and the
        // anchor is the id of item 9.
        insertPosition = adapter.getCount();
        if (insertPosition > 0) {
            lastMessageId = ((MessagePO) adapter.getItem(insertPosition - 1)).getMessageItemPO().getId();
        } else {
            lastMessageId = -1;
        }
        // The anchor goes in the position where onRefresh passes -1, so the server returns the
        // messages that follow it.
        voteService.queryMessages(false, queryType, groupId, topicId, -1, lastMessageId,-1, null, null, pageSize, showAllReply, new ServiceCallback(context) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
                listView.stopLoadMore();
            }

            @Override
            public void success(Object responseObject) {
                ArrayList<MessagePO> messages = (ArrayList<MessagePO>) responseObject;
                // An empty page is treated as the end: loading more is switched off and the
                // adapter is left as it is.
                if (messages == null || messages.isEmpty()) {
                    progressBar.setVisibility(GONE);
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    listView.setPullLoadEnable(false);
                } else {
                    // The page is inserted first, then filtered and sorted. Sorting may move new
                    // messages ahead of insertPosition.
                    adapter.insertMessages(insertPosition, messages);
                    filterUnjoinedMessages(messages);
                    adapter.sortMessages();
                    adapter.notifyDataSetChanged();
                    updateListState();
                }
            }
        });
    }

    @Override
    public void onMessageAttachClick(final WBNormalMessageAttachmentPO attachmentPO, final int mainIndex, final int subIndex) {
        final PopupWindow popupWindow = new ChatFileMenuPopup(context, attachmentPO, mainIndex, subIndex);
        if (!popupWindow.isShowing()) {
            // The popup sits at the bottom, raised by the height of the soft navigation keys.
            popupWindow.showAtLocation(listView, Gravity.BOTTOM, 0, KitCommonUtils.getSoftKeyHeight((Activity) context));
        }
    }

    @Override
    public void onRefresh() {
        // A refresh always queries from the start, with -1 as the anchor.
        lastMessageId = -1;
        voteService.queryMessages(false, queryType, groupId, topicId, -1, -1,-1, null, null, pageSize, showAllReply, new ServiceCallback(context) {
            @Override
            public void failure(MXError error) {
                // On failure the messages shown are kept; only the progress bar and the refresh
                // spinner stop.
                super.failure(error);
                progressBar.setVisibility(View.GONE);
                listView.stopRefresh();
            }

            @Override
            public void success(Object responseObject) {
                ArrayList<MessagePO> messages = (ArrayList<MessagePO>) responseObject;
                // A successful refresh replaces all messages before the same filter and sort that
                // load-more uses.
                adapter.setMessages(messages);
                filterUnjoinedMessages(messages);
                adapter.sortMessages();
                adapter.notifyDataSetChanged();
                updateListState();
            }
        });
    }


    @Override
    public void onScrollTo(MessagePO messagePO) {

    }

    @Override
    public void messageRemoved(MessagePO messagePO) {
        deleteDialog = new DeleteBottomDialog(context);
        // DeleteConfirmListener performs the server delete, and DeleteResponseCallback removes the
        // message from this screen's adapter when it succeeds.
        deleteDialog.setDataChangedListener(new DeleteConfirmListener(this,messagePO));

        if (!deleteDialog.isShowing()) {
            deleteDialog.show();
        }
    }
}
