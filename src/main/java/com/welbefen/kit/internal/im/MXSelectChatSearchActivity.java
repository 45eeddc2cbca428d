/*
 * Provides a search screen for choosing chats to forward to or share with. onCreate loads the
 * current identity's conversations once. Each text change starts a contact search, whose results
 * come back through SearchHandler, and runs a synchronous in-memory conversation filter. Both feed
 * updateSearchResults, which rebuilds a contact section and a group section inside the shared
 * items list, each kept in collapsed and expanded variants that the click listener swaps. In
 * multi-select mode, clicks add to or remove from the static
 * MXSelectChatActivity.selectedConversations list that the avatar strip renders; in single mode
 * the clicked Conversation is returned through setResult and the screen finishes.
 */
package com.welbefen.kit.internal.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.search.bean.ContactSearchResult;
import com.welbefen.kit.internal.common.search.bean.ConversationSearchResult;
import com.welbefen.kit.internal.common.search.bean.BaseSearchResult;
import com.welbefen.kit.internal.common.search.core.CommonSearchEngine;
import com.welbefen.kit.internal.common.search.core.ContactSearchTask;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.utils.logutils.MXLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.CacheManager;
import unnamed.PersonCacheManager;
import unnamed.ConversationSearchAdapter;
import unnamed.SelectedAvatarAdapter;
import unnamed.SearchListItem;
import unnamed.ChatDatabase;
import unnamed.ChatMessageHelper;

public class MXSelectChatSearchActivity extends BaseActivity {

    private ImageButton backButton;

    private EditText searchInput;

    private RecyclerView resultList;

    private LinearLayout emptyView;

    private ConversationSearchAdapter resultAdapter;

    /**
     * Backing list handed to resultAdapter. The contact section is always inserted at index 0 and
     * the group section appended at the end, so contacts stay above groups whichever result
     * arrives first.
     */
    private List<SearchListItem> items = new ArrayList<>();

    /**
     * Contact section as shown when collapsed: header, the results at data positions 0 to 2, and a
     * 303 toggle whose expanded flag is false. It shares its header and item objects with
     * expandedContacts.
     */
    private List<SearchListItem> collapsedContacts = new ArrayList<>();

    /**
     * Contact section as shown in full: header, every contact result, and a 303 toggle marked
     * expanded when there are more than three results. Non-emptiness of this list is used as "the
     * contact section exists".
     */
    private List<SearchListItem> expandedContacts = new ArrayList<>();

    /**
     * Group-conversation counterpart of collapsedContacts, using 404 items and a 505 toggle.
     */
    private List<SearchListItem> collapsedGroups = new ArrayList<>();

    /**
     * Group-conversation counterpart of expandedContacts; an empty list means no group section is
     * present.
     */
    private List<SearchListItem> expandedGroups = new ArrayList<>();

    /**
     * All conversations of the current identity, queried once in onCreate. It stays null when
     * there is no account or identity, and search then skips the conversation part entirely.
     */
    private List<Conversation> conversations;

    private boolean multiSelect = false;

    /**
     * String forms of the integers in the select_type JSON array, for example "[0,2]" becomes
     * "0","2". The combination of "0", "1" and "2" chooses which conversation kinds
     * filterConversations keeps, and "1" also turns on the contact search.
     */
    private List<String> selectTypes = new ArrayList<>();

    /**
     * When false, contacts and conversations whose ids appear in the preselected id lists ignore
     * clicks, so they cannot be deselected.
     */
    private boolean canRemoveSelected;

    /**
     * Person ids passed in as preselected, compared against single-chat partners and contact
     * results.
     */
    private List<String> selectedUserIds = new ArrayList<>();

    /**
     * Conversation ids passed in as preselected, compared against group conversations.
     */
    private List<String> selectedConversationIds = new ArrayList<>();

    private LinearLayout selectedLayout;

    private RecyclerView selectedAvatarList;

    private Button finishButton;

    /**
     * Static, so it is shared by every instance. It guards only the body of updateSearchResults;
     * the click listener edits the same lists without taking it.
     */
    private static final Object lock = new Object();

    private SelectedAvatarAdapter selectedAdapter;

