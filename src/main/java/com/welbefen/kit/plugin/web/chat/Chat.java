/*
 * Bridges JavaScript calls from a Cordova web view to native chat and video-meeting features.
 * execute dispatches on the action name, reads arguments from the JSON array and passes them to
 * chat APIs, dialogs or activities, which answer through the given CallbackContext. Conversation
 * selection is asynchronous: the callback is stored under its id in callbackContextMap and looked
 * up again in onActivityResult when the picker returns. The video-meeting path is a chain of
 * callbacks: SDK login, then camera and microphone permission, then the call, and after a wrong
 * password a six-digit entry dialog that retries the call. startChat builds an optional text,
 * card, plugin or image message and sends it to a conversation id, to user ids or login names, or
 * to a selecter screen.
 */
package com.welbefen.kit.plugin.web.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valvirex.sdk.otf.ConnectNemoCallback;
import com.valvirex.sdk.otf.LoginResponseData;
import com.valvirex.sdk.otf.MakeCallResponse;
import com.valvirex.sdk.otf.NemoSDK;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.util.UrlDecoder;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.internal.im.MXSelectChatActivity;
import com.welbefen.kit.internal.im.bean.EscalateChatParams;
import com.welbefen.kit.meetkit.XYVideoHelper;
import com.welbefen.kit.plugin.api.chat.ChatApi;
import com.welbefen.kit.plugin.web.common.MXCommon;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.chat.MXChatPluginMessge;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.GridPwdView.GridPasswordView;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.ChatMessageHelper;
import unnamed.MessageParser;

/**
 * Cordova plugin whose actions are matched by exact string in execute; an action it does not
 * recognise makes execute return false.
 */
public class Chat extends CordovaPlugin {
    /**
     * Request code shared by the selection launch and onActivityResult; results carrying any other
     * code are ignored by this plugin.
     */
    public static final int SELECT_CHAT_REQUEST_CODE = 100;

    /**
     * Callbacks of pending selectConversations calls, keyed by their Cordova callback id. The
     * picker receives the same id and returns it as call_back_id.
     */
    private Map<String, CallbackContext> callbackContextMap = new HashMap<>();
    /**
     * Replaced on each checkPermission call, so only the latest request is referenced.
     */
    private PermissionRequest permissionRequest;

