package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import com.welbefen.kit.api.bean.Emoji;
import com.welbefen.kit.api.bean.EmojiDescription;
import com.welbefen.kit.api.bean.EmojiGroup;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.mail.entity.MailContact;
import com.welbefen.kit.utils.logutils.MXLog;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Maps chat, emoji, mail-contact and contact beans to ContentValues and back from cursors, over
 * one shared SQLCipher database opened on the first getInstance call.
 */
public class ChatDatabase {
	private static ConversationDbAccess dbHelper;
	private static SQLiteDatabase database;
	private static Context context;
	private static ChatDatabase instance;
	private static final Object lock = new Object();
	private static final String chatGraphTable = "chat_graph_list";

	/**
	 * Every column read below must be in the cursor's projection. getColumnIndex returns -1 for a
	 * missing column, and reading index -1 fails.
	 */
	private void readEmojiGroup(EmojiGroup emogroup, Cursor cursor) {
		emogroup.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
		emogroup.setName(cursor.getString(cursor.getColumnIndex("name")));
		emogroup.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		emogroup.setSize(cursor.getInt(cursor.getColumnIndex("size")));
		emogroup.setSha1(cursor.getString(cursor.getColumnIndex("sha1")));
		emogroup.setType(cursor.getInt(cursor.getColumnIndex("type")));
		emogroup.setPath(cursor.getString(cursor.getColumnIndex("path")));
		emogroup.setThumbnail(cursor.getString(cursor.getColumnIndex("thumbnail")));
		emogroup.setSurface(cursor.getString(cursor.getColumnIndex("surface")));
		emogroup.setAdvertisement(cursor.getString(cursor.getColumnIndex("advertisement")));
		emogroup.setUpdatedAt(cursor.getString(cursor.getColumnIndex("updated_at")));
		emogroup.setCount(cursor.getInt(cursor.getColumnIndex("count")));
		emogroup.setLastChildIndex(cursor.getInt(cursor.getColumnIndex("last_child_index")));
		int isLast = cursor.getInt(cursor.getColumnIndex("is_last_group"));
		// Any value other than 1, including 0 or a null column read as 0, gives false.
		if(isLast==1)
			emogroup.setLastGroup(true);
		else
			emogroup.setLastGroup(false);
	
	}

