/*
 * Searches the user's group conversations and opens the chosen one. Typing is debounced and passed
 * to filterContacts, which either asks the server (corporate-chat mode) or filters the list passed
 * in the intent locally. The matches land in the shared searchResults list, which the adapter
 * displays and which the click handlers index by position. Tapping a result finds or fetches its
 * Conversation, then starts ConversationActivity. Long-pressing a result outside corporate mode
 * can delete it. onCreate must read the intent before building the views, and build the views
 * before wiring the list listeners.
 */
package com.welbefen.kit.internal.contact;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.CorporateChat;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.ConversationListAdapter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.jakewharton.rxbinding2.widget.RxTextView;
import io.reactivex.functions.Consumer;

public class GroupContactSearchActivity extends BaseActivity {

	private ListView listView = null;
	/**
	 * Full list from the "group_contact_list" extra; only the local (non-corporate) filter reads
	 * it.
	 */
	private List<CorporateChat> contactList = new ArrayList<CorporateChat>();
	/**
	 * Current matches, shown by the adapter and indexed by position in the click handlers; the
	 * local filter replaces it with a new list, while other paths clear it in place.
	 */
	private List<CorporateChat> searchResults = new ArrayList<CorporateChat>();
	private ConversationListAdapter adapter;
	private EditText searchInput = null;
	private ImageView deleteButton = null;
	private View noDataView = null;
	private ProgressBar progressBar = null;

	private ImageButton titleLeftButton = null;
	private TextView titleText = null;

	private View defaultTips;
	/**
	 * Chosen by the "is_corporate_chat" extra; it switches between server and local search and
	 * disables long-press delete.
	 */
	private boolean corporateChat = false;
	/**
	 * -999 is kept when the extra is absent; it is sent as the owner of the server-side search.
	 */
	private int userId = -999;

	// 当前登陆用户 user ID
	private int currentUserId = -999;
	/**
	 * Stays -999 when no current identity is cached; used when fetching a conversation that is
	 * unknown locally.
	 */
	private int networkId = -999;

