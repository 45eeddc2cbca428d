/*
 * Sends requests about files and folders held on a remote store, and keeps a local content
 * provider table of those files in step with upload results. Each request method builds a
 * RequestConfig with an HTTP method, form fields and an MXInterface endpoint, attaches the
 * caller's ServiceCallback with setViewCallBack, and runs it through a RequestExecutor whose
 * ResponseCallback overrides relay to mCallBack. Uploads take two steps: uploadFile or uploadFiles
 * sends the file content with a FileUploader, and on completion calls upload with the file's
 * fingerprint to register it in a folder. Local rows are matched by the current identity's id and
 * by the last segment of a remote path, used as _id.
 */
package com.welbefen.kit.internal.core.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.internal.pan.db.PanStoreUri;
import com.welbefen.kit.internal.pan.object.PanItemInfo;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.AttachmentItem;
import unnamed.CacheManager;
import unnamed.FileUploadManager;
import unnamed.FileUploader;
import unnamed.PanFileItem;
import unnamed.RequestExecutor;
import unnamed.ResponseCallback;

public class PanFileApi {

    /**
     * POSTs the parent folder id and the new name as form fields, and hands the server's response
     * to the caller unchanged.
     */
    public void createDir(String parent, String name, ServiceCallback callBack) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.POST);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        List<NameValuePair> formParam = new ArrayList<NameValuePair>();
        formParam.add(new BasicNameValuePair("parent", parent));
        formParam.add(new BasicNameValuePair("name", name));
        requestConfig.setFormParams(formParam);
        requestConfig.applyInterface(MXInterface.PAN_CREATE_DIR);
        ResponseCallback responseCallback = new ResponseCallback() {

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object data) {
                mCallBack.success(data);
            }
        };
        responseCallback.setViewCallBack(callBack);
        RequestExecutor requestExecutor = new RequestExecutor(responseCallback);
        requestExecutor.execute(requestConfig);
    }

    /**
     * Sends a DELETE whose file id is placed into the endpoint by insertParam rather than sent as
     * a form field, so the form params are set to null.
     */
    public void deleteFile(String fileId, ServiceCallback callBack) {

        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.DELETE);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        List<NameValuePair> formParam = new ArrayList<NameValuePair>();
        requestConfig.setFormParams(null);
        requestConfig.applyInterface(MXInterface.PAN_DELETE.insertParam(fileId));
        ResponseCallback responseCallback = new ResponseCallback() {

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object data) {
                mCallBack.success(data);
            }
        };
        responseCallback.setViewCallBack(callBack);
        RequestExecutor requestExecutor = new RequestExecutor(responseCallback);
        requestExecutor.execute(requestConfig);
    }

    /**
     * GETs with the file id as "fid" and passes the result on as is; nothing is stored locally.
     */
    public void getDownloadUrl(String fileId, ServiceCallback callBack) {

        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.GET);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        List<NameValuePair> formParam = new ArrayList<NameValuePair>();
        formParam.add(new BasicNameValuePair("fid", fileId));

        requestConfig.setFormParams(formParam);
        requestConfig.applyInterface(MXInterface.PAN_GET_DOWNLOAD_URL);
        ResponseCallback responseCallback = new ResponseCallback() {

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object data) {
                mCallBack.success(data);
            }
        };
        responseCallback.setViewCallBack(callBack);
        RequestExecutor requestExecutor = new RequestExecutor(responseCallback);
        requestExecutor.execute(requestConfig);

    }

    /**
     * Builds a path by climbing parent links in the local table, starting at fid and stopping at
     * parent 0 or at a missing row. A fid that does not parse leaves currentFid at 0 and yields an
     * empty string, as does an account with no current identity.
     */
    public String getFullPath(Context context, String fid) {
        long currentFid = 0;
        try {
            currentFid = Long.parseLong(fid);
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        String fullPath = "";
        UserAccount userAccount = CacheManager.getInstance().getUserAccount();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return fullPath;
        }
        // For fid 42 named "b" whose parent 7 is named "a" with parent 0, the loop runs twice and
        // returns "/a/b".
        while (currentFid != 0) {
            // Only rows of the current identity still marked exist_status Y count, so an ancestor
            // without such a row ends the path at that level.
            String selection = "current_user_id = ? and fid = ? and exist_status = ? ";
            String[] selectionArgs = { String.valueOf(userAccount.getCurrentIdentity().getId()),
                    String.valueOf(currentFid), "Y" };
            Cursor c = null;
            try {
                c = context.getContentResolver().query(PanStoreUri.PanStoreColumns.getContentUri(context), null, selection, selectionArgs,
                        null);
                if (c != null && c.moveToFirst()) {
                    // Each level puts a separator and then its name in front of the path, so a step
                    // through "docs" adds "/docs" before what was built.
                    fullPath = File.separator + c.getString(c.getColumnIndex("name")) + fullPath;
                    // The found row's parent becomes the next fid to look up, and a value of 0
                    // ends the loop.
                    currentFid = c.getLong(c.getColumnIndex("parent"));
                } else {
                    // 找不到上级目录时结束查找
                    break;
                }
            } finally {
                // Each level's cursor is closed before the next query, including when the loop
                // breaks.
                if (c != null) {
                    c.close();
                }
            }
        }
        return fullPath;
    }

    /**
     * GETs group data by gid and relays it without changing any local state.
     */
    public void getGroup(String gid, ServiceCallback callBack) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.GET);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        List<NameValuePair> formParam = new ArrayList<NameValuePair>();
        formParam.add(new BasicNameValuePair("gid", gid));

        requestConfig.setFormParams(formParam);
        requestConfig.applyInterface(MXInterface.PAN_GROUP);
        ResponseCallback responseCallback = new ResponseCallback() {

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object data) {
                mCallBack.success(data);
            }
        };
        responseCallback.setViewCallBack(callBack);
        RequestExecutor requestExecutor = new RequestExecutor(responseCallback);
        requestExecutor.execute(requestConfig);
    }

    /**
     * PUTs srcFid and destParent as form fields to move the item into the new parent.
     */
    public void moveFile(String fileId, String srcFid, String destParent, boolean overwrite,
            ServiceCallback callBack) {

        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.PUT);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        List<NameValuePair> formParam = new ArrayList<NameValuePair>();
        formParam.add(new BasicNameValuePair("srcFid", srcFid));
        formParam.add(new BasicNameValuePair("destParent", destParent));
        requestConfig.setFormParams(formParam);
        requestConfig.applyInterface(MXInterface.PAN_MOVE);
        ResponseCallback responseCallback = new ResponseCallback() {

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object data) {
                mCallBack.success(data);
            }
        };
        responseCallback.setViewCallBack(callBack);
        RequestExecutor requestExecutor = new RequestExecutor(responseCallback);
        requestExecutor.execute(requestConfig);
    }

    /**
     * POSTs mxfid together with the target folder as "pos"; on success the caller is told first,
     * and then a row built from the response is inserted into the local table.
     */
    public void uploadMx(int mxFid, long parent, ServiceCallback callBack) {

        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.POST);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        List<NameValuePair> formParam = new ArrayList<NameValuePair>();
        formParam.add(new BasicNameValuePair("mxfid", String.valueOf(mxFid)));
        formParam.add(new BasicNameValuePair("pos", String.valueOf(parent)));

        requestConfig.setFormParams(formParam);
        requestConfig.applyInterface(MXInterface.PAN_MX_UPLOAD);
        ResponseCallback responseCallback = new ResponseCallback() {

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object data) {
                mCallBack.success(data);
                // The response must be a fastjson JSONObject here, since the cast comes after the
                // caller has already received it.
                JSONObject jsonObject = (JSONObject) data;
                UserAccount userAccount = CacheManager.getInstance().getUserAccount();
                // Without a current identity the insert is skipped, although the caller has
                // already been told of success.
                if (userAccount == null || userAccount.getCurrentIdentity() == null) {
                    return;
                }
                // toContentValues receives the account along with the response to build the new
                // row.
                ContentValues contentValues = PanFileItem.toContentValues(jsonObject, userAccount);
                getContext().getContentResolver().insert(PanStoreUri.PanStoreColumns.getContentUri(getContext()), contentValues);
            }
        };
        responseCallback.setViewCallBack(callBack);
        RequestExecutor requestExecutor = new RequestExecutor(responseCallback);
        requestExecutor.execute(requestConfig);
    }

    /**
     * Registers an uploaded file, identified by uuid, under folder parent with the given name.
     * When path is non-empty, its last "/" segment is the _id of the local row to update, so
     * "/up/123" targets _id 123.
     */
    public void upload(String uuid, long parent, String name, final String path,
            ServiceCallback callBack) {

        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.POST);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        List<NameValuePair> formParam = new ArrayList<NameValuePair>();
        formParam.add(new BasicNameValuePair("uuid", uuid));
        formParam.add(new BasicNameValuePair("name", name));
        formParam.add(new BasicNameValuePair("pos", String.valueOf(parent)));

        requestConfig.setFormParams(formParam);
        requestConfig.applyInterface(MXInterface.PAN_UPLOAD);

        ResponseCallback responseCallback = new ResponseCallback() {

            @Override
            public void failure(MXError error) {

                // On failure the local row is marked upload_error before the caller hears of the
                // error.
                if (!TextUtils.isEmpty(path)) {
                    UserAccount userAccount = CacheManager.getInstance().getUserAccount();
                    // A path made only of slashes, such as "/", splits to an empty array, and the
                    // length check then skips the update.
                    String[] split = path.split("/");
                    if (userAccount != null && userAccount.getCurrentIdentity() != null
                            && split.length > 0) {
                        String serverFileName = split[split.length - 1];
                        String selection = "current_user_id = ? and _id = ? ";
                        String[] selectionArgs = {
                                String.valueOf(userAccount.getCurrentIdentity().getId()),
                                serverFileName, };
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("file_upload_status", "upload_error");
                        getContext().getContentResolver().update(PanStoreUri.PanStoreColumns.getContentUri(getContext()),
                                contentValues, selection, selectionArgs);
                    }
                }

                mCallBack.failure(error);
            }

            @Override
            public void success(Object data) {
                // On success the caller is told before the local row is updated.
                mCallBack.success(data);

                JSONObject jsonObject = (JSONObject) data;
                // An empty path skips the local update and leaves the row's status as it was.
                if (TextUtils.isEmpty(path)) {
                    return;
                }
                UserAccount userAccount = CacheManager.getInstance().getUserAccount();
                String[] split = path.split("/");
                if (userAccount == null || userAccount.getCurrentIdentity() == null
                        || split.length <= 0) {
                    return;
                }
                String serverFileName = split[split.length - 1];
                String selection = "current_user_id = ? and _id = ? ";
                String[] selectionArgs = { String.valueOf(userAccount.getCurrentIdentity().getId()),
                        serverFileName, };

                ContentValues contentValues = PanFileItem.toContentValues(jsonObject, userAccount);
                // The status is put after the conversion, so it replaces any value under the same
                // key that toContentValues produced.
                contentValues.put("file_upload_status", "upload_complete");
                getContext().getContentResolver().update(PanStoreUri.PanStoreColumns.getContentUri(getContext()), contentValues,
                        selection, selectionArgs);
            }
        };
        responseCallback.setViewCallBack(callBack);
        RequestExecutor requestExecutor = new RequestExecutor(responseCallback);
        requestExecutor.execute(requestConfig);

    }

    /**
     * GETs preview data for fid and relays the result as is.
     */
    public void preview(String fileId, ServiceCallback callBack) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.GET);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        List<NameValuePair> formParam = new ArrayList<NameValuePair>();
        formParam.add(new BasicNameValuePair("fid", fileId));

        requestConfig.setFormParams(formParam);
        requestConfig.applyInterface(MXInterface.PAN_PREVIEW);
        ResponseCallback responseCallback = new ResponseCallback() {

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object data) {
                mCallBack.success(data);
            }
        };
        responseCallback.setViewCallBack(callBack);
        RequestExecutor requestExecutor = new RequestExecutor(responseCallback);
        requestExecutor.execute(requestConfig);
    }

    /**
     * PUTs fid and the new name; the local table is not changed here.
     */
    public void rename(String newName, String fileId, ServiceCallback callBack) {

        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.PUT);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        List<NameValuePair> formParam = new ArrayList<NameValuePair>();
        formParam.add(new BasicNameValuePair("fid", fileId));
        formParam.add(new BasicNameValuePair("name", newName));

        requestConfig.setFormParams(formParam);
        requestConfig.applyInterface(MXInterface.PAN_RENAME);
        ResponseCallback responseCallback = new ResponseCallback() {

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object data) {
                mCallBack.success(data);
            }
        };
        responseCallback.setViewCallBack(callBack);
        RequestExecutor requestExecutor = new RequestExecutor(responseCallback);
        requestExecutor.execute(requestConfig);
    }

    /**
     * isSingleChat picks both the endpoint and the field name: a single chat sends cid as "uid",
     * and a group chat sends it as "cid".
     */
    public void forwardToChat(long fileId, String cid, boolean isSingleChat, ServiceCallback callBack) {

        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.POST);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        List<NameValuePair> formParam = new ArrayList<NameValuePair>();
        formParam.add(new BasicNameValuePair("fid", String.valueOf(fileId)));
        if (!isSingleChat) {
            requestConfig.applyInterface(MXInterface.PAN_FORWARD_TO_MUTIL_CHAT);
            formParam.add(new BasicNameValuePair("cid", String.valueOf(cid)));
        } else {
            requestConfig.applyInterface(MXInterface.PAN_FORWARD_TO_SINGLE_CHAT);
            formParam.add(new BasicNameValuePair("uid", cid));
        }
        requestConfig.setFormParams(formParam);
        ResponseCallback responseCallback = new ResponseCallback() {

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object data) {
                mCallBack.success(data);
            }
        };
        responseCallback.setViewCallBack(callBack);
        RequestExecutor requestExecutor = new RequestExecutor(responseCallback);
        requestExecutor.execute(requestConfig);
    }

    /**
     * 上传文件
     */
    public void uploadFile(final Context context, String fileId, final long fidObj,
            final String filename, final String realPath, final String localPath,
            final FileUploader.UploadListener callback) {
        // Uploads one local file: realPath is the file sent, filename its upload name, fileId the
        // upload id under which the uploader is also registered with FileUploadManager, fidObj the
        // target folder, and localPath the url stored with the result record.
        File realFile = new File(realPath);
        UploadFile uploadFile = new UploadFile(filename, realFile);
        final List<AttachmentItem> uploadItems = new ArrayList<AttachmentItem>();
        final AttachmentItem attachmentItem = new AttachmentItem(uploadFile);
        // Offset 0 starts the transfer from the first byte of the file.
        attachmentItem.setOffset(0L);
        attachmentItem.setUploadId(fileId);
        uploadItems.add(attachmentItem);

        RequestConfig requestConfig = new RequestConfig();
        // The content goes to the UPLOAD_FILE_TUS endpoint, and registering it in the folder
        // happens later through upload.
        requestConfig.applyInterface(MXInterface.UPLOAD_FILE_TUS);
        final FileUploader fileUploader = new FileUploader();
        FileUploadManager.getInstance().putUploader(fileId, fileUploader);
        fileUploader.uploadFiles(context, uploadItems, requestConfig, true,
                new FileUploader.UploadListener() {
                    // Single-item completion and re-upload events are ignored, so only progress,
                    // failure and full completion reach the caller.
                    @Override
                    public void onSingleComplete(AttachmentItem item, String tempFile) {
                    }

                    @Override
                    public void onProgress(AttachmentItem attachmentItem) {
                        callback.onProgress(attachmentItem);
                    }

                    @Override
                    public void onReupload(AttachmentItem attachmentItem) {
                    }

                    @Override
                    public void onFail(AttachmentItem item, MXError error) {

                        UserAccount userAccount = CacheManager.getInstance().getUserAccount();
                        // The last segment of the item's remote path is the _id of the local row
                        // to mark as upload_error.
                        String[] split = item.getRemotePath().split("/");
                        if (userAccount != null && userAccount.getCurrentIdentity() != null
                                && split.length > 0) {
                            String serverFileName = split[split.length - 1];
                            String selection = "current_user_id = ? and _id = ? ";
                            String[] selectionArgs = {
                                    String.valueOf(userAccount.getCurrentIdentity().getId()),
                                    serverFileName, };
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("file_upload_status", "upload_error");
                            context.getContentResolver().update(PanStoreUri.PanStoreColumns.getContentUri(context), contentValues,
                                    selection, selectionArgs);
                        }

                        callback.onFail(item, error);
                        // Each failure path here saves a PanItemInfo with checked true and a JSON
                        // payload of parent, file name and real path, while success saves one with
                        // checked false and the server data.
                        PanItemInfo panItemInfo = new PanItemInfo();
                        panItemInfo.setChecked(true);
                        try {
                            org.json.JSONObject payload = new org.json.JSONObject();
                            payload.put("parent", fidObj);
                            payload.put("fileName", filename);
                            payload.put("filePath", realPath);
                            panItemInfo.setPayload(payload);
                        } catch (Exception e) {
                            MXLog.e("mx_app_warning", e);
                        }
                        panItemInfo.setUrl(localPath);
                        FileUploadManager.getInstance().saveItem(panItemInfo);
                    }

                    @Override
                    public void onComplete(final AttachmentItem item) {
                        final String localNum;
                        // When the upload file is present, its fingerprint becomes the uuid sent
                        // to upload, which registers the file in folder fidObj and updates the
                        // local row named by the remote path.
                        if (item.getUploadFile() != null) {
                            localNum = item.getUploadFile().getFingerprint();
                            upload(localNum, fidObj, filename, item.getRemotePath(),
                                    new ViewCallBack(context) {
                                        @Override
                                        public void success(Object data) {
                                            super.success(data);
                                            // The caller's onComplete runs only after the server
                                            // has registered the file, not when the content
                                            // transfer ends.
                                            callback.onComplete(item);
                                            PanItemInfo dbpanItemInfo = new PanItemInfo();
                                            // The server response becomes the record's payload.
                                            dbpanItemInfo.setPayload(data);
                                            dbpanItemInfo.setChecked(false);
                                            dbpanItemInfo.setUrl(localPath);
                                            FileUploadManager.getInstance().saveItem(dbpanItemInfo);
                                        }

                                        @Override
                                        public void failure(MXError error) {
                                            super.failure(error);
                                            callback.onFail(item, error);
                                            PanItemInfo panItemInfo = new PanItemInfo();
                                            panItemInfo.setChecked(true);
                                            try {
                                                org.json.JSONObject payload = new org.json.JSONObject();
                                                payload.put("parent", fidObj);
                                                payload.put("fileName", filename);
                                                payload.put("filePath", realPath);
                                                panItemInfo.setPayload(payload);
                                            } catch (Exception e) {
                                                MXLog.e("mx_app_warning", e);
                                            }
                                            // Only this failure path keeps the error message,
                                            // stored in the record's name.
                                            panItemInfo.setName(error.getMessage());
                                            panItemInfo.setUrl(localPath);
                                            FileUploadManager.getInstance().saveItem(panItemInfo);
                                        }
                                    });
                        } else {
                            //没有取得上传文件时,将文件在数据库中的状态标记为上传失败
                            UserAccount userAccount = CacheManager.getInstance().getUserAccount();
                            String[] split = item.getRemotePath().split("/");
                            if (userAccount != null && userAccount.getCurrentIdentity() != null
                                    && split.length > 0) {
                                String serverFileName = split[split.length - 1];
                                String selection = "current_user_id = ? and _id = ? ";
                                String[] selectionArgs = {
                                        String.valueOf(userAccount.getCurrentIdentity().getId()),
                                        serverFileName, };
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("file_upload_status", "upload_error");
                                context.getContentResolver().update(PanStoreUri.PanStoreColumns.getContentUri(context),
                                        contentValues, selection, selectionArgs);
                            }
                            // No error came from the uploader in this case, so the caller gets a
                            // new MXError.
                            callback.onFail(item, new MXError());
                            PanItemInfo panItemInfo = new PanItemInfo();
                            panItemInfo.setChecked(true);
                            try {
                                org.json.JSONObject payload = new org.json.JSONObject();
                                payload.put("parent", fidObj);
                                payload.put("fileName", filename);
                                payload.put("filePath", realPath);
                                panItemInfo.setPayload(payload);
                            } catch (Exception e) {
                                MXLog.e("mx_app_warning", e);
                            }
                            panItemInfo.setUrl(localPath);
                            FileUploadManager.getInstance().saveItem(panItemInfo);
                        }
                    }
                });
    }

    /**
     * Follows the same two-step flow as uploadFile for a list of items built by the caller, but
     * does not register the uploader with FileUploadManager and saves no PanItemInfo records.
     * Every item is registered under the same filename and folder fidObj.
     */
    public void uploadFiles(final Context context, List<AttachmentItem> uploadItems,
            final long fidObj, final String filename, final FileUploader.UploadListener callback) {
        // A new RequestConfig on each call points the uploader at the same endpoint that
        // uploadFile uses.
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.applyInterface(MXInterface.UPLOAD_FILE_TUS);
        FileUploader fileUploader = new FileUploader();
        fileUploader.uploadFiles(context, uploadItems, requestConfig, true,
                new FileUploader.UploadListener() {
                    @Override
                    public void onSingleComplete(AttachmentItem item, String tempFile) {

                    }

                    @Override
                    public void onProgress(AttachmentItem attachmentItem) {
                        callback.onProgress(attachmentItem);
                    }

                    @Override
                    public void onReupload(AttachmentItem attachmentItem) {

                    }

                    @Override
                    public void onFail(AttachmentItem item, MXError error) {

                        UserAccount userAccount = CacheManager.getInstance().getUserAccount();
                        // As in uploadFile, the remote path's last segment picks the local row to
                        // mark as upload_error, and the caller is told after the update.
                        String[] split = item.getRemotePath().split("/");
                        if (userAccount != null && userAccount.getCurrentIdentity() != null
                                && split.length > 0) {
                            String serverFileName = split[split.length - 1];
                            String selection = "current_user_id = ? and _id = ? ";
                            String[] selectionArgs = {
                                    String.valueOf(userAccount.getCurrentIdentity().getId()),
                                    serverFileName, };
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("file_upload_status", "upload_error");
                            context.getContentResolver().update(PanStoreUri.PanStoreColumns.getContentUri(context), contentValues,
                                    selection, selectionArgs);
                        }

                        callback.onFail(item, error);
                    }

                    @Override
                    public void onComplete(final AttachmentItem item) {
                        final String localNum;
                        if (item.getUploadFile() != null) {
                            // Each completed item makes its own upload call with its own
                            // fingerprint.
                            localNum = item.getUploadFile().getFingerprint();
                            upload(localNum, fidObj, filename, item.getRemotePath(),
                                    new ViewCallBack(context) {
                                        @Override
                                        public void success(Object data) {
                                            super.success(data);
                                            callback.onComplete(item);
                                        }

                                        @Override
                                        public void failure(MXError error) {
                                            super.failure(error);
                                            callback.onFail(item, error);
                                        }
                                    });
                        } else {
                            //没有取得上传文件时,将文件在数据库中的状态标记为上传失败
                            UserAccount userAccount = CacheManager.getInstance().getUserAccount();
                            String[] split = item.getRemotePath().split("/");
                            if (userAccount != null && userAccount.getCurrentIdentity() != null
                                    && split.length > 0) {
                                String serverFileName = split[split.length - 1];
                                String selection = "current_user_id = ? and _id = ? ";
                                String[] selectionArgs = {
                                        String.valueOf(userAccount.getCurrentIdentity().getId()),
                                        serverFileName, };
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("file_upload_status", "upload_error");
                                context.getContentResolver().update(PanStoreUri.PanStoreColumns.getContentUri(context),
                                        contentValues, selection, selectionArgs);
                            }
                            // No error came from the uploader in this case, so a new MXError is
                            // passed.
                            callback.onFail(item, new MXError());
                        }
                    }
                });
    }
}