	/**
	 * Writes every conversation column except graph_id, graph_json and catalog_id, which are added
	 * only when they have content.
	 */
	private void fillConversationValues(Conversation conversation, ContentValues values) {

		values.put("conversation_id", conversation.getConversation_id());
		values.put("conversation_name", conversation.getConversation_name());
		values.put("creator_id", conversation.getCreator_id());
		values.put("current_user_id", conversation.getCurrent_user_id());
		values.put("feed_id", conversation.getFeed_id());
		values.put("interlocutor_user_ids", conversation.getInterlocutor_user_ids());
		values.put("last_msg_id", conversation.getLast_msg_id());
		values.put("last_msg_system", conversation.getLast_msg_system());
		values.put("last_msg_sender_id", conversation.getLast_msg_sender_id());
		values.put("last_msg_type", conversation.getLast_msg_type());
		values.put("last_msg_text", conversation.getLast_msg_text());
		values.put("last_msg_att_id", conversation.getLast_msg_att_id());
		values.put("last_msg_att_catalog", conversation.getLast_msg_att_catalog());
		values.put("last_msg_att_title", conversation.getLast_msg_att_title());
		values.put("last_msg_article_title", conversation.getLast_msg_article_title());
		values.put("ocu_id", conversation.getOcu_id());
		values.put("update_at", conversation.getUpdate_at());
		values.put("msg_count", conversation.getMsg_count());
		values.put("unread_msg_count", conversation.getUnread_messages_count());
		values.put("multi_user", conversation.getMulti_user());
		values.put("type", conversation.getType());
		values.put("web_url", conversation.getWeb_url());
		values.put("api_url", conversation.getApi_url());
		values.put("top_at", conversation.getTop_at());
		values.put("display_order", conversation.getDisplay_order());
		values.put("is_secret_chat", conversation.getIs_secret_chat());
		values.put("is_draft", conversation.getDraft());
		// graph_id, graph_json and catalog_id are put only when non-empty. An update with an empty
		// value therefore leaves the stored column as it was instead of clearing it.
		if(conversation.getGraph_id()!=null&&!"".equals(conversation.getGraph_id()))
			values.put("graph_id", conversation.getGraph_id());
		if(conversation.getGraph_json()!=null&&!"".equals(conversation.getGraph_json()))
			values.put("graph_json", conversation.getGraph_json());
		values.put("last_msg_state", conversation.getLast_msg_state());
		values.put("is_notify", conversation.getNotify());
		values.put("avatar_url", conversation.getAvatar_url());
		values.put("state", conversation.getState());
		values.put("invite_confirm", conversation.getInvite_confirm());
		values.put("only_admin_change_name",conversation.getOnly_admin_change_name());
		values.put("draft_text",conversation.getDraftText());
		if(conversation.getCategory_id()!=null&&!"".equals(conversation.getCategory_id()))
			values.put("catalog_id", conversation.getCategory_id());
		values.put("interlocutor_user_names", conversation.getInterlocutor_user_name());
		values.put("vip_user_ids",conversation.getVip_ids());
		values.put("message_order",conversation.getMessage_order());
		values.put("custom_key",conversation.getCustom_key());
		// Booleans in the EXT and flag columns are stored as the text "true" or "false", via
		// String.valueOf.
		values.put("EXT_1", String.valueOf(conversation.isSomeoneAtMe()));
		values.put("version",conversation.getVersion());
		values.put("EXT_2",String.valueOf(conversation.isForbid_exit()));
		values.put("fixed",conversation.getFixed());
		values.put("EXT_5",String.valueOf(conversation.isUnreadVipMsg()));
		values.put("last_msg_seq",conversation.getLast_msg_seq());
		values.put("delete_type",conversation.getDelete_type());
		values.put("conv_scene_config",conversation.getConv_scene_configJSON());
		values.put("conversation_open_id",conversation.getConversation_openid());
		values.put("last_read_message_id",conversation.getLast_read_message_id());
		values.put("notice_json",conversation.getNoticeJson());
		values.put("notice_un_read",String.valueOf(conversation.isNoticeUnRead()));
		values.put("admin_user_ids", conversation.getAdmin_user_ids());
		values.put("EXT_3", conversation.getOrnament_url());
		values.put("conv_department", conversation.getConv_departmentJSON());
		values.put("dept_guest_user_ids", conversation.getDept_guest_user_ids());
		values.put("is_dept_conv", String.valueOf(conversation.isIs_dept_conv()));
		values.put("prohibited", String.valueOf(conversation.isProhibited()));
		values.put("prohibited_user_ids", conversation.getProhibitedUserIds());
	}

	
	/**
	 * Rebuilds the description from the two language columns into a new EmojiDescription. The
	 * other fields are copied straight across.
	 */
	private void readEmoji(Emoji emoji, Cursor cursor) {
		emoji.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
		emoji.setName(cursor.getString(cursor.getColumnIndex("name")));
		EmojiDescription description = new EmojiDescription();
		description.setCn(cursor.getString(cursor.getColumnIndex("description_cn")));
		description.setEn(cursor.getString(cursor.getColumnIndex("description_en")));
		emoji.setDescription(description);
		emoji.setSize(cursor.getInt(cursor.getColumnIndex("size")));
		emoji.setSha1(cursor.getString(cursor.getColumnIndex("sha1")));
		emoji.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
		emoji.setWidth(cursor.getInt(cursor.getColumnIndex("width")));
		emoji.setPath(cursor.getString(cursor.getColumnIndex("path")));
		emoji.setThumbnail(cursor.getString(cursor.getColumnIndex("thumbnail")));
		emoji.setUpdatedAt(cursor.getString(cursor.getColumnIndex("updated_at")));
		emoji.setPackUuid(cursor.getString(cursor.getColumnIndex("pack_uuid")));
		emoji.setKey(cursor.getString(cursor.getColumnIndex("key")));
		emoji.setReplaceKey(cursor.getString(cursor.getColumnIndex("replaceKey")));
		String lastUseTime = cursor.getString(cursor.getColumnIndex("last_use_time"));
		try {
			emoji.setLastUseTime(Long.parseLong(lastUseTime));
		} catch (NumberFormatException e) {
			emoji.setLastUseTime(-1L);
		}
	}
	
