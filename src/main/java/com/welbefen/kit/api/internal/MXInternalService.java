package com.welbefen.kit.api.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.MXHttpRequestInfo;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.MXUser;
import com.welbefen.kit.api.callback.AppInfoCallback;
import com.welbefen.kit.api.callback.AppLaunchCallback;
import com.welbefen.kit.api.callback.MXApiCallback;
import com.welbefen.kit.api.callback.MXJsonCallBack;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.api.callback.UserCallback;
import com.welbefen.kit.internal.common.DownloadedFileActivity;
import com.welbefen.kit.internal.common.MXCollectionActivity;
import com.welbefen.kit.internal.common.NetListActivity;
import com.welbefen.kit.internal.common.bean.ScreenShotBean;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationGraph;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.contact.ContactDetailMeActivity;
import com.welbefen.kit.internal.contact.ContactDetailMeQRActivity;
import com.welbefen.kit.internal.contact.WorkCircleMyFileActivity;
import com.welbefen.kit.internal.contact.WorkCircleMyMessageActivity;
import com.welbefen.kit.internal.circle.CircleTopicsListActivity;
import com.welbefen.kit.internal.core.FeatureChecker;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.core.service.UserService;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.MailApiService;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.utils.logutils.MXLog;

import org.apache.cordova.CallbackContext;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import unnamed.CacheEngine;
import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.MessageSender;
import unnamed.PersonCacheManager;
import unnamed.RequestExecutor;
import unnamed.ResponseCallback;

/**
 * What MXAPI hands on: raw requests to the server, the current user and networks, unread counts,
 * starting chats and opening the kit's screens, for callers outside the kit's own screens.
 */
public class MXInternalService {

    private static MXInternalService instance;

    private Context context;

    private MXInternalService(Context context) {
        this.context = context;
    }

