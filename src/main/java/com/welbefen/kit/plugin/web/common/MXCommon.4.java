package com.welbefen.kit.plugin.web.common;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXUploadCallback;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.FormFile;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.UrlDecoder;
import com.welbefen.kit.internal.core.service.PanService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.core.service.VoteService;
import com.welbefen.kit.internal.pan.db.PanStoreUri;
import com.welbefen.kit.mail.k9.mail.internet.MimeTypeUtil;
import com.welbefen.kit.ui.widget.FullScreenProgressDialog;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.logutils.LogUploader;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import unnamed.CacheManager;
import unnamed.FormUploader;
import unnamed.FileUploader;
import unnamed.FileUploadManager;
import unnamed.AttachmentItem;

public class MXCommon extends CordovaPlugin {

    /**
     * Collects attachments for a mixed-source upload. Items that need no upload are added first,
     * and the newly uploaded ones are appended when the batch completes.
     * uploadMixSourceTypeComplete clears it, so the next mixed upload starts empty.
     */
    private List<AttachmentItem> finalAttachments = new ArrayList<>();
    String zipFileFullPath = "";
    /**
     * Created on the UI thread only when progress tips are requested. Because creation is posted,
     * the listeners check it for null before use.
     */
    private FullScreenProgressDialog progressDialog;

    /**
     * Shared by the recursive uploadToPan calls. Null means no dialog is showing.
     */
    ProgressDialog defaultProgressDialog;


