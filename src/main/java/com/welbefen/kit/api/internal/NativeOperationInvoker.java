package com.welbefen.kit.api.internal;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.internal.circle.MessageDetailActivity;
import com.welbefen.kit.internal.common.bean.circle.MessageItemPO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.RequestService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.ConversationFileAndImageActivity;
import com.welbefen.kit.internal.im.groupnote.MXGroupNoteDetailActivity;
import com.welbefen.kit.internal.qr.CaptureActivity;
import com.welbefen.kit.plugin.android.chat.ChatPluginAnnounce;
import com.welbefen.kit.plugin.android.chat.ChatPluginAtMe;
import com.welbefen.kit.plugin.android.chat.ChatPluginCollection;
import com.welbefen.kit.plugin.android.chat.ChatPluginFile;
import com.welbefen.kit.plugin.android.chat.ChatPluginImage;
import com.welbefen.kit.plugin.android.chat.ChatPluginOpenCamera;
import com.welbefen.kit.plugin.android.chat.ChatPluginSendImage;
import com.welbefen.kit.plugin.android.dev.debug.wifi.WifiDebugActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.ResourceUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.NameValuePair;

import unnamed.CacheManager;
import unnamed.ChatDatabase;

/**
 * Stateless dispatcher kept as a single shared instance; the only static state is that instance.
 */
public class NativeOperationInvoker {

    /**
     * Every operation must start with this prefix, or it is rejected before any branch is tried.
     * The other constants are matched by whole-string equality, so getOperation() must equal one
     * of them exactly.
     */
    public static final String NATIVE_ACTION = "native://";

    /**
     * Kept private, so only this class can dispatch it. The announce, at-me and collection pairs
     * below each map the "chatPlugin" form and the short form to the same handler.
     */
    private static final String NATIVE_GROUP_SOLITAIRE = "native://groupSolitaire";

    public static final String NATIVE_SHOW_THREAD = "native://showThread";

    public static final String NATIVE_SHOW_SCAN = "native://showScan";

    public static final String NATIVE_SHOW_USER_DETAIL = "native://showUser";

    public static final String NATIVE_CALENDAR = "native://calendar";

    private static final String NATIVE_SHOW_GROUP = "native://showGroup";

    private static final String NATIVE_PENDING_REQUEST = "native://pendingRequest";

    private static final String NATIVE_EXECUTE_REQUEST = "native://request";

    private static final String NATIVE_SEND_FILE = "native://sendFile";

    private static final String NATIVE_CHAT_FILE = "native://chatFile";

    private static final String NATIVE_CHAT_PLUGIN_FILE = "native://chatPluginFile";

    private static final String NATIVE_CHAT_PLUGIN_IMAGE = "native://chatPluginImage";

    private static final String NATIVE_CHAT_PLUGIN_ANNOUNCE = "native://chatPluginAnnounce";

    private static final String NATIVE_CHAT_PLUGIN_AT_ME = "native://chatPluginAtMe";

    private static final String NATIVE_CHAT_PLUGIN_CAMERA = "native://chatPluginCamera";

    private static final String NATIVE_CHAT_PLUGIN_SEND_IMAGE = "native://chatPluginSendImage";

    private static final String NATIVE_CHAT_PLUGIN_COLLECTION = "native://chatPluginCollection";

    private static final String NATIVE_ANNOUNCE = "native://chatAnnounce";

    private static final String NATIVE_AT_ME = "native://atMe";

    private static final String NATIVE_COLLECTION = "native://collection";

    /**
     * Opens the Wi-Fi debug screen, not an app; the "ip" and "port" URL parameters are passed
     * through.
     */
    private static final String NATIVE_SHOW_WIFI_DEBUG = "native://mxDevApp";

    private static NativeOperationInvoker uniqueInstance;

    private NativeOperationInvoker() {}

    /**
     * Creates the instance lazily while holding the class lock, so concurrent first calls still
     * end up sharing one object. Every later call returns the same instance.
     */
    public static NativeOperationInvoker getInstance() {
        synchronized (NativeOperationInvoker.class) {
            if (uniqueInstance == null) {
                synchronized (NativeOperationInvoker.class) {
                    uniqueInstance = new NativeOperationInvoker();
                }
            }
        }
        return uniqueInstance;
    }

