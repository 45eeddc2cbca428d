package com.welbefen.kit.internal.core.service;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import unnamed.CacheManager;
import unnamed.CacheEngine;
import unnamed.ChatDatabase;
import unnamed.MessageParser;
import unnamed.ResponseCallback;
import unnamed.RequestExecutor;

/**
 * 会话显示列表相关 请求 包括 同步所有会话 等
 * 
 */
public class ConversationService {

    /**
     * True only when getLaunchAppId yields a non-empty string for this conversation's ocu id and
     * current user; a null or "" result both count as no ocu info.
     */
    protected boolean hasOcuInfo(Context context, Conversation conversation) {
        return TextUtils.isEmpty(getLaunchAppId(context, conversation.getOcu_id(), conversation.getCurrent_user_id())) ? false : true;
    }

    /**
     * 同步所有会话
     *
     * @param callBack
     */
    public void syncConversations(final ViewCallBack callBack) {

        RequestConfig config = new RequestConfig();
        config.setMethod(MXMethod.GET);
        config.setParams(null);
        config.setUploadFiles(null);
        config.setFormParams(null);
        config.applyInterface(MXInterface.CONVERSATION_SYNC_MULTI);

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void success(Object obj) {
                if (obj == null) {
                    mCallBack.success(null);
                    return;
                }

                // 1.缓存人员信息
                UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
                // Without a current user, neither success nor failure reaches the view callback,
                // and no database work is done.
                if (userAccount == null) {
                    return;
                }
                JSONObject response = (JSONObject) obj;
                MessageParser messageParser = new MessageParser();
                JSONArray reference = (JSONArray) response.get("references");
                // Only entries of type "user" are cached here; every other reference type in this
                // response is ignored.
                for (Object o : reference) {
                    JSONObject jo = (JSONObject) o;
                    String type = jo.getString("type");
                    if ("user".equals(type)) {
                        CachePerson cachedPerson = new CachePerson().parseJson(jo);
                        CacheEngine.getInstance(mContext).savePerson(cachedPerson);

                    }
                }

                // 2.获取数据库所有的会话数据
                ChatDatabase chatDatabase = ChatDatabase.getInstance(mContext);
                // The current identity id keys the local query, the per-user existence check and
                // the state updates, so all three refer to the same user.
                int currentUserId = userAccount.getCurrentIdentity().getId();
                List<Conversation> sqliteConversations = chatDatabase.getMultiUserConversations(currentUserId);

                // 3.更新或插入会话
                List<Conversation> networkConversations = new ArrayList<Conversation>();
                JSONArray items = (JSONArray) response.get("items");
                for (Object o : items) {
                    Conversation conversation = messageParser.parseConversation(mContext, (JSONObject) o);
                    if (conversation != null) {
                        networkConversations.add(conversation);
                    }
                }

                // An empty or unparseable item list returns before steps 4 and 5. Local
                // conversation states are then left untouched, and enterFullScreen is not reached.
                if (networkConversations.isEmpty()) {
                    mCallBack.success(null);
                    return;
                }

                List<Conversation> needInsertConversations = new ArrayList<Conversation>();
                // remove() relies on Conversation.equals. A server conversation that matches a
                // local row is dropped from sqliteConversations and skipped. After this loop,
                // sqliteConversations holds only local conversations the server did not return.
                for (Conversation conversation : networkConversations) {
                    // 本地已有的会话
                    if (sqliteConversations.remove(conversation)) {
                        continue;
                    }

                    // 2.插入会话
                    if (chatDatabase.hasConversationForUser(conversation.getConversation_id(), currentUserId)) {
                        // 状态 3：用户已退出
                        conversation.setState(3);
                        // The row exists for this user but was not in the multi-user list read
                        // above. It is updated in place with state 3 instead of being inserted a
                        // second time.
                        chatDatabase.updateConversationState(conversation);
                        continue;
                    }
                    // 状态 2：正常
                    conversation.setState(2);
                    // Only conversations with no local row at all reach this point. They are
                    // inserted in one batch after the loop.
                    needInsertConversations.add(conversation);
                }

                // 4.更新本地会话的状态。
                if (!sqliteConversations.isEmpty()) {
                    // These are local multi-user conversations that are absent from the server
                    // response. Each one gets its state rewritten in the database; none are
                    // deleted here.
                    for (Conversation conversation : sqliteConversations) {
                        chatDatabase.updateConversationState2(conversation);
                    }
                }

                // 5.将新的会话插入数据库。
                chatDatabase.updateConversations(needInsertConversations);
                // Reached only after the database writes, and only when the server returned at
                // least one parsed conversation.
                AppSessionState.getInstance().enterFullScreen();

                // The view receives every parsed server conversation, including those already
                // stored locally and those just marked state 3, not only the newly inserted ones.
                mCallBack.success(networkConversations);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

        };

        callback.setViewCallBack(callBack);

        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(config);
    }