	private void fillEmojiGroupValues(EmojiGroup emogroup, ContentValues values, int accountId) {

		// account_id comes from the parameter, not from the bean, so the same group can be stored
		// under each account.
		values.put("account_id", accountId);
		values.put("uuid", emogroup.getUuid());
		values.put("name", emogroup.getName());
		values.put("description", emogroup.getDescription());
		values.put("size", emogroup.getSize());
		values.put("sha1", emogroup.getSha1());
		values.put("type", emogroup.getType());
		values.put("path", emogroup.getPath());
		values.put("thumbnail", emogroup.getThumbnail());
		values.put("surface", emogroup.getSurface());
		values.put("advertisement", emogroup.getAdvertisement());
		values.put("updated_at", emogroup.getUpdatedAt());
		values.put("count", emogroup.getCount());
		values.put("last_child_index", emogroup.getLastChildIndex());
		// Stored as the integer 1 or 0, which readEmojiGroup maps back with a test for exactly 1.
		int isLast = emogroup.isLastGroup() ? 1 : 0;
		values.put("is_last_group", isLast);
	}
	
	private void fillEmojiValues(Emoji emoji, ContentValues values,int accountId) {
		// account_id comes from the parameter, not from the emoji. getDescription() must be
		// non-null here, because both of its parts are read.
		values.put("account_id", accountId);
		values.put("uuid", emoji.getUuid());
		values.put("name", emoji.getName());
		values.put("description_cn", emoji.getDescription().getCn());
		values.put("description_en", emoji.getDescription().getEn());
		values.put("size", emoji.getSize());
		values.put("sha1", emoji.getSha1());
		values.put("height", emoji.getHeight());
		values.put("width", emoji.getWidth());
		values.put("path", emoji.getPath());
		values.put("thumbnail", emoji.getThumbnail());
		values.put("updated_at", emoji.getUpdatedAt());
		values.put("pack_uuid", emoji.getPackUuid());
		values.put("key", emoji.getKey());
		values.put("replaceKey", emoji.getKey());
		values.put("last_use_time", emoji.getLastUseTime());
	}
	

	/**
	 * Stores the application context so no Activity is kept alive. Only the first call builds the
	 * helper and opens the database; later calls just replace the stored context and return the
	 * same instance.
	 */
	public static ChatDatabase getInstance(Context context){
		ChatDatabase.context = context.getApplicationContext();
		if(instance == null){
			synchronized (lock) {
				if(instance == null){
					instance = new ChatDatabase();
					dbHelper = new ConversationDbAccess(ChatDatabase.context);
					database = dbHelper.getDatabase(ChatDatabase.context);
					try{  
		                instance.executeSql("PRAGMA synchronous = OFF");  
		            }  
		            catch(Exception e){  
		            	 MXLog.log("mxpush","[DBStoreHelper]DBStoreHelper instance error!");
		                 MXLog.e("DBStoreHelper", e);
		            }  
				}
			}
		}
		return instance;
	}

	private void fillMailContactValues(MailContact contact, ContentValues values) {
		values.put("name", contact.getName());
		values.put("address", contact.getEmail());
		values.put("user_id", contact.getUser_id());
		values.put("user_avatar", contact.getUser_avatar());
		values.put("type", contact.getType());
		values.put("update_at", contact.getUpdate_at());
		values.put("current_user_id", contact.getCurrent_user_id());
	}
	
