/*
 * Runs a local mail search while the user types and shows the hits under four tabs: all, subject,
 * to and from. A text change posts a delayed handler message. The handler records the query as
 * currentQuery, and startSearch turns it into an SQL WHERE clause. runSearchQuery runs that clause
 * on an io thread, adds a scan of attachment names, sets aside hits in trash folders and hands the
 * lists back on the main thread. switchTab filters the shared searchResults into a per-tab list
 * and builds tabReferences in the same order, while folderReferences serves the all tab.
 * onItemClick sends the chosen reference list to MessageList, and onActivityResult applies read or
 * delete changes before showing the tab again.
 */
package com.welbefen.kit.mail.k9.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.helper.StringHelper;
import com.welbefen.kit.mail.k9.helper.Utility;
import com.welbefen.kit.mail.k9.mail.Folder;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.internet.MimeTypeUtil;
import com.welbefen.kit.mail.k9.mail.store.LocalStore;
import com.welbefen.kit.mail.k9.mail.store.LockableDatabase;
import com.welbefen.kit.mail.k9.search.LocalSearch;
import com.welbefen.kit.mail.k9.search.SearchResult;
import com.welbefen.kit.mail.k9.search.SearchSpecification;
import com.welbefen.kit.ui.MXStatusBarUtils;
import com.welbefen.kit.utils.ThemeUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.MailPreferences;
import unnamed.MailSearchAdapter;

/**
 * Keeps the state of a single search screen: the latest results, the references that go with them,
 * the selected tab and the database that queries run against.
 */
