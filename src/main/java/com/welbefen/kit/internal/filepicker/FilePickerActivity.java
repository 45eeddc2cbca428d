/*
 * Lets the user pick files, either from a local directory browser (LocalFilePickScreen) or from a
 * downloaded-files screen (DownloadFileScreen), and hands the picks back to the caller. Both
 * screens report picks and un-picks through listeners. The listeners keep four parallel lists
 * (path, name, type, url) and a running byte total, and refresh the bottom bar. On confirm, or
 * right after a pick in single-select mode, the lists are packed into a FilePickerParcelObject.
 * Each file also gets an image or video flag. In the usual case the object is returned as the
 * activity result. When fromDocView is set, it goes through proceedWithSelection instead, which
 * may forward it to ConversationSelecterActivity.
 */
package com.welbefen.kit.internal.filepicker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.DownloadFileScreen;
import com.welbefen.kit.internal.common.view.LocalFilePickScreen;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

/**
 * Activity for picking files from local storage or from downloaded files.
 *
 * Supports single and multi-file selection, a limit on the number of picked
 * files, and returns the selection packed into a {@link FilePickerParcelObject}
 * with image and video flags for each file.
 */
public class FilePickerActivity extends BaseActivity {
    private TextView titleText;
    private LinearLayout contentLayout;
    private TextView selectedSizeText;
    private Button confirmButton;
    private ImageButton backButton;
    private RelativeLayout bottomLayout;
    /**
     * Directory the local browser opens in, resolved in handleIntentData. Back also finishes the
     * activity here instead of going up a level.
     */
    private String startDirectory;

    /**
     * Lowercase extensions without the dot, compared with getFileExtension output. Video is tested
     * before image, so a name in both lists would count as video.
     */
    private final String[] videoExtensions = { "avi", "mp4", "3gp", "mov" };

    private final String[] imageExtensions = { "jpeg", "jpg", "png", "gif", "bmp", "wbmp" };
    private DownloadFileScreen downloadScreen;
    private LocalFilePickScreen localScreen;
    private RelativeLayout listItemLayout;
    /**
     * Byte sum of the picked files: added on pick, subtracted on un-pick, shown through
     * formatFileSize in the bottom bar.
     */
    private double totalSize;
    private boolean selectFromMail;
    /**
     * Cap on the number of picked files, not on bytes. It is Integer.MAX_VALUE unless the intent
     * carries INTENT_KEY_FILE_MAX_SIZE.
     */
    private int maxFileSize;
    private DownloadFileScreen.FileSelectListener downloadListener;
    private LocalFilePickScreen.OnFileSelectListener localListener;
    private final boolean enabled = false;

    private final String tag = "FilePickerActivity";
    /**
     * The four lists are parallel: each pick appends one entry to every list, and each un-pick
     * removes the first equal entry from each list on its own. For local files, the path, type and
     * url entries all hold the absolute path.
     */
    private List<String> filePaths = new ArrayList<String>();
    private List<String> fileNames = new ArrayList<String>();
    private List<String> fileTypes = new ArrayList<String>();// original_type
    private List<String> fileUrls = new ArrayList<String>();// download_url

    // set to false if pick single file
    private boolean multiSelect = true;

    // set to true if select file for docview
    private boolean fromDocView = false;

    private int mailSize;

    /**
     * True only while switchMode shows the download screen; back then finishes at once instead of
     * walking up the local tree.
     */
    private boolean atRoot = true;

