/*
 * Serves a web page's share requests as a Cordova plugin: execute dispatches actions from
 * JavaScript to in-app chat or circle sharing, favorites, custom and cloud messages, or a
 * third-party social share through ShareAction. onMessage follows the page lifecycle: page start
 * clears pop listeners, page finish installs native button listeners that call back into the
 * page's MXShare JavaScript functions, and the received title is kept for the share card. State is
 * shared across calls: mCallbackContext from the latest execute receives every UMShareCallBack
 * result, while mPlatform and shareJson from execute steer getShareMedia and showShareBoard. uMweb
 * exists only after showShareBoard has run makeShareData, and the pop menu items share that
 * object.
 */
package com.welbefen.kit.plugin.web.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.CustomMessage;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.callback.MXJsonCallBack;
import com.welbefen.kit.internal.common.assist.EventRecordHelper;
import com.welbefen.kit.internal.common.bean.MXEventBean;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.ShareMenuPopup;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.service.CollectionService;
import com.welbefen.kit.internal.core.service.UserService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.plugin.api.chat.ChatApi;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.web.WebManager;
import com.welbefen.kit.utils.logutils.MXLog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import com.welbefen.kit.plugin.web.MXWebActivity;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

import unnamed.CacheManager;
import unnamed.PersonCacheManager;
import unnamed.ChatDatabase;
import unnamed.MessageSender;
import unnamed.GraphMessageSender;

public class Share extends CordovaPlugin {
    /**
     * Only links with this source type are recorded by processRealTimeEventLog; any other type
     * returns at once.
     */
    private static final String SHARE_TYPE_OCU = "ocu";
    /**
     * Set on every execute with a non-empty action. A later call therefore redirects the results
     * of a third-party share still in flight.
     */
    private CallbackContext mCallbackContext;
    /**
     * Value 1, 2 or 3 selects a platform in getShareMedia. Any other value, including 0 when
     * "platform" is missing, opens the share board instead.
     */
    private int mPlatform;
    /**
     * Filled from onReceivedTitle and used as the card title by makeShareData.
     */
    private String mTitle;
    /**
     * Replaced only when a request carries "platform_json", so otherwise the board reuses the
     * previous request's value.
     */
    private String shareJson;
    /**
     * Stays null until showShareBoard has run makeShareData; the pop menu items share whatever is
     * stored here.
     */
    private UMWeb uMweb;
    private int currentUserID;

