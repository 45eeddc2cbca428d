/*
 * Applies server-pushed "sync" messages to the local caches and database. handle accepts only
 * messages whose type is "sync" and passes their "data" object to dispatchSyncObject. That method
 * branches on the object's "object" field to update the account's identities, cached persons,
 * contacts, groups, conversations, chat-scene settings, read receipts, online status or
 * delay-message settings. It works through the CacheManager, ChatDatabase and helper singletons,
 * then sends broadcasts, mostly restricted by the app signature permission, so that screens
 * reload. Every branch needs a logged-in current user, and a meeting payload carried in the same
 * object is checked last by handleMeetingSync.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.helper.HttpLogHelper;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.PCOnlineStatus;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserGroupCategory;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.WBNetworkPO;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageReadInfo;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.common.util.ObjectAttributeUpdater;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.core.service.UserService;
import com.welbefen.kit.internal.im.bean.ChatSceneConfigTemplate;
import com.welbefen.kit.internal.im.bean.ChatScenesConfig;
import com.welbefen.kit.internal.im.bean.MXChatQuickApp;
import com.welbefen.kit.internal.im.util.ConversationImageUtil;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.ChatToolBarHelper;
import com.welbefen.kit.ui.chat.internal.ChatTplConfigHelper;
import com.welbefen.kit.ui.chat.internal.MXChatQuickAppHelper;
import com.welbefen.kit.ui.chat.internal.MessagePullUnReadService;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;
import com.welbefen.kit.utils.logutils.MXLog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Plugged in as the SyncMessageHandler for the "sync" message type. It keeps no instance state of
 * its own: all data lives in the shared singletons it calls, and the only fields are the static
 * method-name strings.
 */
public class SystemSyncMessageHandler implements SyncMessageHandler {

    /**
     * Value of an attribute entry's "method" field that marks items being added. It is compared in
     * the joined_groups and users branches and in containsAddMethod. Because the field is public
     * static and not final, reassigning it changes every one of those comparisons.
     */
    public static String ADD_METHOD = "add";

    /**
     * Method name that marks a removal. The user, joined_groups, users and ocu_ids branches
     * compare against it. In the user branch it also removes the person from multi-user
     * conversations, whatever the attribute is.
     */
    public static String DELETE_METHOD = "delete";

    /**
     * Method name for a changed value. The group branch applies only the entries that carry this
     * method.
     */
    public static String CHANGE_METHOD = "change";

    public static String MERGE_METHOD = "merge";

    /**
     * Returns false without calling finishCallback when the type is not "sync". Otherwise it
     * processes the message on the calling thread, calls onFinish and returns true. Network
     * requests started inside dispatchSyncObject may still be pending when onFinish runs.
     */
    @Override
    public boolean handle(Context context, com.alibaba.fastjson.JSONObject json, final MessageDispatcher.FinishCallback finishCallback) {
        MXLog.log("mxmessage", "[SystemSyncMessageHandler][handleMessage] SystemSyncMessageHandler");
        // A missing type gives null, and "sync".equals(null) is false, so such a message is
        // declined.
        final String type = json.getString("type");
        if (!getMessageType().equals(type)) {
            return false;
        }
        // When "data" is absent this is null: dispatchSyncObject then returns at once, yet
        // onFinish is still called and true is still returned.
        JSONObject syncInfo = json.getJSONObject("data");
        dispatchSyncObject(context, syncInfo);
        // Called after every synchronous step, including when the data was abandoned early, so the
        // caller is always released for a sync message.
        finishCallback.onFinish();
        return true;
    }

    @Override
    public String getMessageType() {
        return "sync";
    }