    /**
     * Finishes with RESULT_OK and the selection. When nothing is picked, it only shows a toast and
     * the activity stays open. Flags are set per name: "Clip.MP4" gives "mp4" and sets
     * videoFlags[i]; "a.png" sets imageFlags[i]; "notes", with no dot, sets neither.
     */
    private void returnResult() {
        if (filePaths.isEmpty() || fileNames.isEmpty()) {
            KitCommonUtils.showToast(FilePickerActivity.this, getString(R.string.mx_conversation_file_pick_empty), Toast.LENGTH_SHORT);
        } else {
            Intent intent = new Intent();
            if (fileNames != null && !fileNames.isEmpty()) {
                boolean[] imageFlags = new boolean[fileNames.size()];
                boolean[] videoFlags = new boolean[fileNames.size()];
                for (int i = 0; i < fileNames.size(); i++) {
                    String fileName = fileNames.get(i);
                    if (Arrays.asList(videoExtensions).contains(getFileExtension(fileName))) {
                        videoFlags[i] = true;
                    } else if (Arrays.asList(imageExtensions).contains(getFileExtension(fileName))) {
                        imageFlags[i] = true;
                    }
                }
                // count is the number of names. extraInfo is null, and totalSize is passed as 0
                // rather than the running totalSize field.
                FilePickerParcelObject parcelObject = new FilePickerParcelObject(filePaths, fileNames, fileTypes, fileUrls, imageFlags,
                        videoFlags, fileNames.size(), null, 0);
                // The receiver must read this extra under the canonical class name of
                // FilePickerParcelObject.
                intent.putExtra(FilePickerParcelObject.class.getCanonicalName(), parcelObject);
            }
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Starts through the Cordova interface so the result is delivered to the given plugin. Only
     * the count cap is set, so multi-select keeps its default of true.
     */
    public static void startFromPlugin(CordovaPlugin cordovaPlugin, Activity activity,
                                       CordovaInterface cordovaInterface,
                                       int maxFileSize, int requestCode){
        Intent intent = new Intent(activity, FilePickerActivity.class);
        intent.putExtra("INTENT_KEY_FILE_MAX_SIZE", maxFileSize);
        cordovaInterface.startActivityForResult(cordovaPlugin, intent, requestCode);

    }

    /**
     * from_docview forces single-select in handleIntentData. Whether conversation_id is present
     * later decides in proceedWithSelection whether the pick is returned or forwarded.
     */
    public static void startFromDocView(Activity activity ,boolean DocView,String convertsationId,int requestCode){
        Intent intent = new Intent(activity, FilePickerActivity.class);
        intent.putExtra("from_docview", DocView);
        intent.putExtra("conversation_id", convertsationId);
        activity.startActivityForResult(intent, requestCode);
    }

    @SuppressLint("DefaultLocale")
    private String getFileExtension(String filename) {
        // Returns the text after the last dot, lowercased with the default locale. With no dot it
        // returns "". For example, "a.tar.GZ" gives "gz", and "a." gives "".
        int dotIndex = filename.lastIndexOf(".");
        if (dotIndex == -1) {
            return "";
        }
        return filename.substring(dotIndex + 1, filename.length()).toLowerCase(Locale.getDefault());
    }

    /**
     * Runs after a single pick when fromDocView is set. With a conversation_id extra, it returns a
     * result built the same way as in returnResult. Without one, it passes the selection to
     * ConversationSelecterActivity and finishes without setting a result. If nothing was picked,
     * the intent carries no parcel extra.
     */
    private void proceedWithSelection() {
        String conversationId = getIntent().getStringExtra("conversation_id");
        if (conversationId != null) {
            Intent intent = new Intent();
            if (fileNames != null && !fileNames.isEmpty()) {
                boolean[] imageFlags = new boolean[fileNames.size()];
                boolean[] videoFlags = new boolean[fileNames.size()];
                for (int i = 0; i < fileNames.size(); i++) {
                    String fileName = fileNames.get(i);
                    if (Arrays.asList(videoExtensions).contains(getFileExtension(fileName))) {
                        videoFlags[i] = true;
                    } else if (Arrays.asList(imageExtensions).contains(getFileExtension(fileName))) {
                        imageFlags[i] = true;
                    }
                }
                FilePickerParcelObject parcelObject = new FilePickerParcelObject(filePaths, fileNames, fileTypes, fileUrls, imageFlags,
                        videoFlags, fileNames.size(), null, 0);
                intent.putExtra(FilePickerParcelObject.class.getCanonicalName(), parcelObject);
            }
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            Intent intent = new Intent(this, ConversationSelecterActivity.class);
            if (fileNames != null && !fileNames.isEmpty()) {
                boolean[] imageFlags = new boolean[fileNames.size()];
                boolean[] videoFlags = new boolean[fileNames.size()];
                for (int i = 0; i < fileNames.size(); i++) {
                    String fileName = fileNames.get(i);
                    if (Arrays.asList(videoExtensions).contains(getFileExtension(fileName))) {
                        videoFlags[i] = true;
                    } else if (Arrays.asList(imageExtensions).contains(getFileExtension(fileName))) {
                        imageFlags[i] = true;
                    }
                }
                FilePickerParcelObject parcelObject = new FilePickerParcelObject(filePaths, fileNames, fileTypes, fileUrls, imageFlags,
                        videoFlags, fileNames.size(), null, 0);
                intent.putExtra(FilePickerParcelObject.class.getCanonicalName(), parcelObject);
            }
            // The forwarded intent always carries from_docview as true, whatever this activity was
            // started with.
            intent.putExtra("from_docview", true);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Finishes when the download screen is shown. It also finishes when the browser is at the
     * start directory, at the filesystem root or at the external storage root. Anywhere else it
     * moves the browser one level up.
     */
    private void goBackInDirectory() {
        if (atRoot) {
            finish();
        } else {
            if (TextUtils.equals(startDirectory, localScreen.getCurrentPath()) ||
                    TextUtils.equals("/", localScreen.getCurrentPath()) ||
                    TextUtils.equals(Environment.getExternalStorageDirectory().getAbsolutePath(), localScreen.getCurrentPath())) {
                finish();
            } else {
                localScreen.backToParent();
            }
        }
    }

    private void setupListeners() {
        // Download-screen pick: the file is added only while under the count cap and only when
        // downloadScreen.selectFile accepts it. Otherwise a toast gives the reason.
        downloadListener = new DownloadFileScreen.FileSelectListener() {
            @Override
            public void onItemSelected(FilePO file) {
                if (fileNames.size() < maxFileSize) {
                    if (downloadScreen.selectFile(FilePickerActivity.this, file)) {
                        filePaths.add(file.getLocal_file_path());
                        fileNames.add(file.getName());
                        fileTypes.add(file.getOriginal_type());// original_type
                        fileUrls.add(file.getDownload_url());// download_url
                        totalSize += file.getSize();
                        confirmButton.setText(String.format(getResources().getString(R.string.mx_common_ok_number),
                                fileNames.size()));
                        selectedSizeText.setText(String.format(
                                getResources().getString(R.string.mx_conversation_file_pick_select_size),
                                KitCommonUtils.formatFileSize(totalSize)));
                    } else {
                        KitCommonUtils.showToast(FilePickerActivity.this,
                                getString(R.string.mx_toast_download_file_delete), Toast.LENGTH_SHORT);
                    }
                } else {
                    KitCommonUtils.showToast(FilePickerActivity.this,
                            String.format(getString(R.string.mx_work_circle_attachments_max_alert), maxFileSize),
                            Toast.LENGTH_SHORT);
                }
                // In single-select mode a pick ends the flow at once. This runs whether or not the
                // file above was added.
                if (!multiSelect) {
                    if (fromDocView) {
                        proceedWithSelection();
                    } else {
                        returnResult();
                    }
                }
            }

            @Override
            public void onItemDeselected(FilePO file) {
                // Un-pick reverses the pick: the size is subtracted and the matching values are
                // removed from each list by equality.
                totalSize -= file.getSize();
                filePaths.remove(file.getLocal_file_path());
                fileNames.remove(file.getName());
                fileTypes.remove(file.getOriginal_type());// original_type
                fileUrls.remove(file.getDownload_url());// download_url
                confirmButton
                        .setText(String.format(getResources().getString(R.string.mx_common_ok_number), fileNames.size()));
                selectedSizeText.setText(
                        String.format(getResources().getString(R.string.mx_conversation_file_pick_select_size),
                                KitCommonUtils.formatFileSize(totalSize)));
            }
        };
        // Local-browser pick: the same count cap applies. The entries are built from the File
        // itself, and totalSize grows by File.length().
        localListener = new LocalFilePickScreen.OnFileSelectListener() {
            @Override
            public void onFileSelected(File f) {
                if (fileNames.size() < maxFileSize) {
                    // The file is marked in the browser before the mode checks below. This happens
                    // even when the doc filter then leaves it out of the lists.
                    localScreen.markSelected(f);
                    if (multiSelect) {
                        filePaths.add(f.getAbsolutePath());
                        fileNames.add(f.getName());
                        fileTypes.add(f.getAbsolutePath());// original_type
                        fileUrls.add(f.getAbsolutePath());// download_url
                        totalSize += f.length();
                        confirmButton.setText(String.format(getResources().getString(R.string.mx_common_ok_number),
                                fileNames.size()));
                        selectedSizeText.setText(String.format(
                                getResources().getString(R.string.mx_conversation_file_pick_select_size),
                                KitCommonUtils.formatFileSize(totalSize)));
                    } else {
                        if (fromDocView) {
                            // Single picks with fromDocView accept only names whose suffix from
                            // the last dot contains "doc" or "ppt". For example, "plan.docx" gives
                            // ".docx" and is added, while "scan.pdf" gives ".pdf" and is not.
                            if (f.getName().lastIndexOf(".") != -1) {
                                String str = f.getName().substring(f.getName().lastIndexOf("."));
                                if (str.contains("doc") || str.contains("ppt")) {
                                    filePaths.add(f.getAbsolutePath());
                                    fileNames.add(f.getName());
                                    fileTypes.add(f.getAbsolutePath());
                                    fileUrls.add(f.getAbsolutePath());
                                    totalSize += f.length();
                                    confirmButton.setText(
                                            String.format(getResources().getString(R.string.mx_common_ok_number),
                                                    fileNames.size()));
                                    selectedSizeText.setText(String.format(
                                            getResources().getString(R.string.mx_conversation_file_pick_select_size),
                                            KitCommonUtils.formatFileSize(totalSize)));
                                }
                            }
                        } else {
                            filePaths.add(f.getAbsolutePath());
                            fileNames.add(f.getName());
                            fileTypes.add(f.getAbsolutePath());
                            fileUrls.add(f.getAbsolutePath());
                            totalSize += f.length();
                            confirmButton.setText(String.format(getResources().getString(R.string.mx_common_ok_number),
                                    fileNames.size()));
                            selectedSizeText.setText(String.format(
                                    getResources().getString(R.string.mx_conversation_file_pick_select_size),
                                    KitCommonUtils.formatFileSize(totalSize)));
                        }
                    }
                } else {
                    KitCommonUtils.showToast(FilePickerActivity.this,
                            String.format(getString(R.string.mx_work_circle_attachments_max_alert), maxFileSize),
                            Toast.LENGTH_SHORT);
                }
                // The same suffix test is repeated here to choose between forwarding the pick and
                // a not-supported toast.
                if (!multiSelect) {
                    if (fromDocView) {
                        if (f.getName().lastIndexOf(".") != -1) {
                            String str = f.getName().substring(f.getName().lastIndexOf("."));
                            if (str.contains("doc") || str.contains("ppt")) {
                                proceedWithSelection();
                            } else {
                                KitCommonUtils.showToast(FilePickerActivity.this, getString(R.string.mx_share_notsupport),
                                        Toast.LENGTH_SHORT);
                            }
                        } else {
                            KitCommonUtils.showToast(FilePickerActivity.this, getString(R.string.mx_share_notsupport),
                                    Toast.LENGTH_SHORT);
                        }
                    } else {
                        returnResult();
                    }
                }
            }

            @Override
            public void onFileDeselected(File f) {
                // Order does not matter here, because each list is searched by value
                // independently.
                filePaths.remove(f.getAbsolutePath());
                fileNames.remove(f.getName());
                fileTypes.remove(f.getAbsolutePath());// original_type
                fileUrls.remove(f.getAbsolutePath());// download_url
                totalSize -= f.length();
                selectedSizeText.setText(
                        String.format(getResources().getString(R.string.mx_conversation_file_pick_select_size),
                                KitCommonUtils.formatFileSize(totalSize)));
                confirmButton
                        .setText(String.format(getResources().getString(R.string.mx_common_ok_number), fileNames.size()));
            }
        };
        // The confirm button lives in the bottom bar, which findViewById shows only in
        // multi-select mode.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnResult();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Binds the views and fills in the initial button and size text. It reads multiSelect, so it
     * must run after handleIntentData.
     */
    private void findViewById() {
        listItemLayout = (RelativeLayout) findViewById(R.id.rl_file_picker_list_item);
        titleText = (TextView) findViewById(R.id.title_name);
        contentLayout = (LinearLayout) findViewById(R.id.mx_file_pick_content);
        selectedSizeText = (TextView) findViewById(R.id.file_selected_size);
        confirmButton = (Button) findViewById(R.id.file_selected_size_btn);
        backButton = (ImageButton) findViewById(R.id.title_left_button);
        bottomLayout = (RelativeLayout) findViewById(R.id.mx_file_pick_bottom_selected);
        titleText.setText(getString(R.string.mx_choose_file));
        if (multiSelect) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
        confirmButton.setText(String.format(getResources().getString(R.string.mx_common_ok_number), fileNames.size()));
        selectedSizeText.setText(String.format(getResources().getString(R.string.mx_conversation_file_pick_select_size),
                KitCommonUtils.formatFileSize(totalSize)));
    }

    /**
     * mutiFile false gives single-select mode, where the first pick returns at once.
     */
    public static void startPicker(Activity activity, boolean mutiFile, int requestCode) {
        Intent intent = new Intent(activity, com.welbefen.kit.internal.filepicker.FilePickerActivity.class);
        intent.putExtra("MultiFileItem", mutiFile);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * mail_size and select_from_mail are read in handleIntentData and only passed on to both
     * screens' constructors.
     */
    public static void startForMail(Activity activity, boolean mutiFile, int requestCode, int size) {
        Intent intent = new Intent(activity, com.welbefen.kit.internal.filepicker.FilePickerActivity.class);
        intent.putExtra("MultiFileItem", mutiFile);
        intent.putExtra("mail_size", size);
        intent.putExtra("select_from_mail", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Reads all launch extras into fields. It must run before the views and screens are built,
     * because both read these fields.
     */
    private void handleIntentData() {
        multiSelect = getIntent().getBooleanExtra("MultiFileItem", true);
        maxFileSize = getIntent().getIntExtra("INTENT_KEY_FILE_MAX_SIZE", Integer.MAX_VALUE);
        if (getIntent().hasExtra("StartDirectory")) {
            startDirectory = getIntent().getStringExtra("StartDirectory");
            if (startDirectory != null && startDirectory.length() > 0) {
                File startDirFile = new File(startDirectory);
                // A start directory that is missing or is not a directory is dropped, so the
                // fallback below takes over.
                if (!startDirFile.exists() || !startDirFile.isDirectory()) {
                    startDirectory = null;
                }
            }
        }
        // Fallback chain: "/" by default. If external storage is mounted, its root is used
        // instead. If that root has a Download folder, then root + "/Download" is used.
        if (TextUtils.isEmpty(startDirectory)) {
            startDirectory = "/";
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                startDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
                String startDirectoryDowmload = startDirectory + "/Download";
                if (new File(startDirectoryDowmload).exists()) {
                    startDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download";
                } else {
                    startDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
                }
            }
        }
        fromDocView = getIntent().getBooleanExtra("from_docview", false);
        // fromDocView overrides the MultiFileItem extra and always forces single-select.
        if (fromDocView) {
            multiSelect = false;
        }
        mailSize = getIntent().getIntExtra("mail_size", 0);
        selectFromMail = getIntent().getBooleanExtra("select_from_mail", false);
    }

    @Override
    public void onBackPressed() {
        goBackInDirectory();
    }

    // Shows the downloaded files (mode 0) or the local file browser (mode 1).
    private void switchMode(int mode) {
        if (mode == 0) {
            listItemLayout.setVisibility(View.GONE);
            contentLayout.removeAllViews();
            contentLayout.addView(downloadScreen, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            // The download screen counts as the top level for back handling.
            atRoot = true;
        } else if (mode == 1) {
            contentLayout.removeAllViews();
            contentLayout.addView(localScreen, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            // Updates the empty-list placeholder for the local browser's current file count.
            if (localScreen.getOnRefreshListener() != null) {
                localScreen.getOnRefreshListener().onRefresh(localScreen.getFileListsSize());
            }
            atRoot = false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mx_activity_file_picker);
        handleIntentData();
        findViewById();
        setupListeners();
        // The screens are created after setupListeners so that they receive non-null listeners.
        downloadScreen = new DownloadFileScreen(this, downloadListener, multiSelect, fromDocView, mailSize,
                selectFromMail);
        localScreen = new LocalFilePickScreen(this, startDirectory, localListener, multiSelect, mailSize,
                selectFromMail);
        localScreen.setOnRefreshListener(new LocalFilePickScreen.OnRefreshListener() {
            @Override
            public void onRefresh(int size) {
                // Shows the empty-list placeholder only when the reported entry count is 0.
                listItemLayout.setVisibility(size == 0 ? View.VISIBLE : View.GONE);
            }
        });
        contentLayout.removeAllViews();
        contentLayout.addView(localScreen,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        if (localScreen.getOnRefreshListener() != null) {
            localScreen.getOnRefreshListener().onRefresh(localScreen.getFileListsSize());
        }
        // The local browser is shown first, so back walks the directory tree rather than finishing
        // at once.
        atRoot = false;
    }
}