    /**
     * Reads owners straight from the local database; no request is made.
     */
    public List<ConversationOCUOwner> getOcuOwnerList(Context context, int currentUserId) {
        return ChatDatabase.getInstance(context).getOcuOwners(currentUserId);
    }

    /**
     * Also local only; this uses queryOcuOwners, a different database call from getOcuOwnerList.
     */
    public List<ConversationOCUOwner> queryOcuOwnerList(Context context, int userId) {
        return ChatDatabase.getInstance(context).queryOcuOwners(userId);
    }

    /**
     * 获取多人会话图谱
     * 
     * @param callBack
     * @param currentUserId
     */
    public void fetchGraphConversations(final ViewCallBack callBack, int currentUserId) {
        RequestConfig config = new RequestConfig();

        config.setMethod(MXMethod.GET);
        config.setParams(null);
        config.setUploadFiles(null);
        config.setFormParams(null);
        // The user id is inserted into the request path; no form or query parameters are sent.
        config.applyInterface(MXInterface.CONVERSATION_GRAPH_MULTI.insertParam(currentUserId));

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void success(Object obj) {
                if (obj == null) {
                    mCallBack.success(null);
                    return;
                }

                JSONObject response = (JSONObject) obj;
                MessageParser messageParser = new MessageParser();

                JSONArray reference = (JSONArray) response.get("references");
                // Graph references are keyed by their "id" string. If two graph entries share an
                // id, the later one replaces the earlier.
                Map<String, JSONObject> graphJsonMap = new HashMap<String, JSONObject>();
                for (Object o : reference) {
                    JSONObject jo = (JSONObject) o;
                    String type = jo.getString("type");
                    if ("user".equals(type)) {
                        CachePerson cachedPerson = new CachePerson().parseJson(jo);
                        CacheEngine.getInstance(mContext).savePerson(cachedPerson);

                    } else if ("graph".equals(type)) {
                        graphJsonMap.put(jo.getString("id"), jo);
                    }
                }

                List<Conversation> networkConversations = new ArrayList<Conversation>();
                JSONArray items = (JSONArray) response.get("items");
                for (Object o : items) {
                    Conversation conversation = messageParser.parseConversation(mContext, (JSONObject) o);
                    if (conversation != null) {
                        networkConversations.add(conversation);
                    }
                }

                // Parsed order is kept, and this method writes nothing to the database; the result
                // goes only to the view callback.
                List<Conversation> networkConversations2 = new ArrayList<Conversation>();

                if (!networkConversations.isEmpty()) {
                    for (Conversation conversation : networkConversations) {
                        // Conversations with a null or empty graph id, or whose graph id has no
                        // matching reference, are still passed on, just without graph data.
                        if (conversation.getGraph_id() != null && !"".equals(conversation.getGraph_id())) {
                            JSONObject node = graphJsonMap.get(conversation.getGraph_id());
                            if (node != null) {
                                conversation.setGraph_json(node.toJSONString());
                                // Runs only when a matching graph node was attached just above.
                                conversation.convertGraphInfo();
                            }
                        }
                        networkConversations2.add(conversation);
                    }
                    mCallBack.success(networkConversations2);
                } else {
                    mCallBack.success(null);
                }
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

        };

        callback.setViewCallBack(callBack);

        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(config);
    }