    /**
     * Can also be called directly with the inner data object. First come the null and login
     * checks, then one branch chosen by "object", then handleMeetingSync. Any early return inside
     * a branch skips handleMeetingSync as well, because the return leaves this method.
     */
    public void dispatchSyncObject(final Context context, JSONObject syncInfo) {

        if(syncInfo == null){
            //not valid syn data abandon.
            return;
        }

        // Read once and shared by the branches below, so every branch works on the same cached
        // account object and changes it in place before saving.
        final UserAccount account = CacheManager.getInstance().getCurrentUser();
        if (account == null) {
            //user maybe not login; abandon the sync data.
            return;
        }

        // Selects the branch. A null or unknown target matches nothing, so only handleMeetingSync
        // runs.
        String target = syncInfo.getString("object");

        // Used by the user branch and passed down to the conversation helpers so that they write
        // through the same database instance.
        ChatDatabase chatDatabase = ChatDatabase.getInstance(context);

        MXLog.log("mxmessage", "[SystemSyncMessageHandler] target is  {}", target);

        if ("conversation".equals(target)) {


            // The same call, with the same arguments, as the "message" branch further down: the
            // whole sync object goes to ConversationMessageHelper together with its target name.
            ConversationMessageHelper.getInstance().dispatchMessage(context, syncInfo, target, account, null, true);
        } else if ("user".equals(target)) {
            //user sync info
            String object_id = syncInfo.getString("object_id");
            // Looked up before any attribute is applied. If the person is not cached this is null,
            // and only the own-identity and contact-record paths can act.
            CachePerson person = PersonCacheManager.getInstance().getPerson(context, object_id);

            String network_id = syncInfo.getString("network_id");
            account.getCurrentIdentity().getId();
            // A change for a network the account does not belong to is dropped. The map's values
            // are identity ids stored as strings.
            if (!account.getNetworkIdentifyMap().containsKey(network_id))
                return;
            // The current user's identity id in the message's network. For example, a map entry
            // "12" -> "345" with network_id "12" gives 345.
            int identifyId = Integer.parseInt(account.getNetworkIdentifyMap().get(network_id));
            // Each entry holds a method, an attribute name and a "value" JSON array whose first
            // element carries the scalar value.
            JSONArray attrs = syncInfo.getJSONArray("attrs");
            // 1 user info
            if (attrs.size() > 0) {
                // 加载identity信息
                UserIdentity currentUserIdentity = null;
                // Looks for one of the account's own identities whose id equals object_id. A hit
                // means the synced user is the logged-in user. If several match, the last one seen
                // wins.
                for (Iterator<Map.Entry<String, UserIdentity>> it = account.getIdentityMap().entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<String, UserIdentity> entry = it.next();
                    UserIdentity identity = entry.getValue();
                    if (identity.getId() == Integer.parseInt(object_id))
                        currentUserIdentity = identity;
                }
                // First pass: each entry is applied to the matching own identity and to the cached
                // person, either of which may be absent.
                for (int i = 0; i < attrs.size(); i++) {
                    JSONObject json = (JSONObject) attrs.get(i);
                    String method = json.getString("method");
                    String attribute = json.getString("attribute");
                    JSONArray array = json.getJSONArray("value");
                    // email and login_name belong to the account and are set on it. Every other
                    // attribute is applied to the identity by name through ObjectAttributeUpdater,
                    // using the entry's method.
                    if (currentUserIdentity != null) {// identity 信息
                        if (attribute.equals("email")) {
                            account.setEmail(array.getString(0));
                        } else if (attribute.equals("login_name")) {
                            account.setLogin_name(array.getString(0));
                        } else
                            ObjectAttributeUpdater.applyAttribute(method, currentUserIdentity, UserIdentity.class, attribute, array);
                    }
                    // The attribute is first written onto the cached person, and then specific
                    // attributes trigger side effects on conversations and caches.
                    if (person != null) { // 联系人信息
                        ObjectAttributeUpdater.applyAttribute(method, person, CachePerson.class, attribute, array);
                        if (attribute.equals("avatar_url")) {
                            // The avatar change is pushed into the conversations that include this
                            // user, and only then is the person cache refreshed, after the new URL
                            // has been set on person.
                            updateConversationAvatar(context, Integer.parseInt(object_id), chatDatabase, array.getString(0), identifyId, network_id);
                            PersonCacheManager.getInstance().refreshPerson(object_id);
                        } else if (attribute.equals("name")) {
                            // Renames the one-to-one conversations that include this user.
                            updateConversationName(context, Integer.parseInt(object_id), array.getString(0), chatDatabase);
                        } else if ("ornament_url".equals(attribute)) {
                            MXLog.log("mxdebug", "[SystemSyncMessageHandler] receive push ornament_url:{}，userId:{}", array.getString(0), object_id);
                            // Forwards the new ornament URL, taken from the first value, for the
                            // user's conversation avatars.
                            ConversationImageUtil.updateConversationAvatarOrnament(context, Integer.parseInt(object_id), array.getString(0));
                        } else if (DELETE_METHOD.equals(method) && "all".equals(attribute)) {
                            // 删除用户，需同步删除person
                            PersonCacheManager.getInstance().deletePersons(context, object_id);
                            chatDatabase.countContact(object_id, identifyId);
                            // Clearing person makes later entries in this loop skip the person
                            // block and skips savePerson below. The delete check just after still
                            // runs in this iteration, because the block was already entered.
                            person = null;
                        }

                        //  从讨论组中去掉离开的用户

                        if (!TextUtils.isEmpty(method) && DELETE_METHOD.equals(method)) {
                            // Runs for any delete entry, not only "all". It strips the user's id
                            // from multi-user conversations of this identity.
                            removeMemberFromConversations(context, Integer.parseInt(object_id), chatDatabase, identifyId);
                        }
                    }
                }
                // save person cache
                if (person != null) {
                    // The person is saved once, after all entries have been applied.
                    CacheEngine.getInstance(context).savePerson(person);
                }
                if (currentUserIdentity != null) {
                    // For the logged-in user the whole account, including the edited identity and
                    // email, is persisted.
                    CacheManager.getInstance().saveUser(account);
                } else {
                    if (!account.getNetworkIdentifyMap().containsKey(network_id))
                        return;
                    identifyId = Integer.parseInt(account.getNetworkIdentifyMap().get(network_id));
                    // Loads the personal contact and the VIP contact for this user under the
                    // identity. Either may be missing, and each is updated only when present.
                    ContactPeople oChatPeople = chatDatabase.findPersonalContact(identifyId, Integer.parseInt(object_id));
                    ContactPeople vipPeople = chatDatabase.queryVipContact(identifyId, Integer.parseInt(object_id));

                    // Second pass: copies known attributes onto the two contact records. Attribute
                    // names outside the fixed list below are ignored.
                    for (int i = 0; i < attrs.size(); i++) {
                        JSONObject json = (JSONObject) attrs.get(i);
                        String attribute = json.getString("attribute");
                        JSONArray array = json.getJSONArray("value");


                        // The mail-contact address is updated even when neither contact record
                        // exists.
                        if (attribute != null && attribute.equals("email")) {
                            ChatDatabase.getInstance(context).updateMailContactAddress(Integer.parseInt(object_id), identifyId, array.getString(0));
                        }

                        if (oChatPeople != null) {
                            // Server names map to setters: cellvoice1 to the mobile number,
                            // workvoice to the work number, department to the department name; the
                            // others match by name.
                            if (attribute.equals("name")) {
                                oChatPeople.setPerson_name(array.getString(0));
                            } else if (attribute.equals("cellvoice1")) {
                                oChatPeople.setMobile_number(array.getString(0));
                            } else if (attribute.equals("preferred_mobile")) {
                                oChatPeople.setPreferred_mobile(array.getString(0));
                            } else if (attribute.equals("pinyin")) {
                                oChatPeople.setPinyin(array.getString(0));
                            } else if (attribute.equals("short_pinyin")) {
                                oChatPeople.setShort_pinyin(array.getString(0));
                            } else if (attribute.equals("avatar_url")) {
                                oChatPeople.setAvatar_url(array.getString(0));
                            } else if (attribute.equals("department")) {
                                oChatPeople.setDept_name(array.getString(0));
                            } else if (attribute.equals("email")) {
                                oChatPeople.setEmail(array.getString(0));
                            } else if (attribute.equals("workvoice")) {
                                oChatPeople.setWork_number(array.getString(0));
                            } else if (attribute.equals("call_phones")) {
                                oChatPeople.setCall_phones(array.getString(0));
                            } else if (attribute.equals("email_exts")) {
                                oChatPeople.setEmail_exts(array.getString(0));
                            } else if (attribute.equals("title")) {
                                // title is copied only onto the personal contact. The VIP block
                                // below has no title case.
                                oChatPeople.setTitle(array.getString(0));
                            }
                        }


                        // Same mapping as above for the VIP record, without title.
                        if (vipPeople != null) {
                            if (attribute.equals("name")) {
                                vipPeople.setPerson_name(array.getString(0));
                            } else if (attribute.equals("cellvoice1")) {
                                vipPeople.setMobile_number(array.getString(0));
                            } else if (attribute.equals("preferred_mobile")) {
                                vipPeople.setPreferred_mobile(array.getString(0));
                            } else if (attribute.equals("pinyin")) {
                                vipPeople.setPinyin(array.getString(0));
                            } else if (attribute.equals("short_pinyin")) {
                                vipPeople.setShort_pinyin(array.getString(0));
                            } else if (attribute.equals("avatar_url")) {
                                vipPeople.setAvatar_url(array.getString(0));
                            } else if (attribute.equals("department")) {
                                vipPeople.setDept_name(array.getString(0));
                            } else if (attribute.equals("email")) {
                                vipPeople.setEmail(array.getString(0));
                            } else if (attribute.equals("workvoice")) {
                                vipPeople.setWork_number(array.getString(0));
                            } else if (attribute.equals("call_phones")) {
                                vipPeople.setCall_phones(array.getString(0));
                            } else if (attribute.equals("email_exts")) {
                                vipPeople.setEmail_exts(array.getString(0));
                            }
                        }
                    }
                    if (oChatPeople != null) {
                        // The changed record is written back, and a refresh mark is saved for this
                        // identity's contact list.
                        chatDatabase.updatePersonalContact(oChatPeople);
                        //标记刷新联系人
                        MXPreferenceEngine.getInstance(context).saveContactRefreshMark(identifyId);
                    }

                    if (vipPeople != null) {
                        // The VIP record is saved whether or not any of its fields changed.
                        chatDatabase.saveVipContact(vipPeople);
                    }
                }

                // Runs after any non-empty attribute list, whichever records changed.
                refreshConversations(context);

                Intent intent = new Intent("com.welbefen.action.message.refresh");
                //自己的头像变化，标记刷新聊天页面
                if (TextUtils.equals(String.valueOf(identifyId), object_id)) {
                    intent.putExtra("change_self_avatar", true);
                }
                // This broadcast and the contact refresh below reach only receivers that hold the
                // app's signature permission.
                context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
                context.sendBroadcast(new Intent("com.welbefen.refresh.contact"), MXKit.getInstance().getAppSignaturePermission());
            }
        } else if ("current_user".equals(target)) {
            // current_user环境信息
            String object_id = syncInfo.getString("object_id");
            // 加载identity信息
            Map<String, UserIdentity> identityMap = account.getIdentityMap();
            // Same search as in the user branch. Here a null result lets only "users" entries
            // through.
            UserIdentity currentUserIdentity = null;
            for (Iterator<Map.Entry<String, UserIdentity>> it = identityMap.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, UserIdentity> entry = it.next();
                UserIdentity identity = entry.getValue();
                if (identity.getId() == Integer.parseInt(object_id)) {
                    currentUserIdentity = identity;
                }
            }
            // Entries are applied in order and change the account in memory. Nothing is saved
            // until the loop completes.
            JSONArray attrs = syncInfo.getJSONArray("attrs");
            if (attrs.size() > 0) {
                for (int i = 0; i < attrs.size(); i++) {
                    JSONObject json = (JSONObject) attrs.get(i);
                    String method = json.getString("method");
                    JSONArray array = json.getJSONArray("value");
                    // Together with the guard below, which returns from the whole method, an entry
                    // other than "users" when no identity matched stops all remaining entries, the
                    // account save, the broadcast and handleMeetingSync.
                    String attribute = json.getString("attribute");

                    // 没有当前identity时只处理网络信息
                    if (currentUserIdentity == null && !attribute.equals("users"))
                        return;
                    // Entries that carry category_type describe a category with nested groups;
                    // entries without it describe a single group.
                    if (attribute.equals("joined_groups")) {   // 加入组信息
                        if (method.equals(ADD_METHOD)) {  // 加组
                            // Both the category list and the shared group map are edited in place;
                            // the map is then handed to addGroups.
                            List<UserGroupCategory> categories = currentUserIdentity.getDisplayGroupCategories();
                            HashMap<String, GroupPO> group_map = CacheManager.getInstance().getGroupMap();
                            for (int j = 0; j < array.size(); j++) {
                                JSONObject obj = (JSONObject) array.get(j);
                                String categroy_type = obj.getString("category_type");
                                if (categroy_type != null) {
                                    String category_id = obj.getString("id");
                                    UserGroupCategory category = null;
                                    // An existing category with the same id is reused, so a
                                    // repeated add updates it instead of adding a second one.
                                    category = findUserGroupCategory(categories, Integer.parseInt(category_id));
                                    if (category == null) {
                                        category = new UserGroupCategory();
                                        categories.add(category);
                                    }
                                    // Only keys present in the entry overwrite category fields.
                                    // category_type arrives as a string and is parsed to an int.
                                    category.setId(Integer.parseInt(category_id));
                                    if (obj.containsKey("name"))
                                        category.setName(obj.getString("name"));
                                    if (obj.containsKey("category_type"))
                                        category.setCategory_type(Integer.parseInt(obj.getString("category_type")));
                                    if (obj.containsKey("type"))
                                        category.setType(obj.getString("type"));
                                    if (obj.containsKey("groups")) {
                                        JSONArray arrayGroup = obj.getJSONArray("groups");
                                        for (int b = 0; b < arrayGroup.size(); b++) {
                                            JSONObject obj_json = (JSONObject) arrayGroup.get(b);
                                            String group_id = obj_json.getString("id");
                                            category.getGroups().add(group_id);
                                            currentUserIdentity.getJoined_groups().add(group_id);
                                            GroupPO group = group_map.get(group_id);
                                            if (group == null)
                                                group = new GroupPO();
                                            // Fields are filled from the JSON onto the cached
                                            // group when one exists, otherwise onto a new one, and
                                            // the group is always marked as joined.
                                            group = (GroupPO) group.mapToBean(obj_json);
                                            group.setHas_joined("true");
                                            group_map.put(group_id, group);
                                        }
                                    }
                                } else {
                                    String group_id = obj.getString("id");
                                    // A single group is added only when the display list exists
                                    // and lacks its id, so a repeated add is skipped.
                                    if (currentUserIdentity.getDisplayGroups() != null && !currentUserIdentity.getDisplayGroups().contains(group_id)) {
                                        currentUserIdentity.getDisplayGroups().add(group_id);
                                        currentUserIdentity.getJoined_groups().add(group_id);
                                        GroupPO group = group_map.get(group_id);
                                        if (group == null)
                                            group = new GroupPO();
                                        group = (GroupPO) group.mapToBean(obj);
                                        group.setHas_joined("true");
                                        group_map.put(group_id, group);
                                    }
                                }
                            }
                            // Hands the edited map, including any newly created groups, back to
                            // the cache.
                            CacheManager.getInstance().addGroups(group_map);
                        } else if (method.equals(DELETE_METHOD)) {// 删除组
                            // Values are raw group ids. Each is removed from the display groups,
                            // from every category and from the joined list, and then its cached
                            // messages are cleared.
                            List<UserGroupCategory> categories = currentUserIdentity.getDisplayGroupCategories();
                            List<String> groups = currentUserIdentity.getDisplayGroups();
                            for (int j = 0; j < array.size(); j++) {
                                String group_id = String.valueOf(array.get(j));
                                if (groups.contains(group_id))
                                    groups.remove(group_id);
                                if (categories != null)
                                    for (UserGroupCategory category : categories) {
                                        List<String> lst = category.getGroups();
                                        if (lst.contains(group_id))
                                            lst.remove(group_id);
                                    }
                                if (currentUserIdentity.getJoined_groups().contains(group_id))
                                    currentUserIdentity.getJoined_groups().remove(group_id);
                                // Builds the message cache key: identity id, the word "group",
                                // then the group id. For example identity 345 and group 78 give
                                // "345group78".
                                group_id = currentUserIdentity.getId() + "group" + group_id;
                                CacheManager.getInstance().clearMessages(group_id);
                            }
                        }
                    } else if (attribute.equals("users")) { // 加入网络信息
                        if (method.equals(DELETE_METHOD)) { // 删除网络
                            // The first value is compared with each identity's id. If nothing
                            // matches, currentUserIdentity keeps the identity found from
                            // object_id, and that identity's network is the one removed.
                            String network_id = String.valueOf(array.get(0));
                            for (Iterator<Map.Entry<String, UserIdentity>> it = identityMap.entrySet().iterator(); it.hasNext(); ) {
                                Map.Entry<String, UserIdentity> entry = it.next();
                                UserIdentity identity = entry.getValue();
                                if (identity.getId() == Integer.parseInt(network_id))
                                    currentUserIdentity = identity;
                            }
                            if (currentUserIdentity == null)
                                return;
                            // Both the identity and the network info are removed by the identity's
                            // network id.
                            account.removeUserIdentify(currentUserIdentity.getNetwork_id());
                            account.removeNetworkInfo(currentUserIdentity.getNetwork_id());
                        } else if (method.equals(ADD_METHOD)) { // 增加网络
                            JsonEntityParser parser = new JsonEntityParser();
                            // The first value is parsed into a new identity, and a WBNetworkPO is
                            // built from its network id, name, external flag and user id, so the
                            // two stay in step.
                            UserIdentity entify = parser.parseUserIdentity(context, array.getJSONObject(0));
                            account.addUserIdentify(entify);
                            WBNetworkPO network = new WBNetworkPO();
                            network.setId(entify.getNetwork_id());
                            network.setName(entify.getNetwork_name());
                            network.setIs_external(entify.isExternal_network());
                            network.setWith_user_id(entify.getId());

                            account.addNetworkInfo(network);
                        }
                    } else if (attribute.equals("ocu_ids")) {   //外部用户信息
                        if (method.equals(DELETE_METHOD)) {
                            String ocu_id = String.valueOf(array.get(0));
                            // An empty id skips only this entry; the loop continues with the next
                            // one.
                            if (ocu_id == null || "".equals(ocu_id))
                                continue;
                            // Every conversation tied to this ocu is deleted. The list is
                            // refreshed only if some were deleted, but the reload broadcast is
                            // always sent.
                            ChatDatabase.getInstance(context).countOcuInfo(currentUserIdentity.getId(), Integer.parseInt(ocu_id));

                            List<Conversation> list = ChatDatabase.getInstance(context).listConversationsByOcuId(currentUserIdentity.getId(), Integer.parseInt(ocu_id));
                            if (list != null && !list.isEmpty()) {
                                for (Conversation con : list) {
                                    ChatDatabase.getInstance(context).deleteConversation(con);
                                }
                                refreshConversations(context);
                            }

                            Intent intent = new Intent("com.welbefen.refresh.ocuinfos");
                            intent.putExtra("isNeedReoload", true);
                            context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
                        }
                    } else {
                        // Any other attribute is applied to the identity by name.
                        ObjectAttributeUpdater.applyAttribute(method, currentUserIdentity, UserIdentity.class, attribute, array);
                    }
                }
                // Stores the identity back under its network id as a string key, which is how the
                // identity map is keyed.
                account.getIdentityMap().put(String.valueOf(currentUserIdentity.getNetwork_id()), currentUserIdentity);
                // Saves the account and then signals the user-info reload.
                CacheManager.getInstance().saveUser(account);


                context.sendBroadcast(new Intent("com.welbefen.refreshUserInfo"), MXKit.getInstance().getAppSignaturePermission());
            }

        } else if ("group".equals(target)) {
            // group信息
            String object_id = syncInfo.getString("object_id");
            JSONArray attrs = syncInfo.getJSONArray("attrs");
            HashMap<String, GroupPO> groups = CacheManager.getInstance().getGroupMap();
            GroupPO group = groups.get(object_id);
            // The branch acts only when attributes exist and the group is already cached. Unknown
            // groups are ignored.
            if (attrs.size() > 0 && group != null) {
                for (int i = 0; i < attrs.size(); i++) {
                    JSONObject json = (JSONObject) attrs.get(i);
                    String method = json.getString("method");
                    // Entries whose method is not "change" are skipped.
                    if (method.equals(CHANGE_METHOD)) {
                        JSONArray array = json.getJSONArray("value");
                        String attribute = json.getString("attribute");
                        if (attribute.equals("limit_post")) {
                            group.setLimit_post(array.getBoolean(0));
                        } else if (attribute.equals("limit_post_reply")) {
                            group.setLimit_post_reply(array.getBoolean(0));

                        } else if (attribute.equals("can_post_user_ids")) {
                            // Each value is turned into a string, for example [5, 6] becomes
                            // ["5","6"].
                            List<String> list = new ArrayList<String>();
                            for (int b = 0; b < array.size(); b++) {
                                list.add(array.get(b).toString());
                            }
                            group.setCan_post_user_ids(list);
                        }
                        // Runs for every change entry, including the three set explicitly above.
                        ObjectAttributeUpdater.applyAttribute(method, group, GroupPO.class, attribute, array);
                    }
                }
                // The group is saved once and a user-info reload is broadcast after all entries.
                CacheManager.getInstance().saveGroup(group);
                context.sendBroadcast(new Intent("com.welbefen.refreshUserInfo"), MXKit.getInstance().getAppSignaturePermission());
            }

        } else if ("ocu_sync_signal".equals(target)) { // 外部联系人信息更新
            String network_id = syncInfo.getString("network_id");
            account.getCurrentIdentity().getId();
            if (!account.getNetworkIdentifyMap().containsKey(network_id))
                return;
            // The identity for this network is resolved, and then messages for it are loaded with
            // "1" as the last argument.
            int identifyId = Integer.parseInt(account.getNetworkIdentifyMap().get(network_id));
            ConversationService service = new ConversationService();
            service.loadAgencyMessages(context, identifyId, Integer.parseInt(network_id), "1");
        } else if ("app_sync_signal".equals(target)) { // App绑定信息更新
            String network_id = syncInfo.getString("network_id");
            account.getCurrentIdentity().getId();
            if (!account.getNetworkIdentifyMap().containsKey(network_id))
                return;
            int identifyId = Integer.parseInt(account.getNetworkIdentifyMap().get(network_id));
            // Reloads the app list for the identity in the message's network, with no callback.
            AppCenterController.getInstance().loadCurrentNetworkApps(context, identifyId, Integer.parseInt(network_id), null);
        } else if ("tunnel_white_list_sync_signal".equals(target)) { // tunnel 白名单同步
            new UserService().syncTunnelWhiteList();
        } else if ("add_friend_signal".equals(target)) { // 添加常用联系人
            // The current user is read again here. Without a current identity nothing is saved and
            // nothing is broadcast.
            UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
            if (userAccount != null && userAccount.getCurrentIdentity() != null) {
                JSONObject obj = syncInfo.getJSONObject("user_data");
                JSONArray array = obj.getJSONArray("items");
                ContactListParser parser = new ContactListParser();
                // The items are parsed into contacts, and each one is cast to ContactPeople before
                // being saved under the current identity.
                List<IContact> list = parser.parse(array, -999);
                if (list != null && !list.isEmpty()) {
                    List<ContactPeople> people = new ArrayList<>();
                    for (IContact contact : list) {
                        people.add((ContactPeople) contact);
                    }
                    ChatDatabase.getInstance(context).savePersonalContacts(people, userAccount.getCurrentIdentity().getId());
                }
                // Both broadcasts are sent even when the parsed list was empty.
                context.sendBroadcast(new Intent("com.welbefen.action.message.refresh"), MXKit.getInstance().getAppSignaturePermission());
                context.sendBroadcast(new Intent("com.welbefen.refresh.contact"), MXKit.getInstance().getAppSignaturePermission());
            }
        } else if ("network_sync_signal".equals(target)) { // 添加网络
            String network_id = syncInfo.getString("network_id");
            UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
            // A network the account already knows triggers nothing. Otherwise the identity list is
            // fetched, and the callbacks here take no action on either outcome.
            if (userAccount.getNetworkIdentifyMap().containsKey(String.valueOf(network_id)))
                return;
            UserService service = new UserService();
            service.fetchUserIdentity(new ServiceCallback(context) {
                @Override
                public void failure(MXError e) {
                }

                @Override
                public void success(Object obj) {
                }
            });
        } else if ("online_status".equals(target)) {// 处理在线状态切换
            // Missing fields read as 0. A status of 0 is treated as offline and any other value as
            // online.
            int client_type = syncInfo.getIntValue("client_type");
            int status = syncInfo.getIntValue("status");
            int account_id = 0;
            if (account != null)
                account_id = account.getAccount_id();
            PCOnlineStatus onlineStatus = CacheManager.getInstance().getOnlineStatus(account_id);
            // There are three early exits: no cached status; a cached pc flag together with
            // client_type 0 and status 0; a cached web flag together with client_type 1 and status
            // 0.
            if (onlineStatus == null) {
                return;
            } else if (onlineStatus.isPc_online() && client_type == 0 && status == 0) {
                return;
            } else if (onlineStatus.isWeb_online() && client_type == 1 && status == 0) {
                return;
            }
            // The saved status is built fresh, so only the flag named by this message is set and
            // the other flag stays false. Only the mute setting is carried over.
            PCOnlineStatus pcOnlineStatus = new PCOnlineStatus();
            if (client_type == 0) {
                // client_type 0 sets the web flag and any other value sets the pc flag.
                pcOnlineStatus.setWeb_online(status != 0);
            } else {
                pcOnlineStatus.setPc_online(status != 0);
            }
            pcOnlineStatus.setMute_if_desktop_login(onlineStatus.isMute_if_desktop_login());
            // Offline passes true. Online passes the inverse of mute: for example client_type 1,
            // status 1 and mute true give pc_online true and setDesktopLoginStatus(false).
            if (status == 0) {
                MXAPI.getInstance(context).setDesktopLoginStatus(context, account_id, true);
            } else {
                MXAPI.getInstance(context).setDesktopLoginStatus(context, account_id, !onlineStatus.isMute_if_desktop_login());
            }
            CacheManager.getInstance().saveOnlineStatus(pcOnlineStatus, account_id);
            ChatManager.OnlineStatusChangeListener processor = MXUIEngine.getInstance().getChatManager().getOnlineStatusChangeListener();
            // The listener receives the previously cached status object, not the one just saved.
            if (null != processor) processor.muteNewMessageNotification(onlineStatus);
        } else if ("message".equals(target)) {
            ConversationMessageHelper.getInstance().dispatchMessage(context, syncInfo, target, account, null, true);
        } else if ("sticky_conversation".equals(target)) {
            // Handled by syncStickyConversations, which forwards the sticky list's version and
            // ids.
            syncStickyConversations(context, syncInfo, account);
        } else if ("mc_message".equals(target)) {
            String action = syncInfo.getString("action");
            // Only read receipts are processed; other actions end the method.
            if (!"read".equals(action)) {
                return;
            }

            int userId = syncInfo.getIntValue("user_id");
            long readTime = syncInfo.getLongValue("time");
            JSONArray messageIds = syncInfo.getJSONArray("message_ids");

            try {
                for (int i = 0; i < messageIds.size(); i++) {
                    int messageId = messageIds.getIntValue(i);
                    HashMap<Integer, List<ConversationMessageReadInfo>> messageReadInfoMap = MessageReadMarker.getInstance().getMessageReadInfoMap();
                    List<ConversationMessageReadInfo> readInfoList = messageReadInfoMap.get(account.getCurrentIdentity().getId());
                    if (readInfoList == null || readInfoList.size() == 0) {
                        continue;
                    }

                    // For each matching entry the counts are recomputed from the list sizes, not
                    // from the stored counts. For example 2 read and 3 unread become 3 and 2. A
                    // repeated receipt with unchanged lists gives the same numbers again.
                    for (ConversationMessageReadInfo readInfo : readInfoList) {
                        if (readInfo.getMessage_id() == messageId) {
                            // Entries without both lists are left untouched.
                            if (readInfo.getRead() == null || readInfo.getUnread() == null) {
                                continue;
                            }
                            int readCount = readInfo.getRead().size();
                            int unReadCount = readInfo.getUnread().size();
                            readInfo.setReadCount(readCount + 1);
                            readInfo.setUnreadCount(unReadCount - 1);
                        }
                    }

                    // Puts the same list object back under the current identity id.
                    messageReadInfoMap.put(account.getCurrentIdentity().getId(), readInfoList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            MessagePullUnReadService.start(context);
            Intent intent = new Intent("com.welbefen.action.message.receipt");
            intent.putExtra("readUserId", userId);
            // readTime travels as a string and messageIds as the JSON array text, with a forced
            // message refresh flag.
            intent.putExtra("readTime", String.valueOf(readTime));
            intent.putExtra("messageIds", messageIds.toString());
            intent.putExtra("com.welbefen.action.message.refresh.force", true);
            context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
        } else if ("conversation_scene_instance".equals(target)) {
            JSONArray objectIds = syncInfo.getJSONArray("object_ids");
            int networkId = syncInfo.getIntValue("network_id");
            UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
            if (userAccount == null || userAccount.getIdentityMap() == null) {
                return;
            }
            // Conversation ids are required. Without them nothing in this branch runs, including
            // the broadcasts.
            if (objectIds == null || objectIds.isEmpty()) {
                return;
            }
            JSONArray attrs = syncInfo.getJSONArray("attrs");
            if (attrs != null && !attrs.isEmpty()) {
                for (int i = 0; i < attrs.size(); i++) {
                    JSONObject json = attrs.getJSONObject(i);
                    if (json == null) {
                        continue;
                    }

                    String attribute = json.getString("attribute");
                    // The identity is looked up by network id. Each conversation then gets its
                    // quick-app data queued for loading from the server.
                    if (TextUtils.equals(attribute, "plugin")) {
                        UserIdentity userIdentity = userAccount.getIdentityMap().get(String.valueOf(networkId));
                        if (userIdentity != null) {
                            int accountId = userIdentity.getId();
                            for (int m = 0; m < objectIds.size(); m++) {
                                int conversationId = objectIds.getIntValue(m);
                                MXChatQuickAppHelper.getInstance().addLoadDataFromServer(context, accountId, conversationId);
                            }
                        }
                        // Sent even when no identity was found for the network.
                        Intent intent = new Intent("com.welbefen.action.message.plugin.app");
                        context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
                    } else if (TextUtils.equals(attribute, "template")) {
                        //直接重新请求获取讨论组信息
                        for (int m = 0; m < objectIds.size(); m++) {
                            // One request per conversation id. Failures fall through to the base
                            // ServiceCallback.
                            int conversationId = objectIds.getIntValue(m);
                            ConversationService service = new ConversationService();
                            service.fetchOcuList(conversationId, networkId, new ServiceCallback(context) {
                                @Override
                                public void failure(MXError e) {
                                    super.failure(e);
                                }

                                @Override
                                public void success(Object obj) {
                                    // Only a Conversation result is acted on. Names are updated,
                                    // the change is broadcast, plugin data is queued and the list
                                    // is refreshed.
                                    if (obj instanceof Conversation) {
                                        Conversation conversation = (Conversation) obj;
                                        ChatDatabase.getInstance(context).updateInterlocutorNames(conversation);
                                        //如果讨论组已改名，在这里处理
                                        ChatDatabase.getInstance(context).updateOnlyAdminChangeName(conversation);

                                        Intent intent = new Intent("com.welbefen.action.conversation.update");
                                        intent.putExtra("updatedConversation", conversation);
                                        context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());

                                        MXChatQuickAppHelper.getInstance().addLoadDataFromServer(context, conversation.getCurrent_user_id(), conversation.getConversation_id());
                                        Intent intentWithAppChange = new Intent("com.welbefen.action.message.plugin.app");
                                        context.sendBroadcast(intentWithAppChange, MXKit.getInstance().getAppSignaturePermission());

                                        refreshConversations(context);
                                    }
                                }
                            });
                        }
                    } else if (TextUtils.equals(attribute, "control")) {
                        UserIdentity userIdentity = userAccount.getIdentityMap().get(String.valueOf(networkId));
                        if (userIdentity != null) {
                            int accountId = userIdentity.getId();
                            for (int m = 0; m < objectIds.size(); m++) {
                                int conversationId = objectIds.getIntValue(m);
                                // Drops the cached chat config for each conversation, and the
                                // tpl.config broadcast then tells listeners to reload.
                                ChatTplConfigHelper.getInstance().removeChatConfigCache(accountId, conversationId);
                            }
                        }
                        Intent intent = new Intent("com.welbefen.action.message.tpl.config");
                        context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
                    }

                }
            }
        } else if ("conversation_scene_plugin".equals(target)) {
            JSONArray objectIds = syncInfo.getJSONArray("object_ids");
            int networkId = syncInfo.getIntValue("network_id");
            UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
            if (userAccount == null || userAccount.getIdentityMap() == null) {
                return;
            }
            if (objectIds == null || objectIds.isEmpty()) {
                return;
            }
            // An unknown network leaves the branch without any request or broadcast.
            UserIdentity userIdentity = userAccount.getIdentityMap().get(String.valueOf(networkId));
            if (userIdentity != null) {
                int accountId = userIdentity.getId();
                // The request code is compared with conversation ids to tell whether a changed
                // plugin belongs to the open conversation.
                int currentConversationId = AppSessionState.getInstance().getRequestCode();
                boolean isRefreshPluginWithCon = false;
                for (int m = 0; m < objectIds.size(); m++) {
                    int conversationId = objectIds.getIntValue(m);
                    // Quick apps stored for the id are listed, and each app's own conversation id
                    // is used for loading. Reassigning conversationId does not affect the outer
                    // loop, which reads its next id from objectIds.
                    List<MXChatQuickApp> quickApps = ChatDatabase.getInstance(context).queryQuickAppsById(accountId, conversationId);
                    if (quickApps != null) {
                        for (MXChatQuickApp app : quickApps) {
                            if (app == null) {
                                continue;
                            }
                            conversationId = app.getConversation_id();
                            if (conversationId == currentConversationId) {
                                isRefreshPluginWithCon = true;
                            }
                            MXChatQuickAppHelper.getInstance().addLoadDataFromServer(context, accountId, conversationId);
                        }
                    }
                }
                // Broadcast only when some app belongs to the open conversation.
                if (isRefreshPluginWithCon) {
                    Intent intent = new Intent("com.welbefen.action.message.plugin.app");
                    context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
                }
            }
        } else if ("conversation_scene_template".equals(target)) {
            JSONArray objectIds = syncInfo.getJSONArray("object_ids");
            int networkId = syncInfo.getIntValue("network_id");
            UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
            if (userAccount == null || userAccount.getIdentityMap() == null) {
                return;
            }
            if (objectIds == null || objectIds.isEmpty()) {
                return;
            }
            JSONArray attrs = syncInfo.getJSONArray("attrs");
            if (attrs != null && !attrs.isEmpty()) {
                for (int i = 0; i < attrs.size(); i++) {
                    JSONObject json = attrs.getJSONObject(i);
                    if (json == null) {
                        continue;
                    }

                    String attribute = json.getString("attribute");
                    // Only the "info" attribute is handled. All conversation ids are joined into
                    // one request string.
                    if (TextUtils.equals(attribute, "info")) {
                        UserIdentity userIdentity = userAccount.getIdentityMap().get(String.valueOf(networkId));
                        if (userIdentity != null) {
                            int accountId = userIdentity.getId();
                            int currentConversationId = AppSessionState.getInstance().getRequestCode();
                            List<String> conversationIds = new ArrayList<>();
                            for (int m = 0; m < objectIds.size(); m++) {
                                int conversationId = objectIds.getIntValue(m);
                                conversationIds.add(String.valueOf(conversationId));
                            }
                            String ids = ListLogFormatter.format(conversationIds);
                            ConversationService service = new ConversationService();
                            service.getSceneTemplates(ids, new ServiceCallback(context) {
                                @Override
                                public void failure(MXError e) {
                                    super.failure(e);
                                }

                                @Override
                                public void success(Object obj) {
                                    super.success(obj);
                                    // The result is used as a JSON array of templates. An empty or
                                    // null array ends the callback with no refresh.
                                    JSONArray sceneTemplates = (JSONArray) obj;
                                    if (sceneTemplates == null || sceneTemplates.isEmpty()) {
                                        return;
                                    }
                                    boolean isRefresh = false;
                                    Conversation updatedConversation = null;
                                    for (int i = 0; i < sceneTemplates.size(); i++) {
                                        JSONObject sceneTemplate = sceneTemplates.getJSONObject(i);
                                        if (sceneTemplate == null) {
                                            continue;
                                        }
                                        int templateId = sceneTemplate.getIntValue("id");
                                        // Every stored conversation of this identity that uses the
                                        // template is updated, not only those listed in the
                                        // message.
                                        List<Conversation> conversations = ChatDatabase.getInstance(context).listConversationsBySceneTemplate(templateId, accountId);
                                        if (conversations.isEmpty()) {
                                            continue;
                                        }
                                        String templateName = sceneTemplate.getString("name");
                                        String templateShortName = sceneTemplate.getString("short_name");
                                        String templateType = sceneTemplate.getString("type");
                                        String templateTypeName = sceneTemplate.getString("type_name");
                                        String templateIconUrl = sceneTemplate.getString("icon_url");
                                        JSONArray plugins = sceneTemplate.getJSONArray("conv_scene_template_conversation_plugins");
                                        JSONArray robots = sceneTemplate.getJSONArray("conv_scene_template_conversation_robots");
                                        // A missing array counts as zero; for example a plugins
                                        // array with 3 entries gives plugins_count 3.
                                        int plugins_count = plugins == null ? 0 : plugins.size();
                                        int robots_count = robots == null ? 0 : robots.size();

                                        for (Conversation conversation : conversations) {
                                            if (conversation == null) {
                                                continue;
                                            }
                                            // If the open conversation uses a template, it is kept
                                            // for the update broadcast. When several match, the
                                            // last one wins.
                                            if (conversation.getConversation_id() == currentConversationId) {
                                                isRefresh = true;
                                                updatedConversation = conversation;
                                            }
                                            conversation.convertChatSceneConfig();
                                            ChatScenesConfig scenesConfig = conversation.getConv_scene_config();
                                            scenesConfig.setConv_scene_template_name(templateName);
                                            scenesConfig.setConv_scene_template_short_name(templateShortName);
                                            scenesConfig.setConv_scene_template_type(templateType);
                                            scenesConfig.setConv_scene_template_type_name(templateTypeName);
                                            scenesConfig.setIcon_url(templateIconUrl);
                                            scenesConfig.setConv_scene_template_plugins_count(plugins_count);
                                            scenesConfig.setConv_scene_template_robots_count(robots_count);
                                            // The nested template copy, when present, receives the
                                            // same values so the two stay in agreement.
                                            ChatSceneConfigTemplate configTemplate = scenesConfig.getConv_scene_template();
                                            if (configTemplate != null) {
                                                configTemplate.setName(templateName);
                                                configTemplate.setShort_name(templateShortName);
                                                configTemplate.setType(templateType);
                                                configTemplate.setType_name(templateTypeName);
                                                configTemplate.setPlugins_count(plugins_count);
                                                configTemplate.setRobots_count(robots_count);
                                            }
                                            // The edited config is serialized back with Gson so
                                            // that the stored JSON carries the changes written
                                            // above.
                                            conversation.setConv_scene_configJSON(new Gson().toJson(scenesConfig));
                                            ChatDatabase.getInstance(context).updateSceneConfig(conversation);
                                        }
                                    }
                                    // The update broadcast goes only to the open conversation,
                                    // while the list refresh always follows a non-empty response.
                                    if (isRefresh && updatedConversation != null) {
                                        Intent intent = new Intent("com.welbefen.action.conversation.update");
                                        intent.putExtra("updatedConversation", updatedConversation);
                                        context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
                                    }
                                    refreshConversations(context);
                                }
                            });
                        }
                    }
                }
            }
        } else if ("delay_message_jobs".equals(target)) {
            JSONArray attrs = syncInfo.getJSONArray("attrs");
            if (attrs == null || attrs.isEmpty()) {
                return;
            }
            long timeStamp = syncInfo.getLongValue("timestamp");
            long lastSyncTime = ChatToolBarHelper.getInstance().getDelaySyncLastTime(context);
            // Older or equal timestamps are ignored: with a last value of 1000, a timestamp of
            // 1000 is dropped and 1001 is processed. The timestamp is saved before the entries are
            // applied.
            if (lastSyncTime >= timeStamp) {
                return;
            }
            ChatToolBarHelper.getInstance().saveDelaySyncLastTime(context, timeStamp);
            for (int i = 0; i < attrs.size(); i++) {
                JSONObject json = attrs.getJSONObject(i);
                if (json == null) {
                    continue;
                }
                String method = json.getString("method");
                String attribute = json.getString("attribute");
                // Only change/length entries are handled, with "change" written as a literal here
                // rather than through CHANGE_METHOD.
                if (TextUtils.equals(method, "change") && TextUtils.equals(attribute, "length")) {
                    // A positive length enables delay both in the saved state and on the toolbar.
                    // Zero, a missing value or a negative value disables it.
                    int value = json.getIntValue("value");
                    if (value > 0) {
                        ChatToolBarHelper.getInstance().saveDelayStatus(context, true);
                        ChatToolBarHelper.getInstance().updateToolBarDelayStatus(context, true);
                    } else {
                        ChatToolBarHelper.getInstance().saveDelayStatus(context, false);
                        ChatToolBarHelper.getInstance().updateToolBarDelayStatus(context, false);
                    }
                }
            }
        }
        // Reached by every target that did not return early, with the same sync object.
        handleMeetingSync(context, syncInfo);
    }

    /**
     * Walks all conversations of the identity. Each one whose comma-separated member ids contain
     * the user is changed, saved and has its names updated. The list is refreshed afterwards even
     * when nothing matched.
     */
    private void removeMemberFromConversations(Context context, int object_id, ChatDatabase chatDatabase, int identifyId) {
        List<Conversation> list = chatDatabase.listConversations(identifyId);
        boolean isRefreshed = false;
        for (Conversation conversation : list) {
            String id = conversation.getInterlocutor_user_ids();
            if (id == null || "".equals(id))
                continue;
            // Ids are exact string matches. For example "5,7,9" contains "7" but not "79".
            String user_ids[] = id.split(",");
            List<String> lst = Arrays.asList(user_ids);
            if (lst.contains(String.valueOf(object_id))) {
                if (conversation.isMultiUser()) {// 如果是群，去掉此人
                    // Rebuilds the list without the user: "5,7,9" minus 7 gives "5,9," and then
                    // the trailing comma is cut to "5,9". If no id remains the value stays "" and
                    // nothing is cut.
                    StringBuffer buf = new StringBuffer();
                    for (int i = 0; i < user_ids.length; i++) {
                        if (object_id != Integer.parseInt(user_ids[i])) {
                            buf.append(user_ids[i]);
                            buf.append(",");
                        }
                    }
                    String value = buf.toString();
                    if (value.indexOf(",") != -1)
                        value = value.substring(0, value.length() - 1);
                    conversation.setInterlocutor_user_ids(value);
                    conversation.convertInterlocutor_user_name(context);
                }
                // Applies to every matching conversation, including one-to-one ones. The avatar
                // cache key is the server host followed by the conversation's avatar path.
                ImageUtil.clearAvatarCache(MXKit.getInstance().getKitConfiguration().getServerHost() + conversation.getAvatar_url(), identifyId);
                chatDatabase.saveConversation(conversation, true);
                chatDatabase.updateInterlocutorNames(conversation);
                isRefreshed = true;
            }
        }

        // The update broadcast and unread dispatch happen only if some conversation changed.
        if (isRefreshed) {
            Intent intent = new Intent("com.welbefen.action.conversation.update");
            context.sendBroadcast(intent);
            KitCommonUtils.sendUnreadDispatch(context, false);
            //send message to refresh conversation list
        }
        refreshConversations(context);
    }

    /**
     * Linear search that returns the first category with the id, or null when none matches.
     */
    private UserGroupCategory findUserGroupCategory(List<UserGroupCategory> categories, int id) {
        for (UserGroupCategory category : categories) {
            if (category.getId() == id)
                return category;
        }
        return null;
    }

    /**
     * Acts only when "key" is "meeting". With forward set, data is read as a string; otherwise the
     * data object is serialized to text. Any exception is logged instead of thrown.
     */
    private void handleMeetingSync(Context context, JSONObject json) {
        String key = json.getString("key");
        boolean forward = json.getBooleanValue("forward");
        json.getString("roomId");

        if ("meeting".equals(key)) {
            try {
                String data;
                if (forward) {
                    data = json.getString("data");
                } else {
                    JSONObject o = json.getJSONObject("data");
                    data = o.toString();
                }
                MXLog.log("mxvideo", "[RECEIVE][SystemSyncMessageHandler] data {} ", data.toString());

                Intent intent = new Intent();
                intent.setAction("com.welbefen.meeting.push");
                intent.putExtra("mxkit_intent_data_meeting", data);
                intent.putExtra("mxkit_intent_meeting_forward", forward);
                // Carries the data text and the forward flag, and reaches only receivers holding
                // the signature permission.
                context.sendBroadcast(intent,MXKit.getInstance().getAppSignaturePermission());

            } catch (Exception e) {
                MXLog.log("mxvideo", "[RECEIVE][SystemSyncMessageHandler] parse sync data error {} ", e);
            }
        }

    }

    /**
     * 同步置顶的讨论组
     */
    private void syncStickyConversations(Context context, JSONObject obj, @androidx.annotation.NonNull UserAccount userAccount) {
        // Does nothing without a current identity. Otherwise it hands the version and id list from
        // attrs to ConversationService.
        if (obj == null || userAccount.getCurrentIdentity() == null) {
            return;
        }
        HttpLogHelper.logDebug("SyncMessage", obj.toString());
        JSONObject attrs = obj.getJSONObject("attrs");
        // A missing version is passed on as null.
        Long version = attrs.getLong("version");
        JSONArray ids = attrs.getJSONArray("data");

        ConversationService.syncStickyConversations(context, version, ids);
    }

    /**
     * 判断是否包含add操作
     */
    private boolean containsAddMethod(JSONArray array) {
        for (int index = 0; index < array.size(); index++) {
            JSONObject jsonObject = (JSONObject) array.get(index);
            if (jsonObject.getString("method").equals(ADD_METHOD)) {
                return true;
            }
        }
        return false;
    }

    private boolean isMailConversation(Conversation conversation) {
        String custom_key = conversation.getCustom_key();
        if (TextUtils.isEmpty(custom_key)) {
            return false;
        } else if (custom_key.startsWith("mxmail://")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 刷新讨论组列表
     */
    private void refreshConversations(Context context) {
        // Called after database changes. It runs the session-state call, reloads the chat list and
        // then dispatches the unread count with false.
        AppSessionState.getInstance().enterFullScreen();
        ChatController.getInstance().refreshChatList(context);
        KitCommonUtils.sendUnreadDispatch(context, false);
    }

    /**
     * Callback that reloads the conversation list on success before delegating to the base
     * success. Failures are ignored. It uses the base class's mContext.
     */
    class SyncCallback extends ServiceCallback {
        public SyncCallback(Context context) {
            super(context);
        }

        @Override
        public void failure(MXError e) {
        }

        @Override
        public void success(Object obj) {
            refreshConversations(mContext);
            super.success(obj);
        }
    }

    /**
     * Looks up the conversation by parsed id under the identity and deletes it. A non-numeric id
     * throws NumberFormatException.
     */
    private void deleteConversation(Context context, String conversation_id, int identity_id) {
        Conversation conversation = ChatDatabase.getInstance(context).getConversation(Integer.parseInt(conversation_id), identity_id);
        ChatDatabase.getInstance(context).deleteConversation(conversation);
    }

    /**
     * Scans the current identity's conversations, not identifyId's, for those whose member ids
     * contain the user. Their disk and avatar caches are cleared, and then group avatars are
     * rebuilt from the server or one-to-one avatars are set directly.
     */
    private void updateConversationAvatar(final Context context, int object_id, ChatDatabase database, String avatar_url, int identifyId, String network_id) {
        List<Conversation> list = database.listConversations(CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId());
        for (Conversation conversation : list) {
            String id = conversation.getInterlocutor_user_ids();
            if (id == null || "".equals(id))
                continue;
            String user_ids[] = id.split(",");
            List<String> lst = Arrays.asList(user_ids);
            if (lst.contains(String.valueOf(object_id))) {
                KitCommonUtils.clearImageDiskCache(MXKit.getInstance().getKitConfiguration().getServerHost() + conversation.getAvatar_url());
                ImageUtil.clearAvatarCache(MXKit.getInstance().getKitConfiguration().getServerHost() + conversation.getAvatar_url(), identifyId);
                if (isMailConversation(conversation)) {
                    // Returns from the whole method, so conversations after the first matching
                    // mail conversation are not visited.
                    return;
                } else if (conversation.isMultiUser() && !conversation.isOCUConversation()) {
                    if (conversation.isMultiUser()) {
                        MXLog.log("mxdebug", "---> [SystemSyncMessageHandler][updateConversationAvatar](getConversationInfo) userIdsOnly true");
                        ConversationService conservice = new ConversationService();
                        // Fetches the group from the server so that its combined avatar is
                        // rebuilt. The network id string is parsed to an Integer here.
                        conservice.fetchOcuList(conversation.getConversation_id(), Integer.valueOf(network_id),
                                new ServiceCallback(context) {
                                    //获取自己所属网络的讨论组信息合并头像
                                    @Override
                                    public void failure(MXError e) {
                                        MXLog.log("mxdebug", "[SystemSyncMessageHandler] [updateConversationAvatar] update multiAvatar errorMsg is {} errorCode is {}", e.getMessage(), e.getErrorCode());
                                    }

                                    @Override
                                    public void success(Object result) {
                                        if (result instanceof Conversation) {
                                            ChatDatabase.getInstance(context).saveConversation((Conversation) result, true);
                                            //如果合并头像时讨论组已改名，在这里处理
                                            ChatDatabase.getInstance(context).updateInterlocutorNames((Conversation) result);

                                            Conversation conversation = (Conversation) result;
                                            int current_id = AppSessionState.getInstance().getRequestCode();
                                            // Compares the fetched conversation with the open one;
                                            // a request code of -999 is never treated as matching.
                                            boolean isOnCurrentScreen = current_id == -999 ? false : conversation.getConversation_id() == current_id;
                                            if (isOnCurrentScreen) {
                                                Intent intent = new Intent("com.welbefen.action.conversation.update");
                                                intent.putExtra("updatedConversation", conversation);
                                                // Carries the changed member and the new avatar URL
                                                // so that the open chat can update that member.
                                                intent.putExtra("updatedMemberId", object_id);
                                                intent.putExtra("updatedMemberAvatarUrl", avatar_url);
                                                context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
                                            }

                                            refreshConversations(context);
                                        }
                                    }
                                });
                    }
                } else if (lst.size() == 1 || lst.contains(String.valueOf(identifyId))) {
                    conversation.setAvatar_url(avatar_url);
                    database.saveConversation(conversation, false);
                }
            }
        }
    }

    /**
     * Scans the current identity's conversations for those containing the user. Only one-to-one
     * conversations take the new name, but every matching conversation is saved.
     */
    private void updateConversationName(Context context, int object_id, String name, ChatDatabase database) {
        List<Conversation> list = database.listConversations(CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId());
        for (Conversation conversation : list) {
            String id = conversation.getInterlocutor_user_ids();
            if (id == null || "".equals(id))
                continue;
            String user_ids[] = id.split(",");
            List<String> lst = Arrays.asList(user_ids);
            if (lst.contains(String.valueOf(object_id))) {
                if (!conversation.isMultiUser())
                    conversation.setConversation_name(name);
                database.saveConversation(conversation, false);
            }
        }
    }
}
