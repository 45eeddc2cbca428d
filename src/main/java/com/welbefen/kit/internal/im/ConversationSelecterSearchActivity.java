/*
 * Runs a search screen for choosing contacts or group chats, either as one pick returned straight
 * away or as a multi-selection of up to nine kept in the static list
 * ConversationSelecterActivity.selectedConversations. Each keystroke starts a contact search and a
 * group search that report back through SearchHandler on the main thread, and updateSearchResults
 * rebuilds a contacts section and a groups section in the adapter list. Each section has a short
 * page form (header, up to three rows, and an expand toggle) and a full form (header, every row,
 * and a collapse toggle). Clicks either swap those forms, return a single result, or toggle an
 * entry in the shared selection and redraw the bar of selected avatars.
 */
package com.welbefen.kit.internal.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.ErrorHandler;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.search.bean.ContactSearchResult;
import com.welbefen.kit.internal.common.search.bean.ConversationSearchResult;
import com.welbefen.kit.internal.common.search.bean.BaseSearchResult;
import com.welbefen.kit.internal.common.search.core.CommonSearchEngine;
import com.welbefen.kit.internal.common.search.core.ContactSearchTask;
import com.welbefen.kit.internal.common.search.core.GroupSearch;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.utils.logutils.MXLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.CacheEngine;
import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.ChatMessageHelper;
import unnamed.HttpRequestClient;
import unnamed.MessageParser;
import unnamed.SearchListItem;
import unnamed.SearchResultAdapter;
import unnamed.SelectedAvatarAdapter;

/**
 * The list is only built when the search text is not blank, so an empty field shows neither
 * results nor the no-data view.
 */
public class ConversationSelecterSearchActivity extends BaseActivity{

    private ImageButton mTitleLeftButton;
    private EditText mSearchInput;
    private RecyclerView mSearchResult;
    private LinearLayout mNoDataView;
    /**
     * This list backs mAdapter, which is handed this same list in onCreate, so every edit here
     * must be followed by notifyDataSetChanged before the view shows it.
     */
    private List<SearchListItem> mDataDisplay = new ArrayList <> ();
    /**
     * The Page lists hold the collapsed form of a section and the All lists hold its expanded
     * form. Both begin with the same header object, so removing either form from mDataDisplay also
     * removes that header.
     */
    private List<SearchListItem> mDataPageContacts = new ArrayList <> ();
    private List<SearchListItem> mDataAllContacts = new ArrayList <> ();
    private List<SearchListItem> mDataPageConversations = new ArrayList <> ();
    private List<SearchListItem> mDataAllConversations = new ArrayList <> ();
    /**
     * A flat list mixing headers (type 101), contact rows (202), contact toggles (303), group rows
     * (404) and group toggles (505).
     */
    private SearchResultAdapter mAdapter;
    private boolean isMultiSelectMode;
    private SearchHandler mHandler;
    /**
     * This is static, so every instance of the activity shares it and calls to updateSearchResults
     * never overlap.
     */
    private static final Object LOCK = new Object();
    //多选
    //已选择
    private LinearLayout mSelectedLayout;
    /**
     * This adapter is given the same static selection list, so it shows whatever the result clicks
     * add or remove.
     */
    private SelectedAvatarAdapter mSelectedAvatarAdapter;
    private RecyclerView mSelectedView;
    private Button mSelectFinishBtn;

