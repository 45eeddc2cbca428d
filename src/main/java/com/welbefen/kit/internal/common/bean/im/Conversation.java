/*
 * Holds one chat conversation as a flat record of mostly string fields: comma-separated id lists,
 * "true"/"false" flags and raw JSON blobs, copied in by setters. Derived values are built from
 * those strings on demand. The convert* methods parse JSON into ChatScenesConfig, DeptGroupChat
 * and ConversationGraph objects, and must run after the matching JSON setter before the object
 * getters return anything. getUser_ids and getVipIds re-split their source strings on every call.
 * Permission checks compare current_user_id with creator_id and the admin and muted id lists.
 * compareTo orders conversations by category, display order and pinning, then by update_at parsed
 * as a long.
 */
package com.welbefen.kit.internal.common.bean.im;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.im.bean.ChatScenesConfig;
import com.welbefen.kit.internal.im.bean.DeptGroupChat;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.CacheManager;
import unnamed.PersonCacheManager;

public class Conversation implements Serializable, Cloneable, Comparable<Conversation> {

    public static final String CONVERSATION_TYPE_CUSTOM = "custom_conversation";
    public static final String CONVERSATION_TYPE_CATALOG = "catalog_conversation";
    public static final String CONVERSATION_TYPE_NORMAL = "conversation";

    /**
     * The state constants are bit flags: CHAT is 1, CONTACT is 2, and CHAT_AND_CONTACT is 1 | 2 =
     * 3, so a value holding both bits matches either flag under a bitwise AND.
     */
    public static final int CONVERSATION_STATE_CHAT = 0x000000001;

    public static final int CONVERSATION_STATE_CONTACT = 0x000000002;
    public static final int CONVERSATION_STATE_CHAT_AND_CONTACT = CONVERSATION_STATE_CHAT | CONVERSATION_STATE_CONTACT;

    //draft
    public static final String DRAFT_INPUT_TEXT = "c_draft_input_text";
    public static final String DRAFT_REPLY_TEXT = "c_draft_reply_text";
    /**
     * Kept fixed so that Java serialization can still read stored instances as long as the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = 7278457612720439408L;
    private String category_id;
    private int creator_id;
    private ConversationGraph graphInfo;
    private String graph_id;
    private String graph_json;
    /**
     * id, conversation_id and ocu_id all start at -999. equals and hashCode use conversation_id,
     * so two unset instances compare equal when their current_user_id also matches;
     * isOCUConversation treats -999 as not OCU because it tests ocu_id > 0.
     */
    private int id = -999;
    private String last_msg_article_title;
    private String last_msg_att_catalog;
    private int last_msg_att_id;
    private String last_msg_att_title;
    private int last_msg_id;
    private String last_msg_system;
    private String last_msg_type;
    private int last_read_message_id;
    private int last_msg_sender_id;
    private int last_msg_seq;
    private int last_msg_row_id;
    private String last_msg_row_local_sort_id;
    private int conversation_id = -999;
    private String conversation_name;
    private String conversation_openid;
    private String name;
    private int ocu_id = -999;
    private String avatar_url;
    private String api_url;
    private int current_user_id;
    private String dept_guest_user_ids;
    private int feed_id;
    private String invite_confirm;
    private int unread_messages_count;
    private String update_at;
    private String web_url;
    private String last_msg_text;
    /**
     * Flags such as draft, notify, fixed and delete_type are stored as strings and read with
     * Boolean.parseBoolean. Only a case-insensitive "true" counts as set, so the default "true"
     * makes isNotify true until notify is overwritten.
     */
    private String draft = "false";
    private int msg_count;
    private String type;
    private String multi_user;
    /**
     * Comma-separated member ids. getUser_ids, convertInterlocutor_user_name and
     * isCurrentUserInGroupChat all split this string; setUser_ids rewrites it from an array.
     */
    private String interlocutor_user_ids;
    /**
     * setAdmin_user_ids strips creator_id from this list, so hasAdminAuthority checks the creator
     * separately before scanning it.
     */
    private String admin_user_ids;
    private String custom_key;
    private String mStrConversationAnnounce;
    private int mConversationAnnounceId;
    private String mStrConversationUpdatedAt;
    private String noticeJson;
    private boolean needDelete = false;
    private boolean noticeUnRead;
    private int last_msg_state = 0;
    private String notify = "true";
    private int version;
    private String is_secret_chat;
    /**
     * Cache of the split member ids. getUser_ids overwrites it whenever interlocutor_user_ids is
     * non-empty, and returns it unchanged otherwise.
     */
    private String[] user_ids = new String[0];
    /**
     * A non-empty top_at marks the conversation as pinned, both in isTop and in compareTo; its
     * content is never parsed.
     */
    private String top_at;
    private String fixed = "false";
    private String delete_type = "false";
    private boolean forbid_exit;
    private boolean allow_exist;
    private ChatScenesConfig conv_scene_config;
    private String conv_scene_configJSON;
    private DeptGroupChat conv_department;
    private String conv_departmentJSON;
    private boolean is_dept_conv;
    private String message_order = "asc";
    private String interlocutor_user_name;
    /**
     * Comma-separated VIP ids that addVip appends to. mVipIds only mirrors the last result of
     * getVipIds and is rebuilt on each call.
     */
    private String vip_ids;
    private String[] mVipIds = new String[0];
    private int display_order;
    private int state;
    private Boolean onlyPreview;

