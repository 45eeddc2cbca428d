/*
 * Helpers for the conversation screen. They turn a conversation's user or VIP id arrays into
 * contact entries taken from the person cache, build the chat panel menu from resource arrays, and
 * decide whether a one-to-one conversation is with the current identity. They also open the
 * conversation activity for a person and store video thumbnails as JPEG files.
 * getPeopleForConversation, its callback variant and getPeopleByIds all go through loadPeople,
 * which also tells the callback whether the conversation's current user was among the loaded ids.
 * addConversationMenuItems uses isChatWithSelf to choose which resource array to read.
 */
package com.welbefen.kit.internal.im.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.internal.common.bean.ConversationMenuInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonExtension;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import unnamed.CacheEngine;
import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.PersonCacheManager;

public final class ConversationUtils {

	/**
	 * Throwing here makes even a reflective instantiation of this static-only class fail.
	 */
	private ConversationUtils() {
		throw new AssertionError();
	}

	/**
	 * For each id that the PersonCacheManager resolves, appends a PEOPLE-type contact copied from
	 * the cached person, keeping id order; ids with no cached person are skipped without notice.
	 * The final isInUserIds value goes to callBack.onSuccess even when userIds is null or empty,
	 * and the same mPeople list passed in is returned.
	 */
	@NonNull
	private static List<ContactPeople> loadPeople(Context context,
			Conversation mConversation, String[] userIds,
			boolean isInUserIds, List<ContactPeople> mPeople, MXCommonCallBack callBack) {
		// Only the application context is passed on to the cache lookups.
		context = context.getApplicationContext();
		if (userIds != null && userIds.length > 0) {
			PersonCacheManager cacheMgr = PersonCacheManager.getInstance();
			for (String userId : userIds) {
				CachePerson cPerson = cacheMgr.getPerson(context, userId);
				if (cPerson != null) {
					ContactPeople people = new ContactPeople(IContact.ContactType.PEOPLE);
					int p_id = cPerson.getPersonID();
					// The check is skipped once the flag is true, so getPeopleByIds (which passes
					// true) never reads the conversation, and one-to-one conversations leave it
					// false; e.g. ids {"7","12"} in a group whose current user is 12 set it on the
					// second id.
					if (!isInUserIds && mConversation != null && mConversation.isMultiUser()) {
						int current_user_id = mConversation
								.getCurrent_user_id();
						if (p_id == current_user_id) {
							isInUserIds = true;
						}
					}
					people.setAvatar_url(cPerson.getAvatarUrlForDB());
					people.setPerson_id(p_id);
					people.setPerson_name(cPerson.getName());
					people.setLogin_name(cPerson.getLogin_name());
					people.setPinyin(cPerson.getPinyin());
					people.setShort_pinyin(cPerson.getShort_pinyin());
					mPeople.add(people);
				}
			}
		}
		if(callBack != null){
			callBack.onSuccess(isInUserIds);
		}
		return mPeople;
	}

	public static List<ContactPeople> getPeopleForConversation(
			@NonNull Context context,
			@NonNull Conversation mConversation) {
		// Uses the regular user ids and no callback.
		return getPeopleForConversationWithCallback(context, mConversation, false,null);
	}

	@NonNull
	public static List<ContactPeople> getPeopleForConversationWithCallback(
			@NonNull Context context,
			@NonNull Conversation mConversation, boolean vipCall, MXCommonCallBack callBack) {
		// vipCall switches the source from user ids to VIP ids; either way results go into a fresh
		// LinkedList.
		String[] userIds = vipCall ? mConversation.getVipIds() : mConversation.getUser_ids();
		List<ContactPeople> peoples = loadPeople(context, mConversation,
				userIds, false,new LinkedList<ContactPeople>(),callBack);
		return peoples;
	}

	@NonNull
	public static List<ContactPeople> getPeopleByIds(
			@NonNull Context context,
			@NonNull String[] userIds) {
		// A null conversation with the flag already true means no membership check is made.
		return loadPeople(context, null, userIds, true, new LinkedList<ContactPeople>(),null);
	}

