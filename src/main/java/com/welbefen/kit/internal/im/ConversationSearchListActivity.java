/*
 * Lists search results for either conversations or message text, chosen by the EXTRA_SEARCH_TYPE
 * extra along with a title label and a search condition. Each onResume runs loadSearchResults on a
 * worker thread, which indexes the org conversation list by id. It then either searches text
 * messages in the chat database and turns each hit into a cloned conversation carrying that
 * message, or hands the query to ChatService with a callback. Results replace the conversations
 * list on the main thread and back the adapter. A tapped row opens a custom-conversation handler,
 * a mail account screen or ConversationActivity, and highlightSearchHits marks keyword hits in
 * names and member lists.
 */
package com.welbefen.kit.internal.im;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.search.core.SearchProvider;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.mail.AppLoadingActivity;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.ChatService;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.ChatListAdapter;
import unnamed.AccountHolder;

/**
 * 搜索会话以及根据关键字搜索消息
 */
public class ConversationSearchListActivity extends BaseActivity {

	/**
	 * Intent extra keys read in onCreate; callers set them to choose the title, the search type
	 * and the query.
	 */
	public static final String EXTRA_SEARCH_LABEL = "conversation_search_label";

	public static final String EXTRA_SEARCH_TYPE = "conversation_search_type";

	public static final String EXTRA_SEARCH_CONDITION = "conversation_search_condition";

	/**
	 * Type 1 lists matching conversations, and type 2 lists matching messages, each shown as its
	 * own row.
	 */
	public static final int SEARCH_TYPE_CONVERSATION = 1;

	public static final int SEARCH_TYPE_MESSAGE = 2;

	private ListView listView;// 搜索结果列表

	private ImageButton backButton = null;

	private TextView titleView = null;

	/**
	 * Rows shown by the adapter; each load replaces the whole list.
	 */
	List<Conversation> conversations = new ArrayList<Conversation>();// 用于展示的列表

	private UserAccount currentAccount;

	private int searchType = SEARCH_TYPE_CONVERSATION;// 记录搜索的类型

	String searchCondition = null;// 搜索条件

	/**
	 * 进入该页面的进度条，加载数据结果时需要
	 */
	ProgressBar progressBar;

	ChatListAdapter resultAdapter;