    /**
     * All wiring happens here. The handler must exist before the avatar adapter is given it, and
     * before any search can post to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_selector_conversation_search);

        mTitleLeftButton = (ImageButton) findViewById(R.id.title_left_button);
        mSearchInput = (EditText) findViewById(R.id.search_input);
        mSearchResult = (RecyclerView) findViewById(R.id.search_result_list);
        mNoDataView = (LinearLayout) findViewById(R.id.nodata);

        mTitleLeftButton.setOnClickListener(view -> finish());
        //获取是否是多选
        isMultiSelectMode = getIntent().getBooleanExtra("select_mode_multi", false);
        mSearchResult.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SearchResultAdapter(mDataDisplay);
        mAdapter.setMultiMode(isMultiSelectMode);
        mSearchResult.setAdapter(mAdapter);
        //初始化handler
        mHandler = new SearchHandler(this);

        //初始化多选view
        mSelectedLayout = findViewById(R.id.conversation_select_layout);
        mSelectedView = findViewById(R.id.selectd_avatar);
        LinearLayoutManager linearlayoutManager = new LinearLayoutManager(this);
        linearlayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mSelectedView.setLayoutManager(linearlayoutManager);
        // The static selection is shared with ConversationSelecterActivity, so picks made here are
        // still there after this screen finishes.
        mSelectedAvatarAdapter = new SelectedAvatarAdapter(this, ConversationSelecterActivity.selectedConversations);
        // The avatar adapter gets mHandler, whose message code 1 removes one conversation from the
        // selection and refreshes this screen.
        mSelectedAvatarAdapter.setHandler(mHandler);
        mSelectedView.setAdapter(mSelectedAvatarAdapter);
        mSelectFinishBtn = (Button) findViewById(R.id.select_finish_btn);

        // The search engine's conditions are cleared on every change, and search() adds the
        // current text again. Only the latest text stays as a condition.
        mSearchInput.addTextChangedListener(new TextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start,int before, int count){
                String strSearch = s.toString().trim();
                CommonSearchEngine.getInstance().conditionListClear();
                // Blank or whitespace-only text hides both views but leaves mDataDisplay as it is.
                // The next non-blank search replaces each section as its results arrive.
                if(TextUtils.isEmpty(strSearch)){
                    mSearchResult.setVisibility(View.GONE);
                    mNoDataView.setVisibility(View.GONE);
                }else{
                    search(strSearch);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,int count, int after){

            }

            @Override
            public void afterTextChanged(Editable s){

            }
        });
        // Clicks do nothing until the cache has a current user with an identity, because its id is
        // needed to match single chats in findSelectedConversation.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
            if(currentUser == null || currentUser.getCurrentIdentity() == null){
                return;
            }
            final int currentIdentityId = currentUser.getCurrentIdentity().getId();
            SearchListItem item = mDataDisplay.get(position);
            if(item == null){
                return;
            }
            // Section headers (type 101) are not clickable.
            if(item.getItemType() == 101){
                return;
            }
            //item类型为展示更多，或者收起更多
            if(item.getItemType() == 303){
                // An expanded toggle sits at the end of the All list, so clicking it swaps back to
                // the page form. Contacts are put back at index 0 so they stay above the group
                // section.
                if(item.isExpanded()){
                    mDataDisplay.removeAll(mDataAllContacts);
                    mDataDisplay.addAll(0,mDataPageContacts);
                }else{
                    mDataDisplay.removeAll(mDataPageContacts);
                    mDataDisplay.addAll(0,mDataAllContacts);
                }
                if(mAdapter != null){
                    mAdapter.notifyDataSetChanged();
                }
            }else if(item.getItemType() == 505){
                // Group sections are always appended at the end, so swapping forms uses addAll
                // without an index.
                if(item.isExpanded()){
                    mDataDisplay.removeAll(mDataAllConversations);
                    mDataDisplay.addAll(mDataPageConversations);
                }else{
                    mDataDisplay.removeAll(mDataPageConversations);
                    mDataDisplay.addAll(mDataAllConversations);
                }
                if(mAdapter != null){
                    mAdapter.notifyDataSetChanged();
                }
            }//可能是联系人，或群聊
            else if(item.getItemType() == 202){
                ContactSearchResult contactSearchResult = item.getContactResult();
                if(contactSearchResult != null){
                    ContactPeople p = (ContactPeople) contactSearchResult.getContact();
                    // In single-select mode the picked contact is returned at once in the result
                    // extras, with 202 as select_type.
                    if(!isMultiSelectMode){
                        Intent data = new Intent();
                        data.putExtra("search_contact_result", p);
                        data.putExtra("select_type",202);
                        setResult(RESULT_OK, data);
                        finish();
                    }else{
                        // Multi-select contact picks run on a worker thread, because they may read
                        // the local database and make a blocking network request.
                        ThreadHelper.runOnWorker(() -> {
                            //多选，遍历现有的会话，有就删除，没有就添加
                            Conversation selectedConversation = findSelectedConversation(202, p.getPerson_id(), currentIdentityId);
                            // A contact that matches an already selected single chat is
                            // deselected. Otherwise it is added if there is still room for it.
                            if(selectedConversation != null){
                                ConversationSelecterActivity.selectedConversations.remove(selectedConversation);
                            }else{
                                //需要添加，首先看看是否超过9个了
                                if(ConversationSelecterActivity.selectedConversations.size() >= 9){
                                    KitCommonUtils.showToastCharSequence(this,getResources().getString(R.string.mx_conversation_multi_select_max_tip,9));
                                    return;
                                }
                                // The person is saved to the cache before the local database is
                                // asked for a conversation with them.
                                CacheEngine.getInstance(this).savePersonFromContact(p);
                                Conversation conversation = ChatDatabase.getInstance(this).findConversationByInterlocutor(p.getPerson_id(), currentIdentityId, null, false);
                                // With no local one-to-one conversation, a GET to the
                                // new-single-conversation interface creates one on the server.
                                if(conversation == null){
                                    RequestConfig request = new RequestConfig();
                                    request.setMethod(MXMethod.GET);
                                    request.setParams(null);
                                    request.setUploadFiles(null);
                                    request.applyInterface(MXInterface.CONVERSATION_NEW_SINGLE.insertParam(p.getPerson_id()));
                                    Object obj = null;
                                    try{
                                        HttpRequestClient client = new HttpRequestClient();
                                        obj = client.request(this, request);
                                    }catch(Exception e){
                                        // On an exception, ErrorHandler turns it into a result
                                        // that is then cast to MXError, and the request's silent
                                        // flag is copied onto it.
                                        obj = ErrorHandler.handleException(this, request, e);
                                        MXError error = (MXError) obj;
                                        error.setSilent(request.isSilent());
                                    }
                                    // A null response is made into an MXError with code -1000, so
                                    // the check below treats it as a failure too.
                                    if(obj == null){
                                        obj = new MXError();
                                        ((MXError) obj).setErrorCode(-1000);
                                        ((MXError) obj).setMessage(getString(R.string.mx_error_server, String.valueOf(((MXError) obj).getErrorCode())));
                                    }
                                    // On any failure the worker returns early, so nothing is added
                                    // and refreshSelectedView is not called.
                                    if(obj instanceof MXError){
                                        return;
                                    }
                                    JSONObject newConversationResult = (JSONObject) obj;
                                    // The server's JSON is parsed into a Conversation and its
                                    // unread count set to zero. It is then stored locally, and the
                                    // row id returned by insertConversation becomes its id.
                                    conversation = new MessageParser().parseConversation(this, newConversationResult);
                                    conversation.setUnread_messages_count(0);
                                    conversation.setId(ChatDatabase.getInstance(this).insertConversation(conversation));
                                }
                                //意味着现在需要添加
                                ConversationSelecterActivity.selectedConversations.add(conversation);
                            }
                            // The avatar bar and the list are only touched from the main thread,
                            // after the shared selection has changed.
                            ThreadHelper.runOnMain(() -> refreshSelectedView());
                        });
                    }
                }
            }else if(item.getItemType() == 404){
                ConversationSearchResult searchResult = item.getConversationResult();
                if(searchResult != null){
                    Conversation conversation = searchResult.getConversation();
                    // A group pick in single-select mode is returned at once, with 404 as
                    // select_type.
                    if(!isMultiSelectMode){
                        Intent data = new Intent();
                        data.putExtra("search_conversation_result", conversation);
                        data.putExtra("select_type",404);
                        setResult(RESULT_OK, data);
                        finish();
                    }else{
                        //多选，遍历现有的会话，有就删除，没有就添加
                        Conversation selectedConversation = findSelectedConversation(404, conversation.getConversation_id(), currentIdentityId);
                        if(selectedConversation != null){
                            ConversationSelecterActivity.selectedConversations.remove(selectedConversation);
                        }else{
                            // When nine are already selected, a toast is shown and nothing is
                            // added.
                            if(ConversationSelecterActivity.selectedConversations.size() >= 9){
                                KitCommonUtils.showToastCharSequence(this,getResources().getString(R.string.mx_conversation_multi_select_max_tip,9));
                                return;
                            }
                            ConversationSelecterActivity.selectedConversations.add(conversation);
                        }
                        // In this branch, refreshSelectedView runs after every change to the
                        // selection.
                        refreshSelectedView();
                    }
                }
            }
        });
        //滑动的时候键盘消失
        mSearchResult.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                                             int newState){
                // Any change in scroll state, including the start of a drag, hides the keyboard.
                super.onScrollStateChanged(recyclerView,newState);
                KitCommonUtils.hideKeyboard(ConversationSelecterSearchActivity.this, mSearchInput);
            }
        });
        // The finish button returns RESULT_OK with no extras. The multi-selection is passed back
        // through the shared static list.
        mSelectFinishBtn.setOnClickListener((view -> {
            Intent data = new Intent();
            setResult(RESULT_OK, data);
            finish();
        }));

        // The keyboard is asked for 200 ms after onCreate, not straight away.
        new android.os.Handler(getMainLooper()).postDelayed(new Runnable(){
            @Override
            public void run(){
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(mSearchInput, InputMethodManager.SHOW_FORCED);
            }
        },200);
        // Called once on creation so that a selection carried in from the previous screen shows up
        // at once.
        refreshSelectedView();
    }

    /**
     * Returns the first entry in the shared selection that matches, or null. For 202, id is a
     * person id, matched against the other member of a single-user chat, worked out with
     * currentIdentityId. For 404, id is compared with the conversation id. Null entries and any
     * other type never match.
     */
    public static Conversation findSelectedConversation(int type, int id, int currentIdentityId) {
        if(ConversationSelecterActivity.selectedConversations.isEmpty()){
            return null;
        }
        for(Conversation conversation : ConversationSelecterActivity.selectedConversations) {
            if(conversation == null){
                continue;
            }
            int conversationId = conversation.getConversation_id();
            if(type == 202){
                // Group chats are skipped for contact matches, so choosing a person never
                // deselects a group that includes them.
                if(!conversation.isMultiUser()){
                    String otherId = ChatMessageHelper.pickOtherUserId(conversation.getInterlocutor_user_ids(), currentIdentityId);
                    if(TextUtils.equals(otherId,String.valueOf(id))){
                        return conversation;
                    }
                }
            }else if(type == 404){
                if(conversationId == id){
                    return conversation;
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds one section of mDataDisplay. A resultType of 100 is treated as contacts and 101 as
     * groups. Any other type with results adds nothing, but can still show the list again.
     */
    private void updateSearchResults(int resultType, List <BaseSearchResult> results) {
        synchronized(LOCK) {
            // When results are empty, only that section is removed. The no-data view appears only
            // when both All lists are empty, which means neither section has anything to show.
            if(results == null || results.isEmpty()){
                if(resultType == 100){
                    mDataDisplay.removeAll(mDataPageContacts);
                    mDataDisplay.removeAll(mDataAllContacts);
                    mDataPageContacts.clear();
                    mDataAllContacts.clear();
                }else if(resultType == 101){
                    mDataDisplay.removeAll(mDataPageConversations);
                    mDataDisplay.removeAll(mDataAllConversations);
                    mDataPageConversations.clear();
                    mDataAllConversations.clear();
                }
                if(mAdapter != null){
                    mAdapter.notifyDataSetChanged();
                }
                if(mDataAllContacts.isEmpty() && mDataAllConversations.isEmpty()){
                    mDataDisplay.clear();
                    if(mAdapter != null){
                        mAdapter.notifyDataSetChanged();
                    }
                    mSearchResult.setVisibility(View.GONE);
                    mNoDataView.setVisibility(View.VISIBLE);
                }
                return;
            }
            // resultSize counts every result, including ones skipped below for having the wrong
            // type.
            int resultSize = results.size();
            // The old contact section is removed from the display before the lists are cleared.
            // Once cleared, removeAll would no longer find those items.
            if(resultType == 100){
                mDataDisplay.removeAll(mDataPageContacts);
                mDataDisplay.removeAll(mDataAllContacts);
                mDataPageContacts.clear();
                mDataAllContacts.clear();
                //添加联系人标题
                SearchListItem contactHeader = new SearchListItem();
                contactHeader.setItemType(101);
                contactHeader.setTitle(getString(R.string.mx_common_search_contact_tip));
                mDataPageContacts.add(contactHeader);
                mDataAllContacts.add(contactHeader);
                // A result goes on the page list only if its position in results is 0, 1 or 2.
                for(int i = 0; i < resultSize; i++){
                    BaseSearchResult searchResult = results.get(i);
                    if(!(searchResult instanceof ContactSearchResult)){
                        continue;
                    }
                    SearchListItem contact = new SearchListItem();
                    contact.setItemType(202);
                    contact.setContactResult((ContactSearchResult) searchResult);
                    mDataAllContacts.add(contact);
                    if(i <= 2){
                        mDataPageContacts.add(contact);
                    }
                }
                // Worked example with five contacts: the page list is header, three rows and an
                // expand toggle, making five items. The All list is header, five rows and a
                // collapse toggle, making seven. The page list is what is shown.
                if(resultSize > 3){
                    SearchListItem showContactMore = new SearchListItem();
                    showContactMore.setItemType(303);
                    showContactMore.setExpanded(false);
                    mDataPageContacts.add(showContactMore);
                    SearchListItem collapseContacts = new SearchListItem();
                    collapseContacts.setItemType(303);
                    collapseContacts.setExpanded(true);
                    mDataAllContacts.add(collapseContacts);
                    // Contacts are inserted at the front, so they stay above groups whichever
                    // search finishes first.
                    mDataDisplay.addAll(0,mDataPageContacts);
                }else{
                    mDataDisplay.addAll(0,mDataAllContacts);
                }
            }else if(resultType == 101){
                // Same steps as the contact branch, but the header uses the multi-chat title and
                // the rows are group results.
                mDataDisplay.removeAll(mDataPageConversations);
                mDataDisplay.removeAll(mDataAllConversations);
                mDataPageConversations.clear();
                mDataAllConversations.clear();
                //添加群聊标题
                SearchListItem conversationHeader = new SearchListItem();
                conversationHeader.setItemType(101);
                conversationHeader.setTitle(getString(R.string.mx_multi_chat));
                mDataPageConversations.add(conversationHeader);
                mDataAllConversations.add(conversationHeader);
                for(int i = 0; i < resultSize; i++){
                    BaseSearchResult searchResult = results.get(i);
                    if(searchResult instanceof ConversationSearchResult){
                        SearchListItem conversation = new SearchListItem();
                        conversation.setItemType(404);
                        conversation.setConversationResult((ConversationSearchResult) searchResult);
                        mDataAllConversations.add(conversation);
                        if(i <= 2){
                            mDataPageConversations.add(conversation);
                        }
                    }
                }
                // Groups use toggle type 505 and are appended after whatever is already shown.
                if(resultSize > 3){
                    SearchListItem showConversationMore = new SearchListItem();
                    showConversationMore.setItemType(505);
                    showConversationMore.setExpanded(false);
                    mDataPageConversations.add(showConversationMore);
                    SearchListItem collapseConversations = new SearchListItem();
                    collapseConversations.setItemType(505);
                    collapseConversations.setExpanded(true);
                    mDataAllConversations.add(collapseConversations);
                    mDataDisplay.addAll(mDataPageConversations);
                }else{
                    mDataDisplay.addAll(mDataAllConversations);
                }
            }
            // An empty display leaves the visibility of both views as it was.
            if(!mDataDisplay.isEmpty()){
                mSearchResult.setVisibility(View.VISIBLE);
                mNoDataView.setVisibility(View.GONE);
                if(mAdapter != null){
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Shows the selected bar only in multi-select mode when something is picked, and puts the
     * count on the finish button. The result adapter is always notified so its rows redraw after
     * the selection changes.
     */
    private void refreshSelectedView(){
        if(isMultiSelectMode && !ConversationSelecterActivity.selectedConversations.isEmpty()){
            mSelectedLayout.setVisibility(View.VISIBLE);
            if(mSelectedAvatarAdapter != null){
                mSelectedAvatarAdapter.notifyDataSetChanged();
            }
            // The avatar bar scrolls only when it is visible, so a newly added avatar comes into
            // view.
            scrollSelectedToEnd();
            //刷新finishBtn
            int size = ConversationSelecterActivity.selectedConversations.size();
            mSelectFinishBtn.setText(getString(R.string.mx_common_ok_number,size));
        }else{
            mSelectedLayout.setVisibility(View.GONE);
        }
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The scroll is posted with a 10 ms delay, after the notify call above. Any exception it
     * throws is logged, not passed on.
     */
    private void scrollSelectedToEnd(){
        // The no-argument Handler uses the looper of the calling thread, which is the main thread
        // for every caller here.
        new android.os.Handler().postDelayed(() -> {
            try{
                mSelectedView.smoothScrollToPosition(ConversationSelecterActivity.selectedConversations.size());
            }catch(Exception e){
                MXLog.e("mx_app_warning",e);
            }
        },10);
    }

    @Override
    protected void onPause(){
        super.onPause();
        // The keyboard is hidden whenever the screen leaves the foreground.
        KitCommonUtils.hideKeyboard(this, mSearchInput);
    }

    /**
     * Created in onCreate on the main thread, so both search callbacks and avatar removals are
     * handled on the main looper.
     */
    static class SearchHandler extends android.os.Handler{
        /**
         * The weak reference lets a finished activity be collected even while messages for it are
         * still queued.
         */
        WeakReference <ConversationSelecterSearchActivity> activityRef;

        SearchHandler(ConversationSelecterSearchActivity activity){
            activityRef = new WeakReference <> (activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ConversationSelecterSearchActivity activity = activityRef.get();
            // Messages that arrive after the activity is gone or finishing are dropped, so no
            // views are updated after teardown.
            if(activity == null || activity.isFinishing() || activity.isDestroyed()){
                return;
            }
            int handlerCode = msg.what;
            // Code 1 removes one pick. Every other code is passed on as a result type with a
            // List<BaseSearchResult> in obj.
            if(handlerCode == 1){
                Conversation remove = (Conversation) msg.obj;
                ConversationSelecterActivity.selectedConversations.remove(remove);
                activity.refreshSelectedView();
                return;
            }
            // The cast is unchecked. updateSearchResults accepts a null list and handles it as no
            // results.
            List <BaseSearchResult> searchResults = (List <BaseSearchResult>) msg.obj;
            activity.updateSearchResults(handlerCode, searchResults);
        }
    }

    /**
     * Starts a contact search and a group search on every non-blank change. Each reports through
     * mHandler, and the two may finish in either order.
     */
    private void search(String strSearch){
        ContactSearchTask contactSearch = new ContactSearchTask();
        //多选制定精准匹配
        contactSearch.setExactMatch(true);
        contactSearch.setHandler(mHandler);
        GroupSearch groupSearch = new GroupSearch();
        groupSearch.setHandler(mHandler);
        //多选采用精准匹配，只搜索到多人的
        groupSearch.setMultiUserOnly(true);
        CommonSearchEngine.getInstance().addCondition(strSearch);
        // The result cap is set to 99999, and this screen does its own paging into three rows per
        // section.
        CommonSearchEngine.getInstance().setShowResultNum(99999);
        // Both searches are started with the same text and the same handler.
        contactSearch.search(this, strSearch);
        groupSearch.search(this, strSearch);
    }
}
