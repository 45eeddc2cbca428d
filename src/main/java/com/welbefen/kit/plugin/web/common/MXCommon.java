package com.welbefen.kit.plugin.web.common;
import android.app.ProgressDialog;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.CookieManager;

import androidx.annotation.g0;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXUploadCallback;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.assist.DownloadHelper;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.FormFile;
import com.welbefen.kit.internal.common.bean.LocalResource;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.FeatureChecker;
import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.internal.core.service.FileDbService;
import com.welbefen.kit.internal.im.util.ConversationImageUtil;
import com.welbefen.kit.mail.k9.mail.internet.MimeTypeUtil;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.ui.widget.FullScreenProgressDialog;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.file.FileUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.AttachmentItem;
import unnamed.AudioRecordHelper;
import unnamed.AccountHolder;

public class MXCommon extends CordovaPlugin {

    public interface OnImageSelectListener {

        public void onCloudDriveSelect(String[] fileNames, String[] urls, String fileIds, long fileSize) throws JSONException;

        public void onFileSelect(String[] fileNames, String[] paths, int fileCount) throws JSONException;

        public void onImageSelect(String[] imageUrls) throws JSONException;

        public void onFail();

        public void setAsyncCallbackContext(CallbackContext callbackContext);
    }

    private static final String API_PLAY_VIDEO = "playVideo";

    private static final String API_CONVERT_RICH_TEXT = "convertRichText";

    private static final String API_CHECK_H5_DEBUG = "checkH5Debug";

    private static final String API_DELETE_FILES = "deleteFiles";

    private static final String API_DOWNLOAD_WITH_PARAMS = "downloadWithParams";

    private static final String BACKGROUND_CAMERA = "camera";

    private static final String FRONT_CAMERA = "front_camera";

    private static final String FILE_RECORD_VIDEO = "record_video";

    private static final String FILE_CHOOSE_ALBUM = "album";

    private static final String FILE_CHOOSE_ALBUM_VIDEO = "album_video";

    private static final String BASE64_IMAGE_PRE = "data:image";

    public static final String localResSchem = "mxlocalresources";

    public static final String localResSchemPub = "mxLocalResources";

    public static final String appResSchemPub = "mxAppResources";

    public static final String localAppSchem = "mxResource";

    public static final int INTENT_KEY_RECORD_VIDEO = 203;

    public static final int INTENT_KEY_SELECT_VIDEO = 202;

    private static final int REQUEST_CODE_PLAY_VIDEO = 624;

    private FullScreenProgressDialog progressDialog;

    ProgressDialog defaultProgressDialog;

    private String currentUrl;

    HashMap<String, String> mediaMap = new HashMap<String, String>();

    HashMap<String, LocalResource> localResMap = new HashMap<String, LocalResource>();

    HashMap<String, Long> limitUploadSizeMap = new HashMap<String, Long>();

    private AudioRecordHelper mRecordHelper = new AudioRecordHelper();

    private String audioParentPath = ConversationImageUtil.getVoiceCacheDir() + File.separator;

    private JSONObject audioUrlObj = new JSONObject();

    private JSONArray audioUrlArray = null;

    private String currentRecordPath = null, currentPlayPath = null;

    private OnImageSelectListener onImageSelectListener;

    private Boolean chooseFile = false;

    private JSONArray rubberStampArray = null;

    private List<AttachmentItem> finalAttachments = new ArrayList<AttachmentItem>();

    private CallbackContext mCallbackHolder;

    private int maxSize;

    private String encryptImageOutPath = null;

    File targetFile = null;

    String zipFileFullPath = "";

    private int chooseFileCount = 0;

    private boolean exclusiveRes = false;

    private static Map<String, Integer> save2CloudRequest = new HashMap<>();

    private boolean getPrivateResource = false;

