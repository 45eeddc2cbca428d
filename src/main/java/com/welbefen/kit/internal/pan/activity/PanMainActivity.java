/*
 * Runs the pan file browser screen. A single loader (PanCursorLoader over the PanStoreUri content
 * URI) is restarted with a Bundle of parent_id, isGroup, query_model, title_name and an optional
 * condition. onLoadFinished copies the returned PanFileEntry into parentId, title and shared-area
 * state. It then splits the cursor into groupList, dirList and fileItemList and merges them into
 * displayList for PanFileListAdapter. Intent extras switch the same screen into other modes:
 * picking a move target (movingFlag), saving into pan (save_to_pan), sending to a conversation
 * (conversation_id_to_start_pan), or returning one file to a Cordova caller (js_open_pan). Uploads
 * become local provider rows handed to FileUploadManager, and downloads go through
 * FileDownloadManager. The package-private members are shared with the helper listeners and
 * callbacks, which read displayList by position.
 */
package com.welbefen.kit.internal.pan.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.internal.common.VideoActivity;
import com.welbefen.kit.internal.common.assist.FileOpener;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.util.StringCompareUtil;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.internal.common.view.cal.IXListViewListener;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.service.PanFileApi;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.filepicker.FilePickerActivity;
import com.welbefen.kit.internal.filepicker.FilePickerParcelObject;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.internal.pan.db.PanStoreUri;
import com.welbefen.kit.internal.pan.object.PanFileEntry;
import com.welbefen.kit.internal.pan.object.PanTask;
import com.welbefen.kit.internal.pan.object.SavePanFileInfo;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.internal.takephoto.model.TImage;
import com.welbefen.kit.internal.takephoto.model.ImageSelection;
import com.welbefen.kit.mail.k9.mail.internet.MimeTypeUtil;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.widget.MXDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

import unnamed.CacheManager;
import unnamed.FileDownloadManager;
import unnamed.FileUploadManager;
import unnamed.PanCursorLoader;
import unnamed.PanFileItem;
import unnamed.PanFileListAdapter;
import unnamed.PanListenerHub;
import unnamed.PanSyncManager;

public class PanMainActivity extends TakePhotoActivity implements LoaderManager.LoaderCallbacks<PanFileEntry>, View.OnClickListener, IXListViewListener {
    /**
     * Request code for GalleryActivity, which selectImageFromAlbum starts. The selected paths come
     * back in onActivityResult under "all_path".
     */
    private static final int REQUEST_GALLERY = 2;
    /**
     * Every query uses this one loader id through initLoader or restartLoader, so each new query
     * replaces the previous one instead of running beside it.
     */
    private static final int LOADER_ID = 1001;
    /**
     * 分组标识
     */
    public static final String TYPE_GROUP = "group";
    /**
     * 文件夹标识
     */
    public static final String TYPE_DIR = "dir";
    /**
     * 文件标识
     */
    public static final String TYPE_FILE = "file";
    //名字升序
    private static int sortNameAsc = 0;
    //名字降序
    private static int sortNameDesc = 1;
    //时间升序
    private static int sortTimeAsc = 2;
    //时间降序
    private static int sortTimeDesc = 3;
    //大小升序
    private static int sortSizeAsc = 4;
    //大小降序
    private static int sortSizeDesc = 5;

    /**
     * Preference key for the row last picked in the sort dialog. It is stored apart from the
     * per-account sort type that applySortOrder reads, and the sort dialog writes both.
     */
    private static String sortDialogKey = "pan_dialog_key";
    /**
     * 文件夹名称
     */
    private String titleName;
    /**
     * 目录id
     */
    long parentId = 0L;
    /**
     * 目录
     */
    private String parentPath;
    /**
     * 加载工具类
     */
    private LoaderManager loaderManager;
    /**
     * list数据
     */
    private PanFileListAdapter adapter;
    /**
     * 页面相关
     */
    private TextView filesInfoView;
    private XListView listView;
    private TextView titleView;
    private ImageButton titleLeftButton;

    /**
     * -1 means the screen was not opened for a conversation. Any value of 0 or more makes file
     * taps send to that conversation, hides add and sort, and is passed on by SendConfirmListener
     * and SendMessageCallback.
     */
    int conversationId = -1;
    /**
     * Set from the "js_open_pan" extra that launchFromCordova puts. When true, a confirmed file
     * tap returns the file to the caller through openFileLocally.
     */
    boolean openedFromJs = false;
    private LinearLayout moveLayout;
    private RelativeLayout emptyFolderLayout;
    private RelativeLayout emptySearchLayout;
    private RelativeLayout searchResultEmptyLayout;
    private RelativeLayout emptyShareLayout;
    private RelativeLayout emptyStartLayout;
    private TextView moveCloseView;
    private TextView moveSaveView;
    private View headerView;

    /**
     * The rows the adapter shows. It is rebuilt from the three type buckets after each load or
     * sort, and helper classes index into it by list position.
     */
    List<PanFileItem> displayList = new ArrayList<>();
    /**
     * Type buckets filled by populateFromCursor. The sort methods reorder them and then rebuild
     * displayList from them, groups first.
     */
    private List<PanFileItem> groupList = new ArrayList<>();
    private List<PanFileItem> dirList = new ArrayList<>();
    private List<PanFileItem> fileItemList = new ArrayList<>();
    /**
     * 拍照要保存的文件。
     */
    private File photoFile = null;
    /**
     * 权限请求
     */
    private PermissionRequest permissionRequest;
    /**
     * 这个属性是用来记录上一次搜索文件夹的id
     */
    Map<String, Long> lastParentIds = new HashMap<String, Long>();
    /**
     * 这个属性用来记录是否是在共享区
     */
    boolean inSharedArea = false;
    private ImageButton addButton;
    private ImageButton sortButton;
    private ImageButton searchButton;
    private ImageButton panTitleLeftButton;
    private View defaultHeader;
    /**
     * ItemClickHandler treats a visible search header as "browsing search results" when it records
     * lastParentIds.
     */
    View searchHeader;
    private EditText searchInput;
    /**
     * Latest text from the search box; it is sent as the loader's condition and used as the key
     * into lastParentIds.
     */
    String searchKeyword;
    /**
     * Set by the search button and cleared at the end of handleBack. It decides whether refresh
     * and list-change events rerun the search or reload the folder, and whether onLoadFinished
     * stops the pull-to-refresh header.
     */
    private boolean searching;
    /**
     * 输入法管理
     */
    private InputMethodManager inputMethodManager;
    /**
     * Row inside the list header that opens the shared area. It is hidden whenever a group, folder
     * or search is shown.
     */
    RelativeLayout fileSharingLayout;
    /**
     * 从其它页面保存文件到PAN
     */
    private boolean saveToPan;
    /**
     * PAN下载url
     */
    String fileDownloadUrl;
    /**
     * PAN的文件名
     */
    String fileName;
    /**
     * 根目录模式（包括了共享区的）
     */
    boolean rootMode;
    /**
     * 移动文件 id
     */
    private String moveFileId;
    /**
     * 被移动文件原来所在的文件夹
     */
    private String moveFileParent;
    /**
     * 要保存的文件
     */
    private List<SavePanFileInfo> pendingSaveFiles;
    /**
     * 要保存的PAN文件id
     */
    private ArrayList<Integer> pendingFileIds;
    /**
     * 保存后是否关闭页面
     */
    private boolean finishAfterSave = true;
    /**
     * 保存小应用中的文件，不能保存两次，保存一次后要变灰
     */
    private boolean saveEnabled = true;
    /**
     * 预览相关
     */
    private FileOpener filePreviewer;
    /**
     * Filled by SendDownloadUrlCallback just before openFileLocally returns the file to the JS
     * caller.
     */
    String downloadedUrl = null;

    /**
     * Boolean extra, true by default, that decides whether the screen closes once savePendingFiles
     * has processed every pending id.
     */
    public static final String EXTRA_SAVE_AFTER_FINISH = "saveAfterFinish";

    /**
     * Serializable extra holding the SavePanFileInfo list. saveFromPan inserts each entry as an
     * upload into the current folder.
     */
    public static final String EXTRA_SAVE_PAN_RES = "savePanResKey";
    /**
     * Request code whose onActivityResult branch uploads the path stored in AppSessionState's
     * subtitle.
     */
    private static final int REQUEST_CAMERA = 1;

    /**
     * Starts the screen through Cordova with "js_open_pan" set. The RESULT_OK intent built by
     * openFileLocally is then delivered to the plugin under pluginRequestCode.
     */
    public static void launchFromCordova(CordovaPlugin plugin, Activity activity, CordovaInterface cordova, int pluginRequestCode) {
        Intent intent = new Intent(activity, PanMainActivity.class);
        intent.putExtra("js_open_pan", true);
        cordova.startActivityForResult(plugin, intent, pluginRequestCode);
    }

    /**
     * Downloads into the default pan folder; a null destDir makes downloadFileTo build the path
     * from the current parentId.
     */
    final void downloadFile(int position, final String fileDownloadUrl, final String fileName) {
        downloadFileTo(position, fileDownloadUrl, fileName, null);
    }

