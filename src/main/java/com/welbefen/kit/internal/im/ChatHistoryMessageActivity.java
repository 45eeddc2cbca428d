/*
 * Shows a read-only list of chosen messages from one conversation and opens each message by its
 * type when tapped. `start` passes a conversation id and a comma-separated id string. `onCreate`
 * looks up the current account and the conversation in the local database, then binds a
 * RecyclerView adapter to the shared `items` list. `loadMessages` fetches the messages by id and
 * parses them into `messages`. `bindMessages` then turns them into `MessageItem`s, taking sender
 * names and avatars from the person cache and making one server lookup first if any sender is
 * missing. Clicks go by view type to the `open*` handlers, and the file, video and link handlers
 * first flatten the message through `CollectionObjectMapper`.
 */
package com.welbefen.kit.internal.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welbefen.kit.MXDataPlugin;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.assist.FileOpener;
import com.welbefen.kit.internal.common.bean.CollectionObject;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.PathUtils;
import com.welbefen.kit.internal.common.view.dialog.FileCollectionBottomDialog;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;
import com.welbefen.kit.internal.im.bean.MessageForwardDetailParams;
import com.welbefen.kit.internal.im.bean.MessageForwardSourceInfo;
import com.welbefen.kit.internal.im.bean.MessageForwardUserInfo;
import com.welbefen.kit.internal.im.util.ImageDetailsLauncher;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.internal.ChatController;

import java.util.ArrayList;
import java.util.List;

import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.GraphManager;
import unnamed.ItemClickListener;
import unnamed.MessageForwardAdapter;
import unnamed.MessageItem;
import unnamed.MessageParser;
import unnamed.PersonCacheManager;

public class ChatHistoryMessageActivity extends BaseActivity {

    private ImageButton backButton;
    private TextView titleView;
    private MessageForwardAdapter adapter;
    private RecyclerView recyclerView;
    private int conversationId;
    private String messageIds;
    private Conversation conversation;
    private List<MessageItem> items = new ArrayList<>();
    private List<ConversationMessage> messages = new ArrayList<>();
    private ProgressBar loadingView;

    /**
     * Copies the file-related fields of a message into a `CollectionObject` for the file, video
     * and link handlers, storing `created_at` as a millisecond count in decimal text.
     */
    private class CollectionObjectMapper {

        private CollectionObject toCollectionObject(ConversationMessage message) {
            CollectionObject object = new CollectionObject();

            object.setFile_id(message.getFile_id());
            object.setOwa_url(message.getOwa_url());
            object.setDownload_url(message.getDownload_url());
            object.setFile_name(message.getName());
            object.setContent_type(message.getContent_type());

            // `created_at` may arrive as plain milliseconds or as ISO-8601 text, so numeric
            // parsing is tried first and `parseIso8601` is the fallback; "12345" stays "12345",
            // while ISO text is converted to its millisecond value before being written back as a
            // string.
            String createdAt = message.getCreated_at();
            long createdAtMs;
            try {
                createdAtMs = Long.parseLong(createdAt);
            } catch (NumberFormatException nfe) {
                createdAtMs = DateUtils.parseIso8601(createdAt);
            }
            object.setCreated_at(String.valueOf(createdAtMs));

            object.setThumbnail_url(message.getThumbnail_url());
            object.setFile_size(message.getSize());
            object.setSender_id(message.getSender_id());
            object.setMessage_id(message.getMessage_id());
            object.setMessage_type(message.getMessage_type());

            return object;
        }
    }