    // 群昵称功能
    private String only_admin_change_name;

    // 当出现@提醒的时候添加
    private boolean isSomeoneAtMe = false;

    private boolean searchResult;
    /**
     * 草稿内容，可能是包含输入草稿和回复草稿的JSON
     */
    private String draftText;
    /**
     * 被禁言的用户id，逗号分隔
     */
    private String prohibitedUserIds;
    /**
     * 禁言状态
     */
    private boolean prohibited;
    private String searchHitName;
    private String ornament_url;

    private boolean isUnreadVipMsg = false;

    /**
     * Returns an empty array for null or "" rather than splitting, because "".split(",") would
     * yield one empty element. String.split drops trailing empty strings, so "3,7," from
     * convertIdsToString becomes ["3","7"].
     */
    private String[] convertIdsToArray(String ids) {
        if (ids != null) {
            if (!"".equals(ids)) {
                return ids.split(",");
            }
        }
        return new String[0];
    }

    /**
     * Appends a comma after every id, so ["3","7"] becomes "3,7," and an empty array becomes "". A
     * null array makes Arrays.asList throw NullPointerException.
     */
    private String convertIdsToString(String[] ids) {
        List<String> tmpList = Arrays.asList(ids);
        StringBuilder tmpStringBuilder = new StringBuilder();
        for (String id : tmpList) {
            tmpStringBuilder.append(id);
            tmpStringBuilder.append(",");
        }
        return tmpStringBuilder.toString();
    }

    /**
     * Appends without a duplicate check: calling addVip("5") twice gives "5,5". checkVip still
     * works because it only tests membership.
     */
    public void addVip(String uid) {
        if (vip_ids == null || "".equals(vip_ids)) {
            vip_ids = uid;
        } else {
            vip_ids = vip_ids + "," + uid;
        }
    }

    /**
     * Matches whole ids only. "12" is not found in "1,123" because contains compares the split
     * elements, not substrings.
     */
    public boolean checkVip(String uid) {
        if (vip_ids == null || "".equals(vip_ids)) {
            return false;
        } else {
            return Arrays.asList(vip_ids.split(",")).contains(uid);
        }
    }

    /**
     * Object.clone copies fields shallowly, so the clone shares user_ids, mVipIds, graphInfo and
     * the other parsed objects with the original. Null is returned only when super.clone throws,
     * which the Cloneable declaration prevents.
     */
    @Override
    public Object clone() {
        Conversation conversation = null;
        try {
            conversation = (Conversation) super.clone();
        } catch (CloneNotSupportedException e) {
            MXLog.e("mx_app_warning", e);
        }
        return conversation;
    }

    /**
     * An empty JSON string leaves the previously parsed conv_scene_config in place instead of
     * clearing it; convertDeptGroupChat behaves the same way.
     */
    public void convertChatSceneConfig() {
        if (!TextUtils.isEmpty(conv_scene_configJSON)) {
            conv_scene_config = JSON.parseObject(conv_scene_configJSON, ChatScenesConfig.class);
        }
    }

    public void convertDeptGroupChat() {
        if (!TextUtils.isEmpty(conv_departmentJSON)) {
            conv_department = JSON.parseObject(conv_departmentJSON, DeptGroupChat.class);
        }
    }

    /**
     * Maps the graph JSON fields one by one; note that thumbnail_url goes into image. A missing
     * "id" becomes 0 through getIntValue. Malformed JSON throws out of this method, since nothing
     * here catches it.
     */
    public void convertGraphInfo() {
        if ((this.graph_json != null) && (!"".equals(this.graph_json))) {
            JSONObject jsObj = JSON.parseObject(this.graph_json);
            this.graphInfo = new ConversationGraph();
            this.graphInfo.setId(jsObj.getIntValue("id"));
            this.graphInfo.setTitle(jsObj.getString("title"));
            this.graphInfo.setDescription(jsObj.getString("description"));
            this.graphInfo.setApp_url(jsObj.getString("app_url"));
            this.graphInfo.setImage(jsObj.getString("thumbnail_url"));
            this.graphInfo.setUrl(jsObj.getString("url"));
            this.graphInfo.setType(jsObj.getString("type"));
        }
    }

    /**
     * Shows at most 10 member names.
     */
    public String convertInterlocutor_user_name(Context pContext) {
        return convertInterlocutor_user_name(pContext, 10);
    }

