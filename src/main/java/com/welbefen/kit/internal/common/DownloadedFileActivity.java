/*
 * Lists either the files stored on the device (request type 0) or the files the current identity
 * has uploaded (TYPE_UPLOADED), chosen once in onCreate from an intent extra. Both modes share one
 * fileList that backs whichever adapter is installed. Local listings and searches run on a worker
 * thread, store into searchResults and post MSG_LOAD_FILES to the main-thread handler; uploaded
 * listings arrive in pages through FileService callbacks. Search, pull-to-refresh and load-more
 * all end in onLoad, which sets the empty view, search bar and toolbar buttons. Batch mode turns
 * row taps into selection tracked by file id, and single files can be opened, downloaded first
 * when needed, or forwarded to a conversation.
 */
package com.welbefen.kit.internal.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.ErrorHandler;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.assist.FileOpener;
import com.welbefen.kit.internal.common.bean.DecorateFilePO;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.FileQueryType;
import com.welbefen.kit.internal.common.util.FileStatus;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.internal.common.view.cal.IXListViewListener;
import com.welbefen.kit.internal.common.view.dialog.FileUploadBottomDialog;
import com.welbefen.kit.internal.common.view.dialog.FileUploadLongClickBottomDialog;
import com.welbefen.kit.internal.core.downloader.DownloadObserver;
import com.welbefen.kit.internal.core.downloader.DownloaderManager;
import com.welbefen.kit.internal.core.service.FileDbService;
import com.welbefen.kit.internal.core.service.FileService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.mail.k9.mail.internet.MimeTypeUtil;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import unnamed.CacheManager;
import unnamed.DownloadedFileAdapter;
import unnamed.FileListAdapter.FileClickListener;
import unnamed.FileListAdapter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import unnamed.TextChangeObservable;

public class DownloadedFileActivity extends BaseActivity implements IXListViewListener {

    private static final int defaultCode = 0;
    /**
     * Handler message asking showItemMenu to open the long-click menu; msg.obj must be a String
     * holding the row position, which SoftActivityHandler parses.
     */
    public static final int MSG_SHOW_MENU = 1024;
    /**
     * Handler message asking toggleItemChecked to flip a row's selection; msg.obj must be an
     * Integer position.
     */
    public static final int MSG_TOGGLE_ITEM = 2048;
    /**
     * Selection states written to both adapters by updateSelectionState and read back by
     * toggleSelectAll to decide between selecting and clearing everything.
     */
    public static final int STATE_ALL_SELECTED = -3;
    public static final int STATE_PARTIAL_SELECTED = -4;
    /**
     * Posted after a worker thread has filled searchResults; the handler then copies those results
     * into fileList on the main thread.
     */
    public static final int MSG_LOAD_FILES = 0;

    /**
     * Value of EXTRA_REQUEST_TYPE that selects the server-side uploaded files; 0 selects the files
     * stored on the device.
     */
    public static final int TYPE_UPLOADED = 1;

    /**
     * Read once in onCreate; a missing extra falls back to 0, the local mode.
     */
    public static final String EXTRA_REQUEST_TYPE = "request_type";

    private TextView titleView;
    private ImageButton backButton;
    private Button rightButton, cancelButton;
    private LinearLayout selectAllLayout, searchLayout;
    private EditText searchEdit;
    private ImageView clearIcon;
    private LinearLayout emptyView;
    private ProgressBar loadingView;
    private ImageView selectAllIcon;
    XListView listView;
    /**
     * Shared by reference with whichever adapter onCreate installs, so every change here has to be
     * followed by notifyDataSetChanged on that adapter. Only the main thread changes it; worker
     * results pass through searchResults and the handler.
     */
    ArrayList<DecorateFilePO> fileList = new ArrayList<DecorateFilePO>();
    /**
     * Current batch selection keyed by file id, so picking the same file twice keeps one entry;
     * exitBatchMode always clears it.
     */
    private final Map<Integer, DecorateFilePO> selectedFiles = new ArrayMap<Integer, DecorateFilePO>();

    /**
     * Local file store, assigned only in the request type 0 branch of onCreate and stays null in
     * uploaded mode.
     */
    FileDbService fileCache;

    DownloadedFileAdapter downloadedAdapter;
    private FileListAdapter uploadedAdapter;
    /**
     * Holds the most recent long-click menu; each long press replaces it with a new dialog.
     */
    FileUploadLongClickBottomDialog longClickDialog;
    private FileService fileApi;
    /**
     * Last page fetched for uploaded files. onRefresh resets it to 1, so the first load-more asks
     * for page 2, and a failed load-more steps it back.
     */
    private int pageIndex = -1;
    private int requestType = 0; //0:查询设备本地文件，1:获取已上传的文件
    /**
     * Handoff slot written by worker threads and read by the handler on the main thread; a null or
     * empty value yields an empty list.
     */
    private List<DecorateFilePO> searchResults;
    /**
     * Built while the activity is constructed on the main thread, so messages are handled on the
     * main looper; workers post here instead of touching views or fileList themselves.
     */
    private final Handler handler = new SoftActivityHandler(DownloadedFileActivity.this);
    /**
     * True while rows are being selected for deletion: taps toggle selection instead of opening
     * files, long presses are ignored and pull-to-refresh is off.
     */
    boolean batchMode = false;
    /**
     * Set when a search keyword is applied and cleared after deletes and on leaving batch mode.
     * onLoad reads it to keep the search bar visible on an empty result and to hide the delete
     * button while a search has results.
     */
    boolean reloadPending;
    private String searchKeyword;
    /**
     * Drops the first value delivered by the text-change stream, so subscribing does not start a
     * search on top of the initial onRefresh.
     */
    private boolean skipFirstSearch = true;