	/**
	 * Returns an array of the same length and order as the list, e.g. people 5 and 9 give
	 * {"5","9"}; a null list entry leaves a null slot at its index.
	 */
	@NonNull
	public static String[] getPersonIds(
			@NonNull List<ContactPeople> peopleList) {
		int count = peopleList.size();
		String[] res = new String[count];
		if (count != 0) {
			for (int i = 0; i < count; i++) {
				ContactPeople person = peopleList.get(i);
				if (person != null) {
					res[i] = person.getPerson_id() + "";
				}
			}
		}
		return res;
	}

	/**
	 * Picks one string array of item names by conversation kind, checked in this order: chat with
	 * self, secret, OCU, default. Each visible four-element item is appended to configItems, after
	 * the first existing item with the same drawable id is removed, so the resource entry replaces
	 * it at the end. Null configItems returns at once; mConversation is dereferenced past
	 * isChatWithSelf, so it must not be null.
	 */
	public static void addConversationMenuItems(Context context,
			Conversation mConversation, List<ConversationMenuInfo> configItems) {
		if(configItems == null)
			return ;
		
		String[] conversation_items_base_visible = null;
		if (isChatWithSelf(mConversation)) {
			conversation_items_base_visible = context.getResources().getStringArray(R.array.chat_panel_comment_base_visible);
		}else if(mConversation.isSecretChat()){
			conversation_items_base_visible = context.getResources().getStringArray(R.array.chat_panel_comment_secret_chat_visible);
		} else {
			if(mConversation.isOCUConversation()){
				conversation_items_base_visible = context.getResources().getStringArray(R.array.chat_panel_comment_ocu_visible);
			}else{
				conversation_items_base_visible = context.getResources().getStringArray(R.array.chat_panel_comment_visible);
			}
		}
		for (int i = 0; i < conversation_items_base_visible.length; i++) {

			String item_name = conversation_items_base_visible[i];

			// Each entry of the outer array is the resource name of a nested array in this
			// package, resolved at run time.
			int menu_res_id = context.getResources().getIdentifier(item_name,
					"array", context.getPackageName());

			TypedArray typeArray = context.getResources().obtainTypedArray(
					menu_res_id);

			// each menu item is an array of name, type, visibility and drawable name
			if (typeArray.length() != 4)
				continue;

			boolean menu_item_is_visible = typeArray.getBoolean(2, false);

			if (!menu_item_is_visible)
				continue;

			ConversationMenuInfo configItem = new ConversationMenuInfo();

			String menu_item_name = typeArray.getString(0);
			String menu_item_type = typeArray.getString(1);

			String menu_item_res_id_name = typeArray.getString(3);

			int menu_item_res_id = context.getResources().getIdentifier(
					menu_item_res_id_name, "drawable", context.getPackageName());

			configItem.setName(menu_item_name);
			configItem.setType(menu_item_type);
			// A drawable name of "0" leaves the item's resource id unset, but the id looked up for
			// that name is still used by the duplicate search below.
			if (TextUtils.equals(menu_item_res_id_name, "0"))
				;
			else
				configItem.setResId(menu_item_res_id);
			// Removes at most one existing item, the first whose resource id matches.
			for (int j = 0; j < configItems.size(); j++) {

				ConversationMenuInfo basic_config = configItems.get(j);

				if (basic_config.getResId() == menu_item_res_id) {
					configItems.remove(j);
					break;
				}
			}

			boolean isSecretChatEnabled = MXUIEngine.getInstance()
					.getChatManager().isSecretChatEnabled();

			// "flipper_secret" items are added only when secret chat is enabled and the
			// conversation is one-to-one; "create_a_topic" items are added only in multi-user
			// conversations; every other visible item is added.
			if (menu_item_type != null
					&& "flipper_secret".equals(menu_item_type)
					&& !isSecretChatEnabled)
				;
			else if (menu_item_type != null
					&& "flipper_secret".equals(menu_item_type)
					&& isSecretChatEnabled
					&& mConversation.isMultiUser())
				;
			else {
				if ("create_a_topic".equals(configItem.getType())) {
					if (mConversation.isMultiUser())
						configItems.add(configItem);
				}
				else
					configItems.add(configItem);
			}
		}
	}