    /**
     * Walks the first min(id count, pDisplayCount) ids, skips blanks and the current user in
     * one-to-one chats, looks each id up in the person cache, and joins the found names (role_code
     * other than 5) with "、". The result is stored in interlocutor_user_name. A null or empty id
     * list returns the previously stored name unchanged, and a pDisplayCount of 0 or less stores
     * "".
     */
    public String convertInterlocutor_user_name(Context pContext, int pDisplayCount) {
        StringBuilder nameStringBuilder = new StringBuilder();
        if (null != interlocutor_user_ids && !"".equals(interlocutor_user_ids)) {
            String[] tmpIds = interlocutor_user_ids.split(",");
            int len = tmpIds.length <= pDisplayCount ? tmpIds.length : pDisplayCount;

            for (int i = 0; i < len; i++) {
                if (tmpIds[i] == null || "".equals(tmpIds[i])) {
                    continue;
                }
                // Looked up again on every iteration from the global cache, so a user switch
                // during the loop would be seen partway through.
                int currentUserId = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();

                // 当前类型不为多人会话
                // 当前列表中存在自己
                // 该成员id与当前用户id相等
                // 则不显示这个成员
                if (!isMultiUser() && ListLogFormatter.containsId(tmpIds, currentUserId) && !Boolean.valueOf(multi_user) && TextUtils.equals(String.valueOf(currentUserId), tmpIds[i])) {
                    continue;
                }
                CachePerson p = PersonCacheManager.getInstance().getCachePerson(pContext, tmpIds[i]);
                if (null != p && p.getRole_code() != 5) {
                    // A separator goes before every appended name except the one at index 0. If
                    // index 0 was skipped, the result starts with "、". Example: ids "9,4,6" with
                    // current user 9 in a one-to-one chat give "、A、B", which the check below trims
                    // to "A、B".
                    if (i != 0) {
                        nameStringBuilder.append("、");
                    }
                    nameStringBuilder.append(p.getName());
                }
            }
            String result = nameStringBuilder.toString();
            if (result.startsWith("、")) {
                result = result.substring(1);
            } else if (result.endsWith("、")) {
                result = result.substring(0, result.length() - 1);
            }
            this.interlocutor_user_name = result;
        }

        return this.interlocutor_user_name;
    }

    /**
     * True when at least one of the two drafts is non-empty. compareTo passes this conversation's
     * raw draftText and the other's extracted input draft.
     */
    public boolean draftTextNotEmpty(String pDoc, String pInput) {
        return !TextUtils.isEmpty(pDoc) || !TextUtils.isEmpty(pInput);
    }

    @Override
    public boolean equals(Object object) {
        // Identity is the pair of conversation_id and current_user_id, so the same conversation
        // seen by two logged-in identities gives two unequal objects.
        return object instanceof Conversation && this.conversation_id == ((Conversation) object).getConversation_id() && this.current_user_id == ((Conversation) object).getCurrent_user_id();
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares. Example: conversation 100 for user 7
        // hashes to 31 * 100 + 7 = 3107.
        return 31 * conversation_id + current_user_id;
    }

    public String getAdmin_user_ids() {
        return admin_user_ids;
    }

