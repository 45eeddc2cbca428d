/*
 * Lets the user pick one or several recent conversations, or people and departments from the
 * contacts picker, as targets, then forwards or shares a payload to them. readIntentExtras fixes
 * forwardType and the payload sources. A list tap or the finish button calls
 * forwardToConversation, which goes through dispatchForwardByType to handleForwardPayload or
 * showCombineForwardDialog; these fill pendingMessages and open a confirm dialog. On confirm,
 * prepareMessageForSend stamps and stores each message and MessageSender sends it. Single-target
 * results reach ForwardResultListener. Multi-target sends share one BatchSendListener that counts
 * every message and target pair. isSending blocks a second send from starting.
 */
package com.welbefen.kit.internal.im;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.ErrorHandler;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.Emoji;
import com.welbefen.kit.api.bean.GifInfo;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.callback.MXJsonCallBack;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.JavaResponse;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.CorporateChat;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.UrlUtils;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.util.GsonUtil;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.PanFileApi;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.filepicker.FilePickerParcelObject;
import com.welbefen.kit.internal.im.bean.ChatGraphMsgSendParam;
import com.welbefen.kit.internal.im.bean.ConfirmData;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraphBody;
import com.welbefen.kit.internal.im.bean.MXGraphMessageParam;
import com.welbefen.kit.internal.im.bean.MXHttpChatGraphResponse;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.ChatService;
import com.welbefen.kit.ui.chat.MXChatPluginMessge;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;

import io.reactivex.schedulers.Schedulers;
import unnamed.MessageCache;
import unnamed.CacheManager;
import unnamed.ConversationListAdapter;
import unnamed.CacheEngine;
import unnamed.SelectedAvatarAdapter;
import unnamed.MessageCombineForwardDialog;
import unnamed.AttachmentItem;
import unnamed.GraphManager;
import unnamed.ChatDatabase;
import unnamed.MessageSender;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.ChatMessageHelper;
import unnamed.MessageParser;
import unnamed.GraphMessageSender;
import unnamed.HttpRequestClient;

public class ConversationSelecterActivity extends BaseActivity {
    /**
     * Intent extra flag. When true, a chosen conversation goes to forwardToPanOrChat, which
     * forwards the file given by the file_id extra through PanFileApi instead of building messages
     * here.
     */
    public static final String PAN_FORWARD_EXTRA = "pan_forward";
    /**
     * Targets chosen in multi-select mode. The list is static, so it outlives any one instance.
     * onCreate clears it, and the avatar strip adapter is given this same list object.
     * BatchSendListener and SelectionHandler read and change it directly rather than through an
     * activity.
     */
    public static List<Conversation> selectedConversations = new ArrayList<>();
    public static final int SELECT_MODE_SINGLE = 1;// 单选模式
    public static final int SELECT_MODE_MULTI = 2;// 多选模式
    /**
     * The limit is applied in two places: list taps are refused once the selection reaches it, and
     * the contacts picker is told the room still left.
     */
    public static final int MAX_SELECT_COUNT = 9;// 多选的最大数量
    /**
     * Request code for the search screen. onActivityResult acts on its result only when the screen
     * is in single-select mode.
     */
    private static final int REQUEST_SEARCH_CONVERSATION = 10001;
    /**
     * What code posted to resultHandler once a one-to-one conversation for a picked contact has
     * been fetched and stored. Unlike the group code, ResultHandler never routes it to the
     * pan-forward path.
     */
    private static final int MSG_SINGLE_CONVERSATION_CREATED = 292;
    private static final int MSG_GROUP_CONVERSATION_READY = 291;
    /**
     * What code ResultHandler handles for a newly created group conversation. It routes it to
     * opening with a message, to pan forwarding or to normal forwarding, in that order of
     * preference.
     */
    private static final int MSG_GROUP_CONVERSATION_CREATED = 291;
    /**
     * 选择联系人列表
     */
    public static final int REQUEST_SELECT_CONTACTS_MULTI = 10005;
    private ListView listView = null;
    private TextView titleView = null;
    private ImageButton leftButton = null;
    private RecyclerView selectedAvatarList;
    private SelectedAvatarAdapter selectedAvatarAdapter;
    private LinearLayout selectedLayout;
    private Button finishButton;
    /**
     * Backed by corporateChats. The list view adds a header row before the adapter rows, so
     * adapter index equals list position minus one.
     */
    private ConversationListAdapter conversationAdapter;
    private LinearLayout searchViewParent;
    /**
     * Rows shown in the list, rebuilt on every onResume by loadConversations.
     * findCorporateChatConversation also searches it, so a contact picked in multi-select reuses
     * the Conversation object already shown.
     */
    private List<CorporateChat> corporateChats = new ArrayList<CorporateChat>();
    private Button rightTitleButton;
    // 当前用户id
    private int currentUserId = -999; // -999为初始值
    /**
     * Web page payload read from MXKIT_WEB_SHARE_GRAPH. For forwardType 4 it is wrapped into a
     * share_link message.
     */
    private ShareLink shareLink = null;
    /**
     * Name of the calling app. It is shown on the return button of the share success dialog, and
     * null is replaced there with an empty string.
     */
    private String appName;
    /**
     * Set by dispatchForwardByType and cleared on cancel, failure or completion. While true,
     * forwardToConversation ignores new targets and handleBackPressed does not close the screen.
     */
    private boolean isSending = false;
    /**
     * Listener for single-target sends, a ForwardResultListener created in onCreate. onCreate also
     * registers it as MessageSender's global send listener, so the casts to MessageSendListener
     * elsewhere hold this object.
     */
    private MessageSender.SendMessageCallback sendCallback = null;
    /**
     * Messages passed in through forward_messages. Each forward attempt copies them into
     * pendingMessages, so a cancel, which clears pendingMessages, leaves this list intact for the
     * next target.
     */
    private List<ConversationMessage> forwardMessages;
    /**
     * Messages queued for the current send. They come from forwardMessages or from a share
     * payload. Item-by-item forwarding reads it by sentCount, and sendPayloadToAll and
     * sendAllToAll clone every entry per target.
     */
    private List<ConversationMessage> pendingMessages;
    /**
     * Plugin payload from MXKIT_PLUGIN_MESSAGE. Its JSON form becomes the body of a new plugin
     * message for forwardType 6 and 9.
     */
    private MXChatPluginMessge pluginMessage;
    /**
     * Kind of payload, read from app2app_data_type. It is 0 when that extra is absent and stays -1
     * in doc view mode, where it is never read. It selects the title, the branch in
     * dispatchForwardByType and the branch in ForwardResultListener.
     */
    private int forwardType = -1;
    /**
     * Set to pendingMessages.size() when the share dialog opens. The default and type 9 branches
     * of ForwardResultListener end the share only when processedCount equals it, e.g. three shared
     * files end on the third success.
     */
    private int totalCount = 0; // 需要发送的消息总数
    private int processedCount = 0; // 已经发送完成的消息数
    /**
     * Read from is_need_share_confirm and false when that extra is absent. When true, the end of a
     * share shows the share success dialog instead of closing at once.
     */
    private boolean needShareConfirm = true; // 分享消息是否需要需要确认
    /**
     * First list row. The item click listener ignores taps on it, and its more_contact text opens
     * the contacts picker.
     */
    private View headerView = null;
    private TextView moreContactText = null;
    // 当前会话的id
    private int currentConversationId = -999; // -999为初始值
    /**
     * Sending spinner. The confirm handlers and forwardToPanOrChat create it. Wherever a send ends
     * it is dismissed and set to null, which is why most code checks for null before using it.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Non-null once showShareSuccessDialog has run. finishWithConversation then leaves closing the
     * screen to that dialog's buttons.
     */
    private Dialog shareSuccessDialog = null;
    /**
     * ResultHandler that receives conversations created after contact selection and continues the
     * forward on the main thread.
     */
    private Handler resultHandler = null;
    /**
     * Main-looper handler that delays each next item-by-item send by 300 ms.
     */
    private Handler mainHandler;
    private int sentCount = 0; // 分别发送完的消息数量，多用于逐条转发
    /**
     * Read from item_by_item and copied into the confirm data when the combine dialog builds it.
     */
    private boolean itemByItem = false; // 是否逐条转发
    /**
     * When true, only the file picker object is read from the intent. A chosen conversation then
     * opens ConversationActivity with those files after 500 ms instead of sending anything.
     */
    private Boolean fromDocView = false;
    private boolean panForward = false; // 是否为网盘文件转发
    /**
     * Id of the file that forwardToPanOrChat forwards, from the file_id extra, and -1 when that
     * extra is absent.
     */
    private long fileId = -1;
    private boolean stayInApp = true; // 是否保持在App中
    /**
     * Key used to look up a JavaScript CallbackContext in the web manager. That context receives
     * the target conversation after a send or an open-with-message.
     */
    private String callbackIndex;
    private boolean isProcessing = false;
    /**
     * Cloud document ids from MXKIT_CLOUD_DOC_GRAPH_MESSAGE. For forwardType 12 GraphMessageSource
     * turns them into graph messages.
     */
    private ArrayList<String> cloudDocGraphIds = new ArrayList<String>();
    /**
     * When true, a chosen conversation is opened through MXAPI together with openMessage, and
     * nothing is forwarded.
     */
    private boolean openWithMessage;
    private ConversationMessage openMessage;
    // 是否允许多选标志
    private boolean allowMultiSelect = true;
    // 选择模式，默认单选
    private int selectMode = SELECT_MODE_SINGLE;
    /**
     * Handler given to the avatar strip adapter. A message with what 1 removes its conversation
     * from the selection.
     */
    private SelectionHandler selectionHandler;
    /**
     * String from select_pass_extra that finishWithResult returns to the caller unchanged. For
     * forwardType 13 it is also parsed as JSON to read roomName.
     */
    private String selectPassExtra = null;
    /**
     * State shared with the confirm dialog: target ids, names and avatars, the leave message, the
     * combine JSON and the source message ids. ChatMessageHelper builds it on first use, and later
     * confirms only refill its targets through fillConfirmData.
     */
    private ConfirmData confirmData;
    private FilePickerParcelObject filePickerObject;
    /**
     * Passed on to ConversationActivity as conversation_use_emoji when forwardType 11 opens a
     * chat.
     */
    private String useEmojiExtra;

