package com.welbefen.kit.plugin.web.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.ImageDetailsActivity;
import com.welbefen.kit.internal.common.bean.FileOpenNote;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.bean.LocalResource;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.search.CommonSearchActivity;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.UrlDecoder;
import com.welbefen.kit.internal.contact.ContactDetailPublicActivity;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.PushConnectService;
import com.welbefen.kit.internal.core.PushDataHandleService;
import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.FileDbService;
import com.welbefen.kit.internal.core.service.UserService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.internal.im.util.ScreenShotListenManager;
import com.welbefen.kit.internal.pan.activity.PanMainActivity;
import com.welbefen.kit.internal.pan.object.SavePanFileInfo;
import com.welbefen.kit.internal.qr.CaptureActivity;
import com.welbefen.kit.mail.k9.mail.internet.MimeTypeUtil;
import com.welbefen.kit.plugin.api.common.CommonApi;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.web.WebManager;
import com.welbefen.kit.utils.logutils.LogConfigurator;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.AttachmentItem;
import unnamed.AudioRecordHelper;
import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.ChatMessageHelper;
import unnamed.FileUploadManager;
import unnamed.FileUploader;
import unnamed.MessageSender;

public class MXCommon extends CordovaPlugin {

    private static Map<String, Integer> save2CloudRequest = new HashMap<String, Integer>();

    private OnImageSelectListener onImageSelectListener;

    File targetFile = null;

    HashMap<String, String> mediaMap = new HashMap<>();

    HashMap<String, LocalResource> localResMap = new HashMap<>();

    HashMap<String, Long> limitUploadSizeMap = new HashMap<>();

    private AudioRecordHelper mRecordHelper = new AudioRecordHelper();

    private JSONObject audioUrlObj = new JSONObject();

    private JSONArray audioUrlArray = null;

    private String currentRecordPath = null;

    private String currentPlayPath = null;

    private Boolean chooseFile = false;

    private JSONArray rubberStampArray = null;

    private int chooseFileCount = 0;

    private boolean exclusiveRes = false;

    private boolean getPrivateResource = false;

    static class MessageSendCallBack implements MessageSender.MessageSendListener {
        CallbackContext callbackContext;

        MessageSendCallBack(CallbackContext callbackContext) {
            this.callbackContext = callbackContext;
        }