    /** Screens open from the context the latest caller hands in. */
    public static synchronized MXInternalService getInstance(Context context) {
        if (instance == null) {
            instance = new MXInternalService(context);
        }
        instance.setContext(context);
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    // ---- raw requests

    /**
     * Sends method (GET, POST, PUT, DELETE) to url (host-relative or absolute) with the form
     * parameters and headers, uploading the files at the paths in fileUrls, and hands the reply
     * body (as JSON text) to the callback.
     */
    public void invokeRequest(String method, String url, List<? extends NameValuePair> params, String cookie, String networkId,
            TreeMap<String, String> headers, List<String> fileUrls, List<String> excludeResultJsonArray, boolean encrypt,
            MXRequestCallBack callback) {
        RequestConfig config = new RequestConfig();
        config.setMethod(toMethod(method));
        config.setFormatFace(url);
        config.setFormParams(params);
        TreeMap<String, String> allHeaders = headers != null ? new TreeMap<>(headers) : new TreeMap<String, String>();
        if (!TextUtils.isEmpty(cookie)) {
            allHeaders.put("Cookie", cookie);
        }
        config.setParams(allHeaders);
        if (!TextUtils.isEmpty(networkId) && TextUtils.isDigitsOnly(networkId)) {
            config.setRetryCount(Integer.parseInt(networkId));
        }
        config.setUploadFiles(toUploadFiles(fileUrls));
        execute(config, callback);
    }

    public void invokeRequest(MXHttpRequestInfo info, MXRequestCallBack callback) {
        RequestConfig config = new RequestConfig();
        config.setMethod(toMethod(info.getMethod()));
        config.setFormatFace(info.getRequestUrl());
        config.setFormParams(info.getParams());
        config.setParams(info.getHeaders());
        config.setSilent(info.isSilent());
        config.setUploadFiles(toUploadFiles(info.getFileUrls()));
        if (!TextUtils.isEmpty(info.getContentType())) {
            config.setUrl(info.getContentType());
        }
        if (info.getParamsStr() != null) {
            config.setFileName(info.getParamsStr());
        }
        config.setCancelled(info.isAjax());
        if (info.isAjax()) {
            config.setCacheKey(info.getParamsStr());
        }
        execute(config, callback);
    }

    private static MXMethod toMethod(String method) {
        try {
            return method == null ? MXMethod.GET : MXMethod.valueOf(method.toUpperCase());
        } catch (IllegalArgumentException e) {
            return MXMethod.GET;
        }
    }

    private static List<UploadFile> toUploadFiles(List<String> paths) {
        if (paths == null || paths.isEmpty()) {
            return null;
        }
        List<UploadFile> files = new ArrayList<>();
        for (String path : paths) {
            UploadFile file = new UploadFile();
            file.setFile(new File(path));
            file.setFileName(new File(path).getName());
            files.add(file);
        }
        return files;
    }

    private void execute(RequestConfig config, final MXRequestCallBack callback) {
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void success(Object object) {
                if (callback != null) {
                    callback.onSuccess(object instanceof String ? (String) object : JSON.toJSONString(object));
                }
            }

            @Override
            public void failure(MXError error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        };
        responseCallback.mContext = callback != null && callback.getContext() != null ? callback.getContext() : context;
        new RequestExecutor(responseCallback).execute(config);
    }

    // ---- the current user and networks

    public MXCurrentUser getCurrentUser() {
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        if (account == null || account.getCurrentIdentity() == null) {
            return null;
        }
        return new MXCurrentUser(account);
    }

    /** The account's identity id in the network, or -1. */
    public int getNetworkUserID(int networkId) {
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        if (account == null) {
            return -1;
        }
        String id = account.getNetworkIdentifyMap().get(String.valueOf(networkId));
        return id == null ? -1 : Integer.parseInt(id);
    }

    public boolean checkCircleUnreadMark(int networkId) {
        int userId = getNetworkUserID(networkId);
        return userId > 0 && MXPreferenceEngine.getInstance(context).checkCircleTotalUnreadMark(String.valueOf(userId));
    }

    /** Makes the identity of the network current and tells the kit's screens; false without one. */
    public boolean switchNetwork(Context context, int networkId) {
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        if (account == null) {
            return false;
        }
        UserIdentity identity = account.getIdentityMap().get(String.valueOf(networkId));
        if (identity == null) {
            return false;
        }
        account.setCurrentIdentity(identity);
        CacheManager.getInstance().saveUser(account);
        MXUIEngine.getInstance().switchNetwork(context, networkId);
        return true;
    }

    // ---- unread counts

    private String identityIds(int networkId, boolean ofNetwork) {
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        StringBuilder ids = new StringBuilder();
        if (account != null) {
            for (Map.Entry<String, String> entry : account.getNetworkIdentifyMap().entrySet()) {
                boolean same = entry.getKey().equals(String.valueOf(networkId));
                if (same == ofNetwork) {
                    if (ids.length() > 0) {
                        ids.append(',');
                    }
                    ids.append(entry.getValue());
                }
            }
        }
        return ids.toString();
    }

    /** Unread messages of the network's identity (current true) or of all other identities. */
    public int getConversationTotalUnreadMessageCount(boolean current, int networkId) {
        String ids = identityIds(networkId, current);
        return ids.isEmpty() ? 0 : Math.max(0, ChatDatabase.getInstance(context).getUnreadCount(ids));
    }

    public int getAllNetworkConversationTotalUnreadMessageCount() {
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        if (account == null || account.getNetworkIdentifyMap().isEmpty()) {
            return 0;
        }
        String ids = TextUtils.join(",", account.getNetworkIdentifyMap().values());
        return Math.max(0, ChatDatabase.getInstance(context).getUnreadCount(ids));
    }

    public int getSecretConversationTotalUnreadMessageCount(int networkId) {
        int userId = getNetworkUserID(networkId);
        return userId < 0 ? 0 : ChatDatabase.getInstance(context).sumUnreadSecretCount(userId);
    }

    /** Deletes the conversation's messages from the local database. */
    public void removeConversationMessage(int conversationId) {
        int userId = getCurrentUserId();
        ChatDatabase db = ChatDatabase.getInstance(context);
        db.deleteMessages(db.listMessages(conversationId, userId, 0, Integer.MAX_VALUE), userId);
    }

    private static int getCurrentUserId() {
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        return account == null || account.getCurrentIdentity() == null ? -1 : account.getCurrentIdentity().getId();
    }

    // ---- chats

    /** Starts (or opens) a chat with the people named by login name and by user id; one person gives a 1:1 chat. */
    public void chat(String[] loginNames, String[] userIds, final ConversationMessage message, final MXApiCallback callback) {
        if (callback != null) {
            callback.onLoading();
        }
        final List<String> ids = new ArrayList<>();
        if (userIds != null) {
            ids.addAll(Arrays.asList(userIds));
        }
        if (loginNames == null || loginNames.length == 0) {
            openChat(ids.size() == 1, TextUtils.join(",", ids), message, callback);
            return;
        }
        new UserService().getUserIdsByLoginNames(new ServiceCallback(context) {
            @Override
            @SuppressWarnings("unchecked")
            public void success(Object object) {
                List<WBPersonPO> persons = (List<WBPersonPO>) object;
                for (WBPersonPO p : persons) {
                    if (!ids.contains(String.valueOf(p.getId()))) {
                        ids.add(String.valueOf(p.getId()));
                    }
                }
                if (ids.isEmpty()) {
                    failure(new MXError("no such user"));
                    return;
                }
                openChat(ids.size() == 1, TextUtils.join(",", ids), message, callback);
            }

            @Override
            public void failure(MXError error) {
                if (callback != null) {
                    callback.onFail(error);
                }
            }
        }, loginNames);
    }

    public void chat(String[] loginNames) {
        chat(loginNames, null, null, null);
    }

    private void openChat(boolean single, String userIds, final ConversationMessage message,
            final MXApiCallback callback) {
        ServiceCallback opened = new ServiceCallback(context) {
            @Override
            public void success(Object object) {
                Conversation conversation = (Conversation) object;
                if (conversation == null) {
                    failure(new MXError("no conversation"));
                    return;
                }
                openConversation(conversation.getConversation_id(), message, null);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void failure(MXError error) {
                if (callback != null) {
                    callback.onFail(error);
                }
            }
        };
        if (single) {
            new ConversationService().fetchSingleConversation(userIds, opened);
        } else {
            new ConversationService().createConversation(userIds, null, opened);
        }
    }

    /** Opens the conversation and, with a message, sends it there. */
    public void openConversation(int conversationId, ConversationMessage message, final CallbackContext callbackContext) {
        MXUIEngine.getInstance().getChatManager().autoEnterChat(context, conversationId);
        if (message == null) {
            if (callbackContext != null) {
                callbackContext.success();
            }
            return;
        }
        Conversation conversation = ChatDatabase.getInstance(context).getConversation(conversationId, getCurrentUserId());
        MessageSender.getInstance().sendMessage(context, conversation, message, new MessageSender.SendMessageCallback() {
            @Override
            public void onNewConversationSuccess(Conversation c) {
                if (callbackContext != null) {
                    callbackContext.success();
                }
            }

            @Override
            public void onMessageReplySuccess(Conversation c, ConversationMessage m) {
                if (callbackContext != null) {
                    callbackContext.success();
                }
            }

            @Override
            public void onMessageSendFail(MXError error) {
                if (callbackContext != null) {
                    callbackContext.error(error == null ? "" : String.valueOf(error.getMessage()));
                }
            }
        });
    }

    /** Opens the chat of the service account. */
    public void startOcuChat(String ocuId) {
        if (TextUtils.isEmpty(ocuId) || !TextUtils.isDigitsOnly(ocuId)) {
            return;
        }
        new ConversationService().queryConversationByOcu(Integer.parseInt(ocuId), new ServiceCallback(context) {
            @Override
            public void success(Object object) {
                if (object instanceof Conversation) {
                    openConversation(((Conversation) object).getConversation_id(), null, null);
                }
            }
        });
    }

    public void createGraph(Activity activity, ConversationGraph graph, String[] emails, MXJsonCallBack callback) {
        if (callback != null) {
            callback.onLoading();
        }
        new ConversationService().createConversationGraph(activity, graph, emails, new ServiceCallback(activity) {
            @Override
            public void success(Object object) {
                if (callback != null) {
                    callback.onResult(JSON.toJSONString(object));
                    callback.onSuccess();
                }
            }

            @Override
            public void failure(MXError error) {
                if (callback != null) {
                    callback.onFail(error);
                }
            }
        });
    }

    // ---- people

    public void personInfo(String loginName, final UserCallback callback) {
        CachePerson person = PersonCacheManager.getInstance().getPersonByLoginName(context, loginName);
        if (callback == null) {
            return;
        }
        if (person == null) {
            callback.onFail(new MXError("no such user"));
            return;
        }
        MXUser user = new MXUser();
        user.setId(person.getPersonID());
        user.setName(person.getName());
        user.setAvatarUrl(person.getAvatar_url());
        user.setDept_id(person.getDept_id());
        user.setDept_code(person.getDept_code());
        user.setDept_name(person.getDept_name());
        callback.onResult(user);
        callback.onSuccess();
    }

    public void personInfo(String loginName, MXJsonCallBack callback) {
        CachePerson person = PersonCacheManager.getInstance().getPersonByLoginName(context, loginName);
        if (callback == null) {
            return;
        }
        if (person == null) {
            callback.onFail(new MXError("no such user"));
            return;
        }
        JSONObject json = new JSONObject();
        json.put("id", person.getPersonID());
        json.put("name", person.getName());
        json.put("login_name", person.getLogin_name());
        json.put("avatar_url", person.getAvatar_url());
        json.put("dept_name", person.getDept_name());
        callback.onResult(json.toJSONString());
        callback.onSuccess();
    }

    public void viewPersonInfo(int personId) {
        KitCommonUtils.openContactDetailOrPublic(context, personId, false, true);
    }

    /** Opens the person named by id (isHuman true) or by login name. */
    public void viewPersonInfo(String content, boolean isHuman) {
        if (isHuman && TextUtils.isDigitsOnly(content)) {
            viewPersonInfo(Integer.parseInt(content));
            return;
        }
        CachePerson person = PersonCacheManager.getInstance().getPersonByLoginName(context, content);
        if (person != null) {
            viewPersonInfo(person.getPersonID());
            return;
        }
        new UserService().getUserIdsByLoginNames(new ServiceCallback(context) {
            @Override
            public void success(Object persons) {
                if (!((List<?>) persons).isEmpty()) {
                    viewPersonInfo(((WBPersonPO) ((List<?>) persons).get(0)).getId());
                }
            }
        }, new String[]{content});
    }

    // ---- screens

    private void start(Class<?> activity) {
        Intent intent = new Intent(context, activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void viewCurrentUser() {
        start(ContactDetailMeActivity.class);
    }

    public void viewCurrentUserQRCode() {
        start(ContactDetailMeQRActivity.class);
    }

    public void viewDownloadedFile() {
        start(DownloadedFileActivity.class);
    }

    public void viewFavorite() {
        start(MXCollectionActivity.class);
    }

    public void viewMessages() {
        start(WorkCircleMyMessageActivity.class);
    }

    public void viewNetlist() {
        start(NetListActivity.class);
    }

    public void viewTopics() {
        start(CircleTopicsListActivity.class);
    }

    public void viewUploadedFile() {
        start(WorkCircleMyFileActivity.class);
    }

    /** Asks the circle screen to refresh now. */
    public void forceRefreshCircle() {
        context.sendBroadcast(new Intent("com.welbefen.forcerefresh"), MXKit.getInstance().getAppSignaturePermission());
    }

    /** Asks the circle screen to refresh (with its pull animation) when it shows. */
    public void setCircleAutoRefresh() {
        context.sendBroadcast(new Intent("com.welbefen.refreshhome"), MXKit.getInstance().getAppSignaturePermission());
    }

    // ---- apps

    public void launchAppInfo(MXAppInfo appInfo, String appCenterId, boolean webSSO, AppLaunchCallback callback) {
        if (appInfo == null) {
            return;
        }
        NativeOperation operation = new NativeOperation();
        operation.construct("launchApp://" + appInfo.getAppID());
        UrlAppLaunchHelper.getInstance().launch(context, operation, callback);
    }

    public void getAppCenterInfos(AppInfoCallback callback) {
        List<MXAppInfo> result = new ArrayList<>();
        int userId = getCurrentUserId();
        if (userId >= 0) {
            for (AppInfo app : new AppCenterService().loadAppList(context, userId)) {
                MXAppInfo info = new MXAppInfo();
                info.setId(app.getId());
                info.setAppID(app.getApp_id());
                info.setName(app.getName());
                info.setAvatarUrl(app.getAvatar_url());
                result.add(info);
            }
        }
        if (callback != null) {
            callback.onResult(result);
        }
    }

    // ---- settings and verification

    /** Sends the do-not-disturb mode (0 off, 1 all day, 2 at night) to the server. */
    public void disturbSet(int mode, MXRequestCallBack callback) {
        RequestConfig config = new RequestConfig();
        config.setMethod(MXMethod.POST);
        config.applyInterface(MXInterface.CURRENT_PREFERENCE);
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("disturb_mode", String.valueOf(mode)));
        config.setFormParams(params);
        execute(config, callback);
    }

    public void requestGraphicVerifyCode(final MXRequestCallBack callback) {
        new UserService().fetchGraphicCode(toServiceCallback(callback));
    }

    public void requestSMSVerifyCode(String mobile, final MXApiCallback callback) {
        if (callback != null) {
            callback.onLoading();
        }
        new UserService().requestSmsCode(mobile, new ServiceCallback(context) {
            @Override
            public void success(Object object) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void failure(MXError error) {
                if (callback != null) {
                    callback.onFail(error);
                }
            }
        });
    }

    /** Asks the server to text a code to the mobile number (area code, graphic-code token). */
    public void requestSMSVerifyCode(String mobile, String area, String token, MXRequestCallBack callback) {
        RequestConfig config = new RequestConfig();
        config.setMethod(MXMethod.GET);
        config.applyInterface(MXInterface.SMS_REQUEST.insertParam(mobile));
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("area", area));
        params.add(new BasicNameValuePair("token", token));
        config.setFormParams(params);
        execute(config, callback);
    }

    private ServiceCallback toServiceCallback(final MXRequestCallBack callback) {
        return new ServiceCallback(context) {
            @Override
            public void success(Object object) {
                if (callback != null) {
                    callback.onSuccess(object instanceof String ? (String) object : JSON.toJSONString(object));
                }
            }

            @Override
            public void failure(MXError error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        };
    }

    /** The strongbox code is only fetched with the strongbox licence. */
    public void getSafetyDepositRandomCode(Context context, int networkId) {
        if (!FeatureChecker.getInstance(context).isFeatureEnabled("strongbox")) {
            MXLog.log("mxdebug", "[MXInternalService] strongbox is not licensed");
        }
    }

    /** Keeps a record of the screenshot taken on a screen. */
    public void uploadedScreenShotMessage(Context context, String screenName, ScreenShotBean bean, ServiceCallback callback) {
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        String display = account == null ? "" : account.getLogin_name();
        CacheEngine.getInstance(context).saveScreenShot(bean.getUuid(), screenName, bean.getCurrentTimeString(), display,
                bean.getCurrentUserID());
        if (callback != null) {
            callback.success(bean);
        }
    }

    /** Deletes the files the user downloaded. */
    public void deleteMyDownloadFiles(Context context) {
        String folder = MXKit.getInstance().getKitConfiguration().getDownloadFilePath();
        deleteTree(new File(folder));
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    // ---- mail

    public void checkNewMail(Context context, MXRequestCallBack callback) {
        MXMail.getInstance().checkNewMail(context, callback);
    }

    public void registerMailExchange(Context context, String uid, String password, String server) {
        MailApiService.getInstance().exchangeRegister(context, uid, uid, password, new ServiceCallback(context));
    }
}
