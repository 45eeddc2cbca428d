/*
 * Shows a list of topics fetched through VoteService, loads further pages when the list is
 * scrolled to its end, and searches as the user types, with the search text debounced through
 * TopicSearchHandler. Fetched topics collect in topics, and refreshManagedWorkCircleList copies
 * them into dataList, which the adapter reads, and toggles the empty-state image. The first load
 * and blank search text go through reloadTopics; non-blank text leads through SearchRunnable and
 * UiLoadRunnable, which clear topics, and TopicLoadCallback appends the results. The static
 * loadingCount counts searches in flight: while it is above zero no page is requested and page
 * results are dropped, and canLoad decides whether the next page may be requested.
 */
package com.welbefen.kit.internal.circle;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.circle.TopicAttachmentPO;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.core.service.VoteService;

import java.util.ArrayList;
import java.util.List;

import unnamed.TopicListAdapter;

public class CircleTopicsListActivity extends BaseActivity {

    /**
     * Backing list handed to the adapter; it is only rewritten from topics in
     * refreshManagedWorkCircleList, so a change to topics shows only after that call.
     */
    private List<TopicAttachmentPO> dataList = new ArrayList<TopicAttachmentPO>();

    private ListView listView;

    private ImageButton backButton;
    private TextView titleView;

    private ImageView noDataView;

    private EditText searchEdit;
    private ImageView removeIcon;

    private TopicListAdapter adapter;

    ProgressBar firstLoading;
    VoteService service;
    /**
     * Accumulated results; the id of its last element is the cursor sent for the next page.
     */
    List<TopicAttachmentPO> topics = new ArrayList<TopicAttachmentPO>();
    private Handler mSearchHandler = null;
    /**
     * Time in milliseconds of the previous non-blank edit, used to decide whether the pending
     * delayed search is dropped.
     */
    private long lastTime = 0;
    /**
     * Set true only after a load that returned a non-empty list; the scroll listener needs it and
     * clears it when it requests a page.
     */
    boolean canLoad = false;
    /**
     * Static, so shared by every instance of this activity; UiLoadRunnable increments it,
     * TopicLoadCallback decrements it, and clearing the search box resets it to 0.
     */
    static int loadingCount = 0;

    /**
     * The cursor is the id of the last element of topics, or -1 when topics is empty or that
     * element is null; -1 is also what reloadTopics sends for the first page. For example, topics
     * with ids 12, 9, 5 sends 5.
     */
    private synchronized void loadNextPageTopics() {

        int lastId = -1;
        if (!topics.isEmpty()) {
            TopicAttachmentPO lastTopic = topics.get(topics.size() - 1);
            if (lastTopic != null) {
                lastId = lastTopic.getId();
            }

        }

        // A search is counting, and UiLoadRunnable has already emptied topics for its results, so
        // no page is requested from the current cursor.
        if (loadingCount > 0) {
            return;
        }

        firstLoading.setVisibility(View.VISIBLE);
        service.getTopics(lastId, new ServiceCallback(CircleTopicsListActivity.this) {
            @Override
            public void failure(MXError error) {
                canLoad = false;
                super.failure(error);
                firstLoading.setVisibility(View.GONE);

            }

            @Override
            public void success(Object data) {
                firstLoading.setVisibility(View.GONE);
                // If a search started while this page was out, topics now holds search results and
                // the page is discarded; a null or empty response stops further paging.
                if (data == null || loadingCount != 0) {
                    canLoad = false;
                } else if (((List) data).isEmpty()) {
                    canLoad = false;
                } else {
                    topics.addAll((List<TopicAttachmentPO>) data);
                    refreshManagedWorkCircleList();
                    canLoad = true;
                }

            }

        });

    }

