/*
 * Central singleton for chat work that is not tied to a single screen. It builds local messages
 * (plugin, screenshot notice, secret-chat tip), writes them through ChatDatabase and MessageCache,
 * and updates the conversation's last message and state. It routes chat URLs to plugins, native
 * operations or the in-app web activity, with an optional password check first. It also runs paged
 * history sync for conversation and card messages, recursing page by page until the synchronizer
 * reports no more. Most methods read the current identity from CacheManager on each call, while
 * some database calls use the cached currentUserID field instead. List refreshes and chat
 * notifications go through two separate TaskDebouncers rather than running directly.
 */
package com.welbefen.kit.ui.chat.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.WorkerThread;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.ErrorHandler;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.ChatMessage;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.internal.App2AppBlankActivity;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.api.internal.NativeOperationInvoker;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.helper.ActivityUtils;
import com.welbefen.kit.internal.common.bean.GalleryItem;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBNetWorkPreferences;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationDecorate;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageReadInfo;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.common.view.pop.ScreenShotPopWindow;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.ConversationRecentImagePreviewActivity;
import com.welbefen.kit.internal.im.bean.ChatUpComing;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;
import com.welbefen.kit.internal.im.bean.MXChatQuickApp;
import com.welbefen.kit.internal.screenlock.PasswordEntryHelper;
import com.welbefen.kit.internal.screenlock.SystemSettingGesturePasswordActivity;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.MXChatPluginMessge;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.ScheduledTask;
import com.welbefen.kit.utils.TaskDebouncer;
import com.welbefen.kit.utils.logutils.MXLog;

import io.reactivex.Observable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

import unnamed.CacheEngine;
import unnamed.CacheManager;
import unnamed.CardMessageSynchronizer;
import unnamed.ChatCache;
import unnamed.ChatDatabase;
import unnamed.ChatMessageHelper;
import unnamed.ConversationSynchronizer;
import unnamed.GraphMessageSender;
import unnamed.HttpRequestClient;
import io.reactivex.schedulers.Schedulers;
import unnamed.MessageCache;
import unnamed.MessageParser;
import unnamed.MessageSender;
import unnamed.PersonCacheManager;
import io.reactivex.functions.Function;

/**
 * 主要是提供与消息处理相关的数据和方法
 */
public class ChatController {

    /**
     * Cached identity id of the current user; -999 means no identity was available. It is set by
     * the constructor and by fixCustomConversationUserId, and is the user id used by
     * createScreenShotMessage, launchWebByUrl, markReadMultiConversationMessage,
     * updateChatMessageReadStatus and updateReplyToMessage. Because the singleton is built once,
     * this value only changes when fixCustomConversationUserId runs.
     */
    private int currentUserID = -999;

    /**
     * Holder class for the singleton: the JVM initializes it on the first getInstance call and
     * runs class initialization only once, so concurrent first calls all receive the same
     * ChatController.
     */
    private static class ChatControllerInstanceProvider {

        static ChatController instance = new ChatController();
    }

    public static ChatController getInstance() {

        return ChatControllerInstanceProvider.instance;
    }

    /**
     * Optional receiver for file edits; when it is null, addConversationEditContent does nothing.
     */
    private MessageTextEditListener messageTextEditListener;

    // 消息刷新节流
    private TaskDebouncer messageThrottle = new TaskDebouncer(1, 1000, 800, true);

    /**
     * Separate debouncer used only by onChatNotify, so notification tasks are queued independently
     * of the list refreshes submitted to messageThrottle.
     */
    private TaskDebouncer notifyThrottle = new TaskDebouncer(0, 0, 1000, true);

    /**
     * Shared service instance used by sendScreenShotMessage; the other methods that call
     * ConversationService create a fresh instance per call.
     */
    private ConversationService conversationService = new ConversationService();

    /**
     * Linear search that compares each app's numeric id, converted to a string, with appid, and
     * returns the first match. Null entries are skipped, and null is returned when nothing
     * matches. For example, id 42 matches "42" but not "042".
     */
    private MXChatQuickApp getQuickAppByList(List<MXChatQuickApp> list, String appid) {

        for (int i = 0; i < list.size(); i++) {
            MXChatQuickApp app = list.get(i);
            if (app != null) {
                if (TextUtils.equals(String.valueOf(app.getId()), appid)) {
                    return app;
                }
            }
        }

        return null;
    }