    /**
     * Passed both to the contact search task and to the avatar adapter, so search results and
     * avatar removals reach this activity on the handler's thread.
     */
    private SearchHandler handler;

    /**
     * Returns null when there are no conversations at all, which search turns into clearing the
     * group section. Otherwise it returns a possibly empty list of case-sensitive substring
     * matches on the display name.
     */
    private List<Conversation> filterConversations(String keyword) {
        if (conversations == null || conversations.isEmpty()) {
            return null;
        }
        List<Conversation> list = new ArrayList<>();
        // Secret chats, conversations the user is not a member of, and catalog or custom
        // conversations are never offered, whatever selectTypes holds.
        for (Conversation conversation : conversations) {
            if (conversation.isSecretChat()) {
                continue;
            }
            if (!ChatMessageHelper.isConversationMember(this, conversation)) {
                continue;
            }
            if ("catalog_conversation".equals(conversation.getType()) || "custom_conversation".equals(conversation.getType())) {
                continue;
            }
            // The display name falls back to the interlocutor user name for chats without their
            // own name, matching the title that search later builds.
            String conversationName = conversation.getConversation_name();
            if (TextUtils.isEmpty(conversationName)) {
                conversationName = conversation.getInterlocutor_user_name();
            }
            // Each branch below handles one exact combination of "0", "1" and "2". For example,
            // with "1" and "2" but no "0", the keyword "ab" keeps group "ab team" and single chat
            // "abby" unless that chat is an OCU conversation.
            if (selectTypes.contains("2") && selectTypes.contains("1") && selectTypes.contains("0")) {
                if (conversationName.contains(keyword)) {
                    list.add(conversation);
                }
            } else if (selectTypes.contains("2") && selectTypes.contains("1") && !selectTypes.contains("0")) {
                if (conversation.isMultiUser()) {
                    if (conversationName.contains(keyword)) {
                        list.add(conversation);
                    }
                } else {
                    if (conversation.isOCUConversation()) {
                        continue;
                    }
                    if (conversationName.contains(keyword)) {
                        list.add(conversation);
                    }
                }
            } else if (selectTypes.contains("2") && selectTypes.contains("0") && !selectTypes.contains("1")) {
                if (conversation.isMultiUser()) {
                    if (conversationName.contains(keyword)) {
                        list.add(conversation);
                    }
                } else {
                    if (conversation.isOCUConversation()) {
                        if (conversationName.contains(keyword)) {
                            list.add(conversation);
                        }
                    }
                }
            } else if (selectTypes.contains("1") && selectTypes.contains("0") && !selectTypes.contains("2")) {
                if (!conversation.isMultiUser() && !conversation.isOCUConversation()) {
                    if (conversationName.contains(keyword)) {
                        list.add(conversation);
                    }
                } else {
                    if (conversation.isOCUConversation()) {
                        if (conversationName.contains(keyword)) {
                            list.add(conversation);
                        }
                    }
                }
            } else if (selectTypes.contains("2") && !selectTypes.contains("1") && !selectTypes.contains("0")) {
                if (conversation.isMultiUser()) {
                    if (conversationName.contains(keyword)) {
                        list.add(conversation);
                    }
                }
            } else if (selectTypes.contains("1") && !selectTypes.contains("0") && !selectTypes.contains("2")) {
                if (conversation.isMultiUser() || conversation.isOCUConversation()) {
                    continue;
                }
                if (conversationName.contains(keyword)) {
                    list.add(conversation);
                }
            } else if (selectTypes.contains("0") && !selectTypes.contains("1") && !selectTypes.contains("2")) {
                if (!conversation.isOCUConversation()) {
                    continue;
                }
                if (conversationName.contains(keyword)) {
                    list.add(conversation);
                }
            } else {
                if (conversation.isMultiUser()) {
                    if (conversationName.contains(keyword)) {
                        list.add(conversation);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Static with a weak reference, so queued messages do not keep a finished activity alive.
     * Messages arriving after the activity is finishing or destroyed are dropped.
     */
    static class SearchHandler extends Handler {

        WeakReference<MXSelectChatSearchActivity> activityRef;

        SearchHandler(MXSelectChatSearchActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MXSelectChatSearchActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            // what 为 1 时表示从已选列表中移除会话，其余为搜索结果
            if (msg.what == 1) {
                Conversation conversation = (Conversation) msg.obj;
                if (conversation.isDraft()) {
                    Conversation selectedConversation = MXSelectChatActivity.findSelectedConversation(202, Integer.parseInt(ChatMessageHelper.pickOtherUserId(conversation.getInterlocutor_user_ids(), conversation.getCurrent_user_id())), conversation.getCurrent_user_id());
                    if (selectedConversation != null) {
                        MXSelectChatActivity.selectedConversations.remove(selectedConversation);
                    }
                } else {
                    Conversation selectedConversation = MXSelectChatActivity.findSelectedConversation(404, conversation.getConversation_id(), conversation.getCurrent_user_id());
                    if (selectedConversation != null) {
                        MXSelectChatActivity.selectedConversations.remove(selectedConversation);
                    }
                }
                activity.refreshSelectedView();
            } else {
                // Every other what value is forwarded as the section type, with obj assumed to be
                // a result list.
                activity.updateSearchResults(msg.what, (List<BaseSearchResult>) msg.obj);
            }
        }
    }

    // type: 100 联系人结果, 101 会话结果
    // 列表项类型: 101 分组标题, 202 联系人, 303 联系人展开/收起, 404 会话, 505 会话展开/收起
    private void updateSearchResults(int type, List<BaseSearchResult> data) {
        // Emptying or rebuilding one section leaves the other section's items in place.
        synchronized (lock) {
            if ((data == null || data.isEmpty())) {
                if (type == 100) {
                    items.removeAll(collapsedContacts);
                    items.removeAll(expandedContacts);
                    collapsedContacts.clear();
                    expandedContacts.clear();
                } else if (type == 101) {
                    items.removeAll(collapsedGroups);
                    items.removeAll(expandedGroups);
                    collapsedGroups.clear();
                    expandedGroups.clear();
                }
                // Because a present section's expanded list always holds at least its header, this
                // tests whether both sections are now gone; only then is the whole list cleared
                // and the empty view shown.
                if (expandedContacts.isEmpty() && expandedGroups.isEmpty()) {
                    //数据都是空的
                    items.clear();
                    if (resultAdapter != null) {
                        resultAdapter.notifyDataSetChanged();
                    }
                    resultList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else if (resultAdapter != null) {
                    resultAdapter.notifyDataSetChanged();
                }
            } else {
                // The old contact items are removed by the entries of the previous lists before
                // those lists are reset, so stale rows of either variant vanish from items.
                if (type == 100) {
                    items.removeAll(collapsedContacts);
                    items.removeAll(expandedContacts);
                    collapsedContacts.clear();
                    expandedContacts.clear();
                    SearchListItem group = new SearchListItem();
                    group.setItemType(101);
                    group.setTitle(getString(R.string.mx_common_search_contact_tip));
                    collapsedContacts.add(group);
                    expandedContacts.add(group);
                    for (int i = 0; i < data.size(); i++) {
                        BaseSearchResult result = data.get(i);
                        if (result instanceof ContactSearchResult) {
                            SearchListItem item = new SearchListItem();
                            item.setItemType(202);
                            item.setContactResult((ContactSearchResult) result);
                            expandedContacts.add(item);
                            // The index counts positions in data, not added items, so the
                            // collapsed view shows whichever of the first three entries are
                            // contact results.
                            if (i <= 2) {
                                collapsedContacts.add(item);
                            }
                        }
                    }
                    // The toggle is added only above three results. With 5 results, the collapsed
                    // list is header, 3 items and toggle (5 rows) and the expanded list is header,
                    // 5 items and toggle (7 rows); with 3 results, header and 3 items are shown
                    // with no toggle.
                    if (data.size() > 3) {
                        SearchListItem collapsedItem = new SearchListItem();
                        collapsedItem.setItemType(303);
                        collapsedItem.setExpanded(false);
                        collapsedContacts.add(collapsedItem);
                        SearchListItem expandedItem = new SearchListItem();
                        expandedItem.setItemType(303);
                        expandedItem.setExpanded(true);
                        expandedContacts.add(expandedItem);
                        items.addAll(0, collapsedContacts);
                    } else {
                        items.addAll(0, expandedContacts);
                    }
                } else if (type == 101) {
                    // Same rebuild as the contact branch, but the group section is appended at the
                    // end of items instead of inserted at the front.
                    items.removeAll(collapsedGroups);
                    items.removeAll(expandedGroups);
                    collapsedGroups.clear();
                    expandedGroups.clear();
                    SearchListItem group = new SearchListItem();
                    group.setItemType(101);
                    group.setTitle(getString(R.string.mx_multi_chat));
                    collapsedGroups.add(group);
                    expandedGroups.add(group);
                    for (int i = 0; i < data.size(); i++) {
                        BaseSearchResult result = data.get(i);
                        if (result instanceof ConversationSearchResult) {
                            SearchListItem item = new SearchListItem();
                            item.setItemType(404);
                            item.setConversationResult((ConversationSearchResult) result);
                            expandedGroups.add(item);
                            if (i <= 2) {
                                collapsedGroups.add(item);
                            }
                        }
                    }
                    if (data.size() > 3) {
                        SearchListItem collapsedItem = new SearchListItem();
                        collapsedItem.setItemType(505);
                        collapsedItem.setExpanded(false);
                        collapsedGroups.add(collapsedItem);
                        SearchListItem expandedItem = new SearchListItem();
                        expandedItem.setItemType(505);
                        expandedItem.setExpanded(true);
                        expandedGroups.add(expandedItem);
                        items.addAll(collapsedGroups);
                    } else {
                        items.addAll(expandedGroups);
                    }
                }
                // Visibility changes only when something is listed; a non-empty result for one
                // section re-shows the list even if the empty view was showing.
                if (!items.isEmpty()) {
                    resultList.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    if (resultAdapter != null) {
                        resultAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Reads the static selection list shared with MXSelectChatActivity. The result adapter is
     * notified in both branches so the selection marks in the search results follow additions and
     * removals.
     */
    private void refreshSelectedView() {
        if (!MXSelectChatActivity.selectedConversations.isEmpty()) {
            selectedLayout.setVisibility(View.VISIBLE);
            if (selectedAdapter != null) {
                selectedAdapter.notifyDataSetChanged();
            }
            scrollSelectedToEnd();
            int selectCount = MXSelectChatActivity.selectedConversations.size();
            // The finish button shows the count, for example 3 selected conversations fill the
            // format with 3. When the list becomes empty only the strip is hidden and the label
            // keeps its last count.
            finishButton.setText(getString(R.string.mx_common_ok_number, selectCount));
        } else {
            selectedLayout.setVisibility(View.GONE);
        }

        if (resultAdapter != null) {
            resultAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Posts the scroll 10 ms later on the calling thread's looper so the avatar adapter has laid
     * out the newly added entry. Any exception from the scroll is logged, not thrown.
     */
    private void scrollSelectedToEnd() {
        new Handler().postDelayed(() -> {
            try {
                selectedAvatarList.smoothScrollToPosition(MXSelectChatActivity.selectedConversations.size());
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            }
        }, 10);
    }

    /**
     * select_type is expected as a JSON array of integers, and the two id strings as JSON arrays
     * of strings. onCreate parses them with fastjson, and the result comes back to the caller
     * under request_code.
     */
    public static void start(Activity activity, boolean multi, String select_type, String selected_user_ids, String selected_conversation_ids, boolean can_remove_selected, int request_code) {
        Intent intent = new Intent(activity, MXSelectChatSearchActivity.class);
        intent.putExtra("multi", multi);
        intent.putExtra("select_type", select_type);
        intent.putExtra("can_remove_selected", can_remove_selected);
        intent.putExtra("selected_user_ids", selected_user_ids);
        intent.putExtra("selected_conversation_ids", selected_conversation_ids);
        activity.startActivityForResult(intent, request_code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_select_chat_search_layout);
        multiSelect = getIntent().getBooleanExtra("multi", false);
        // A missing select_type leaves selectTypes empty, which later limits filtering to group
        // conversations and disables the contact search.
        String selectType = getIntent().getStringExtra("select_type");
        selectTypes.clear();
        if (selectType != null) {
            JSONArray jsonArray = JSON.parseArray(selectType);
            for (int i = 0; i < jsonArray.size(); i++) {
                int j = jsonArray.getIntValue(i);
                selectTypes.add(String.valueOf(j));
            }
        }
        canRemoveSelected = getIntent().getBooleanExtra("can_remove_selected", false);
        String selectedConversationIdString = getIntent().getStringExtra("selected_conversation_ids");
        selectedConversationIds.clear();
        // The parsed ids are copied into the field lists, and those same list objects are then
        // given to the adapter, so later reads in both places see one set of ids.
        selectedConversationIds.addAll(JSON.parseArray(selectedConversationIdString, String.class));
        String selectedUserIdString = getIntent().getStringExtra("selected_user_ids");
        selectedUserIds.clear();
        selectedUserIds.addAll(JSON.parseArray(selectedUserIdString, String.class));
        backButton = findViewById(R.id.title_left_button);
        searchInput = findViewById(R.id.search_input);
        resultList = findViewById(R.id.mx_search_result);
        emptyView = findViewById(R.id.mx_no_data_view);

        resultList.setLayoutManager(new LinearLayoutManager(this));
        resultAdapter = new ConversationSearchAdapter(items, multiSelect);
        resultAdapter.setCanRemoveSelected(canRemoveSelected);
        resultAdapter.setSelectedUserIds(selectedUserIds);
        resultAdapter.setSelectedConversationIds(selectedConversationIds);
        resultList.setAdapter(resultAdapter);

        selectedLayout = findViewById(R.id.conversation_select_layout);
        selectedAvatarList = findViewById(R.id.selectd_avatar);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedAvatarList.setLayoutManager(layoutManager);
        // The avatar adapter wraps the static selection list directly, so notifyDataSetChanged
        // after any add or remove is enough to redraw the strip. The handler lets it post what 1
        // with a Conversation to remove one.
        selectedAdapter = new SelectedAvatarAdapter(this, MXSelectChatActivity.selectedConversations);
        handler = new SearchHandler(this);
        selectedAdapter.setHandler(handler);
        selectedAvatarList.setAdapter(selectedAdapter);

        finishButton = findViewById(R.id.select_finish_btn);

        // Clicks do nothing unless a current account with an identity exists, because the user id
        // is needed to find or build the conversation for a contact.
        resultAdapter.setOnItemClickListener((adapter, view, position) -> {
            UserAccount account = CacheManager.getInstance().getCurrentAccount();
            if (account != null) {
                if (account.getCurrentIdentity() != null) {
                    int userId = account.getCurrentIdentity().getId();
                    SearchListItem item = items.get(position);
                    if (item == null) {
                        return;
                    }
                    // Section headers are not selectable.
                    if (item.getItemType() == 101) {
                        return;
                    }
                    // The clicked toggle's flag tells which variant is showing. The contact
                    // section is swapped at index 0 so it stays above the group rows.
                    if (item.getItemType() == 303) {
                        if (item.isExpanded()) {
                            items.removeAll(expandedContacts);
                            items.addAll(0, collapsedContacts);
                        } else {
                            items.removeAll(collapsedContacts);
                            items.addAll(0, expandedContacts);
                        }
                        if (resultAdapter != null) {
                            resultAdapter.notifyDataSetChanged();
                        }
                    } else if (item.getItemType() == 505) {
                        if (item.isExpanded()) {
                            items.removeAll(expandedGroups);
                            items.addAll(collapsedGroups);
                        } else {
                            items.removeAll(collapsedGroups);
                            items.addAll(expandedGroups);
                        }
                        if (resultAdapter != null) {
                            resultAdapter.notifyDataSetChanged();
                        }
                    } else if (item.getItemType() == 202) {
                        ContactSearchResult result = item.getContactResult();
                        if (result != null) {
                            ContactPeople people = (ContactPeople) result.getContact();
                            // A preselected contact cannot be picked again or deselected unless
                            // removal is allowed.
                            if (!canRemoveSelected && selectedUserIds.contains(String.valueOf(people.getPerson_id()))) {
                                return;
                            }
                            // Reuses an existing one-to-one conversation with this person when
                            // there is one. Otherwise it builds an unsaved draft whose id is its
                            // hash code and whose interlocutor is the person, so the caller can
                            // open a new chat.
                            Conversation selected = ChatDatabase.getInstance(this).findConversationByInterlocutor(people.getPerson_id(), userId, null, false);
                            if (selected == null) {
                                selected = new Conversation();
                                selected.setDraft("true");
                                selected.setConversation_id(selected.hashCode());
                                selected.setAvatar_url(people.getAvatar_url());
                                selected.setConversation_name(people.getPerson_name());
                                selected.setCurrent_user_id(userId);
                                selected.setInterlocutor_user_ids(String.valueOf(people.getPerson_id()));
                            }
                            // In single mode the first pick ends the screen and returns the
                            // conversation under select_conversation.
                            if (!multiSelect) {
                                Intent intent = new Intent();
                                intent.putExtra("select_conversation", selected);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                // Picking the same contact twice toggles it. Drafts are matched by
                                // person id with key 202, and existing conversations by
                                // conversation id with key 404, the same keys SearchHandler uses
                                // for removal.
                                if (selected.isDraft()) {
                                    Conversation selectedConversation = MXSelectChatActivity.findSelectedConversation(202, people.getPerson_id(), userId);
                                    if (selectedConversation != null) {
                                        MXSelectChatActivity.selectedConversations.remove(selectedConversation);
                                    } else {
                                        MXSelectChatActivity.selectedConversations.add(selected);
                                    }
                                } else {
                                    Conversation selectedConversation = MXSelectChatActivity.findSelectedConversation(404, selected.getConversation_id(), userId);
                                    if (selectedConversation != null) {
                                        MXSelectChatActivity.selectedConversations.remove(selectedConversation);
                                    } else {
                                        MXSelectChatActivity.selectedConversations.add(selected);
                                    }
                                }
                                refreshSelectedView();
                            }
                        }
                    } else if (item.getItemType() == 404) {
                        ConversationSearchResult result = item.getConversationResult();
                        if (result != null) {
                            Conversation selected = result.getConversation();
                            // The preselection check uses the conversation id for group chats and
                            // the other participant's user id for single chats, matching how the
                            // two id lists are filled.
                            if (selected.isMultiUser()) {
                                if (!canRemoveSelected && selectedConversationIds.contains(String.valueOf(selected.getConversation_id()))) {
                                    return;
                                }
                            } else {
                                String userIdString = ChatMessageHelper.pickOtherUserId(selected.getInterlocutor_user_ids(), userId);
                                if (!canRemoveSelected && selectedUserIds.contains(userIdString)) {
                                    return;
                                }
                            }
                            // Selecting an already selected conversation removes it, so each click
                            // toggles membership in the shared list.
                            if (multiSelect) {
                                Conversation selectedConversation = MXSelectChatActivity.findSelectedConversation(404, selected.getConversation_id(), userId);
                                if (selectedConversation != null) {
                                    MXSelectChatActivity.selectedConversations.remove(selectedConversation);
                                } else {
                                    MXSelectChatActivity.selectedConversations.add(selected);
                                }
                                refreshSelectedView();
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("select_conversation", selected);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                    }
                }
            }
        });

        backButton.setOnClickListener(v -> finish());

        UserAccount userAccount = CacheManager.getInstance().getCurrentAccount();
        if (userAccount != null) {
            if (userAccount.getCurrentIdentity() != null) {
                // Loaded after the listeners are set but before any text can be typed, so the
                // first search already has the conversation list.
                conversations = ChatDatabase.getInstance(this).queryConversations(userAccount.getCurrentIdentity().getId());
            }
        }
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String key = s.toString();
                // Clearing the input hides both the list and the empty view but keeps items, so
                // stale rows return only when a new search refills them.
                if (TextUtils.isEmpty(key)) {
                    emptyView.setVisibility(View.GONE);
                    resultList.setVisibility(View.GONE);
                } else {
                    search(key);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Returns RESULT_OK with no extras; the multi-select result is the static
        // selectedConversations list itself.
        finishButton.setOnClickListener(v -> {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        });

        // Shows the avatar strip at once when the shared selection already has entries.
        refreshSelectedView();
    }

    /**
     * The contact part is asynchronous and reports through handler; the conversation part runs
     * here and updates the group section directly.
     */
    private void search(String key) {
        if (selectTypes.contains("1")) {
            ContactSearchTask contactSearchTask = new ContactSearchTask();
            contactSearchTask.setHandler(handler);
            // Configures the shared search engine singleton with the keyword and a result cap of
            // 99999 before the task runs.
            CommonSearchEngine.getInstance().addCondition(key);
            CommonSearchEngine.getInstance().setShowResultNum(99999);
            contactSearchTask.search(this, key);
        }
        // With no loaded conversations, the group section from an earlier keyword is left as it
        // was.
        if (conversations != null) {
            List<Conversation> result = filterConversations(key);
            if (result == null) {
                updateSearchResults(101, null);
            } else {
                List<BaseSearchResult> resultList = new ArrayList<>();
                for (Conversation conversation : result) {
                    if (conversation != null) {
                        ConversationSearchResult searchResult = new ConversationSearchResult();
                        String title = conversation.getConversation_name();
                        if (title == null || "".equals(title)) {
                            title = conversation.getInterlocutor_user_name();
                        }
                        StringBuilder sb = new StringBuilder(title);
                        //增加对关键字的高亮显示。
                        String hitTitle = ListLogFormatter.highlightKeyword(this, sb, key, 0);
                        if (TextUtils.isEmpty(hitTitle)) {
                            searchResult.setTitle(title);
                        } else {
                            searchResult.setTitle(hitTitle);

                        }
                        // Group titles get a member count appended. For ids "3,,7,9" where 7 is
                        // not cached and 3 and 9 are cached with role code other than 5, the empty
                        // entry and 7 are skipped and "Team" becomes "Team(2)".
                        if (conversation.isMultiUser()) {

                            String userIds = conversation.getInterlocutor_user_ids();
                            String[] userIdArray = userIds.split(","); // 使用逗号分隔数据
                            int size = userIdArray.length;
                            if (size > 0) {
                                int validSize = 0;
                                for (int i = 0; i < size; i++) {
                                    String id = userIdArray[i];
                                    if (TextUtils.isEmpty(id)) {
                                        continue;
                                    }
                                    CachePerson cachePerson = PersonCacheManager.getInstance().getPerson(this, id);
                                    if (cachePerson != null && cachePerson.getRole_code() != 5) {
                                        validSize++;
                                    }
                                }
                                searchResult.setTitle(searchResult.getTitle() + "(" + validSize + ")");
                            }
                        }
                        StringBuilder contentBuffer = new StringBuilder();
                        boolean containKey = false;
                        // Builds a "contains" line from the comma-separated member names that
                        // include the keyword. For names "Ann,Bob,Annie" and key "Ann", the line
                        // is the label, then highlighted Ann, a comma, and highlighted Annie.
                        String iuname = conversation.getInterlocutor_user_name();
                        if (iuname != null && !"".equals(iuname)) {
                            String[] userNames = iuname.split(","); // 使用逗号分隔数据
                            for (int i = 0; i < userNames.length; i++) {
                                int index = userNames[i].indexOf(key);
                                if (index != -1) {
                                    if (!containKey) {
                                        containKey = true;
                                        contentBuffer.append(getString(R.string.mx_label_contain));
                                        contentBuffer.append(ListLogFormatter.highlightKeyword(this, new StringBuilder((userNames[i])), key, 0));
                                    } else {
                                        contentBuffer.append(",");
                                        contentBuffer.append(ListLogFormatter.highlightKeyword(this, new StringBuilder(userNames[i]), key, 0));
                                    }
                                }
                            }
                        }
                        if (containKey) {
                            searchResult.setContent(contentBuffer.toString());
                        } else {
                            searchResult.setContent(null);
                        }
                        searchResult.setAvatarUrl(conversation.getAvatar_url());
                        // Every conversation result is marked top, and its summary is cleared.
                        searchResult.setTop(true);
                        searchResult.setSummary(null);
                        searchResult.setConversation(conversation);
                        resultList.add(searchResult);
                    }
                }
                // An empty result list reaches updateSearchResults as well and removes the group
                // section, so a keyword with no matches clears rows left from the previous
                // keyword.
                updateSearchResults(101, resultList);
            }
        }
    }
}
