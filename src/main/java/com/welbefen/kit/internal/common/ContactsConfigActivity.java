/*
 * A settings screen that turns a call reminder on or off for the current identity and manages a
 * downloadable contacts database for it. Turning it on runs the phone permission request, then the
 * overlay permission, then a version check through PersonInfoService, whose answer shows either
 * the installed data or a download prompt. A download lands in the sd card databases folder and is
 * checked against the MD5 in the update info. It is then copied into the app ROM cache databases
 * folder under cacheFileName, and its version, date and size are saved in MXPreferenceEngine under
 * the identity id. updateInfo, downloadFileName, cacheFileName and downloadState are shared across
 * these steps, and startDownload is reachable only from the button that showDownloadPrompt wires
 * up, after downloadFileName is set.
 */
package com.welbefen.kit.internal.common;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.ContactsDataUpdateInfo;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.FileStatus;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.util.Md5Utils;
import com.welbefen.kit.internal.core.downloader.DownloadObserver;
import com.welbefen.kit.internal.core.downloader.DownloaderManager;
import com.welbefen.kit.internal.core.service.PersonInfoService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.permission.FloatWindowManager;
import com.welbefen.kit.permission.listener.AppPermissionListener;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import unnamed.CacheManager;
import unnamed.ContactDataStore;

public class ContactsConfigActivity extends BaseActivity {
    public static final String DOWNLOAD_CONTACT_TAG = "download_contact";
    private LinearLayout downloadContainer;
    private Switch callRemindSwitch;
    private TextView updateDateText;
    private TextView dataSizeText;
    private TextView downloadProgressText;
    private ProgressBar downloadProgressBar;
    private TextView downloadButton;
    /**
     * Created in onCreate before any version check, because loadContactsDataInfo calls it
     * directly.
     */
    private PersonInfoService contactsService = null;
    /**
     * Set only when a version check succeeds with a non-null result; it supplies the URL, size,
     * MD5 and version used by the download steps, and stays null before that.
     */
    private ContactsDataUpdateInfo updateInfo;
    /**
     * cacheFileName followed by the update version, set in showDownloadPrompt; it names the file
     * in the sd card folder and its partial ".tmp" file.
     */
    private String downloadFileName;
    /**
     * Built in onCreate as "LOCALCONTACT_" plus the identity id plus ".db"; it names the installed
     * database in the app ROM cache folder.
     */
    private String cacheFileName = null;
    private ProgressBar loadingProgressBar;
    /**
     * downloadState starts at 0, which matches none of these codes; getDownloadStatus only
     * short-cuts on STATE_NOT_DOWNLOADED.
     */
    private int STATE_FAILED = 99;
    private int STATE_NOT_DOWNLOADED = 100;
    private int STATE_DOWNLOADING = 101;
    private int STATE_COMPLETED = 102;
    private int downloadState = 0;
    private PermissionRequest permissionRequest;
    /**
     * Set when the reminder is switched on, so that onResume can retry the overlay step once the
     * user returns from the permission screens.
     */
    private boolean pendingOverlayRequest;

