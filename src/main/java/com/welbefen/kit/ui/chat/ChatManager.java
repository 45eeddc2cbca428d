package com.welbefen.kit.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.ChatConversation;
import com.welbefen.kit.api.bean.CustomConversationCreater;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.MXLocationData;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.callback.MXJsonCallBack;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.helper.HttpLogHelper;
import com.welbefen.kit.internal.common.bean.ClientSettings;
import com.welbefen.kit.internal.common.bean.ConversationMenuInfo;
import com.welbefen.kit.internal.common.bean.LocationInfo;
import com.welbefen.kit.internal.common.bean.PCOnlineStatus;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.WBNetWorkPreferences;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.assist.FrequentConfigReader;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.StringUtils;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.FeatureChecker;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.internal.im.ConversationSecretActivity;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.plugin.android.dignostic.DiagnosticActivity;
import com.welbefen.kit.plugin.web.model.MXConversation;
import com.welbefen.kit.plugin.web.model.MXMessage;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;
import com.welbefen.kit.ui.contacts.ContactManager;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;

import unnamed.MessageCache;
import unnamed.CacheManager;
import unnamed.AttachmentItem;
import unnamed.ChatDatabase;
import unnamed.MessageSender;

/**
 * One instance holds all of this state, and none of its fields is guarded for concurrent access.
 * Callbacks from MessageSender and ServiceCallback write or read the same fields, such as
 * mConversation, that the calling methods use.
 */
public class ChatManager {

    /**
     * Chat-list activity registered through the package-private setChatActivity and dropped by
     * clearChatActivity. The scroll methods do nothing while it is null, and the new-chat starters
     * fall back to the caller's activity.
     */
    private MXChatActivity mChatActivity;
    /**
     * Target conversation for call-record messages. updateCallMessage assigns it, sometimes inside
     * an asynchronous callback, immediately before calling sendChatVideoMessage, which reads it. A
     * second call that overlaps the first can replace it in between.
     */
    private Conversation mConversation;
    /**
     * Plugins keyed by their own getKey() value. Adding a plugin whose key is already present
     * replaces the earlier plugin.
     */
    private Map<String, MXChatPlugin> mChatPlugins = new HashMap<String, MXChatPlugin>();
    /**
     * Raw conversation rows copied here by queryConversationList on each run.
     * getOrgConversationList returns this list only when nobody is logged in, so that caller gets
     * whatever the last query left.
     */
    private List<Conversation> orgConversationList = new ArrayList<Conversation>();
    /**
     * Maps a category id to every conversation in that category. queryConversationList clears and
     * refills it, so getCatalogConversations finds nothing until the list has been queried at
     * least once.
     */
    private Map<String, List<Conversation>> conversationCatalogMap = new HashMap<String, List<Conversation>>();
    private boolean isHideHeaderRightButton = false;
    private View headerView;
    private TextView headerTitleView;
    private LinearLayout headerMsgSyncView;
    private View linearTitle;
    private ChatMessageValidateListener chatMessageValidateListener;

    private ChatStatesChangeListener statesChangeListener;

    private OnChatListRefreshListener onChatListRefreshListener;

    /**
     * Vetoing listeners consulted in add order by isNotifyMessageValidToDisplay. Unlike the
     * chat-item notifiers, they are added without a duplicate check, so a listener added twice is
     * asked twice.
     */
    private List<OnNotifyMessageArriveListener> OnNotifyMessageArriveListenerList = new ArrayList<ChatManager.OnNotifyMessageArriveListener>();
    private boolean bottomContainsCircleTag = false;

    public static final String ACTION_REFRESH_CHAT_LIST = "com.welbefen.action.conversationList.refresh";

    /**
     * addChatItemNotifierListener keeps this list free of equal entries, and notifyChatItem walks
     * it in insertion order.
     */
    private List<ChatItemNotifier> chatItemNotifierListeners = new ArrayList<ChatManager.ChatItemNotifier>();

    private OnUpdateAvatarListener onUpdateAvatarListener;

    private OnMessageLongClickListener onMessageLongClickListener;

    private OnArticleMessageClickLstener onArticleMessageClickLstener;

    private CustomConversationClickListener onCustomConversationClickListener;

    private OnChatFileDownLoadListener onChatFileDownLoadListener;

    private OnChatFinishListener onChatFinishListener;

    private OnChatPluginFunctionListener onChatPluginFunctionListener;

    private OnHeaderDisplayListener onHeaderDisplayListener;

    private OnlineStatusChangeListener onlineStatusChangeListener;

    private OnArbitrarilySelectLocationListener onArbitrarilySelectLocationListener;

    /**
     * Set only from within the package. switchNetwork forwards to it and quietly does nothing
     * while it is unset.
     */
    private MXUIEngine.NetworkSwitchListener networkSwitchListener;
    /**
     * Held only for callers. This class stores it through the setter and never derives it.
     */
    private Conversation currentOpenConversation;

    /**
     * In-memory record of the last read message id for each key, starting with room for 32
     * entries. It is neither persisted nor cleared here, and lookups of unknown keys yield -1 from
     * getConversationLastMessageId.
     */
    private Map<String, Integer> conversationLastReadMessageIdMap = new HashMap<String, Integer>(32);
    private LocationMapAdapterLisener locationMapAdapterLisener;

    private OnMapAdapterRefreshListener onMapAdapterRefreshListener;

    public OnMapAdapterRefreshListener getOnMapAdapterRefreshListener() {
        return onMapAdapterRefreshListener;
    }

    public void setOnMapAdapterRefreshListener(OnMapAdapterRefreshListener onMapAdapterRefreshListener) {
        this.onMapAdapterRefreshListener = onMapAdapterRefreshListener;
    }

    /**
     * Map implementation supplied by the host. This class only stores it and hands it out, and it
     * remains null until setLocationMessageAdapter is called.
     */
    private LocationMessageAdapter locationMessageAdapter;

    private OnSecretClickListener onSecretClickListener;
    /**
     * Returned by getBackListener. Because onBack returns a boolean, the code that calls it can
     * decide from the result whether the back press was handled.
     */
    private HomeScreenBackListener backListener;

    private ShareListener shareListener;

    private OnMapListItemClickListener mapListItemClickListener;

    private OnSystemSettingAudioInCallModeListener onSystemSettingAudioInCallModeListener;

    private OnSearchClickListener searchClickListener;

    private OnHistoryMessageSyncListener historyMessageSyncListener;

    public ShareListener getShareListener() {
        return shareListener;
    }

    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    /**
     * Separate from the mail-count listener kept at the end of the class.
     * createOrUpdateCustomConversation feeds it the creator's unread count before any validation
     * runs.
     */
    private OnMailUnReadNumListener onMailUnReadNumListener;
    /**
     * Receives a flag that tells whether voice should play in in-call mode. This class only stores
     * and returns it.
     */
    public interface OnSystemSettingAudioInCallModeListener {
        public void playVoiceMode(boolean inCall);
    }

    public interface OnMailUnreadCountChangedListener {
        public void onMailUnreadCountChanged(int unReadCount);
    }

    /**
     * Indirection that returns a map adapter when asked, as an alternative to the adapter held
     * directly in locationMessageAdapter.
     */
    public interface LocationMapAdapterLisener {
        public LocationMessageAdapter getAdapter();
    }

    public interface OnArticleMessageClickLstener {
        public boolean onClick(String name, String avatar, String value);
    }

    /**
     * Download lifecycle callbacks keyed by file id. Each download reports a start, any number of
     * progress values, and then either an error or a completion.
     */
    public interface OnChatFileDownLoadListener {
        public void onFileDownLoadStart(String fileId);

        public void onFileDownLoadProgress(String fileId, double progress);

        public void onFileDownLoadError(String fileId);

        public void onFileDownLoadComplete(String fileId);
    }

    //kit会跳接口，开发者自己接实现
    public interface OnlineStatusChangeListener {
        /**
         * The PCOnlineStatus condition lets the implementer decide whether to silence new-message
         * alerts.
         */
        public void muteNewMessageNotification(PCOnlineStatus condition);
    }

    public interface OnMailUnReadNumListener {
        public void handleUnReadNum(int unReadNum);
    }

    /**
     * notifyChatItem calls refreshChatUnReadCount on every registered notifier with the same
     * count.
     */
    public interface ChatItemNotifier {
        public void refreshChatUnReadCount(int unReadCount);
    }

    public interface OnChatFinishListener {
        public void onBackToChatRoot(Context context);
    }

    public interface HomeScreenBackListener {
        public boolean onBack(Context context);
    }

    public interface OnHeaderDisplayListener {
        public View getView(MXConversation mxConversation);
    }

    /**
     * Reports the coordinates of a tapped map list item and whether an info window should appear
     * for it, plus changes to the list's page number.
     */
    public interface OnMapListItemClickListener {
        public void onMapItemClick(double latitude, double longitude, boolean isShowInfoWindow);

        public void onPageNumerChangeListener(int pageNumer);
    }

    /**
     * Brackets an adapter refresh: beforeAdapterRefreshed first, then either the paged result with
     * its page number or the result of a typed-input search.
     */
    public interface OnMapAdapterRefreshListener {
        public void beforeAdapterRefreshed(boolean isRefresh);

        public void onAdapterRefreshed(List<MXLocationData> locationDataList, int pageNumber);

        public void onInputAdapterRefreshed(List<MXLocationData> locationDataList);
    }

    public interface LocationMessageScreenShotListener {
        public void onFinish(String path);
    }

    /**
     * Map service contract. It builds the map view, takes screenshots that are delivered
     * asynchronously through LocationMessageScreenShotListener, returns candidate places for typed
     * input, and exposes create, pause, resume, destroy and save-state hooks.
     */
    public interface LocationMessageAdapter {
        public void addMarker(double latitude, double longitude);

