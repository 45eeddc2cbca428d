package com.welbefen.kit.internal.core.service;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.internal.im.bean.ChatUpComing;
import com.welbefen.kit.internal.im.bean.MXChatRobot;
import com.welbefen.kit.internal.im.util.RecentMessageCache;
import com.welbefen.kit.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import unnamed.CacheManager;
import unnamed.CacheEngine;
import unnamed.ChatDatabase;
import unnamed.MessageParser;
import unnamed.ResponseCallback;
import unnamed.RequestExecutor;

/**
 * Builds one request per server call and reports through the caller's ServiceCallback. Several
 * replies are also written into ChatDatabase, CacheManager or CacheEngine before or after the
 * callback.
 */
public class ConversationService {
    public void deleteAgency(long groupAgencyId, final ServiceCallback mCallBack) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.POST);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.applyInterface(MXInterface.CHAT_DELETE_AGENCY);
        List<BasicNameValuePair> formParams = new ArrayList<>();
        formParams.add(new BasicNameValuePair("groupAgencyId", String.valueOf(groupAgencyId)));
        requestConfig.setFormParams(formParams);
        ResponseCallback respCallback = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object response) {
                mCallBack.success(response);
            }
        };
        respCallback.setViewCallBack(mCallBack);
        new RequestExecutor(respCallback).execute(requestConfig);
    }

    /**
     * fileSourceType and fileSign are passed through unchanged along with the conversation id.
     */
    public void uploadYozoFileByConversation(int conversationId, String fileSourceType, String fileSign, final ServiceCallback mCallBack) {
        List<BasicNameValuePair> formParams;
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.POST);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.applyInterface(MXInterface.UPLOAD_YOZO_FILE_BY_CONVERSATION);
        formParams = new ArrayList<>();
        formParams.add(new BasicNameValuePair("conversationId", String.valueOf(conversationId)));
        formParams.add(new BasicNameValuePair("fileSourceType", fileSourceType));
        formParams.add(new BasicNameValuePair("fileSign", fileSign));
        requestConfig.setFormParams(formParams);
        ResponseCallback respCallback = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object response) {
                mCallBack.success(response);
            }
        };
        respCallback.setViewCallBack(mCallBack);
        new RequestExecutor(respCallback).execute(requestConfig);
    }

    public void uploadYozoFileByFolder(String fileSourceType, String fileSign, final ServiceCallback mCallBack) {
        List<BasicNameValuePair> formParams;
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.POST);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.applyInterface(MXInterface.UPLOAD_YOZO_FILE_BY_FOLDER);
        formParams = new ArrayList<>();
        // The folder id is always 0 here; callers cannot choose the folder.
        formParams.add(new BasicNameValuePair("folderId", String.valueOf(0)));
        formParams.add(new BasicNameValuePair("fileSourceType", fileSourceType));
        formParams.add(new BasicNameValuePair("fileSign", fileSign));
        requestConfig.setFormParams(formParams);
        ResponseCallback respCallback = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object response) {
                mCallBack.success(response);
            }
        };
        respCallback.setViewCallBack(mCallBack);
        new RequestExecutor(respCallback).execute(requestConfig);
    }

    public void copyYozoFile(int conversationId, String fileIds, final ServiceCallback mCallBack) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.POST);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.applyInterface(MXInterface.YOZO_FILE_COPY);
        List<BasicNameValuePair> formParams = new ArrayList<>();
        // conversation_id is sent only for positive ids. Zero or negative ids leave the field out
        // of the request entirely.
        if (conversationId > 0) {
            formParams.add(new BasicNameValuePair("conversation_id", String.valueOf(conversationId)));
        }
        // All ids go in one fileIds[] field as the caller formatted them; this method does not
        // split them.
        formParams.add(new BasicNameValuePair("fileIds[]", fileIds));
        requestConfig.setFormParams(formParams);
        ResponseCallback respCallback = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object response) {
                mCallBack.success(response);
            }
        };
        respCallback.setViewCallBack(mCallBack);
        new RequestExecutor(respCallback).execute(requestConfig);
    }

    public void reportMobileLogUploadDone(final ServiceCallback mCallBack) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.POST);
        requestConfig.applyInterface(MXInterface.MOBILE_LOG_UPLOAD_DONE);
        requestConfig.setFormParams(null);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        ResponseCallback respCallback = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object response) {
                // The callback gets the response only when it is a JSONObject. Any other type
                // arrives as null.
                mCallBack.success(response instanceof JSONObject ? (JSONObject) response : null);
            }
        };
        respCallback.setViewCallBack(mCallBack);
        new RequestExecutor(respCallback).execute(requestConfig);
    }

    public void createConversation(String direct_to_user_ids, String direct_to_dept_ids, final ServiceCallback mCallBack) {
        // Creates a conversation with no attached graph and no scene name or template.
        createMultiConversation(null, direct_to_user_ids, direct_to_dept_ids, null, null, mCallBack);
    }

    /**
     * Posts a new conversation. From the reply it caches the category and referenced people and
     * stores new messages with the conversation. The parsed conversation goes to the callback, or
     * null when the reply has no body.
     */
    public void createMultiConversation(String attachedGraphId, String direct_to_user_ids, String direct_to_dept_ids, String convSceneName, String convSceneTemplateId, final ServiceCallback mCallBack) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.POST);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        List<BasicNameValuePair> formParams = new ArrayList<>();
        // User and dept ids are always added, even when null, and are passed through exactly as
        // the caller formatted them.
        formParams.add(new BasicNameValuePair("direct_to_user_ids", direct_to_user_ids));
        formParams.add(new BasicNameValuePair("direct_to_dept_ids", direct_to_dept_ids));
        // Scene name and template id are sent only when non-empty. Null and "" are treated alike
        // and leave the field out.
        if (!TextUtils.isEmpty(convSceneName)) {
            formParams.add(new BasicNameValuePair("conv_scene_name", convSceneName));
        }
        if (!TextUtils.isEmpty(convSceneTemplateId)) {
            formParams.add(new BasicNameValuePair("conv_scene_template_id", convSceneTemplateId));
        }
        // Unlike the scene fields, an empty graph id is still sent, as "graph:" with nothing after
        // it; only null omits it.
        if (attachedGraphId != null) {
            formParams.add(new BasicNameValuePair("attached[]", "graph:" + attachedGraphId));
        }
        requestConfig.applyInterface(MXInterface.CONVERSATION_NEW_MULTI);
        requestConfig.setFormParams(formParams);
        ResponseCallback respCallback = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object response) {
                JSONObject jsonObject = (JSONObject) response;
                // A missing body is reported as success with null, not as failure.
                if (jsonObject == null) {
                    mCallBack.success(null);
                    return;
                }
                // Parsed messages are stored under the current account id, so nothing is parsed or
                // stored without a logged-in user.
                UserAccount loginedUser = CacheManager.getInstance().getCurrentUser();
                if (loginedUser == null) {
                    return;
                }
                List<ConversationMessage> messages = new ArrayList<>();
                MessageParser messageParser = new MessageParser();
                JSONArray references = (JSONArray) jsonObject.get("references");
                List<CachePerson> userList = new ArrayList<>();
                ConversationCatalog catalog = null;
                Conversation conversation = null;
                JSONObject graph = null;
                // The response is expected to carry both references and items arrays; each loop
                // iterates its array directly.
                Iterator it = references.iterator();
                while (it.hasNext()) {
                    JSONObject obj = (JSONObject) it.next();
                    String type = obj.getString("type");
                    if ("conversation".equals(type)) {
                        // If several conversation references arrive, the last one parsed is the
                        // one saved and returned.
                        conversation = messageParser.parseConversation(mContext, obj);
                    } else if ("graph".equals(type)) {
                        graph = obj;
                    } else if ("category".equals(type)) {
                        int id = obj.getIntValue("id");
                        // Category 1 and non-positive ids are never parsed or cached. If several
                        // qualifying categories arrive, the last one in the references wins.
                        if (id > 0 && id != 1) {
                            catalog = messageParser.parseCatalog(obj);
                        }
                    } else if ("user".equals(type)) {
                        userList.add(new CachePerson().parseJson(obj));
                    }
                }
                if (catalog != null) {
                    CacheManager.getInstance().saveCatalog(catalog);
                }
                // The graph is attached only when the conversation names a non-empty graph_id
                // equal to the graph reference's id; a graph reference for another id is ignored.
                if (conversation != null && graph != null && conversation.getGraph_id() != null && !"".equals(conversation.getGraph_id()) && conversation.getGraph_id().equals(graph.getString("id"))) {
                    conversation.setGraph_json(graph.toJSONString());
                    conversation.convertGraphInfo();
                }
                JSONArray items = (JSONArray) jsonObject.get("items");
                Iterator it2 = items.iterator();
                while (it2.hasNext()) {
                    ConversationMessage message = messageParser.parseMessage((JSONObject) it2.next());
                    // Messages already held in RecentMessageCache are dropped, so a message
                    // delivered earlier is not inserted into the database a second time.
                    if (message != null && !RecentMessageCache.getInstance().isMessageRemembered(message)) {
                        messages.add(message);
                    }
                }
                // The conversation is saved only when at least one new message was inserted, and
                // always after the messages. A reply made up only of remembered messages saves
                // nothing, yet the conversation is still passed to the callback.
                if (!messages.isEmpty()) {
                    ChatDatabase.getInstance(mContext).insertMessages(messages, loginedUser.getAccount_id(), false);
                    if (conversation != null) {
                        ChatDatabase.getInstance(mContext).saveConversation(conversation, true);
                    }
                }
                if (!userList.isEmpty()) {
                    // Cache the referenced people off the main thread
                    ThreadHelper.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < userList.size(); i++) {
                                CachePerson cachePerson = userList.get(i);
                                CacheEngine.getInstance(mContext).savePerson(cachePerson);
                            }
                        }
                    });
                }
                mCallBack.success(conversation);
            }
        };
        respCallback.setViewCallBack(mCallBack);
        new RequestExecutor(respCallback).execute(requestConfig);
    }

    public void deleteConversation(final Conversation conversation, final ServiceCallback mCallBack) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.DELETE);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.setFormParams(null);
        // The conversation id becomes part of the request path. The call needs a non-null
        // conversation, since its id is read before anything is sent.
        requestConfig.applyInterface(MXInterface.CONVERSATION_DELETE.insertParam(conversation.getConversation_id()));
        ResponseCallback respCallback = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object response) {
                // The local copy is deleted only after the server confirms. The callback then
                // receives the result of the local delete, not the server response.
                mCallBack.success(ChatDatabase.getInstance(mContext).deleteConversation(conversation));
            }
        };
        respCallback.setViewCallBack(mCallBack);
        new RequestExecutor(respCallback).execute(requestConfig);
    }

    public void deleteConversationPeople(int conversationId, int peopleId, final ServiceCallback mCallBack) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.DELETE);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.setFormParams(null);
        // Both ids go into the request path, conversation first, then person.
        requestConfig.applyInterface(MXInterface.CONVERSATION_DELETE_PEOPLE.insertParam(conversationId, peopleId));
        ResponseCallback respCallback = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object response) {
                mCallBack.success(response);
            }
        };
        respCallback.setViewCallBack(mCallBack);
        new RequestExecutor(respCallback).execute(requestConfig);
    }

    public void deleteConversationVip(int conversationId, int peopleId, final ServiceCallback mCallBack) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.DELETE);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.setFormParams(null);
        // Both ids go into the request path, conversation first, then person.
        requestConfig.applyInterface(MXInterface.CONVERSATION_DELETE_VIP.insertParam(conversationId, peopleId));
        ResponseCallback respCallback = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object response) {
                mCallBack.success(response);
            }
        };
        respCallback.setViewCallBack(mCallBack);
        new RequestExecutor(respCallback).execute(requestConfig);
    }

    public void queryConversationByOcu(int ocuId, final ServiceCallback mCallBack) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.GET);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.setFormParams(null);
        requestConfig.applyInterface(MXInterface.CONVERSATION_QUERY_BY_OCU.insertParam(ocuId));
        ResponseCallback respCallback = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object response) {
                JSONObject jsonObject = (JSONObject) response;
                if (jsonObject == null) {
                    return;
                }
                JSONArray array = (JSONArray) jsonObject.get("items");
                Conversation conversation = null;
                // Only the first item is used. An empty or missing items array yields
                // success(null).
                if (array != null && array.size() > 0) {
                    MessageParser messageParser = new MessageParser();
                    conversation = messageParser.parseConversation(mContext, array.getJSONObject(0));
                }
                mCallBack.success(conversation);
            }
        };
        respCallback.setViewCallBack(mCallBack);
        new RequestExecutor(respCallback).execute(requestConfig);
    }

    public void getSceneTemplates(String tplIds, final ServiceCallback mCallBack) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.GET);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.setSilent(true);
        requestConfig.applyInterface(MXInterface.CONVERSATION_SCENE_TEMPLATE);
        List<BasicNameValuePair> formParams = new ArrayList<>();
        formParams.add(new BasicNameValuePair("tpl_ids", tplIds));
        requestConfig.setFormParams(formParams);
        ResponseCallback respCallback = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object response) {
                mCallBack.success(response);
            }
        };
        respCallback.setViewCallBack(mCallBack);
        new RequestExecutor(respCallback).execute(requestConfig);
    }

    public void getScenePluginInfo(String pluginIds, final ServiceCallback mCallBack) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.GET);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.setSilent(true);
        requestConfig.applyInterface(MXInterface.CONVERSATION_SCENE_PLUGIN_INFO);
        List<BasicNameValuePair> formParams = new ArrayList<>();
        formParams.add(new BasicNameValuePair("plugin_ids", pluginIds));
        requestConfig.setFormParams(formParams);
        ResponseCallback respCallback = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object response) {
                mCallBack.success(response);
            }
        };
        respCallback.setViewCallBack(mCallBack);
        new RequestExecutor(respCallback).execute(requestConfig);
    }

    public void getScenePluginList(String conversationIds, final ServiceCallback mCallBack) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.GET);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.setSilent(true);
        requestConfig.applyInterface(MXInterface.CONVERSATION_SCENE_PLUGIN_LIST);
        List<BasicNameValuePair> formParams = new ArrayList<>();
        formParams.add(new BasicNameValuePair("conversation_ids", conversationIds));
        requestConfig.setFormParams(formParams);
        ResponseCallback respCallback = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object response) {
                mCallBack.success(response);
            }
        };
        respCallback.setViewCallBack(mCallBack);
        new RequestExecutor(respCallback).execute(requestConfig);
    }

    /**
     * myJionTimeStamp is in seconds, or 0, which is sent unchanged.
     */
    public void getAgencyList(int conversationId, long myJionTimeStamp, final ServiceCallback mCallBack) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.GET);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.setSilent(true);
        requestConfig.applyInterface(MXInterface.CHAT_AGENCY_LIST);
        List<BasicNameValuePair> formParams = new ArrayList<>();
        formParams.add(new BasicNameValuePair("conversationId", String.valueOf(conversationId)));
        if (myJionTimeStamp == 0) {
            formParams.add(new BasicNameValuePair("joinTime", String.valueOf(myJionTimeStamp)));
        } else {
            // Seconds to milliseconds
            formParams.add(new BasicNameValuePair("joinTime", String.valueOf(myJionTimeStamp).concat("000")));
        }
        requestConfig.setFormParams(formParams);
        ResponseCallback respCallback = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object response) {
                JSONObject jsonObject = (JSONObject) response;
                // A missing body is reported as success with null, not as failure.
                if (jsonObject == null) {
                    mCallBack.success(null);
                    return;
                }
                int intcode = jsonObject.getIntValue("code");
                // The HTTP call can succeed while the body reports an error. Only a body code of
                // 200 counts as success. Any other code goes to failure with an empty MXError, and
                // the server's code is not passed on.
                if (intcode == 200) {
                    // A 200 body is expected to carry a data array, which fastjson maps to
                    // ChatUpComing objects.
                    JSONArray array = jsonObject.getJSONArray("data");
                    List<ChatUpComing> chatUpComings = JSON.parseArray(array.toJSONString(), ChatUpComing.class);
                    mCallBack.success(chatUpComings);
                    return;
                }
                MXError mxError = new MXError();
                mCallBack.failure(mxError);
            }
        };
        respCallback.setViewCallBack(mCallBack);
        new RequestExecutor(respCallback).execute(requestConfig);
    }

    public void getSingleConversation(String conversationId, final ServiceCallback mCallBack) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.GET);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        // conversationId must be a decimal int string. Integer.parseInt throws
        // NumberFormatException before any request is built or sent.
        requestConfig.applyInterface(MXInterface.CONVERSATION_NEW_SINGLE.insertParam(Integer.parseInt(conversationId)));
        ResponseCallback respCallback = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object response) {
                JSONObject jsonObject = (JSONObject) response;
                Conversation conversation = null;
                if (jsonObject == null) {
                    mCallBack.success(null);
                } else {
                    conversation = new MessageParser().parseConversation(mContext, jsonObject);
                    // The unread count is reset to 0 on the parsed conversation before it is
                    // handed back.
                    conversation.setUnread_messages_count(0);
                    mCallBack.success(conversation);
                }
            }
        };
        respCallback.setViewCallBack(mCallBack);
        new RequestExecutor(respCallback).execute(requestConfig);
    }

    public void getRobotList(int conversationId, final int botType, final ServiceCallback mCallBack) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.GET);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.setSilent(true);
        requestConfig.applyInterface(MXInterface.CONVERSATION_ROBOT_LIST);
        List<BasicNameValuePair> formParams = new ArrayList<>();
        // Non-positive ids omit conversation_id, so the list is requested without a conversation
        // filter field.
        if (conversationId > 0) {
            formParams.add(new BasicNameValuePair("conversation_id", String.valueOf(conversationId)));
        }
        requestConfig.setFormParams(formParams);
        ResponseCallback respCallback = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object response) {
                if (response == null) {
                    // A null response is reported as failure with a null MXError, so failure
                    // handlers here must accept null.
                    mCallBack.failure(null);
                    return;
                }
                JSONObject jsonObject = (JSONObject) response;
                JSONArray array = jsonObject.getJSONArray("items");
                if (array == null) {
                    return;
                }
                List<MXChatRobot> robots = JSON.parseArray(array.toJSONString(), MXChatRobot.class);
                // The robot list reaches the callback before the referenced users are cached. Code
                // run from the callback cannot rely on those users being in CacheEngine yet.
                mCallBack.success(robots);
                // Cache the referenced users off the main thread
                ThreadHelper.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        // This runs on a worker after success has already been reported, so it
                        // reads the same jsonObject later. It expects a references array in the
                        // response.
                        JSONArray references = (JSONArray) jsonObject.get("references");
                        for (int i = 0; i < references.size(); i++) {
                            JSONObject obj = (JSONObject) references.get(i);
                            String type = obj.getString("type");
                            if ("user".equals(type)) {
                                CachePerson person = new CachePerson().parseJson(obj);
                                CacheEngine.getInstance(mContext).savePerson(person);
                            }
                        }
                    }
                });
            }
        };
        respCallback.setViewCallBack(mCallBack);
        new RequestExecutor(respCallback).execute(requestConfig);
    }

    public void requestYozoFilePreviewUrl(Context context, String fileIds, final ServiceCallback mCallBack) {
        String YozoAddress = ResourceUtils.getStringByName(context, "mx_yozo_host_address");
        HashMap<String, String> map = MXKit.getInstance().getCustomHeaders("");
        String token = "";
        if (map != null) {
            // With no custom headers the token stays "". If the headers exist but lack the key,
            // HashMap.get returns null and the token becomes null.
            token = map.get("cloud-doc-token");
        }
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.POST);
        // The host comes from a string resource and the token from the custom headers; both are
        // inserted into the interface rather than sent as form fields.
        requestConfig.applyInterface(MXInterface.REQUEST_YOZO_FILE_PREVIEW_URL.insertParam(YozoAddress, token));
        requestConfig.setUrl("application/json");
        List<BasicNameValuePair> formParams = new ArrayList<>();
        formParams.add(new BasicNameValuePair("fileId", fileIds));
        formParams.add(new BasicNameValuePair("mobile", "true"));
        requestConfig.setFormParams(formParams);
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object o) {
                mCallBack.success(o);
            }
        };
        responseCallback.setViewCallBack(mCallBack);
        new RequestExecutor(responseCallback).execute(requestConfig);
    }
}