    /**
     * Returns false when the context or operation is null, the operation is empty or lacks the
     * native prefix, a required param is missing, or no branch matches. Otherwise it returns true
     * as soon as the action is started, because dialogs, activities and network calls finish after
     * this returns. Being synchronized on the shared instance, dispatches from different threads
     * run one at a time.
     */
    public synchronized boolean handleNativeInvoke(final Activity context, NativeOperation operation,
            final NativeOperationInvokerListener listener) {

        if (operation == null || context == null) {
            return false;
        }

        // An empty operation string is treated like a missing one, so startsWith below never sees
        // null.
        if (operation.getOperation() == null || "".equals(operation.getOperation())) {
            return false;
        }

        if (!operation.getOperation().startsWith(NATIVE_ACTION)) {
            return false;
        }

        // The thread branch needs the thread id as the first positional param. A non-numeric value
        // makes Integer.parseInt throw NumberFormatException out of this method rather than return
        // false.
        if (NATIVE_SHOW_THREAD.equals(operation.getOperation())) {
            if (operation.getParam() == null || operation.getParam().isEmpty()) {
                return false;
            }

            // The detail screen takes a MessagePO, so a blank one is built that carries only the
            // thread id in its item.
            MessagePO messagePO = new MessagePO();
            MessageItemPO item = new MessageItemPO();
            item.setThread_id(Integer.parseInt(operation.getParam().getString(0)));
            messagePO.setMessageItemPO(item);
            Intent intent = new Intent(context, MessageDetailActivity.class);

            // Both extension values are copied as strings and may be null when the key is absent;
            // the detail screen receives them unchanged.
            if (operation.getExtParamMap() != null) {
                Map<String, String> map = operation.getExtParamMap();
                String isConversationTopicMessage = map.get("isConversationTopicMessage");
                String conversation_id = map.get("conversation_id");
                intent.putExtra("isConversationTopicMessage", isConversationTopicMessage);
                intent.putExtra("conversation_id", conversation_id);
            }

            intent.putExtra("message", messagePO);

            Map<String, String> urlParamMap = operation.getUrlParamMap();
            if (urlParamMap != null) {
                // Boolean.valueOf gives true only for "true" in any letter case. A missing key or
                // a value such as "1" yields false.
                boolean b = Boolean.valueOf(urlParamMap.get("notification")).booleanValue();
                intent.putExtra("notification", b);
            }

            // Request code 1 sends the detail screen's result to the calling activity's
            // onActivityResult.
            context.startActivityForResult(intent, 1);
            return true;
        } else if (NATIVE_SHOW_GROUP.equals(operation.getOperation())) {
            if (operation.getParam() == null || operation.getParam().isEmpty()) {
                return false;
            }
            // The group id is the first positional param and is looked up among the current
            // identity's groups. If the group is not there, only a toast is shown, and the branch
            // still returns true.
            int groupId = Integer.parseInt(operation.getParam().getString(0));
            if (CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getCurrentGroup(groupId) != null) {
                MXUIEngine.getInstance().switchToCircle(context, groupId);
                // The caller is closed after switching only when the chat manager reports the
                // circle tag, so the caller does not stay on the back stack in that mode.
                if(MXUIEngine.getInstance().getChatManager().isContainsCircleTag())
                    context.finish();
            } else {
                KitCommonUtils.showToastResId(context, R.string.mx_message_group_delete, Toast.LENGTH_SHORT);
            }
            return true;
        } else if (NATIVE_PENDING_REQUEST.equals(operation.getOperation())) {
            // The first param holds the request's action id. It is kept final because the dialog
            // listener below reads it when the user taps, after this method has returned.
            final JSONArray operationParam = operation.getParam();
            if (operationParam == null || operationParam.isEmpty()) {
                return false;
            }

            MXDialog.Builder builder;
            builder = new MXDialog.Builder(context);
            builder.setTitle(context.getResources().getString(R.string.mx_operation));
            // Item indexes fix the meaning of "which" below: 0 agrees, 1 refuses and 2 cancels.
            // Reordering this array changes which request call each item makes.
            builder.setItems(
                    new String[]{context.getResources().getString(R.string.mx_agree),
                            context.getResources().getString(R.string.mx_refuse),
                            context.getResources().getString(R.string.mx_cancel)},
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (which == 0) {
                                RequestService rs = new RequestService();
                                int action_id;
                                // The id is parsed only when the user chooses, so a malformed
                                // param fails on tap rather than when the dialog opens.
                                action_id = Integer.parseInt(operationParam.getString(0));

                                rs.acceptRequest(action_id, operation.getMessageId(), new ServiceCallback(context,
                                        true,
                                        context.getResources().getString(R.string.mx_warning_dialog_title),
                                        context
                                                .getResources()
                                                .getString(R.string.mx_warning_dialog_in_progress)) {

                                    @Override
                                    public void failure(MXError error) {

                                        // Failures go entirely to the base ServiceCallback; no
                                        // local state is changed and the listener is not called.
                                        super.failure(error);
                                    }

                                    @Override
                                    public void success(Object result) {

                                        // On success the local copy of the message is marked
                                        // "approved" under the current identity's id, so the
                                        // stored action matches the server without a reload. The
                                        // listener is told last, after the database update.
                                        int identity_id = CacheManager.getInstance()
                                                .getCurrentUser().getCurrentIdentity().getId();

                                        KitCommonUtils.showToast(mContext, mContext
                                                .getString(R.string.mx_toast_already_accept), Toast.LENGTH_SHORT);

                                        ChatDatabase db = ChatDatabase.getInstance(mContext);
                                        db.updateArticleAction(
                                                identity_id,
                                                operation.getMessageId(), "approved");

                                        if (listener != null)
                                            listener.onNativeOperationInvoked();
                                    }
                                });

                                // The dialog is dismissed right after the request is sent, without
                                // waiting for the response.
                                dialog.dismiss();
                            } else if (which == 1) {
                                RequestService rs = new RequestService();
                                int action_id;
                                action_id = Integer.parseInt(operationParam.getString(0));
                                // This mirrors the accept path but calls refuseRequest. On success
                                // the message is stored as "rejected" and the refuse toast is
                                // shown.
                                rs.refuseRequest(action_id, operation.getMessageId(), new ServiceCallback(context,
                                        true,
                                        context.getResources().getString(R.string.mx_warning_dialog_title),
                                        context
                                                .getResources()
                                                .getString(R.string.mx_warning_dialog_in_progress)) {

                                    @Override
                                    public void failure(MXError error) {

                                        super.failure(error);
                                    }

                                    @Override
                                    public void success(Object result) {

                                        int identity_id = CacheManager.getInstance()
                                                .getCurrentUser().getCurrentIdentity().getId();

                                        KitCommonUtils.showToast(mContext,
                                                mContext.getString(R.string.mx_toast_already_refuse), Toast.LENGTH_SHORT);

                                        ChatDatabase db = ChatDatabase.getInstance(mContext);
                                        db.updateArticleAction(
                                                identity_id,
                                                operation.getMessageId(), "rejected");

                                        if (listener != null)
                                            listener.onNativeOperationInvoked();
                                    }
                                });

                                dialog.dismiss();
                            } else {
                                dialog.dismiss();
                            }
                        }
                    });