	/**
	 * 需要搜索的会话的原始数据
	 */
	private Map<String, Conversation> conversationsById = new HashMap<String, Conversation>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentAccount = CacheManager.getInstance().getCurrentUser();
		setContentView(R.layout.mx_conversation_search_list);
		titleView = (TextView) findViewById(R.id.title_name);
		titleView.setText(getIntent().getStringExtra(EXTRA_SEARCH_LABEL));
		// A missing type falls back to conversation search.
		searchType = getIntent().getIntExtra(EXTRA_SEARCH_TYPE, SEARCH_TYPE_CONVERSATION);
		searchCondition = getIntent().getStringExtra(EXTRA_SEARCH_CONDITION);
		backButton = (ImageButton) findViewById(R.id.title_left_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.list);
		progressBar = (ProgressBar) findViewById(R.id.mx_loading_view);
		resultAdapter = new ChatListAdapter(this, conversations);
		listView.setAdapter(resultAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A position equal to the list size has no conversation behind it and is ignored.
				if (position == conversations.size()) {
					return;
				}
				Conversation conversation = conversations.get(position);
				if ("custom_conversation".equals(conversation.getType())) {
					String url = conversation.getCustom_key();
					if (url != null && !"".equals(url)) {
						if (url.startsWith("mxmail://")) {
							AppLoadingActivity.startForAccountId(ConversationSearchListActivity.this, null, Uri.parse(url).getAuthority());
						} else {
							ChatManager.CustomConversationClickListener clickListener = MXUIEngine.getInstance().getChatManager().getCustomConversationClickListener();
							if (clickListener != null) {
								clickListener.onClick(ConversationSearchListActivity.this, conversation.getCustom_key());
							}
						}
					}
				} else {
					Intent intent = new Intent(ConversationSearchListActivity.this, ConversationActivity.class);
					KitCommonUtils.refreshConversation(ConversationSearchListActivity.this, conversation, intent);
					// Rows from a message search are flagged as search results before the
					// conversation is put into the intent.
					if (searchType == SEARCH_TYPE_MESSAGE) {
						conversation.setSearchResult(true);
					}
					intent.putExtra("conversation_object", conversation);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * 修改collection中的会话中含有输入关键字的地方变颜色，并且会话中包含成员名称
	 * @param searchCondition 搜索关键字
	 * @param collection 所有需要匹配的会话的集合
	 */
	final void highlightSearchHits(String searchCondition, List<Conversation> collection) {
		// A null or empty collection leaves everything unchanged, and a null condition skips every
		// entry.
		if (collection == null || collection.isEmpty()) {
			return;
		}
		for (Conversation conv : collection) {
			if (conv == null || searchCondition == null)
				continue;
			String conversationName = conv.getConversation_name();
			// 将群名称添加颜色
			if (conversationName != null && !"".equals(conversationName)) {
				StringBuilder builder = new StringBuilder(conversationName);
				String conversationNameHit = ListLogFormatter.highlightKeyword(this, builder, searchCondition, 0);
				// When highlighting yields nothing, the plain name is kept so the row still has a
				// title.
				if (TextUtils.isEmpty(conversationNameHit)) {
					conv.setSearchHitName(conversationName);
				} else {
					conv.setSearchHitName(conversationNameHit);
				}
			} else {
				// 群名称为空时使用会话成员名称
				String interlocutor_user_name = conv.getInterlocutor_user_name();
				// Unlike the group-name branch, an empty highlight result is stored as it is.
				if (!TextUtils.isEmpty(interlocutor_user_name)) {
					StringBuilder builder = new StringBuilder(interlocutor_user_name);
					String conversationNameHit = ListLogFormatter.highlightKeyword(this, builder, searchCondition, 0);
					conv.setSearchHitName(conversationNameHit);
				}

			}
			// 群名称之后跟上群人数
			if (conv.isMultiUser()) {
				// For multi-user chats the member count is appended, e.g. ids "1,2,3" turn the
				// name into "name(3)".
				String[] users = conv.getInterlocutor_user_ids().split(",");
				if (users != null && users.length > 0) {
					conv.setSearchHitName(conv.getSearchHitName() + "(" + users.length + ")");
				}
			}
			// 搜索会话查找会话中包含关键字的人员
			StringBuilder last_msg_text_builder = new StringBuilder();
			boolean last_msg_not_null = false;
			String interlocutor_user_name = conv.getInterlocutor_user_name();
			if (interlocutor_user_name != null && !"".equals(interlocutor_user_name)) {
				String[] users = interlocutor_user_name.split(",");
				// Each comma-separated member name containing the condition (case-sensitive) is
				// highlighted, and the hits are joined with commas after the contain label. E.g.
				// members "ab,cd,abc" with condition "ab" give the label, highlighted "ab", ",",
				// then highlighted "abc".
				for (int i = 0; i < users.length; i++) {
					if (users[i].indexOf(searchCondition) != -1) {
						if (!last_msg_not_null) {
							last_msg_text_builder.append(this.getString(R.string.mx_label_contain));
							StringBuilder builder = new StringBuilder(users[i]);
							String s = ListLogFormatter.highlightKeyword(this, builder, searchCondition, 0);
							last_msg_text_builder.append(s);
							last_msg_not_null = true;
						} else {
							last_msg_text_builder.append(",");
							StringBuilder builder = new StringBuilder(users[i]);
							String s = ListLogFormatter.highlightKeyword(this, builder, searchCondition, 0);
							last_msg_text_builder.append(s);
						}
					}
				}
			}
			// The preview line shows only matching members, or nothing; every entry also gets
			// notify set to "true" and its update time cleared.
			if (last_msg_not_null) {
				conv.setLast_msg_text(last_msg_text_builder.toString());
			} else {
				conv.setLast_msg_text(null);
			}
			conv.setNotify("true");
			conv.setUpdate_at(null);
		}
	}

	/**
	 * Walks the messages, skipping nulls and special messages, and removes from the caller's list
	 * each message whose plain text lacks condition. A match gets its body replaced by highlighted
	 * text, and a clone of its conversation, filled with that message's id, text, type, state, seq
	 * and time, is added to the result. Matches whose conversation is not in the map stay in the
	 * list but produce no row; results keep message order.
	 */
	private List<Conversation> filterMessageConversations(String condition,
														  List<ConversationMessage> messages,
														  Map<String, Conversation> conversationMap) {
		List<Conversation> result = new ArrayList<Conversation>();
		Conversation conversation = null;
		Iterator<ConversationMessage> iterator = messages.iterator();
		while (iterator.hasNext()) {
			ConversationMessage message = iterator.next();
			if (message == null || condition == null ||
					SearchProvider.isSpecialMessage(this, message)) {
				continue;
			}
			String text = AccountHolder.toPlainText(ListLogFormatter.parseBodyText(message
					.getBody_text()));
			if (text.contains(condition)) {
				// 高亮显示消息
				if (text != null && !"".equals(text)) {
					StringBuilder builder = new StringBuilder(text);
					String highlightMessage = ListLogFormatter.highlightKeyword(this, builder, condition, 0);
					if (!TextUtils.isEmpty(highlightMessage)) {
						message.setBody_text(highlightMessage);
					}
				}
				if (conversationMap.get(String.valueOf(message
						.getConversation_id())) == null) {
					continue;
				}
				// Cloning gives each matching message its own row, so several hits in one
				// conversation neither overwrite each other nor change the map entry.
				conversation = (Conversation) conversationMap.get(
						String.valueOf(message.getConversation_id())).clone();
				if (conversation != null) {
					conversation.setLast_msg_id(message.getMessage_id());
					conversation.setLast_msg_row_id(message.getId());
					conversation.setLast_msg_row_local_sort_id(message
							.getLocalSortId());
					conversation.setLast_msg_text(message.getBody_text());
					conversation.setLast_msg_type(message.getMessage_type());
					conversation.setUpdate_at(message.getCreated_at());
					conversation.setLast_msg_state(message
							.getMessageSendState());
					conversation.setLast_msg_seq(message.getSeq());
					result.add(conversation);
				}
			} else {
				iterator.remove();
			}
		}
		return result;
	}

	/**
	 * Lower-cases both strings, then uses indexOf; returns -1 when subString is absent.
	 */
	protected static int indexOfIgnoreCase(String original, String subString) {
		return original.toLowerCase().indexOf(subString.toLowerCase(), 0);
	}

	private void loadSearchResults() {
		progressBar.setVisibility(View.VISIBLE);
		// The conversation-list and database reads run off the main thread, and UI changes go back
		// through runOnMain.
		ThreadHelper.runOnWorker(() -> {
			List<Conversation> conversationList = MXUIEngine.getInstance().getChatManager().getOrgConversationList(this);
			if (conversationList != null) {
				for (Conversation conv : conversationList) {
					// Keys are conversation ids as strings, matching how
					// filterMessageConversations looks them up.
					conversationsById.put(String.valueOf(conv.getConversation_id()), conv);
				}
			}
			if (searchType == SEARCH_TYPE_MESSAGE) {
				// search messages from database
				long start = System.currentTimeMillis();
				// At most 999 text messages are fetched for the current identity.
				List<ConversationMessage> messages = ChatDatabase.getInstance(this)
						.searchTextMessages(currentAccount.getCurrentIdentity()
										.getId(), searchCondition,
								999);
				List<Conversation> conversationResult = filterMessageConversations(searchCondition, messages,
						conversationsById);
				MXLog.log("mxdebug", "[ConversationActivity][search_time]time:{}", System.currentTimeMillis() - start);
				ThreadHelper.runOnMain(() -> {
					// Both branches hide the progress bar and reset the list, so an empty result
					// leaves an empty list.
					if (conversationResult == null || conversationResult.isEmpty()) {
						progressBar.setVisibility(View.GONE);
						conversations.clear();
						resultAdapter.notifyDataSetChanged();
					} else {
						progressBar.setVisibility(View.GONE);
						conversations.clear();
						conversations.addAll(conversationResult);
						resultAdapter.notifyDataSetChanged();
					}
				});
			} else {
				// search conversations via ChatService
				new ChatService().searchConversation(this, currentAccount
						.getCurrentIdentity().getId(), searchCondition, 99999,
						new ConversationSearchCallback(this, this));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning to this screen repeats the search and rebuilds the
		// rows.
		loadSearchResults();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
}
