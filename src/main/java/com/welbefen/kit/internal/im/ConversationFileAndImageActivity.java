/*
 * Shows the file messages and the image and video messages of one conversation, as a list tab and
 * a grid tab. onCreate reads the current user, then the intent extras to find or build the
 * Conversation, binds views and listeners, and starts LoadMessagesTask. That task fills
 * fileMessages and imageMessages off the UI thread and rebuilds both adapters on it. Tab clicks
 * change currentType and rerun the colour and visibility updates, unless an open_type extra pins
 * the screen to one tab. Item clicks open an image viewer, a video player or preview, or a file
 * preview, dialog or download, depending on the message's fields and the download setting.
 */
package com.welbefen.kit.internal.im;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.StreamingMediaActivity;
import com.welbefen.kit.internal.common.assist.FileOpener;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.util.PathUtils;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.internal.common.view.dialog.FileConversationClickDialog;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;
import com.welbefen.kit.ui.widget.gallery.ConversationImageDetailActivity;
import com.welbefen.kit.utils.ThemeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.ChatMessageHelper;
import unnamed.FileMessageAdapter;
import unnamed.ImageMessageAdapter;

public class ConversationFileAndImageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Tab keys, used both as values of currentType and as the expected values of the open_type
     * extra.
     */
    private static final String FILE_TYPE = "conversation_file";
    private static final String IMAGE_TYPE = "conversation_image";

    private XListView fileListView;
    private GridView imageGridView;
    private ImageButton leftButton;
    private TextView fileTabText;
    private TextView imageTabText;

    private View fileTabBg;
    private View imageTabBg;

    private RelativeLayout fileContentLayout;
    private RelativeLayout imageContentLayout;
    private RelativeLayout fileTabLayout;
    private RelativeLayout imageTabLayout;

    private FileMessageAdapter fileAdapter;
    private ImageMessageAdapter imageAdapter;

    /**
     * Starts on the file tab; only the tab clicks in onClick change it afterwards.
     */
    private String currentType = FILE_TYPE;
    private PermissionRequest permissionRequest;
    private String conversationId;
    private Conversation conversation;

    private LinearLayout noFileLayout;
    private LinearLayout noImageLayout;

    private ProgressDialog progressDialog;

    /**
     * Set first in onCreate because handleIntentData uses it to look up or build the conversation
     * and loadMessages uses it to query the database.
     */
    private int currentUserId;
    private LinearLayout searchButton;
    /**
     * Null or empty leaves both tabs visible and switchable; FILE_TYPE or IMAGE_TYPE shows only
     * that tab's header and content.
     */
    private String openType = null;
    /**
     * When true, refreshAdapters hands the conversation to the file adapter.
     */
    private boolean supportForward = false;

    private String targetUserId;

    /**
     * Filled by loadMessages on the background thread and read on the UI thread after
     * onPostExecute; a click position indexes straight into the matching list.
     */
    private List<ConversationMessage> fileMessages = new ArrayList<ConversationMessage>();
    private List<ConversationMessage> imageMessages = new ArrayList<ConversationMessage>();
    /**
     * The start value -1 makes the first click's gap far above 500 ms, so the first click is never
     * dropped.
     */
    private long lastClickTime = -1;
    private View waterMark;

    /**
     * Relies on showProgress having created the dialog; LoadMessagesTask keeps that order because
     * onPreExecute runs before onPostExecute.
     */
    private void dismissProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    /**
     * Must run after setContentView so the lookups find the layout's views; pull-to-refresh and
     * load-more are turned off because loadMessages reads the whole conversation at once.
     */
    private void initViews() {
        waterMark = findViewById(R.id.mx_conversation_water);
        leftButton = (ImageButton) findViewById(R.id.title_left_button);
        leftButton.setVisibility(View.VISIBLE);


        fileTabLayout = (RelativeLayout) findViewById(R.id.conversation_file_btn_layout);
        imageTabLayout = (RelativeLayout) findViewById(R.id.conversation_image_btn_layout);
        fileTabBg = findViewById(R.id.conversation_file_bg);
        imageTabBg = findViewById(R.id.conversation_image_bg);

        fileContentLayout = (RelativeLayout) findViewById(R.id.conversation_file_content_layout);
        imageContentLayout = (RelativeLayout) findViewById(R.id.conversation_image_content_layout);

        // Created here because onStart, which runs after onCreate, uses it to request permissions.
        permissionRequest = new PermissionRequest(ConversationFileAndImageActivity.this);

        searchButton = (LinearLayout) findViewById(R.id.search_btn);

        noFileLayout = (LinearLayout) findViewById(R.id.noFile);
        noImageLayout = (LinearLayout) findViewById(R.id.noImage);
        fileListView = (XListView) findViewById(R.id.conversation_file_listview);
        imageGridView = (GridView) findViewById(R.id.conversation_imgae_gridview);

        fileListView.setPullRefreshEnable(false);
        fileListView.setPullLoadEnable(false);

        fileTabText = (TextView) findViewById(R.id.conversation_file_text);
        imageTabText = (TextView) findViewById(R.id.conversation_image_text);
    }

    /**
     * Inner, non-static task so it can reach the activity's lists and views: onPreExecute shows
     * the progress dialog, doInBackground reads the database, and onPostExecute closes the dialog
     * and rebinds the adapters on the UI thread.
     */
    class LoadMessagesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            loadMessages();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dismissProgress();
            refreshAdapters();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }
    }

    /**
     * Sends the read mark that fits the message. Non-secret group messages go to the chat
     * controller by message id, and non-secret one-to-one messages go to markRead. Secret messages
     * use destroySyncAfterMarkRead with the file id when the chat manager reports
     * isNotDelSecretMsgByLocal, and markRead otherwise. With no conversation nothing is sent.
     */
    private void markMessageRead(ConversationMessage message) {
        if (conversation == null)
            return;
        if (!message.isSecretChat()) {
            if (conversation.isMultiUser()) {
                ChatController.getInstance().markReadMultiConversationMessage(ConversationFileAndImageActivity.this, String.valueOf(message.getMessage_id()), null);
            } else {
                // Only reached for one-to-one chats, so the multi-user argument passed here is
                // false.
                MessageReadMarker.getInstance().markRead(ConversationFileAndImageActivity.this, message, conversation.isMultiUser(),
                        message.isSecretChat(), conversation.isOCUConversation());
            }
        } else {
            if (MXUIEngine.getInstance().getChatManager().isNotDelSecretMsgByLocal()) {
                String fileId = String.valueOf(message.getFile_id());
                MessageReadMarker.getInstance().destroySyncAfterMarkRead(ConversationFileAndImageActivity.this, message, fileId, conversation.isMultiUser(),
                        message.isSecretChat(), conversation.isOCUConversation());
            } else {
                MessageReadMarker.getInstance().markRead(ConversationFileAndImageActivity.this, message, conversation.isMultiUser(),
                        message.isSecretChat(), conversation.isOCUConversation());
            }
        }
    }

    /**
     * Without openType, the visible content follows currentType and both headers stay. With
     * openType set, currentType is ignored and only that tab's header and content show. The search
     * button appears only with the file content, matching the search screen's file-only query. An
     * openType that matches neither key leaves visibility as it was.
     */
    private void updateTabVisibility() {
        if (TextUtils.isEmpty(openType)) {
            if (TextUtils.equals(currentType, FILE_TYPE)) {
                fileContentLayout.setVisibility(View.VISIBLE);
                imageContentLayout.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);

            } else if (TextUtils.equals(currentType, IMAGE_TYPE)) {
                fileContentLayout.setVisibility(View.GONE);
                imageContentLayout.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.GONE);

            }
        } else {
            if (TextUtils.equals(openType, FILE_TYPE)) {
                fileContentLayout.setVisibility(View.VISIBLE);
                imageContentLayout.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
                fileTabLayout.setVisibility(View.VISIBLE);
                imageTabLayout.setVisibility(View.GONE);
            } else if (TextUtils.equals(openType, IMAGE_TYPE)) {
                fileContentLayout.setVisibility(View.GONE);
                imageContentLayout.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.GONE);
                fileTabLayout.setVisibility(View.GONE);
                imageTabLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds fresh adapters over the current lists on every call rather than updating the old
     * ones. An empty list swaps its view for the matching placeholder layout, so a conversation
     * with no such messages shows both placeholders.
     */
    private void refreshAdapters() {

        if (fileMessages.size() == 0) {
            noFileLayout.setVisibility(View.VISIBLE);
            fileListView.setVisibility(View.GONE);
        } else {
            noFileLayout.setVisibility(View.GONE);
            fileListView.setVisibility(View.VISIBLE);
            fileAdapter = new FileMessageAdapter(this, fileMessages);
            if (supportForward) {
                fileAdapter.setConversation(conversation);
            }
            fileListView.setAdapter(fileAdapter);

        }

        if (imageMessages.size() == 0) {
            noImageLayout.setVisibility(View.VISIBLE);
            imageGridView.setVisibility(View.GONE);
        } else {
            noImageLayout.setVisibility(View.GONE);
            imageGridView.setVisibility(View.VISIBLE);
            imageAdapter = new ImageMessageAdapter(this, imageMessages);
            imageGridView.setAdapter(imageAdapter);
        }
    }

    /**
     * Runs on the background thread. The database returns file, image and video messages together,
     * and this splits them: image and video go into imageMessages, everything else into
     * fileMessages. Both lists are cleared before the size check, so an empty result also wipes
     * earlier entries. With no conversation the lists are left as they were.
     */
    private void loadMessages() {
        if (conversation == null) {
            return;
        }

        List<ConversationMessage> fileAndImageMessages = ChatDatabase.getInstance(this).listFileMessages(currentUserId, conversation.getConversation_id());
        imageMessages.clear();
        fileMessages.clear();
        if (fileAndImageMessages.size() == 0) {
            return;
        }
        for (ConversationMessage message : fileAndImageMessages) {
            if ("image".equals(message.getMessage_type()) || "video".equals(message.getMessage_type())) {
                // only messages that were sent successfully appear in the image grid
                if(0 == message.getMessageSendState()){
                    imageMessages.add(message);
                }
            } else {
                fileMessages.add(message);
            }
        }
        // Only the grid order is reversed; the file list keeps the database order. Example:
        // database order [image A, file B, sent video C] gives imageMessages [C, A] and
        // fileMessages [B].
        Collections.reverse(imageMessages);

    }

    /**
     * The grid and the list share one onItemClick, which tells them apart by the adapter view's
     * id.
     */
    private void bindListeners() {
        leftButton.setOnClickListener(this);
        fileTabLayout.setOnClickListener(this);
        imageTabLayout.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        imageGridView.setOnItemClickListener(this);
        fileListView.setOnItemClickListener(this);

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.title_left_button) {
            finish();
        } else if (view.getId() == R.id.conversation_file_btn_layout) {
            currentType = FILE_TYPE;
            updateTabColors();
            updateTabVisibility();
        } else if (view.getId() == R.id.conversation_image_btn_layout) {
            currentType = IMAGE_TYPE;
            updateTabColors();
            updateTabVisibility();
        } else if (view.getId() == R.id.search_btn) {
            // Passes the same Conversation_id extra key that ConversationFileSearchActivity reads;
            // the id is the one from this screen's intent, which is null when the screen was
            // opened by target user id.
            Intent intent = new Intent(this, ConversationFileSearchActivity.class);
            intent.putExtra("Conversation_id", conversationId);
            startActivity(intent);
        }
    }

    /**
     * The selected tab's text and underline get the theme colour of group-1, and the other tab
     * gets the same colour at 0.3 alpha. The alpha variant is built as a colour string and parsed
     * once per call.
     */
    private void updateTabColors() {
        String themeGroupColorString = ThemeUtils.getThemeGroupColorString(this, "group-1");
        int alphaThemeGroupColor = Color.parseColor(ThemeUtils.changeColorAlpha(themeGroupColorString, 0.3f));
        if (TextUtils.equals(currentType, FILE_TYPE)) {
            fileTabText.setTextColor(Color.parseColor(themeGroupColorString));
            imageTabText.setTextColor(alphaThemeGroupColor);
            fileTabBg.setBackgroundColor(Color.parseColor(themeGroupColorString));
            imageTabBg.setBackgroundColor(alphaThemeGroupColor);
        } else if (TextUtils.equals(currentType, IMAGE_TYPE)) {
            fileTabText.setTextColor(alphaThemeGroupColor);
            imageTabText.setTextColor(Color.parseColor(themeGroupColorString));
            fileTabBg.setBackgroundColor(alphaThemeGroupColor);
            imageTabBg.setBackgroundColor(Color.parseColor(themeGroupColorString));
        }
    }

    /**
     * Created once and reused; not cancelable, so the user can't close it before the load
     * finishes.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("努力加载中...");
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    /**
     * Conversation_id wins over target_user_id. An id is looked up in the database for the current
     * user. Otherwise a new one-to-one draft Conversation is built in memory for the target user,
     * with its id taken from the session's request code. With neither extra, conversation stays
     * null, and loading and read marking return early.
     */
    private void handleIntentData() {
        supportForward = getIntent().getBooleanExtra("support_forward", false);
        openType = getIntent().getStringExtra("open_type");
        conversationId = getIntent().getStringExtra("Conversation_id");
        targetUserId = getIntent().getStringExtra("target_user_id");
        if (!TextUtils.isEmpty(conversationId)) {
            conversation = ChatDatabase.getInstance(this).findConversation(conversationId, String.valueOf(currentUserId));
        } else if (!TextUtils.isEmpty(targetUserId)) {
            int currentConversationId = AppSessionState.getInstance().getRequestCode();
            conversation = new Conversation();
            conversation.setMulti_user("false");
            conversation.setInterlocutor_user_ids(targetUserId);
            conversation.setCreator_id(currentUserId);
            conversation.setTop_at("");
            conversation.setUpdate_at(String.valueOf(System.currentTimeMillis()));
            conversation.setDraft("true");
            conversation.setCurrent_user_id(currentUserId);
            conversation.setConversation_id(currentConversationId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_conversation_file_imgae);

        currentUserId = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        handleIntentData();
        initViews();
        // Secrecy conversations get a watermark drawn over the content, scaled by the screen
        // density.
        if (ChatMessageHelper.isSecrecyConversation(conversation)) {
            waterMark.setVisibility(View.VISIBLE);
            KitCommonUtils.drawWatermark(waterMark, WindowUtils.getDisplayMetrics(this).density);
        }else{
            waterMark.setVisibility(View.GONE);
        }
        bindListeners();
        updateTabColors();
        updateTabVisibility();
        new LoadMessagesTask().execute();
    }

    /**
     * Clicks within 500 ms of the last accepted click are dropped, and dropped clicks don't move
     * lastClickTime. Example: with clicks at 1000, 1400 and 1600 ms, the click at 1400 is dropped
     * (gap 400) and the click at 1600 is accepted (gap 600).
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        long currentTimeMillis = System.currentTimeMillis();
        if (Math.abs(currentTimeMillis - lastClickTime) <= 500) {
            return;
        }
        lastClickTime = currentTimeMillis;
        // Grid items: images open the detail viewer with the message and the conversation, and
        // videos are streamed or previewed.
        if (adapterView.getId() == R.id.conversation_imgae_gridview) {
            if (TextUtils.equals(imageMessages.get(i).getMessage_type(), "image")) {
                Intent imageDetailIntent = new Intent(this, ConversationImageDetailActivity.class);
                imageDetailIntent.putExtra(ConversationImageDetailActivity.TARGET_CONVERSATION_MESSAGE, imageMessages.get(i));
                imageDetailIntent.putExtra(ConversationImageDetailActivity.TARGET_CONVERSATION, conversation);
                imageDetailIntent.putExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_ALPHA);
                imageDetailIntent.putExtra("intent_key_to_image_details", true);
                startActivity(imageDetailIntent);
            } else if (TextUtils.equals(imageMessages.get(i).getMessage_type(), "video")) {
                ConversationMessage recordMessage = imageMessages.get(i);
                if (recordMessage.getDownload_url() != null && !"".equals(recordMessage.getDownload_url())) {
                    String localthumbpath = PathUtils.resolvePath(recordMessage.getLocalThumbnail());
                    if (localthumbpath == null) {
                        localthumbpath = PathUtils.resolvePath(recordMessage.getThumbnail_url());
                    }
                    if (localthumbpath == null || (localthumbpath.startsWith("file://") && !(new File(localthumbpath.replace("file://", ""))).exists())) {
                        localthumbpath = PathUtils.resolvePath(recordMessage.getAdaptUrl());
                    }
                    String thumbnailUrl = localthumbpath;
                    if (thumbnailUrl != null && thumbnailUrl.startsWith("/")) {
                        thumbnailUrl = "file://" + thumbnailUrl;
                    }
                    StreamingMediaActivity.startWithFileId(this, MXKit.getInstance().getKitConfiguration().getServerHost() + recordMessage.getDownload_url(), thumbnailUrl,
                            recordMessage.getFile_id());
                    return;
                }
                // Without a download URL, the video goes to the record preview activity with its
                // file id and a thumbnail, local if usable, else the resolved remote one.
                Intent intent;
                intent = new Intent(this, ConversationMessageRecordPreviewActivity.class);
                intent.putExtra("fileId", recordMessage.getFile_id());
                String thumbnailUrl = recordMessage.getLocalThumbnail();
                if (FileUtil.isUsablePath(thumbnailUrl)) {
                    intent.putExtra("thumbnail_url", thumbnailUrl);
                } else {
                    intent.putExtra("thumbnail_url", PathUtils.resolvePath(recordMessage.getThumbnail_url()));
                }
                // The source is picked in this order: the local original if it exists on disk,
                // then preview_url if it names an existing file. If nothing qualifies, the method
                // returns without opening anything.
                String previewFilePath = recordMessage.getLocalOriginal();
                if (FileUtil.isUsablePath(previewFilePath) && new File(previewFilePath.replace("file://", "")).exists()) {
                    intent.putExtra("previewFilePath", previewFilePath);
                    intent.putExtra("is_preview", false);
                } else if ((recordMessage.getPreview_url() != null && !"".equals(recordMessage.getPreview_url())) && new File(recordMessage.getPreview_url()).exists()) {
                    intent.putExtra("previewFilePath", recordMessage.getPreview_url());
                    intent.putExtra("is_preview", false);
                } else if ((recordMessage.getDownload_url() != null && !"".equals(recordMessage.getDownload_url()))) {
                    String name = recordMessage.getName();
                    // The suffix keeps the dot, e.g. name clip.mp4 with file id 42 gives the file
                    // name 42.mp4.
                    String fileSuffix = name.substring(name.lastIndexOf("."), name.length());
                    intent.putExtra("fileName", recordMessage.getFile_id() + fileSuffix);
                    intent.putExtra("is_preview", false);
                    intent.putExtra("message_id", recordMessage.getMessage_id());
                    intent.putExtra("conversation_id", conversationId);
                    intent.putExtra("video_donwload_url", recordMessage.getDownload_url());
                    intent.putExtra("video_length", (double) recordMessage.getSize());
                } else {
                    return;
                }
                startActivity(intent);
            }
        } else if (adapterView.getId() == R.id.conversation_file_listview) {
            // File list items take one of four cases, by whether downloads are enabled and whether
            // the message has an online preview URL. Read marks are sent only when the file is
            // opened here (web preview or local file), not for the dialog or a download.
            ConversationMessage message = fileMessages.get(i);
            boolean isDownloadable = MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();
            if (isDownloadable && !TextUtils.isEmpty(message.getOwa_url())) {
                // 可预览可下载
                int userId = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
                Dialog dialog = new FileConversationClickDialog(this, message, userId, 6, 1);
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            } else if (!TextUtils.isEmpty(message.getOwa_url())) {// 可预览不可下载
                MXWebActivity.loadUrl(this, MXKit.getInstance().getKitConfiguration().getServerHost() + message.getOwa_url());
                markMessageRead(message);
            } else if (isDownloadable) {// 可下载不可预览
                FileOpener fileOpener = new FileOpener(this);
                if (message.getDownload_url().startsWith("file://")) {
                    fileOpener.openFileByType(message.getDownload_url().replaceFirst("file://", ""), message.getContent_type(), this);
                    markMessageRead(message);
                } else {
                    KitCommonUtils.downloadFile(this,message,true);
                }
            } else {// 不可下载不可预览
                KitCommonUtils.showToast(this, R.string.mx_error_file_download_forbidden, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The storage write permission is requested on every start. Denial and the rationale case both
     * show the same explanation dialog, and a grant needs no action.
     */
    @Override
    protected void onStart() {
        super.onStart();
        permissionRequest.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionListener() {
            @Override
            public void onGranted() {

            }

            @Override
            public void onDenied(List<String> deniedPermission) {
                PermissionRequest.showDialog(ConversationFileAndImageActivity.this, PermissionRequest.deniedPermissionToMsg(deniedPermission));
            }

            @Override
            public void onShouldShowRationale(List<String> deniedPermission) {
                PermissionRequest.showDialog(ConversationFileAndImageActivity.this, PermissionRequest.deniedPermissionToMsg(deniedPermission));
            }
        });
    }
}
