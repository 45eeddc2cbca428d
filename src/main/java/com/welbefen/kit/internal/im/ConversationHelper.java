/*
 * Keeps one shared helper for conversation screens, with three jobs. It picks the apps for a
 * conversation's "more" panel by the kind of conversation. It opens ConversationActivity at the
 * first stored message inside a time range. It runs a keyword search over one conversation's
 * stored messages. Both database methods scope their queries to the current user's identity id,
 * which falls back to 0 when no user or identity is cached.
 */
package com.welbefen.kit.internal.im;

import android.content.Context;
import android.content.Intent;

import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppDetailConfig;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;

import java.util.Calendar;
import java.util.List;

import unnamed.CacheManager;
import unnamed.ChatDatabase;

public class ConversationHelper {

	private static ConversationHelper instance;

	private static Object instanceLock = new Object();

	/**
	 * Returns the shared instance, creating it under instanceLock when none exists yet.
	 */
	public static ConversationHelper getInstance() {
		if (instance == null) {
			synchronized (instanceLock) {
				instance = new ConversationHelper();
			}
		}
		return instance;
	}

	/**
	 * The OCU check comes first, so a conversation that is both OCU and multi-user gets the OCU
	 * location; any conversation that is neither uses the single-chat location.
	 */
	public List<AppInfo> getAppsForConversation(Context context, Conversation conv) {
		String location = AppDetailConfig.APP_LOCATION_IMMORE_SINGLE;
		if (conv.isOCUConversation()) {
			location = AppDetailConfig.APP_LOCATION_IMMORE_OCU;
		} else if (conv.isMultiUser()) {
			location = AppDetailConfig.APP_LOCATION_IMMORE_MUTI;
		}
		List<AppInfo> apps = AppCenterController.getInstance().getAppsByLocation(context, location);
		return apps;
	}

	/**
	 * Converts both calendars to epoch milliseconds and queries messages between them for the
	 * given conversation and identity. It then marks the stored conversation so the chat screen is
	 * handed the first message of that result.
	 */
	public void openMessagesInRange(Context context, Calendar startTime, Calendar endTime, int conversation_id) {
		long start_time = startTime.getTimeInMillis();
		long end_time = endTime.getTimeInMillis();
		UserAccount account = CacheManager.getInstance().getCurrentUser();
		// Stays 0 when there is no cached user or no current identity, and the queries then run
		// with identity 0.
		int current_identity_id = 0;
		if (account != null && account.getCurrentIdentity() != null) {
			current_identity_id = account.getCurrentIdentity().getId();
		}
		List<ConversationMessage> messages = ChatDatabase.getInstance(context).getMessagesInTimeRange(start_time,
				end_time, current_identity_id, conversation_id);
		Conversation conversation = ChatDatabase.getInstance(context).getConversation(conversation_id,
				current_identity_id);
		// Nothing is opened when the range holds no messages or the conversation is not stored for
		// this identity.
		if (messages.size() == 0 || conversation == null)
			return;
		// The first entry of the returned list becomes the conversation's last-message row id and
		// local sort id, and the search-result flag is set before the screen is launched.
		ConversationMessage target_message = messages.get(0);
		conversation.setLast_msg_row_id(target_message.getId());
		conversation.setLast_msg_row_local_sort_id(target_message.getLocalSortId());
		conversation.setSearchResult(true);
		Intent intent = new Intent(context, ConversationActivity.class);
		// refreshConversation receives the intent before the conversation is attached under
		// "conversation_object", and the activity is started only after both steps.
		KitCommonUtils.refreshConversation(context, conversation, intent);
		intent.putExtra("conversation_object", conversation);
		context.startActivity(intent);
	}

	/**
	 * Searches one conversation's messages for the keyword, scoped to the current identity (0 when
	 * none is cached), and returns the database result unchanged.
	 */
	public List<ConversationMessage> searchMessages(Context context, int conversation_id, String keyword) {
		int current_identity_id = 0;
		UserAccount account = CacheManager.getInstance().getCurrentUser();
		if (account != null && account.getCurrentIdentity() != null) {
			current_identity_id = account.getCurrentIdentity().getId();
		}
		List<ConversationMessage> messages = ChatDatabase.getInstance(context).searchMessages(keyword,
				current_identity_id, conversation_id);
		return messages;
	}

}