    public String getApi_url() {
        return api_url;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    /**
     * Returns draftText raw, which may be the JSON holding both drafts; getDraftText returns only
     * the input part.
     */
    public String getCacheDraftText() {
        return draftText;
    }

    public String getCategory_id() {
        return category_id;
    }

    public DeptGroupChat getConv_department() {
        return conv_department;
    }

    public String getConv_departmentJSON() {
        return conv_departmentJSON;
    }

    public ChatScenesConfig getConv_scene_config() {
        return conv_scene_config;
    }

    public String getConv_scene_configJSON() {
        return conv_scene_configJSON;
    }

    public int getConversation_id() {
        return conversation_id;
    }

    public String getConversation_name() {
        return conversation_name;
    }

    public String getConversation_openid() {
        return conversation_openid;
    }

    public int getCreator_id() {
        return creator_id;
    }

    public int getCurrent_user_id() {
        return this.current_user_id;
    }

    public String getCustom_key() {
        return custom_key;
    }

    public String getDelete_type() {
        return this.delete_type;
    }

    public String getDept_guest_user_ids() {
        return this.dept_guest_user_ids;
    }

    public int getDisplay_order() {
        return display_order;
    }

    public String getDraft() {
        return this.draft;
    }

    public String getDraftText() {
        // Null or empty is returned as is, so callers may get null here, unlike getReplyDraftText.
        if (TextUtils.isEmpty(draftText)) {
            return draftText;
        }
        // Text without the input key is treated as a plain-text draft and returned whole. If plain
        // text merely contains the key, parsing fails and the raw text still comes back from the
        // catch path.
        if (!draftText.contains(DRAFT_INPUT_TEXT)) {
            return draftText;
        }
        try {
            // Example: {"c_draft_input_text":"hi","c_draft_reply_text":"r"} returns "hi". Invalid
            // JSON, or JSON without the key, falls through and returns the raw draftText.
            JSONObject jsonObject = JSON.parseObject(draftText);
            if (jsonObject != null && jsonObject.containsKey(DRAFT_INPUT_TEXT)) {
                String docJson = jsonObject.getString(DRAFT_INPUT_TEXT);
                return docJson;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return draftText;

    }

    public int getFeed_id() {
        return feed_id;
    }

    public String getFixed() {
        return this.fixed;
    }

    public ConversationGraph getGraphInfo() {
        return graphInfo;
    }

    public String getGraph_id() {
        return graph_id;
    }

    public String getGraph_json() {
        return graph_json;
    }

    public int getId() {
        return id;
    }

    public String getInterlocutor_user_ids() {
        return interlocutor_user_ids;
    }

    public String getInterlocutor_user_name() {
        return interlocutor_user_name;
    }

    public String getInvite_confirm() {
        return invite_confirm;
    }

    public String getIs_secret_chat() {
        return is_secret_chat;
    }

    public String getLast_msg_article_title() {
        return last_msg_article_title;
    }

    public String getLast_msg_att_catalog() {
        return last_msg_att_catalog;
    }

    public int getLast_msg_att_id() {
        return last_msg_att_id;
    }

    public String getLast_msg_att_title() {
        return last_msg_att_title;
    }

    public int getLast_msg_id() {
        return last_msg_id;
    }

    public int getLast_msg_row_id() {
        return last_msg_row_id;
    }

    public String getLast_msg_row_local_sort_id() {
        return last_msg_row_local_sort_id;
    }

    public int getLast_msg_sender_id() {
        return last_msg_sender_id;
    }

    public int getLast_msg_seq() {
        return last_msg_seq;
    }

    public int getLast_msg_state() {
        return last_msg_state;
    }

    public String getLast_msg_system() {
        return last_msg_system;
    }

    public String getLast_msg_text() {
        return last_msg_text;
    }

    public String getLast_msg_type() {
        return last_msg_type;
    }

    public int getLast_read_message_id() {
        return last_read_message_id;
    }

    public String getMessage_order() {
        return message_order;
    }

    public int getMsg_count() {
        return msg_count;
    }

    public String getMulti_user() {
        return multi_user;
    }

    /**
     * @see #getConversation_name()
     */
    public String getName() {
        // Reads conversation_name, not the name field; setName writes both, so they agree when set
        // through it.
        return conversation_name;
    }

    public String getNoticeJson() {
        return noticeJson;
    }

    public String getNotify() {
        return notify;
    }

    public int getOcu_id() {
        return ocu_id;
    }

    public String getOnly_admin_change_name() {
        return only_admin_change_name;
    }

    public String getOrnament_url() {
        return ornament_url;
    }

    public String getProhibitedUserIds() {
        return prohibitedUserIds;
    }

    /**
     * Unlike getDraftText, every fallback here returns "" rather than the raw draftText, so
     * plain-text drafts are never mistaken for reply drafts.
     */
    public String getReplyDraftText() {
        if (TextUtils.isEmpty(draftText)) {
            return "";
        }
        if (!draftText.contains(DRAFT_REPLY_TEXT)) {
            return "";
        }
        try {
            JSONObject jsonObject = JSON.parseObject(draftText);
            if (jsonObject != null && jsonObject.containsKey(DRAFT_REPLY_TEXT)) {
                String docJson = jsonObject.getString(DRAFT_REPLY_TEXT);
                return docJson;
            }
        } catch (Exception e) {

        }
        return "";
    }

    public String getSearchHitName() {
        return searchHitName;
    }

    public int getState() {
        return state;
    }

    public String getTop_at() {
        return top_at;
    }

    public String getType() {
        return type;
    }

    public int getUnread_messages_count() {
        return unread_messages_count;
    }

    public String getUpdate_at() {
        return update_at;
    }

    public String[] getUser_ids() {
        // Re-splits interlocutor_user_ids on each call and overwrites the cached user_ids. When
        // the id string is empty, it returns whatever setUser_ids or the initial empty array left
        // there.
        if (!TextUtils.isEmpty(interlocutor_user_ids)) {
            user_ids = interlocutor_user_ids.split(",");
        }
        return user_ids;
    }

    public int getVersion() {
        return version;
    }

    public List<String> getVipIDList() {
        // Copies into an ArrayList because Arrays.asList is fixed-size; callers can add or remove
        // entries without touching vip_ids.
        return new ArrayList<String>(Arrays.asList(getVipIds()));
    }

    public String[] getVipIds() {
        mVipIds = convertIdsToArray(vip_ids);
        return mVipIds;
    }

    public String getVip_ids() {
        return vip_ids;
    }

    public String getWeb_url() {
        return web_url;
    }

    public int getmConversationAnnounceId() {
        return mConversationAnnounceId;
    }

    public String getmStrConversationAnnounce() {
        return mStrConversationAnnounce;
    }

    public String getmStrConversationUpdatedAt() {
        return mStrConversationUpdatedAt;
    }

    /**
     * The creator is always an admin. Otherwise each non-empty admin entry is parsed with
     * Integer.parseInt, so a non-numeric entry throws NumberFormatException. Example: admins
     * "4,,8" with current user 8 gives true, and the empty entry is skipped.
     */
    public synchronized boolean hasAdminAuthority() {
        if (creator_id == current_user_id) {
            return true;
        } else {
            if (TextUtils.isEmpty(admin_user_ids)) {
                return false;
            }
            String[] sp = admin_user_ids.split(",");
            for (String s : sp) {
                if (!TextUtils.isEmpty(s)) {
                    if (Integer.parseInt(s) == current_user_id) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Same rule as hasAdminAuthority, but checks an arbitrary person id instead of
     * current_user_id.
     */
    public synchronized boolean hasAdminAuthorityPersonal(int pPersonId) {
        if (creator_id == pPersonId) {
            return true;
        } else {
            if (TextUtils.isEmpty(admin_user_ids)) {
                return false;
            }
            String[] sp = admin_user_ids.split(",");
            for (String s : sp) {
                if (!TextUtils.isEmpty(s)) {
                    if (Integer.parseInt(s) == pPersonId) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * 当前用户是否在群聊中
     *
     * @return
     */
    public boolean isCurrentUserInGroupChat() {
        // Calling getUser_ids also refreshes the cached user_ids array as a side effect. Matching
        // compares exact strings, so an entry with surrounding spaces would not match.
        String[] uids = this.getUser_ids();
        boolean inChat = false;
        if (uids != null && uids.length > 0) {
            for (String uid : uids) {
                if (String.valueOf(this.current_user_id).equals(uid)) {
                    inChat = true;
                    break;
                }
            }
        }
        return inChat;
    }

    public boolean isDeleteType() {
        // A null delete_type reads as false; otherwise only a case-insensitive "true" counts.
        if (this.delete_type == null) {
            return false;
        } else {
            return Boolean.parseBoolean(delete_type);
        }
    }

    public boolean isDraft() {
        return Boolean.parseBoolean(this.draft);
    }

    public boolean isFixed() {
        return Boolean.parseBoolean(fixed);
    }

    public boolean isForbid_exit() {
        return forbid_exit;
    }

    public boolean isInvite() {
        return Boolean.parseBoolean(this.invite_confirm);
    }

    public boolean isIs_dept_conv() {
        return is_dept_conv;
    }

    public synchronized boolean isMineProhibited() {
        // The order of checks matters. Admins are never muted, even under the mute-all flag,
        // because this check runs first. The nested synchronized call uses the same monitor, and
        // Java locks are reentrant.
        if (hasAdminAuthority()) {
            // 判断是否是管理员用户
            return false;
        }
        if (prohibited) {
            // 是否是全体禁言
            return true;
        }

        if (TextUtils.isEmpty(prohibitedUserIds)) {
            return false;
        }
        // Each non-empty entry is parsed with Integer.parseInt, so a non-numeric id throws instead
        // of returning false.
        String[] sp = prohibitedUserIds.split(",");
        for (String s : sp) {
            if (!TextUtils.isEmpty(s)) {
                if (Integer.parseInt(s) == current_user_id) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isMultiUser() {
        return Boolean.parseBoolean(this.multi_user);
    }

    public boolean isNeedDelete() {
        return needDelete;
    }

    public boolean isNoticeUnRead() {
        return noticeUnRead;
    }

    public boolean isNotify() {
        return Boolean.parseBoolean(this.notify);
    }

    public boolean isOCUConversation() {
        return (this.ocu_id > 0);
    }

    public boolean isOnlyAdminChangeName() {
        return Boolean.parseBoolean(only_admin_change_name);
    }

    public boolean isProhibited() {
        return prohibited;
    }

    public boolean isSearchResult() {
        return searchResult;
    }

    public boolean isSecretChat() {
        return Boolean.parseBoolean(this.is_secret_chat);
    }

    public boolean isSomeoneAtMe() {
        return isSomeoneAtMe;
    }

    /**
     * Same rule as compareTo's TextUtils.isEmpty(top_at): null and "" mean not pinned, and any
     * other text means pinned.
     */
    public boolean isTop() {
        if (top_at == null) {
            return false;
        } else {
            return !"".equals(top_at);
        }
    }

    public boolean isUnreadVipMsg() {
        return isUnreadVipMsg;
    }

    public void setAdmin_user_ids(String admin_user_ids) {
        // Rebuilds the list without creator_id while keeping empty entries. Example: creator 5 and
        // input "5,7,9" store "7,9". Because the filter reads creator_id, setCreator_id must run
        // before this setter, or the creator stays in the list.
        if (!TextUtils.isEmpty(admin_user_ids)) {
            List<String> sp = Arrays.asList(admin_user_ids.split(","));
            StringBuilder idsStringBuilder = new StringBuilder();
            for (String s : sp) {
                if (TextUtils.isEmpty(s) || !s.equals(String.valueOf(creator_id))) {
                    if (idsStringBuilder.length() > 0) {
                        idsStringBuilder.append(",");
                    }
                    idsStringBuilder.append(s);
                }
            }
            this.admin_user_ids = idsStringBuilder.toString();
        } else {
            this.admin_user_ids = admin_user_ids;
        }
    }

    public void setApi_url(String api_url) {
        this.api_url = api_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    /**
     * Stores the ids with a trailing comma, such as "3,7,"; getVipIds and checkVip split it back
     * to ["3","7"].
     */
    public void setClose_friends(String[] pClose_friends) {
        this.vip_ids = convertIdsToString(pClose_friends);
    }

    public void setConv_departmentJSON(String conv_departmentJSON) {
        this.conv_departmentJSON = conv_departmentJSON;
    }

    public void setConv_scene_config(ChatScenesConfig conv_scene_config) {
        this.conv_scene_config = conv_scene_config;
    }

    public void setConv_scene_configJSON(String conv_scene_configJSON) {
        this.conv_scene_configJSON = conv_scene_configJSON;
    }

    public void setConversation_id(int conversation_id) {
        this.conversation_id = conversation_id;
    }

    public void setConversation_name(String conversation_name) {
        this.conversation_name = conversation_name;
    }

    public void setConversation_openid(String conversation_openid) {
        this.conversation_openid = conversation_openid;
    }

    public void setCreator_id(int creator_id) {
        this.creator_id = creator_id;
    }

    public void setCurrent_user_id(int current_user_id) {
        this.current_user_id = current_user_id;
    }

    public void setCustom_key(String custom_key) {
        this.custom_key = custom_key;

    }

    public void setDelete_type(String pDeleteType) {
        this.delete_type = pDeleteType;
    }

    public void setDept_guest_user_ids(String dept_guest_user_ids) {
        this.dept_guest_user_ids = dept_guest_user_ids;
    }

    public void setDisplay_order(int display_order) {
        this.display_order = display_order;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public void setDraftText(String pDoc) {
        this.draftText = pDoc;
    }

    public void setFeed_id(int feed_id) {
        this.feed_id = feed_id;
    }

    public void setFixed(String pFixed) {
        this.fixed = pFixed;
    }

    public void setForbid_exit(boolean pForbid_exit) {
        this.forbid_exit = pForbid_exit;
    }

    public void setGraphInfo(ConversationGraph graphInfo) {
        this.graphInfo = graphInfo;
    }

    public void setGraph_id(String graph_id) {
        this.graph_id = graph_id;
    }

    public void setGraph_json(String graph_json) {
        this.graph_json = graph_json;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInterlocutor_user_ids(String interlocutor_user_ids) {
        this.interlocutor_user_ids = interlocutor_user_ids;
    }

    public void setInterlocutor_user_name(String interlocutor_user_name) {
        this.interlocutor_user_name = interlocutor_user_name;
    }

    public void setInvite_confirm(String invite_confirm) {
        this.invite_confirm = invite_confirm;
    }

    public void setIs_dept_conv(boolean is_dept_conv) {
        this.is_dept_conv = is_dept_conv;
    }

    public void setIs_secret_chat(String is_secret_chat) {
        this.is_secret_chat = is_secret_chat;
    }

    public void setLast_msg_article_title(String last_msg_article_title) {
        this.last_msg_article_title = last_msg_article_title;
    }

    public void setLast_msg_att_catalog(String last_msg_att_catalog) {
        this.last_msg_att_catalog = last_msg_att_catalog;
    }

    public void setLast_msg_att_id(int last_msg_att_id) {
        this.last_msg_att_id = last_msg_att_id;
    }

    public void setLast_msg_att_title(String last_msg_att_title) {
        this.last_msg_att_title = last_msg_att_title;
    }

    public void setLast_msg_id(int last_msg_id) {
        this.last_msg_id = last_msg_id;
    }

    public void setLast_msg_row_id(int pLast_msg_row_id) {
        this.last_msg_row_id = pLast_msg_row_id;
    }

    public void setLast_msg_row_local_sort_id(String pLast_msg_row_local_sort_id) {
        this.last_msg_row_local_sort_id = pLast_msg_row_local_sort_id;
    }

    public void setLast_msg_sender_id(int last_msg_sender_id) {
        this.last_msg_sender_id = last_msg_sender_id;
    }

    public void setLast_msg_seq(int pLast_msg_seq) {
        this.last_msg_seq = pLast_msg_seq;
    }

    public void setLast_msg_state(int pLast_msg_state) {
        this.last_msg_state = pLast_msg_state;
    }

    public void setLast_msg_system(String last_msg_system) {
        this.last_msg_system = last_msg_system;
    }

    public void setLast_msg_text(String last_msg_text) {
        this.last_msg_text = last_msg_text;
    }

    public void setLast_msg_type(String last_msg_type) {
        this.last_msg_type = last_msg_type;
    }

    public void setLast_read_message_id(int last_read_message_id) {
        this.last_read_message_id = last_read_message_id;
    }

    public void setMessage_order(String pMessage_order) {
        this.message_order = pMessage_order;
    }

    public void setMsg_count(int msg_count) {
        this.msg_count = msg_count;
    }

    public void setMulti_user(String multi_user) {
        this.multi_user = multi_user;
    }

    /**
     * Writes both name and conversation_name, which keeps getName and getConversation_name in
     * step.
     */
    public void setName(String name) {
        this.name = name;
        this.conversation_name = name;
    }

    public void setNeedDelete(boolean pNeedDelete) {
        needDelete = pNeedDelete;
    }

    public void setNoticeJson(String pNoticeJson) {
        noticeJson = pNoticeJson;
    }

    public void setNoticeUnRead(boolean pNoticeUnRead) {
        noticeUnRead = pNoticeUnRead;
    }

    public void setNotify(String notify) {
        this.notify = notify;
    }

    public void setOcu_id(int ocu_id) {
        this.ocu_id = ocu_id;
    }

    public void setOnly_admin_change_name(String pOnly_admin_change_name) {
        this.only_admin_change_name = pOnly_admin_change_name;
    }

    public void setOrnament_url(String pOrnament_url) {
        this.ornament_url = pOrnament_url;
    }

    public void setProhibited(boolean pProhibited) {
        this.prohibited = pProhibited;
    }

    public void setProhibitedUserIds(String prohibitedUserIds) {
        this.prohibitedUserIds = prohibitedUserIds;
    }

    public void setSearchHitName(String pName) {
        this.searchHitName = pName;
    }

    public void setSearchResult(boolean searchResult) {
        this.searchResult = searchResult;
    }

    public void setSomeoneAtMe(boolean pIsSomeoneAtMe) {
        this.isSomeoneAtMe = pIsSomeoneAtMe;
    }

    public void setState(int pState) {
        this.state = pState;
    }

    public void setTop_at(String top_at) {
        this.top_at = top_at;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnreadVipMsg(boolean pIsUnreadVipMsg) {
        this.isUnreadVipMsg = pIsUnreadVipMsg;
    }

    public void setUnread_messages_count(int unread_messages_count) {
        this.unread_messages_count = unread_messages_count;
    }

    public void setUpdate_at(String update_at) {
        this.update_at = update_at;
    }

    public void setUser_ids(String[] pUser_ids) {
        // Keeps the array as is and also rewrites interlocutor_user_ids with a trailing comma. The
        // next getUser_ids call re-splits that string and replaces this array with a new one
        // holding the same ids.
        this.user_ids = pUser_ids;
        this.interlocutor_user_ids = convertIdsToString(pUser_ids);
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setVip_ids(String vip_ids) {
        this.vip_ids = vip_ids;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }

    public void setmConversationAnnounceId(int mConversationAnnounceId) {
        this.mConversationAnnounceId = mConversationAnnounceId;
    }

    public void setmStrConversationAnnounce(String mStrConversationAnnounce) {
        this.mStrConversationAnnounce = mStrConversationAnnounce;
    }

    public void setmStrConversationUpdatedAt(String mStrConversationUpdatedAt) {
        this.mStrConversationUpdatedAt = mStrConversationUpdatedAt;
    }

    /**
     * Copies the message's identity, sender, type and attachment details into the last_msg fields.
     * update_at takes the message's created_at, which moves this conversation in compareTo's
     * ordering. last_msg_text and the unread count are not touched here.
     */
    public void updateLastMessage(ConversationMessage cm) {
        setLast_msg_id(cm.getMessage_id());
        setLast_msg_system(cm.getSystem());
        setLast_msg_sender_id(cm.getSender_id());
        setLast_msg_type(cm.getType());
        setLast_msg_att_id(cm.getFile_id());
        setLast_msg_att_catalog(cm.getMessage_type());
        setLast_msg_att_title(cm.getName());
        setUpdate_at(cm.getCreated_at());
        setLast_msg_row_id(cm.getId());
        setLast_msg_row_local_sort_id(cm.getLocalSortId());
        setLast_msg_seq(cm.getSeq());
    }

    @Override
    public int compareTo(Conversation another) {

        // A null argument compares as equal rather than throwing.
        if (another == null) {
            return 0;
        }

        try {
            // 不属于目录且display_order大于0的会话排在目录会话前面
            if (TextUtils.isEmpty(this.getCategory_id()) && !TextUtils.isEmpty(another.getCategory_id()) && this.display_order > 0) {
                return -1;
            }
            if (!TextUtils.isEmpty(this.getCategory_id()) && TextUtils.isEmpty(another.getCategory_id()) && another.getDisplay_order() > 0) {
                return 1;
            }
            // 先将置顶会话提前
            if (TextUtils.isEmpty(this.getCategory_id()) && !TextUtils.isEmpty(another.getCategory_id()) && !TextUtils.isEmpty(this.top_at)) {
                return -1;
            }
            if (!TextUtils.isEmpty(this.getCategory_id()) && TextUtils.isEmpty(another.getCategory_id()) && !TextUtils.isEmpty(another.getTop_at())) {
                return 1;
            }
            // 都不属于目录时按display_order排序
            if (TextUtils.isEmpty(this.getCategory_id()) && TextUtils.isEmpty(another.getCategory_id()) && this.display_order > another.getDisplay_order()) {
                return -1;
            }
            if (TextUtils.isEmpty(category_id) && TextUtils.isEmpty(another.getCategory_id()) && display_order < another.getDisplay_order()) {
                return 1;
            }
            if (TextUtils.isEmpty(this.getCategory_id()) && TextUtils.isEmpty(another.getCategory_id()) && !TextUtils.isEmpty(this.top_at) && TextUtils.isEmpty(another.getTop_at())) {
                return -1;
            }
            if (TextUtils.isEmpty(this.getCategory_id()) && TextUtils.isEmpty(another.getCategory_id()) && TextUtils.isEmpty(this.top_at) && !TextUtils.isEmpty(another.getTop_at())) {
                return 1;
            }

            // If either update_at is empty, the pair counts as equal, so no later time-based rule
            // applies to it.
            if (TextUtils.isEmpty(this.update_at)) {
                return 0;
            }

            if (TextUtils.isEmpty(another.getUpdate_at())) {
                return 0;
            }

            // If either conversation has a non-zero last_msg_state, or either has a draft (next
            // block), the newer update_at comes first, ahead of the secret-chat rules below.
            if (last_msg_state != 0 || another.getLast_msg_state() != 0) {
                if (Long.parseLong(this.update_at) > Long.parseLong(another.getUpdate_at())) {
                    return -1;
                } else if (Long.parseLong(this.update_at) < Long.parseLong(another.getUpdate_at())) {
                    return 1;
                } else if (Long.valueOf(this.update_at).equals(Long.valueOf(another.getUpdate_at()))) {
                    return 0;
                }
            }
            // 仅按草稿时间排序，不将有草稿的会话提前置顶
            if (this.draftTextNotEmpty(this.draftText, another.getDraftText())) {
                if (Long.parseLong(this.update_at) > Long.parseLong(another.getUpdate_at())) {
                    return -1;
                } else if (Long.parseLong(this.update_at) < Long.parseLong(another.getUpdate_at())) {
                    return 1;
                } else if (Long.valueOf(this.update_at).equals(Long.valueOf(another.getUpdate_at()))) {
                    return 0;
                }
            }

            // When both are secret chats, the pinned one comes first; otherwise the order falls
            // back to newer update_at first. This mostly affects conversations inside categories,
            // since pinning between uncategorized ones was already decided above.
            if (isSecretChat() && another.isSecretChat() && !TextUtils.isEmpty(this.top_at) && TextUtils.isEmpty(another.top_at)) {
                return -1;
            } else if (isSecretChat() && another.isSecretChat() && TextUtils.isEmpty(this.top_at) && !TextUtils.isEmpty(another.top_at)) {
                return 1;
            } else if (isSecretChat() && another.isSecretChat() && TextUtils.isEmpty(this.top_at) && TextUtils.isEmpty(another.top_at)) {
                if (Long.parseLong(this.update_at) > Long.parseLong(another.getUpdate_at())) {
                    return -1;
                } else if (Long.parseLong(this.update_at) < Long.parseLong(another.getUpdate_at())) {
                    return 1;
                } else {
                    return 0;
                }
            } else {
                if (Long.parseLong(this.update_at) > Long.parseLong(another.getUpdate_at())) {
                    return -1;
                } else if (Long.parseLong(this.update_at) < Long.parseLong(another.getUpdate_at())) {
                    return 1;
                } else if (Long.valueOf(this.update_at).equals(Long.valueOf(another.getUpdate_at()))) {
                    return 0;
                }
            }
        } catch (Exception e) {
            // Any exception, such as a non-numeric update_at making parseLong throw, is swallowed
            // and the pair compares as equal.
            e.printStackTrace();
        }
        return 0;
    }
}