    /**
     * 设置此会话是否只能管理员修改名称。
     *
     * @param onlyAdminChangeName
     *            此会话是否只能管理员修改名称
     * @param conversationId
     * @param callBack
     */
    public void modifyConversationName(String onlyAdminChangeName, int conversationId, final ViewCallBack callBack) {
        RequestConfig config = new RequestConfig();
        config.setParams(null);
        config.setUploadFiles(null);
        config.setMethod(MXMethod.PUT);
        List<NameValuePair> formParamsList = new ArrayList<NameValuePair>();
        // Only the only_admin_change_name flag is sent; the string is forwarded as given, so its
        // format is the caller's choice.
        NameValuePair pair1 = new BasicNameValuePair("only_admin_change_name", onlyAdminChangeName);
        formParamsList.add(pair1);
        config.setFormParams(formParamsList);
        config.applyInterface(MXInterface.CONVERSATION_NAME_MODIFY.insertParam(conversationId));
        ResponseCallback responseCallBack = new ResponseCallback() {
            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        responseCallBack.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(responseCallBack);
        executor.execute(config);
    }

    public void updateRemindSetting(String remind, int conversationId, final ViewCallBack callBack) {
        RequestConfig config = new RequestConfig();
        config.setParams(null);
        config.setUploadFiles(null);
        config.setMethod(MXMethod.PUT);
        List<NameValuePair> formParamsList = new ArrayList<NameValuePair>();
        // The remind value is forwarded unchanged as a single form field.
        NameValuePair pair = new BasicNameValuePair("remind", remind);
        formParamsList.add(pair);
        config.setFormParams(formParamsList);
        config.applyInterface(MXInterface.CONVERSATION_SYNC_NOTIFY.insertParam(conversationId));
        ResponseCallback responseCallBack = new ResponseCallback() {
            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        responseCallBack.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(responseCallBack);
        executor.execute(config);
    }

    /**
     * 将此会话置为是否禁发言。
     *
     * @param prohibited
     *            此会话为是否禁发言。
     * @param conversationId
     *            此会话的ID。
     * @param callBack
     */
    public void setProhibited(boolean prohibited, int conversationId, final ViewCallBack callBack) {
        RequestConfig config = new RequestConfig();
        config.setParams(null);
        config.setUploadFiles(null);
        config.setMethod(MXMethod.PUT);
        List<NameValuePair> formParamsList = new ArrayList<NameValuePair>();
        // The boolean is sent as the text "true" or "false".
        NameValuePair pair = new BasicNameValuePair("prohibited", String.valueOf(prohibited));
        formParamsList.add(pair);
        config.setFormParams(formParamsList);
        config.applyInterface(MXInterface.CONVERSATION_PROHIBITED.insertParam(conversationId));
        ResponseCallback responseCallBack = new ResponseCallback() {
            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        responseCallBack.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(responseCallBack);
        executor.execute(config);
    }

    /**
     * 添加一个或多个用户成为此会话的VIP用户
     *
     * @param conversationId
     *            添加VIP的会话ID。
     * @param userId
     *            被添加到此ID对应的会话中的用户ID
     * @param callBack
     */
    public void addVip(int conversationId, String userId, final ViewCallBack callBack) {
        RequestConfig config = new RequestConfig();
        config.setMethod(MXMethod.POST);
        config.setParams(null);
        config.setUploadFiles(null);
        List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

        // userId is sent as one "user_ids" field, so several ids must already be joined by the
        // caller.
        NameValuePair userIdValuePair = new BasicNameValuePair("user_ids", userId);
        nameValuePairList.add(userIdValuePair);

        config.setFormParams(nameValuePairList);

        config.applyInterface(MXInterface.CONVERSATION_ADD_VIP.insertParam(conversationId));
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        callback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(config);
    }

    /**
     * 邀请用户加入指定会话。
     *
     * @param currentUserId
     * @param inviteeUserIdsList
     *            被邀人的人员ID
     * @param inviteeDeptIdsList
     *            被邀人的部门ID
     * @param messageIds
     *            消息ID
     * @param conversationSceneName
     *            应用场景名称
     * @param conversationSceneTemplateId
     *            应用场景模板ID
     * @param callBack
     */
    public void inviteToConversation(final int currentUserId, List<String> inviteeUserIdsList, List<String> inviteeDeptIdsList, String[] messageIds, String conversationSceneName, String conversationSceneTemplateId,
            final ViewCallBack callBack) {
        RequestConfig config = new RequestConfig();
        config.setMethod(MXMethod.POST);
        List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

        // Both id lists must be non-null; an empty list adds no pairs. Each id becomes its own
        // repeated key, e.g. ["5","7"] gives user_id[]=5 and user_id[]=7.
        for (String inviteeUserId : inviteeUserIdsList) {
            NameValuePair inviteeUserIdPair = new BasicNameValuePair("user_id[]", inviteeUserId);
            nameValuePairList.add(inviteeUserIdPair);
        }

        for (String inviteeDeptId : inviteeDeptIdsList) {
            NameValuePair inviteeDeptIdPair = new BasicNameValuePair("dept_id[]", inviteeDeptId);
            nameValuePairList.add(inviteeDeptIdPair);
        }

        // messageIds may be null or empty, and then no message_id[] pairs are sent.
        if (messageIds != null && messageIds.length != 0) {
            for (String messageId : messageIds) {
                NameValuePair messageIdPair = new BasicNameValuePair("message_id[]", messageId);
                nameValuePairList.add(messageIdPair);
            }
        }

        // An empty or null scene name is left out of the form rather than sent blank. The same
        // applies to the template id below.
        if (!TextUtils.isEmpty(conversationSceneName)) {
            NameValuePair conversationSceneNamePair = new BasicNameValuePair("conv_scene_name", conversationSceneName);
            nameValuePairList.add(conversationSceneNamePair);
        }

        if (!TextUtils.isEmpty(conversationSceneTemplateId)) {
            NameValuePair conversationSceneTemplateIdPair = new BasicNameValuePair("conv_scene_template_id", conversationSceneTemplateId);
            nameValuePairList.add(conversationSceneTemplateIdPair);
        }

        config.setParams(null);
        config.setUploadFiles(null);
        config.setFormParams(nameValuePairList);

        // The path parameter here is the current user id, not a conversation id.
        config.applyInterface(MXInterface.CONVERSATION_INVITE.insertParam(currentUserId));
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void success(Object obj) {
                JSONObject response = (JSONObject) obj;
                // A null response or an empty "items" array returns without calling success or
                // failure on the view callback.
                if (response == null) {
                    return;
                }

                JSONArray result = (JSONArray) response.get("items");
                if (result == null || result.size() == 0) {
                    return;
                }

                MessageParser messageParser = new MessageParser();
                Conversation conversation = null;
                // Only the first item of the response is parsed; any further items are ignored.
                conversation = messageParser.parseConversation(mContext, result.getJSONObject(0));

                // When parsing yields null, success(null) is reported and the references are not
                // processed, so no persons, ocus or catalogs are cached.
                if (conversation == null) {
                    mCallBack.success(conversation);
                    return;
                }

                JSONArray reference = (JSONArray) response.get("references");

                List<ConversationOCUOwner> networkOcuOwners = new ArrayList<ConversationOCUOwner>();
                List<ConversationOcuInfo> networkOcuInfos = new ArrayList<ConversationOcuInfo>();
                for (Object o : reference) {
                    JSONObject jo = (JSONObject) o;
                    String type = jo.getString("type");
                    if ("user".equals(type)) {
                        CachePerson cachedPerson = new CachePerson().parseJson(jo);
                        CacheEngine.getInstance(mContext).savePerson(cachedPerson);

                    } else if ("graph".equals(type)) {
                        // A graph reference is applied only if its id equals this conversation's
                        // graph id; graphs for other ids are skipped.
                        if (conversation.getGraph_id() != null && !"".equals(conversation.getGraph_id()) && conversation.getGraph_id().equals(jo.getString("id"))) {
                            conversation.setGraph_json(jo.toJSONString());
                            conversation.convertGraphInfo();
                        }
                    } else if ("ocu".equals(type)) {
                        ConversationOCUOwner ocuOwner = new ConversationOCUOwner();
                        // Owners built from ocu references are always given role code 3.
                        ocuOwner.setRole_code(3);
                        ocuOwner.setPublic_person_id(jo.getIntValue("id"));
                        ocuOwner.setAvatar_url(jo.getString("avatar_url"));
                        ocuOwner.setPerson_name(jo.getString("name"));
                        ocuOwner.setCurrent_user_id(conversation.getCurrent_user_id());
                        JSONObject ociJo = jo.getJSONObject("ocu_info");
                        // An ocu reference without "ocu_info" adds neither an owner nor an info
                        // entry, but it is still cached as a person below.
                        if (ociJo != null) {
                            ConversationOcuInfo ocuInfo = new ConversationOcuInfo();
                            ocuInfo.construct(ociJo);
                            ocuInfo.setOcuUserID(ocuOwner.getPublic_person_id());
                            // The ocu id and type are stored on the owner as strings, e.g. id 12
                            // becomes "12".
                            ocuOwner.setOcuID(String.valueOf(ocuInfo.getId()));
                            ocuOwner.setOcuType(String.valueOf(ocuInfo.getOcu_type()));
                            networkOcuInfos.add(ocuInfo);
                            networkOcuOwners.add(ocuOwner);
                        }
                        CachePerson cachedPerson = new CachePerson().parseJson(jo);
                        CacheEngine.getInstance(mContext).savePerson(cachedPerson);
                    }
                    else if ("category".equals(type)) {
                        int catID = jo.getIntValue("id");
                        ConversationCatalog catalog = null;
                        // Category ids that are zero, negative or equal to 1 are neither parsed
                        // nor cached.
                        if (catID > 0 && catID != 1) {
                             catalog = messageParser.parseCatalog(jo);
                        }
                        if (catalog != null) CacheManager.getInstance().saveCatalog(catalog);
                    }
                }

                // Owners are written to the database only when at least one was found.
                if (!networkOcuOwners.isEmpty()) {
                    ChatDatabase.getInstance(mContext).saveOcuOwners(networkOcuOwners);
                }
                // Both cache calls receive the same ocu info list and run even when that list is
                // empty.
                CacheManager.getInstance().saveOcus(networkOcuInfos, conversation.getCurrent_user_id());

                CacheManager.getInstance().saveOcuInfos(networkOcuInfos, conversation.getCurrent_user_id());

                mCallBack.success(conversation);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

        };
        callback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(config);
    }

    /**
     * 确认是否同意加入会话。
     *
     * @param inviteeConfirm
     *            是否同意加入
     * @param conversationId
     *            会话ID。
     * @param callBack
     */
    public void syncInviteConfirm(String inviteeConfirm, int conversationId, final ViewCallBack callBack) {
        RequestConfig config = new RequestConfig();
        config.setParams(null);
        config.setUploadFiles(null);
        config.setMethod(MXMethod.PUT);
        List<NameValuePair> formParamsList = new ArrayList<NameValuePair>();
        // The confirm value is sent unchanged as "invite_confirm".
        NameValuePair pair = new BasicNameValuePair("invite_confirm", inviteeConfirm);
        formParamsList.add(pair);
        config.setFormParams(formParamsList);

        config.applyInterface(MXInterface.CONVERSATION_SYNC_INVITE.insertParam(conversationId));
        ResponseCallback responseCallBack = new ResponseCallback() {
            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        responseCallBack.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(responseCallBack);
        executor.execute(config);
    }

    /**
     * 设置新的管理员。
     *
     * @param conversationId
     *            当前会话的ID
     * @param adminUserId
     *            要设置为管理员的ID
     * @param callBack
     *            回调
     */
    public void setNewAdmin(int conversationId, String adminUserId, final ViewCallBack callBack) {
        RequestConfig config = new RequestConfig();
        config.setParams(null);
        config.setUploadFiles(null);
        config.setMethod(MXMethod.POST);
        List<NameValuePair> formParamsList = new ArrayList<NameValuePair>();
        // A single "user_id" field names the new admin.
        NameValuePair pair = new BasicNameValuePair("user_id", adminUserId);
        formParamsList.add(pair);
        config.setFormParams(formParamsList);
        config.applyInterface(MXInterface.CONVERSATION_SET_NEW_ADMIN.insertParam(conversationId));
        ResponseCallback responseCallBack = new ResponseCallback() {
            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        responseCallBack.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(responseCallBack);
        executor.execute(config);
    }

    public void postMessageSignData(String signdata, int conversationSignDataId, final ViewCallBack callBack) {

        RequestConfig config = new RequestConfig();
        config.setMethod(MXMethod.POST);
        List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
        NameValuePair pair = new BasicNameValuePair("data", signdata);

        config.setParams(null);
        config.setUploadFiles(null);

        nameValuePairList.add(pair);
        config.setFormParams(nameValuePairList);
        config.applyInterface(MXInterface.CONVERSATION_MESSAGE_SIGN_DATA.insertParam(conversationSignDataId));
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void success(Object obj) {
                // A null response reports nothing to the view callback.
                if (obj != null) {
                    mCallBack.success(obj);
                }
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        callback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(config);
    }

    public void previewOnlineDoc(String sessionId, String fileId, final ViewCallBack callBack) {
        RequestConfig config = new RequestConfig();
        config.setMethod(MXMethod.POST);
        config.setParams(null);
        config.setUploadFiles(null);
        List<NameValuePair> formParamsList = new ArrayList<NameValuePair>();
        // The file id travels as "fd" and the session id as "cd".
        NameValuePair pair = new BasicNameValuePair("fd", fileId);
        NameValuePair pair2 = new BasicNameValuePair("cd", sessionId);
        formParamsList.add(pair);
        formParamsList.add(pair2);
        config.setFormParams(formParamsList);
        config.applyInterface(MXInterface.MX_ONLINEDOC_PREVIEW);
        ResponseCallback responseCallBack = new ResponseCallback() {
            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
                JSONObject jsonObject = (JSONObject) obj;

            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        responseCallBack.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(responseCallBack);
        executor.execute(config);
    }

    /**
     * 转存文件到云盘
     *
     * @param sourceFileId
     * @param destFolderId
     * @param callBack
     */
    public void storeFileToCloud(String sourceFileId, String destFolderId, final ViewCallBack callBack) {
        RequestConfig config = new RequestConfig();
        config.setMethod(MXMethod.POST);
        config.setParams(null);
        config.setUploadFiles(null);

        List<NameValuePair> formParamsList = new ArrayList<NameValuePair>();

        // The source file goes as "fileId" and the target folder as "parentId".
        NameValuePair sourceFilePair = new BasicNameValuePair("fileId", sourceFileId);
        NameValuePair destFolderPair = new BasicNameValuePair("parentId", destFolderId);

        formParamsList.add(sourceFilePair);
        formParamsList.add(destFolderPair);

        config.setFormParams(formParamsList);
        config.applyInterface(MXInterface.STORE_FILE_TO_CLOUD_STORAGE);
        ResponseCallback responseCallBack = new ResponseCallback() {
            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        responseCallBack.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(responseCallBack);
        executor.execute(config);

    }

    /**
     * 桌面浏览器注销登录
     *
     * @param callBack
     */
    public void logoutDesktop(final ViewCallBack callBack) {
        RequestConfig config = new RequestConfig();
        config.setMethod(MXMethod.POST);
        config.setParams(null);
        config.setUploadFiles(null);
        // No fields are sent; the request carries only the method and the interface.
        config.setFormParams(null);
        config.applyInterface(MXInterface.DESKTOP_LOGOUT);
        ResponseCallback responseCallBack = new ResponseCallback() {
            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        responseCallBack.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(responseCallBack);
        executor.execute(config);
    }

    public void postCardInteraction(String parameterFile, final ViewCallBack callBack) {

        RequestConfig config = new RequestConfig();
        config.setMethod(MXMethod.POST);
        config.applyInterface(MXInterface.CARD_INTERACT_POST);
        config.setParams(null);
        config.setUploadFiles(null);
        config.setFileName(parameterFile);
        config.setUrl("application/json");
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        callback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(config);
    }

    /**
     * 发送消息回执
     *
     * @param messageIds
     * @param fileIds
     * @param isSecretChat
     *            为true时附带file_ids
     * @param isAudit
     *            为true时附带is_secret_chat
     * @param callBack
     */
    public void postMessageReceipt(String messageIds, String fileIds, boolean isSecretChat, boolean isAudit, final ViewCallBack callBack) {
        RequestConfig config = new RequestConfig();
        config.setMethod(MXMethod.POST);
        config.setParams(null);
        config.setUploadFiles(null);
        List<NameValuePair> formParamsList = new ArrayList<NameValuePair>();
        NameValuePair pair = new BasicNameValuePair("message_ids", messageIds);

        formParamsList.add(pair);

        // is_secret_chat=true is added only when isAudit is set. file_ids is added only when
        // isAudit and isSecretChat are both true, so isSecretChat alone sends nothing extra.
        if (isAudit) {
            NameValuePair pair1 = new BasicNameValuePair("is_secret_chat", "true");
            formParamsList.add(pair1);

            if (isSecretChat) {
                NameValuePair pair2 = new BasicNameValuePair("file_ids", fileIds);
                formParamsList.add(pair2);
            }
        }
        config.applyInterface(MXInterface.CONVERSATION_MESSAGE_RECEIPT);
        config.setFormParams(formParamsList);
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void success(Object obj) {
                // The response must be a JSON array, or null.
                JSONArray result = (JSONArray) obj;
                if (result!=null){
                    List<Integer> ids = new ArrayList<Integer>();
                    for(Object item:result){
                        // Each item must be a numeric String. For example, "42" becomes 42. A
                        // non-String item throws ClassCastException, and a non-numeric string
                        // throws NumberFormatException.
                        ids.add(Integer.valueOf((String) item));
                    }
                    mCallBack.success(ids);
                }else{
                    // A null array still reports success, with null instead of an id list.
                    mCallBack.success(null);
                }

            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        callback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(config);
    }

    public void cardMessageClick(String cardId, String buttonId, final ViewCallBack callBack) {
        MXLog.log("mxmessage", "[WBMessageService] [cardMessageCallBack] cardId:{},buttonId:{}", cardId, buttonId);
        RequestConfig config = new RequestConfig();
        config.setMethod(MXMethod.POST);
        config.applyInterface(MXInterface.CARD_MESSAGE_CLICK_CALLBACK);
        List<NameValuePair> formParamsList = new ArrayList<NameValuePair>();
        // String.valueOf on a null String yields the text "null", so a null card or button id is
        // sent as that literal.
        NameValuePair pair = new BasicNameValuePair("card_info_id", String.valueOf(cardId));
        NameValuePair pair2 = new BasicNameValuePair("button_id", String.valueOf(buttonId));

        formParamsList.add(pair);
        formParamsList.add(pair2);

        config.setParams(null);
        config.setUploadFiles(null);
        config.setFormParams(formParamsList);
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void success(Object obj) {
                MXLog.log("mxmessage", "[WBMessageService] [cardMessageCallBack] success obj:{}", obj);
                if (obj == null) {
                    mCallBack.success(null);
                    return;
                }
                JSONObject jsonObject = (JSONObject) obj;
                // A response without "card_msg_info" reports success(null) rather than failure.
                if (!jsonObject.containsKey("card_msg_info")) {
                    mCallBack.success(null);
                    return;
                }
                JSONObject jo = jsonObject.getJSONObject("card_msg_info");
                mCallBack.success(jo);
            }

            @Override
            public void failure(MXError error) {
                MXLog.log("mxmessage", "[WBMessageService] [cardMessageCallBack] failure error:{}", error);
                mCallBack.failure(error);
            }
        };
        callback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(config);
    }

}