    /**
     * @param args            参数是JSON格式
     * @param callbackContext js 回调
     * @return JS 端是否能接收
     * @throws JSONException JSON解析失败
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // A null or empty action is rejected before any branch, so the equals calls below never
        // run on null.
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        // The message id is the first argument string, and the result is OK or ERROR depending on
        // whether deleteMsgByID reported success.
        if (action.equals("deleteMsg")) {
            PluginResult pluginResult;
            if (ChatApi.getInstance().deleteMsgByID(cordova.getActivity(), args.getString(0))) {
                pluginResult = new PluginResult(PluginResult.Status.OK);
            } else {
                pluginResult = new PluginResult(PluginResult.Status.ERROR);
            }
            // With keep-callback set, Cordova does not release the callback after this result, so
            // later results for the same callback id can still be delivered.
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);
            return true;
        } else if (action.equals("chat")) {
            startChat(args, callbackContext);
            return true;
        } else if (action.equals("createGraph")) {
            // The first argument must be an object. Its string fields fall back to empty strings
            // through optString when absent.
            JSONObject jsonObject = args.getJSONObject(0);
            String title = jsonObject.optString("title");
            String image_url = jsonObject.optString("image_url");
            String url = jsonObject.optString("url");
            String app_url = jsonObject.optString("app_url");
            String description = jsonObject.optString("description");

            JSONArray jsuserids = jsonObject.optJSONArray("uids");
            // Copies the uids array into a String array of the same length; optString turns
            // non-string entries into their text form.
            String[] uids = new String[jsuserids.length()];
            for (int i = 0; i < jsuserids.length(); i++) {
                uids[i] = jsuserids.optString(i);
            }
            // Reporting a result to JavaScript is left to createGraph, which receives the
            // callback.
            ChatApi.getInstance().createGraph(
                    cordova.getActivity(),
                    title,
                    image_url,
                    url,
                    app_url,
                    description,
                    uids,
                    callbackContext
            );
            return true;
        } else if (action.equals("openConversation")) {
            JSONObject jsonObject = args.getJSONObject(0);
            if (jsonObject != null) {
                // optInt yields 0 for a missing or non-numeric id, so only positive ids reach
                // openConversation; otherwise the branch still returns true without sending any
                // result.
                int conversation_id = jsonObject.optInt("conversation_id");

                if (conversation_id > 0) {
                    MXAPI api = MXAPI.getInstance(cordova.getActivity().getBaseContext());
                    api.openConversation(conversation_id, callbackContext);
                }
            }

            return true;
        } else if (action.equals("getConversationByID")) {
            // The id is read with optInt, so a missing or non-numeric first argument is passed on
            // as 0.
            int id = args.optInt(0);
            ChatApi.getInstance().getConversationByID(cordova.getActivity(), id, callbackContext);
            return true;
        } else if (action.equals("getMessagesByIds")) {
            JSONArray ids = args.getJSONArray(0);
            ChatApi.getInstance().getMessagesByIds(cordova.getActivity(), ids, callbackContext);
            return true;
        } else if (action.equals("sendPluginMessage")) {
            JSONObject arg = args.getJSONObject(0);
            // The message description is the first argument and the target conversation id the
            // second. key and data come from inside the description, with data null when absent.
            int conversationId = args.optInt(1);
            String key = arg.optString("key");
            JSONObject data = arg.optJSONObject("data");
            ChatApi.getInstance().sendPluginMessage(cordova.getActivity(), conversationId, key, data, callbackContext);
            return true;
        } else if (action.equals("handleInteractiveMessage")) {
            JSONObject option = args.getJSONObject(0);
            // Only the nested message object is forwarded, serialized back to JSON text.
            JSONObject options = option.getJSONObject("message");

            ChatApi.getInstance().handleInteractiveMessage(cordova.getActivity(), options.toString(), callbackContext);
            return true;
        } else if (action.equals("selectConversations")) {
            JSONObject option = args.getJSONObject(0);
            // Both flags default to false. Absent selected lists are sent as empty JSON array
            // text, while absent types stay null.
            boolean multi = option.optBoolean("multi", false);
            JSONArray types = option.optJSONArray("types");
            JSONArray selectedUserIds = option.optJSONArray("selectedUserIds");
            JSONArray selectedConversationIds = option.optJSONArray("selectedConversationIds");
            boolean canRemoveSelected = option.optBoolean("canRemoveSelected", false);
            String callbackID = callbackContext.getCallbackId();
            MXSelectChatActivity.startForResult(this, cordova.getActivity(), cordova, multi, callbackID,
                    types == null ? null :
                            types.toString(),
                    selectedUserIds == null ? "[]" : selectedUserIds.toString(),
                    selectedConversationIds == null ? "[]" : selectedConversationIds.toString(),
                    canRemoveSelected, SELECT_CHAT_REQUEST_CODE);
            // The callback is registered under the same id passed to the picker, so
            // onActivityResult can find it when the selection comes back.
            callbackContextMap.put(callbackID, callbackContext);

            return true;
        } else if (TextUtils.equals(action, "transformSceneChat")) {
            // The escalation is only requested after the user confirms a warning dialog. The
            // cancel button and backing out both report code 400 with an empty msg.
            JSONObject arg = args.getJSONObject(0);
            //升级为场景会话的参数
            final int conversationId = arg.optInt("conversation_id");
            // These options are held in final locals because the click listener below reads them
            // later, after execute has already returned.
            final int templateId = arg.optInt("conv_scene_template_id");
            final boolean quickBar = arg.optBoolean("is_dis_quickbar");
            final boolean topCard = arg.optBoolean("is_top_card");
            final boolean secrecy = arg.optBoolean("is_secrecy");
            final boolean enableFolder = arg.optBoolean("is_enable_folder");

            // An exception while building or showing the dialog is only printed, and the callback
            // then gets no result.
            try {
                MXDialog.Builder builder = new MXDialog.Builder(cordova.getActivity());
                builder.setTitle(null);
                builder.setMessage(cordova.getActivity()
                        .getString(R.string.mx_conversation_escalate_warn_dialog_message));
                builder.setPositiveButton(
                        cordova.getActivity().getString(R.string.mx_conversation_escalate_warn_dialog_ok_message),
                        new DialogInterface.OnClickListener() {

                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                // Parameters are assembled only on confirmation, from the values
                                // captured when the action arrived.
                                EscalateChatParams escalateChatParams = new EscalateChatParams(conversationId);
                                escalateChatParams.setConv_scene_template_id(templateId);
                                escalateChatParams.setIs_secrecy(secrecy);
                                escalateChatParams.setIs_dis_quickbar(quickBar);
                                escalateChatParams.setIs_top_card(topCard);
                                escalateChatParams.setIs_enable_folder(enableFolder);

                                final ConversationService conversationService = new ConversationService();
                                // escalateChat reports back through the failure and success
                                // overrides below.
                                conversationService.escalateChat(escalateChatParams, new ServiceCallback(cordova.getActivity()) {
                                    @Override
                                    public void failure(MXError error) {
                                        // Failures pass the service error code and message to
                                        // JavaScript as an object with code and msg.
                                        try {
                                            JSONObject errorObject = new JSONObject();
                                            errorObject.put("code", error.getErrorCode());
                                            errorObject.put("msg", error.getMessage());
                                            callbackContext.error(errorObject);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void success(Object o) {
                                        // The base class success runs first, before the payload is
                                        // checked.
                                        super.success(o);
                                        // A null payload is treated as a failure and reported with
                                        // code 400 and an empty msg, the same shape the refusal
                                        // paths use.
                                        if (o == null) {
                                            try {
                                                JSONObject errorObject = new JSONObject();
                                                errorObject.put("code", 400);
                                                errorObject.put("msg", "");
                                                callbackContext.error(errorObject);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            return;
                                        }

                                        //广播
                                        com.alibaba.fastjson.JSONObject data = (com.alibaba.fastjson.JSONObject) o;
                                        // The payload is cast to a fastjson object and parsed into
                                        // the updated Conversation. That Conversation is used for
                                        // the database write and both broadcasts.
                                        Conversation conversation = new MessageParser().parseConversation(mContext, data);
                                        // 更新数据库
                                        ChatDatabase.getInstance(cordova.getActivity()).updateSceneConfig(conversation);
                                        AppSessionState.getInstance().enterFullScreen();

                                        //更新消息列表页面
                                        Intent intent = new Intent("com.welbefen.action.conversation.update");
                                        intent.putExtra("updatedConversation", conversation);
                                        // Both broadcasts carry the conversation under
                                        // updatedConversation and name the app signature
                                        // permission as receiver permission, so only receivers
                                        // holding it get them.
                                        context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());

                                        // 发升级广播通知
                                        Intent transformIntent = new Intent("mx_transform_scene_chat");
                                        transformIntent.putExtra("updatedConversation", conversation);
                                        context.sendBroadcast(transformIntent, MXKit.getInstance().getAppSignaturePermission());

                                        try {
                                            JSONObject successObject = new JSONObject();
                                            successObject.put("code", 200);
                                            // Success is reported as code 200 only after both
                                            // broadcasts are sent.
                                            callbackContext.success(successObject);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                                // The dialog closes right after the request is started, without
                                // waiting for the service result.
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButton(
                        cordova.getActivity().getString(R.string.mx_cancel),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialogInterface,
                                    int which) {
                                try {
                                    JSONObject errorObject = new JSONObject();
                                    errorObject.put("code", 400);
                                    errorObject.put("msg", "");
                                    callbackContext.error(errorObject);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                dialogInterface.dismiss();
                            }
                        });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        try {
                            JSONObject errorObject = new JSONObject();
                            errorObject.put("code", 400);
                            errorObject.put("msg", "");
                            callbackContext.error(errorObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                AlertDialog alertDialog = builder.create();
                // Being cancelable lets the back key close the dialog, which reaches the cancel
                // listener above and reports code 400.
                alertDialog.setCancelable(true);
                alertDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else if ("joinXYVideoMeeting".equals(action)) {
            // The meeting info is kept unparsed until login and permission succeed. This branch
            // sends no result to the callback.
            JSONObject nemoInfo = args.getJSONObject(0);
            if (nemoInfo != null) {
                init(cordova.getActivity(), nemoInfo);
            }
            return true;
        } else if ("callXYVideoMeeting".equals(action)) {
            // The user id must be an int; getInt throws JSONException otherwise, which execute
            // declares and passes on.
            int userId = args.getInt(0);
            XYVideoHelper.getInstance().call(cordova.getActivity(), userId);
            return true;
        }
        return false;
    }

    /**
     * 初始化 com.valvirex.sdk.NemoSDK
     */
    private void init(final Activity activity, final JSONObject jsonObject) {
        // Logs in to the video SDK as the cached current user, with the identity name as display
        // name and ext1 as external id. The meeting flow continues only from onSuccess.
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        // Without a cached user or identity the flow stops here with only a log line, and nothing
        // reaches JavaScript.
        if (account != null && account.getCurrentIdentity() != null) {
            String displayName = account.getCurrentIdentity().getName();
            String externalUserId = String.valueOf(account.getCurrentIdentity().getExt1());
            MXLog.log("mxvideo", "[Chat] [init]" + " displayName:{}, externalUserId:{}", displayName, externalUserId);

            NemoSDK.getInstance().loginExternalAccount(displayName,
                    externalUserId,
                    new ConnectNemoCallback() {
                        @Override
                        public void onFailed(String errorCode) {
                            // Login failures are only logged; no dialog or JavaScript result
                            // follows.
                            MXLog.log("mxvideo", "[Chat] [init-loginExternalAccount-onFailed](XYSDK)" + " errorCode:{}", errorCode);
                        }

                        @Override
                        public void onNetworkTopologyDetectionFinished(LoginResponseData resp) {
                            MXLog.log("mxvideo", "[Chat] [init-loginExternalAccount-onNetworkTopologyDetectionFinished](XYSDK)" + " resp:{}", resp.getCallNumber());
                        }

                        @Override
                        public void onSuccess(LoginResponseData responseData, boolean isABCloudAccount) {
                            // Permission is requested only after a successful login, and the
                            // meeting info is passed through unchanged.
                            checkPermission(activity, jsonObject);
                        }
                    });
        } else {
            MXLog.log("mxvideo", "[Chat] [init]" + " currentUser is NULL");
        }
    }