    /**
     * Asks before deleting the selection. With nothing selected the dialog instead asks the user
     * to pick files, offers only OK, and OK just closes it. With a selection, OK runs
     * deleteSelectedFiles in the given mode and a cancel button is added.
     */
    private void showDeleteConfirm(final boolean local) {
        boolean countSelect = selectedFiles.size() != 0 ? true : false;
        MXDialog.Builder builder = new MXDialog.Builder(DownloadedFileActivity.this);
        builder.setMessage(getString(countSelect ? R.string.mx_my_files_ask_for_confirm : R.string.mx_my_files_ask_to_select_files));
        final boolean confirm = countSelect;
        builder.setPositiveButton(R.string.mx_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (confirm) {
                            deleteSelectedFiles(local);
                        }
                        dialog.dismiss();
                    }
                });
        if (countSelect) {
            builder.setNegativeButton(R.string.mx_dialog_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        builder.create().show();
    }

    /**
     * Builds an outgoing message from a file for the conversation picker. With id <= 0 the file at
     * getLocal_file_path is attached as an UploadFile, renamed to the display name when one is
     * set, and its byte length is stored. With a positive id only the server file id is set and
     * nothing is attached. Timestamp, send state, unread flags and ids are filled so the message
     * reads as newly created.
     */
    final ConversationMessage buildConversationMessage(FilePO selectedFile, int id) {
        ConversationMessage conversationMessage = new ConversationMessage();
        // Catalog "image" in any letter case gives an image message; every other catalog,
        // including null, gives a file message.
        conversationMessage.setMessage_type("image".equalsIgnoreCase(selectedFile.getCatalog()) ? "image" : "file");
        List<UploadFile> uploadFiles = new ArrayList<UploadFile>();
        if (id <= 0) {
            if (!TextUtils.isEmpty(selectedFile.getLocal_file_path())) {
                File file = new File(selectedFile.getLocal_file_path());
                UploadFile uploadedFile = new UploadFile(file.getName(), file);
                if (uploadedFile.getFileName() != null && !"".equals(selectedFile.getName())) {
                    uploadedFile.setFileName(selectedFile.getName());
                }
                uploadFiles.add(uploadedFile);
                conversationMessage.setSize((int) file.length());
                conversationMessage.setUploadFiles(uploadFiles);
                conversationMessage.setDownload_url("file://" + selectedFile.getLocal_file_path());
            }
        } else {
            conversationMessage.setFile_id(id);
        }
        conversationMessage.setContent_type(FileUtil.getMimeType(selectedFile.getName()));
        conversationMessage.setName(selectedFile.getName());
        conversationMessage.convertUploadFilesJson();
        conversationMessage.setCreated_at(String.valueOf(System.currentTimeMillis()));
        conversationMessage.setMessageSendState(1);
        // The message id comes from this object's hash code, and the local id is "a_" followed by
        // generateRandomKey(15).
        conversationMessage.setMessage_id(conversationMessage.hashCode());
        conversationMessage.setLocal_id("a_" + KitCommonUtils.generateRandomKey(15));
        conversationMessage.setUnread(true);
        conversationMessage.setGroupMessageAllRead(false);
        conversationMessage.setIs_secret_chat("false");
        conversationMessage.setThumbnail_url(selectedFile.getThumbnail_url());
        conversationMessage.setDownload_url(selectedFile.getDownload_url());
        return conversationMessage;
    }

    /**
     * Removes the selected files. Local mode deletes them from fileCache and fileList at once and
     * then leaves batch mode. Uploaded mode sends one request with every id joined by commas, for
     * example ids 12 and 40 become "12,40", and removes from fileList only the ids the server
     * returns in succeed_ids.
     */
    private void deleteSelectedFiles(boolean local) {
        // Cleared so onLoad treats the shortened list as a normal listing rather than a search
        // result.
        reloadPending = false;
        if (local) {
            fileCache.deleteFiles(selectedFiles.values());
            // The selection holds the same objects that fileList holds, so removeAll finds exactly
            // the selected rows.
            fileList.removeAll(selectedFiles.values());
            downloadedAdapter.notifyDataSetChanged();
            selectedFiles.clear();
            // Refreshes the empty view and toolbar for the shortened list before batch mode is
            // left.
            onLoad();
            exitBatchMode();
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            Iterator<DecorateFilePO> iterator = selectedFiles.values().iterator();
            while (iterator.hasNext()) {
                DecorateFilePO next = iterator.next();
                stringBuilder.append(next.getId());
                if (iterator.hasNext()) {
                    stringBuilder.append(",");
                }
            }
            // The callback is built on the application context, not on the activity.
            fileApi.deleteUploadFiles(stringBuilder.toString(), new ServiceCallback(getApplication()) {
                @Override
                public void failure(MXError error) {
                    super.failure(error);
                    exitBatchMode();
                }

                // Ids absent from succeed_ids stay in fileList, and exitBatchMode then clears the
                // rest of the selection. A result that is not a JSONObject changes nothing and
                // leaves batch mode on.
                @Override
                public void success(Object result) {
                    reloadPending = false;
                    if (result instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) result;
                        try {
                            JSONArray succeed_ids = jsonObject.getJSONArray("succeed_ids");
                            if (succeed_ids != null && succeed_ids.size() != 0) {
                                int size = succeed_ids.size();
                                for (int i = 0; i < size; i++) {
                                    int fileId = succeed_ids.getIntValue(i);
                                    // Ids the server returns that were not selected here are
                                    // skipped.
                                    if (selectedFiles.containsKey(fileId)) {
                                        FilePO filePO = selectedFiles.remove(fileId);
                                        fileList.remove(filePO);
                                    }
                                }
                            }
                            uploadedAdapter.notifyDataSetChanged();
                            exitBatchMode();
                        } catch (JSONException e) {
                            // A malformed response goes through the same failure path, which also
                            // leaves batch mode.
                            failure(ErrorHandler.handleException(context, null, e));
                        }
                    }

                }
            });
        }
    }

    /**
     * Forwards a message, but first asks for confirmation when Wi-Fi is not connected and the
     * attached files together exceed the byte limit from the string resource
     * mx_down_file_size_limit. An empty resource gives a limit of 0, so any non-empty attachment
     * off Wi-Fi asks. Example: limit "500" with files of 300 and 400 bytes gives 700 > 500, so the
     * dialog appears on mobile data; on a connected Wi-Fi network it never appears.
     */
    final void forwardWithNetworkCheck(final ConversationMessage conversationMessage) {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Only a connected Wi-Fi network skips the size check; every other connection goes through
        // it.
        boolean isWifi = networkInfo.isAvailable() && networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED;
        String fileThresholdSize = ResourceUtils.getStringByName(DownloadedFileActivity.this, "mx_down_file_size_limit");
        int systemConfigFileSizeLimit = TextUtils.isEmpty(fileThresholdSize) ? 0 : Integer.parseInt(fileThresholdSize);
        long totalFileSize = 0;
        // Files that no longer exist on disk add nothing to the total.
        for (UploadFile uploadFile : conversationMessage.getUploadFiles()
                ) {
            if (uploadFile.getFile().exists()) {
                totalFileSize += uploadFile.getFile().length();
            }

        }
        if ((!isWifi) && totalFileSize > systemConfigFileSizeLimit) {
            // The selector opens only from the confirm button; dismissing the dialog forwards
            // nothing.
            KitCommonUtils.showConfirmDialog(DownloadedFileActivity.this, getString(R.string.mx_system_tip), getString(R.string.mx_file_to_server_no_wifi_confirm), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    startForwardSelector(conversationMessage);
                }

            }, null, true);
        } else {
            startForwardSelector(conversationMessage);
        }
    }

    /**
     * Opens the conversation picker with a one-element list under "forward_messages" and
     * app2app_data_type set to 5.
     */
    private void startForwardSelector(ConversationMessage conversationMessage) {
        ArrayList<ConversationMessage> messageList = new ArrayList<ConversationMessage>();
        messageList.add(conversationMessage);
        Intent intent = new Intent(DownloadedFileActivity.this, ConversationSelecterActivity.class);
        intent.putExtra("app2app_data_type", 5);
        Bundle extras = new Bundle();
        extras.putSerializable("forward_messages", messageList);
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * Runs the keyword search over local files on the shared thread pool. Without a signed-in user
     * or current identity it returns without posting anything, so the list and loading state stay
     * as they were. Results reach the UI only through searchResults and MSG_LOAD_FILES.
     */
    private void searchLocalFiles(final String searchKeyword) {
        if (CacheManager.getInstance().getCurrentUser() == null || CacheManager.getInstance().getCurrentUser().getCurrentIdentity() == null) {
            return;
        }
        // Captured before the task starts, so the worker searches for the identity current at the
        // time of the call.
        final int identityId = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        ThreadPoolManager.getGlobalThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                searchResults = fileApi.searchFiles(DownloadedFileActivity.this, identityId, searchKeyword);
                Message message = new Message();
                message.what = MSG_LOAD_FILES;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Returns the checked icon, tinted with the theme color when the title bar style is not 0.
     * mutate() gives this drawable its own state, so the color filter does not spread to other
     * drawables loaded from the same resource.
     */
    private Drawable getSelectAllIcon() {
        Drawable drawable = ContextCompat.getDrawable(DownloadedFileActivity.this, R.drawable.mx_icon_forwardmsg_checked);
        if (MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(DownloadedFileActivity.this) != 0) {
            drawable.mutate().setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(DownloadedFileActivity.this), PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }

    /**
     * Restores the normal toolbar and list for the current mode: title, back button, search field,
     * pull-to-refresh, and cleared adapter and activity selection. It always ends with onRefresh,
     * and when called outside batch mode on an empty list it refreshes twice.
     */
    private void exitBatchMode() {
        reloadPending = false;
        boolean isDownloadedTab = (requestType == 0) ? true : false;
        rightButton.setText(R.string.mx_batching_delete);
        titleView.setText(isDownloadedTab ? R.string.mx_downloaded_file : R.string.mx_work_circle_my_file);
        cancelButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        searchLayout.getChildAt(0).setVisibility(View.VISIBLE);
        selectAllLayout.setVisibility(View.GONE);
        // Checked before batchMode is reset, so this extra refresh happens only when batch mode
        // was already off.
        if (!batchMode && fileList.size() == 0) {
            onRefresh();
        }
        batchMode = false;
        listView.setPullRefreshEnable(true);
        if (isDownloadedTab) {
            downloadedAdapter.selectAll(false);
            downloadedAdapter.setSelectionMode(false);
        } else {
            uploadedAdapter.selectAll(false);
            uploadedAdapter.setSelectionMode(false);
        }
        selectAllIcon.setImageResource(R.drawable.mx_icon_forwardmsg_normal);
        // The activity-side selection is cleared together with the adapters so the two agree.
        selectedFiles.clear();
        onRefresh();

    }

    /**
     * Flips the checked state of the row at position, as requested through MSG_TOGGLE_ITEM, and
     * keeps selectedFiles in step; outside batch mode it does nothing. The position indexes
     * fileList directly with no header offset, and only the uploaded adapter is redrawn.
     */
    private void toggleItemChecked(int position) {

        DecorateFilePO action = fileList.get(position);
        if (batchMode) {
            if (action.isChecked()) {
                action.setChecked(false);
                selectedFiles.remove(action.getId());
            } else {
                action.setChecked(true);
                selectedFiles.put(action.getId(), action);
            }
            uploadedAdapter.notifyDataSetChanged();
            updateSelectionState();
        }
    }

    /**
     * Opens the long-click menu for an uploaded file, reached through MSG_SHOW_MENU. Forwarding
     * builds the message from the server file id, so nothing is attached locally; deleting removes
     * the file on the server and, on success, from fileList.
     */
    private void showItemMenu(int position) {
        final FilePO file = fileList.get(position);
        longClickDialog = new FileUploadLongClickBottomDialog(DownloadedFileActivity.this);
        longClickDialog.setFirstItemText(R.string.mx_tab_more_delete_file);
        longClickDialog.setDataChangedListener(new FileUploadLongClickBottomDialog.DataChangedListener() {
            @Override
            public void forwardToConversation() {
                boolean isImage = "image".equalsIgnoreCase(file.getCatalog());
                // A server id above 0 takes the branch of buildConversationMessage that sets only
                // the file id.
                ConversationMessage conversationMessage = buildConversationMessage(file, file.getId());
                startForwardSelector(conversationMessage);
            }

            @Override
            public void updateDataAfterChange() {
                fileApi.deleteUploadFile(file.getId(), new ServiceCallback(DownloadedFileActivity.this) {
                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                    }

                    @Override
                    public void success(Object result) {
                        reloadPending = false;
                        fileList.remove(file);
                        // An emptied list triggers a fresh first-page query.
                        if (fileList.size() == 0) {
                            onRefresh();
                        }
                        uploadedAdapter.notifyDataSetChanged();
                        onLoad();
                    }
                });
            }
        });
        if (!longClickDialog.isShowing()) {
            longClickDialog.show();
        }

    }

    /**
     * Handles the select-all control by reading the adapter's selection state. From the partial
     * state it selects every row and adds the missing entries to selectedFiles; from the
     * all-selected state it clears both. Example: 5 files with 2 selected is partial, so the other
     * 3 are added; a second click clears all 5.
     */
    private void toggleSelectAll(boolean isLocalFile) {
        int selectState = isLocalFile ? downloadedAdapter.getSelectionState() : uploadedAdapter.getSelectState();
        if (selectState == STATE_PARTIAL_SELECTED) {
            selectAllIcon.setImageDrawable(getSelectAllIcon());
            // When the counts already match, only the icon changes and the adapters are left
            // alone.
            if (selectedFiles.size() != fileList.size()) {
                if (isLocalFile) {
                    downloadedAdapter.selectAll(true);
                } else {
                    uploadedAdapter.selectAll(true);
                }
                for (DecorateFilePO action : fileList) {
                    if (!selectedFiles.containsKey(action.getId())) {
                        selectedFiles.put(action.getId(), action);
                    }
                }
            }

        } else if (selectState == STATE_ALL_SELECTED) {
            selectAllIcon.setImageResource(R.drawable.mx_icon_forwardmsg_normal);
            if (isLocalFile) {
                downloadedAdapter.selectAll(false);
            } else {
                uploadedAdapter.selectAll(false);
            }
            selectedFiles.clear();
        }
        updateSelectionState();

    }

    /**
     * Downloads a file and then forwards it when share is true or opens it otherwise. Any earlier
     * downloaded record is removed first so the file is fetched again. The observer keeps the
     * file's status current and shows a cancellable progress dialog from start until completion or
     * error.
     */
    final void downloadFile(final FilePO file, final boolean share) {
        fileCache.deleteDownloadedFile(file);
        file.setListener(new DownloadObserver() {
            // Created in start(); completed and error both dismiss it, so they rely on start
            // having run first.
            ProgressDialog progressDialog = null;

            @Override
            public void completed() {
                file.setStatus(FileStatus.DOWNLOADED);
                progressDialog.dismiss();
                if (share) {
                    ConversationMessage conversationMessage = buildConversationMessage(file, 0);
                    forwardWithNetworkCheck(conversationMessage);
                } else {
                    FileOpener openFile = new FileOpener(DownloadedFileActivity.this);
                    // The path opened is the configured download root followed by the file name.
                    openFile.open(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + file.getName(),
                            file.getCatalog(), file.getContent_type(), file.getId(), file.getDownload_url(),
                            DownloadedFileActivity.this);
                }
            }

            @Override
            public void error(String message) {
                file.setStatus(FileStatus.UNDOWNLOAD);
                progressDialog.dismiss();
            }

            @Override
            public void progress(long progress, long total) {
                file.setStatus(FileStatus.DOWNLOADING);
            }

            @Override
            public void start() {
                file.setStatus(FileStatus.DOWNLOADING);
                progressDialog = ProgressDialog.show(DownloadedFileActivity.this,
                        getString(R.string.mx_dialog_please_wait), getString(R.string.mx_dialog_attachment_loading),
                        true, true);
            }
        });
        DownloaderManager.getInstance(DownloadedFileActivity.this).download(file,
                MXKit.getInstance().getKitConfiguration().getDownloadFileRoot());
        // Redraws the rows right after the download is queued.
        downloadedAdapter.notifyDataSetChanged();
    }

    /**
     * Searches the uploaded files on the server and replaces fileList with the result; a failure
     * only stops the refresh indicator and keeps the current rows.
     */
    private void searchRemoteFiles(String searchKeyword) {
        fileApi.searchUploadedFiles(searchKeyword, new ServiceCallback(this) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
                listView.stopRefresh();
            }

            @Override
            public void success(Object result) {
                super.success(result);
                // This local fileList shadows the field, which is reached through
                // DownloadedFileActivity.this.
                ArrayList<DecorateFilePO> fileList = (ArrayList<DecorateFilePO>) result;
                DownloadedFileActivity.this.fileList.clear();
                DownloadedFileActivity.this.fileList.addAll(fileList);
                uploadedAdapter.notifyDataSetChanged();
                onLoad();
            }
        });
    }

    /**
     * Dispatches the select-all, right and cancel controls. The right button's current text
     * decides its role: while it shows the batch-delete label it enters batch mode, otherwise it
     * asks to confirm deleting the selection.
     */
    private final View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            boolean isDownloadedTab = (requestType == 0) ? true : false;
            int id = v.getId();
            if (id == R.id.btn_select_all) {
                toggleSelectAll(isDownloadedTab);
            } else if (id == R.id.title_right_save_button) {
                if (Objects.equals(rightButton.getText().toString(), getString(R.string.mx_batching_delete))) {
                    titleView.setText(R.string.mx_title_batching_delete_file);
                    rightButton.setText(R.string.mx_delete);
                    cancelButton.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.GONE);
                    // Hides only the search layout's first child, which exitBatchMode shows again;
                    // the layout itself stays visible.
                    searchLayout.getChildAt(0).setVisibility(View.GONE);
                    searchLayout.setVisibility(View.VISIBLE);
                    selectAllLayout.setVisibility(View.VISIBLE);
                    batchMode = true;
                    // Pull-to-refresh is off during selection because a reload clears and refills
                    // fileList under the rows being selected.
                    listView.setPullRefreshEnable(false);
                    if (isDownloadedTab) {
                        downloadedAdapter.setSelectionMode(true);
                    } else {
                        uploadedAdapter.setSelectionMode(true);
                    }

                } else {
                    showDeleteConfirm(isDownloadedTab);
                }
            } else if (id == R.id.title_left_cancel) {
                exitBatchMode();
            }

        }
    };



    /**
     * Syncs the delete button and select-all icon with the selection. It only ever enables the
     * right button and never disables it. Equal counts mean all-selected, which includes 0 of 0;
     * any difference means partial, for example 0 of 3 outside batch mode.
     */
    private void updateSelectionState() {
        if ((!batchMode) && fileList.size() != 0) {
            rightButton.setEnabled(true);
        } else if (batchMode && selectedFiles.size() != 0) {
            rightButton.setEnabled(true);
        }
        boolean isDownloadedTab = (requestType == 0) ? true : false;
        if (selectedFiles.size() != fileList.size()) {
            selectAllIcon.setImageResource(R.drawable.mx_icon_forwardmsg_normal);
            if (isDownloadedTab) {
                downloadedAdapter.setSelectionState(STATE_PARTIAL_SELECTED);
            } else {
                uploadedAdapter.setSelectState(STATE_PARTIAL_SELECTED);
            }
        } else {
            selectAllIcon.setImageDrawable(getSelectAllIcon());
            if (isDownloadedTab) {
                downloadedAdapter.setSelectionState(STATE_ALL_SELECTED);
            } else {
                uploadedAdapter.setSelectState(STATE_ALL_SELECTED);
            }
        }
    }

    /**
     * Common end point of each load: hides the first-load spinner, stops both pull indicators,
     * stamps the refresh time and chooses between the list and the empty view. With rows, the
     * delete button is hidden while a search keyword is active and load-more is enabled for
     * uploaded files. With none, the search bar stays only when a search gave the empty result, so
     * the keyword can still be edited.
     */
    final void onLoad() {
        loadingView.setVisibility(View.GONE);
        listView.stopRefresh();
        listView.stopLoadMore();
        String time = KitCommonUtils.formatCurrentTime(this.getString(R.string.mx_refresh_format_m_d));
        listView.setRefreshTime(time);
        if (fileList.size() > 0) {
            searchLayout.setVisibility(View.VISIBLE);
            if (reloadPending && !TextUtils.isEmpty(this.searchKeyword)) {
                rightButton.setVisibility(View.GONE);
            } else {
                rightButton.setVisibility(View.VISIBLE);
            }
            if (this.requestType == TYPE_UPLOADED) {
                listView.setPullLoadEnable(true);
            }
            emptyView.setVisibility(View.GONE);
        } else {
            if (reloadPending) {
                searchLayout.setVisibility(View.VISIBLE);
            } else {
                searchLayout.setVisibility(View.GONE);
            }
            rightButton.setVisibility(View.GONE);
            listView.setPullLoadEnable(false);
            emptyView.setVisibility(View.VISIBLE);

        }
        updateSelectionState();
    }

    /**
     * Reads the request type, wires the toolbar, search box and list, installs the adapter and
     * click handling for that mode, and ends with onRefresh to load the first data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_downloaded_file);
        this.requestType = getIntent().getIntExtra(EXTRA_REQUEST_TYPE, 0);
        titleView = (TextView) findViewById(R.id.title_name);
        backButton = (ImageButton) findViewById(R.id.title_left_button);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cancelButton = (Button) findViewById(R.id.title_left_cancel);
        cancelButton.setOnClickListener(toolbarClickListener);
        rightButton = (Button) findViewById(R.id.title_right_save_button);
        rightButton.setOnClickListener(toolbarClickListener);
        selectAllLayout = (LinearLayout) findViewById(R.id.btn_select_all);
        selectAllLayout.setOnClickListener(toolbarClickListener);
        selectAllIcon = (ImageView) findViewById(R.id.icon_select_all);
        loadingView = (ProgressBar) findViewById(R.id.firstloading);
        searchLayout = (LinearLayout) findViewById(R.id.file_selected_search_layout);
        searchEdit = (EditText) findViewById(R.id.searchName);
        clearIcon = (ImageView) findViewById(R.id.remove_icon);
        emptyView = (LinearLayout) findViewById(R.id.nodata);
        listView = (XListView) findViewById(R.id.xlist);
        listView.setAnaDataViewVisiable(false);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(false);
        // Created before the final onRefresh and before any listener that calls it can fire.
        fileApi = new FileService();
        searchLayout.setVisibility(View.VISIBLE);
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });
        // Keystrokes are debounced by 500 ms and handled on the main thread. An empty keyword
        // reloads the full list; otherwise local mode searches on a worker, and uploaded mode
        // searches the server with load-more and pull-to-refresh turned off, since that search
        // returns one unpaged list.
        TextChangeObservable.textChanges(searchEdit).debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(CharSequence charSequence) throws Exception {
                if (skipFirstSearch) {
                    skipFirstSearch = false;
                    return;
                }
                reloadPending = true;
                searchKeyword = charSequence.toString();
                if (TextUtils.isEmpty(searchKeyword)) {
                    clearIcon.setVisibility(View.GONE);
                    // Paging is allowed again for the full list that onRefresh brings back.
                    listView.setHasMore(true);
                    KitCommonUtils.hideKeyboard(DownloadedFileActivity.this, searchEdit);
                    onRefresh();
                } else {
                    clearIcon.setVisibility(View.VISIBLE);
                    if (requestType == 0) {
                        searchLocalFiles(searchKeyword);
                    } else {
                        listView.setHasMore(false);
                        listView.setPullRefreshEnable(false);
                        searchRemoteFiles(searchKeyword);
                    }
                }
            }
        });
        listView.setOnScrollListener(new XListView.ScrollStateListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The keyboard is hidden
                // as soon as the user scrolls.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    KitCommonUtils.hideKeyboard(view.getContext(), searchEdit);
                }
            }

        });

        switch (requestType) {
            case 0:
                fileCache = FileDbService.getInstance(this);
                titleView.setText(R.string.mx_downloaded_file);
                downloadedAdapter = new DownloadedFileAdapter(this, this.fileList);
                listView.setAdapter(downloadedAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String logMessage = "onItemClick() called with: position = [" + position + "], id = [" + id + "]";
                        // List positions count header rows, so they are shifted before indexing
                        // fileList.
                        position = position - listView.getHeaderViewsCount();
                        final DecorateFilePO file = fileList.get(position);
                        if (batchMode) {
                            if (file.isChecked()) {
                                file.setChecked(false);
                                selectedFiles.remove(file.getId());
                            } else {
                                file.setChecked(true);
                                selectedFiles.put(file.getId(), file);
                            }
                            downloadedAdapter.notifyDataSetChanged();
                            updateSelectionState();

                        } else {
                            // Opening follows three cases: entries whose original type is "6" are
                            // copied from their content URI to getLocal_file_path when missing and
                            // then opened as mail files; files the downloader reports as
                            // downloaded open from the download root; anything else is downloaded
                            // first and opened on completion.
                            String realFileName = file.getName();
                            String realContentType = file.getContent_type();
                            if (!TextUtils.isEmpty(realFileName)) {
                                String qualityQuality = file.getContent_type();
                                // A refined content type is derived when the file has a name;
                                // otherwise the stored content type is used as is.
                                realContentType = MimeTypeUtil.getQualityContentType(DownloadedFileActivity.this, null, qualityQuality, realFileName);
                                MXLog.log("mxmail", "[DownloadAttachmentAdapter][onItemClick] getQualityContentType {}", realContentType);
                            }
                            // Holds the content type handed to both openers below.
                            final String filePath = realContentType;
                            final FileOpener openFile = new FileOpener(DownloadedFileActivity.this);
                            if (TextUtils.equals(file.getOriginal_type(), String.valueOf(6))) {
                                final File zipSubFile = new File(file.getLocal_file_path());
                                if (!zipSubFile.exists()) {
                                    // Parent directories are created first so the copy has a place
                                    // to write.
                                    File parentDirFile = zipSubFile.getParentFile();
                                    if (!parentDirFile.exists()) {
                                        parentDirFile.mkdirs();
                                    }
                                    // The resource flag, true by default, decides whether the user
                                    // confirms before the copy; both branches then copy and open
                                    // the same way.
                                    if(ResourceUtils.getBooleanByNameOrDefault(DownloadedFileActivity.this,"mx_error_js_api_download_before_open_alert",true)
                                    ) {
                                        KitCommonUtils.showConfirmDialog(DownloadedFileActivity.this, getString(R.string.mx_system_tip), getString(R.string.mx_delete_systemdialog_message), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    InputStream input =
                                                            getContentResolver().openInputStream(Uri.parse(file.getDownload_url()));
                                                    FileUtil.copyStreamToFile(zipSubFile, input);
                                                    downloadedAdapter.notifyDataSetChanged();
                                                } catch (Exception e) {
                                                    MXLog.log("mxmail", "[DownloadAttachmentAdapter][onItemClick]e {}", e);
                                                    MXLog.e("mx_app_warning", e);
                                                }
                                                // Runs even when the copy failed; errors from
                                                // opening are logged, not shown.
                                                try {
                                                    openFile.openMailFile(zipSubFile, filePath, DownloadedFileActivity.this);
                                                } catch (Exception e) {
                                                    MXLog.log("mxmail", "[DownloadAttachmentAdapter][onItemClick]e {}", e);
                                                    MXLog.e("mx_app_warning", e);
                                                }

                                            }

                                        }, null, false);
                                    }else{
                                        try {
                                            InputStream input =
                                                    getContentResolver().openInputStream(Uri.parse(file.getDownload_url()));
                                            FileUtil.copyStreamToFile(zipSubFile, input);
                                            downloadedAdapter.notifyDataSetChanged();
                                        } catch (Exception e) {
                                            MXLog.log("mxmail", "[DownloadAttachmentAdapter][onItemClick]e {}", e);
                                            MXLog.e("mx_app_warning", e);
                                        }
                                        try {
                                            openFile.openMailFile(zipSubFile, filePath, DownloadedFileActivity.this);
                                        } catch (Exception e) {
                                            MXLog.log("mxmail", "[DownloadAttachmentAdapter][onItemClick]e {}", e);
                                            MXLog.e("mx_app_warning", e);
                                        }
                                    }

                                } else {
                                    openFile.openMailFile(zipSubFile, filePath, DownloadedFileActivity.this);
                                }
                            } else if (DownloaderManager.getInstance(DownloadedFileActivity.this)
                                    .getStatus(file) == FileStatus.DOWNLOADED) {
                                // The file id is parsed from the API URL when there is one,
                                // otherwise 0.
                                int file_id = !TextUtils.isEmpty(file.getApi_url()) ? Integer.parseInt(FileUtil.extractIdFromUrl(file.getApi_url())) : 0;
                                openFile.open(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + realFileName,
                                        file.getCatalog(), filePath, file_id, file.getDownload_url(), DownloadedFileActivity.this);
                            } else {
                                // Files not yet downloaded are fetched with share false, so they
                                // open when the download completes.
                                if (ResourceUtils.getBooleanByNameOrDefault(DownloadedFileActivity.this, "mx_error_js_api_download_before_open_alert", true)) {
                                    KitCommonUtils.showConfirmDialog(DownloadedFileActivity.this, getString(R.string.mx_system_tip), getString(R.string.mx_delete_systemdialog_message), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            downloadFile(file, false);
                                        }

                                    }, null, true);
                                } else {
                                    downloadFile(file, false);
                                }
                            }
                        }
                    }
                });
                // Long press offers forwarding or deletion of a local file.
                listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        String logMessage = "onItemLongClick() called with: position = [" + position + "], id = [" + id + "]";
                        // In batch mode the press is consumed without opening a menu.
                        if (batchMode) {
                            return true;
                        }
                        // Same header offset as the click handler.
                        final FilePO file = fileList.get(position - listView.getHeaderViewsCount());
                        longClickDialog = new FileUploadLongClickBottomDialog(DownloadedFileActivity.this);
                        longClickDialog.setFirstItemText(R.string.mx_tab_more_delete_file);
                        longClickDialog.setDataChangedListener(new FileUploadLongClickBottomDialog.DataChangedListener() {
                            @Override
                            public void forwardToConversation() {
                                // Forwarding follows the same three cases as opening, but ends in
                                // buildConversationMessage with id 0, which attaches the local
                                // file, followed by forwardWithNetworkCheck.
                                if (TextUtils.equals(file.getOriginal_type(), String.valueOf(6))) {
                                    final File zipSubFile = new File(file.getLocal_file_path());
                                    if (!zipSubFile.exists()) {
                                        File parentDirFile = zipSubFile.getParentFile();
                                        if (!parentDirFile.exists()) {
                                            parentDirFile.mkdirs();
                                        }
                                        if(ResourceUtils.getBooleanByNameOrDefault(DownloadedFileActivity.this,"mx_error_js_api_download_before_open_alert",true)) {

                                            KitCommonUtils.showConfirmDialog(DownloadedFileActivity.this, getString(R.string.mx_system_tip), getString(R.string.mx_delete_systemdialog_forward_message), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        InputStream input =
                                                                getContentResolver().openInputStream(Uri.parse(file.getDownload_url()));
                                                        FileUtil.copyStreamToFile(zipSubFile, input);
                                                        downloadedAdapter.notifyDataSetChanged();
                                                    } catch (Exception e) {
                                                        MXLog.log("mxmail", "[DownloadAttachmentAdapter][forwardToConversation]e {}", e);
                                                        e.printStackTrace();
                                                    }
                                                    ConversationMessage conversationMessage = buildConversationMessage(file, 0);
                                                    forwardWithNetworkCheck(conversationMessage);
                                                }
                                            }, null, false);
                                        }else{
                                            try {
                                                InputStream input =
                                                        getContentResolver().openInputStream(Uri.parse(file.getDownload_url()));
                                                FileUtil.copyStreamToFile(zipSubFile, input);
                                                downloadedAdapter.notifyDataSetChanged();
                                            } catch (Exception e) {
                                                MXLog.log("mxmail", "[DownloadAttachmentAdapter][forwardToConversation]e {}", e);
                                                e.printStackTrace();
                                            }
                                            ConversationMessage conversationMessage = buildConversationMessage(file, 0);
                                            forwardWithNetworkCheck(conversationMessage);
                                        }
                                    } else {
                                        ConversationMessage conversationMessage = buildConversationMessage(file, 0);
                                        forwardWithNetworkCheck(conversationMessage);
                                    }
                                } else if (DownloaderManager.getInstance(DownloadedFileActivity.this)
                                        .getStatus(file) != FileStatus.DOWNLOADED) {
                                    // A file not yet downloaded is fetched with share true, so the
                                    // forward starts when the download completes.
                                    if(ResourceUtils.getBooleanByNameOrDefault(DownloadedFileActivity.this,"mx_error_js_api_download_before_open_alert",true)) {
                                        KitCommonUtils.showConfirmDialog(DownloadedFileActivity.this, getString(R.string.mx_system_tip), getString(R.string.mx_delete_systemdialog_forward_message), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                downloadFile(file, true);
                                            }
                                        }, null, true);
                                    }else {
                                        downloadFile(file, true);
                                    }
                                } else {
                                    ConversationMessage conversationMessage = buildConversationMessage(file, 0);
                                    forwardWithNetworkCheck(conversationMessage);
                                }
                            }

                            @Override
                            public void updateDataAfterChange() {
                                // Removes only the local record and the row; it bypasses the batch
                                // selection.
                                reloadPending = false;
                                fileCache.deleteDownloadedFile(file);
                                fileList.remove(file);
                                downloadedAdapter.notifyDataSetChanged();
                                onLoad();
                            }
                        });
                        if (!longClickDialog.isShowing()) {
                            longClickDialog.show();
                        }
                        return true;
                    }
                });
                break;
            case TYPE_UPLOADED:
                titleView.setText(R.string.mx_work_circle_my_file);
                uploadedAdapter = new FileListAdapter(DownloadedFileActivity.this, fileList);
                // Tapping an uploaded file opens a bottom sheet whose download action is passed to
                // the adapter together with the row's progress bar.
                uploadedAdapter.setClickListener(new FileClickListener() {
                    @Override
                    public void onFileClick(final ProgressBar progressBar, final FilePO file) {
                        final FileUploadBottomDialog dialog = new FileUploadBottomDialog(DownloadedFileActivity.this, file, 6, 1);
                        dialog.setOnDownloadClickListener(new View.OnClickListener() {

                            @Override

                            public void onClick(View v) {

                                uploadedAdapter.downloadFile(progressBar, file);

                            }

                        });
                        if (!dialog.isShowing()) {
                            dialog.show();
                        }

                    }

                });
                uploadedAdapter.setLongClickEnabled(true);
                // The adapter gets the handler, where MSG_TOGGLE_ITEM and MSG_SHOW_MENU are
                // handled.
                uploadedAdapter.setHandler(handler);
                listView.setAdapter(uploadedAdapter);
                break;
            default:
        }
        // Initial load for whichever mode was set up above.
        onRefresh();
    }

    /**
     * In batch mode any key press, not only Back, leaves batch mode and is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (batchMode) {
            exitBatchMode();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Local mode has no paging. Uploaded mode asks for the next page; pageIndex is advanced first
     * and stepped back on failure so a retry asks for the same page. Example: after onRefresh
     * loads page 1 the first call asks for page 2, and if it fails pageIndex returns to 1.
     */
    @Override
    public void onLoadMore() {
        if (this.requestType == 0) {
            return;
        } else {
            pageIndex++;
            fileApi.queryFiles(FileQueryType.FILE_UPLOAD_BY_ME, -1, CacheManager
                    .getInstance().getCurrentUser().getCurrentIdentity().getId(), -1, pageIndex,
                    new ServiceCallback(this) {
                        @Override
                        public void failure(MXError error) {
                            super.failure(error);
                            // Undoes the increment so the next load-more retries the same page.
                            pageIndex--;
                            listView.stopLoadMore();
                        }

                        @Override
                        public void success(Object result) {
                            ArrayList<DecorateFilePO> fileList = (ArrayList<DecorateFilePO>) (result);
                            // Each new file gets its status from the downloader so its row can
                            // show whether it is already saved.
                            if (fileList != null && !fileList.isEmpty()) {
                                // 设置下载状态
                                for (FilePO file : fileList) {
                                    DownloaderManager dm = DownloaderManager.getInstance(mContext);
                                    FileStatus fs = dm.getStatus(file);
                                    file.setStatus(fs);
                                }
                                // New rows are appended after the existing ones.
                                int index = DownloadedFileActivity.this.fileList.size();
                                DownloadedFileActivity.this.fileList.addAll(index, fileList);
                                uploadedAdapter.notifyDataSetChanged();
                                onLoad();
                            } else {
                                // An empty page ends paging: indicators stop and load-more is
                                // switched off, without calling onLoad.
                                loadingView.setVisibility(View.GONE);
                                listView.stopRefresh();
                                listView.stopLoadMore();
                                listView.setPullLoadEnable(false);
                            }
                        }

                    });
        }

    }

    /**
     * Reloads from scratch. Local mode lists files on a worker and hands over through the handler,
     * returning silently without a user or identity. Uploaded mode resets to page 1 and replaces
     * fileList with the response.
     */
    @Override
    public void onRefresh() {
        if (this.requestType == 0) {
            ThreadHelper.runOnWorker(() -> {
                if (CacheManager.getInstance().getCurrentUser() == null || CacheManager.getInstance().getCurrentUser().getCurrentIdentity() == null) {
                    return;
                }
                final int identityId = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
                searchResults = fileApi.listFiles(DownloadedFileActivity.this, identityId);
                Message message = new Message();
                message.what = MSG_LOAD_FILES;
                handler.sendMessage(message);
            });
        } else if (this.requestType == TYPE_UPLOADED) {
            // Page numbering starts at 1 here; the initial -1 is never sent because load-more
            // stays disabled until onLoad runs after this first query.
            pageIndex = 1;
            fileApi.queryFiles(FileQueryType.FILE_UPLOAD_BY_ME, -1, CacheManager
                    .getInstance().getCurrentUser().getCurrentIdentity().getId(), -1,
                    pageIndex, new ServiceCallback(this) {
                        @Override
                        public void failure(MXError error) {
                            super.failure(error);
                            listView.stopRefresh();
                            loadingView.setVisibility(View.GONE);
                            // On failure the empty view appears only when nothing is already
                            // listed.
                            if (DownloadedFileActivity.this.fileList.isEmpty()) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void success(Object result) {
                            super.success(result);
                            ArrayList<DecorateFilePO> fileList = (ArrayList<DecorateFilePO>) result;
                            DownloadedFileActivity.this.fileList.clear();
                            DownloadedFileActivity.this.fileList.addAll(fileList);
                            uploadedAdapter.notifyDataSetChanged();
                            onLoad();
                        }
                    });
        }

    }

    /**
     * Coming back to this screen clears reloadPending and redraws the uploaded rows; local mode is
     * left as it was.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (requestType == TYPE_UPLOADED) {
            if (uploadedAdapter != null) {
                reloadPending = false;
                uploadedAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Main-thread handler that reaches the activity through a SoftReference, so queued messages do
     * not hold it strongly.
     */
    private static final class SoftActivityHandler extends Handler {
        final SoftReference<Activity> activity;

        SoftActivityHandler(Activity activity) {
            this.activity = new SoftReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DownloadedFileActivity ins = (DownloadedFileActivity) activity.get();
            switch (msg.what) {
                case MSG_LOAD_FILES:
                    // The list is always cleared first, so null or empty search results show an
                    // empty list through onLoad.
                    ins.fileList.clear();
                    if (ins.searchResults != null && ins.searchResults.size() > 0) {
                        ins.fileList.addAll(ins.searchResults);
                    }
                    ins.onLoad();
                    ins.downloadedAdapter.notifyDataSetChanged();
                    break;
                case MSG_TOGGLE_ITEM:
                    // MSG_TOGGLE_ITEM carries its position as an Integer.
                    int position = (Integer) msg.obj;
                    ins.toggleItemChecked(position);
                    break;
                case MSG_SHOW_MENU:
                    try {
                        // MSG_SHOW_MENU carries its position as a String; text that is not a
                        // number is logged and ignored.
                        String str = (String) msg.obj;
                        int menuPosition = Integer.parseInt(str);
                        ins.showItemMenu(menuPosition);
                    } catch (NumberFormatException e) {
                        MXLog.e("error", e);
                    }
                    break;
                default:
                    break;
            }

        }
    }
}