	private void openConversation(Conversation conversation) {
		Intent intent = new Intent(this, ConversationActivity.class);
		KitCommonUtils.refreshConversation(this, conversation, intent);
		intent.putExtra("conversation_object", conversation);
		// In corporate mode, an existing ConversationActivity in the back stack has everything
		// above it cleared instead of a second copy being stacked.
		if (corporateChat) {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		startActivity(intent);
	}

	/**
	 * Server mode returns asynchronously and shows the spinner until the callback runs; local mode
	 * updates the list at once.
	 */
	private void filterContacts(String query) {
		if (corporateChat) {
			adapter.setKeyword(query);
			progressBar.setVisibility(View.VISIBLE);
			ConversationService.searchCorporateChats(userId, query, new ServiceCallback(this) {
				@Override
				public void failure(MXError error) {
					super.failure(error);
				}

				@Override
				public void success(Object data) {
					List<CorporateChat> list = (List<CorporateChat>) data;
					// A null or empty server result clears the previous results before
					// the view is updated.
					searchResults.clear();
					// A null or empty server result leaves the list empty, so updateListView shows
					// the no-data view.
					if (list != null && list.size() != 0) {
						searchResults.addAll(list);
					}
					updateListView();
				}
			});
		} else {
			// A fresh list is built here; updateListView then hands it to the adapter, so the
			// adapter and the click handlers stay on the same list.
			searchResults = new ArrayList<CorporateChat>();
			for (CorporateChat chat : contactList) {
				// The conversation name is preferred and the interlocutor's name is the fallback.
				// Matching is a case-insensitive substring test: the query "Ab" matches "lab
				// meeting", because "ab" occurs in "lab meeting".
				String name = "";
				if (!TextUtils.isEmpty(chat.mConversation.getConversation_name())) {
					name = chat.mConversation.getConversation_name();
				} else {
					name = chat.mConversation.getInterlocutor_user_name();
				}
				if (name != null && query != null && name.toLowerCase().contains(query.toLowerCase())) {
					searchResults.add(chat);
				}
			}
			updateListView();
		}
	}

	/**
	 * Used after a search: an empty result shows the no-data view. Compare refreshView, which
	 * shows the default tips for an empty list.
	 */
	private void updateListView() {

		if (searchResults != null && searchResults.size() == 0) {
			noDataView.setVisibility(View.VISIBLE);
			defaultTips.setVisibility(View.GONE);
		} else {
			noDataView.setVisibility(View.GONE);
			defaultTips.setVisibility(View.GONE);
		}
		progressBar.setVisibility(View.GONE);
		adapter.setData(searchResults);
	}

	private void handleIntent() {
		// May yield null when the extra is missing; the local filter iterates it without a null
		// check.
		contactList = (List<CorporateChat>) getIntent().getSerializableExtra("group_contact_list");
		corporateChat = getIntent().getBooleanExtra("is_corporate_chat", false);
		userId = getIntent().getIntExtra("user_id", -999);
	}

	private void initData() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes searchResults, the list last given to the adapter.
				final CorporateChat chat = searchResults.get(position);
				final Conversation conversation = chat.mConversation;
				chat.currentUserId = currentUserId;
				if (conversation == null) {
					// With no Conversation attached, the local database is tried first, keyed by
					// chat id and the logged-in user.
					Conversation newConversation = ChatDatabase.getInstance(getApplication()).getConversation(chat.getCid(), currentUserId);
					// Only corporate mode falls back to the server. Outside it, a chat found
					// neither attached nor in the database opens nothing.
					if (corporateChat && newConversation == null) {
						MXLog.log("mxdebug", "---> [GroupContactSearchActivity][setOnItemClickListener](getConversationInfo) userIdsOnly false");
						ConversationService cs = new ConversationService();
						final Context context = view.getContext();
						cs.fetchOcuList(chat.getCid(), networkId, new ServiceCallback(context) {
							@Override
							public void success(Object data) {
								// A null server reply is ignored, so the tap has no visible
								// effect.
								if (data != null) {
									Conversation conversationInfo = (Conversation) data;
									chat.mConversation = conversationInfo;
									openConversation(conversationInfo);
								}
							}
						});
					} else if (newConversation != null) {
						chat.mConversation = newConversation;
						openConversation(newConversation);
					}
				} else {
					chat.mConversation = conversation;
					openConversation(conversation);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true consumes the long-press, so in corporate mode it does nothing.
				if (corporateChat) {
					return true;
				} else {
					MXDialog.Builder builder = new MXDialog.Builder(GroupContactSearchActivity.this);
					final CorporateChat selectedChat = searchResults.get(position);
					final Conversation selectedConversation = selectedChat.mConversation;
					builder.setMessage(R.string.mx_ask_delete_multi_conversation);
					builder.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface di, int which) {

							final ConversationService conversationService = new ConversationService();
							conversationService.setMultiConversation(false, selectedConversation.getConversation_id(), new ServiceCallback(GroupContactSearchActivity.this, true, getResources().getString(R.string.mx_warning_dialog_title),
									getResources().getString(R.string.mx_warning_dialog_in_progress)) {

								@Override
								public void success(Object data) {
									// After the server accepts the change, the chat is dropped
									// from both lists and the search is re-run with the current
									// input text, so the list updates without a new keystroke.
									ChatDatabase.getInstance(mContext).updateConversationState2(selectedConversation);
									searchResults.remove(selectedChat);
									contactList.remove(selectedChat);
									filterContacts(searchInput.getText().toString());
									ChatController.getInstance().refreshChatList(mContext);
									di.dismiss();
								}
							});

						}
					});
					builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface di, int which) {
							di.dismiss();
						}
					});
					builder.create().show();
					return true;
				}
			}
		});

	}

	private void initView() {
		titleLeftButton = (ImageButton) findViewById(R.id.title_left_button);
		titleLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.firstloading);

		deleteButton = (ImageView) findViewById(R.id.mx_search_input_delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting the text also fires the debounced watcher, which clears again 500 ms
				// later; clearing here updates the view at once.
				searchInput.setText("");
				searchResults.clear();
				refreshView();
			}
		});

		noDataView = findViewById(R.id.nodata);
		defaultTips = findViewById(R.id.default_tips);
		listView = (ListView) this.findViewById(R.id.list);

		searchInput = (EditText) findViewById(R.id.search_input);
		searchInput.setHint(R.string.mx_common_search);
		// RxBinding emits the current text on subscribe as well as on each change, so the empty
		// start-up text sets up the default-tips state.
		RxTextView.textChanges(searchInput)
				.debounce(500, TimeUnit.MILLISECONDS) // 延迟发射事件流
				.observeOn(AndroidSchedulers.mainThread()) // 放到主线程
				.subscribe(new Consumer<CharSequence>() {
					@Override
					public void accept(CharSequence charSequence) {
						// Trimming makes whitespace-only input count as empty, which clears the
						// results instead of searching for spaces.
						String keyword = charSequence == null ? "" : charSequence.toString().trim();
						deleteButton.setVisibility(keyword.isEmpty() ? View.GONE : View.VISIBLE);
						defaultTips.setVisibility(keyword.isEmpty() ? View.VISIBLE : View.GONE);
						if (!keyword.isEmpty()) {
							filterContacts(keyword);
						} else {
							searchResults.clear();
							refreshView();
						}
					}
				});
		// handleIntent must already have run, because corporateChat is read here.
		adapter = new ConversationListAdapter(this, searchResults);
		adapter.setCorporateChat(corporateChat);
		listView.setAdapter(adapter);

		Handler handler = new Handler(getMainLooper());
		// Opens the keyboard 200 ms after setup, overriding the always-hidden soft-input state
		// requested in onCreate.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				KitCommonUtils.showKeyboard(getApplication(), searchInput);
			}
		}, 200);
	}

	/**
	 * Used when the input is empty: an empty list shows the default tips, not the no-data view.
	 */
	private void refreshView() {
		if (searchResults != null && searchResults.size() == 0) {
			noDataView.setVisibility(View.GONE);
			defaultTips.setVisibility(View.VISIBLE);
		} else {
			noDataView.setVisibility(View.GONE);
			defaultTips.setVisibility(View.GONE);
		}
		progressBar.setVisibility(View.GONE);
		adapter.setData(searchResults);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_contact_search);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		UserAccount current = CacheManager.getInstance().getCurrentUser();
		if(current != null && current.getCurrentIdentity() != null) {
			currentUserId = current.getCurrentIdentity().getId();
			networkId =  current.getCurrentIdentity().getNetwork_id();
		}
		// Order matters: initView reads corporateChat set by handleIntent, and initData attaches
		// listeners to the listView that initView finds.
		handleIntent();
		initView();
		initData();
	}
}
