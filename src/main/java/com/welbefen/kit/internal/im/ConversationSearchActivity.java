/*
 * Searches the current identity's conversations and text messages as the user types and shows up
 * to six hits of each kind in two result views. Text changes and the keyboard search action post a
 * delayed message to searchHandler. Its handler runs both ChatDatabase queries on one shared
 * background thread, adds highlighted text to the hits and then fills the views and their headers
 * on the UI thread. conversationMap, filled once in onCreate, turns message hits into conversation
 * rows. Taps on results arrive in SearchResultHandler, which opens a custom conversation target or
 * ConversationActivity.
 */
package com.welbefen.kit.internal.im;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.SearchResultConversation;
import com.welbefen.kit.mail.AppLoadingActivity;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.AccountHolder;

public class ConversationSearchActivity extends BaseActivity {
    /**
     * Static and single-threaded, so searches from every instance of this screen run one at a
     * time, in the order they were submitted.
     */
    private static ExecutorService searchExecutor = Executors.newSingleThreadExecutor();
    private LinearLayout noDataLayout;
    private SearchResultConversation messageResultView = null;
    private SearchResultConversation conversationResultView = null;
    private LinearLayout defaultTipsLayout;
    private ImageButton titleLeftButton = null;
    private EditText searchInput = null;
    private Handler searchHandler = null;
    /**
     * Time of the last text change that posted a search, used by the debounce in onTextChanged.
     */
    private long lastSearchTime = 0;
    private Handler resultClickHandler = null;
    private int identityId = -1;
    /**
     * Keyed by the conversation id as a string, matching the lookup in buildMessageResults.
     */
    private Map<String, Conversation> conversationMap = new HashMap();

    /**
     * Receives taps from both result views; message.obj must be a Conversation, and message.what
     * equal to 1 marks the conversation as a search result before it is opened.
     */
    class SearchResultHandler extends Handler {
        SearchResultHandler() {
        }

        @Override
        public void handleMessage(Message message) {
            int what = message.what;
            Conversation conversation = (Conversation) message.obj;
            if ("custom_conversation".equals(conversation.getType())) {
                String custom_key = conversation.getCustom_key();
                if (custom_key != null && !"".equals(custom_key)) {
                    if (custom_key.startsWith("mxmail://")) {
                        AppLoadingActivity.startForAccountId(ConversationSearchActivity.this, null, Uri.parse(custom_key).getAuthority());
                    } else {
                        ChatManager.CustomConversationClickListener customConversationClickListener = MXUIEngine.getInstance().getChatManager().getCustomConversationClickListener();
                        if (customConversationClickListener != null) {
                            customConversationClickListener.onClick(ConversationSearchActivity.this, conversation.getCustom_key());
                        }
                    }
                }
            } else {
                Intent intent = new Intent(ConversationSearchActivity.this, ConversationActivity.class);
                // The shared helper fills the intent first, and the conversation object is added
                // afterwards under its own extra.
                KitCommonUtils.prepareConversationIntent(ConversationSearchActivity.this, conversation, intent);
                if (what == 1) {
                    conversation.setSearchResult(true);
                }
                intent.putExtra("conversation_object", conversation);
                ConversationSearchActivity.this.startActivity(intent);
            }
        }
    }