    //上传
    private void upload(final List<AttachmentItem> attatchmentItems, final boolean isShowProgressTips, final boolean isMixSourceType,
                        final CallbackContext callbackContext) {
        final VoteService service = new VoteService();
        if (isShowProgressTips) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog = new FullScreenProgressDialog(cordova.getActivity(), R.style.dialog);
                    progressDialog.setMax(100);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // Cancelling closes the dialog, stops the service upload and reports "Upload
                    // canceled" to the JS caller.
                    progressDialog.setOnUploadCancelListener(new FullScreenProgressDialog.OnUploadCancelListener() {
                        @Override
                        public void onCancel() {
                            cordova.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    service.cancelUpload();
                                    callbackContext.error("Upload canceled");
                                }
                            });

                        }
                    });
                }
            });
        }
        service.upload(cordova.getActivity(),
                attatchmentItems, new FileUploader.BatchUploadListener() {
                    @Override
                    public void onComplete(ArrayList<String> serverIdList, List<AttachmentItem> attachmentItemList) {
                        MXLog.i("MXCommon", "[onComplete]");
                        // In a mixed upload, the uploaded items join the ready ones and one
                        // combined result is sent. The early return skips the finally below, so
                        // the dialog is closed by uploadMixSourceTypeComplete instead.
                        if (isMixSourceType) {
                            finalAttachments.addAll(attachmentItemList);
                            uploadMixSourceTypeComplete(finalAttachments, isShowProgressTips, callbackContext);
                            return;
                        }
                        JSONArray jsonArray = new JSONArray();
                        try {
                            for (AttachmentItem attachmentItem : attachmentItemList) {
                                JSONObject jsonObject = new JSONObject();
                                UploadFile uploadFile = attachmentItem.getUploadFile();
                                File file = uploadFile.getFile();
                                String abPath = file.getAbsolutePath();
                                String localId = UrlDecoder.toLocalKey(abPath);
                                String ServerId = uploadFile.getResUrl();
                                // Server ids are returned without their "uploaded_file:" prefix.
                                jsonObject.put("serverId",
                                        attachmentItem.getServerId().replace(
                                                "uploaded_file:", ""));
                                jsonObject.put("localId", "mxLocalResources://"
                                        + localId);
                                jsonObject.put("url", "mxLocalResources://"
                                        + localId);
                                if (attachmentItem.getUploadFile() != null) {
                                    jsonObject.put("name", attachmentItem.getUploadFile().getFileName());
                                    jsonObject.put("size", attachmentItem.getSize());
                                    FilePO filePO = attachmentItem.getFilePO();
                                    if (filePO != null) {
                                        // Content type is picked in order: the server record, the
                                        // item, a guess from the file extension, and finally
                                        // "image/jpeg". For example, "a.pdf" with no stored type
                                        // becomes the extension-based type.
                                        String contentType = filePO.getContent_type();
                                        if (TextUtils.isEmpty(contentType)) {
                                            contentType = attachmentItem.getContentType();
                                        }
                                        if (TextUtils.isEmpty(contentType)) {
                                            contentType = MimeTypeUtil.getMimeType(file.getName());
                                        }
                                        if (TextUtils.isEmpty(contentType)) {
                                            contentType = "image/jpeg";
                                        }
                                        jsonObject.put("contentType", contentType);
                                        jsonObject.put("fingerprint", filePO.getFingerprint());
                                        jsonObject.put("file_pointer", filePO.getFile_pointer());
                                    }
                                }
                                jsonArray.put(jsonObject);
                            }
                            // The array is sent as a JSON string, not as a JSONArray result.
                            callbackContext.success(jsonArray.toString());
                        } catch (Exception e) {
                            MXLog.e("mx_app_warning", e);
                        } finally {
                            // The dialog is dismissed on the UI thread even when building the
                            // result throws.
                            if (isShowProgressTips && progressDialog != null) {
                                cordova.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                    }
                                });
                            }
                        }
                    }

                    // A failure shows the error as a toast and closes the dialog, if one is
                    // showing.
                    @Override
                    public void onFail(AttachmentItem attachmentItem, final MXError error) {
                        cordova.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                KitCommonUtils.showToast(
                                        cordova.getActivity(),
                                        error.getMessage(), Toast.LENGTH_SHORT);
                                if (isShowProgressTips && progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                    }

                    @Override
                    public void onProgress(AttachmentItem attachmentItem, final int globalProgress, final String status) {
                        cordova.getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (isShowProgressTips && progressDialog != null) {
                                    progressDialog.setProgress(globalProgress);
                                    progressDialog.setIndicator(status);
                                }

                            }
                        });
                    }

                });

    }

    private void uploadFormData(final String url, final String method, final String reqCharset, final int timeOut,
                                final Map<String, Object> params, final List<FormFile> formFiles, final MXUploadCallback callBack) {
        // Runs on the Cordova thread pool to keep the network work off the UI thread. The
        // application context is passed so the upload does not depend on the activity.
        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                FormUploader.getInstance(
                        cordova.getActivity().getApplicationContext()).submit(cordova.getActivity().getApplicationContext(), url, method, reqCharset, timeOut,
                        params, formFiles, false,callBack);
            }
        });
    }

    private void uploadLog(final String message, final CallbackContext callbackContext) {
        MXLog.log("mxdebug", "[uploadLog]uploadLog");

        String fileName = "";
        try {
            UserAccount cacheUserAccount = CacheManager.getInstance()
                    .getCurrentUser();
            String loginName = cacheUserAccount.getLogin_name();
            PackageInfo packageInfo = KitCommonUtils.getAppPackageInfo(cordova.getActivity());
 			String packageName = packageInfo.packageName;
            LogUploader.getInstance().addAppInfo(cordova.getActivity(), packageInfo, loginName);
            // Names the archive after the package and login name, e.g. "pkg_user.zip", in the
            // kit's SD card folder. It is kept in a field because the upload listener reads it
            // later.
            fileName = packageName + "_" + loginName + ".zip";
            zipFileFullPath = MXKit.getInstance().getKitConfiguration()
                    .getSdCardFolder()
                    + File.separator + fileName;
            File logFile = new File(zipFileFullPath);
            MXLog.log("mxdebug", "[uploadLog]uploadLog zipFileFullPath{}", zipFileFullPath);
            // Any leftover archive from an earlier run is deleted first.
            if (logFile.exists()) {
                MXLog.log("mxdebug", "[uploadLog]uploadLog logFile.exists");
                logFile.delete();
            }
            MXLog.log("mxdebug", "[uploadLog]zip start");
            MXLog.log("mxdebug", "[uploadLog]zip finish， size:{}", logFile.length());
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }

        MXLog.log("mxdebug", "[uploadLog]upload start");
        // Runs even if the steps above threw. In that case, zipFileFullPath and fileName may still
        // be empty or stale.
        LogUploader.getInstance().uploadLog(cordova.getActivity(), message, zipFileFullPath, fileName,
                new FileUploader.UploadListener() {
                    @Override
                    public void onComplete(AttachmentItem attachmentItem) {
                        MXLog.log("mxdebug", "[uploadLog]onComplete");
                        try {
                            // The archive is deleted after a successful upload.
                            File logFile = new File(zipFileFullPath);
                            MXLog.log("mxdebug", "[uploadLog]onComplete logFile size{}", logFile.length());
                            if (logFile.exists()) {
                                logFile.delete();
                                MXLog.log("mxdebug", "[uploadLog]delete finish");
                            }
                        } catch (Exception e) {
                            MXLog.e("mx_app_warning", e);
                        }
                        cordova.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
                                // keepCallback lets the same JS callback receive later results.
                                pluginResult.setKeepCallback(true);
                                callbackContext.sendPluginResult(pluginResult);
                                MXLog.log("mxdebug", "[uploadLog]delete success!");
                                KitCommonUtils.showToast(cordova.getActivity(), cordova.getActivity().getString(R.string.mx_upload_success),
                                        Toast.LENGTH_SHORT);
                            }
                        });
                    }

                    @Override
                    public void onFail(AttachmentItem attachmentItem, MXError error) {
                        MXLog.log("mxdebug", "[uploadLog]onFail");
                        cordova.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR);
                                pluginResult.setKeepCallback(true);
                                callbackContext.sendPluginResult(pluginResult);
                                KitCommonUtils.showToast(cordova.getActivity(),
                                        cordova.getActivity().getString(R.string.mx_log_file_upload_fail),
                                        Toast.LENGTH_SHORT);
                            }
                        });
                    }

                    @Override
                    public void onProgress(AttachmentItem attachmentItem) {
                        // Percent uploaded, computed as uploaded bytes * 100 / size. For example,
                        // 512 of 2048 bytes gives 25. The value is only logged.
                        long progress = attachmentItem.getUploadedBytes() * 100 / attachmentItem.getSize();
                        MXLog.log("mxdebug", "[uploadLog]uploaded:{} and progress:{}",
                                attachmentItem.getUploadedBytes(), progress);
                    }

                    @Override
                    public void onReupload(AttachmentItem attachmentItem) {
                        MXLog.log("mxdebug", "[uploadLog]onReupload");
                    }

                    @Override
                    public void onSingleComplete(AttachmentItem attachmentItem, String fileId) {
                        MXLog.log("mxdebug", "[uploadLog]onSingleComplete");
                    }
                });

    }

    /**
     * Splits the items by needsUpload(). Ready items go straight into finalAttachments, and the
     * rest are uploaded with isMixSourceType set to true. If nothing needs uploading, the result
     * is reported at once without touching the network or a dialog.
     */
    private void uploadMixAttachment(List<AttachmentItem> attachmentItems, final boolean isShowProgressTips,
                                     final long totalSize, final CallbackContext callbackContext) {
        List<AttachmentItem> uploadItems = new ArrayList<AttachmentItem>();
        for (int i = 0; i < attachmentItems.size(); i++) {
            AttachmentItem attachmentItem = attachmentItems.get(i);
            if (!attachmentItem.needsUpload()) {
                finalAttachments.add(attachmentItem);
            } else {
                uploadItems.add(attachmentItem);
            }
        }
        if (uploadItems.size() > 0) {
            uploadRes(uploadItems, isShowProgressTips, totalSize, true, callbackContext);
        } else {
            uploadMixSourceTypeComplete(finalAttachments, isShowProgressTips, callbackContext);
        }
    }

    // Reports both already-uploaded and newly uploaded attachments, then resets the collected list.
    private void uploadMixSourceTypeComplete(List<AttachmentItem> attachmentItems, final boolean isShowProgressTips,
                                             final CallbackContext callbackContext) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (AttachmentItem attachmentItem : attachmentItems) {
                JSONObject jsonObject = new JSONObject();
                File file = attachmentItem.getUploadFile().getFile();
                String localId = UrlDecoder.toLocalKey(file.getAbsolutePath());
                // serverId is only written when present. Items that needed no upload may have
                // none.
                if (attachmentItem.getServerId() != null) {
                    jsonObject.put("serverId", attachmentItem.getServerId().replace("uploaded_file:", ""));
                }
                jsonObject.put("localId", "mxLocalResources://" + localId);
                jsonObject.put("url", "mxLocalResources://" + localId);
                if (attachmentItem.getUploadFile() != null) {
                    jsonObject.put("name", attachmentItem.getUploadFile().getFileName());
                    // A size of 0 falls back to the file length.
                    if (attachmentItem.getSize() != 0L) {
                        jsonObject.put("size", attachmentItem.getSize());
                    } else {
                        jsonObject.put("size", attachmentItem.getFileLength());
                    }
                    FilePO filePO = attachmentItem.getFilePO();
                    if (filePO != null) {
                        String contentType = filePO.getContent_type();
                        if (TextUtils.isEmpty(contentType)) {
                            contentType = attachmentItem.getContentType();
                        }
                        if (TextUtils.isEmpty(contentType)) {
                            contentType = MimeTypeUtil.getMimeType(file.getName());
                        }
                        if (TextUtils.isEmpty(contentType)) {
                            contentType = "image/jpeg";
                        }
                        jsonObject.put("contentType", contentType);
                        jsonObject.put("fingerprint", filePO.getFingerprint());
                        jsonObject.put("file_pointer", filePO.getFile_pointer());
                    }
                }
                // Items with a download URL also carry "downloadUrl". Their contentType replaces
                // any value set above: the item's own type, or else a guess from the file name.
                // This path has no "image/jpeg" default.
                if (!TextUtils.isEmpty(attachmentItem.getDownloadUrl())) {
                    jsonObject.put("downloadUrl", attachmentItem.getDownloadUrl());
                    String contentType = attachmentItem.getContentType();
                    if (TextUtils.isEmpty(contentType)) {
                        contentType = MimeTypeUtil.getMimeType(file.getName());
                    }
                    jsonObject.put("contentType", contentType);
                }
                if (attachmentItem.getFileId() != null) {
                    jsonObject.put("file_id", attachmentItem.getFileId());
                }
                jsonArray.put(jsonObject);
            }
            callbackContext.success(jsonArray.toString());
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        } finally {
            // Runs even if building the JSON throws, so collected items never leak into the next
            // mixed upload.
            finalAttachments.clear();
            if (isShowProgressTips && progressDialog != null) {
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Returns true only when "front_camera" is requested and "camera" is not. For example,
     * ["camera","front_camera"] gives false.
     */
    private boolean useFrontCamera(String[] permissions) {
        boolean useFrontCamera = false;
        List<String> t_permissions = Arrays.asList(permissions);
        if (!t_permissions.contains("camera")) {
            if (t_permissions.contains("front_camera")) {
                useFrontCamera = true;
            }
        }

        return useFrontCamera;
    }

    /**
     * Checks connectivity before uploading. With no network, a toast is shown and nothing is
     * uploaded.
     */
    private void uploadRes(final List<AttachmentItem> attatchmentItems, final boolean isShowProgressTips, final long totalSize,
                           final boolean isMixSourceType, final CallbackContext callbackContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) cordova.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (KitCommonUtils.isNetworkAvailable(cordova.getActivity())) {
            boolean isWifi = wifiNetworkInfo.isAvailable() && wifiNetworkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED;
            // The limit comes from the "mx_down_file_size_limit" string resource. If the resource
            // is empty, the limit is 0, so any non-empty upload off Wi-Fi asks for confirmation.
            String downLimitSize = ResourceUtils.getStringByName(cordova.getActivity(), "mx_down_file_size_limit");
            int fileLimitSize = 0;
            if (!TextUtils.isEmpty(downLimitSize)) {
                fileLimitSize = Integer.parseInt(downLimitSize);
            }
            // Off Wi-Fi and above the limit, the upload starts only from the confirm button of the
            // dialog. The other button has no listener, so declining uploads nothing.
            if (!isWifi && totalSize > fileLimitSize) {
                Resources resources = cordova.getActivity().getResources();
                KitCommonUtils.showConfirmDialog(cordova.getActivity(), resources.getString(R.string.mx_system_tip),
                        resources.getString(R.string.mx_file_to_server_no_wifi_confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                upload(attatchmentItems, isShowProgressTips, isMixSourceType, callbackContext);
                            }
                        }, null, true);
            } else {
                upload(attatchmentItems, isShowProgressTips, isMixSourceType, callbackContext);
            }
        } else {
            KitCommonUtils.showToastResId(cordova.getActivity(),
                    R.string.mx_error_no_network, Toast.LENGTH_SHORT);
        }
    }

    // Saves the given files to the personal drive one by one, recursing until both lists are empty.
    private void uploadToPan(final Context context, final long parentId, final List<AttachmentItem> attachments,
                             final List<Integer> mxFileIds, final CallbackContext callbackContext) {
        // && binds tighter than ||, so this runs while either list has items. Every branch below
        // removes one element before recursing, so each pass shrinks a list and the recursion ends
        // once both are empty.
        if (attachments != null && !attachments.isEmpty() || mxFileIds != null && !mxFileIds.isEmpty()) {
            // Drive file ids are all processed before any local attachment. Each id is removed
            // whether saving succeeds or fails, so one failure does not stop the rest.
            if (!mxFileIds.isEmpty()) {
                int fileId = mxFileIds.get(0).intValue();
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // One dialog covers the whole recursive run. It is created only while the
                        // field is null and dismissed only in the final branch, when both lists
                        // are empty.
                        if (defaultProgressDialog == null) {
                            defaultProgressDialog = new ProgressDialog(context);
                            defaultProgressDialog.setCancelable(false);
                            defaultProgressDialog.show();
                        }
                    }
                });
                new PanService().saveToPan(fileId, parentId, new ServiceCallback(context) {
                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                        mxFileIds.remove(0);
                        uploadToPan(this.context, parentId, attachments, mxFileIds, callbackContext);
                    }

                    @Override
                    public void success(Object result) {
                        super.success(result);
                        mxFileIds.remove(0);
                        uploadToPan(this.context, parentId, attachments, mxFileIds, callbackContext);
                    }
                });
            } else if (!attachments.isEmpty()) {
                List<AttachmentItem> uploadItems = new ArrayList<AttachmentItem>();
                AttachmentItem attachmentItem = attachments.get(0);
                // Attachments with no upload file are dropped and skipped.
                if (attachmentItem.getUploadFile() == null) {
                    attachments.remove(0);
                    uploadToPan(context, parentId, attachments, mxFileIds, callbackContext);
                    return;
                }
                UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
                // Without a current identity there is no creator or user id for the drive row, so
                // the item is skipped.
                if (userAccount == null || userAccount.getCurrentIdentity() == null) {
                    attachments.remove(0);
                    uploadToPan(context, parentId, attachments, mxFileIds, callbackContext);
                    return;
                }
                // Writes a local drive row marked "uploading" before the transfer starts. The
                // returned content URI is stored on the item as its local URI.
                ContentValues values = new ContentValues();
                values.put("name", attachmentItem.getUploadFile().getFileName());
                values.put("parent", String.valueOf(parentId));
                values.put("c_ctime", String.valueOf(System.currentTimeMillis()));
                values.put("creator", userAccount.getCurrentIdentity().getName());
                values.put("type", "file");
                values.put("icon", "image");
                values.put("current_user_id", Integer.valueOf(userAccount.getCurrentIdentity().getId()));
                values.put("file_local_original_path", attachmentItem.getUploadFile().getFile().getAbsolutePath());
                values.put("file_upload_status", "uploading");
                values.put("exist_status", "Y");
                attachmentItem.setLocalUri(context.getContentResolver()
                        .insert(PanStoreUri.Files.getContentUri(context), values).toString());
                uploadItems.add(attachmentItem);
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (defaultProgressDialog == null) {
                            defaultProgressDialog = new ProgressDialog(context);
                            defaultProgressDialog.setCancelable(false);
                            defaultProgressDialog.show();
                        }
                    }
                });
                new PanService().uploadFiles(context, uploadItems, parentId, attachmentItem.getUploadFile().getFileName(),
                        new FileUploader.UploadListener() {
                            @Override
                            public void onComplete(AttachmentItem uploadedItem) {
                                FileUploadManager.savePanFile(context, uploadedItem.getServerId(), parentId,
                                        uploadedItem.getUploadFile().getFileName(),
                                        uploadedItem.getUploadFile().getFile().getAbsolutePath());
                                // Index 0 is still the item being uploaded, because each pass
                                // handles only the head of the list.
                                attachments.remove(0);
                                uploadToPan(context, parentId, attachments, mxFileIds, callbackContext);
                            }

                            @Override
                            public void onFail(AttachmentItem failedItem, MXError error) {
                                attachments.remove(0);
                                uploadToPan(context, parentId, attachments, mxFileIds, callbackContext);
                            }

                            @Override
                            public void onProgress(AttachmentItem item) {
                            }

                            @Override
                            public void onReupload(AttachmentItem item) {
                            }

                            @Override
                            public void onSingleComplete(AttachmentItem item, String fileId) {
                            }
                        });
            }
        } else {
            // Both lists are empty here. The dialog is closed and the field reset, so a later call
            // can show a new one.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (defaultProgressDialog != null && defaultProgressDialog.isShowing()) {
                        defaultProgressDialog.dismiss();
                        defaultProgressDialog = null;
                    }
                }
            });
        }
    }


    /**
     * 打电话，利用自带电话功能给一个电话号码打电话
     */
    public void callnumber(String number) {
        // ACTION_CALL dials at once, without the dialer confirmation, and needs the CALL_PHONE
        // permission.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        // Uri.encode escapes characters such as '#' that would otherwise break the tel: URI.
        intent.setData(Uri.parse("tel:" + Uri.encode(number)));
        // NEW_TASK is needed because the call is started from the base context rather than from
        // the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cordova.getActivity().getBaseContext().startActivity(intent);
    }

    // 拷贝文件
    public String copyFile(String oldPath, String newPath) {
        try {
            File oldFile = new File(oldPath);
            // Returns a message string instead of throwing. "success" means the copy finished, and
            // any other value is the error text.
            if (!oldFile.exists() || !oldFile.isFile() || !oldFile.canRead()) {
                return "文件不存在";
            }
            FileInputStream inStream = new FileInputStream(oldPath); // 读入原文件

            File newFile = new File(newPath);
            // An existing target is deleted before writing, so it is replaced rather than appended
            // to.
            if (newFile.exists()) {
                new File(newPath).delete();
            }
            FileOutputStream outStream = new FileOutputStream(newPath);
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1 KB chunks until read() returns -1 at end of file.
            while ((length = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, length);
            }
            inStream.close();
            outStream.flush();
            outStream.close();
            return "success";
        } catch (Exception e) {
            e.printStackTrace();
            // On failure, the exception message is returned in place of "success".
            return e.getMessage();
        }
    }

}
