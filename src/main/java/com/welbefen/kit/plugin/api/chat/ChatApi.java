/*
 * Bridges requests from a Cordova web page to the chat module and answers through the page's
 * CallbackContext. It plays voice messages, opens viewers for image, video, file and plugin
 * messages, reads conversations and messages as JSON, deletes messages, starts chats and sends
 * card or plugin messages. Most read and send paths first need a logged-in user from CacheManager
 * and use that user's current identity id. Voice playback goes through the shared
 * AudioMediaManager: a missing voice file is downloaded, then playback is started again. The
 * generic options argument is only answered when it is a CallbackContext; any other value gets no
 * reply.
 */
package com.welbefen.kit.plugin.api.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXApiCallback;
import com.welbefen.kit.api.callback.MXJsonCallBack;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.assist.FileOpener;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationGraph;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.util.GsonUtil;
import com.welbefen.kit.internal.common.util.PathUtils;
import com.welbefen.kit.internal.common.view.dialog.FileConversationClickDialog;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.downloader.DownloadCallback;
import com.welbefen.kit.internal.core.downloader.DownloadTask;
import com.welbefen.kit.internal.core.downloader.DownloaderManager;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.internal.im.ConversationMessageRecordPreviewActivity;
import com.welbefen.kit.internal.im.util.ConversationImageUtil;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.ChatService;
import com.welbefen.kit.ui.chat.MXChatPluginMessge;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.gallery.ConversationImageDetailActivity;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AttachmentItem;
import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.MessageParser;
import unnamed.MessageSender;

/**
 * Holds no per-request state; every method works only from its arguments and shared singletons, so
 * one instance serves all callers.
 */
public class ChatApi {

    /**
     * Created by the first getInstance call and never replaced afterwards.
     */
    private static ChatApi instance;


    /**
     * Returns the shared instance, creating it lazily on the first call.
     */
    public static ChatApi getInstance(){
        if(instance == null){
            instance = new ChatApi();
        }
        return instance;
    }

    /**
     * Private so the only way to get an instance is getInstance.
     */
    private ChatApi(){

    }


    /**
     * Sends msg to the page only when options is a CallbackContext; for null or any other type the
     * error is silently dropped. Several callers pass an empty string, so the page then gets an
     * error with no text.
     */
    private <T> void handleError(String msg, T options) {

        if (options instanceof CallbackContext) {
            CallbackContext callbackContext = (CallbackContext) options;
            callbackContext.error(msg);
        }

    }

