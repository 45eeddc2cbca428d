/*
 * Lets the user choose and order the quick apps shown for a conversation. The full app list comes
 * from MXChatQuickAppHelper, and showPluginView splits it into an added list and a not-added list.
 * Each list backs its own RecyclerView adapter. The adapters move items between the lists by
 * sending messages to the shared EditHandler, and dragging reorders the added list. On finish, the
 * added ids are joined by commas and saved. Group chats save them to the server through
 * ConversationService, and single chats save them locally in MXPreferenceEngine under the user id.
 * A successful save returns RESULT_OK to the caller.
 */
package com.welbefen.kit.internal.im;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.bean.EscalateChatParams;
import com.welbefen.kit.internal.im.bean.MXChatQuickApp;
import com.welbefen.kit.ui.chat.internal.MXChatQuickAppHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.AddedAppAdapter;
import unnamed.CacheManager;
import unnamed.NotAddedAppAdapter;

public class MXChatQuickAppEditActivity extends BaseActivity {

    private TextView titleView;

    private Button finishButton;

    private TextView addEmptyView;

    private RecyclerView addRecyclerView;

    private RecyclerView notAddRecyclerView;

    private TextView notAddEmptyView;


    private TextView singleChatTip;

    private TextView closeButton;

    /**
     * Backing list for addAdapter. Its order, including changes made by dragging, is the order
     * that saveChanges writes.
     */
    private List<MXChatQuickApp> addedApps = new ArrayList<>();

    /**
     * Backing list for notAddAdapter. Items only enter or leave it through showPluginView and
     * EditHandler.
     */
    private List<MXChatQuickApp> notAddedApps = new ArrayList<>();

    private AddedAppAdapter addAdapter;

    private NotAddedAppAdapter notAddAdapter;

    /**
     * One handler is shared by both adapters, so both lists are edited through the same message
     * path.
     */
    private EditHandler handler;
    /**
     * Read from the "multi_chat" extra. It selects server storage (group) or local preference
     * storage (single) when saving, closing and loading.
     */
    private boolean multiChat;