    /**
     * Requests camera and microphone together. On grant the meeting info is parsed and the call
     * started; on denial or rationale a dialog lists the permissions concerned.
     */
    private void checkPermission(final Activity activity, final JSONObject jsonObject) {
        // Each call replaces the request held in the field.
        permissionRequest = new PermissionRequest(activity);
        permissionRequest.requestPermissions(new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"}, new PermissionListener() {
            @Override
            public void onGranted() {
                // Defaults for any field not parsed: null strings, source and call type 1, and
                // microphone and camera not disabled.
                String meettingId = null, password = null, meetingRoomName = null, creatorName = null;
                int sourceType = 1, callType = 1;
                boolean disableMicrophone = false;
                boolean disableCamera = false;
                JSONException exception = null;
                // 按顺序解析，解析失败时保留已解析的值，其余使用默认值
                try {
                    // Example: if creatorName is missing, meettingId, password and both flags keep
                    // their parsed values. getString then throws at creatorName, so
                    // meetingRoomName stays null and sourceType and callType stay 1.
                    meettingId = jsonObject.getString("meettingId");
                    password = jsonObject.getString("password");
                    disableMicrophone = jsonObject.getBoolean("disableMicrophone");
                    disableCamera = jsonObject.getBoolean("disableCamera");
                    creatorName = jsonObject.getString("creatorName");
                    meetingRoomName = jsonObject.getString("meetingRoomName");
                    sourceType = jsonObject.getInt("sourceType");
                    callType = jsonObject.getInt("callType");
                } catch (JSONException e) {
                    exception = e;
                }
                // The exception is only printed. The call still proceeds, even when meettingId
                // itself was missing and is null.
                if (exception != null) {
                    exception.printStackTrace();
                }
                final String connectNumber = meettingId, creatorUserName = creatorName, showName = meetingRoomName;
                final boolean closeMic = disableMicrophone, closeCamera = disableCamera;
                final int source = sourceType, type = callType;
                // password is passed as parsed, possibly null; the wrong-password path can later
                // retry with a typed one.
                jointMeeting(activity, connectNumber, password, creatorUserName, showName, closeMic, closeCamera, source, type);
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                // Denied and rationale cases show the same dialog, built from the listed
                // permissions, and do not start the call.
                PermissionRequest.showDialog(activity, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
            }

            @Override
            public void onShouldShowRationale(List<String> shouldShowPermissions) {
                PermissionRequest.showDialog(activity, PermissionRequest.deniedPermissionToMsg(shouldShowPermissions));
            }
        });
    }