    /**
     * Works as a toggle. If the audio device is occupied it returns with no reply; if audio is
     * already playing, this call stops it and reports the end; otherwise it plays the cached file
     * or downloads it first.
     */
    private void playVoiceMessage(final Context context, final ConversationMessage message, final CallbackContext callbackContext) {
        if (AudioMediaManager.getInstance().checkOccupyAudio(context)) {
            return;
        }

        if (AudioMediaManager.getInstance().isPlaying()) {
            // The stop path leaves voice-play mode, and the VOICE_PLAY_END event it sends carries
            // the id of the message passed in.
            AudioMediaManager.getInstance().stopAudio();
            AudioMediaManager.getInstance().setPlayVoiceMode(context, false);
            try {
                JSONObject message_obj = new JSONObject();
                message_obj.put("action", "VOICE_PLAY_END");
                message_obj.put("id", message.getMessage_id());

                if (callbackContext != null) {
                    PluginResult result = new PluginResult(PluginResult.Status.OK, message_obj);
                    // Keeping the callback lets the same JS callback receive later events, such as
                    // the end of a later playback, instead of being closed after this result.
                    result.setKeepCallback(true);
                    callbackContext.sendPluginResult(result);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        } else {
            String fileName = message.getName();
            // Cache path is the voice cache dir plus file_id plus the extension after the last dot
            // of the name; e.g. file_id 42 and name rec.amr give .../42.amr, and a name with no
            // dot gives .../42.
            final File fileCache = new File(ConversationImageUtil.getVoiceCacheDir() + File.separator + message.getFile_id() + (fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."), fileName.length())));

            if (fileCache.exists()) {
                // The listener is set before playback starts, so natural completion both releases
                // background audio focus and sends VOICE_PLAY_END for this message.
                AudioMediaManager.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        try {
                            AudioMediaManager.getInstance().stopBackgroundAudioFocus(context, false);

                            JSONObject message_obj = new JSONObject();
                            message_obj.put("action", "VOICE_PLAY_END");
                            message_obj.put("id", message.getMessage_id());

                            if (callbackContext != null) {
                                PluginResult result = new PluginResult(PluginResult.Status.OK, message_obj);
                                result.setKeepCallback(true);
                                callbackContext.sendPluginResult(result);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // The file is set first, then focus is taken (true here, false on completion),
                // then playback starts on the music stream.
                AudioMediaManager.getInstance().setAudioFile(fileCache, message.getMessage_id());
                AudioMediaManager.getInstance().stopBackgroundAudioFocus(context, true);
                AudioMediaManager.getInstance().playAudio(AudioManager.STREAM_MUSIC, 0);

            } else {
                // The file is not cached yet; the download callback calls playVoiceMessage again
                // once the file is on disk.
                this.startDownloadVoiceFile(context, message,callbackContext);

            }
        }
    }


    /**
     * Looks up the message's conversation so the dialog knows whether it is a group chat and
     * whether it belongs to an OCU (ocu_id above 0). process and action are passed through
     * unchanged from handleInteractiveMessage.
     */
    private void showFileClickDialog(Context context, ConversationMessage message, int currentKitIndentityUserId, int process, int action) {
        Conversation conversation = ChatDatabase.getInstance(context).getConversation(message.getConversation_id(), message.getCurrent_user_id());

        FileConversationClickDialog dialog = new FileConversationClickDialog(context,
                message, currentKitIndentityUserId, process, action);
        dialog.setMultiUser(conversation.isMultiUser());
        dialog.setOCUConversation(conversation.getOcu_id() > 0);

        // Shows the dialog only if it is not already on screen.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }



    /**
     * Saves to the same file name and directory that playVoiceMessage checks, so its follow-up
     * call finds the file in cache. Only finishDownload acts; errors and cancels send nothing back
     * to the page.
     */
    private void startDownloadVoiceFile(Context context, final ConversationMessage message,CallbackContext callbackContext){
        String file_name = message.getName();
        // Extension is everything from the last dot, or empty when the name has none, matching the
        // rule in playVoiceMessage.
        final String file_ext = file_name.lastIndexOf(".") < 0 ? "" : file_name.substring(file_name.lastIndexOf("."), file_name.length());

        DownloaderManager.getInstance(context).downloadFromUrl(message.getDownload_url(), message.getFile_id() + file_ext, ConversationImageUtil.getVoiceCacheDir() + File.separator,
                true, new DownloadCallback() {

                    @Override
                    public void updateProcess(DownloadTask task) {
                    }

                    @Override
                    public void preDownload(DownloadTask task) {
                    }

                    @Override
                    public void finishDownload(DownloadTask task) {
                        // Sets the downloaded file, then re-enters playVoiceMessage; if nothing
                        // else started playing meanwhile, that call takes the cached branch and
                        // plays it, otherwise it stops the current audio instead.
                        AudioMediaManager.getInstance().setAudioFile(new File(ConversationImageUtil.getVoiceCacheDir() + File.separator + message.getFile_id() + file_ext), message.getMessage_id());
                        playVoiceMessage(context, message,callbackContext);
                    }

                    @Override
                    public long timeout() {
                        return 0;
                    }

                    @Override
                    public void errorDownload(DownloadTask task, MXError error) {
                    }

                    @Override
                    public void cancelDownload(DownloadTask task) {
                    }

                });
    }


    /**
     * 停止正在播放的语音
     */
    private void stopPlayingVoice() {
        //停止语音播放
        if (AudioMediaManager.getInstance().isPlaying()) {
            AudioMediaManager.getInstance().stopAudio();
        }
    }

    /**
     * Starts a chat with the given login names; all callbacks are empty, so the outcome is never
     * reported back to the caller.
     */
    public void chat(Context context, String[] strings) {
        MXAPI.getInstance(context).chat(strings, new MXApiCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail(MXError error) {


            }

            @Override
            public void onLoading() {

            }
        });
    }


    /**
     * Builds a ConversationGraph from the given fields and shares it with loginNames. onResult
     * passes the raw result string to the page; onFail goes through handleError, and onSuccess
     * sends nothing.
     */
    public <T> void createGraph(Activity activity, String title, String image, String url,
                                String app_url, String description, String[] loginNames,final T options) {

        ConversationGraph graph = new ConversationGraph();
        graph.setTitle(title);
        graph.setImage(image);
        graph.setUrl(url);
        graph.setApp_url(app_url);
        graph.setDescription(description);
        MXAPI.getInstance(activity).createGraph(activity, graph, loginNames, new MXJsonCallBack() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess() {

            }

            @Override
            public void onResult(String result) {
                if (options instanceof CallbackContext) {
                    CallbackContext callbackContext = (CallbackContext) options;
                    callbackContext.success(result);
                }

            }

            @Override
            public void onFail(MXError error) {

                handleError(error.getMessage(),options);

            }
        });
    }

    /**
     * Returns false without touching storage for a null or empty id; otherwise the id is parsed
     * with Integer.parseInt, so "123" removes message 123 and a non-numeric string throws
     * NumberFormatException.
     */
    public boolean deleteMsgByID(Context context, String messageId) {
        boolean deleteSuccess = false;
        if (messageId != null && !"".equals(messageId)) {
            deleteSuccess = MXAPI.getInstance(context).removeConversationMessage(Integer.parseInt(messageId));

        }

        return deleteSuccess;
    }

    /**
     * Needs a logged-in user; the lookup uses the current identity's id. A found conversation is
     * converted to the public MX form and serialized with Gson's exposed-field rule; a missing one
     * gives an error with an empty message.
     */
    public <T> void getConversationByID(Context context, int conversationID, final T options) {
        UserAccount currentUser = CacheManager.getInstance().getCurrentUser();

        if (currentUser == null) {
            handleError("", options);
            return;
        }
        Conversation conversation = ChatController.getInstance().getConversationByID(context,
                conversationID, currentUser.getCurrentIdentity().getId());
        if (conversation != null) {
            String resultO = GsonUtil.toJsonExposed(ChatService.getInstance().convertMXConversation(context, conversation));
            if (options instanceof CallbackContext) {
                CallbackContext callbackContext = (CallbackContext) options;
                callbackContext.success(resultO);

            }

        } else {
            handleError("", options);
        }
    }


    /**
     * A null or empty array is rejected with "Wrong Message ids!". Each entry is read as an int
     * and looked up for the current identity; non-positive ids are skipped and any exception is
     * logged and skipped.
     */
    public <T> void getMessagesByIds(Context context, JSONArray messageIds, final T options) {
        UserAccount currentUser = CacheManager.getInstance().getCurrentUser();

        if (currentUser == null) {
            handleError("", options);
            return;
        }
        if (messageIds != null && messageIds.length() >= 1) {
            List<Object> messageList = new ArrayList<Object>();
            // Because bad entries are skipped, the result can be shorter than the input: for [5,
            // 0, "x"], 0 is skipped, "x" fails getInt and is logged, and the JSON holds only
            // message 5.
            for (int i = 0; i < messageIds.length(); i++) {
                try {
                    int id = messageIds.getInt(i);

                    if (id > 0) {
                        ConversationMessage conversationMessage = ChatDatabase.getInstance(context).getMessageByMessageId(String.valueOf(id),
                                currentUser.getCurrentIdentity().getId());
                        messageList.add(ChatService.getInstance().convertMXMessage(context, conversationMessage));
                    }
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
            }
            String json = GsonUtil.toJsonExposed(messageList);
            if (options instanceof CallbackContext) {
                CallbackContext callbackContext = (CallbackContext) options;
                callbackContext.success(json);

            }
        } else {
            handleError("Wrong Message ids!",options);

        }
    }




    /**
     * 处理交互消息，如图片、文件等点击
     */
    public void handleInteractiveMessage(Activity activity,String messageStr,CallbackContext callbackContext) {


        // Parses the page's message JSON with fastjson and MessageParser into a
        // ConversationMessage.
        com.alibaba.fastjson.JSONObject messageJO = (com.alibaba.fastjson.JSONObject) JSON.parse(messageStr);
        MessageParser parser = new MessageParser(true);
        ConversationMessage message = parser.parseMessage(messageJO);

        Activity context = activity;

        // Loads the stored copy of the message and its conversation by the parsed ids; each branch
        // below uses the stored copy when it exists and the parsed one otherwise.
        ConversationMessage dbMessage = ChatDatabase.getInstance(context).getMessageByMessageId(String.valueOf(message.getMessage_id()), message.getCurrent_user_id());
        Conversation conversation = ChatDatabase.getInstance(context).getConversation(message.getConversation_id(), message.getCurrent_user_id());

        // Dispatches on the message mode; modes not listed here do nothing.
        switch (message.getMessageMode()) {
            case SENDER_VOICE:
            case RECEIVE_VOICE:
                ConversationMessage msg = message;
                if (dbMessage != null) {
                    msg = dbMessage;
                }
                this.playVoiceMessage(context, msg, callbackContext);

                break;

            case SENDER_IMAGE:
            case RECEIVE_IMAGE:
                ConversationMessage imageMessage = message;
                if (dbMessage != null) {
                    imageMessage = dbMessage;
                }

                // Opens the image viewer with the alpha start animation, passing both the message
                // and its conversation.
                Intent intent = new Intent(context, ConversationImageDetailActivity.class);
                intent.putExtra("activity_start_anim",
                        MXConstants.MXActivityStartAnim.ACTIVITY_START_ALPHA);
                intent.putExtra(ConversationImageDetailActivity.TARGET_CONVERSATION_MESSAGE, imageMessage);
                intent.putExtra(ConversationImageDetailActivity.TARGET_CONVERSATION, conversation);
                context.startActivity(intent);

                break;

            case SENDER_VIDEO:
            case RECEIVE_VIDEO:
                ConversationMessage videoMessage = message;
                if (dbMessage != null) {
                    videoMessage = dbMessage;
                }
                // Any voice clip is stopped before the video preview opens.
                this.stopPlayingVoice();

                Intent i = new Intent(context, ConversationMessageRecordPreviewActivity.class);
                i.putExtra("fileId", videoMessage.getFile_id());
                // The thumbnail is the local file when local, else the remote thumbnail URL run
                // through PathUtils.resolveUrl.
                String originalfilepath = videoMessage.getLocalThumbnail();

                if (FileUtil.isLocalFile(originalfilepath)) {
                    i.putExtra("thumbnail_url", originalfilepath);
                } else {
                    i.putExtra("thumbnail_url", PathUtils.resolveUrl(videoMessage.getThumbnail_url()));
                }

                String filepath = videoMessage.getLocalOriginal();
                if (!TextUtils.isEmpty(filepath) && new File(filepath.replace("file://", "")).exists()) {
                    i.putExtra("previewFilePath", filepath);
                    i.putExtra("is_preview", false);
                    i.putExtra("is_secret_conversation", videoMessage.isSecretChat());
                } else if ((videoMessage.getPreview_url() != null && !"".equals(videoMessage.getPreview_url()) && new File(videoMessage.getPreview_url()).exists())) {
                    i.putExtra("previewFilePath", videoMessage.getPreview_url());
                    i.putExtra("is_preview", false);
                    i.putExtra("is_secret_conversation", videoMessage.isSecretChat());
                } else if (videoMessage.getDownload_url() == null || "".equals(videoMessage.getDownload_url())) {
                    return;
                } else {
                    String r_file_name = videoMessage.getName();
                    final String r_file_ext = r_file_name.substring(r_file_name.lastIndexOf("."), r_file_name.length());
                    // The target file name joins file_id with the name's extension, e.g. file_id 7
                    // and clip.mp4 give 7.mp4; the message and conversation ids and the URL let
                    // the preview screen fetch it.
                    i.putExtra("fileName", videoMessage.getFile_id() + r_file_ext);
                    i.putExtra("is_preview", false);
                    //add message_id and conversation_id to preview
                    i.putExtra("message_id", videoMessage.getMessage_id());
                    i.putExtra("conversation_id", videoMessage.getConversation_id());
                    i.putExtra("video_donwload_url", videoMessage.getDownload_url());
                    // The size is passed as a double under the video_length key.
                    i.putExtra("video_length", (double) videoMessage.getSize());
                }
                context.startActivity(i);

                break;


            case SENDER_FILE:
            case RECEIVE_FILE:
                ConversationMessage fileMessage = message;
                if (dbMessage != null) {
                    fileMessage = dbMessage;
                }

                // kitId is the current identity's id; osy_enabled is whether file downloads are
                // allowed by the chat manager.
                final int kitId = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
                final boolean osy_enabled = MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();

                // With an owa_url and downloads allowed, the dialog gets process 5 when a cloud
                // drive exists, else 6, and action 1 either way.
                if (osy_enabled && !TextUtils.isEmpty(fileMessage.getOwa_url())) {
                    if (KitCommonUtils.hasCloudDrive(context)) {
                        showFileClickDialog(context, fileMessage, kitId, 5, 1);
                    } else {
                        showFileClickDialog(context, fileMessage, kitId, 6, 1);
                    }

                } else if (!TextUtils.isEmpty(fileMessage.getOwa_url())) {
                    if (KitCommonUtils.hasCloudDrive(context)) {
                        showFileClickDialog(context, fileMessage, kitId, 5, 2);
                    }else{
                        MXWebActivity.loadUrl(context, MXKit.getInstance().getKitConfiguration().getServerHost() + fileMessage.getOwa_url());
                    }

                } else {
                    // With no owa_url and a cloud drive, the dialog gets process 5 and action 3 or
                    // 7 depending on whether downloads are allowed.
                    if (KitCommonUtils.hasCloudDrive(context)) {
                        if (osy_enabled) {
                            showFileClickDialog(context, fileMessage, kitId, 5, 3);
                        } else {
                            showFileClickDialog(context, fileMessage, kitId, 5, 7);
                        }
                    } else {
                        if (osy_enabled) {

                            FileOpener fileOpener = new FileOpener(context);
                            //如果文件是本地文件
                            if (fileMessage.getDownload_url().startsWith("file://")) {
                                fileOpener.open(fileMessage.getDownload_url().replaceFirst("file://", ""),
                                        fileMessage.getContent_type(), context);
                            } else {
                                KitCommonUtils.downloadChatMessageFile(context, fileMessage, true);
                            }
                        } else {
                            KitCommonUtils.showToastResId(context, R.string.mx_error_file_download_forbidden, Toast.LENGTH_SHORT);
                        }
                    }
                }
                break;
            case RECEIVE_PLUGIN:
            case SENDER_PLUGIN:
            case ALONE_PLUGIN:
                // Plugin bodies are JSON with a key and a data field; a body that fails to parse
                // is logged and the method returns.
                if (dbMessage != null) {
                    message = dbMessage;
                }

                com.alibaba.fastjson.JSONObject json = null;
                try {
                    json = JSON.parseObject(message.getBody_text());
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }

                if (json == null) {
                    return;
                }

                String key = json.getString("key");
                String msg_data = json.getString("data");

                // For create_a_topic the body is parsed again and its data string must hold
                // app_url and web_url; an empty data string ends the call. Keys other than this
                // and contact_card, including mx_location, fall through with no action.
                if (TextUtils.equals(key, "create_a_topic")) {
                    String web_url = message.getBody_text();
                    if (!TextUtils.isEmpty(web_url)) {
                        com.alibaba.fastjson.JSONObject params = JSON.parseObject(web_url);
                        if (params != null) {
                            if ("create_a_topic".equals(params.getString("key"))) {
                                String dt = params.getString("data");
                                if (TextUtils.isEmpty(dt)) {
                                    return;
                                }
                                params = JSON.parseObject(dt);
                                String app_url = params.getString("app_url");
                                String url = params.getString("web_url");

                                // The operation is marked as a conversation topic message and
                                // carries the conversation id as a string before it is built from
                                // app_url and launched.
                                NativeOperation operation = new NativeOperation();
                                operation.getExtParamMap().put("isConversationTopicMessage", "true");
                                operation.getExtParamMap().put("conversation_id", String.valueOf(message.getConversation_id()));

                                operation.construct(app_url);
                                UrlAppLaunchHelper.getInstance().launchAnyUrl(context, operation, app_url, url, false);
                            }
                        }
                    }
                } else if (TextUtils.equals(key, "contact_card")) {
                    // A card without businessCardType shows the contact options for the whole
                    // card; one with a type opens the contact whose personID parses as an int. Any
                    // failure while reading the card is logged by the outer catch.
                    com.alibaba.fastjson.JSONObject card = null;

                    try {
                        card = JSON.parseObject(msg_data);
                        String businessCardType = card.getString("businessCardType");
                        if (TextUtils.isEmpty(businessCardType)) {
                            KitCommonUtils.showContactOptions(context, card);
                        } else {
                            String contactId = card.getString("personID");
                            if (!TextUtils.isEmpty(contactId)) {
                                try {
                                    KitCommonUtils.openContactDetailDefault(context, Integer.parseInt(contactId));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }

                    } catch (Exception e) {
                        MXLog.e("mxdebug", e);
                    }


                } else if (TextUtils.equals(key, "mx_location")) {
                }

                break;

        }
    }


    /**
     * Copies both lists into arrays and starts the chat with the message. callbackContext is used
     * without a null check, so callers must pass one; success and failure go straight to it.
     */
    public void openConversationAndSendMessageWithLoginnames(final Context context, List<String> loginNames, List<String> loginChatNames,
                                                             ConversationMessage message, final CallbackContext callbackContext) {
        final String[] loginNameArray = loginNames.toArray(new String[loginNames.size()]);
        final String[] loginChatArray = loginChatNames.toArray(new String[loginChatNames.size()]);

        MXAPI.getInstance(context).chat(loginNameArray, loginChatArray, message, new MXApiCallback() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess() {

                callbackContext.success();
            }

            @Override
            public void onFail(MXError error) {

                callbackContext.error(error.getMessage());
            }
        });
    }


    /**
     * 发送名片消息
     */
    public <T> void sendCardMessage(final Context context, int conversationID, String cardContent, final T options) {


        // Needs a logged-in user and a conversation id above 0; otherwise an error with an empty
        // message is sent.
        UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
        if (currentUser == null) {
            handleError("",options);
            return;
        }
        if (conversationID <= 0) {
            //不存在会话
            handleError("",options);
            return;
        }

        Conversation conversation = ChatController.getInstance().getConversationByID(context, conversationID, currentUser.getCurrentIdentity().getId());

        ChatController.getInstance().sendCardMessage(context, conversation,
                currentUser.getCurrentIdentity().getId(), cardContent, new MessageSender.MessageSendListener() {
                    @Override
                    public void onMessageSendFail(MXError error) {

                        handleError("send message fail!", options);
                    }

                    @Override
                    public void onFileProgressUpdate(ConversationMessage message, AttachmentItem item) {

                        handleError("send message fail!", options);

                    }

                    @Override
                    public void onMessageReplySuccess(final Conversation conversation, ConversationMessage message) {
                        // On success it enters full screen, refreshes the chat list, broadcasts a
                        // refresh, then updates the conversation's last message for the current
                        // identity, which is read again here, before replying success.
                        AppSessionState.getInstance().enterFullScreen();
                        ChatController.getInstance().refreshChatList(context);
                        ConversationActivity.sendRefreshBroadcast(context, true);

                        UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
                        ChatController.getInstance().updateConversationLastMessageByConversationID(context, conversation.getConversation_id(), currentUser.getCurrentIdentity().getId());

                        if (options instanceof CallbackContext) {
                            ((CallbackContext) options).success();
                        }
                    }

                    @Override
                    public void onNewConversationSuccess(final Conversation conversation) {
                        // A new conversation only enters full screen; no reply is sent from this
                        // callback.
                        AppSessionState.getInstance().enterFullScreen();
                    }
                });

    }

    /**
     * Wraps jsonObject.toString() and text into a plugin message; jsonObject must be non-null.
     * With no existing conversation it hands the callback and its id to the web manager and
     * ChatController and returns without replying here.
     */
    public <T> void sendPluginMessage(final Context context, int conversationID, String text, JSONObject jsonObject, final T options) {


        UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
        if (currentUser == null) {
            handleError("",options);
            return;
        }

        MXChatPluginMessge message = new MXChatPluginMessge(jsonObject.toString(), text);

        if (conversationID <= 0) {
            //不存在会话
            MXUIEngine.getInstance().getWebManager().addJsCallBackContext(options instanceof CallbackContext ? (CallbackContext) options : null);
            ChatController.getInstance().sendPluginMessage(message, context, options instanceof CallbackContext ? ((CallbackContext) options).getCallbackId() : null);

            return;
        }

        Conversation conversation = ChatController.getInstance().getConversationByID(context, conversationID, currentUser.getCurrentIdentity().getId());



        // With an existing conversation the message is sent to it for the current identity, and
        // results come back through this listener.
        ChatController.getInstance().sendPluginMessage(message, context, conversation,
                currentUser.getCurrentIdentity().getId(), new MessageSender.MessageSendListener() {
                    @Override
                    public void onMessageSendFail(MXError error) {

                        handleError("send message fail!", options);

                    }

                    @Override
                    public void onFileProgressUpdate(ConversationMessage message, AttachmentItem item) {

                        handleError("send message fail!", options);

                    }

                    @Override
                    public void onMessageReplySuccess(final Conversation conversation, ConversationMessage message) {
                        AppSessionState.getInstance().enterFullScreen();
                        ChatController.getInstance().refreshChatList(context);
                        ConversationActivity.sendRefreshBroadcast(context, true);

                        UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
                        ChatController.getInstance().updateConversationLastMessageByConversationID(context, conversation.getConversation_id(), currentUser.getCurrentIdentity().getId());

                        // The reply is the conversation info built by jsCallBackConversationInfo
                        // from a one-element list.
                        if (options instanceof CallbackContext) {

                            List<Conversation> list = new ArrayList<>();
                            list.add(conversation);

                            ChatController.getInstance().jsCallBackConversationInfo(context, list, (CallbackContext) options);
                        }


                    }

                    @Override
                    public void onNewConversationSuccess(final Conversation conversation) {
                        // A newly created conversation is reported the same way, so the page
                        // receives its info either way.
                        AppSessionState.getInstance().enterFullScreen();

                        if (options instanceof CallbackContext) {

                            List<Conversation> list = new ArrayList<>();
                            list.add(conversation);

                            ChatController.getInstance().jsCallBackConversationInfo(context, list, (CallbackContext) options);
                        }
                    }
                });
    }

}