	/**
	 * Also updates ChatMessageHelper's last sort id, and creates a sort id through SortIdFactory
	 * when the message has none.
	 */
	private void fillMessageValues(int accountId, ConversationMessage message, ContentValues values) {
		values.put("message_id", message.getMessage_id());
		values.put("conversation_id", message.getConversation_id());
		values.put("current_user_id", message.getCurrent_user_id());
		values.put("sender_id", message.getSender_id());
		values.put("type", message.getType());
		String created_at_value = message.getCreated_at();
		// A non-numeric created_at is converted with DateUtils.parseIso8601 and stored as a
		// decimal string. A value that is all digits, or null, is stored unchanged. An empty
		// string also goes through unchanged, because isDigitsOnly("") is true.
		if(created_at_value != null && !TextUtils.isDigitsOnly(created_at_value)){
			values.put("created_at", Long.toString(DateUtils.parseIso8601(created_at_value)));
		}else{
			values.put("created_at", created_at_value);
		}
		values.put("message_type", message.getMessage_type());
		values.put("body_text", message.getBody_text());
		values.put("article_count", message.getArticle_count());
		values.put("articles_json", message.getArticles_json());
		values.put("content_type", message.getContent_type());
		values.put("file_id", message.getFile_id());
		values.put("icon", message.getIcon());
		values.put("name", message.getName());
		values.put("size", message.getSize());
		values.put("duration", message.getDuration());
		values.put("new_flag", message.getNew_flag());
		values.put("download_url", message.getDownload_url());
		values.put("open_preview_url", message.getOpen_preview_url());
		values.put("preview", message.getPreview());
		values.put("preview_url", message.getPreview_url());
		values.put("thumbnail_url", message.getThumbnail_url());
		values.put("system", message.getSystem());
		// The send state is stored as text; readConversationMessage parses it back with
		// Integer.parseInt.
		values.put("state", String.valueOf(message.getMessageSendState()));
		String localJson = message.getLocalAttach_json();
		values.put("local_attach", localJson);
		values.put("graph_json", message.getGraph_json());
		values.put("file_upload_start_index", message.getFile_upload_start_index());
		values.put("original_image", String.valueOf(message.isOriginal_image()));
		values.put("owa_url",message.getOwa_url());
		values.put("seq",message.getSeq());
		values.put("account_id", accountId);
		// The status column is written only when version is 0. For any other version, these values
		// leave status out, so the write does not set it.
		if(message.getVersion()==0)
			values.put("status", message.getStatus());
		values.put("unread", String.valueOf(message.isUnread()));
		values.put("mark_read_time", message.getMarkReadTime());
		values.put("is_secret_chat", message.getIs_secret_chat());
		values.put("local_id",message.getLocal_id());
		// EXT_2 and EXT_3 are put only when non-null, so a null local path does not overwrite a
		// stored one.
		if(message.getLocalThumbnail() != null){
			values.put("EXT_2", message.getLocalThumbnail());
		}
		if(message.getLocalOriginal() != null){
			values.put("EXT_3", message.getLocalOriginal());
		}
		values.put("EXT_5", message.getResolution());
		// emoji_uuid is put only when non-empty.
		if(!TextUtils.isEmpty(message.getEmojiUuid())){
			values.put("emoji_uuid", message.getEmojiUuid());
		}
		values.put("EXT_4", String.valueOf(message.isGroupMessageAllRead()));
		values.put("created_time", message.getCreated_time());
		values.put("at_user_ids",message.getAt_user_ids());
		values.put("message_info",message.getMessage_info());
		values.put("version",message.getVersion());
		values.put("someone_at_me", String.valueOf(message.isSomeoneAtMe()));
		values.put("original_file_id",message.getOriginal_file_id());
		values.put("message_graph_json", message.getGraphMessageJson());
		values.put("reply_to_msg_json",message.getReplyToMsgJson());
		values.put("reply_to_msg_id",message.getReplyToMsgId());
		// Without a stored sort id, one is generated from the message id
		if(TextUtils.isEmpty(message.getLocalSortId())){
			String sortId = SortIdFactory.getInstance().createSortId(message.getMessage_id());
			values.put("local_sort_id",sortId);
			// Both branches record the sort id as the latest one. Filling the values therefore has
			// a side effect even if the row is never written.
			ChatMessageHelper.updateLastSortId(sortId);
		}else{
			values.put("local_sort_id",message.getLocalSortId());
			ChatMessageHelper.updateLastSortId(message.getLocalSortId());
		}
	}
	