    /**
     * Parses the request in stages: argument shape, then optional message, then target. Each
     * validation failure sends an error string to the callback and returns.
     */
    private void startChat(JSONArray args, final CallbackContext callbackContext) {
        try {
            Context context = cordova.getActivity();
            JSONObject arg = null;
            // The first argument may be an object or a plain array of user ids. getJSONObject
            // throws for an array, which selects the array path.
            try {
                arg = args.getJSONObject(0);
            } catch (Exception e) {
                try {
                    //参数为用户ID数组时直接发起聊天
                    JSONArray userIdsArray = args.getJSONArray(0);
                    // A non-empty id array opens a chat with those users and reports success at
                    // once. An empty array, or any other shape, falls through with arg still null.
                    if (userIdsArray != null && userIdsArray.length() > 0) {

                        String[] userIds = new String[userIdsArray.length()];

                        for (int i = 0; i < userIdsArray.length(); i++) {
                            userIds[i] = userIdsArray.getString(i);
                        }
                        ChatApi.getInstance().chat(cordova.getActivity(), userIds);
                        callbackContext.success();
                        return;
                    }

                } catch (Exception e2) {
                }
            }


            // Reached with null when the first argument is neither an object nor a non-empty
            // array.
            if (arg == null) {
                callbackContext.error("object is illegal!");
                return;
            }
            String clientId = null, callbackUrl = null;
            // has() keeps absent keys as null rather than the empty string optString would give.
            // These two values are used only by card messages.
            clientId = arg.has("client_id") ? arg.optString("client_id") : null;
            callbackUrl = arg.has("callback_url") ? arg.optString("callback_url") : null;

            // Stays null when no message object is given, and null is then passed on as-is to the
            // open calls below.
            ConversationMessage message = null;

            JSONObject messageJsonObj = arg.optJSONObject("message");
            if (messageJsonObj != null) {
                String messageTypeStr = messageJsonObj.optString("message_type");

                if (TextUtils.isEmpty(messageTypeStr)) {
                    callbackContext.error("message_type is illegal!");
                    return;
                }

                // 0: 文本, 1: 插件, 2: 卡片, 3: 图片
                int messageType;
                // Example: card_message maps to 2 and takes the card branch, while an unknown type
                // maps to -1 and hits the default error.
                switch (messageTypeStr) {
                    case "text_message":
                        messageType = 0;
                        break;
                    case "card_message":
                        messageType = 2;
                        break;
                    case "plugin_message":
                        messageType = 1;
                        break;
                    case "image":
                        messageType = 3;
                        break;
                    default:
                        messageType = -1;
                }
                switch (messageType) {
                    case 2:
                        // The card body must be an object. It is passed as JSON text, while client
                        // id and callback URL travel in the CardMessageBody.
                        JSONObject bodyJsonObj = messageJsonObj.optJSONObject("body");
                        if (bodyJsonObj == null) {
                            callbackContext.error("body is illegal!");
                            return;
                        }
                        CardMessageBody cardMessageBody = new CardMessageBody();
                        cardMessageBody.setClientId(clientId);
                        cardMessageBody.setCallback_url(callbackUrl);

                        message = ChatMessageHelper.createCardMessageWithBody(context, null, bodyJsonObj.toString(), cardMessageBody);
                        break;
                    case 0:
                        // The text body must be a non-empty string; a missing body makes optString
                        // return empty, which is rejected.
                        String body = messageJsonObj.optString("body");
                        if (TextUtils.isEmpty(body)) {
                            callbackContext.error("body is illegal!");
                            return;
                        }
                        message = ChatMessageHelper.createTextMessage(cordova.getActivity(), null, body);
                        break;
                    case 1:
                        String pluginKey = messageJsonObj.optString("key");
                        JSONObject jsonBody = messageJsonObj.optJSONObject("body");
                        // Plugin messages need both a non-empty key and an object body, which
                        // MXChatPluginMessge combines and serializes.
                        if (TextUtils.isEmpty(pluginKey) || jsonBody == null) {
                            callbackContext.error("body is illegal!");
                            return;
                        }
                        MXChatPluginMessge pluginMessge = new MXChatPluginMessge(jsonBody.toString(), pluginKey);
                        message = ChatMessageHelper.createPluginMessage(context, null, pluginMessge.toString());
                        break;

                    case 3:
                        String path = null;
                        JSONObject jsonBodyObj = messageJsonObj.optJSONObject("body");
                        if (jsonBodyObj == null) {
                            callbackContext.error("body is illegal!");
                            return;
                        }
                        String localIdObj = jsonBodyObj.optString("localId"); // localId 和 image的顺序优先localId
                        if (!TextUtils.isEmpty(localIdObj)) {
                            //根据 localId 获取文件
                            String localFilePath = trimPublicLocalResUrl(localIdObj);
                            // getLocalUrlByLocalId returns null for a path inside the app data
                            // folder or a decoding failure, which leads to the image is illegal
                            // error below.
                            path = getLocalUrlByLocalId(localFilePath);

                        } else if (!TextUtils.isEmpty(jsonBodyObj.getString("base64"))) {
                            //将base64转换成File
                            File saveFile = FileUtil.decodeBase64ToFile(jsonBodyObj.getString("base64"));
                            // The base64 content is written to a file, and its absolute path is
                            // then used like a local path.
                            path = saveFile.getAbsolutePath();
                        }
                        // Covers both a null from the local id lookup and the case where neither
                        // localId nor base64 gave a path.
                        if (TextUtils.isEmpty(path)) {
                            callbackContext.error("image is illegal!");
                            return;
                        }
                        message = ChatMessageHelper.createImageMessage(context, null, path, FileUtil.getFileName(path));
                        String filePath = "file://" + path;
                        message.setThumbnail_url(filePath);
                        message.setOpen_preview_url(filePath);
                        message.setDownload_url(filePath);
                        message.setLocalThumbnail(filePath);
                        message.setLocalOriginal(filePath);
                        break;
                    default:
                        callbackContext.error("message_type is illegal!");
                        return;
                }
            }

            // An explicit conversationId takes priority, and userIds and loginNames are then
            // ignored.
            if (arg.has("conversationId")) {
                int conversationId = arg.optInt("conversationId");
                // Only negative ids are rejected; 0 passes this check and is handed to
                // openConversationAndSendMessage.
                if (conversationId < 0) {
                    callbackContext.error("ConversationId is illegal!");
                    return;
                }
                MXAPI api = MXAPI.getInstance(context);

                api.openConversationAndSendMessage(conversationId, message, callbackContext);

            } else {
                // Empty or missing entries are skipped in both lists, so an array of blanks counts
                // as no target.
                List<String> userIds = new ArrayList<String>();
                JSONArray userIdsArray = arg.optJSONArray("userIds");
                if (userIdsArray != null) {
                    for (int i = 0; i < userIdsArray.length(); i++) {
                        String userId = userIdsArray.optString(i);
                        if (!TextUtils.isEmpty(userId)) {
                            userIds.add(userId);

                        }
                    }
                }

                JSONArray loginNamesArray = arg.optJSONArray("loginNames");
                List<String> loginNames = new ArrayList<String>();
                if (loginNamesArray != null) {
                    for (int i = 0; i < loginNamesArray.length(); i++) {
                        String loginName = loginNamesArray.getString(i);
                        if (!TextUtils.isEmpty(loginName)) {
                            loginNames.add(loginName);
                        }
                    }
                }
                // Any user id or login name sends to that group. With neither, the user picks the
                // conversation on a selecter screen.
                if (!userIds.isEmpty() || !loginNames.isEmpty()) {
                    ChatApi.getInstance().openConversationAndSendMessageWithLoginnames(context, loginNames, userIds, message, callbackContext);
                } else {
                    // The callback is registered with the web manager, and its id is passed as
                    // callbackIndex so the selecter screen can report back later.
                    MXUIEngine.getInstance().getWebManager().addJsCallBackContext(callbackContext);
                    Intent intent = new Intent(context, ConversationSelecterActivity.class);
                    // The message, possibly null, travels as an extra together with a true
                    // mx_open_conversation_with_message flag.
                    intent.putExtra("mx_open_conversation_message", message);
                    intent.putExtra("mx_open_conversation_with_message", true);
                    intent.putExtra("callbackIndex", callbackContext.getCallbackId());
                    context.startActivity(intent);
                }
            }

        } catch (Exception e) {
            // Any unexpected exception is only logged, and the callback then receives nothing.
            MXLog.log("web_console", "[startChat] e:{}", e);
        }

    }

