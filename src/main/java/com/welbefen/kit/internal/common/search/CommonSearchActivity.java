/*
 * Runs a combined search screen in which each edit of the search box asks the shared
 * CommonSearchEngine to search a set of type keys, with one result section per key. The sections
 * come either from a cached list of SearchTypeBean, used only when the launch intent sets
 * isNewCommonSearch, or else from the "search_types" intent extra. Results arrive as Messages on
 * SearchResultHandler on the main looper. Each message kind refills its own list, renders its
 * section with a "more" header that opens a full-list screen, and calls signSearchFinish for its
 * key. A no-data check then uses those lists to choose between the empty view and the result area.
 */
package com.welbefen.kit.internal.common.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.assist.FrequentConfigReader;
import com.welbefen.kit.internal.common.search.bean.GlobalInfoSearchResult;
import com.welbefen.kit.internal.common.search.bean.BaseSearchResult;
import com.welbefen.kit.internal.common.search.bean.SearchTypeBean;
import com.welbefen.kit.internal.common.search.core.CommonSearchEngine;
import com.welbefen.kit.internal.common.search.view.AppSearchResultView;
import com.welbefen.kit.internal.common.search.view.ContactSearchResultView;
import com.welbefen.kit.internal.common.search.view.ConversationSearchResultView;
import com.welbefen.kit.internal.common.search.view.GlobalSearchResultView;
import com.welbefen.kit.internal.common.search.view.OcuSearchResultView;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.contact.ContactSearchListActivity;
import com.welbefen.kit.internal.contact.OcuSearchListActivity;
import com.welbefen.kit.internal.im.ConversationSearchListActivity;
import com.welbefen.kit.ui.appcenter.AppSearchListActivity;
import com.welbefen.kit.utils.KeyboardUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommonSearchActivity extends BaseActivity {

    private LinearLayout noDataLayout;

    private TextView tipContentView;

    private TextView tipTitleView;

    private ImageButton backButton = null;

    private EditText searchInput = null;

    private ContactSearchResultView contactResultView;

    private ConversationSearchResultView conversationResultView;

    /**
     * Section for history messages; it uses the same view class as the conversation section but is
     * a separate instance with its own header and "more" target.
     */
    private ConversationSearchResultView msgResultView;

    private AppSearchResultView appResultView;

    private OcuSearchResultView subscribedOcuResultView;

    private OcuSearchResultView unsubscribedOcuResultView;

    /**
     * Each result list is cleared and refilled by SearchResultHandler for its message kind; the
     * no-data check reads only whether the lists are empty.
     */
    private List<BaseSearchResult> contactResults = new ArrayList<BaseSearchResult>();

    private List<BaseSearchResult> conversationResults = new ArrayList<BaseSearchResult>();

    private List<BaseSearchResult> msgResults = new ArrayList<BaseSearchResult>();

    private List<BaseSearchResult> appResults = new ArrayList<BaseSearchResult>();

    private List<BaseSearchResult> subscribedOcuResults = new ArrayList<BaseSearchResult>();

    private List<BaseSearchResult> unsubscribedOcuResults = new ArrayList<BaseSearchResult>();

    private List<BaseSearchResult> globalResults = new ArrayList<BaseSearchResult>();

    private ProgressBar loadingBar;

    /**
     * Latest search text, set by both the editor action and the text watcher; the "more" click
     * listeners read it when clicked, so a list screen gets the text current at click time rather
     * than at render time.
     */
    private String keyword;

    private ImageView clearButton;

    private LinearLayout defaultTipsLayout;

    private NestedScrollView resultLayout;

    private LinearLayout resultContainer;

    /**
     * Maps a template type key to its section view; the global branch of SearchResultHandler looks
     * up its target section by the entry's type here, so keys must match the types the engine
     * reports.
     */
    private HashMap<String, View> resultViews = new HashMap<>();

    /**
     * Receives engine results; assigned in onCreate before initResultViews and before any search
     * can start.
     */
    private SearchResultHandler handler = null;

    /**
     * Keys passed to the engine through initSearchType before each search. On the cached path,
     * remote types collapse into the single key "mx_search_global_info"; on the intent path the
     * intent's list is used as is.
     */
    private List<String> searchTypes = new ArrayList<>();

    private String tipContent;

    private String tipTitle;

    private BroadcastReceiver hideInputReceiver;

    /**
     * Chooses whether the cached type list may be used; read from the launch intent in
     * initResultViews and false when the extra is absent.
     */
    private boolean isNewCommonSearch = false;

    /**
     * Hides every built section without removing it from resultContainer, so a later search can
     * show the same views again.
     */
    private void hideAllResultViews() {
        if (resultViews != null && !resultViews.isEmpty()) {
            for (String key : resultViews.keySet()) {
                View view = resultViews.get(key);
                if (view != null) {
                    view.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Builds the result sections. It falls back to handleIntent when there is no cached type list,
     * when isNewCommonSearch is false, or when the cached list is empty. It depends on loadingBar
     * and resultContainer already being found in onCreate.
     */
    private void initResultViews() {

        if (getIntent() != null) {
            isNewCommonSearch = getIntent().getBooleanExtra("isNewCommonSearch", false);
        }
        // The cached object must be a List of SearchTypeBean; the raw cast below throws
        // ClassCastException for any other non-null object.
        Serializable model = KitCommonUtils.readObjectFromCache("key_common_search_types");
        if (model == null) {
            handleIntent();
            return;
        }
        if(!isNewCommonSearch){
            handleIntent();
            return;
        }
        List<SearchTypeBean> searchTypeBeanList = (List) model;
        if (searchTypeBeanList == null || searchTypeBeanList.isEmpty()) {
            handleIntent();
            return;
        }

        // Both are rebuilt from scratch here, so entries filtered out below leave no stale key
        // behind.
        searchTypes.clear();
        resultViews.clear();

        for (int i = 0; i < searchTypeBeanList.size(); i++) {
            SearchTypeBean searchTypeBean = searchTypeBeanList.get(i);
            // Beans without a template type are skipped, which also guarantees the switch below
            // never sees a null string.
            if(searchTypeBean == null || TextUtils.isEmpty(searchTypeBean.getTemplateType())){
                continue;
            }
            // A bean with a valid key is kept only when FrequentConfigReader reports that key as
            // true; a bean without a valid key is always kept.
            if(!TextUtils.isEmpty(searchTypeBean.getValidKey())&&!FrequentConfigReader.getInstance().getBooleanConfig(searchTypeBean.getValidKey())){
                continue;
            }
            String templateType = searchTypeBean.getTemplateType();

            // Example: local "contacts" plus remote beans of types A and B give searchTypes
            // ["contacts", "mx_search_global_info"] but three sections keyed "contacts", "A" and
            // "B", since each remote type still gets its own view.
            if(searchTypeBean.isLocalSearch()){
                searchTypes.add(templateType);
            }else{
                // all remote types are searched together under one global type
                if(!searchTypes.contains("mx_search_global_info")){
                    searchTypes.add("mx_search_global_info");
                }

            }
            // The six known keys get specialized views stored in fields so SearchResultHandler can
            // reach them. Any other key, local or remote, gets a GlobalSearchResultView keyed by
            // its own template type and filled only by the global-info message.
            switch (templateType) {

                case "contacts":

                    contactResultView = new ContactSearchResultView(this);
                    contactResultView.setLoadingView(loadingBar);
                    resultContainer.addView(contactResultView);
                    resultViews.put(templateType, contactResultView);
                    break;
                case "group":
                    conversationResultView = new ConversationSearchResultView(this);
                    conversationResultView.setLoadingView(loadingBar);
                    resultContainer.addView(conversationResultView);
                    resultViews.put(templateType, conversationResultView);
                    break;
                case "subOcu":
                    subscribedOcuResultView = new OcuSearchResultView(this);
                    subscribedOcuResultView.setLoadingView(loadingBar);
                    resultContainer.addView(subscribedOcuResultView);
                    resultViews.put(templateType, subscribedOcuResultView);
                    break;
                case "unsubOcu":
                    unsubscribedOcuResultView = new OcuSearchResultView(this);
                    unsubscribedOcuResultView.setLoadingView(loadingBar);
                    resultContainer.addView(unsubscribedOcuResultView);
                    resultViews.put(templateType, unsubscribedOcuResultView);
                    break;
                case "app":
                    appResultView = new AppSearchResultView(this);
                    appResultView.setLoadingView(loadingBar);
                    resultContainer.addView(appResultView);
                    resultViews.put(templateType, appResultView);
                    break;
                case "historyMsg":
                    msgResultView = new ConversationSearchResultView(this);
                    msgResultView.setLoadingView(loadingBar);
                    resultContainer.addView(msgResultView);
                    resultViews.put(templateType, msgResultView);
                    break;
                default:
                    GlobalSearchResultView globalSearchResultView = new GlobalSearchResultView(this);
                    globalSearchResultView.setLoadingView(loadingBar);
                    resultContainer.addView(globalSearchResultView);
                    resultViews.put(templateType, globalSearchResultView);
                    break;
            }
        }

    }

    /**
     * Starts the search with the six local types. It sets isNewCommonSearch to true, so a cached
     * type list, when present and non-empty, replaces these extras. The engine singleton is set to
     * show 3 results per section before the screen opens; this setting is shared state inside the
     * engine.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, CommonSearchActivity.class);
        ArrayList<String> typeList = new ArrayList<>();
        typeList.add("contacts");
        typeList.add("historyMsg");
        typeList.add("group");
        typeList.add("app");
        typeList.add("subOcu");
        typeList.add("unsubOcu");
        intent.putStringArrayListExtra("search_types", typeList);
        intent.putExtra("isNewCommonSearch",true);
        CommonSearchEngine.getInstance().setShowResultNum(3);
        intent.putExtra("tip_content", context.getResources().getString(R.string.mx_common_search_tip_content_text));
        context.startActivity(intent);
    }

    /**
     * Rebuilds sections from the "search_types" extra, replacing searchTypes with that list. When
     * the extra is missing or empty it returns with no sections built. Unlike initResultViews,
     * unknown keys are not folded into "mx_search_global_info", so they reach the engine
     * unchanged.
     */
    void handleIntent() {
        searchTypes = getIntent().getStringArrayListExtra("search_types");
        if (searchTypes == null || searchTypes.isEmpty()) {
            return;
        }

        resultViews.clear();

        for (int i = 0; i < searchTypes.size(); i++) {
            String templateType = searchTypes.get(i);

            switch (templateType) {

                case "contacts":

                    contactResultView = new ContactSearchResultView(this);
                    contactResultView.setLoadingView(loadingBar);
                    resultContainer.addView(contactResultView);
                    resultViews.put(templateType, contactResultView);
                    break;
                case "group":
                    conversationResultView = new ConversationSearchResultView(this);
                    conversationResultView.setLoadingView(loadingBar);
                    resultContainer.addView(conversationResultView);
                    resultViews.put(templateType, conversationResultView);
                    break;
                case "subOcu":
                    subscribedOcuResultView = new OcuSearchResultView(this);
                    subscribedOcuResultView.setLoadingView(loadingBar);
                    resultContainer.addView(subscribedOcuResultView);
                    resultViews.put(templateType, subscribedOcuResultView);
                    break;
                case "unsubOcu":
                    unsubscribedOcuResultView = new OcuSearchResultView(this);
                    unsubscribedOcuResultView.setLoadingView(loadingBar);
                    resultContainer.addView(unsubscribedOcuResultView);
                    resultViews.put(templateType, unsubscribedOcuResultView);
                    break;
                case "app":
                    appResultView = new AppSearchResultView(this);
                    appResultView.setLoadingView(loadingBar);
                    resultContainer.addView(appResultView);
                    resultViews.put(templateType, appResultView);
                    break;
                case "historyMsg":
                    msgResultView = new ConversationSearchResultView(this);
                    msgResultView.setLoadingView(loadingBar);
                    resultContainer.addView(msgResultView);
                    resultViews.put(templateType, msgResultView);
                    break;
                default:
                    GlobalSearchResultView globalSearchResultView = new GlobalSearchResultView(this);
                    globalSearchResultView.setLoadingView(loadingBar);
                    resultContainer.addView(globalSearchResultView);
                    resultViews.put(templateType, globalSearchResultView);
            }
        }
    }

    /**
     * Finds the views, wires the input listeners, creates the result handler and then builds the
     * sections. That order matters because initResultViews hands loadingBar to each section and
     * adds each section to resultContainer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.mx_common_search_layout);

        backButton = (ImageButton) findViewById(R.id.title_left_button);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonSearchActivity.this.finish();
            }
        });
        searchInput = (EditText) findViewById(R.id.search_input);
        tipContentView = (TextView) findViewById(R.id.mx_common_search_tip_content);
        tipTitleView = (TextView) findViewById(R.id.mx_common_search_tip_title);
        clearButton = (ImageView) findViewById(R.id.mx_search_input_delete);
        resultContainer = (LinearLayout) findViewById(R.id.viewResultContent);
        // Both tip extras are optional; when either is empty the layout's own text for that view
        // is kept.
        tipContent = getIntent().getStringExtra("tip_content");
        tipTitle = getIntent().getStringExtra("tip_title");
        if (!TextUtils.isEmpty(tipContent)) {
            tipContentView.setText(tipContent);
        }

        if(!TextUtils.isEmpty(tipTitle)){
            tipTitleView.setText(tipTitle);
        }

        // clearButton is looked up again here; it refers to the same view id as the earlier
        // lookup.
        searchInput.setHint(R.string.mx_common_search);
        clearButton = (ImageView) findViewById(R.id.mx_search_input_delete);
        resultLayout = (NestedScrollView) findViewById(R.id.mx_search_result_layout);
        defaultTipsLayout = (LinearLayout) findViewById(R.id.default_tips);
        noDataLayout = (LinearLayout) findViewById(R.id.nodata);
        loadingBar = (ProgressBar) findViewById(R.id.mx_loading);


        // Handles the keyboard search action. It hides the keyboard and searches with the
        // untrimmed text, and it does not reset the engine's condition list the way the text
        // watcher does. It returns true to consume only the search action, letting other actions
        // pass through.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager manager = ((InputMethodManager) CommonSearchActivity.this.getSystemService(CommonSearchActivity.this.INPUT_METHOD_SERVICE));
                    manager.hideSoftInputFromWindow(CommonSearchActivity.this.getCurrentFocus().
                            getWindowToken(), 0);
                    String text = v.getText().toString();
                    keyword = text;
                    if (!TextUtils.isEmpty(text)) {
                        CommonSearchEngine.getInstance().initSearchType(searchTypes);
                        CommonSearchEngine.getInstance().startSearch(CommonSearchActivity.this, text, handler);
                    }
                    return true;
                }
                return false;
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming makes input of only spaces count as empty, which takes the reset branch
                // below.
                String text = s.toString().trim();
                keyword = text;
                // The condition list is cleared on every change and then given only the current
                // keyword, so the engine holds at most one condition at a time.
                CommonSearchEngine.getInstance().conditionListClear();

                if (!TextUtils.isEmpty(text)) {
                    clearButton.setVisibility(View.VISIBLE);
                    CommonSearchEngine.getInstance().addCondition(keyword);
                    defaultTipsLayout.setVisibility(View.GONE);
                    // The type list is handed over again before each search, so the engine always
                    // works from the list built by initResultViews or handleIntent.
                    CommonSearchEngine.getInstance().initSearchType(searchTypes);
                    CommonSearchEngine.getInstance().startSearch(CommonSearchActivity.this, text, handler);
                } else {
                    // Empty text restores the initial state: sections hidden, default tips shown,
                    // and both the result area and the empty view hidden.
                    hideAllResultViews();
                    clearButton.setVisibility(View.GONE);
                    defaultTipsLayout.setVisibility(View.VISIBLE);
                    resultLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.GONE);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged with an empty string, so clearing goes
                // through the same reset branch as deleting by hand.
                searchInput.setText("");
            }
        });


        // Binding to the main looper makes every section update in handleMessage run on the UI
        // thread, whatever thread the engine posts from.
        handler = new SearchResultHandler(CommonSearchActivity.this.getMainLooper());

        initResultViews();

        // Any scroll of the results hides the keyboard.
        resultLayout.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                KitCommonUtils.hideKeyboard(CommonSearchActivity.this, searchInput);
            }
        });


        // This local Handler shadows the field of the same name; the field keeps the
        // SearchResultHandler, and this one only schedules the keyboard to be forced open 200 ms
        // later.
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager manager = ((InputMethodManager) CommonSearchActivity.this.getSystemService(CommonSearchActivity.this.INPUT_METHOD_SERVICE));
                manager.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);

            }
        },200);

        findViewById(R.id.root_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(CommonSearchActivity.this);
            }
        });

        // Registered with the permission from MXKit.getAppSignaturePermission(), so the system
        // delivers this broadcast only from senders that hold that permission.
        hideInputReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Lets other screens close this screen's keyboard with the
                // "com.welbefen.hide.soft.input" broadcast.
                if ("com.welbefen.hide.soft.input".equals(intent.getAction())) {
                    KeyboardUtils.hideSoftInput(CommonSearchActivity.this);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welbefen.hide.soft.input");
        registerReceiver(hideInputReceiver, intentFilter, MXKit.getInstance().getAppSignaturePermission(), null);

    }

    /**
     * The unregister call is wrapped so that an exception there is only printed and
     * super.onDestroy() still runs.
     */
    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(hideInputReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Turns engine messages into section updates. Each branch clears its list first so an old
     * result never counts in the no-data check. If the matching section was not built, it returns
     * before signSearchFinish for that key. Otherwise it hides the section on an empty result, or
     * stores, renders and adds a "more" header on a non-empty one, and then marks that key
     * finished.
     */
    class SearchResultHandler extends Handler {

        SearchResultHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == CommonSearchEngine.REFRESH_SEARCH_DATA_CONTACT) {
                List<BaseSearchResult> result = (List<BaseSearchResult>) msg.obj;
                contactResults.clear();
                if (contactResultView == null) {
                    return;
                }
                if (result == null || result.isEmpty()) {
                    contactResultView.setVisibility(View.GONE);
                } else {
                    contactResults.addAll(result);
                    // The "more" link for contacts also hides the keyboard before opening the
                    // contact list with the current keyword.
                    contactResultView.showHeader(CommonSearchActivity.this.getString(R.string.mx_common_search_contact_tip), CommonSearchActivity.this.getString(R.string.mx_common_search_contact_more_tip), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            InputMethodManager manager = ((InputMethodManager) CommonSearchActivity.this.getSystemService(CommonSearchActivity.this.INPUT_METHOD_SERVICE));
                            manager.hideSoftInputFromWindow(CommonSearchActivity.this.getCurrentFocus().
                                    getWindowToken(), 0);

                            Intent intent = new Intent(CommonSearchActivity.this, ContactSearchListActivity.class);
                            intent.putExtra("contact_search_condition", keyword);
                            CommonSearchActivity.this.startActivity(intent);
                        }
                    });
                    contactResultView.renderResults(result);
                }
                CommonSearchEngine.getInstance().signSearchFinish("contacts");
            } else if (msg.what == CommonSearchEngine.REFRESH_SEARCH_DATA_CONVERSATION) {
                List<BaseSearchResult> result = (List<BaseSearchResult>) msg.obj;
                conversationResults.clear();
                if (conversationResultView == null) {
                    return;
                }
                if (result == null || result.isEmpty()) {
                    conversationResultView.setVisibility(View.GONE);
                } else {
                    conversationResults.addAll(result);
                    conversationResultView.showHeader(CommonSearchActivity.this.getString(R.string.mx_common_search_conversation_tip), CommonSearchActivity.this.getString(R.string.mx_common_search_conversation_more_tip), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(CommonSearchActivity.this, ConversationSearchListActivity.class);
                            intent.putExtra("conversation_search_label", CommonSearchActivity.this.getString(R.string.mx_common_conversation));
                            intent.putExtra("conversation_search_condition", keyword);
                            // Type 1 opens the conversation list for groups; the history-message
                            // branch below sends type 2 with its own label to the same activity.
                            intent.putExtra("conversation_search_type", 1);
                            CommonSearchActivity.this.startActivity(intent);
                        }
                    });
                    conversationResultView.renderResults(result);
                }
                CommonSearchEngine.getInstance().signSearchFinish("group");
            } else if (msg.what == CommonSearchEngine.REFRESH_SEARCH_DATA_CONVERSATION_MSG) {
                List<BaseSearchResult> result = (List<BaseSearchResult>) msg.obj;
                msgResults.clear();
                if (msgResultView == null) {
                    return;
                }
                if (result == null || result.isEmpty()) {
                    msgResultView.setVisibility(View.GONE);
                } else {
                    msgResults.addAll(result);
                    msgResultView.showHeader(CommonSearchActivity.this.getString(R.string.mx_common_search_conversation_msg_tip), CommonSearchActivity.this.getString(R.string.mx_common_search_conversation_msg_more_tip), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(CommonSearchActivity.this, ConversationSearchListActivity.class);
                            intent.putExtra("conversation_search_label", CommonSearchActivity.this.getString(R.string.mx_common_search_conversation_msg_tip));
                            intent.putExtra("conversation_search_condition", keyword);
                            intent.putExtra("conversation_search_type", 2);
                            CommonSearchActivity.this.startActivity(intent);
                        }
                    });
                    msgResultView.renderResults(result);
                }
                CommonSearchEngine.getInstance().signSearchFinish("historyMsg");
            } else if (msg.what == CommonSearchEngine.REFRESH_SEARCH_DATA_APPS) {
                List<BaseSearchResult> result = (List<BaseSearchResult>) msg.obj;
                appResults.clear();
                if (appResultView == null) {
                    return;
                }
                if (result == null || result.isEmpty()) {
                    appResultView.setVisibility(View.GONE);
                } else {
                    appResults.addAll(result);
                    appResultView.showHeader(CommonSearchActivity.this.getString(R.string.mx_common_search_app_tip), CommonSearchActivity.this.getString(R.string.mx_common_search_app_more_tip), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(CommonSearchActivity.this, AppSearchListActivity.class);
                            intent.putExtra("app_search_condition", keyword);
                            CommonSearchActivity.this.startActivity(intent);
                        }
                    });
                    appResultView.renderResults(result);
                }
                CommonSearchEngine.getInstance().signSearchFinish("app");
            } else if (msg.what == CommonSearchEngine.REFRESH_SEARCH_DATA_SUBSCRIBED_OCU) {
                List<BaseSearchResult> result = (List<BaseSearchResult>) msg.obj;
                subscribedOcuResults.clear();
                if (subscribedOcuResultView == null) {
                    return;
                }
                if (result == null || result.isEmpty()) {
                    subscribedOcuResultView.setVisibility(View.GONE);
                } else {
                    subscribedOcuResults.addAll(result);
                    subscribedOcuResultView.showHeader(CommonSearchActivity.this.getString(R.string.mx_common_search_subscribed_ocu_tip), CommonSearchActivity.this.getString(R.string.mx_common_search_subscribed_ocu_more_tip), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(CommonSearchActivity.this, OcuSearchListActivity.class);
                            intent.putExtra("ocu_search_condition", keyword);
                            CommonSearchActivity.this.startActivity(intent);
                        }
                    });
                    subscribedOcuResultView.renderResults(result);
                }
                CommonSearchEngine.getInstance().signSearchFinish("subOcu");
            } else if (msg.what == CommonSearchEngine.REFRESH_SEARCH_DATA_UNSUBSCRIBED_OCU) {
                List<BaseSearchResult> result = (List<BaseSearchResult>) msg.obj;
                unsubscribedOcuResults.clear();
                if (unsubscribedOcuResultView == null) {
                    return;
                }
                if (result == null || result.isEmpty()) {
                    unsubscribedOcuResultView.setVisibility(View.GONE);
                } else {
                    unsubscribedOcuResults.addAll(result);
                    unsubscribedOcuResultView.showHeader(CommonSearchActivity.this.getString(R.string.mx_common_search_unsubscribed_ocu_tip), CommonSearchActivity.this.getString(R.string.mx_common_search_unsubscribed_ocu_more_tip), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(CommonSearchActivity.this, OcuSearchListActivity.class);
                            intent.putExtra("ocu_search_condition", keyword);
                            // Only the unsubscribed branch sends this flag as false; the
                            // subscribed branch sends no flag to the same activity.
                            intent.putExtra("ocu_search_subscribed", false);
                            CommonSearchActivity.this.startActivity(intent);
                        }
                    });
                    unsubscribedOcuResultView.renderResults(result);
                }
                CommonSearchEngine.getInstance().signSearchFinish("unsubOcu");
            }else if(msg.what == CommonSearchEngine.REFRESH_SEARCH_DATA_GLOBAL_INFO){
                List<BaseSearchResult> globalResult = (List<BaseSearchResult>) msg.obj;
                globalResults.clear();
                if (globalResult == null || globalResult.isEmpty()) {
                    // An empty global result hides every GlobalSearchResultView, including
                    // sections built from unknown local keys.
                    for (View view : resultViews.values()) {
                        if (view instanceof GlobalSearchResultView) {
                            view.setVisibility(View.GONE);
                        }
                    }
                } else {
                    for (BaseSearchResult globalEntry : globalResult) {
                        // Each entry must be a GlobalInfoSearchResult; any other BaseSearchResult
                        // fails this cast.
                        GlobalInfoSearchResult globalSearchResult = (GlobalInfoSearchResult) globalEntry;
                        if (globalSearchResult == null) {
                            continue;
                        }
                        final String type = globalSearchResult.getType();
                        // An entry with a non-empty type but no section is skipped. Later entries
                        // are still rendered and
                        // signSearchFinish("mx_search_global_info") is still reached.
                        if(!TextUtils.isEmpty(type) && resultViews.get(type) == null){
                            continue;
                        }
                        GlobalSearchResultView globalSearchResultView = (GlobalSearchResultView) resultViews.get(type);
                        // Entries with a null or empty type reach this check and are skipped too,
                        // because no section is ever stored under such a key.
                        if (globalSearchResultView == null) {
                            continue;
                        }
                        final List<BaseSearchResult> list = globalSearchResult.getList();
                        if (list == null || list.isEmpty()) {
                            globalSearchResultView.setVisibility(View.GONE);
                        } else {
                            globalSearchResultView.setVisibility(View.VISIBLE);
                            globalResults.add(globalSearchResult);
                            // The section renders a copy, while the "more" click sends the
                            // original list captured as final, so rendering cannot change what the
                            // list screen receives.
                            List<BaseSearchResult> resultList = new ArrayList<>(list);
                            final String name = globalSearchResult.getName();
                            // The section name fills the format placeholder of the "more" text as
                            // well as serving as the header title.
                            globalSearchResultView.showHeader(name, String.format(CommonSearchActivity.this.getString(R.string.mx_common_search_global_more_tip),name), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(CommonSearchActivity.this, GlobalSearchListActivity.class);
                                    // The list object is passed as a Serializable extra, so its
                                    // concrete class must implement Serializable.
                                    intent.putExtra("result", (Serializable) list);
                                    intent.putExtra("templateType",type);
                                    intent.putExtra("global_search_condition", keyword);
                                    CommonSearchActivity.this.startActivity(intent);
                                }
                            });
                            globalSearchResultView.setCondition(keyword);
                            globalSearchResultView.setType(type);
                            globalSearchResultView.renderResults(resultList);
                        }
                    }
                }
                // This key is marked finished once per message, however many remote sections it
                // filled or skipped.
                CommonSearchEngine.getInstance().signSearchFinish("mx_search_global_info");
            }
            else if (msg.what == CommonSearchEngine.REFRESH_SEARCH_CHECK_NO_DATA) {
                // shows the empty view only when every search type has finished without results
                if (CommonSearchEngine.getInstance().isAllFinish() && msgResults.isEmpty() && conversationResults.isEmpty()
                        && contactResults.isEmpty() && appResults.isEmpty() && subscribedOcuResults.isEmpty()
                        && unsubscribedOcuResults.isEmpty() && globalResults.isEmpty()) {

                    // Posting defers the layout switch until after the current message finishes,
                    // even though this handler already runs on the main looper.
                    new Handler(CommonSearchActivity.this.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            noDataLayout.setVisibility(View.VISIBLE);
                            resultLayout.setVisibility(View.GONE);
                            defaultTipsLayout.setVisibility(View.GONE);
                        }
                    });
                } else {
                    // Any non-empty list, or a search still in progress, shows the result area and
                    // hides the empty view and the default tips.
                    new Handler(CommonSearchActivity.this.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            noDataLayout.setVisibility(View.GONE);
                            resultLayout.setVisibility(View.VISIBLE);
                            defaultTipsLayout.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }
    }

}
