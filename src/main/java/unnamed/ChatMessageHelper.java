/*
 * Static helpers for chat messages. They build outgoing ConversationMessage objects through one
 * private builder, save them in the local ChatDatabase, and show them in the MessageCache when
 * their conversation is the one on screen. They also produce the preview labels shown for each
 * message type. The forwarding helpers write and read one combined-forward JSON layout with the
 * keys forward_from_conv_info, forward_senders and body_text. The opening helpers route a tapped
 * file, image, video, location or share link to a dialog, a web page, a download or an activity,
 * depending on the download switch, an OWA url and whether a local copy exists. Shared state is a
 * lazily built type-label map and lastSortId, which updateLastSortId raises and nextSortId
 * increments.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXDataPlugin;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.StreamingMediaActivity;
import com.welbefen.kit.internal.common.assist.DownloadHelper;
import com.welbefen.kit.internal.common.assist.FileOpener;
import com.welbefen.kit.internal.common.bean.FileOpenNote;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.MessageRepliesInfo;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.util.ImageUrlUtil;
import com.welbefen.kit.internal.common.util.StringHelper;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.dialog.FileConversationClickDialog;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.FeatureChecker;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.FileDbService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.emoji.MXEmojiDetailActivity;
import com.welbefen.kit.internal.im.ConversationMessageRecordPreviewActivity;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.internal.im.MessageForwardDetailActivity;
import com.welbefen.kit.internal.im.bean.ChatScenesConfig;
import com.welbefen.kit.internal.im.bean.ConfirmData;
import com.welbefen.kit.internal.im.bean.DeptGroupChat;
import com.welbefen.kit.internal.im.bean.LocationData;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;
import com.welbefen.kit.internal.im.bean.MessageForwardContents;
import com.welbefen.kit.internal.im.bean.MessageForwardDetailParams;
import com.welbefen.kit.internal.im.bean.MessageForwardSourceInfo;
import com.welbefen.kit.internal.im.bean.MessageForwardUserInfo;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.LocationShowActivity;
import com.welbefen.kit.ui.chat.MXChatPlugin;
import com.welbefen.kit.ui.chat.MXChatPluginMessge;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;
import com.welbefen.kit.ui.widget.gallery.ConversationImageDetailActivity;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ChatMessageHelper {

    /**
     * Filled on the first call to getMessageTypeNames from the resources of the Context passed
     * then, and never rebuilt afterwards; it maps a message_type key to its display label and is
     * read by appendForwardSummary.
     */
    private static Map<String, String> messageTypeNames;

    /**
     * Sentinel id compared against conversation ids: buildMessage treats a draft conversation
     * still carrying this id as not yet stored, and the draft and refresh helpers compare the
     * literal -999, which equals this constant, in the same way.
     */
    public static final int INVALID_ID = -999;

    /**
     * Highest sort id seen so far, shared by every caller in the process; updateLastSortId only
     * moves it forward and nextSortId increments it. It is public and mutable, so any code can
     * overwrite it directly.
     */
    public static String lastSortId = "";

    /**
     * Throws AssertionError so that even a reflective call cannot create an instance; every member
     * of the class is static.
     */
    private ChatMessageHelper() {
        throw new AssertionError();
    }

    /**
     * 根据聊天记录输入消息摘要
     */
    public static void appendForwardSummary(Context context, StringBuilder first, JSONObject forwardContents) throws Exception {
        // Expects the layout written by buildCombinedForwardJson; if body_text or forward_senders
        // is missing, the size() calls below throw, which is why the method declares throws
        // Exception and its callers catch it.
        JSONArray bodyTextArray = forwardContents.getJSONArray("body_text");
        JSONArray usersArray = forwardContents.getJSONArray("forward_senders");
        // Maps each sender id to the display name that prefixes that sender's summary line; a
        // SparseArray keeps the int keys without boxing them.
        SparseArray<String> names = new SparseArray<>();
        int size = usersArray.size();
        for (int i = 0; i < size; i++) {
            JSONObject obj = usersArray.getJSONObject(i);
            names.put(obj.getIntValue("id"), obj.getString("name"));
        }
        // 最多取前四条
        int count = bodyTextArray.size();
        // The loop runs for i from 0 to 3, so a forward of six messages still yields at most four
        // lines, and a forward of two yields two.
        for (int i = 0; i < count && i <= 3; i++) {
            JSONObject bodyJsonObject = bodyTextArray.getJSONObject(i);
            String senderName = names.get(bodyJsonObject.getIntValue("sender_id"));
            // A message whose sender_id is absent from forward_senders is skipped entirely, so
            // fewer than four lines can be written even when the forward holds more messages.
            if (TextUtils.isEmpty(senderName)) {
                continue;
            }
            first.append(senderName).append(": ");
            String messageType = bodyJsonObject.getString("message_type");
            // Plugin messages are labelled through getPluginMessageLabel; contact cards and ocu
            // cards also append the card's name field after the label.
            if ("plugin_message".equals(messageType)) {
                JSONObject bodyObj = bodyJsonObject.getJSONObject("body");
                String key = bodyObj.getString("key");
                JSONObject dataObj = bodyObj.getJSONObject("data");
                if ("contact_card".equals(key)) {
                    // A non-empty businessCardType passes "biz", which selects the business label;
                    // otherwise "" is passed, and because "" is not null the telephone label is
                    // chosen rather than the generic one.
                    first.append(ChatMessageHelper.getPluginMessageLabel(context, key, TextUtils.isEmpty(dataObj.getString("businessCardType")) ? "" : "biz")).append(dataObj.getString("name"));
                } else if ("ocu_card".equals(key)) {
                    first.append(ChatMessageHelper.getPluginMessageLabel(context, key, null)).append(dataObj.getString("name"));
                } else {
                    first.append(ChatMessageHelper.getPluginMessageLabel(context, key, null));
                }
            } else if ("graph_message".equals(messageType)) {
                // Graph messages add the cloud-document label only when graph_type is cloud_file;
                // any other graph type leaves just the "name: " prefix on the line.
                JSONObject nested = bodyJsonObject.getJSONObject("graph");
                if (nested != null && TextUtils.equals(nested.getString("graph_type"), "cloud_file")) {
                    first.append(context.getString(R.string.mx_label_msg_type_chat_graph_cloud_doc));
                }
            } else {
                // Other types use the cached label map, and share links also append their title. A
                // type with no label falls back to the normalized body text; with no body key the
                // line keeps only the sender prefix.
                String typeLabel = getMessageTypeNames(context).get(messageType);
                if (typeLabel != null) {
                    first.append(typeLabel);
                    if ("share_link".equals(messageType)) {
                        first.append(bodyJsonObject.getString("title"));
                    }
                } else if (bodyJsonObject.containsKey("body")) {
                    first.append(StringHelper.normalizeText(bodyJsonObject.getString("body")));
                }
            }
            // Every written line ends with a newline, the last one included; extractForwardTexts
            // normalizes the finished text afterwards.
            first.append("\n");
        }
    }

    /**
     * 添加转发标题
     */
    public static void appendForwardTitle(StringBuilder first, JSONObject forwardContents) throws Exception {
        // A group source gets only the group-chat label. A single-chat source gets a title built
        // from the distinct senders found in body_text.
        boolean multi = forwardContents.getJSONObject("forward_from_conv_info").getBooleanValue("multi");
        if (multi) {
            first.append(ContextProvider.getContext().getString(R.string.mx_multi_chat));
        } else {

            // Without a logged-in identity the method returns before appending anything, so the
            // history suffix at the end is skipped as well.
            UserAccount account = CacheManager.getInstance().getCurrentUser();
            if (account == null || account.getCurrentIdentity() == null) {
                return;
            }
            JSONArray usersArray = forwardContents.getJSONArray("forward_senders");
            Map<Integer, String> names = new ArrayMap<>();
            int size = usersArray.size();
            for (int i = 0; i < size; i++) {
                JSONObject obj = usersArray.getJSONObject(i);
                names.put(obj.getIntValue("id"), obj.getString("name"));
            }
            int selfId = account.getCurrentIdentity().getId();
            JSONArray bodyTextArray = forwardContents.getJSONArray("body_text");
            // The HashSet collapses repeated senders, so ten messages from two people give two
            // ids. HashSet order is not insertion order, which is why the branches below test each
            // position for the current user.
            Set<Integer> tmp = new HashSet<>();
            size = bodyTextArray.size();
            for (int i = 0; i < size; i++) {
                tmp.add(bodyTextArray.getJSONObject(i).getIntValue("sender_id"));
            }
            Integer[] senderIds = tmp.toArray(new Integer[tmp.size()]);
            // One sender appends that name alone. Two senders append "self + and + other" when the
            // current user is one of them, and otherwise the two names in set order. Three or more
            // senders append no names, leaving only the suffix.
            if (senderIds.length == 1) {
                first.append(names.get(senderIds[0]));
            } else if (senderIds.length == 2) {
                if (senderIds[0] == selfId) {
                    first.append(names.get(senderIds[0])).append(ContextProvider.getContext().getString(R.string.mx_combine_message_forward_dialog_title_and_tip)).append(names.get(senderIds[1]));
                } else if (senderIds[1] == selfId) {
                    first.append(names.get(senderIds[1])).append(ContextProvider.getContext().getString(R.string.mx_combine_message_forward_dialog_title_and_tip)).append(names.get(senderIds[0]));
                } else {
                    first.append(names.get(senderIds[0])).append(ContextProvider.getContext().getString(R.string.mx_combine_message_forward_dialog_title_and_tip)).append(names.get(senderIds[1]));
                }
            }
        }
        // The history suffix is appended after either branch, unless the early return for a
        // missing identity has fired.
        first.append(ContextProvider.getContext().getString(R.string.mx_combine_message_forward_dialog_title_history_tip));
    }

    /**
     * Non-plugin messages, bodies that fail to parse, bodies without a key and keys with no
     * registered plugin are all returned unchanged; only a registered plugin may replace the
     * message through its handleMessage.
     */
    public static ConversationMessage resolvePluginMessage(Context context, ConversationMessage message) {
        if (!"plugin_message".equals(message.getMessage_type())) {
            return message;
        }
        JSONObject obj = null;
        // A parse exception is logged and swallowed, so obj stays null and the unchanged message
        // is returned below.
        try {
            obj = JSON.parseObject(message.getBody_text());
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        if (obj == null) {
            return message;
        } else {
            String key = obj.getString("key");
            if (TextUtils.isEmpty(key)) {
                return message;
            }
            MXChatPlugin plugin = MXUIEngine.getInstance().getChatManager().getChatPlugin(key);
            if (plugin == null) {
                return message;
            }
            return plugin.handleMessage(context, message);
        }
    }

    /**
     * Stamps the message as sent by the conversation's current user, stores it, and then inserts
     * it into the in-memory list only when that conversation is the one on screen. A null message
     * or conversation does nothing.
     */
    public static void saveAndAddMessage(Context context, int userId, ConversationMessage message, Conversation conversation) {
        if (message != null && conversation != null) {
            message.setConversation_id(conversation.getConversation_id());
            message.setCurrent_user_id(conversation.getCurrent_user_id());
            message.setSender_id(conversation.getCurrent_user_id());
            message.setCreated_at(String.valueOf(System.currentTimeMillis()));
            message.setMessageSendState(1);
            // The message id is set from the object's hashCode, and the local id is "a_" followed
            // by a 15-character key from KitCommonUtils.generateRandomKey.
            message.setMessage_id(message.hashCode());
            message.setLocal_id("a_" + KitCommonUtils.generateRandomKey(15));
            message.setLocalSortId(null);
            // The database save runs before the cache update, so the message already carries its
            // row id when it is added to the list.
            saveMessageLocally(context, userId, message, conversation);
            //如果当前选中的是该会话，则需要更新界面
            int convId = AppSessionState.getInstance().getRequestCode();
            // The open conversation's id comes from AppSessionState's request code; when that code
            // is -999, no conversation matches and the cache is left alone.
            if (convId != -999 && conversation.getConversation_id() == convId) {
                // When the message order is DESC (compared without case), the message is put at
                // the front of the cache; any other order appends it at the end.
                if ("DESC".equalsIgnoreCase(conversation.getMessage_order())) {
                    MessageCache.getInstance().prependOrReplaceMessage(message);
                } else {
                    MessageCache.getInstance().addOrReplaceMessage(message);
                }
            }
        }
    }

    /**
     * Inserts the message and stores the returned row id back on it, then updates the
     * conversation's last-message entry for userId. A conversation in state 2 is moved to state 3
     * and written back in the same pass.
     */
    private static void saveMessageLocally(Context context, int userId, ConversationMessage sendingConversationMessage, Conversation conversation) {
        ChatDatabase chatDatabase = ChatDatabase.getInstance(context);
        sendingConversationMessage.setId(chatDatabase.insertMessage(sendingConversationMessage));
        chatDatabase.updateLastMessage(sendingConversationMessage, conversation.getConversation_id(), userId);
        if (conversation.getState() == 2) {
            conversation.setState(3);
            chatDatabase.updateConversationState(conversation);
        }
    }

    /**
     * Follows the steps of saveAndAddMessage, but assigns no local id, always takes the user id
     * from the conversation, and calls enterFullScreen before touching the cache. A null
     * conversation or message throws at the first setter.
     */
    public static void insertAndShowMessage(Context context, Conversation conversation, ConversationMessage message) {
        ChatDatabase chatDatabase = ChatDatabase.getInstance(context);
        message.setConversation_id(conversation.getConversation_id());
        message.setCurrent_user_id(conversation.getCurrent_user_id());
        message.setSender_id(conversation.getCurrent_user_id());
        message.setCreated_at(String.valueOf(System.currentTimeMillis()));
        message.setMessage_id(message.hashCode());
        message.setMessageSendState(1);
        message.setLocalSortId(null);
        message.setId(chatDatabase.insertMessage(message));
        chatDatabase.updateLastMessage(message, conversation.getConversation_id(), conversation.getCurrent_user_id());
        if (conversation.getState() == 2) {
            conversation.setState(3);
            chatDatabase.updateConversationState(conversation);
        }
        //如果当前选中的是该会话，则需要更新界面
        int convId = AppSessionState.getInstance().getRequestCode();
        if (convId != -999 && conversation.getConversation_id() == convId) {
            // enterFullScreen runs only when this conversation is the one on screen, and before
            // the cache changes.
            AppSessionState.getInstance().enterFullScreen();
            if ("desc".equalsIgnoreCase(conversation.getMessage_order())) {
                MessageCache.getInstance().prependOrReplaceMessage(message);
            } else {
                MessageCache.getInstance().addOrReplaceMessage(message);
            }
        }
    }


    /**
     * The arguments map bodyText to buildMessage's uploadPath and path to its uploadName, so the
     * upload file and the message name come from those two values, and body_text stays null.
     */
    public static ConversationMessage createImageMessage(Context context, Conversation conversation, String bodyText, String path) {
        return buildMessage(context, conversation, null, "image", bodyText, path, 0, null);
    }

    /**
     * 是否时小助手
     */
    public static boolean isSelfChat(Conversation conversation) {
        // True only for a one-to-one conversation whose single interlocutor id equals the current
        // identity's id. A null conversation, a group chat or a missing identity gives false.
        if (conversation == null) {
            return false;
        }
        //group chat
        boolean isMultUser = conversation.isMultiUser();
        if (isMultUser) {
            return false;
        }
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return false;
        }
        //否则为单聊天
        try {
            // interlocutor_user_ids must be one integer here; a comma list or non-numeric text
            // throws NumberFormatException, which is logged and gives false. An id of 0 also gives
            // false.
            int otherPersonId = Integer.parseInt(conversation.getInterlocutor_user_ids());
            if (otherPersonId == 0) {
                return false;
            }
            return otherPersonId == userAccount.getCurrentIdentity().getId();
        } catch (NumberFormatException e) {
            MXLog.log("error", "[ConversationActivity][isBaseConversation] NumberFormatException {}", e.getMessage());
            return false;
        }
    }

    public static boolean isEmojiMessage(ConversationMessage message) {
        return "emoji_message".equals(message.getMessage_type());
    }

    /**
     * 文件是否下载好, 对于相同的文件，如果是写在sd卡, 要去校验文件是否存在了
     */
    public static boolean isFileDownloaded(Context mContext, ConversationMessage mChatMsg) {
        File tmp = new File(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + mChatMsg.getName());
        return mChatMsg.getDownload_url().startsWith("file://") ||
                (FileDbService.getInstance(mContext).existsByDownloadUrl(mChatMsg.getDownload_url()) && tmp.exists());

    }

    /**
     * 判断是否是文档(包含文档 压缩包 等 类型)
     */
    public static boolean isDocumentMessage(Context context, ConversationMessage message) {
        // The same set of types that getMessageTypeNames maps to the file label and that
        // getMessagePreviewText shows with the file prefix; an empty or null type gives false.
        String type = message.getMessage_type();
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        return type.equals("txt") || type.equals("doc")
                || type.equals("xls") || type.equals("ppt")
                || type.equals("file") || type.equals("unknown")
                || type.equals("folder") || type.equals("zip")
                || type.equals("audio");
    }

    public static boolean isImageMessage(Context context, ConversationMessage message) {
        return "image".equals(message.getMessage_type());
    }

    public static boolean isMailLink(String serviceLink) {
        return !TextUtils.isEmpty(serviceLink) && serviceLink.startsWith("mxmail://");
    }

    /**
     * Any exception while parsing or reading the body gives false; this includes a null parse
     * result, whose getString call throws and is caught.
     */
    public static boolean isMeetingMessage(String bodyText) {
        boolean result;
        try {
            JSONObject jsonObject = JSON.parseObject(bodyText);
            result = TextUtils.equals("meeting", jsonObject.getString("key"));
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * convertChatSceneConfig runs first so that the parsed scene config is available; a null
     * conversation or a missing config counts as not a scene.
     */
    public static boolean isSceneConversation(Conversation conv) {
        if (conv == null) {
            return false;
        }
        conv.convertChatSceneConfig();
        ChatScenesConfig chatScenesConfig = conv.getConv_scene_config();
        if (chatScenesConfig == null) {
            return false;
        }
        return chatScenesConfig.isIs_scene();
    }

    /**
     * Same steps as isSceneConversation, but reads the secrecy flag from the scene config.
     */
    public static boolean isSecrecyConversation(Conversation conv) {
        if (conv == null) {
            return false;
        }
        conv.convertChatSceneConfig();
        ChatScenesConfig chatScenesConfig = conv.getConv_scene_config();
        if (chatScenesConfig == null) {
            return false;
        }
        return chatScenesConfig.isIs_secrecy();
    }

    /**
     * 判断当前人员,是否在chat群组中
     */
    public static boolean isConversationMember(Context context, @NonNull Conversation conv) {
        // There are three cases. A one-to-one chat with a numeric interlocutor id is a member
        // unless that person is missing from the cache or not active. An empty id string gives
        // false. Otherwise the comma list is scanned for the current user's id.
        String interlocutor_user_ids = conv.getInterlocutor_user_ids();
        boolean multiUser = conv.isMultiUser();
        boolean isConversationMember = true;
        if (!multiUser && TextUtils.isDigitsOnly(interlocutor_user_ids)) {
            CachePerson person = PersonCacheManager.getInstance().getPerson(context, interlocutor_user_ids);
            //检查对方是否离职
            if (person == null || !person.isActived()) {
                isConversationMember = false;
            }
        } else if (TextUtils.isEmpty(interlocutor_user_ids)) {
            return false;
        } else {
            String[] userids = interlocutor_user_ids.split(",");
            // The loop can only return true early; if no id matches, the initial true is still
            // returned at the end.
            for (String userid : userids) {
                //如果自己处在当前群聊 的usrid中 就算处在该群聊中
                if (userid.equals(Integer.toString(conv.getCurrent_user_id()))) {
                    return true;
                }
            }
        }
        return isConversationMember;
    }

    /**
     * 判断消息文件点击弹出是否需要弹窗
     */
    public static boolean canShowFileClick(Context context, ConversationMessage conversationMessage) {
        // Emoji messages defer to AccountHolder. Card, interact, meeting and mx_doc_view messages
        // are always clickable. Any other message is clickable only if its type is voice_file or
        // no_file.
        if ("emoji_message".equals(conversationMessage.getMessage_type())) {
            return AccountHolder.getInstance().canShowEmojiDetail(context, conversationMessage);
        } else if ("card_message".equals(conversationMessage.getMessage_type())) {
            //卡片消息可点击
            return true;
        } else if ("interact_message".equals(conversationMessage.getMessage_type())) {
            //互动消息可点击
            return true;
        } else if ("meeting".equals(conversationMessage.getPluginKey())) {
            //会议插件卡片可以点击
            return true;
        } else if ("mx_doc_view".equals(conversationMessage.getPluginKey())) {
            //文档插件卡片可以点击
            return true;
        } else {
            return "voice_file".equals(conversationMessage.getMessage_type()) || "no_file".equals(conversationMessage.getMessage_type());
        }
    }

    /**
     * key becomes the dialog's request code, and dialogType and subType select the dialog mode;
     * the open* methods below show which pairs are used. show() is skipped if the newly built
     * dialog already reports that it is showing.
     */
    public static void showFileClickDialog(Context context, Conversation conversation, ConversationMessage conversationMessage, int key, int dialogType, int subType) {
        FileConversationClickDialog fileConversationClickDialog = new FileConversationClickDialog(context, conversationMessage, key, dialogType, subType);
        fileConversationClickDialog.setMultiUser(conversation.isMultiUser());
        // A positive ocu id sets the dialog's OCU flag; zero or a negative id clears it.
        fileConversationClickDialog.setOCUConversation(conversation.getOcu_id() > 0);
        if (!fileConversationClickDialog.isShowing()) {
            fileConversationClickDialog.show();
        }
    }

    /**
     * Reads data.current_content from the given object; if the data object is missing, the
     * getString call throws NullPointerException.
     */
    public static String getCurrentContent(Context context, JSONObject jsonObject) {
        JSONObject data = jsonObject.getJSONObject("data");
        return data.getString("current_content");
    }

    /**
     * Returns data.body only when the key is rich_message. Any other key, a missing data object,
     * or a parse error returns null.
     */
    public static String extractRichMessageBody(String bodyText) {
        try {
            JSONObject jsonObject = JSON.parseObject(bodyText);
            String key = jsonObject.getString("key");
            if (TextUtils.equals("rich_message", key)) {
                JSONObject data = jsonObject.getJSONObject("data");
                if (data != null) {
                    return data.getString("body");
                }
            }
        } catch (Exception e) {
            //ignore this exception
        }
        return null;
    }

    /**
     * A placeholder holds no content; the two flags only tell the list which kind of placeholder
     * row to draw.
     */
    public static ConversationMessage createPlaceHolder(boolean isHeadPlaceHolder, boolean isBigPlaceHolder) {
        ConversationMessage placeHolder = new ConversationMessage();
        placeHolder.setPlaceHolder(isHeadPlaceHolder);
        placeHolder.setBigPlaceHolder(isBigPlaceHolder);
        return placeHolder;
    }


    /**
     * 创建插件消息
     */
    public static ConversationMessage createPluginMessage(Context context, Conversation conversation, String bodyText) {
        // bodyText goes into buildMessage's first string slot, which becomes body_text for every
        // type except graph_message.
        return buildMessage(context, conversation, bodyText, "plugin_message", null, null, 0, null);
    }
    /**
     * Same as createPluginMessage, except that flag is passed in buildMessage's mxFileId position.
     */
    public static ConversationMessage createPluginMessageWithFlag(Context context, Conversation conversation, String bodyText, int flag) {
        return buildMessage(context, conversation, bodyText, "plugin_message", null, null, flag, null);
    }

    /**
     * For contact cards, a null subType gives the generic card label, "biz" gives the business
     * label, and any other value, "" included, gives the telephone label. Location and rich
     * messages have their own labels, and any other key gets the custom-message label. A null key
     * throws in the switch.
     */
    public static String getPluginMessageLabel(Context context, String key, @Nullable String subType) {
        String label;
        switch (key) {
            case "contact_card":
                //业务名片和电话名片显示不一样
                if (subType == null) {
                    label =  "[" + context.getString(R.string.mx_label_business_card) + "]";
                } else if ("biz".equals(subType)) {
                    label = "[" + context.getString(R.string.mx_chat_card_business) + "]";
                } else {
                    label = "[" + context.getString(R.string.mx_chat_card_telephone) + "]";
                }
                break;
            case "mx_location":
                label = context.getString(R.string.mx_map_collection_title);
                break;
            case "rich_message":
                label = context.getString(R.string.mx_label_msg_type_rich_msg);
                break;
            default:
                label = context.getString(R.string.mx_label_msg_type_custom_msg);
                break;
        }
        return label;
    }

    /**
     * Drafts are stored in MXPreferenceEngine under the conversation id written in decimal; for
     * -999 the method returns null without reading.
     */
    public static String loadDraft(Context context, int convId) {
        if (convId != -999) {
            return MXPreferenceEngine.getInstance(context).readPreferenceValue(Integer.toString(convId));
        } else {
            return null;
        }
    }

    public static ConversationMessage createCardMessage(Context context, Conversation conversation, String bodyText) {
        return buildMessage(context, conversation, bodyText, "card_message", null, null, 0, null);
    }

    /**
     * An empty draft is never written, so clearing the input does not erase a stored draft;
     * removeDraft has to be called for that.
     */
    public static void saveDraft(Context context, int convId, String draft) {
        if (convId != -999 && !TextUtils.isEmpty(draft)) {
            MXPreferenceEngine.getInstance(context).savePreferenceValue(Integer.toString(convId), draft);
        }
    }

    /**
     * Sets the scene badge and the department badge next to a conversation name, and caps the name
     * width so that the visible badges fit. A null conversation does nothing.
     */
    public static void updateConversationLabels(Context context, Conversation conversation, TextView nameTV, TextView typeTV, TextView typeDeptTV, int itemViewWidth) {
        if (conversation == null) {
            return;
        }
        // The scene badge needs both the feature switch and a scene config on the conversation.
        boolean isConfigSceneEnable = FeatureChecker.getInstance(context).isSceneGroupEnabled();
        //通过会话是否有 场景会话config数据 识别是否场景会话
        boolean isSceneConvEnable = isConfigSceneEnable && ChatMessageHelper.isSceneConversation(conversation);

        boolean isDeptConvEnable = conversation.isIs_dept_conv();
        if (isSceneConvEnable && isDeptConvEnable) {
            //部门群聊+场景会话
            int itemViewWidthTemp = itemViewWidth - 30;
            ChatScenesConfig chatScenesConfig = conversation.getConv_scene_config();
            if (chatScenesConfig != null) {
                typeTV.setText(chatScenesConfig.getConv_scene_template_short_name());
                nameTV.setMaxWidth(WindowUtils.dip2px(context, itemViewWidthTemp));
                typeTV.setVisibility(View.VISIBLE);
            } else {
                typeTV.setVisibility(View.GONE);
            }
            conversation.convertDeptGroupChat();
            DeptGroupChat conv_department = conversation.getConv_department();
            if (conv_department != null) {
                // A parent_dept_id of 0 selects the "total" department flag, and any other value
                // selects the plain department flag.
                boolean isParentGroup = conv_department.getParent_dept_id() == 0;
                typeDeptTV.setText(context.getString(isParentGroup ? R.string.mx_chat_dept_flag_total : R.string.mx_chat_dept_flag_dept));
                nameTV.setMaxWidth(WindowUtils.dip2px(context, itemViewWidthTemp));
                typeDeptTV.setVisibility(View.VISIBLE);
            } else {
                typeDeptTV.setVisibility(View.GONE);
            }
        } else if (isSceneConvEnable) {
            //普通聊天群 + 场景会话模式
            ChatScenesConfig chatScenesConfig = conversation.getConv_scene_config();
            if (chatScenesConfig != null) {
                typeTV.setText(chatScenesConfig.getConv_scene_template_short_name());
                nameTV.setMaxWidth(WindowUtils.dip2px(context, itemViewWidth));
                typeTV.setVisibility(View.VISIBLE);
            } else {
                // Casting Float.POSITIVE_INFINITY to int gives Integer.MAX_VALUE, which in effect
                // removes the width cap.
                nameTV.setMaxWidth((int) Float.POSITIVE_INFINITY);
                typeTV.setVisibility(View.GONE);
            }
            typeDeptTV.setVisibility(View.GONE);
        } else if (isDeptConvEnable) {
            //普通聊天群 + 部门会话模式
            conversation.convertDeptGroupChat();
            DeptGroupChat conv_department = conversation.getConv_department();
            if (conv_department != null) {
                boolean isParentGroup = conv_department.getParent_dept_id() == 0;
                typeDeptTV.setText(context.getString(isParentGroup ? R.string.mx_chat_dept_flag_total : R.string.mx_chat_dept_flag_dept));
                // Here only the department badge is shown, so the full itemViewWidth is kept
                // without the 30 dp reduction.
                nameTV.setMaxWidth(WindowUtils.dip2px(context, itemViewWidth));
                typeDeptTV.setVisibility(View.VISIBLE);
                typeTV.setVisibility(View.GONE);
            } else {
                nameTV.setMaxWidth((int) Float.POSITIVE_INFINITY);
                typeTV.setVisibility(View.GONE);
                typeDeptTV.setVisibility(View.GONE);
            }
        } else {
            //普通聊天群模式
            nameTV.setMaxWidth((int) Float.POSITIVE_INFINITY);
            typeTV.setVisibility(View.GONE);
            typeDeptTV.setVisibility(View.GONE);
        }
    }

    /**
     * Built once from two parallel resource arrays, pairing keys[i] with values[i]; the loop is
     * bounded by keys, so values needs at least as many entries.
     */
    public static Map<String, String> getMessageTypeNames(Context context) {
        if (messageTypeNames == null) {
            messageTypeNames = new ArrayMap<>(12);
            Resources res = context.getResources();
            String[] keys = res.getStringArray(R.array.mx_conversation_message_type_key);
            String[] values = res.getStringArray(R.array.mx_conversation_message_type_value);
            for (int i = 0; i < keys.length; i++) {
                messageTypeNames.put(keys[i], values[i]);
            }
            // Every document-like type reuses the label stored under "file", matching the types in
            // isDocumentMessage; if the arrays define no "file" key, these entries map to null.
            String fileLabel = messageTypeNames.get("file");
            messageTypeNames.put("txt", fileLabel);
            messageTypeNames.put("doc", fileLabel);
            messageTypeNames.put("xls", fileLabel);
            messageTypeNames.put("ppt", fileLabel);
            messageTypeNames.put("ppt", fileLabel);
            messageTypeNames.put("folder", fileLabel);
            messageTypeNames.put("zip", fileLabel);
            messageTypeNames.put("audio", fileLabel);
            messageTypeNames.put("unknown", fileLabel);
        }
        return messageTypeNames;
    }

    /**
     * Emoji messages open the emoji detail page, preferring an already wrapped emoji object and
     * then a uuid; without either, nothing opens. Any other message opens the image detail
     * activity, with the message as an extra and the alpha start animation.
     */
    public static void openImageOrEmoji(Context context, Conversation conversation, ConversationMessage message, boolean needCheckEmoji) {
        if (isEmojiMessage(message)) {
            if (message.getWrappedEmoji() != null) {
                MXEmojiDetailActivity.startWithWrappedEmoji(context, conversation, message.getWrappedEmoji());
                return;
            }
            String uuid = AccountHolder.getEmojiUuid(message);
            if (TextUtils.isEmpty(uuid)) {
                return;
            }
            MXEmojiDetailActivity.startWithUuid(context, conversation, uuid);
            return;
        }
        Intent intent = new Intent(context, ConversationImageDetailActivity.class);
        intent.putExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_ALPHA);
        intent.putExtra(ConversationImageDetailActivity.TARGET_CONVERSATION_MESSAGE, message);
        context.startActivity(intent);
    }


    /**
     * Collects top-level graph messages, plus the graph messages one level inside each
     * forward_message body; forwards nested inside a forward are not expanded further. Null
     * entries and empty forward bodies are skipped.
     */
    public static List<ConversationMessage> collectGraphMessages(List<ConversationMessage> messages) {
        //合并对话的场景下，需要检索到所有的图模式的混合消息 message
        List<ConversationMessage> graphMessages = new ArrayList<>();
        int size = messages.size();
        for (int i = 0; i < size; i++) {
            ConversationMessage message = messages.get(i);
            if (message == null) continue;
            String type = message.getMessage_type();
            if (TextUtils.equals(type, "graph_message")) {
                graphMessages.add(message);
            }
            if(TextUtils.equals(type, "forward_message")){
                String content = message.getBody_text();
                if(TextUtils.isEmpty(content)){
                    continue;
                }
                // MessageParser fills contents from the forward JSON, and getBodyText then returns
                // the forwarded messages as objects.
                MessageForwardContents contents = new MessageForwardContents();
                MessageParser messageParser = new MessageParser();
                messageParser.parseForwardContents(contents, content);
                List<ConversationMessage> conversationMessages = contents.getBodyText();
                if(conversationMessages!=null){
                    for(ConversationMessage forwardedMessage:conversationMessages){
                        if(forwardedMessage!=null){
                            if(TextUtils.equals(forwardedMessage.getMessage_type(),"graph_message")){
                                graphMessages.add(forwardedMessage);
                            }
                        }
                    }
                }

            }

        }
        return graphMessages;
    }

    /**
     * If download is allowed and an OWA url exists, dialog 5/1 or 6/1 is shown, depending on
     * shouldShowFileDialog. With an OWA url only, dialog 5/2 is shown, or the web page opens and
     * the message is marked read. Without an OWA url, dialog 5/3 or 5/7 is shown, or the file is
     * opened or downloaded directly, or a download-forbidden toast appears.
     */
    public static void openFileMessageInConversation(Context context, Conversation conversation, ConversationMessage message, int requestCode) {
        boolean isDownloadEnable = MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();
        if (isDownloadEnable && !TextUtils.isEmpty(message.getOwa_url())) {
            if (KitCommonUtils.shouldShowFileDialog(context)) {
                showFileClickDialog(context, conversation, message, requestCode, 5, 1);
            } else {
                showFileClickDialog(context, conversation, message, requestCode, 6, 1);
            }
        } else if (!TextUtils.isEmpty(message.getOwa_url())) {
            //有OwaUrl
            if (KitCommonUtils.shouldShowFileDialog(context)) {
                showFileClickDialog(context, conversation, message, requestCode, 5, 2);
            } else {
                // The OWA url is relative here and is prefixed with the configured server host
                // before loading.
                MXWebActivity.loadUrl(context, MXKit.getInstance().getKitConfiguration().getServerHost() + message.getOwa_url());
                MessageReadMarker.getInstance().markRead(context, message, conversation.isMultiUser(), message.isSecretChat(), conversation.isOCUConversation());
            }
        } else {
            if (KitCommonUtils.shouldShowFileDialog(context)) {
                if (isDownloadEnable) {
                    showFileClickDialog(context, conversation, message, requestCode, 5, 3);
                } else {
                    showFileClickDialog(context, conversation, message, requestCode, 5, 7);
                }
            } else {
                if (isDownloadEnable) {
                    FileOpener fileOpener = new FileOpener(context);
                    if (message.getDownload_url().startsWith("file://")) {
                        fileOpener.open(message.getDownload_url().replaceFirst("file://", ""), message.getContent_type(), context);
                        MessageReadMarker.getInstance().markRead(context, message, conversation.isMultiUser(), message.isSecretChat(), conversation.isOCUConversation());
                    } else {
                        // A remote file is downloaded first; the message is marked read only in
                        // onComplete, so a download that ends in onError leaves the message
                        // unread.
                        KitCommonUtils.downloadChatFile(context, message, true, true, 0, 0, new DownloadHelper.DownloadListener() {
                            @Override
                            public void onDuplicate(FilePO filePO, File file) {

                            }

                            @Override
                            public void onComplete(File targetFile) {
                                MessageReadMarker.getInstance().markRead(context, message, conversation.isMultiUser(), message.isSecretChat(), conversation.isOCUConversation());
                            }

                            @Override
                            public void onProgress(long progress, long max) {

                            }

                            @Override
                            public void onError(String strError) {

                            }
                        });

                    }
                } else {
                    //不允许下载
                    KitCommonUtils.showToast(context, R.string.mx_error_file_download_forbidden, Toast.LENGTH_SHORT);
                }

            }

        }
    }

    /**
     * Looks up the message's conversation in the database and does nothing if it is not stored.
     * Unlike openFileMessageInConversation, it never shows the choice dialog, and group chats are
     * marked read through ChatController.
     */
    public static void openFileMessageById(Context context, ConversationMessage message) {
        Conversation conversation = ChatDatabase.getInstance(context).getConversationById(message.getConversation_id());
        if (conversation == null) {
            return;
        }
        boolean isDownloadEnable = MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();
        if (isDownloadEnable && !TextUtils.isEmpty(message.getOwa_url())) {
            // With download allowed and an OWA url, openFileInWeb with subtype 1 loads the page,
            // marks the message read and saves an open record.
            openFileInWeb(context, conversation, message, 1);
        } else if (!TextUtils.isEmpty(message.getOwa_url())) {
            //有OwaUrl
            MXWebActivity.loadUrl(context, MXKit.getInstance().getKitConfiguration().getServerHost() + message.getOwa_url());
            if (conversation.isMultiUser()) {
                ChatController.getInstance().markReadMultiConversationMessage(context, String.valueOf(message.getMessage_id()), null);
            } else {
                MessageReadMarker.getInstance().markRead(context, message, conversation.isMultiUser(), message.isSecretChat(), conversation.getOcu_id() > 0);
            }
        } else {
            if (isDownloadEnable) {
                FileOpener fileOpener = new FileOpener(context);
                if (message.getDownload_url().startsWith("file://")) {
                    fileOpener.open(message.getDownload_url().replaceFirst("file://", ""), message.getContent_type(), context);
                    if (conversation.isMultiUser()) {
                        ChatController.getInstance().markReadMultiConversationMessage(context, String.valueOf(message.getMessage_id()), null);
                    } else {
                        MessageReadMarker.getInstance().markRead(context, message, conversation.isMultiUser(), message.isSecretChat(), conversation.getOcu_id() > 0);
                    }
                } else if("folder".equals(message.getContent_type())){
                    KitCommonUtils.showToast(context, R.string.mx_toast_can_not_open_this_folder, Toast.LENGTH_SHORT);
                }else {
                    KitCommonUtils.downloadChatFile(context, message, true, true, 0, 0, new DownloadHelper.DownloadListener() {
                        @Override
                        public void onDuplicate(FilePO filePO, File file) {

                        }

                        @Override
                        public void onComplete(File targetFile) {
                            if (conversation.isMultiUser()) {
                                ChatController.getInstance().markReadMultiConversationMessage(context, String.valueOf(message.getMessage_id()), null);
                            } else {
                                MessageReadMarker.getInstance().markRead(context, message, conversation.isMultiUser(), message.isSecretChat(), conversation.getOcu_id() > 0);
                            }
                        }

                        @Override
                        public void onProgress(long progress, long max) {

                        }

                        @Override
                        public void onError(String strError) {

                        }
                    });

                }
            } else {
                //不允许下载
                KitCommonUtils.showToast(context, R.string.mx_error_file_download_forbidden, Toast.LENGTH_SHORT);
            }
        }
    }

    public static void openFileMessageWithConversation(Context context, Conversation conversation, ConversationMessage message, int requestCode) {
        //判断是否已经下载了文件，如果已经的话，就使用已经下载的文件打开，否则判断有没有owaurl使用owa url 打开，再不济就使用下载url下载打开文件
        FileOpener fileOpener = new FileOpener(context);
        if (message.getDownload_url().startsWith("file://")) {
            String filePath = message.getDownload_url().replaceFirst("file://", "");
            File downloadFile = new File(filePath);
            if (downloadFile.exists()) {
                if (!TextUtils.isEmpty(message.getOwa_url())) {
                    if (KitCommonUtils.shouldShowFileDialog(context)) {
                        showFileClickDialog(context, conversation, message, requestCode, 5, 1);
                    } else {
                        showFileClickDialog(context, conversation, message, requestCode, 6, 1);
                    }
                } else {
                    if (KitCommonUtils.shouldShowFileDialog(context)) {
                        // Pair 5/4 is used only here, when a local copy exists and there is no OWA
                        // url.
                        showFileClickDialog(context, conversation, message, requestCode, 5, 4);
                    } else {
                        fileOpener.open(filePath, message.getContent_type(), context);
                    }
                }
                return;
            }
        }
        boolean isDownloadEnable = MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();
        if (isDownloadEnable && !TextUtils.isEmpty(message.getOwa_url())) {
            if (KitCommonUtils.shouldShowFileDialog(context)) {
                showFileClickDialog(context, conversation, message, requestCode, 5, 1);
            } else {
                showFileClickDialog(context, conversation, message, requestCode, 6, 1);
            }
        } else if (!TextUtils.isEmpty(message.getOwa_url())) {
            //有OwaUrl
            if (KitCommonUtils.shouldShowFileDialog(context)) {
                showFileClickDialog(context, conversation, message, requestCode, 5, 2);
            } else {
                MXWebActivity.loadUrl(context, MXKit.getInstance().getKitConfiguration().getServerHost() + message.getOwa_url());
            }
        } else {
            if (KitCommonUtils.shouldShowFileDialog(context)) {
                if (isDownloadEnable) {
                    showFileClickDialog(context, conversation, message, requestCode, 5, 3);
                } else {
                    showFileClickDialog(context, conversation, message, requestCode, 5, 7);
                }
            } else {
                if (isDownloadEnable) {
                    if (message.getDownload_url().startsWith("file://")) {
                        String filePath = message.getDownload_url().replaceFirst("file://", "");
                        fileOpener.open(filePath, message.getContent_type(), context);
                        return;
                    }
                    KitCommonUtils.openFile(context, message, true);
                } else {
                    //不允许下载
                    KitCommonUtils.showToast(context, R.string.mx_error_file_download_forbidden, Toast.LENGTH_SHORT);
                }

            }

        }

    }

    /**
     * Uses the same order as openFileMessageWithConversation, but the conversation is loaded from
     * the database and no dialog is shown for a local copy. Both OWA cases go through
     * openFileInWeb or the web view directly.
     */
    public static void openFileMessage(Context context, ConversationMessage message) {
        Conversation conversation = ChatDatabase.getInstance(context).getConversationById(message.getConversation_id());
        if (conversation == null) {
            return;
        }
        //判断是否已经下载了文件，如果已经的话，就使用已經下載的文件打開，否則判斷有没有owaurl使用owa url 打開，再不濟就使用下載url下載打開文件
        FileOpener fileOpener = new FileOpener(context);
        if (message.getDownload_url().startsWith("file://")) {
            String filePath = message.getDownload_url().replaceFirst("file://", "");
            File downloadFile = new File(filePath);
            if (downloadFile.exists()) {
                if (!TextUtils.isEmpty(message.getOwa_url())) {
                    openFileInWeb(context, conversation, message, 1);
                } else {
                    fileOpener.open(filePath, message.getContent_type(), context);
                }
                return;
            }
        }
        boolean isDownloadEnable = MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();
        if (isDownloadEnable && !TextUtils.isEmpty(message.getOwa_url())) {
            openFileInWeb(context, conversation, message, 1);
        } else if (!TextUtils.isEmpty(message.getOwa_url())) {
            //有OwaUrl
            MXWebActivity.loadUrl(context, MXKit.getInstance().getKitConfiguration().getServerHost() + message.getOwa_url());
        } else {
            if (KitCommonUtils.shouldShowFileDialog(context)) {
                if (isDownloadEnable) {
                    // Subtype 3 takes the download path in openFileInWeb.
                    openFileInWeb(context, conversation, message, 3);
                } else {
                    //不允许下载
                    KitCommonUtils.showToast(context, R.string.mx_error_file_download_forbidden, Toast.LENGTH_SHORT);
                }
            } else {
                if (isDownloadEnable) {
                    if (message.getDownload_url().startsWith("file://")) {
                        String filePath = message.getDownload_url().replaceFirst("file://", "");
                        fileOpener.open(filePath, message.getContent_type(), context);
                        return;
                    }
                    // A folder gets the cannot-open toast and returns before
                    // KitCommonUtils.openFile is reached.
                    if("folder".equals(message.getContent_type())){
                        KitCommonUtils.showToast(context, R.string.mx_toast_can_not_open_this_folder, Toast.LENGTH_SHORT);
                        return;
                    }else{
                        KitCommonUtils.openFile(context, message, true);
                    }
                } else {
                    //不允许下载
                    KitCommonUtils.showToast(context, R.string.mx_error_file_download_forbidden, Toast.LENGTH_SHORT);
                }

            }

        }
    }


    /**
     * 服务号消息显示支持
     */
    public static void openMediaPreview(Context context, Conversation conversation, ConversationMessage conversationMessage) {
        // A message that is not secret and has a download url streams from the server host joined
        // with that url. Its thumbnail is the first of the local thumbnail, the thumbnail url and
        // the adapt url that ImageUrlUtil resolves to a value.
        String isSecretConversation = conversationMessage.getIs_secret_chat();
        if (!(isSecretConversation != null && isSecretConversation.equalsIgnoreCase("true")) && conversationMessage.getDownload_url() != null && !"".equals(conversationMessage.getDownload_url())) {
            String uri = MXKit.getInstance().getKitConfiguration().getServerHost() + conversationMessage.getDownload_url();
            String thumbnail = ImageUrlUtil.resolve(conversationMessage.getLocalThumbnail());
            if (thumbnail == null) {
                thumbnail = ImageUrlUtil.resolve(conversationMessage.getThumbnail_url());
            }
            if (thumbnail == null || (thumbnail.startsWith("file://") && !new File(thumbnail.replace("file://", "")).exists())) {
                thumbnail = ImageUrlUtil.resolve(conversationMessage.getAdaptUrl());
            }

            StreamingMediaActivity.start(context, uri, (thumbnail != null && thumbnail.startsWith("/") ? "file://" + thumbnail : thumbnail));
        } else {
            // Secret messages, and messages without a download url, open the record preview
            // activity instead of streaming.
            Intent intent = new Intent(context, ConversationMessageRecordPreviewActivity.class);
            intent.putExtra("fileId", conversationMessage.getFile_id());
            //视频预览之前的缩略图
            String thumbPath = conversationMessage.getLocalThumbnail();
            if (FileUtil.isFileExists(thumbPath)) {
                intent.putExtra("thumbnail_url", thumbPath);
            } else {
                intent.putExtra("thumbnail_url", ImageUrlUtil.resolve(conversationMessage.getThumbnail_url()));
            }
            String originalFilePath = conversationMessage.getLocalOriginal();
            // Preview source order is the local original file, then an existing preview_url path,
            // then the download url for the activity to fetch. With none of these, the method
            // returns without starting anything.
            if (FileUtil.isFileExists(originalFilePath)) {
                intent.putExtra("previewFilePath", originalFilePath);
                intent.putExtra("is_preview", false);
                intent.putExtra("is_secret_conversation", conversationMessage.isSecretChat());
            } else if (conversationMessage.getPreview_url() != null && !"".equals(conversationMessage.getPreview_url()) && new File(conversationMessage.getPreview_url()).exists()) {
                //显示本地文件
                intent.putExtra("previewFilePath", conversationMessage.getPreview_url());
                intent.putExtra("is_preview", false);
                intent.putExtra("is_secret_conversation", conversationMessage.isSecretChat());
            } else if (conversationMessage.getDownload_url() != null && !"".equals(conversationMessage.getDownload_url())) {
                // The cache file name is the file id plus the extension of the original name; for
                // example, id 42 and clip.mp4 give 42.mp4. The name must contain a dot for
                // substring to succeed.
                String fileName = conversationMessage.getFile_id() + conversationMessage.getName().substring(conversationMessage.getName().lastIndexOf("."));
                intent.putExtra("fileName", fileName);
                intent.putExtra("is_preview", false);
                intent.putExtra("message_id", conversationMessage.getMessage_id());
                intent.putExtra("conversation_id", conversation.getConversation_id());
                intent.putExtra("video_donwload_url", conversationMessage.getDownload_url());
                // The size is passed as a double under the video_length key, so the activity has
                // to read it as a double.
                intent.putExtra("video_length", (double) conversationMessage.getSize());
            } else {
                return;
            }
            context.startActivity(intent);
        }
    }

    /**
     * The forward JSON, usually from buildCombinedForwardJson, is stored as body_text of a
     * forward_message.
     */
    public static ConversationMessage createForwardMessage(Context context, Conversation conversation, String bodyText) {
        return buildMessage(context, conversation, bodyText, "forward_message", null, null, 0, null);
    }


    /**
     * Fills a FileOpenNote describing where the file was opened from. Subtypes 1 and 2 load the
     * OWA page, mark the message read and save the note on a worker thread. Any other subtype
     * downloads the file, marks it read on completion, and saves no note.
     */
    public static void openFileInWeb(Context context, Conversation conv, ConversationMessage tempMsg, int dialogSubType) {
        FileOpenNote fileOpenNote = new FileOpenNote();
        fileOpenNote.setSourceType("chat");
        fileOpenNote.setMessageId(String.valueOf(tempMsg.getMessage_id()));
        fileOpenNote.setCurrentUserId(String.valueOf(tempMsg.getCurrent_user_id()));
        fileOpenNote.setConversationId(String.valueOf(conv.getConversation_id()));
        // The conversation type is recorded as multi for groups, ocu for OCU conversations, and
        // single otherwise.
        if (conv.isMultiUser()) {
            fileOpenNote.setConversationType("multi");
        } else {
            if (conv.isOCUConversation()) {
                fileOpenNote.setConversationType("ocu");
            } else {
                fileOpenNote.setConversationType("single");
            }
        }
        fileOpenNote.setFileId(String.valueOf(tempMsg.getFile_id()));
        // The source name prefers the conversation name and falls back to the interlocutor's name
        // when the conversation name is empty.
        if (!TextUtils.isEmpty(conv.getConversation_name())) {
            fileOpenNote.setSourceName(conv.getConversation_name());
        } else {
            fileOpenNote.setSourceName(conv.getInterlocutor_user_name());
        }
        if (dialogSubType != 1 && dialogSubType != 2) {
            // 下载打开监听
            KitCommonUtils.downloadChatFile(context, tempMsg, true, true, 0, 0, new DownloadHelper.DownloadListener() {
                @Override
                public void onDuplicate(FilePO filePO, File file) {

                }

                @Override
                public void onComplete(File targetFile) {
                    if (conv.isMultiUser()) {
                        ChatController.getInstance().markReadMultiConversationMessage(context, String.valueOf(tempMsg.getMessage_id()), null);
                    } else {
                        MessageReadMarker.getInstance().markRead(context, tempMsg, conv.isMultiUser(), tempMsg.isSecretChat(), conv.isOCUConversation());
                    }
                }

                @Override
                public void onProgress(long progress, long max) {

                }

                @Override
                public void onError(String strError) {

                }
            });
        } else {
            String downloadUrl = tempMsg.getOwa_url();
            // A relative OWA url gets the server host prepended, and one starting with http is
            // used as is; the resulting url is both stored in the note and loaded.
            if (!TextUtils.isEmpty(tempMsg.getOwa_url()) && !tempMsg.getOwa_url().startsWith("http")) {
                downloadUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + tempMsg.getOwa_url();
            }
            fileOpenNote.setOpenTime(String.valueOf(System.currentTimeMillis()));
            fileOpenNote.setOwaUrl(downloadUrl);
            fileOpenNote.setFileName(tempMsg.getName());
            fileOpenNote.setDownloadUrl(tempMsg.getDownload_url());
            MXWebActivity.loadUrl(context, downloadUrl);
            // The read mark is sent right after loading, without waiting for the page; the
            // worker-thread save that follows records the open time set above.
            if (conv.isMultiUser()) {
                ChatController.getInstance().markReadMultiConversationMessage(context, String.valueOf(tempMsg.getMessage_id()), null);
            } else {
                MessageReadMarker.getInstance().markRead(context, tempMsg, conv.isMultiUser(), tempMsg.isSecretChat(), conv.isOCUConversation());
            }
            //打开记录保存到本地
            ThreadHelper.runOnWorker(() -> FileDbService.getInstance(context).saveOpenNote(fileOpenNote));
        }
    }

    /**
     * 生成合并转发的消息体 JSON
     */
    public static String buildCombinedForwardJson(Context context, List<ConversationMessage> conversationMessages) {
        // Produces the body of a forward_message: forward_from_conv_info with the multi flag,
        // forward_senders with avatar, id and name for each distinct sender, and body_text with
        // each message serialized. Null or empty input returns null.
        String combinedForward = null;
        if (conversationMessages == null || conversationMessages.isEmpty()) {
            return combinedForward;
        }
        // The LinkedHashSet keeps senders in the order they first appear and drops repeats, so
        // messages from A, B and A yield the senders A and B.
        Set<String> userIds = new LinkedHashSet<>();
        for (ConversationMessage message : conversationMessages) {
            userIds.add(String.valueOf(message.getSender_id()));
        }
        List<ConversationMessage> orderedMessages = conversationMessages;
        Iterator<String> iterator = userIds.iterator();
        List<MessageForwardUserInfo> userInfos = new ArrayList<>();
        while (iterator.hasNext()) {
            CachePerson person = PersonCacheManager.getInstance().getPerson(context, iterator.next());
            // A sender missing from the person cache is left out of forward_senders;
            // appendForwardSummary then skips that sender's lines when it builds a summary.
            if (person != null) {
                MessageForwardUserInfo userInfo = new MessageForwardUserInfo();
                userInfo.setAvatarUrl(person.getAvatar_url());
                userInfo.setId(person.getPersonID());
                userInfo.setName(person.getName());
                userInfos.add(userInfo);
            }
        }
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        Conversation conv = null;
        // The source conversation is looked up from the first message's conversation id; if the
        // context or account is missing, or no row exists, the multi flag is never set.
        if (context != null && account != null) {
            ChatDatabase chatDatabase = ChatDatabase.getInstance(context);
            conv = chatDatabase.getConversation(conversationMessages.get(0).getConversation_id(), account.getCurrentIdentity().getId());
        }
        MessageForwardSourceInfo sourceConversationInfo = new MessageForwardSourceInfo();
        if (conv != null) {
            sourceConversationInfo.setMulti(conv.isMultiUser());
        }
        MessageForwardContents forwardContents = new MessageForwardContents();
        forwardContents.setBodyText(orderedMessages);
        forwardContents.setSourceInfo(sourceConversationInfo);
        forwardContents.setUserInfo(userInfos);
        // Each bean is turned into JSON text and parsed back, so it becomes a JSONObject that can
        // have keys added before it is written out.
        JSONObject wholeJsonObject = new JSONObject();
        wholeJsonObject.put("forward_from_conv_info", JSON.parseObject(JSON.toJSONString(sourceConversationInfo)));
        wholeJsonObject.put("forward_senders", JSON.parseArray(JSON.toJSONString(userInfos)));
        JSONArray bodyJSONArray = new JSONArray();
        for (ConversationMessage message : orderedMessages) {
            if (message == null) {
                continue;
            }
            JSONObject messageJSONObj = JSON.parseObject(JSON.toJSONString(message));
            // For a graph message, its messageGraph object is copied under the key graph, which is
            // the key that appendForwardSummary reads.
            if (TextUtils.equals(message.getMessage_type(), "graph_message")) {
                messageJSONObj.put("graph", messageJSONObj.getJSONObject("messageGraph"));
            }
            bodyJSONArray.add(messageJSONObj);
        }
        wholeJsonObject.put("body_text", bodyJSONArray);
        combinedForward = wholeJsonObject.toJSONString();
        return combinedForward;
    }


    /**
     * Reads the MXLocation fields from the body and opens LocationShowActivity with them; a body
     * that cannot be parsed is logged and ignored. MXLatitude and MXLongitude must be present,
     * because their Double values are unboxed to double.
     */
    public static void openLocation(Context context, String bodyText, int messageId) {
        JSONObject obj = null;
        try {
            obj = JSON.parseObject(bodyText);
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        if (obj == null) {
            return;
        } else {
            String name = obj.getString("MXLocationName");
            String address = obj.getString("MXLocationAddress");
            String img = obj.getString("MXLocationImage");
            double latitude = obj.getDouble("MXLatitude");
            double longitude = obj.getDouble("MXLongitude");
            Intent intent = new Intent(context, LocationShowActivity.class);
            LocationData locationData = new LocationData();
            locationData.latitude = latitude;
            locationData.longitude = longitude;
            locationData.name = name;
            locationData.address = address;
            locationData.base64Img = img;
            locationData.msgId = messageId;
            intent.putExtra("intent_params", locationData);
            context.startActivity(intent);
        }
    }


    /**
     * Central builder behind the create methods. graphJson is the main payload: a graph message
     * stores it as graph JSON, and every other type stores it as body_text. A non-empty uploadPath
     * attaches one UploadFile and fills the message name and size from it.
     */
    private static ConversationMessage buildMessage(Context context, Conversation conv, String graphJson, String messageType,
                                                    String uploadPath, String uploadName, int mxFileId, CardMessageBody cardMessageBody) {
        ConversationMessage message = new ConversationMessage();
        message.setMessage_type(messageType);

        if (conv != null) {

            // A draft conversation whose id is still INVALID_ID is inserted first, so the message
            // belongs to a stored conversation; full-screen state is entered after that insert.
            if (conv.isDraft() && conv.getId() == INVALID_ID) {
                //create user conv

                ChatDatabase chatDatabase = ChatDatabase.getInstance(context);
                conv.setId(chatDatabase.insertConversation(conv));
                AppSessionState.getInstance().enterFullScreen();
            }

            message.setConversation_id(conv.getConversation_id());
        }
        if (TextUtils.equals(messageType, "graph_message")) {
            message.setGraphMessageJson(graphJson);
        } else {
            message.setBody_text(graphJson);
        }
        if (!TextUtils.isEmpty(uploadPath)) {
            List<UploadFile> uploadFiles = new ArrayList<UploadFile>();
            File file = new File(uploadPath);
            // The upload entry is named after the file on disk unless uploadName overrides it,
            // while the message name is set to uploadName even when that is null.
            UploadFile uploadFile = new UploadFile(file.getName(), file);
            if (!TextUtils.isEmpty(uploadName))
                uploadFile.setFileName(uploadName);
            uploadFiles.add(uploadFile);
            message.setName(uploadName);
            // File.length() returns 0 for a path that does not exist, so such a message gets size
            // 0.
            message.setSize((int) file.length());
            message.setUploadFiles(uploadFiles);
            message.convertUploadFilesJson();

            // Maps the message type to a numeric file type; of these values, only 4 (file) changes
            // the message below.
            int fileType = -1;
            switch (messageType) {
                case "image":
                    fileType = 1;
                    break;
                case "video":
                    fileType = 3;
                    break;
                case "voice_file":
                    fileType = 2;
                    break;
                case "file":
                    fileType = 4;
                    break;
                default:
                    break;
            }
            // 文件消息直接指向本地文件
            if (fileType == 4) {
                message.setDownload_url("file://" + uploadPath);
                message.setContent_type(FileUtil.getMimeType(uploadName));
            }
        }
        if (conv != null) {
            message.setCurrent_user_id(conv.getCurrent_user_id());
            message.setSender_id(conv.getCurrent_user_id());
            // is_secret_chat is stored as the text true or false, which the preview methods
            // compare without regard to case.
            message.setIs_secret_chat(Boolean.toString(conv.isSecretChat()));
        }
        message.setCreated_at(String.valueOf(System.currentTimeMillis()));
        message.setMessageSendState(1);
        // As in saveAndAddMessage, the id comes from hashCode and the local id from the "a_"
        // prefix plus a random key; the message starts unread, with group read-state false.
        message.setMessage_id(message.hashCode());
        message.setLocal_id("a_" + KitCommonUtils.generateRandomKey(15));
        message.setUnread(true);
        message.setGroupMessageAllRead(false);
        //添加部分本地数据
        if (cardMessageBody != null) {
            // The card body is serialized with fastjson and kept as cardJson alongside the
            // message, separate from body_text.
            String conversation_message_json = JSON.toJSON(cardMessageBody).toString();
            message.setCardJson(conversation_message_json);
        }
        return message;
    }

    /**
     * 打开合并转发
     */
    public static void openCombinedForwardDetail(Context context, ConversationMessage conversationMessage, int conversationId) {
        // Passes the message, its raw body JSON and its id in a serializable params object, with
        // includeMore set; the conversation id travels separately as a string.
        Bundle bundle = new Bundle();
        MessageForwardDetailParams params = new MessageForwardDetailParams();
        params.message = conversationMessage;
        params.messageJson = conversationMessage.getBody_text();
        params.messageId = String.valueOf(conversationMessage.getMessage_id());
        params.includeMore = true;
        bundle.putSerializable("KEY_COMBINE_FORWARD_PARAMS", params);
        bundle.putString("KEY_COMBINE_FORWARD_CONVERSATION_ID", String.valueOf(conversationId));
        MessageForwardDetailActivity.launch(context, bundle);
    }

    /**
     * 保存文件到云盘
     */
    public static void saveFileToCloud(final Context context, Conversation conversation, ConversationMessage conversationMessage, ServiceCallback serviceCallback) {
        // Only a message with a positive file id can be saved; any other fails at once with code
        // 500. A successful reply becomes a cloud_doc plugin message built by createPluginMessage
        // and handed to the caller through success; it is not stored or sent here.
        int fid = conversationMessage.getFile_id();
        if (fid > 0) {
            //如果后台生成了fileid 直接保存到云盘
            ConversationService conversationService = new ConversationService();
            conversationService.uploadYozoFileByConversation(conversation.getConversation_id(), "local", String.valueOf(fid), new ServiceCallback(context) {
                @Override
                public void failure(MXError error) {
                    // The base callback's handling runs before the caller's callback in both the
                    // failure and the success paths.
                    super.failure(error);
                    if (serviceCallback != null) {
                        serviceCallback.failure(error);
                    }
                }

                @Override
                public void success(Object o) {
                    super.success(o);
                    // The reply is cast to JSONObject; a null reply is reported to the caller as
                    // failure with a null error.
                    JSONObject jsonObject = (JSONObject) o;
                    if (jsonObject == null) {
                        if (serviceCallback != null) {
                            serviceCallback.failure(null);
                        }
                        return;
                    }
                    int resStatus = jsonObject.getIntValue("code");
                    // Any code other than 200 becomes an MXError carrying that code and the
                    // server's msg text.
                    if (resStatus != 200) {
                        String msg = jsonObject.getString("msg");
                        MXError error = new MXError();
                        error.setErrorCode(resStatus);
                        error.setMessage(msg);
                        if (serviceCallback != null) {
                            serviceCallback.failure(error);
                        }

                        return;
                    }
                    JSONObject data = jsonObject.getJSONObject("data");
                    String fileId = data.getString("fileId");
                    int sedner_id = conversationMessage.getSender_id();
                    CachePerson person = PersonCacheManager.getInstance().getPersonById(context, sedner_id);
                    JSONObject bodyObj = new JSONObject();
                    JSONObject dataObj = new JSONObject();
                    dataObj.put("file_name", conversationMessage.getName());
                    // An unknown sender leaves creator_name empty; is_secrecy is set to true in
                    // every cloud_doc message built here.
                    dataObj.put("creator_name", person == null ? "" : person.getName());
                    dataObj.put("is_secrecy", true);
                    dataObj.put("fileId", fileId);//冗余一遍 方便后续使用
                    dataObj.put("cloud_file_data", data);
                    bodyObj.put("key", "cloud_doc");
                    bodyObj.put("data", dataObj);
                    ConversationMessage fileMsg = createPluginMessage(context, conversation, bodyObj.toJSONString());
                    if (serviceCallback != null) {
                        serviceCallback.success(fileMsg);
                    }
                }
            });

        } else {
            MXError error = new MXError();
            error.setErrorCode(500);
            error.setMessage("暂不支持");
            if (serviceCallback != null) {
                serviceCallback.failure(error);
            }
        }
    }

    /**
     * Treats the last three characters of lastSortId as a zero-padded counter and increments it:
     * ...123 becomes ...124, and ...009 becomes ...010. At 999 the sum has four digits, no branch
     * matches, and the unchanged id is stored and returned. lastSortId must be at least three
     * characters long and end in digits.
     */
    public static String nextSortId() {
        String firstPart = lastSortId.substring(0, lastSortId.length() - 3);
        String lastPart = String.valueOf(Integer.parseInt(lastSortId.substring(lastSortId.length() - 3)) + 1);
        String nextSortId = lastSortId;
        if (lastPart.length() == 3) {
            nextSortId = firstPart + lastPart;
        } else if (lastPart.length() == 2) {
            nextSortId = firstPart + "0" + lastPart;
        } else if (lastPart.length() == 1) {
            nextSortId = firstPart + "00" + lastPart;
        }
        lastSortId = nextSortId;
        return nextSortId;
    }

    /**
     * Scenario 1001 is used for null and one-to-one conversations, and 1002 for group
     * conversations; openShareLink passes the chosen id to the launched operation.
     */
    private static int getScenarioId(Conversation conversation) {
        int scenarioId = 1001;
        if (conversation != null && conversation.isMultiUser()) {
            scenarioId = 1002;
        }
        return scenarioId;
    }


    /**
     * Returns the one-line preview of a message, chosen by message_type; a null type throws at the
     * first equals. Unrecognized types get the bracketed not-supported label, and several branches
     * return null, which callers must handle.
     */
    public static String getMessagePreviewText(Context context, ConversationMessage mc, boolean plainText, float iconSize) {
        String type = mc.getMessage_type();
        if (type.equals("text_message") && mc.getBody_text() != null) {
            // HTML bodies are flattened to text first and skip the emoji conversion below.
            if (StringHelper.containsHtml(mc.getBody_text())) {
                return Html.fromHtml(mc.getBody_text()).toString();
            }
            // plainText chooses between AccountHolder's plain conversion and its display
            // conversion, which is sized by iconSize.
            if (plainText) {
                return AccountHolder.toPlainText(mc.getBody_text());
            } else {
                return AccountHolder.toDisplayText(context, mc.getBody_text(), iconSize).toString();

            }

        } else if (type.equals("image") && mc.getBody_text() == null) {
            return context.getString(R.string.mx_label_msg_type_pic);
        } else if (type.equals("video")) {
            return context.getString(R.string.mx_label_msg_type_video);
        } else if (type.equals("voice_file")) {
            return context.getString(R.string.mx_label_msg_type_voice);
        } else if (type.equals("share_link")) {
            String title;
            // The attached ShareLink's title is preferred; otherwise the message's own title is
            // used. A null title is appended as the text "null".
            if (mc.getShareLink() != null) {
                title = mc.getShareLink().getTitle();
            } else {
                title = mc.getTitle();
            }
            return context.getString(R.string.mx_label_msg_type_share) + title;
        } else if (type.equals("app_message")) {
            // An app_message must have a JSON body; text that is not JSON throws, since this
            // branch has no try block.
            JSONObject object = JSON.parseObject(mc.getBody_text());
            return object.getString("content");
        } else if (type.equals("unknown") || type.equals("txt") || type.equals("doc") || type.equals("xls")
                || type.equals("ppt") || type.equals("folder") || type.equals("zip") || type.equals("file") || type.equals("audio")) {
            return context.getString(R.string.mx_label_msg_type_file) + mc.getName();
        } else if (type.equals("plugin_message") || type.equals("interact_message")) {
            JSONObject resultData = null;
            try {
                resultData = JSON.parseObject(mc.getBody_text());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Plugin and interact messages are looked up through the chat plugin registry; a body
            // that fails to parse, an empty key or an unregistered key shows the custom-message
            // label.
            if (resultData != null) {
                String key = resultData.getString("key");
                String data = resultData.getString("data");
                if (TextUtils.isEmpty(key)) {
                    return context.getString(R.string.mx_label_msg_type_custom_msg);
                }

                MXChatPlugin plugin = MXUIEngine.getInstance().getChatManager().getChatPlugin(key);
                if (plugin == null) {
                    return context.getString(R.string.mx_label_msg_type_custom_msg);
                }
                // The later branches test the registered plugin's own key rather than the parsed
                // one.
                String currentKey = plugin.getKey();

                // A topic shows the topic label, followed by a space and the title when data
                // carries a non-empty one.
                if ("create_a_topic".equals(currentKey)) {
                    String desc = context.getResources().getString(R.string.mx_chat_item_topic);
                    if (TextUtils.isEmpty(data)) {
                        return desc;
                    }

                    JSONObject resultObject = JSON.parseObject(data);
                    if (resultObject == null) {
                        return desc;
                    }

                    String topicName = resultObject.getString("title");
                    if (!TextUtils.isEmpty(topicName)) {
                        return desc + " " + topicName;
                    }

                    return desc;

                } else if ("contact_card".equals(currentKey)) {
                    // An empty businessCardType shows the telephone label and any other value the
                    // business label, each followed by the card's name.
                    JSONObject resultObject = JSON.parseObject(data);
                    if (resultObject != null) {
                        String businessCardType = resultObject.getString("businessCardType");
                        String userName = resultObject.getString("name");
                        if (TextUtils.isEmpty(businessCardType)) {
                            return "[" + context.getString(R.string.mx_chat_card_telephone) + "]" + userName;
                        } else {
                            return "[" + context.getString(R.string.mx_chat_card_business) + "]" + userName;
                        }
                    }
                }

                // A plugin with no name string but a name resource gets that resource in brackets,
                // or, for the map-location plugin, the location label followed by MXLocationName.
                // A plugin that has a name string returns null.
                if (TextUtils.isEmpty(plugin.getName()) && plugin.getNameResStringID() != 0) {
                    String defaultName = context.getString(plugin.getNameResStringID());
                    if (defaultName.equals(context.getString(R.string.mx_map_location)) && data != null && JSON.parseObject(data) != null) {
                        return context.getResources().getString(R.string.mx_map_collection_title) + JSON.parseObject(data).getString("MXLocationName");
                    }
                    return "[" + context.getString(plugin.getNameResStringID()) + "]";
                }
                return null;
            } else {
                return context.getString(R.string.mx_label_msg_type_custom_msg);
            }

        } else if ("notice_message".equals(type)) {
            return mc.getBody_text();
        } else if (type.equals("emoji_message")) {
            Map<String, String> types = new HashMap<String, String>();
            String[] keys = context.getResources().getStringArray(R.array.mx_conversation_message_type_key);
            String[] values = context.getResources().getStringArray(R.array.mx_conversation_message_type_value);
            for (int i = 0; i < keys.length; i++) {
                types.put(keys[i], values[i]);
            }
            String content = mc.getBody_text();
            // The emotion name comes from parsing the body; an empty result leaves only the emoji
            // label.
            String emojiContent = AccountHolder.getEmotionName(AccountHolder.parseEmotion(content), false);
            if (TextUtils.isEmpty(emojiContent)) {
                emojiContent = "";
            }
            return context.getString(R.string.mx_label_msg_type_emoji) + emojiContent;
        } else if (type.equals("forward_message")) {
            String content = mc.getBody_text();
            // A failure inside appendForwardTitle is printed, and the label is returned with
            // whatever text was appended before the failure.
            JSONObject forwardContents = JSON.parseObject(content);
            StringBuilder first = new StringBuilder();
            try {
                ChatMessageHelper.appendForwardTitle(first, forwardContents);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return context.getString(R.string.mx_label_msg_type_chat_history) + first.toString();
        }else if(type.equals("graph_message")){
            // Only cloud_file graphs get a preview, the label plus the graph title; a missing
            // graph object or any other graph type returns null.
            String graphType = GraphManager.getInstance().getGraphType(mc);
            MXChatMessageGraph chatMessageGraph = mc.getMessageGraph();
            if(chatMessageGraph==null){
                return null;
            }
            if(TextUtils.equals(graphType,"cloud_file")){
                return context.getString(R.string.mx_label_msg_type_chat_graph_cloud_doc)+chatMessageGraph.getTitle();
            }
            return null;
        }else if(type.equals("card_message")){
            // A card shows the card label plus its title; a null parse result returns null.
            CardMessageBody cardMessageBody = JSON.parseObject(mc.getBody_text(),CardMessageBody.class);
            if(cardMessageBody!=null){
                return context.getString(R.string.mx_label_msg_type_card)+cardMessageBody.getTitle();
            }
            return null;
        }
        return "[" + context.getString(R.string.mx_message_not_support_viewing) + "]";
    }

    /**
     * Deletes the draft stored under the conversation id; for -999 nothing is touched.
     */
    public static void removeDraft(Context context, int convId) {
        if (convId != -999) {
            MXPreferenceEngine.getInstance(context).removePreferenceValue(Integer.toString(convId));
        }
    }


    /**
     * A registered MXShareLinkListener gets the first chance: if its onLinkClicked returns true,
     * the link counts as handled and nothing else runs. Otherwise an app-url launch is tried, and
     * if that returns false, the plain url opens in the web activity.
     */
    public static void openShareLink(Context context, Conversation conversation, ConversationMessage message) {
        ShareLink link = message.getShareLink();
        if (link != null) {
            boolean chainOn = true;
            MXDataPlugin.MXShareLinkListener myListener = MXDataPlugin.getInstance().getMXShareLinkListener();
            if (myListener != null) {
                chainOn = !myListener.onLinkClicked(context, link);
            }
            if (!chainOn) return;
            NativeOperation operation = new NativeOperation();
            // The conversation id is added as an extra parameter only for conversations that are
            // not drafts and for urls that KitCommonUtils does not classify as external.
            if (!conversation.isDraft() && !KitCommonUtils.isExternalUrl(context, link.getUrl())) {
                operation.getExtParamMap().put("conversation_id", String.valueOf(conversation.getConversation_id()));
            }
            operation.construct(link.getAppUrl());
            String fileid = String.valueOf(KitCommonUtils.getUrlParam(link.getAppUrl(), "file_id"));
            if (!TextUtils.isEmpty(fileid)) {
                operation.getExtParamMap().put("file_id", fileid);
            }
            // The same single-versus-group scenario id is set again as an intent extra if the web
            // activity is launched below.
            operation.setScenarioId(getScenarioId(conversation));

            // launchAnyUrl returning true means some handler took the link, so the web fallback is
            // skipped.
            if (UrlAppLaunchHelper.getInstance().launchAnyUrl(context, operation, link.getAppUrl(), link.getUrl(), true)) {
            } else if (link.getUrl() != null && !"".equals(link.getUrl())) {

                Intent intent = new Intent(context, MXWebActivity.class);

                intent.putExtra("MXKIT_WEB_LAUNCH_URL", link.getUrl());
                intent.putExtra("MXKIT_WEB_SHARE_GRAPH", link);
                intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", operation.getExtParamForUrl());
                intent.putExtra("mxkit_event_scenario_id", conversation.isMultiUser() ? 1002 : 1001);
                context.startActivity(intent);
            }
        }
    }

    /**
     * The emoji data string goes into body_text of an emoji_message.
     */
    public static ConversationMessage createEmojiMessage( Context context, Conversation conversation,String data) {
        return buildMessage(context, conversation, data,"emoji_message",null,null,0,null);
    }


    /**
     * 查看消息文件详情，视频预览共用组件
     */
    public static void openFilePreview(Context context, Conversation conversation, ConversationMessage conversationMessage) {
        // Routes the same way as openMediaPreview, except that the streaming activity also
        // receives the file id.
        String isSecretConversation = conversationMessage.getIs_secret_chat();
        if (!(isSecretConversation != null && isSecretConversation.equalsIgnoreCase("true")) && conversationMessage.getDownload_url() != null && !"".equals(conversationMessage.getDownload_url())) {
            String uri = MXKit.getInstance().getKitConfiguration().getServerHost() + conversationMessage.getDownload_url();
            String thumbnail = ImageUrlUtil.resolve(conversationMessage.getLocalThumbnail());
            if (thumbnail == null) {
                thumbnail = ImageUrlUtil.resolve(conversationMessage.getThumbnail_url());
            }
            if (thumbnail == null||(thumbnail.startsWith("file://")&&!new File(thumbnail.replace("file://","")).exists())) {
                thumbnail = ImageUrlUtil.resolve(conversationMessage.getAdaptUrl());
            }
            StreamingMediaActivity.startWithFileId(context, uri, (thumbnail != null && thumbnail.startsWith("/") ? "file://" + thumbnail : thumbnail), conversationMessage.getFile_id());
        } else {
            Intent intent = new Intent(context, ConversationMessageRecordPreviewActivity.class);
            intent.putExtra("fileId", conversationMessage.getFile_id());
            String thumbPath = conversationMessage.getLocalThumbnail();
            if (FileUtil.isFileExists(thumbPath)) {
                intent.putExtra("thumbnail_url", thumbPath);
            } else {
                intent.putExtra("thumbnail_url", ImageUrlUtil.resolve(conversationMessage.getThumbnail_url()));
            }
            String originalFilePath = conversationMessage.getLocalOriginal();
            if (FileUtil.isFileExists(originalFilePath)) {
                intent.putExtra("previewFilePath", originalFilePath);
                intent.putExtra("is_preview", false);
                intent.putExtra("is_secret_conversation", conversationMessage.isSecretChat());
            } else if (conversationMessage.getPreview_url() != null && !"".equals(conversationMessage.getPreview_url()) && new File(conversationMessage.getPreview_url()).exists()) {
                //显示本地文件
                intent.putExtra("previewFilePath", conversationMessage.getPreview_url());
                intent.putExtra("is_preview", false);
                intent.putExtra("is_secret_conversation", conversationMessage.isSecretChat());
            } else if (conversationMessage.getDownload_url() != null && !"".equals(conversationMessage.getDownload_url())) {
                String fileName = conversationMessage.getFile_id() + conversationMessage.getName().substring(conversationMessage.getName().lastIndexOf("."));
                intent.putExtra("fileName", fileName);
                intent.putExtra("is_preview", false);
                intent.putExtra("message_id", conversationMessage.getMessage_id());
                //区分当前播放消息从哪个会话进入
                intent.putExtra("conversation_id", conversation.getConversation_id());
                intent.putExtra("video_donwload_url", conversationMessage.getDownload_url());
                intent.putExtra("video_length", (double) conversationMessage.getSize());
            } else {
                return;
            }
            context.startActivity(intent);
        }
    }


    /** A topic is forwarded only after the user confirms it. */
    public static boolean needsForwardConfirm(Context context, ConversationMessage message) {
        return "create_a_topic".equals(message.getPluginKey());
    }

    /** Text messages carry the quick-reply area (replies and answers to a mention). */
    public static boolean isQuickReplyMessage(ConversationMessage message) {
        // Text messages in a secret chat are excluded, whatever their content.
        return "text_message".equals(message.getMessage_type()) && !message.isSecretChat();
    }

    /** Stores an outgoing message before it is sent, as saveAndAddMessage does. */
    public static void saveSentMessage(Context context, Conversation conversation, ConversationMessage message) {
        // Uses the conversation's current user as userId; a null conversation does nothing.
        if (conversation != null) {
            saveAndAddMessage(context, conversation.getCurrent_user_id(), message, conversation);
        }
    }

    /**
     * Files may not leave a secrecy conversation by reference: the file is downloaded and handed
     * back as a new message that uploads it again.
     */
    public static void fetchForwardFile(final Context context, Conversation conversation, final ConversationMessage message,
                                        final ServiceCallback callback) {
        // Downloads with the flags false, false, 1, 1. A duplicate download is treated as complete
        // with the existing file. The copy keeps only type, name, size and content type plus the
        // downloaded file as its single upload, so ids, conversation and send state are left for
        // the caller.
        KitCommonUtils.downloadChatFile(context, message, false, false, 1, 1, new DownloadHelper.DownloadListener() {
            @Override
            public void onProgress(long transferredBytes, long totalBytes) {
            }

            @Override
            public void onComplete(File file) {
                ConversationMessage copy = new ConversationMessage();
                copy.setMessage_type(message.getMessage_type());
                copy.setName(message.getName());
                copy.setSize(message.getSize());
                copy.setContent_type(message.getContent_type());
                List<UploadFile> files = new ArrayList<>();
                files.add(new UploadFile(message.getName(), file));
                copy.setUploadFiles(files);
                // callback is used without a null check, so the caller must always pass one.
                callback.success(copy);
            }

            @Override
            public void onDuplicate(FilePO filePo, File file) {
                onComplete(file);
            }

            @Override
            public void onError(String error) {
                MXError mxError = new MXError();
                mxError.setMessage(error);
                callback.failure(mxError);
            }
        });
    }

    /**
     * A null reply list and an empty one are treated the same way.
     */
    public static boolean hasNoReplies(ConversationMessage message) {
        List<MessageRepliesInfo> replies = message.getMessageRepliesInfoList();
        return replies == null || replies.size() == 0;
    }

    /**
     * Only messages in send state 0 qualify. Emoji, card, rich content, notification and no_file
     * messages are excluded, and plugin messages only for the mx_doc_view and mx_location keys.
     * Every other type can be resent.
     */
    public static boolean canResend(ConversationMessage message) {
        if (message.getMessageSendState() != 0) {
            return false;
        }
        if ("emoji_message".equals(message.getMessage_type())) {
            //表情消息单独处理
            return false;
        }

        if ("plugin_message".equals(message.getMessage_type())) {
            //插件消息由插件自行处理
            return ("mx_doc_view".equals(message.getPluginKey()) || "mx_location".equals(message.getPluginKey()));
        }

        if ("rich_content_message".equals(message.getMessage_type()) || "notification".equals(message.getMessage_type())
                || "no_file".equals(message.getMessage_type())
                || "card_message".equals(message.getMessage_type())) {
            // 以下消息不支持重发
            return false;
        }

        return true;
    }

    /**
     * Fills the ConfirmData targets from the given conversation or, when it is null, from
     * ConversationSelecterActivity.selectedConversations. It then sets msg to a plugin message
     * whose body is key plus data taken from mcm. A null mcm leaves confirmData untouched.
     */
    public static void prepareSinglePluginForward(Context context,@Nullable Conversation conversation, ConfirmData confirmData, MXChatPluginMessge mcm) {
        if(mcm==null){
            return;
        }
        confirmData.toCid = new ArrayList<>();
        confirmData.name = new ArrayList<>();
        confirmData.avatar = new ArrayList<>();
        if (conversation != null) {
            confirmData.toCid.add(conversation.getConversation_id());
            if (conversation.isMultiUser()) {
                confirmData.userIds = conversation.getUser_ids();
            }
            String name = conversation.getConversation_name();
            // The name falls back from the conversation name to the interlocutor name to one
            // computed from context; a computed name is written back to the database so later
            // lookups find it.
            if (TextUtils.isEmpty(name)) {
                name = conversation.getInterlocutor_user_name();
                if (TextUtils.isEmpty(name)) {
                    name = conversation.convertInterlocutor_user_name(context);
                    ChatDatabase.getInstance(context).updateInterlocutorNames(conversation);
                }
            }
            confirmData.name.add(name);
            confirmData.avatar.add(conversation.getAvatar_url());
        } else {
            for (Conversation curr : ConversationSelecterActivity.selectedConversations) {
                if(curr==null){
                    continue;
                }
                confirmData.toCid.add(curr.getConversation_id());
                String name = curr.getConversation_name();
                if (TextUtils.isEmpty(name)) {
                    name = curr.getInterlocutor_user_name();
                    if (TextUtils.isEmpty(name)) {
                        name = curr.convertInterlocutor_user_name(context);
                        ChatDatabase.getInstance(context).updateInterlocutorNames(curr);
                    }
                }
                confirmData.name.add(name);
                confirmData.avatar.add(curr.getAvatar_url());
            }
            // Targets taken from the selector turn on multi-select mode; userIds is filled only
            // for a single group target given directly.
            confirmData.isMultiSelectConversationMode = true;
        }
        ConversationMessage message = new ConversationMessage();
        JSONObject bodyObject = new JSONObject();
        bodyObject.put("key", mcm.getPluginKey());
        bodyObject.put("data", mcm.getMessageBody());
        message.setBody_text(bodyObject.toString());
        message.setMessage_type("plugin_message");
        confirmData.msg = message;
    }

    public static boolean isTextMessage(ConversationMessage message) {
        return "text_message".equals(message.getMessage_type());
    }

    /**
     * Fills the targets as prepareSinglePluginForward does, then prepares combine JSON, subtitle,
     * msgIds or msg depending on the combine flag and the message count. Null or empty input
     * leaves confirmData untouched.
     */
    public static void prepareForwardConfirm(Context context, @Nullable Conversation conversation, ConfirmData confirmData, List<ConversationMessage> checkedMessages) {
        if (checkedMessages == null || checkedMessages.size() == 0) {
            return;
        }
        confirmData.toCid = new ArrayList<>();
        confirmData.name = new ArrayList<>();
        confirmData.avatar = new ArrayList<>();
        if (conversation != null) {
            confirmData.toCid.add(conversation.getConversation_id());
            if (conversation.isMultiUser()) {
                confirmData.userIds = conversation.getUser_ids();
            }
            String name = conversation.getConversation_name();
            if (TextUtils.isEmpty(name)) {
                name = conversation.getInterlocutor_user_name();
                if (TextUtils.isEmpty(name)) {
                    name = conversation.convertInterlocutor_user_name(context);
                    ChatDatabase.getInstance(context).updateInterlocutorNames(conversation);
                }
            }
            confirmData.name.add(name);
            confirmData.avatar.add(conversation.getAvatar_url());
        } else {
            for (Conversation curr : ConversationSelecterActivity.selectedConversations) {
                if(curr==null){
                    continue;
                }
                confirmData.toCid.add(curr.getConversation_id());
                String name = curr.getConversation_name();
                if (TextUtils.isEmpty(name)) {
                    name = curr.getInterlocutor_user_name();
                    if (TextUtils.isEmpty(name)) {
                        name = curr.convertInterlocutor_user_name(context);
                        ChatDatabase.getInstance(context).updateInterlocutorNames(curr);
                    }
                }
                confirmData.name.add(name);
                confirmData.avatar.add(curr.getAvatar_url());
            }
            confirmData.isMultiSelectConversationMode = true;
        }
        // For a combined forward, the JSON is built, the source conversation is taken from the
        // first message, and fillCombinedSubtitle derives the subtitle and msgIds.
        if (confirmData.isCombine) {
            confirmData.combineJson = ChatMessageHelper.buildCombinedForwardJson(context, checkedMessages);
            confirmData.fromCid = checkedMessages.get(0).getConversation_id();
            ChatMessageHelper.fillCombinedSubtitle(context, checkedMessages, confirmData);
        } else {
            if (checkedMessages.size() > 1) {
                // Several messages without combine get a count subtitle, for example the before
                // text, then 3, then the after text for three messages; combineJson and
                // comma-joined ids are prepared as well.
                confirmData.subtitle = context.getString(R.string.mx_forward_before_cnn) + String.valueOf(checkedMessages.size()) + context.getString(R.string.mx_forward_after_cnn);
                //保存为合并转发，创建一个聊天体
                confirmData.combineJson = ChatMessageHelper.buildCombinedForwardJson(context, checkedMessages);
                StringBuilder tmp = new StringBuilder();
                // The break at the last index keeps a comma from following the final id; null
                // entries are skipped.
                for (int i = 0, size = checkedMessages.size(); i < size; i++) {
                    ConversationMessage messageTmp = checkedMessages.get(i);
                    if (messageTmp != null) {
                        tmp.append(messageTmp.getMessage_id());
                        if (i == size - 1) {
                            break;
                        }
                        tmp.append(",");
                    }
                }
                confirmData.msgIds = tmp.toString();
            } else {
                // A single message cannot be forwarded item by item, so that flag is cleared.
                if (confirmData.isItemByItem) {
                    confirmData.isItemByItem = false;
                }
                confirmData.msg = checkedMessages.get(0);
                // Forwarding one forward_message builds a subtitle from its own body, in the same
                // way as appendForwardTitle, prefixed with the chat-history label.
                if ("forward_message".equals(confirmData.msg.getMessage_type())) {
                    confirmData.combineJson = ChatMessageHelper.buildCombinedForwardJson(context, checkedMessages);
                    StringBuilder stringBuilder = new StringBuilder(context.getString(R.string.mx_label_msg_type_chat_history));
                    JSONObject forwardContents = JSON.parseObject(confirmData.msg.getBody_text());
                    JSONObject currentConv = forwardContents.getJSONObject("forward_from_conv_info");
                    boolean multi = currentConv.getBooleanValue("multi");
                    if (multi) {
                        stringBuilder.append(context.getString(R.string.mx_multi_chat));
                    } else {
                        UserAccount account = CacheManager.getInstance().getCurrentUser();
                        if (account == null || account.getCurrentIdentity() == null) {
                            // Without an identity the method returns here, leaving subtitle unset
                            // and skipping the graph-message check at the end.
                            return;
                        }
                        JSONArray usersArray = forwardContents.getJSONArray("forward_senders");
                        Map<Integer, String> names = new ArrayMap<>();
                        int size = usersArray.size();
                        for (int i = 0; i < size; i++) {
                            JSONObject obj = usersArray.getJSONObject(i);
                            names.put(obj.getIntValue("id"), obj.getString("name"));
                        }
                        int selfId = account.getCurrentIdentity().getId();
                        JSONArray bodyTextArray = forwardContents.getJSONArray("body_text");
                        Set<Integer> tmp = new HashSet<>();
                        size = bodyTextArray.size();
                        for (int i = 0; i < size; i++) {
                            tmp.add(bodyTextArray.getJSONObject(i).getIntValue("sender_id"));
                        }
                        Integer[] senderIds = tmp.toArray(new Integer[tmp.size()]);
                        // Unlike appendForwardTitle, a single sender who is not the current user
                        // is shown as the current identity's name, then "and", then that sender.
                        if (senderIds.length == 1) {
                            if (selfId == senderIds[0]) {
                                stringBuilder.append(names.get(senderIds[0]));
                            } else {
                                stringBuilder.append(account.getCurrentIdentity().getName()).append(context.getString(R.string.mx_combine_message_forward_dialog_title_and_tip)).append(names.get(senderIds[0]));
                            }
                        } else if (senderIds.length == 2) {

                            if (senderIds[0] == selfId) {
                                stringBuilder.append(names.get(senderIds[0])).append(context.getString(R.string.mx_combine_message_forward_dialog_title_and_tip)).append(names.get(senderIds[1]));
                            } else if (senderIds[1] == selfId) {
                                stringBuilder.append(names.get(senderIds[1])).append(context.getString(R.string.mx_combine_message_forward_dialog_title_and_tip)).append(names.get(senderIds[0]));
                            } else {
                                stringBuilder.append(names.get(senderIds[0])).append(context.getString(R.string.mx_combine_message_forward_dialog_title_and_tip)).append(names.get(senderIds[1]));
                            }
                        }
                    }
                    stringBuilder.append(context.getString(R.string.mx_combine_message_forward_dialog_title_history_tip));
                    confirmData.subtitle = stringBuilder.toString();
                } else if ("graph_message".equals(confirmData.msg.getMessage_type())) {
                    //图模式消息
                    confirmData.containsGraphMessage = true;
                } else {
                    // Any other single message uses its raw body text as the subtitle.
                    confirmData.subtitle = confirmData.msg.getBody_text();
                }
            }
        }

        //处理包含的图模式消息
        List<ConversationMessage> graphMessages = ChatMessageHelper.collectGraphMessages(checkedMessages);
        // containsGraphMessage is set when any checked message, or any message inside a checked
        // forward, is a graph message.
        if (!graphMessages.isEmpty()) {
            //包含图模式消息
            confirmData.containsGraphMessage = true;
        }
    }

    /**
     * A group source gets the fixed group-chat-record title and no msgIds. A one-to-one source
     * gets comma-joined msgIds and a title built from the distinct senders. If the source
     * conversation cannot be loaded, nothing is set.
     */
    private static void fillCombinedSubtitle(Context context, List<ConversationMessage> messages, ConfirmData confirmData) {
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        Conversation conversation = null;
        if (account != null && account.getCurrentIdentity() != null) {
            ChatDatabase chatDatabase = ChatDatabase.getInstance(context);
            conversation = chatDatabase.getConversation(confirmData.fromCid, account.getCurrentIdentity().getId());
        }
        if (conversation == null) {
            return;
        }
        String title;
        if (conversation.isMultiUser()) {
            title = context.getString(R.string.mx_combine_forward_with_bracket) + context.getString(R.string.mx_group_chat_record);
        } else {
            Set<String> tmp = new HashSet<String>();
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0, size = messages.size(); i < size; i++) {
                tmp.add(String.valueOf(messages.get(i).getSender_id()));
                stringBuilder.append(messages.get(i).getMessage_id());
                if (i == size - 1) {
                    break;
                }
                stringBuilder.append(",");
            }
            confirmData.msgIds = stringBuilder.toString();
            String myId = Integer.toString(conversation.getCurrent_user_id());
            CachePerson person = PersonCacheManager.getInstance().getPerson(context, myId);
            int count = tmp.size();
            // With one sender, the only-self format is used when that sender is the current user,
            // and the self-plus-other format otherwise. With more senders, the current user's id
            // is removed and the first remaining id in set order is named.
            if (count == 1) {
                if (TextUtils.equals(myId, (CharSequence) tmp.toArray()[0])) {
                    title = String.format(context.getString(R.string.mx_single_chat_record_only_self), context.getString(R.string.mx_combine_forward_with_bracket), person.getName());
                } else {
                    CachePerson otherPerson = PersonCacheManager.getInstance().getPerson(context, (String) tmp.toArray()[0]);
                    title = String.format(context.getString(R.string.mx_single_chat_record), context.getString(R.string.mx_combine_forward_with_bracket), person.getName(), otherPerson == null ? "" : otherPerson.getName());
                }
            } else if (count > 1) {
                tmp.remove(myId);
                CachePerson otherPerson = PersonCacheManager.getInstance().getPerson(context, (String) tmp.toArray()[0]);
                title = String.format(context.getString(R.string.mx_single_chat_record), context.getString(R.string.mx_combine_forward_with_bracket), person.getName(), otherPerson == null ? "" : otherPerson.getName());
            } else {
                // Zero distinct senders happens only for an empty list, and leaves the subtitle
                // null.
                title = null;
            }
        }
        confirmData.subtitle = title;
    }

    /**
     * body is the local audio path, attached as the upload file, with no upload name.
     */
    public static ConversationMessage createVoiceMessage(Context context, Conversation conversation, String body) {
        return buildMessage(context, conversation, null, "voice_file", body, null, 0, null);
    }

    public static ConversationMessage createFileMessage( Context context, Conversation conversation, String body, String fileName) {
        return buildMessage(context, conversation, null,"file",body,fileName,0,null);
    }

    /**
     * 创建全屏占位消息
     */
    public static ConversationMessage createFullPlaceHolder() {
        // The full-screen flag is the only field set, so the list can tell this row apart from the
        // head and big placeholders.
        ConversationMessage placeHolder = new ConversationMessage();
        placeHolder.setFullPlaceHolder(true);
        return placeHolder;
    }

    /**
     * A null current value takes any id. Otherwise the id only moves forward by String.compareTo,
     * which is lexicographic, so ids need a fixed width: "0999" sorts below "1000", but "999"
     * sorts above "1000".
     */
    public static void updateLastSortId(String sortId) {
        if(lastSortId==null){
            lastSortId = sortId;
            return;
        }
        if (sortId.compareTo(lastSortId) >= 0) {
            lastSortId = sortId;
        }
    }
    /**
     * 取合并转发消息体中各条消息的 id，以逗号连接
     */
    public static String joinForwardSenderIds(String combinedForwardMessageJson) {
        // Joins the id field of each body_text entry with commas; for example, ids 5 and 9 give
        // "5,9", and an entry without an id contributes 0. Empty input or any parse error returns
        // null.
        if (TextUtils.isEmpty(combinedForwardMessageJson)) {
            return null;
        }
        StringBuilder talkerIds = new StringBuilder();
        try {
            JSONObject forwardMessage = JSON.parseObject(combinedForwardMessageJson);
            JSONArray forwardContentArray = forwardMessage.getJSONArray("body_text");
            int size = forwardContentArray.size();
            for (int i = 0; i < size; i++) {
                talkerIds.append(forwardContentArray.getJSONObject(i).getIntValue("id"));
                if (i == size - 1) {
                    break;
                }
                talkerIds.append(",");
            }
            return talkerIds.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the title and the summary, both normalized. A null body returns two empty strings,
     * while any failure while parsing or building returns null instead of the array.
     */
    public static String[] extractForwardTexts(Context context, String body) {
        String[] result = new String[]{"", ""};
        if (body == null) {
            return result;
        }
        try {
            JSONObject forwardContents = JSON.parseObject(body);
            StringBuilder first = new StringBuilder();
            ChatMessageHelper.appendForwardTitle(first, forwardContents);
            StringBuilder second = new StringBuilder();
            ChatMessageHelper.appendForwardSummary(context, second, forwardContents);
            result[0] = StringHelper.normalizeText(first.toString());
            result[1] = StringHelper.normalizeText(second.toString());
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public static ConversationMessage createTextMessage(Context context, Conversation conversation, String text) {

        return buildMessage(context, conversation, text, "text_message", null,null,0,null);
    }

    /**
     * A purely numeric value is returned as is. Otherwise the first comma-separated id is compared
     * with user_id and the other of the first two is returned: "7,12" with user 7 gives "12", and
     * with user 3 gives "7".
     */
    public static String pickOtherUserId(String interlocutor_user_ids, int user_id) {
        if (TextUtils.isDigitsOnly(interlocutor_user_ids)) {
            return interlocutor_user_ids;
        }
        String[] split = interlocutor_user_ids.split(",");
        if (TextUtils.equals(String.valueOf(user_id), split[0])) {
            return split[1];
        }
        return split[0];
    }

    public static ConversationMessage createGraphMessage(Context context, Conversation conversation, String graphJson) {
        return buildMessage(context, conversation, graphJson,"graph_message",null,null,0,null);
    }

    public static ConversationMessage createCardMessageWithBody(Context context, Conversation conversation, String bodyText, CardMessageBody cardMessageBody) {
         return buildMessage(context, conversation, bodyText,"card_message",null,null,0,cardMessageBody);
    }

    public static void syncAtUserIds(Context context, String text, ConversationMessage message, Map<Integer,Integer> atPersonIds) {
        if (atPersonIds == null || atPersonIds.isEmpty()) {
            return;
        }
        MXLog.log("mxmessage", "[ConversationActivity] [syncIdsWithText] text:{},atPersonIds:{}", text, atPersonIds);
        Iterator<Map.Entry<Integer, Integer>> iterator = atPersonIds.entrySet().iterator();
        while (iterator.hasNext()) {
            Integer atPersonId = iterator.next().getKey();
            CachePerson person = PersonCacheManager.getInstance().getPersonById(context, atPersonId);
            if(person==null||TextUtils.isEmpty(person.getName())){
                //如果无法查询到该人员信息则跳过,
                continue;
            }
            boolean contained = text.contains("@" + person.getName() + context.getString(R.string.mx_conversation_person_at_me));
            //已经删除 移除
            if (!contained) {
                iterator.remove();
            }
        }
        // If every mention was removed, at_user_ids is left as it was.
        if (atPersonIds != null && atPersonIds.isEmpty() == false) {
            MXLog.log("mxmessage", "[ConversationActivity] [syncIdsWithText] afterSync atPersonIds:{}", atPersonIds);
            StringBuffer stringBuffer = new StringBuffer();
            for (Integer personId : atPersonIds.keySet()) {
                stringBuffer.append(personId);
                stringBuffer.append(",");
            }
            // Drops the trailing comma, so ids 3 and 8 give "3,8", in the map's iteration order.
            stringBuffer.replace(stringBuffer.length() - 1, stringBuffer.length(), "");
            message.setAt_user_ids(stringBuffer.toString());
        }
    }

    public static ConversationMessage createVideoMessage(Context context, Conversation conversation, String path) {
        return buildMessage(context, conversation, null,"video",path,null,0,null);
    }

    /**
     * Returns the attached ShareLink when there is one; otherwise it builds a new one from the
     * message's url, app url, description, thumbnail and title, without storing it on the message.
     */
    public static ShareLink getShareLinkOf(@NonNull ConversationMessage tmsg) {
        ShareLink link;
        if (tmsg.getShareLink() == null) {
            link = new ShareLink();
            link.setUrl(tmsg.getUrl());
            link.setAppUrl(tmsg.getApp_url());
            link.setDesc(tmsg.getDescription());
            link.setThumbnail(tmsg.getThumbnail_url());
            link.setTitle(tmsg.getTitle());
        } else {
            link = tmsg.getShareLink();
        }
        return link;
    }



}
