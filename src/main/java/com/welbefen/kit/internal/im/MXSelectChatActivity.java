/*
 * Shows the current user's stored chat conversations, filtered by the requested kinds (group,
 * single user, OCU), and returns the pick to the caller as an activity result. onCreate reads the
 * launch extras into selectTypes, selectedUserIds and selectedConversationIds, wires the list and
 * avatar adapters, then calls loadConversations, which builds the list off the main thread and,
 * when canRemoveSelected is set, pre-fills the selection. The selection lives in the static
 * selectedConversations list, which the item-click listener, SelectHandler and
 * findSelectedConversation all read or change; onCreate clears it first. Single-select returns the
 * clicked conversation at once, while multi-select returns only the flag and callback id.
 */
package com.welbefen.kit.internal.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.utils.logutils.MXLog;

import io.reactivex.Observable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

import unnamed.ChatDatabase;
import unnamed.CacheManager;
import unnamed.ConversationSelectAdapter;
import unnamed.PersonCacheManager;
import io.reactivex.functions.Function;
import unnamed.SelectedAvatarAdapter;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.ChatMessageHelper;

public class MXSelectChatActivity extends BaseActivity {
    /**
     * Type codes compared against selectTypes: onCreate turns each integer in the select_type JSON
     * array into its decimal string, so "[1,2]" becomes "1" and "2".
     */
    public static final String TYPE_SINGLE_USER = "1";

    public static final String TYPE_MULTI_USER = "2";

    /**
     * When selectTypes holds none of these three codes, for example when it is empty,
     * loadConversations falls through to its last branch and lists groups only.
     */
    public static final String TYPE_OCU = "0";

    private TextView titleView = null;
    private ImageButton leftButton = null;
    private ImageButton searchButton = null;
    private RecyclerView chatList;
    private ConversationSelectAdapter conversationAdapter;
    /**
     * Backs conversationAdapter and is indexed by click position; it is cleared and refilled only
     * in the main-thread subscriber of loadConversations.
     */
    private List<Conversation> conversations = new ArrayList<>();
    /**
     * Staging list filled on the IO thread through addConversation; it is final so the reference
     * the subscriber copies from never changes.
     */
    private final List<Conversation> loadedConversations = new ArrayList<>();
    private boolean multiSelect = false;
    private Button finishButton;
    private LinearLayout selectedLayout;
    private RecyclerView avatarList;
    private SelectedAvatarAdapter avatarAdapter;
    /**
     * Static, so it outlives any one activity instance; it is also handed to SelectedAvatarAdapter
     * and trimmed by SelectHandler. onCreate clears it, but finishing does not, so after a
     * multi-select return it still holds the last selection.
     */
    public static List<Conversation> selectedConversations = new ArrayList<Conversation>();
    private SelectHandler handler;
    /**
     * When true, the preselected ids are resolved into selectedConversations and can be toggled
     * off; when false, clicks on preselected rows are ignored.
     */
    private boolean canRemoveSelected;
    private List<String> selectTypes = new ArrayList<>();
    private List<String> selectedUserIds = new ArrayList<>();
    private List<String> selectedConversationIds = new ArrayList<>();
    /**
     * Request code for the search screen; onActivityResult acts only on this code together with
     * RESULT_OK.
     */
    public static final int REQUEST_CODE_SELECT = 100;


    /**
     * Called from the IO thread inside loadConversations, so it touches only the staging list,
     * never the adapter's list.
     */
    private void addConversation(Conversation conversation) {
        loadedConversations.add(conversation);
    }

    /**
     * Searches the static selection for a match and returns the first one, or null. Type 202 skips
     * groups and compares the other participant's id, taken from the interlocutor ids with userId
     * excluded, to id as strings; type 404 compares conversation_id to id; any other type matches
     * nothing. Example: type 202, id 57, userId 12 returns the first non-group conversation whose
     * other participant is "57". Null entries are skipped.
     */
    public static Conversation findSelectedConversation(int type, int id, int userId) {

        if (selectedConversations.isEmpty()) {
            return null;
        }
        for (Conversation c : selectedConversations) {
            if (c == null) {
                continue;
            }
            int conversationId = c.getConversation_id();
            if (type == 202) {
                if (c.isMultiUser()) {
                    continue;
                } else {
                    // TextUtils.equals treats a null cid as unequal to any id string, so a
                    // conversation without a resolvable partner never matches.
                    String cid = ChatMessageHelper.pickOtherUserId(c.getInterlocutor_user_ids(), userId);
                    if (TextUtils.equals(cid, String.valueOf(id))) {
                        return c;
                    }
                }
            } else if (type == 404) {
                if (conversationId == id) {
                    return c;
                }
            }
        }
        return null;
    }