public class MailSearchActivity extends K9FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageButton backButton = null;
    private EditText searchInput = null;
    /**
     * Unfiltered results of the latest finished query. The adapter first wraps this list object.
     * runSearchQuery replaces the whole list, and switchTab(0) removes trash hits from it in
     * place.
     */
    private List<SearchResult> searchResults = new ArrayList<>();
    /**
     * Hits whose folder is named as a trash folder. switchTab(0) strips these from searchResults,
     * and they are cleared whenever the text changes or a new search starts.
     */
    private List<SearchResult> trashResults = new ArrayList<>();
    private ProgressBar progressBar = null;
    /**
     * Column positions that addSearchResult reads from each cursor row. The same indices are used
     * for rows shaped by MESSAGE_QUERY_COLUMNS and rows shaped by MESSAGE_COLUMNS, so
     * COLUMN_FOLDER_ID = 13 reads folder_id in both.
     */
    private static final int COLUMN_SUBJECT = 0;
    private static final int COLUMN_SENDER_LIST = 1;
    private static final int COLUMN_DATE = 2;
    private static final int COLUMN_UID = 3;
    /**
     * Used as the toArray target so that queryArgs becomes a String[] of its own size.
     */
    private static final String[] EMPTY_ARGS = new String[0];
    private static final int COLUMN_TO_LIST = 6;
    private static final int COLUMN_CC_LIST = 7;
    private static final int COLUMN_ATTACHMENT_COUNT = 10;
    private static final int COLUMN_FOLDER_ID = 13;
    private static final int COLUMN_READ = 18;
    private static final int COLUMN_FLAGGED = 19;
    private static final int COLUMN_ANSWERED = 20;
    private static final int COLUMN_PREVIEW = 14;
    /**
     * The account uuid extra that start() writes and initViews reads to pick the account and its
     * database.
     */
    public static final String EXTRA_ACCOUNT_UUID = "com.fsck.k9.search_account_uuid";
    private static final int COLUMN_ACCOUNT_UUID = 16;
    private static final String EXTRA_FOLDER = "com.fsck.k9.search_folder";
    private static final String EXTRA_THREAD = "com.fsck.k9.search_thread";
    private static final int COLUMN_THREAD_COUNT = 21;

    /**
     * References built by addFolderReference while results are read. onItemClick indexes this list
     * by list position when the all tab is selected.
     */
    private ArrayList<MessageReference> folderReferences = new ArrayList<>();
    /**
     * References for the filtered list shown on tabs 1 to 3. switchTab clears and rebuilds it in
     * the same order as the list it hands to the adapter, so a clicked position maps to its
     * message.
     */
    private ArrayList<MessageReference> tabReferences = new ArrayList<>();

    /**
     * Receives the delayed query messages that scheduleSearch posts. It is created in initViews.
     */
    private Handler handler = null;
    private String folderName;
    /**
     * Query of the most recently started search. runSearchQuery discards results for any other
     * query, and switchTab matches its tab filters against it.
     */
    private String currentQuery;
    private boolean searchThread;
    private ImageView noDataView;

    /**
     * Projection for loading a message found through an attachment name. addSearchResult reads
     * these rows with the same COLUMN_ indices it uses for the main query.
     */
    private String[] MESSAGE_COLUMNS = { "subject", "sender_list", "date", "uid", "flags", "messages.id", "to_list",
            "cc_list", "bcc_list", "reply_to_list", "attachment_count", "internal_date", "messages.message_id",
            "folder_id", "preview", "messages.id", "messages.id", "deleted", "read", "flagged", "answered",
            "forwarded" };

    /**
     * Opened in initViews for the account's local store. Every search runs through its execute
     * method.
     */
    private LockableDatabase database;

    private XListView resultList;
    private MailSearchAdapter resultAdapter;
    private Account account;
    private LinearLayout defaultTipsLayout;
    private String accountUuid;
    public static final String EXTRA_MESSAGE_REFERENCE = "message_reference";
    public static final String EXTRA_IS_FROM_SEARCH = "is_from_search";
    public static final String EXTRA_IS_FIRST = "isFirsst";
    public static final String EXTRA_IS_LAST = "isLast";
    public static final String SEARCH_INDEX_EXTRA = "search_index";
    public static final String EXTRA_MESSAGE_REFERENCE_LIST = "message_reference_list";
    private LinearLayout tabLayout;
    private RelativeLayout tabAllLayout;
    private RelativeLayout tabSubjectLayout;
    private RelativeLayout tabToLayout;
    private RelativeLayout tabFromLayout;
    private View scrollBarAll;
    private View scrollBarSubject;
    private View scrollBarTo;
    private View scrollBarFrom;
    private TextView tabAllText;
    private TextView tabSubjectText;
    private TextView tabToText;
    private TextView tabFromText;
    private ActionBar actionBar;
    public static final int REQUEST_VIEW_MESSAGE = 1;
    public static final String EXTRA_MESSAGE_UID = "message_uid";
    public static final String EXTRA_DELETE_MESSAGE_UID = "delete_message_uid";
    /**
     * 0 = all, 1 = subject, 2 = to, 3 = from. Set only by switchTab. onItemClick reads it to
     * choose a reference list, and finished searches read it to show the same tab again.
     */
    private int currentTab = 0;
    private TextView searchResultText;

    /**
     * Looks up a local folder by id and opens it with mode 1. If the lookup or the open throws,
     * the error is logged and null is returned; runSearchQuery skips results whose folder comes
     * back null.
     */
    private Folder openFolder(Account account, long folderId) {
        try {
            LocalStore.LocalFolder folder = account.getLocalStore().getFolderById(folderId);
            folder.open(1);
            return folder;

        } catch (Exception e) {
            Log.e("MXMail", "getFolderNameById() failed.", e);
        }
        return null;
    }

    /**
     * Fills lists that are local to this call in three passes over the database: the main query,
     * then attachment names, then the trash check. Their contents are emitted once to a
     * main-thread subscriber. Suppose typing "ab" and then "abc" starts two searches: if the "ab"
     * results arrive after currentQuery has become "abc", the subscriber drops them and no fields
     * change.
     */
    @SuppressLint("CheckResult")
    private void runSearchQuery(final LocalStore.LocalFolder localFolder, String query, String sqlQuery, final String[] args)
            throws MessagingException {
        // Each search fills lists of its own on the io thread. The main thread takes them over
        // only while no later search has started, so overlapping searches never share a list.
        final List<SearchResult> searchResults = new ArrayList<>();
        final ArrayList<MessageReference> folderReferences = new ArrayList<>();
        final List<SearchResult> trashResults = new ArrayList<>();
        Observable.create((ObservableOnSubscribe<List<SearchResult>>) emitter -> database.execute(false, db -> {

            Cursor cursor = null;

            try {
                // First pass: each row of the main query becomes a SearchResult and is followed by
                // a MessageReference built from the same row, so the two lists grow side by side.
                cursor = db.rawQuery(sqlQuery, args);

                while (cursor.moveToNext()) {
                    addSearchResult(searchResults, cursor, null, false);
                    addFolderReference(folderReferences, cursor);
                }
                cursor.close();
                List<Long> messageIds = new ArrayList<>();
                List<String> attachmentNames = new ArrayList<>();

                // Second pass: reads every attachment row and keeps the names that contain the
                // query, ignoring case. messageIds and attachmentNames are filled together so that
                // index i of one belongs to index i of the other. For example, query "Rep" matches
                // "report.pdf" because "rep" is found inside it.
                cursor = db.query("attachments", new String[] { "message_id", "name" }, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    // The stored name is passed through MimeTypeUtil.unfoldAndDecode before
                    // matching, so the comparison runs on the decoded text.
                    String name = MimeTypeUtil.unfoldAndDecode(cursor.getString(1));
                    if (name != null && name.toLowerCase().contains(query.toLowerCase())) {
                        attachmentNames.add(name);
                        messageIds.add(cursor.getLong(0));
                    }
                }
                cursor.close();
                // Loads the message row for each attachment hit by its id. Passing true tells
                // addSearchResult to attach the name to any result with the same uid instead of
                // adding a second entry.
                for (int i = 0; i < messageIds.size(); i++) {
                    cursor = db.query("messages", MESSAGE_COLUMNS, "id = ?", new String[] { Long.toString(messageIds.get(i)) }, null,
                            null, null);

                    while (cursor.moveToNext()) {
                        addSearchResult(searchResults, cursor, attachmentNames.get(i), true);
                        addFolderReference(folderReferences, cursor);
                    }
                }

                // Collect the results that live in the trash folder
                for (int j = 0; j < searchResults.size(); j++) {
                    // Opens each result's folder to read its name. A result whose folder cannot be
                    // opened is left in searchResults.
                    Folder folder = openFolder(account, searchResults.get(j).getFolder_id());
                    if (folder == null) {
                        continue;
                    }
                    // A hit counts as trash when its folder is named "Deleted Messages" or carries
                    // the localized trash name. The contains checks keep trashResults free of
                    // duplicate entries.
                    String trashFolderName = getString(R.string.mx_mail_special_mailbox_name_trash);
                    String folderName = folder.getName();
                    if (folderName.equals("Deleted Messages") || folderName.equals(trashFolderName)) {
                        if (MailSearchActivity.this.folderName.equals("Deleted Messages")
                                && MailSearchActivity.this.folderName.equals(trashFolderName)) {
                            if (currentTab == 0) {
                                if (!trashResults.contains(searchResults.get(j))) {
                                    trashResults.add(searchResults.get(j));
                                }
                            }

                        } else {
                            if (!trashResults.contains(searchResults.get(j))) {
                                trashResults.add(searchResults.get(j));
                            }

                        }
                    }
                }
                // Removes from searchResults each entry whose uid equals a trash hit's uid, and
                // removes the folder reference at the same index. Trash hits with an empty uid are
                // skipped.
                if (trashResults != null && trashResults.size() > 0) {
                    for (int i = 0; i < trashResults.size(); i++) {
                        String trashUuid = trashResults.get(i).getUid();
                        for (int j = 0; j < searchResults.size(); j++) {
                            if (!TextUtils.isEmpty(trashUuid) && trashUuid.equals(searchResults.get(j).getUid())) {
                                searchResults.remove(j);
                                folderReferences.remove(j);
                            }
                        }
                    }
                }
            } catch (Exception e) {

            } finally {
                // Closes the last cursor opened, including when an exception ended the passes
                // early. Any exception is swallowed, and whatever had been collected up to that
                // point is still emitted below.
                Utility.closeQuietly(cursor);
            }
            emitter.onNext(searchResults);
            return 0;
        })).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            // Runs on the main thread. A result only counts if its query is still the latest one
            // the handler started.
            if (!query.equals(currentQuery)) {
                return;
            }
            // Takes over this search's lists. The adapter gets the same list object as
            // searchResults, so later in-place changes to searchResults are reflected in it.
            this.searchResults = searchResults;
            this.folderReferences = folderReferences;
            this.trashResults = trashResults;
            resultAdapter.setResults(result);
            resultAdapter.notifyDataSetChanged();
            resultList.stopRefresh();
            resultList.stopLoadMore();
            // If any rows are present, the pull-to-load footer is enabled with no more pages to
            // load. With no rows, the default tips are shown instead.
            if (resultAdapter.getCount() > 0) {
                resultList.setHasMore(false);
                resultList.setPullLoadEnable(true);
                defaultTipsLayout.setVisibility(View.GONE);
            } else {
                resultList.setPullLoadEnable(false);
                defaultTipsLayout.setVisibility(View.VISIBLE);
            }

            MXLog.i("mpd", "switchTab #1 --> " + Thread.currentThread().getName());

            // Applies the selected tab to the new results, so a user on the subject tab stays on
            // it after searching again.
            switchTab(currentTab);
        });

    }

    /**
     * The adapter gets the query right away, while the search itself waits 500 ms. Earlier pending
     * messages are not removed. Typing "a" and then "ab" within 500 ms therefore starts two
     * searches, and runSearchQuery keeps only the results for whichever query the handler set
     * last.
     */
    private void scheduleSearch(String query) {
        resultAdapter.setSearchQuery(query);
        android.os.Message token = handler.obtainMessage(0, query);
        handler.sendMessageDelayed(token, 500);
    }

    /**
     * Finds the views, reads the intent extras, opens the database and wires the listeners, the
     * handler and the adapter. resultAdapter and handler are assigned further down this method;
     * the listeners only use them once they fire on user input.
     */
    private void initViews() {
        // ADJUST_NOTHING stops the layout from resizing when the keyboard opens, and ALWAYS_HIDDEN
        // keeps it closed when the screen is entered. The delayed runnable further down then opens
        // it on the search field.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        backButton = (ImageButton) findViewById(R.id.title_left_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MailSearchActivity.this.finish();
            }
        });
        initActionBar();
        noDataView = (ImageView) findViewById(R.id.nodata);
        progressBar = (ProgressBar) findViewById(R.id.firstloading);
        searchInput = (EditText) findViewById(R.id.search_input);
        searchInput.setHint(R.string.mx_mail_search_hint_text);
        defaultTipsLayout = (LinearLayout) findViewById(R.id.default_tips);
        tabLayout = (LinearLayout) findViewById(R.id.ll_mx_activity_mail_search_tab);
        tabAllLayout = (RelativeLayout) findViewById(R.id.rl_mx_activity_mail_search_tab_folder_all);
        tabSubjectLayout = (RelativeLayout) findViewById(R.id.rl_mx_activity_mail_search_tab_folder_subject);
        tabToLayout = (RelativeLayout) findViewById(R.id.rl_mx_activity_mail_search_tab_folder_to);
        tabFromLayout = (RelativeLayout) findViewById(R.id.rl_mx_activity_mail_search_tab_folder_from);
        scrollBarAll = findViewById(R.id.view_scroll_bar_bottom_all);
        scrollBarSubject = findViewById(R.id.view_scroll_bar_bottom_subject);
        scrollBarTo = findViewById(R.id.view_scroll_bar_bottom_to);
        scrollBarFrom = findViewById(R.id.view_scroll_bar_bottom_from);
        tabAllText = (TextView) findViewById(R.id.tv_folder_all);
        tabSubjectText = (TextView) findViewById(R.id.tv_folder_subject);
        tabToText = (TextView) findViewById(R.id.tv_folder_to);
        tabFromText = (TextView) findViewById(R.id.tv_folder_from);
        resultList = (XListView) findViewById(R.id.search_result_list);
        searchResultText = (TextView) findViewById(R.id.tv_search_result);
        tabAllLayout.setOnClickListener(this);
        tabSubjectLayout.setOnClickListener(this);
        tabToLayout.setOnClickListener(this);
        tabFromLayout.setOnClickListener(this);

        // Reads the extras written by start(). Account lookup, the database and the adapter all
        // depend on this uuid.
        accountUuid = getIntent().getStringExtra(EXTRA_ACCOUNT_UUID);
        account = AccountManager.getInstance(this).getAccount(accountUuid);
        folderName = getIntent().getStringExtra(EXTRA_FOLDER);
        searchThread = getIntent().getBooleanExtra(EXTRA_THREAD, false);

        // Opens a LockableDatabase of its own over the account's local store schema. If this
        // fails, the exception is printed and setup goes on.
        try {
            LocalStore localStore = new LocalStore(account, getApplication());

            database = new LockableDatabase(getApplication(), account.getUuid(), localStore.new StoreSchemaDefinition());
            database.setStorageProviderId(account.getLocalStorageProviderId());
            database.open();
        } catch (MessagingException e) {
            e.printStackTrace();
        }

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action hides the keyboard and schedules the full text.
                // This takes the same path as typing, so a query can be scheduled twice.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager manager = ((InputMethodManager) MailSearchActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE));
                    manager.hideSoftInputFromWindow(MailSearchActivity.this.getCurrentFocus().getWindowToken(), 0);
                    scheduleSearch(v.getText().toString());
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
                // Text that is empty or only whitespace brings back the default tips, hides the
                // tabs and empties the adapter without running a search. Any other text clears
                // trashResults and schedules a search.
                if (s.toString().trim().length() == 0) {
                    resultList.setPullLoadEnable(false);
                    defaultTipsLayout.setVisibility(View.VISIBLE);
                    searchResultText.setText(getString(R.string.mx_mail_search_default_tips_content));
                    tabLayout.setVisibility(View.GONE);
                    if (trashResults != null) {
                        trashResults.clear();
                    }
                    resultAdapter.clear();
                    resultAdapter.notifyDataSetChanged();
                } else {
                    if (trashResults != null) {
                        trashResults.clear();
                    }
                    scheduleSearch(s.toString());
                    defaultTipsLayout.setVisibility(View.GONE);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // If the input was emptied while the message waited, the message is ignored. Otherwise the
        // query comes from the message itself, not from the current text.
        handler = new Handler() {

            @Override
            public void handleMessage(android.os.Message msg) {
                if (TextUtils.isEmpty(searchInput.getText().toString())) {
                    return;
                }
                currentQuery = (String) msg.obj;

                // Whitespace-only queries start nothing. A MessagingException from building the
                // search is printed and no search runs.
                if (currentQuery != null && currentQuery.trim().length() > 0) {
                    try {
                        tabLayout.setVisibility(View.VISIBLE);
                        // Drops the previous query's results; the search fills lists of its own and
                        // puts them here when it ends.
                        if (searchResults != null && searchResults.size() > 0) {
                            searchResults.clear();
                        }
                        if (folderReferences != null && folderReferences.size() > 0) {
                            folderReferences.clear();
                        }

                        if (trashResults != null && trashResults.size() > 0) {
                            trashResults.clear();
                        }
                        startSearch(currentQuery);
                    } catch (MessagingException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // Opens the keyboard on the search field 200 ms after setup. This is needed because the
        // window's input state keeps it hidden on entry.
        Handler showInputMethodHandler = new Handler(this.getMainLooper());
        showInputMethodHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
            }
        }, 200);

        // The adapter first wraps the searchResults list object. Mode 0 matches tab 0; switchTab
        // later sets the mode that belongs to each tab.
        resultAdapter = new MailSearchAdapter(this, account, searchResults, accountUuid, folderName);
        resultList.setPullRefreshEnable(false);
        resultList.setPullLoadEnable(false);
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener(this);
        resultAdapter.setThreaded(searchThread);
        resultAdapter.setMode(0);
        resultList.setOnScrollListener(new XListView.OnXScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                InputMethodManager manager = ((InputMethodManager) MailSearchActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE));
                manager.hideSoftInputFromWindow(MailSearchActivity.this.getCurrentFocus().getWindowToken(), 0);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onXScrolling(View view) {

            }
        });
        noDataView.setVisibility(View.GONE);
    }

    /**
     * Joins eight CONTAINS conditions with OR. A message therefore matches when the query appears
     * in its sender, sender name, subject, to, cc, bcc, contents or preview. buildWhereClause
     * fills whereBuilder and queryArgs, and the two are passed on together as the statement and
     * its arguments.
     */
    private void startSearch(String query) throws MessagingException {
        LocalSearch search = new LocalSearch(getString(R.string.mx_mail_search_results));
        search.setManualSearch(true);
        SearchSpecification.SearchCondition senderCondtion = new SearchSpecification.SearchCondition(
                SearchSpecification.Searchfield.SENDER, SearchSpecification.Attribute.CONTAINS, query);
        search.or(senderCondtion);
        SearchSpecification.SearchCondition subjectCondition = new SearchSpecification.SearchCondition(
                SearchSpecification.Searchfield.SUBJECT, SearchSpecification.Attribute.CONTAINS, query);
        search.or(subjectCondition);
        SearchSpecification.SearchCondition toCondition = new SearchSpecification.SearchCondition(SearchSpecification.Searchfield.TO,
                SearchSpecification.Attribute.CONTAINS, query);
        search.or(toCondition);
        SearchSpecification.SearchCondition ccCondition = new SearchSpecification.SearchCondition(SearchSpecification.Searchfield.CC,
                SearchSpecification.Attribute.CONTAINS, query);
        search.or(ccCondition);
        SearchSpecification.SearchCondition bccCondition = new SearchSpecification.SearchCondition(SearchSpecification.Searchfield.BCC,
                SearchSpecification.Attribute.CONTAINS, query);
        search.or(bccCondition);
        SearchSpecification.SearchCondition contentCondition = new SearchSpecification.SearchCondition(
                SearchSpecification.Searchfield.MESSAGE_CONTENTS, SearchSpecification.Attribute.CONTAINS, query);
        search.or(contentCondition);
        SearchSpecification.SearchCondition previewCondition = new SearchSpecification.SearchCondition(
                SearchSpecification.Searchfield.PREVIEW, SearchSpecification.Attribute.CONTAINS, query);
        search.or(previewCondition);
        SearchSpecification.SearchCondition nameCondition = new SearchSpecification.SearchCondition(
                SearchSpecification.Searchfield.SENDER_NAME, SearchSpecification.Attribute.CONTAINS, query);
        search.or(nameCondition);

        search.addAccountUuid("allAccounts");

        final StringBuilder whereBuilder = new StringBuilder();
        final List<String> queryArgs = new ArrayList<String>();
        com.welbefen.kit.mail.k9.search.SqlQueryBuilder.buildWhereClause(account, search.getConditions(), whereBuilder, queryArgs);

        // Avoid "ambiguous column name" error by prefixing "id" column with "messages."
        final String where = whereBuilder.toString();
        final String id = com.welbefen.kit.mail.k9.search.SqlQueryBuilder.addPrefixToSelection(new String[] { "id" }, "messages.", where);

        // Selects messages that are not marked empty and not deleted, joined to their thread and
        // folder rows, newest first. The built selection is added with AND only when it is not
        // empty.
        String sqlQuery = "SELECT " + MESSAGE_QUERY_COLUMNS + "FROM messages "
                + "LEFT JOIN threads ON (threads.message_id = messages.id) "
                + "LEFT JOIN folders ON (folders.id = messages.folder_id) WHERE " + "((empty IS NULL OR empty != 1) AND deleted = 0)"
                + (StringHelper.isNullOrEmpty(id) ? "" : " AND (" + id + ")") + " ORDER BY date DESC";
        // Builds the query text under the debug flag; nothing else is done with it.
        if (MXMail.DEBUG) {
            String debugQuery = "Query = " + sqlQuery;
        }

        // Passes null for the folder; runSearchQuery takes its rows from database, not from a
        // folder.
        runSearchQuery(null, query, sqlQuery, queryArgs.toArray(EMPTY_ARGS));
    }

    /**
     * Column order for the main query. The COLUMN_ constants index into it; for example, 13 is
     * folder_id and 14 is preview. The trailing space keeps "FROM" apart when the two strings are
     * joined.
     */
    private static String MESSAGE_QUERY_COLUMNS = "subject, sender_list, date, uid, flags, messages.id, to_list, cc_list, bcc_list, "
            + "reply_to_list, attachment_count, internal_date, messages.message_id, folder_id, preview, threads.id, threads.root, deleted, read, flagged, answered,forwarded ";

    /**
     * When called for an attachment hit, every existing result with the same uid gets the
     * attachment name, and if any matched, nothing is added. In every other case a new
     * SearchResult is built from the cursor row, with attachmentName (null on the first pass)
     * stored on it.
     */
    private void addSearchResult(List<SearchResult> searchResults, Cursor cursor, String attachmentName, boolean isQueryAttachmnet) {
        boolean hasAdd = false;
        if (isQueryAttachmnet) {
            for (int i = 0; i < searchResults.size(); i++) {
                if (searchResults.get(i).getUid().equals(cursor.getString(COLUMN_UID))) {
                    searchResults.get(i).setAttachment_name(attachmentName);
                    hasAdd = true;
                }
            }
        }
        if (hasAdd) {
            return;

        }
        SearchResult searchResult = new SearchResult();
        searchResult.setAccount_uuid(cursor.getString(COLUMN_ACCOUNT_UUID));
        searchResult.setThread_count(cursor.getInt(COLUMN_THREAD_COUNT));
        searchResult.setPreview(cursor.getString(COLUMN_PREVIEW));
        searchResult.setFolder_id(cursor.getLong(COLUMN_FOLDER_ID));
        searchResult.setAttachment_count(cursor.getInt(COLUMN_ATTACHMENT_COUNT));
        searchResult.setAnswer(cursor.getInt(COLUMN_ANSWERED));
        searchResult.setRead(cursor.getInt(COLUMN_READ));
        searchResult.setFlagged(cursor.getInt(COLUMN_FLAGGED));
        searchResult.setCc_list(cursor.getString(COLUMN_CC_LIST));
        searchResult.setTo_list(cursor.getString(COLUMN_TO_LIST));
        searchResult.setSender_list(cursor.getString(COLUMN_SENDER_LIST));
        searchResult.setData(cursor.getLong(COLUMN_DATE));
        searchResult.setSubject(cursor.getString(COLUMN_SUBJECT));
        searchResult.setUid(cursor.getString(COLUMN_UID));
        searchResult.setAttachment_name(attachmentName);
        searchResults.add(searchResult);

    }

    /**
     * Launches the search screen for an account, a folder name and a thread flag. NEW_TASK allows
     * a caller that is not an activity, and SINGLE_TOP reuses an instance already on top instead
     * of stacking a new one.
     */
    public static void start(Context context, String accountUuid, String folderName, boolean searchThread) {
        Intent intent = new Intent(context, MailSearchActivity.class);
        intent.putExtra(EXTRA_ACCOUNT_UUID, accountUuid);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_FOLDER, folderName);
        intent.putExtra(EXTRA_THREAD, searchThread);
        context.startActivity(intent);
    }

    /**
     * Tab 0 strips trash hits from searchResults in place and shows that list. Tabs 1 to 3 each
     * build a new list from searchResults whose subject, to_list or sender_list contains
     * currentQuery ignoring case, for example "Report" inside "weekly report". The matching
     * references go into tabReferences in the same order, and each match requires its folder to
     * open with a non-empty name.
     */
    private void switchTab(int tabPosition) {
        MXLog.i("mpd", "switchTab #0 --> " + Thread.currentThread().getName());
        switch (tabPosition) {
        case 0:
            currentTab = 0;
            applyAllTabStyle();
            if (trashResults != null && trashResults.size() > 0) {
                for (int i = 0; i < trashResults.size(); i++) {
                    // Removes each trash entry from searchResults as an object; entries not
                    // present are left alone.
                    searchResults.remove(trashResults.get(i));
                }
            }

            if (searchResults != null && searchResults.size() == 0) {
                defaultTipsLayout.setVisibility(View.VISIBLE);
                searchResultText.setText(getString(R.string.mx_mail_search_no_data));

            } else {
                defaultTipsLayout.setVisibility(View.GONE);
            }
            // Each tab sets its own adapter mode (0 to 3) before handing over its list.
            resultAdapter.setMode(0);
            resultAdapter.setResults(searchResults);
            resultAdapter.notifyDataSetChanged();
            break;
        case 1:
            currentTab = 1;
            applySubjectTabStyle();
            // Rebuilt on every call so that indices line up with subjectSearchResults.
            if (tabReferences != null && tabReferences.size() > 0) {
                tabReferences.clear();
            }
            List<SearchResult> subjectSearchResults = new ArrayList<>();
            for (int i = 0; i < searchResults.size(); i++) {
                long folderId = searchResults.get(i).getFolder_id();
                Folder folder = openFolder(account, folderId);
                if (!TextUtils.isEmpty(folder.getName()) && searchResults.get(i).getSubject() != null
                        && searchResults.get(i).getSubject().toLowerCase().contains(currentQuery.toLowerCase())) {
                    subjectSearchResults.add(searchResults.get(i));
                    MessageReference reference = new MessageReference();
                    reference.folderName = folder.getName();
                    reference.accountUuid = folder.getAccount().getUuid();
                    reference.uid = searchResults.get(i).getUid();
                    tabReferences.add(reference);
                }

            }
            if (subjectSearchResults.size() == 0) {
                defaultTipsLayout.setVisibility(View.VISIBLE);
                searchResultText.setText(getString(R.string.mx_mail_search_no_data));
            } else {
                defaultTipsLayout.setVisibility(View.GONE);
            }
            resultAdapter.setMode(1);
            resultAdapter.setResults(subjectSearchResults);
            resultAdapter.notifyDataSetChanged();
            break;
        case 2:
            currentTab = 2;
            applyToTabStyle();
            if (tabReferences != null && tabReferences.size() > 0) {
                tabReferences.clear();
            }
            List<SearchResult> toSearchResults = new ArrayList<>();
            for (int i = 0; i < searchResults.size(); i++) {
                long folderId = searchResults.get(i).getFolder_id();
                Folder folder = openFolder(account, folderId);
                if (!TextUtils.isEmpty(folder.getName()) && searchResults.get(i).getTo_list() != null
                        && searchResults.get(i).getTo_list().toLowerCase().contains(currentQuery.toLowerCase())) {
                    toSearchResults.add(searchResults.get(i));
                    MessageReference reference = new MessageReference();
                    reference.folderName = folder.getName();
                    reference.accountUuid = folder.getAccount().getUuid();
                    reference.uid = searchResults.get(i).getUid();
                    tabReferences.add(reference);
                }

            }
            if (toSearchResults.size() == 0) {
                defaultTipsLayout.setVisibility(View.VISIBLE);
                searchResultText.setText(getString(R.string.mx_mail_search_no_data));
            } else {
                defaultTipsLayout.setVisibility(View.GONE);
            }
            resultAdapter.setMode(2);
            resultAdapter.setResults(toSearchResults);
            resultAdapter.notifyDataSetChanged();
            break;
        case 3:
            currentTab = 3;
            applyFromTabStyle();
            if (tabReferences != null && tabReferences.size() > 0) {
                tabReferences.clear();
            }
            List<SearchResult> fromSearchResults = new ArrayList<>();
            for (int i = 0; i < searchResults.size(); i++) {
                long folderId = searchResults.get(i).getFolder_id();
                Folder folder = openFolder(account, folderId);
                if (!TextUtils.isEmpty(folder.getName()) && searchResults.get(i).getSender_list() != null
                        && searchResults.get(i).getSender_list().toLowerCase().contains(currentQuery.toLowerCase())) {
                    fromSearchResults.add(searchResults.get(i));
                    MessageReference reference = new MessageReference();
                    reference.folderName = folder.getName();
                    reference.accountUuid = folder.getAccount().getUuid();
                    reference.uid = searchResults.get(i).getUid();
                    tabReferences.add(reference);
                }

            }
            if (fromSearchResults.size() == 0) {
                defaultTipsLayout.setVisibility(View.VISIBLE);
                searchResultText.setText(getString(R.string.mx_mail_search_no_data));
            } else {
                defaultTipsLayout.setVisibility(View.GONE);
            }
            resultAdapter.setMode(3);
            resultAdapter.setResults(fromSearchResults);
            resultAdapter.notifyDataSetChanged();
            break;
        default:
            break;
        }
    }

    /**
     * Gives the all tab the theme color for its bar and text, and paints the other tabs with the
     * gray bar and black text. The three style methods below follow the same pattern, each
     * coloring a different tab.
     */
    private void applyAllTabStyle() {
        int color = ThemeUtils.currentColor(this);
        int textColor = getResources().getColor(R.color.mx_black);
        scrollBarAll.setBackgroundColor(color);
        scrollBarSubject.setBackgroundColor(getResources().getColor(R.color.mx_mail_search_tab_bottom_gray));
        scrollBarTo.setBackgroundColor(getResources().getColor(R.color.mx_mail_search_tab_bottom_gray));
        scrollBarFrom.setBackgroundColor(getResources().getColor(R.color.mx_mail_search_tab_bottom_gray));
        tabAllText.setTextColor(color);
        tabSubjectText.setTextColor(textColor);
        tabToText.setTextColor(textColor);
        tabFromText.setTextColor(textColor);
    }

    private void applyFromTabStyle() {
        int color = ThemeUtils.currentColor(this);
        int textColor = getResources().getColor(R.color.mx_black);
        scrollBarAll.setBackgroundColor(getResources().getColor(R.color.mx_mail_search_tab_bottom_gray));
        scrollBarSubject.setBackgroundColor(getResources().getColor(R.color.mx_mail_search_tab_bottom_gray));
        scrollBarTo.setBackgroundColor(getResources().getColor(R.color.mx_mail_search_tab_bottom_gray));
        scrollBarFrom.setBackgroundColor(color);
        tabAllText.setTextColor(textColor);
        tabSubjectText.setTextColor(textColor);
        tabToText.setTextColor(textColor);
        tabFromText.setTextColor(color);

    }

    private void applyToTabStyle() {
        int color = ThemeUtils.currentColor(this);
        int textColor = getResources().getColor(R.color.mx_black);
        scrollBarAll.setBackgroundColor(getResources().getColor(R.color.mx_mail_search_tab_bottom_gray));
        scrollBarSubject.setBackgroundColor(getResources().getColor(R.color.mx_mail_search_tab_bottom_gray));
        scrollBarTo.setBackgroundColor(color);
        scrollBarFrom.setBackgroundColor(getResources().getColor(R.color.mx_mail_search_tab_bottom_gray));
        tabAllText.setTextColor(textColor);
        tabSubjectText.setTextColor(textColor);
        tabToText.setTextColor(color);
        tabFromText.setTextColor(textColor);
    }

    private void applySubjectTabStyle() {
        int color = ThemeUtils.currentColor(this);
        int textColor = getResources().getColor(R.color.mx_black);
        scrollBarAll.setBackgroundColor(getResources().getColor(R.color.mx_mail_search_tab_bottom_gray));
        scrollBarSubject.setBackgroundColor(color);
        scrollBarTo.setBackgroundColor(getResources().getColor(R.color.mx_mail_search_tab_bottom_gray));
        scrollBarFrom.setBackgroundColor(getResources().getColor(R.color.mx_mail_search_tab_bottom_gray));
        tabAllText.setTextColor(textColor);
        tabSubjectText.setTextColor(color);
        tabToText.setTextColor(textColor);
        tabFromText.setTextColor(textColor);
    }

    /**
     * Configures a custom action bar view and then hides the bar. Going back is handled by
     * title_left_button and the back key.
     */
    @Override
    protected void initActionBar() {
        actionBar = getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setIcon(R.drawable.mx_icon_title_bar_folder);
        actionBar.setCustomView(R.layout.mx_mail_actionbar_custom);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        actionBar.hide();
    }

    /**
     * Builds a LocalStore for the account, opens the row's folder with mode 0 and records the
     * account uuid and folder name. If that throws, only the uid is set. The row's uid is always
     * set, and the reference is appended to the list passed in, which is also returned.
     */
    public ArrayList<MessageReference> addFolderReference(ArrayList<MessageReference> folderReferences, Cursor cursor) {
        MessageReference messageReference = new MessageReference();
        int folderId = cursor.getInt(COLUMN_FOLDER_ID);
        try {
            LocalStore localStore = new LocalStore(account, getApplication());
            LocalStore.LocalFolder localFolder = localStore.new LocalFolder(folderId);
            localFolder.open(0);
            messageReference.accountUuid = localFolder.getAccount().getUuid();
            messageReference.folderName = localFolder.getName();

        } catch (MessagingException e) {
            e.printStackTrace();
        }
        messageReference.uid = cursor.getString(COLUMN_UID);
        folderReferences.add(messageReference);
        return folderReferences;
    }

    /**
     * Acts only on RESULT_OK for REQUEST_VIEW_MESSAGE. Every result with the returned uid is
     * marked read. The first result and the first reference with the deleted uid are removed, then
     * the current tab is applied again so the filtered lists reflect the change.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_VIEW_MESSAGE) {
            String uuid = data.getStringExtra(EXTRA_MESSAGE_UID);
            for (int i = 0; i < searchResults.size(); i++) {
                if (searchResults.get(i).getUid().equals(uuid)) {
                    searchResults.get(i).setRead(1);
                }
            }
            String delUuid = data.getStringExtra(EXTRA_DELETE_MESSAGE_UID);
            if (delUuid != null) {
                Iterator<SearchResult> resultIterator = searchResults.iterator();
                while (resultIterator.hasNext()) {
                    SearchResult result = resultIterator.next();
                    if (delUuid.equals(result.getUid())) {
                        resultIterator.remove();
                        break;
                    }
                }

                Iterator<MessageReference> referenceIterator = folderReferences.iterator();
                while (referenceIterator.hasNext()) {
                    MessageReference reference = referenceIterator.next();
                    if (delUuid.equals(reference.getUid())) {
                        referenceIterator.remove();
                        break;
                    }

                }
            }

            // switchTab below replaces these adapter results with the current tab's own list.
            resultAdapter.setResults(searchResults);
            resultAdapter.notifyDataSetChanged();

            MXLog.i("mpd", "switchTab #3 --> " + Thread.currentThread().getName());

            switchTab(currentTab);

        }

    }

    /**
     * Maps the four tab layouts to tab indices 0 to 3.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_mx_activity_mail_search_tab_folder_all) {
            switchTab(0);
        } else if (v.getId() == R.id.rl_mx_activity_mail_search_tab_folder_subject) {
            switchTab(1);

        } else if (v.getId() == R.id.rl_mx_activity_mail_search_tab_folder_to) {
            switchTab(2);

        } else if (v.getId() == R.id.rl_mx_activity_mail_search_tab_folder_from) {
            switchTab(3);

        }

    }

    /**
     * The layout must be set before initViews, because initViews looks up every view by id.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_activity_mail_search);
        MXStatusBarUtils.setStatusBarViewColorRes(MailSearchActivity.this, R.color.mx_white);
        initViews();
    }

    /**
     * Picks the reference list that matches the list on screen: folderReferences on tab 0,
     * tabReferences otherwise. The chosen reference, the whole list and the position are sent to
     * MessageList, with first and last flags at the two ends. The viewer's answer comes back
     * through onActivityResult.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        MailPreferences.clearBackFromDraftFlag(this);
        Intent intent = new Intent(this, MessageList.class);
        intent.putExtra(EXTRA_IS_FROM_SEARCH, true);

        if (position == 0) {
            intent.putExtra(EXTRA_IS_FIRST, true);
        }
        if (currentTab == 0) {
            if (position == folderReferences.size() - 1) {
                intent.putExtra(EXTRA_IS_LAST, true);
            }

            intent.putExtra(EXTRA_MESSAGE_REFERENCE, folderReferences.get(position));
            intent.putExtra(MailSearchActivity.EXTRA_MESSAGE_REFERENCE_LIST, folderReferences);

        } else {
            if (position == tabReferences.size() - 1) {
                intent.putExtra(EXTRA_IS_LAST, true);
            }

            intent.putExtra(EXTRA_MESSAGE_REFERENCE, tabReferences.get(position));
            intent.putExtra(MailSearchActivity.EXTRA_MESSAGE_REFERENCE_LIST, tabReferences);
        }
        intent.putExtra(MailSearchActivity.SEARCH_INDEX_EXTRA, position);

        startActivityForResult(intent, REQUEST_VIEW_MESSAGE);
        InputMethodManager manager = ((InputMethodManager) MailSearchActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE));
        manager.hideSoftInputFromWindow(MailSearchActivity.this.getCurrentFocus().getWindowToken(), 0);

    }

    /**
     * Back finishes the activity. Every key, back included, returns false.
     */
    @Override
    public boolean onKeyDown(int keyCoder, KeyEvent event) {
        switch (keyCoder) {
        case KeyEvent.KEYCODE_BACK:
            MailSearchActivity.this.finish();
        }

        return false;
    }

}