    /**
     * Left empty; listeners are attached per page from onMessage instead of on plugin setup.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
    }

    @Override
    public Object onMessage(String id, Object data) {
        // Clearing pop listeners at page start keeps addPopListenerList in initShareClickListener
        // from stacking one listener per navigation.
        if ("onPageStarted".equals(id)) {
            WebManager webManager = null;
            // Only an MXWebActivity host exposes a WebManager; any other host skips the step.
            if (cordova.getActivity() instanceof MXWebActivity)
                webManager = ((MXWebActivity) cordova.getActivity()).getWebManager();
            if (webManager == null) return null;
            webManager.clearPopListener();
        } else if ("onPageFinished".equals(id)) {
            // Re-registered after every finished page so the native buttons act on the current
            // page.
            initShareClickListener();
            initCollectionClickListener();
        } else if ("onReceivedTitle".equals(id)) {
            // The data for this message is cast to String, so it must be a String or null.
            this.mTitle = (String) data;
        }
        return super.onMessage(id, data);
    }

    /**
     * Records a share of an "ocu" link. It reuses the pending open-article event, relabels it as a
     * share and fills a missing scenario and source. It sets a channel label from the action,
     * queues the event, and then reports the forward with shareNumber, which execute passes as the
     * "extra" parameter.
     */
    private void processRealTimeEventLog(Context context, String action, String shareSourceType,
                                         String shareSourceID, String shareSourceName, String shareNumber) {
        if (!TextUtils.equals(SHARE_TYPE_OCU, shareSourceType)) {
            return;
        }
        MXEventBean eventBean = EventRecordHelper.getInstance().getOpenArticleEvent();
        if (eventBean != null) {
            eventBean.setEvent_id("officialAccount_share");
            // If parsing throws, this stays null and the null check below replaces it with an
            // empty object.
            JSONObject eventDataJsonObj = null;
            String eventData = eventBean.getEvent_data();
            try {
                if (!TextUtils.isEmpty(eventData)) {
                    eventDataJsonObj = JSON.parseObject(eventData);
                } else {
                    eventDataJsonObj = new JSONObject();
                }
            } catch (Exception e) {

            }

            // A scenario already on the event is kept; otherwise the WebManager's id is turned
            // into a string by concatenating it with "".
            if (TextUtils.isEmpty(eventBean.getScenario_id())) {
                eventBean.setScenario_id(MXUIEngine.getInstance().getWebManager().getScenarioId() + "");
            }

            // An existing event source is preserved; only a missing one is built from the share's
            // id and name.
            if (TextUtils.isEmpty(eventBean.getEvent_source())) {
                JSONObject eventSourceObj = new JSONObject();
                eventSourceObj.put("id", shareSourceID);
                eventSourceObj.put("name", shareSourceName);
                eventBean.setEvent_source(eventSourceObj.toString());
            }

            if (eventDataJsonObj == null) {
                eventDataJsonObj = new JSONObject();
            }
            // Only these two actions set a channel label; any other action leaves share_channel
            // untouched.
            if (TextUtils.equals("shareToChat", action)) {
                eventDataJsonObj.put("share_channel", "聊天");
            } else if (TextUtils.equals("shareToCircle", action)) {
                eventDataJsonObj.put("share_channel", "工作圈");
            }

            eventBean.setEvent_data(eventDataJsonObj.toString());
            EventRecordHelper.getInstance().addOcuEvent(cordova.getActivity(), eventBean);
        }

        // Runs even when no open-article event exists. Both callbacks are empty, so the report's
        // outcome is ignored.
        UserService userService = new UserService();
        userService.reportOcuArticleForward(shareNumber, new ServiceCallback(context) {
            @Override
            public void success(Object obj) {

            }

            @Override
            public void failure(MXError err) {

            }
        });

    }

