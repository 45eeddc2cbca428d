package com.welbefen.kit.internal.core.service;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.ErrorHandler;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.internal.im.bean.ChatUpComing;
import com.welbefen.kit.internal.im.bean.EscalateChatParams;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import unnamed.CacheManager;
import unnamed.AttachmentItem;
import unnamed.ChatDatabase;
import unnamed.MessageParser;
import unnamed.ResponseCallback;
import unnamed.HttpRequestClient;
import unnamed.RequestExecutor;

/**
 * Builds and sends conversation-related requests. Most methods hand a request to RequestExecutor
 * and report through a ViewCallBack, while getSceneTemplateConfig and getSceneConfigList return
 * their result directly.
 */
public class ConversationService {

    private List<AttachmentItem> entries;

    /**
     * 更改插件的启用状态
     *
     * @param conversationId
     * @param pluginIds
     * @param viewCallBack
     */
    public void changePluginStatus(int conversationId, String pluginIds,
                                   ViewCallBack viewCallBack) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.POST);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.applyInterface(MXInterface.CONVERSATION_PLUGIN_CHANGE_STATUS);
        List<BasicNameValuePair> params = new ArrayList<>();
        // A conversation id of 0 or less is left out rather than sent, and an empty plugin id
        // string is left out too. The request can therefore go out with neither field.
        if (conversationId > 0) {
            params.add(new BasicNameValuePair("conversation_id", String.valueOf(conversationId)));
        }
        if (!TextUtils.isEmpty(pluginIds)) {
            params.add(new BasicNameValuePair("plugin_ids", pluginIds));
        }
        requestConfig.setFormParams(params);
        // Both outcomes are forwarded to mCallBack unchanged. The same pattern repeats in most
        // methods below.
        ResponseCallback requestResponse = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }


            @Override
            public void success(Object success) {
                mCallBack.success(success);
            }
        };
        requestResponse.setViewCallBack(viewCallBack);
        RequestExecutor processor = new RequestExecutor(requestResponse);
        processor.execute(requestConfig);
    }

    /**
     * 通知服务端，消息会话已读
     */
    public void markRead(int conversationId, ViewCallBack viewCallBack) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.POST);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.setFormParams(new ArrayList<BasicNameValuePair>());
        requestConfig.setSilent(true);
        // The conversation id goes into the path. The form list is empty rather than null, so the
        // POST carries no fields.
        requestConfig.applyInterface(MXInterface.CONVERSATION_MARK_READ.insertParam(conversationId));
        ResponseCallback requestResponse = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object success) {
                mCallBack.success(success);
            }
        };
        requestResponse.setViewCallBack(viewCallBack);
        RequestExecutor processor = new RequestExecutor(requestResponse);
        processor.execute(requestConfig);
    }

    /**
     * 维护多维度会话
     *
     * @param add          true添加，false删除
     * @param conversation_id
     * @param viewCallBack
     */
    public void setMultiConversation(boolean add, int conversation_id, ViewCallBack viewCallBack) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        // Adding and removing use different request shapes. Adding posts the id as a form field,
        // while removing sends DELETE with the id in the path and no form body.
        if (add) {
            requestConfig.setMethod(MXMethod.POST);
            List<BasicNameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("id", String.valueOf(conversation_id)));
            requestConfig.setFormParams(params);
            requestConfig.applyInterface(MXInterface.CONVERSATION_ADD_MULTI);
        } else {
            requestConfig.setMethod(MXMethod.DELETE);
            requestConfig.setFormParams(null);
            requestConfig.applyInterface(MXInterface.CONVERSATION_DELETE_MULTI.insertParam(conversation_id));
        }
        ResponseCallback requestResponse = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object success) {
                mCallBack.success(success);
            }
        };
        requestResponse.setViewCallBack(viewCallBack);
        RequestExecutor processor = new RequestExecutor(requestResponse);
        processor.execute(requestConfig);
    }

    /**
     * 修改机器人动作状态
     *
     * @param conversation_id
     * @param robot_id
     * @param operate
     * @param viewCallBack
     */
    public void changeRobotStatus(int conversation_id, String robot_id,
                                  int operate, ViewCallBack viewCallBack) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.POST);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.applyInterface(MXInterface.CONVERSATION_ROBOT_CHANGE_STATUS);
        List<BasicNameValuePair> params = new ArrayList<>();
        // As with plugins, a non-positive conversation id and an empty robot id are omitted from
        // the form rather than rejected.
        if (conversation_id > 0) {
            params.add(new BasicNameValuePair("conversation_id",
                    String.valueOf(conversation_id)));
        }
        if (!TextUtils.isEmpty(robot_id)) {
            params.add(new BasicNameValuePair("robot_id", robot_id));
        }
        // Only 0 and 1 are mapped, to "disable" and "active". Any other value sends no operate
        // field at all.
        if (operate == 0) {
            params.add(new BasicNameValuePair("operate", "disable"));
        } else if (operate == 1) {
            params.add(new BasicNameValuePair("operate", "active"));
        }
        requestConfig.setFormParams(params);
        ResponseCallback requestResponse = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object success) {
                mCallBack.success(success);
            }
        };
        requestResponse.setViewCallBack(viewCallBack);
        RequestExecutor processor = new RequestExecutor(requestResponse);
        processor.execute(requestConfig);
    }

    /**
     * 设置是否订阅当前ocu
     *
     * @param setSubscribe true:订阅当前ocu,false:取消订阅
     * @param ocuId            订阅或取消订阅的ocuId
     * @param viewCallBack
     */
    public void setOcusSubscribed(boolean setSubscribe, int ocuId,
                                  ViewCallBack viewCallBack) {
        RequestConfig requestConfig = new RequestConfig();
        // Subscribe and unsubscribe hit the same path with the ocu id inserted; only the method
        // tells them apart. Subscribing is POST with an empty form, and unsubscribing is DELETE
        // with no form.
        if (setSubscribe) {
            requestConfig.setMethod(MXMethod.POST);
            requestConfig.setFormParams(new ArrayList<BasicNameValuePair>());
        } else {
            requestConfig.setMethod(MXMethod.DELETE);
            requestConfig.setFormParams(null);
        }

        requestConfig.applyInterface(MXInterface.OCUS_SUBSCRIBED_SYNC
                .insertParam(ocuId));

        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        ResponseCallback requestResponse = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object success) {
                mCallBack.success(success);
            }
        };
        requestResponse.setViewCallBack(viewCallBack);
        RequestExecutor processor = new RequestExecutor(requestResponse);
        processor.execute(requestConfig);
    }

    /**
     * 应答通告单
     */
    public void replyAgency(long groupAgencyId, int opType, ViewCallBack viewCallBack) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.POST);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.applyInterface(MXInterface.CHAT_REPLY_AGENCY);

        List<BasicNameValuePair> params = new ArrayList<>();
        // Both fields are always sent, the long id and the op type as decimal strings.
        params.add(new BasicNameValuePair("groupAgencyId", String.valueOf(groupAgencyId)));
        params.add(new BasicNameValuePair(
                "opType", String.valueOf(opType)));
        requestConfig.setFormParams(params);

        ResponseCallback requestResponse = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object success) {
                mCallBack.success(success);
            }
        };
        requestResponse.setViewCallBack(viewCallBack);
        RequestExecutor processor = new RequestExecutor(requestResponse);
        processor.execute(requestConfig);
    }

    /**
     * 服务端保存用户设置，如果这个字段设置为true，用户如果在PC端也在线的情况下，服务端不会推送消息给移动端
     */
    public void setMuteIfDesktopLogin(boolean isMute, ViewCallBack viewCallBack) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.POST);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);

        List<BasicNameValuePair> params = new ArrayList<>();
        // The field is always sent, as the literal "true" or "false".
        if (isMute) {
            params.add(new BasicNameValuePair("mute_if_desktop_login", "true"));
        } else {
            params.add(new BasicNameValuePair("mute_if_desktop_login", "false"));
        }
        requestConfig.setFormParams(params);
        requestConfig.applyInterface(MXInterface.CURRENT_PREFERENCE);

        ResponseCallback requestResponse = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object success) {
                mCallBack.success(success);
            }
        };
        requestResponse.setViewCallBack(viewCallBack);
        RequestExecutor processor = new RequestExecutor(requestResponse);
        processor.execute(requestConfig);
    }

    /**
     * 获取模板配置数据
     *
     * @param context
     * @param isSingleChat
     * @param retryCount
     * @return
     */
    public Object getSceneTemplateConfig(Context context, boolean isSingleChat, int retryCount) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.GET);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.setSilent(true);
        // The caller's retry count is applied to this request as given.
        requestConfig.setRetryCount(retryCount);
        if (isSingleChat) {
            requestConfig
                    .applyInterface(MXInterface.CONVERSATION_SCENE_SINGLE_TPL_CONFIG);
        } else {
            requestConfig.applyInterface(MXInterface.CONVERSATION_SCENE_MULTI_TPL_CONFIG);
        }
        requestConfig.setFormParams(new ArrayList<BasicNameValuePair>());

        // The result is returned directly instead of through a callback. It is either the response
        // object or an MXError, so callers must check its type.
        Object object = null;
        try {

            HttpRequestClient requestClient = new HttpRequestClient();
            object = requestClient.request2(context, requestConfig);
        } catch (Exception e) {
            MXError mx = ErrorHandler.handleException(context, requestConfig, e);
            object = mx;
            // The error takes the request's silent flag, which this method always sets to true.
            mx.setSilent(requestConfig.isSilent());
        }
        return object;
    }

    /**
     * @param conversationId 会话id
     * @param name           设置新的名称
     */
    public void renameConversation(int conversationId, String name, ViewCallBack viewCallBack) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.PUT);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);

        List<BasicNameValuePair> params = new ArrayList<>();
        // The name is sent as given, with no check for null or empty.
        params.add(new BasicNameValuePair("name", name));
        requestConfig.setFormParams(params);
        requestConfig.applyInterface(MXInterface.CONVERSATION_CHANGE_NAME.insertParam(conversationId));

        ResponseCallback requestResponse = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object success) {
                mCallBack.success(success);
            }
        };
        requestResponse.setViewCallBack(viewCallBack);
        RequestExecutor processor = new RequestExecutor(requestResponse);
        processor.execute(requestConfig);
    }

    /**
     * 传递离线文件到云端
     */
    public void transferFileToCloud(int fileId, ViewCallBack viewCallBack) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.POST);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.applyInterface(MXInterface.LOCAL_CHAT_FILE_TRANS_CLOUD);

        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("fileId", String.valueOf(fileId)));
        requestConfig.setFormParams(params);

        ResponseCallback requestResponse = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object success) {
                mCallBack.success(success);
            }
        };
        requestResponse.setViewCallBack(viewCallBack);
        RequestExecutor processor = new RequestExecutor(requestResponse);
        processor.execute(requestConfig);
    }

    /**
     * 批量获取场景会话配置
     *
     * @param context
     * @param conversatioinIds 获取会话列表，多个用逗号隔开
     * @return
     */
    public Object getSceneConfigList(Context context, String conversatioinIds) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.GET);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.setSilent(true);
        requestConfig.applyInterface(MXInterface.CONVERSATION_SCENE_CONFIG_LIST);

        List<BasicNameValuePair> params = new ArrayList<>();
        // All ids travel in one field as a comma-separated string, for example "12,15,20".
        params.add(new BasicNameValuePair("conversation_ids", conversatioinIds));
        requestConfig.setFormParams(params);

        Object object = null;
        try {

            HttpRequestClient requestClient = new HttpRequestClient();
            object = requestClient.request2(context, requestConfig);
        } catch (Exception e) {
            MXError mx = ErrorHandler.handleException(context, requestConfig, e);
            object = mx;
            mx.setSilent(requestConfig.isSilent());
        }
        return object;
    }

    /**
     * 回执消息已读
     *  @param messageIds 消息ID
     * @param viewCallBack
     */
    public void sendMessageReceipt(String messageIds, ViewCallBack viewCallBack){
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.POST);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("message_ids", messageIds));
        requestConfig.setFormParams(params);
        requestConfig.applyInterface(MXInterface.MESSAGE_RECEIPT);
        requestConfig.setSilent(true);
        ResponseCallback requestResponse = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object success) {
                // A null result is forwarded as success(null) only when a callback is set.
                if(null == success){
                    if(mCallBack != null){
                        mCallBack.success(null);
                    }
                    return;
                }
                mCallBack.success(success);
            }

        };
        requestResponse.setViewCallBack(viewCallBack);
        RequestExecutor processor = new RequestExecutor(requestResponse);
        processor.execute(requestConfig);
    }

    /**
     * 修改消息
     */
    public void updateCardMessage(final Context context, int messageID, String body, ViewCallBack viewCallBack) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.PUT);
        // The message id is inserted into the path, and the body is passed to the request through
        // setFileName.
        requestConfig.applyInterface(MXInterface.CARD_MESSAGE_UPDATE.insertParam(messageID));
        requestConfig.setUrl("application/json");
        requestConfig.setFileName(body);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.setFormParams(null);
        ResponseCallback requestResponse = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                MXLog.log("mxmessage", "[ConversationService] [updateCardMessage] failure error:{}", mxError);
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object success) {
                MXLog.log("mxmessage", "[ConversationService] [updateCardMessage] success obj:{}", success);
                // The response is expected to be a JSONObject. A null response is passed on as
                // success(null) without parsing.
                JSONObject resultObj = (JSONObject) success;
                if (resultObj == null) {
                    mCallBack.success(null);
                    return;
                }
                // Only the "conv_message" part is parsed here. The parsed value is not kept, and
                // the callback still receives the whole raw response.
                JSONObject messageObj = resultObj.getJSONObject("conv_message");
                new MessageParser().parseMessage(messageObj);
                mCallBack.success(success);
            }

        };
        requestResponse.setViewCallBack(viewCallBack);
        RequestExecutor processor = new RequestExecutor(requestResponse);
        processor.execute(requestConfig);
    }

    /**
     * 判断会话是否已经存在
     *
     * @param context
     * @param conv_id
     * @param t
     * @return
     */
    public boolean checkConversationState(Context context, int conv_id, int t) {
        ChatDatabase mDb = ChatDatabase.getInstance(context);
        // This reads only the local database, and no request is made. The t argument is passed
        // through unchanged.
        boolean conversationExist = mDb.hasConversation(conv_id, t);
        return conversationExist;
    }

    /**
     * 拉取未读消息
     *
     * @param fromMessageId
     * @param viewCallBack
     */
    public void pullUnreadMessages(int fromMessageId, int toMessageId, ViewCallBack viewCallBack) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.GET);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.setSilent(true);

        List<BasicNameValuePair> params = new ArrayList<>();
        // Each bound is sent only when positive, so 0 leaves that side open. For example, from 100
        // and to 0 sends only from_message_id=100 and use_server_msg_id=true.
        if (fromMessageId > 0) {
            params.add(new BasicNameValuePair("from_message_id", String.valueOf(fromMessageId)));
        }

        if (toMessageId > 0) {
            params.add(new BasicNameValuePair("to_message_id", String.valueOf(toMessageId)));
        }

        // This flag is sent on every pull, whatever the bounds are.
        params.add(new BasicNameValuePair("use_server_msg_id", "true"));
        MXLog.log("mxmessage", "[pullUnredMessage] [GET] param fromMessageId is " + fromMessageId + " toMessageId is " + toMessageId);
        requestConfig.setFormParams(params);

        requestConfig.applyInterface(MXInterface.CONVERSATION_MESSAGE_RECEIPT);

        ResponseCallback requestResponse = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object success) {
                mCallBack.success(success);
            }
        };
        requestResponse.setViewCallBack(viewCallBack);
        RequestExecutor processor = new RequestExecutor(requestResponse);
        processor.execute(requestConfig);
    }

    /**
     * 修改群聊文件夹设置
     *
     * @param params
     * @param viewCallBack
     */
    public void updateFolderSetting(EscalateChatParams params, ViewCallBack viewCallBack) {
        // A null params returns before any request is built, and no callback is invoked.
        if (params == null) {
            return;
        }
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.POST);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);

        requestConfig.applyInterface(MXInterface.MODIFY_GROUP_CHAT_SETTING);

        List<BasicNameValuePair> ps = new ArrayList<>();
        ps.add(new BasicNameValuePair("conversation_id", String.valueOf(params.getConversationId())));
        // This call and updateQuickbarSetting post to the same endpoint, each carrying only its
        // own flag beside the conversation id. The boolean is sent as "true" or "false".
        ps.add(new BasicNameValuePair("is_enable_folder", String.valueOf(params.isIs_enable_folder())));

        requestConfig.setFormParams(ps);

        ResponseCallback requestResponse = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }


            @Override
            public void success(Object success) {
                mCallBack.success(success);
            }
        };
        requestResponse.setViewCallBack(viewCallBack);
        RequestExecutor processor = new RequestExecutor(requestResponse);
        processor.execute(requestConfig);
    }

    /**
     * 快速回复
     *
     * @param messageId
     * @param body
     * @param viewCallBack
     */
    public void quickReply(int messageId, String body, ViewCallBack viewCallBack) {
        MXLog.log("mxmessage", "[ConversationService](quickReply) request messageId {} and body {} ", messageId, body);
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.POST);
        requestConfig.applyInterface(MXInterface.QUICK_REPLY);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("message_id", String.valueOf(messageId)));
        params.add(new BasicNameValuePair("body", body));
        requestConfig.setFormParams(params);

        ResponseCallback requestResponse = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                MXLog.log("mxmessage", "[ConversationService](quickReply) request error {}", mxError.getMessage());
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object success) {
                JSONObject resultObj = (JSONObject) success;

                if (resultObj == null) {
                    mCallBack.success(null);
                    return;
                }
                // With no current user the method returns without calling either callback, so the
                // caller's callback never fires in that case.
                if (CacheManager.getInstance().getCurrentUser() == null) {
                    return;
                }
                // The callback receives the parsed ConversationMessage, not the raw JSON.
                ConversationMessage message = new MessageParser()
                        .parseMessage(resultObj);
                mCallBack.success(message);
            }
        };
        requestResponse.setViewCallBack(viewCallBack);
        RequestExecutor processor = new RequestExecutor(requestResponse);
        processor.execute(requestConfig);
    }

    /**
     * 修改群聊快捷用语
     *
     * @param params
     * @param viewCallBack
     */
    public void updateQuickbarSetting(EscalateChatParams params, ViewCallBack viewCallBack) {
        // A null params returns before any request is built, and no callback is invoked.
        if (params == null) {
            return;
        }
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.POST);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);

        requestConfig.applyInterface(MXInterface.MODIFY_GROUP_CHAT_SETTING);

        List<BasicNameValuePair> ps = new ArrayList<>();
        ps.add(new BasicNameValuePair("conversation_id", String.valueOf(params.getConversationId())));
        // Only the quickbar flag is sent here. The folder flag is changed through
        // updateFolderSetting on the same endpoint.
        ps.add(new BasicNameValuePair("is_dis_quickbar", String.valueOf(params.isIs_dis_quickbar())));
        requestConfig.setFormParams(ps);

        ResponseCallback requestResponse = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }


            @Override
            public void success(Object success) {
                mCallBack.success(success);
            }
        };
        requestResponse.setViewCallBack(viewCallBack);
        RequestExecutor processor = new RequestExecutor(requestResponse);
        processor.execute(requestConfig);
    }

    /**
     * 添加/删除群聊管理员
     *
     * @param conversation
     * @param add
     * @param userIds
     * @param viewCallBack
     */
    public void setGroupChatAdmins(Conversation conversation, boolean add, String userIds, ViewCallBack viewCallBack) {
        RequestConfig requestConfig = new RequestConfig();
        MXMethod mxMethod;
        if (add) {
            mxMethod = MXMethod.POST;
        } else {
            mxMethod = MXMethod.DELETE;
        }
        requestConfig.setMethod(mxMethod);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.setSilent(true);

        // The user ids are sent in a single field in the same form for both directions.
        List<BasicNameValuePair> ps = new ArrayList<BasicNameValuePair>();
        ps.add(new BasicNameValuePair("user_ids", userIds));
        requestConfig.setFormParams(ps);
        // The conversation must not be null, since its id is read to build the path. Both adding
        // and removing send user_ids; the method alone decides, POST to add and DELETE to remove.
        requestConfig.applyInterface(MXInterface.GROUP_CHAT_ADMINS.insertParam(conversation.getConversation_id()));
        ResponseCallback requestResponse = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }


            @Override
            public void success(Object success) {
                if (success == null) {
                    mCallBack.success(null);
                    return;
                }
                mCallBack.success(success);
            }
        };
        requestResponse.setViewCallBack(viewCallBack);
        RequestExecutor processor = new RequestExecutor(requestResponse);
        processor.execute(requestConfig);
    }

    /**
     * 发起通告单
     *
     * @param conversation_id
     * @param messageId
     * @param content
     * @param viewCallBack
     */
    public void createAgency(int conversation_id, int messageId, String content, ViewCallBack viewCallBack) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.POST);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.applyInterface(MXInterface.CHAT_CREATE_AGENCY);

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("conversationId", String.valueOf(conversation_id)));
        params.add(new BasicNameValuePair("messageId", String.valueOf(messageId)));
        params.add(new BasicNameValuePair("content", content));
        // gtype and msgType are fixed for every agency created here; only the conversation,
        // message and content vary.
        params.add(new BasicNameValuePair("gtype", "0"));
        params.add(new BasicNameValuePair("msgType", "agency_notice"));
        requestConfig.setFormParams(params);

        ResponseCallback requestResponse = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }


            @Override
            public void success(Object success) {
                JSONObject resultObj = (JSONObject) success;
                if (resultObj == null) {
                    mCallBack.success(null);
                    return;
                }

                // A response that reaches success can still be a rejection. Only a "code" of 200
                // counts as success, and a missing code reads as 0 through getIntValue, so it is
                // reported as a failure.
                int code = resultObj.getIntValue("code");
                if (code == 200) {
                    JSONObject messageObj = resultObj.getJSONObject("data");
                    // The "data" object is serialised again and bound to ChatUpComing, which is
                    // what the callback receives on success.
                    ChatUpComing chatUpComing = JSON.parseObject(messageObj.toJSONString(), ChatUpComing.class);
                    mCallBack.success(chatUpComing);
                } else {
                    // This error is created empty, so the callback gets no server message or code
                    // from the rejected reply.
                    MXError mxError = new MXError();
                    mCallBack.failure(mxError);
                }
            }
        };
        requestResponse.setViewCallBack(viewCallBack);
        RequestExecutor processor = new RequestExecutor(requestResponse);
        processor.execute(requestConfig);
    }

    /**
     * 以会话的ocu所有者列表发起拉取请求
     *
     * @param context
     * @param conversation_id
     * @param agencyId
     * @param messageIds
     */
    public void loadAgencyMessages(Context context, int conversation_id, int agencyId, String messageIds) {
        // Results go to a new ViewCallBack built from the context, not to a callback supplied by
        // the caller.
        fetchSubscribedOcus(conversation_id, agencyId, -1, getOcuOwnerList(context, conversation_id), new ViewCallBack(context));
    }

    /**
     * 设置/取消会话禁言用户
     *
     * @param conversation
     * @param prohibited
     * @param viewCallBack
     */
    public void setProhibitedUsers(Conversation conversation, boolean prohibited, String userIds, ViewCallBack viewCallBack) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.POST);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);

        List<BasicNameValuePair> ps = new ArrayList<BasicNameValuePair>();
        ps.add(new BasicNameValuePair("user_ids", userIds));
        // Setting and clearing both use POST to one path, and the prohibited flag in the form
        // decides which happens. This differs from setGroupChatAdmins, which switches the HTTP
        // method instead.
        ps.add(new BasicNameValuePair("prohibited", String.valueOf(prohibited)));
        requestConfig.setFormParams(ps);
        requestConfig.applyInterface(MXInterface.CONVERSATION_PROHIBITED_USERS.insertParam(conversation.getConversation_id()));

        ResponseCallback requestResponse = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }


            @Override
            public void success(Object success) {
                if (success == null) {
                    mCallBack.success(null);
                    return;
                }
                mCallBack.success(success);
            }
        };
        requestResponse.setViewCallBack(viewCallBack);
        RequestExecutor processor = new RequestExecutor(requestResponse);
        processor.execute(requestConfig);
    }

}