    /**
     * Binds the views and reflects the stored reminder flag for the current identity in both the
     * switch and the visibility of the download area.
     */
    private void initView() {
        setContentView(R.layout.mx_activity_contacts_config);
        TextView titleNameText = (TextView) this.findViewById(R.id.title_name);
        titleNameText.setText(R.string.mx_settings_contacts_call_remind_tittle);
        permissionRequest = new PermissionRequest(this);

        ImageButton backButton = (ImageButton) this.findViewById(R.id.title_left_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        callRemindSwitch = (Switch) this.findViewById(R.id.call_remind_state);
        boolean listControl = MXPreferenceEngine.getInstance(this).isCallRemindEnable(CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId());
        callRemindSwitch.setChecked(listControl);

        LinearLayout callRemindContainer = (LinearLayout) this.findViewById(R.id.call_remind_state_container);
        downloadContainer = (LinearLayout) this.findViewById(R.id.call_remind_download_container);
        if (listControl) {
            downloadContainer.setVisibility(View.VISIBLE);
        } else {
            downloadContainer.setVisibility(View.GONE);
        }
        dataSizeText = (TextView) this.findViewById(R.id.contacts_data_size);
        downloadProgressText = (TextView) this.findViewById(R.id.contacts_downloading_progress);
        downloadButton = (TextView) this.findViewById(R.id.call_remind_download);
        downloadProgressBar = (ProgressBar) this.findViewById(R.id.contacts_pb_download);
        updateDateText = (TextView) this.findViewById(R.id.call_remind_date);
        loadingProgressBar = (ProgressBar) this.findViewById(R.id.firstloading);


        // The whole row acts as the toggle, and the wanted state is the opposite of what the
        // switch shows now.
        callRemindContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final boolean isChecked = !callRemindSwitch.isChecked();
                /**
                 * if the switch is checked true, should request all the Permission
                 */
                if (isChecked) {
                    // The switch is not checked here; it becomes checked only when the overlay
                    // permission succeeds in requestFloatWindowPermission.
                    pendingOverlayRequest = true;
                    //request the permissions first.
                    requestCallPermissions();
                } else {
                    // Turning off saves false, hides the download area and cancels any task keyed
                    // by the file URL; with no successful check, updateInfo is null and the cancel
                    // is skipped.
                    MXPreferenceEngine.getInstance(ContactsConfigActivity.this).saveCallRemindEnable(CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId(), false);
                    downloadContainer.setVisibility(View.GONE);
                    if (updateInfo != null) {
                        DownloaderManager.getInstance(ContactsConfigActivity.this).cancelTask(updateInfo.getFile_url());
                    }
                    callRemindSwitch.setChecked(isChecked);

                }
            }
        });

        // With the switch not clickable, taps fall through to the row listener, so every change
        // goes through the permission path.
        callRemindSwitch.setClickable(false);
    }

    /**
     * request the float window permission.
     */
    private void requestFloatWindowPermission() {
        // Only the success callback is handled: it checks the switch, saves the flag as true and
        // starts the version check, and any other outcome leaves the switch unchecked.
        FloatWindowManager.getInstance().applyOrShowFloatWindow(this, new AppPermissionListener() {
            public void handleOverLaySuccess() {
                callRemindSwitch.setChecked(true);
                MXPreferenceEngine.getInstance(ContactsConfigActivity.this).saveCallRemindEnable(CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId(), true);
                loadContactsDataInfo();
            }
        });
    }

    /**
     * Asks before downloading over mobile data: isWifi needs Wi-Fi info that is available and
     * CONNECTED. For example, a cellular-only connection shows the confirm dialog, while Wi-Fi, or
     * no network at all, goes straight to startDownload.
     */
    private void checkNetworkAndDownload() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isConnected = KitCommonUtils.isNetworkAvailable(this);
        boolean isWifi = info != null && info.isAvailable()&& info.getDetailedState() == NetworkInfo.DetailedState.CONNECTED;
        if (isConnected && !isWifi) {
            showUpdateConfirmDialog();
        } else {
            startDownload();
        }
    }

    /**
     * Asks for the four call-related permissions together; when all are granted it moves on to the
     * overlay step, and on denial it resets the switch to unchecked.
     */
    private void requestCallPermissions() {
        String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.READ_CALL_LOG};
        permissionRequest.requestPermissions(permissions, new PermissionListener() {
            public void onGranted() {
                MXLog.log("mxdebug", "[ContactsConfigActivity][checkRequiredPermission]onGranted");
                requestFloatWindowPermission();
            }

            public void onDenied(List<String> deniedPermissions) {
                MXLog.log("mxdebug", "[ContactsConfigActivity][checkRequiredPermission]onDenied");
                callRemindSwitch.setChecked(false);

            }

            public void onShouldShowRationale(List<String> permissionsRationale) {
                MXLog.log("mxdebug", "[ContactsConfigActivity][checkRequiredPermission]onShouldShowRationale");
                // Shows a dialog naming the permissions that need an explanation, and the switch
                // is left unchanged.
                PermissionRequest.showDialog(ContactsConfigActivity.this, PermissionRequest.deniedPermissionToMsg(permissionsRationale));
            }
        });
    }

    /**
     * Sends the stored version for this identity so the service can report whether newer data
     * exists; the spinner stays visible until either callback runs.
     */
    private void loadContactsDataInfo() {
        this.loadingProgressBar.setVisibility(View.VISIBLE);
        String update_version = MXPreferenceEngine.getInstance(this).getContactsDataVersion(CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId());
        contactsService.checkUpdate(update_version, new ServiceCallback(this) {
            public void failure(MXError error) {
                // On failure, the base callback handles the error first, then the screen falls
                // back to the installed-data view or hides the area.
                super.failure(error);
                loadingProgressBar.setVisibility(View.GONE);
                updateDownloadState();
            }

            public void success(Object object) {
                loadingProgressBar.setVisibility(View.GONE);
                // A null result means there is nothing newer, so the installed data is shown as it
                // is.
                if (object == null) {
                    showCachedDataInfo();

                } else {
                    updateInfo = (ContactsDataUpdateInfo) object;
                    // updateInfo is kept, but if the reminder was switched off while the check
                    // ran, no prompt is shown.
                    if (!callRemindSwitch.isChecked()) return;

                    // A missing URL or a size of zero counts as nothing to download, so the screen
                    // falls back to the installed-data state.
                    if (updateInfo.getFile_url() == null || updateInfo.getFile_size() == 0) {
                        updateDownloadState();
                    } else {
                        showDownloadPrompt();
                    }

                }

            }
        });
    }

    /**
     * Marks the state as downloading, which makes getDownloadStatus ask DownloaderManager from
     * then on, and builds the FilePO whose observer drives the progress UI and the install.
     */
    private void startDownload() {
        downloadState = STATE_DOWNLOADING;

        final FilePO fileInfo = new FilePO();
        fileInfo.setDownload_url(updateInfo.getFile_url());
        fileInfo.setName(downloadFileName);
        fileInfo.setListener(new DownloadObserver() {
            public void start() {
                fileInfo.setStatus(FileStatus.DOWNLOADING);
            }

            public void progress(long total, long size) {
                fileInfo.setStatus(FileStatus.DOWNLOADING);
                // percent is total times 100 divided by size; for example, total 512 and size 2048
                // give 25, and exactly 100 switches the text to the done label.
                int percent = total == 0 ? 0 : (int) (total * 100 / size);
                downloadProgressBar.setProgress(percent);
                if (percent == 100) {
                    downloadProgressText.setText(getResources().getString(R.string.mx_contact_download_down));
                } else {
                    downloadProgressText.setText(percent + "%");
                }
                String s = "totel=" + total + ",size=" + size;
            }

            public void error(String error) {
                fileInfo.setStatus(FileStatus.UNDOWNLOAD);
                STATE_DOWNLOADING = STATE_FAILED;
            }

            // Runs the install: the downloaded file is used only if it exists at the sd card path
            // and its MD5 matches updateInfo.
            public void completed() {
                fileInfo.setStatus(FileStatus.DOWNLOADED);
                downloadState = STATE_COMPLETED;

                File sdCardFile = new File(MXKit.getInstance().getKitConfiguration().getSdCardFolder() + "/databases/", downloadFileName);
                File appUserHomeFile = new File(MXKit.getInstance().getKitConfiguration().getAppRomCache() + "/databases/", cacheFileName);
                if (!sdCardFile.exists()) return;

                if (verifyFileMd5(sdCardFile)) {
                    // The contact store is cleared and any old installed copy is removed before
                    // the new file is copied in, so the new data fully replaces the old.
                    ContactDataStore.getInstance(ContactsConfigActivity.this).clear();
                    if (appUserHomeFile.exists()) {
                        appUserHomeFile.delete();
                    }

                    // The copy runs in 1024-byte chunks, and the sd card file is deleted once the
                    // streams are closed. Any exception is only printed, and the preference writes
                    // later in this block are then skipped.
                    try {
                        //copy the file from sdcard directory to the app's databases directory
                        InputStream fis = new FileInputStream(sdCardFile);
                        File file = new File(MXKit.getInstance().getKitConfiguration().getAppRomCache() + "/databases");
                        if (!file.isDirectory()) {
                            file.mkdirs();
                        }
                        File newFile = new File(file, cacheFileName);
                        OutputStream fos = new FileOutputStream(newFile);
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while ((len = fis.read(buffer)) > 0) {
                            fos.write(buffer, 0, len);
                        }
                        fos.flush();
                        fos.close();
                        fis.close();
                        sdCardFile.delete();

                        //save the contacts data info.
                        String version = updateInfo.getVersion();
                        // Version, date and size are saved only after a successful copy, and
                        // showCachedDataInfo later reads these same keys.
                        MXPreferenceEngine.getInstance(ContactsConfigActivity.this).saveContactsDataVersion(version, CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId());
                        SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.mx_date_format_y_m_d));
                        Date now = new Date();
                        String updateDate = dateFormat.format(now);
                        MXPreferenceEngine.getInstance(ContactsConfigActivity.this).saveContactsDataDate(updateDate, CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId());

                        MXPreferenceEngine.getInstance(ContactsConfigActivity.this).saveContactsDataSize(updateInfo.getFile_size(), CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId());
                        //更新数据库取消掉提升。
                        downloadButton.setVisibility(View.GONE);
                        //更新显示日期
                        updateDateText.setVisibility(View.VISIBLE);
                        updateDateText.setText(getString(R.string.mx_contacts_update_date, updateDate));
                        // With the listener removed, a later tap on the hidden button can't start
                        // another download.
                        downloadButton.setOnClickListener(null);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // On an MD5 mismatch the downloaded file is deleted and nothing is saved, so
                    // the next check offers the same update again.
                    if (sdCardFile.exists()) sdCardFile.delete();
                }
            }
        });

        // The target folder must exist before DownloaderManager writes the file into it.
        File fileFolder = new File(MXKit.getInstance().getKitConfiguration().getSdCardFolder() + "/databases");
        if (!fileFolder.isDirectory()) {
            fileFolder.mkdirs();
        }

        DownloaderManager.getInstance(ContactsConfigActivity.this).downloadWithOptions(fileInfo, MXKit.getInstance().getKitConfiguration().getSdCardFolder() + "/databases/", true, false);
    }

    /**
     * Estimates progress from the size of the partial ".tmp" file; for example, 3 MB out of a 12
     * MB file gives 25. It returns 0 when there is no partial file, and it needs updateInfo and
     * downloadFileName to be set already.
     */
    private int getDownloadedPercent() {
        File fileTemp = new File(MXKit.getInstance().getKitConfiguration().getSdCardFolder() + "/databases/", downloadFileName + ".tmp");
        if (fileTemp.exists() && fileTemp.isFile()) {
            final long size = fileTemp.length();
            return (int) (size * 100 / updateInfo.getFile_size());
        }
        return 0;
    }

    /**
     * Attaches the listener only while the reminder is enabled, and each tap asks for storage
     * write permission before acting.
     */
    private void setupDownloadButton() {
        boolean listControl = MXPreferenceEngine.getInstance(this).isCallRemindEnable(CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId());
        if (listControl) {
            downloadButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    permissionRequest.requestPermissions(permissions, new PermissionListener() {
                        public void onGranted() {
                            FilePO fileInfo = new FilePO();
                            fileInfo.setName(downloadFileName);
                            fileInfo.setDownload_url(updateInfo.getFile_url());

                            // UNDOWNLOAD starts the network check and the download, DOWNLOADING
                            // cancels the task by URL and relabels the button, and any other
                            // status does nothing.
                            FileStatus downloadStatus = getDownloadStatus(fileInfo, updateInfo);
                            if (downloadStatus == FileStatus.UNDOWNLOAD) {
                                checkNetworkAndDownload();
                            } else if (downloadStatus == FileStatus.DOWNLOADING) {
                                if (updateInfo != null) {
                                    DownloaderManager.getInstance(ContactsConfigActivity.this).cancelTask(updateInfo.getFile_url());
                                }
                                downloadButton.setText(getString(R.string.mx_button_pause));
                            }
                        }

                        // A denied storage permission leaves the button and the state unchanged.
                        public void onDenied(List<String> deniedPermissions) {

                        }

                        public void onShouldShowRationale(List<String> permissionsRationale) {
                            PermissionRequest.showDialog(ContactsConfigActivity.this, PermissionRequest.deniedPermissionToMsg(permissionsRationale));
                        }
                    });
                }
            });
        }

    }

    /**
     * Returns false when the hash is null or reading the file fails; otherwise it compares the
     * hash with the MD5 from updateInfo using a case-sensitive equals.
     */
    private boolean verifyFileMd5(File file) {
        try {
            String sdCardFileMd5 = Md5Utils.getFileMd5(file);
            if (sdCardFileMd5 == null) {
                return false;
            } else {
                return sdCardFileMd5.equals(updateInfo.getMd5());
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The fallback used after a failed check or an update with nothing to download: the
     * installed-data view if the reminder is enabled, otherwise the download area is hidden.
     */
    private void updateDownloadState() {
        boolean listControl = MXPreferenceEngine.getInstance(this).isCallRemindEnable(CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId());
        if (listControl) {
            showCachedDataInfo();

        } else {
            downloadContainer.setVisibility(View.GONE);
        }
    }

    /**
     * A non-empty stored version means a database was installed earlier, so the area shows a full
     * bar, the done text, and the size and date saved at install time, with the button hidden and
     * disabled.
     */
    private void showCachedDataInfo() {
        String cachedVersion = MXPreferenceEngine.getInstance(this).getContactsDataVersion(CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId());
        if (cachedVersion != null && !"".equals(cachedVersion)) {
            downloadContainer.setVisibility(View.VISIBLE);
            downloadProgressBar.setProgress(100);
            downloadProgressText.setText(getResources().getString(R.string.mx_contact_download_down));
            downloadButton.setVisibility(View.GONE);
            downloadButton.setOnClickListener(null);
            //检测-最后更新日期
            String updateDate = MXPreferenceEngine.getInstance(this).getContactsDataDate(CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId());
            long contactsDataSize = MXPreferenceEngine.getInstance(this).getContactsDataSize(CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId());
            String formateSize = FileUtil.formatFileSize(contactsDataSize);
            dataSizeText.setText(getString(R.string.mx_contacts_db_size, formateSize));

            updateDateText.setVisibility(View.VISIBLE);
            updateDateText.setText(getString(R.string.mx_contacts_update_date, updateDate));

        } else {
            // With no stored version, there is nothing installed to show, so the area is hidden.
            downloadContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the download name from the version; for example, a cacheFileName of
     * "LOCALCONTACT_42.db" and version "7" give "LOCALCONTACT_42.db7". It then reads the
     * partial-file progress for that name.
     */
    private void showDownloadPrompt() {
        downloadFileName = cacheFileName + updateInfo.getVersion();
        int percent = getDownloadedPercent();
        downloadContainer.setVisibility(View.VISIBLE);
        //区分更新 or 下载
        String cachedVersion = MXPreferenceEngine.getInstance(this).getContactsDataVersion(CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId());

        // No partial progress plus any stored version, even an empty one, is shown as an update;
        // otherwise the percent or done text appears with a download label.
        if (percent == 0 && cachedVersion != null) {
            downloadProgressText.setText(getString(R.string.mx_lable_contacts_download_update_package_exist));
            downloadButton.setText(R.string.mx_update);
        } else {
            if (percent == 100) {
                downloadProgressText.setText(getResources().getString(R.string.mx_contact_download_down));
            } else {
                downloadProgressText.setText(percent + "%");
            }
            downloadButton.setText(R.string.mx_button_download);

        }
        downloadProgressBar.setProgress(percent);
        String formateSize = FileUtil.formatFileSize(updateInfo.getFile_size());
        dataSizeText.setText(getString(R.string.mx_contacts_db_size, String.valueOf(formateSize)));

        // Resetting to STATE_NOT_DOWNLOADED makes the first tap report UNDOWNLOAD, whatever
        // DownloaderManager holds for this file.
        downloadState = STATE_NOT_DOWNLOADED;
        setupDownloadButton();
    }

    /**
     * The dialog can't be dismissed by touch or back, so the user must choose: OK starts the
     * download and Cancel only closes the dialog.
     */
    private void showUpdateConfirmDialog() {
        MXDialog.Builder builder = new MXDialog.Builder(this);
        builder.setTitle(R.string.mx_system_tip);
        builder.setMessage(R.string.mx_ask_update_contacts_warning);
        builder.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startDownload();
            }
        });

        builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Before any download has started in this prompt, it returns UNDOWNLOAD directly; after that,
     * it asks DownloaderManager about the FilePO.
     */
    protected FileStatus getDownloadStatus(FilePO file, ContactsDataUpdateInfo info) {
        if (downloadState == STATE_NOT_DOWNLOADED) {
            return FileStatus.UNDOWNLOAD;
        }
        return DownloaderManager.getInstance(ContactsConfigActivity.this).getStatus(file);
    }

    /**
     * The service and cacheFileName must exist before initView and the first version check, which
     * runs only when the reminder is already enabled.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        contactsService = new PersonInfoService();
        cacheFileName = "LOCALCONTACT_" + CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId() + ".db";

        this.initView();
        boolean listControl = MXPreferenceEngine.getInstance(this).isCallRemindEnable(CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId());
        if (listControl) {
            loadContactsDataInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloaderManager.getInstance(this.getApplicationContext());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * The pending flag is cleared once, and the overlay step runs again only if FloatWindowManager
     * reports the permission as held; otherwise the switch stays as it was.
     */
    protected void onResume() {
        super.onResume();
        if (pendingOverlayRequest) {
            pendingOverlayRequest = false;
            if (!FloatWindowManager.getInstance().checkPermission(this)) return;
            requestFloatWindowPermission();
        }
    }

    /**
     * Hides the download area without changing the stored flag or any running task.
     */
    protected void hideDownloadContainer() {
        downloadContainer.setVisibility(View.GONE);
    }

}