        @Override
        public void onMessageReplySuccess(Conversation conversation, ConversationMessage message) {
            if (callbackContext == null) {
                return;
            }
            try {
                JSONObject result = new JSONObject();
                result.put("code", 200);
                callbackContext.success(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMessageSendFail(MXError error) {
            if (callbackContext == null) {
                return;
            }
            try {
                JSONObject result = new JSONObject();
                result.put("code", error.getErrorCode());
                result.put("msg", error.getMessage());
                callbackContext.error(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNewConversationSuccess(Conversation conversation) {
        }
    }

    public interface OnImageSelectListener {

        public void onImageSelect(String[] filePaths) throws JSONException;

        public void onCloudDriveSelect(String[] filePaths, String[] fileName,
                                       String downloadUrl, long size) throws JSONException;

        public void onFileSelect(String[] filePaths, String[] fileName,
                                 int selectType) throws JSONException;

        public void onFail();

        public void setAsyncCallbackContext(CallbackContext callbackContext);
    }

    private String currentUrl;

    @Override
    public boolean execute(String action, JSONArray args,
                           final CallbackContext callbackContext) throws JSONException {
        if (TextUtils.isEmpty(action)) {
            return false;
        }

        if (onImageSelectListener == null) {
            onImageSelectListener = new OnImageSelectListener() {

                private CallbackContext asyncCallbackContext;

                @Override
                public void onImageSelect(final String[] imgPaths)
                        throws JSONException {

                    JSONObject obj = new JSONObject();
                    JSONArray localIds = new JSONArray();
                    JSONArray localUrls = new JSONArray();
                    JSONArray base64 = new JSONArray();
                    JSONArray fileNames = new JSONArray();
                    JSONArray fileSizes = new JSONArray();
                    JSONArray timestamps = new JSONArray();
                    String[] urlsArray = new String[imgPaths.length];
                    if (imgPaths != null && imgPaths.length > 0) {

                        for (int i = 0; i < imgPaths.length; i++) {
                            String imgPath = imgPaths[i];
                            File cacheFile = new File(imgPath);
                            copyChooseFileCacheToLocal(imgPath);
                            int readExifRotation = ImageUtil.readExifRotation(imgPath);
                            if (readExifRotation != 0) {
                                Bitmap rotateBitmap =
                                        ImageUtil.rotateBitmap(BitmapFactory.decodeFile(imgPath), readExifRotation);
                                ImageUtil.saveBitmapAsJpeg(rotateBitmap, imgPath);
                            }

                            if (!TextUtils.isEmpty(imgPath)) {
                                String urlStr = null;
                                try {
                                    urlStr = UrlDecoder.encode(imgPath);

                                    LocalResource resource = new LocalResource();
                                    resource.setContentType("");
                                    resource.setName("");
                                    resource.setUrl(urlStr);
                                    localResMap.put(imgPath, resource);
                                    mediaMap.put(urlStr, imgPath);
                                    urlsArray[i] = urlStr;

                                    String localUrlString = "mxLocalResources://"
                                            + urlStr;
                                    localIds.put(localUrlString);
                                    localUrls.put(imgPath);
                                    base64.put(UrlDecoder.toBase64(new File(imgPath)));
                                    fileNames.put(cacheFile.getName());
                                    fileSizes.put(cacheFile.length());
                                    timestamps.put(System.currentTimeMillis());
                                } catch (UnsupportedEncodingException e) {
                                    MXLog.e("mx_app_warning", e);
                                }

                            }

                        }

                        obj.put("localIds", localIds);
                        obj.put("localUrls", localUrls);
                        obj.put("base64", base64);
                        obj.put("fileNames", fileNames);
                        obj.put("fileSizes", fileSizes);
                        obj.put("timestamps", timestamps);
                        if (asyncCallbackContext != null) {
                            asyncCallbackContext.success(obj.toString());
                        }
                    }

                }

                @Override
                public void onFail() {
                    if (asyncCallbackContext != null) {
                        asyncCallbackContext.error("Image Select Fail!");
                    }

                }

                @Override
                public void setAsyncCallbackContext(
                        CallbackContext callbackContext) {
                    asyncCallbackContext = callbackContext;

                }

                @Override
                public void onFileSelect(String[] filePaths, String[] filenames,
                                         int isPhotoTaken)
                        throws JSONException {
                    JSONObject obj = new JSONObject();
                    JSONArray localRes = new JSONArray();

                    String[] urlsArray = new String[filePaths.length];
                    if (filePaths != null && filePaths.length > 0) {

                        for (int i = 0; i < filePaths.length; i++) {
                            String imgPath = filePaths[i];
                            MXLog.log("web_error", "[MXCommon] [onFileSelect] url {} ", imgPath);
                            copyChooseFileCacheToLocal(imgPath);
                            if (isPhotoTaken == 0) {
                                int readExifRotation = ImageUtil.readExifRotation(imgPath);
                                if (readExifRotation != 0) {
                                    Bitmap rotateBitmap =
                                            ImageUtil.rotateBitmap(BitmapFactory.decodeFile(imgPath), readExifRotation);
                                    ImageUtil.saveBitmapAsJpeg(rotateBitmap, imgPath);
                                }
                            }
                            String name = filenames[i];

                            if (!TextUtils.isEmpty(imgPath)) {
                                String urlStr = null;
                                try {
                                    File cacheFile = new File(imgPath);
                                    if (!cacheFile.exists()) {
                                        cacheFile.mkdir();
                                    }
                                    long fileSize = cacheFile.length();
                                    urlStr = UrlDecoder.encode(imgPath);

                                    String contentType = null;
                                    if (name != null && !TextUtils.isEmpty(name)) {
                                        contentType = MimeTypeUtil.getMimeType(name);
                                    }

                                    LocalResource resource = new LocalResource();
                                    if (isPhotoTaken == 0) {
                                        resource.setContentType("");
                                    } else {
                                        resource.setContentType(contentType);
                                    }
                                    resource.setName(name);
                                    resource.setUrl(urlStr);
                                    localResMap.put(imgPath, resource);
                                    mediaMap.put(urlStr, imgPath);
                                    urlsArray[i] = urlStr;

                                    String localUrlString = "mxLocalResources://"
                                            + urlStr;
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("url", localUrlString);
                                    jsonObject.put("thumbnailUrl", localUrlString);
                                    jsonObject.put("localUrl", imgPath);
                                    jsonObject.put("name", name);
                                    jsonObject.put("contentType", contentType);
                                    jsonObject.put("size", String.valueOf(fileSize));
                                    jsonObject.put("timestamp", System.currentTimeMillis());
                                    localRes.put(i, jsonObject);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                            }

                        }

                        obj.put("localRes", localRes);
                        if (asyncCallbackContext != null) {
                            MXLog.log("web_error", "[MXCommon] [onFileSelect] native2Js callback details {} ", obj.toString());
                            asyncCallbackContext.success(obj.toString());
                        }
                    }

                }

                @Override
                public void onCloudDriveSelect(String[] filePaths, String[] fileNames,
                                               String uniquenessID, long fileSize)
                        throws JSONException {
                    JSONObject obj = new JSONObject();
                    JSONArray localRes = new JSONArray();

                    String[] urlsArray = new String[filePaths.length];
                    if (filePaths != null && filePaths.length > 0) {

                        for (int i = 0; i < filePaths.length; i++) {
                            String fileUrl = filePaths[i];
                            fileUrl = fileUrl == null ? uniquenessID : fileUrl;
                            String fileName = fileNames[i];
                            if (!TextUtils.isEmpty(fileUrl)) {
                                String urlStr = null;
                                try {
                                    File cacheFile = new File(fileUrl);
                                    if (!cacheFile.exists()) {
                                        cacheFile.mkdir();
                                    }
                                    urlStr = UrlDecoder.encode(fileUrl);
                                    String contentType = null;
                                    if (fileName != null && !TextUtils.isEmpty(fileName)) {
                                        contentType = MimeTypeUtil.getMimeType(fileName);
                                    }
                                    LocalResource resource = new LocalResource();
                                    resource.setContentType(contentType);
                                    resource.setName(fileName);
                                    resource.setUrl(urlStr);
                                    resource.setDownloadUrl(uniquenessID);
                                    resource.setSize(fileSize);
                                    localResMap.put(fileUrl, resource);
                                    mediaMap.put(urlStr, fileUrl);
                                    urlsArray[i] = urlStr;
                                    String localUrlString = "mxLocalResources://"
                                            + urlStr;
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("url", localUrlString);
                                    jsonObject.put("thumbnailUrl", localUrlString);
                                    jsonObject.put("localUrl", fileUrl);
                                    jsonObject.put("name", fileName);
                                    jsonObject.put("contentType", contentType);
                                    jsonObject.put("size", String.valueOf(fileSize));
                                    jsonObject.put("timestamp", System.currentTimeMillis());
                                    localRes.put(i, jsonObject);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                        obj.put("localRes", localRes);
                        if (asyncCallbackContext != null) {
                            asyncCallbackContext.success(obj.toString());
                        }
                    }
                }
            };
        }

        if (action.equals("getSSOToken")) {
            String appId = args.getString(0);
            CommonApi.getInstance().getSSOToken(cordova.getActivity().getBaseContext(), appId, callbackContext);
            return true;
        }

        if (action.equals("getCurrentUser")) {
            MXLog.log("web_error", "[MXCommon] [getCurrentUser]");

            JSONObject userInfo = CommonApi.getInstance().getCurrentUser(cordova.getActivity());
            if (userInfo != null) {
                MXLog.log("web_error", "[MXCommon] [getCurrentUser]data:{}", userInfo.toString());
                callbackContext.success(userInfo);
            } else {
                callbackContext.success(cordova.getActivity().getString(R.string.mx_error_js_api_get_user_fail));
            }
            return true;
        }

        if (action.equals("getServerUrl")) {
            callbackContext.success(CommonApi.getInstance().getServerUrl());
            return true;
        }

        if (action.equals("getWaterMarkUrl")) {
            callbackContext.success(CommonApi.getInstance().getWaterMarkUrl());
            return true;
        }
        if (action.equals("download")) {
            MXLog.e("FileViewTool", "action is download");
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    MXLog.e("FileViewTool", "getThreadPool().execute");
                    String downloadId = null;
                    try {
                        downloadId = args.getString(
                                0);
                        MXLog.e("FileViewTool", "action is download url is " + downloadId);
                    } catch (JSONException e) {
                        MXLog.e("FileViewTool", "JSONException:" + e.toString());
                        MXLog.e("mx_app_warning", e);
                    }

                    if (!TextUtils.isEmpty(downloadId) && downloadId.startsWith("data:image")){
                        FileUtil.saveBase64Image(downloadId);
                        return;
                    }

                    long size = args.optLong(1);
                    MXLog.e("FileViewTool", "action is download size is " + size);
                    if (size != 0) {
                        downloadFile(downloadId, size, callbackContext);
                    } else {
                        downloadFile(downloadId, null, callbackContext);
                    }

                }
            });

            return true;
        }

        if (action.equals("call")) {
            String phoneNum = args.getString(0);
            CommonApi.getInstance().callnumber(cordova.getActivity(), phoneNum);
            return true;
        }

        if (action.equals("getPersonInfo")) {
            String emails = args.getString(0);
            CommonApi.getInstance().getPersonInfo(cordova.getActivity().getBaseContext(), emails, callbackContext);
            return true;
        }

        if (action.equals("viewPersonInfo")) {
            boolean forbidden = com.welbefen.kit.utils.ResourceUtils.getBooleanByName(cordova.getActivity(),
                    "js_api_view_person_info_forbidden");
            if (forbidden) {
                callbackContext.mxError("forbidden");
                return false;
            }
            String userPuId = args.optString(0);
            MXAPI.getInstance(cordova.getActivity()).viewPersonInfo(userPuId, false);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callbackContext.success();
                }
            },1500);
            return true;
        }

        if (action.equals("api")) {
            JSONObject jsonData = args.getJSONObject(0);
            CommonApi.getInstance().invokeRequrst(cordova.getActivity(), jsonData, false, false, callbackContext);
            return true;
        }

        if (action.equals("ajax")) {
            if (!KitCommonUtils.isNetworkAvailable(cordova.getActivity())) {
                JSONObject result = new JSONObject();
                try {
                    result.put("status", -1);
                    result.put("data", cordova.getActivity().getResources().getString(R.string.mx_common_js_ajax_network_error));
                    result.put("headers", new JSONObject());
                    callbackContext.error(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return true;
            }

            JSONObject jsonData = args.getJSONObject(0);
            if (jsonData != null) {
                return invokeAjaxRequrst(jsonData, true, true, callbackContext);
            }
            return true;

        }

        if (action.equals("loginWithToken")) {
            String token = args.optString(0);
            String tokenType = args.optString(1);
            String expireSeconds = args.optString(2);
            String refreshToken = args.optString(3);
            args.optString(4);
            String mqttPassword = args.optString(5);

            UserToken userToken = new UserToken();
            userToken.setAccess_token(token);
            userToken.setToken_type(tokenType);
            userToken.setExpires_in(Long.parseLong(expireSeconds));
            userToken.setRefresh_token(refreshToken);
            userToken.setMqtt_password(mqttPassword);

            MXPreferenceEngine.getInstance(cordova.getActivity()).saveUserToken(userToken);

            final UserService userService = new UserService();
            AppSessionState.getInstance().clearRequestCode();
            AppSessionState.getInstance().clearTitle();
            KitCommonUtils.updateTunnelRequestHeaders(cordova.getActivity());
            if (KitCommonUtils.isNetworkAvailable(cordova.getActivity().getBaseContext())) {
                userService
                        .fetchUserIdentity(new ServiceCallback(
                                cordova.getActivity().getBaseContext()) {

                            @Override
                            public void success(final Object data) {
                                if (data != null) {
                                    MXKit.getInstance().setLoginListener(new MXKit.MXKitLoginListener() {
                                        @Override
                                        public void onSuccess() {
                                            KitCommonUtils.updateTunnelRequestHeaders(context);
                                            MXKit.getInstance().switchToMainScreen(
                                                    cordova.getActivity());
                                        }

                                        @Override
                                        public void onFail(MXError mxError) {

                                        }

                                        @Override
                                        public void onSMSVerify() {

                                        }
                                    });
                                    MXKit.getInstance().initComplete(context);
                                    cordova.getActivity().finish();
                                } else {
                                    MXKit.getInstance().loginFail();
                                }

                            }

                            @Override
                            public void failure(MXError error) {
                                super.failure(error);

                            }

                        });

            } else {
                MXKit.getInstance().loginFail();
            }
            return true;
        }

        if (action.equals("scanQRCode") || action.equals("scanBarCode")) {
            boolean isNeedResult = args.getBoolean(0);
            int useCusLayout = args.optInt(1);
            final WebManager webManager = MXUIEngine.getInstance().getWebManager();
            webManager.setScanListener(new WebManager.ScanListener() {
                @Override
                public void onScanResult(String result) {
                    if (isNeedResult) {
                        callbackContext.success(result);
                    }
                    webManager.setScanListener(null);
                }

                @Override
                public void onScanCancel() {
                    callbackContext.error("Scan Canceled!");
                    webManager.setScanListener(null);
                }
            });
            CaptureActivity.startScan(cordova.getActivity(), useCusLayout);
            return true;
        }

        if (action.equals("launchApp")) {
            String appId = args.getString(0);
            String data = args.getString(1);
            AppInfo appInfo = MXUIEngine
                    .getInstance()
                    .getAppCenterManager()
                    .getAppInfoByAppId(
                            cordova.getActivity().getBaseContext(), appId);
            if (appInfo == null) {
                return true;
            }

            MXAppInfo mxAppInfo = KitCommonUtils.toMXAppInfo(appInfo);
            MXUIEngine.getInstance().getAppCenterManager()
                    .launchAppInfo(cordova.getActivity(), mxAppInfo, data, null);
            return true;
        }

        if (action.equals("setAppUnreadCount")) {
            String appId = args.getString(0);
            int badgeValue = args.getInt(1);
            MXUIEngine
                    .getInstance()
                    .getAppCenterManager()
                    .setAppUnreadCount(cordova.getActivity().getBaseContext(),
                            appId, badgeValue);
            return true;
        }

        if (action.equals("setAppChatUnreadCount")) {
            String appId = args.getString(0);
            int badgeValue = args.getInt(1);
            MXUIEngine
                    .getInstance()
                    .getAppCenterManager()
                    .setAPPMessageUnreadCount(cordova.getActivity().getBaseContext(),
                            appId, badgeValue, callbackContext);
            return true;
        }

        if (action.equals("chooseImage") || action.equals("chooseFile")) {
            MXLog.log("web_error", "[chooseFile] args {} ", args.toString());

            JSONArray jsonArray = null;
            try {

                JSONObject jsonObject = args.getJSONObject(0);
                if (jsonObject.has("private")) {
                    exclusiveRes = jsonObject.getBoolean("private");
                }
                jsonArray = jsonObject.getJSONArray("types");
                if (jsonObject.has("count")) {
                    chooseFileCount = jsonObject.getInt("count");
                }
            } catch (JSONException e) {
                chooseFileCount = args.getInt(0);
                jsonArray = args.getJSONArray(1);
            }

            if (jsonArray == null || jsonArray.length() < 1) {
                callbackContext.mxError("Wrong SourceType!");
                return false;
            }

            final String[] sourcetypes = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                sourcetypes[i] = jsonArray.getString(i);
            }


            new PluginResult(PluginResult.Status.OK).setKeepCallback(true);
            if (onImageSelectListener != null) {
                onImageSelectListener.setAsyncCallbackContext(callbackContext);
            }

            if (action.equals("chooseFile")) {
                chooseFile = true;
                rubberStampArray = collectRubberStampParameter(sourcetypes);
            }

            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    showSelectFileOption(sourcetypes, chooseFileCount,chooseFile);
                }
            });
            return true;
        }

        if ("base64ToLocal".equals(action)) {
            String base64 = null;
            try {
                JSONObject params = args.getJSONObject(0);
                if (params.has("base64")) {
                    base64 = params.getString("base64");
                }
            } catch (JSONException e) {
            }
            if (!TextUtils.isEmpty(base64)) {
                Bitmap bitmap = ImageUtil.decodeBase64Bitmap(base64);
                targetFile = ImageUtil.saveBitmapAsPng(bitmap, String.valueOf(System.currentTimeMillis()));
                if (targetFile != null) {
                    if (onImageSelectListener != null) {
                        onImageSelectListener.setAsyncCallbackContext(callbackContext);
                    }
                    lubanCompressFile(targetFile.getAbsolutePath());
                }
            }
            return true;
        }

        if(action.equals("uploadFileByTus")){
            JSONObject jsonObject = args.getJSONObject(0);

            String localId = jsonObject.getString("localId");
            long timeStamp = jsonObject.optLong("timestamp", -1);
            List<AttachmentItem> attachmentList = new ArrayList<>();
            String localUrlString = getLocalUrlByLocalId(trimPublicLocalResUrl(localId));
            File file = new File(localUrlString);
            if (!file.exists()){
                JSONObject obj = new JSONObject();
                obj.put("code", 404);
                obj.put("timestamp", timeStamp);
                obj.put("msg", cordova.getActivity().getString(R.string.mx_common_upload_file_error_file_not_exist));
                callbackContext.error(obj);
                return true;
            }
            UploadFile uploadFile = new UploadFile(new File(localUrlString));
            String name = "";
            if (localUrlString.contains("/")) {
                name = localUrlString.substring(
                        localUrlString.lastIndexOf("/") + 1);
            }
            uploadFile.setFileName(name);
            if (TextUtils.isEmpty(localResMap.get(
                    localUrlString).getContentType())) {
                uploadFile.setFileType(FileType.IMAGE);
            } else {
                String baseType = FileUtil
                        .getBaseType(localResMap
                                .get(localUrlString)
                                .getContentType());
                if (!TextUtils.isEmpty(baseType)) {
                    if (baseType.equals("image")) {
                        uploadFile
                                .setFileType(FileType.IMAGE);
                    } else if (baseType.equals("doc")) {
                        uploadFile
                                .setFileType(FileType.DOC);
                    } else if (baseType.equals("video")) {
                        uploadFile
                                .setFileType(FileType.VIDEO);
                    } else if (baseType.equals("audio")) {
                        uploadFile
                                .setFileType(FileType.AUDIO);
                    } else {
                        uploadFile
                                .setFileType(FileType.UNKNOWN);
                    }
                }
            }

            uploadFile.setResUrl(localUrlString);
            AttachmentItem item = new AttachmentItem(uploadFile);
            if (TextUtils.isEmpty(localResMap.get(
                    localUrlString).getContentType())) {
                item.setMimeType("image/jpeg");
            } else {
                item.setMimeType(MimeTypeUtil.getMimeType(name));
            }
            attachmentList.add(item);

            com.welbefen.kit.internal.core.RequestConfig config = new RequestConfig();
            config.applyInterface(MXInterface.UPLOAD_FILE_TUS);
            new FileUploader().uploadFiles(cordova.getActivity(), attachmentList, config, true, new FileUploader.UploadListener() {
                @Override
                public void onFail(AttachmentItem resource, final MXError error) {
                    ThreadHelper.runOnMain(() -> {
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("code", error.getErrorCode());
                            obj.put("timestamp", timeStamp);
                            obj.put("msg", error.getMessage());
                            callbackContext.error(obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    });
                }

                @Override
                public void onProgress(AttachmentItem attachmentItem) {
                    if(attachmentItem == null)
                        return;
                    ThreadHelper.runOnMain(() -> {
                        int process = attachmentItem.getProgress();
                        // 回调webview
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("timestamp", timeStamp);
                            obj.put("progress", process);
                            callbackContext.mxSuccess(obj, true);
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }
                    });
                }

                @Override
                public void onSingleComplete(AttachmentItem attachmentItem, String errorMsg) {
                    ThreadHelper.runOnMain(() -> {
                        if (attachmentItem.getUpload() != null) {
                            String uID = attachmentItem.getUpload().getFingerprint();
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put("code", 200);
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("uuid", uID);
                                obj.put("timestamp", timeStamp);
                                obj.put("data", jsonObject);
                                callbackContext.success(obj);
                            } catch (JSONException jsonException) {
                                jsonException.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onComplete(AttachmentItem attachmentItem) {

                }

                @Override
                public void onReupload(AttachmentItem item) {

                }
            });
            return true;
        }

        if (action.equals("uploadImage") || action.equals("uploadFile")) {
            JSONArray jsonArray = args.getJSONArray(0);

            List<AttachmentItem> list = new ArrayList<AttachmentItem>();
            List<AttachmentItem> mixedKeyList = new ArrayList<AttachmentItem>();
            long totalSize = 0;
            for (int index = 0; index < jsonArray.length(); index++) {
                String downloadUrl = null;
                String name = "";
                String localUrlString = getLocalUrlByLocalId(trimPublicLocalResUrl((String) jsonArray.get(index)));

                String fileCacheRoot = MXKit.getInstance().getKitConfiguration().getCacheRoot() + File.separator + "CameraCache";

                File file = new File(localUrlString);
                if (!file.exists()) {
                    return true;
                }
                UploadFile uploadFile = new UploadFile(new File(TextUtils.isEmpty(downloadUrl) ? localUrlString : downloadUrl));
                if (localUrlString.indexOf("/") != -1) {
                    name = localUrlString.substring(
                            localUrlString.lastIndexOf("/") + 1);
                }
                uploadFile.setFileName(name);
                if (TextUtils.isEmpty(localResMap.get(
                        localUrlString).getContentType())) {
                    uploadFile.setFileType(FileType.IMAGE);
                } else {
                    String baseType = FileUtil
                            .getBaseType(localResMap
                                    .get(localUrlString)
                                    .getContentType());
                    if (!TextUtils.isEmpty(baseType)) {
                        if (baseType.equals("image")) {
                            uploadFile
                                    .setFileType(FileType.IMAGE);
                        } else if (baseType.equals("doc")) {
                            uploadFile
                                    .setFileType(FileType.DOC);
                        } else if (baseType.equals("video")) {
                            uploadFile
                                    .setFileType(FileType.VIDEO);
                        } else if (baseType.equals("audio")) {
                            uploadFile
                                    .setFileType(FileType.AUDIO);
                        } else {
                            uploadFile
                                    .setFileType(FileType.UNKNOWN);
                        }
                    }
                }

                uploadFile.setResUrl(TextUtils.isEmpty(downloadUrl) ? localUrlString : null);
                AttachmentItem item = new AttachmentItem(uploadFile);
                if (TextUtils.isEmpty(localResMap.get(
                        localUrlString).getContentType())) {
                    item.setMimeType("image/jpeg");
                } else {

                    item.setMimeType(MimeTypeUtil.getMimeType(name));
                }

                File downloadFile = new File(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + uploadFile.getFileName());
                int fileId = 0;
                if (downloadFile.exists()) {
                    int userId = MXAPI.getInstance(cordova.getActivity()).currentUser().getId();
                    Iterator<FilePO> iterator = FileDbService.getInstance(cordova.getActivity()).getFilesByType(userId)
                            .iterator();
                    while (iterator.hasNext()) {
                        FilePO filePO = iterator.next();
                        if (filePO.getLocal_file_path().equals(downloadFile.getAbsolutePath())) {
                            fileId = filePO.getFile_id();
                            break;
                        }
                    }
                }

                if (fileId != 0) {
                    item.setNeedUpload(false);
                    item.setFileId(String.valueOf(fileId));
                    mixedKeyList.add(item);
                } else {
                    if (localResMap.get(localUrlString).getDownloadUrl() != null) {
                        item.setNeedUpload(false);
                        item.setDownloadUrl(localResMap.get(localUrlString).getDownloadUrl());
                        item.setFileSize(String.valueOf(localResMap.get(localUrlString).getSize()));
                        mixedKeyList.add(item);
                    }
                }

                list.add(item);

                if (limitUploadSizeMap
                        .containsKey(localUrlString)) {
                    totalSize += limitUploadSizeMap
                            .get(localUrlString);
                }
            }

            boolean originPicture = args.getBoolean(1);

            if (mixedKeyList.size() > 0) {
                uploadMixAttachment(list, originPicture, totalSize, callbackContext);
            } else {
                uploadRes(list, originPicture, totalSize, false, callbackContext);
            }
            new PluginResult(PluginResult.Status.OK).setKeepCallback(true);

            return true;
        }

        if (action.equals("copyLink")) {
            MXAPI.getInstance(cordova.getActivity()).copyLink(
                    cordova.getActivity(), currentUrl);
            return true;
        }

        if (action.equals("favoriteLink")) {
            ((CordovaActivity) cordova.getActivity())
                    .sendJavascript("MXShare.saveToFavorite()");
            return true;
        }

        if (action.equals("openBrowser")) {
            MXAPI.getInstance(cordova.getActivity()).openBrowser(
                    cordova.getActivity(), currentUrl);
            return true;
        }

        if (action.equals("browseImages")) {
            JSONArray jsonArray = args.getJSONArray(0);
            int index = 0;
            boolean save = true;
            if (args.get(1) instanceof Integer) {
                index = args.getInt(1);
            } else {
                String indexStr = args.getString(1);
                try {
                    index = Integer.parseInt(indexStr);
                } catch (Exception e) {
                }
            }

            if (args.length() > 2 && args.get(2) instanceof Boolean) {
                save = args.getBoolean(2);
            }

            ArrayList<ImageUrl> imageUrls = new ArrayList<ImageUrl>();
            ArrayList encryptedFileUrls = new ArrayList();
            for (int i = 0; i < jsonArray.length(); i++) {
                ImageUrl imageUrl = new ImageUrl();
                String url = jsonArray.getString(i);
                url = getImageNewUrlByType(url);

                if (!TextUtils.isEmpty(url) && url.startsWith("mxlocalresources")) {
                    String localUrlString = getLocalUrlByLocalId(url);
                    localUrlString = localUrlString.startsWith("file://") ? localUrlString.replace("file://", "") : localUrlString;
                    if (localUrlString.startsWith(MXKit.getInstance().getKitConfiguration().getCacheRoot() + File.separator + "CameraCache")) {
                        InputStream ins = FileUtil.openInputStream(localUrlString);
                        File enceyptUrl = encryptedTempFile();
                        encryptedFileUrls.add(enceyptUrl.getAbsolutePath());
                        FileUtil.writeStreamToFile(enceyptUrl, ins);
                        localUrlString = enceyptUrl.getAbsolutePath();
                    }
                    localUrlString = "file://" + localUrlString;
                    boolean isNotEmpty = !TextUtils.isEmpty(localUrlString);
                    url = isNotEmpty ? localUrlString : url;
                }

                imageUrl.setThumbnailUrl(url);
                imageUrl.setOrignalUrl(url);
                imageUrl.setNormalUrl(url);
                imageUrls.add(imageUrl);
            }
            Intent intent = new Intent(cordova.getActivity(), ImageDetailsActivity.class);
            intent.putExtra("encrypt_urls_js", encryptedFileUrls);
            intent.putExtra("js_save_image_enabled", save);
            intent.putExtra("image_position", index);
            intent.putExtra("intent_key_browse_js", save);
            intent.putExtra("image_urls", imageUrls);
            intent.putExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_ALPHA);
            cordova.getActivity().startActivity(intent);
            return true;
        }

        if (action.equals("setGoBackListener")) {
            WebManager webManager = MXUIEngine.getInstance().getWebManager();
            webManager.setPageEventListener(new WebManager.WebViewPageEventListener() {

                @Override
                public void onGoBack(String result) {
                    callbackContext.mxSuccess(result, true);
                }

                @Override
                public void finish() {

                }
            });
            return true;
        }

        if (action.equals("uploadLog")) {
            uploadLog(args.getString(0), callbackContext);
            PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
            return true;
        }

        if (action.equals("startRecord")) {
            try {
                JSONObject params = args.getJSONObject(0);
                String type = params.getString("type");
                if ("mp3".equals(type)) {
                    startRecord(type, callbackContext);
                } else {
                    callbackContext.error("not support type");
                    return false;
                }
            } catch (Exception e) {
                takeVoiceRecord(args);
            }
            return true;
        }

        if (action.equals("stopRecord")) {
            mRecordHelper.stopRecord();
            if (currentRecordPath == null || currentRecordPath.equals("")) {
                return true;
            }
            JSONArray jsonArray = new JSONArray();
            String url = null;

            try {
                url = UrlDecoder.encode(currentRecordPath);
                LocalResource resource = new LocalResource();
                audioUrlArray = new JSONArray();

                resource.setContentType("audio/amr");
                resource.setName("");
                resource.setUrl(url);
                localResMap.put(currentRecordPath, resource);
                mediaMap.put(url, currentRecordPath);
                String localUrlString = "mxLocalResources://" + url;
                audioUrlArray.put(localUrlString);
                jsonArray.put(currentRecordPath);
            } catch (UnsupportedEncodingException e) {
                MXLog.e("mx_app_warning", e);
            }

            try {
                audioUrlObj.put("localIds", audioUrlArray);
                audioUrlObj.put("localUrls", jsonArray);
                audioUrlObj.put("localVoiceDurations",
                        getAmrDurations(jsonArray));
                audioUrlObj.put("localNames", getFileNames(jsonArray));
                callbackContext.success(audioUrlObj.toString());
            } catch (JSONException e) {
                MXLog.e("mx_app_warning", e);
            }
            return true;
        }

        if (action.equals("playVoice")) {
            JSONArray resIds = args.getJSONArray(0);
            String localId = (String) resIds.get(0);
            String durationString = args.optString(1);
            int duration = 0;
            if (!TextUtils.isEmpty(durationString)) {
                duration = Integer.valueOf(durationString);
            }
            currentPlayPath = getLocalUrlByLocalId(trimPublicLocalResUrl(localId));

            if (AudioMediaManager.getInstance().isPlaying()) {
                if (duration > 0) {
                    AudioMediaManager.getInstance().playAudio(duration);
                    return true;
                }
                AudioMediaManager.getInstance().stopAudio();
            }
            File audio = new File(currentPlayPath);
            if (audio.exists()) {
                if (!audio.exists()) {
                    MXLog.d("error", "the file is not exist,please record the audio ");
                }
                AudioMediaManager.getInstance().setAudioFile(audio);
                AudioMediaManager.getInstance().stopBackgroundAudioFocus(cordova.getActivity(), true);
                AudioMediaManager.getInstance().playAudio(AudioManager.STREAM_MUSIC, duration);
            } else {
                downloadFile(args.getString(0), null, null);
            }

            return true;
        }

        if (action.equals("pauseVoice")) {
            JSONArray resIds = args.getJSONArray(0);
            String localUrlString = getLocalUrlByLocalId(trimPublicLocalResUrl((String) resIds.get(0)));
            if (localUrlString != null && localUrlString.equals(currentPlayPath)) {
                String pause = AudioMediaManager.getInstance().pauseAudio();
                callbackContext.success(pause);
            }
            return true;
        }

        if (action.equals("stopVoice")) {
            JSONArray resIds = args.getJSONArray(0);
            String localUrlString = getLocalUrlByLocalId(trimPublicLocalResUrl((String) resIds.get(0)));
            if (localUrlString != null && localUrlString.equals(currentPlayPath)) {
                AudioMediaManager.getInstance().stopAudio();
            }
            return true;
        }

        if (action.equals("getVersionInfo")) {
            String appId = MXUIEngine.getInstance().getWebManager()
                    .getCurrentAppId(String.valueOf(cordova.getActivity().hashCode()));
            int versionCode = AppcenterUtils.getAPPVsrsionCode(cordova
                    .getActivity().getBaseContext(), appId);
            String versionName = AppcenterUtils.getAPPVsrsionName(cordova
                    .getActivity().getBaseContext(), appId);
            if (versionName != null) {
                com.alibaba.fastjson.JSONObject versionInfo = new com.alibaba.fastjson.JSONObject();
                versionInfo.put("version_code", versionCode);
                versionInfo.put("version_name", versionName);
                callbackContext.success(versionInfo.toJSONString());
            }
            return false;
        }

        if (action.equals("h5Log")) {
            String log = args.getString(0);
            MXLog.log("web_error", log);
            return false;
        }

        if (action.equals("openUrlPage")) {
            String url = args.getString(0);
            WebManager webManager = cordova.getActivity() instanceof CordovaActivity
                    ? ((CordovaActivity) cordova.getActivity()).getWebManager()
                    : null;
            webManager.getOnWebViewUIChangeListener(String.valueOf(cordova
                    .getActivity().hashCode())).openUrlPage(url);
            return false;
        }

        if (action.equals("uploadFileToCloud")) {
            String filePath = args.getString(0);
            String parentUniquenessId = args.getString(1);

            ConversationService conversationService = new ConversationService();
            conversationService.storeFileToCloud(
                    filePath,
                    parentUniquenessId,
                    new ServiceCallback(cordova.getActivity()
                            .getBaseContext()) {

                        @Override
                        public void success(Object data) {
                            callbackContext.success();
                        }

                        @Override
                        public void failure(MXError error) {
                            callbackContext.error(error.getMessage());
                        }

                    });
            return true;
        }

        if ("checkLicense".equals(action)) {
            String key = args.getString(0);
            callbackContext.success(String.valueOf(MXAPI.getInstance(cordova.getActivity())
                    .isFeatureEnable(cordova.getActivity().getBaseContext(), key)));
            return true;
        }

        if ("jumpLogin".equals(action)) {
            MXKit.getInstance().logout(cordova.getActivity(), new MXKit.MXKitLogoutListener() {

                @Override
                public void onLogout() {
                    MXUIEngine.getInstance().getWebManager().getOnWebViewUIChangeListener(
                            String.valueOf(cordova.getActivity().hashCode())).closeWindow();
                    // 退出应用
                    PushDataHandleService.startClearCache(cordova.getActivity().getApplicationContext(), true);
                    MXKit.getInstance().clear(cordova.getActivity().getApplicationContext());

                    PushConnectService.stopMqttService(cordova.getActivity().getApplicationContext());
                    MXError error = new MXError();
                    error.setMessage("");
                    MXKit.getInstance().callbackUserConflict(error);

                }

            });
            return true;

        }

        // Broadcasts a notification for the given channel; args: {channelId, data{mx_data, ...}}
        if ("publishChannelNotification".equals(action)) {

            com.alibaba.fastjson.JSONObject json = JSON.parseObject(args.getString(0));

            String channelId = json.getString("channelId");
            if (channelId == null) {
                callbackContext.error("need channelId");
                return false;
            }

            com.alibaba.fastjson.JSONObject data = json.getJSONObject("data");

            if (data.getString("mx_data") == null) {
                callbackContext.error("need MX_Data");
                return false;
            }

            Intent intent = new Intent("com.welbefen.common.publishChannelNotification");
            intent.putExtra("mxkit_publish_channel_notification_id", channelId);
            intent.putExtra("mxkit_publish_channel_notification_data", data.toString());
            cordova.getActivity().sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
            PluginResult result = new PluginResult(PluginResult.Status.OK);
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
            return true;
        }

        if ("uploadFile2Cloud".equals(action)) {
            JSONArray uploadFiles = args.optJSONArray(0);
            long folderId = args.optLong(1);

            List<AttachmentItem> list = new ArrayList<AttachmentItem>();
            List<Integer> panResId = new ArrayList<Integer>();
            long totalSize = 0;
            boolean needConfirm = false;
            for (int index = 0; index < uploadFiles.length(); index++) {
                String localUrlString = (String) uploadFiles.get(index);
                if (!localUrlString.startsWith("mxLocalResources")) {
                    try {
                        int resId = Integer.parseInt(localUrlString);
                        panResId.add(resId);
                        continue;
                    } catch (Exception e) {
                        MXLog.e("mx_app_warning", e);
                    }

                }

                localUrlString = getLocalUrlByLocalId(trimPublicLocalResUrl(localUrlString));
                File file = new File(localUrlString);
                if (!file.exists()) {
                    continue;
                }

                UploadFile uploadFile = new UploadFile(
                        new File(localUrlString));
                String name = "";
                if (localUrlString.indexOf("/") != -1) {
                    name = localUrlString.substring(
                            localUrlString.lastIndexOf("/") + 1);
                }
                uploadFile.setFileName(name);
                if (TextUtils.isEmpty(localResMap.get(
                        localUrlString).getContentType())) {
                    uploadFile.setFileType(FileType.IMAGE);
                } else {
                    String baseType = FileUtil
                            .getBaseType(localResMap
                                    .get(localUrlString)
                                    .getContentType());
                    if (!TextUtils.isEmpty(baseType)) {
                        if (baseType.equals("image")) {
                            uploadFile.setFileType(FileType.IMAGE);
                        } else if (baseType.equals("doc")) {
                            uploadFile.setFileType(FileType.DOC);
                        } else if (baseType.equals("video")) {
                            uploadFile.setFileType(FileType.VIDEO);
                        } else if (baseType.equals("audio")) {
                            uploadFile.setFileType(FileType.AUDIO);
                        } else {
                            uploadFile.setFileType(FileType.UNKNOWN);
                        }
                    }
                }

                uploadFile.setResUrl(localUrlString);
                AttachmentItem item = new AttachmentItem(uploadFile);
                if (TextUtils.isEmpty(localResMap.get(
                        localUrlString).getContentType())) {
                    item.setMimeType("image/jpeg");
                } else {
                    item.setMimeType(MimeTypeUtil.getMimeType(name));
                }

                list.add(item);

                if (limitUploadSizeMap
                        .containsKey(localUrlString)) {
                    totalSize += limitUploadSizeMap
                            .get(localUrlString);
                }
            }

            ConnectivityManager conMan = (ConnectivityManager) cordova
                    .getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfoMobile = conMan
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            boolean connected = KitCommonUtils.isNetworkAvailable(cordova.getActivity());
            if (connected) {
                boolean isWifi = false;
                if (netInfoMobile.isAvailable()
                        && netInfoMobile.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                    isWifi = true;
                } else {
                    isWifi = false;
                }

                int limitdownloadSize = 0;
                String limit_download_size = com.welbefen.kit.utils.ResourceUtils.getStringByName(cordova
                        .getActivity(), "mx_down_file_size_limit");
                if (!TextUtils.isEmpty(limit_download_size)) {
                    limitdownloadSize = Integer.parseInt(limit_download_size);
                }

                if (!isWifi && totalSize > limitdownloadSize) {
                    needConfirm = true;
                }

                if (needConfirm) {// 提示用户确认下载
                    Resources res = cordova.getActivity().getResources();
                    KitCommonUtils.showConfirmDialog(
                            cordova.getActivity(),
                            res.getString(R.string.mx_system_tip),
                            res.getString(R.string.mx_file_to_server_no_wifi_confirm),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    uploadToPan(cordova.getActivity(),
                                            folderId, list, panResId, callbackContext);
                                }
                            }, null, true);

                    PluginResult result = new PluginResult(PluginResult.Status.OK);
                    result.setKeepCallback(true);
                    callbackContext.sendPluginResult(result);
                    return true;
                }

                uploadToPan(cordova.getActivity(), folderId, list, panResId, callbackContext);
            } else {
                KitCommonUtils.showToastResId(cordova.getActivity(), R.string.mx_error_no_network, Toast.LENGTH_SHORT);
            }

            PluginResult result = new PluginResult(PluginResult.Status.OK);
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
            return true;
        }

        if ("saveFile2Cloud".equals(action)) {
            JSONArray jsonArray = args.optJSONArray(0);
            if (jsonArray == null) {
                return true;
            }
            final List<com.welbefen.kit.internal.pan.object.SavePanFileInfo> savePanResKey = new ArrayList<com.welbefen.kit.internal.pan.object.SavePanFileInfo>();
            List<Integer> panResId = new ArrayList<Integer>();
            long totalSize = 0;
            boolean needConfirm = false;
            for (int index = 0; index < jsonArray.length(); index++) {
                String localUrlString = ((JSONObject) jsonArray.get(index)).getString("url");
                if (!localUrlString.startsWith("mxLocalResources")) {
                    try {
                        int resId = Integer.parseInt(localUrlString);
                        panResId.add(resId);
                        continue;
                    } catch (Exception e) {
                        MXLog.e("mx_app_warning", e);
                    }

                }

                localUrlString = getLocalUrlByLocalId(trimPublicLocalResUrl(localUrlString));
                File file = new File(localUrlString);
                if (!file.exists()) {
                    continue;
                }

                SavePanFileInfo uploadFile = new SavePanFileInfo();
                String name = "";
                if (localUrlString.indexOf("/") != -1) {
                    name = localUrlString.substring(localUrlString.lastIndexOf("/") + 1);
                }
                uploadFile.setFileName(name);
                if (TextUtils.isEmpty(localResMap.get(localUrlString).getContentType())) {
                    uploadFile.setFileType("file");
                } else {
                    String baseType = FileUtil.getBaseType(localResMap.get(localUrlString).getContentType());
                    if (!TextUtils.isEmpty(baseType)) {
                        if (baseType.equals("doc")) {
                            uploadFile.setFileType("word");
                        } else {
                            uploadFile.setFileType(baseType);
                        }
                    }
                }

                uploadFile.setFilePath(localUrlString);
                uploadFile.setUniqueness("saveFile2Cloud-" + callbackContext.hashCode());
                savePanResKey.add(uploadFile);

                if (limitUploadSizeMap.containsKey(localUrlString)) {
                    totalSize += limitUploadSizeMap.get(localUrlString);
                }
            }

            save2CloudRequest.put("saveFile2Cloud-" + callbackContext.hashCode(), jsonArray.length());
            ConnectivityManager conMan = (ConnectivityManager) cordova
                    .getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfoMobile = conMan
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            boolean connected = KitCommonUtils.isNetworkAvailable(cordova.getActivity());
            if (connected) {
                boolean isWifi = false;
                if (netInfoMobile.isAvailable()
                        && netInfoMobile.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                    isWifi = true;
                } else {
                    isWifi = false;
                }

                int limitdownloadSize = 0;
                String limit_download_size = com.welbefen.kit.utils.ResourceUtils.getStringByName(cordova
                        .getActivity(), "mx_down_file_size_limit");
                if (!TextUtils.isEmpty(limit_download_size)) {
                    limitdownloadSize = Integer.parseInt(limit_download_size);
                }

                if (!isWifi && totalSize > limitdownloadSize) {
                    needConfirm = true;
                }

                if (needConfirm) {// 提示用户确认下载
                    Resources res = cordova.getActivity().getResources();
                    KitCommonUtils.showConfirmDialog(
                            cordova.getActivity(),
                            res.getString(R.string.mx_system_tip),
                            res.getString(R.string.mx_file_to_server_no_wifi_confirm),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    Intent intent = new Intent(cordova.getActivity(), PanMainActivity.class);
                                    intent.putExtra("save_to_pan", true);
                                    intent.putExtra("savePanResKey", (Serializable) savePanResKey);
                                    intent.putIntegerArrayListExtra("pan_file_id", (ArrayList<Integer>) panResId);
                                    intent.putExtra("saveAfterFinish", false);
                                    FileUploadManager.getInstance().addUploadFinishListener(new Save2CloudUploadFinishListener(
                                            "saveFile2Cloud-" + callbackContext.hashCode(), callbackContext));
                                    cordova.getActivity().startActivity(intent);
                                }
                            }, null, true);

                    PluginResult result = new PluginResult(PluginResult.Status.OK);
                    result.setKeepCallback(true);
                    callbackContext.sendPluginResult(result);
                    return true;
                }

                Intent intent = new Intent(cordova.getActivity(), PanMainActivity.class);
                intent.putExtra("save_to_pan", true);
                intent.putExtra("savePanResKey", (Serializable) savePanResKey);
                intent.putIntegerArrayListExtra("pan_file_id", (ArrayList<Integer>) panResId);
                intent.putExtra("saveAfterFinish", false);
                FileUploadManager.getInstance().addUploadFinishListener(new Save2CloudUploadFinishListener(
                        "saveFile2Cloud-" + callbackContext.hashCode(), callbackContext));
                cordova.getActivity().startActivity(intent);
            } else {
                KitCommonUtils.showToastResId(cordova.getActivity(), R.string.mx_error_no_network, Toast.LENGTH_SHORT);
            }

            PluginResult result = new PluginResult(PluginResult.Status.OK);
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
            return true;
        }

        if ("getAppId".equals(action)) {
            String appId = MXUIEngine.getInstance().getWebManager()
                    .getCurrentAppId(String.valueOf(cordova.getActivity().hashCode()));
            callbackContext.success(appId);
            return true;
        }

        if ("getFavoriteApps".equals(action)) {
            new AppCenterManager().getInstallAppOut(cordova.getActivity().getApplicationContext(),
                    MXAPI.getInstance(cordova.getActivity()).currentUser().getId(), new AppCenterManager.MXAppCenterCallBack() {
                        @Override
                        public void onFail(MXError mxError) {
                            callbackContext.error(mxError.getMessage());
                        }

                        @Override
                        public void onSuccess(List<MXAppInfo> List) {
                            JSONArray json = KitCommonUtils.toJsonArray(List);
                            callbackContext.success(json);
                        }
                    });
            return true;
        }

        if ("showAllApps".equals(action)) {
            MXUIEngine.getInstance().getAppCenterManager().addApp(cordova.getActivity());
            return true;
        }

        if ("logOut".equals(action)) {
            MXKit.getInstance().logout(cordova.getActivity(), new MXKit.MXKitLogoutListener() {

                @Override
                public void onLogout() {
                    MXUIEngine.getInstance().getWebManager().getOnWebViewUIChangeListener(
                            String.valueOf(cordova.getActivity().hashCode())).closeWindow();
                    // 退出应用
                    PushDataHandleService.startClearCache(cordova.getActivity().getApplicationContext(), true);
                    MXKit.getInstance().clear(cordova.getActivity().getApplicationContext());
                    MXError error = new MXError();
                    error.setMessage("");
                    MXKit.getInstance().callbackUserConflict(error);
                    callbackContext.success();

                }

            });
            return true;

        }

        if("getUDID".equals(action)) {
            String udid = KitCommonUtils.getUniqueIdentifierByPref(cordova.getActivity());
            if (!TextUtils.isEmpty(udid)) {
                callbackContext.success(udid);
            } else {
                callbackContext.error("获取失败，请重试");
            }
            return true;
        }

        if ("convertRichText".equals(action)) {
            convertRichText(args,callbackContext);
            return true;
        }

        if ("selectVideoFromCamera".equals(action)) {
            if (onImageSelectListener != null) {
                onImageSelectListener.setAsyncCallbackContext(callbackContext);
            }
            takeVideo(args);
            return true;
        }

        if ("previewCameraVideo".equals(action)) {
            if (onImageSelectListener != null) {
                onImageSelectListener.setAsyncCallbackContext(callbackContext);
            }
            previewVideo(args);
            return true;
        }

        if ("downloadWithParams".equals(action)) {
            downloadWithParams(args,callbackContext);
            return true;
        }

        if ("playVideo".equals(action)) {
            playVideoWithCallback(args,callbackContext);
            return true;
        }

        if ("openSharedOcu".equals(action)) {
            JSONObject jsonObject = args.getJSONObject(0);
            int ocuId = jsonObject.getInt("ocuid");
            Intent contactDetailPublicActivity = new Intent(cordova.getActivity(), ContactDetailPublicActivity.class);
            contactDetailPublicActivity.putExtra("person_id",ocuId);
            cordova.getActivity().startActivity(contactDetailPublicActivity);
            return true;
        }

        if ("openVideo".equals(action)) {
            openVideo(args);
            return true;
        }

        if ("ajaxFormData".equals(action)) {
            ajaxFormData(args, callbackContext);
            return true;
        }

        if ("deleteLocalRes".equals(action)) {
            deleteLocalRes(args, callbackContext);
            return true;
        }

        if ("getPrivateResource".equals(action)) {
            getPrivateResource = true;
            getPrivateResource(args, callbackContext);
            return true;
        }

        if ("checkFileExist".equals(action)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = args.getJSONObject(0);
            } catch (JSONException e) {
                MXLog.log("mxdebug", "[MXCommon] [takeVideo] take video exception");
            }
            if (jsonObject != null) {
                boolean fileExists = false;
                String url = jsonObject.getString("url");
                if (!TextUtils.isEmpty(url) && url.startsWith("mxLocalResources")) {
                    String localUrlString = getLocalUrlByLocalId(trimPublicLocalResUrl(url));
                    File file = new File(localUrlString);
                    fileExists = file.exists();
                } else {
                    fileExists = FileDbService.getInstance(cordova.getActivity()).existsByDownloadUrl(url);
                }
                PluginResult result = new PluginResult(PluginResult.Status.OK, fileExists);
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);
            }
            return true;
        }