    private String getLocalUrlByLocalId(String localId) {
        // The prefix has no regex metacharacters, so split matches it literally. Only the text
        // after its first occurrence, up to any second one, is kept.
        String arr[] = localId.split("mxlocalresources://");
        String filePath = "";
        if (arr.length > 1)
            filePath = arr[1];
        try {
            // The folder check runs on the decoded text, so an encoded path is compared in its
            // decoded form.
            String path = UrlDecoder.decode(filePath);
            // the id may name no file of the app's private data
            if (MXCommon.isInsideFolder(path, cordova.getActivity().getApplicationInfo().dataDir)) {
                return null;
            }
            return path;
        } catch (UnsupportedEncodingException e) {
            // A decoding failure is logged as a warning and treated like a refused path.
            MXLog.e("mx_app_warning", e);
            return null;
        }
    }

    //统一转换为小写的 mxlocalresources 前缀
    private String trimPublicLocalResUrl(String localId) {
        // Only the exact mxLocalResources spelling at the start triggers normalization, and
        // replace then rewrites every occurrence in the string. Other casings are left as they are
        // and find no prefix in the later split.
        if (localId.startsWith("mxLocalResources")) {
            localId = localId.replace("mxLocalResources", "mxlocalresources");
        }
        return localId;
    }

    /**
     * Starts the call in the video SDK. Success opens the call screen with all meeting settings; a
     * wrong-password failure opens a dialog that retries this method.
     */
    private void jointMeeting(final Activity activity, final String connectNumber, final String password, final String creatorUserName,
                              final String meetingRoomName, final boolean closeMic, final boolean closeCamera, final int sourceType,
                              final int callType) {
        NemoSDK.getInstance().makeCall(connectNumber, password,
                new MakeCallResponse() {

                    @Override
                    public void onCallSuccess() {
                        MXLog.log("mxvideo", "[Chat] [jointMeeting-onCallSuccess](XYSDK)");
                        XYVideoHelper.getInstance().startXYCallActivity(activity, connectNumber, password, creatorUserName, meetingRoomName,
                                closeMic, closeCamera, sourceType, callType);
                    }

                    @Override
                    public void onCallFail(String s, String s1) {
                        MXLog.log("mxvideo", "[Chat] [jointMeeting-onCallFail](XYSDK)" + " error:{}, msg:{}", s, s1);
                        // Only failures whose message contains the SDK's wrong-password text lead
                        // to a retry; all others are just logged.
                        if (s1.contains("密码错误")) {
                            // Posted to the UI thread, where Android requires dialogs to be
                            // created and shown.
                            cordova.getActivity().runOnUiThread(() -> {
                                inputPassword(activity, connectNumber, creatorUserName, meetingRoomName,
                                        closeMic, closeCamera, sourceType, callType);
                            });
                        }
                    }
                });
        // Called right after makeCall without waiting for its outcome; the returned value is not
        // used.
        NemoSDK.getInstance().getRecordingUri(connectNumber);
    }

