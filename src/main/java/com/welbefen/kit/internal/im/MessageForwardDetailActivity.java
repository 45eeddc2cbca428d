/*
 * Shows the contents of a combined forwarded message as a scrolling list. launch wraps a bundle
 * under one intent key. onCreate reads the forward params and conversation id from that bundle,
 * sets the title, parses the forward JSON into MessageForwardContents and turns each message into
 * a MessageItem for MessageForwardAdapter. Taps on items are routed by view type to image, file,
 * video, graph, share-link or nested combined-forward handlers; the nested one relaunches this
 * activity with the inner message. When includeMore is set, a "more" menu lets the user forward
 * the whole message or add it to their collection.
 */
package com.welbefen.kit.internal.im;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welbefen.kit.MXDataPlugin;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.databinding.ActivityMessageForwardDetailLayoutBinding;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.assist.FileOpener;
import com.welbefen.kit.internal.common.bean.CollectionObject;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.PathUtils;
import com.welbefen.kit.internal.common.view.dialog.FileCollectionBottomDialog;
import com.welbefen.kit.internal.common.view.dialog.MessageForwardDetailBottomDialog;
import com.welbefen.kit.internal.common.view.dialog.OnClickEventListener;
import com.welbefen.kit.internal.core.service.CollectionService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;
import com.welbefen.kit.internal.im.bean.MessageForwardContents;
import com.welbefen.kit.internal.im.bean.MessageForwardDetailParams;
import com.welbefen.kit.internal.im.bean.MessageForwardUserInfo;
import com.welbefen.kit.internal.im.util.ImageDetailsLauncher;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.ChatMessageHelper;
import unnamed.GraphManager;
import unnamed.ItemClickListener;
import unnamed.MessageForwardAdapter;
import unnamed.MessageItem;
import unnamed.MessageParser;
import io.reactivex.functions.Consumer;
import unnamed.ViewClickObservable;

/**
 * 组合转发详情页
 */
public class MessageForwardDetailActivity extends BaseActivity {

    /**
     * Key, inside the bundle passed to launch, of the serialized MessageForwardDetailParams.
     */
    public static final String COMBINE_FORWARD_PARAMS_KEY = "KEY_COMBINE_FORWARD_PARAMS";

    /**
     * Key, inside the same bundle, of the conversation id string used to look up the stored
     * conversation.
     */
    public static final String COMBINE_FORWARD_CONVERSATION_ID_KEY = "KEY_COMBINE_FORWARD_CONVERSATION_ID";

    /**
     * Intent extra that holds the whole bundle; launch writes it and onCreate reads it back.
     */
    private static final String BUNDLE_EXTRA_KEY = "KEY_BUNDLE";

    private ActivityMessageForwardDetailLayoutBinding binding;

    /**
     * Set in onCreate from the bundle. It stays null when onCreate returns early for lack of a
     * user or identity, and the parse, forward and title helpers then do nothing.
     */
    private MessageForwardDetailParams forwardParams;

    private String conversationId;

    /**
     * Filled only when a non-empty conversation id was passed and the database has it; stays null
     * otherwise, and the handlers treat null as not multi-user.
     */
    private Conversation conversation;

    @SuppressLint("CheckResult")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = (ActivityMessageForwardDetailLayoutBinding) DataBindingUtil.setContentView(this,
            R.layout.activity_message_forward_detail_layout);
        // 左侧返回
        ViewClickObservable.clicks(binding.titleLeftButton).throttleFirst(100L, TimeUnit.MILLISECONDS).subscribe(new
            Consumer<Object>() {
                // throttleFirst lets through only the first click in any 100 ms window, so a quick
                // double tap on the back button calls finish once.
                @Override
                public void accept(Object obj) throws Exception {
                    finish();
                }
            });
        //添加水印
        KitCommonUtils.addWaterMark(binding.recyclerView, WindowUtils.getDisplayMetrics(this).density);
        // 初始化配置参数
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        // Without a current user or identity the screen keeps its empty layout with the back
        // button wired, and nothing else is loaded.
        if (account == null || account.getCurrentIdentity() == null) {
            return;
        }
        int userId = account.getCurrentIdentity().getId();

        // Reads the bundle that launch stored under BUNDLE_EXTRA_KEY; the params and conversation
        // id are both taken from it.
        Bundle extras = getIntent().getBundleExtra(BUNDLE_EXTRA_KEY);

