/*
 * Handles pushed "private_message" entries. It claims matching objects at once and processes them
 * on the global message thread pool. It may first block until the user's per-network identity is
 * fetched. It then rewrites a message whose revoke arrived earlier, drops repeats other than image
 * and voice messages, optionally shows a popup, and dispatches the message. Every return path
 * inside the task calls finishCallback.onFinish.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.core.concurrent.SequencedRunnable;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.core.service.UserService;
import com.welbefen.kit.internal.im.util.RecentMessageCache;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PrivateMessageHandler implements SyncMessageHandler {

    private Context appContext;

    @Override
    public boolean handle(final Context context, final JSONObject object, final MessageDispatcher.FinishCallback finishCallback) {

        appContext = context.getApplicationContext();
        String type = object.getString("type");

        // Returning false leaves objects of other types unclaimed.
        if (!getMessageType().equals(type)) {
            return false;
        }

        final JSONObject data = object.getJSONObject("data");
        // With no data there is nothing to process, but the object still counts as handled and the
        // finish callback runs at once.
        if (data == null) {
            finishCallback.onFinish();
            return true;
        }

        // The work runs off the caller's thread; handle returns true before any of it has
        // happened.
        ThreadPoolManager.getGlobalMessageThreadPool().execute(new SequencedRunnable(object) {

            @Override
            public void run() {

                int networkId = data.getIntValue("network_id");
                UserAccount account = CacheManager.getInstance().getCurrentUser();
                if (account == null) {
                    finishCallback.onFinish();
                    return;
                }
                Map<String, String> networkIdentifyMap = account.getNetworkIdentifyMap();
                // networkIdentifyMap was read before this refresh, and the myIdentifyStr lookup
                // further down uses that same map object.
                if (!networkIdentifyMap.containsKey(String.valueOf(networkId))) {
                    //还没有新network的私密identify，先获取更新数据
                    final CountDownLatch latch = new CountDownLatch(1);
                    MXLog.log("mxpush", "[ConversationMessageHandler]networkID not found!");
                    UserService userService = new UserService();
                    userService.fetchUserIdentity(new ServiceCallback(appContext) {
                        @Override
                        public void success(Object result) {
                            latch.countDown();
                        }

                        @Override
                        public void failure(MXError mxError) {
                            latch.countDown();
                        }
                    });
                    try {
                        // Success and failure both release the latch. A timeout after 30 seconds
                        // or an interruption also lets processing go on, with or without the
                        // identity.
                        latch.await(30, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                    }
                }

                ConversationMessage conversationMessage = toConversationMessage();
                if (conversationMessage != null) {
                    // A cached value under this message id holds the JSON of a revoke that arrived
                    // earlier. A non-empty value turns the message into revoked_message, and the
                    // body text is rebuilt only when the identity for this network is known.
                    if (RecentMessageCache.getInstance().hasCachedValue(conversationMessage.getMessage_id())) {
                        String earlyReservedString = RecentMessageCache.getInstance().getCachedValue(conversationMessage.getMessage_id());
                        MXLog.log("mxpush", "[PD] early revoked id is {}", earlyReservedString);
                        if (!TextUtils.isEmpty(earlyReservedString)) {
                            //撤回消息已经到达过
                            JSONObject revokeObject = JSON.parseObject(earlyReservedString);
                            int messageId = revokeObject.getIntValue("message_id");
                            int conversationId = revokeObject.getIntValue("conversation_id");
                            int revokeNetworkID = revokeObject.getIntValue("network_id");
                            int revokId = revokeObject.getIntValue("revoker_id");
                            int revokType = revokeObject.getIntValue("revoker_type");
                            String myIdentifyStr = networkIdentifyMap.get(String.valueOf(networkId));
                            if (!TextUtils.isEmpty(myIdentifyStr)) {
                                //提前构造撤回消息body
                                ChatDatabase chatDatabase = ChatDatabase.getInstance(appContext);
                                Conversation conversation = chatDatabase.getConversation(conversationMessage.getConversation_id(), conversationMessage.getCurrent_user_id());
                                String bodyText = RevokeTextBuilder.getInstance().buildRevokedText(appContext, conversation, conversationMessage, myIdentifyStr, revokType, revokId);
                                conversationMessage.setBody_text(bodyText);
                            }
                            conversationMessage.setMessage_type("revoked_message");
                        }

                    }
                    // A message already remembered is dropped as a duplicate, except image and
                    // voice_file messages, which go on to the next steps.
                    if (RecentMessageCache.getInstance().isMessageRemembered(conversationMessage)) {
                        //如果是图片或是语音消息，则即使相同也要处理
                        if ("image".equals(conversationMessage.getMessage_type())
                                || "voice_file".equals(conversationMessage.getMessage_type())) {
                        } else {
                            MXLog.log("mxpush", "[PD] dup msg id is {}", conversationMessage.getMessage_id());
                            finishCallback.onFinish();
                            return;
                        }

                    }
                    // Remembering here, after the duplicate check, means the next arrival of this
                    // message counts as a repeat.
                    RecentMessageCache.getInstance().rememberMessage(conversationMessage);

                    // A remembered pair of message id and current user id ends processing without
                    // a popup or dispatch.
                    if (RecentMessageCache.getInstance().isIdPairRemembered(conversationMessage.getMessage_id(), conversationMessage.getCurrent_user_id())) {
                        finishCallback.onFinish();
                        return;
                    }

                    boolean popup = data.getBooleanValue("popup");
                    if (popup) {
                        PopupNotifier.getInstance().showPopup(appContext, conversationMessage, networkId);
                    }

                    ConversationMessageHelper.getInstance().dispatchMessage(appContext, null, null, null, conversationMessage, false);
                    finishCallback.onFinish();
                    return;
                } else {
                    finishCallback.onFinish();
                    return;
                }

            }
        });
        return true;
    }

    @Override
    public String getMessageType() {
        return "private_message";
    }

    /**
     * Returns an empty string when the person is not in the cache.
     */
    private String getPersonName(Context context, int id) {
        CachePerson cachePerson = PersonCacheManager.getInstance().getPerson(context, id);

        if (cachePerson != null) {
            return cachePerson.getName();
        }
        return "";
    }


}