    /**
     * Returns false for an empty or unrecognised action so Cordova treats it as unknown. Every
     * handled branch returns true, and results reach JavaScript through callbackContext or
     * mCallbackContext.
     */
    @Override
    public boolean execute(final String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        // Stored before dispatch so UMShareCallBack can answer the share started by this call.
        mCallbackContext = callbackContext;

        final WebManager webManager = MXUIEngine.getInstance().getWebManager();

        // These five actions all read their parameters from the first argument object. A missing
        // or non-object argument makes getJSONObject throw out of execute.
        if (action.equals("shareToChat") || action.equals("shareToCircle") ||
                action.equals("shareToChatAuto") ||
                action.equals("saveToFavorite") || action.equals("share")) {
            org.json.JSONObject l_params = args.getJSONObject(0);
            this.mPlatform = l_params.optInt("platform");

            final JSONArray l_platform_json = l_params.optJSONArray("platform_json");
            if (l_platform_json != null) {
                this.shareJson = l_platform_json.toString();
            }
            final int l_type = l_params.optInt("type");
            final String l_text = l_params.optString("text");
            final String l_title = l_params.optString("title");
            final String l_image_url = l_params.optString("image_url");
            final String l_url = l_params.optString("url");
            final String l_thumb = l_params.optString("thumb");
            final String l_app_url = l_params.optString("app_url");
            final String l_description = l_params.optString("description");
            String s_source_id = l_params.optString("source_id");
            String s_source_type = l_params.optString("source_type");
            String s_extra = l_params.optString("extra");

            // The card takes "image_url" as its thumbnail. The separate "thumb" parameter is used
            // only by shareLink.
            ShareLink linkObject = new ShareLink();
            linkObject.setTitle(l_title);
            linkObject.setThumbnail(l_image_url);
            linkObject.setUrl(l_url);
            linkObject.setAppUrl(l_app_url);
            linkObject.setDesc(l_description);
            linkObject.setSource_id(s_source_id);
            linkObject.setSource_type(s_source_type);
            linkObject.setExtra(s_extra);
            // The listener is registered on the engine's WebManager before the share UI opens.
            // onResult and onFail remove it again; onSuccess leaves it in place.
            if (action.equals("shareToChat") || action.equals("shareToCircle")) {
                webManager.setShareJSListener(new MXJsonCallBack() {
                    @Override
                    public void onFail(MXError error) {
                        MXLog.i("Share", "[onFail]");
                        callbackContext.error(error.getMessage());
                        MXUIEngine.getInstance().getWebManager().setShareJSListener(null);
                    }

                    public void onLoading() {
                    }

                    @Override
                    public void onResult(String json) {
                        // The event is logged only when the share reports a JSON result, not on a
                        // bare success.
                        processRealTimeEventLog(cordova.getActivity(), action, s_source_type,
                                s_source_id, l_title, s_extra);
                        MXLog.i("Share", "[onResult]:" + json);
                        callbackContext.success(json);
                        MXUIEngine.getInstance().getWebManager().setShareJSListener(null);
                    }

                    @Override
                    public void onSuccess() {
                        MXLog.i("Share", "[onSuccess]");
                        callbackContext.success();
                    }
                });
                if (!linkObject.isOcu() && !TextUtils.isEmpty(linkObject.getUrl()) && TextUtils.isEmpty(linkObject.getAppUrl()) && !linkObject.getUrl().toLowerCase().startsWith("http")) {
                    AppInfo appInfo = MXUIEngine.getInstance().getAppCenterManager().getAppInfoByAppId(this.webView.getContext(),
                            webManager.getCurrentAppId(String.valueOf(cordova.getActivity().hashCode())));
                    if (appInfo != null) {
                        linkObject.setSource_type("app");
                        linkObject.setAppUrl("launchApp://" + appInfo.getApp_id());
                        linkObject.setTitle(appInfo.getName());
                        linkObject.setThumbnail(appInfo.getAvatar_url());
                        // The url field receives the app's description text, or its name when the
                        // description is empty.
                        linkObject.setUrl(TextUtils.isEmpty(appInfo.getDescription()) ? appInfo.getName() : appInfo.getDescription());
                    }
                }
            }
            if (action.equals("shareToChat")) {
                MXAPI.getInstance(cordova.getActivity()).shareToChat(cordova.getActivity(), linkObject);
            } else if (action.equals("shareToCircle")) {
                MXAPI.getInstance(cordova.getActivity()).shareToCircle(cordova.getActivity(), linkObject);
            } else if (action.equals("shareToChatAuto")) {
                // Defaults to -1 when missing, and then no share is attempted.
                int l_conversation_id = l_params.optInt("conversation_id", -1);
                if (l_conversation_id != -1) {
                    MXAPI.getInstance(cordova.getActivity()).shareToChatAuto(cordova.getActivity(), linkObject, l_conversation_id,
                            new MXJsonCallBack() {
                                @Override
                                public void onFail(MXError error) {
                                    callbackContext.error(error.getMessage());

                                }

                                @Override
                                public void onLoading() {

                                }

                                @Override
                                public void onResult(String json) {

                                }

                                @Override
                                public void onSuccess() {
                                    callbackContext.success();
                                }
                            });
                }
            } else if (action.equals("saveToFavorite")) {
                CollectionService collectionService = new CollectionService();
                // ServiceCallback receives the activity, a true flag and two resource strings.
                // Success shows a toast through mContext and then completes the JavaScript call.
                collectionService.addLink(linkObject, new ServiceCallback(cordova.getActivity(), true, cordova.getActivity().getString(R.string.mx_warning_dialog_title), cordova.getActivity().getString(R.string.mx_warning_dialog_in_progress)) {
                    @Override
                    public void success(Object obj) {
                        KitCommonUtils.showToastResId(mContext, R.string.mx_work_circle_message_fav, Toast.LENGTH_SHORT);
                        callbackContext.success();
                    }

                    @Override
                    public void failure(MXError err) {
                        // The base failure handling runs before the error message is sent to
                        // JavaScript.
                        super.failure(err);
                        callbackContext.error(err.getMessage());
                    }

                });
            } else if ("share".equals(action)) {
                // Runs on Cordova's thread pool. Each share method posts showShareBoard back to
                // the UI thread, and results arrive through UMShareCallBack on mCallbackContext. A
                // type other than 1, 2 or 3 does nothing.
                cordova.getThreadPool().execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                // 1: text, 2: image, 3: link
                                if (l_type == 1) {
                                    shareText(l_text, callbackContext);
                                } else if (l_type == 2) {
                                    shareImage(l_image_url, callbackContext);
                                } else if (l_type == 3) {
                                    shareLink(l_title, l_url, l_thumb, l_description, callbackContext);
                                }
                            }

                        }
                );

            }
        } else if (action.equals("shareCustomMessage")) {
            // This local shadows the field of the same name.
            int currentUserID = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
            org.json.JSONObject l_params = args.getJSONObject(0);
            CustomMessage customMessage = new CustomMessage();
            customMessage.setTitle(l_params.optString("title"));
            customMessage.setUrl(l_params.optString("url"));
            // Each tag entry must be an object; its "value" and "color" become one Tag, and a
            // non-object entry makes getJSONObject throw.
            List<CustomMessage.Tag> tagList = new ArrayList<CustomMessage.Tag>();
            JSONArray jsonArray = l_params.optJSONArray("tags");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    org.json.JSONObject jsonObject = jsonArray.getJSONObject(i);
                    CustomMessage.Tag tag = new CustomMessage.Tag(jsonObject.optString("value"), jsonObject.optString("color"));
                    tagList.add(tag);
                }
            }
            customMessage.setTags(tagList);
            customMessage.setSubtitle(l_params.optString("subtitle"));
            customMessage.setDescription(l_params.optString("description"));
            customMessage.setImg(l_params.optString("img"));
            customMessage.setOrigin(l_params.optString("origin"));
            // optInt yields 0 when "conversationId" is absent, which selects the picker path
            // below.
            customMessage.setConversationId(l_params.optInt("conversationId"));
            customMessage.setStay(l_params.optBoolean("stay"));

            // The payload is rebuilt from the bean with fastjson, so tags are serialized from the
            // Tag list rather than copied from the input.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("title", customMessage.getTitle());
            jsonObject.put("url", customMessage.getUrl());
            jsonObject.put("tags", customMessage.getTags());
            jsonObject.put("subtitle", customMessage.getSubtitle());
            jsonObject.put("description", customMessage.getDescription());
            jsonObject.put("img", customMessage.getImg());
            jsonObject.put("origin", customMessage.getOrigin());
            jsonObject.put("conversationId", customMessage.getConversationId());
            jsonObject.put("stay", customMessage.isStay());

            // A conversation id of 0 hands the message to shareCustomMessageToChat without
            // callbackContext. A non-zero id sends the message straight to that conversation, and
            // the chat manager receives callbackContext.
            if (customMessage.getConversationId() == 0) {
                MXAPI.getInstance(cordova.getActivity()).shareCustomMessageToChat(cordova.getActivity(), customMessage);
            } else {
                MXUIEngine.getInstance().getChatManager().sendChatPluginCustomMessage(
                        cordova.getActivity(), currentUserID, customMessage.getConversationId(), jsonObject.toJSONString(), "share_custom_message",
                        customMessage.isStay(), callbackContext);
            }
            return true;
        } else if (action.equals("shareCloudDocMessage")) {
            org.json.JSONObject object = args.getJSONObject(0);
            // getJSONObject throws JSONException when "cloud_doc" is missing, ending execute with
            // that exception.
            org.json.JSONObject cloudDocObj = object.getJSONObject("cloud_doc");

            // The cloud doc object is passed on unchanged with 0 and the "cloud_doc" type.
            ChatApi.getInstance().sendPluginMessage(cordova.getActivity(), 0, "cloud_doc", cloudDocObj, callbackContext);
            return true;
        } else if (action.equals("shareCloudFileMessage")) {
            // Gathers file ids and resolves recipients from "userIds", "loginNames" and
            // "conversationIds" into two de-duplicated lists: conversation ids to send to, and
            // user ids for one-to-one chats.
            org.json.JSONObject jsonObject = (org.json.JSONObject) args.get(0);

            ArrayList<String> cloudFileIds = new ArrayList<>();
            JSONArray cloudFileIdArray = jsonObject.optJSONArray("cloudFileIds");
            if (cloudFileIdArray != null) {
                for (int i = 0; i < cloudFileIdArray.length(); i++) {
                    cloudFileIds.add(cloudFileIdArray.optString(i));
                }
            }
            List<String> conversationIds = new ArrayList<>();
            List<String> userIds = new ArrayList<>();
            JSONArray userIdArray = jsonObject.optJSONArray("userIds");
            if (userIdArray != null) {
                for (int i = 0; i < userIdArray.length(); i++) {
                    String userId = userIdArray.optString(i);
                    // Empty ids and duplicates are dropped so each user receives the files once.
                    if (!TextUtils.isEmpty(userId) && !userIds.contains(userId)) {
                        userIds.add(userId);
                    }
                }
            }
            JSONArray loginNameArray = jsonObject.optJSONArray("loginNames");
            if (loginNameArray != null) {
                for (int i = 0; i < loginNameArray.length(); i++) {
                    String loginName = loginNameArray.getString(i);
                    CachePerson person = PersonCacheManager.getInstance().getPersonByLoginName(cordova.getActivity(), loginName);
                    // Login names not found in the person cache are skipped, and a cached person
                    // already listed is not added twice.
                    if (person != null && !userIds.contains(String.valueOf(person.getPersonID()))) {
                        userIds.add(String.valueOf(person.getPersonID()));
                    }
                }
            }
            JSONArray conversationIdArray = jsonObject.optJSONArray("conversationIds");
            if (conversationIdArray != null) {
                UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
                // Without a current identity, every entry in "conversationIds" is ignored.
                if (userAccount != null && userAccount.getCurrentIdentity() != null) {
                    int currentUserID = userAccount.getCurrentIdentity().getId();
                    for (int i = 0; i < conversationIdArray.length(); i++) {
                        String conversationId = conversationIdArray.optString(i);
                        if (!TextUtils.isEmpty(conversationId)) {
                            Conversation conversation = ChatDatabase.getInstance(cordova.getActivity())
                                    .findConversation(conversationId, String.valueOf(currentUserID));
                            // Unknown and multi-user conversations go in by id, OCU conversations
                            // are dropped, and one-to-one chats are turned into the other
                            // participant's user id.
                            if (conversation == null) {
                                conversationIds.add(conversationId);
                            } else if (conversation.isMultiUser()) {
                                conversationIds.add(conversationId);
                            } else if (conversation.isOCUConversation()) {

                            } else {
                                // A digits-only value is taken as a single peer id. Otherwise the
                                // comma-separated pair is split and the id that is not the current
                                // user is kept: with "15,42" and current user 15 it keeps "42";
                                // with current user 42 it keeps "15".
                                String interlocutor_user_ids = conversation.getInterlocutor_user_ids();
                                if (TextUtils.isDigitsOnly(interlocutor_user_ids) && !userIds.contains(interlocutor_user_ids)) {
                                    userIds.add(interlocutor_user_ids);
                                } else {
                                    String[] idStrArray = interlocutor_user_ids.split(",");
                                    if (TextUtils.equals(String.valueOf(currentUserID), idStrArray[0])) {
                                        if (!userIds.contains(idStrArray[1])) {
                                            userIds.add(idStrArray[1]);
                                        }
                                    } else {
                                        if (!userIds.contains(idStrArray[0])) {
                                            userIds.add(idStrArray[0]);
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            }

            // With no file ids, execute returns true without completing the callback.
            if (cloudFileIds.isEmpty()) {
                return true;
            }
            // With no recipients, the picker flow takes over; the callback is parked in WebManager
            // and its id passed along so the result can be routed back later.
            if (conversationIds.isEmpty() && userIds.isEmpty()) {
                MXUIEngine.getInstance().getWebManager().addJsCallBackContext(callbackContext);
                ChatController.getInstance().sendCloudDocGraphMessage(cloudFileIds, cordova.getActivity(), callbackContext.getCallbackId());
            } else {
                GraphMessageSender.getInstance().sendGraphs(cordova.getActivity(), cloudFileIds, conversationIds, userIds, true, new MessageSender.SendMessageCallback() {
                    @Override
                    public void onMessageSendFail(MXError error) {
                        // Failure sends an object holding the error code and message. A JSON error
                        // here is only printed.
                        try {
                            org.json.JSONObject kitResult = new org.json.JSONObject();
                            kitResult.put("code", error.getErrorCode());
                            kitResult.put("msg", error.getMessage());
                            callbackContext.error(kitResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onMessageReplySuccess(Conversation newConversation, ConversationMessage replyMessage) {
                        // After a reply in an existing conversation, the chat list is refreshed,
                        // open conversations are notified, and that conversation's last message is
                        // updated before code 200 is reported.
                        AppSessionState.getInstance().enterFullScreen();
                        ChatController.getInstance().refreshChatList(cordova.getActivity());
                        ConversationActivity.notifyConversationChanged(cordova.getActivity(), true);
                        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
                        ChatController.getInstance().updateConversationLastMessageByConversationID(cordova.getActivity(), newConversation.getConversation_id(),
                                userAccount.getCurrentIdentity().getId());
                        try {
                            org.json.JSONObject kitResult = new org.json.JSONObject();
                            kitResult.put("code", 200);
                            if (callbackContext != null) {
                                callbackContext.success(kitResult);
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onNewConversationSuccess(Conversation newConversation) {
                        // A newly created conversation only restores full screen and reports code
                        // 200.
                        AppSessionState.getInstance().enterFullScreen();
                        try {
                            org.json.JSONObject kitResult = new org.json.JSONObject();
                            kitResult.put("code", 200);
                            if (callbackContext != null) {
                                callbackContext.success(kitResult);
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
            return true;

        } else {
            return false;
        }
        return true;
    }

    /**
     * Connects the native favorite button to the page by calling its MXShare.saveToFavorite()
     * JavaScript function.
     */
    private void initCollectionClickListener() {
        WebManager webManager = null;
        if (cordova.getActivity() instanceof MXWebActivity)
            webManager = ((MXWebActivity) cordova.getActivity()).getWebManager();
        if (webManager == null) return;
        webManager.setOnCollectionClickListener(new WebManager.OnCollectionClickListener() {
            @Override
            public void onLinkCollection() {
                webView.sendJavascript("MXShare.saveToFavorite()");
            }
        });
    }

    /**
     * The chat and circle buttons call the page's matching MXShare functions. The pop menu shares
     * uMweb directly to a third-party platform.
     */
    private void initShareClickListener() {
        WebManager webManager = null;
        if (cordova.getActivity() instanceof MXWebActivity)
            webManager = ((MXWebActivity) cordova.getActivity()).getWebManager();
        if (webManager == null) return;
        webManager.setOnShareClickListener(new WebManager.OnShareClickListener() {
            @Override
            public void onShareToChatClick() {

                webView.sendJavascript("MXShare.shareToChat()");

            }

            @Override
            public void onShareToCircleClick() {
                webView.sendJavascript("MXShare.shareToCircle()");
            }
        });
        //pop menu
        webManager.addPopListenerList(new WebManager.WebViewPopListener() {
            @Override
            public void onPopItemClickListener(String cmd) {
                // Only "wechat", "wxcircle" and "sina" are handled, each mapped to one SHARE_MEDIA
                // value; any other cmd is ignored.
                if ("wechat".equals(cmd)) {
                    new ShareAction(cordova.getActivity()).withMedia(uMweb)
                            .setCallback(new UMShareCallBack()).setPlatform(SHARE_MEDIA.WEIXIN).share();
                } else if ("wxcircle".equals(cmd)) {
                    new ShareAction(cordova.getActivity()).withMedia(uMweb)
                            .setCallback(new UMShareCallBack()).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).share();
                } else if ("sina".equals(cmd)) {
                    new ShareAction(cordova.getActivity()).withMedia(uMweb)
                            .setCallback(new UMShareCallBack()).setPlatform(SHARE_MEDIA.SINA).share();
                }
            }
        });
    }

    /**
     * Maps mPlatform 1 to WEIXIN, 2 to WEIXIN_CIRCLE and 3 to SINA. Null means the caller opens
     * the share board, for example when "platform" was missing and optInt gave 0.
     */
    private SHARE_MEDIA getShareMedia() {
        if (mPlatform == 1) {
            return SHARE_MEDIA.WEIXIN;
        } else if (mPlatform == 2) {
            return SHARE_MEDIA.WEIXIN_CIRCLE;
        } else if (mPlatform == 3) {
            return SHARE_MEDIA.SINA;
        }
        return null;
    }

    /**
     * Builds the page card from the WebView's current URL, the received title and a bundled
     * drawable thumbnail, using the URL again as the description. Nothing from the JavaScript
     * request goes into this card.
     */
    private void makeShareData() {
        uMweb = new UMWeb(webView.getUrl());
        uMweb.setTitle(mTitle);

        Bitmap bitmap =
                BitmapFactory.decodeResource(cordova.getActivity().getResources(), R.drawable.mx_bg_link_avatar);
        UMImage image = new UMImage(cordova.getActivity(), bitmap);
        uMweb.setThumb(image);
        uMweb.setDescription(webView.getUrl());
    }

    /**
     * With a platform chosen, the text is shared directly. Without one, the board opens and shares
     * the current page card instead of the text.
     */
    private void shareText(String text, CallbackContext callbackContext) {
        ShareAction shareAction = new ShareAction(cordova.getActivity());
        if (getShareMedia() == null) {
            //跳到分享面板[弹出分享面板时]
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showShareBoard();
                }
            });
        } else {
            shareAction.withText(text);
            shareAction.setCallback(new UMShareCallBack());
            shareAction.setPlatform(getShareMedia());
            shareAction.share();
        }
    }

    /**
     * The url string is handed to UMImage as the image source. The board path ignores the image
     * and shares the current page card.
     */
    private void shareImage(String url, CallbackContext callbackContext) {
        UMImage umImage = new UMImage(cordova.getActivity(), url);
        if (getShareMedia() == null) {
            //跳到分享面板[弹出分享面板时]
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showShareBoard();
                }
            });
        } else {
            ShareAction shareAction = new ShareAction(cordova.getActivity());
            shareAction.withMedia(umImage);
            shareAction.setCallback(new UMShareCallBack());
            shareAction.setPlatform(getShareMedia());
            shareAction.share();
        }
    }

    /**
     * The card uses "thumb" as its image rather than "image_url". With no platform set, the board
     * shares the current page card instead of this link.
     */
    private void shareLink(String title, String url, String thumb, String description,
                           CallbackContext callbackContext) {
        UMWeb uMWeb = new UMWeb(url);
        uMWeb.setTitle(title);
        uMWeb.setDescription(description);
        UMImage umImage = new UMImage(cordova.getActivity(), thumb);
        uMWeb.setThumb(umImage);

        if (getShareMedia() == null) {
            //跳到分享面板[弹出分享面板时]
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showShareBoard();
                }
            });
        } else {
            ShareAction shareAction = new ShareAction(cordova.getActivity());
            shareAction.withMedia(uMWeb);
            shareAction.setCallback(new UMShareCallBack());
            shareAction.setPlatform(getShareMedia());
            shareAction.share();
        }
    }

    /**
     * Reports third-party share outcomes to mCallbackContext, which belongs to the most recent
     * execute call rather than the one that started the share.
     */
    private class UMShareCallBack implements UMShareListener {

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            // Shows a toast with the platform name before completing the JavaScript call.
            Toast.makeText(cordova.getActivity(), share_media + " 分享成功啦", Toast.LENGTH_SHORT).show();
            mCallbackContext.success();

        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // An error without a throwable sends nothing back to the page.
            if (throwable != null) {
                mCallbackContext.error(throwable.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            // A cancelled share is reported as an error with an empty message.
            mCallbackContext.error("");
        }
    }

    /**
     * Rebuilds uMweb first so the pop menu items share the current page. The popup is configured
     * from shareJson and placed at the bottom of the WebView, raised by the soft-key height.
     */
    private void showShareBoard() {
        this.makeShareData();
        ShareMenuPopup sharePopup = new ShareMenuPopup(cordova.getActivity(),
                shareJson);
        if (!sharePopup.isShowing()) {
            sharePopup.showAtLocation(webView.getView(), Gravity.BOTTOM, 0,
                    KitCommonUtils.getSoftKeyHeight(cordova.getActivity()));
        }
    }

}
