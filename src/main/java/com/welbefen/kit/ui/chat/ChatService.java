/*
 * Converts stored conversations, messages and cached people into the web-plugin model objects, and
 * runs conversation, message and subscribed-OCU searches on the global thread pool. Conversions
 * run on the caller's thread and read the current-user and person caches. Searches open the chat
 * database with the callback's context and deliver their lists through callback.success on a pool
 * thread. The class holds no per-instance state.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.plugin.web.model.MXConversation;
import com.welbefen.kit.plugin.web.model.MXMessage;
import com.welbefen.kit.plugin.web.model.MXPerson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.PersonCacheManager;

public class ChatService {

	private static ChatService instance;

	/**
	 * A null cache entry yields an empty MXPerson rather than null, so results can go straight
	 * into lists; otherwise avatar, id, login name and name are copied.
	 */
	private MXPerson convertMXPerson(CachePerson cachePerson) {
		MXPerson p = new MXPerson();
		if (cachePerson == null) {
			return p;
		}
		p.setAvatar_url(cachePerson.getAvatar_url());
		p.setId(cachePerson.getPersonID());
		p.setLogin_name(cachePerson.getLogin_name());
		p.setName(cachePerson.getName());
		return p;
	}

	public MXConversation convertMXConversation(Context context, Conversation conversation) {
		MXConversation mxConversation = new MXConversation();
		String avatarURL = conversation.getAvatar_url();
		if (!TextUtils.isEmpty(avatarURL) && !avatarURL.startsWith("http")) {
			if (avatarURL.startsWith(File.separator)) {
				avatarURL = MXKit.getInstance().getKitConfiguration().getServerHost() + avatarURL;
			} else {
				avatarURL = MXKit.getInstance().getKitConfiguration().getServerHost() + File.separator + avatarURL;
			}
		}
		mxConversation.setAvatar_url(avatarURL);
		mxConversation.setChatID(conversation.getConversation_id());
		mxConversation.setMultiUser(conversation.isMultiUser());
		mxConversation.setDraft(conversation.isDraft());
		mxConversation.setDisplay_order(conversation.getDisplay_order());
		mxConversation.setTop(conversation.isTop());
		mxConversation.setDraftText(conversation.getDraftText());
		mxConversation.setLast_msg_text(conversation.getLast_msg_text());
		mxConversation.setLast_msg_att_catalog(conversation.getLast_msg_att_catalog());
		mxConversation.setLast_msg_article_title(conversation.getLast_msg_article_title());
		mxConversation.setUnread_messages_count(conversation.getUnread_messages_count());
		mxConversation.setNotify(conversation.isNotify());
		// A null or non-numeric update_at makes parseLong throw NumberFormatException; it is
		// logged and the date stays unset, and the rest of the conversion continues.
		try {
			mxConversation.setUpdate_at(DateUtils.formatShortDate(context, Long.parseLong(conversation.getUpdate_at())));
		} catch (NumberFormatException e) {
			Log.e("ChatService", e.getMessage(), e);
		}
		mxConversation.setInterlocutor_user_ids(conversation.getInterlocutor_user_ids());
		String[] userIds = conversation.getUser_ids();
		String conversationName = conversation.getConversation_name();
		mxConversation.setName(TextUtils.isEmpty(conversationName) ? "" : conversationName);
		// Checked in priority order: any positive OCU id gives ocu even for a multi-user
		// conversation, then multi-user gives multi, then a stored type of custom_conversation
		// gives custom, and anything else is single.
		if (conversation.getOcu_id() > 0) {
			mxConversation.setType("ocu");
		} else {
			if (conversation.isMultiUser()) {
				mxConversation.setType("multi");
			} else {
				if ("custom_conversation".equals(conversation.getType())) {
					mxConversation.setType("custom");
				} else {
					mxConversation.setType("single");
				}
			}
		}
		List<MXPerson> personList = new ArrayList<>();
		//userIds中不包含自己，此处补上自己
		boolean containsSelf = false;
		// With no logged-in user the self check is skipped. Otherwise the current identity id is
		// compared numerically with each non-empty id, and if none matches, the current user is
		// looked up and placed first in the list.
		UserAccount user = CacheManager.getInstance().getCurrentUser();
		if(user != null){
			int userId = user.getCurrentIdentity().getId();
			for (String peopleId : userIds != null ? userIds : new String[0]) {
				if (!TextUtils.isEmpty(peopleId)) {
					if (Integer.valueOf(peopleId) == userId) {
						containsSelf = true;
						break;
					}
				}
			}
			if(!containsSelf) {
				CachePerson selfPerson = PersonCacheManager.getInstance().getPersonById(context, userId);
				personList.add(convertMXPerson(selfPerson));
			}
		}

		// Every userIds entry, blank ones included, becomes one person in array order after the
		// optional self entry.
		if (userIds != null) {
			for (String peopleId : userIds) {
				CachePerson cachePerson = PersonCacheManager.getInstance().getPersonByIdString(context, peopleId);
				personList.add(convertMXPerson(cachePerson));
			}
		}
		mxConversation.setPersons(personList);

		if (conversation.getCreator_id() > 0) {
			CachePerson cachePerson = PersonCacheManager.getInstance().getPersonById(context, conversation.getCreator_id());
			MXPerson administrator = convertMXPerson(cachePerson);
			mxConversation.setAdministrator(administrator);
		}

		return mxConversation;
	}

	/**
	 * A null message gives an empty MXMessage. If created_at cannot be parsed as a long, the error
	 * is logged and created_at is set to null while the other fields are still copied.
	 */
	public MXMessage convertMXMessage(Context context, ConversationMessage message) {
		MXMessage mxMessage = new MXMessage();
		if (message == null) {
			return mxMessage;
		}

		mxMessage.setMessage_id(message.getMessage_id());
		mxMessage.setSender_id(message.getSender_id());
		String createdAt = null;
		try {
			createdAt = DateUtils.formatIsoDateTime(Long.parseLong(message.getCreated_at()));
		} catch (NumberFormatException e) {
			Log.e("ChatService", e.getMessage(), e);
		}
		mxMessage.setCreated_at(createdAt);
		mxMessage.setContent_type(message.getContent_type());
		mxMessage.setBody_text(message.getBody_text());
		mxMessage.setSize(message.getSize());
		mxMessage.setDownload_url(message.getDownload_url());
		mxMessage.setThumbnail_url(message.getThumbnail_url());
		return mxMessage;
	}

	public ChatService() {

	}

	public static ChatService getInstance() {
		if (instance == null) {
			synchronized (ChatService.class) {
				instance = new ChatService();
			}
		}
		return instance;

	}

	/**
	 * Matches the keyword against each conversation's name or the joined names of its
	 * interlocutors and returns at most limit matches. Person lookups use the context argument,
	 * while the database uses callback.getContext().
	 */
	public void searchConversation(final Context context, final int accountId, final String keyword, final int limit, final ServiceCallback
						callback) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				List<Conversation> conersastions = ChatDatabase.getInstance(callback.getContext()).getConversations(accountId);
				List<Conversation> newList = new ArrayList<Conversation>();

				for (Conversation c : conersastions) {

					StringBuilder user_names = new StringBuilder();
					String interlocutor_user_ids = c.getInterlocutor_user_ids();

					// Conversations with no interlocutor ids are dropped before matching, so they
					// cannot be found even by name.
					if (TextUtils.isEmpty(interlocutor_user_ids)) {
						continue;
					} else {
						// Blank ids are skipped, and people missing from the cache or with role
						// code 5 are left out. Example: ids 7,,9 resolving to Ann and Bob give
						// Ann,Bob, with the trailing comma kept.
						String[] user_ids = interlocutor_user_ids.split(",");
						for (int j = 0; j < user_ids.length; j++) {
							if (TextUtils.isEmpty(user_ids[j])) {
								continue;
							}
							CachePerson cachePerson = PersonCacheManager.getInstance().getPersonByIdString(context, user_ids[j]);
							if (cachePerson != null && cachePerson.getRole_code() != 5) {
								user_names.append(cachePerson.getName() + ",");
							}
						}
					}

					c.setInterlocutor_user_name(user_names.toString());
					newList.add(c);
				}
				List<Conversation> result = new ArrayList<Conversation>();
				for (Conversation conversation : newList) {
					String conversationName = conversation.getName();
					String interlocutorUserName = conversation.getInterlocutor_user_name();
					// The test is a case-insensitive substring match using default-locale
					// toLowerCase; a hit on either the name or the joined names is enough.
					if ((!TextUtils.isEmpty(conversationName) && conversationName.toLowerCase().contains(keyword.toLowerCase())) ||
										(!TextUtils.isEmpty(interlocutorUserName) && interlocutorUserName.toLowerCase().contains(keyword.toLowerCase()))) {
						result.add(conversation);
					}
					// The size is checked after each conversation, so scanning stops once limit
					// matches are collected and results keep database order.
					if (result.size() == limit) {
						break;
					}
				}

				callback.success(result);
			}
		};
		ThreadPoolManager.getGlobalThreadPool().execute(task);
	}

	/**
	 * Keyword matching and the limit are handled entirely by the database query; the same pattern
	 * is used for the OCU owner search below.
	 */
	public void searchConversationMsg(final int accountID, final String keyword, final int limit, final ServiceCallback callback) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				List<ConversationMessage> result = ChatDatabase.getInstance(callback.getContext()).searchTextMessages(accountID, keyword, limit);
				callback.success(result);
			}
		};
		ThreadPoolManager.getGlobalThreadPool().execute(task);
	}

	public void searchSubscribedOcu(final int accountID, final String keyword, final int limit, final ServiceCallback callback) {

		Runnable task = new Runnable() {
			@Override
			public void run() {
				List<ConversationOCUOwner> ocuOwnerList = ChatDatabase.getInstance(callback.getContext()).searchOcuOwners(accountID, keyword, limit);
				callback.success(ocuOwnerList);
			}
		};
		ThreadPoolManager.getGlobalThreadPool().execute(task);
	}
}