    /**
     * Open chat history message activity.
     *
     * @param messageIds     the comma separated message id list.
     */
    public static void start(Context context, int conversationId, String messageIds) {
        // The extra keys must match the ones `onCreate` reads; `messageIds` is forwarded unchanged
        // to the server request in `loadMessages`.
        Intent startIntent = new Intent(context, ChatHistoryMessageActivity.class);
        startIntent.putExtra("conversation_id", conversationId);
        startIntent.putExtra("message_ids", messageIds);

        context.startActivity(startIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_chat_history_message_detail_layout);

        // A missing conversation id reads as -1, which the conversation lookup below then has to
        // resolve.
        conversationId = getIntent().getIntExtra("conversation_id", -1);
        messageIds = getIntent().getStringExtra("message_ids");

        // Without a current identity or a matching local conversation, `onCreate` returns after
        // inflating the layout, so no views are wired and no messages are requested.
        UserAccount account = CacheManager.getInstance().getCurrentAccount();
        if (account == null || account.getCurrentIdentity() == null) {
            return;
        }

        int currentIdentityId = account.getCurrentIdentity().getId();
        this.conversation = ChatDatabase.getInstance(this).getConversation(conversationId,
                currentIdentityId);
        if (this.conversation == null) {
            return;
        }

        backButton = (ImageButton) findViewById(R.id.title_left_button);
        titleView = (TextView) findViewById(R.id.title_name);
        loadingView = (ProgressBar) findViewById(R.id.mx_loading_view);

        backButton.setOnClickListener(v -> {
            finish();
        });

        String conversationName = conversation.getConversation_name();
        if (TextUtils.isEmpty(conversationName)) {
            titleView.setText(R.string.mx_multi_chat);
        } else {
            titleView.setText(conversationName);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter keeps this same `items` list, and `bindMessages` refreshes it in place with
        // clear, addAll and notify, so the field must not be reassigned.
        adapter = new MessageForwardAdapter(items);
        adapter.setConversation(conversation);

        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                onMessageItemClick(adapter, position);
            }
        });

        // Loading starts only after the adapter exists, because the success path ends in
        // `bindMessages`, which notifies the adapter.
        loadMessages();
    }

    /**
     * Shows the spinner and asks the server for the listed ids; both callback paths call `super`
     * first and hide the spinner.
     */
    private void loadMessages() {
        loadingView.setVisibility(View.VISIBLE);
        ConversationService service = new ConversationService();
        service.getMessagesById(conversationId, messageIds, new ServiceCallback(this) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void success(Object obj) {
                super.success(obj);

                loadingView.setVisibility(View.GONE);
                // A null reply, a missing "messages" object or an empty "items" array all return
                // here, leaving the current list untouched.
                if (obj == null) {
                    return;
                }

                JSONObject robj = (JSONObject) obj;
                JSONObject messageWrapper = robj.getJSONObject("messages");
                if (messageWrapper == null) {
                    return;
                }

                JSONArray messageArray = messageWrapper.getJSONArray("items");
                if (messageArray == null || messageArray.isEmpty()) {
                    return;
                }

                // `messages` is cleared only once a non-empty array has arrived, so a failed or
                // empty reply keeps the earlier contents; each element gets its own
                // `MessageParser`.
                messages.clear();
                for (int i = 0; i < messageArray.size(); i++) {
                    JSONObject messageData = messageArray.getJSONObject(i);
                    MessageParser messageParser = new MessageParser();

                    ConversationMessage message = messageParser
                            .parseMessage(messageData);

                    messages.add(message);

                }

                // Passing true allows one server lookup for senders missing from the cache.
                bindMessages(true);
            }
        });
    }

    /**
     * Builds the display items in one of two passes: if any sender is uncached and fetching is
     * allowed, it requests those members and calls itself again with false. The second call never
     * fetches, so there is at most one round trip, and a sender still uncached then gets a null
     * avatar and an empty title.
     */
    private void bindMessages(boolean tryFetchSender) {
        List<MessageItem> messageItems = new ArrayList<>();
        SparseArray<MessageForwardUserInfo> usersMap = new SparseArray<>();
        List<MessageForwardUserInfo> users = new ArrayList<>();
        List<MXChatMessageGraph> graphMessages = new ArrayList<>();

        // `resolveSenders` fills `usersMap` and `users` as a side effect and returns the ids of
        // senders it could not find.
        List<String> unknownUserIds = resolveSenders(usersMap, users, messages);
        // 发送者缓存中找不到，到服务器上去拉取一次用户数据
        if (!unknownUserIds.isEmpty() && tryFetchSender) {
            // These partial results are dropped because the rebind after the member request
            // recomputes them from the cache.
            usersMap.clear();
            users.clear();

            // Joins the unknown ids with commas; ids are not de-duplicated, so uncached senders 7,
            // 7 and 9 produce "7,7,9".
            StringBuilder senderIds = new StringBuilder();
            for (int i = 0; i < unknownUserIds.size(); i++) {
                if (senderIds.length() > 0) {
                    senderIds.append(",");
                }
                senderIds.append(unknownUserIds.get(i));
            }

            // On success the reply object is ignored and the list is rebuilt through
            // `resolveSenders`; on failure nothing is rebound, so a first load stays empty.
            ConversationService.getMembersByUserIds(senderIds.toString(), new ServiceCallback(ChatHistoryMessageActivity.this) {
                @Override
                public void failure(MXError error) {
                    super.failure(error);
                }

                @Override
                public void success(Object obj) {
                    super.success(obj);

                    bindMessages(false);
                }
            });
        }
        else {
            // Starting at -1 makes the first message show its avatar, assuming no sender has id
            // -1.
            int previousSenderId = -1;
            for (ConversationMessage message : messages) {

                MessageItem item = new MessageItem(message, new MessageForwardSourceInfo(true));
                int senderId = message.getSender_id();
                MessageForwardUserInfo userInfo = usersMap.get(senderId);
                // Only the first message of a run from one sender carries an avatar; senders 5, 5,
                // 8, 5 give avatar, "BLANK_AVATAR", avatar, avatar.
                if (senderId != previousSenderId) {
                    String avatarUrl = userInfo == null ? null : PathUtils.resolveUrl(userInfo.getAvatarUrl());
                    item.setAvatarUrl(avatarUrl);

                    previousSenderId = senderId;
                }
                else {
                    // consecutive messages of the same sender show no avatar
                    item.setAvatarUrl("BLANK_AVATAR");
                }

                // `body_text` is parsed as JSON, and its "data" field, a JSON string, is parsed a
                // second time; a failure at either step leaves that object null, and nulls are
                // stored on the item as they are.
                JSONObject body = null;
                try {
                    body = JSON.parseObject(message.getBody_text());
                } catch (Exception ignored) {
                }

                JSONObject dataObject = null;
                if (body != null) {
                    String data = body.getString("data");
                    try {
                        dataObject = JSON.parseObject(data);
                    } catch (Exception ignored) {
                    }
                }

                item.setContentJson(body);
                item.setExtraJson(dataObject);
                item.setTitle(userInfo == null ? "" : userInfo.getName());
                // Every item gets the same `users` list, which holds one entry per cached message,
                // so a sender can appear more than once.
                item.setForwardUsers(users);

                messageItems.add(item);

                // Graph messages that carry a graph object are gathered so they can be loaded
                // together in one `loadGraphs` call after the loop.
                if (message.getMessage_type().equals("graph_message")) {
                    MXChatMessageGraph graph = message.getMessageGraph();
                    if (graph != null) {
                        graphMessages.add(graph);
                    }
                }
            }

            if (!graphMessages.isEmpty()) {

                GraphManager.getInstance().loadGraphs(this, graphMessages);
            }

            items.clear();
            items.addAll(messageItems);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Dispatches on the adapter's view type; any type not listed here, such as plain text, ignores
     * the tap.
     */
    private void onMessageItemClick(BaseQuickAdapter adapter, int position) {
        int messageType = adapter.getItemViewType(position);
        switch (messageType) {
            case 2: { // file
                openFileMessage(adapter, position);
                break;
            }
            case 3: { // image
                openImageMessage(adapter, position);
                break;
            }
            case 4: { // video
                openVideoMessage(adapter, position);
                break;
            }
            case 5:
            case 7: { // link
                openLinkMessage(adapter, position);
                break;
            }
            case 6: { // combined forward
                openCombinedForward(adapter, position);
                break;
            }
            case 12: { // graph message
                openGraphMessage(adapter, position);
                break;
            }
        }
    }

    /**
     * Does nothing without a download URL. Otherwise: download enabled with an OWA URL shows the
     * bottom dialog; an OWA URL alone opens it in the web view; download enabled without one opens
     * or downloads the file; anything else shows a toast.
     */
    private void openFileMessage(BaseQuickAdapter adapter, int position) {
        MessageItem item = (MessageItem) adapter.getData().get(position);
        ConversationMessage msg = item.getMessage();
        CollectionObjectMapper mapper = new CollectionObjectMapper();
        CollectionObject object = mapper.toCollectionObject(msg);

        if (object.getDownload_url() == null || "".equals(object.getDownload_url())) {
            return;
        }

        boolean fileDownloadEnabled = MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();
        if (fileDownloadEnabled && !TextUtils.isEmpty(object.getOwa_url())) {
            UserAccount account = CacheManager.getInstance().getCurrentAccount();

            FileCollectionBottomDialog fileBottom = new FileCollectionBottomDialog(this, object, account.getCurrentIdentity().getId(), 6, 1);

            if (!fileBottom.isShowing()) {
                fileBottom.show();
            }
        }
        else if (!TextUtils.isEmpty(object.getOwa_url())) {  // 有些文件，是只能浏览器查看而不能下载的
            // The OWA URL is used as a path appended directly to the configured server host.
            MXWebActivity.loadUrl(this, MXKit.getInstance().getKitConfiguration().getServerHost() + object.getOwa_url());
        }
        else if (fileDownloadEnabled) {
            FileOpener fileOpener = new FileOpener(this);
            if (object.getDownload_url().startsWith("file://")) {
                fileOpener.openLocalFile(
                        object.getDownload_url().replaceFirst("file://", ""),
                        object.getContent_type(),
                        this
                );
            }
            else {

                FilePO filePO = new FilePO();
                filePO.setName(object.getFile_name());
                // `created_at` here is the millisecond string written by the mapper, so
                // `parseLong` succeeds and the value is turned back into ISO text for the
                // `FilePO`.
                filePO.setCreated_at(DateUtils.formatIsoDateTime(Long.parseLong(object.getCreated_at())));
                filePO.setDownload_url(object.getDownload_url());
                filePO.setThumbnail_url(object.getThumbnail_url());
                filePO.setSize(object.getFile_size());
                filePO.setContent_type(object.getContent_type());
                filePO.setCreator_id(object.getSender_id());

                KitCommonUtils.downloadAndOpenFile(this, filePO, true);
            }
        }
        else {
            KitCommonUtils.showToastResId(this, R.string.mx_error_file_download_forbidden, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Needs a download URL; it opens the preview activity with the file id as the name, the
     * message id, the download URL and the size as a double under "video_length".
     */
    private void openVideoMessage(BaseQuickAdapter adapter, int position) {
        MessageItem item = (MessageItem) adapter.getData().get(position);
        ConversationMessage msg = item.getMessage();
        CollectionObjectMapper mapper = new CollectionObjectMapper();
        CollectionObject object = mapper.toCollectionObject(msg);

        if (object.getDownload_url() == null || "".equals(object.getDownload_url())) {
            return;
        }

        Intent intent = new Intent(this, ConversationMessageRecordPreviewActivity.class);
        String fileName = object.getFile_name();
        String suffix = fileName.lastIndexOf(".") >= 0 ? fileName.substring(fileName.lastIndexOf("."), fileName.length()) : "";

        intent.putExtra("fileName", object.getFile_id() + suffix);
        intent.putExtra("fileName", object.getFile_id() + ".mp4");
        intent.putExtra("is_preview", false);
        intent.putExtra("message_id", object.getMessage_id());
        intent.putExtra("video_donwload_url", object.getDownload_url());
        intent.putExtra("video_length", (double) object.getFile_size());
        intent.putExtra("has_extra_ops", true);

        this.startActivity(intent);
    }

    /**
     * Passes the whole message as the serialized normal-mode extra, together with the thumbnail
     * URL, the download URL and the original-image flag, with collection turned off.
     */
    private void openImageMessage(BaseQuickAdapter adapter, int position) {
        MessageItem item = (MessageItem) adapter.getData().get(position);
        ConversationMessage currentMsg = item.getMessage();
        Bundle extras = new Bundle();
        extras.putSerializable("INTENT_KEY_NORMAL_MODE", item.getMessage());
        extras.putBoolean("INTENT_KEY_COLLECTION_ENABLED", false);
        extras.putBoolean("has_extra_ops", true);

        ImageDetailsLauncher.openImageDetails(
                this,
                currentMsg.getThumbnail_url(),
                currentMsg.getDownload_url(),
                currentMsg.isOriginal_image(),
                extras
        );
    }

    /**
     * Uses the message's `ShareLink`, or builds one from the flat link fields when it has none.
     */
    private void openLinkMessage(BaseQuickAdapter adapter, int position) {
        MessageItem item = (MessageItem) adapter.getData().get(position);
        ConversationMessage msg = item.getMessage();
        CollectionObjectMapper mapper = new CollectionObjectMapper();
        CollectionObject obj = mapper.toCollectionObject(msg);
        ShareLink graph = msg.getShareLink();

        if (graph == null) {
            graph = new ShareLink();
            graph.setUrl(msg.getUrl());
            graph.setAppUrl(msg.getApp_url());
            graph.setDesc(msg.getDescription());
            graph.setThumbnail(msg.getThumbnail_url());
            graph.setTitle(msg.getTitle());
        }

        String operLink = graph.getUrl();

        // For messages with a positive id, a registered link listener is asked first. If it does
        // not handle the link, an app launch is tried through the URL helper, and the web view
        // opens with the graph and extra parameters only when no app launched and the URL is
        // non-empty. Other messages open the URL plainly when it is non-empty.
        if (obj.getMessage_id() > 0) {
            MXDataPlugin.MXShareLinkListener linkListener = MXDataPlugin.getInstance().getMXShareLinkListener();
            boolean isLinkHandled = linkListener != null && linkListener.onLinkClicked(this, graph);
            if (!isLinkHandled) {
                NativeOperation nativeOperation = new NativeOperation();
                nativeOperation.construct(graph.getAppUrl());
                nativeOperation.setScenarioId(1002);
                boolean isAppLaunched = UrlAppLaunchHelper.getInstance().launchAnyUrl(this, nativeOperation, graph.getAppUrl(), graph.getUrl(), true);

                if (!isAppLaunched && graph.getUrl() != null && !"".equals(graph.getUrl())) {
                    Intent web_intent = new Intent(this, MXWebActivity.class);
                    web_intent.putExtra("MXKIT_WEB_LAUNCH_URL", operLink);
                    web_intent.putExtra("MXKIT_WEB_SHARE_GRAPH", graph);
                    web_intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", nativeOperation.getExtParamForUrl());
                    startActivity(web_intent);
                }
            }
        }
        else if (!TextUtils.isEmpty(operLink)) {
            Intent intent = new Intent(this, MXWebActivity.class);
            intent.putExtra("MXKIT_WEB_LAUNCH_URL", operLink);
            startActivity(intent);
        }
    }

    /**
     * Opens through `ChatController` with the message's own conversation id and the multi-user
     * flag of the conversation loaded in `onCreate`.
     */
    private void openGraphMessage(BaseQuickAdapter adapter, int position) {
        MessageItem item = (MessageItem) adapter.getData().get(position);

        if (item.hasMessage()) {
            ConversationMessage message = item.getMessage();
            MXChatMessageGraph chatMessageGraph = message.getMessageGraph();
            if (chatMessageGraph != null) {
                ChatController.getInstance().openGraphMessage(this, chatMessageGraph, message.getConversation_id(), conversation.isMultiUser());
            }
        }
    }

    /**
     * Items without a message are ignored; the raw body text, the id as a string and the message
     * itself go into the detail params, with `includeMore` set.
     */
    private void openCombinedForward(BaseQuickAdapter adapter, int position) {
        MessageItem item = (MessageItem) adapter.getData().get(position);
        ConversationMessage message;
        if (item.hasMessage()) {
            message = item.getMessage();
            Bundle data = new Bundle();
            MessageForwardDetailParams params = new MessageForwardDetailParams();
            params.messageJson = message.getBody_text();
            params.includeMore = true;
            params.messageId = String.valueOf(message.getMessage_id());
            params.message = message;

            data.putSerializable("KEY_COMBINE_FORWARD_PARAMS", params);
            data.putString("KEY_COMBINE_FORWARD_CONVERSATION_ID", String.valueOf(conversationId));
            MessageForwardDetailActivity.launch(this, data);
        }

    }

    /**
     * Skips null messages. A cached sender is added to both `usersMap` and `users`, and an
     * uncached sender's id goes into the result. Nothing is de-duplicated: messages from 3, 3, 4,
     * with only 3 cached, put 3 into `users` twice and into the map once, and return ["4"].
     */
    private List<String> resolveSenders(SparseArray<MessageForwardUserInfo> usersMap, List<MessageForwardUserInfo> users, List<ConversationMessage> messages) {
        List<String> senderIds = new ArrayList<>();
        for (ConversationMessage message : messages) {
            if (message == null) {
                continue;
            }

            int senderId = message.getSender_id();
            CachePerson senderCache = PersonCacheManager.getInstance().getPerson(this, senderId);
            if (senderCache == null) {
                senderIds.add(String.valueOf(senderId));
                continue;
            }

            MessageForwardUserInfo info = new MessageForwardUserInfo();
            info.setId(senderId);
            info.setName(senderCache.getName());
            info.setAvatarUrl(senderCache.getAvatar_url());
            usersMap.put(senderId, info);
            users.add(info);
        }

        return senderIds;
    }
}