	/**
	 * Reads address into email, mirroring fillMailContactValues, which writes email into address.
	 */
	private void readMailContact(MailContact contact, Cursor cursor) {
		contact.setId(cursor.getInt(cursor.getColumnIndex("id")));
		contact.setName(cursor.getString(cursor.getColumnIndex("name")));
		contact.setEmail(cursor.getString(cursor.getColumnIndex("address")));
		contact.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));
		contact.setType(cursor.getString(cursor.getColumnIndex("type")));
		contact.setUpdate_at(cursor.getString(cursor.getColumnIndex("update_at")));
		contact.setCurrent_user_id(cursor.getInt(cursor.getColumnIndex("current_user_id")));
	}
	
	private void fillContactPeopleValues(ContactPeople people, ContentValues values,int currentUserId) {
		// current_user_id comes from the caller, not from the ContactPeople object.
		values.put("current_user_id", currentUserId);
		values.put("person_id", people.getPerson_id());
		values.put("person_name", people.getPerson_name());
		values.put("mobile_number", people.getMobile_number());
		values.put("preferred_mobile", people.getPreferred_mobile());
		values.put("pinyin", people.getPinyin());
		values.put("short_pinyin", people.getShort_pinyin());
		values.put("role_code", people.getRole_code());
		values.put("avatar_url", people.getAvatar_urlForDB());
		values.put("department_name", people.getDept_name());
		values.put("email", people.getEmail());
		values.put("work_number", people.getWork_number());
		values.put("call_phones", people.getCall_phones());
		values.put("login_name",people.getLogin_name());
		values.put("email_exts",people.getEmail_exts());
		values.put("permission",people.getPermission());
		values.put("dept_code",people.getDept_code());
		values.put("dept_id",people.getDept_id());
		values.put("EXT_1",people.getTitle());
	}

	/**
	 * Needs the cursor to include every column named below, including EXT_4, EXT_5 and EXT_6. The
	 * network id depends on AccountManager's current user at read time, not on anything stored in
	 * the row.
	 */
	private void readConversationMessage(ConversationMessage message, Cursor cursor) {
		message.setId(cursor.getInt(cursor.getColumnIndex("id")));
		message.setMessage_id(cursor.getInt(cursor.getColumnIndex("message_id")));
		message.setConversation_id(cursor.getInt(cursor.getColumnIndex("conversation_id")));
		int current_user_id = cursor.getInt(cursor.getColumnIndex("current_user_id"));
		message.setCurrent_user_id(current_user_id);
		// The network id comes from the current account's identity with the same user id
		UserAccount user = AccountManager.getInstance().getCurrentUser();
		if(user!=null&&user.getIdentityMap()!=null){
			for(Map.Entry<String, UserIdentity> entry : user.getIdentityMap().entrySet()){
				UserIdentity userIdentity = entry.getValue();
				// There is no break, so if several identities share this id, the last one in map
				// iteration order wins. If no current user or no match is found, the network id is
				// left unset.
				if(userIdentity!=null&&userIdentity.getId()==current_user_id){
					message.setNetwork_id(userIdentity.getNetwork_id());
				}
			}
		}
		message.setSender_id(cursor.getInt(cursor.getColumnIndex("sender_id")));
		message.setType(cursor.getString(cursor.getColumnIndex("type")));
		String created_at_value = cursor.getString(cursor.getColumnIndex("created_at"));
		// The read path applies the same conversion, so callers receive the digit form even when a
		// row holds a non-numeric created_at.
		if(created_at_value != null && !TextUtils.isDigitsOnly(created_at_value)){
			message.setCreated_at(Long.toString(DateUtils.parseIso8601(created_at_value)));
		}else{
			message.setCreated_at(created_at_value);
		}
		message.setMessage_type(cursor.getString(cursor.getColumnIndex("message_type")));
		message.setBody_text(cursor.getString(cursor.getColumnIndex("body_text")));
		message.setArticle_count(cursor.getInt(cursor.getColumnIndex("article_count")));
		message.setArticles_json(cursor.getString(cursor.getColumnIndex("articles_json")));
		message.setContent_type(cursor.getString(cursor.getColumnIndex("content_type")));
		message.setFile_id(cursor.getInt(cursor.getColumnIndex("file_id")));
		message.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
		message.setName(cursor.getString(cursor.getColumnIndex("name")));
		message.setSize(cursor.getInt(cursor.getColumnIndex("size")));
		message.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
		message.setNew_flag(cursor.getString(cursor.getColumnIndex("new_flag")));
		message.setDownload_url(cursor.getString(cursor.getColumnIndex("download_url")));
		message.setOpen_preview_url(cursor.getString(cursor.getColumnIndex("open_preview_url")));
		message.setPreview(cursor.getString(cursor.getColumnIndex("preview")));
		message.setPreview_url(cursor.getString(cursor.getColumnIndex("preview_url")));
		message.setThumbnail_url(cursor.getString(cursor.getColumnIndex("thumbnail_url")));
		message.setSystem(cursor.getString(cursor.getColumnIndex("system")));
		String state = cursor.getString(cursor.getColumnIndex("state"));
		// An empty string and the literal text "null" are treated the same as a missing value. For
		// example, "3" sets send state 3, while "x" is caught and ignored.
		if(state!=null&&!"".equals(state)&&!"null".equals(state)){
			try{
				int send_state = Integer.parseInt(state);
				message.setMessageSendState(send_state);
			}catch(NumberFormatException e){
				// an unparsable state keeps the default send state
			}
		}
		String json = cursor.getString(cursor.getColumnIndex("local_attach"));
		message.setLocalAttach_json(json);
		// These conversions run only after articles_json and local_attach have been copied into
		// the message. Keep them after those setters.
		message.convertArticleList();
		message.convertUploadFiles();
		message.setGraph_json(cursor.getString(cursor.getColumnIndex("graph_json")));
		message.setFile_upload_start_index(cursor.getLong(cursor.getColumnIndex("file_upload_start_index")));
		String isOriginalImage = cursor.getString(cursor.getColumnIndex("original_image"));
		if(!TextUtils.isEmpty(isOriginalImage)&&isOriginalImage.equals("true"))
			message.setOriginal_image(true);
		else
			message.setOriginal_image(false);
		// These run after graph_json has been set on the message.
		message.convertShareGraph();
		message.convertPluginInfo();
		message.setOwa_url(cursor.getString(cursor.getColumnIndex("owa_url")));
		message.setSeq(cursor.getInt(cursor.getColumnIndex("seq")));
		message.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		message.setAccount_id(cursor.getInt(cursor.getColumnIndex("account_id")));
		String unReadString = cursor.getString(cursor.getColumnIndex("unread"));
		if(!TextUtils.isEmpty(unReadString)&&unReadString.equals("true"))
			message.setUnread(true);
		else
			message.setUnread(false);
		message.setMarkReadTime(cursor.getLong(cursor.getColumnIndex("mark_read_time")));
		message.setIs_secret_chat(cursor.getString(cursor.getColumnIndex("is_secret_chat")));
		message.setLocal_id(cursor.getString(cursor.getColumnIndex("local_id")));
		String localThubnail = cursor.getString(cursor.getColumnIndex("EXT_2"));
		message.setLocalThumbnail(localThubnail);
		String locaOriginal = cursor.getString(cursor.getColumnIndex("EXT_3"));
		message.setLocalOriginal(locaOriginal);
		String resolution = cursor.getString(cursor.getColumnIndex("EXT_5"));
		message.setResolution(resolution);
		String emoji_uuid = cursor.getString(cursor.getColumnIndex("emoji_uuid"));
		message.setEmojiUuid(emoji_uuid);
		String isGroupMessageAllRead = cursor.getString(cursor.getColumnIndex("EXT_4"));
		// An empty or null EXT_4 counts as all read. Otherwise Boolean.parseBoolean applies, so
		// "TRUE" gives true and "yes" gives false.
		if(!TextUtils.isEmpty(isGroupMessageAllRead)){
			message.setGroupMessageAllRead(Boolean.parseBoolean(isGroupMessageAllRead));
		}else{
			message.setGroupMessageAllRead(true);
		}
		message.setCreated_time(cursor.getLong(cursor.getColumnIndex("created_time")));
		message.setAt_user_ids(cursor.getString(cursor.getColumnIndex("at_user_ids")));
		message.setMessage_info(cursor.getString(cursor.getColumnIndex("message_info")));
		message.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
		String contentHeight = cursor.getString(cursor.getColumnIndex("EXT_6"));
		message.setContentHeight(contentHeight);
		String someoneAtMe = cursor.getString(cursor.getColumnIndex("someone_at_me"));
		// A missing value gives false. Otherwise parseBoolean is used, which ignores case.
		if(!TextUtils.isEmpty(someoneAtMe))
			message.setSomeoneAtMe(Boolean.parseBoolean(someoneAtMe));
		else
			message.setSomeoneAtMe(false);
		message.setOriginal_file_id(cursor.getInt(cursor.getColumnIndex("original_file_id")));
		message.setGraphMessageJson(cursor.getString(cursor.getColumnIndex("message_graph_json")));
		message.setReplyToMsgJson(cursor.getString(cursor.getColumnIndex("reply_to_msg_json")));
		message.setReplyToMsgId(cursor.getInt(cursor.getColumnIndex("reply_to_msg_id")));
		message.setLocalSortId(cursor.getString(cursor.getColumnIndex("local_sort_id")));
	}
	
}
