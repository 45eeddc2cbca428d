/*
 * Lets the user pick topics for a circle post, or only shows a post's topics, depending on the
 * page type passed in the intent. In the default page type, the full topic list comes from the
 * vote service. Search text is debounced through a handler, then goes through a background pool
 * before a keyword search runs back on the UI thread. Chosen topics are kept in a list that
 * survives reloads and searches. Save either sends the chosen topic ids to the server for an
 * existing message or returns the chosen topics to the caller, while back finishes without setting
 * a result.
 */
package com.welbefen.kit.internal.circle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.TopicAttachmentPO;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.core.service.VoteService;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.TopicListAdapter;

public class MessageTopicChangeActivity extends BaseActivity {

    /**
     * Intent extra holding one of the PAGE_TYPE values; when missing, PAGE_TYPE_DEFAULT is used.
     */
    public static final String EXTRA_PAGE_TYPE = "current_page_type";

    /**
     * Read-only mode: shows the topics already on the passed message, and no search, save or
     * selection handlers are attached.
     */
    public static final int PAGE_TYPE_MESSAGE = 1;

    public static final int PAGE_TYPE_DEFAULT = 0;

    /**
     * Intent extra with the serialized MessagePO whose topics are edited or shown; when absent,
     * chosen topics are returned to the caller instead of being saved on the server.
     */
    public static final String EXTRA_MESSAGE_KEY = "message_key";

    private TextView titleText;

    private ImageButton backButton;

    private TextView newTopicText;

    private Button newTopicButton;

    private MXThemeTitleBarButton saveButton;

    private ListView listView;

    private ImageView emptyView;

    private LinearLayout searchContainer;

    private EditText searchInput;

    private ImageView clearIcon;

    /**
     * Package-visible so the search runnable can show it before a keyword search starts.
     */
    ProgressBar progressBar;

    private int pageType = PAGE_TYPE_DEFAULT;

    /**
     * Built with displayTopics and the page type, and told about selection changes through the
     * listener set in onCreate.
     */
    TopicListAdapter adapter;

    /**
     * The same list object the adapter was built with; refreshList refills it in place, so
     * reassigning this field would leave the adapter holding the old list.
     */
    private List<TopicAttachmentPO> displayTopics = new ArrayList<TopicAttachmentPO>();

    /**
     * Latest topics from the server, copied into displayTopics by refreshList; the search runnable
     * clears it before a keyword search.
     */
    List<TopicAttachmentPO> allTopics = new ArrayList<TopicAttachmentPO>();

    private MessagePO message = null;

    private final int defaultValue = 0;

    private ActivityHandler activityHandler = null;

    private Handler searchHandler = null;

    /**
     * Time of the last non-blank text change, used to cancel a pending search when the next change
     * comes within 500 ms.
     */
    private long lastInputTime = 0L;

    /**
     * Package-visible because the search runnable starts keyword searches through this same
     * service.
     */
    VoteService voteService;

    private Intent resultIntent = new Intent();

    /**
     * Stays RESULT_CANCELED until a save succeeds; finishWithResult only sets a result when it is
     * RESULT_OK.
     */
    private int resultCode = RESULT_CANCELED;

    /**
     * Topics chosen across reloads and searches; onCreate replaces this list with the message's
     * topics or the intent's "topics" extra, and save sends it.
     */
    List<TopicAttachmentPO> selectedTopics = new ArrayList<TopicAttachmentPO>();

    /**
     * 处理完成返回逻辑
     */
    private boolean finishWithResult(List<TopicAttachmentPO> tll) {
        // Only a successful save sets a result; otherwise the activity finishes with its default
        // canceled result. With a message, the updated message goes back with an update operator,
        // otherwise the given list goes back under "topics".
        if(resultCode == RESULT_OK) {
            if(message != null) {
                resultIntent.putExtra("message",message);
                resultIntent.putExtra("operator",MessageOperator.UPDATE);
            } else {
                resultIntent.putExtra("topics", (Serializable) tll);
            }
            setResult(resultCode,resultIntent);
        }
        finish();
        // Returning true lets onKeyDown report the back key as consumed.
        return true;
    }

    final void refreshList() {
        // Refilled in place because the adapter reads this same list object.
        displayTopics.clear();
        displayTopics.addAll(allTopics);
        // An empty result only shows the placeholder image and skips both the adapter refresh and
        // the selection merge.
        if (displayTopics.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();

            // 将前一页已选中的话题加入到已选话题列表selectedTopics中，以保存多页选中状态
            List<TopicAttachmentPO> curSelectedTopics = adapter.getSelectedTopics();
            // The contains check keeps duplicates out, so merging the same page twice adds
            // nothing.
            for (TopicAttachmentPO topic: curSelectedTopics){
                if (!selectedTopics.contains(topic)){
                    selectedTopics.add(topic);
                }
            }
        }
    }