	/**
	 * True only for a non-null one-to-one conversation whose interlocutor id parses to a nonzero
	 * int equal to the current identity's id, e.g. "42" with identity 42; "0" gives false, as does
	 * a missing user or identity. An interlocutor string that is not an int throws
	 * NumberFormatException.
	 */
	public static boolean isChatWithSelf(Conversation mConversation) {
		if (mConversation == null)
			return false;

		if (mConversation.isMultiUser())
			return false;

		UserAccount mUserAccount = CacheManager.getInstance()
				.getCurrentUser();

		if (mUserAccount != null && mUserAccount.getCurrentIdentity() != null) {
			if (Integer.parseInt(mConversation.getInterlocutor_user_ids()) != 0
					&& Integer.parseInt(mConversation.getInterlocutor_user_ids()) == CacheManager
							.getInstance().getCurrentUser().getCurrentIdentity()
							.getId()) {
				return true;
			} else
				return false;
		} else {
			return false;
		}
	}

	/**
	 * A null personExtension does nothing. Otherwise it looks up a stored one-to-one conversation
	 * between the person and currentUserID; a found one is passed through refreshConversation with
	 * the intent, and if none exists a draft conversation is built instead. Both paths start
	 * ConversationActivity with conversation_back set and FLAG_ACTIVITY_CLEAR_TOP.
	 */
	public static void startConversationWithPerson(Context context,
												   int currentUserID, WBPersonExtension personExtension) {
		if (personExtension == null) {
			return;
		}

		int personId = personExtension.getId();
		MXLog.log("mxmail_debug",
				"[ConversationUtils] [startConversationWithContacts] currentUserID:{}, personId:{}",
				currentUserID, personId);
		final Conversation cachedConversation = ChatDatabase
				.getInstance(context).findConversationByInterlocutor(personId,
						currentUserID, null, false);

		Intent intent = new Intent(context, ConversationActivity.class);
		if (cachedConversation != null) {
			intent.putExtra("conversation_object",
					cachedConversation);
			KitCommonUtils.refreshConversation(context, cachedConversation,
					intent);
        } else {
            // The person is written to CacheEngine only when no entry exists for that id, so an
            // existing cached person is not overwritten.
            if (CacheEngine.getInstance(context).getPersonById(personExtension.getId()) == null) {
                CacheEngine.getInstance(context).saveWBPerson(personExtension);
            }
			// no conversation yet: open a draft one-to-one conversation
			Conversation conversation = new Conversation();
			conversation.setMulti_user(false + "");
			conversation.setInterlocutor_user_ids(personId + "");
			conversation.setCreator_id(currentUserID);
			conversation.setUpdate_at((System.currentTimeMillis()) + "");
			conversation.setDraft("true");
			conversation.setTop_at("");
			conversation.setCurrent_user_id(currentUserID);
			// The draft's conversation id comes from the new object's hashCode, not from the
			// database.
			conversation.setConversation_id(conversation.hashCode());
			intent.putExtra("conversation_object", conversation);
		}
		intent.putExtra("conversation_back", true);
		// CLEAR_TOP finishes any activities above an existing ConversationActivity in the task
		// instead of stacking a second one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * Writes the bitmap as a JPEG at quality 30 into a timestamp-named file and returns its
	 * absolute path, or null if the file cannot be created or opened. The bitmap is recycled, so
	 * callers must not draw it afterwards.
	 */
	public static String saveThumbnail(Bitmap bitmap) {
		FileOutputStream thumbnailOut = null;
		File thumbnailFile = new File(ConversationImageUtil.getVideoThumbnailDir(),
				"thumbail_" + System.currentTimeMillis());
		try {
			// The file name carries the current millisecond, so thumbnails written at different
			// times get separate files.
			thumbnailFile.createNewFile();

			thumbnailOut = new FileOutputStream(thumbnailFile);
		} catch (IOException e1) {
			e1.printStackTrace();
			thumbnailOut = null;
			bitmap.recycle();
			return null;
		}
		bitmap.compress(Bitmap.CompressFormat.JPEG, 30, thumbnailOut);
		// A failure while flushing or closing is only printed; the path is still returned.
		try {
			thumbnailOut.flush();
			thumbnailOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		bitmap.recycle();
		return thumbnailFile.getAbsolutePath();
	
	}
}
