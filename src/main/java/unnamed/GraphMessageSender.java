/*
 * Turns graph keys into chat messages. sendGraphs asks ConversationService to create graph objects
 * on the server and parses a code-200 reply into MXHttpChatGraphResponse items. buildSendParam
 * then stores those graphs in ChatDatabase and the GraphManager cache and resolves the target
 * conversations. From there the flow either goes through sendIfReady, which compares how many
 * graphs came back with how many were asked for and how many have body status 2 and may raise a
 * retry dialog, or straight to sendGraphMessages, which builds one message per conversation and
 * graph and hands the batch to MessageSender. fetchGraphs reuses buildSendParam only for its
 * storing step.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.JavaResponse;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.bean.ChatGraphMsgSendParam;
import com.welbefen.kit.internal.im.bean.MXChatGraphUserAuth;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraphBody;
import com.welbefen.kit.internal.im.bean.MXGraphMessageParam;
import com.welbefen.kit.internal.im.bean.MXHttpChatGraphResponse;

import unnamed.MessageSender.SendMessageCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 智图消息发送管理器
 *
 * 处理智图对象的创建、管理和消息发送
 */
public class GraphMessageSender {
    // 获取消息发送器单例
    private static volatile GraphMessageSender instance;
    private GraphMessageSender() {}
    /**
     * Double-checked locking: the outer null check skips the lock once the instance exists, the
     * inner check stops two threads that both saw null from each creating one, and the volatile
     * field keeps a thread from seeing a partly built instance.
     */
    public static GraphMessageSender getInstance() {
        if (instance == null) {
            synchronized (GraphMessageSender.class) {
                if (instance == null) {
                    instance = new GraphMessageSender();
                }
            }
        }
        return instance;
    }
    /**
     * 显示重试对话框
     */
    private void showRetryDialog(final Context ctx, final ChatGraphMsgSendParam sendParam, final SendMessageCallback sendMessageCallback) {
        // The listener passed below calls sendGraphMessages with the full sendParam, so graphs
        // that sendIfReady held back are sent as they are and no readiness check runs again.
        String title = ctx.getString(R.string.mx_sendmessage);
        String content = ctx.getString(R.string.mx_chat_send_graph_file_part_not_exist);
        KitCommonUtils.showTextButtonsDialog(ctx, null, content, title, ctx.getString(R.string.mx_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        sendGraphMessages(ctx, sendParam, sendMessageCallback);
                    }
                }, null, true);
    }
    /**
     * 发送智图消息
     */
    public void sendGraphs(final Context ctx, final List<String> graphKeyList, final List<String> graphConversationList,
                                  final List<String> graphUserList, final boolean showRetryDialog,
                                  final SendMessageCallback sendMessageCallback) {
        ConversationService conversationService = new ConversationService();
        // Only reply code 200 goes on to building messages; any other code reaches
        // onMessageSendFail with the server message and code, and a request failure arrives in
        // failure() and is forwarded unchanged.
        conversationService.createChatGraphObject(graphKeyList, graphUserList, graphConversationList, new ServiceCallback(ctx) {
            @Override
            public void success(Object data) {
                super.success(data);
                // If the reply or its parsed JavaResponse is null, neither branch runs and the
                // callback is not invoked.
                JSONObject result = (JSONObject) data;
                if (result != null) {
                    JavaResponse javaResponse = JSON.parseObject(result.toJSONString(), JavaResponse.class);
                    if (javaResponse != null) {
                        int status = javaResponse.getCode();
                        if (status == 200) {
                            List<MXHttpChatGraphResponse> list = JSON.parseArray(javaResponse.getData().toJSONString(), MXHttpChatGraphResponse.class);
                            // buildSendParam returns null when there are no graphs, no current
                            // identity or no target lists; sendIfReady and sendGraphMessages both
                            // return without sending in that case.
                            ChatGraphMsgSendParam sendParam = buildSendParam(ctx, list, graphConversationList, graphUserList);
                            // The requested key count is later compared with the number of graphs
                            // returned, e.g. 3 keys but 2 graphs makes sendIfReady show the retry
                            // dialog.
                            int toBeAddedGraphNum = graphKeyList.size();
                            // With showRetryDialog false, whatever graphs came back are sent as
                            // they are, with no prompt.
                            if (showRetryDialog) {
                                sendIfReady(ctx, toBeAddedGraphNum, sendParam, sendMessageCallback);
                            } else {
                                sendGraphMessages(ctx, sendParam, sendMessageCallback);
                            }
                        } else {
                            if (sendMessageCallback != null) {
                                MXError error = new MXError();
                                error.setMessage(javaResponse.getMsg());
                                error.setErrorCode(status);
                                sendMessageCallback.onMessageSendFail(error);
                            }
                        }
                    }
                }
            }

            @Override
            public void failure(MXError error) {
                super.failure(error);
                if (sendMessageCallback != null) {
                    sendMessageCallback.onMessageSendFail(error);
                }
            }
        });
    }
    /**
     * 查找用户权限
     */
    public MXChatGraphUserAuth findUserAuth(int userId, List<MXChatGraphUserAuth> userAuthList) {
        // Returns the first entry whose user id matches, skipping null entries; null when the list
        // is null or nothing matches.
        if (userAuthList == null) {
            return null;
        }
        MXChatGraphUserAuth defaultUserAuth = null;
        for (MXChatGraphUserAuth userAuth : userAuthList) {
            if (userAuth == null) {
                continue;
            }
            if (userAuth.getUserId() == userId) {
                defaultUserAuth = userAuth;
                break;
            }
        }
        return defaultUserAuth;
    }
    /**
     * 构建智图消息数据
     */
    public ChatGraphMsgSendParam buildSendParam(final Context ctx, final List<MXHttpChatGraphResponse> responses,
                                                final List<String> graphConversationList, final List<String> graphUserList) {
        // A null or empty response list, or no signed-in identity, yields null before anything is
        // stored.
        if (responses == null || responses.isEmpty()) {
            return null;
        }
        UserAccount user = CacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
            return null;
        }
        int currentUserId = user.getCurrentIdentity().getId();
        List<MXChatMessageGraph> messageGraphList = new ArrayList<>();
        for (MXHttpChatGraphResponse response : responses) {
            if (response == null) {
                continue;
            }
            MXChatMessageGraph graph = response.getGraph();
            if (graph == null) {
                continue;
            }
            // A userAuth of -1 leaves the graph's own auth list unchanged; any other value
            // replaces it with a single entry giving that auth to the current user, e.g. 1 becomes
            // [{userId: current, auth: 1}].
            int defaultAuth = response.getUserAuth();
            if (defaultAuth != -1) {
                MXChatGraphUserAuth userAuth = new MXChatGraphUserAuth();
                userAuth.setAuth(defaultAuth);
                userAuth.setUserId(currentUserId);
                List<MXChatGraphUserAuth> list = new ArrayList<>();
                list.add(userAuth);
                graph.setUserAuths(list);
            }
            messageGraphList.add(graph);
        }
        // Storing and caching happen before the target check, so fetchGraphs, which passes null
        // for both lists, still persists the graphs.
        ChatDatabase.getInstance(ctx).saveChatGraphs(messageGraphList);
        GraphManager.getInstance().cacheGraphs(ctx, messageGraphList);
        // Only both lists null returns null; two empty lists give a sendParam with an empty target
        // list, which sendGraphMessages treats as nothing to send.
        if (graphConversationList == null && graphUserList == null) {
            return null;
        }
        ChatGraphMsgSendParam sendParam = new ChatGraphMsgSendParam();
        sendParam.setGraphList(messageGraphList);
        List<Conversation> list = new ArrayList<>();
        if (graphConversationList != null && !graphConversationList.isEmpty()) {
            for (String conversationId : graphConversationList) {
                // Conversation ids with no stored conversation for the current user are dropped.
                Conversation conversation = ChatDatabase.getInstance(ctx)
                        .findConversation(conversationId, String.valueOf(currentUserId));
                if (conversation != null) {
                    list.add(conversation);
                }
            }
        }
        if (graphUserList != null && !graphUserList.isEmpty()) {
            for (String userId : graphUserList) {
                // User ids must be numeric strings; Integer.parseInt throws NumberFormatException
                // otherwise, after the graphs have already been stored.
                Conversation conversation = ChatDatabase.getInstance(ctx)
                        .findConversationByInterlocutor(Integer.parseInt(userId), currentUserId, null, false);
                // With no existing one-to-one conversation, a local draft conversation is built
                // for that user so the message still has a target.
                if (conversation == null) {
                    conversation = new Conversation();
                    conversation.setMulti_user("false");
                    conversation.setInterlocutor_user_ids(userId);
                    conversation.setCreator_id(currentUserId);
                    conversation.setTop_at("");
                    conversation.setUpdate_at(String.valueOf(System.currentTimeMillis()));
                    conversation.setDraft("true");
                    conversation.setCurrent_user_id(currentUserId);
                    // The draft's id comes from its own hashCode, not from any server id.
                    conversation.setConversation_id(conversation.hashCode());
                }
                list.add(conversation);
            }
        }
        sendParam.setSendToChatList(list);
        return sendParam;
    }
    /**
     * 准备就绪后发送图片
     */
    public void sendIfReady(Context ctx, int sendPartSize, ChatGraphMsgSendParam sendParam, SendMessageCallback sendMessageCallback) {
        // A null param or graph list returns without calling the callback.
        if (sendParam == null || sendParam.getGraphList() == null) {
            return;
        }
        List<MXChatMessageGraph> graphList = sendParam.getGraphList();
        // receivePartSize counts every returned graph, including null graphs and graphs without a
        // body, which are skipped when filling notReadyList.
        int receivePartSize = graphList.size();
        if (receivePartSize == 0) {
            MXError error = new MXError();
            String errorMsg = ctx.getString(R.string.mx_chat_send_graph_file_all_not_exist);
            error.setMessage(errorMsg);
            if (sendMessageCallback != null) {
                sendMessageCallback.onMessageSendFail(error);
            }
            return;
        }
        List<MXChatMessageGraph> notReadyList = new ArrayList<>();
        for (int i = 0; i < receivePartSize; i++) {
            MXChatMessageGraph graph = graphList.get(i);
            if (graph == null) {
                continue;
            }
            MXChatMessageGraphBody graphBody = graph.getBody();
            if (graphBody == null) {
                continue;
            }
            if (graphBody.getStatus() == 2) {
                notReadyList.add(graph);
            }
        }
        // Every returned graph has status 2, e.g. 2 of 2, so the send fails with the same message
        // as an empty list.
        if (notReadyList.size() == receivePartSize) {
            MXError error = new MXError();
            String errorMsg = ctx.getString(R.string.mx_chat_send_graph_file_all_not_exist);
            error.setMessage(errorMsg);
            if (sendMessageCallback != null) {
                sendMessageCallback.onMessageSendFail(error);
            }
            return;
        }
        // Example: 3 requested, 3 returned, 1 at status 2 gives the dialog; 3 requested, 2
        // returned, none at status 2 also gives it; 3 of 3 with none at status 2 sends at once.
        if (receivePartSize < sendPartSize || !notReadyList.isEmpty()) {
            // if we can't get all of the graph parts or some of them are not ready, we should show
            // the alert dialog to the user
            showRetryDialog(ctx, sendParam, sendMessageCallback);
        } else {
            sendGraphMessages(ctx, sendParam, sendMessageCallback);
        }
    }
    /**
     * 获取智图
     */
    public void fetchGraphs(final Context ctx, List<String> graphKeyList) {
        ConversationService conversationService = new ConversationService();
        conversationService.fetchChatGraphs(graphKeyList, new ServiceCallback(ctx) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
            }
            @Override
            public void success(Object data) {
                super.success(data);
                JSONObject result = (JSONObject) data;
                if (result != null) {
                    JavaResponse javaResponse = JSON.parseObject(result.toJSONString(), JavaResponse.class);
                    if (javaResponse != null) {
                        int status = javaResponse.getCode();
                        if (status == 200) {
                            List<MXHttpChatGraphResponse> list = JSON.parseArray(javaResponse.getData().toJSONString(), MXHttpChatGraphResponse.class);
                            // Only the storing and caching side of buildSendParam is used here;
                            // the returned param is not kept.
                            buildSendParam(ctx, list, null, null);
                        } else {
                            MXError error = new MXError();
                            error.setErrorCode(status);
                            error.setMessage(javaResponse.getMsg());
                        }
                    }
                }
            }
        });
    }
    /**
     * 发送所有智图消息
     */
    public List<MXGraphMessageParam> sendGraphMessages(final Context ctx, ChatGraphMsgSendParam sendParam, SendMessageCallback sendMessageCallback) {
        // An empty list comes back when there is no param, no graph or no target, and nothing is
        // sent.
        List<MXGraphMessageParam> sendResults = new ArrayList<>();
        if (sendParam == null) {
            return sendResults;
        }
        List<MXChatMessageGraph> graphList = sendParam.getGraphList();
        List<Conversation> sendToChatList = sendParam.getSendToChatList();
        if (graphList == null || graphList.isEmpty() || sendToChatList == null || sendToChatList.isEmpty()) {
            return sendResults;
        }
        // Outer loop over conversations, inner over graphs: 2 conversations and 3 graphs give 6
        // entries ordered c1g1, c1g2, c1g3, c2g1, c2g2, c2g3.
        for (Conversation conversation : sendToChatList) {
            if (conversation == null) {
                continue;
            }
            for (int i = 0; i < graphList.size(); i++) {
                MXChatMessageGraph graph = graphList.get(i);
                if (graph == null) {
                    continue;
                }
                // The graph's toRubyJson text becomes the payload of the message created for this
                // conversation.
                JSONObject rubyDataObject = graph.toRubyJson();
                ConversationMessage conversationMessage = ChatMessageHelper.createGraphMessage(ctx, conversation, rubyDataObject.toJSONString());
                MXGraphMessageParam sendResult = new MXGraphMessageParam();
                sendResult.setGraphMessage(conversationMessage);
                sendResult.setConversation(conversation);
                sendResults.add(sendResult);
            }
        }
        // Messages go to MessageSender only when a callback is given; without one the built list
        // is returned unsent.
        if (sendMessageCallback != null) {
            MessageSender messageSender = MessageSender.getInstance();
            messageSender.sendGraphMessages(ctx, sendResults, sendMessageCallback);
        }
        return sendResults;
    }
}