    /**
     * Chooses a base folder and a target folder, marks the row as downloading in the provider,
     * then hands the transfer to FileDownloadManager. With no destDir, the base is the kit's SD
     * card folder plus "/panfiles/" and the target is that base plus the server path of the
     * current parentId. With a destDir, the same folder is both base and target. The target file
     * must resolve inside the base. For example, with base /sd/panfiles/ the name "../x" resolves
     * to /sd/x, and the method returns without downloading.
     */
    final void downloadFileTo(final int position, String fileDownloadUrl, final String fileName, String destDir) {
        String parentPath = null;
        String baseDir = destDir;
        if (destDir == null) {
            PanFileApi api = new PanFileApi();
            parentPath = api.getFullPath(this, String.valueOf(parentId));
            baseDir = MXKit.getInstance().getKitConfiguration().getSdCardFolder() + "/panfiles/";
            destDir = baseDir + parentPath;
        }
        if (!isInsideFolder(baseDir, new File(destDir, fileName))) {
            return;
        }

        // The position must be valid for displayList; only a null element is checked here.
        PanFileItem panFileItem = displayList.get(position);
        if (panFileItem == null) {
            return;
        }
        // The content URI string of the local row is the key FileDownloadManager uses, and the key
        // the status lookups and cancel use later.
        String uriString = PanStoreUri.PanStoreColumns.getUriForId(this, panFileItem.getLocalId()).toString();
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        // Marks the row "download_loading" before the transfer starts, so a tap on it offers to
        // stop the download. The update is scoped to the current identity and the row's _id. With
        // no current identity the status is not written, but the download still starts.
        if (userAccount != null && userAccount.getCurrentIdentity() != null) {
            // 将下载置为loading状态
            String where = "current_user_id = ? and _id = ? ";
            String[] args = {
                    String.valueOf(userAccount.getCurrentIdentity().getId()),
                    String.valueOf(panFileItem.getLocalId())
            };
            ContentValues contentValues = new ContentValues();
            contentValues.put("file_download_status", "download_loading");
            ContentResolver resolver = getContentResolver();
            resolver.update(PanStoreUri.PanStoreColumns.getContentUri(this), contentValues, where, args);
        }

        FileDownloadManager.getInstance().download(this, uriString, fileName, destDir, fileDownloadUrl);
    }

    /**
     * Key for the stored sort type and for updating the conversation's last message. It
     * dereferences the current user without a check, so a logged-in user is required.
     */
    final int getAccountId() {
        return CacheManager.getInstance().getCurrentUser().getAccount_id();
    }

    /**
     * Both paths are made canonical, which resolves "." and "..", so the check sees where the file
     * really lives. A separator is added to the base first. For example, base /sd/panfiles does
     * not accept /sd/panfiles2/a, because the prefix tested is /sd/panfiles/. An IOException
     * during canonicalisation counts as outside.
     */
    private static boolean isInsideFolder(String baseDir, File target) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String path = target.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Back navigation for both the title buttons and the hardware back key. It only restarts the
     * loader and does not finish the activity itself. The checks run in a fixed order: returning
     * to search results, then shared area, then an empty search, then a plain folder.
     */
    private void handleBack() {
        if (lastParentIds != null && lastParentIds.size() != 0) {
            // When the folder recorded for the current keyword is the one on screen, the search
            // for that keyword is rerun (query mode 20003 with the condition). The map is cleared
            // and the method returns, so searching stays set for the results.
            if (lastParentIds.get(searchKeyword).equals(parentId)) {
                Bundle bundle = new Bundle();
                bundle.putLong("parent_id", parentId);
                bundle.putBoolean("isGroup", false);
                bundle.putInt("query_model", 20003);
                bundle.putString("title_name", titleName);
                bundle.putString("condition", searchKeyword);
                loaderManager = getLoaderManager();
                loaderManager.restartLoader(LOADER_ID, bundle, this);
                lastParentIds.clear();
                return;
            }
        } else if (inSharedArea) { // 如果是共享区，按返回后到达上一个目录
            fileSharingLayout.setVisibility(View.VISIBLE);
            loadFolder(parentId, true, null, 20001);
        } else if (TextUtils.isEmpty(searchKeyword) && searchHeader.getVisibility() == View.VISIBLE) {
            inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            loadFolder(parentId, true, null, 20001);
        } else {
            inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            // From search results, the reload passes isGroup true; otherwise the current folder
            // reloads as a plain folder.
            if (searching) {
                loadFolder(parentId, true, null, 20001);
            } else {
                loadFolder(parentId, false, null, 20001);
            }
        }
        searching = false;

    }

    /**
     * Upload path for the photo returned by the TakePhoto flow. The image is compressed first, and
     * a null result shows the "no image" toast. A non-zero size check result shows a dialog with
     * the configured maximum in MB instead of uploading.
     */
    private void uploadImage(String imagePath) {
        String originalPath = KitCommonUtils.compressImageFile(imagePath, 0, 0);
        if (originalPath != null) {
            int sizeCheckResult = KitCommonUtils.checkAttachmentSize(this, originalPath);
            if (sizeCheckResult != 0) {
                int maxSize = KitCommonUtils.getUploadMaxSizeMb();
                KitCommonUtils.showMessageDialog(this, null, String.format(PanMainActivity.this.getResources().getString(R.string.mx_attachement_oversize), maxSize));
                return;
            }
            File f = new File(originalPath);
            String fileName = f.getName();
            uploadFile(fileName, "image", originalPath);
        } else {
            KitCommonUtils.showToastResId(this, R.string.mx_pan_upload_no_image, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Must run after initView, which creates listView.
     */
    private void setItemClickListener() {
        listView.setOnItemClickListener(new ItemClickHandler(this));
    }

    /**
     * 将用户选择的FilePickerParcelObject对象中的文件，上传到pan的当前目录中
     *
     * @param selectedFiles
     */
    private void uploadPickedFiles(FilePickerParcelObject selectedFiles) {
        // Uploads need a current user with an identity; without one, the selection is ignored
        // silently.
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount == null) {
            return;
        }

        if (userAccount.getCurrentIdentity() == null) {
            return;
        }

        // A null selection or a count of zero or less does nothing.
        if (selectedFiles == null || selectedFiles.count <= 0) {
            return;
        }

        // Parallel per-file data. Index i in the flags, paths, names and types all describe the
        // same file, so the flag arrays must be at least as long as filePaths.
        boolean[] imageFlags = selectedFiles.imageFlags;
        boolean[] videoFlags = selectedFiles.videoFlags;
        List<String> allPaths = selectedFiles.filePaths;
        List<String> allNames = selectedFiles.fileNames;
        List<String> realType = selectedFiles.fileTypes;
        List<String> panDownloadUrls = selectedFiles.fileUrls;
        for (int i = 0; i < allPaths.size(); i++) {
            String originalPath = null;
            // For images and videos a missing local path skips the size check. An over-limit file
            // shows a toast and is skipped, and the loop goes on to the next file.
            if (imageFlags[i]) {
                originalPath = allPaths.get(i);
                if (originalPath == null) {
                    // 在上传文件到PAN的情况下允许没有本地文件。
                } else {
                    int result = KitCommonUtils.checkAttachmentSize(this, originalPath);
                    if (result != 0) {
                        int maxSize = KitCommonUtils.getUploadMaxSizeMb();
                        KitCommonUtils.showToastWithOptions(this, String.format(PanMainActivity.this.getResources().getString(R.string.mx_attachement_oversize), maxSize), 0, true);
                        continue;
                    }
                }
            } else if (videoFlags[i]) {
                originalPath = allPaths.get(i);
                if (originalPath == null || "".equals(originalPath)) {
                    // 在上传文件到PAN的情况下允许没有本地文件。
                } else {
                    int result = KitCommonUtils.checkAttachmentSize(this, originalPath);
                    if (result != 0) {
                        int maxSize = KitCommonUtils.getUploadMaxSizeMb();
                        KitCommonUtils.showToastWithOptions(this, String.format(PanMainActivity.this.getResources().getString(R.string.mx_attachement_oversize), maxSize), 0, true);
                        continue;
                    }
                }
            } else {
                // Other files only skip on a positive size check result, so negative results still
                // go on to upload.
                originalPath = allPaths.get(i);
                if (KitCommonUtils.checkAttachmentSize(this, originalPath) > 0) {
                    int maxSize = KitCommonUtils.getUploadMaxSizeMb();
                    KitCommonUtils.showToastWithOptions(this, String.format(PanMainActivity.this.getResources().getString(R.string.mx_attachement_oversize), maxSize), 0, true);
                    continue;
                }

                int result = KitCommonUtils.checkAttachmentSize(this, originalPath);
                if (result < 0) {
                    String oversize = realType.get(i);
                    String oversizeUrl = panDownloadUrls.get(i);
                }
            }
            String fileName = allNames.get(i);
            String realFileType = realType.get(i);
            // An empty path shows the "no file" toast and returns. Files after this one in the
            // selection are not uploaded, and those before it are already queued.
            if (TextUtils.isEmpty(originalPath)) {
                KitCommonUtils.showToastResId(this, R.string.mx_pan_upload_no_file, Toast.LENGTH_SHORT);
                return;
            }
            // Each accepted file becomes an upload row in the current folder; insertUploadRecord
            // reloads the list each time.
            uploadFile(fileName, realFileType, originalPath);
        }
    }

    /**
     * Reapplies the user's stored order after each load. The stored value matches the sort dialog
     * row (0 name ascending up to 5 size descending). -1 behaves like row 3, time descending, as
     * the dialog's default row does. Any other value leaves the load order untouched.
     */
    private void applySortOrder() {
        MXPreferenceEngine engine = MXPreferenceEngine.getInstance(this);
        int lastPositon = engine.getPanSortType(getAccountId());
        switch (lastPositon) {
            case -1:
                sortByTime("DESC");
                break;
            case 0:
                sortByName("ASC");
                break;
            case 1:
                sortByName("DESC");
                break;
            case 2:
                sortByTime("ASC");
                break;
            case 3:
                sortByTime("DESC");
                break;
            case 4:
                sortBySize("ASC");
                break;
            case 5:
                sortBySize("DESC");
                break;
        }
    }

    /**
     * Common entry for loading a folder or group. restartLoader discards the running query, so
     * rapid calls keep only the latest. A null titleName is allowed; onLoadFinished falls back to
     * a default title.
     */
    final void loadFolder(Long parentId, boolean isGroup, String titleName, int mode) {
        Bundle bundle = new Bundle();
        bundle.putLong("parent_id", parentId);
        bundle.putBoolean("isGroup", isGroup);
        bundle.putInt("query_model", mode);
        bundle.putString("title_name", titleName);
        loaderManager = getLoaderManager();
        loaderManager.restartLoader(LOADER_ID, bundle, this);
    }

    /**
     * Registers the callbacks that PanListenerHub invokes for forward, move and list-changed
     * events. It runs again in onResume, so this instance takes the hub back after another
     * PanMainActivity, such as the move picker started by onMove, has registered its own.
     */
    private void registerActionListener() {
        PanListenerHub.getInstance().setListener(new PanListenerHub.PanListener() {

            @Override
            public void onForward(final int position) {
                // 选择的是会话，跳转到会话列表界面
                Intent intent = new Intent(PanMainActivity.this, ConversationSelecterActivity.class);
                // Forwarding passes the server fid of the chosen row to the conversation selector.
                intent.putExtra("pan_forward", true);
                intent.putExtra("file_id", displayList.get(position).getFid());
                startActivity(intent);
            }

            @Override
            public void onMove(final int position, final String moveID, final String parentID) {
                // 选择移动到，再拉起一个PanMainActivity选择目标文件夹
                PanListenerHub.getInstance().reset();
                // Resets the hub, then starts a second instance of this screen in move mode. It
                // carries the file id, its current parent and the list position, which initView
                // reads back.
                Intent intent = new Intent(PanMainActivity.this, PanMainActivity.class);
                intent.putExtra("moveFilesID", moveID);
                intent.putExtra("moveFilesParent", parentID);
                intent.putExtra("position", position);
                intent.putExtra("movingFlag", true);
                PanMainActivity.this.startActivity(intent);
            }

            @Override
            public void onListChanged() {
                // Posted to the main looper because it restarts the loader, and the hub's calling
                // thread is not assumed to be the UI thread.
                new Handler(PanMainActivity.this.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (searching) {
                            // 如果当前处于搜索状态，则搜索相应的文件
                            searchFiles();
                        } else {
                            loadFolder(parentId, inSharedArea, titleName, 20002);
                        }
                    }
                });

            }
        });
    }