    private void loadConversations() {
        // The map step does all database and network work on the IO scheduler; its returned string
        // is ignored and only signals the subscriber to run.
        Observable.just(this).map(new Function<Context, String>() {
            @Override
            public String apply(Context context) throws Exception {
                UserAccount account = CacheManager.getInstance().getCurrentUser();
                if (account == null || account.getCurrentIdentity() == null) {
                    // Returning here skips both the preselection and the clear below, so the
                    // subscriber just copies whatever the staging list already holds.
                    return "";
                }
                int current_user_id = account.getCurrentIdentity().getId();
                // Turns the preselected ids into Conversation objects: local database first, then
                // cached people as placeholder drafts, then remote requests for whatever is still
                // missing.
                if (canRemoveSelected) {
                    List<Conversation> temp = new ArrayList<Conversation>();
                    List<String> unPersistedCIDS = new ArrayList<String>();
                    // Each conversation id is looked up locally for the current user; misses are
                    // gathered for one remote request.
                    for (String tmpcid : selectedConversationIds) {
                        Conversation conversation = ChatDatabase.getInstance(context).findConversation(tmpcid, String.valueOf(current_user_id));
                        if (conversation != null) {
                            temp.add(conversation);
                        } else {
                            unPersistedCIDS.add(tmpcid);
                        }
                    }

                    List<String> noFoundConversationList = new ArrayList<String>();
                    for (String userId : selectedUserIds) {
                        // A non-numeric user id makes Integer.parseInt throw, which ends the whole
                        // map step and goes to the error consumer, so the list is not loaded.
                        Conversation conversation = ChatDatabase.getInstance(context).findConversationByInterlocutor(Integer.parseInt(userId), current_user_id, null, false);
                        if (conversation != null) {
                            temp.add(conversation);
                            continue;
                        }
                        CachePerson mcp = PersonCacheManager.getInstance().getPerson(context,
                                userId);
                        if (mcp != null) {
                            // Placeholder for a person without a stored conversation: marked as
                            // draft, given its own hashCode as id, with the person as sole
                            // interlocutor. SelectHandler checks isDraft() to match these by user
                            // id instead of by id.
                            Conversation c = new Conversation();
                            c.setDraft("true");
                            c.setConversation_id(c.hashCode());
                            c.setAvatar_url(mcp.getAvatar_url());
                            c.setConversation_name(mcp.getName());
                            c.setCurrent_user_id(current_user_id);
                            c.setInterlocutor_user_ids(String.valueOf(mcp.getPersonID()));
                            temp.add(c);
                        } else {
                            noFoundConversationList.add(userId);
                        }
                    }

                    // The returned list is added straight away, so this request completes on this
                    // IO thread before continuing; the missing ids are passed as one joined
                    // string.
                    List<Conversation> remoteConversations = ChatController.getInstance().requestConversationList(context, ListLogFormatter.join(unPersistedCIDS));
                    temp.addAll(remoteConversations);
                    String userIds = ListLogFormatter.join(noFoundConversationList);
                    // Asks for the unknown people's info, then the loop re-reads the person cache;
                    // anyone still absent is dropped from the preselection.
                    ChatController.getInstance().requestUserInfo(context, userIds);

                    for (String uid : noFoundConversationList) {
                        CachePerson cachePerson = PersonCacheManager.getInstance().getPerson(context, uid);
                        if (cachePerson == null) {
                            continue;
                        }
                        Conversation c = new Conversation();
                        c.setDraft("true");
                        c.setConversation_id(c.hashCode());
                        c.setAvatar_url(cachePerson.getAvatar_url());
                        c.setConversation_name(cachePerson.getName());
                        c.setCurrent_user_id(current_user_id);
                        c.setInterlocutor_user_ids(String.valueOf(cachePerson.getPersonID()));
                        temp.add(c);
                    }
                    // Filled from the IO thread; the avatar adapter is told about the change only
                    // later, through refreshSelection in the subscriber.
                    selectedConversations.addAll(temp);
                }

                // Runs on the IO scheduler and fills a staging list; the subscriber below copies it
                // into the list the adapter holds and tells the adapter on the main thread.
                List<Conversation> cs = ChatDatabase.getInstance(context).queryConversations(current_user_id);
                loadedConversations.clear();
                if (cs != null) {
                    for (Conversation c : cs) {

                        // Secret chats, conversations the user is not a member of, and catalog or
                        // custom conversations are never offered, whatever selectTypes holds.
                        if (c.isSecretChat() || !ChatMessageHelper.isConversationMember(context, c) || "catalog_conversation".equals(c.getType()) || "custom_conversation".equals(c.getType())) {
                            continue;
                        }
                        // All three kinds requested: every remaining conversation is listed.
                        if (selectTypes.contains(TYPE_MULTI_USER) && selectTypes.contains(TYPE_SINGLE_USER) && selectTypes.contains(TYPE_OCU)) {
                            addConversation(c);
                        } else if (selectTypes.contains(TYPE_MULTI_USER) && selectTypes.contains(TYPE_SINGLE_USER) && !selectTypes.contains(TYPE_OCU)) { //群和人
                            if (c.isMultiUser()) {
                                addConversation(c);
                            } else {
                                if (!c.isOCUConversation()) {
                                    addConversation(c);
                                }
                            }
                        } else if (selectTypes.contains(TYPE_MULTI_USER) && selectTypes.contains(TYPE_OCU) && !selectTypes.contains(TYPE_SINGLE_USER)) { //群和机器人
                            if (c.isMultiUser()) {
                                addConversation(c);
                            } else {
                                if (c.isOCUConversation()) {
                                    addConversation(c);
                                }
                            }
                        } else if (selectTypes.contains(TYPE_SINGLE_USER) && selectTypes.contains(TYPE_OCU) && !selectTypes.contains(TYPE_MULTI_USER)) {
                            if (!c.isMultiUser() && !c.isOCUConversation()) { //人和机器人
                                addConversation(c);
                            } else {
                                if (c.isOCUConversation()) {
                                    addConversation(c);
                                }
                            }


                        } else if (selectTypes.contains(TYPE_MULTI_USER) && !selectTypes.contains(TYPE_SINGLE_USER) && !selectTypes.contains(TYPE_OCU)) { //仅群

                            if (c.isMultiUser()) {
                                addConversation(c);
                            }

                        } else if (selectTypes.contains(TYPE_SINGLE_USER) && !selectTypes.contains(TYPE_OCU) && !selectTypes.contains(TYPE_MULTI_USER)) { //仅人
                            if (!c.isMultiUser()) {
                                if (!c.isOCUConversation()) {
                                    addConversation(c);
                                }
                            }

                        } else if (selectTypes.contains(TYPE_OCU) && !selectTypes.contains(TYPE_SINGLE_USER) && !selectTypes.contains(TYPE_MULTI_USER)) { //仅机器人
                            if (c.isOCUConversation()) {
                                addConversation(c);
                            }
                        } else {
                            if (c.isMultiUser()) {

                                addConversation(c);
                            }
                        }
                    }
                }


                return "";
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((String result) -> {
            // Runs on the main thread, so the adapter's list is replaced there; refreshSelection
            // then shows any selection pre-filled during loading.
            conversations.clear();
            conversations.addAll(loadedConversations);
            if (conversationAdapter != null) {
                conversationAdapter.notifyDataSetChanged();
            }
            refreshSelection();
        }, (Throwable throwable) -> MXLog.e("mx_app_warning", throwable));
    }

    /**
     * With an empty selection the bar is hidden; otherwise it is shown, the avatar row redraws and
     * scrolls, and the finish button gets the count, e.g. three selected conversations format
     * mx_common_ok_number with 3. The conversation list is redrawn in both cases so rows reflect
     * the current selection.
     */
    private void refreshSelection() {
        if (selectedConversations.isEmpty()) {
            selectedLayout.setVisibility(View.GONE);
        } else {
            selectedLayout.setVisibility(View.VISIBLE);
            if (avatarAdapter != null) {
                avatarAdapter.notifyDataSetChanged();
            }
            scrollToEnd();
            int size = selectedConversations.size();
            finishButton.setText(getString(R.string.mx_common_ok_number, size));
        }
        if (conversationAdapter != null) {
            conversationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Posts the scroll 10 ms later through a Handler on the calling thread's looper, so it runs
     * after the notifyDataSetChanged issued just before; any exception from the scroll is logged,
     * not thrown.
     */
    private void scrollToEnd() {
        new Handler().postDelayed(() -> {
            try {
                avatarList.smoothScrollToPosition(selectedConversations.size());

            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            }

        }, 10L);
    }


    /**
     * Plain startActivity: no result reaches the caller, and without the selected-id extras no
     * preselection happens.
     */
    public static void start(Activity activity, boolean multi, String callback, String select_type) {
        Intent intent = new Intent(activity, MXSelectChatActivity.class);
        intent.putExtra("multi", multi);
        intent.putExtra("select_type", select_type);
        intent.putExtra("call_back_id", callback);
        activity.startActivity(intent);
    }

    /**
     * Launch through Cordova so the result returns to the given plugin under request code code.
     * select_type, selectedUserIds and selectedConversationIds are JSON array strings, parsed in
     * onCreate.
     */
    public static void startForResult(CordovaPlugin plugin, Activity activity, CordovaInterface cordova, boolean multi, String callback, String select_type, String selectedUserIds, String selectedConversationIds, boolean canRemoveSelected, int code) {
        Intent intent = new Intent(activity, MXSelectChatActivity.class);
        intent.putExtra("multi", multi);
        intent.putExtra("select_type", select_type);
        intent.putExtra("can_remove_selected", canRemoveSelected);
        intent.putExtra("selected_user_ids", selectedUserIds);
        intent.putExtra("selected_conversation_ids", selectedConversationIds);
        intent.putExtra("call_back_id", callback);
        cordova.startActivityForResult(plugin, intent, code);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent is ignored for every request code.
        if (data == null) {
            return;
        }
        // Forwards the search screen's outcome under this activity's callback id; in single-select
        // mode the chosen conversation is copied across, in multi-select mode only the flag is
        // sent.
        if (requestCode == REQUEST_CODE_SELECT && resultCode == Activity.RESULT_OK) { //来自于搜索页
            Intent intent = new Intent();
            if (!multiSelect) {
                Conversation returnConversation = (Conversation) data.getSerializableExtra("select_conversation");
                intent.putExtra("select_conversation", returnConversation);
            }
            intent.putExtra("multi", multiSelect);
            intent.putExtra("call_back_id", getIntent().getStringExtra("call_back_id"));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

    }

    /**
     * Static nested class holding the activity weakly, so a queued message does not keep a
     * finished activity alive. Message what 1 carries a Conversation to remove from the static
     * selection; the removal happens even when the activity is gone, while the screen refresh
     * needs a live, unfinished activity.
     */
    static class SelectHandler extends Handler {
        WeakReference<MXSelectChatActivity> activityRef;

        SelectHandler(MXSelectChatActivity mxSelectChatActivity) {
            activityRef = new WeakReference<>(mxSelectChatActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Conversation conversation = (Conversation) msg.obj;
                    // Drafts carry a hashCode id, so they are found by the other participant's
                    // user id (202); stored conversations are found by conversation id (404).
                    if (conversation.isDraft()) {
                        String uid = ChatMessageHelper.pickOtherUserId(conversation.getInterlocutor_user_ids(), conversation.getCurrent_user_id());
                        Conversation c = findSelectedConversation(202, Integer.parseInt(uid), conversation.getCurrent_user_id());
                        if (c != null) {
                            selectedConversations.remove(c);
                        }
                    } else {
                        Conversation c = findSelectedConversation(404, conversation.getConversation_id(), conversation.getCurrent_user_id());
                        if (c != null) {
                            selectedConversations.remove(c);
                        }
                    }
                    MXSelectChatActivity activity = activityRef.get();
                    if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    activity.refreshSelection();
                    break;
            }

        }


    }

    /**
     * Order matters: the static selection is cleared and the extras parsed before the adapters
     * receive these lists, and loadConversations runs last because its subscriber uses views found
     * here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_select_chat_layout);
        selectedConversations.clear();
        multiSelect = getIntent().getBooleanExtra("multi", false);
        String select_type = getIntent().getStringExtra("select_type");
        selectTypes.clear();
        if (!TextUtils.isEmpty(select_type)) {
            // Example: "[1,0]" gives selectTypes ["1","0"], i.e. single users and OCU chats.
            JSONArray array = JSON.parseArray(select_type);
            for (int i = 0; i < array.size(); i++) {
                int type = array.getIntValue(i);
                selectTypes.add(String.valueOf(type));
            }
        }
        canRemoveSelected = getIntent().getBooleanExtra("can_remove_selected", false);
        String cids = getIntent().getStringExtra("selected_conversation_ids");
        selectedConversationIds.clear();
        // The null check covers an extra that parses to no list, leaving the preselection empty.
        List<String> parsedCids = JSON.parseArray(cids, String.class);
        if (parsedCids != null) {
            selectedConversationIds.addAll(parsedCids);
        }

        String uids = getIntent().getStringExtra("selected_user_ids");
        selectedUserIds.clear();
        List<String> parsedUids = JSON.parseArray(uids, String.class);
        if (parsedUids != null) {
            selectedUserIds.addAll(parsedUids);
        }
        titleView = (TextView) findViewById(R.id.title_name);
        titleView.setText(R.string.mx_red_packet_choose_conversation);

        leftButton = (ImageButton) findViewById(R.id.title_left_button);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MXSelectChatActivity.this.finish();
            }
        });

        searchButton = (ImageButton) findViewById(R.id.mx_search_btn);
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setOnClickListener((view) -> {
            // The search screen gets the same raw extras; its result comes back through
            // onActivityResult under REQUEST_CODE_SELECT.
            MXSelectChatSearchActivity.start(this, multiSelect, select_type, uids, cids, canRemoveSelected, REQUEST_CODE_SELECT);
        });
        chatList = (RecyclerView) findViewById(R.id.mx_chat_list);
        chatList.setLayoutManager(new LinearLayoutManager(this));
        conversationAdapter = new ConversationSelectAdapter(conversations, multiSelect);
        conversationAdapter.setCanRemoveSelected(canRemoveSelected);
        conversationAdapter.setSelectedUserIds(selectedUserIds);
        conversationAdapter.setSelectedConversationIds(selectedConversationIds);
        chatList.setAdapter(conversationAdapter);
        finishButton = (Button) findViewById(R.id.select_finish_btn);
        selectedLayout = (LinearLayout) findViewById(R.id.conversation_select_layout);
        avatarList = (RecyclerView) findViewById(R.id.selectd_avatar);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        avatarList.setLayoutManager(layoutManager);
        avatarAdapter = new SelectedAvatarAdapter(this, selectedConversations);
        handler = new SelectHandler(this);
        avatarAdapter.setHandler(handler);
        avatarList.setAdapter(avatarAdapter);

        // Rows are read from conversations by position, so this relies on the list the adapter was
        // last told about.
        conversationAdapter.setOnItemClickListener((adapter, view, position) -> {
            UserAccount account = CacheManager.getInstance().getCurrentUser();
            if (account == null || account.getCurrentIdentity() == null) {
                return;
            }
            int current_user_id = account.getCurrentIdentity().getId();

            Conversation conversation = conversations.get(position);
            if (multiSelect) {
                String interlocutor_user_ids = null;
                if (conversation.isMultiUser()) {
                    // Without canRemoveSelected, a group in the preselected ids cannot be toggled.
                    if (!canRemoveSelected && selectedConversationIds.contains(String.valueOf(conversation.getConversation_id()))) {
                        return;
                    }
                } else {
                    interlocutor_user_ids = ChatMessageHelper.pickOtherUserId(conversation.getInterlocutor_user_ids(), current_user_id);
                    // Same lock for single-user chats, keyed by the other participant's user id.
                    if (!canRemoveSelected && selectedUserIds.contains(interlocutor_user_ids)) {
                        return;
                    }
                }
                // Toggles by conversation id for every kind of row: a match is removed, otherwise
                // the row is added, then the bar and rows refresh.
                Conversation c = findSelectedConversation(404, conversation.getConversation_id(), current_user_id);
                if (c != null) {
                    selectedConversations.remove(c);
                } else {
                    selectedConversations.add(conversation);
                }
                refreshSelection();
            } else {
                // Single-select returns the clicked conversation as a Serializable extra and
                // closes at once.
                Intent intent = new Intent();
                intent.putExtra("select_conversation", conversation);
                intent.putExtra("multi", multiSelect);
                intent.putExtra("call_back_id", getIntent().getStringExtra("call_back_id"));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        // Returns only the mode flag and callback id; the chosen conversations stay in the static
        // selectedConversations list.
        finishButton.setOnClickListener((v) -> {
            Intent intent = new Intent();
            intent.putExtra("multi", multiSelect);
            intent.putExtra("call_back_id", getIntent().getStringExtra("call_back_id"));
            setResult(Activity.RESULT_OK, intent);
            finish();
        });

        loadConversations();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshSelection();
    }
}