    @Override // com.welbefen.kit.internal.BaseActivity
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.mx_conversation_search);
        // The keyboard starts hidden and does not resize the layout; it is shown explicitly by the
        // delayed runnable at the end of onCreate.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Captured once and used by every search this screen runs.
        this.identityId = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        // Null entries are skipped, and a later conversation with the same id replaces an earlier
        // one in the map.
        List<Conversation> orgConversationList = MXUIEngine.getInstance().getChatManager().getOrgConversationList(this);
        if (orgConversationList != null) {
            for (Conversation conversation : orgConversationList) {
                if (conversation != null) {
                    this.conversationMap.put(String.valueOf(conversation.getConversation_id()), conversation);
                }
            }
        }
        this.defaultTipsLayout = (LinearLayout) findViewById(R.id.default_tips);
        this.titleLeftButton = (ImageButton) findViewById(R.id.title_left_button);
        this.titleLeftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ConversationSearchActivity.this.finish();
            }
        });
        this.noDataLayout = (LinearLayout) findViewById(R.id.nodata);
        this.searchInput = (EditText) findViewById(R.id.search_input);
        this.searchInput.setHint(R.string.mx_chat_search_hint);
        this.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search action is handled; the keyboard is closed and the typed text is
                // searched after the same 500 ms delay as typing.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                ((InputMethodManager) ConversationSearchActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(ConversationSearchActivity.this.getCurrentFocus().getWindowToken(), 0);
                Message queryMessage = ConversationSearchActivity.this.searchHandler.obtainMessage(0, textView.getText().toString());
                ConversationSearchActivity.this.searchHandler.sendMessageDelayed(queryMessage, 500);
                return true;
            }
        });
        this.searchInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The trimmed text only decides between clearing and searching; the untrimmed text
                // is what gets posted.
                String trim = charSequence.toString().trim();
                // An empty or blank field cancels any pending search, clears both result views and
                // shows the default tips.
                if (trim.length() == 0) {
                    ConversationSearchActivity.this.searchHandler.removeMessages(0);
                    ConversationSearchActivity.this.noDataLayout.setVisibility(View.GONE);
                    ConversationSearchActivity.this.defaultTipsLayout.setVisibility(View.VISIBLE);
                    ConversationSearchActivity.this.conversationResultView.setResults(null, false);
                    ConversationSearchActivity.this.messageResultView.setResults(null, false);
                } else {
                    ConversationSearchActivity.this.defaultTipsLayout.setVisibility(View.GONE);
                    // Debounce: drop a pending search when typing quickly
                    long currentTimeMillis = System.currentTimeMillis();
                    // Example: keys at t=0 and t=300 ms; the second is under 500 ms apart, so the
                    // search due at 500 is removed and one runs at 800. A key at t=900 is 600 ms
                    // after the last, so nothing is removed, and the search for t=300 has already
                    // run at 800.
                    if (currentTimeMillis - ConversationSearchActivity.this.lastSearchTime < 500) {
                        ConversationSearchActivity.this.searchHandler.removeMessages(0);
                    }
                    ConversationSearchActivity.this.lastSearchTime = currentTimeMillis;
                    ConversationSearchActivity.this.searchHandler.sendMessageDelayed(ConversationSearchActivity.this.searchHandler.obtainMessage(0, charSequence.toString()), 500);
                }
            }
        });
        // Assigned after the listeners that use it are registered; they read the field only when
        // they fire, by which time it is set.
        this.searchHandler = new Handler() {
            public void handleMessage(Message message) {
                final String query = (String) message.obj;
                // Whitespace-only queries are dropped here as well, since the IME path posts text
                // without trimming it.
                if (query != null && query.trim().length() > 0) {
                    ConversationSearchActivity.searchExecutor.submit(new Runnable() {
                        public void run() {
                            // Both queries, the highlighting and the result building run on the
                            // executor thread, each query capped at 6 rows; only the finished
                            // lists reach the UI thread.
                            final List<Conversation> searchConversations = ChatDatabase.getInstance(ConversationSearchActivity.this).searchConversations(ConversationSearchActivity.this.identityId, query, 6);
                            // Edits the returned Conversation objects in place, setting their
                            // highlighted name and member preview text.
                            ConversationSearchActivity.this.highlightConversations(query, searchConversations);
                            final List<ConversationMessage> searchTextMessages = ChatDatabase.getInstance(ConversationSearchActivity.this).searchTextMessages(ConversationSearchActivity.this.identityId, query, 6);
                            final List messageResults = ConversationSearchActivity.this.buildMessageResults(query, searchTextMessages, ConversationSearchActivity.this.conversationMap);
                            try {
                                // The posted runnable fills the views with the lists captured
                                // above; the catch below covers only this posting, not errors
                                // raised later inside the runnable.
                                ConversationSearchActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // Each header opens the full result list with its label,
                                        // the query and a type: 2 for message content, 1 for
                                        // conversations.
                                        ConversationSearchActivity.this.messageResultView.setHeader(ConversationSearchActivity.this.getString(R.string.mx_label_conversation_content), new View.OnClickListener() {
                                            public void onClick(View view) {
                                                Intent intent = new Intent(ConversationSearchActivity.this, ConversationSearchListActivity.class);
                                                intent.putExtra("conversation_search_label", ConversationSearchActivity.this.getString(R.string.mx_label_conversation_content));
                                                intent.putExtra("conversation_search_condition", query);
                                                intent.putExtra("conversation_search_type", 2);
                                                ConversationSearchActivity.this.startActivity(intent);
                                            }
                                        });
                                        ConversationSearchActivity.this.messageResultView.setResults(messageResults, true);
                                        ConversationSearchActivity.this.conversationResultView.setHeader(ConversationSearchActivity.this.getString(R.string.mx_common_conversation), new View.OnClickListener() {
                                            public void onClick(View view) {
                                                Intent intent = new Intent(ConversationSearchActivity.this, ConversationSearchListActivity.class);
                                                intent.putExtra("conversation_search_label", ConversationSearchActivity.this.getString(R.string.mx_common_conversation));
                                                intent.putExtra("conversation_search_condition", query);
                                                intent.putExtra("conversation_search_type", 1);
                                                ConversationSearchActivity.this.startActivity(intent);
                                            }
                                        });
                                        ConversationSearchActivity.this.conversationResultView.setResults(searchConversations, false);
                                        // The no-data view appears only when both lists are null
                                        // or empty; one hit of either kind hides it.
                                        if ((searchConversations == null || searchConversations.isEmpty()) && (messageResults == null || messageResults.isEmpty())) {
                                            ConversationSearchActivity.this.noDataLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            ConversationSearchActivity.this.noDataLayout.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                MXLog.e("mx_app_warning", e);
                            }
                        }
                    });
                }
            }
        };
        this.messageResultView = (SearchResultConversation) findViewById(R.id.search_result_message);
        this.conversationResultView = (SearchResultConversation) findViewById(R.id.search_result_conversation);
        // One handler instance serves both result views, so taps from either list take the same
        // path.
        SearchResultHandler searchResultHandler = new SearchResultHandler();
        this.resultClickHandler = searchResultHandler;
        this.messageResultView.setHandler(searchResultHandler);
        this.conversationResultView.setHandler(this.resultClickHandler);
        // Shows the keyboard 200 ms after creation, overriding the hidden state set on the window
        // above.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                ((InputMethodManager) ConversationSearchActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(ConversationSearchActivity.this.searchInput, InputMethodManager.SHOW_FORCED);
            }
        }, 200);
    }

    /**
     * For each conversation, sets a highlighted copy of its name, and sets its preview text to a
     * "contains" label followed by each member name that holds the query, joined by commas.
     * Example: members "ab,cd,abx" and query "ab" give the label plus highlighted "ab" and "abx".
     * The match is case-sensitive.
     */
    private void highlightConversations(String str, List<Conversation> list) {
        if (list != null && !list.isEmpty()) {
            for (Conversation conversation : list) {
                if (!(conversation == null || str == null)) {
                    String conversation_name = conversation.getConversation_name();
                    // Records whether any member matched, which decides between writing the label
                    // first and writing a comma separator.
                    boolean z = false;
                    if (!(conversation_name == null || "".equals(conversation_name))) {
                        conversation.setSearchHitName(ListLogFormatter.highlightKeyword(this, new StringBuilder(conversation_name), str, 0));
                    }
                    StringBuilder sb = new StringBuilder();
                    String interlocutor_user_name = conversation.getInterlocutor_user_name();
                    if (!(interlocutor_user_name == null || "".equals(interlocutor_user_name))) {
                        String[] split = interlocutor_user_name.split(",");
                        for (int i = 0; i < split.length; i++) {
                            int indexOf = split[i].indexOf(str);
                            if (indexOf != -1) {
                                if (!z) {
                                    sb.append(getString(R.string.mx_label_contain));
                                    sb.append(ListLogFormatter.highlightKeyword(this, new StringBuilder(split[i]), str, 0));
                                    z = true;
                                } else {
                                    sb.append(",");
                                    sb.append(ListLogFormatter.highlightKeyword(this, new StringBuilder(split[i]), str, 0));
                                }
                            }
                        }
                    }
                    if (z) {
                        conversation.setLast_msg_text(sb.toString());
                    } else {
                        // With no member match the preview text is cleared, so a conversation row
                        // found by name alone shows no message preview.
                        conversation.setLast_msg_text((String) null);
                    }
                }
            }
        }
    }

    /**
     * Turns message hits into conversation rows: each body is replaced by highlighted plain text,
     * then the map's conversation for that message is cloned and given the message's id, row ids,
     * text, type, state, time and sequence. Hits whose conversation is missing from the map are
     * dropped. Cloning leaves the shared map entry untouched, so two hits in one conversation
     * become two rows. An empty list is returned, not null, when nothing qualifies.
     */
    private List<Conversation> buildMessageResults(String str, List<ConversationMessage> list, Map<String, Conversation> map) {
        ArrayList arrayList = new ArrayList();
        if (!(list == null || list.isEmpty())) {
            for (ConversationMessage next : list) {
                // Blankness is checked on the rendered HTML, so a body holding only markup is
                // skipped.
                if (!(next == null || str == null || AccountHolder.isBlank(Html.fromHtml(next.getBody_text())))) {
                    String x = ListLogFormatter.toPlainText(next.getBody_text());
                    if (!(x == null || "".equals(x))) {
                        String highlighted = ListLogFormatter.highlightKeyword(this, new StringBuilder(x), str, 0);
                        // If highlighting yields nothing, the body keeps its original text.
                        if (!TextUtils.isEmpty(highlighted)) {
                            next.setBody_text(highlighted);
                        }
                    }
                    String valueOf = String.valueOf(next.getConversation_id());
                    Conversation conversation = map.get(valueOf);
                    if (conversation != null) {
                        Conversation hitConversation = (Conversation) conversation.clone();
                        if (hitConversation != null) {
                            hitConversation.setLast_msg_id(next.getMessage_id());
                            hitConversation.setLast_msg_row_id(next.getId());
                            hitConversation.setLast_msg_row_local_sort_id(next.getLocalSortId());
                            hitConversation.setLast_msg_text(next.getBody_text());
                            hitConversation.setLast_msg_type(next.getMessage_type());
                            hitConversation.setLast_msg_state(next.getMessageSendState());
                            hitConversation.setUpdate_at(next.getCreated_at());
                            hitConversation.setLast_msg_seq(next.getSeq());
                            arrayList.add(hitConversation);
                        }
                    }
                }
            }
        }
        return arrayList;
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // The back key finishes the screen; false is returned for every key, so none is reported
        // as consumed.
        if (i != 4) {
            return false;
        }
        finish();
        return false;
    }
}