    /**
     * Replaces dataList with the contents of topics; when the result is empty only the empty image
     * is shown, and the adapter is notified only in the non-empty branch.
     */
    final void refreshManagedWorkCircleList() {
        dataList.clear();
        dataList.addAll(topics);
        if (dataList.isEmpty()) {
            noDataView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Requests the first page with cursor -1 and replaces topics only when the response is
     * non-empty; on a null or empty response topics keeps its previous contents and the refresh
     * still runs, so the empty image appears only if topics was already empty. Called from
     * onCreate and by TopicSearchHandler for blank search text.
     */
    public void reloadTopics() {
        firstLoading.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
        service.getTopics(-1, new ServiceCallback(CircleTopicsListActivity.this) {

            @Override
            public void failure(MXError error) {
                canLoad = false;
                firstLoading.setVisibility(View.GONE);
                super.failure(error);


            }

            @Override
            public void success(Object data) {


                firstLoading.setVisibility(View.GONE);
                if (data == null) {

                    canLoad = false;
                } else if (((List) data).isEmpty()) {
                    canLoad = false;

                } else {
                    topics.clear();
                    topics.addAll((List<TopicAttachmentPO>) data);
                    canLoad = true;
                }
                refreshManagedWorkCircleList();
            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden when the screen opens and stops the layout from resizing when
        // it does appear.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        setContentView(R.layout.mx_message_topic_list);

        service = new VoteService();
        backButton = (ImageButton) findViewById(R.id.title_left_button);
        titleView = (TextView) findViewById(R.id.title_name);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                finish();
            }
        });
        listView = (ListView) findViewById(R.id.list);
        firstLoading = (ProgressBar) findViewById(R.id.firstloading);
        noDataView = (ImageView) findViewById(R.id.nodata);
        searchEdit = (EditText) findViewById(R.id.searchName);
        removeIcon = (ImageView) findViewById(R.id.remove_icon);

        searchEdit.setHint(R.string.mx_hint_search_topic);
        // The cursor stays hidden until the field is tapped.
        searchEdit.setCursorVisible(false);

        searchEdit.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                searchEdit.setCursorVisible(true);
            }
        });
        // The adapter holds dataList itself, so refreshManagedWorkCircleList only needs to notify
        // it.
        adapter = new TopicListAdapter(this, dataList, 0);

        listView.setAdapter(adapter);
        titleView.setText(R.string.mx_work_circle_message_topics);
        // Any touch on the list hides the keyboard; returning false leaves scrolling and clicks to
        // the list.
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (searchEdit != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                }
                return false;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A page is requested only once scrolling has stopped with the last row visible,
                // the previous load allowed it, and no search is counting; canLoad is cleared
                // afterwards, so further idle events wait until a successful page sets it again.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && listView.getLastVisiblePosition() == (listView.getCount() - 1) && canLoad) {
                    if (loadingCount == 0) {
                        loadNextPageTopics();
                        canLoad = false;
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

        });
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Blank text cancels any pending search and sends an immediate message, which
                // TopicSearchHandler turns into a reload of the first page; resetting loadingCount
                // lets paging work again.
                if (s.toString().trim().length() == 0) {
                    removeIcon.setVisibility(View.GONE);
                    loadingCount = 0;
                    mSearchHandler.removeMessages(0);

                    Message m = mSearchHandler.obtainMessage(0, s.toString());
                    mSearchHandler.sendMessage(m);

                } else {

                    removeIcon.setVisibility(View.VISIBLE);
                    // Each non-blank edit posts a search due 500 ms later. With edits at 0, 300
                    // and 900 ms, the edit at 300 drops the search due at 500, the one due at 800
                    // runs, and the edit at 900 is 600 ms after the previous one, so its search
                    // runs at 1400.
                    long thisTime = System.currentTimeMillis();
                    // 500ms 内的连续输入只保留最后一次搜索
                    if (thisTime - lastTime < 500L) {
                        mSearchHandler.removeMessages(0);
                    }
                    lastTime = thisTime;
                    Message m = mSearchHandler.obtainMessage(0, s.toString());
                    mSearchHandler.sendMessageDelayed(m, 500L);

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
        // Setting empty text fires onTextChanged with blank text, which hides this icon and
        // reloads the first page.
        removeIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                noDataView.setVisibility(View.GONE);
                searchEdit.setText("");
                loadingCount = 0;

            }
        });
        // Created here on the main thread, so its messages, and the reloads they trigger, run on
        // the main thread.
        mSearchHandler = new TopicSearchHandler(this);
        reloadTopics();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes the screen directly; returning true consumes the key so the default
        // handling does not run.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }

    }

}