    /**
     * Sends pendingMessages.get(i) to one conversation and picks the MessageSender call by message
     * type. Results go to sendCallback, whose type 5 branch calls back here with the next index. A
     * null or empty queue sends nothing. Attachments point LocalAttach_json at their existing file
     * id, e.g. an image with file id 42 becomes original_image:42 or uploaded_file:42.
     */
    private void sendMessageAt(@Nullable final Conversation conversation, int i) {

        if (pendingMessages == null) {
            return;
        }

        if (pendingMessages.size() <= 0) {
            return;
        }

        // The index must be inside the list. Callers pass 0 or sentCount, and
        // ForwardResultListener calls here only while sentCount is below the queue size.
        final ConversationMessage message = pendingMessages.get(i);

        if (message == null) {
            return;
        }

        String msgType = message.getMessage_type();

        // Text and plugin messages both go through sendMessage. Only text is reduced from
        // spannable markup to its copy text first.
        if (msgType.equals("text_message") || msgType.equals("plugin_message")) {
            if (msgType.equals("text_message")) {
                String copyTetx = SpannableTextView.getCopyText(message.getBody_text());
                message.setBody_text(copyTetx);
            }
            // Every branch runs prepareMessageForSend before sending. It gives the message a fresh
            // local id, this target and the current user, and writes it to the database.
            prepareMessageForSend(message, conversation);
            MessageSender.getInstance().sendMessage(this, conversation, message, sendCallback);
        } else if (msgType.equals("notice_message")) {
            // 广播消息按纯文本转发
            String copyTetx = SpannableTextView.getCopyText(message.getBody_text());
            message.setBody_text(copyTetx);
            prepareMessageForSend(message, conversation);
            message.setMessage_type("text_message");
            MessageSender.getInstance().sendMessage(this, conversation, message, sendCallback);
        } else if (msgType.equals("voice_file")) {
            message.setLocalAttach_json(String.format("voice_file:%d", message.getFile_id()));
            prepareMessageForSend(message, conversation);
            MessageSender.getInstance().sendAttachment(this, conversation, message, sendCallback);
        } else if (message.getMessageMode() == ConversationMessage.Mode.SENDER_FILE || message.getMessageMode() == ConversationMessage.Mode.RECEIVE_FILE) {
            // In a secrecy conversation the file is first fetched through ChatMessageHelper, and
            // the message it returns is the one sent. A failure clears isSending and dismisses the
            // spinner.
            if (ChatMessageHelper.isSecrecyConversation(conversation)) {
                ChatMessageHelper.fetchForwardFile(this, conversation, message, new ServiceCallback(this) {
                    @Override
                    public void success(Object obj) {
                        super.success(obj);
                        if (obj != null) {
                            ConversationMessage messageNew = (ConversationMessage) obj;
                            prepareMessageForSend(messageNew, conversation);
                            MessageSender.getInstance().sendMessage(ConversationSelecterActivity.this, conversation, messageNew, sendCallback);
                        }
                    }

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                        isSending = false;
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                });
            } else {
                // A positive file id is referenced as uploaded_file:<id> and sent as an
                // attachment. Zero or less goes to sendFileMessage with the message as it is.
                if (message.getFile_id() > 0) {
                    message.setLocalAttach_json(String.format("uploaded_file:%d", message.getFile_id()));
                    prepareMessageForSend(message, conversation);
                    MessageSender.getInstance().sendAttachment(this, conversation, message, sendCallback);
                } else {
                    prepareMessageForSend(message, conversation);
                    MessageSender.getInstance().sendFileMessage(this, conversation, message, sendCallback);
                }
            }
        } else if (msgType.equals("image")) {
            // Images flagged as original are tagged original_image:<id>; the rest use
            // uploaded_file:<id>.
            if (message.isOriginal_image()) {
                message.setLocalAttach_json(String.format("original_image:%d", message.getFile_id()));
            } else {
                message.setLocalAttach_json(String.format("uploaded_file:%d", message.getFile_id()));
            }

            prepareMessageForSend(message, conversation);
            MessageSender.getInstance().sendAttachment(this, conversation, message, sendCallback);
        } else if (msgType.equals("video")) {
            message.setLocalAttach_json(String.format("uploaded_file:%d", message.getFile_id()));
            prepareMessageForSend(message, conversation);
            MessageSender.getInstance().sendAttachment(this, conversation, message, sendCallback);
        } else if (msgType.equals("share_link")) {
            // 分享链接去掉SSO信息
            message.convertShareGraphJsonTrimSSO();
            prepareMessageForSend(message, conversation);
            MessageSender.getInstance().sendShareLink(this, conversation, message, sendCallback);
        } else if ("forward_message".equals(msgType)) {
            sendMessageWithGraphCheck(conversation, message);
        } else if ("emoji_message".equals(msgType)) {
            prepareMessageForSend(message, conversation);
            MessageSender.getInstance().sendEmojiMessage(this, conversation, message, sendCallback);
        } else if ("graph_message".equals(msgType)) {
            final ArrayList<String> ids = new ArrayList<String>();
            final ArrayList<String> cids = new ArrayList<String>();
            final ArrayList<String> uids = new ArrayList<String>();
            collectGraphTargets(conversation, GraphManager.getInstance().getGraph(message), ids, cids, uids);
            Single.create(new GraphMessageSource(this, conversation, ids, false))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new SingleObserver<List<MXGraphMessageParam>>() {

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(List<MXGraphMessageParam> graphMessageParams) {
                            if (graphMessageParams != null && !graphMessageParams.isEmpty()) {
                                MXGraphMessageParam param = graphMessageParams.get(0);
                                if (param != null) {
                                    ConversationMessage graphMessage = param.getGraphMessage();
                                    if (graphMessage != null) {
                                        prepareMessageForSend(graphMessage, conversation);
                                        MessageSender.getInstance().sendShareLink(ConversationSelecterActivity.this, conversation, graphMessage, sendCallback);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // An error clears isSending and shows the error text as a toast.
                            isSending = false;
                            String msg = e.getMessage();
                            KitCommonUtils.showToastCharSequence(ConversationSelecterActivity.this, msg);
                        }
                    });
        } else {
            // Any other type cannot be forwarded: the user is told, and the sending flag and
            // spinner are reset.
            KitCommonUtils.showToast(this, getString(R.string.mx_toast_msg_type_not_support_forward), Toast.LENGTH_SHORT);
            isSending = false;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

        }
    }

    /**
     * Single-target form that reports the result to sendCallback.
     */
    private void sendMessageWithGraphCheck(final Conversation conversation, final ConversationMessage message) {
        sendMessageWithGraphCheck(conversation, message, sendCallback);
    }

    /**
     * Saves the forward record locally, then sends it with the source message ids. Those ids come
     * from the confirm data when it has them, otherwise they are derived from the message body.
     * When the confirm data says the selection holds graph messages, CloudFileGraphCheck first
     * creates graph objects for the cloud files on an io thread, and the send runs only on
     * success. On error isSending is cleared and the callback gets a failure carrying the error
     * text.
     */
    private void sendMessageWithGraphCheck(final Conversation conversation, final ConversationMessage message,
                                           final MessageSender.SendMessageCallback callback) {
        final String msgIds = confirmData != null && confirmData.msgIds != null
                ? confirmData.msgIds : ChatMessageHelper.joinForwardSenderIds(message.getBody_text());
        if (confirmData.containsGraphMessage) {
            // 含图谱消息时先为云文件创建图谱对象，再转发
            Single.create(new CloudFileGraphCheck(this, conversation, pendingMessages))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Boolean>() {

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(Boolean success) {
                            ChatMessageHelper.saveSentMessage(ConversationSelecterActivity.this, conversation, message);
                            MessageSender.getInstance().sendForwardMessage(ConversationSelecterActivity.this, conversation, message,
                                    msgIds, callback);
                        }

                        @Override
                        public void onError(Throwable e) {
                            isSending = false;
                            MXError error = new MXError();
                            error.setMessage(e.getMessage());
                            callback.onMessageSendFail(error);
                        }
                    });
        } else {
            ChatMessageHelper.saveSentMessage(ConversationSelecterActivity.this, conversation, message);
            MessageSender.getInstance().sendForwardMessage(this, conversation, message,
                    msgIds, callback);
        }
    }

    /**
     * Builds one combined record message per selected conversation from confirmData.combineJson,
     * stores each one, then sends them all. With no usable target nothing is sent and the method
     * returns.
     */
    private void sendCombinedMessages() {
        List<ForwardItem> list = new ArrayList<>();
        for (Conversation conversation : selectedConversations) {
            if (conversation == null) {
                continue;
            }
            ConversationMessage message = ChatMessageHelper.createForwardMessage(this, conversation, confirmData.combineJson);
            prepareMessageForSend(message, conversation);
            list.add(new ForwardItem(message, conversation));
        }
        if (list.isEmpty()) {
            return;
        }

        // The listener is created after every message is built, so its count equals list.size(),
        // e.g. three targets start it at 3.
        BatchSendListener listener = new BatchSendListener(this, list.size());
        for (ForwardItem item : list) {
            String msgIds = confirmData != null && confirmData.msgIds != null
                    ? confirmData.msgIds : ChatMessageHelper.joinForwardSenderIds(item.message.getBody_text());
            MessageSender.getInstance().sendForwardMessage(this, item.conversation, item.message,
                    msgIds, listener);
        }
    }

    /**
     * 转发确认，forwardType为10时合并转发
     */
    private void showCombineForwardDialog(@Nullable final Conversation forwardConversation, int forwardType) {
        // Type 10 combines the queue into one record message. Any other value, as type 5, forwards
        // the messages one by one.
        final boolean isCombineForward = forwardType == 10;
        // The first call asks ChatMessageHelper to build the confirm data from pendingMessages. A
        // later call, e.g. after a cancel and a new target, keeps that data and only refills its
        // targets.
        if (confirmData == null) {
            confirmData = new ConfirmData();
            confirmData.isCombine = isCombineForward;
            confirmData.isItemByItem = itemByItem;
            ChatMessageHelper.prepareForwardConfirm(this, forwardConversation, confirmData, pendingMessages);
        } else {
            fillConfirmData(forwardConversation);
        }
        MessageCombineForwardDialog fragment = new MessageCombineForwardDialog();
        fragment.setConfirmData(confirmData);
        fragment.setListener(new MessageCombineForwardDialog.ConfirmListener() {
            // Cancel clears the queue and the sending flag. The next forward copies
            // forwardMessages into a new queue again.
            @Override
            public void onCancel(View view) {
                isSending = false;
                pendingMessages.clear();
            }

            @Override
            public void onConfirm(View view, ConfirmData confirmData) {

                // Confirm shows the spinner, then sends. Without a single target or in
                // multi-select it sends to every selected conversation. Otherwise combine creates
                // one record message for the target, and item by item sends index 0, with
                // ForwardResultListener sending the rest.
                progressDialog = ProgressDialog.show(view.getContext(),
                        view.getContext().getString(R.string.mx_warning_dialog_title),
                        view.getContext().getString(R.string.mx_dialog_sending), true);
                if (forwardConversation == null || isMultiSelectMode()) {
                    if (isCombineForward) {
                        sendCombinedMessages();
                    } else {
                        sendAllToAll();
                    }
                } else {
                    if (isCombineForward) {
                        ConversationMessage message = ChatMessageHelper.createForwardMessage(view.getContext(), forwardConversation, ConversationSelecterActivity.this.confirmData.combineJson);
                        sendMessageWithGraphCheck(forwardConversation, message);
                    } else {
                        sendMessageAt(forwardConversation, 0);
                    }
                }
            }
        });
        fragment.show(getSupportFragmentManager(), "MessageCombineForwardDialog");
    }

    /**
     * Opens the confirm dialog for shares. It first sets totalCount to the queue size and
     * processedCount to 0, then builds or refills confirmData, from pluginMessage for type 6 and
     * from pendingMessages otherwise. On confirm, type 13 only returns the chosen ids to the
     * caller, type 6 sends one new plugin message, and other types send each queued message to
     * every selected target or to the single target.
     */
    private void showShareDialog(@Nullable final Conversation forwardConversation, final int forwardType) {
        processedCount = 0;
        totalCount = pendingMessages.size();
        if (confirmData == null) {
            confirmData = new ConfirmData();
            confirmData.isShare = true;
            if (forwardType == 6) {
                ChatMessageHelper.prepareSinglePluginForward(this, forwardConversation, confirmData, pluginMessage);
            } else {
                ChatMessageHelper.prepareForwardConfirm(this, forwardConversation, confirmData, pendingMessages);
            }
        } else {
            fillConfirmData(forwardConversation);
        }
        MessageCombineForwardDialog fragment = new MessageCombineForwardDialog();
        fragment.setConfirmData(confirmData);
        fragment.setListener(new MessageCombineForwardDialog.ConfirmListener() {
            @Override
            public void onCancel(View view) {
                isSending = false;
                pendingMessages.clear();
            }

            @Override
            public void onConfirm(View view, ConfirmData confirmData) {

                progressDialog = ProgressDialog.show(view.getContext(),
                        view.getContext().getString(R.string.mx_warning_dialog_title),
                        view.getContext().getString(R.string.mx_dialog_sending), true);
                if (forwardType == 13) {
                    finishWithResult(forwardConversation);
                } else if (forwardType == 6) {

                    // 分享插件消息
                    ConversationMessage message = ChatController.getInstance().createNewPluginMessage(pluginMessage.toJsonString(), forwardConversation.getConversation_id(), currentUserId);
                    MessageSender.getInstance().sendMessage(ConversationSelecterActivity.this, forwardConversation, message, sendCallback);

                } else {
                    if (forwardConversation == null || isMultiSelectMode()) {
                        sendPayloadToAll(forwardType);
                    } else {
                        for (ConversationMessage message : pendingMessages) {
                            sendMessageByType(forwardConversation, message, forwardType);
                        }
                    }
                }
            }
        });
        fragment.show(getSupportFragmentManager(), "MessageCombineForwardDialog");
    }

    /**
     * Turns the payload for one forwardType into queued messages, then opens the share dialog.
     * data is cast by type: a Uri for 1, a list of Uris for 2 and 8, a path for 7, text for 0, and
     * a ready message for 4 and other types. It is ignored for 6, 9, 12 and 13. Type 12 works
     * asynchronously: it returns early and opens the dialog itself once the graph messages arrive.
     */
    @SuppressWarnings("unchecked")
    private void handleForwardPayload(@Nullable final Conversation forwardConversation, Object data, final int type) {
        // pendingMessages is still null when no forward_messages extra came with the intent, as in
        // shares from other apps.
        if (pendingMessages == null) {
            pendingMessages = new ArrayList<>();
        }
        ConversationMessage message;
        switch (type) {
            case 1:
            case 2:
                // 分享图片需要先设置发送监听
                MessageSender.getInstance().setSendListener((MessageSender.MessageSendListener) sendCallback);

                // 图片一张
                if (type == 1) {
                    sendShareImageUri((Uri) data);
                } else { // 图片多张
                    List<Uri> uris = (List<Uri>) data;
                    for (int i = 0; i < uris.size(); i++) {
                        sendShareImageUri(uris.get(i));
                    }
                }
                break;
            case 12:
                // Graph messages are created on an io thread with compare set, so missing cloud
                // files fail or ask the user first. Each non-null message is queued, and the
                // dialog opens only in onSuccess.
                Single.create(new GraphMessageSource(this, forwardConversation, cloudDocGraphIds, true))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new SingleObserver<List<MXGraphMessageParam>>() {

                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(List<MXGraphMessageParam> graphMessageParams) {
                                if (graphMessageParams != null) {
                                    for (MXGraphMessageParam param : graphMessageParams) {
                                        if (param == null) {
                                            continue;
                                        }
                                        ConversationMessage graphMessage = param.getGraphMessage();
                                        if (graphMessage == null) {
                                            continue;
                                        }
                                        pendingMessages.add(graphMessage);
                                    }
                                    showShareDialog(forwardConversation, type);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                isSending = false;
                                String msg = e.getMessage();
                                KitCommonUtils.showToastCharSequence(ConversationSelecterActivity.this, msg);
                            }
                        });
                return;
            // Plugin shares queue nothing here; showShareDialog sends the plugin message when the
            // user confirms.
            case 6:
                break;
            // 分享文件
            case 7:
            case 8:
                MessageSender.getInstance().setSendListener((MessageSender.MessageSendListener) sendCallback);
                if (type == 7) {
                    addLocalFileFromPath((String) data);
                    break;
                }
                List<Uri> files = (List<Uri>) data;
                for (Uri uri : files) {
                    if (uri.toString().startsWith("file://")) {
                        addLocalFileFromPath(uri.toString().replaceFirst("file://", ""));
                    }
                }
                break;
            case 9:
                // Without a single target the first selected conversation supplies the id. Each
                // copy is stamped for its own target before sending.
                Conversation pluginTarget = forwardConversation != null ? forwardConversation : selectedConversations.get(0);
                message = ChatController.getInstance().createNewPluginMessage(pluginMessage.toJsonString(), pluginTarget.getConversation_id(), currentUserId);
                message.setLocal_id("a_" + KitCommonUtils.generateRandomKey(15));
                pendingMessages.add(message);
                break;
            default:
                // Type 0 wraps outside text as a share link. Type 13 builds a text message with a
                // label and the roomName. Any other type expects data to be a ready message.
                if (type == 0) {
                    message = buildShareLinkMessage((String) data);
                } else if (type == 13) {
                    // For type 13, selectPassExtra must be a JSON object; a missing roomName makes
                    // content null.
                    String content = JSON.parseObject(selectPassExtra).getString("roomName");
                    message = ChatMessageHelper.createTextMessage(this, forwardConversation,
                            "[" + getString(R.string.chat_video_status_name) + "]" + content);
                } else {
                    message = (ConversationMessage) data;
                }
                pendingMessages.add(message);
                break;
        }
        showShareDialog(forwardConversation, type);
    }

    private void sendShareImageUri(Uri data) {
        Uri uri = data;
        String path = null;
        if (uri.toString().startsWith("file://")) {
            path = uri.toString().replace("file://", "");
            path = KitCommonUtils.compressImageDefault(path);
        } else if (uri.toString().startsWith("content://")) {
            MXLog.i("mxdebug", "[sendShareImageContent] share to chat uri: " + uri.toString());
            Uri fileUri = Uri.parse(uri.toString());
            try {
                // managedQuery ties the cursor to the activity. A null cursor or a missing _data
                // column throws and is handled by the catch below.
                Cursor c = managedQuery(fileUri, new String[]{"_data"}, null, null, null);
                if (c.moveToFirst()) {
                    path = c.getString(c.getColumnIndexOrThrow("_data"));
                }
            } catch (Exception e) {
                fileUri = Uri.parse(Uri.decode(uri.toString()));
                path = fileUri.getPath();

                if (path != null && path.startsWith("/")) {
                    // Keeps only the text after the first "raw" and the separator that follows it.
                    path = path.substring(path.indexOf("raw") + 4, path.length());
                }
            }

            if (!TextUtils.isEmpty(path)) {
                // 当构造新的Uri 找不到文件或者文件不可读取时的逻辑
                if (!new File(path).exists()) {
                    // 从uri复制一份数据到临时文件后压缩图片
                    String tempPath = FileUtil.copyUriToTempFile(this, path, uri);
                    path = KitCommonUtils.compressImageDefault(tempPath);

                    if (!TextUtils.isEmpty(path)) {
                        if (new File(path).exists()) {
                            // 删除临时文件
                            try {
                                FileUtil.deleteFile(tempPath);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                } else {
                    path = KitCommonUtils.compressImageDefault(path);
                }
            } else {
                path = null;
            }

        }

        if (path != null) {

            // A non-zero result rejects the image as oversize. The toast shows the limit from
            // getUploadMaxSizeMb, and nothing is queued.
            if (KitCommonUtils.checkAttachmentSize(this, path) != 0) {
                int type = KitCommonUtils.getUploadMaxSizeMb();
                KitCommonUtils.showToastWithOptions(this,
                        String.format(getResources().getString(R.string.mx_attachement_oversize), type), Toast.LENGTH_SHORT,
                        true);
                return;
            }

            addLocalImageMessage(new ConversationMessage(), path);
        } else {
            isSending = false;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Wraps shared text or a URL from another app into a share_link message. The title is a fixed
     * resource string, the description is the raw text, the URL is the encoded text, and the
     * thumbnail path carries the app version as a query value.
     */
    private ConversationMessage buildShareLinkMessage(String url) {
        ShareLink shareLink = new ShareLink();
        shareLink.setTitle(getString(R.string.mx_share_from_outerapp));
        shareLink.setDesc(url);
        shareLink.setThumbnail("/images/update.png?vc=" + MXKit.getInstance().getAppVersionName());
        shareLink.setUrl(UrlUtils.encodeUrl(url));

        ConversationMessage message = new ConversationMessage();
        message.setShareLink(shareLink);
        message.convertShareGraphJson();
        message.setLocal_id("a_" + KitCommonUtils.generateRandomKey(15));
        message.setMessage_type("share_link");
        return message;
    }

    /**
     * True only when multi-select is allowed and the user has switched to it. The send paths
     * branch on this rather than on selectMode alone.
     */
    private boolean isMultiSelectMode() {
        return allowMultiSelect && selectMode == SELECT_MODE_MULTI;
    }

    /**
     * Sends the optional leave message from the confirm dialog to the conversation, then closes
     * the screen whether that send succeeds or fails. Without a leave message it closes at once.
     * A shown share success dialog keeps the screen open until one of its buttons is tapped.
     */
    private void sendLeaveMessageThenFinish(@Nullable final Conversation forwardConversation) {
        // Without a leave message, or without confirm data, it closes at once with the given
        // conversation.
        if (confirmData != null && !TextUtils.isEmpty(confirmData.leaveMessage)) {
            ConversationMessage message = ChatMessageHelper.createTextMessage(this, forwardConversation, confirmData.leaveMessage);
            ChatMessageHelper.saveSentMessage(this, forwardConversation, message);
            // This message reports to its own callback rather than to sendCallback. Both success
            // reports close with the conversation the sender returns; a failure closes with the
            // conversation passed in.
            MessageSender.getInstance().sendMessage(this, forwardConversation, message, new MessageSender.SendMessageCallback() {
                @Override
                public void onMessageReplySuccess(Conversation conversation, ConversationMessage message) {
                    finishWithConversation(conversation);
                }

                @Override
                public void onNewConversationSuccess(Conversation conversation) {
                    finishWithConversation(conversation);
                }

                @Override
                public void onMessageSendFail(MXError mxError) {
                    finishWithConversation(forwardConversation);
                }
            });
        } else {
            finishWithConversation(forwardConversation);
        }
    }

    /**
     * Dismisses the spinner and reports the result before closing. A combined forward sets
     * RESULT_OK with INTENT_KEY_CLOSE_FORWARD_EDIT_STATUS for the caller. Every other forward
     * writes the send state flag and broadcasts a forced conversation update that carries the
     * conversation. In a batch it runs once per target, so each target gets its own broadcast.
     */
    private void finishWithConversation(Conversation conversation) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        Intent refreshIntent = new Intent();
        if (confirmData != null && confirmData.isCombine) {
            refreshIntent.putExtra("INTENT_KEY_CLOSE_FORWARD_EDIT_STATUS", true);
            this.setResult(RESULT_OK, refreshIntent);
        } else {
            saveSendStateFlag(true);
            refreshIntent.setAction("com.welbefen.action.conversation.update");
            refreshIntent.putExtra("updatedConversation", conversation);
            refreshIntent.putExtra("com.welbefen.action.message.refresh.force", true);
            sendBroadcast(refreshIntent);
        }

        // While the share success dialog offers return or stay, its buttons close the screen.
        if (shareSuccessDialog == null) {
            finish();
        }
    }

    /**
     * Rebuilds corporateChats from the database's active conversations for the current user.
     * Secret chats and conversations the user is not a member of are left out. Each kept one is
     * wrapped by CorporateChat.mergeConversation.
     */
    private void loadConversations() {
        corporateChats.clear();
        List<Conversation> conversations = ChatDatabase.getInstance(this).listActiveConversations(currentUserId);
        if (null != conversations && !conversations.isEmpty()) {
            for (int i = 0; i < conversations.size(); i++) {
                Conversation conversation = conversations.get(i);
                if (conversation.isSecretChat() || (!ChatMessageHelper.isConversationMember(this, conversation))) {
                    continue;
                }

                CorporateChat chat = CorporateChat.mergeConversation(this, conversation);
                corporateChats.add(chat);
            }
            conversationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Joins the selected conversation ids with commas in selection order, e.g. 12, 30 and 7 give
     * "12,30,7". An empty selection gives an empty string.
     */
    private String joinSelectedIds() {
        if (selectedConversations.size() == 0) {
            return "";
        }

        StringBuilder builder = new StringBuilder();

        int i = 0;
        for (Conversation conversation : selectedConversations) {
            if (i > 0) {
                builder.append(",");
            }
            i++;
            builder.append(conversation.getConversation_id());
        }
        return builder.toString();
    }

    // 将选中的会话id、透传数据和留言返回给调用方
    private void finishWithResult(Conversation conversation) {
        // One id is returned only when there is a target outside multi-select; otherwise every
        // selected id is joined.
        boolean isSingle = conversation != null && !isMultiSelectMode();
        Intent intent = new Intent();
        intent.putExtra("conversation_id", isSingle ? String.valueOf(conversation.getConversation_id()) : joinSelectedIds());
        intent.putExtra("pass_extra", selectPassExtra);
        // confirmData is set here, because this runs only from the share dialog's confirm, which
        // follows its construction.
        intent.putExtra("leave_message", confirmData.leaveMessage);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Forwards the file fileId to a chat through PanFileApi, stores the resulting message locally
     * and closes. With isDirectPersonId the target is the other person's id, and the reply holds
     * references, from which the conversation and a category are parsed and stored before the
     * first item becomes the last message. Without it the target is the conversation id and the
     * reply is the message itself. A failure only dismisses the spinner.
     */
    private void forwardToPanOrChat(Conversation conversation, final boolean isDirectPersonId) {
        String id = !isDirectPersonId ? String.valueOf(conversation.getConversation_id()) : conversation.getInterlocutor_user_ids();
        final Conversation c = conversation;
        progressDialog = ProgressDialog.show(ConversationSelecterActivity.this,
                getResources().getString(R.string.mx_warning_dialog_title),
                getResources().getString(R.string.mx_dialog_sending), true);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        PanFileApi panFileApi = new PanFileApi();
        panFileApi.forwardToChat(fileId, id, isDirectPersonId, new ServiceCallback(this) {
            @Override
            public void success(Object obj) {
                super.success(obj);
                if (isDirectPersonId) {
                    List<ConversationMessage> msgs = new ArrayList<ConversationMessage>();
                    MessageParser parser = new MessageParser();

                    ConversationCatalog catalog = null;
                    Conversation forwardConversation = null;
                    JSONObject msgObj = (JSONObject) obj;
                    JSONArray jsonMsg = (JSONArray) msgObj.get("references");
                    String conversationType = null;
                    for (Object item : jsonMsg) {
                        JSONObject jo = (JSONObject) item;
                        conversationType = jo.getString("type");

                        if ("conversation".equals(conversationType)) {
                            forwardConversation = parser.parseConversation(mContext, jo);
                            forwardConversation.setUnread_messages_count(0);
                        } else if ("category".equals(conversationType)) {
                            int catagoryId = jo.getIntValue("id");
                            // Only category ids above 1 are saved; 0, 1 and negative ids are
                            // skipped.
                            if (catagoryId > 0 && catagoryId != 1) {
                                catalog = parser.parseCatalog(jo);
                            }
                        }
                    }

                    if (catalog != null) {
                        CacheManager.getInstance().saveCatalog(catalog);
                    }

                    JSONArray messages = (JSONArray) msgObj.get("items");
                    for (Object item : messages) {
                        ConversationMessage msg = parser.parseMessage((JSONObject) item);
                        if (msg != null) {
                            msgs.add(msg);
                        }
                    }

                    // Only the first parsed item is stored, and only then does the screen close.
                    // The server conversation is written under the local conversation's row id,
                    // and its draft is updated.
                    if (!msgs.isEmpty()) {
                        ConversationMessage message = msgs.get(0);
                        message.setLocalSortId(null);
                        ChatDatabase database = ChatDatabase.getInstance(ConversationSelecterActivity.this);
                        message.setId(database.insertMessage(message));
                        database.updateLastMessage(message, c.getConversation_id(), currentUserId);
                        forwardConversation.setId(c.getId());
                        database.updateConversation(c.getConversation_id(), forwardConversation);
                        database.updateDraft(forwardConversation);
                        AppSessionState.getInstance().enterFullScreen();
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        ConversationSelecterActivity.this.finish();
                    }
                } else {
                    JSONObject msgObj = (JSONObject) obj;
                    ConversationMessage message = new MessageParser().parseMessage(msgObj);
                    message.setLocalSortId(null);
                    ChatDatabase database = ChatDatabase.getInstance(ConversationSelecterActivity.this);
                    message.setId(database.insertMessage(message));
                    database.updateLastMessage(message, c.getConversation_id(), currentUserId);
                    AppSessionState.getInstance().enterFullScreen();
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ConversationSelecterActivity.this.finish();
                }
                // This toast shows after either branch, using the callback's own context.
                KitCommonUtils.showToast(context, context.getString(R.string.mx_toast_forward_success), Toast.LENGTH_SHORT);
            }

            @Override
            public void failure(MXError error) {
                super.failure(error);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Queues one shared local file as a file message. The path is decoded first, e.g. my%20doc.pdf
     * becomes my doc.pdf, and the display name is taken from the decoded path.
     */
    private void addLocalFileFromPath(String path) {
        // 文件路径需要解码
        path = Uri.decode(path);
        String name = FileUtil.getFileName(path);
        ConversationMessage localMessage = new ConversationMessage();
        localMessage.setMessage_type("file");
        addLocalFileMessage(localMessage, path, name);
        AppSessionState.getInstance().enterFullScreen();
    }

    private void addLocalFileMessage(ConversationMessage message, String localFilePath, String fileName) {
        List<UploadFile> files = new ArrayList<>();
        File tf = new File(localFilePath);
        UploadFile uploadUnit = new UploadFile(tf.getName(), tf);
        // A null or empty fileName keeps the name taken from the File.
        if (fileName != null && !"".equals(fileName)) {
            uploadUnit.setFileName(fileName);
        }
        message.setDownload_url("file://" + localFilePath);

        message.setContent_type(FileUtil.getMimeType(fileName));
        files.add(uploadUnit);
        message.setName(fileName);
        message.setSize((int) tf.length());
        message.setUploadFiles(files);
        message.convertUploadFilesJson();

        message.setCurrent_user_id(currentUserId);
        message.setSender_id(currentUserId);
        message.setLocal_id("a_" + KitCommonUtils.generateRandomKey(15));
        message.setCreated_at(String.valueOf(System.currentTimeMillis()));
        message.setMessageSendState(1);
        message.setMessage_id(message.hashCode());

        pendingMessages.add(message);
    }

    /**
     * Queues a local image. The thumbnail is the result of compressImageIfNeeded, while preview
     * and original point at the file itself. A GIF becomes an emoji_message whose body is Emoji
     * JSON with width, height and both local paths, and it is flagged as original. Other images
     * stay image messages. The upload name is the current time in milliseconds plus .gif or .jpg.
     */
    private void addLocalImageMessage(ConversationMessage message, String localFilePath) {
        String thumbnailLocalFilePath = KitCommonUtils.compressImageIfNeeded(localFilePath);
        message.setThumbnail_url("file://" + thumbnailLocalFilePath);
        message.setOpen_preview_url("file://" + localFilePath);
        message.setLocalThumbnail("file://" + thumbnailLocalFilePath);
        message.setLocalOriginal("file://" + localFilePath);

        GifInfo gifInfo = FileUtil.getGifInfo(localFilePath);
        if (gifInfo.isGif) {
            Emoji emoji = new Emoji();
            emoji.setWidth(gifInfo.width);
            emoji.setHeight(gifInfo.height);
            emoji.setPath(message.getLocalOriginal());
            emoji.setThumbnail(message.getLocalThumbnail());
            message.setMessage_type("emoji_message");
            message.setBody_text(JSON.toJSONString(emoji));
        } else {
            message.setMessage_type("image");
        }
        message.setOriginal_image(gifInfo.isGif);

        List<UploadFile> attachments = new ArrayList<>();
        UploadFile uploadUnit = new UploadFile(new File(localFilePath));
        uploadUnit.setFileName(System.currentTimeMillis() + (gifInfo.isGif ? ".gif" : ".jpg"));
        attachments.add(uploadUnit);
        message.setUploadFiles(attachments);

        message.setLocal_id("a_" + KitCommonUtils.generateRandomKey(15));
        message.setCreated_at(String.valueOf(System.currentTimeMillis()));
        message.setMessageSendState(1);
        message.setCurrent_user_id(currentUserId);
        message.setSender_id(currentUserId);
        message.setMessage_id(message.hashCode());

        pendingMessages.add(message);
    }

    /**
     * Readies a message for one target and stores it before the send. It sets a fresh local id,
     * this conversation, its current user as sender, send state 1 and no reply reference, then
     * inserts the message. Clones sent to several targets each get their own id this way. A null
     * message or conversation does nothing. For the conversation in currentConversationId the
     * message also goes into MessageCache.
     */
    private void prepareMessageForSend(ConversationMessage message, Conversation conversation) {
        if (message == null || conversation == null) {
            return;
        }
        message.setLocal_id("a_" + KitCommonUtils.generateRandomKey(15));
        message.setConversation_id(conversation.getConversation_id());
        message.setCurrent_user_id(conversation.getCurrent_user_id());
        message.setSender_id(conversation.getCurrent_user_id());
        message.setCreated_at(String.valueOf(System.currentTimeMillis()));
        message.setMessageSendState(1);
        message.setMessage_id(message.hashCode());
        message.setReplyToMsgJson("");
        message.setReplyToMsgId(0);
        saveMessageToDb(message, conversation);

        // DESC-ordered conversations get the message at the front of the cache; the others get it
        // appended.
        if (currentConversationId != -999 && conversation.getConversation_id() == currentConversationId) {
            if ("DESC".equalsIgnoreCase(conversation.getMessage_order())) {
                MessageCache.getInstance().prependOrReplaceMessage(message);
            } else {
                MessageCache.getInstance().addOrReplaceMessage(message);
            }
        }
    }

    /**
     * Inserts the message, stores the new row id on it, and makes it the conversation's last
     * message. The local sort id is cleared before the insert.
     */
    private void saveMessageToDb(ConversationMessage message, Conversation conversation) {
        message.setLocalSortId(null);
        ChatDatabase db = ChatDatabase.getInstance(this);
        message.setId(db.insertMessage(message));
        db.updateLastMessage(message, conversation.getConversation_id(), currentUserId);
        // A conversation in state 2 is moved to state 3, and that change is written to the
        // database too.
        if (conversation.getState() == 2) {
            conversation.setState(3);
            db.updateConversationState(conversation);
        }
    }

    /**
     * Entry point for a chosen target, or for null from the finish button. While a send runs it
     * does nothing. With null or in multi-select it copies forwardMessages and dispatches to all
     * selected conversations, but returns if none are selected or multi-select is off. With a
     * single target in doc view mode it opens ConversationActivity after 500 ms; otherwise it
     * dispatches for that target.
     */
    private void forwardToConversation(Conversation conversation) {
        if (isSending) {
            return;
        }
        if (conversation == null || isMultiSelectMode()) {
            if (forwardMessages != null) {
                pendingMessages = new ArrayList<>(forwardMessages);
            }
            if (selectedConversations.isEmpty() || !isMultiSelectMode()) {
                return;
            }
            dispatchForwardByType(null);
            return;
        }
        if (forwardMessages != null) {
            pendingMessages = new ArrayList<>(forwardMessages);
        }

        if (fromDocView) {
            progressDialog = ProgressDialog.show(this, getResources().getString(R.string.mx_warning_dialog_title),
                    getResources().getString(R.string.mx_dialog_sending), true);

            final Conversation finalConversation = conversation;
            // Posted to the main looper, so the runnable dismisses the spinner and starts
            // ConversationActivity on the UI thread.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {
                    progressDialog.dismiss();
                    Intent intent = new Intent(ConversationSelecterActivity.this, ConversationActivity.class);
                    intent.putExtra("conversation_object", finalConversation);
                    intent.putExtra(FilePickerParcelObject.class.getCanonicalName(), filePickerObject);
                    intent.putExtra("from_docview", true);
                    startActivity(intent);
                    finish();
                }
            }, 500);
        } else {
            dispatchForwardByType(conversation);
        }
    }

    /**
     * Writes msg_sendstate_end into the private msg_state preferences. commit writes to disk
     * synchronously on the calling thread.
     */
    private void saveSendStateFlag(Boolean isSend) {
        SharedPreferences sharedPrefs = getSharedPreferences("msg_state", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("msg_sendstate_end", isSend);
        editor.commit();// 提交修改
    }

    /**
     * Copies launch extras into fields. A doc view launch reads only the file picker object, so
     * forwardType stays -1 and forwardMessages stays null. Every other launch reads the forward
     * and share extras, and getExtras is used without a null check, so such a launch needs an
     * extras bundle. The extras after the branch are read in both cases.
     */
    @SuppressWarnings("unchecked")
    private void readIntentExtras() {

        fromDocView = getIntent().getBooleanExtra("from_docview", false);
        if (!fromDocView) {

            itemByItem = getIntent().getBooleanExtra("item_by_item", false);
            Bundle b = getIntent().getExtras();
            forwardMessages = (ArrayList<ConversationMessage>) b.getSerializable("forward_messages");

            shareLink = (ShareLink) getIntent().getSerializableExtra("MXKIT_WEB_SHARE_GRAPH");
            pluginMessage = (MXChatPluginMessge) getIntent().getSerializableExtra("MXKIT_PLUGIN_MESSAGE");
            cloudDocGraphIds = getIntent().getStringArrayListExtra("MXKIT_CLOUD_DOC_GRAPH_MESSAGE");
            // An absent extra means 0, the text link share.
            forwardType = getIntent().getIntExtra("app2app_data_type", 0);
            needShareConfirm = getIntent().getBooleanExtra("is_need_share_confirm", false);
            stayInApp = getIntent().getBooleanExtra("stay", true);
            appName = getIntent().getStringExtra("com.welbefen.intent.share.APP_NAME");
            this.useEmojiExtra = getIntent().getStringExtra("conversation_use_emoji");
        } else {
            filePickerObject = (FilePickerParcelObject) getIntent().getParcelableExtra(FilePickerParcelObject.class.getCanonicalName());
        }

        panForward = getIntent().getBooleanExtra(PAN_FORWARD_EXTRA, false);
        fileId = getIntent().getLongExtra("file_id", -1);
        callbackIndex = getIntent().getStringExtra("callbackIndex");

        openWithMessage = getIntent().getBooleanExtra("mx_open_conversation_with_message", false);
        openMessage = (ConversationMessage) getIntent().getSerializableExtra("mx_open_conversation_message");
        allowMultiSelect = getIntent().getBooleanExtra("allow_multi_select", true);
        selectPassExtra = getIntent().getStringExtra("select_pass_extra");
    }

    /**
     * Closes the screen unless a send is running, and returns whether it did; onKeyDown reports
     * that value as the key being handled.
     */
    private boolean handleBackPressed() {
        if (!isSending) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * Adds the graph's source id to ids, then adds the target to cids for a group or to uids for a
     * one-to-one chat.
     */
    private void collectGraphTargets(Conversation conversation, MXChatMessageGraph graph, List<String> ids, List<String> cids, List<String> uids) {
        if (graph != null) {
            ids.add(graph.getSource_id());
        }

        if (conversation.isMultiUser()) {
            cids.add(String.valueOf(conversation.getConversation_id()));
        } else {
            String userIdsStr = conversation.getInterlocutor_user_ids();
            // Interlocutor ids are one number or a comma list. For a list, the entry that is not
            // the current user is used, e.g. "5,9" and "9,5" both give 9 for user 5.
            if (TextUtils.isDigitsOnly(userIdsStr)) {
                uids.add(userIdsStr);
            } else {
                String[] tempUids = userIdsStr.split(",");
                if (TextUtils.equals(String.valueOf(currentUserId), tempUids[0])) {
                    uids.add(tempUids[1]);
                } else {
                    uids.add(tempUids[0]);
                }
            }
        }
    }

    // 为云文件创建图谱对象并生成待发送的图谱消息
    public static final class GraphMessageSource implements SingleOnSubscribe<List<MXGraphMessageParam>> {
        /**
         * The target and ids are fixed at construction. compare turns on the missing-file checks.
         */
        Context context;
        Conversation conversation;
        List<String> ids;
        boolean compare;

        public GraphMessageSource(Context context, Conversation conversation, List<String> ids, boolean compare) {
            this.context = context;
            this.conversation = conversation;
            this.ids = ids;
            this.compare = compare;
        }

        /**
         * Completes from the service callback, so the emitter is signalled after subscribe has
         * returned. It needs a current identity and at least one id, otherwise it errors at once.
         * The targets are worked out again here: the group's conversation id, or the other
         * person's id from pickOtherUserId. A non-200 code emits the server message as the error.
         */
        @Override
        @SuppressWarnings("unchecked")
        public void subscribe(final SingleEmitter<List<MXGraphMessageParam>> emitter) throws Exception {
            if (ids != null && ids.size() > 0) {
                UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
                if (userAccount == null || userAccount.getCurrentIdentity() == null) {
                    emitter.onError(new Throwable());
                    return;
                }
                int currentUseId = userAccount.getCurrentIdentity().getId();

                final List<String> cids = new ArrayList<String>();
                final List<String> uids = new ArrayList<String>();
                if (conversation.isMultiUser()) {
                    cids.add(String.valueOf(conversation.getConversation_id()));
                } else {
                    uids.add(ChatMessageHelper.pickOtherUserId(conversation.getInterlocutor_user_ids(), currentUseId));
                }

                new ConversationService().createChatGraphObject(ids, uids, cids, new ServiceCallback(context) {
                    @Override
                    public void success(Object obj) {
                        super.success(obj);
                        JSONObject json = (JSONObject) obj;
                        if (null != json) {
                            String jsonData = json.toJSONString();
                            JavaResponse responseData = JSON.parseObject(jsonData, JavaResponse.class);
                            if (null != responseData) {
                                if (responseData.getCode() == 200) {
                                    String data = responseData.getData().toJSONString();
                                    final List<MXHttpChatGraphResponse> response = JSON.parseArray(data, MXHttpChatGraphResponse.class);

                                    final ChatGraphMsgSendParam sendParam = GraphMessageSender.getInstance().buildSendParam(context,
                                            response, cids, uids);
                                    int idsSize = ids.size();
                                    if (sendParam != null && sendParam.getGraphList() != null) {
                                        // compare is true only for the cloud document share, type
                                        // 12, called from handleForwardPayload.
                                        if (compare) {
                                            List<MXChatMessageGraph> graphList = sendParam.getGraphList();
                                            int listSize = graphList.size();
                                            if (listSize == 0) {
                                                String message = context.getString(R.string.mx_chat_send_graph_file_all_not_exist);
                                                emitter.onError(new Exception(message));
                                                return;
                                            }
                                            // Graphs with status 2 are collected. If every graph
                                            // has it, e.g. 3 of 3, the all-missing error is
                                            // emitted. If only some do, e.g. 2 of 3, the confirm
                                            // dialog below asks first.
                                            final List<MXChatMessageGraph> realGraphList = new ArrayList<MXChatMessageGraph>();
                                            for (int i = 0; i < listSize; i++) {
                                                MXChatMessageGraph graph = graphList.get(i);
                                                if (graph != null) {
                                                    MXChatMessageGraphBody graphBody = graph.getBody();
                                                    // 2 已经删除的云文件
                                                    if (graphBody != null && graphBody.getStatus() == 2) {
                                                        realGraphList.add(graph);
                                                    }
                                                }
                                            }
                                            if (realGraphList.size() == listSize) {
                                                String message = context.getString(R.string.mx_chat_send_graph_file_all_not_exist);
                                                emitter.onError(new Exception(message));
                                                return;
                                            }

                                            // Partly missing means fewer graphs than ids, e.g. 2
                                            // graphs for 3 ids, or any graph with status 2. The
                                            // user is asked first. Send emits the messages; cancel
                                            // emits an error.
                                            if ((listSize < idsSize) || !realGraphList.isEmpty()) {
                                                KitCommonUtils.showTextButtonsDialog(context, null,
                                                        mContext.getString(R.string.mx_chat_send_graph_file_part_not_exist),
                                                        mContext.getString(R.string.mx_sendmessage),
                                                        mContext.getString(R.string.mx_cancel),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog,
                                                                                int which) {
                                                                List<MXGraphMessageParam> graphMessageParams = GraphMessageSender
                                                                        .getInstance().sendGraphMessages(
                                                                                context, sendParam, null);
                                                                emitter.onSuccess(graphMessageParams);
                                                            }
                                                        }, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog,
                                                                                int which) {
                                                                emitter.onError(new Throwable());
                                                            }
                                                        }, true);
                                                return;
                                            }
                                        }
                                        // With nothing missing, or with compare off, the messages
                                        // are built by sendGraphMessages and emitted without
                                        // asking.
                                        List<MXGraphMessageParam> graphMessageParams = GraphMessageSender.getInstance()
                                                .sendGraphMessages(context, sendParam, null);
                                        emitter.onSuccess(graphMessageParams);
                                    }
                                } else {
                                    String message = responseData.getMsg();
                                    emitter.onError(new Exception(message));
                                }
                            }
                        }
                    }

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                        emitter.onError(new Exception(error.getMessage()));
                    }
                });

            } else {
                emitter.onError(new Throwable());
            }
        }
    }

    // 为待转发消息中的云文件图谱消息创建图谱对象
    public static final class CloudFileGraphCheck implements SingleOnSubscribe<Boolean> {
        /**
         * Fixed at construction; its one caller passes the live pendingMessages list.
         */
        Context context;
        Conversation conversation;
        List<ConversationMessage> messages;

        public CloudFileGraphCheck(Context context, Conversation conversation, List<ConversationMessage> messages) {
            this.context = context;
            this.conversation = conversation;
            this.messages = messages;
        }

        /**
         * Collects the source ids of cloud_file graph messages among the messages chosen by
         * collectGraphMessages. It then asks the server to create graph objects for them in the
         * target conversation and emits true on a 200 response. An empty queue or a missing
         * identity fails at once, and a non-200 code emits the server message as the error.
         */
        @Override
        @SuppressWarnings("unchecked")
        public void subscribe(final SingleEmitter<Boolean> emitter) throws Exception {
            if (messages == null || messages.size() <= 0) {
                emitter.onError(new Throwable());
                return;
            }
            UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
            if (userAccount == null || userAccount.getCurrentIdentity() == null) {
                emitter.onError(new Throwable());
                return;
            }
            int currentUserId = userAccount.getCurrentIdentity().getId();
            final List<String> cloudFileIds = new ArrayList<String>();
            for (ConversationMessage forwardMessage : ChatMessageHelper.collectGraphMessages(messages)) {
                if (forwardMessage == null) {
                    continue;
                }
                String cloudFileId = GraphManager.getInstance().getSourceId(forwardMessage);
                String type = GraphManager.getInstance().getSourceType(forwardMessage);
                // Only graph messages of source type cloud_file are collected; other graph sources
                // are left as they are.
                if (TextUtils.equals(forwardMessage.getMessage_type(), "graph_message")
                        && TextUtils.equals(type, "cloud_file")) {
                    // 只收集云文件类型的图谱消息
                    cloudFileIds.add(String.valueOf(cloudFileId));
                }
            }

            final List<String> cids = new ArrayList<String>();
            final List<String> uids = new ArrayList<String>();
            if (this.conversation.isMultiUser()) {
                cids.add(String.valueOf(conversation.getConversation_id()));
            } else {
                uids.add(ChatMessageHelper.pickOtherUserId(this.conversation.getInterlocutor_user_ids(), currentUserId));
            }

            new ConversationService().createChatGraphObject(cloudFileIds, uids, cids, new ServiceCallback(this.context) {
                @Override
                public void success(Object obj) {
                    super.success(obj);
                    JSONObject json = (JSONObject) obj;
                    if (null == json) {
                        return;
                    }
                    String jsonData = json.toJSONString();
                    JavaResponse responseData = JSON.parseObject(jsonData, JavaResponse.class);
                    if (null != responseData) {
                        if (responseData.getCode() == 200) {
                            String data = responseData.getData().toJSONString();
                            List<MXHttpChatGraphResponse> response = JSON.parseArray(data, MXHttpChatGraphResponse.class);
                            GraphMessageSender.getInstance().buildSendParam(context, response, cids, uids);
                            emitter.onSuccess(true);
                        } else {
                            String message = responseData.getMsg();
                            emitter.onError(new Exception(message));
                        }
                    }
                }

                @Override
                public void failure(MXError error) {
                    super.failure(error);
                    emitter.onError(new Exception(error.getMessage()));
                }
            });
        }
    }

    /**
     * While multi-select is on and something is selected, shows the avatar strip and an OK button
     * with the count, e.g. three picks show the OK label with 3. Otherwise it hides the strip.
     * Both adapters are redrawn, so list rows also show the new selection.
     */
    private void refreshSelectedBar() {
        if (!selectedConversations.isEmpty() && isMultiSelectMode()) {
            selectedLayout.setVisibility(View.VISIBLE);
            if (selectedAvatarAdapter != null) {
                selectedAvatarAdapter.notifyDataSetChanged();
            }
            if (conversationAdapter != null) {
                conversationAdapter.notifyDataSetChanged();
            }
            scrollSelectedToEnd();
            int selectNum = selectedConversations.size();
            finishButton.setText(getString(R.string.mx_common_ok_number, selectNum));
        } else {
            selectedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Scrolls the avatar strip to position size, one past the last avatar, after 10 ms on the
     * looper of the calling thread. An exception is only logged.
     */
    private void scrollSelectedToEnd() {
        new Handler().postDelayed(() -> {
            try {
                selectedAvatarList.smoothScrollToPosition(selectedConversations.size());
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            }
        }, 10);
    }

    /**
     * Sets isSending and routes forwardType to its handler. Shares from other apps cast the
     * payload kept in AppSessionState to the type each case expects. Types 5 and 10 clear
     * isSending and open the combine dialog. Types 6 and 11 need a single target outside
     * multi-select, otherwise they only clear the flag.
     */
    private void dispatchForwardByType(@Nullable Conversation conversation) {
        isSending = true;
        int type = forwardType;
        switch (type) {
            // 分享文本链接
            case 0:
                handleForwardPayload(conversation, (String) AppSessionState.getInstance().getPayload(), 0);
                break;
            // 分享单张图片
            case 1:
                handleForwardPayload(conversation, (Uri) AppSessionState.getInstance().getPayload(), 1);
                break;
            // 分享多张图片
            case 2:
                handleForwardPayload(conversation, (List<?>) AppSessionState.getInstance().getPayload(), 2);
                break;
            // 分享网页
            case 4: {
                ConversationMessage shareMessage = new ConversationMessage();
                shareMessage.setShareLink(shareLink);
                shareMessage.convertShareGraphJson();
                shareMessage.setMessage_type("share_link");
                handleForwardPayload(conversation, shareMessage, 4);
                break;
            }
            // 逐条转发、合并转发
            case 5:
            case 10:
                isSending = false;
                showCombineForwardDialog(conversation, type);
                break;
            // 插件消息
            case 6:
                // Plugin share and open-with-emoji need a single target. In multi-select mode they
                // send nothing and clear isSending.
                if (conversation != null && !isMultiSelectMode()) {
                    handleForwardPayload(conversation, null, forwardType);
                } else {
                    isSending = false;
                }
                break;
            // 分享单个文件
            case 7:
                handleForwardPayload(conversation, (String) AppSessionState.getInstance().getPayload(), 7);
                break;
            // 分享多个文件
            case 8:
                handleForwardPayload(conversation, (List<?>) AppSessionState.getInstance().getPayload(), 8);
                break;
            case 9:
                handleForwardPayload(conversation, null, 9);
                break;
            // 打开会话并带上表情
            case 11:
                if (conversation != null && !isMultiSelectMode()) {
                    Intent conversationIntent = new Intent(this, ConversationActivity.class);
                    conversationIntent.putExtra("conversation_object", conversation);
                    conversationIntent.putExtra("conversation_use_emoji", useEmojiExtra);
                    startActivity(conversationIntent);
                    finish();
                } else {
                    isSending = false;
                }
                break;
            // 云文档
            case 12:
                handleForwardPayload(conversation, cloudDocGraphIds, 12);
                break;
            case 13:
                handleForwardPayload(conversation, null, 13);
                break;
            default:
                break;
        }
    }

    /**
     * Stores the message for the target, then picks the sender call by share type. Images and
     * files (1, 2, 7, 8) go through sendQuietly, which takes no callback; handleForwardPayload has
     * already set the send listener for these types. Links and cloud documents (0, 4, 12) go
     * through sendShareLink, and all other types through sendMessage with sendCallback.
     */
    private void sendMessageByType(@Nullable Conversation conversation, ConversationMessage message, int type) {
        prepareMessageForSend(message, conversation);
        if (type == 1 || type == 2 || type == 7 || type == 8) {
            MessageSender.getInstance().sendQuietly(ConversationSelecterActivity.this, conversation, message);
        } else if (type == 0 || type == 4 || type == 12) {
            MessageSender.getInstance().sendShareLink(ConversationSelecterActivity.this, conversation, message, sendCallback);
        } else {
            MessageSender.getInstance().sendMessage(ConversationSelecterActivity.this, conversation, message, sendCallback);
        }
    }

    /**
     * Multi-target share. Every queued payload is cloned for every selected conversation and
     * stored, giving targets times messages items, e.g. 3 targets and 2 images give 6. One
     * BatchSendListener counts all of them. Links (0, 4) use sendShareLink. Images and files make
     * the batch listener global before sendQuietly. All other types, 12 among them, use
     * sendMessage.
     */
    private void sendPayloadToAll(int type) {
        List<ForwardItem> list = new ArrayList<>();
        for (Conversation conversation : selectedConversations) {
            if (conversation == null) {
                continue;
            }
            for (ConversationMessage payload : pendingMessages) {
                if (payload == null) {
                    continue;
                }
                // Each target gets its own clone, so the ids set by prepareMessageForSend for one
                // target do not overwrite another's.
                ConversationMessage item = payload.clone();
                prepareMessageForSend(item, conversation);
                list.add(new ForwardItem(item, conversation));
            }
        }
        if (list.isEmpty()) {
            return;
        }

        BatchSendListener listener = new BatchSendListener(this, list.size());
        for (ForwardItem item : list) {
            if (type == 0 || type == 4) {
                MessageSender.getInstance().sendShareLink(this, item.conversation, item.message, listener);
                continue;
            }

            if (type == 1 || type == 2 || type == 7 || type == 8) {
                // Set again for each item, so the batch listener stays the global listener for
                // these quiet sends.
                MessageSender.getInstance().setSendListener(listener);
                MessageSender.getInstance().sendQuietly(this, item.conversation, item.message);
                continue;
            }

            MessageSender.getInstance().sendMessage(this, item.conversation, item.message, listener);
        }
    }

    /**
     * Item-by-item forward to several targets. Like sendPayloadToAll it clones each queued message
     * per target and stores it, then sends each with the same type rules as sendMessageAt. All
     * sends report to one BatchSendListener, and types with no branch count down at once so the
     * batch can still reach zero.
     */
    private void sendAllToAll() {
        List<ForwardItem> list = new ArrayList<>();
        for (Conversation conversation : selectedConversations) {
            if (conversation == null) {
                continue;
            }
            for (ConversationMessage payload : pendingMessages) {
                if (payload == null) {
                    continue;
                }
                ConversationMessage item = payload.clone();
                prepareMessageForSend(item, conversation);
                list.add(new ForwardItem(item, conversation));
            }
        }
        if (list.isEmpty()) {
            return;
        }

        BatchSendListener listener = new BatchSendListener(this, list.size());
        for (int i = 0; i < list.size(); i++) {
            final ForwardItem item = list.get(i);
            String msgType = item.message.getMessage_type();
            if (msgType.equals("text_message") || msgType.equals("plugin_message")) {
                if (msgType.equals("text_message")) {
                    String copyText = SpannableTextView.getCopyText(item.message.getBody_text());
                    item.message.setBody_text(copyText);
                }
                MessageSender.getInstance().sendMessage(this, item.conversation, item.message, listener);
                continue;
            }
            if (msgType.equals("notice_message")) {
                String copyText = SpannableTextView.getCopyText(item.message.getBody_text());
                item.message.setBody_text(copyText);
                item.message.setMessage_type("text_message");
                MessageSender.getInstance().sendMessage(this, item.conversation, item.message, listener);
                continue;
            }
            if (msgType.equals("voice_file")) {
                item.message.setLocalAttach_json(String.format("voice_file:%d", item.message.getFile_id()));
                MessageSender.getInstance().sendAttachment(this, item.conversation, item.message, listener);
                continue;
            }
            if (item.message.getMessageMode() == ConversationMessage.Mode.SENDER_FILE
                    || item.message.getMessageMode() == ConversationMessage.Mode.RECEIVE_FILE) {
                if (item.message.getFile_id() > 0) {
                    item.message.setLocalAttach_json(String.format("uploaded_file:%d", item.message.getFile_id()));
                    MessageSender.getInstance().sendAttachment(this, item.conversation, item.message, listener);
                } else {
                    MessageSender.getInstance().sendFileMessage(this, item.conversation, item.message, listener);
                }
                continue;
            }
            if (msgType.equals("image")) {
                if (item.message.isOriginal_image()) {
                    item.message.setLocalAttach_json(String.format("original_image:%d", item.message.getFile_id()));
                } else {
                    item.message.setLocalAttach_json(String.format("uploaded_file:%d", item.message.getFile_id()));
                }
                MessageSender.getInstance().sendAttachment(this, item.conversation, item.message, listener);
                continue;
            }
            if (msgType.equals("video")) {
                item.message.setLocalAttach_json(String.format("uploaded_file:%d", item.message.getFile_id()));
                MessageSender.getInstance().sendAttachment(this, item.conversation, item.message, listener);
                continue;
            }
            if (msgType.equals("share_link")) {
                item.message.convertShareGraphJsonTrimSSO();
                MessageSender.getInstance().sendShareLink(this, item.conversation, item.message, listener);
                continue;
            }
            if ("emoji_message".equals(msgType)) {
                MessageSender.getInstance().sendEmojiMessage(this, item.conversation, item.message, listener);
                continue;
            }
            // Forwarded-record messages report to the batch listener through
            // sendMessageWithGraphCheck.
            if ("forward_message".equals(msgType)) {
                sendMessageWithGraphCheck(item.conversation, item.message, listener);
                continue;
            }
            if ("graph_message".equals(msgType)) {
                final ArrayList<String> ids = new ArrayList<String>();
                final ArrayList<String> cids = new ArrayList<String>();
                final ArrayList<String> uids = new ArrayList<String>();
                MXChatMessageGraph graph = GraphManager.getInstance().getGraph(item.message);
                collectGraphTargets(item.conversation, graph, ids, cids, uids);
                Single.create(new GraphMessageSource(this, item.conversation, ids, false))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new SingleObserver<List<MXGraphMessageParam>>() {

                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(List<MXGraphMessageParam> graphMessageParams) {
                                if (graphMessageParams != null && !graphMessageParams.isEmpty()) {
                                    MXGraphMessageParam param = graphMessageParams.get(0);
                                    if (param != null) {
                                        ConversationMessage graphMessage = param.getGraphMessage();
                                        if (graphMessage != null) {
                                            prepareMessageForSend(graphMessage, item.conversation);
                                            // Graph messages also report to the batch listener.
                                            MessageSender.getInstance().sendShareLink(ConversationSelecterActivity.this, item.conversation, graphMessage, listener);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                isSending = false;
                                String msg = e.getMessage();
                                KitCommonUtils.showToastCharSequence(ConversationSelecterActivity.this, msg);
                                // A graph error still counts down one unit, so the batch can reach
                                // zero without this item.
                                listener.countDown();
                            }
                        });
            } else {
                // Types with no branch are not sent, and their unit is counted down here.
                listener.countDown();
            }
        }
    }

    /**
     * Refills the target lists of a reused confirmData. It takes ids, avatars and display names
     * for every selected conversation in multi-select, or for the single target. A missing name
     * falls back to the interlocutor name, then to one built by convertInterlocutor_user_name,
     * which is also written back to the database. Only the single-target path sets userIds, and
     * only for a group.
     */
    private void fillConfirmData(Conversation conversation) {
        if (confirmData.toCid == null) {
            confirmData.toCid = new ArrayList<>();
        } else {
            confirmData.toCid.clear();
        }
        if (confirmData.name == null) {
            confirmData.name = new ArrayList<>();
        } else {
            confirmData.name.clear();
        }
        if (confirmData.avatar == null) {
            confirmData.avatar = new ArrayList<>();
        } else {
            confirmData.avatar.clear();
        }

        // Without a single target or in multi-select, the dialog is marked as a multi-target
        // confirm.
        if (conversation == null || isMultiSelectMode()) {
            for (Conversation target : selectedConversations) {
                if (target == null) {
                    continue;
                }
                confirmData.toCid.add(target.getConversation_id());
                confirmData.avatar.add(target.getAvatar_url());
                String name = target.getConversation_name();
                if (TextUtils.isEmpty(name)) {
                    name = target.getInterlocutor_user_name();
                    if (TextUtils.isEmpty(name)) {
                        name = target.convertInterlocutor_user_name(this);
                        ChatDatabase.getInstance(this).updateInterlocutorNames(target);
                    }
                }
                confirmData.name.add(name);
            }
            confirmData.isMultiSelectConversationMode = true;
        } else {
            confirmData.toCid.add(conversation.getConversation_id());
            if (conversation.isMultiUser()) {
                confirmData.userIds = conversation.getUser_ids();
            }
            confirmData.avatar.add(conversation.getAvatar_url());
            String name = conversation.getConversation_name();
            if (TextUtils.isEmpty(name)) {
                name = conversation.getInterlocutor_user_name();
                if (TextUtils.isEmpty(name)) {
                    name = conversation.convertInterlocutor_user_name(this);
                    ChatDatabase.getInstance(this).updateInterlocutorNames(conversation);
                }
            }
            confirmData.name.add(name);
        }
    }

    /**
     * Handles three pickers: the search screen, the multi-select contacts picker, and the
     * single-select contacts picker under request code 18883. A null data intent is ignored,
     * whatever the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        final UserAccount account = CacheManager.getInstance().getCurrentUser();
        switch (requestCode) {
            case REQUEST_SEARCH_CONVERSATION: {
                // Search results are handled only in single-select mode.
                // select_type 404 carries a conversation and 202 a contact, the same codes passed
                // to findSelectedConversation.
                if (resultCode == RESULT_OK && !isMultiSelectMode()) {
                    int searchType = data.getIntExtra("select_type", -1);
                    if (searchType == 404) {
                        Conversation searchConversation = (Conversation) data.getSerializableExtra("search_conversation_result");
                        // A conversation from search follows the same three paths as a list tap:
                        // open with message, pan forward or normal forward.
                        if (openWithMessage) {
                            MXAPI.getInstance(this).openConversationAndSendMessage(searchConversation.getConversation_id(),
                                    openMessage,
                                    MXUIEngine.getInstance().getWebManager().getJsCallBackContext(callbackIndex));
                            this.finish();
                        } else if (panForward) {
                            forwardToPanOrChat(searchConversation, false);
                        } else {
                            forwardToConversation(searchConversation);
                        }
                    } else if (searchType == 202) {
                        ContactPeople contact = (ContactPeople) data.getSerializableExtra("search_contact_result");
                        if (contact == null) {
                            return;
                        }
                        // The contact is cached before any conversation is looked up or fetched.
                        CacheEngine.getInstance(this).savePersonFromContact(contact);
                        // Pan forwarding reuses the existing one-to-one conversation or inserts a
                        // local draft one whose conversation_id is its hashCode, then forwards by
                        // person id.
                        if (panForward) {
                            Conversation conversation = ChatDatabase.getInstance(this).findConversationByInterlocutor(contact.getPerson_id(), account.getCurrentIdentity().getId(), null, false);
                            if (conversation == null) {
                                conversation = new Conversation();
                                conversation.setDraft("true");
                                conversation.setTop_at("");
                                conversation.setInterlocutor_user_ids(String.valueOf(contact.getPerson_id()));
                                conversation.setMulti_user("false");
                                conversation.setCreator_id(account.getCurrentIdentity().getId());
                                conversation.setUpdate_at(String.valueOf(System.currentTimeMillis()));
                                conversation.setCurrent_user_id(account.getCurrentIdentity().getId());
                                conversation.setConversation_id(conversation.hashCode());

                                conversation.setId(ChatDatabase.getInstance(this).insertConversation(conversation));
                                AppSessionState.getInstance().enterFullScreen();
                            }
                            forwardToPanOrChat(conversation, true);
                        } else {
                            // Otherwise the server returns the one-to-one conversation. It is
                            // stored and posted to resultHandler, so forwarding continues on the
                            // main thread.
                            String personId = Integer.toString(contact.getPerson_id());

                            ConversationService service = new ConversationService();
                            service.getSingleConversation(personId, new ServiceCallback(this) {

                                @Override
                                public void success(Object obj) {
                                    if (obj != null && !(obj instanceof MXError)) {
                                        Conversation singleConversation = (Conversation) obj;
                                        singleConversation.setId(ChatDatabase.getInstance(context).insertConversation(singleConversation));
                                        Message msg = Message.obtain(resultHandler);
                                        msg.what = MSG_SINGLE_CONVERSATION_CREATED;
                                        msg.obj = obj;
                                        msg.sendToTarget();
                                    } else {
                                        // A reply that is not a conversation is passed to failure,
                                        // which shows the creation failure toast.
                                        failure((MXError) obj);
                                    }
                                }

                                @Override
                                public void failure(MXError mxError) {
                                    KitCommonUtils.showToastResId(mContext, R.string.mx_toast_conversation_creat_fail,
                                            Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    }
                }
                break;
            }
            case REQUEST_SELECT_CONTACTS_MULTI:
                // 多选
                ContactsResult result = (ContactsResult) data.getSerializableExtra("result_for_choice");
                // Each picked person is resolved on a worker thread. An existing one-to-one
                // conversation is reused; otherwise a blocking GET to the new single conversation
                // interface creates one, which is then parsed and stored. People whose request
                // fails are skipped.
                final List<WBPersonPO> selectPersonList = result.getPersonResult();
                if (selectPersonList != null) {
                    ThreadHelper.runOnWorker(() -> {
                        final List<Integer> personIds = new ArrayList<>();
                        final List<Conversation> found = new ArrayList<>();
                        for (WBPersonPO p : selectPersonList) {
                            if (p == null) {
                                continue;
                            }
                            Conversation conversation = ChatDatabase.getInstance(this).findConversationByInterlocutor(p.getId(), currentUserId, null, false);
                            if (conversation == null) {
                                RequestConfig config = new RequestConfig();
                                config.setMethod(MXMethod.GET);
                                config.setParams(null);
                                config.setUploadFiles(null);
                                config.applyInterface(MXInterface.CONVERSATION_NEW_SINGLE.insertParam(p.getId()));

                                Object response;
                                try {
                                    HttpRequestClient requestClient = new HttpRequestClient();
                                    response = requestClient.request(ConversationSelecterActivity.this, config);
                                } catch (Exception ex) {
                                    MXError error = ErrorHandler.handleException(ConversationSelecterActivity.this, config, ex);
                                    response = error;
                                    error.setSilent(config.isSilent());
                                }

                                // A null reply becomes an error with code -1000, so it is skipped
                                // like any other failure.
                                if (response == null) {
                                    MXError mxError = new MXError();
                                    response = mxError;
                                    mxError.setErrorCode(-1000);
                                    mxError.setMessage(getString(R.string.mx_error_server, String.valueOf(mxError.getErrorCode())));
                                }

                                if (response instanceof MXError) {
                                    continue;
                                }

                                MessageParser parser = new MessageParser();
                                JSONObject jobj = (JSONObject) response;
                                conversation = parser.parseConversation(ConversationSelecterActivity.this, jobj);
                                conversation.setUnread_messages_count(0);
                                conversation.setId(ChatDatabase.getInstance(ConversationSelecterActivity.this).insertConversation(conversation));
                            }

                            personIds.add(p.getId());
                            found.add(conversation);
                        }
                        // The selection and the list are read and changed only on the main thread.
                        ThreadHelper.runOnMain(() -> {
                            // personIds and found stay index-aligned because both are appended
                            // together. A person already selected is skipped. If the list already
                            // shows that conversation, its object is added in place of the fetched
                            // one.
                            for (int i = 0; i < found.size(); i++) {
                                if (ConversationSelecterSearchActivity.findSelectedConversation(202, personIds.get(i), currentUserId) != null) {
                                    continue;
                                }
                                Conversation conversation = found.get(i);
                                Conversation old = findCorporateChatConversation(conversation.getConversation_id());
                                if (old != null) {
                                    conversation = old;
                                }
                                selectedConversations.add(conversation);
                            }
                            refreshSelectedBar();
                        });
                    });
                }
                break;
            case 18883: {
                // 单选模式下从通讯录选择联系人或部门
                ContactsResult createSessionResult = (ContactsResult) data.getSerializableExtra("result_for_choice");
                // Two people where one is the current user count as a one-to-one chat with the
                // other, e.g. picking yourself and person 9 removes yourself and continues with 9.
                // More people, or any department, create a group.
                int size = createSessionResult.getPersonResult().size();
                boolean isSinglePerson;
                if (size == 1) {
                    isSinglePerson = true;
                } else if (size == 2) {
                    // 选中的两人中包含自己时按单聊处理
                    List<WBPersonPO> personResults = createSessionResult.getPersonResult();
                    if (personResults.get(0).getId() == account.getCurrentIdentity().getId()) {
                        createSessionResult.getPersonResult().remove(0);
                        isSinglePerson = true;
                    } else if (personResults.get(1).getId() == account.getCurrentIdentity().getId()) {
                        createSessionResult.getPersonResult().remove(1);
                        isSinglePerson = true;
                    } else {
                        isSinglePerson = false;
                    }
                } else {
                    isSinglePerson = false;
                }

                if (isSinglePerson && (createSessionResult.getDepartmentResult() == null || createSessionResult.getDepartmentResult().isEmpty())) {
                    final WBPersonPO singlePerson = createSessionResult.getPersonResult().get(0);
                    if (singlePerson == null) {
                        return;
                    }
                    if (panForward) {
                        Conversation conversation = ChatDatabase.getInstance(this).findConversationByInterlocutor(singlePerson.getId(), account.getCurrentIdentity().getId(), null, false);
                        if (conversation == null) {
                            conversation = new Conversation();
                            conversation.setDraft("true");
                            conversation.setTop_at("");
                            conversation.setInterlocutor_user_ids(String.valueOf(singlePerson.getId()));
                            conversation.setMulti_user("false");
                            conversation.setCreator_id(account.getCurrentIdentity().getId());
                            conversation.setUpdate_at(String.valueOf(System.currentTimeMillis()));
                            conversation.setCurrent_user_id(account.getCurrentIdentity().getId());
                            conversation.setConversation_id(conversation.hashCode());

                            conversation.setId(ChatDatabase.getInstance(this).insertConversation(conversation));
                            AppSessionState.getInstance().enterFullScreen();
                        }
                        forwardToPanOrChat(conversation, true);
                    } else {
                        final String personId = Integer.toString(singlePerson.getId());

                        ConversationService confService = new ConversationService();
                        confService.getSingleConversation(personId, new ServiceCallback(this) {

                            @Override
                            public void success(Object obj) {
                                if (obj != null && !(obj instanceof MXError)) {
                                    Conversation singleConversation = (Conversation) obj;
                                    singleConversation.setId(ChatDatabase.getInstance(context).insertConversation(singleConversation));
                                    Message msg = Message.obtain(resultHandler);
                                    msg.what = MSG_SINGLE_CONVERSATION_CREATED;
                                    msg.obj = obj;
                                    msg.sendToTarget();
                                } else {
                                    failure((MXError) obj);
                                }
                            }

                            @Override
                            public void failure(MXError mxError) {
                                KitCommonUtils.showToastResId(mContext, R.string.mx_toast_conversation_creat_fail,
                                        Toast.LENGTH_SHORT);
                            }
                        });
                    }
                } else {
                    // Group creation needs the network. Without it a toast is shown and nothing is
                    // created.
                    if (!KitCommonUtils.isNetworkAvailable(this)) {
                        KitCommonUtils.showToast(this, this.getString(R.string.mx_toast_network_unavaliable_pls_try_later), Toast.LENGTH_SHORT);

                        return;
                    }
                    // The picker's user and department id builders are sent as they are; the
                    // created conversation reaches resultHandler.
                    final String userIdsStr = createSessionResult.getUseridSB().toString();
                    String deptIdsStr = createSessionResult.getDeptidSB().toString();
                    ConversationService confService = new ConversationService();
                    confService.createConversation(userIdsStr, deptIdsStr, new ServiceCallback(this) {
                        @Override
                        public void success(Object obj) {
                            super.success(obj);
                            if (obj != null) {
                                // Message.obtain without a target, so it is sent through
                                // resultHandler directly.
                                Message msg = Message.obtain();
                                msg.what = MSG_GROUP_CONVERSATION_CREATED;
                                msg.obj = obj;
                                resultHandler.sendMessage(msg);
                            } else {
                                KitCommonUtils.showToast(ConversationSelecterActivity.this,
                                        ConversationSelecterActivity.this.getString(R.string.mx_toast_conversation_creat_fail),
                                        Toast.LENGTH_SHORT);
                            }
                        }

                        @Override
                        public void failure(MXError mxError) {
                            super.failure(mxError);
                        }
                    });
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Linear search of the shown rows by conversation id. It returns null when that conversation
     * is not listed.
     */
    private Conversation findCorporateChatConversation(int conversationId) {
        for (CorporateChat chat : corporateChats) {
            if (chat == null) {
                continue;
            }
            Conversation conversation = chat.mConversation;
            if (conversation != null && conversation.getConversation_id() == conversationId) {
                return conversation;
            }
        }
        return null;
    }

    /**
     * Reads the session and the intent, sets the title from forwardType, and wires the mode
     * toggle, search, contacts header, list, finish button and global send listener. It needs a
     * logged-in user with a current identity. The shared selection is cleared here, so a new
     * screen starts empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mx_select_conversation);
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        // The account and its identity are used without null checks.
        currentUserId = account.getCurrentIdentity().getId();
        // The session's request code serves as the current conversation id that
        // prepareMessageForSend compares against.
        currentConversationId = AppSessionState.getInstance().getRequestCode();

        this.readIntentExtras();

        resultHandler = new ResultHandler(this);
        mainHandler = new Handler(getMainLooper());

        titleView = (TextView) findViewById(R.id.title_name);
        // Forwards (5, 10), shares (4, 13), type 9 and every other type each get their own title.
        if (forwardType == 5 || forwardType == 10) {
            titleView.setText(R.string.mx_conversation_select_forward);
        } else if (forwardType == 4 || forwardType == 13) {
            titleView.setText(R.string.mx_share);
        } else if (forwardType == 9) {
            titleView.setText(getString(R.string.mx_ocu_setting_recommend_ocu_title));
        } else {
            titleView.setText(R.string.mx_red_packet_choose_conversation);
        }

        leftButton = (ImageButton) findViewById(R.id.title_left_button);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleBackPressed();
            }
        });

        rightTitleButton = (Button) findViewById(R.id.title_right_button);

        if (allowMultiSelect) {
            rightTitleButton.setVisibility(View.VISIBLE);
        } else {
            rightTitleButton.setVisibility(View.GONE);
        }

        rightTitleButton.setText(R.string.mx_poll_multi_select);
        // Toggling the mode swaps the button and header texts, switches the adapter and shows or
        // hides the avatar strip. The selection itself is kept.
        rightTitleButton.setOnClickListener(v -> {
            if (selectMode == SELECT_MODE_MULTI) {
                selectMode = SELECT_MODE_SINGLE;
                rightTitleButton.setText(R.string.mx_poll_multi_select);
                moreContactText.setText(R.string.mx_select_conversation_create);
            } else {
                selectMode = SELECT_MODE_MULTI;
                rightTitleButton.setText(R.string.mx_poll_the_radio);
                moreContactText.setText(R.string.mx_select_conversation_from_contact);
            }
            if (conversationAdapter != null) {
                conversationAdapter.setSelectMode(selectMode);
                conversationAdapter.notifyDataSetChanged();
            }
            refreshSelectedBar();
        });

        searchViewParent = (LinearLayout) findViewById(R.id.search_view_parent);
        // The search screen is told the current mode, and its result returns under
        // REQUEST_SEARCH_CONVERSATION.
        searchViewParent.setOnClickListener(view -> {
            Intent intent = new Intent(ConversationSelecterActivity.this, ConversationSelecterSearchActivity.class);
            intent.putExtra("select_mode_multi", isMultiSelectMode());
            startActivityForResult(intent, REQUEST_SEARCH_CONVERSATION);
        });

        listView = (ListView) findViewById(R.id.list);

        selectionHandler = new SelectionHandler(this);
        selectedLayout = (LinearLayout) findViewById(R.id.conversation_select_layout);
        selectedAvatarList = (RecyclerView) findViewById(R.id.selectd_avatar);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedAvatarList.setLayoutManager(manager);
        selectedAvatarAdapter = new SelectedAvatarAdapter(this, selectedConversations);
        selectedAvatarAdapter.setHandler(selectionHandler);
        selectedAvatarList.setAdapter(selectedAvatarAdapter);

        finishButton = (Button) findViewById(R.id.select_finish_btn);

        headerView = LayoutInflater.from(ConversationSelecterActivity.this).inflate(R.layout.mx_select_conversation_header, null);
        moreContactText = (TextView) headerView.findViewById(R.id.more_contact);

        conversationAdapter = new ConversationListAdapter(this, corporateChats);
        conversationAdapter.setAllowMultiSelect(allowMultiSelect);
        conversationAdapter.setSelectMode(selectMode);
        listView.addHeaderView(headerView);
        listView.setAdapter(conversationAdapter);
        selectedConversations.clear();
        moreContactText.setOnClickListener(view -> {
            // In multi-select the picker allows people only, up to the remaining room, e.g. 7
            // selected allows 2 more. In single-select, departments including their children can
            // be picked too, with the result under 18883.
            if (isMultiSelectMode()) {
                if (selectedConversations.size() >= MAX_SELECT_COUNT) {
                    KitCommonUtils.showToastCharSequence(this, getResources().getString(R.string.mx_conversation_multi_select_max_tip, MAX_SELECT_COUNT));
                    return;
                }
                int remainingSelectCount = MAX_SELECT_COUNT - selectedConversations.size();
                ContactsParams params = new ContactsParams.Builder().setMode(101)
                        .setDeptSelectAble(false).setJudgeImPermission(true)
                        .setSelectMaxNum(remainingSelectCount).build(this);
                ContactIntentAdapter.getInstance().startContactActivityForResult(this, params,
                        REQUEST_SELECT_CONTACTS_MULTI);
            } else {
                ContactsParams params = new ContactsParams.Builder().setMode(101)
                        .setDeptSelectAble(true).setJudgeImPermission(true).setSelectDeptContainChild(true)
                        .build(this);
                ContactIntentAdapter.getInstance().startContactActivityForResult(this, params, 18883);
            }
        });

        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            // Position 0 is the header row, so list positions are one ahead of corporateChats
            // indexes.
            if (position == 0) {
                return;
            }

            CorporateChat chat = corporateChats.get(position - 1);
            Conversation currentConversation = chat.mConversation;
            if (isMultiSelectMode()) {
                // Tapping a selected row deselects it. A new row is added only while fewer than 9
                // are selected.
                Conversation selected = ConversationSelecterSearchActivity.findSelectedConversation(404, currentConversation.getConversation_id(), currentUserId);
                if (selected != null) {
                    selectedConversations.remove(selected);
                    refreshSelectedBar();
                    return;
                }
                if (selectedConversations.size() >= MAX_SELECT_COUNT) {
                    KitCommonUtils.showToastCharSequence(this, getResources().getString(R.string.mx_conversation_multi_select_max_tip, MAX_SELECT_COUNT));
                    return;
                }
                selectedConversations.add(currentConversation);
                refreshSelectedBar();
            } else {
                if (openWithMessage) {
                    MXAPI.getInstance(this).openConversationAndSendMessage(currentConversation.getConversation_id(), openMessage,
                            MXUIEngine.getInstance().getWebManager().getJsCallBackContext(callbackIndex));
                    this.finish();
                } else if (panForward) {
                    forwardToPanOrChat(currentConversation, false);
                } else {
                    forwardToConversation(currentConversation);
                }
            }
        });

        sendCallback = new ForwardResultListener(this);
        MessageSender.getInstance().setSendListener((MessageSender.MessageSendListener) sendCallback);

        // The finish button passes null, which means sending to every selected conversation.
        finishButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                forwardToConversation(null);
            }
        });
    }

    /**
     * Back follows handleBackPressed; every other key gets the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return handleBackPressed();
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Reloads the list whenever the screen returns, e.g. after the search or contacts picker, and
     * redraws the selection bar.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadConversations();
        refreshSelectedBar();
    }

    /**
     * Receives conversations created after contact selection and continues as a list tap would. It
     * holds the activity through a SoftReference and does nothing once that is cleared. A group
     * may take the pan-forward path. A single conversation goes straight to forwarding, because
     * pan forwarding of a single contact is handled before any fetch.
     */
    static final class ResultHandler extends Handler {
        final Reference<Activity> activityRef;

        ResultHandler(Activity activity) {
            this.activityRef = new SoftReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ConversationSelecterActivity activity = (ConversationSelecterActivity) activityRef.get();
            if (activity == null) {
                return;
            }
            final Conversation conversation = (Conversation) msg.obj;
            switch (msg.what) {
                case MSG_GROUP_CONVERSATION_CREATED:
                    if (activity.openWithMessage) {
                        MXAPI.getInstance(activity).openConversationAndSendMessage(conversation.getConversation_id(), activity.openMessage,
                                MXUIEngine.getInstance().getWebManager().getJsCallBackContext(activity.callbackIndex));
                        activity.finish();
                    } else if (activity.panForward) {
                        activity.forwardToPanOrChat(conversation, false);
                    } else {
                        activity.forwardToConversation(conversation);
                    }
                    break;
                case MSG_SINGLE_CONVERSATION_CREATED:
                    if (activity.openWithMessage) {
                        MXAPI.getInstance(activity).openConversationAndSendMessage(conversation.getConversation_id(), activity.openMessage,
                                MXUIEngine.getInstance().getWebManager().getJsCallBackContext(activity.callbackIndex));
                        activity.finish();
                    } else {
                        activity.forwardToConversation(conversation);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Counts one unit down for each reported send in a multi-target batch, and success or failure
     * counts the same. At zero it sends each selected target's leave message and closes. It then
     * shows a forward toast for types 5 and 10, or a share toast otherwise. It holds the activity
     * weakly and stops if the activity is gone, finishing or destroyed.
     */
    static class BatchSendListener implements MessageSender.MessageSendListener {
        WeakReference<ConversationSelecterActivity> activityRef;
        int remainUnits;

        BatchSendListener(ConversationSelecterActivity activity, int total) {
            activityRef = new WeakReference<ConversationSelecterActivity>(activity);
            remainUnits = total;
        }

        @Override
        public void onFileProgressUpdate(ConversationMessage message,
                                         AttachmentItem attachItem) {

        }

        private void finishIfDone() {
            // The count starts at the number of items, e.g. 2 targets times 3 messages is 6, so
            // the sixth report ends the batch.
            if (remainUnits <= 0) {
                AppSessionState.getInstance().enterFullScreen();
                ConversationSelecterActivity activity = activityRef.get();
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // 批量发送结束后发送留言
                for (Conversation conversation : selectedConversations) {
                    if (conversation == null) {
                        continue;
                    }
                    activityRef.get().sendLeaveMessageThenFinish(conversation);
                }
                if (activity.forwardType == 10 || activity.forwardType == 5) {
                    KitCommonUtils.showToast(activity, activity.getString(R.string.mx_toast_forward_success), Toast.LENGTH_SHORT);
                } else {
                    KitCommonUtils.showToast(activity, activity.getString(R.string.mx_toast_share_success), Toast.LENGTH_SHORT);
                }
            }
        }

        /**
         * Used by paths that never call the sender, such as types with no branch and graph errors,
         * so the count still reaches zero.
         */
        public void countDown() {
            this.remainUnits--;
            finishIfDone();
        }

        @Override
        public void onNewConversationSuccess(Conversation converation) {
            this.remainUnits--;
            finishIfDone();
        }

        @Override
        public void onMessageReplySuccess(Conversation conversation,
                                          ConversationMessage message) {
            this.remainUnits--;
            finishIfDone();
        }

        @Override
        public void onMessageSendFail(MXError error) {
            this.remainUnits--;
            finishIfDone();
        }
    }

    /**
     * Pairs a per-target message copy with its target for the batch senders.
     */
    static class ForwardItem {
        ConversationMessage message;
        Conversation conversation;

        public ForwardItem(ConversationMessage message, Conversation conversation) {
            this.message = message;
            this.conversation = conversation;
        }
    }

    /**
     * Reacts to single-target send results by forwardType. First it passes the conversation to any
     * waiting JavaScript callback. Then it finishes, counts toward totalCount, or sends the next
     * item-by-item message. It holds the activity weakly, so results that arrive after the
     * activity is collected are dropped. A failure ends the whole flow.
     */
    static class ForwardResultListener implements MessageSender.MessageSendListener {
        private WeakReference<ConversationSelecterActivity> activityRef;

        public ForwardResultListener(ConversationSelecterActivity forwardConversationActivity) {
            this.activityRef = new WeakReference<ConversationSelecterActivity>(forwardConversationActivity);
        }

        /**
         * Runs only when a callback index was given and its CallbackContext still exists; the
         * target is passed as a one-element list.
         */
        private void notifyJsCallback(Activity activity, Conversation conversation, String callbackIndex) {
            if (!TextUtils.isEmpty(callbackIndex)) {
                CallbackContext callbackContext = MXUIEngine.getInstance().getWebManager()
                        .getJsCallBackContext(callbackIndex);
                if (callbackContext != null) {
                    List<Conversation> list = new ArrayList<>();
                    list.add(conversation);
                    ChatController.getInstance().jsCallBackConversationInfo(activity, list, callbackContext);
                }
            }
        }

        /**
         * Handles a successful send by forwardType. enterFullScreen runs before the activity
         * check, so it runs even when the activity is gone.
         */
        @Override
        public void onMessageReplySuccess(final Conversation conversation, ConversationMessage message) {
            AppSessionState.getInstance().enterFullScreen();
            final ConversationSelecterActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            notifyJsCallback(activity, conversation, activity.callbackIndex);
            final Intent conversationUpdateIntent = new Intent("com.welbefen.action.conversation.update");
            switch (activity.forwardType) {
                // Web page share: the share JS listener gets the conversation as JSON, then either
                // the success dialog shows or the screen finishes, and the leave message is sent.
                case 4: {
                    MXJsonCallBack mxJsonCallBack = MXUIEngine.getInstance().getWebManager().getShareJSListener();
                    if (mxJsonCallBack != null) {
                        mxJsonCallBack.onResult(GsonUtil.toJsonExposed(ChatService.getInstance().convertMXConversation(activity, conversation)));
                    }

                    if (activity.needShareConfirm) {
                        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                            activity.progressDialog.dismiss();
                            activity.progressDialog = null;
                        }
                        activity.showShareSuccessDialog();

                    } else {
                        activity.finish();
                    }
                    KitCommonUtils.showToast(activity, activity.getString(R.string.mx_toast_share_success), Toast.LENGTH_SHORT);
                    activity.sendLeaveMessageThenFinish(conversation);
                    break;
                }
                // 逐条转发：发送成功后继续发送下一条
                case 5:
                    // sentCount counts successes. With 3 queued messages, the first two successes
                    // each post the next send 300 ms later, and the third ends the forward.
                    activity.sentCount++;
                    if (activity.sentCount == activity.pendingMessages.size()) {
                        KitCommonUtils.showToast(activity, activity.getString(R.string.mx_toast_forward_success),
                                Toast.LENGTH_SHORT);
                        activity.sendLeaveMessageThenFinish(conversation);
                    } else {
                        activity.mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    activity.sendMessageAt(conversation, activity.sentCount);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 300L);
                    }
                    break;
                // Plugin share: the chat's last message is refreshed, and when stayInApp is false
                // that chat is opened, with 1002 passed for a group and 1001 otherwise.
                case 6:
                    KitCommonUtils.showToast(activity, activity.getString(R.string.mx_toast_forward_success),
                            Toast.LENGTH_SHORT);
                    activity.sendLeaveMessageThenFinish(conversation);

                    if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                        activity.progressDialog = null;
                    }
                    ConversationActivity.sendRefreshBroadcast(activity, true);
                    ChatController.getInstance()
                            .updateConversationLastMessageByConversationID(activityRef.get(), conversation.getConversation_id(),
                                    activityRef.get().currentUserId);
                    if (!activity.stayInApp) {
                        MXUIEngine.getInstance().getChatManager()
                                .autoEnterChatOpenSelf(activity, conversation.getConversation_id(), conversation.isMultiUser() ? 1002 : 1001);
                    }
                    activity.finish();
                    break;
                // Single file share: it dismisses the spinner, sends the leave message, broadcasts
                // a forced update for the conversation and closes.
                case 7:
                    if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                        activity.progressDialog = null;
                    }
                    KitCommonUtils.showToast(activity, activity.getString(R.string.mx_send_success), Toast.LENGTH_SHORT);
                    activity.sendLeaveMessageThenFinish(conversation);
                    conversationUpdateIntent.putExtra("updatedConversation", conversation);
                    conversationUpdateIntent.putExtra("com.welbefen.action.message.refresh.force", true);
                    activity.sendBroadcast(conversationUpdateIntent);
                    activity.finish();
                    break;
                case 9:
                    // Type 9 ends once processedCount reaches totalCount, e.g. on the first
                    // success when one plugin message was queued.
                    activity.processedCount++;
                    if (activity.processedCount == activity.totalCount) {
                        activity.isSending = false;
                        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                            activity.progressDialog.dismiss();
                            activity.progressDialog = null;
                        }

                        if (activity.needShareConfirm) {
                            activity.showShareSuccessDialog();
                        } else {
                            conversationUpdateIntent.putExtra("updatedConversation", conversation);
                            conversationUpdateIntent.putExtra("com.welbefen.action.message.refresh.force", true);
                            activity.sendBroadcast(conversationUpdateIntent);
                            activity.finish();
                        }
                        KitCommonUtils.showToast(activity, activity.getString(R.string.mx_ocu_setting_recommend_succeed),
                                Toast.LENGTH_SHORT);
                        activity.sendLeaveMessageThenFinish(conversation);
                    }
                    break;
                // A combined forward ends after its single record message succeeds.
                case 10:
                    KitCommonUtils.showToast(activity, activity.getString(R.string.mx_toast_forward_success),
                            Toast.LENGTH_SHORT);
                    activity.sendLeaveMessageThenFinish(conversation);
                    break;
                default:
                    // Other shares count each success against totalCount; only the last one
                    // dismisses the spinner and ends the flow.
                    activity.processedCount++;
                    if (activity.processedCount == activity.totalCount) {
                        activity.isSending = false;
                        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                            activity.progressDialog.dismiss();
                            activity.progressDialog = null;
                        }

                        if (activity.needShareConfirm) {
                            activity.showShareSuccessDialog();
                        } else {
                            conversationUpdateIntent.putExtra("updatedConversation", conversation);
                            conversationUpdateIntent.putExtra("com.welbefen.action.message.refresh.force", true);
                            activity.sendBroadcast(conversationUpdateIntent);
                            activity.finish();
                        }
                        activity.sendLeaveMessageThenFinish(conversation);
                        KitCommonUtils.showToast(activity, activity.getString(R.string.mx_toast_share_success),
                                Toast.LENGTH_SHORT);
                    }
                    break;
            }
        }

        /**
         * Any failure ends the flow. A non-blank error message is shown, the counters are reset to
         * 0, the send state flag is written and the screen closes.
         */
        @Override
        public void onMessageSendFail(MXError mxError) {
            ConversationSelecterActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (mxError != null && mxError.getMessage() != null && mxError.getMessage().trim().length() > 0) {
                KitCommonUtils.showToast(activity, String.valueOf(mxError.getMessage()), Toast.LENGTH_SHORT);
            }
            activity.isSending = false;
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
                activity.progressDialog = null;
            }

            // 发送失败后重置计数
            activity.processedCount = 0;
            activity.totalCount = 0;

            activity.saveSendStateFlag(true);
            activity.finish();
        }

        /**
         * Handles the other success report by forwardType. Item-by-item completion finishes here
         * directly and resets sentCount without sending a leave message. Types 7, 9 and 10 fall
         * into the counting default branch.
         */
        @Override
        public void onNewConversationSuccess(final Conversation conversation) {
            AppSessionState.getInstance().enterFullScreen();
            final ConversationSelecterActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            notifyJsCallback(activity, conversation, activity.callbackIndex);

            switch (activity.forwardType) {
                case 4: {
                    MXJsonCallBack mxJsonCallBack = MXUIEngine.getInstance().getWebManager().getShareJSListener();
                    if (mxJsonCallBack != null) {
                        mxJsonCallBack.onResult(GsonUtil.toJsonExposed(ChatService.getInstance()
                                .convertMXConversation(activity, conversation)));
                    }
                    activity.finish();
                    break;
                }
                // 逐条转发：发送成功后继续发送下一条
                case 5:
                    activity.sentCount++;
                    if (activity.sentCount == activity.pendingMessages.size()) {
                        KitCommonUtils.showToast(activity, activity.getString(R.string.mx_toast_forward_success), Toast.LENGTH_SHORT);
                        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                            activity.progressDialog.dismiss();
                            activity.progressDialog = null;
                        }

                        activity.finish();
                        activity.sentCount = 0;
                        activity.saveSendStateFlag(true);
                    } else {
                        activity.mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    activity.sendMessageAt(conversation, activity.sentCount);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 300L);
                    }
                    break;
                case 6:
                    KitCommonUtils.showToast(activity, activity.getString(R.string.mx_toast_forward_success), Toast.LENGTH_SHORT);
                    if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                        activity.progressDialog = null;
                    }
                    if (!activity.stayInApp) {
                        MXUIEngine.getInstance().getChatManager()
                                .autoEnterChatOpenSelf(activity, conversation.getConversation_id(), conversation.isMultiUser() ? 1002 : 1001);
                    }
                    activity.finish();

                    break;
                default:
                    activity.processedCount++;
                    if (activity.processedCount == activity.totalCount) {
                        activity.isSending = false;
                        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                            activity.progressDialog.dismiss();
                            activity.progressDialog = null;
                        }

                        if (activity.needShareConfirm) {
                            activity.showShareSuccessDialog();
                        } else {
                            activity.finish();
                        }
                        KitCommonUtils.showToast(activity, activity.getString(R.string.mx_toast_share_success),
                                Toast.LENGTH_SHORT);
                    }
                    break;
            }
        }

        @Override
        public void onFileProgressUpdate(ConversationMessage message,
                                         AttachmentItem attachItem) {

        }

    }

    /**
     * Non-cancelable dialog after a share. One button, labelled with appName, only finishes to
     * return to the calling app. The other goes to this app's main screen, tells the ChatManager
     * share listener, then finishes. Keeping it in shareSuccessDialog stops finishWithConversation
     * from closing the screen while the dialog waits.
     */
    private void showShareSuccessDialog() {
        MXDialog.Builder builder = new MXDialog.Builder(this);
        builder.setMessage(getString(R.string.mx_share_message_success));
        if (this.appName == null) {
            this.appName = "";
        }
        builder.setPositiveButton(getString(R.string.mx_share_message_success_app2app_return, this.appName), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isSending = false;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                finish();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.mx_share_message_success_stay, getString(R.string.mx_app_name)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                AppSessionState.getInstance().enterFullScreen();

                isSending = false;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // 回到主界面
                MXKit.getInstance().switchToMainScreen(ConversationSelecterActivity.this);
                ChatManager.ShareListener shareListener = MXUIEngine.getInstance().getChatManager().getShareListener();
                if (shareListener != null) {
                    shareListener.onSuccess();
                }
                finish();
                dialog.dismiss();
            }
        });
        shareSuccessDialog = builder.create();
        shareSuccessDialog.setCancelable(false);
        shareSuccessDialog.show();
    }

    /**
     * Handles what 1 from the avatar strip adapter: it removes that conversation from the
     * selection, then redraws the bar if the activity is still alive. The removal happens even
     * when the activity is gone, because the list is static.
     */
    static class SelectionHandler extends Handler {
        WeakReference<ConversationSelecterActivity> activityRef;

        SelectionHandler(ConversationSelecterActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Conversation conversation = (Conversation) msg.obj;
                selectedConversations.remove(conversation);
                ConversationSelecterActivity activity = activityRef.get();
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                activity.refreshSelectedBar();
            }
        }
    }
}