    /**
     * Fetches the full topic list (null keyword), marks returned topics whose names match
     * selectedTopics as checked, then refreshes. Runs on first load, after a topic is created and
     * when the search text is cleared.
     */
    public void loadTopics() {
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        voteService.searchTopics(null, new ServiceCallback(MessageTopicChangeActivity.this){
            @Override
            public void success(Object result) {
                progressBar.setVisibility(View.GONE);
                if (result != null) {
                    List<TopicAttachmentPO> resultList = (List<TopicAttachmentPO>) result;
                    //对应已选中的话题标记选中
                    List<TopicAttachmentPO> temp = resultList;
                    for (TopicAttachmentPO curSel_topic: selectedTopics){
                        for (TopicAttachmentPO topic :temp){
                            // Matched by name so a chosen topic is recognized in the result list
                            // even when it is a different object, e.g. a chosen "Sports" checks
                            // the returned "Sports".
                            if (topic.getName().equals(curSel_topic.getName())){
                                topic.setChecked(true);
                            }
                        }
                    }
                    // An empty or null result leaves allTopics as it was, so refreshList shows
                    // whatever allTopics already held.
                    if (resultList != null && !resultList.isEmpty()) {
                        allTopics.clear();
                        allTopics.addAll(resultList);
                    }
                }

                refreshList();
            }

            @Override
            public void failure(MXError error) {
                // The spinner is hidden before the base callback handles the error.
                progressBar.setVisibility(View.GONE);
                super.failure(error);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without data there is no topic name to create, so the result is ignored.
        if (data == null) {
            return;
        }

        // Request code 0 is the create-topic screen started from the new topic button.
        if (requestCode == 0) {
            String topicName = data.getStringExtra("topic_name");

            // Built with the warning title and in-progress strings, shown while the topic is being
            // created.
            ServiceCallback callback = new ServiceCallback(MessageTopicChangeActivity.this,true,
                    getResources().getString(R.string.mx_warning_dialog_title),
                    getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                @Override
                public void success(Object result) {
                    TopicAttachmentPO topic = (TopicAttachmentPO) result;
                    // Adding the new topic before reloading lets loadTopics mark it checked by
                    // name.
                    selectedTopics.add(topic);
                    loadTopics();
                }
            };
            voteService.createTopic(topicName, callback);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_message_change_topic);
        voteService = new VoteService();

        backButton = (ImageButton) findViewById(R.id.title_left_button);
        titleText = (TextView) findViewById(R.id.title_name);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(null);
            }
        });

        listView = (ListView) findViewById(R.id.list);
        progressBar = (ProgressBar) findViewById(R.id.firstloading);
        emptyView = (ImageView) findViewById(R.id.nodata);

        searchContainer = (LinearLayout) findViewById(R.id.search_container);
        searchInput = (EditText) findViewById(R.id.searchName);
        clearIcon = (ImageView) findViewById(R.id.remove_icon);
        newTopicText = (TextView) findViewById(R.id.new_btn);
        saveButton = (MXThemeTitleBarButton) findViewById(R.id.title_right_button);
        newTopicButton = (Button)findViewById(R.id.new_topic);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(R.string.mx_save);
        titleText.setText(R.string.mx_work_circle_comment_topic);

        // Page type and message are read before the adapter is built, because the adapter takes
        // the page type.
        pageType = getIntent().getIntExtra(EXTRA_PAGE_TYPE, PAGE_TYPE_DEFAULT);
        message = (MessagePO) getIntent().getSerializableExtra(EXTRA_MESSAGE_KEY);
        activityHandler = new ActivityHandler();
        adapter = new TopicListAdapter(this, displayTopics, pageType);
        adapter.setHandler(activityHandler);

        // The create button follows the circle manager's setting, whatever the page type.
        if(MXUIEngine.getInstance().getCircleManager().isAllowCreateTopicEnabled()) {
            newTopicButton.setVisibility(View.VISIBLE);
        } else {
            newTopicButton.setVisibility(View.GONE);
        }
        listView.setAdapter(adapter);

        // Only the default page wires selection, search and save; the message page just lists the
        // message's topics.
        switch (pageType) {
            case PAGE_TYPE_DEFAULT:
                adapter.setOnTopicSelectListener(new TopicListAdapter.OnTopicSelectListener() {
                    @Override
                    public void onTopicSelected(TopicAttachmentPO topic) {
                        // Toggle: a second tap on the same topic removes it from the selection.
                        if(selectedTopics.contains(topic)){
                            selectedTopics.remove(topic);
                        }else{
                            selectedTopics.add(topic);
                        }
                    }
                });

                searchInput.setHint(R.string.mx_hint_search_topic);
                newTopicText.setVisibility(View.GONE);

                // Emptying the text fires the watcher's blank branch, which posts a reload of the
                // full list.
                newTopicText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        emptyView.setVisibility(View.GONE);
                        searchInput.setText("");
                        loadingCount = 0;
                    }
                });

                newTopicButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MessageTopicChangeActivity.this,TopicCreateActivity.class);
                        startActivityForResult(intent,0);
                    }
                });

                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Joins the ids with commas, e.g. ids 3, 7 and 9 give "3,7,9"; an empty
                        // selection gives an empty string.
                        final StringBuilder sb = new StringBuilder();
                        for(int i=0;i<selectedTopics.size();i++){
                            if(i<selectedTopics.size()-1){
                                sb.append(selectedTopics.get(i).getId()).append(",");
                            }else{
                                sb.append(selectedTopics.get(i).getId());
                            }
                        }
                        final String id_list = sb.toString();
                        // For an existing message, the ids are saved on the server first and the
                        // activity finishes only on success, with the returned topics set on the
                        // message's thread.
                        if(message != null) {
                            ServiceCallback callback = new ServiceCallback(MessageTopicChangeActivity.this,true,
                                    getResources().getString(R.string.mx_warning_dialog_title),
                                    getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                                @Override
                                public void success(Object result) {
                                    List<TopicAttachmentPO> topics = (List<TopicAttachmentPO>)result;
                                    message.getThreadVO().setTopics(topics);
                                    resultCode = RESULT_OK;
                                    finishWithResult(null);
                                }
                            };
                            voteService.updateThreadTopics(message.getThreadVO().getId(), id_list, callback);
                        } else {
                            // Without a message nothing is sent; the selection goes back to the
                            // caller.
                            resultCode = RESULT_OK;
                            finishWithResult(selectedTopics);
                        }

                    }
                });

                // Hides the keyboard on any touch of the list; returning false lets the list still
                // scroll and handle clicks.
                listView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(searchInput != null) {
                            InputMethodManager manager =
                                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            manager.hideSoftInputFromWindow(searchInput.getWindowToken(),0);
                        }
                        return false;
                    }
                });

                searchContainer.setVisibility(View.VISIBLE);
                searchInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Blank text restores the title bar and posts an immediate message that
                        // SearchHandler turns into loadTopics; removing message 0 first drops any
                        // keyword search still waiting.
                        if (s.toString().trim().length() == 0) {
                            saveButton.setVisibility(View.VISIBLE);
                            titleText.setText(R.string.mx_work_circle_comment_topic);
                            clearIcon.setVisibility(View.GONE);
                            newTopicText.setVisibility(View.GONE);
                            loadingCount = 0;
                            searchHandler.removeMessages(0);
                            Message msg = searchHandler.obtainMessage(0, s.toString());
                            searchHandler.sendMessage(msg);
                        } else {
                            saveButton.setVisibility(View.GONE);
                            newTopicText.setVisibility(View.VISIBLE);
                            clearIcon.setVisibility(View.VISIBLE);

                            // Debounce: each change schedules a search 500 ms later, and a change
                            // within 500 ms of the previous one cancels the pending search, e.g.
                            // "a" at 0 ms then "ab" at 200 ms runs only "ab", at 700 ms.
                            long currentTime = System.currentTimeMillis();
                            long delta = currentTime - lastInputTime;
                            if (delta < 500L) {
                                searchHandler.removeMessages(0);
                            }
                            lastInputTime = currentTime;
                            Message msg = searchHandler.obtainMessage(0, s.toString());
                            searchHandler.sendMessageDelayed(msg, 500L);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                clearIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        emptyView.setVisibility(View.GONE);
                        searchInput.setText("");
                        loadingCount = 0;
                    }
                });

                // The watcher reads this field only when the text changes, so it just has to be
                // set before the first edit.
                searchHandler = new SearchHandler(this);
                //初始化已选话题标题，以及话题列表中对应选中状态
                if (message != null)
                {
                    // The selection is seeded here so the following loadTopics can mark the
                    // already chosen topics as checked.
                    selectedTopics = message.getThreadVO().getTopics();
                }
                else{
                    selectedTopics = (ArrayList<TopicAttachmentPO>) getIntent().getSerializableExtra("topics");

                }
                loadTopics();
                break;
            case PAGE_TYPE_MESSAGE:
                // Without a message, or when it has no topics, the list stays empty.
                if (message != null) {
                    List<TopicAttachmentPO> topics = message.getThreadVO().getTopics();
                    if (topics != null && !topics.isEmpty()) {
                        allTopics.addAll(topics);
                        refreshList();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through the same path as the back button, so it follows the same
        // result rule.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return finishWithResult(null);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared by all instances; each keyword search load increments it, and clearing the search
     * text resets it to 0.
     */
    static int loadingCount = 0;

    class ActivityHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int reqeuestCode = msg.what;
        }
    }

}