        public View getMapView(Context context, Bundle savedInstanceState, DiagnosticActivity.TestMapResultCallBack callBack);

        public void getScreenShot(LocationMessageScreenShotListener listener);

        public List<MXLocationData> onInputDataChange(String input);

        public void onMapCreate();

        public void onMapDestroy();

        public void onMapPause();

        public void onMapResume();

        public void onMapSaveInstance(Bundle outState);
    }

    public interface OnChatUpdateListener {
        public void onChatUpdate(Context context);
    }

    // add plugin pickers
    public interface OnChatPluginFunctionListener {
        public void onCamera();

        public void onSolitaire();

        public void onVideo();

        public void onAlbum();
    }


    /**
     * Delivers either the location the user picked or a positioning failure.
     */
    public interface OnArbitrarilySelectLocationListener {
        public void onSelectLocation(LocationInfo locationInfo);

        public void onPositioningFailure();
    }

    public interface setMapAdapter {
        void setAdapter();
    }

    public interface OnUpdateAvatarListener {
        public void updateUserAvatar(String url);
    }

    public interface CloseSecretChatListener {
        public void closeSecretChat();
    }

    public interface OnMessageLongClickListener {
        public void onMessageLongClick(int pos, ConversationMessage message);
    }

    public interface CustomConversationClickListener {
        public void onClick(Context context, String customConversationKey);
    }

    public interface OnChatListRefreshListener {
        public void onChatListRefresh();
    }

    /**
     * Returning false from isNotifyMessageValid suppresses display for that conversation, since
     * isNotifyMessageValidToDisplay stops at the first false.
     */
    public interface OnNotifyMessageArriveListener {
        public boolean isNotifyMessageValid(Context context, int conversationId);
    }

    public interface OnSecretClickListener {
        public void onChatHeaderSecretClick();
    }

    public interface OnSearchClickListener {
        public void onSearchClick();
    }

    public interface ShareListener {
        public void onSuccess();
    }

    public interface ChatMessageValidateListener {
        public boolean isMessageValidate(MXMessage mXMessage);
    }

    /**
     * 历史消息同步: 请求历史消息接口回调
     */
    public interface OnHistoryMessageSyncListener {
        void onSyncStart();
        void onSyncComplete();
    }

    //在新建聊天中添加拦截监听
    public void addNewMultiChatInterceptListener(ContactManager.MXShouldInterceptSelectResult shouldInterceptSelectResult) {
        MXUIEngine.getInstance().getContactManager().addHandleSelectResultListener("new_multi_conversation_key", shouldInterceptSelectResult);
    }

    //kit会跳接口，开发者自己接实现

    public interface ChatStatesChangeListener {

        /**
         * onInitMessageAdapter returns the interceptor to use for the message adapter of the given
         * conversation. onInitHeaderView receives a ChatCallBack along with the conversation.
         */
        MXChatMessageInterceptor onInitMessageAdapter(Context context, ChatConversation conversation);

        void onInitHeaderView(Context context, ChatConversation conversation, ChatCallBack chatCallBack);
    }

    /**
     * The duplicate check relies on List.contains, which means equals(). Two distinct notifiers
     * that compare equal are therefore stored only once.
     */
    public void addChatItemNotifierListener(ChatItemNotifier chatItemNotifier) {
        if (!chatItemNotifierListeners.contains(chatItemNotifier)) {
            chatItemNotifierListeners.add(chatItemNotifier);
        }
    }

    public void addChatPlugin(MXChatPlugin mxChatPlugin) {
        // A null plugin throws here on getKey().
        this.mChatPlugins.put(mxChatPlugin.getKey(), mxChatPlugin);
    }

    /**
     * Only the in-memory MessageCache is touched; nothing is written to ChatDatabase.
     * enterFullScreen is called before the cache update, the same order the send paths below use.
     */
    public void addConversationMessage(ConversationMessage message) {
        AppSessionState.getInstance().enterFullScreen();
        MessageCache.getInstance().addOrReplaceMessage(message);
    }

    /**
     * @param conversation
     * @return
     * @Description change Conversation to ChatConversation
     */
    private ChatConversation convertChatFromConversation(Context context, Conversation conversation) {

        if (conversation == null) {
            return null;
        }

        ChatConversation chatConversation = new ChatConversation();
        chatConversation.setId(conversation.getId());
        chatConversation.setChatID(conversation.getConversation_id());
        chatConversation.setMultiUser(conversation.isMultiUser());
        chatConversation.setDraft(conversation.isDraft());
        chatConversation.setDisplay_order(conversation.getDisplay_order());
        chatConversation.setTop(conversation.isTop());
        chatConversation.setAvatar_url(conversation.getAvatar_url());
        chatConversation.setDraftText(conversation.getDraftText());
        chatConversation.setLast_msg_text(conversation.getLast_msg_text());
        chatConversation.setLast_msg_att_catalog(conversation.getLast_msg_att_catalog());
        chatConversation.setLast_msg_article_title(conversation.getLast_msg_article_title());
        chatConversation.setUnread_messages_count(conversation.getUnread_messages_count());
        chatConversation.setNotify(conversation.isNotify());
        String update_at = DateUtils.formatShortDate(context, Long.parseLong(conversation.getUpdate_at()));
        chatConversation.setUpdate_at(update_at);
        chatConversation.setInterlocutor_user_ids(conversation.getInterlocutor_user_ids());
        chatConversation.setUser_ids(conversation.getUser_ids());

        if (conversation.isOCUConversation()) {
            String ocuID = getPublicOCUID(context, conversation);
            if (ocuID != null) {
                chatConversation.setOcuID(ocuID);
            }
        }

        // set the chat name
        String converName = conversation.getConversation_name();
        if (converName == null || "".equals(converName)) {
            converName = conversation.getInterlocutor_user_name();
        }
        chatConversation.setName(converName);
        return chatConversation;
    }

    /**
     * @param context
     * @return Integer.MIN_VALUE 没有有效的个人动态会话ID
     */
    public static int getPersonalDynamicCid(Context context) {
        String dynamicCidPref = MXPreferenceEngine.getInstance(context).getPersonalCid();
        int dynamicCid;
        if (!TextUtils.isEmpty(dynamicCidPref)) {
            try {
                dynamicCid = Integer.parseInt(dynamicCidPref);
            } catch (NumberFormatException e) {
                HttpLogHelper.log(ChatManager.class.getSimpleName(), e.getMessage(), e);
                dynamicCid = Integer.MIN_VALUE;
            }
        } else {
            dynamicCid = Integer.MIN_VALUE;
        }
        return dynamicCid;
    }

    /**
     * Resolves in three steps, returning null at the first step that finds nothing: the OCU owner
     * row for the conversation's ocu_id and user, then the logged-in account, then the cached OCU
     * info for the current identity and the owner's OCU id. Unlike isPersonalDynamics, this method
     * looks up the OCU info under the logged-in identity rather than the conversation's
     * current_user_id.
     */
    private String getPublicOCUID(Context context, Conversation conversation) {

        ConversationOCUOwner ocuOwner = ChatDatabase.getInstance(context)
                .getOcuOwner(conversation.getOcu_id(), conversation.getCurrent_user_id());
        if (ocuOwner == null) {
            // 没有此OCU
            return null;
        }

        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount == null) {
            // 没有登陆
            return null;
        }
        ConversationOcuInfo conversationOcuInfo = CacheManager.getInstance()
                .getOcu(String.valueOf(userAccount.getCurrentIdentity().getId()), ocuOwner.getOcuID());