            builder.show();
            return true;

        } else if (NATIVE_SHOW_SCAN.equals(operation.getOperation())) {
            // The scan screen needs no params and is always reported as handled.
            context.startActivity(new Intent(context, CaptureActivity.class));
            return true;
        } else if (NATIVE_SHOW_USER_DETAIL.equals(operation.getOperation())) {
            if (operation.getParam() == null || operation.getParam().isEmpty()) {
                return false;
            }

            // Only positive ids open the contact detail. For example, "0" or "-5" returns false,
            // and a non-numeric value throws from parseInt.
            int userId = Integer.parseInt(operation.getParam().getString(0));
            if (userId > 0) {
                KitCommonUtils.openContactDetailDefault(context, userId);
                return true;
            }
            return false;
        } else if (NATIVE_SHOW_WIFI_DEBUG.equals(operation.getOperation())) {
            // The URL parameter map is optional here; without it both extras are null. The intent
            // is started as a new task.
            Map<String, String> map = operation.getUrlParamMap();
            String ip = null;
            String port = null;
            if (map != null) {
                ip = map.get("ip");
                port = map.get("port");
            }
            Intent i = new Intent(context, WifiDebugActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("ip", ip);
            i.putExtra("port", port);
            // This branch has no return of its own, so control leaves the if-chain and reaches the
            // final return at the end of the method.
            context.startActivity(i);
        } else if (NATIVE_CHAT_PLUGIN_ANNOUNCE.equals(operation.getOperation()) ||
                NATIVE_ANNOUNCE.equals(operation.getOperation())) {
            ChatPluginAnnounce.openAnnounce(context, operation.getExtParamMap());
            return true;
        } else if (NATIVE_CHAT_PLUGIN_AT_ME.equals(operation.getOperation()) ||
                NATIVE_AT_ME.equals(operation.getOperation())) {
            // Any exception from opening the at-me view is caught and reported as false instead of
            // propagating to the caller.
            try {
                ChatPluginAtMe.openAtMe(context, operation.getExtParamMap());
            } catch (Exception e) {
                return false;
            }
            return true;
        } else if (NATIVE_CHAT_PLUGIN_FILE.equals(operation.getOperation())) {
            ChatPluginFile.openFile(context, operation.getExtParamMap());
            return true;
        } else if (NATIVE_CHAT_PLUGIN_IMAGE.equals(operation.getOperation())) {
            ChatPluginImage.openImage(context, operation.getExtParamMap());
            return true;
        } else if (NATIVE_CHAT_PLUGIN_CAMERA.equals(operation.getOperation())) {
            ChatPluginOpenCamera.showDialog(context);
            return true;
        } else if (NATIVE_CHAT_PLUGIN_SEND_IMAGE.equals(operation.getOperation())) {
            ChatPluginSendImage.sendImage(context);
            return true;
        }else if (NATIVE_CHAT_PLUGIN_COLLECTION.equals(operation.getOperation()) ||
                         NATIVE_COLLECTION.equals(operation.getOperation())) {
            ChatPluginCollection.openCollection(context, operation.getExtParamMap());
            return true;
        } else if (NATIVE_CHAT_FILE.equals(operation.getOperation())) {
            // Both maps are read without a null check, so this branch requires a URL parameter map
            // and, for the conversation or file paths, an extension map.
            Map<String, String> dataMap = operation.getExtParamMap();
            Map<String, String> paramMap = operation.getUrlParamMap();
            String type = paramMap.get("type");
            // With no "type", the combined file-and-image screen opens for the conversation. The
            // extra key "Conversation_id" is capitalised differently from the source key
            // "conversation_id".
            if (TextUtils.isEmpty(type)) {
                String conversationId = dataMap.get("conversation_id");
                Intent intent = new Intent(context, ConversationFileAndImageActivity.class);
                intent.putExtra("Conversation_id", conversationId);
                context.startActivity(intent);
            } else {
                // Only the first comma-separated type decides the view. For example, "file,image"
                // opens files, while "image,file" or any other first token opens images.
                String[] tempTypes = type.split(",");
                if (TextUtils.equals(tempTypes[0], "file")) {
                    ChatPluginFile.openFile(context, dataMap);
                } else {
                    ChatPluginImage.openImage(context, dataMap);
                }
            }
            return true;
        } else if (NATIVE_SEND_FILE.equals(operation.getOperation())) {
            // Here too only the first type token counts: "camera" opens the camera dialog and
            // "image" sends an image. Any other value, or no type at all, does nothing but still
            // returns true.
            Map<String, String> paramMap = operation.getUrlParamMap();
            String type = paramMap.get("type");
            if (!TextUtils.isEmpty(type)) {
                String[] tempTypes = type.split(",");
                if (TextUtils.equals(tempTypes[0], "camera")) {
                    ChatPluginOpenCamera.showDialog(context);
                } else if (TextUtils.equals(tempTypes[0], "image")) {
                    ChatPluginSendImage.sendImage(context);
                }
            }
            return true;
        } else if (NATIVE_EXECUTE_REQUEST.equals(operation.getOperation())) {
            Map<String, String> paramMap = operation.getUrlParamMap();
            String method = paramMap.get("method");
            String url = paramMap.get("url");
            // URLDecoder.decode turns %XX escapes back into characters and "+" into spaces,
            // because the URL arrives percent-encoded inside the parameter. A missing method or
            // URL is passed on unchanged.
            if (!TextUtils.isEmpty(url)) {
                url = URLDecoder.decode(url);
            }
            // The request is sent with an empty parameter list and null for the other two
            // arguments.
            ArrayList<NameValuePair> requestParams = new ArrayList<NameValuePair>();
            MXAPI mxapi = MXAPI.getInstance(context);
            // Both callbacks are empty, so the response and any error are dropped. The caller gets
            // true as soon as the request is issued.
            mxapi.invokeRequest(method, url, requestParams, null, null, new MXRequestCallBack(context) {

                @Override
                public void onSuccess(String response) {
                }

                @Override
                public void onFailure(MXError error) {
                }
            });
            return true;
        } else if (NATIVE_GROUP_SOLITAIRE.equals(operation.getOperation())) {
            Map<String, String> dataMap = operation.getExtParamMap();
            Map<String, String> paramMap = operation.getUrlParamMap();
            String id = paramMap.get("id");
            String code = paramMap.get("card_type");

            // The extension "type" chooses the source. For example, type="internal" with
            // card_type="vote" gives source "vote", while type="external" gives "external"
            // whatever card_type is.
            String card_type = dataMap.get("type");
            String source = "internal";
            if (TextUtils.equals(card_type, source)) {
                source = code;
            } else {
                source = card_type;
            }
            MXGroupNoteDetailActivity.startDetail(context, id, source);
            return true;
        } else if (NATIVE_CALENDAR.equals(operation.getOperation())) {
            String calendarAppId = ResourceUtils.getStringByName(context, "mx_calendar_app_id");
            String url = "launchApp://" + calendarAppId;
            operation.construct(url);
            UrlAppLaunchHelper helper = UrlAppLaunchHelper.getInstance();
            helper.launchAnyUrl(context, operation, url, null, false);
            return true;
        }
        // Reached by native operations no branch names, and also after the Wi-Fi debug branch.
        return false;
    }

    /**
     * Callbacks for work that finishes after dispatch. In this class only onNativeOperationInvoked
     * is called, once after a pending request is accepted or refused, and the listener may be
     * null.
     */
    public interface NativeOperationInvokerListener {

        void onNativeOperationCallBack(Object obj);

        void onNativeOperationInvoked();

        void onNativeViewPlugin(View view);
    }
}