        forwardParams = (MessageForwardDetailParams) extras.getSerializable(COMBINE_FORWARD_PARAMS_KEY);
        conversationId = extras.getString(COMBINE_FORWARD_CONVERSATION_ID_KEY);

        // An explicit "subtitle" in the bundle wins; when it is absent or empty, the title is
        // derived from the forwarded message JSON.
        final String subTitle = extras.getString("subtitle");
        if (TextUtils.isEmpty(subTitle)) {
            setTitleFromMessage();
        } else {
            binding.titleName.setText(subTitle);
        }
        // 更多按钮
        boolean includeMore = forwardParams.includeMore;
        // The more button is only visible when includeMore is set; its listener is attached either
        // way, but a gone view cannot be tapped.
        binding.btnMore.setVisibility(includeMore ? View.VISIBLE : View.GONE);
        binding.btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMoreDialog();
            }
        });

        // 获取当前会话，如果有的话
        if (!TextUtils.isEmpty(conversationId)) {
            // The lookup uses the current identity id as a string together with the conversation
            // id.
            conversation = ChatDatabase.getInstance(this).findConversation(conversationId, String.valueOf(userId));
        }

        // 解析消息内容
        MessageForwardContents contents = parseForwardContents();
        // contents is null when the params or their message JSON are missing; in that case no
        // layout manager or adapter is set and the list stays empty.
        if (contents != null) {
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            binding.recyclerView.setLayoutManager(manager);

            List<MessageItem> dataList = buildMessageItems(contents);
            MessageForwardAdapter adapter = new MessageForwardAdapter(dataList);
            // The adapter gets the conversation even when it is null.
            adapter.setConversation(conversation);
            adapter.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    dispatchItemClick(adapter, position);
                }
            });
            binding.recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Adds the forwarded message to the user's collection through CollectionService. The id string
     * must parse as an int, or Integer.parseInt throws NumberFormatException before any request is
     * made.
     */
    private void collectMessage(String messageId) {
        MXLog.log("mxdebug", "[CollectMessage] messageId = " + messageId);
        CollectionService collectionService = new CollectionService();
        collectionService.addMessageToCollection(Integer.parseInt(messageId),
            new ServiceCallback(this, true, getResources().getString(R.string.mx_warning_dialog_title), getResources()
                .getString(R.string.mx_warning_dialog_in_progress)) {
                // Keeps the base failure handling, then logs the error code and message.
                @Override
                public void failure(MXError mxError) {
                    super.failure(mxError);
                    MXLog.log("mxdebug", "[CollectMessage] request api fail,error code : {},error message : {}",
                        mxError.getErrorCode(), mxError.getMessage());
                }

                // Success only shows the "added to favourites" toast and does not call the base
                // success handler.
                @Override
                public void success(Object response) {
                    KitCommonUtils.showToastResId(mContext, R.string.mx_work_circle_message_fav, Toast.LENGTH_SHORT);
                }
            });
    }

    /**
     * Copies the file-related fields of a message into a CollectionObject and normalises
     * created_at to a numeric string, so later code can call Long.parseLong on it.
     */
    private CollectionObject buildCollectionObject(ConversationMessage message) {
        CollectionObject collectionObject = new CollectionObject();
        collectionObject.setFile_id(message.getFile_id());
        collectionObject.setOwa_url(message.getOwa_url());
        collectionObject.setDownload_url(message.getDownload_url());
        collectionObject.setFile_name(message.getName());
        collectionObject.setContent_type(message.getContent_type());
        String createdTemp = message.getCreated_at();
        long created = 0;
        // A purely numeric created_at such as "1700000000000" is kept as is; any other text is
        // handed to DateUtils.parseIso8601, and its long result is stored instead.
        try {
            created = Long.parseLong(createdTemp);
        } catch (NumberFormatException e) {
            created = DateUtils.parseIso8601(createdTemp);
        }
        collectionObject.setCreated_at(String.valueOf(created));
        collectionObject.setThumbnail_url(message.getThumbnail_url());
        collectionObject.setFile_size(message.getSize());
        collectionObject.setSender_id(message.getSender_id());
        collectionObject.setMessage_id(message.getMessage_id());
        collectionObject.setMessage_type(message.getMessage_type());
        return collectionObject;
    }

    /**
     * Opens the conversation picker to forward the whole combined message as a single-element list
     * under "forward_messages". forwardParams.message is only filled when the caller set it, which
     * openCombineForwardDetail does only when includeMore is true.
     */
    private void openForwardSelector() {
        if (forwardParams != null) {
            final ConversationMessage message = forwardParams.message;
            Intent intent = new Intent(this, ConversationSelecterActivity.class);
            intent.putExtra("app2app_data_type", 5);
            Bundle bundle = new Bundle();
            ArrayList<ConversationMessage> forwardMsg = new ArrayList<ConversationMessage>();
            forwardMsg.add(message);
            bundle.putSerializable("forward_messages", forwardMsg);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Opens a combined forward nested inside this one by relaunching this activity. Hidden items
     * are ignored.
     */
    private void openCombineForwardDetail(BaseQuickAdapter adapter, int position) {
        MessageItem item = (MessageItem) adapter.getData().get(position);
        if (item.isVisible()) {
            ConversationMessage message = item.getMessage();

            Bundle bundleExtra = new Bundle();
            MessageForwardDetailParams params = new MessageForwardDetailParams();
            // The nested message's body_text becomes the JSON that the new screen parses.
            params.messageJson = message.getBody_text();
            // includeMore and messageId are only carried over when this screen has params of its
            // own. The message object is attached only when includeMore is true, so the nested
            // screen's forward option has something to send.
            if (forwardParams != null) {
                params.includeMore = forwardParams.includeMore;
                params.messageId = String.valueOf(message.getMessage_id());
                if (forwardParams.includeMore) {
                    params.message = message;
                }
            }
            bundleExtra.putSerializable(COMBINE_FORWARD_PARAMS_KEY, params);
            // The same conversation id is passed on, so the nested screen resolves the same
            // conversation and multi-user flag.
            bundleExtra.putString(COMBINE_FORWARD_CONVERSATION_ID_KEY, conversationId);
            launch(this, bundleExtra);
        }
    }

    /**
     * Decides how a tapped file opens, in four ways. An item with no download URL is ignored. With
     * downloads enabled and an online preview URL, a bottom dialog of file actions is shown. With
     * downloads disabled but a preview URL, the preview opens in the web view. Otherwise the file
     * is opened or downloaded when downloads are allowed, and a "download forbidden" toast is
     * shown when they are not.
     */
    private void handleFileClick(BaseQuickAdapter adapter, int position) {
        final CollectionObject collectionObject = buildCollectionObject(((MessageItem) adapter.getData().get(position))
            .getMessage());
        if (collectionObject.getDownload_url() == null || "".equals(collectionObject.getDownload_url())) {
            return;
        }

        boolean fileDownloadEnable = MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();

        if (fileDownloadEnable && !TextUtils.isEmpty(collectionObject.getOwa_url())) {

            // This branch reads the current identity again without a null check.
            UserAccount account = CacheManager.getInstance().getCurrentUser();
            final Dialog dialog = new FileCollectionBottomDialog(this, collectionObject, account.getCurrentIdentity()
                .getId(), 6, 1);
            if (!dialog.isShowing()) {
                dialog.show();
            }

        } else {
            if (!TextUtils.isEmpty(collectionObject.getOwa_url())) {
                // The preview URL is relative, so the configured server host is prepended before
                // loading it.
                MXWebActivity.loadUrl(MessageForwardDetailActivity.this, MXKit.getInstance().getKitConfiguration()
                    .getServerHost() + collectionObject.getOwa_url());
            } else {

                if (fileDownloadEnable) {
                    FileOpener opener = new FileOpener(this);
                    if (collectionObject.getDownload_url().startsWith("file://")) {
                        opener.openFileByType(collectionObject.getDownload_url().replaceFirst("file://", ""),
                            collectionObject.getContent_type(), this);
                    } else {

                        FilePO filePO = new FilePO();
                        filePO.setName(collectionObject.getFile_name());
                        // created_at was normalised to a numeric string in buildCollectionObject,
                        // so it is parsed back to a long and formatted as an ISO date-time for the
                        // FilePO.
                        filePO.setCreated_at(DateUtils.formatIsoDateTime(Long.parseLong(collectionObject.getCreated_at())));
                        filePO.setDownload_url(collectionObject.getDownload_url());
                        filePO.setThumbnail_url(collectionObject.getThumbnail_url());
                        filePO.setSize(collectionObject.getFile_size());
                        filePO.setContent_type(collectionObject.getContent_type());
                        filePO.setCreator_id(collectionObject.getSender_id());
                        KitCommonUtils.downloadAndOpenFile(this, filePO, true);
                    }
                } else {
                    KitCommonUtils.showToastResId(MessageForwardDetailActivity.this,
                        R.string.mx_error_file_download_forbidden, 0);
                }

            }
        }
    }

    /**
     * Opens a graph message through ChatController, using the conversation id stored on the
     * message itself rather than this screen's conversationId field. Hidden items and messages
     * without a graph are ignored.
     */
    private void openGraphMessage(BaseQuickAdapter adapter, int position) {
        MessageItem item = (MessageItem) adapter.getData().get(position);
        if (item.isVisible()) {
            ConversationMessage message = item.getMessage();
            MXChatMessageGraph messageGraph = message.getMessageGraph();
            if (messageGraph != null) {
                ChatController controller = ChatController.getInstance();
                int conversationId = message.getConversation_id();
                controller.openGraphMessage(this, messageGraph, conversationId,
                    conversation == null ? null : conversation.isMultiUser());
            }
        }
    }

    /**
     * Opens the image viewer for the tapped item. Collection is turned off in the viewer, and its
     * extra operations follow includeMore. Unlike the graph and nested handlers, this one does not
     * check isVisible.
     */
    private void openImagePreview(BaseQuickAdapter adapter, int position) {
        MessageItem item = (MessageItem) adapter.getData().get(position);
        ConversationMessage message = item.getMessage();

        Bundle bundleExtra = new Bundle();
        bundleExtra.putSerializable("INTENT_KEY_NORMAL_MODE", item.getMessage());
        bundleExtra.putBoolean("INTENT_KEY_COLLECTION_ENABLED", false);
        bundleExtra.putBoolean("has_extra_ops", forwardParams.includeMore);
        ImageDetailsLauncher.openImageDetails(
            MessageForwardDetailActivity.this,
            message.getThumbnail_url(),
            message.getDownload_url(),
            message.isOriginal_image(),
            bundleExtra);
    }

    /**
     * Routes a tap by adapter view type: 3 opens an image, 2 a file, 4 a video, 12 a graph
     * message, 5 and 7 a share link, and 6 a nested combined forward. Every other type is ignored.
     */
    private void dispatchItemClick(BaseQuickAdapter adapter, int position) {
        int type = adapter.getItemViewType(position);
        switch (type) {
            case 3: {
                openImagePreview(adapter, position);
            }
            break;

            case 2: {
                handleFileClick(adapter, position);
            }
            break;

            case 4: {
                openVideoPreview(adapter, position);
            }
            break;

            case 12: {
                openGraphMessage(adapter, position);
            }
            break;

            case 5:
            case 7: {
                openShareLink(adapter, position);
            }
            break;

            case 6: {
                openCombineForwardDetail(adapter, position);
            }
            break;

            default:
                break;
        }
    }

    /**
     * Opens a shared link. When the message carries no ShareLink, one is built from its url, app
     * URL, description, thumbnail and title.
     */
    private void openShareLink(BaseQuickAdapter adapter, int position) {
        final ConversationMessage message = ((MessageItem) adapter.getData().get(position)).getMessage();
        final CollectionObject collectionObject = buildCollectionObject(message);
        ShareLink shareGraph = message.getShareLink();
        if (shareGraph == null) {
            shareGraph = new ShareLink();
            shareGraph.setUrl(message.getUrl());
            shareGraph.setAppUrl(message.getApp_url());
            shareGraph.setDesc(message.getDescription());
            shareGraph.setThumbnail(message.getThumbnail_url());
            shareGraph.setTitle(message.getTitle());
        }
        String link = shareGraph.getUrl();

        // Only messages with a positive message id go through the full chain: first the host's
        // share-link listener, then an in-app launch, and finally the web view. Other messages
        // open the plain URL in the web view without the share graph or extra parameters.
        if (collectionObject.getMessage_id() > 0) {
            MXDataPlugin.MXShareLinkListener listener = MXDataPlugin.getInstance().getMXShareLinkListener();
            boolean consumed = false;
            if (listener != null) {
                // When the listener returns true it has handled the click, and nothing else is
                // launched.
                consumed = listener.onLinkClicked(this, shareGraph);
            }

            if (!consumed) {
                NativeOperation nativeOperation = new NativeOperation();
                nativeOperation.construct(shareGraph.getAppUrl());
                // The scenario id is 1002 for a known multi-user conversation and 1001 otherwise,
                // including when the conversation is unknown.
                nativeOperation.setScenarioId(conversation != null && conversation.isMultiUser() ? 1002 : 1001);
                // The web view is used only when launchAnyUrl reports that it could not open the
                // app or URL itself, and only if a URL exists.
                if (!UrlAppLaunchHelper.getInstance().launchAnyUrl(this, nativeOperation, shareGraph.getAppUrl(),
                    shareGraph.getUrl(), true)) {
                    if (!TextUtils.isEmpty(link)) {
                        Intent intent = new Intent(MessageForwardDetailActivity.this, MXWebActivity.class);
                        intent.putExtra("MXKIT_WEB_LAUNCH_URL", link);
                        intent.putExtra("MXKIT_WEB_SHARE_GRAPH", shareGraph);
                        intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", nativeOperation.getExtParamForUrl());
                        MessageForwardDetailActivity.this.startActivity(intent);
                    }
                }
            }
        } else {
            if (!TextUtils.isEmpty(link)) {
                Intent intent = new Intent(MessageForwardDetailActivity.this, MXWebActivity.class);
                intent.putExtra("MXKIT_WEB_LAUNCH_URL", link);
                MessageForwardDetailActivity.this.startActivity(intent);
            }
        }
    }

    /**
     * Opens the video preview screen for the tapped item. Items without a download URL are
     * ignored.
     */
    private void openVideoPreview(BaseQuickAdapter adapter, int position) {

        final CollectionObject collectionObject = buildCollectionObject(((MessageItem) adapter.getData().get(position))
            .getMessage());
        if (collectionObject.getDownload_url() == null || "".equals(collectionObject.getDownload_url())) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(MessageForwardDetailActivity.this, ConversationMessageRecordPreviewActivity.class);
        String videoName = collectionObject.getFile_name();
        // Takes the extension from the last dot, for example "clip.mov" gives ".mov"; a name with
        // no dot gives an empty string.
        String type = videoName.lastIndexOf(".") >= 0 ? videoName.substring(videoName.lastIndexOf("."), videoName.length()) : "";

        intent.putExtra("fileName", collectionObject.getFile_id() + type);
        intent.putExtra("fileName", collectionObject.getFile_id() + ".mp4");
        intent.putExtra("is_preview", false);
        intent.putExtra("message_id", collectionObject.getMessage_id());
        intent.putExtra("video_donwload_url", collectionObject.getDownload_url());
        intent.putExtra("video_length", (double) collectionObject.getFile_size());
        intent.putExtra("has_extra_ops", forwardParams.includeMore);
        MessageForwardDetailActivity.this.startActivity(intent);
    }

    /**
     * Returns null when there are no params or the message JSON is empty; otherwise MessageParser
     * fills a fresh MessageForwardContents from the JSON.
     */
    private MessageForwardContents parseForwardContents() {
        if (forwardParams == null) {
            return null;
        }
        String messageJson = forwardParams.messageJson;
        MessageForwardContents contents = null;
        if (!TextUtils.isEmpty(messageJson)) {
            contents = new MessageForwardContents();
            MessageParser messageParser = new MessageParser();
            messageParser.parseForwardContents(contents, messageJson);
        }
        return contents;
    }

    /**
     * Turns the parsed messages into list items with an avatar, a sender title, and the message
     * body split into outer and inner JSON. Graph messages are collected and handed to
     * GraphManager in one batch after the loop. Returns null when there are no contents or no body
     * list.
     */
    private List<MessageItem> buildMessageItems(MessageForwardContents contents) {
        if (contents == null || contents.getBodyText() == null) {
            return null;
        }
        List<MessageItem> itemList = new ArrayList<>();
        // Starting at -1 makes the first message's sender differ from lastUserId, so the first
        // item always gets a real avatar.
        int lastUserId = -1;
        SparseArray<MessageForwardUserInfo> forwardUserInfoMap = new SparseArray<>();
        List<MXChatMessageGraph> graphs = new ArrayList<>();

        // 以用户ID为key，头像地址，用户名为value缓存到SparseArray里面
        List<MessageForwardUserInfo> userInfoList = contents.getUserInfo();
        // Sender details are indexed by user id; if two entries share an id, the later one wins.
        for (MessageForwardUserInfo userInfo : userInfoList) {
            forwardUserInfoMap.put(userInfo.getId(), userInfo);
        }

        List<ConversationMessage> list = contents.getBodyText();
        for (final ConversationMessage message : list) {
            // Null entries are skipped before lastUserId is updated, so a run from the same sender
            // continues across them.
            if (message == null) {
                continue;
            }
            MessageItem item = new MessageItem(message);
            int userId = message.getSender_id();
            MessageForwardUserInfo userInfo = forwardUserInfoMap.get(userId);
            boolean isContinues = userId == lastUserId;
            // Consecutive messages from one sender show an avatar only on the first of the run.
            // For senders 7, 7, 9 the avatars are real, BLANK_AVATAR, real.
            if (isContinues) {
                item.setAvatarUrl("BLANK_AVATAR");
            } else {
                // The avatar is null when the sender is missing from the user info list.
                item.setAvatarUrl(userInfo == null ? null : PathUtils.resolveAvatarPath(userInfo.getAvatarUrl()));

            }

            lastUserId = userId;

            JSONObject jsonObject = null;
            JSONObject extra = null;

            //消息去掉外层的包裹,将实际的消息内容取出来,减少消息解析的层级
            try {
                // A body that is not valid JSON throws here and is ignored, leaving contentJson
                // null for the item.
                jsonObject = JSON.parseObject(message.getBody_text());
            } catch (Exception e) {

            }

            if (jsonObject != null) {
                // The "data" field holds the actual message as a nested JSON string, which is
                // parsed into extra; a missing or invalid value leaves extra null.
                String temp = jsonObject.getString("data");
                try {
                    extra = JSON.parseObject(temp);
                } catch (Exception e) {

                }
            }

            item.setContentJson(jsonObject);
            item.setExtraJson(extra);
            // The title is the sender's name, or an empty string when the sender is unknown.
            item.setTitle(userInfo == null ? "" : userInfo.getName());
            // Each item keeps the source info and the full sender list of the whole forward.
            item.setSourceInfo(contents.getSourceInfo());
            item.setForwardUsers(contents.getUserInfo());

            itemList.add(item);
            // The item is added before this check, so a graph message whose graph is missing is
            // still listed and only left out of the batch load.
            if (TextUtils.equals("graph_message", message.getMessage_type())) {
                MXChatMessageGraph graph = message.getMessageGraph();
                if (graph == null) {
                    continue;
                }
                graphs.add(graph);
            }
        }
        // 加载图谱消息
        if (!graphs.isEmpty()) {
            GraphManager.getInstance().loadGraphs(this, graphs);
        }
        return itemList;
    }

    /**
     * Shows the forward and collect options. Forwarding opens the picker; collecting needs a
     * non-empty messageId, which openCombineForwardDetail sets only for nested screens that had
     * params. The dialog is dismissed after any option, including unknown tags.
     */
    private void showMoreDialog() {
        final MessageForwardDetailBottomDialog dialog = new MessageForwardDetailBottomDialog(this);
        dialog.setOnClickEventListener(new OnClickEventListener() {
            @Override
            public void onClickEventListener(View view, String tag) {
                switch (tag) {
                    case "TYPE_FORWARD":
                        openForwardSelector();
                        break;
                    case "TYPE_COLLECTION": {
                        if (!TextUtils.isEmpty(forwardParams.messageId)) {
                            collectMessage(forwardParams.messageId);
                        }
                    }
                    break;
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Builds the title from the forwarded message JSON with ChatMessageHelper.appendForwardTitle.
     * If that call or setting the text throws, the exception is dropped and the title keeps its
     * layout text.
     */
    private void setTitleFromMessage() {
        if (forwardParams == null) {
            return;
        }
        JSONObject jsonObject = JSON.parseObject(forwardParams.messageJson);
        StringBuilder nameBuilder = new StringBuilder();
        try {
            ChatMessageHelper.appendForwardTitle(nameBuilder, jsonObject);
            binding.titleName.setText(nameBuilder);
        } catch (Exception e) {

        }
    }

    /**
     * Entry point for this screen: the caller's bundle, holding the params and optional
     * conversation id and subtitle, is wrapped under BUNDLE_EXTRA_KEY, which is where onCreate
     * reads it.
     */
    public static void launch(Context context, Bundle bundle) {
        Intent intent = new Intent(context, MessageForwardDetailActivity.class);
        intent.putExtra(BUNDLE_EXTRA_KEY, bundle);
        context.startActivity(intent);
    }

}