        if (conversationOcuInfo == null) {
            // 没有默认的OCU信息
            return null;
        }
        return conversationOcuInfo.getOcu_id();
    }

    /**
     * The parameter shadows the mConversation field. A match on the localized circle-dynamic name
     * decides the result before any lookup runs. Otherwise only an OCU conversation can qualify:
     * the first comma-separated interlocutor id is parsed ("105,7" gives 105), the owner row and
     * the cached OCU info are looked up, and the OCU info's id must equal the
     * "personal_dynamic_ocu_id" string resource. Any missing piece or unparsable id gives false.
     */
    public static boolean isPersonalDynamics(Context context, Conversation mConversation) {
        if (context.getResources().getString(R.string.mx_cowoker_circle_dynamic).equals(mConversation.getInterlocutor_user_name())) {// 是动态
            return true;
        }

        if (!mConversation.isOCUConversation()) {
            return false;
        }
        String ocuId = mConversation.getInterlocutor_user_ids();
        if (TextUtils.isEmpty(ocuId)) {
            return false;
        }
        int ocuID;
        try {
            // 取逗号隔开的第一个值
            ocuID = Integer.parseInt(ocuId.split(",")[0]);
        } catch (NumberFormatException e) {
            return false;
        }
        int userID = mConversation.getCurrent_user_id();

        ConversationOCUOwner ocuOwner = ChatDatabase.getInstance(context)
                .getOcuOwner(ocuID, userID);
        if (ocuOwner == null) {
            // 没有此OCU
            return false;
        }

        ConversationOcuInfo conversationOcuInfo = CacheManager.getInstance()
                .getOcu(String.valueOf(userID), ocuOwner.getOcuID());

        if (conversationOcuInfo == null) {
            // 没有默认的OCU信息
            return false;
        }
        String publicOcuId = ResourceUtils.getStringByName(context, "personal_dynamic_ocu_id");
        return TextUtils.equals(publicOcuId, conversationOcuInfo.getOcu_id());

    }

    /**
     * Queries the mail unread count only when a listener is set, which avoids the MXMail lookup
     * when nobody is listening.
     */
    private void notifyMailUnreadCountChange(Context context) {
        if (mMailUnreadCountChangedListener != null) {
            int unread = MXMail.getInstance().queryMailUnreadCount(context);
            mMailUnreadCountChangedListener.onMailUnreadCountChanged(unread);
        }
    }

    /**
     * Persists first and sends afterwards. The new message receives the row id returned by
     * insertMessage, becomes the conversation's last message, and enters MessageCache before the
     * network call, so it shows up at once. Clearing localSortId keeps the insert from using the
     * auto-increment sort counter. A conversation in state 2 is moved to state 3 and stored.
     */
    private void sendChatVideoMessage(final Context context, int senderId, int userId, String text) {
        // senderId goes in as createNewPluginMessage's interlocutorUserId parameter, which sets
        // sender_id. For a draft this call may also insert the conversation.
        final ConversationMessage message = createNewPluginMessage(context, mConversation, senderId, text);
        message.setLocalSortId(null);
        ChatDatabase chatDatabase = ChatDatabase.getInstance(context);
        message.setId(chatDatabase.insertMessage(message));
        chatDatabase.updateLastMessage(message, mConversation.getConversation_id(), userId);
        if (mConversation.getState() == 2) {
            mConversation.setState(3);
            chatDatabase.updateConversationState(mConversation);
        }
        AppSessionState.getInstance().enterFullScreen();
        MessageCache.getInstance().addOrReplaceMessage(message);
        MessageSender.getInstance().sendPluginMessage(context, mConversation, message, new MessageSender.MessageSendListener() {
            @Override
            public void onMessageReplySuccess(Conversation conversation, ConversationMessage remoteMessage) {
                // The refresh broadcast carries the app signature permission, so only receivers
                // holding that permission get it.
                Intent refreshIntent = new Intent("com.welbefen.action.message.refresh");
                context.sendBroadcast(refreshIntent, MXKit.getInstance().getAppSignaturePermission());
                ChatController.getInstance().refreshChatList(context);
                AppSessionState.getInstance().enterFullScreen();
            }

            @Override
            public void onMessageSendFail(MXError error) {
                ConversationMessage localMessage = ChatDatabase.getInstance(context)
                        .getMessageByLocalId(String.valueOf(message.getLocal_id()), message.getCurrent_user_id());
                if (localMessage != null && localMessage.getMessageSendState() == 0) {
                    message.setMessageSendState(0);
                } else {
                    message.setMessageSendState(2);
                }
            }

            @Override
            public void onNewConversationSuccess(Conversation conversation) {
                // The request code is cleared and then set to the server-assigned conversation id.
                // This makes later request-code checks, such as shareToChatAuto's cache update,
                // treat the new conversation as the one in front.
                AppSessionState.getInstance().clearRequestCode();
                AppSessionState.getInstance().setRequestCode(conversation.getConversation_id());
                Intent refreshIntent = new Intent("com.welbefen.action.message.refresh");
                context.sendBroadcast(refreshIntent, MXKit.getInstance().getAppSignaturePermission());
                ChatController.getInstance().refreshChatList(context);
                AppSessionState.getInstance().enterFullScreen();
            }

            @Override
            public void onFileProgressUpdate(ConversationMessage currentMessage, AttachmentItem attachmentItem) {

            }
        });
    }

    public void addNotifyMessageArriveListener(OnNotifyMessageArriveListener listener) {
        // No duplicate check, unlike addChatItemNotifierListener.
        OnNotifyMessageArriveListenerList.add(listener);
    }

    /**
     * Requests to open the conversation already in front (id equal to the request code) are
     * ignored, so the screen is not finished and reopened. In every other case, an open
     * conversation screen is finished first. Even for conversationID -999, which opens nothing,
     * that finish broadcast has already gone out.
     */
    public void autoEnterChat(Context context, int conversationID) {

        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return;
        }

        int lastConversationID = AppSessionState.getInstance().getRequestCode();

        if (lastConversationID == conversationID) {
            return;
        }

        if (lastConversationID != 999) {
            // in conversation activity, need to finish it.
            Intent finishIntent = new Intent("com.welbefen.action.conversation.finish");
            context.sendBroadcast(finishIntent, MXKit.getInstance().getAppSignaturePermission());
        }

        if (conversationID == -999) {
            return;
        } else {
            final Conversation conversation = ChatDatabase.getInstance(context).getConversation(conversationID, userAccount.getCurrentIdentity().getId());
            if (conversation == null) {
                return;
            }
            if (MXUIEngine.getInstance().getChatManager().isAppMessage(context, conversation)) {
                launchAppById(context, conversation);
            } else if (!TextUtils.isEmpty(conversation.getCustom_key()) && conversation.getCustom_key().startsWith("mxmail://")) {
                if (FeatureChecker.getInstance(context).isMailEnabled()) {
                    UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
                    if (currentUser == null || currentUser.getCurrentIdentity() == null) {
                        return;
                    }
                    final String url = "launchApp://" + MXMail.getInstance().getMailAppID(context);
                    NativeOperation operation = new NativeOperation();
                    operation.construct(url);
                    operation.getExtParamMap().put("authority", Uri.parse(conversation.getCustom_key()).getAuthority());
                    operation.setScenarioId(1501);
                    UrlAppLaunchHelper.getInstance().launchAnyUrl(context, operation, url, null, false);
                } else {
                    KitCommonUtils.showToastResId(context, R.string.mx_license_content, Toast.LENGTH_SHORT);
                }
            } else {
                // The Runnable is posted to the main looper so startActivity runs on the UI thread
                // even when this method is called from a background thread.
                if (MXSharePreferenceEngine.isPopupShowed(context)) return;//防止升级的时候弹出弹框遮盖了对话
                Handler handler = new Handler(context.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        autoEnterConversation(context, conversation);
                    }
                });
            }
        }
    }

    /**
     * 打开指定的会话，先结束当前打开的会话界面
     *
     * @param context
     * @param conversationID
     * @param scenarioId
     */
    public void autoEnterChatOpenSelf(Context context, int conversationID, int scenarioId) {
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return;
        }

        int lastConversationID = AppSessionState.getInstance().getRequestCode();

        if (lastConversationID != 999) {
            // in conversation activity, need to finish it.
            Intent finishIntent = new Intent("com.welbefen.action.conversation.finish");
            context.sendBroadcast(finishIntent, MXKit.getInstance().getAppSignaturePermission());
        }

        if (conversationID == -999) {
            return;
        } else {
            final Conversation conversation = ChatDatabase.getInstance(context).getConversation(conversationID, userAccount.getCurrentIdentity().getId());
            if (conversation == null) {
                return;
            }
            if (MXUIEngine.getInstance().getChatManager().isAppMessage(context, conversation)) {
                launchAppById(context, conversation);
            } else if (!TextUtils.isEmpty(conversation.getCustom_key()) && conversation.getCustom_key().startsWith("mxmail://")) {
                if (FeatureChecker.getInstance(context).isMailEnabled()) {
                    UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
                    if (currentUser == null || currentUser.getCurrentIdentity() == null) {
                        return;
                    }
                    final String url = "launchApp://" + MXMail.getInstance().getMailAppID(context);
                    NativeOperation operation = new NativeOperation();
                    operation.construct(url);
                    operation.getExtParamMap().put("authority", Uri.parse(conversation.getCustom_key()).getAuthority());
                    operation.setScenarioId(scenarioId);
                    UrlAppLaunchHelper.getInstance().launchAnyUrl(context, operation, url, null, false);
                } else {
                    KitCommonUtils.showToastResId(context, R.string.mx_license_content, Toast.LENGTH_SHORT);
                }
            } else {
                if (MXSharePreferenceEngine.isPopupShowed(context)) return;//防止升级的时候弹出弹框遮盖了对话
                Handler handler = new Handler(context.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        autoEnterConversation(context, conversation);
                    }
                });
            }
        }
    }

    /**
     * 打开会话界面
     */
    private void autoEnterConversation(Context context, Conversation conversation) {
        if (conversation != null) {
            Intent intent = new Intent();
            if (conversation.isSecretChat()) {
                intent.setClass(context, ConversationSecretActivity.class);
                intent.putExtra("mxkit_from_secret_chat", true);
            } else {
                intent.setClass(context, ConversationActivity.class);
            }
            KitCommonUtils.refreshConversation(context, conversation, intent);
            boolean isActivityContext = context instanceof Activity;
            // Starting an activity from a non-Activity context, such as an application or service
            // context, needs FLAG_ACTIVITY_NEW_TASK on Android.
            if (!isActivityContext) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("conversation_object", conversation);
            if (!isActivityContext) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("conversation_back", true);
            context.startActivity(intent);
        }
    }

    /**
     * Package-private counterpart to setChatActivity. It leaves hardcodeChatActivity untouched.
     */
    void clearChatActivity() {
        mChatActivity = null;
    }

    public void clearChatPlugins() {
        mChatPlugins.clear();
    }

    /**
     * Held separately from mChatActivity. startNewChat prefers this activity over mChatActivity,
     * while startNewSecretChat and the scroll methods ignore it. Each access through the getter
     * and setter is logged.
     */
    private MXChatActivity hardcodeChatActivity;

    public void setHardcodeChatActivity(MXChatActivity hardcodeChatActivity) {
        MXLog.i("ChatActivity", "[setHardcodeChatActivity]setHardcodeChatActivity:"+hardcodeChatActivity);
        this.hardcodeChatActivity = hardcodeChatActivity;
    }

    public MXChatActivity getHardcodeChatActivity() {
        MXLog.i("ChatActivity", "[getHardcodeChatActivity]hardcodeChatActivity:"+hardcodeChatActivity);
        return hardcodeChatActivity;
    }

    public void clearHardcodeChatActivity() {
        MXLog.i("ChatActivity", "[clearHardcodeChatActivity]clearHardcodeChatActivity");
        this.hardcodeChatActivity = null;
    }
    /**
     * 构造一条plugin类型的消息，不会保存到数据库中
     *
     * @param context
     * @param conversation
     * @param interlocutorUserId
     * @param messageText
     * @return
     */
    public ConversationMessage createNewPluginMessage(Context context, Conversation conversation, int interlocutorUserId, String messageText) {
        int currentUserId = MXAPI.getInstance(context).currentUser().getId();


        ConversationMessage message = new ConversationMessage();
        message.setMessage_type("plugin_message");
        if (conversation.isDraft() && conversation.getId() == -999) {//草稿箱
            // insert draft conversation to the database after replying the first message
            conversation.setId(ChatDatabase.getInstance(context).insertConversation(conversation));
            AppSessionState.getInstance().enterFullScreen();
        }
        message.setConversation_id(conversation.getConversation_id());
        message.setLocal_id("a_" + KitCommonUtils.generateRandomKey(15));
        message.setBody_text(messageText);
        message.setCurrent_user_id(currentUserId);
        message.setSender_id(interlocutorUserId);
        message.setCreated_at(String.valueOf(System.currentTimeMillis()));
        message.setMessage_id(message.hashCode());
        message.setGroupMessageAllRead(false);

        return message;
    }

    /**
     * The mail unread listener is notified first, so it fires even when the call later bails out
     * on a missing user or key. The user id comes from the creator when it is positive, otherwise
     * from the logged-in identity. An existing row with the same unique key and user is updated;
     * otherwise a new one is inserted.
     */
    public void createOrUpdateCustomConversation(Context context, CustomConversationCreater creater) {
        if (onMailUnReadNumListener != null && creater != null) {
            onMailUnReadNumListener.handleUnReadNum(creater.getUnreadCount());
        }
        int currentUserId = creater != null ? creater.getCurrentUserID() : 0;
        if (currentUserId <= 0) {
            UserAccount userAccount = CacheManager.getInstance().getCurrentUser();

            if (userAccount == null || userAccount.getCurrentIdentity() == null) {
                return;
            }
            currentUserId = userAccount.getCurrentIdentity().getId();
        }
        if (currentUserId <= 0) {
            return;
        }
        //判断creater中卡片字段是否完整
        if (creater == null || creater.getUniqueKey() == null || "".equals(creater.getUniqueKey())) {
            KitCommonUtils.showToastResId(context, R.string.mx_conversation_custom_creater_error, Toast.LENGTH_SHORT);
            return;
        }

        Conversation conversation = new Conversation();
        // The conversation id is the String hashCode of the current time in milliseconds, so each
        // call produces a fresh value rather than one derived from the unique key.
        conversation.setConversation_id(String.valueOf(System.currentTimeMillis()).hashCode());
        conversation.setConversation_name(creater.getName());
        conversation.setCreator_id(currentUserId);
        conversation.setCurrent_user_id(currentUserId);
        conversation.setInterlocutor_user_ids(String.valueOf(-999));
        conversation.setLast_msg_system("false");
        conversation.setLast_msg_att_catalog("text_message");
        conversation.setLast_msg_text(creater.getLastMessage());
        conversation.setLast_msg_sender_id(currentUserId);
        conversation.setLast_msg_type("mail");
        conversation.setDisplay_order(creater.getDisplayOrder());
        conversation.setTop_at("");
        conversation.setMulti_user("false");
        conversation.setAvatar_url(creater.getAvatar());
        conversation.setUpdate_at(String.valueOf(creater.getLastMessageTime()));
        conversation.setNotify(String.valueOf(creater.isNotify()));
        conversation.setUnread_messages_count(creater.getUnreadCount());
        conversation.setType("custom_conversation");
        conversation.setCustom_key(creater.getUniqueKey());
        // The custom key together with the user id, not the generated conversation id, decides
        // whether this is an update or an insert.
        if (ChatDatabase.getInstance(context).hasConversationByCustomKey(creater.getUniqueKey(), currentUserId)) {//如果数据已经存在了，需要执行更新操作
            ChatDatabase.getInstance(context).updateConversation(conversation);
        } else {
            ChatDatabase.getInstance(context).insertConversation(conversation);
        }

        ChatController.getInstance().refreshChatList(context);
    }

    /**
     * 创建一条System类型的消息，不会保存到数据库中
     *
     * @param context
     * @param conversation
     * @param text
     * @return
     */
    public ConversationMessage createSystemMessage(Context context, Conversation conversation, String text) {
        int currentUserId = MXAPI.getInstance(context).currentUser().getId();
        ConversationMessage message = new ConversationMessage();
        message.setMessage_type("system_message");
        message.setSystem(String.valueOf(true));
        if (conversation.isDraft() && conversation.getId() == -999) {//草稿箱
            // insert draft conversation to the database after replying the first message
            conversation.setId(ChatDatabase.getInstance(context).insertConversation(conversation));
            AppSessionState.getInstance().enterFullScreen();
        }
        message.setConversation_id(conversation.getConversation_id());
        message.setBody_text(text);
        message.setCurrent_user_id(currentUserId);
        message.setCreated_at(String.valueOf(System.currentTimeMillis()));
        message.setMessage_id(message.hashCode());
        return message;
    }

    /**
     * 根据message_id从数据库中获取消息
     *
     * @param context
     * @param message_id
     * @param conversation_ID
     * @return
     */
    public ConversationMessage getConversationMessageById(Context context, String message_id, int conversation_ID) {
        ConversationMessage message = ChatDatabase.getInstance(context)
                .getMessageByMessageId(message_id, conversation_ID);
        return message;
    }

    /**
     * Converts through the same convertChatFromConversation mapping as getChatList, so update_at
     * comes back as a short formatted date string.
     */
    @Deprecated
    public ChatConversation getChatConversation(Context context, int userId, int conversationId) {
        Conversation conversation = ChatDatabase.getInstance(context).getConversation(conversationId, userId);
        if (conversation != null) {
            return convertChatFromConversation(context, conversation);
        } else {
            return null;
        }
    }

    /**
     * Wraps the catalog-merged list from queryConversationList, so categorized conversations
     * appear as one entry per category. The call also refreshes orgConversationList and
     * conversationCatalogMap as a side effect.
     */
    public List<ChatConversation> getChatList(Context context) {
        MXLog.i("ChatManager", "[getChatList]");
        List<Conversation> conversationList = queryConversationList(context);
        List<ChatConversation> chatConversations = new ArrayList<ChatConversation>();
        for (Conversation conversation : conversationList) {
            chatConversations.add(convertChatFromConversation(context, conversation));
        }
        return chatConversations;
    }

    /**
     * Returns null for an unknown id; otherwise the ChatService conversion does the mapping.
     */
    public MXConversation getMXConversation(Context context, int userId, int conversationId) {
        Conversation conversation = ChatDatabase.getInstance(context).getConversation(conversationId, userId);
        if (conversation == null) {
            return null;
        }

        return ChatService.getInstance().convertMXConversation(context, conversation);

    }

    /**
     * Returns null for an unknown category, or before queryConversationList has run. The returned
     * list is the internal one, so changes a caller makes show up here.
     */
    public List<Conversation> getCatalogConversations(String id) {
        return conversationCatalogMap.get(id);
    }


    /**
     * Ids of zero or below, such as the -999 request code, return null without touching the
     * database.
     */
    public Conversation getConversationByID(Context context, int conversationId, int userId) {
        if (conversationId <= 0) return null;

        return ChatDatabase.getInstance(context)
                .getConversation(conversationId, userId);
    }

    /**
     * Example: after saveConversationLastMessageId("k", 7), "k" gives 7 and any unsaved key gives
     * -1.
     */
    public int getConversationLastMessageId(String key) {
        Integer messageId = conversationLastReadMessageIdMap.get(key);
        if (messageId != null) {
            return messageId;
        }
        return -1;
    }

    /**
     * Loads the current identity's apps from AppCenterService, sorts them by name with
     * StringUtils.compare, and wraps each app whose show_in_flipper is non-zero in a menu entry.
     * The result is null when nobody is logged in.
     */
    public List<ConversationMenuInfo> getConversationMenuInfoList(Context context) {
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount == null) {
            return null;
        }
        int userId = userAccount.getCurrentIdentity().getId();
        // The list is raw, and the comparator and the loop cast its elements to AppInfo.
        List appList = new AppCenterService().loadAppList(context, userId);
        Collections.sort(appList, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo first, AppInfo second) {
                return StringUtils.compare(first.getName(), second.getName());
            }
        });
        List<ConversationMenuInfo> menuInfoList = new ArrayList<ConversationMenuInfo>();
        for (AppInfo appInfo : (List<AppInfo>) appList) {
            if (appInfo.getShow_in_flipper() != 0) {
                ConversationMenuInfo menuInfo = new ConversationMenuInfo();
                menuInfo.setAppInfo(appInfo);
                menuInfoList.add(menuInfo);
            }
        }
        if (userAccount.getCurrentIdentity() == null) {
            return null;
        }
        return menuInfoList;
    }

    public Activity getChatActivity() {
        return mChatActivity;
    }

    public View getHeaderView() {
        return headerView;
    }

    public TextView getHeaderTitleView() {
        return headerTitleView;
    }

    public LinearLayout getHeaderMsgSyncView() {
        return headerMsgSyncView;
    }

    public View getLinearTitle() {
        return linearTitle;
    }

    public ChatMessageValidateListener getChatMessageValidateListener() {
        return chatMessageValidateListener;
    }

    public MXChatPlugin getChatPlugin(String key) {
        return mChatPlugins.get(key);
    }

    public Map<String, MXChatPlugin> getChatPlugins() {
        return mChatPlugins;
    }

    public ChatStatesChangeListener getChatStatesChangeListener() {
        return statesChangeListener;
    }

    /**
     * Like the other settings getters below, this reads ClientSettings cached for the account id
     * and returns -1 when there is no identity or no cached settings.
     */
    public int getCardFormTitleLimit() {
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return -1;
        }
        final int account_id = userAccount.getAccount_id();
        ClientSettings clientSettings = CacheManager.getInstance().getClientSettings(account_id);
        if (clientSettings == null) {
            return -1;
        } else {
            return clientSettings.getCard_form_title_limit();
        }
    }

    /**
     * The request code is used directly as the conversation id, so when no conversation is in
     * front (for example a code of -999) getConversationByID returns null.
     */
    public Conversation getCurrentConversation(Context context) {

        int userID = MXAPI.getInstance(context).currentUser().getId();
        int requestCode = AppSessionState.getInstance().getRequestCode();

        return MXUIEngine.getInstance().getChatManager().getConversationByID(context, requestCode, userID);
    }

    public Conversation getCurrentOpenConversation() {
        return currentOpenConversation;
    }

    public CustomConversationClickListener getCustomConversationClickListener() {
        return onCustomConversationClickListener;
    }

    public LocationMapAdapterLisener getLocationMapAdapterLisener() {
        return locationMapAdapterLisener;
    }

    //地图的定位
    public LocationMessageAdapter getLocationMessageAdapter() {
        return locationMessageAdapter;
    }

    //地图的定位回调接口
    public OnMapListItemClickListener getMapListItemClickListener() {
        return mapListItemClickListener;
    }

    /**
     * -1 means either nobody is logged in or no settings are cached, not an actual word limit.
     */
    public int getMaxMessageWords() {
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return -1;
        }
        final int account_id = userAccount.getAccount_id();
        ClientSettings clientSettings = CacheManager.getInstance().getClientSettings(account_id);
        if (clientSettings == null) {
            return -1;
        } else {
            return clientSettings.getMax_message_words();
        }
    }

    /**
     * Network preferences are keyed by the account id and network id joined as strings, so account
     * 12 on network 3 looks up "123". Without an identity or a matching preference entry, the
     * method returns 3.
     */
    public int getMessageRevokeTime() {
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return 3;
        }
        final int account_id = userAccount.getAccount_id();
        int network_id = userAccount.getCurrentIdentity().getNetwork_id();
        WBNetWorkPreferences wbNetWorkPreferences = CacheManager.getInstance().getNetworkPreferences().get(String.valueOf(account_id) + String.valueOf(network_id));
        if (wbNetWorkPreferences == null) {
            return 3;
        }
        return wbNetWorkPreferences.getRevoke_setting();
    }

    public OnArbitrarilySelectLocationListener getOnArbitrarilySelectLocationListener() {
        return onArbitrarilySelectLocationListener;
    }

    public OnArticleMessageClickLstener getOnArticleMessageClickLstener() {
        return onArticleMessageClickLstener;
    }

    public OnChatFileDownLoadListener getOnChatFileDownLoadListener() {
        return onChatFileDownLoadListener;
    }

    public OnChatFinishListener getOnChatFinishListener() {
        return onChatFinishListener;
    }

    public OnChatListRefreshListener getOnChatListRefreshListener() {
        return onChatListRefreshListener;
    }

    public OnChatPluginFunctionListener getOnChatPluginFunctionListener() {
        return onChatPluginFunctionListener;
    }

    public OnHeaderDisplayListener getOnHeaderDisplayListener() {
        return onHeaderDisplayListener;
    }

    public OnMessageLongClickListener getOnMessageLongClickListener() {
        return onMessageLongClickListener;
    }

    public OnSecretClickListener getOnSecretClickListener() {
        return onSecretClickListener;
    }

    public OnSystemSettingAudioInCallModeListener getOnSystemSettingAudioInCallModeListener() {
        return onSystemSettingAudioInCallModeListener;
    }

    public OnUpdateAvatarListener getOnUpdateAvatarListener() {
        return onUpdateAvatarListener;
    }

    public OnlineStatusChangeListener getOnlineStatusChangeListener() {
        return onlineStatusChangeListener;
    }

    /**
     * 已登录时从数据库读取会话列表，否则返回缓存的会话数据
     */
    public List<Conversation> getOrgConversationList(Context context) {
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();

        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return orgConversationList;
        } else {
            return ChatDatabase.getInstance(context).listConversations(userAccount.getCurrentIdentity().getId());
        }
    }

    /**
     * Returns the first conversation, in database list order, that isPersonalDynamics accepts.
     * Each check can run database and cache lookups.
     */
    public Conversation getPersonalDynamicConversation(Context context) {
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();

        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return null;
        } else {
            List<Conversation> conversationList = ChatDatabase.getInstance(context).listConversations(userAccount.getCurrentIdentity().getId());
            if (conversationList != null) {
                for (Conversation conversation : conversationList) {
                    if (isPersonalDynamics(context, conversation)) {
                        return conversation;
                    }
                }
            }
        }

        return null;
    }

    public OnSearchClickListener getSearchClickListener() {
        return searchClickListener;
    }

    public OnHistoryMessageSyncListener getHistoryMessageSyncListener() {
        return historyMessageSyncListener;
    }

    public String getTabLaunchAppId(String url) {
        if (!TextUtils.isEmpty(url) && url.startsWith("launchApp://")) {
            String[] parts = url.split("launchApp://");
            if (parts != null && parts.length >= 2) {
                return parts[1];
            }
        }
        return null;
    }


    /**
     * 返回管理员是否可以撤回任意消息
     *
     * @return
     */
    public boolean isAdminShouldRevokeAnyMessage() {
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return false;
        }
        final int account_id = userAccount.getAccount_id();
        ClientSettings clientSettings = CacheManager.getInstance().getClientSettings(account_id);
        if (clientSettings == null) {
            return false;
        } else {
            return clientSettings.isAdmin_recall_any_message();
        }
    }

    /**
     * Reads the copy permission from the cached ClientSettings; false when there is no identity or
     * no settings.
     */
    public boolean isAllowCopyMessageEnabled() {
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return false;
        }
        final int account_id = userAccount.getAccount_id();
        ClientSettings clientSettings = CacheManager.getInstance().getClientSettings(account_id);
        if (clientSettings == null) {
            return false;
        } else {
            return clientSettings.isAllow_copy_message();
        }
    }


    /**
     * 获取是否是应用消息的会话;true是应用，false不是
     *
     * @param context
     * @param conversation
     * @return
     */
    public boolean isAppMessage(Context context, Conversation conversation) {
        ConversationService conversationService = new ConversationService();
        ConversationMessage message = conversationService.getConversationMessage(context, conversation.getConversation_id());
        if (message == null) {
            return false;
        }
        String type = message.getMessage_type();
        if ("app_message".equals(type)) {
            return true;
        }

        return false;
    }

    public boolean isContainsCircleTag() {
        return bottomContainsCircleTag;
    }

    /**
     * False whenever the cached ClientSettings are unavailable, so downloads are off by default.
     */
    public boolean isFileDownloadEnabled() {
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return false;
        }
        final int account_id = userAccount.getAccount_id();
        ClientSettings clientSettings = CacheManager.getInstance().getClientSettings(account_id);
        if (clientSettings == null) {
            return false;
        } else {
            return clientSettings.isFile_download();
        }
    }

    /**
     * 是否隐藏头部右侧按钮,默认false
     */
    public boolean isHideHeaderRightButton() {
        return isHideHeaderRightButton;
    }

    //判断这个应用是否应该隐藏主头部
    public boolean isNeedHideMainHeader(Context context, String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }

        String[] hideApps = context.getResources().getStringArray(R.array.mx_tab_hide_native_header_apps);
        if (hideApps == null || hideApps.length == 0) {
            return false;
        }
        for (int i = 0; i < hideApps.length; i++) {
            if (TextUtils.equals(id, hideApps[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same account-plus-network string key as getMessageRevokeTime, and defaults to
     * false.
     */
    public boolean isNotDelSecretMsgByLocal() {
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return false;
        }
        WBNetWorkPreferences wbNetWorkPreferences = CacheManager.getInstance().getNetworkPreferences().get(String.valueOf(userAccount.getAccount_id()) + String.valueOf(userAccount.getCurrentIdentity().getNetwork_id()));
        if (wbNetWorkPreferences == null) {
            return false;
        }
        return wbNetWorkPreferences.isNotDelSecretMsgByLocal();
    }

    /**
     * Every listener must accept. The loop stops at the first one that returns false, and with no
     * listeners registered the answer is true.
     */
    public boolean isNotifyMessageValidToDisplay(Context context, int conversationId) {
        for (OnNotifyMessageArriveListener onNotifyMessageArriveListener : OnNotifyMessageArriveListenerList) {
            if (!onNotifyMessageArriveListener.isNotifyMessageValid(context, conversationId)) {
                return false;
            }
        }

        return true;
    }

    /**
     * 根据桌面端登录状态判断是否进行本地消息提示
     */
    public boolean isNotifyNewMessage(Context context) {
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return false;
        }
        final int account_id = userAccount.getAccount_id();
        return MXAPI.getInstance(context).getDesktopLoginStatus(context, account_id);
    }

    /**
     * Secret chat is enabled only when the network preference entry for the account-plus-network
     * key exists and reports it as on.
     */
    public boolean isSecretChatEnabled() {
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return false;
        }
        final int account_id = userAccount.getAccount_id();
        int network_id = userAccount.getCurrentIdentity().getNetwork_id();
        WBNetWorkPreferences wbNetWorkPreferences = CacheManager.getInstance().getNetworkPreferences().get(String.valueOf(account_id) + String.valueOf(network_id));
        if (wbNetWorkPreferences == null) {
            return false;
        }
        return wbNetWorkPreferences.isSecretChatEnabled();
    }

    /**
     * Delegates the speaker setting lookup for the key to ChatController.
     */
    public boolean isSpeakerClosed(Context context, String key) {
        return ChatController.getInstance().isSpeakerClosed(context, key);
    }

    /**
     * The app id comes from ConversationService for the conversation's ocu_id and current user.
     * last_msg_text must hold a JSON object, whose "custom" string is passed as the launch
     * parameter; for example, {"custom":"x"} passes "x".
     */
    protected void launchAppById(Context context, Conversation mConversation) {
        ConversationService conversationService = new ConversationService();
        int ocuId = mConversation.getOcu_id();
        int userId = mConversation.getCurrent_user_id();
        String id = conversationService.getLaunchAppId(context, ocuId, userId);

        JSONObject msgJsonOject = JSON.parseObject(mConversation.getLast_msg_text());
        String custom = msgJsonOject.getString("custom");

        MXAppInfo appInfo = new MXAppInfo();
        appInfo.setAppID(id);

        MXAPI.getInstance(context).launchAppInfo(appInfo, custom, null);

    }

    /**
     * Synchronous fan-out on the caller's thread, in registration order.
     */
    public void notifyChatItem(int unReadCount) {
        for (ChatItemNotifier chatItemNotifier : chatItemNotifierListeners) {
            chatItemNotifier.refreshChatUnReadCount(unReadCount);
        }
    }

    /**
     * Forwards a count the caller already has, unlike the private variant, which queries MXMail
     * for it.
     */
    public void notifyMailUnreadCountChanged(int unReadCount) {
        if (mMailUnreadCountChangedListener != null) {
            mMailUnreadCountChangedListener.onMailUnreadCountChanged(unReadCount);
        }
    }

    /** 替换orgConversationList
     * @desc change ConversationCatalog To Conversation, Add catalogConversationList to orgConversationList
     * @return
     */
    public List<Conversation> queryConversationList(Context context) {

        // change ConversationCatalog To Conversation, Add catalogConversationList to orgConversationList
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();

        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return null;
        }

        // 1. get all conversation list
        List<Conversation> conversationList = ChatDatabase.getInstance(context)
                .listConversations(userAccount.getCurrentIdentity().getId());
        // The raw rows are copied before any filtering, so orgConversationList still contains
        // personal-dynamic and categorized conversations.
        orgConversationList.clear();
        orgConversationList.addAll(conversationList);
        conversationCatalogMap.clear();
        List<Conversation> conversations = new ArrayList<Conversation>();
        if (conversationList != null && !conversationList.isEmpty()) {
            Map<String, Conversation> catalogConversationMap = new HashMap<String, Conversation>();
            for (Conversation conversationTemp : conversationList) {
                if (!ChatManager.isPersonalDynamics(context, conversationTemp)) {
                    if (conversationTemp.getLast_msg_type() != null && "mail".equals(conversationTemp.getLast_msg_type())) {
                        MXLog.log("mxmail", "[ChatManager] conversation message type is {} and name is {}", conversationTemp.getLast_msg_type(), conversationTemp.getConversation_name());
                    }

                    // 2. classify the catalog id
                    if (conversationTemp.getCategory_id() != null && !"".equals(conversationTemp.getCategory_id())) {
                        ConversationCatalog conversationCatalog = CacheManager.getInstance().getCatalog(conversationTemp.getCategory_id());
                        if (conversationCatalog == null) {
                            conversations.add(conversationTemp);
                            continue;
                        } else {
                            Conversation catalogConversation = catalogConversationMap.get(conversationTemp.getCategory_id());
                            // The most recently updated member stands for its category. With
                            // members updated at 100 and 200, the one at 200 wins. Comparing
                            // update_at as Long values requires numeric strings.
                            if (catalogConversation == null
                                    || Long.valueOf(conversationTemp.getUpdate_at()) > Long.valueOf(catalogConversation.getUpdate_at())) {
                                // The winning member object itself is modified, not a copy: its
                                // type, name, notify flag, avatar and unread count are replaced
                                // with the catalog's values and the catalog-wide unread total from
                                // ChatDatabase. The same object is also held in
                                // orgConversationList and in the category's member list.
                                conversationTemp.setType("catalog_conversation");
                                conversationTemp.setConversation_name(conversationCatalog.getName());
                                conversationTemp.setNotify(String.valueOf(conversationCatalog.isNotify()));
                                //分类avatar
                                conversationTemp.setAvatar_url(conversationCatalog.getAvatar_url());
                                conversationTemp.setUnread_messages_count(ChatDatabase.getInstance(context)
                                        .getUnreadCountByCatalog(userAccount.getCurrentIdentity().getId(), conversationCatalog.getId()));
                                catalogConversationMap.put(conversationTemp.getCategory_id(), conversationTemp);
                            }
                        }

                        // Every member of a cached category, including the representative, is
                        // appended here in database order.
                        List<Conversation> list = conversationCatalogMap.get(conversationTemp.getCategory_id());
                        if (list == null) {
                            list = new ArrayList<Conversation>();
                            conversationCatalogMap.put(conversationTemp.getCategory_id(), list);
                        }

                        list.add(conversationTemp);

                    } else {
                        conversations.add(conversationTemp);
                    }
                }
            }

            // Category representatives are added after all the plain conversations, in HashMap
            // iteration order, which is unspecified. Any ordering the UI needs has to be applied
            // by the caller.
            if (!catalogConversationMap.isEmpty()) {
                for (Map.Entry<String, Conversation> entry : catalogConversationMap.entrySet()) {
                    conversations.add(entry.getValue());
                }
            }
        }
        return conversations;
    }

    /**
     * Resolves the user id the same way as the other custom-conversation methods: the given id
     * when positive, otherwise the logged-in identity. An empty key shows the creator-error toast
     * and deletes nothing. After the delete, the chat list is refreshed and an unread dispatch is
     * sent with false.
     */
    public void removeCustomConversation(Context context, int currentUserId, String uniqueKey) {

        if (currentUserId <= 0) {
            UserAccount userAccount = CacheManager.getInstance().getCurrentUser();

            if (userAccount == null || userAccount.getCurrentIdentity() == null) {
                return;
            }
            currentUserId = userAccount.getCurrentIdentity().getId();
        }
        if (currentUserId <= 0) {
            return;
        }
        if (uniqueKey == null || "".equals(uniqueKey)) {
            KitCommonUtils.showToastResId(context, R.string.mx_conversation_custom_creater_error, Toast.LENGTH_SHORT);
            return;
        }

        ChatDatabase.getInstance(context).deleteConversation(uniqueKey, currentUserId);

        AppSessionState.getInstance().enterFullScreen();

        ChatController.getInstance().refreshChatList(context);
        KitCommonUtils.sendUnreadDispatch(context, false);
    }

    /**
     * Overwrites any earlier id for the key. The value lives only in memory.
     */
    public void saveConversationLastMessageId(String key, int messageId) {
        conversationLastReadMessageIdMap.put(key, messageId);
    }

    /**
     * 将列表滚动到顶部
     */
    public void scrollChatToTop() {
        MXChatActivity activity = mChatActivity;
        if (activity != null) {
            activity.scrollToTop();
        }
    }

    /**
     * Copies the field to a local for the same reason as scrollChatToTop, and does nothing when no
     * chat activity is registered.
     */
    public void scrollToFirstUnread() {
        MXChatActivity activity = mChatActivity;

        if (activity != null) {
            activity.scrollToFirstUnread();
        }
    }

    /**
     * @param context        the context
     * @param userId         the current user id.
     * @param conversationId the conversation id.
     * @param messageType    the message type.
     * @param messageBody    messageBody
     * @param skipAutoEnter  if skip enter default chat room.
     * @param callbackContext
     */
    public void sendChatPluginCustomMessage(final Context context, int userId, int conversationId, String messageType, String messageBody, final boolean skipAutoEnter, final CallbackContext callbackContext) {
        MXChatPluginMessge messge = new MXChatPluginMessge(messageType, messageBody);
        if (conversationId <= 0) {
            MXUIEngine.getInstance().getWebManager().addJsCallBackContext(callbackContext);
            ChatController.getInstance().sendPluginMessage(messge, context, callbackContext.getCallbackId());
        } else {
            final Conversation conversationByID = ChatController.getInstance().getConversationByID(context, conversationId, userId);
            if (conversationByID == null) {
                callbackContext.error("无法找到会话");
                return;
            }
            MessageSender.MessageSendListener listener = new MessageSender.MessageSendListener() {


                @Override
                public void onMessageSendFail(MXError error) {
                    callbackContext.error(error.getMessage());
                }


                @Override
                public void onFileProgressUpdate(ConversationMessage currentMessage, AttachmentItem attachmentItem) {


                }

                @Override
                public void onNewConversationSuccess(Conversation conversation) {
                    AppSessionState.getInstance().enterFullScreen();

                    callbackContext.success(conversation.getConversation_id());

                    if (!skipAutoEnter) {
                        autoEnterChatOpenSelf(context, conversation.getConversation_id(), 1000);
                    }
                }


                @Override
                public void onMessageReplySuccess(Conversation conversation, ConversationMessage remoteMessage) {
                    AppSessionState.getInstance().enterFullScreen();

                    ChatController.getInstance().refreshChatList(context);

                    ConversationActivity.sendRefreshBroadcast(context, true);

                    UserAccount userAccount = CacheManager.getInstance().getCurrentUser();

                    ChatController.getInstance().updateConversationLastMessageByConversationID(context, conversation.getConversation_id(), userAccount.getCurrentIdentity().getId());

                    callbackContext.success(conversation.getConversation_id());
                    if (!skipAutoEnter) {
                        autoEnterChatOpenSelf(context, conversation.getConversation_id(), 1000);
                    }

                }
            };
            ChatController.getInstance().sendPluginMessage(messge, context, conversationByID, userId, listener);
        }
    }

    /**
     * @param context
     * @param userId
     * @param conversationId
     * @param messageType
     * @param messageBody
     */
    public void sendChatPluginMessage(final Context context, int userId, int conversationId, String messageType, String messageBody) {
        MXChatPluginMessge messge = new MXChatPluginMessge(messageType, messageBody);
        if (conversationId <= 0) {
            ChatController.getInstance().sendPluginMessage(messge, context, null);
        } else {
            final Conversation conversationByID = ChatController.getInstance().getConversationByID(context, conversationId, userId);
            MessageSender.MessageSendListener listener = new MessageSender.MessageSendListener() {
                @Override
                public void onMessageReplySuccess(Conversation conversation, ConversationMessage remoteMessage) {
                    AppSessionState.getInstance().enterFullScreen();

                    ChatController.getInstance().refreshChatList(context);

                    ConversationActivity.sendRefreshBroadcast(context, true);

                    UserAccount userAccount = CacheManager.getInstance().getCurrentUser();

                    ChatController.getInstance().updateConversationLastMessageByConversationID(context, conversation.getConversation_id(), userAccount.getCurrentIdentity().getId());

                }

                @Override
                public void onNewConversationSuccess(Conversation conversation) {
                    AppSessionState.getInstance().enterFullScreen();
                }


                @Override
                public void onFileProgressUpdate(ConversationMessage currentMessage, AttachmentItem attachmentItem) {

                }

                @Override
                public void onMessageSendFail(MXError mxError) {

                }
            };
            ChatController.getInstance().sendPluginMessage(messge, context, conversationByID, userId, listener);
        }
    }


    /**
     * Stored for getBackListener; replaces any earlier listener.
     */
    public void setBackListener(HomeScreenBackListener backListener) {
        this.backListener = backListener;
    }

    public void setChatMessageValidateListener(ChatMessageValidateListener chatMessageValidateListener) {
        this.chatMessageValidateListener = chatMessageValidateListener;
    }

    /**
     * A single slot: setting a new listener replaces the previous one, and null unregisters it.
     */
    public void setChatStatesChangeListener(ChatStatesChangeListener listener) {
        this.statesChangeListener = listener;
    }

    public void setContainsCircleTag(boolean containsCircleTag) {
        this.bottomContainsCircleTag = containsCircleTag;
    }

    /**
     * Stored as given; this class never reads it apart from the getter.
     */
    public void setCurrentOpenConversation(Conversation currentOpenConversation) {
        this.currentOpenConversation = currentOpenConversation;
    }

    public void setCustomConversationClickListener(CustomConversationClickListener onCustomConversationClickListener) {
        this.onCustomConversationClickListener = onCustomConversationClickListener;
    }

    public void setHeaderMsgSyncView(LinearLayout headerMsgSyncView) {
        this.headerMsgSyncView = headerMsgSyncView;
    }

    public void setHeaderTitleView(TextView headerTitleView) {
        this.headerTitleView = headerTitleView;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    /**
     * 设置当前的聊天列表Activity；硬编码的聊天Activity见{@link #setHardcodeChatActivity(MXChatActivity)}
     */
    void setChatActivity(MXChatActivity chatActivity) {
        this.mChatActivity = chatActivity;
    }

    public void setHideHeaderRightButton(boolean isHideRightButton) {
        this.isHideHeaderRightButton = isHideRightButton;
    }

    public void setHistoryMessageSyncListener(OnHistoryMessageSyncListener listener) {
        historyMessageSyncListener = listener;
    }

    public void setLinearTitle(View linearTitle) {
        this.linearTitle = linearTitle;
    }

    public void setLocationMapAdapterLisener(LocationMapAdapterLisener locationMapAdapterLisener) {
        this.locationMapAdapterLisener = locationMapAdapterLisener;
    }

    public void setLocationMessageAdapter(LocationMessageAdapter locationMessageAdapter) {
        this.locationMessageAdapter = locationMessageAdapter;
    }

    /**
     * Fills the mail-count field declared at the end of the class, which both notify methods check
     * for null.
     */
    public void setMailUnreadCountChangedListener(OnMailUnreadCountChangedListener listener) {
        this.mMailUnreadCountChangedListener = listener;
    }

    public void setMapListItemClickListener(OnMapListItemClickListener mapListItemClickListener) {
        this.mapListItemClickListener = mapListItemClickListener;
    }

    public void setOnArbitrarilySelectLocationListener(OnArbitrarilySelectLocationListener onArbitrarilySelectLocationListener) {
        this.onArbitrarilySelectLocationListener = onArbitrarilySelectLocationListener;
    }

    public void setOnArticleMessageClickLstener(OnArticleMessageClickLstener onArticleMessageClickLstener) {
        this.onArticleMessageClickLstener = onArticleMessageClickLstener;
    }

    public void setOnChatFileDownLoadListener(OnChatFileDownLoadListener onChatFileDownLoadListener) {
        this.onChatFileDownLoadListener = onChatFileDownLoadListener;
    }

    public void setOnChatFinishListener(OnChatFinishListener onChatFinishListener) {
        this.onChatFinishListener = onChatFinishListener;
    }

    public void setOnChatListRefreshListener(OnChatListRefreshListener onChatListRefreshListener) {
        this.onChatListRefreshListener = onChatListRefreshListener;
    }

    public void setOnChatPluginFunctionListener(OnChatPluginFunctionListener listener) {
        this.onChatPluginFunctionListener = listener;
    }

    public void setOnHeaderDisplayListener(OnHeaderDisplayListener onHeaderDisplayListener) {
        this.onHeaderDisplayListener = onHeaderDisplayListener;
    }

    public void setOnMailUnReadNumListener(OnMailUnReadNumListener onMailUnReadNumListener) {
        this.onMailUnReadNumListener = onMailUnReadNumListener;
    }

    public void setOnMessageLongClickListener(OnMessageLongClickListener onMessageLongClickListener) {
        this.onMessageLongClickListener = onMessageLongClickListener;
    }

    public void setOnSecretClickListener(OnSecretClickListener onSecretClickListener) {
        this.onSecretClickListener = onSecretClickListener;
    }

    public void setOnSystemSettingAudioInCallModeListener(OnSystemSettingAudioInCallModeListener onSystemSettingAudioInCallModeListener) {
        this.onSystemSettingAudioInCallModeListener = onSystemSettingAudioInCallModeListener;
    }

    public void setOnUpdateAvatarListener(OnUpdateAvatarListener onUpdateAvatarListener) {
        this.onUpdateAvatarListener = onUpdateAvatarListener;
    }

    public void setOnlineStatusChangeListener(OnlineStatusChangeListener onlineStatusChangeListener) {
        this.onlineStatusChangeListener = onlineStatusChangeListener;
    }

    public void setSearchClickListener(OnSearchClickListener searchClickListener) {
        this.searchClickListener = searchClickListener;
    }

    /**
     * Every failure goes to callBack.onFail with a message, and nothing is thrown. The share
     * message is built, written to the database and made the conversation's last message before it
     * is sent, so it appears in the list even if sending later fails. Send state 1 is set up
     * front, and the message_id comes from the object's hashCode, as in createNewPluginMessage.
     */
    public void shareToChatAuto(final Context context, int chatID, ShareLink shareLink, final MXJsonCallBack callBack) {
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount == null) {
            MXError error = new MXError();
            error.setMessage("当前用户为空");
            callBack.onFail(error);
            return;
        }
        UserIdentity currentIdentity = userAccount.getCurrentIdentity();
        if (currentIdentity == null) {
            MXError error = new MXError();
            error.setMessage("当前用户为空");
            callBack.onFail(error);
            return;
        }
        int userId = currentIdentity.getId();
        ChatDatabase chatDatabase = ChatDatabase.getInstance(context);
        final Conversation conversation = chatDatabase.getConversation(chatID, userId);

        if (conversation == null) {
            MXError error = new MXError();
            error.setMessage("该会话不存在");
            callBack.onFail(error);
            return;
        }
        ConversationMessage conversationMessage = new ConversationMessage();
        conversationMessage.setShareLink(shareLink);
        // The JSON is generated from the share link just set on the message, so setShareLink has
        // to come first.
        conversationMessage.convertShareGraphJson();

        conversationMessage.setMessage_type("share_link");
        conversationMessage.setConversation_id(conversation.getConversation_id());
        conversationMessage.setCurrent_user_id(conversation.getCurrent_user_id());
        conversationMessage.setSender_id(conversation.getCurrent_user_id());
        conversationMessage.setCreated_at(String.valueOf(System.currentTimeMillis()));
        conversationMessage.setMessageSendState(1);
        conversationMessage.setMessage_id(conversationMessage.hashCode());
        conversationMessage.setLocal_id("a_" + KitCommonUtils.generateRandomKey(15));
        //去掉自增计数
        conversationMessage.setLocalSortId(null);
        conversationMessage.setId(chatDatabase.insertMessage(conversationMessage));

        chatDatabase.updateLastMessage(conversationMessage, conversation.getConversation_id(), userId);

        if (conversation.getState() == 2) {
            conversation.setState(3);
            chatDatabase.updateConversationState(conversation);
        }
        // The message goes into MessageCache only when the request code is not -999 and equals
        // this conversation's id, meaning the target conversation is the one in front. "DESC"
        // message order, compared without regard to case, prepends the message; any other order
        // appends it.
        int lastConversationID = AppSessionState.getInstance().getRequestCode();

        if (lastConversationID != -999) {
            if (conversation.getConversation_id() == lastConversationID) {
                if ("DESC".equalsIgnoreCase(conversation.getMessage_order())) {
                    MessageCache.getInstance().prependOrReplaceMessage(conversationMessage);
                } else {
                    MessageCache.getInstance().addOrReplaceMessage(conversationMessage);
                }
            }
        }

        // Only the success and failure paths report back. onSuccess follows enterFullScreen, and
        // new-conversation and progress events are ignored.
        MessageSender.getInstance().sendShareMessage(context, conversation, conversationMessage, new MessageSender.MessageSendListener() {
            @Override
            public void onMessageReplySuccess(Conversation conversation, ConversationMessage remoteMessage) {
                AppSessionState.getInstance().enterFullScreen();
                callBack.onSuccess();
            }

            @Override
            public void onMessageSendFail(MXError error) {
                callBack.onFail(error);
            }

            @Override
            public void onNewConversationSuccess(Conversation conversation) {

            }

            @Override
            public void onFileProgressUpdate(ConversationMessage currentMessage, AttachmentItem attachmentItem) {

            }
        });

    }

    /**
     * Picks the activity that launches the picker in this order: the hardcoded chat activity, then
     * the registered chat-list activity, then the caller's activity, so the result with request
     * code 1001 is delivered to the chosen activity. The create-chat screen is used only when
     * scene groups are enabled and the "product_cfg_client_conversation_without_scene" flag is on.
     * Otherwise the contact picker opens in mode 101 with departments selectable, including child
     * departments, and with IM permission checks.
     */
    public void startNewChat(Activity activity) {
        MXChatActivity hardcodeActivity = MXUIEngine.getInstance().getChatManager().getHardcodeChatActivity();
        MXChatActivity chatActivity = hardcodeActivity != null ? hardcodeActivity : mChatActivity;
        if (chatActivity != null) {
            activity = chatActivity;
        }

        if (FeatureChecker.getInstance(activity).isSceneGroupEnabled() && FrequentConfigReader.getInstance().getBooleanConfig("product_cfg_client_conversation_without_scene")) {
            MXCreateChatActivity.startForResult(activity, 1001);
        } else {
            ContactsParams contactsParams = new ContactsParams.Builder().setMode(101)
                    .setDeptSelectAble(true)
                    .setJudgeImPermission(true)
                    .setSelectDeptContainChild(true)
                    .build(activity);
            ContactIntentAdapter.getInstance().startContactActivityForResult(activity, contactsParams, 1001);
        }

    }

    /**
     * Unlike startNewChat, this method ignores the hardcoded chat activity. The picker runs in
     * mode 102 with departments and self-selection disabled, and reports back with request code
     * 1002.
     */
    public void startNewSecretChat(Activity activity) {
        MXChatActivity chatActivity = mChatActivity;
        if (chatActivity != null) {
            activity = chatActivity;
        }

        ContactsParams contactsParams = new ContactsParams.Builder().setMode(102)
                .setDeptSelectAble(false)
                .setJudgeImPermission(true)
                .setAllowSelectSelf(false)
                .build(activity);
        ContactIntentAdapter.getInstance().startContactActivityForResult(activity, contactsParams, 1002);
    }

    void setNetworkSwitchListener(MXUIEngine.NetworkSwitchListener networkSwitchListener) {
        this.networkSwitchListener = networkSwitchListener;
    }

    /**
     * The network id is passed through unchanged; with no listener set, nothing happens.
     */
    public void switchNetwork(int networkId) {
        if (networkSwitchListener != null) {
            networkSwitchListener.switchNetwork(networkId);
        }
    }

    public HomeScreenBackListener getBackListener() {
        return backListener;
    }

    /**
     * Needs a logged-in account. The send may happen synchronously or inside a ServiceCallback,
     * and in every path mConversation is assigned just before sendChatVideoMessage reads it.
     * Failures fall through to ServiceCallback's default handling, and no message is sent.
     */
    public void updateCallMessage(final Context context, final int senderId, int chatId, String callId, final String text) {

        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();

        if (userAccount == null) {
            return;
        }
        UserIdentity userIdentity = userAccount.getCurrentIdentity();
        int networkId = userAccount.getCurrentIdentity().getNetwork_id();

        final int userId = userIdentity.getId();
        // With chatId 0, the conversation is fetched by callId from the server and saved with
        // saveConversation before sending. This happens only when the database has no conversation
        // with id 0 for the user; otherwise nothing is sent.
        if (chatId == 0) {
            if (!ChatDatabase.getInstance(context).hasConversation(chatId, userId)) {
                ConversationService conversationService = new ConversationService();
                conversationService.getSingleConversation(callId, new ServiceCallback(context) {
                    @Override
                    public void success(Object object) {
                        super.success(object);
                        if (object == null) return;
                        Conversation conversation = ((Conversation) object);
                        ChatDatabase.getInstance(context).saveConversation(conversation, true);
                        mConversation = conversation;
                        sendChatVideoMessage(context, senderId, userId, text);
                    }

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                    }
                });
            }
        } else {
            mConversation = getConversationByID(context, chatId, userId);
            if (mConversation == null) {
                MXLog.log("mxdebug", "---> [ChatManager][updateCallMessage](getConversationInfo) userIdsOnly false");
                ConversationService service = new ConversationService();
                // When the conversation is not stored locally, it is fetched through fetchOcuList
                // and used without being saved to the database. A null result shows the
                // fetch-failure toast and sends nothing.
                service.fetchOcuList(chatId, networkId, new ServiceCallback(context) {
                    @Override
                    public void success(Object object) {
                        if (object == null) {
                            KitCommonUtils.showToast(mContext, mContext.getString(R.string.mx_toast_conversation_get_fail), Toast.LENGTH_SHORT);
                            return;
                        }
                        Conversation conversation = (Conversation) object;
                        mConversation = conversation;
                        sendChatVideoMessage(context, senderId, userId, text);
                    }

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                    }
                });
            } else {
                sendChatVideoMessage(context, senderId, userId, text);
            }
        }
    }


    /**
     * Uses the same user-id resolution and empty-key toast as removeCustomConversation. The notify
     * flag is updated by unique key, and the chat list is refreshed, but no unread dispatch is
     * sent.
     */
    public void updateCustomConversationNotify(Context context, int currentUserId, String uniqueKey, boolean isNotify) {
        if (currentUserId <= 0) {
            UserAccount userAccount = CacheManager.getInstance().getCurrentUser();

            if (userAccount == null || userAccount.getCurrentIdentity() == null) {
                return;
            }
            currentUserId = userAccount.getCurrentIdentity().getId();
        }
        if (currentUserId <= 0) {
            return;
        }
        //判断uniqueKey是否有效
        if (uniqueKey == null || "".equals(uniqueKey)) {
            KitCommonUtils.showToastResId(context, R.string.mx_conversation_custom_creater_error, Toast.LENGTH_SHORT);
            return;
        }

        ChatDatabase.getInstance(context).updateConversationNotify(uniqueKey, isNotify, currentUserId);

        AppSessionState.getInstance().enterFullScreen();

        ChatController.getInstance().refreshChatList(context);
    }


    /**
     * Sets the stored unread count for the custom conversation with that key. Because the count
     * changes, an unread dispatch is sent after the chat list refresh, unlike
     * updateCustomConversationNotify.
     */
    public void updateCustomConversationUnreadCount(Context context, int currentUserId, String uniqueKey, int unReadCount) {
        if (currentUserId <= 0) {
            UserAccount userAccount = CacheManager.getInstance().getCurrentUser();

            if (userAccount == null || userAccount.getCurrentIdentity() == null) {
                return;
            }
            currentUserId = userAccount.getCurrentIdentity().getId();
        }
        if (currentUserId <= 0) {
            return;
        }
        //判断uniqueKey是否有效
        if (uniqueKey == null || "".equals(uniqueKey)) {
            KitCommonUtils.showToastResId(context, R.string.mx_conversation_custom_creater_error, Toast.LENGTH_SHORT);
            return;
        }

        ChatDatabase.getInstance(context).updateUnreadCount(uniqueKey, unReadCount, currentUserId);

        AppSessionState.getInstance().enterFullScreen();

        ChatController.getInstance().refreshChatList(context);

        KitCommonUtils.sendUnreadDispatch(context, false);
    }


    //批量删除

    public void removeCustomConversation(Context context, int currentUserId, String[] uniqueKey) {
        if (currentUserId <= 0) {
            UserAccount userAccount = CacheManager.getInstance().getCurrentUser();

            if (userAccount == null || userAccount.getCurrentIdentity() == null) {
                return;
            }
            currentUserId = userAccount.getCurrentIdentity().getId();
        }
        if (currentUserId <= 0) {
            return;
        }
        //遇到无效的uniqueKey时停止删除
        for (String str : uniqueKey) {
            if (str == null || "".equals(str)) {
                return;
            }
            ChatDatabase.getInstance(context).deleteConversation(str, currentUserId);
        }

        AppSessionState.getInstance().enterFullScreen();

        ChatController.getInstance().refreshChatList(context);

        KitCommonUtils.sendUnreadDispatch(context, false);
    }


    ///// mxmail
    private OnMailUnreadCountChangedListener mMailUnreadCountChangedListener;
}