    /**
     * 获取最近1分钟内的图片信息
     */
    private String[] getRecentImage(Context mContext) {

        // Columns read from the first row of the result; the path, capture time and size are then
        // read back by column name.
        String[] params = {
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.ImageColumns.SIZE,
                MediaStore.Images.ImageColumns.DATA
        };
        // An empty selection with descending DATE_ADDED order returns all external images, newest
        // first, so only the first row needs to be checked.
        Cursor cursor = mContext
                .getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        params,
                        "",
                        null,
                        MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
        // Only the newest row is examined. An empty or null cursor falls through to return null.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            Long dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
            String size = String.valueOf(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE)));
            cursor.close();
            Long now = System.currentTimeMillis();
            // Age is measured against DATE_TAKEN in milliseconds. An image taken 45 s ago gives a
            // diff of 45000, which is within 60000, so it returns {path, size}. At 90 s the diff
            // is 90000, so the method returns null.
            Long diff = now - dateTaken;
            if (diff <= 60000L) {

                return new String[] {
                        path,
                        size
                };

            }

        }
        // Closes the cursor on the paths that did not already close it after reading the first
        // row.
        if (cursor != null && !cursor.isClosed()) cursor.close();
        return null;

    }

    /**
     * 显示弹出层
     */
    private void showRecentImagePop(Context mContext, View anchor, GalleryItem mGalleryItem) {

        // Inflates the screenshot popup and shows the image at the item's sdcard path as a file
        // URI.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // 引入窗口配置文件
        View view = inflater.inflate(R.layout.mx_pop_screen_shot, null);
        ImageView iv_pic_screen = view.findViewById(R.id.iv_pic_screen);
        iv_pic_screen.setImageURI(Uri.fromFile(new File(mGalleryItem.getSdcardPath())));

        // Width and height come from dimension resources, and the popup is attached below the
        // anchor with resource-defined offsets.
        final ScreenShotPopWindow popWindow = new ScreenShotPopWindow(view,
                (int) mContext.getResources().getDimension(R.dimen.mx_available_imagepop_width),
                (int) mContext.getResources().getDimension(R.dimen.mx_available_imagepop_height));

        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        popWindow.showAsDropDown(anchor,
                (int) mContext.getResources().getDimension(R.dimen.mx_available_imagepop_xoffset),
                (int) mContext.getResources().getDimension(R.dimen.mx_available_imagepop_yoffset));
        popWindow.update();

        // Stores this path as the last shown image; showRecentImagePopView compares against it so
        // the same screenshot is not offered twice.
        MXSharePreferenceEngine.setRecentImage(mContext, mGalleryItem.getSdcardPath());

        // Dismisses the popup automatically after 20000 ms if it is still showing.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {

                if (popWindow != null && popWindow.isShowing()) popWindow.dismiss();

            }
        }, 20000);

        // Any touch on the popup content closes it and opens the recent-image preview for result
        // with request code 18. The image is passed both as "recent_image" and as a one-element
        // selected list. The context must be an Activity for the cast to succeed. Returning false
        // leaves the touch event unconsumed.
        popWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                popWindow.dismiss();
                Intent intent = new Intent(mContext, ConversationRecentImagePreviewActivity.class);
                intent.putExtra("recent_image", mGalleryItem);
                ArrayList<GalleryItem> selected_image_list = new ArrayList<>();
                selected_image_list.add(mGalleryItem);
                intent.putExtra("HAD_SELECTED_IMAGE", selected_image_list);
                ((Activity) mContext).startActivityForResult(intent, 18);
                return false;
            }
        });

    }

    /**
     * 查看会话所有者是否已经打开已读回执设置
     */
    public boolean ConversationOwnerReceiptEnable() {

        // True only when the current account's network preferences enable read receipts and also
        // apply them to the conversation creator. Preferences are looked up by the account id
        // concatenated with the network id as a string: account 12 on network 3 gives key "123". A
        // missing user, identity or preferences entry yields false.
        UserAccount currentAccount = CacheManager.getInstance().getCurrentUser();
        if (currentAccount == null || currentAccount.getCurrentIdentity() == null) {
            return false;
        }
        int currentAccountId = currentAccount.getAccount_id();
        int currentNetworkId = currentAccount.getCurrentIdentity().getNetwork_id();
        WBNetWorkPreferences userPreferences = CacheManager.getInstance().getNetworkPreferences()
                .get(currentAccountId + String.valueOf(currentNetworkId));
        if (userPreferences == null) {
            return false;
        }
        boolean isMessageReceiptOpen = userPreferences.isMc_receipt_enabled();
        boolean isDemoForConversationManager = userPreferences.isMc_receipt_to_conv_creator();
        return isMessageReceiptOpen && isDemoForConversationManager;
    }

    /**
     * 通过输入框监听添加编辑内容
     */
    public void addConversationEditContent(Context context, String fileId, String filename) {

        // Forwards the file id and name to the registered listener, if any.
        if (messageTextEditListener != null) messageTextEditListener.onEdit(fileId, filename);
    }

    public void checkAndReSendFailScreenShotMessage(Context context) {

        // The stored value has the form "conversationId&messageId", and it is split on '&'. A null
        // value means there is nothing to resend.
        String key2Message = MXSharePreferenceEngine.getFailScreenShotMsg(context);
        if (key2Message != null) {
            String[] params = key2Message.split("&");
            int conversationId = Integer.valueOf(params[0]);
            // A negative conversation id cannot be resent, so the stored entry is cleared to stop
            // later retries.
            if (conversationId < 0) {
                MXLog.log("mxdebug", "[ChatController][checkAndReSendFailScreenShotMessage]Conversation_id  < 0  conversationID is {}", conversationId);
                MXSharePreferenceEngine.setFailScreenShotMsg(context, null);
                return;
            }
            String conversationMessageId = params[1];
            // Both the conversation and the message are loaded for the current identity before the
            // send is attempted through sendScreenShotMessage.
            int currentUserId = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
            ChatDatabase chatDatabase = ChatDatabase.getInstance(context);
            Conversation conversation = chatDatabase.getConversation(conversationId, currentUserId);
            ConversationMessage message = chatDatabase.getMessageByMessageId(conversationMessageId, currentUserId);
            // The stored entry is cleared only in success, so a failed resend leaves it in place
            // and a later call tries again.
            ChatController.getInstance().sendScreenShotMessage(context, conversation, message, new ServiceCallback(context) {

                @Override
                public void success(Object ret) {

                    super.success(ret);
                    MXSharePreferenceEngine.setFailScreenShotMsg(context, null);
                    AppSessionState.getInstance().enterFullScreen();

                }
            });
        }

    }

    /**
     * 创建一条新的卡片消息
     */
    public ConversationMessage createNewCardMessage(Context context, String command, Conversation mConversation) {

        // Card messages are built entirely by ChatMessageHelper from the conversation and the
        // command string.
        return ChatMessageHelper.createCardMessage(context, mConversation, command);

    }

    /**
     * 创建一条新的插件消息
     */
    public ConversationMessage createNewPluginMessage(String body, int conversationId, int userId) {

        // Builds an unsent local plugin message: the given userId is both sender and current user,
        // created_at is the epoch time in milliseconds as a string, and the send state is 1.
        ConversationMessage message = new ConversationMessage();
        message.setMessage_type("plugin_message");
        message.setConversation_id(conversationId);
        message.setBody_text(body);
        message.setCurrent_user_id(userId);
        message.setSender_id(userId);
        message.setCreated_at(String.valueOf(System.currentTimeMillis()));
        message.setMessageSendState(1);
        // The object's hashCode serves as a provisional message id until the server assigns one.
        message.setMessage_id(message.hashCode());
        message.setGroupMessageAllRead(false);
        return message;
    }

    public ConversationMessage createScreenShotMessage(Context context, Conversation mConversation) {

        ConversationMessage message = new ConversationMessage();
        // The date pattern comes from a string resource. The body is the formatted screenshot
        // notice, filled with the current identity's name and the current time.
        SimpleDateFormat sdf = new SimpleDateFormat(context.getResources().getString(R.string.mx_date_format_m_d_h_m));
        message.setBody_text(String.format(context.getResources().getString(R.string.mx_start_shotscreen),
                CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getName(),
                sdf.format(System.currentTimeMillis())));
        message.setConversation_id(mConversation.getConversation_id());
        // Uses the cached currentUserID rather than reading the identity again, so the sender is
        // whatever id was cached at construction or by fixCustomConversationUserId.
        message.setCurrent_user_id(currentUserID);
        message.setSender_id(currentUserID);
        message.setCreated_at(String.valueOf(System.currentTimeMillis()));
        message.setSystem("true");
        message.setMessage_type("system_message");
        message.setMessageSendState(1);
        message.setMessage_id(message.hashCode());
        // Local id is "a_" followed by 15 random characters from KitCommonUtils.generateRandomKey.
        message.setLocal_id("a_" + KitCommonUtils.generateRandomKey(15));
        message.setGroupMessageAllRead(false);
        message.setLocalSortId(null);
        ChatDatabase chatDatabase = ChatDatabase.getInstance(context);
        // The row id returned by the insert becomes the message's local id before it is cached and
        // set as the conversation's last message.
        int record_id_int = chatDatabase.insertMessage(message);
        message.setId(record_id_int);
        // Conversations with "DESC" message order (compared case-insensitively) keep the newest
        // message first in MessageCache; any other order appends.
        if ("DESC".equalsIgnoreCase(mConversation.getMessage_order())) {
            MessageCache.getInstance().prependOrReplaceMessage(message);
        } else {
            MessageCache.getInstance().addOrReplaceMessage(message);
        }
        chatDatabase.updateLastMessage(message, mConversation.getConversation_id(), currentUserID);
        // Promotes a conversation in state 2 to state 3 after a message is added.
        updateCurrentConversationState(chatDatabase, mConversation);
        AppSessionState.getInstance().enterFullScreen();
        return message;
    }

    /**
     * 创建秘密会话提示
     */
    public void createSecretConversationMessage(Context context, Conversation mConversation) {

        UserAccount mAccount = CacheManager.getInstance().getCurrentUser();
        if (mAccount == null || mAccount.getCurrentIdentity() == null) return;

        ChatDatabase chatDatabase = ChatDatabase.getInstance(context);
        // Scans this user's system messages for one in the same conversation whose body equals the
        // secret-chat tip, so the tip is inserted at most once per conversation.
        List<ConversationMessage> messages = chatDatabase.queryMessagesByType(mAccount.getCurrentIdentity().getId(),
                "system_message");
        if (messages == null) return;
        for (ConversationMessage message : messages) {
            if (message.getConversation_id() == mConversation.getConversation_id()) {
                if (context.getString(R.string.mx_secret_converastion_top_tip).equals(message.getBody_text())) {
                    // 存在相关的消息记录
                    return;
                }
            }
        }
        ConversationMessage message = new ConversationMessage();
        message.setBody_text(context.getString(R.string.mx_secret_converastion_top_tip));
        message.setConversation_id(mConversation.getConversation_id());
        message.setCurrent_user_id(mAccount.getCurrentIdentity().getId());
        message.setSender_id(mAccount.getCurrentIdentity().getId());
        message.setLocal_id("a_" + KitCommonUtils.generateRandomKey(15));
        // The timestamp is the synced offset read as an int plus the current time in seconds, then
        // multiplied by 1000. An offset of 5 at 1000 s gives (5 + 1000) * 1000 = 1005000 ms.
        message.setCreated_at(
                String.valueOf(((int) MXAPI.readObj("SYNC_SERVER_TIME") + (System.currentTimeMillis() / 1000)) * 1000));
        message.setSystem("true");
        message.setIs_secret_chat("true");
        message.setMessage_type("system_message");
        message.setMessageSendState(1);
        message.setMessage_id(message.hashCode());
        message.setLocalSortId(null);
        int record_id_int = chatDatabase.insertMessage(message);
        message.setId(record_id_int);
        // The tip is always prepended to MessageCache, whatever the conversation's message order.
        MessageCache.getInstance().prependOrReplaceMessage(message);
        chatDatabase.updateLastMessage(message, mConversation.getConversation_id(), mAccount.getCurrentIdentity().getId());
        updateCurrentConversationState(chatDatabase, mConversation);
        AppSessionState.getInstance().enterFullScreen();

    }

    /**
     * 删除指定的会话
     */
    public void deleteAppointConversation(Context context, int conversationType) {

        // Deletes every conversation of the given type for the current identity; the current user
        // and identity must be present.
        final int userId = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        List<Conversation> conversations = ChatDatabase.getInstance(context).getSingleConversations(userId, conversationType);
        for (Conversation conversation : conversations) {
            ChatDatabase.getInstance(context).deleteConversation(conversation);
        }

        AppSessionState.getInstance().enterFullScreen();

    }

    private ChatController() {

        // Captures the identity id once at construction; if no user is logged in yet,
        // currentUserID stays at -999.
        UserAccount mAccount = CacheManager.getInstance().getCurrentUser();
        if (mAccount != null && mAccount.getCurrentIdentity() != null) {

            currentUserID = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        }
    }

    /**
     * 修复自定义会话所属人
     */
    public void fixCustomConversationUserId(Context context) {

        // Refreshes currentUserID from the current identity and then clears the interlocutors of
        // this identity's custom conversations. Nothing happens when there is no user or identity.
        if (CacheManager.getInstance().getCurrentUser() != null
                && CacheManager.getInstance().getCurrentUser().getCurrentIdentity() != null) {
            currentUserID = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();

            MXLog.log("mxdebug", "[ChatController][fixCustomConversationUserId]currentUserID is {} ", currentUserID);
            if (currentUserID == -999) {
                return;
            }

            ChatDatabase.getInstance(context).clearCustomConversationInterlocutors(CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId());
        }
    }

    public Conversation getConversationByID(Context context, int conversationId, int current_user_id) {

        // Non-positive conversation ids return null without touching the database.
        if (conversationId > 0) {

            return ChatDatabase.getInstance(context).getConversation(conversationId, current_user_id);

        } else return null;

    }

    public Conversation getConversationOnlyByConvId(Context context, int conversationId) {

        if (conversationId > 0) {

            // Looks up by conversation id alone, with no user filter, again only for ids greater
            // than 0.
            return ChatDatabase.getInstance(context).getConversation(conversationId);

        } else return null;

    }

    public MessageTextEditListener getMessageTextEditListener() {

        return messageTextEditListener;

    }

    /**
     * 更新置顶会话
     */
    public void handleStickyConversations(final Context context, final int current_user_id) {

        // 从sqlite 取置顶会话
        MXLog.log("mxdebug", "[ChatController][handleStickyConversations](Slow) check if need init Sticky conversations {} ",
                KitCommonUtils.getThreadName());

        // A per-user preference flag records whether the server's sticky list has been seeded from
        // the local top conversations. The flag is written "true" only in the success callback, so
        // a failed seed is retried on the next call.
        final MXPreferenceEngine preferenceEngine = MXPreferenceEngine.getInstance(context);
        String isInitStickyConversation = preferenceEngine.readPreferenceValue("init_sticky_conversations_" + current_user_id);
        if (isInitStickyConversation == null || "false".equals(isInitStickyConversation)) { // 没初始化置顶列表，用SDK的置顶标识初始化

            List<Conversation> stickyConversations = ChatDatabase.getInstance(context).getTopConversations(current_user_id);
            ConversationService.initStickyConversations(stickyConversations, new ServiceCallback(context) {

                @Override
                public void success(Object ret) {

                    MXLog.log("mxdebug", "[ChatController][handleStickyConversations](Slow) init  Sticky conversations succeed {} ",
                            KitCommonUtils.getThreadName());
                    preferenceEngine.savePreferenceValue("init_sticky_conversations_" + current_user_id,
                            "true");
                }
            });

        }

        // 从服务器取置顶会话信息
        MXLog.log("mxdebug", "[ChatController][handleStickyConversations](Slow) requestStickyConversations {} ",
                KitCommonUtils.getThreadName());
        // Runs on every call, whether or not seeding happened, and uses the default
        // ServiceCallback behaviour for the result.
        ConversationService.getCurrentStickyConversations(new ServiceCallback(context) {
        });

    }

    /**
     * Scans system messages whose body is JSON. Messages that are null, invalidated, non-system,
     * have an empty body or fail to parse are skipped. Pending-item messages are collected for
     * ChatCache, and notice messages update the conversation's stored notice JSON.
     */
    public void handleSystemMessage(final Context context, List<ConversationMessage> messages) {

        List<ConversationMessage> upComingMsgList = new ArrayList<>();
        List<String> fetchUpComingKeyList = new ArrayList<>();

        for (ConversationMessage message : messages) {

            if (message == null) continue;

            if (message.isInvalidate()) continue;

            // 系统消息
            if (!message.isSystem()) continue;

            String json = message.getBody_text();
            if (TextUtils.isEmpty(json)) continue;

            JSONObject jsonObject = null;
            try {
                jsonObject = JSON.parseObject(json);
            } catch (Exception e) {

            }
            if (jsonObject == null) continue;

            String source = jsonObject.getString("source");
            // fastjson's getIntValue returns 0 for a missing key, so a body without "isShow" is
            // treated as hidden and the message gets status 4.
            int isShow = jsonObject.getIntValue("isShow");

            int userId = message.getCurrent_user_id();

            if (isShow == 0) {

                message.setStatus(4);

            }

            // For "agency" bodies, the "data" object is reparsed as ChatUpComing. The message is
            // kept, and a "userId_conversationId" key is recorded once per conversation, so user 7
            // and conversation 99 give "7_99".
            if (TextUtils.equals(source, "agency")) { // 待办

                JSON jsonData = jsonObject.getJSONObject("data");
                try {
                    ChatUpComing upComing = JSON.parseObject(jsonData.toJSONString(), ChatUpComing.class);
                    if (upComing != null) {
                        upComingMsgList.add(message);
                        String key = userId + "_" + upComing.getConversationId();
                        if (!fetchUpComingKeyList.contains(key)) fetchUpComingKeyList.add(key);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (TextUtils.equals(source, "notice_message")) { // 通告消息

                // For "notice_message", the stored notice is replaced by one with an empty body
                // and updated_at set to the message's creation time in ISO format.
                long createTime = message.getCreated_time();
                JSONObject noticeJson = new JSONObject();
                noticeJson.put("body", "");
                noticeJson.put("updated_at", DateUtils.formatIsoDateTime(createTime));

                int current_user_id = message.getCurrent_user_id();
                int conversation_id = message.getConversation_id();

                ChatDatabase.getInstance(context).updateNoticeJson(conversation_id, current_user_id, noticeJson.toJSONString());

            }
        }

        // Runs after the loop even when both lists are empty: pending lists are fetched for the
        // collected keys, then keys and messages are handed to ChatCache together.
        ChatCache.getInstance().fetchUpComingLists(context, fetchUpComingKeyList);
        ChatCache.getInstance().handleSystemMessages(context, fetchUpComingKeyList, upComingMsgList);
    }

    /**
     * 处理URL
     */
    public boolean handleWEBUrl(final Context context, final int conversationId, final int current_user_id, final String url, final String extParams) {

        // Delegates with the default scenario id 1000.
        return this.handleWEBUrl(context, conversationId, current_user_id, url, extParams, 1000);

    }

    /**
     * 查看语音是否关闭
     */
    public boolean isSpeakerClosed(Context context, String userId) {

        return MXSharePreferenceEngine.isSpeakerClosed(context, userId);

    }

    public void jsCallBackConversationInfo(Context context, List<Conversation> conversations, CallbackContext callbackContext) {

        // A null list is reported to the JavaScript side as an error carrying an empty object.
        if (conversations == null) {
            callbackContext.error(new org.json.JSONObject());
            return;
        }
        // 得到当前用户ID
        int currentUserId = 0;
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        if (account != null && account.getCurrentIdentity() != null) {
            currentUserId = account.getCurrentIdentity().getId();
        }

        try {

            org.json.JSONObject resultJson = new org.json.JSONObject();
            resultJson.put("code", 200);
            JSONArray array = new JSONArray();
            JSONArray userIds = new JSONArray();
            for (Conversation mConversation : conversations) {

                if (mConversation == null) continue;

                // 草稿会话，不返回
                if (mConversation.isDraft()) {

                    userIds.put(mConversation.getInterlocutor_user_ids());
                    continue;
                }

                String avatar_url = ImageUtil.appendUid(mConversation.getAvatar_url(), currentUserId);

                org.json.JSONObject jsObject = new org.json.JSONObject();
                jsObject.put("avatar_url", avatar_url);
                jsObject.put("conversation_id", mConversation.getConversation_id());
                jsObject.put("id", mConversation.getConversation_id());
                jsObject.put("ocu_id", mConversation.getOcu_id());
                String name;
                // The display name falls back to the interlocutor name. When that is also empty,
                // it is computed, stored in the database, and then used.
                if (!TextUtils.isEmpty(mConversation.getConversation_name())) {

                    name = mConversation.getConversation_name();

                } else {

                    if (TextUtils.isEmpty(mConversation.getInterlocutor_user_name())) {

                        mConversation.convertInterlocutor_user_name(context);
                        ChatDatabase.getInstance(context).updateInterlocutorNames(mConversation);

                    }
                    name = mConversation.getInterlocutor_user_name();

                }
                jsObject.put("conversation_name", name);
                jsObject.put("name", name);

                String[] userIdsStr = mConversation.getUser_ids();
                JSONArray zipJsonArray = new JSONArray();
                // Only non-empty, all-digit ids are kept as integers. For ["3","x",""," 4"], only
                // 3 survives, so count is 1 and ids is [3].
                for (String userIdStr : userIdsStr) {
                    if (!TextUtils.isEmpty(userIdStr) && TextUtils.isDigitsOnly(userIdStr)) {

                        zipJsonArray.put(Integer.parseInt(userIdStr));

                    }
                }

                int count = zipJsonArray.length();
                org.json.JSONObject object = new org.json.JSONObject();
                object.put("count", count);
                object.put("ids", zipJsonArray);
                jsObject.put("user_ids", object);
                jsObject.put("is_multi", mConversation.isMultiUser());

                // For one-to-one, non-OCU chats, the other participant's login name is added from
                // the person cache when it is found.
                if (!mConversation.isMultiUser() && !mConversation.isOCUConversation()) { // 单聊时并且不是自定义会话台

                    int chatUserId = -1;
                    String interlocutor_user_ids = mConversation.getInterlocutor_user_ids();
                    // With a comma-separated list, the first id is used unless it equals the
                    // conversation's current user. "8,5" with current user 5 gives 8, while "5,8"
                    // leaves chatUserId at -1 and no login_name is added. A single id is parsed
                    // directly.
                    if (interlocutor_user_ids.contains(",")) {

                        String[] idsStr = interlocutor_user_ids.split(",");
                        if (idsStr.length > 0) {

                            if (!TextUtils.equals(idsStr[0], String.valueOf(mConversation.getCurrent_user_id()))) {

                                chatUserId = Integer.parseInt(idsStr[0]);

                            }
                        }

                    } else {

                        chatUserId = Integer.parseInt(interlocutor_user_ids);

                    }
                    if (chatUserId > 0) {
                        CachePerson person = PersonCacheManager.getInstance().getPerson(context, chatUserId);
                        if (person != null) jsObject.put("login_name", person.getLogin_name());
                    }

                }

                array.put(jsObject);

            }

            // The result has the shape {code: 200, data: [...], userIds: [...]}, where each data
            // entry repeats the conversation id under both "conversation_id" and "id".
            resultJson.put("data", array);
            resultJson.put("userIds", userIds);

            // Success is delivered only when callbackContext is non-null. A JSONException is
            // printed and no callback is made.
            if (callbackContext != null) callbackContext.success(resultJson);

        } catch (org.json.JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * 访问定制页面
     */
    public boolean launchCustomSetting(Context context, String appId, int launchType) {

        // Looks up the app by id for the current identity and lets AppCenterController handle the
        // launch. It returns false when there is no user, identity or app record.
        UserAccount user = CacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
            return false;
        }
        int userId = user.getCurrentIdentity().getId();
        AppInfo app = ChatDatabase.getInstance(context).getAppInfoByAppId(userId, appId);
        if (app == null) {
            return false;
        }
        return AppCenterController.getInstance().handleSettingLauncher(context, app, launchType);
    }

    /**
     * 通过url打开 插件
     */
    public void launchPluginByUrl(Context context, String url, final int scenarioId) {

        // Wraps the URL in a NativeOperation tagged with the scenario id before handing it to
        // UrlAppLaunchHelper, passing null and false as the last two arguments.
        NativeOperation operation = new NativeOperation();
        operation.construct(url);
        operation.setScenarioId(scenarioId);
        UrlAppLaunchHelper.getInstance().launchAnyUrl(context, operation, url, null, false);

    }

    /**
     * 通过url 打开指定的web
     */
    public void launchWebByUrl(Context context, String url, int ocuId, String externalParams, final int scenarioId) {

        // The OCU owner is looked up with the cached currentUserID. The page title, owner and
        // external params are added only when an owner exists, so without one the web page opens
        // with just the URL and scenario id.
        ConversationOCUOwner owner = ChatDatabase.getInstance(context).getOcuOwner(ocuId, currentUserID);

        Intent intent = new Intent(context, MXWebActivity.class);
        intent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
        intent.putExtra("mxkit_event_scenario_id", scenarioId);
        if (owner != null) {
            intent.putExtra("conversation_webview_title", owner.getPerson_name());
            intent.putExtra("conversation_ocu", owner);
            intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", externalParams);
        }

        context.startActivity(intent);
    }

    public void markReadMultiConversationMessage(final Context context, final String messageId, final ServiceCallback callback) {

        // Runs on the global thread pool. It returns early if the message is missing locally,
        // already read, or already has a receipt in flight, then sends the receipt and marks the
        // message read locally only after the server accepts it.
        ThreadPoolManager.getGlobalThreadPool().execute(() -> {
            // 1. 判断消息是否为未读
            // 2. 本地数据库找消息信息更新为已读
            // 3. 向 服务器 更新消息为已读
            ConversationMessage msg = ChatDatabase.getInstance(context).getMessageByMessageId(messageId, currentUserID);
            if (msg == null) {
                return;
            }
            if (!msg.isUnread()) {
                return;
            }
            // MessageCache's flag, keyed by the numeric message id, marks a receipt in flight. It
            // is set before the request and removed on both success and failure, so concurrent
            // calls send one receipt. messageId must therefore parse as an int.
            if (MessageCache.getInstance().getFlag(Integer.parseInt(messageId))) {
                return;
            }
            MessageCache.getInstance().setFlag(Integer.parseInt(messageId), true);

            new ConversationService().sendMessageReceipt(messageId, new ServiceCallback(context) {

                @Override
                public void success(Object ret) {

                    MessageCache.getInstance().removeFlag(Integer.parseInt(messageId));

                    int msgId = 0;
                    if (!TextUtils.isEmpty(messageId)) {
                        msgId = Integer.parseInt(messageId);
                    }
                    // The local read mark uses the parsed id, or 0 if the string was empty.
                    ChatDatabase.getInstance(context).markMessageRead(msgId);

                }

                @Override
                public void failure(MXError error) {

                    super.failure(error);
                    MessageCache.getInstance().removeFlag(Integer.parseInt(messageId));

                }
            });

        });

    }

    /**
     * 查看是否已经打开已读回执设置
     */
    public boolean multiConversationMessageReceiptEnable() {

        // Same preference lookup as ConversationOwnerReceiptEnable (account id concatenated with
        // network id), but only the general receipt flag is required.
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        if (account == null || account.getCurrentIdentity() == null) {
            return false;
        }
        int currentAccountId = account.getAccount_id();
        int currentNetworkId = account.getCurrentIdentity().getNetwork_id();
        WBNetWorkPreferences userPreferences = CacheManager.getInstance().getNetworkPreferences()
                .get(currentAccountId + String.valueOf(currentNetworkId));
        if (userPreferences == null) {
            return false;
        }
        return userPreferences.isMc_receipt_enabled();
    }

    /**
     * 判断是否存在未读消息
     */
    public boolean noticeUnRead(Conversation conversation, int readMaxMessageId) {

        // Compares the notice's "message_id" with the highest read id. A notice with id 120
        // against a read maximum of 115 counts as unread. A missing message_id reads as 0, and a
        // null JSON string gives false.
        String json = conversation.getNoticeJson();
        if (json == null) return false;
        JSONObject object = JSON.parseObject(json);
        if (object == null) return false;
        int messageId = object.getIntValue("message_id");
        return messageId > readMaxMessageId;
    }

    /**
     * 聊天消息通知
     */
    public void onChatNotify(Context context, ChatMessage message, boolean conversationIsExist) {

        // The message and existence flag are stored on the task, and the listener is looked up
        // when the task runs, not when it is submitted. Exceptions thrown by the listener are
        // logged and swallowed.
        NotifyThrottleTask task = new NotifyThrottleTask("notify", context) {

            @Override
            public void run() {

                try {

                    MXKit.MXChatNotificationListener listener = MXKit.getInstance().getChatNotifyListener();
                    if (listener != null) {

                        listener.onChatNotify(this.getContext(), this.getNotifyMessage(), this.isConversationIsExist());

                    }
                } catch (Exception e) {

                    MXLog.e("mx_app_warning", e);

                }
            }
        };
        task.setNotifyMessage(message);
        task.setConversationIsExist(conversationIsExist);
        notifyThrottle.submit(task);

    }

    /**
     * 打开聊天快捷菜单
     */
    public void openChatPluginApp(Context context, MXChatQuickApp app, Conversation conversation) {

        if (app == null) return;

        String mobile_url = null;
        if (TextUtils.equals(app.getKind(), "h5url")) {
            mobile_url = app.getMobile_url();
        } else if (TextUtils.equals(app.getKind(), "plugin")) {
            mobile_url = app.getMobile_url();
            String url = "launchApp://" + app.getApp_id();
            if (!TextUtils.isEmpty(mobile_url)) {
                url += mobile_url;
            }
            mobile_url = url;
        }
        if (TextUtils.isEmpty(mobile_url)) return;

        NativeOperation operation = new NativeOperation();
        operation.construct(mobile_url);
        // In a one-to-one chat, a comma-separated interlocutor list is reduced to the id that is
        // not the current user. "5,8" with current user 5 gives "8". An all-digit list is used as
        // is.
        if (!conversation.isMultiUser()) {
            String users = conversation.getInterlocutor_user_ids();
            if (!TextUtils.isDigitsOnly(users)) {
                String[] ids = users.split(",");
                if (TextUtils.equals(String.valueOf(conversation.getCurrent_user_id()), ids[0]))
                    users = ids[1];
                else
                    users = ids[0];
            }
            operation.getExtParamMap().put("user_id", users);
            CachePerson person = PersonCacheManager.getInstance().getPerson(context, users);
            if (person != null) {
                String loginName = person.getLogin_name();
                operation.getExtParamMap().put("loginname", loginName);
            }
            // Draft conversations get user parameters but no conversation_id. Group chats always
            // get conversation_id.
            if (!conversation.isDraft()) {
                operation.getExtParamMap().put("conversation_id", String.valueOf(conversation.getConversation_id()));
            }
        } else {
            operation.getExtParamMap().put("conversation_id", String.valueOf(conversation.getConversation_id()));
        }
        // Scenario 1002 is used for group chats and 1001 for one-to-one chats. If
        // UrlAppLaunchHelper declines the URL, it opens in MXWebActivity with the ext params
        // encoded for the URL.
        operation.setScenarioId(conversation.isMultiUser() ? 1002 : 1001);
        if (!UrlAppLaunchHelper.getInstance().launchAnyUrl(context, operation, mobile_url, null, true)) {
            Intent intent = new Intent(context, MXWebActivity.class);
            intent.putExtra("MXKIT_WEB_LAUNCH_URL", mobile_url);
            intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", operation.getExtParamForUrl());
            context.startActivity(intent);
        }
    }

    /**
     * 打开图文消息
     */
    public void openGraphMessage(Context context, MXChatMessageGraph graph, int conversationId, Boolean isMulti) {

        String mobile_url = graph.getUrl();

        NativeOperation operation = new NativeOperation();
        operation.construct(mobile_url);
        // When isMulti is null, no conversation parameters are added and the scenario is 1001.
        if (null != isMulti) {
            operation.getExtParamMap().put("conversation_id", String.valueOf(conversationId));
            operation.getExtParamMap().put("conversation_multi", String.valueOf(isMulti));
        }
        operation.setScenarioId(isMulti != null && isMulti ? 1002 : 1001);
        if (!UrlAppLaunchHelper.getInstance().launchAnyUrl(context, operation, mobile_url, null, true)) {
            Intent intent = new Intent(context, MXWebActivity.class);
            intent.putExtra("MXKIT_WEB_LAUNCH_URL", mobile_url);
            intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", operation.getExtParamForUrl());
            context.startActivity(intent);
        }

        // After the launch attempt, the graph's source id is passed to
        // GraphMessageSender.fetchGraphs.
        List<String> source_ids = new ArrayList<>();
        source_ids.add(graph.getSource_id());
        GraphMessageSender.getInstance().fetchGraphs(context, source_ids);
    }

    /**
     * 准备会话及未缓存的成员信息
     */
    public Observable<ConversationDecorate> prepareConversationAndMember(Context context, int conversationId, int userId, int scene) {

        // Three mapping steps on the io scheduler: load or fetch the conversation and check
        // membership, collect interlocutor ids missing from the person cache, then fetch those
        // people with a blocking request. Once the first step sets an error, the later steps pass
        // the decorate through unchanged.
        return Observable.just(conversationId)
                .map(new Function<Integer, ConversationDecorate>() {

                    @Override
                    public ConversationDecorate apply(Integer integer) throws Exception {

                        ConversationDecorate conversationDecorate = new ConversationDecorate();

                        Conversation mConversation = ChatDatabase.getInstance(context).getConversation(integer, userId);

                        if (mConversation == null) { // 本地无会话数据

                            // Without a local row, the conversation is fetched with a GET that
                            // asks for user ids only. The scene argument is used as the retry
                            // count.
                            RequestConfig requestConfig = new RequestConfig();
                            requestConfig.setParams(null);
                            requestConfig.setUploadFiles(null);
                            requestConfig.setMethod(MXMethod.GET);
                            requestConfig.setRetryCount(scene);
                            List<NameValuePair> formParams = new ArrayList<>();
                            formParams.add(new BasicNameValuePair("user_ids_only", String.valueOf(true)));
                            requestConfig.setFormParams(formParams);
                            requestConfig.applyInterface(MXInterface.CONVERSATION_INFO.insertParam(integer));
                            Object result = null;
                            try {
                                // Exceptions are turned into an MXError by ErrorHandler, and a
                                // null result becomes MXError -1000. Any MXError ends the step
                                // with that error's message.
                                result = new HttpRequestClient().request(context, requestConfig);
                            } catch (Exception e) {
                                e.printStackTrace();
                                result = ErrorHandler.handleException(context, requestConfig, e);
                                ((MXError) result).setSilent(requestConfig.isSilent());
                            }

                            if (result == null) {
                                result = new MXError();
                                ((MXError) result).setErrorCode(-1000);
                                ((MXError) result).setMessage(context.getString(R.string.mx_error_server, String.valueOf(((MXError) result).getErrorCode())));
                            }

                            if (result instanceof MXError) {

                                conversationDecorate.setErrorMessage(((MXError) result).getMessage());
                                return conversationDecorate;
                            }
                            if (!(result instanceof JSONObject)) {
                                conversationDecorate.setErrorMessage(context.getString(R.string.mx_conversation_not_found));
                                return conversationDecorate;
                            }

                            // Only the first element of "items" is parsed. A non-JSON result or
                            // empty items is reported as conversation not found.
                            com.alibaba.fastjson.JSONArray array = ((JSONObject) result).getJSONArray("items");
                            if (array == null || array.size() == 0) {

                                conversationDecorate.setErrorMessage(context.getString(R.string.mx_conversation_not_found));
                                return conversationDecorate;
                            }
                            JSONObject conversationJsonObject = array.getJSONObject(0);

                            MessageParser mMessageparser = new MessageParser();
                            mConversation = mMessageparser.parseConversation(context, conversationJsonObject);
                        }
                        if (mConversation == null) {
                            conversationDecorate.setErrorMessage(context.getString(R.string.mx_conversation_not_found));
                            return conversationDecorate;
                        }

                        // Interlocutor ids are split on commas and compared as strings with the
                        // given userId.
                        List<String> user_ids = ListLogFormatter.toList(mConversation.getInterlocutor_user_ids().split(","));

                        // Group conversations are returned only when the requesting user is among
                        // the interlocutors; otherwise only the no-permission message is set.
                        // One-to-one conversations are not checked.
                        if (mConversation.isMultiUser()) {// 群组会话

                            if (user_ids.contains(String.valueOf(userId))) {
                                conversationDecorate.setConversation(mConversation);
                            } else {
                                // 提示无权限
                                conversationDecorate.setErrorMessage(context.getString(R.string.mx_conversation_no_permission));
                            }
                        } else {

                            conversationDecorate.setConversation(mConversation);
                        }
                        return conversationDecorate;
                    }
                })
                .map(new Function<ConversationDecorate, ConversationDecorate>() {

                    @Override
                    public ConversationDecorate apply(ConversationDecorate conversationDecorate) throws Exception {

                        Conversation conversation = conversationDecorate.getConversation();
                        if (conversation == null) return conversationDecorate;
                        List<String> user_ids = ListLogFormatter.toList(conversation.getInterlocutor_user_ids().split(","));
                        List<String> noCacheMemberIdList = new ArrayList<String>();
                        for (String user_id : user_ids) {
                            // Each id is looked up in PersonCacheManager, and ids with no cached
                            // person are collected for the next step.
                            CachePerson person = PersonCacheManager.getInstance().getPerson(context, user_id);
                            if (person == null) {
                                noCacheMemberIdList.add(user_id);
                            }
                        }

                        conversationDecorate.setNoCacheMemberIdList(noCacheMemberIdList);
                        return conversationDecorate;
                    }
                })
                .map(new Function<ConversationDecorate, ConversationDecorate>() {

                    @Override
                    public ConversationDecorate apply(ConversationDecorate conversationDecorate) throws Exception {

                        if (conversationDecorate.getConversation() == null) return conversationDecorate;

                        List<String> noCacheMemberId = conversationDecorate.getNoCacheMemberIdList();
                        if (noCacheMemberId != null && !noCacheMemberId.isEmpty()) {
                            // requestUserInfo saves each returned person through CacheEngine; the
                            // decorate passed downstream is unchanged.
                            String noCacheUserIdsStr = ListLogFormatter.join(noCacheMemberId);
                            requestUserInfo(context, noCacheUserIdsStr);
                        }
                        return conversationDecorate;
                    }
                })
                .subscribeOn(Schedulers.io());

    }

    public void queryMessageReadStatusOnServer(final Context context,
            final int messageId,
            List<Integer> memberIds,
            boolean isAll,
            final ServiceCallback callback) {

        // The server query uses memberIds and isAll. messageId is only the key under which the
        // returned list is stored in MessageReadMarker, which receives a map holding just this
        // message's entry.
        new ConversationService().getMessageReadInfo(memberIds, isAll, new ServiceCallback(context) {

            @Override
            public void success(Object ret) {

                List<ConversationMessageReadInfo> readInfos = (List<ConversationMessageReadInfo>) ret;
                HashMap<Integer, List<ConversationMessageReadInfo>> resultMap = new HashMap<Integer, List<ConversationMessageReadInfo>>();
                resultMap.put(messageId, readInfos);
                MessageReadMarker.getInstance().setMessageReadInfoMap(resultMap);
                if (callback != null) {
                    callback.success(readInfos);

                }
            }

            @Override
            public void failure(MXError error) {

                super.failure(error);
                if (callback != null) {
                    callback.failure(error);
                }
            }
        });

    }

    public void refreshChatList(final Context context) {

        // The work is wrapped in a ScheduledTask and submitted to messageThrottle instead of
        // running inline.
        ScheduledTask task = new ScheduledTask("message", context) {

            @Override
            public void run() {

                try {

                    // 更新是未读数目
                    int requestCode = AppSessionState.getInstance().getRequestCode();
                    // A request code other than -999 is treated as a conversation id, and that
                    // conversation's unread count is reset to 0 before the refresh broadcast.
                    if (requestCode != -999) {

                        UserAccount mAccount = CacheManager.getInstance().getCurrentUser();
                        if (mAccount == null || mAccount.getCurrentIdentity() == null) return;

                        int userId = mAccount.getCurrentIdentity().getId();
                        Conversation conversationWating = ChatDatabase.getInstance(context).getConversation(requestCode, userId);
                        if (conversationWating != null) ChatDatabase.getInstance(context).updateConversationUnreadCount(conversationWating, 0);
                    }
                    // The list refresh is a broadcast restricted to receivers holding the kit's
                    // signature permission; exceptions are logged.
                    Intent intent = new Intent("com.welbefen.action.conversationList.refresh");
                    this.getContext().sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());

                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);

                }
            }
        };
        messageThrottle.submit(task);

    }

    public void requestCloudDocPreviewUrlAndOpen(final Context context,
            final String fileId,
            final String fileName,
            final String conversationName,
            final String conversationType,
            final boolean isPreview,
            final int scenId) {

        new ConversationService().requestYozoFilePreviewUrl(context, fileId, new ServiceCallback(context) {

            @Override
            public void failure(MXError error) {

                // Status code "12" opens the document app's permission-request page, passing the
                // file details as ext params. Other failures are not reported, since the default
                // failure handling is not called.
                if (TextUtils.equals(error.getStatusCode(), "12")) { // 说明权限不足

                    String appId = ResourceUtils.getStringByName(context, "mx_yozo_cloud_doc_app_id");
                    String url = "launchApp://"
                            + appId
                            + "/#/apply-for-permission";

                    NativeOperation operation = new NativeOperation();
                    operation.getExtParamMap().put("file_id", fileId);
                    operation.getExtParamMap().put("file_name", fileName);
                    operation.getExtParamMap().put("conversation_name", conversationName);
                    operation.getExtParamMap().put("conversation_type", conversationType);
                    operation.getExtParamMap().put("is_preview", String.valueOf(isPreview));

                    operation.construct(url);
                    operation.setScenarioId(scenId);
                    UrlAppLaunchHelper.getInstance().launchAnyUrl(context, operation, url, null, false);

                }

            }

            @Override
            public void success(Object ret) {

                super.success(ret);

                if (ret == null) {
                    return;
                }

                JSONObject jsonObject = (JSONObject) ret;

                String preview_url = jsonObject.getString("url");

                String url = "https:".concat(preview_url);

                if (url.contains("?")) {
                    url = url + "&mxLayout=1";
                } else {
                    url = url + "?mxLayout=1";
                }

                MXWebActivity.loadUrl(context, url);

            }
        });

    }

    /**
     * 获取对应的会话信息
     */
    @WorkerThread
    public List<Conversation> requestConversationList(Context mContext, String urlParams) {

        // Blocking GET for the conversations named by urlParams, with by_all=true; it must run off
        // the main thread.
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.setMethod(MXMethod.GET);
        requestConfig.applyInterface(MXInterface.CONVERSATION_INFO_LIST.insertParam(urlParams));
        List<NameValuePair> formParams = new ArrayList<NameValuePair>();
        formParams.add(new BasicNameValuePair("by_all", String.valueOf(true)));
        requestConfig.setFormParams(formParams);

        Object result = null;

        try {

            result = new HttpRequestClient().request(mContext, requestConfig);

        } catch (Exception e) {

            e.printStackTrace();
            // Failures are converted to a silent MXError. Any result that is not a JSONObject,
            // including every error, yields an empty list.
            result = ErrorHandler.handleException(mContext, requestConfig, e);
            ((MXError) result).setSilent(true);
        }

        if (result == null) {
            result = new MXError();
            ((MXError) result).setErrorCode(-1000);
            ((MXError) result).setMessage(mContext.getString(R.string.mx_error_server, String.valueOf(((MXError) result).getErrorCode())));
        }

        if (result instanceof JSONObject) {
            com.alibaba.fastjson.JSONArray array = (com.alibaba.fastjson.JSONArray) ((JSONObject) result).get("items");

            if (array == null || array.size() == 0) {
                return new ArrayList<Conversation>();
            }

            List<Conversation> conversations = new ArrayList<Conversation>();

            MessageParser mMessageparser = new MessageParser();

            // Each item is parsed with one MessageParser, and the result list keeps the server's
            // order.
            for (int i = 0; i < array.size(); i++) {
                JSONObject conversationJsonObject = array.getJSONObject(i);
                Conversation mConversation = mMessageparser.parseConversation(mContext, conversationJsonObject);
                conversations.add(mConversation);
            }
            return conversations;
        }
        return new ArrayList<Conversation>();
    }

    /**
     * 请求用户信息，返回 json String
     */
    @WorkerThread
    public String requestUserInfo(Context mContext, String user_ids_str) {

        // Blocking GET for the people in a comma-joined id string.
        RequestConfig requestConfig = new RequestConfig();

        requestConfig.setMethod(MXMethod.GET);
        requestConfig.setParams(null);

        requestConfig.setUploadFiles(null);
        requestConfig.applyInterface(MXInterface.CONVERSATION_MEMBERS_BY_USER_IDS);
        List<NameValuePair> formParams = new ArrayList<NameValuePair>();
        formParams.add(new BasicNameValuePair("user_ids", user_ids_str));
        requestConfig.setFormParams(formParams);

        Object result = null;
        try {

            result = new HttpRequestClient().request(mContext, requestConfig);

        } catch (Exception e) {

            e.printStackTrace();

            result = ErrorHandler.handleException(mContext, requestConfig, e);
            ((MXError) result).setSilent(true);
        }

        if (result == null) {
            result = new MXError();
            ((MXError) result).setErrorCode(-1000);
            ((MXError) result).setMessage(mContext.getString(R.string.mx_error_server, String.valueOf(((MXError) result).getErrorCode())));
        }

        // On a JSON array, each element is parsed into a CachePerson and saved through
        // CacheEngine, and the array is returned as a JSON string ("[]" when empty). Any other
        // result, including errors, returns null.
        if (result instanceof com.alibaba.fastjson.JSONArray) {

            com.alibaba.fastjson.JSONArray jsonArray = (com.alibaba.fastjson.JSONArray) result;
            if (jsonArray.size() == 0) {
                return jsonArray.toJSONString();
            }

            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject userObject = jsonArray.getJSONObject(i);
                CachePerson person = new CachePerson();
                person = person.parseJson(userObject);

                CacheEngine.getInstance(mContext).savePerson(person);
            }
            return jsonArray.toJSONString();
        }

        return null;
    }

    public void sendCardMessage(Context context,
            Conversation mConversation,
            int resultCode,
            String userId,
            MessageSender.SendMessageCallback sendMessageCallback) {

        // The userId string is passed as the command argument for card creation, and MessageSender
        // handles the send and reports through the callback.
        ConversationMessage message = this.createNewCardMessage(context, userId, mConversation);
        MessageSender.getInstance().sendCard(context, mConversation, message, sendMessageCallback);

    }

    /**
     * 将云文档消息分享到其它会话
     */
    public void sendCloudDocGraphMessage(ArrayList<String> fileIds, Context context, String callbackKey) {

        // Sharing happens through App2AppBlankActivity with type 106; callbackKey identifies the
        // caller's callback and the file ids travel as a string list.
        Intent intent = new Intent(context, App2AppBlankActivity.class);
        intent.putExtra("app2appType", 106);
        intent.putExtra("callbackKey", callbackKey);
        intent.putStringArrayListExtra("CLOUD_DOC_GRAPH_MESSAGE", fileIds);
        context.startActivity(intent);

    }

    public void sendPluginMessage(MXChatPluginMessge messge,
            Context context,
            Conversation mConversation,
            int resultCode,
            MessageSender.SendMessageCallback sendMessageCallback) {

        // resultCode is passed as the userId argument, so it becomes both sender and current user
        // of the new message.
        ConversationMessage message = createNewPluginMessage(messge.toJsonString(),
                mConversation.getConversation_id(),
                resultCode);
        MessageSender.getInstance().sendPlugin(context, mConversation, message, sendMessageCallback);

    }

    public void sendScreenShotMessage(Context context, Conversation mConversation, ConversationMessage message, ServiceCallback callback) {

        int userId = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();

        // Null inputs, drafts and OCU conversations are not sent.
        if (mConversation == null || message == null) return;

        if (mConversation.isDraft()) return;

        if (mConversation.isOCUConversation()) return;

        String interlocutor_user_ids = mConversation.getInterlocutor_user_ids();
        // A group conversation whose interlocutor list does not contain the current user's id (as
        // a substring) is skipped. One-to-one conversations are sent either way.
        if (interlocutor_user_ids == null || !interlocutor_user_ids.contains(String.valueOf(userId))) { // 判断是否存在当前用户

            if (mConversation.isMultiUser()) {
                return;
            }

        }

        this.conversationService.sendSystemReplyMessage(false, false, false, message, callback);

    }

    public void setMessageTextEditListener(MessageTextEditListener messageTextEditListener) {

        this.messageTextEditListener = messageTextEditListener;

    }

    /**
     * 检查相册中是否有刚刚截过的图
     */
    public void showRecentImagePopView(Context mContext, View mLinearLayoutBottom) {

        // The popup is offered only when the newest gallery image is under a minute old and its
        // path differs from the last one shown.
        String[] params = this.getRecentImage(mContext);
        if (params != null && params.length >= 2) {
            GalleryItem galleryItem = new GalleryItem();
            galleryItem.setSdcardPath(params[0]);
            galleryItem.setLength(Long.parseLong(params[1]));
            if (params != null) {

                if (!galleryItem.getSdcardPath().equals(MXSharePreferenceEngine.getRecentImage(mContext))) {
                    this.showRecentImagePop(mContext, mLinearLayoutBottom, galleryItem);
                }
            }
        }
    }

    public void syncHistoryCardMessage(Context context, ServiceCallback callback, boolean isEnded) {

        UserAccount mAccount = CacheManager.getInstance().getCurrentUser();
        if (mAccount == null) return;
        // Stored card sync position as {lastMsgId, lastSeq}; only the sequence number is needed to
        // resume.
        int[] result = MXPreferenceEngine.getInstance(context).getLastCardMessageInfo(mAccount);
        int lastMsgId = result[0];
        int lastSeq = result[1];

        syncHistoryCardMessage(lastSeq, context, callback, isEnded);
    }

    public void syncHistoryMessage(int seq, int message_id, final Context context, final ServiceCallback callback, boolean ended, boolean notifyResult) {

        // Must run off the main thread; on the main thread it only logs and returns without
        // calling the callback.
        if (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
            MXLog.log("mxmessage", "[ChatCotroller] syncHistoryMessage run Main");
            return;
        }
        UserAccount mAccount = CacheManager.getInstance().getCurrentUser();
        if (mAccount == null) {
            MXLog.log("mxmessage", "[ChatCotroller] syncHistoryMessage current user is NULL");
            MXError error = new MXError();
            error.setMessage("");
            callback.failure(error);
            return;
        }

        // While pulls are held back for this account, the method returns without calling the
        // callback.
        if (MXPreferenceEngine.getInstance(context)
                .isHoldBackMessagePullAndArrive(mAccount.getAccount_id())) {
            MXLog.log("mxmessage", "[ChatCotroller] syncHistoryMessage hold back message pull");
            return;
        }

        // Sequence numbers recorded as missing locally are passed along so the synchronizer can
        // fill the gaps.
        List<Integer> missingMessageSeqs = ChatDatabase
                .getInstance(context)
                .getMissingMessageSeqs(mAccount.getAccount_id());

        ConversationSynchronizer
                .getInstance()
                .startSync(context,
                        message_id,
                        seq,
                        missingMessageSeqs,
                        ended,
                        new ConversationSynchronizer.SyncCallback() {

                            @Override
                            public void onResult(final boolean hasMore, final ConversationMessage lastMessage) {

                                UserAccount account = CacheManager.getInstance().getCurrentUser();
                                if (account == null || account.getCurrentIdentity() == null) {
                                    MXLog.log("mxmessage", "[ChatCotroller] syncHistoryMessage [onResult] current user is NULL");
                                    return;
                                }

                                // 修复 或 更新 最新消息
                                List<Conversation> pendingConversation = ConversationSynchronizer
                                        .getInstance()
                                        .getPendingConversations();
                                // For each conversation touched by this page, the newest stored
                                // message becomes its last message if its id differs from
                                // last_msg_id, both in the database and on the object.
                                for (Conversation pending : pendingConversation) {
                                    if (pending == null) continue;
                                    ConversationMessage message = ChatDatabase
                                            .getInstance(context)
                                            .findLatestMessage(pending.getConversation_id(),
                                                    pending.getCurrent_user_id());
                                    if (message != null) {
                                        int messageId = pending.getLast_msg_id();
                                        if (message.getMessage_id() == messageId) {
                                            continue;
                                        }
                                        ChatDatabase
                                                .getInstance(context)
                                                .updateLastMessage(message,
                                                        pending.getConversation_id(),
                                                        pending.getCurrent_user_id());
                                        pending.updateLastMessage(message);
                                    }
                                }

                                // Refreshes the list, then clears the pending set so the next page
                                // starts empty.
                                ChatController.getInstance().refreshChatList(context);
                                ConversationSynchronizer.getInstance().clearPendingConversations();

                                // When more pages remain, sync resumes from the last message's seq
                                // and id, or from the stored last-message info if none was
                                // returned. Later pages pass ended=false and the same callback, so
                                // the callback fires once, on the final page or on failure.
                                if (hasMore) {
                                    if (lastMessage != null) {

                                        syncHistoryMessage(lastMessage.getSeq(),
                                                lastMessage.getMessage_id(),
                                                context,
                                                callback,
                                                false,
                                                notifyResult);
                                    } else {

                                        int[] result = MXPreferenceEngine.getInstance(context)
                                                .getConversationLastMessageInfo(mAccount);
                                        int lastMsgId = result[0];
                                        int lastSeq = result[1];
                                        MXLog.log("mxmessage",
                                                "[ChatCotroller] syncHistoryMessage startSync onResult lastMsgId = " + lastMsgId + "  lastSeq = " + lastSeq);
                                        syncHistoryMessage(lastSeq, lastMsgId, context, callback, false, notifyResult);
                                    }
                                } else {

                                    MXLog.log("mxmqttprocess", "[ConversationSynchronizer] startSync success ");
                                    // The custom push-click listener is invoked once sync
                                    // finishes, on both the success and failure paths.
                                    if (callback != null) callback.success(null);
                                    // handle custom push notification click event
                                    MXKit.MXCustomPushNotificationClickListener mxCustomPushNotificationClickListener = MXKit
                                            .getInstance()
                                            .getCustomPushNotificationClickListener();
                                    if (null != mxCustomPushNotificationClickListener) {
                                        MXLog.e("MXTabActivity",
                                                "[ConversationSynchronizer] startSync success handle");
                                        mxCustomPushNotificationClickListener.handleNotificationClick(context);
                                    }
                                }

                            }

                            @Override
                            public void onFail() {

                                MXLog.log("mxmqttprocess", "[ConversationSynchronizer] startSync error ");
                                if (callback != null) callback.failure(new MXError());
                                MXKit.MXCustomPushNotificationClickListener mxCustomPushNotificationClickListener = MXKit
                                        .getInstance()
                                        .getCustomPushNotificationClickListener();
                                if (null != mxCustomPushNotificationClickListener) {
                                    MXLog.e("MXTabActivity",
                                            "[ConversationSynchronizer] startSync error handle");
                                    mxCustomPushNotificationClickListener.handleNotificationClick(context);
                                }
                            }
                        });

    }

    /**
     * 同步聊天快捷菜单数据
     */
    public void syncQuickPluginData(Context context, List<MXChatQuickApp> apps, int pageId) {

        // Reconciles the stored quick apps for one page with the server list, then saves the
        // server list. For page -2 it also keeps a comma-joined list of app ids in preferences.
        final UserAccount account = CacheManager.getInstance().getCurrentUser();
        if (account == null || account.getCurrentIdentity() == null) {
            return;
        }

        final int userId = account.getCurrentIdentity().getId();
        List<MXChatQuickApp> quickApps = ChatDatabase.getInstance(context).queryQuickApps(userId, pageId);

        if (quickApps == null || quickApps.isEmpty()) {
            // First sync of page -2: ids of apps with add_way 0 or 1 are saved as the list;
            // add_way 2 apps are left out.
            if (pageId == -2) {

                List<String> singleChatQuickAppList = new ArrayList<String>();
                for (int i = 0; i < apps.size(); i++) {

                    MXChatQuickApp app = apps.get(i);
                    if (app != null && (app.getAdd_way() == 0 || 1 == app.getAdd_way())) {
                        singleChatQuickAppList.add(String.valueOf(app.getId()));
                    }

                }

                String quickAppIds = ListLogFormatter.join(singleChatQuickAppList);
                MXPreferenceEngine.getInstance(context).saveSingleChatQuickAppList(userId, quickAppIds);

            }
        } else {

            List<MXChatQuickApp> removeItems = new ArrayList<>();
            // 找出仍然存在的快捷菜单，剩下的为需要删除的
            for (int j = 0; j < quickApps.size(); j++) {
                MXChatQuickApp item = quickApps.get(j);
                if (item == null) {
                    continue;
                }
                if (null != getQuickAppByList(apps, String.valueOf(item.getId()))) {
                    removeItems.add(item);
                }
            }

            quickApps.removeAll(removeItems);
            final List<MXChatQuickApp> needDeleteChatQuickApp = new ArrayList<>(quickApps);

            ChatDatabase.getInstance(context).deleteChatQuickApps(userId, pageId, needDeleteChatQuickApp);

            if (pageId == -2) {

                // The saved id list is read back and the deleted apps' ids are dropped from it.
                List<String> oldSingleChatIds = ListLogFormatter.toList(MXPreferenceEngine.getInstance(context).getSingleChatQuickAppList(userId).split(","));
                List<String> needDeletes = new ArrayList<>();
                for (String id : oldSingleChatIds) {

                    MXChatQuickApp app = getQuickAppByList(needDeleteChatQuickApp, id);
                    if (null == app) {
                        continue;
                    }
                    needDeletes.add(String.valueOf(app.getId()));
                }

                oldSingleChatIds.removeAll(needDeletes);

                for (int i = 0; i < apps.size(); i++) {

                    MXChatQuickApp app = apps.get(i);

                    if (app != null) {

                        // The stored lookup runs before saveQuickApps, so oldApps reflects the
                        // previous sync. An id is added when the app is new and add_way is not 2,
                        // or already stored with add_way 0. A new app 9 with add_way 1 is added; a
                        // stored app 4 with add_way 1 is not re-added.
                        MXChatQuickApp oldApps = ChatDatabase.getInstance(context).queryQuickApp(userId, pageId, app.getId());
                        if ((oldApps == null && app.getAdd_way() == 2) || oldApps != null && app.getAdd_way() != 0) {
                        } else {
                            int id = app.getId();
                            if (!oldSingleChatIds.contains(String.valueOf(id))) {
                                oldSingleChatIds.add(String.valueOf(id));
                            }
                        }

                    }

                }

                String quickAppIds = ListLogFormatter.join(oldSingleChatIds);
                MXPreferenceEngine.getInstance(context).saveSingleChatQuickAppList(userId, quickAppIds);

            }

        }

        // The full server list is saved after reconciliation, even when it is unchanged.
        ChatDatabase.getInstance(context).saveQuickApps(userId, pageId, apps);

    }

    /**
     * 打开关闭语音
     */
    public void turnOffSpeaker(Context context, String userId, boolean isTurnOff) {

        MXSharePreferenceEngine.turnOffSpeaker(context, userId, isTurnOff);

    }

    public void updateChatMessageReadStatus(final Context context, final int messageId, final boolean isRead) {

        // Sets the message flag for the cached currentUserID, not the identity read at call time.
        ChatDatabase.getInstance(context).updateMessageFlag(isRead, messageId, currentUserID);
    }

    public void updateConversationLastMessageByConversationID(final Context context, final int conversationId, final int current_user_id) {

        ChatDatabase chatDatabase = ChatDatabase.getInstance(context);
        // Recomputes the last message from the newest stored one; a conversation with no messages
        // is left unchanged.
        ConversationMessage message = chatDatabase.findLatestMessage(conversationId, current_user_id);
        if (message != null) {
            chatDatabase.updateLastMessage(message, conversationId, current_user_id);
        }
    }

    public void updateCurrentConversationState(ChatDatabase chatDatabase, Conversation mConversation) {

        // Only state 2 changes (to 3), and the change is persisted right away; all other states
        // are left as they are.
        if (mConversation.getState() == 2) { // 自动修改
            mConversation.setState(3); // 分享出去
            chatDatabase.updateConversationState(mConversation);
        }
    }

    public void updateReplyToMessage(Context context, ConversationMessage revoked_message, boolean isRevoke) {

        final int revoked_message_id = revoked_message.getMessage_id();
        final ChatDatabase chatDatabase = ChatDatabase.getInstance(context);
        // Finds the messages that quote the given message, using the cached currentUserID.
        final List<ConversationMessage> replys = chatDatabase.listReplyMessages(revoked_message_id, this.currentUserID);
        // 没有引用的消息
        if (replys == null || replys.size() == 0) {
            return;
        }

        for (ConversationMessage replyMsg : replys) {
            // On revoke, each quote's stored JSON is parsed, given status 4 and written back.
            // Otherwise the quote is replaced by the full JSON of the given message.
            if (isRevoke) {

                ConversationMessage newReply = JSON.parseObject(replyMsg.getReplyToMsgJson(), ConversationMessage.class);
                newReply.setStatus(4);
                replyMsg.setReplyToMsgJson(JSON.toJSONString(newReply));

            } else {

                replyMsg.setReplyToMsgJson(JSON.toJSONString(revoked_message));
            }

            // Each updated reply is written both to MessageCache and to the database.
            MessageCache.getInstance().replaceConversationMessage(replyMsg, replyMsg);
            chatDatabase.updateMessage(replyMsg, this.currentUserID);
        }

    }

    /**
     * 处理会话中的URL：打开插件、执行原生操作或打开网页（需要时先进行应用认证）
     */
    public boolean handleWEBUrl(final Context context, final int conversationId, final int current_user_id, final String url, final String extParams, final int scenarioId) {

        // The conversation is loaded before the URL is checked, because the web branch needs its
        // OCU id.
        final Conversation mConversation = ChatDatabase.getInstance(context).getConversation(conversationId, current_user_id);
        if (url == null || "".equals(url)) {
            return false;
        }

        if (url.startsWith("launchApp://")) {
            launchPluginByUrl(context, url, scenarioId);
        } else if (url.startsWith("native://")) {
            NativeOperation operation = new NativeOperation();
            operation.construct(url);
            if (!NativeOperationInvoker.getInstance()
                    .handleNativeInvoke(ActivityUtils.getActivity(context), operation, null)) {
                KitCommonUtils.showToast(context, context.getResources().getString(R.string.mx_open_url_error), 1);
            }
        } else {
            UserAccount account = CacheManager.getInstance().getCurrentUser();
            if (account == null) {
                return false;
            }
            if (mConversation == null) {
                return false;
            }

            AppInfo appInfo = null;
            // Only conversations with an OCU id above 0 look up an app; an app with auth enabled
            // forces a password step before the page opens.
            if (mConversation.getOcu_id() > 0) {
                ConversationOcuInfo ocuInfo = new ConversationService()
                        .getOcuInfo(context, mConversation.getOcu_id(), current_user_id);
                if (ocuInfo != null) {
                    appInfo = MXUIEngine.getInstance().getAppCenterManager()
                            .getAppInfoByAppId(context, ocuInfo.getOcu_id());
                }
            }

            if (appInfo != null && appInfo.isAuth_enable()) {
                // A non-zero entry type means a password exists, so the forced entry is shown and
                // the page opens only after it succeeds. Failure leaves the page closed.
                if (PasswordEntryHelper.getInstance().getPwdEntryType(context, account.getLogin_name()) != 0) {
                    PasswordEntryHelper.getInstance().showAppAuthPasswordEntry(context,
                            account.getLogin_name(),
                            MXConstants.MXScreenlock.PWD_SCREEN_MODE_FORCE,
                            -1,
                            new AppCenterManager.AppAuthRequestListener() {

                                @Override
                                public void onSuccess() {

                                    launchWebByUrl(context, url, mConversation.getOcu_id(), extParams, scenarioId);
                                }

                                @Override
                                public void onFailure() {

                                }
                            });
                } else {
                    // 未设置密码，提示前往设置
                    MXDialog.Builder builder = new MXDialog.Builder(context);
                    builder.setTitle(context.getResources().getString(R.string.mx_system_tip));
                    builder.setCancelable(false);
                    builder.setMessage(R.string.mx_appcenter_password_setting_dialog_description);
                    builder.setPositiveButton(R.string.mx_appcenter_password_setting_dialog_positive,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    Intent intent = new Intent(context, SystemSettingGesturePasswordActivity.class);
                                    context.startActivity(intent);
                                    dialog.dismiss();
                                }
                            });
                    builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    });
                    try {
                        AlertDialog dialog = builder.create();
                        if (!dialog.isShowing()) {
                            dialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                launchWebByUrl(context, url, mConversation.getOcu_id(), extParams, scenarioId);
            }
        }
        // True whenever a non-empty URL reaches a branch, including when the page waits behind the
        // password entry or the settings dialog.
        return true;
    }

    public void sendPluginMessage(MXChatPluginMessge messge, Context context, String callbackKey) {

        // Hands the plugin message to App2AppBlankActivity with type 104 and the caller's
        // callbackKey.
        Intent intent = new Intent(context, App2AppBlankActivity.class);
        intent.putExtra("app2appType", 104);
        intent.putExtra("callbackKey", callbackKey);
        intent.putExtra("CUSTOM_MESSAGE", messge);
        context.startActivity(intent);
    }

    /**
     * Receives the file id and file name passed to addConversationEditContent.
     */
    public interface MessageTextEditListener {

        public void onEdit(String id, String fileName);
    }

    /**
     * Same paging scheme as syncHistoryMessage but for card messages, resuming by sequence number
     * only and without the hold-back check; the main-thread guard returns without calling the
     * callback.
     */
    public void syncHistoryCardMessage(int seq, final Context context, final ServiceCallback callback, boolean isEnded) {

        if (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
            MXLog.log("mxmessage", "[ChatCotroller] syncHistoryCardMessage run Main");
            return;
        }
        UserAccount mAccount = CacheManager.getInstance().getCurrentUser();
        if (mAccount == null) {
            MXLog.log("mxmessage", "[ChatCotroller] syncHistoryCardMessage current user is NULL");
            MXError error = new MXError();
            error.setMessage("");
            if (callback != null) {
                callback.failure(error);
            }
            return;
        }

        // Card sequence numbers missing locally are passed so the synchronizer can request them.
        List<Integer> missingCardSeqs = ChatDatabase
                .getInstance(context)
                .getMissingCardSeqs(mAccount.getAccount_id());

        CardMessageSynchronizer
                .getInstance()
                .startSync(context,
                        seq,
                        missingCardSeqs,
                        isEnded,
                        new CardMessageSynchronizer.SyncCallback() {

                            @Override
                            public void onResult(boolean hasMore, CardMessageBody cardMessage) {

                                UserAccount account = CacheManager.getInstance().getCurrentUser();
                                if (account == null || account.getCurrentIdentity() == null) {
                                    MXLog.log("mxmessage", "[ChatCotroller] syncHistoryMessage [onResult] current user is NULL");
                                    return;
                                }

                                // 修复 或 更新 最新消息
                                List<Conversation> conversations = CardMessageSynchronizer
                                        .getInstance()
                                        .getConversations();
                                // Conversations touched by this card page get their last message
                                // corrected from the newest stored message, then the list is
                                // refreshed and the set is cleared.
                                for (Conversation pending : conversations) {
                                    if (pending == null) {
                                        continue;
                                    }
                                    ConversationMessage message = ChatDatabase
                                            .getInstance(context)
                                            .findLatestMessage(pending.getConversation_id(),
                                                    pending.getCurrent_user_id());
                                    if (message != null) {
                                        int messageId = pending.getLast_msg_id();
                                        if (message.getMessage_id() == messageId) {
                                            continue;
                                        }
                                        ChatDatabase
                                                .getInstance(context)
                                                .updateLastMessage(message,
                                                        pending.getConversation_id(),
                                                        pending.getCurrent_user_id());
                                        pending.updateLastMessage(message);
                                    }
                                }

                                ChatController.getInstance().refreshChatList(context);
                                CardMessageSynchronizer.getInstance().clearConversations();

                                // More pages continue from the returned card's seq, or from the
                                // stored last card info, with isEnded false and the same callback.
                                if (hasMore) {
                                    if (cardMessage != null) {
                                        syncHistoryCardMessage(cardMessage.getSeq(),
                                                context,
                                                callback,
                                                false);
                                    } else {
                                        int[] result = MXPreferenceEngine.getInstance(context)
                                                .getLastCardMessageInfo(mAccount);
                                        int lastMsgId = result[0];
                                        int lastSeq = result[1];
                                        MXLog.log("mxmessage",
                                                "[ChatCotroller] syncHistoryMessage startSync onResult lastMsgId = " + lastMsgId + "  lastSeq = " + lastSeq);
                                        syncHistoryCardMessage(lastSeq,
                                                context,
                                                callback,
                                                false);
                                    }
                                } else {
                                    MXLog.log("mxmqttprocess", "[ConversationSynchronizer] startSync success ");
                                    if (callback != null) callback.success(null);
                                    // handle custom push notification click event
                                    MXKit.MXCustomPushNotificationClickListener mxCustomPushNotificationClickListener = MXKit
                                            .getInstance()
                                            .getCustomPushNotificationClickListener();
                                    if (null != mxCustomPushNotificationClickListener) {
                                        MXLog.e("MXTabActivity",
                                                "[ConversationSynchronizer] startSync success handle");
                                        mxCustomPushNotificationClickListener.handleNotificationClick(context);
                                    }
                                }

                            }

                            @Override
                            public void onFail() {

                                MXLog.log("mxmqttprocess", "[ConversationSynchronizer] startSync error ");
                                if (callback != null) callback.failure(new MXError());
                                MXKit.MXCustomPushNotificationClickListener mxCustomPushNotificationClickListener = MXKit
                                        .getInstance()
                                        .getCustomPushNotificationClickListener();
                                if (null != mxCustomPushNotificationClickListener) {
                                    MXLog.e("MXTabActivity",
                                            "[ConversationSynchronizer] startSync error handle");
                                    mxCustomPushNotificationClickListener.handleNotificationClick(context);
                                }
                            }
                        });

    }

}