        if ("openFile".equals(action)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = args.getJSONObject(0);
            } catch (JSONException e) {
                MXLog.log("mxdebug", "[MXCommon] [takeVideo] take video exception");
            }
            if (jsonObject != null) {
                String url = jsonObject.getString("url");
                int userId = MXAPI.getInstance(cordova.getActivity()).currentUser().getId();
                FilePO filePO = FileDbService.getInstance(cordova.getActivity()).getFileByUrl(userId, url);
                if (filePO != null) {
                    File file = new File(filePO.getLocal_file_path());
                    if (file.exists()) {
                        openFile(url, file);
                    }
                }
            }
            return true;
        }

        if ("checkH5Debug".equals(action)) {
            callbackContext.success(String.valueOf(MXSharePreferenceEngine.isDebugEnable(cordova.getActivity())));
            return true;
        }

        if ("deleteFiles".equals(action)) {
            deleteFiles(args, callbackContext);
            return true;
        }

        if (action.equals("copyFileToLog")) {
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String originPath = args.getString(0);
                        if (originPath.startsWith("file:///")) {
                            originPath = originPath.replaceFirst("file:///", "/");
                        }
                        File file = new File(originPath);
                        if (file.exists()) {
                            File logDir = new File(LogConfigurator.getLogPath() + File.separator + "H5CopyLog");
                            if (!logDir.exists()) {
                                logDir.mkdir();
                            }
                            String copyResult = copyFile(originPath,
                                    LogConfigurator.getLogPath() + File.separator + "H5CopyLog" + File.separator + file.getName());
                            if (copyResult.equalsIgnoreCase("success")) {
                                callbackContext.success("success");
                            } else {
                                callbackContext.error("错误信息：" + copyResult);
                            }
                        } else {
                            callbackContext.error("错误信息：未找到源文件");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callbackContext.error("错误信息：" + e.getMessage());
                    }
                }
            });
            return true;
        }

        if (action.equals("addEventListener")) {
            JSONObject object = (JSONObject) args.get(0);
            String eventType = object.getString("eventType");
            if ("screenShot".equals(eventType)) {
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ScreenShotListenManager.getInstance(cordova.getActivity()).startListening();
                        ScreenShotListenManager.getInstance(cordova.getActivity())
                                .setListener(new ScreenShotListenManager.ScreenShotListener() {
                                    @Override
                                    public void onShot(String imagePath) {
                                        String userName = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getName();
                                        String time = new SimpleDateFormat(cordova.getActivity().getResources()
                                                .getString(R.string.mx_date_format_m_d_h_m))
                                                .format(System.currentTimeMillis());
                                        String des = String.format(cordova.getActivity().getResources()
                                                .getString(R.string.mx_start_shotscreen), userName, time);
                                        JSONObject message = new JSONObject();
                                        try {
                                            message.put("user_name", userName);
                                            message.put("time", time);
                                            message.put("des", des);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        callbackContext.success(message);
                                    }
                                });
                    }
                });
            }
            return true;
        }

        if (action.equals("removeEventListener")) {
            JSONObject object = (JSONObject) args.get(0);
            String eventType = object.getString("eventType");
            if ("screenShot".equals(eventType)) {
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ScreenShotListenManager.getInstance(cordova.getActivity()).stopListening();
                        callbackContext.success();
                    }
                });
            }
            return true;
        }

        if (action.equals("enableWebViewScreenShot")) {
            Activity activity = cordova.getActivity();
            if (activity instanceof MXWebActivity) {
                ((MXWebActivity) activity).enableScreenShot();
            }
            callbackContext.success();
            return true;
        }

        if (action.equals("disableWebViewScreenShot")) {
            Activity activity = cordova.getActivity();
            if (activity instanceof MXWebActivity) {
                ((MXWebActivity) activity).disableScreenShot();
            }
            callbackContext.success();
            return true;
        }

        if (action.equals("getRecentOpenFileList")) {
            UserAccount user = CacheManager.getInstance().getCurrentUser();
            if (user == null || user.getCurrentIdentity() == null) {
                JSONObject result = new JSONObject();
                result.put("code", 401);
                result.put("msg", "User is NULL");
                callbackContext.error(result);
                return true;
            }

            int userId = user.getCurrentIdentity().getId();
            List<FileOpenNote> list = FileDbService.getInstance(cordova.getActivity()).getOpenNotes(String.valueOf(userId));
            JSONObject result = new JSONObject();
            result.put("code", 200);
            JSONArray data = new JSONArray();
            for (FileOpenNote note : list) {
                if (note == null) {
                    continue;
                }
                JSONObject obj = new JSONObject();
                obj.put("id", note.get_id());
                obj.put("file_name", note.getFileName());
                obj.put("current_user_id", note.getCurrentUserId());
                obj.put("owa_url", note.getOwaUrl());
                obj.put("download_url", note.getDownloadUrl());
                obj.put("local_url", note.getLocalUrl());
                obj.put("open_time", note.getOpenTime());
                obj.put("file_id", note.getFileId());
                obj.put("source_type", note.getSourceType());
                obj.put("source_name", note.getSourceName());
                obj.put("conversation_type", note.getConversationType());
                obj.put("conversation_id", note.getConversationId());
                obj.put("message_id", note.getMessageId());
                data.put(obj);
            }
            result.put("data", data);
            callbackContext.success(result);
            return true;
        }

        if (action.equals("operationRecentOpenFile")) {
            JSONObject option = (JSONObject) args.get(0);
            String method = option.getString("method");
            JSONObject data = option.getJSONObject("data");
            int conversationId = option.optInt("conversationId", -1);
            if (TextUtils.equals(method, "save_cloud")) { // 保存文件到云端
                String fileId = data.getString("file_id");
                ConversationService service = new ConversationService();
                service.uploadYozoFileByFolder("local", fileId, new ServiceCallback(cordova.getActivity()) {
                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                        try {
                            JSONObject result = new JSONObject();
                            result.put("code", error.getErrorCode());
                            result.put("msg", error.getMessage());
                            callbackContext.error(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void success(Object data) {
                        super.success(data);
                        try {
                            JSONObject result = new JSONObject();
                            result.put("code", 200);
                            callbackContext.success(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (TextUtils.equals(method, "send_to_chat")) { // 发送到聊天
                String messageId = data.getString("message_id");
                String userId = data.getString("current_user_id");
                ConversationMessage message = ChatDatabase.getInstance(cordova.getActivity()).getMessageByMessageIdAndUser(messageId, userId);
                if (message != null) {
                    message.setLocal_id("a_" + KitCommonUtils.generateRandomKey(15));
                    message.setGroupMessageAllRead(false);
                }
                if (conversationId > 0 && message != null) {
                    Conversation conversation = ChatDatabase.getInstance(cordova.getActivity()).
                            getConversation(conversationId, message.getCurrent_user_id());
                    if (conversation != null) {
                        if (ChatMessageHelper.isSecrecyConversation(conversation)) {
                            // 秘聊消息需要重新encrypt
                            ChatMessageHelper.reEncryptMessage(cordova.getActivity(), conversation, message, new ServiceCallback(cordova.getActivity()) {
                                @Override
                                public void failure(MXError error) {
                                    super.failure(error);
                                }

                                @Override
                                public void success(Object data) {
                                    super.success(data);
                                    if (data != null) {
                                        ConversationMessage encryptedMessage = (ConversationMessage) data;
                                        ChatMessageHelper.saveAndAddMessage(
                                                cordova.getActivity(),
                                                encryptedMessage.getCurrent_user_id(),
                                                encryptedMessage,
                                                conversation);
                                        MessageSender.getInstance().sendEncryptedMessage(cordova.getActivity(), conversation, encryptedMessage, new MessageSendCallBack(callbackContext));
                                    }
                                }
                            });
                        } else {
                            if (message.getFile_id() > 0) {
                                message.setLocalAttach_json(String.format("uploaded_file:%d", message.getFile_id()));
                                ChatMessageHelper.saveAndAddMessage(cordova.getActivity(), message.getCurrent_user_id(), message, conversation);
                                MessageSender.getInstance().sendMessage(cordova.getActivity(), conversation, message, new MessageSendCallBack(callbackContext));
                            }
                        }
                    }
                } else {
                    List<ConversationMessage> messageList = new ArrayList<ConversationMessage>();
                    messageList.add(message);
                    Intent intent = new Intent(cordova.getActivity(), ConversationSelecterActivity.class);
                    intent.putExtra("app2app_data_type", 5);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("forward_messages", (Serializable) messageList);
                    intent.putExtras(bundle);
                    cordova.getActivity().startActivity(intent);
                    JSONObject result = new JSONObject();
                    result.put("code", 200);
                    callbackContext.success(result);
                }
            } else if (TextUtils.equals(method, "delete")) { // 删除
                String id = data.getString("id");
                int count = FileDbService.getInstance(cordova.getActivity()).deleteOpenNote(id);
                if (count > 0) {
                    JSONObject result = new JSONObject();
                    result.put("code", 200);
                    callbackContext.success(result);
                } else {
                    JSONObject result = new JSONObject();
                    result.put("code", -1);
                    result.put("msg", "DELETE ERROR");
                    callbackContext.error(result);
                }
            }
            return true;
        }

        if (action.equals("showAuthPasswordEntry")) {
            UserAccount user = CacheManager.getInstance().getCurrentUser();
            if (user == null) {
                JSONObject result = new JSONObject();
                result.put("code", 401);
                result.put("msg", "User is NULL");
                callbackContext.error(result);
                return true;
            }
            String loginName = user.getLogin_name();
            MXAPI.getInstance(cordova.getActivity()).startAuthPasswordEntry(cordova.getActivity(), loginName, new MXCommonCallBack() {
                @Override
                public void onSuccess(Object o) {
                    try {
                        JSONObject result = new JSONObject();
                        result.put("code", 200);
                        callbackContext.success(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void mxError(Object o) {
                    try {
                        JSONObject result = new JSONObject();
                        result.put("code", 500);
                        result.put("msg", "");
                        callbackContext.error(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return true;
        }

        if (TextUtils.equals("search", action)) {
            CommonSearchActivity.launch(cordova.getActivity());
            return true;
        }

        // 打开第三方APP
        if (action.equals("openThirdApp")) {
            JSONObject args0 = (JSONObject) args.get(0);
            String url = args0.optString("open_url");
            if (TextUtils.isEmpty(url)) {
                return true;
            }
            NativeOperation nativeOperation = new NativeOperation();
            nativeOperation.construct(url);
            nativeOperation.getExtParamMap().put("call_back_index", callbackContext.getCallbackId());
            boolean result = UrlAppLaunchHelper
                    .getInstance()
                    .launchAnyUrl(cordova.getActivity(), nativeOperation, url, null, true);
            if (!result) {// 未安装相应的APP，使用MXWebActivity展示
                Intent intent = new Intent(cordova.getActivity(), MXWebActivity.class);
                intent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
                intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", nativeOperation.getExtParamForUrl());
                cordova.getActivity().startActivity(intent);
            }
            // 将callbackContent添加到webManager中，以便回调使用
            MXUIEngine.getInstance().getWebManager().addJsCallBackContext(callbackContext);
            return true;
        } else if (action.equals("executeThirdAppCallBack")) {
            JSONObject args0 = (JSONObject) args.get(0);
            String callbackId = args0.optString("call_back_index");
            JSONObject data = args0.optJSONObject("data");
            CallbackContext context = MXUIEngine.getInstance().getWebManager().getJsCallBackContext(callbackId);
            if (context != null) {
                context.success(data);
            } else {
                // no callback context registered for this index
                callbackContext.error(new JSONObject());
            }
            return true;
        }

        if (action.equals("getUserAvatars")) {
            getUserAvatars(cordova.getActivity(), args, callbackContext);
            return true;
        }

        if (action.equals("getClientPreference")) {
            JSONObject clientPreference = CommonApi.getInstance().getClientPreference();
            if (clientPreference != null) {
                callbackContext.success(clientPreference);
            } else {
                callbackContext.success("getClientPreference error");
            }
            return true;
        }

        if (action.equals("getUsersByIds")) {
            JSONObject jsonData = (JSONObject) args.get(0);
            JSONArray jsonArray = jsonData.optJSONArray("ids");
            List<String> userIds = new ArrayList<>();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    userIds.add(String.valueOf(jsonArray.optInt(i)));
                }
            }

            if (!userIds.isEmpty()) {
                ThreadPoolManager.getGlobalThreadPool().execute(() -> {
                    String result = ChatController.getInstance().requestUserInfo(cordova.getActivity(), ListLogFormatter.format(userIds));
                    ThreadHelper.runOnMain(() -> {
                        if (result == null) {
                            if (callbackContext != null) {
                                callbackContext.error(new JSONObject());
                            }
                            return;
                        }
                        try {
                            JSONArray jsonArray1 = new JSONArray(result);
                            if (callbackContext != null) {
                                callbackContext.success(jsonArray1);
                            }
                        } catch (Exception e) {
                        }
                    });
                });
            }
            return true;
        }

        if ("launchAnyUrl".equals(action)) {
            try {
                com.alibaba.fastjson.JSONObject data = JSON.parseObject(args.getString(0));

                String url = data.getString("url");
                String extParams = data.getString("extParams");

                NativeOperation nativeOperation = new NativeOperation();
                nativeOperation.construct(url);
                nativeOperation.getExtParamMap().put("extParams", extParams);
                nativeOperation.setScenarioId(1401);

                boolean result = UrlAppLaunchHelper
                        .getInstance()
                        .launchAnyUrl(cordova.getActivity(), nativeOperation, null, url, false);

                if (result) {
                    callbackContext.success();
                } else {
                    callbackContext.error("launchAnyUrl failed");
                }
            } catch (Exception e) {
                MXLog.log("web_error", "[MXCommon] launchAnyUrl error {} ", e);
            }
            return true;
        }


        return false;
    }
}