    /**
     * Reruns the search for the current keyword under the current parent with query mode 20003,
     * the mode that carries the "condition" key.
     */
    private void searchFiles() {
        Bundle bundle = new Bundle();
        bundle.putLong("parent_id", parentId);
        bundle.putBoolean("isGroup", false);
        bundle.putInt("query_model", 20003);
        bundle.putString("title_name", titleName);
        bundle.putString("condition", searchKeyword);
        loaderManager = getLoaderManager();
        loaderManager.restartLoader(LOADER_ID, bundle, this);
    }

    /**
     * Clears the three buckets and displayList, then turns each cursor row into a PanFileItem and
     * files it by its "type" column. The value held in columnIndex is that type string. Rows whose
     * type is not group, dir or file are dropped. The cursor is closed here in every case, so the
     * caller must not use it afterwards.
     */
    private void populateFromCursor(Cursor cursor) {
        if (groupList != null && groupList.size() != 0) {
            groupList.clear();
        }
        if (dirList != null && dirList.size() != 0) {
            dirList.clear();
        }
        if (fileItemList != null && fileItemList.size() != 0) {
            fileItemList.clear();
        }
        if (displayList != null && displayList.size() != 0) {
            displayList.clear();
        }
        try {
            while (cursor != null && cursor.moveToNext()) {
                String columnIndex = cursor.getString(cursor.getColumnIndex("type"));
                PanFileItem item = new PanFileItem();
                item.setLocalId(cursor.getInt(cursor.getColumnIndex("_id")));
                item.setFid(cursor.getLong(cursor.getColumnIndex("fid")));
                item.setParent(cursor.getLong(cursor.getColumnIndex("parent")));
                item.setName(cursor.getString(cursor.getColumnIndex("name")));
                item.setSize(cursor.getLong(cursor.getColumnIndex("size")));
                item.setCreateTime(cursor.getLong(cursor.getColumnIndex("c_ctime")));
                item.setAccessTime(cursor.getLong(cursor.getColumnIndex("c_atime")));
                item.setModifyTime(cursor.getLong(cursor.getColumnIndex("c_mtime")));
                item.setCreator(cursor.getString(cursor.getColumnIndex("creator")));
                item.setEditor(cursor.getString(cursor.getColumnIndex("editor")));
                item.setUploadStatus(cursor.getString(cursor.getColumnIndex("file_upload_status")));
                item.setLocalOriginalPath(cursor.getString(cursor.getColumnIndex("file_local_original_path")));
                item.setDownloadStatus(cursor.getString(cursor.getColumnIndex("file_download_status")));
                item.setLocalPath(cursor.getString(cursor.getColumnIndex("file_pan_local_path")));
                item.setType(columnIndex);
                item.setSelected(false);
                item.setIcon(FileUtil.getIconType(cursor.getString(cursor.getColumnIndex("icon"))));
                // Bucketing sets the display order: groups, then folders, then files. Each bucket
                // keeps cursor order until a sort runs.
                switch (item.getType()) {
                    case TYPE_GROUP:
                        groupList.add(item);
                        break;
                    case TYPE_DIR:
                        dirList.add(item);
                        break;
                    case TYPE_FILE:
                        fileItemList.add(item);
                        break;
                }
            }
            //将整理后的数据,分别分三组加入显示的列表
            displayList.addAll(groupList);
            displayList.addAll(dirList);
            displayList.addAll(fileItemList);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Inserts every pending SavePanFileInfo as an upload into the current folder, passing its
     * uniqueness value as the panDownloadUrl. It then sets saveEnabled false and greys the save
     * button, so updateSaveButton keeps it disabled and the same files cannot be saved twice.
     */
    private void saveFromPan() {
        if (pendingSaveFiles == null || pendingSaveFiles.isEmpty()) {
            return;
        }

        for (SavePanFileInfo panFileInfo : pendingSaveFiles) {
            String fileName = panFileInfo.getFileName();
            String fileType = panFileInfo.getFileType();
            String filePath = panFileInfo.getFilePath();
            String fileUniqueness = panFileInfo.getUniqueness();
            insertUploadRecord(fileName, fileType, filePath, fileUniqueness);
        }
        saveEnabled = false;
        moveSaveView.setTextColor(getResources().getColor(R.color.mx_pan_option_move_save_color));
        moveSaveView.setEnabled(false);
    }

    /**
     * Sends the pending pan file ids to the current folder one at a time. Each success removes the
     * head and calls this method again. When the list runs empty, edit mode ends, the folder
     * reloads, a toast shows, and the screen closes if finishAfterSave is set. For example, [7, 9]
     * runs uploadMx(7), then uploadMx(9), then finishes. A failure stops the chain and leaves the
     * remaining ids in the list.
     */
    private void savePendingFiles() {
        if (pendingFileIds != null && !pendingFileIds.isEmpty()) {
            int fileId = pendingFileIds.get(0);
            PanFileApi panFileApi = new PanFileApi();
            panFileApi.uploadMx(fileId, parentId, new ServiceCallback(this) {
                @Override
                public void failure(MXError error) {
                    super.failure(error);
                }

                @Override
                public void success(Object data) {
                    super.success(data);
                    pendingFileIds.remove(0);

                    if (pendingFileIds.isEmpty()) {
                        adapter.setEditMode(false);
                        moveLayout.setVisibility(View.GONE);
                        loadFolder(parentId, false, titleName, 20002);
                        KitCommonUtils.showToast(PanMainActivity.this, PanMainActivity.this.getString(R.string.mx_pan_save_toast_text), Toast.LENGTH_SHORT);
                        if (finishAfterSave) {
                            PanMainActivity.this.finish();
                        }
                    } else {
                        savePendingFiles();
                    }
                }
            });
        }
    }

    private void capturePhoto() {
        // Nothing happens when external storage is not mounted.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            /* SD卡不存在 */
            return;
        }

        // define the file-name to save photo taken by Camera activity
        File sdcardTempFile = new File(MXKit.getInstance().getKitConfiguration().getCacheRoot(), String.valueOf(System.currentTimeMillis()) + ".jpg");
        // The capture goes to a timestamped .jpg in the kit cache root, and the result comes back
        // through takeSuccess.
        getTakePhoto().onPickFromCapture(sdcardTempFile);
    }

    /**
     * Shows a one-row menu for a file that is downloading. Row 0 cancels the transfer by the row's
     * content URI, clears file_download_status to an empty string for the current identity, and
     * reloads the folder so the row no longer shows as loading.
     */
    final void confirmStopDownload(final PanFileItem panFileItem) {
        String[] items = {getResources().getString(R.string.mx_pan_downaload_stop)};
        new MXDialog.Builder(PanMainActivity.this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                    if (panFileItem == null) {
                        return;
                    }
                    Uri uri = PanStoreUri.PanStoreColumns.getUriForId(PanMainActivity.this, panFileItem.getLocalId());
                    FileDownloadManager.getInstance().cancel(uri.toString());

                    UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
                    if (userAccount != null && userAccount.getCurrentIdentity() != null) {
                        // 清除下载状态
                        String where = "current_user_id = ? and _id = ? ";
                        String[] args = {
                                String.valueOf(userAccount.getCurrentIdentity().getId()),
                                String.valueOf(panFileItem.getLocalId())
                        };
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("file_download_status", "");
                        getContentResolver().update(PanStoreUri.PanStoreColumns.getContentUri(PanMainActivity.this), contentValues, where, args);
                    }

                    loadFolder(parentId, inSharedArea, titleName, 20002);
                }
            }
        }).create().show();
    }

    /**
     * 根据文件名升序降序排序
     *
     * @param order 升序、降序排序的标识
     */
    private void sortByName(String order) {
        /*
         * 先按照名字对文件夹和文件两个list分别排序， 然后重新整合到displayList上，替换原来数据
         * */
        sortListByName(fileItemList, order);
        // Only folders and files are reordered; groups keep their load order and stay on top.
        sortListByName(dirList, order);
        displayList.clear();
        displayList.addAll(groupList);
        displayList.addAll(dirList);
        displayList.addAll(fileItemList);
        //适配器初始化
        adapter.notifyDataSetChanged();
    }

    /**
     * 根据大小排序
     *
     * @param order 升序、降序排序的标识
     */
    private void sortBySize(String order) {
        /*
         * 先按照大小对文件list排序， 然后重新整合到displayList上，替换原来数据
         * */
        sortListBySize(fileItemList, order);
        // Only files are reordered by size; groups and folders keep their current order.
        displayList.clear();
        displayList.addAll(groupList);
        displayList.addAll(dirList);
        displayList.addAll(fileItemList);
        //适配器初始化
        adapter.notifyDataSetChanged();
    }

    /**
     * 根据时间排序
     *
     * @param order 升序、降序排序的标识
     */
    private void sortByTime(String order) {
        /*
         * 先按照时间对文件夹和文件两个list分别排序， 然后重新整合到displayList上，替换原来数据
         * */
        sortListByTime(dirList, order);
        // Folders and files are both reordered by time; groups keep their load order.
        sortListByTime(fileItemList, order);
        displayList.clear();
        displayList.addAll(groupList);
        displayList.addAll(dirList);
        displayList.addAll(fileItemList);
        //适配器初始化
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds the views, then starts the first load from the intent extras. It also creates the
     * adapter and applies move, save, conversation and JS modes. The header must be inflated here
     * because fileSharingLayout lives inside it.
     */
    private void initView() {
        headerView = LayoutInflater.from(this).inflate(R.layout.pan_main_list_head_layout, null);
        fileSharingLayout = (RelativeLayout) headerView.findViewById(R.id.file_sharing_layout);
        panTitleLeftButton = (ImageButton) findViewById(R.id.pan_title_left_button);
        titleLeftButton = (ImageButton) findViewById(R.id.title_left_button);
        filesInfoView = (TextView) findViewById(R.id.files_info);
        addButton = (ImageButton) findViewById(R.id.add_btn);
        sortButton = (ImageButton) findViewById(R.id.sort_btn);
        listView = (XListView) findViewById(R.id.pan_list);
        titleView = (TextView) findViewById(R.id.title);
        moveLayout = (LinearLayout) findViewById(R.id.ll_pan_main_option_move);
        moveCloseView = (TextView) findViewById(R.id.tv_pan_main_option_move_close);
        moveSaveView = (TextView) findViewById(R.id.tv_pan_main_option_move_save);
        searchButton = (ImageButton) findViewById(R.id.search_btn);
        defaultHeader = findViewById(R.id.default_header);
        searchHeader = findViewById(R.id.search_header);
        searchInput = (EditText) findViewById(R.id.search_input);
        emptyFolderLayout = (RelativeLayout) this.findViewById(R.id.pan_empty_folder);
        emptySearchLayout = (RelativeLayout) this.findViewById(R.id.pan_empty_search);
        searchResultEmptyLayout = (RelativeLayout) this.findViewById(R.id.pan_search_result_empty);
        emptyShareLayout = (RelativeLayout) this.findViewById(R.id.pan_empty_share);
        emptyStartLayout = (RelativeLayout) this.findViewById(R.id.pan_empty_start);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        // Only pull-to-refresh is enabled; load-more stays off, matching the empty onLoadMore.
        listView.setHasMore(false);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setHeaderDividersEnabled(false);
        listView.setXListViewListener(this);
        String formatCurrentTime = KitCommonUtils.formatCurrentTime(getString(R.string.mx_refresh_format_m_d));
        listView.setRefreshTime(formatCurrentTime);

        moveCloseView.setOnClickListener(this);
        moveSaveView.setOnClickListener(this);
        fileSharingLayout.setOnClickListener(this);
        panTitleLeftButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        sortButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        titleLeftButton.setOnClickListener(this);
        // Move mode extras come from onMove of another instance: the file id, its current parent
        // and its list position.
        boolean movingFlag = getIntent().getBooleanExtra("movingFlag", false);
        moveFileId = getIntent().getStringExtra("moveFilesID");
        moveFileParent = getIntent().getStringExtra("moveFilesParent");
        int position = getIntent().getIntExtra("position", 0);

        // A normal start loads the root (parent 0) with no query_model, so onCreateLoader leaves
        // the status unset.
        if (!movingFlag) {
            Bundle bundle = new Bundle();
            bundle.putLong("parent_id", 0L);
            bundle.putBoolean("isGroup", false);
            bundle.putString("title_name", titleView.getText().toString());
            loaderManager = getLoaderManager();
            loaderManager.initLoader(LOADER_ID, bundle, this);
        } else {
            Bundle bundle = new Bundle();
            // Move mode opens at the moved file's current parent. Without that extra, parent_id is
            // absent and onCreateLoader reads 0.
            if (moveFileParent != null) {
                bundle.putLong("parent_id", Long.parseLong(moveFileParent));
            }
            bundle.putBoolean("isGroup", false);
            bundle.putString("title_name", getString(R.string.mx_pan_move_title));
            loaderManager = getLoaderManager();
            loaderManager.initLoader(LOADER_ID, bundle, this);
        }
        // parentId is still 0 here; onLoadFinished passes the loaded folder's id through
        // setParentId.
        adapter = new PanFileListAdapter(this, displayList, this.parentId);
        listView.setAdapter(adapter);
        listView.addHeaderView(headerView);
        // Move mode needs moveFilesParent, because Long.parseLong throws on a null string. The
        // moved row is marked and edit mode shows the move bar instead of sort and the empty-state
        // layouts.
        if (movingFlag) {
            adapter.setSelectedPosition(position);
            adapter.setSelectedId(Long.parseLong(moveFileParent));
            adapter.setEditMode(true);
            adapter.setForwardMode(false);
            moveLayout.setVisibility(View.VISIBLE);
            sortButton.setVisibility(View.GONE);
            emptySearchLayout.setVisibility(View.GONE);
            emptyFolderLayout.setVisibility(View.GONE);
            searchResultEmptyLayout.setVisibility(View.GONE);
            emptyShareLayout.setVisibility(View.GONE);
            emptyStartLayout.setVisibility(View.GONE);
            moveSaveView.setText(R.string.mx_pan_option_move_title);
            titleView.setText(R.string.mx_pan_move_title);
            // Moving into the folder the file already lives in is blocked by disabling the button.
            // At this point parentId is 0, so only a parent of "0" disables it.
            if (moveFileParent != null && moveFileParent.equals(String.valueOf(parentId))) {
                moveSaveView.setTextColor(getResources().getColor(R.color.mx_pan_option_move_save_color));
                moveSaveView.setEnabled(false);
            } else {
                moveSaveView.setTextColor(getResources().getColor(R.color.mx_pan_save_button_text_color));
                moveSaveView.setEnabled(true);
            }
        }
        // Save mode shows the bottom bar with a save label and puts the adapter in forward mode.
        // Forward mode also limits the add menu to "create folder".
        saveToPan = getIntent().getBooleanExtra("save_to_pan", false);
        if (saveToPan) {
            moveLayout.setVisibility(View.VISIBLE);
            moveSaveView.setText(R.string.mx_pan_move_save);
            adapter.setForwardMode(true);
            adapter.notifyDataSetChanged();
        }
        // Inputs for saving into pan. Pending pan ids go through savePendingFiles, and local
        // SavePanFileInfo entries go through saveFromPan.
        pendingFileIds = getIntent().getIntegerArrayListExtra("pan_file_id");
        pendingSaveFiles = (List<SavePanFileInfo>) getIntent().getSerializableExtra(EXTRA_SAVE_PAN_RES);
        finishAfterSave = getIntent().getBooleanExtra(EXTRA_SAVE_AFTER_FINISH, true);
        filePreviewer = new FileOpener(this);
        // A non-negative conversation id is handed to the adapter as its marked position and
        // switches file taps to sending.
        conversationId = getIntent().getIntExtra("conversation_id_to_start_pan", -1);
        if (conversationId >= 0) {
            adapter.setMarkedPosition(conversationId);
            adapter.notifyDataSetChanged();
        }
        // A Cordova launch sets select-all on the adapter and switches file taps to returning the
        // file.
        openedFromJs = getIntent().getBooleanExtra("js_open_pan", false);
        if (openedFromJs) {
            adapter.setSelectAll(true);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 根据文件名对指定的列表中的数据排序
     *
     * @param list  列表
     * @param order 升序或者降序的标识
     */
    private void sortListByName(List<PanFileItem> list, final String order) {
        // Uses StringCompareUtil for the order; "DESC" swaps the arguments, and any other value
        // sorts ascending.
        Collections.sort(list, new Comparator<PanFileItem>() {
            @Override
            public int compare(PanFileItem lhs, PanFileItem rhs) {
                if ("DESC".equals(order)) {
                    return StringCompareUtil.compare(rhs.getName(), lhs.getName());
                } else {
                    return StringCompareUtil.compare(lhs.getName(), rhs.getName());
                }
            }
        });
    }

    /**
     * 根据文件大小对指定列表中的数据进行排序
     *
     * @param list  列表
     * @param order 升序或者降序标识
     */
    private void sortListBySize(List<PanFileItem> list, final String order) {
        // Compares with explicit branches instead of subtracting. Subtracting two long sizes and
        // narrowing to int could flip the sign on large values. With sizes 10 and 30, ascending
        // puts 10 first and "DESC" puts 30 first.
        Collections.sort(list, new Comparator<PanFileItem>() {
            @Override
            public int compare(PanFileItem lhs, PanFileItem rhs) {
                if ("DESC".equals(order)) {
                    if (rhs.getSize() > lhs.getSize()) {
                        return 1;
                    } else if (rhs.getSize() < lhs.getSize()) {
                        return -1;
                    } else {
                        return 0;
                    }
                } else {
                    if (rhs.getSize() > lhs.getSize()) {
                        return -1;
                    } else if (rhs.getSize() < lhs.getSize()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            }
        });
    }

    /**
     * 根据文件时间对指定列表中的数据进行排序
     *
     * @param list  列表
     * @param order 升序或者降序标识
     */
    private void sortListByTime(List<PanFileItem> list, final String order) {
        // Same three-way comparison as the size sort, applied to getTime; equal times return 0, so
        // Collections.sort keeps their relative order.
        Collections.sort(list, new Comparator<PanFileItem>() {
            @Override
            public int compare(PanFileItem lhs, PanFileItem rhs) {
                if ("DESC".equals(order)) {
                    if (rhs.getTime() > lhs.getTime()) {
                        return 1;
                    } else if (rhs.getTime() < lhs.getTime()) {
                        return -1;
                    } else {
                        return 0;
                    }
                } else {
                    if (rhs.getTime() > lhs.getTime()) {
                        return -1;
                    } else if (rhs.getTime() < lhs.getTime()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            }
        });
    }

    /**
     * 上传文件到pan
     *
     * @param fileName     文件名
     * @param originalType 文件类型
     * @param originalPath 文件路径
     */
    private void uploadFile(String fileName, String originalType, String originalPath) {
        // Local uploads carry no pan download URL.
        insertUploadRecord(fileName, originalType, originalPath, null);
    }

    /**
     * Needs a current user with an identity. Writes a new "file" row into the current folder, then
     * starts the upload and reloads the folder so the row shows at once.
     */
    private void insertUploadRecord(String fileName, String originalType, String originalPath, String panDownloadUrl) {
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount == null) {
            return;
        } else {
            if (userAccount.getCurrentIdentity() == null) {
                return;
            }
        }

        // The row starts as "uploading" with exist_status "Y". The creation time is the device
        // clock in milliseconds, and the icon column holds the type passed in, such as "image" or
        // "video".
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", fileName);
        contentValues.put("parent", String.valueOf(parentId));
        contentValues.put("c_ctime", String.valueOf(System.currentTimeMillis()));
        contentValues.put("creator", userAccount.getCurrentIdentity().getName());
        contentValues.put("type", "file");
        contentValues.put("icon", originalType);
        contentValues.put("current_user_id", Integer.valueOf(userAccount.getCurrentIdentity().getId()));
        contentValues.put("file_local_original_path", originalPath);
        contentValues.put("file_upload_status", "uploading");
        contentValues.put("exist_status", "Y");

        // The returned row URI string becomes the upload's key in FileUploadManager, matching the
        // status lookup in ItemClickHandler.
        Uri uri = getContentResolver().insert(PanStoreUri.PanStoreColumns.getContentUri(this), contentValues);

        FileUploadManager.getInstance().upload(this, uri.toString(), parentId, fileName, originalPath, panDownloadUrl);

        loadFolder(parentId, inSharedArea, titleName, 20002);
    }

    /**
     * Builds the one-file result returned to a Cordova or other picker caller, then closes the
     * screen. The local path is the item's file path if it has one. Otherwise it is the kit
     * download root plus the file name, created empty when missing so a path always exists. A name
     * that resolves outside the download root closes the screen without setting a result.
     */
    final void openFileLocally(int position, String panDownloadUrl) {
        Intent intent = new Intent();
        List<String> allPaths = new ArrayList<String>();
        List<String> allNames = new ArrayList<String>();
        List<String> realType = new ArrayList<String>();
        List<String> panDownloadUrls = new ArrayList<String>();
        if (displayList.get(position).getFilePath() != null) {
            allPaths.add(displayList.get(position).getFilePath());
        } else {
            String fileName = displayList.get(position).getName();
            String downloadRoot = MXKit.getInstance().getKitConfiguration().getDownloadFileRoot();
            File file = new File(downloadRoot + fileName);
            if (!isInsideFolder(downloadRoot, file)) {
                PanMainActivity.this.finish();
                return;
            }
            if (file.exists()) {
                allPaths.add(file.getAbsolutePath());
            } else {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                allPaths.add(file.getAbsolutePath());
            }
        }
        allNames.add(displayList.get(position).getName());
        realType.add(displayList.get(position).getType());
        panDownloadUrls.add(displayList.get(position).getDownloadUrl());

        if (!allNames.isEmpty()) {
            boolean[] imageFlags = new boolean[allNames.size()];
            boolean[] videoFlags = new boolean[allNames.size()];
            // The MIME type is guessed from the file name with "application/octet-stream" as
            // fallback. It sets the video or image flag for the single entry.
            String original = MimeTypeUtil.getMimeTypeForViewing("application/octet-stream", displayList.get(position).getName());
            if (FileUtil.isVideo(original)) {
                videoFlags[0] = true;
            } else if (FileUtil.isImage(original)) {
                imageFlags[0] = true;
            }

            // The size and the fetched URL travel with the parcel so the caller can use the file
            // even when the local copy is empty.
            FilePickerParcelObject parcelObject = new FilePickerParcelObject(allPaths, allNames, realType, panDownloadUrls, imageFlags, videoFlags, allNames.size(), panDownloadUrl, displayList.get(position).getSize());
            intent.putExtra(FilePickerParcelObject.class.getCanonicalName(), parcelObject);
        }
        PanMainActivity.this.setResult(RESULT_OK, intent);
        PanMainActivity.this.finish();
    }

    /**
     * Confirmation before a download. The message shows the formatted file size, and the positive
     * button passes destDir to DownloadConfirmListener, where null means the default pan folder.
     */
    private void showDownloadDialog(final int position, final String destDir) {
        MXDialog.Builder builder = new MXDialog.Builder(PanMainActivity.this);
        builder.setTitle(this.getResources().getString(R.string.mx_pan_transfer_dialog_title));
        String size = FileUtil.formatSize(displayList.get(position).getSize());
        builder.setMessage(String.format(this.getResources().getString(R.string.mx_pan_transfer_dialog_message), size));
        builder.setPositiveButton(R.string.mx_pan_transfer_dialog_download, new DownloadConfirmListener(this, position, destDir));
        builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
    }

    final void updateSaveButton() {
        // String.valueOf turns a null moveFileParent into "null", which never equals a numeric id,
        // so without a move source the button follows saveEnabled alone. For example,
        // moveFileParent "12" with parentId 12 disables the button.
        if (!String.valueOf(moveFileParent).equals(String.valueOf(parentId)) && saveEnabled) {
            moveSaveView.setTextColor(getResources().getColor(R.color.mx_pan_save_button_text_color));
            moveSaveView.setEnabled(true);
        } else {
            moveSaveView.setTextColor(getResources().getColor(R.color.mx_pan_option_move_save_color));
            moveSaveView.setEnabled(false);
        }
    }

    @Override
    public void onLoadFinished(Loader<PanFileEntry> loader, PanFileEntry entry) {
        // A null entry closes the screen.
        if (entry == null) {
            finish();
            return;
        }

        // Only the search path stops the refresh header here; a normal refresh stops it in the
        // sync callbacks of onRefresh.
        if (searching) {
            listView.stopRefresh();
        }
        long dateTaken = System.currentTimeMillis();
        CharSequence timeString = new SimpleDateFormat("HH:mm").format(dateTaken);
        listView.setRefreshTime(timeString.toString());

        // The entry's fields are reused: getPath is the title, getSize the parent id, isDirectory
        // the shared-area flag and getTitle the parent path. These overwrite what the caller set,
        // so parentId now matches the loaded folder.
        Cursor cursor = entry.getCursor();
        titleName = entry.getPath();

        parentId = entry.getSize();

        // Rechecks the move/save button now that parentId matches the loaded folder.
        updateSaveButton();

        inSharedArea = entry.isDirectory();
        parentPath = entry.getTitle();
        // With no title from the entry, the shared-area name or the default pan title is shown.
        if (TextUtils.isEmpty(titleName)) {
            if (inSharedArea) {
                titleName = PanMainActivity.this.getResources().getString(R.string.mx_pan_file_sharing_subarea);
            } else {
                titleName = PanMainActivity.this.getResources().getString(R.string.mx_pan_default_title_name);
            }
        }

        // The buckets must be filled before the empty checks below, which look at displayList.
        populateFromCursor(cursor);

        ImageButton searchBtn = this.searchButton;
        // Inside a folder: an empty result shows the empty-folder layout, add is allowed, and
        // search is hidden. Sort is shown unless edit mode is on.
        if (parentId != 0) {
            if (displayList == null || displayList.size() == 0) {
                listView.setVisibility(View.VISIBLE);
                emptyStartLayout.setVisibility(View.GONE);
                emptySearchLayout.setVisibility(View.GONE);
                emptyFolderLayout.setVisibility(View.VISIBLE);
                searchResultEmptyLayout.setVisibility(View.GONE);
                emptyShareLayout.setVisibility(View.GONE);
            }
            addButton.setVisibility(View.VISIBLE);
            if (!adapter.isEditMode()) { // edit mode不显示排序按钮
                sortButton.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(moveFileParent) && !"0".equals(moveFileParent)) {
                fileSharingLayout.setVisibility(View.GONE);
            }
            searchBtn.setVisibility(View.GONE);
        } else { //父目录是 0，为根目录
            // Root of the shared area: an empty result shows the empty-share layout, and add, sort
            // and search are hidden.
            if (inSharedArea) {
                if (displayList == null || displayList.size() == 0) {
                    listView.setVisibility(View.VISIBLE);
                    emptyStartLayout.setVisibility(View.GONE);
                    emptySearchLayout.setVisibility(View.GONE);
                    emptyFolderLayout.setVisibility(View.GONE);
                    searchResultEmptyLayout.setVisibility(View.GONE);
                    emptyShareLayout.setVisibility(View.VISIBLE);
                }
                addButton.setVisibility(View.GONE);
                sortButton.setVisibility(View.GONE);
                searchBtn.setVisibility(View.GONE);
            } else if (TextUtils.isEmpty(parentPath)) {
                // Root with no path while searching keeps type labels and shows the "no search"
                // layout for empty results.
                if (searching == true) { // 搜索状态下没有结果时显示搜索空页面
                    rootMode = true;
                    if (displayList == null || displayList.size() == 0) {
                        listView.setVisibility(View.GONE);
                        emptyStartLayout.setVisibility(View.GONE);
                        emptySearchLayout.setVisibility(View.VISIBLE);
                        emptyFolderLayout.setVisibility(View.GONE);
                        searchResultEmptyLayout.setVisibility(View.GONE);
                        emptyShareLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (displayList == null || displayList.size() == 0) {
                        // PAN首页，显示“快来开启PAN之旅吧”提示
                        listView.setVisibility(View.VISIBLE);
                        emptyStartLayout.setVisibility(View.VISIBLE);
                        emptyShareLayout.setVisibility(View.GONE);
                        emptySearchLayout.setVisibility(View.GONE);
                        emptyFolderLayout.setVisibility(View.GONE);
                        searchResultEmptyLayout.setVisibility(View.GONE);
                    }

                    // Root in edit mode, the move picker: keeps the move bar, hides sort, hides
                    // every empty layout and uses the move title.
                    if (adapter.isEditMode()) { // 在编辑模式，只保留取消，剔除排序按钮。
                        moveLayout.setVisibility(View.VISIBLE);
                        sortButton.setVisibility(View.GONE);
                        searchButton.setVisibility(View.VISIBLE);
                        fileSharingLayout.setVisibility(View.VISIBLE);
                        emptySearchLayout.setVisibility(View.GONE);
                        emptyFolderLayout.setVisibility(View.GONE);
                        searchResultEmptyLayout.setVisibility(View.GONE);
                        emptyShareLayout.setVisibility(View.GONE);
                        emptyStartLayout.setVisibility(View.GONE);
                        titleName = this.getResources().getString(R.string.mx_pan_move_title);
                    } else {
                        // Plain root: restores the default header, sharing row, title and the add,
                        // sort and search buttons.
                        defaultHeader.setVisibility(View.VISIBLE);
                        searchHeader.setVisibility(View.GONE);
                        fileSharingLayout.setVisibility(View.VISIBLE);
                        titleName = PanMainActivity.this.getResources().getString(R.string.mx_pan_default_title_name);
                        searchButton.setVisibility(View.VISIBLE);
                        addButton.setVisibility(View.VISIBLE);
                        sortButton.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Root with a parent path: an empty result shows the search-result-empty layout,
                // and labels stay on.
                rootMode = true;
                if (displayList == null || displayList.size() == 0) {
                    listView.setVisibility(View.VISIBLE);
                    emptyStartLayout.setVisibility(View.GONE);
                    emptyShareLayout.setVisibility(View.GONE);
                    emptySearchLayout.setVisibility(View.GONE);
                    emptyFolderLayout.setVisibility(View.GONE);
                    searchResultEmptyLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        // 如果是从其它页面转发、保存，则需要做一些UI和逻辑修改，特殊处理
        if (saveToPan) {
            searchButton.setVisibility(View.GONE);
            sortButton.setVisibility(View.GONE);
            titleName = getString(R.string.mx_pan_save_title);

            // Save mode overrides the buttons: sort is hidden, add is shown, and search is shown
            // only at the plain root.
            if (parentId == 0 && !inSharedArea) {
                searchButton.setVisibility(View.VISIBLE);
                sortButton.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);
            } else {
                searchButton.setVisibility(View.GONE);
                sortButton.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);
            }
        }
        // A conversation launch hides add and sort whatever the folder state.
        if (conversationId >= 0) {
            sortButton.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
        }

        titleView.setText(titleName);

        // 界面显示
        if (displayList != null && displayList.size() != 0) {
            // Any non-empty result hides every empty-state layout, whatever was shown above.
            listView.setVisibility(View.VISIBLE);
            emptyFolderLayout.setVisibility(View.GONE);
            emptyShareLayout.setVisibility(View.GONE);
            emptySearchLayout.setVisibility(View.GONE);
            emptyStartLayout.setVisibility(View.GONE);
            searchResultEmptyLayout.setVisibility(View.GONE);
        }
        // The shared-area root always shows its groups newest first, ignoring the user's sort
        // choice; other folders get the stored order.
        if (parentId == 0 && inSharedArea) {
            sortListByTime(groupList, "DESC");
            this.displayList.clear();
            displayList.addAll(groupList);
            displayList.addAll(dirList);
            displayList.addAll(fileItemList);
            adapter.notifyDataSetChanged();
        } else {
            applySortOrder();
        }
        // Type labels follow root mode, and the adapter gets the rebuilt list and the loaded
        // parent id.
        adapter.setShowTypeLabel(rootMode);
        adapter.setItems(displayList);
        adapter.setParentId(parentId);
        adapter.notifyDataSetChanged();
    }

    /**
     * Creates an empty timestamped .jpg in the kit cache root. selectImageFromAlbum stores its
     * path in AppSessionState's subtitle, which the REQUEST_CAMERA branch of onActivityResult
     * reads back. photoFile is left unchanged when external storage is not mounted.
     */
    public void prepareCameraFile() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            /* SD卡不存在 */
            return;
        }

        // define the file-name to save photo taken by Camera activity
        photoFile = new File(MXKit.getInstance().getKitConfiguration().getCacheRoot(), String.valueOf(System.currentTimeMillis()) + ".jpg");
        try {
            photoFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the file if a local copy exists at the default pan download layout, or else offers
     * preview or download. The path matches downloadFileTo's default. For example, root
     * "/sd/panfiles/", server path "docs" and name "a.pdf" give "/sd/panfiles/docs/a.pdf". A name
     * that resolves outside the root does nothing.
     */
    public void openOrDownloadFile(final int position) {
        PanFileApi api = new PanFileApi();
        String parentPath = api.getFullPath(this, String.valueOf(parentId));
        final String panRoot = MXKit.getInstance().getKitConfiguration().getSdCardFolder() + "/panfiles/";
        final String localPath = panRoot + parentPath + File.separator + displayList.get(position).getName();
        final String fileName = displayList.get(position).getName();
        File f = new File(localPath);
        if (!isInsideFolder(panRoot, f)) {
            return;
        }
        if (f.exists()) {
            String fileTitle = FileUtil.getFileType(fileName);
            filePreviewer.open(localPath, fileTitle, PanMainActivity.this);
        } else {
            String[] items = {getResources().getString(R.string.mx_pan_preview), getResources().getString(R.string.mx_pan_download)};
            new MXDialog.Builder(PanMainActivity.this).setItems(items, new FileActionListener(this, position)).create().show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK is ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Read for every request code, but only the camera branch uses it.
        String originalPath = AppSessionState.getInstance().getSubtitle();
        switch (requestCode) {
            case REQUEST_CAMERA: {
                if (!TextUtils.isEmpty(originalPath)) {
                    File f = new File(originalPath);
                    String fileName = f.getName();
                    uploadFile(fileName, "image", originalPath);
                } else {
                    KitCommonUtils.showToastResId(this, R.string.mx_pan_upload_no_image, Toast.LENGTH_SHORT);
                }
                break;
            }
            // Gallery picks are compressed unless the original-image flag is set. Each path is
            // size-checked on its own; an over-limit image shows a toast and the loop moves on.
            case REQUEST_GALLERY: {
                if (data == null) {
                    return;
                }

                String[] allPaths = data.getStringArrayExtra("all_path");
                // 是否为原图
                boolean originFlag = data.getBooleanExtra("IS_ORIGN_IMAGE_ENABLE", false);
                for (String s : allPaths) {
                    String path = originFlag ? s : KitCommonUtils.compressImageFile(s, 0, 0);
                    if (!TextUtils.isEmpty(path)) {
                        File f = new File(path);
                        String fileName = f.getName();
                        // 检查文件是否超界
                        int result = KitCommonUtils.checkAttachmentSize(this, path);
                        if (result != 0) {
                            int maxSize = KitCommonUtils.getUploadMaxSizeMb();
                            KitCommonUtils.showToastWithOptions(this, String.format
                                    (getResources().getString(R.string
                                            .mx_attachement_oversize), maxSize), 0, true);
                        } else {
                            uploadFile(fileName, "image", path);
                        }
                    } else {
                        KitCommonUtils.showToastResId(this, R.string.mx_pan_upload_no_image, Toast.LENGTH_SHORT);
                    }
                }
                break;
            }
            // Request code 15 comes from FilePickerActivity.startPicker in the add menu; the
            // parcel goes through uploadPickedFiles.
            case 15:
                if (data == null)
                    return;
                FilePickerParcelObject selectedFiles = (FilePickerParcelObject) data.getParcelableExtra
                        (FilePickerParcelObject.class.getCanonicalName());
                uploadPickedFiles(selectedFiles);
                break;
            // Request code 5 comes from VideoActivity in selectImageFromAlbum. Videos are uploaded
            // as "video" without compression, after the same size check.
            case 5: {
                if (data == null)
                    return;
                String[] allPaths = data.getStringArrayExtra("all_path");
                for (String s : allPaths) {
                    if (!TextUtils.isEmpty(s)) {
                        File f = new File(s);
                        String fileName = f.getName();
                        // 检查文件是否超界
                        int result = KitCommonUtils.checkAttachmentSize(this, s);
                        if (result != 0) {
                            int maxSize = KitCommonUtils.getUploadMaxSizeMb();
                            KitCommonUtils.showToastWithOptions(this, String.format
                                    (getResources().getString(R.string
                                            .mx_attachement_oversize), maxSize), 0, true);
                        } else {
                            uploadFile(fileName, "video", s);
                        }
                    } else {
                        KitCommonUtils.showToastResId(this, R.string.mx_pan_upload_no_video, Toast.LENGTH_SHORT);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Opening the shared area loads parent 0 with isGroup true and no query_model, and hides
        // the controls the shared area does not allow.
        if (viewId == R.id.file_sharing_layout) { // 点击共享区域
            inSharedArea = true;
            fileSharingLayout.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            sortButton.setVisibility(View.GONE);
            titleView.setText(PanMainActivity.this.getResources().getString(R.string.mx_pan_file_sharing_subarea));
            Bundle bundle = new Bundle();
            bundle.putLong("parent_id", 0L);
            bundle.putBoolean("isGroup", inSharedArea);
            bundle.putString("title_name", PanMainActivity.this.getResources().getString(R.string.mx_pan_file_sharing_subarea));
            loaderManager = getLoaderManager();
            loaderManager.restartLoader(LOADER_ID, bundle, this);
        } else if (viewId == R.id.pan_title_left_button || viewId == R.id.title_left_button) {
            handleBack();
        } else if (viewId == R.id.add_btn) {
            MXDialog.Builder addMenuBuilder = new MXDialog.Builder(PanMainActivity.this);
            final List<String> itemsList = new ArrayList<String>();

            // Upload entries appear only in plain browsing; in edit or forward mode the menu
            // offers only "create folder".
            if (!adapter.isEditMode() && !adapter.isForwardMode()) {
                itemsList.add(PanMainActivity.this.getResources().getString(R
                        .string.mx_pan_upload_files));
                itemsList.add(PanMainActivity.this.getResources().getString(R
                        .string.mx_pan_upload_files_from_album));
                itemsList.add(PanMainActivity.this.getResources().getString(R
                        .string.mx_pan_upload_files_from_camera));
            }
            itemsList.add(PanMainActivity.this.getResources().getString(R.string.mx_pan_create_new_files));
            addMenuBuilder.setItems(itemsList.toArray(
                    new String[itemsList.size()]), new DialogInterface.OnClickListener() {
                @RequiresApi(api = 16)
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The chosen row is matched by its label text, so the four labels must differ.
                    if (itemsList.get(which).equals(PanMainActivity.this.getResources().getString(R.string.mx_pan_upload_files))) {
                        FilePickerActivity.startPicker(PanMainActivity.this,
                                true, 15);
                    } else if (itemsList.get(which).equals(PanMainActivity.this.getResources().getString(R.string.mx_pan_upload_files_from_album))) {
                        selectImageFromAlbum();
                    } else if (itemsList.get(which).equals(PanMainActivity.this.getResources().getString(R.string.mx_pan_upload_files_from_camera))) {
                        // The camera opens only after the permission is granted. A denial does
                        // nothing, and the rationale case shows the permission dialog.
                        permissionRequest.requestPermissions(new String[]{Manifest.permission.CAMERA}, new PermissionListener() {

                            @Override
                            public void onGranted() {
                                capturePhoto();
                            }

                            @Override
                            public void onDenied(List<String> deniedPermissions) {

                            }

                            @Override
                            public void onShouldShowRationale(List<String> deniedPermissions) {
                                PermissionRequest.showDialog(PanMainActivity.this,
                                        PermissionRequest.deniedPermissionToMsg(deniedPermissions));

                            }
                        });
                    } else if (itemsList.get(which).equals(PanMainActivity.this.getResources().getString(R.string.mx_pan_create_new_files))) {
                        MXDialog.Builder builder = new MXDialog.Builder(PanMainActivity.this);
                        builder.setMessage(R.string.mx_pan_create_new_files);
                        // Set an EditText view to get user input
                        final EditText input = new EditText(PanMainActivity.this);
                        input.setHint(PanMainActivity.this.getResources().getString(R.string.mx_pan_please_input_dir_name));
                        input.setBackground(PanMainActivity.this.getResources().getDrawable(R.drawable.mx_pan_create_new_file_bg));
                        input.setTextSize(13f);
                        input.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        input.requestFocus();
                        builder.setView(input);
                        builder.setPositiveButton(R.string.mx_pan_create, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // 这里创建文件夹
                                dialog.dismiss();
                                inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
                                PanFileApi panFileApi = new PanFileApi();
                                // Creates the folder on the server under the current parentId with
                                // the typed name, which is sent unchecked. Failure hides the
                                // keyboard and shows the base error handling.
                                panFileApi.createDir(String.valueOf(parentId), input.getText().toString(), new ServiceCallback(PanMainActivity.this) {

                                    @Override
                                    public void failure(MXError error) {
                                        inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
                                        super.failure(error);
                                    }

                                    @Override
                                    public void success(Object data) {
                                        super.success(data);

                                        // On success the adapter's selected position moves down by
                                        // one, the server JSON is stored as a provider row, and a
                                        // matching PanFileItem is put at the head of dirList.
                                        adapter.setSelectedPosition(adapter.getSelectedPosition() + 1);
                                        ContentResolver resolver = PanMainActivity.this.getContentResolver();
                                        UserAccount userAccount = CacheManager.getInstance()
                                                .getCurrentUser();
                                        JSONObject jsonObject = (JSONObject) data;
                                        ContentValues contentValues = PanFileItem
                                                .toContentValues(jsonObject, userAccount);
                                        resolver.insert(PanStoreUri.PanStoreColumns.getContentUri
                                                (PanMainActivity
                                                        .this), contentValues);

                                        // 更新本地显示
                                        PanFileItem newDir = new PanFileItem();
                                        newDir.setFid(jsonObject.getLong("fid"));
                                        newDir.setParent(jsonObject.getLong("parent"));
                                        newDir.setName(jsonObject.getString("name"));
                                        newDir.setSize(jsonObject.getLong("size"));
                                        newDir.setAccessTime(jsonObject.getLong("c_atime"));
                                        newDir.setCreateTime(jsonObject.getLong("c_ctime"));
                                        newDir.setModifyTime(jsonObject.getLong("c_mtime"));
                                        newDir.setCreator(jsonObject.getString("creator"));
                                        newDir.setEditor(jsonObject.getString("editor"));
                                        newDir.setType(jsonObject.getString("type"));
                                        newDir.setUploadStatus("upload_complete");
                                        newDir.setIcon(FileUtil.getIconType(jsonObject.getString("icon")));
                                        dirList.add(0, newDir);

                                        // The list is rebuilt from folders and files only, without
                                        // a reload. The empty-folder layout is hidden because the
                                        // folder now has at least one row.
                                        displayList.clear();
                                        displayList.addAll(dirList);
                                        displayList.addAll(fileItemList);

                                        adapter.notifyDataSetChanged();

                                        listView.setVisibility(View.VISIBLE);
                                        emptyFolderLayout.setVisibility(View.GONE);
                                    }
                                });

                            }
                        });
                        builder.setNegativeButton(R.string.mx_pan_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Canceled.
                                dialog.dismiss();
                            }
                        });
                        AlertDialog inputdialog = builder.create();
                        // The soft keyboard opens with the dialog so the name can be typed at
                        // once.
                        inputdialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        inputdialog.show();
                    }
                }
            });
            addMenuBuilder.create();
            addMenuBuilder.show();
        } else if (viewId == R.id.sort_btn) { // 排序按钮
            int lastPosition = MXPreferenceEngine.getInstance(PanMainActivity.this).getLastPosition(sortDialogKey);
            MXDialog.Builder builder = new MXDialog.Builder(PanMainActivity.this);
            final List<String> sortKindStrings = new ArrayList<String>();
            sortKindStrings.add(PanMainActivity.this.getResources().getString(R.string.mx_pan_sort_by_name_asc));
            sortKindStrings.add(PanMainActivity.this.getResources().getString(R.string.mx_pan_sort_by_name_desc));
            sortKindStrings.add(PanMainActivity.this.getResources().getString(R.string.mx_pan_sort_by_time_asc));
            sortKindStrings.add(PanMainActivity.this.getResources().getString(R.string.mx_pan_sort_by_time_desc));
            sortKindStrings.add(PanMainActivity.this.getResources().getString(R.string.mx_pan_sort_by_size_asc));
            sortKindStrings.add(PanMainActivity.this.getResources().getString(R.string.mx_pan_sort_by_size_desc));
            // With no stored row, the dialog marks row 3, time descending, the same default
            // applySortOrder uses.
            if (lastPosition == -1) {
                lastPosition = 3;
            }
            builder.setCustomSelectedView(sortKindStrings, lastPosition, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MXPreferenceEngine.getInstance(PanMainActivity.this).saveLastPositon(sortDialogKey, which);
                    // Each row sorts the current lists, shows a toast and stores the matching sort
                    // type for the account. The constants equal the row index, so row n saves n.
                    switch (which) {
                        case 0:
                            sortByName("ASC");
                            KitCommonUtils.showToast(PanMainActivity.this, PanMainActivity.this.getResources().getString(R.string.mx_pan_resort), Toast.LENGTH_SHORT);
                            MXPreferenceEngine.getInstance(PanMainActivity.this).savePanSortType(getAccountId(), sortNameAsc);
                            break;
                        case 1:
                            sortByName("DESC");
                            KitCommonUtils.showToast(PanMainActivity.this, PanMainActivity.this.getResources().getString(R.string.mx_pan_resort), Toast.LENGTH_SHORT);
                            MXPreferenceEngine.getInstance(PanMainActivity.this).savePanSortType(getAccountId(), sortNameDesc);
                            break;
                        case 2:
                            sortByTime("ASC");
                            KitCommonUtils.showToast(PanMainActivity.this, PanMainActivity.this.getResources().getString(R.string.mx_pan_resort), Toast.LENGTH_SHORT);
                            MXPreferenceEngine.getInstance(PanMainActivity.this).savePanSortType(getAccountId(), sortTimeAsc);
                            break;
                        case 3:
                            sortByTime("DESC");
                            KitCommonUtils.showToast(PanMainActivity.this, PanMainActivity.this.getResources().getString(R.string.mx_pan_resort), Toast.LENGTH_SHORT);
                            MXPreferenceEngine.getInstance(PanMainActivity.this).savePanSortType(getAccountId(), sortTimeDesc);
                            break;
                        case 4:
                            sortBySize("ASC");
                            KitCommonUtils.showToast(PanMainActivity.this, PanMainActivity.this.getResources().getString(R.string.mx_pan_resort), Toast.LENGTH_SHORT);
                            MXPreferenceEngine.getInstance(PanMainActivity.this).savePanSortType(getAccountId(), sortSizeAsc);
                            break;
                        case 5:
                            sortBySize("DESC");
                            KitCommonUtils.showToast(PanMainActivity.this, PanMainActivity.this.getResources().getString(R.string.mx_pan_resort), Toast.LENGTH_SHORT);
                            MXPreferenceEngine.getInstance(PanMainActivity.this).savePanSortType(getAccountId(), sortSizeDesc);
                            break;
                    }
                }
            });

            builder.create();
            builder.show();
        } else if (viewId == R.id.tv_pan_main_option_move_close) { // 取消
            // In forward or save mode, cancel just closes the screen.
            if (adapter.isForwardMode()) {
                finish();
                return;
            }

            // Cancelling a move restarts the loader with query mode 20001 for the current folder,
            // then closes the screen.
            Bundle bundle = new Bundle();
            bundle.putLong("parent_id", parentId);
            bundle.putBoolean("isGroup", false);
            bundle.putInt("query_model", 20001);
            bundle.putString("title_name", titleName);
            loaderManager = getLoaderManager();
            loaderManager.restartLoader(LOADER_ID, bundle, this);
            finish();
        } else if (viewId == R.id.tv_pan_main_option_move_save) {
            // 移动到当前目录
            if (saveToPan) {
                // 保存，需要先执行“转发”，然后再保存
                saveFromPan();
                // Saving first inserts local files as uploads, then sends pending pan ids one by
                // one. The pan-id step closes the screen when it finishes.
                savePendingFiles();
            } else {
                PanFileApi panFileApi = new PanFileApi();
                // Moves moveFileId into the current parentId. On success the server's JSON
                // replaces the local row matched by fid. The screen closes, and notifyRefresh lets
                // the instance underneath reload in onResume.
                panFileApi.moveFile("", moveFileId, String.valueOf(parentId), false, new ServiceCallback(this) {
                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                    }

                    @Override
                    public void success(Object data) {
                        super.success(data);
                        moveLayout.setVisibility(View.GONE);
                        adapter.setEditMode(false);
                        adapter.notifyDataSetChanged();
                        // 最新状态入库
                        ContentResolver resolver = PanMainActivity.this.getContentResolver();
                        UserAccount account = CacheManager.getInstance().getCurrentUser();

                        ContentValues contentValues = PanFileItem.toContentValues((JSONObject) data, account);
                        resolver.update(PanStoreUri.PanStoreColumns.getContentUri(PanMainActivity.this), contentValues, "fid = ?", new String[]{moveFileId});
                        PanMainActivity.this.finish();
                        // 通知列表刷新
                        PanListenerHub.getInstance().notifyRefresh();
                    }
                });
            }
        } else if (viewId == R.id.search_btn) {
            // Enters search mode: swaps headers, shows the empty-search layout and clears the
            // list. The search runs only as text is typed.
            this.searching = true;
            searchInput.setText("");
            defaultHeader.setVisibility(View.GONE);
            searchHeader.setVisibility(View.VISIBLE);
            fileSharingLayout.setVisibility(View.GONE);
            emptySearchLayout.setVisibility(View.VISIBLE);
            searchResultEmptyLayout.setVisibility(View.GONE);

            emptyShareLayout.setVisibility(View.GONE);
            emptyFolderLayout.setVisibility(View.GONE);
            emptyStartLayout.setVisibility(View.GONE);
            searchInput.requestFocus();
            inputMethodManager.showSoftInput(searchInput, 2);
            if (displayList != null && displayList.size() != 0) {
                displayList.clear();
            }
            adapter.notifyDataSetChanged();
            // A watcher is added on each press of the search button.
            searchInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each keystroke restarts the single loader with query mode 20003, so only the
                    // query for the latest text delivers.
                    searchKeyword = s.toString();
                    Bundle bundle = new Bundle();
                    bundle.putLong("parent_id", parentId);
                    bundle.putBoolean("isGroup", false);
                    bundle.putInt("query_model", 20003);
                    bundle.putString("title_name", titleName);
                    bundle.putString("condition", searchKeyword);
                    loaderManager = getLoaderManager();
                    loaderManager.restartLoader(LOADER_ID, bundle, PanMainActivity.this);

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pan_main_layout);
        // The permission helper must exist before any add-menu click can request the camera.
        permissionRequest = new PermissionRequest(this);
        registerActionListener();
        // initView creates listView and the adapter, so the click listener has to be set after it.
        initView();
        setItemClickListener();

    }

    /**
     * Turns the load Bundle into a PanTask query for the pan content URI. The current identity id
     * goes in through setProgress, so a logged-in user with an identity is required. parent_id
     * goes to setSize, isGroup to setCompleted, title_name to setFilePath, and a non-empty
     * condition to setFileName. query_model is applied only when present, since -1 marks it
     * absent.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        PanCursorLoader loader = new PanCursorLoader(this);
        loader.setUri(PanStoreUri.PanStoreColumns.getContentUri(this));

        PanTask query = new PanTask();
        CacheManager manager = CacheManager.getInstance();
        UserAccount user = manager.getCurrentUser();
        query.setProgress(user.getCurrentIdentity().getId());
        if (args != null) {
            query.setSize(args.getLong("parent_id"));
            query.setCompleted(args.getBoolean("isGroup"));
            query.setFilePath(args.getString("title_name"));
            if (!TextUtils.isEmpty(args.getString("condition"))) {
                query.setFileName(args.getString("condition"));
            }
            int queryModel = args.getInt("query_model", -1);
            if (queryModel != -1) {
                query.setStatus(queryModel);
            }
        }
        loader.setQuery(query);
        return loader;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is always consumed and routed to handleBack.
            case KeyEvent.KEYCODE_BACK:
                handleBack();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onRefresh() {
        // 搜索状态下只重新搜索，否则先同步再刷新当前目录
        if (searching) {
            // Pull-to-refresh while searching only reruns the search; otherwise a sync runs first.
            searchFiles();
        } else {
            PanSyncManager.getInstance().startSync(false, false, new ServiceCallback(PanMainActivity.this) {
                @Override
                public void success(Object data) {
                    super.success(data);
                    // After a successful sync, the header is stopped and the current folder
                    // reloaded on the main looper.
                    new Handler(PanMainActivity.this.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listView.stopRefresh();
                            loadFolder(parentId, inSharedArea, titleName, 20002);
                        }
                    });
                }

                @Override
                public void failure(MXError error) {
                    super.failure(error);
                    // A failed sync only stops the refresh header; the list stays as it was.
                    new Handler(PanMainActivity.this.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listView.stopRefresh();
                        }
                    });
                }
            });
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Takes the hub listener back, then reloads when another screen (such as a finished move)
        // has flagged a refresh. The visible title text is passed as the title.
        registerActionListener();
        if (PanListenerHub.getInstance().needsRefresh()) {
            loadFolder(parentId, inSharedArea, titleView.getText().toString(), 20002);
        }
    }

    public void selectImageFromAlbum() {
        MXDialog.Builder albumMenuBuilder = new MXDialog.Builder(PanMainActivity.this);

        final List<String> albumItemsList = new ArrayList<String>();
        albumItemsList.add(PanMainActivity.this.getResources().getString(R.string.mx_pan_upload_photos));
        albumItemsList.add(PanMainActivity.this.getResources().getString(R.string.mx_pan_upload_videos));
        albumMenuBuilder.setItems(albumItemsList.toArray(new String[albumItemsList.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent;
                switch (which) {
                    // Row 0 prepares a cache file and stores its path before opening the gallery,
                    // for the REQUEST_CAMERA branch to read back later.
                    case 0:
                        // Define the file-name to save photo taken by Camera activity
                        prepareCameraFile();
                        if (photoFile != null) {
                            AppSessionState.getInstance().setSubtitle(photoFile.getAbsolutePath());
                        }
                        intent = new Intent(PanMainActivity.this, GalleryActivity.class);
                        startActivityForResult(intent, REQUEST_GALLERY);
                        break;
                    // Row 1 opens the video picker under request code 5.
                    case 1:
                        intent = new Intent(PanMainActivity.this, VideoActivity.class);
                        startActivityForResult(intent, 5);
                        break;
                    default:
                        break;
                }
            }
        });

        albumMenuBuilder.create();
        albumMenuBuilder.show();

    }

    @Override
    public void takeSuccess(ImageSelection result) {
        super.takeSuccess(result);
        ArrayList<TImage> images = result.getImages();
        // An empty or missing selection is ignored, and only the first image is uploaded.
        if (images == null || images.isEmpty()) return;
        uploadImage(images.get(0).getOriginalPath());
    }

}