    /**
     * 文件下载
     */
    private void downloadWithParams(JSONArray array, final CallbackContext callbackContext) throws JSONException {
        JSONObject jsonParams = array.getJSONObject(0);

        final String url = jsonParams.getString("url");

        final String methodStr = jsonParams.getString("method").toUpperCase();

        final RequestConfig requestConfig = new RequestConfig();

        if (jsonParams.has("header")) {
            JSONObject headerObj = jsonParams.getJSONObject("header");


            if (headerObj == null || headerObj.length() == 0) {
                //param can be empty
            } else {
                //add params to request
                TreeMap<String, String> params = new TreeMap<>();

                Iterator<String> itKeys = headerObj.keys();
                String key = "";
                while (itKeys.hasNext()) {
                    key = itKeys.next();
                    params.put(key, headerObj.getString(key));
                }

                requestConfig.setParams(params);
            }
        }


        switch (methodStr) {
            case "GET":
                requestConfig.setMethod(MXMethod.GET);
                break;
            case "POST":
                requestConfig.setMethod(MXMethod.POST);
                break;
            case "PUT":
                requestConfig.setMethod(MXMethod.PUT);
                break;
            case "DELETE":
                requestConfig.setMethod(MXMethod.DELETE);
                break;
            default:
                requestConfig.setMethod(MXMethod.GET);
                break;
        }

        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                String realUrl = null;
                if (TextUtils.isEmpty(url)) {
                    realUrl = null;
                } else if (url.startsWith("http")) {
                    realUrl = url;
                } else {
                    realUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + url;
                }

                downloadFile(realUrl, requestConfig, callbackContext);
            }
        });
    }

    /**
     * 下载文件
     */
    private void downloadFile(final String url, final RequestConfig requestConfig, final CallbackContext callbackContext) {
        String cookieString = CookieManager.getInstance().getCookie(url);
        final DownloadHelper downloadHelper = new DownloadHelper(cordova.getActivity().getBaseContext(), url, cookieString, requestConfig);
        downloadHelper.setDownloadListener(new DownloadHelper.DownloadListener() {
            @Override
            public void onComplete(final File file) {
                Handler handler = new Handler(cordova.getActivity().getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (callbackContext != null) {
                            callbackContext.success();
                        }
                        MXLog.e("FileViewTool", "[downloadFile]onComplete");
                        openFile(url, file);
                    }
                }, 200);
            }

            @Override
            public void onError(String exceptionInfo) {
                if (callbackContext != null) {
                    callbackContext.error("");
                }
            }

            @Override
            public void onDuplicate(final FilePO dupFile, final File existFile) {
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callbackContext != null) {
                            callbackContext.success();
                        }

                        if (ResourceUtils.getBooleanByNameOrDefault(cordova.getActivity(), "mx_show_open_or_download_dialog", true)) {
                            showDownloadWarigDialog(downloadHelper, dupFile, existFile);
                        } else {
                            openFile(dupFile.getDownload_url(), existFile);
                        }
                    }
                });
            }

            @Override
            public void onProgress(final long transferredBytes, final long totalSize) {
                ThreadHelper.runOnMain(() -> {
                    try {
                        JSONObject progress = new JSONObject();
                        progress.put("url", url);
                        progress.put("progress", transferredBytes);
                        if (callbackContext != null) {
                            callbackContext.mxSuccess(progress, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        });
        downloadHelper.start();
    }

    private void ajaxFormData(JSONArray args, final CallbackContext callbackContext) {
        String method = null;
        String url = null;
        String requestEncoding = "UTF-8";

        int timeout = 30000;
        Map<String, Object> params = new HashMap<String, Object>();

        List<FormFile> files = new ArrayList<FormFile>();

        try {
            JSONObject jsonParams = args.getJSONObject(0);
            method = jsonParams.getString("method");
            url = jsonParams.getString("url");
            if (!url.startsWith("http")) {
                url = MXKit.getInstance().getKitConfiguration().getServerUrl(cordova.getActivity()).concat(url);
            }
            String reqCharset = jsonParams.optString("reqCharset");
            if (!TextUtils.isEmpty(reqCharset)) {
                requestEncoding = reqCharset;
            }

            int outTime = jsonParams.optInt("timeout");
            if (outTime != 0) {
                timeout = outTime;
            }
            JSONArray data = jsonParams.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject formData = data.getJSONObject(i);
                String type = formData.optString("type");
                String key = formData.optString("name");
                String value = formData.optString("value");

                // "value" entries are plain form fields, all others are local files
                if (type != null && "value".equals(type)) {
                    params.put(key, value);
                } else {
                    String fileNativeUrl = getLocalUrlByLocalId(trimPublicLocalResUrl(value));
                    File uploadFile = new File(fileNativeUrl);
                    if (uploadFile.exists()) {// to be upload file exist
                        String cacheDir = MXKit.getInstance().getKitConfiguration().getCacheRoot() + File.separator + "CameraCache";
                        byte[] fileBytes = null;
                        if (fileNativeUrl != null && fileNativeUrl.startsWith(cacheDir)) {// if not CameraCache dir, just read.
                            fileBytes = FileUtil.decryptFileToBytes(fileNativeUrl);
                        } else {
                            fileBytes = FileUtils.File2Bytes(uploadFile);
                        }

                        FormFile submitFile = new FormFile(uploadFile.getName(), fileBytes, uploadFile.getName(), MimeTypeUtil.getMimeType(uploadFile.getName()));
                        files.add(submitFile);
                        if (!TextUtils.isEmpty(key)) {
                            submitFile.setName(key);
                        }

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        uploadFormData(url, method, requestEncoding, timeout, params, files, new MXUploadCallback() {
            @Override
            public void onCompleted(Object success) {
                JSONObject data = (JSONObject) success;
                callbackContext.success(data);
            }

            @Override
            public void onError(Object error) {
                if (error == null) {
                    return;
                }
                if (error instanceof MXError) {
                    callbackContext.error(((MXError) error).getMessage());
                } else if (error instanceof JSONObject) {
                    callbackContext.error((JSONObject) error);
                }
            }

            @Override
            public void onProgress(long current, long total) {
            }

            @Override
            public void onStart() {
            }
        });


    }

    private List<NameValuePair> appendSplitValues(String key, String arrayReqJson) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        try {
            if (arrayReqJson.startsWith("[") && arrayReqJson.endsWith("]")) {// json array string in req

                com.alibaba.fastjson.JSONArray array = (com.alibaba.fastjson.JSONArray) JSON.parse(arrayReqJson);
                for (Object s : array) {
                    nameValuePairs.add(new BasicNameValuePair(key, (String) s));
                }

            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }

        return nameValuePairs;
    }

    private JSONArray collectRubberStampParameter(String[] args) {
        if (args == null) {
            return null;
        }
        JSONArray watermarks = null;
        for (int i = 0; i < args.length; i++) {
            JSONObject paramsObj = null;
            String type = null;
            try {
                paramsObj = new JSONObject(args[i]);
                type = paramsObj.getString("type");
                maxSize = paramsObj.getInt("maxSize");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (paramsObj == null) {
                break;
            }
            // watermarks apply to the camera type, or when no type is given
            if (type == null || BACKGROUND_CAMERA.equals(type)) {
                try {
                    watermarks = paramsObj.getJSONArray("watermark");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return watermarks;
    }

    private CharSequence[] createShowChooseFileDialogItem(String[] args) {
        List<String> itemList = new ArrayList<String>();
        String currentType = null;
        for (int i = 0; i < args.length; i++) {
            try {
                JSONObject jsonObj = new JSONObject(args[i]);
                currentType = jsonObj.getString("type");
            } catch (JSONException e) {
                currentType = args[i];
            }
            if (BACKGROUND_CAMERA.equalsIgnoreCase(currentType) || FRONT_CAMERA.equalsIgnoreCase(currentType)) {
                itemList.add(cordova.getActivity().getString(R.string.mx_dialog_option_from_camera));
            }
            if (FILE_RECORD_VIDEO.equalsIgnoreCase(currentType)) {
                itemList.add(cordova.getActivity().getString(R.string.mx_dialog_option_from_record));
            }
            if (FILE_CHOOSE_ALBUM.equalsIgnoreCase(currentType) || FILE_CHOOSE_ALBUM_VIDEO.equalsIgnoreCase(currentType)) {
                itemList.add(cordova.getActivity().getString(R.string.mx_dialog_option_from_media_library));
            }

            if ("file".equalsIgnoreCase(currentType)) {
                itemList.add(cordova.getActivity().getString(R.string.mx_dialog_option_from_file));
            }
            if ("cloudDrive".equalsIgnoreCase(currentType) && FeatureChecker.getInstance(cordova.getActivity()).isCloudDriveEnabled()) {
                itemList.add(cordova.getActivity().getString(R.string.mx_dialog_option_from_cloud_drive));
            }
        }
        CharSequence[] items = new CharSequence[itemList.size()];
        for (int i = 0; i < itemList.size(); i++) {
            items[i] = itemList.get(i);
        }
        return items;
    }

    private JSONArray getAmrDurations(JSONArray collectedIds) {
        JSONArray durationList = new JSONArray();

        if(collectedIds != null && collectedIds.length() > 0) {
            for(int i = 0; i < collectedIds.length(); i++) {
                try {
                    durationList.put(FileUtil.getAudioDuration(collectedIds.getString(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        return durationList;
    }

    private void convertRichText(@g0 JSONArray args, CallbackContext callbackContext) {
        JSONObject paramsObj = null;
        String result = "转换错误";
        try {
            paramsObj = args.getJSONObject(0);
        } catch (JSONException e) {
            MXLog.e(MXCommon.class.getSimpleName(), "error = " + e.getMessage(), e);
            callbackContext.error(result);
        }
        if (null != paramsObj) {
            String message = paramsObj.optString("message", "");
            boolean emoji = paramsObj.optBoolean("emoji", false);
            if (emoji) {
                message = AccountHolder.convertEmoji(webView.getContext(), message);
            }
            callbackContext.success(message);
        } else {
            callbackContext.error(result);
        }
    }

    public static String convertLocalNativeUrl(String oldUrl) {
        String afterChange = oldUrl;

        if (oldUrl.startsWith(localAppSchem)) {

            String[] temp = oldUrl.split("://");

            String[] params = temp[1].split("/");

            if (params != null && params.length > 0) {

                String appId = params[0];

                String appPath = AppcenterUtils.getAppPath(appId);

                afterChange = temp[1].replaceFirst(appId, "file://" + appPath + "/www");
            }
        }

        return afterChange;
    }

    private File encryptedTempFile() {
        File decryptFile = new File(MXKit.getInstance().getKitConfiguration().getCacheRoot() + File.separator + "encryptedTempDir");
        if (!decryptFile.exists()) {
            decryptFile.mkdirs();
        }
        return (new File(decryptFile.getAbsolutePath() + File.separator + System.currentTimeMillis() + "decrypt_TEMP.jpg"));
    }

    private void copyChooseFileCacheToLocal(final String filePath) {

        if (filePath == null) {
            return;
        }

        if (!exclusiveRes) {
            return;
        }

        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                String app_id = MXUIEngine.getInstance().getWebManager().getCurrentAppId(String.valueOf(cordova.getActivity().hashCode()));
                String appBasePath = AppcenterUtils.getAppPath(app_id);

                if (appBasePath == null) {
                    return;
                }
                if ((appBasePath.lastIndexOf(File.separator)) > appBasePath.length()) {
                    throw new StringIndexOutOfBoundsException(appBasePath.lastIndexOf(File.separator));
                }
                String appPathWithOutWWW = appBasePath.substring(0, appBasePath.lastIndexOf(File.separator));
                File sourceFile = new File(filePath);

                if (sourceFile.exists()) {

                    String publicResourcePath = appPathWithOutWWW + File.separator + "resource";
                    FileUtil.createDirs(publicResourcePath);

                    String targetPath = appPathWithOutWWW + File.separator + "resource" + File.separator + sourceFile.getName();
                    File targetFile = new File(targetPath);

                    FileUtil.copyFile(sourceFile, targetFile);

                }


            }
        });

    }

    private void doEncryptedResult(String compressPath) {
        encryptCameraPhoto(compressPath);
        deleteOriginalFile(compressPath);
        String[] imageUrls = new String[1];
        for (int i = 0; i < 1; i++) {
            imageUrls[i] = encryptImageOutPath;
        }
        String[] fileNames = new String[1];
        for (int i = 0; i < 1; i++) {
            fileNames[i] = getFileNameByPath(imageUrls[i]);
        }
        try {
            onImageSelectListener.onFileSelect(imageUrls, fileNames, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void encryptCameraPhoto(String compressPath) {
        final String decryptPhotoFileName = System.currentTimeMillis() + ".jpg";
        File decryptFile = new File(MXKit.getInstance().getKitConfiguration().getCacheRoot() + File.separator + "CameraCache");
        if (!decryptFile.exists()) {
            decryptFile.mkdirs();
        }
        MXLog.log("web_error", "[MXCommon] [encryptCameraPhoto] decryptFile path {} ", decryptFile.getAbsolutePath());
        encryptImageOutPath = decryptFile.getAbsolutePath() + File.separator + decryptPhotoFileName;
        MXLog.log("web_error", "[MXCommon] [encryptCameraPhoto] encryptImageOutPath path {} ", encryptImageOutPath);
        FileUtil.encryptFile(compressPath, encryptImageOutPath);
    }

    private void deleteOriginalFile(String originalFilePath) {
        if (targetFile != null && targetFile.exists()) {
            MXLog.log("web_error", "[MXCommon] [deleteOriginalFile] delete temp file");
            targetFile.delete();
        }
        File originalFile = new File(originalFilePath);
        if (originalFile.exists()) {
            MXLog.log("web_error", "[MXCommon] [deleteOriginalFile] delete compress file");
            originalFile.delete();
        }
    }

    private void deleteLocalRes(JSONArray args, CallbackContext callbackContext) {
        try {
            JSONObject data = args.getJSONObject(0);
            JSONArray urls = data.getJSONArray("urls");
            if (urls == null) {
                callbackContext.error("");
                return;
            }

            int urlCount = urls.length();

            for (int i = 0; i < urlCount; i++) {
                String url = urls.getString(i);

                if (url.startsWith(localResSchemPub)) {
                    String localId = trimPublicLocalResUrl(url);
                    String localUrl = getLocalUrlByLocalId(localId);
                    File file = new File(localUrl);
                    if (file.exists()) {
                        file.delete();
                    }

                }
            }
            MXLog.log("web_error", "[deleteLocalRes] delete target file");
            if (targetFile != null && targetFile.exists()) {
                targetFile.delete();
            }
            callbackContext.success();
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error(e.getMessage());
        }
    }

    private String encodeFileNameInUrl(String url) throws UnsupportedEncodingException {
        if (url.indexOf("/") != -1) {
            String subStr = url.substring(url.lastIndexOf("/") + 1);
            url = url.replace(subStr, URLEncoder.encode(subStr, "UTF-8"));
        }
        return url;
    }

    /**
     * 删除文件
     */
    private void deleteFiles(JSONArray args, CallbackContext callbackContext) {
        JSONObject data = (JSONObject) args.opt(0);
        JSONArray urlsArray = data.optJSONArray("urls");
        if (urlsArray == null) {
            if (callbackContext != null) {
                callbackContext.error("null args");
            }
            return;
        }

        int urlCount = urlsArray.length();
        for (int index = 0; index < urlCount; index++) {
            Object itemObj = urlsArray.opt(index);
            if (itemObj instanceof String) {
                String item = (String) itemObj;
                if (item.startsWith(localResSchemPub)) {
                    String localId = trimPublicLocalResUrl(item);
                    String localUrl = getLocalUrlByLocalId(localId);
                    File file = new File(localUrl);
                    if (file.exists()) {
                        if (file.delete()) {
                            MXLog.log("web", "MXCommon#delete res success: {}", localUrl);
                        }
                    }
                } else {
                    if (FileDbService.getInstance(cordova.getActivity()).deleteLocalFileByUrl(item)) {
                        MXLog.log("web", "MXCommon#delete file success: {}", itemObj);
                    }
                }
            }
        }

        if (callbackContext != null) {
            callbackContext.success();
        }
    }
}