    private Conversation conversation;
    private ImageButton backButton;
    /**
     * Set to true in EditHandler when an item moves between the lists. saveChanges checks it
     * first.
     */
    private boolean hasEdited = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_chat_quick_app_edit_layout);

        backButton = (ImageButton) findViewById(R.id.title_left_button);
        titleView = (TextView) findViewById(R.id.title_name);


        backButton.setOnClickListener(v -> finish());
        titleView.setText(R.string.mx_common_edit);

        finishButton = (Button) findViewById(R.id.finish_edit_btn);
        finishButton.setVisibility(View.VISIBLE);
        finishButton.setOnClickListener(v -> saveChanges());

        handler = new EditHandler(this);
        conversation = (Conversation) getIntent().getSerializableExtra("conversation");

        multiChat = getIntent().getBooleanExtra("multi_chat", false);
        singleChatTip = (TextView) findViewById(R.id.mx_single_chat_tip);
        if (!multiChat) {
            singleChatTip.setVisibility(View.VISIBLE);
        } else {
            singleChatTip.setVisibility(View.GONE);
        }

        closeButton = (TextView) findViewById(R.id.mx_quick_app_close_btn);

        addEmptyView = (TextView) findViewById(R.id.mx_quick_app_add_empty_btn);

        addRecyclerView = (RecyclerView) findViewById(R.id.mx_quick_app_add_recycle_view);
        //设置布局管理器  
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        addRecyclerView.setLayoutManager(layoutManager);
        addAdapter = new AddedAppAdapter(addedApps);
        addAdapter.setEditHandler(handler);
        addRecyclerView.setAdapter(addAdapter);

        notAddEmptyView = (TextView) findViewById(R.id.mx_quick_app_not_add_empty_btn);

        notAddRecyclerView = (RecyclerView) findViewById(R.id.mx_quick_app_not_add_recycle_view);
        //设置布局管理器  
        LinearLayoutManager notAddLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        notAddRecyclerView.setLayoutManager(notAddLayoutManager);
        notAddAdapter = new NotAddedAppAdapter(notAddedApps);
        notAddAdapter.setEditHandler(handler);
        notAddRecyclerView.setAdapter(notAddAdapter);

        closeButton.setOnClickListener(v -> confirmClose());

        // The drag helper is attached only to the added list, so only added apps can be reordered.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemDragCallback());
        itemTouchHelper.attachToRecyclerView(addRecyclerView);

        // The load is requested last, because its callback ends in refreshView, which needs the
        // views and adapters set above.
        requestQuickPluginList();
    }

    private void saveChanges() {
        if (!hasEdited) {
            finish();
        }
        //保存
        StringBuilder builder = new StringBuilder();
        // Builds the ids in list order, joined by commas. For example, apps with ids 7, 3 and 9
        // give "7,3,9".
        for (int i = 0; i < addedApps.size(); i++) {
            MXChatQuickApp app = addedApps.get(i);
            if (app != null) {
                if (i == 0) {
                    builder.append(app.getId());
                } else {
                    builder.append(",");
                    builder.append(app.getId());
                }
            }
        }

        // Group chat: the id string goes to the server. Only a successful response calls onFinish.
        // On failure, the error goes to ServiceCallback and the screen stays open.
        if (multiChat) {
            ConversationService conversationService = new ConversationService();
            conversationService.changePluginStatus(conversation.getConversation_id(), builder.toString(), new ServiceCallback(MXChatQuickAppEditActivity.this) {
                @Override
                public void failure(MXError error) {
                    super.failure(error);
                }

                @Override
                public void success(Object object) {
                    super.success(object);
                    MXChatQuickAppEditActivity.this.onFinish();
                }
            });
        } else {
            // Single chat: the ids are stored under the current identity's id. If there is no user
            // or identity, the activity closes without saving and without setting a result.
            UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
            if (userAccount == null || userAccount.getCurrentIdentity() == null) {
                finish();
                return;
            }
            int userId = userAccount.getCurrentIdentity().getId();
            MXPreferenceEngine mxPreferenceEngine = MXPreferenceEngine.getInstance(MXChatQuickAppEditActivity.this);
            mxPreferenceEngine.saveSingleChatQuickAppList(userId, builder.toString());
            onFinish();
        }
    }

    private void confirmClose() {

        // The confirmation text differs between group and single chats.
        String contentStr = getString(multiChat ? R.string.mx_group_chat_quick_close_tip : R.string.mx_single_chat_quick_close_tip);


        KitCommonUtils.showConfirmDialog(MXChatQuickAppEditActivity.this, getString(R.string.mx_prompt_info), contentStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Group chat: the quick bar setting is sent to the server with is_dis_quickbar set
                // to false. The result is handled by QuickAppEditCallback.
                if (multiChat) {
                    ConversationService conversationService = new ConversationService();
                    EscalateChatParams escalateChatParams = new EscalateChatParams(conversation.getConversation_id());
                    escalateChatParams.setIs_dis_quickbar(false);
                    conversationService.updateQuickbarSetting(escalateChatParams, new QuickAppEditCallback(MXChatQuickAppEditActivity.this, MXChatQuickAppEditActivity.this));
                } else {
                    UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
                    if (userAccount == null || userAccount.getCurrentIdentity() == null) {
                        finish();
                        return;
                    }
                    int userId = userAccount.getCurrentIdentity().getId();
                    MXPreferenceEngine mxPreferenceEngine = MXPreferenceEngine.getInstance(MXChatQuickAppEditActivity.this);
                    // Single chat: the quick app flag for this user is stored as false, and the
                    // result is returned at once.
                    mxPreferenceEngine.saveSingleChatQuickAppOpen(userId, false);
                    onFinish();

                }


            }
        }, null, true);
    }

    /**
     * Started for a result with request code 1001, so onFinish's RESULT_OK reaches the caller's
     * onActivityResult under that code.
     */
    public static void start(Activity activity, Conversation conversation, boolean multiChat) {
        Intent intent = new Intent(activity, MXChatQuickAppEditActivity.class);
        intent.putExtra("conversation", conversation);
        intent.putExtra("multi_chat", multiChat);
        activity.startActivityForResult(intent, 1001);
    }

    /**
     * Compares String.valueOf(app.getId()) with the given text and returns the first match, or
     * null. Null entries are skipped. For example, the text "12" matches an app whose id is 12.
     */
    private MXChatQuickApp getChatQuickAppById(List<MXChatQuickApp> quickAppList, String id) {
        for (MXChatQuickApp app : quickAppList) {
            if (app == null) continue;
            String currentAppId = String.valueOf(app.getId());
            if (TextUtils.equals(id, currentAppId)) {
                return app;
            }
        }

        return null;
    }


    /**
     * Shared by the save path and the close path. The caller only sees RESULT_OK when the action
     * finished through here.
     */
    final void onFinish() {
        setResult(Activity.RESULT_OK);
        finish();
    }


    private void refreshView() {


        // Each list shows either its empty-view text or its RecyclerView, never both. The adapter
        // is only notified when its list is not empty.
        if (addedApps.isEmpty()) {
            addEmptyView.setVisibility(View.VISIBLE);
            addRecyclerView.setVisibility(View.GONE);
        } else {
            addEmptyView.setVisibility(View.GONE);
            addRecyclerView.setVisibility(View.VISIBLE);
            if (addAdapter != null) {
                addAdapter.notifyDataSetChanged();
            }
        }

        if (notAddedApps.isEmpty()) {
            notAddEmptyView.setVisibility(View.VISIBLE);
            notAddRecyclerView.setVisibility(View.GONE);
        } else {
            notAddEmptyView.setVisibility(View.GONE);
            notAddRecyclerView.setVisibility(View.VISIBLE);
            if (notAddAdapter != null) {
                notAddAdapter.notifyDataSetChanged();
            }
        }
    }


    private void requestQuickPluginList() {
        MXChatQuickAppHelper.getInstance().loadChatPluginData(MXChatQuickAppEditActivity.this, conversation, new MXCommonCallBack() {
            @Override
            public void onSuccess(Object t) {
                List<MXChatQuickApp> chatQuickApps = (List<MXChatQuickApp>) t;
                showPluginView(chatQuickApps);
            }

            @Override
            public void mxError(Object error) {
            }
        });
    }

    private void showPluginView(List<MXChatQuickApp> chatQuickAppList) {
        // With a null or empty result, the current lists are left unchanged and only their
        // visibility is refreshed.
        if (chatQuickAppList == null || chatQuickAppList.isEmpty()) {
            refreshView();
            return;
        }


        // Both lists are rebuilt from scratch on each load, so repeated callbacks do not add
        // duplicates.
        addedApps.clear();
        notAddedApps.clear();

        if (multiChat) {
            for (int i = 0; i < chatQuickAppList.size(); i++) {
                MXChatQuickApp chatQuickApp = chatQuickAppList.get(i);
                if (chatQuickApp == null) continue;

                // Group chat: an app whose place is "annex" counts as added, and every other app
                // counts as not added.
                if (TextUtils.equals(chatQuickApp.getPlace(), "annex")) {
                    addedApps.add(chatQuickApp);
                } else {
                    notAddedApps.add(chatQuickApp);
                }
            }
            //群聊快捷应用 按sort_num从小到大排序
            Collections.sort(addedApps, (lhs, rhs) -> {
                if (lhs == null) return -1;
                if (rhs == null) return -1;

                // Sorts ascending by sort_num. For example, sort numbers 3, 1 and 2 end up in the
                // order 1, 2, 3.
                int firstSortNumber = lhs.getSort_num();
                int secondSortNumber = rhs.getSort_num();

                if (firstSortNumber > secondSortNumber) {
                    return 1;
                }

                if (firstSortNumber < secondSortNumber) {
                    return -1;
                }

                return 0;
            });
        } else {


            //单聊绑定应用列表
            UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
            // Without a user or identity, the method returns here, after both lists were cleared
            // and before refreshView.
            if (userAccount == null || userAccount.getCurrentIdentity() == null) {
                return;
            }
            int userId = userAccount.getCurrentIdentity().getId();
            MXPreferenceEngine mxPreferenceEngine = MXPreferenceEngine.getInstance(MXChatQuickAppEditActivity.this);
            String appListIds = mxPreferenceEngine.getSingleChatQuickAppList(userId);
            // The stored string is split back into ids. Added apps follow the stored order, and an
            // id that matches no loaded app is dropped.
            String[] quickAppIds = appListIds.split(",");
            List<String> quickAppIdList = ListLogFormatter.toList(quickAppIds);
            List<MXChatQuickApp> addedAppList = new ArrayList<>();
            for (int i = 0; i < quickAppIdList.size(); i++) {
                String appId = quickAppIdList.get(i);
                MXChatQuickApp app = getChatQuickAppById(chatQuickAppList, appId);
                if (app != null) {
                    addedAppList.add(app);
                }
            }
            addedApps.addAll(addedAppList);
            // removeAll changes the list handed over by the helper callback. Whatever remains
            // becomes the not-added list. For example, stored "5,2" with loaded apps 2, 5 and 8
            // gives added [5, 2] and not added [8].
            chatQuickAppList.removeAll(addedAppList);
            notAddedApps.addAll(chatQuickAppList);

        }

        refreshView();
    }

    /**
     * Holds the activity through a WeakReference. Messages that arrive after the activity is gone,
     * finishing or destroyed are ignored.
     */
    static class EditHandler extends Handler {

        WeakReference<MXChatQuickAppEditActivity> activityRef;

        EditHandler(MXChatQuickAppEditActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MXChatQuickAppEditActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            // hasEdited is set for every message that passes the guard, whatever its what value.
            activity.hasEdited = true;
            int msgWhat = msg.what;
            final MXChatQuickApp hoverItem = (MXChatQuickApp) msg.obj;
            // what 1 moves msg.obj from the added list to the end of the not-added list. what 2
            // moves it from the not-added list to the end of the added list. In both cases, obj
            // must be an MXChatQuickApp.
            if (msgWhat == 1) {
                activity.addedApps.remove(hoverItem);
                activity.notAddedApps.add(hoverItem);
                activity.refreshView();
            } else if (msgWhat == 2) {
                activity.notAddedApps.remove(hoverItem);
                activity.addedApps.add(hoverItem);
                activity.refreshView();
            }
        }
    }

    /**
     * Allows long-press dragging up and down only, with swiping turned off.
     */
    static class ItemDragCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder src, RecyclerView.ViewHolder target) {
            // The cast holds because this callback is attached only to addRecyclerView, whose
            // adapter is an AddedAppAdapter.
            AddedAppAdapter adapter = (AddedAppAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.move(src.getAdapterPosition(), target.getAdapterPosition());
            }
            // Returns true after every move, so the helper treats each step of the drag as
            // applied.
            return true;
        }

        //拖动时给item设置背景色
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // The item is highlighted while it is being dragged, and clearView removes the
            // highlight when the drag ends.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                viewHolder.itemView.setBackgroundColor(Color.parseColor("#dddddd"));
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        //拖动结束时恢复透明背景
        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            viewHolder.itemView.setBackgroundResource(R.color.mx_transparent);
            super.clearView(recyclerView, viewHolder);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }
    }
}