    /**
     * Shows a six-digit password grid and retries jointMeeting with the typed password, passing
     * every other meeting setting through unchanged.
     */
    private void inputPassword(final Activity activity, final String connectNumber, final String creatorUserName,
                               final String meetingRoomName, final boolean closeMic, final boolean closeCamera,
                               final int sourceType, final int callType) {

        // The dialog is shown inside editDialog before the grid and cancel views are looked up,
        // since those views come from the layout set there.
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(activity).create();
        // Sets the width to 0.75 of the screen and centers the dialog; a 1080 px wide screen gives
        // 810 px.
        Window window = editDialog(dialog, R.layout.pay_password_layout, 0.75, Gravity.CENTER);

        final GridPasswordView passwordView = window.findViewById(R.id.pwd);
        ImageView cancel = window.findViewById(R.id.cancel);

        // Focus is forced 200 ms later on the main looper, after the dialog window is set up, so
        // the keyboard can open on the grid.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            passwordView.forceInputViewGetFocus();
        }, 200);
        // Closing with the cancel icon abandons the retry, and nothing is reported.
        cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });

        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

            @Override
            public void onTextChanged(String password) {
                // The retry fires as soon as six characters are entered. Another wrong password
                // leads through onCallFail to a new dialog.
                if (password.length() == 6) {
                    jointMeeting(activity, connectNumber, password, creatorUserName, meetingRoomName, closeMic, closeCamera,
                            sourceType, callType);
                    dialog.dismiss();
                }
            }

            @Override
            public void onInputFinish(String password) {
            }
        });
    }


    /**
     * Shows the dialog, then replaces its content with layoutRes and sizes it to a share of the
     * screen width.
     */
    public Window editDialog(androidx.appcompat.app.AlertDialog dialog, int layoutRes, double width, int gravity) {
        Window window = dialog.getWindow();
        // show() comes before setContentView because AlertDialog installs its own layout when
        // first shown, which would otherwise replace this content.
        dialog.show();
        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
        if (window != null) {

            window.setContentView(layoutRes);
            window.setGravity(gravity);
            window.setBackgroundDrawableResource(android.R.color.transparent);// 去掉默认背景
            // Clearing FLAG_ALT_FOCUSABLE_IM lets the custom input bring up the soft keyboard.
            // AlertDialog sets that flag when its own content has no editable views.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            // The keyboard opens with the dialog, and the window pans rather than resizing.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) (window.getWindowManager().getDefaultDisplay().getWidth() * width); // 宽度按屏幕宽度的比例设置
            window.setAttributes(params);
        }
        return window;
    }

    /**
     * Completes selectConversations: only an OK result with data for this request code answers
     * JavaScript, and a cancelled selection sends nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_CHAT_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Conversation selectedConversation = null;
                    // The picker reports whether it ran in multi mode and returns the callback id
                    // it was started with.
                    boolean multi = data.getBooleanExtra("multi", false);
                    String callbackId = data.getStringExtra("call_back_id");
                    CallbackContext callbackContext = null;

                    if (multi) {
                        callbackContext = callbackContextMap.get(callbackId);
                        if (callbackContext != null) {
                            // In multi mode the selection is read from the static
                            // selectedConversations of MXSelectChatActivity, not from the intent.
                            ChatController.getInstance().jsCallBackConversationInfo(cordova.getActivity(), MXSelectChatActivity.selectedConversations, callbackContext);
                        }
                    } else {
                        // Single mode passes the chosen conversation as a serializable extra. It
                        // is wrapped in a one-item list so both modes give the callback the same
                        // format.
                        selectedConversation = (Conversation) data
                                .getSerializableExtra("select_conversation");

                        if (selectedConversation != null) {
                            callbackContext = callbackContextMap.get(callbackId);
                            if (callbackContext != null) {
                                List<Conversation> selectConversations = new ArrayList<>();
                                selectConversations.add(selectedConversation);

                                ChatController.getInstance().jsCallBackConversationInfo(cordova.getActivity(), selectConversations, callbackContext);
                            }
                        }
                    }

                }
            }
        }
    }
}
