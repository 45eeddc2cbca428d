package com.welbefen.kit.plugin.web.common;
import android.app.ProgressDialog;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.CookieManager;

import androidx.annotation.NonNull;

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
import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.MXHttpRequestInfo;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.api.internal.MXInternalService;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.internal.common.ImageDetailsActivity;
import com.welbefen.kit.internal.common.VideoActivity;
import com.welbefen.kit.internal.common.assist.FileOpener;
import com.welbefen.kit.internal.common.bean.FileOpenNote;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.search.CommonSearchActivity;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.common.util.UrlDecoder;
import com.welbefen.kit.internal.common.util.rubberStamp.RubberStampRenderer;
import com.welbefen.kit.internal.contact.ContactDetailPublicActivity;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.PushConnectService;
import com.welbefen.kit.internal.core.PushDataHandleService;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.PanFileApi;
import com.welbefen.kit.internal.core.service.ViewCallBack;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.core.service.UserService;
import com.welbefen.kit.internal.core.service.VoteService;
import com.welbefen.kit.internal.filepicker.FilePickerActivity;
import com.welbefen.kit.internal.filepicker.FilePickerParcelObject;
import com.welbefen.kit.internal.im.ConversationMessageCameraActivity;
import com.welbefen.kit.internal.im.ConversationMessageRecordPreviewActivity;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.internal.im.util.ScreenShotListenManager;
import com.welbefen.kit.internal.pan.activity.PanMainActivity;
import com.welbefen.kit.internal.pan.db.PanStoreUri;
import com.welbefen.kit.internal.pan.object.PanItemInfo;
import com.welbefen.kit.internal.pan.object.SavePanFileInfo;
import com.welbefen.kit.internal.qr.CaptureActivity;
import com.welbefen.kit.plugin.api.common.CommonApi;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.web.WebManager;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.LogConfigurator;
import com.welbefen.kit.utils.logutils.LogUploader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.engine.MXWebViewEngine;
import org.apache.cordova.PluginResult;
import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.ChatMessageHelper;
import unnamed.CompressListener;
import unnamed.FileUploadManager;
import unnamed.FileUploader;
import unnamed.FormUploader;
import unnamed.ImageCompressor;
import unnamed.MessageSender;
import unnamed.PersonCacheManager;
import unnamed.UploadFinishListener;

public class MXCommon extends CordovaPlugin {

    /**
     * The only implementation is the anonymous class that execute builds on its first call and
     * keeps in onImageSelectListener. Results from pickers, recording, base64 conversion and
     * getPrivateResource all end here. Each method answers only the context stored by
     * setAsyncCallbackContext, so that setter must run for the current request before its result
     * comes back; otherwise an earlier request's callback receives it.
     */
    public interface OnImageSelectListener {

        /**
         * The implementation reads the first array as file paths and the second as display names,
         * whatever the parameter names say. A null path is replaced by the third argument, which
         * is also stored as the resource's download URL, and the long is stored and reported as
         * the size. onActivityResult calls this for code 20 with the drive's panId and
         * panVersionId.
         */
        public void onCloudDriveSelect(String[] fileNames, String[] urls, String fileIds, long fileSize) throws JSONException;

        /**
         * The first array holds paths and the second names, index for index. Callers pass 0 for
         * camera photos, gallery images, base64 conversions and private resources: the
         * implementation then turns the file upright by its EXIF angle and registers it with an
         * empty content type. They pass 1 for picked files and videos, which are left as they are
         * and registered with the mime type guessed from the name.
         */
        public void onFileSelect(String[] fileNames, String[] paths, int fileCount) throws JSONException;

        /**
         * Used for gallery results under code 3 and for camera photos under code 7. Each path is
         * turned upright by EXIF, registered as a local resource, and returned with its base64
         * content, name, size and timestamp.
         */
        public void onImageSelect(String[] imageUrls) throws JSONException;

        /**
         * Called from the catch in onActivityResult, so an exception while handling any result
         * reports one error to the stored context.
         */
        public void onFail();

        /**
         * Replaces the context that the other methods answer. It is not cleared after a result, so
         * a later result with no new request still goes to the last context set.
         */
        public void setAsyncCallbackContext(CallbackContext callbackContext);
    }

    private static final String API_PLAY_VIDEO = "playVideo";

    private static final String API_CONVERT_RICH_TEXT = "convertRichText";

    private static final String API_CHECK_H5_DEBUG = "checkH5Debug";

    private static final String API_DELETE_FILES = "deleteFiles";

    private static final String API_DOWNLOAD_WITH_PARAMS = "downloadWithParams";

    /**
     * Source type names that a page may put in the chooseImage or chooseFile types, either as
     * plain strings or as the "type" of a JSON object. They are compared case-insensitively when
     * the chooser labels are built. Watermark settings come only from "camera" entries or from
     * entries with no type.
     */
    private static final String BACKGROUND_CAMERA = "camera";

    private static final String FRONT_CAMERA = "front_camera";

    private static final String FILE_RECORD_VIDEO = "record_video";

    private static final String FILE_CHOOSE_ALBUM = "album";

    private static final String FILE_CHOOSE_ALBUM_VIDEO = "album_video";

    private static final String BASE64_IMAGE_PRE = "data:image";

    /**
     * Lower-case form of the local resource scheme. trimPublicLocalResUrl turns the mixed-case
     * public form into this one. getLocalUrlByLocalId, openVideo and previewVideo recognise ids
     * only in this form.
     */
    public static final String localResSchem = "mxlocalresources";

    public static final String localResSchemPub = "mxLocalResources";

    /**
     * Prefix for images inside the current web app. getImageNewUrlByType rewrites it against the
     * server host or the app's launch path, depending on the app type.
     */
    public static final String appResSchemPub = "mxAppResources";

    public static final String localAppSchem = "mxResource";

    /**
     * Request code for recorded video. startRecordVideo sets it, and onActivityResult reads the
     * send_file_path and send_file_name extras under it.
     */
    public static final int INTENT_KEY_RECORD_VIDEO = 203;

    /**
     * Request code for a video picked in VideoActivity. Its "all_path" extra becomes an
     * onFileSelect call with flag 1.
     */
    public static final int INTENT_KEY_SELECT_VIDEO = 202;

    /**
     * Request code used by playVideoWithCallback. Its result goes to mCallbackHolder, not to the
     * image listener.
     */
    private static final int REQUEST_CODE_PLAY_VIDEO = 624;

    /**
     * Progress dialog of upload(). It is created on the UI thread when progress tips are asked
     * for, and dismissed by upload's completion and failure paths or by
     * uploadMixSourceTypeComplete. Each upload with tips replaces the previous instance.
     */
    private FullScreenProgressDialog progressDialog;

    /**
     * Dialog shared by every pass of the recursive uploadToPan. It is created only while null and
     * set back to null when dismissed, so one dialog spans the whole batch.
     */
    ProgressDialog defaultProgressDialog;

    /**
     * URL of the last page reported through onPageStarted, stored as String.valueOf(data).
     * copyLink and openBrowser act on it, so it is null until a page has started.
     */
    private String currentUrl;

    HashMap<String, String> mediaMap = new HashMap<String, String>();

    /**
     * Maps a file path to the LocalResource registered for it, which holds content type, name,
     * download URL and size. The upload actions and remapUri read the content type from here, so a
     * path must be registered by this plugin before those actions look it up.
     */
    HashMap<String, LocalResource> localResMap = new HashMap<String, LocalResource>();

    /**
     * Per-path sizes that the upload actions add up into totalSize. That total decides whether an
     * upload off Wi-Fi asks for confirmation, and paths without an entry add nothing.
     */
    HashMap<String, Long> limitUploadSizeMap = new HashMap<String, Long>();

    /**
     * Records voice notes. start and startWithLimit write into audioParentPath, and getRecordPath
     * then gives the path of the file the recorder chose.
     */
    private AudioRecordHelper mRecordHelper = new AudioRecordHelper();

    /**
     * Voice cache folder with a trailing separator, passed as the parent folder of every
     * recording.
     */
    private String audioParentPath = ConversationImageUtil.getVoiceCacheDir() + File.separator;

    /**
     * Reused by every stopRecord call. Each call overwrites its four keys before the object is
     * sent as a string.
     */
    private JSONObject audioUrlObj = new JSONObject();

    private JSONArray audioUrlArray = null;

    /**
     * currentRecordPath is the file of the recording in progress and is read by stopRecord.
     * currentPlayPath is the resolved path last given to playVoice; pauseVoice and stopVoice act
     * only when their id resolves to this same path.
     */
    private String currentRecordPath = null, currentPlayPath = null;

    /**
     * Built once by execute and kept for the plugin's life. onActivityResult and several helpers
     * call it without a null check, so results are handled only after execute has run at least
     * once.
     */
    private OnImageSelectListener onImageSelectListener;

    /**
     * True after chooseFile and false after chooseImage. onActivityResult reads it under code 7 to
     * decide whether watermarks are drawn on the captured photo, and showSelectFileOption receives
     * it as chooseFileFlag.
     */
    private Boolean chooseFile = false;

    /**
     * Watermark settings collected from the chooseFile types, or null after chooseImage.
     * makeRummberStamps draws them only when the array is non-empty.
     */
    private JSONArray rubberStampArray = null;

    /**
     * Items gathered for a mixed upload. Items that need no upload are added first and the
     * uploaded ones on completion; uploadMixSourceTypeComplete reports the list and then clears
     * it.
     */
    private List<AttachmentItem> finalAttachments = new ArrayList<AttachmentItem>();

    /**
     * Context of the last playVideo call. The result for code 624 is sent to it.
     */
    private CallbackContext mCallbackHolder;

    /**
     * Byte limit taken from a type's "maxSize" in collectRubberStampParameter. It keeps its last
     * value across calls, and lubanCompressFile skips compression only while it is 0.
     */
    private int maxSize;

    /**
     * Path of the encrypted copy written by encryptCameraPhoto. doEncryptedResult reports this
     * path right after it is set.
     */
    private String encryptImageOutPath = null;

    /**
     * Output file of the current capture or base64 conversion. ready() sets it before the camera
     * starts, and base64ToLocal sets it to the saved PNG. onActivityResult codes 7 and 16 read it,
     * and deleteOriginalFile and deleteLocalRes delete it.
     */
    File targetFile = null;

    /**
     * Path of the log archive. It is kept in a field so that uploadLog's completion listener can
     * delete the same file.
     */
    String zipFileFullPath = "";

    /**
     * Maximum selection count from the last chooseImage or chooseFile call. It is overwritten only
     * when the request carries a count.
     */
    private int chooseFileCount = 0;

    /**
     * The last "private" flag sent with chooseImage or chooseFile. While it is true,
     * copyChooseFileCacheToLocal copies each picked file into the current app's resource folder.
     * Requests without the key keep the previous value.
     */
    private boolean exclusiveRes = false;

    /**
     * Static, so every plugin instance shares it. Keys are "saveFile2Cloud-" plus the callback's
     * hash, and values are the number of finish events still expected;
     * Save2CloudUploadFinishListener counts them down.
     */
    private static Map<String, Integer> save2CloudRequest = new HashMap<>();

    /**
     * Set to true by the getPrivateResource action and not reset in this class. From then on
     * remapUri serves any resolved local path straight from disk, unless the earlier
     * empty-content-type rule has already matched.
     */
    private boolean getPrivateResource = false;

    /**
     * 文件下载
     */
    private void downloadWithParams(JSONArray array, final CallbackContext callbackContext) throws JSONException {
        // Only the first argument object is read. "url" and "method" are required: getString
        // throws JSONException when either is missing, and the exception leaves execute.
        JSONObject jsonParams = array.getJSONObject(0);

        final String url = jsonParams.getString("url");

        // Upper-casing lets pages send "post" or "Post" and still match the switch below.
        final String methodStr = jsonParams.getString("method").toUpperCase();

        final RequestConfig requestConfig = new RequestConfig();

        // The "header" object is optional. Its entries are copied into a sorted map and passed to
        // RequestConfig.setParams.
        if (jsonParams.has("header")) {
            JSONObject headerObj = jsonParams.getJSONObject("header");


            // An empty header object is accepted and leaves the request config without params.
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


        // Unknown methods fall back to GET, so a page asking for "PATCH" sends a GET request.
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

        // The URL is resolved and the download started on Cordova's thread pool, off the thread
        // that called execute.
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                String realUrl = null;
                // A relative URL is joined to the server host as it stands; for example
                // "/files/a.pdf" becomes host + "/files/a.pdf". The test is startsWith("http"), so
                // both http and https URLs are used as given. An empty URL reaches downloadFile as
                // null.
                if (TextUtils.isEmpty(url)) {
                    realUrl = null;
                } else if (url.startsWith("http")) {
                    realUrl = url;
                } else {
                    realUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + url;
                }

                // This call matches the overload that takes a RequestConfig, not the size-checking
                // overload that takes a long.
                downloadFile(realUrl, requestConfig, callbackContext);
            }
        });
    }

    /**
     * 下载文件
     */
    private void downloadFile(final String url, final RequestConfig requestConfig, final CallbackContext callbackContext) {
        // The WebView's cookies for the URL are passed along, so the download carries the same
        // session as the page.
        String cookieString = CookieManager.getInstance().getCookie(url);
        final DownloadHelper downloadHelper = new DownloadHelper(cordova.getActivity().getBaseContext(), url, cookieString, requestConfig);
        downloadHelper.setListener(new DownloadHelper.DownloadListener() {
            @Override
            public void onComplete(final File file) {
                // Completion is posted to the main looper with a 200 ms delay. The page gets its
                // success callback first, and then the file is opened.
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
                // The page gets an empty error string; the helper's exceptionInfo is available
                // only here.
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
                // Progress results keep the callback open, so a later success or error can still
                // reach the same JavaScript callback. "progress" carries the transferred byte
                // count, not a percentage, and totalSize is not included.
                ThreadHelper.runOnMain(() -> {
                    try {
                        JSONObject progress = new JSONObject();
                        progress.put("url", url);
                        progress.put("progress", transferredBytes);
                        if (callbackContext != null) {
                            PluginResult keepResult = new PluginResult(PluginResult.Status.OK, progress);
                            keepResult.setKeepCallback(true);
                            callbackContext.sendPluginResult(keepResult);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        });
        // The download flow starts with the duplicate check. The listener above receives whatever
        // the helper reports after it.
        downloadHelper.checkDuplicate();
    }

    /**
     * Builds a multipart request from the page's "data" list and sends it through uploadFormData
     * on the thread pool. Each entry is {type, name, value}: type "value" adds a plain field, and
     * any other type treats value as a local resource id to attach.
     */
    private void ajaxFormData(JSONArray args, final CallbackContext callbackContext) {
        String method = null;
        String url = null;
        // These defaults, UTF-8 and 30000 ms, apply when the page gives no "reqCharset" or a
        // "timeout" of 0.
        String requestEncoding = "UTF-8";

        int timeout = 30000;
        Map<String, Object> params = new HashMap<String, Object>();

        List<FormFile> files = new ArrayList<FormFile>();

        try {
            JSONObject jsonParams = args.getJSONObject(0);
            method = jsonParams.getString("method");
            url = jsonParams.getString("url");
            // Relative URLs are joined to getServerUrl, while downloadWithParams uses
            // getServerHost for the same purpose.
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
                    // The value is first normalised to the lower-case scheme, so the mediaMap
                    // lookup can match.
                    String fileNativeUrl = getLocalUrlByLocalId(trimPublicLocalResUrl(value));
                    File uploadFile = new File(fileNativeUrl);
                    // Files that cannot be found are skipped without any report, and the request
                    // is sent with fewer files.
                    if (uploadFile.exists()) {// to be upload file exist
                        String cacheDir = MXKit.getInstance().getKitConfiguration().getCacheRoot() + File.separator + "CameraCache";
                        byte[] fileBytes = null;
                        // Files under the CameraCache folder were written encrypted by
                        // encryptCameraPhoto, so their bytes are decrypted before sending. Files
                        // elsewhere are read as they are.
                        if (fileNativeUrl != null && fileNativeUrl.startsWith(cacheDir)) {// if not CameraCache dir, just read.
                            fileBytes = FileUtil.decryptFileToBytes(fileNativeUrl);
                        } else {
                            fileBytes = FileUtils.File2Bytes(uploadFile);
                        }

                        // The FormFile starts with the file name as its field name; a non-empty
                        // "name" from the page replaces it below.
                        FormFile submitFile = new FormFile(uploadFile.getName(), fileBytes, uploadFile.getName(), MimeTypeUtil.getMimeTypeByFileName(uploadFile.getName()));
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
                // The uploader's success object is cast to JSONObject and handed to the page as it
                // is.
                JSONObject data = (JSONObject) success;
                callbackContext.success(data);
            }

            @Override
            public void onError(Object error) {
                // A null error, or an error of any type other than MXError or JSONObject, leaves
                // the page without a callback.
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

    /**
     * Turns a field whose value is the text of a JSON array into one pair per element, so
     * ["a","b"] under key "ids" becomes ids=a and ids=b. Values that are not bracketed arrays give
     * an empty list, and the caller then adds the plain pair instead.
     */
    private List<NameValuePair> appendSplitValues(String key, String arrayReqJson) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        try {
            if (arrayReqJson.startsWith("[") && arrayReqJson.endsWith("]")) {// json array string in req

                com.alibaba.fastjson.JSONArray array = (com.alibaba.fastjson.JSONArray) JSON.parse(arrayReqJson);
                for (Object s : array) {
                    // Each element is cast to String. A non-string element throws, the error is
                    // logged, and only the pairs added before it are returned.
                    nameValuePairs.add(new BasicNameValuePair(key, (String) s));
                }

            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }

        return nameValuePairs;
    }

    /**
     * Scans the chooseFile types for JSON objects and returns the "watermark" array of the last
     * one whose type is "camera" or missing. As a side effect it stores that object's "maxSize" in
     * the maxSize field.
     */
    private JSONArray collectRubberStampParameter(String[] args) {
        if (args == null) {
            return null;
        }
        JSONArray watermarks = null;
        for (int i = 0; i < args.length; i++) {
            JSONObject paramsObj = null;
            String type = null;
            try {
                // Plain type strings such as "album" fail to parse here and are skipped. For
                // {"type":"camera","maxSize":2097152,"watermark":[...]}, the type is read, maxSize
                // becomes 2097152 and the watermark array is returned.
                paramsObj = new JSONObject(args[i]);
                type = paramsObj.getString("type");
                // When "type" is missing, the exception comes before this line, so maxSize keeps
                // its previous value.
                maxSize = paramsObj.getInt("maxSize");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (paramsObj == null) {
                continue;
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

    /**
     * Builds the chooser labels in the order of the types. Each entry adds at most one label.
     * Unknown types, and "cloudDrive" while the feature is disabled, add none, so there can be
     * fewer labels than types; typeIndexOfItem maps a tapped index back.
     */
    private CharSequence[] createShowChooseFileDialogItem(String[] args) {
        List<String> itemList = new ArrayList<String>();
        String currentType = null;
        for (int i = 0; i < args.length; i++) {
            try {
                JSONObject jsonObj = new JSONObject(args[i]);
                // An entry may be a JSON object with a "type" or a plain string, and a plain
                // string is taken as the type itself.
                currentType = jsonObj.getString("type");
            } catch (JSONException e) {
                currentType = args[i];
            }
            // Both camera types share one label, and both album types share the library label, so
            // a label alone does not tell which of the pair was listed.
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
        // The list is copied into an array because MXDialog.Builder.setItems takes an array.
        CharSequence[] items = new CharSequence[itemList.size()];
        for (int i = 0; i < itemList.size(); i++) {
            items[i] = itemList.get(i);
        }
        return items;
    }

    /**
     * Returns one duration per path, in order, from FileUtil.getAudioDuration. An entry that
     * cannot be read as a string is skipped, which shortens the result.
     */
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

    /**
     * Returns "message" as it is or, when "emoji" is true, after AccountHolder.convertEmoji. A
     * missing first argument object gives an error.
     */
    private void convertRichText(@NonNull JSONArray args, CallbackContext callbackContext) {
        JSONObject paramsObj = null;
        String result = "转换错误";
        try {
            paramsObj = args.getJSONObject(0);
        } catch (JSONException e) {
            MXLog.e(MXCommon.class.getSimpleName(), "error = " + e.getMessage(), e);
            callbackContext.error(result);
        }
        if (null != paramsObj) {
            // Missing keys fall back to an empty message and to no emoji conversion.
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

                // replaceFirst treats appId as a regular expression and replaces its first match
                // in the path.
                afterChange = temp[1].replaceFirst(appId, "file://" + appPath + "/www");
            }
        }

        return afterChange;
    }

    /**
     * Gives a new path under encryptedTempDir, named from the current millisecond, such as
     * "<millis>decrypt_TEMP.jpg". The folder is created but the file is not; makeRummberStamps and
     * browseImages use these paths as scratch files.
     */
    private File encryptedTempFile() {
        File decryptFile = new File(MXKit.getInstance().getKitConfiguration().getCacheRoot() + File.separator + "encryptedTempDir");
        if (!decryptFile.exists()) {
            decryptFile.mkdirs();
        }
        return (new File(decryptFile.getAbsolutePath() + File.separator + System.currentTimeMillis() + "decrypt_TEMP.jpg"));
    }

    /**
     * Runs only when the last chooser request set "private". The picked file is then copied, on
     * the thread pool, into a "resource" folder beside the current app's base folder. A null path
     * or a non-private request does nothing.
     */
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
                // The current app id is looked up by the activity's hash code, the same key used
                // elsewhere for per-window state.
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

    /**
     * Last step of base64ToLocal: the image is encrypted into CameraCache, the plain files are
     * deleted, and the encrypted path is reported through onFileSelect with flag 0.
     */
    private void doEncryptedResult(String compressPath) {
        // Must run before the loop below, because encryptCameraPhoto is what sets
        // encryptImageOutPath.
        encryptCameraPhoto(compressPath);
        deleteOriginalFile(compressPath);
        // The single path fills the only slot of both arrays, and its name is the text after the
        // last '/'.
        String[] imageUrls = new String[1];
        for (int i = 0; i < 1; i++) {
            imageUrls[i] = encryptImageOutPath;
        }
        String[] fileNames = new String[1];
        for (int i = 0; i < 1; i++) {
            fileNames[i] = getFileNameByPath(imageUrls[i]);
        }
        try {
            // The path array goes first and the names second, which is what the listener
            // implementation reads.
            onImageSelectListener.onFileSelect(imageUrls, fileNames, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes an encrypted copy of the given file to CameraCache/<millis>.jpg and records that path
     * in encryptImageOutPath. ajaxFormData decrypts files in that folder again, browseImages
     * copies them out, and remapUri serves them directly.
     */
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

    /**
     * Removes both the PNG saved by base64ToLocal, which is targetFile, and the given file. When
     * maxSize is 0 they are the same file, and the second existence check then finds it already
     * gone.
     */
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

    /**
     * Deletes the files behind the given mxLocalResources ids, then the current targetFile.
     * Entries in any other spelling are ignored, and the page receives success once the loop ends,
     * whether or not any file existed.
     */
    private void deleteLocalRes(JSONArray args, CallbackContext callbackContext) {
        try {
            JSONObject data = args.getJSONObject(0);
            // A missing "urls" key makes getJSONArray throw; the catch answers with the exception
            // message.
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
                    // The id is normalised to the lower-case scheme and resolved through mediaMap,
                    // or decoded when it is not registered.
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

    /**
     * URL-encodes only the last path segment. For "/cache/photo 1.jpg" the result is
     * "/cache/photo+1.jpg", because URLEncoder writes a space as '+'. A string with no '/' is
     * returned unchanged.
     */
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
        // Each entry is either a "mxLocalResources" id, whose file is deleted from disk, or
        // anything else, which goes to FileDbService.deleteLocalFileByUrl. Non-string entries are
        // skipped, and success is sent after the loop whatever was deleted.
        JSONObject data = (JSONObject) args.opt(0);
        // optJSONArray returns null for a missing or non-array "urls", which produces the "null
        // args" error.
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

    /*
     * Cordova plugin that handles local resources, request headers, script injection and AJAX requests.
     */

    /**
     * create local resource on cloud drive
     */
    private JSONArray getCloudDriveLocalRes(String[] measures, String[] msgtags, String downUrl, long fileSize) throws JSONException {
        // Registers drive selections as local resources, like getLocalResArray, except that a null
        // path falls back to downUrl and every entry records downUrl and the given size. Entries
        // with an empty path are skipped, and put(i, ...) then leaves null at their index.
        JSONArray localResArray = new JSONArray();
        String[] localIdList = new String[measures.length];
        for (int i = 0; i < measures.length; i++) {
            String filePath = measures[i];
            if (filePath == null) {
                filePath = downUrl;
            }
            String msgtag = msgtags[i];
            if (!TextUtils.isEmpty(filePath)) {
                try {
                    File f = new File(filePath);
                    if (!f.exists()) {
                        // When nothing exists at the path, a directory is created there.
                        f.mkdir();
                    }
                    String localId = UrlDecoder.encode(filePath);
                    String contentType = null;
                    if (msgtag != null && !TextUtils.isEmpty(msgtag)) {
                        contentType = MimeTypeUtil.getMimeTypeByFileName(msgtag);
                    }
                    LocalResource msg = new LocalResource();
                    msg.setContentType(contentType);
                    msg.setName(msgtag);
                    msg.setUrl(localId);
                    msg.setDownloadUrl(downUrl);
                    msg.setSize(fileSize);

                    localResMap.put(filePath, msg);
                    mediaMap.put(localId, filePath);
                    localIdList[i] = localId;

                    JSONObject localResJSON = new JSONObject();
                    localResJSON.put("url", "mxLocalResources://" + localId);
                    localResJSON.put("thumbnailUrl", "mxLocalResources://" + localId);
                    localResJSON.put("localUrl", filePath);
                    localResJSON.put("name", msgtag);
                    localResJSON.put("contentType", contentType);
                    localResJSON.put("size", String.valueOf(fileSize));
                    localResJSON.put("timestamp", System.currentTimeMillis());
                    localResArray.put(i, localResJSON);
                } catch (UnsupportedEncodingException ex) {
                    MXLog.e("mx_app_warning", ex);
                }
            }
        }

        return localResArray;
    }

    /**
     * Returns the text after the last '/', or the whole string when there is none: "/a/b.jpg"
     * gives "b.jpg", and "b.jpg" stays "b.jpg". Null or empty input gives null.
     */
    private String getFileNameByPath(String path) {
        String fileName = null;
        if (path == null || TextUtils.isEmpty(path)) {
            return fileName;
        }

        int start = path.lastIndexOf('/');
        fileName = path.substring(start + 1, path.length());
        return fileName;
    }

    /**
     * 获取文件拓展名
     */
    private String getFileNameEx(String filename) {
        // Returns the extension with its dot, taken from the last dot: "a.tar.gz" gives ".gz", and
        // "readme" gives "".
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length()))) {
                return filename.substring(dot, filename.length());
            }
        }
        return "";
    }

    /**
     * 根据文件路径获取文件名字
     */
    private JSONArray getFileNames(JSONArray measures) {

        // Gives the file name for each path that exists and "" for each one that does not, so the
        // result lines up with the input.
        JSONArray fileNames = new JSONArray();
        if (measures == null || measures.length() <= 0) {
            return fileNames;
        }
        for (int i = 0; i < measures.length(); i++) {
            try {
                File file = new File(measures.getString(i));
                if (file.exists()) {
                    String path = file.getName();
                    fileNames.put(path);
                } else {
                    fileNames.put("");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return fileNames;
    }


    /**
     * 通过类型获取新的图片地址
     */
    private String getImageNewUrlByType(String sourceUrl) {
        if (!sourceUrl.startsWith("http://") && !sourceUrl.startsWith("https://")) {
            if (sourceUrl.startsWith("mxLocalResources")) {
                sourceUrl = trimPublicLocalResUrl(sourceUrl);
            } else if (sourceUrl.startsWith("mxAppResources")) {
                String appId = MXUIEngine.getInstance().getWebManager().getCurrentAppId(String.valueOf(cordova.getActivity().hashCode()));
                AppInfo appInfo = MXUIEngine.getInstance().getAppCenterManager().getAppInfoByAppId(cordova.getActivity(), appId);
                //这样可以适用用 test/a.png这种路径 当然 test/aa/a.png也可以，对路径目录层级不是固定的。
                String uri = sourceUrl.split("mxAppResources://")[1];
                // type 2: app served from the server host, type 3: local web app
                if (appInfo.getType() == 2) {
                    return MXKit.getInstance().getKitConfiguration().getServerHost() + uri;
                } else if (appInfo.getType() == 3) {
                    boolean isAsset = AppcenterUtils.isAssetApp(cordova.getActivity(), appId);
                    String imageUrl = AppcenterUtils.getWebPluginLaunchBasePath(cordova.getActivity(), appInfo.getApp_id(), isAsset) + uri;
                    sourceUrl = imageUrl;
                }
            }
        }

        return sourceUrl;
    }

    /**
     * 图片、视频、音频获取文件路径
     *
     * @param measures 文件路径
     * @param msgtags  文件名
     * @param type     图片、视频、音频判断
     */
    private JSONArray getLocalResArray(String[] measures, String[] msgtags, String downloadUrl, int type) throws JSONException {
        // Registers picked files as local resources and returns one JSON entry per file, with
        // "url" and "thumbnailUrl" both set to the mxLocalResources id. With type 0, images are
        // turned upright in place and stored with an empty content type, which remapUri serves
        // straight from disk. Other types store the mime type guessed from the name.
        JSONArray localResArray = new JSONArray();
        String[] localIdList = new String[measures.length];
        for (int i = 0; i < measures.length; i++) {
            String filePath = measures[i];
            //缓存选中的文件到本地
            copyChooseFileCacheToLocal(filePath);
            /**
             * 处理图片的旋转问题
             */
            if (type == 0) {
                int degree = ImageUtil.readExifRotation(filePath);
                if (degree != 0) {

                    ImageUtil.saveBitmapAsJpeg(ImageUtil.rotateBitmap(BitmapFactory.decodeFile(filePath), degree), filePath);

                }
            }

            String msgtag = msgtags[i];
            // An empty path ends the whole call with null, even if earlier entries were already
            // registered in the maps.
            if (TextUtils.isEmpty(filePath)) {
                return null;
            }
            try {
                File f = new File(filePath);
                if (!f.exists()) {
                    f.mkdir();
                }

                // The size is read after the optional rotation, so it is the size of the file as
                // it now is on disk.
                long fileSize = f.length();
                String localId = UrlDecoder.encode(filePath);
                String contentType = null;
                if (msgtag != null && !TextUtils.isEmpty(msgtag)) {
                    contentType = MimeTypeUtil.getMimeTypeByFileName(msgtag);
                }
                LocalResource msg = new LocalResource();
                if (type == 0) {
                    msg.setContentType("");
                } else {
                    msg.setContentType(contentType);
                }
                msg.setName(msgtag);
                msg.setUrl(localId);

                localResMap.put(filePath, msg);
                mediaMap.put(localId, filePath);
                localIdList[i] = localId;

                JSONObject localResJSON = new JSONObject();
                localResJSON.put("url", "mxLocalResources://" + localId);
                localResJSON.put("thumbnailUrl", "mxLocalResources://" + localId);
                localResJSON.put("localUrl", filePath);
                localResJSON.put("name", msgtag);
                localResJSON.put("contentType", contentType);
                localResJSON.put("size", String.valueOf(fileSize));
                localResJSON.put("timestamp", System.currentTimeMillis());
                localResArray.put(i, localResJSON);
            } catch (UnsupportedEncodingException ex) {
                MXLog.e("mx_app_warning", ex);
            }
        }

        return localResArray;
    }

    /**
     * getLocalUrlByLocalId
     */
    private String getLocalUrlByLocalId(String localId) {
        String id = localId.split("mxlocalresources://").length > 1 ? localId.split("mxlocalresources://")[1] : "";
        String localUrl = mediaMap.get(id);

        if (TextUtils.isEmpty(localUrl)) {
            try {
                localUrl = UrlDecoder.decode(id);
                // an id that no pick of this page gave may name no file of the app's private data
                if (isInsideFolder(localUrl, cordova.getActivity().getApplicationInfo().dataDir)) {
                    localUrl = "";
                }
            } catch (UnsupportedEncodingException ex) {
                MXLog.e("mx_app_warning", ex);
            }
        }
        return localUrl;
    }

    //添加默认的请求头
    private String getMXDefaultHeader(UserAccount account, String url, boolean isMxToken){
        // Produces JavaScript statements of the form this.setRequestHeader('Name', 'value');,
        // which are spliced into the XMLHttpRequest send wrapper. When isMxToken is true, meaning
        // the page lies under the server host, they add "Bearer <token>" authorization if a token
        // exists, the current NETWORK-ID, and DOMAIN-ID when it is above 0.
        UserToken userToken = MXPreferenceEngine.getInstance(webView.getContext()).getUserToken();
        StringBuilder sb = new StringBuilder();
        if(isMxToken){
            if (!TextUtils.isEmpty(userToken.getAccess_token())) {
                sb.append("  this.setRequestHeader('Authorization', 'Bearer ").append(userToken.getAccess_token()).append("'); ");
            }

            sb.append("  this.setRequestHeader('NETWORK-ID', '").append(account.getCurrentIdentity().getNetwork_id()).append("'); ");
            int domainId = MXKit.getInstance().getCurrentDomainId(webView.getContext());
            if (domainId > 0) {
                sb.append("  this.setRequestHeader('DOMAIN-ID', '").append(domainId).append("'); ");
            }
        }

        MXLog.log("mxdebug","[MXCommon][getMXDefaultHeader] current header {} ",sb.toString());

        // Third-party headers are added only while the VPN option is off, whether or not the page
        // is under the server host.
        if(!MXKit.getInstance().getKitConfiguration().isVpnEnable(webView.getContext())) {
            String thirdHeader = getMXThirdHeader(url);
            if(!TextUtils.isEmpty(thirdHeader)) {
                sb.append(thirdHeader);
            }
        }

        MXLog.log("mxdebug","[MXCommon][getMXDefaultHeader] final header {} ",sb.toString());
        return sb.toString();
    }

    //添加第三方请求头
    private String getMXThirdHeader(String url) {
        // Produces one setRequestHeader statement per entry that MXKit returns for this URL, so
        // {"X-App":"1"} gives "this.setRequestHeader('X-App', '1');". No entries give an empty
        // string.
        StringBuilder sb = new StringBuilder();
        HashMap<String, String> thirdHeaders = MXKit.getInstance().getThirdHeaders(url);
        if (thirdHeaders != null && thirdHeaders.size() > 0) {
            for (Map.Entry<String, String> entry : thirdHeaders.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                sb.append("  this.setRequestHeader('"  + key + "'," + " '").append(value).append("'); ");
            }
        }

        return sb.toString();
    }

    /**
     * 将传入的文件路径交给文件选择回调
     */
    private void getPrivateResource(JSONArray chooseFileArray, CallbackContext callbackContext) {
        // The "urls" are taken as file paths, not local ids, and passed to onFileSelect with flag
        // 0, so each is turned upright by EXIF and registered. The result goes to the context last
        // given to setAsyncCallbackContext; this call's own context receives only errors.
        try {
            JSONArray jsonArray = chooseFileArray.getJSONObject(0).getJSONArray("urls");
            if (jsonArray == null) {
                callbackContext.error("");
                return;
            }
            String measures[] = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                measures[i] = jsonArray.getString(i);
            }
            String[] msgtags = new String[measures.length];
            for (int i = 0; i < msgtags.length; i++) {
                msgtags[i] = getFileNameByPath(measures[i]);
            }

            onImageSelectListener.onFileSelect(measures, msgtags, 0);
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error(e.getMessage());
        }
    }

    /**
     * returns the url of the first link in the given html, or null
     */
    private String getSchemeToinject(String schemeStr) {
        String scheme = null;
        CharSequence sequence = Html.fromHtml(schemeStr);
        Spannable spannable = ((Spannable) sequence);
        URLSpan[] urls = spannable.getSpans(0, sequence.length(), URLSpan.class);
        if (urls.length != 0 && urls[0] != null) {
            scheme = urls[0].getURL();
        }
        return scheme;
    }

    /**
     * Prefers ANDROID_ID. When that is empty or the listed value, the telephony device id is used,
     * but only with READ_PHONE_STATE granted. Without that permission the result is null, and an
     * empty device id becomes "".
     */
    private static synchronized String getUDID(Context context) {
        String UDID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // fall back to the device id when ANDROID_ID is missing or the known shared value
        if (TextUtils.isEmpty(UDID) || "9774d56d682e549c".equals(UDID)) {
            // ContextCompat.checkSelfPermission returns 0, PERMISSION_GRANTED, when the permission
            // is held.
            int result = ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE);
            if (result != 0) {
                return null;
            }
            TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            UDID = mTelephonyManager.getDeviceId();
            if (TextUtils.isEmpty(UDID)) {
                UDID = "";
            }
        }
        return UDID;
    }

    /**
     * Looks up each user id in the person cache and answers with the JSON string
     * {"userAvatars":[...]}, one URL per id in order, with "" for users that have no cached
     * avatar. The method returns null on every path, and a missing or empty "userIds" list sends
     * no callback.
     */
    private String getUserAvatars(Activity activity, JSONArray chooseFileArray, CallbackContext callbackContext) {
        try {
            JSONObject jsonObject = chooseFileArray.getJSONObject(0);
            if (jsonObject.has("userIds")) {
                JSONArray jsonArray = jsonObject.getJSONArray("userIds");
                if (jsonArray == null || jsonArray.length() < 1) {
                    return null;
                }
                JSONArray avatarsList = new JSONArray();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Ids are read with getInt, so a non-numeric entry throws and ends the call
                    // without a callback.
                    CachePerson cachePerson = PersonCacheManager.getInstance().getPerson(activity, jsonArray.getInt(i));
                    if (cachePerson != null && !TextUtils.isEmpty(cachePerson.getAvatar_url())) {
                        avatarsList.put(cachePerson.getAvatar_url());
                    } else {
                        avatarsList.put("");
                    }
                }
                JSONObject obj = new JSONObject();
                obj.put("userAvatars", avatarsList);
                callbackContext.success(obj.toString());

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * inject the cordova check script and the default request headers
     */
    private void injectRemoteCordovaJSLibCheck(Object href) {
        // Runs when a page finishes loading. It first adds a script tag for cordovacheck.js. Then,
        // for a logged-in user, it wraps XMLHttpRequest so that every later send adds the default
        // and third-party headers.
        if (href != null && href instanceof String) {
            String url = (String) href;
            String schemeStr = getSchemeToinject(url);
            String scheme = "http";
            // The scheme comes from the first link in the page URL when there is one, otherwise
            // from the server host. The script src is then scheme + "/android_asset/...?mxinject",
            // for example "https/android_asset/appstore/plugin/core/www/cordovacheck.js?mxinject".
            // That is a relative URL, and remapUri turns it into the bundled asset because it ends
            // with "?mxinject".
            if (schemeStr != null) {
                scheme = schemeStr;
            } else {
                String serverHost = MXKit.getInstance().getKitConfiguration().getServerHost();
                if (serverHost != null && serverHost.startsWith("https")) {
                    scheme = "https";
                }
            }
            ((CordovaActivity)cordova.getActivity()).loadUrl("javascript:(function() { var script=document.createElement('script');  script.setAttribute('type','text/javascript');  script.setAttribute('src', '" + scheme + "/android_asset/appstore/plugin/core/www/cordovacheck.js?mxinject');" + " document.body.appendChild(script);})();");

            // The XHR wrapper is installed only for a current user with an identity, since the
            // headers read its network id.
            UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
            if (userAccount != null && userAccount.getCurrentIdentity() != null) {
                MXLog.log("mxdebug","[MXCommon][injectRemoteCordovaJSLibCheck] url: {} ",url);
                // The header set is chosen once per page, by testing the page URL against the
                // server host with isUnderServer, not per request URL.
                String serverHost = MXKit.getInstance().getKitConfiguration().getServerHost();
                MXLog.log("mxdebug", "[MXCommon][injectRemoteCordovaJSLibCheck] serverHost: {} ",serverHost);
                ((CordovaActivity)cordova.getActivity()).loadUrl("javascript:(function() { const origOpen = window.XMLHttpRequest.prototype.open; const origSend = window.XMLHttpRequest.prototype.send; " + "XMLHttpRequest.prototype.open = function (method, url, async, user, password) {   this._url = url;   origOpen.apply(this, arguments); };" + " XMLHttpRequest.prototype.send = function () {   if (this.onreadystatechange) {     this._onreadystatechange = this.onreadystatechange;   };   this.onreadystatechange = onReadyStateChangeReplacement;" + "   console.log(`sending url ${this._url} body:`, arguments[0]); "
                        + getMXDefaultHeader(userAccount, url, MXWebViewEngine.isUnderServer(url, serverHost))
                        + "    origSend.apply(this, arguments);" + "   function onReadyStateChangeReplacement() {     if (this._onreadystatechange) {       return this._onreadystatechange.apply(this, arguments);     };   }; } })();");
            }
        }
    }

    /**
     * inject the watermark script named by the url's mxInjected parameter
     */
    private void injectWaterMark(Object href) {
        // Loads "<server host>/injected/<name>.js" when the URL-decoded page URL carries an
        // mxInjected parameter; for "...?mxInjected=wm" the src is host + "/injected/wm.js". Empty
        // or undecodable URLs, and URLs without the parameter, do nothing.
        if (href != null && href instanceof String) {
            String url = (String) href;
            if(TextUtils.isEmpty(url)){
                return;
            }
            String decodeUrl=null;
            try {
                decodeUrl = URLDecoder.decode(url,"UTF-8");
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            }

            if( TextUtils.isEmpty(decodeUrl)){
                return;
            }
            String file = ListLogFormatter.getUrlParameter(decodeUrl,"mxInjected");
            if (TextUtils.isEmpty(file)) {
                return;
            }
            // The script tag is added through a handler on the activity's main looper.
            Handler mainHandler = new Handler(((CordovaActivity)cordova.getActivity()).getMainLooper());
            final String jsFullPath = MXKit.getInstance().getKitConfiguration().getServerHost()+"/injected/" + file + ".js";
            // The path is written as an escaped literal, so no character in the parameter can end
            // the string inside the generated script.
            final String jsPathLiteral = toScriptStringLiteral(jsFullPath);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((CordovaActivity)cordova.getActivity()).loadUrl("javascript:(function() { var script=document.createElement('script');  script.setAttribute('type','text/javascript');  script.setAttribute('src', " + jsPathLiteral + ");" + " document.body.appendChild(script);})();");
                }
            });
        }
    }

    /**
     * quotes a value as a javascript string literal, writing every character
     * other than ascii letters and digits as a unicode escape
     */
    private static String toScriptStringLiteral(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 2);
        sb.append('\'');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        sb.append('\'');
        return sb.toString();
    }


    /**
     * inject webdebug
     */
    private void injectWebdebug() {
        // Runs only while the web debug flag is set. The stored output address is appended as the
        // query of debuggap.js under the server host's /injected/ path.
        boolean debug = MXPreferenceEngine.getInstance(cordova.getActivity()).getWebDebugFlag();
        if (!debug) {
            return;
        }
        String inportAddress = MXPreferenceEngine.getInstance(cordova.getActivity()).getWebDebugOutputAddress();

        final String fullpath = MXKit.getInstance().getKitConfiguration().getServerHost() + "/injected/debuggap.js?" + inportAddress+"";
        // The handler is bound to the looper of the current thread, the one that delivered
        // onPageFinished.
        Handler mainHandler = new Handler(Looper.myLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ((CordovaActivity)cordova.getActivity()).loadUrl("javascript:(function() { var script=document.createElement('script');  script.setAttribute('type','text/javascript');  script.setAttribute('src', '" + fullpath + "');" + " document.body.appendChild(script);})();");
            }
        });
    }

    /**
     * Sends a page's ajax call through MXInternalService. Headers are read only when isAjax is
     * true, and they decide the body form: a JSON or text Content-Type sends "data" as a raw
     * string, and otherwise "data" becomes form parameters. The method returns true on every path
     * that does not throw.
     */
    private boolean invokeAjaxRequrst(JSONObject jsonObject, boolean isAjax, boolean needParamStringToMapping, final CallbackContext callbackContext) throws JSONException {
        jsonObject.toString();
        if (jsonObject == null) {
            return true;
        }

        String type = jsonObject.optString("type");
        String url = jsonObject.optString("url");

        MXHttpRequestInfo requestInfo = new MXHttpRequestInfo();

        boolean hasJsonHeader = false;
        boolean hasTextHeader = false;
        boolean jsonPostFixError = true;
        String contentTypeValue = null;
        TreeMap<String, String> Headers = new TreeMap<>();
        if (isAjax) {
            JSONObject headerJSONObject = jsonObject.optJSONObject("headers");
            if (headerJSONObject != null) {
                Iterator headerIter = headerJSONObject.keys();
                while (headerIter.hasNext()) {
                    String headerKey = ((String) headerIter.next());
                    String headerValue = headerJSONObject.getString(headerKey);
                    // An Accept header that asks for JSON turns off the splitting of array-valued
                    // fields in appendSplitValues.
                    if ("Accept".equals(headerKey) && headerValue.contains("application/json")) {
                        jsonPostFixError = false;
                    }
                    // When several Content-Type entries could match, the last match sets
                    // contentTypeValue, which is passed on as the request's content type.
                    if ("Content-Type".equals(headerKey) && headerValue.contains("application/json")) {
                        hasJsonHeader = true;
                        contentTypeValue = headerValue;
                    }
                    if ("Content-Type".equals(headerKey) && headerValue.contains("text")) {
                        hasTextHeader = true;
                        contentTypeValue = headerValue;
                    }

                    Headers.put(headerKey, headerValue);
                }
            }
        }
        JSONObject dataObj = null;
        String dataStr = null;
        // json/text bodies are sent as a string, other data as form parameters
        if (hasJsonHeader || hasTextHeader) {
            if (jsonObject.has("data")) {
                dataStr = jsonObject.getString("data");
            }
        } else if (jsonObject.has("data")) {
            // An object "data" is used as it is. A string "data" is sent raw when dataType is
            // "json"; otherwise it is parsed as a JSON object, which throws if the text is not an
            // object.
            try {
                dataObj = jsonObject.getJSONObject("data");
            } catch (JSONException e) {
                if (jsonObject.has("dataType") && "json".equals(jsonObject.getString("dataType"))) {
                    dataStr = jsonObject.getString("data");
                } else {
                    dataObj = new JSONObject(jsonObject.getString("data"));
                }
            }
        }

        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        if (dataObj != null) {
            Iterator<String> keracObjIter = dataObj.keys();
            while (keracObjIter.hasNext()) {
                String key = keracObjIter.next();
                String value = dataObj.getString(key);
                // With splitting on, a value such as "[\"a\",\"b\"]" under "ids" becomes two ids
                // pairs. Values that are not array texts fall through to a single pair below.
                if (jsonPostFixError) {
                    List<NameValuePair> nameValuePairs = appendSplitValues(key, value);
                    if (nameValuePairs != null && !nameValuePairs.isEmpty()) {
                        formparams.addAll(nameValuePairs);
                        continue;
                    }
                }
                //具体设置参数值的逻辑
                NameValuePair paraOne = new BasicNameValuePair(key, value);
                formparams.add(paraOne);

            }
        }
        // Without a method type and a URL, no request is sent and no callback is made, though true
        // is still returned.
        if (type != null && !"".equals(type) && url != null && !"".equals(url)) {
            requestInfo.setContentType(contentTypeValue);
            // The method is upper-cased, so "get" is sent as GET.
            requestInfo.setMethod(type.toUpperCase());
            requestInfo.setRequestUrl(url);
            requestInfo.setParams(formparams);
            requestInfo.setParamsStr(dataStr);
            requestInfo.setHeaders(Headers);
            requestInfo.setAjax(true);
            MXInternalService.getInstance(cordova.getActivity().getBaseContext()).invokeRequest(requestInfo, new MXRequestCallBack(cordova.getActivity().getBaseContext()) {
                @Override
                public void onFailure(MXError error) {
                    try {
                        // The failure message is sent as a JSON object when it parses as one.
                        // Otherwise it is wrapped as {status:-1, data:<message>, headers:{}}, the
                        // same shape that the ajax action uses when offline.
                        callbackContext.error(new JSONObject(error.getMessage()));
                    } catch (Exception ex) {
                        JSONObject errorJson = new JSONObject();
                        try {
                            errorJson.put("status", -1);
                            errorJson.put("data", error.getMessage());
                            errorJson.put("headers", new JSONObject());
                            callbackContext.error(errorJson);
                            MXLog.e("mx_app_warning", ex);
                        } catch (JSONException ex1) {
                            MXLog.e("mx_app_warning", ex1);
                        }
                    }
                    MXLog.d("MXCommon", "error:" + error);
                    MXLog.log("error","[invokeRequest][onFailure]logout success!{}",error);
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        // A JSON object reply is sent as an object. Anything else, including the
                        // text of a JSON array, is sent as the raw string.
                        JSONObject json = new JSONObject(result);
                        callbackContext.success(json);
                    } catch (JSONException e) {
                        MXLog.e("mx_app_warning", e);
                        callbackContext.success(result);
                    }
                }
            });
        }
        return true;
    }

    /*
     * Cordova plugin that picks, captures, records and previews media for web pages. The activity
     * request codes used here are 3, 7, 15, 16, 17, 20, 202, 203 and 624, and each result returns to
     * this plugin under its code.
     */

    // 压缩图片后再返回结果；maxSize 为 0 时不压缩
    private void lubanCompressFile(String filePath) {
        // Reached from base64ToLocal with the saved PNG. Its result goes through
        // doEncryptedResult, whether or not compression runs.
        File mediaTemp = new File(filePath);

        // A missing file produces no result at all.
        if (!mediaTemp.exists()) return;


        // With no size limit the original path goes straight to doEncryptedResult.
        if (maxSize == 0){
            doEncryptedResult(filePath);
            return;
        }
        // maxSize is divided by 1024 before being passed, so 2097152 becomes 2048. Any value from
        // 1 to 1023 becomes 0. Output is JPEG and is bounded to 1080 wide by 1920 high.
        ImageCompressor.compress(cordova.getActivity(),mediaTemp).setMaxSize(this.maxSize / 1024).setMaxHeight(1920).setMaxWidth(1080).setCompressFormat(
            Bitmap.CompressFormat.JPEG).setCompressLevel(4).launch(new CompressListener() {
                // onStart and onError are empty, so a failed compression sends nothing to the page
                // and leaves targetFile in place.
                @Override public void onStart() {

                }

                // The compressed file is encrypted next, and doEncryptedResult then deletes both
                // the compressed file and targetFile.
                @Override public void onSuccess(File file) {
                    doEncryptedResult(file.getAbsolutePath());
                }

                @Override public void onError(Throwable e) {

                }
            });
    }


    /**
     * 旋转图片，有水印配置时加上水印，保存到 filePath
     */
    private void makeRummberStamps(Bitmap bitmap, int degree, String filePath){
        // The watermarks are drawn on the rotated bitmap, so they line up with the upright image.
        // The file is always saved as JPEG.
        Bitmap bitmapRotate = ImageUtil.rotateBitmap(bitmap, degree);
        // Without watermark settings, the rotated bitmap is saved unchanged.
        if (this.rubberStampArray != null && this.rubberStampArray.length() > 0){
            RubberStampRenderer renderer = new RubberStampRenderer();
            final Bitmap bitmapWithWS = renderer.addWatermarksWithResources(this.cordova.getActivity(), this.rubberStampArray, bitmapRotate, this.mediaMap, this.encryptedTempFile());
            ImageUtil.saveBitmapAsJpeg(bitmapWithWS, filePath);
        }else {
            ImageUtil.saveBitmapAsJpeg(bitmapRotate, filePath);
        }
    }

    /**
     * 从相册中选择照片
     */
    private void openAlbum(final int count, final int requestCode) {
        // Gallery access waits for storage permission. A denial leaves the page with no result.
        new PermissionRequest(this.cordova.getActivity()).requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionListener() {
            @Override
            public void onShouldShowRationale(List<String> permissions) {
                // With a rationale, the user sees why the permission is needed. The gallery is not
                // opened from this callback.
                PermissionRequest.showDialog(MXCommon.this.cordova.getActivity(), PermissionRequest.deniedPermissionToMsg(permissions));
            }

            @Override
            public void onGranted() {
                Intent intent = new Intent(MXCommon.this.cordova.getActivity(), GalleryActivity.class);
                // count caps how many images the gallery lets the user pick.
                intent.putExtra("INTENT_KEY_IMAGE_MAX_SIZE", count);
                // These flags turn on the count limit in the gallery and hide its original-image
                // option.
                intent.putExtra("IS_MAX_SIZE_ENABLE", true);
                intent.putExtra("no_origin_image_btn", true);
                // The result returns to this plugin under requestCode, which is 3 or 17 depending
                // on the caller.
                MXCommon.this.cordova.startActivityForResult(MXCommon.this, intent, requestCode);
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {

            }
        });
    }


    /**
     * The branches are separate ifs, but the type strings are distinct, so at most one runs.
     * Album, file and record_video read fileAttributeBean, so it must be non-null for those types.
     */
    private void openByChooseType(String[] types, String chooseType, FileAttributeBean fileAttributeBean) {
        if (TextUtils.isEmpty(chooseType)) {
            return;
        }

        // "front_camera" shares this path. useFrontCamera decides the lens from types.
        if ("camera".equalsIgnoreCase(chooseType) || "front_camera".equalsIgnoreCase(chooseType)) { // 拍照
            //直接拍照功能，调用手机相机进行拍照
            openCamera(types, 16);
        }

        if ("record_video".equalsIgnoreCase(chooseType)) {
            startRecordVideo(fileAttributeBean);
        }


        if ("album".equalsIgnoreCase(chooseType)) { // 从相册选择
            openAlbum(fileAttributeBean.getCount(), 17);
        }

        if ("file".equalsIgnoreCase(chooseType)) { // 从文件选择
            openFile(fileAttributeBean.getCount());
        }

        if ("cloudDrive".equalsIgnoreCase(chooseType)) {
            openCloudDrive();
        }

        if ("album_video".equalsIgnoreCase(chooseType)) { // 从相册选择视频
            // A video picked in VideoActivity comes back under 202 and is reported through
            // onFileSelect with flag 1.
            Intent i = new Intent(cordova.getActivity(), VideoActivity.class);
            cordova.startActivityForResult(this, i, INTENT_KEY_SELECT_VIDEO);
        }
    }

    /**
     * ready("jpg") runs before the capture is launched, and only once the camera permission is
     * granted.
     */
    private void openCamera(final String[] types, final int requestCode) {
        new PermissionRequest(this.cordova.getActivity()).requestPermissions(new String[]{"android.permission.CAMERA"}, new PermissionListener() {
            @Override
            public void onShouldShowRationale(List<String> permissions) {
                PermissionRequest.showDialog(MXCommon.this.cordova.getActivity(), PermissionRequest.deniedPermissionToMsg(permissions));
            }

            @Override
            public void onGranted() {
                // As on every camera path, the init timestamp is refreshed before capture.
                MXKit.getInstance().refreshInitTimestamp();
                MXCommon.this.ready("jpg");
                MXCommon.this.takePhotoWithRequestCode(MXCommon.this.useFrontCamera(types), requestCode);
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {

            }
        });
    }

    private void openCloudDrive() {
        // Without a cloud drive app only a toast is shown, and no result is returned.
        if (!KitCommonUtils.hasCloudDrive(cordova.getActivity())) {
            KitCommonUtils.showToast(cordova.getActivity(), cordova.getActivity().getString(R.string.mx_app_store_app_install_alert),
                Toast.LENGTH_SHORT);
            return;
        }
        // Cloud drive results come back under code 20 and reach onCloudDriveSelect.
        PanMainActivity.launchFromCordova(this, cordova.getActivity(), cordova, 20);
    }

    private void openFile(final String downloadUrl, final File file) {
        try {
            // The catalog comes from the mime type of the file name and decides how FileOpener
            // shows the file.
            String fileName = file.getAbsolutePath();
            String mimeType = FileUtil.getMimeType(fileName);
            String catalog = FileUtil.getCatalog(mimeType);
            MXLog.e("FileViewTool", "[openFile]fileName:" + fileName);
            MXLog.e("FileViewTool", "[openFile]mimeType:" + mimeType);
            MXLog.e("FileViewTool", "[openFile]catalog:" + catalog);

            // Audio opens only if the local file exists. It passes no mime type or download URL,
            // unlike the other catalogs.
            if ("audio".equals(catalog)) {
                if (file.exists()) {
                    FileOpener fileOpener = new FileOpener(cordova.getActivity());
                    fileOpener.open(file.getAbsolutePath(), "audio", null, -1, null, cordova.getActivity());
                }
                return;
            }

            FileOpener fileOpener = new FileOpener(cordova.getActivity());
            // Non-audio files are opened with their mime type and the download URL.
            fileOpener.open(file.getAbsolutePath(), catalog, mimeType, 0, downloadUrl, cordova.getActivity());
        } catch (Exception ex) {
            MXLog.e("mx_app_warning", ex);
        }
    }

    /**
     * 查看从相册视频的视频
     */
    private void openVideo(JSONArray args) {
        // The first argument is taken as a local resource id. Only ids that resolve through
        // getLocalUrlByLocalId open the preview; plain file paths and unknown ids do nothing.
        String localPath = null;
        String filepath = null;
        try {
            filepath = args.get(0).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSON failure leaves filepath null, which falls through to the early return.
        filepath = this.trimPublicLocalResUrl(filepath);
        //如果传过来的是SN 要转换成本地路径
        if (!TextUtils.isEmpty(filepath) && filepath.startsWith("mxlocalresources")) {
            localPath = getLocalUrlByLocalId(filepath);
        }
        if (TextUtils.isEmpty(localPath)) {
            return;
        }
        Intent intent = new Intent(cordova.getActivity(), ConversationMessageRecordPreviewActivity.class);
        intent.putExtra("previewFilePath", localPath);
        intent.putExtra("INTENT_KEY_CANCELABLE", true);
        cordova.getActivity().startActivity(intent);
    }

    /**
     * Opens the video preview for a URL and later reports the watched time and total time, in
     * seconds, to the stored context.
     */
    private void playVideoWithCallback(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // A null callback means there is nowhere to report, so the method just returns.
        if (args == null || callbackContext == null) {
            if (callbackContext != null) {
                callbackContext.error("playVideo error: args is null.");
            }
            return;
        }
        mCallbackHolder = callbackContext;
        // optString gives "" when "url" is missing, and the preview activity is started with that
        // value.
        String url = args.getJSONObject(0).optString("url");
        Intent intent = new Intent(cordova.getActivity(), ConversationMessageRecordPreviewActivity.class);
        intent.putExtra("video_donwload_url", url);
        intent.putExtra("fileName", FileUtil.getFileName(url));
        // This registers the plugin for the result, because the activity's own
        // startActivityForResult is used rather than cordova.startActivityForResult. The result
        // comes back with code 624 and reaches mCallbackHolder.
        cordova.setActivityResultCallback(this);
        cordova.getActivity().startActivityForResult(intent, REQUEST_CODE_PLAY_VIDEO);

    }

    /**
     * Works like openVideo, but reads "localFileId" from an object and starts the preview even
     * when no path was resolved, passing a null previewFilePath.
     */
    private void previewVideo(JSONArray args) {
        String localFileId=null;
        JSONObject arg = null;
        try {
            arg = args.getJSONObject(0);
        } catch (JSONException e) {
            MXLog.log("mxdebug","[MXCommon] [previewVideo] preview video exception");
        }
        if (arg == null) {
            return;
        }

        try {
            localFileId = arg.getString("localFileId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The prefix is lower-cased first, so both spellings of the local resource id resolve.
        localFileId = this.trimPublicLocalResUrl(localFileId);
        String filepath =null;
        //如果传过来的是SN 要转换成本地路径
        if (!TextUtils.isEmpty(localFileId) && localFileId.startsWith("mxlocalresources")) {
            filepath = getLocalUrlByLocalId(localFileId);
        }

        Intent intent = new Intent(cordova.getActivity(), ConversationMessageRecordPreviewActivity.class);
        intent.putExtra("previewFilePath", filepath);
        intent.putExtra("INTENT_KEY_CANCELABLE", true);
        cordova.getActivity().startActivity(intent);

    }

    /**
     * 文件已下载过时，提示打开或重新下载
     */
    private void showDownloadWarigDialog(final DownloadHelper downloadHelper, final FilePO dupFile, final File file) {
        MXDialog.Builder dialogBuilder = new MXDialog.Builder(this.cordova.getActivity());
        dialogBuilder.setTitle(this.cordova.getActivity().getBaseContext().getResources().getString(R.string.mx_system_tip));
        dialogBuilder.setMessage(this.cordova.getActivity().getString(R.string.mx_error_js_api_download_before_open_alert));
        // Opening uses the stored record's download URL together with the existing local file.
        dialogBuilder.setPositiveButton(R.string.mx_open, new DialogInterface.OnClickListener() {//open
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                MXCommon.this.openFile(dupFile.getDownload_url(), file);
            }
        });
        // The stored record is deleted before the redownload starts.
        dialogBuilder.setNegativeButton(R.string.mx_redownload, new DialogInterface.OnClickListener() {//redownload
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FileDbService fileDbService = FileDbService.getInstance(MXCommon.this.cordova.getActivity());
                fileDbService.deleteDownloadedFile(dupFile);
                downloadHelper.startDownload();
            }
        });
        MXDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * The dialog cannot be dismissed by tapping outside. Cancel finishes the host activity, and
     * the other button opens the system settings screen.
     */
    private void showPermissionDialog(String msg) {
        Activity attachActivity = this.cordova.getActivity();
        AlertDialog dailog = new AlertDialog.Builder(attachActivity)
            .setTitle(attachActivity.getString(R.string.mx_run_permission_request))
            .setMessage(msg)
            .setCancelable(false)
            .setPositiveButton(attachActivity.getString(R.string.mx_run_permission_setting), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // "android.settings.SETTINGS" opens the system's main settings screen, where
                    // the user can grant the permission.
                    Intent intent = new Intent("android.settings.SETTINGS");
                    attachActivity.startActivity(intent);
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Finishing the activity closes the web page that asked for recording.
                    attachActivity.finish();
                }
            }).create();

        dailog.show();
        // getButton returns null until the dialog is shown, so the colours are set after show().
        // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
        dailog.getButton(-1).setTextColor(attachActivity.getResources().getColor(R.color.news_text_selected));
        dailog.getButton(-2).setTextColor(attachActivity.getResources().getColor(R.color.news_detail_reading_color));
        ((TextView) dailog.findViewById(android.R.id.message)).setTextColor(attachActivity.getResources().getColor(R.color.news_detail_reading_color));
    }

    private void showSelectFileOption(String[] types, int count, Boolean chooseFileFlag) {
        // A single type may be a plain string or a JSON object. Only record_video reads the extra
        // quality and length fields.
        if (types.length == 1) { // if only one type, just do it.
            String type;
            int length = 0;
            String quality = "";
            try {
                JSONObject object = new JSONObject(types[0]);
                type = object.getString("type");
                if (type.equalsIgnoreCase("record_video")) {
                    quality = object.optString("quality");
                    length = object.optInt("length");
                }
            } catch (JSONException e) {
                // A plain string such as "album" is taken as the type itself. JSON without a
                // "type" key also lands here, and the whole JSON text then matches no branch, so
                // nothing opens.
                type = types[0];
            }

            // The camera opens directly. The other single types still show a one-item chooser
            // first.
            if ("camera".equalsIgnoreCase(type) || "front_camera".equalsIgnoreCase(type)) {
                // The camera result returns under code 7, where chooseFile decides whether
                // watermarks are drawn.
                openCamera(types, 7);
            } else if ("album".equalsIgnoreCase(type)) {
                new MXDialog.Builder(cordova.getActivity())
                    .setTitle(cordova.getActivity().getString(R.string.mx_dialog_title_please_select_pic_src))
                    .setItems(new String[]{cordova.getActivity().getString(R.string.mx_dialog_option_from_media_library)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The library result returns under code 3 and is reported through
                                // onImageSelect.
                                MXCommon.this.openAlbum(count, 3);
                            }
                        }).show();
            } else if ("file".equalsIgnoreCase(type)) {
                new MXDialog.Builder(cordova.getActivity())
                    .setTitle(cordova.getActivity().getString(R.string.mx_dialog_title_please_select_file_src))
                    .setItems(new String[]{cordova.getActivity().getString(R.string.mx_dialog_option_from_file)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // File picker results return under code 15 and are size-checked
                                // there.
                                FilePickerActivity.startFromPlugin(MXCommon.this, MXCommon.this.cordova.getActivity(), MXCommon.this.cordova, count,
                                        15);
                            }
                        }).show();
            } else if ("cloudDrive".equalsIgnoreCase(type)) {
                new MXDialog.Builder(cordova.getActivity())
                    .setTitle(cordova.getActivity().getString(R.string.mx_dialog_title_please_select_file_src))
                    .setItems(new String[]{cordova.getActivity().getString(R.string.mx_dialog_option_from_cloud_drive)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (!KitCommonUtils.hasCloudDrive(MXCommon.this.cordova.getActivity())) {
                                    KitCommonUtils.showToast(MXCommon.this.cordova.getActivity(),
                                        MXCommon.this.cordova.getActivity().getString(R.string.mx_app_store_app_install_alert),
                                        Toast.LENGTH_SHORT);
                                    return;
                                }
                                PanMainActivity
                                    .launchFromCordova(MXCommon.this, MXCommon.this.cordova.getActivity(), MXCommon.this.cordova, 20);
                            }
                        }).show();
            } else if ("record_video".equalsIgnoreCase(type)) {
                // length and quality are assigned more than once, so they are not effectively
                // final. These final copies are what the click listener captures.
                final int finalLength = length;
                final String finalQuality = quality;
                new MXDialog.Builder(cordova.getActivity())
                    .setTitle(cordova.getActivity().getString(R.string.mx_dialog_title_please_select_pic_src))
                    .setItems(new String[]{cordova.getActivity().getString(R.string.mx_dialog_option_from_record)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                FileAttributeBean fileAttributeBean = new FileAttributeBean();
                                fileAttributeBean.setLimitedTime(finalLength);
                                fileAttributeBean.setQuality(finalQuality);
                                startRecordVideo(fileAttributeBean);
                            }
                        })
                    .show();
            }
        } else {
            // Several types go to a combined chooser carrying the count and chooseFileFlag.
            FileAttributeBean fileAttributeBean = new FileAttributeBean();
            // Count and chooseFileFlag reach ShowChooseFileOptionClickListener through this bean.
            // With chooseFileFlag set, a two-type menu goes through openByChooseType.
            fileAttributeBean.setCount(count);
            fileAttributeBean.setChooseFileFlag(chooseFileFlag);
            new MXDialog.Builder(cordova.getActivity())
                .setTitle(cordova.getActivity().getString(R.string.mx_dialog_title_please_select_pic_src))
                .setItems(createShowChooseFileDialogItem(types), new ShowChooseFileOptionClickListener(types, fileAttributeBean))
                .show();
        }
    }

    //开始录音
    private void startRecord(final String format, final CallbackContext callbackContext) {

        // Both a rationale and a denial show the settings dialog.
        new PermissionRequest(this.cordova.getActivity()).requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, new PermissionListener() {
            @Override
            public void onShouldShowRationale(List<String> permissions) {
                showPermissionDialog(PermissionRequest.deniedPermissionToMsg(permissions));
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                showPermissionDialog(PermissionRequest.deniedPermissionToMsg(deniedPermissions));
            }

            @Override
            public void onGranted() {
                // Success is reported to the page before the recorder starts. The recording path
                // is read only after start().
                callbackContext.success();
                // The format, which execute only passes as "mp3", and the voice cache folder
                // decide where the recorder writes.
                mRecordHelper.start(format, audioParentPath);
                currentRecordPath = mRecordHelper.getRecordPath();

            }
        });


    }

    private void startRecordVideo(FileAttributeBean fileAttributeBean) {

        // Video capture needs both camera and microphone. The result returns under code 203.
        new PermissionRequest(this.cordova.getActivity()).requestPermissions(new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"}, new PermissionListener() {
            @Override
            public void onShouldShowRationale(List<String> permissions) {
                PermissionRequest.showDialog(MXCommon.this.cordova.getActivity(), PermissionRequest.deniedPermissionToMsg(permissions));
            }

            @Override
            public void onGranted() {
                // Time limit, size limit and quality come from the bean; fields never set are 0 or
                // null.
                ConversationMessageCameraActivity.launchForResult(MXCommon.this, MXCommon.this.cordova.getActivity(), MXCommon.this.cordova, fileAttributeBean.getLimitedTime(), fileAttributeBean.getMaxFileSize(), fileAttributeBean.getQuality(), INTENT_KEY_RECORD_VIDEO);
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {

            }
        });

    }

    /**
     * Reads "limitedTime", "maxFileSize" and "types" from the first argument object and prepares a
     * one-file video request. The recorded file reaches the page through onFileSelect under code
     * 203.
     */
    private void takeVideo(final JSONArray args) {
        JSONObject arg = null;
        try {
            arg = args.getJSONObject(0);
        } catch (JSONException e) {
            MXLog.log("mxdebug","[MXCommon] [takeVideo] take video exception");
        }
        if (arg == null) {
            return;
        }

        // Missing limitedTime or maxFileSize fields stay 0.
        int limitedTime = 0;
        try {
            limitedTime = arg.getInt("limitedTime");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int maxFileSize = 0;
        try {
            maxFileSize = arg.getInt("maxFileSize");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray chooseTypes = null;
        try {
            chooseTypes = arg.getJSONArray("types");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final FileAttributeBean fileAttributeBean = new FileAttributeBean();
        // A video capture always yields exactly one file.
        fileAttributeBean.setCount(1);
        fileAttributeBean.setFileType(1);
        fileAttributeBean.setLimitedTime(limitedTime);
        fileAttributeBean.setMaxFileSize(maxFileSize);

        // With no chooser types, recording starts immediately without a dialog.
        if (chooseTypes == null || chooseTypes.length() < 1) {
            startRecordVideo(fileAttributeBean);
        } else {
            try {
                String[] types = new String[chooseTypes.length()];
                for (int i = 0; i < chooseTypes.length(); i++) {
                    // getString throws for non-string entries, and the catch below then shows no
                    // dialog.
                    types[i] = chooseTypes.getString(i);
                }
                new MXDialog.Builder(cordova.getActivity())
                    .setTitle(cordova.getActivity().getString(R.string.mx_dialog_title_please_select_pic_src))
                    .setItems(createShowChooseFileDialogItem(types), new ShowChooseFileOptionClickListener(types, fileAttributeBean))
                    .show();
            } catch (JSONException ignored) {
            }

        }
    }

    /**
     * Reads "limitedTime", "maxFileSize" and "type" from the first argument object, each
     * defaulting when missing, and starts a limited voice recording for stopRecord to collect.
     */
    private void takeVoiceRecord(final JSONArray args) {
        JSONObject arg = null;
        try {
            arg = args.getJSONObject(0);
        } catch (JSONException e) {
            MXLog.log("mxdebug","[MXCommon] [takeVideo] take video exception");
        }
        if (arg == null) {
            return;
        }
        int limitedTime = 0;
        try {
            limitedTime = arg.getInt("limitedTime");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int maxFileSize = 0;
        try {
            maxFileSize = arg.getInt("maxFileSize");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String type = "";
        try {
            type = arg.getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // When the permission is already held, recording starts at once with the given type, time
        // limit and size limit.
        if (this.cordova.getActivity().checkCallingOrSelfPermission("android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
            // Same result path as startRecord: stopRecord later reads currentRecordPath.
            this.mRecordHelper.startWithLimit(type, this.audioParentPath, limitedTime, maxFileSize);
            this.currentRecordPath = this.mRecordHelper.getRecordPath();
        } else {
            // Granting the permission here starts nothing, because onGranted is empty. The page
            // has to call again, and that call finds the permission held.
            new PermissionRequest(this.cordova.getActivity()).requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, new PermissionListener() {
                @Override
                public void onShouldShowRationale(List<String> permissions) {
                    showPermissionDialog(PermissionRequest.deniedPermissionToMsg(permissions));
                }

                @Override
                public void onDenied(List<String> deniedPermissions) {
                    showPermissionDialog(PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                }

                @Override
                public void onGranted() {

                }
            });

        }

    }

    private String trimPublicLocalResUrl(String url) {
        if (url == null) {
            return null;
        }
        String result = url;
        if (url.startsWith("mxLocalResources")) {
            result = url.replace("mxLocalResources", "mxlocalresources");
        }
        return result;
    }


    //上传
    private void upload(final List<AttachmentItem> attatchmentItems, final boolean isShowProgressTips, final boolean isMixSourceType,
                        final CallbackContext callbackContext) {
        // Uploads attachments through one VoteService, whose cancelUpload is reached from the
        // dialog's cancel listener. Results go to the page as a JSON string; with isMixSourceType
        // they are merged with the already-known items instead.
        final VoteService service = new VoteService();
        if (isShowProgressTips) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog is built on the UI thread while uploadFiles below starts at once,
                    // which is why the progress callbacks check progressDialog for null.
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
        // Progress reaches only the dialog, as a global percentage with a status text. The page is
        // told only about completion or failure.
        service.uploadFiles(cordova.getActivity(),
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
                                // The local key of the uploaded file rebuilds the same
                                // mxLocalResources id that the page already holds.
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
                                            contentType = MimeTypeUtil.getMimeTypeByFileName(file.getName());
                                        }
                                        if (TextUtils.isEmpty(contentType)) {
                                            contentType = "image/jpeg";
                                        }
                                        jsonObject.put("contentType", contentType);
                                        // Fingerprint and file pointer are sent only when the
                                        // server returned a file record.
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

                    // A failure reports the error to the caller, shows it as a toast and
                    // closes the dialog, if one is showing.
                    @Override
                    public void onFail(AttachmentItem attachmentItem, final MXError error) {
                        cordova.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The error message is sent to the page and also shown as a toast.
                                callbackContext.error(error.getMessage());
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

    /**
     * Builds a fresh archive path from the package and login name, then uploads it with the given
     * message through LogUploader. The page receives OK or ERROR with keepCallback, after execute
     * has already sent NO_RESULT.
     */
    private void uploadLog(final String message, final CallbackContext callbackContext) {
        MXLog.log("mxdebug", "[uploadLog]uploadLog");

        String fileName = "";
        try {
            UserAccount cacheUserAccount = CacheManager.getInstance()
                    .getCurrentUser();
            // A missing current user throws here. The catch logs it, and the upload below still
            // starts.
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
                            contentType = MimeTypeUtil.getMimeTypeByFileName(file.getName());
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
                        contentType = MimeTypeUtil.getMimeTypeByFileName(file.getName());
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
        // The Wi-Fi info is read before the network check and decides only whether the size
        // confirmation applies.
        ConnectivityManager connectivityManager = (ConnectivityManager) cordova.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (KitCommonUtils.isNetworkAvailable(cordova.getActivity())) {
            // Wi-Fi counts only when it is available and fully CONNECTED.
            boolean isWifi = wifiNetworkInfo.isAvailable() && wifiNetworkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED;
            // The limit comes from the "mx_down_file_size_limit" string resource. If the resource
            // is empty, the limit is 0, so any non-empty upload off Wi-Fi asks for confirmation.
            String downLimitSize = ResourceUtils.getStringByName(cordova.getActivity(), "mx_down_file_size_limit");
            int fileLimitSize = 0;
            if (!TextUtils.isEmpty(downLimitSize)) {
                // parseInt throws NumberFormatException when the resource value is not a whole
                // number.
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
            // With no network, only a toast appears and the page gets no callback.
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
                // The head id is read before the dialog is posted and removed only in the API
                // callback, so each pass handles exactly the head of the list.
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
                // Copies an existing drive file into the folder parentId. Whichever way it ends,
                // the next pass continues with the rest.
                new PanFileApi().uploadMx(fileId, parentId, new ViewCallBack(context) {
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
                // c_ctime is the creation time in milliseconds, stored as a string.
                values.put("c_ctime", String.valueOf(System.currentTimeMillis()));
                values.put("creator", userAccount.getCurrentIdentity().getName());
                values.put("type", "file");
                values.put("icon", "image");
                values.put("current_user_id", Integer.valueOf(userAccount.getCurrentIdentity().getId()));
                values.put("file_local_original_path", attachmentItem.getUploadFile().getFile().getAbsolutePath());
                values.put("file_upload_status", "uploading");
                values.put("exist_status", "Y");
                attachmentItem.setLocalUri(context.getContentResolver()
                        .insert(PanStoreUri.PanStoreColumns.getContentUri(context), values).toString());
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
                // The upload stores the file under parentId with the attachment's file name.
                new PanFileApi().uploadFiles(context, uploadItems, parentId, attachmentItem.getUploadFile().getFileName(),
                        new FileUploader.UploadListener() {
                            @Override
                            public void onComplete(AttachmentItem uploadedItem) {
                                // After the transfer, the server id is saved against the drive
                                // folder together with the local path.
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
                    // callbackContext is passed through every pass, but no branch sends it a
                    // result. The page's only answer is the keep-alive OK sent by the
                    // uploadFile2Cloud action.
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

    /**
     * Adapts message sending to the page's callback. A reply success becomes {"code":200}, and a
     * failure becomes {"code":<error code>,"msg":<message>}.
     */
    static class MessageSendCallBack implements MessageSender.SendMessageCallback {
        CallbackContext callbackContext;

        MessageSendCallBack(CallbackContext callbackContext) {
            this.callbackContext = callbackContext;
        }

        /**
         * A new conversation sends nothing to the page; only a reply success does.
         */
        @Override
        public void onNewConversationSuccess(Conversation conversation) {
        }

        @Override
        public void onMessageReplySuccess(Conversation conversation, ConversationMessage message) {
            // Without a callback context, the outcome is dropped.
            if (callbackContext == null) return;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", 200);
                callbackContext.success(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMessageSendFail(MXError error) {
            if (callbackContext == null) return;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", error.getErrorCode());
                jsonObject.put("msg", error.getMessage());
                callbackContext.error(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every page call arrives here and is matched by exact action name. Returning true tells
     * Cordova the action was handled. Returning false makes Cordova report the action as invalid,
     * and several branches return false after sending their own error.
     */
    @Override
    public boolean execute(String action, JSONArray args,
                           final CallbackContext callbackContext) throws JSONException {
        if (TextUtils.isEmpty(action)) {
            return false;
        }

        // The listener is created on the first call of any action and reused, so its
        // asyncCallbackContext persists between calls.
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
                            // Private picks are queued for copying before the rotation below runs.
                            copyChooseFileCacheToLocal(imgPath);
                            int readExifRotation = ImageUtil.readExifRotation(imgPath);
                            // A rotated image is written back over the picked file as JPEG, so the
                            // file on disk changes.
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
                                    // With an empty content type, remapUri serves the image
                                    // straight from disk and the upload actions treat it as an
                                    // image.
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
                                    // The base64 of every image is included, so the reply grows
                                    // with the size of the picked files.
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
                            // The reply is a JSON string, not an object, and is sent only when the
                            // listener holds a context.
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
                            // Flag 0 marks camera and gallery images, which are turned upright in
                            // place; flag 1 leaves files as they were picked.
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
                                    // The size is read after any rotation and is reported as a
                                    // string.
                                    long fileSize = cacheFile.length();
                                    urlStr = UrlDecoder.encode(imgPath);

                                    String contentType = null;
                                    if (name != null && !TextUtils.isEmpty(name)) {
                                        contentType = MimeTypeUtil.getMimeTypeByFileName(name);
                                    }

                                    LocalResource resource = new LocalResource();
                                    // The stored content type is empty for flag 0, but the JSON
                                    // reply still carries the mime type guessed from the name.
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
                            // A drive entry without a local path uses the drive id as its path, as
                            // the source of its local id, and as its download URL.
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
                                        contentType = MimeTypeUtil.getMimeTypeByFileName(fileName);
                                    }
                                    LocalResource resource = new LocalResource();
                                    resource.setContentType(contentType);
                                    resource.setName(fileName);
                                    resource.setUrl(urlStr);
                                    // The download URL later makes the upload actions skip
                                    // uploading this item, and makes remapUri show a placeholder
                                    // for images.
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

        // args[0] is the app id, and CommonApi answers the context itself.
        if (action.equals("getSSOToken")) {
            String appId = args.getString(0);
            CommonApi.getInstance().getSSOToken(cordova.getActivity().getBaseContext(), appId, callbackContext);
            return true;
        }

        if (action.equals("getCurrentUser")) {
            MXLog.log("web_error", "[MXCommon] [getCurrentUser]");

            // A failed lookup is still reported as success, with a message string instead of the
            // user object.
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
        // Runs on the thread pool. args[0] is the download URL, or a "data:image" data URL, which
        // is saved as an image with no callback. args[1] is the file size; when it is absent or 0,
        // the download starts without the size confirmation.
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
                        // The size overload may ask before downloading when the device is off
                        // Wi-Fi and the size exceeds the configured limit.
                        downloadFile(downloadId, size, callbackContext);
                    } else {
                        // The null selects the RequestConfig overload, which starts the download
                        // at once.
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
            // The "js_api_view_person_info_forbidden" boolean resource can turn this action off,
            // in which case the reply is the error "forbidden".
            boolean forbidden = com.welbefen.kit.utils.ResourceUtils.getBooleanByName(cordova.getActivity(),
                    "js_api_view_person_info_forbidden");
            if (forbidden) {
                callbackContext.error("forbidden");
                return false;
            }
            String userPuId = args.optString(0);
            MXAPI.getInstance(cordova.getActivity()).viewPersonInfo(userPuId, false);
            // Success is sent 1500 ms after the profile is opened.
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
            // Both flags are false for "api"; the ajax action passes true for both.
            CommonApi.getInstance().invokeRequrst(cordova.getActivity(), jsonData, false, false, callbackContext);
            return true;
        }

        if (action.equals("ajax")) {
            // Offline, the page gets {status:-1, data:<network error text>, headers:{}} and no
            // request is made.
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
            // Positional arguments: token, token type, expiry in seconds, refresh token, a fifth
            // value that is read and discarded, and the MQTT password. The expiry must be numeric,
            // because Long.parseLong throws otherwise.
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

            // The token is saved before the identity is fetched, so the fetch runs with it.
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
                                    // When an identity is returned, the listener is set before
                                    // initComplete and then the web activity is finished; the
                                    // listener switches to the main screen on success. No result
                                    // is sent to the page on any path.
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
                // Offline, the login is marked as failed without a network call.
                MXKit.getInstance().loginFail();
            }
            return true;
        }

        if (action.equals("scanQRCode") || action.equals("scanBarCode")) {
            // args[0] says whether the scanned text is returned, and args[1] selects the custom
            // layout, 0 when absent.
            boolean isNeedResult = args.getBoolean(0);
            int useCusLayout = args.optInt(1);
            final WebManager webManager = MXUIEngine.getInstance().getWebManager();
            webManager.setScanListener(new WebManager.ScanListener() {
                @Override
                public void onScanResult(String result) {
                    if (isNeedResult) {
                        callbackContext.success(result);
                    }
                    // The listener is removed after the first result or cancel, so one scan
                    // answers one request.
                    webManager.setScanListener(null);
                }

                @Override
                public void onScanCancel() {
                    // A cancel sends an error even when no result was requested.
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
            // An unknown app id returns without a callback.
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

        // Accepts either {"private", "types", "count"} as the first argument or the positional
        // form (count, types). The types array needs at least one entry, and the chooser is shown
        // on the UI thread.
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
                // The positional form is tried when the first argument is not an object or has no
                // "types".
                chooseFileCount = args.getInt(0);
                jsonArray = args.getJSONArray(1);
            }

            if (jsonArray == null || jsonArray.length() < 1) {
                callbackContext.error("Wrong SourceType!");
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

            // chooseFile turns on watermarking for camera captures and reads maxSize from the
            // types. chooseImage clears the watermarks but leaves maxSize as it was.
            if (action.equals("chooseFile")) {
                chooseFile = true;
                rubberStampArray = collectRubberStampParameter(sourcetypes);
            } else {
                chooseFile = false;
                rubberStampArray = null;
            }

            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    showSelectFileOption(sourcetypes, chooseFileCount,chooseFile);
                }
            });
            return true;
        }

        // Decodes the "base64" image into a PNG that becomes targetFile, then compresses, encrypts
        // and reports it through onFileSelect to this call's context. An empty value or a failed
        // save sends nothing.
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
            // Uploads one registered local file through the TUS interface. Every reply carries the
            // page's "timestamp", or -1 when absent, so the page can match replies to requests.
            JSONObject jsonObject = args.getJSONObject(0);

            String localId = jsonObject.getString("localId");
            long timeStamp = jsonObject.optLong("timestamp", -1);
            List<AttachmentItem> attachmentList = new ArrayList<>();
            String localUrlString = getLocalUrlByLocalId(trimPublicLocalResUrl(localId));
            File file = new File(localUrlString);
            // A missing file is answered with code 404 and the page's timestamp.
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
            // An empty registered content type makes the file an IMAGE. Otherwise
            // FileUtil.getBaseType maps it: image, doc, video and audio keep their kinds, and
            // other base types become UNKNOWN.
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
                // An item with an empty content type gets the mime type "image/jpeg"; for the
                // others it is guessed again from the file name.
                item.setMimeType("image/jpeg");
            } else {
                item.setMimeType(MimeTypeUtil.getMimeTypeByFileName(name));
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
                    // Progress is sent with keepCallback, so the final success still reaches the
                    // same callback.
                    ThreadHelper.runOnMain(() -> {
                        int process = attachmentItem.getProgress();
                        // 回调webview
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("timestamp", timeStamp);
                            obj.put("progress", process);
                            PluginResult keepResult = new PluginResult(PluginResult.Status.OK, obj);
                            keepResult.setKeepCallback(true);
                            callbackContext.sendPluginResult(keepResult);
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }
                    });
                }

                @Override
                public void onSingleComplete(AttachmentItem attachmentItem, String errorMsg) {
                    ThreadHelper.runOnMain(() -> {
                        if (attachmentItem.getUpload() != null) {
                            // The upload's fingerprint is returned as "uuid" under code 200.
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

        // args[0] is a list of local ids, and args[1] says whether progress is shown. Items with a
        // recorded download URL, or found as downloaded files with a database record, are not
        // uploaded again.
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
                // A single missing file ends the whole action with true and no callback, and no
                // upload starts.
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

                    item.setMimeType(MimeTypeUtil.getMimeTypeByFileName(name));
                }

                // The downloaded copy is looked for at the download root plus the file name,
                // joined without a separator.
                File downloadFile = new File(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + uploadFile.getFileName());
                int fileId = 0;
                // fileId stays 0 unless that copy exists and a database record of the current user
                // points at the same path.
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

                // An item with a known file id or a recorded download URL is marked as not needing
                // upload, which sends the batch down the mixed path.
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

            // The second argument is used as isShowProgressTips for the upload.
            boolean originPicture = args.getBoolean(1);

            // A mixed batch reports the items that needed no upload together with the uploaded
            // ones in one reply.
            if (mixedKeyList.size() > 0) {
                uploadMixAttachment(list, originPicture, totalSize, callbackContext);
            } else {
                uploadRes(list, originPicture, totalSize, false, callbackContext);
            }
            new PluginResult(PluginResult.Status.OK).setKeepCallback(true);

            return true;
        }

        if (action.equals("copyLink")) {
            // copyLink and openBrowser act on the page URL last reported by onPageStarted.
            MXAPI.getInstance(cordova.getActivity()).copyLink(
                    cordova.getActivity(), currentUrl);
            return true;
        }

        if (action.equals("favoriteLink")) {
            webView.sendJavascript("MXShare.saveToFavorite()");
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
            // The start index may be a number or numeric text; text that does not parse leaves 0.
            // The optional third argument turns saving on or off and defaults to true.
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
            // The temp copies are listed under "encrypt_urls_js" for the viewer.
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
            // Each back event sends its result with keepCallback, so one call keeps receiving
            // events.
            webManager.setPageEventListener(new WebManager.WebViewPageEventListener() {

                @Override
                public void onGoBack(String result) {
                    PluginResult keepResult = new PluginResult(PluginResult.Status.OK, result);
                    keepResult.setKeepCallback(true);
                    callbackContext.sendPluginResult(keepResult);
                }

                @Override
                public void finish() {

                }
            });
            return true;
        }

        if (action.equals("uploadLog")) {
            uploadLog(args.getString(0), callbackContext);
            // NO_RESULT with keepCallback keeps the callback open for the OK or ERROR that
            // uploadLog sends later.
            PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
            return true;
        }

        if (action.equals("startRecord")) {
            try {
                JSONObject params = args.getJSONObject(0);
                // Only "mp3" is accepted here. Any exception, such as a missing "type", falls back
                // to takeVoiceRecord, which reads limitedTime, maxFileSize and type from the same
                // object.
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
            // The recorder is stopped first. Without a current recording path there is no reply.
            mRecordHelper.stopRecord();
            if (currentRecordPath == null || currentRecordPath.equals("")) {
                return true;
            }
            JSONArray jsonArray = new JSONArray();
            String url = null;

            try {
                // The recording is registered as an "audio/amr" resource and reported with its
                // local id, path, duration and file name, each in a one-item array.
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
            // args[0] holds the resource ids, and only the first one is used. args[1] is an
            // optional duration given as text and parsed as an integer.
            JSONArray resIds = args.getJSONArray(0);
            String localId = (String) resIds.get(0);
            String durationString = args.optString(1);
            int duration = 0;
            if (!TextUtils.isEmpty(durationString)) {
                duration = Integer.valueOf(durationString);
            }
            currentPlayPath = getLocalUrlByLocalId(trimPublicLocalResUrl(localId));

            // While something is playing, a positive duration goes to playAudio and the action
            // returns. Otherwise the playback stops and the new file starts.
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
                // Background audio focus is handled before playback starts on the music stream.
                AudioMediaManager.getInstance().stopBackgroundAudioFocus(cordova.getActivity(), true);
                AudioMediaManager.getInstance().playAudio(AudioManager.STREAM_MUSIC, duration);
            } else {
                // A missing file starts a download of the id with no request config and no
                // callback.
                downloadFile(localId, null, null);
            }

            return true;
        }

        if (action.equals("pauseVoice")) {
            JSONArray resIds = args.getJSONArray(0);
            String localUrlString = getLocalUrlByLocalId(trimPublicLocalResUrl((String) resIds.get(0)));
            // Pause and stop act only when the id resolves to the path playVoice last used. Pause
            // replies with its boolean result as text.
            if (localUrlString != null && localUrlString.equals(currentPlayPath)) {
                String pause = String.valueOf(AudioMediaManager.getInstance().pauseAudio());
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
            // The version is looked up for the app id of the current window.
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
            // The web manager comes from the activity when it is an MXWebActivity, and is null
            // otherwise.
            WebManager webManager = cordova.getActivity() instanceof MXWebActivity
                    ? ((MXWebActivity) cordova.getActivity()).getWebManager()
                    : null;
            webManager.getOnWebViewUIChangeListener(String.valueOf(cordova
                    .getActivity().hashCode())).openUrlPage(url);
            return false;
        }

        if (action.equals("uploadFileToCloud")) {
            String filePath = args.getString(0);
            String parentUniquenessId = args.getString(1);

            ConversationService conversationService = new ConversationService();
            // args[0] is a file path, and args[1] is the parent folder's uniqueness id.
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
            // The reply is the text "true" or "false".
            callbackContext.success(String.valueOf(MXAPI.getInstance(cordova.getActivity())
                    .isFeatureEnable(cordova.getActivity().getBaseContext(), key)));
            return true;
        }

        if ("jumpLogin".equals(action)) {
            // Logs out, closes the current window, clears the cache and kit state, stops the MQTT
            // service, and reports a user conflict with an empty message. The page gets no reply.
            // logOut below does the same without stopping MQTT and replies success.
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

            // args[0] is JSON text, parsed with fastjson.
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
            // The broadcast requires the app's signature permission, so only receivers holding it
            // get the notification.
            cordova.getActivity().sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
            PluginResult result = new PluginResult(PluginResult.Status.OK);
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
            return true;
        }

        if ("uploadFile2Cloud".equals(action)) {
            // Entries are either mxLocalResources ids or numeric drive file ids, and args[1] is
            // the target folder id. Missing local files are skipped, and numeric entries go to the
            // drive id list.
            JSONArray uploadFiles = args.optJSONArray(0);
            long folderId = args.optLong(1);

            List<AttachmentItem> list = new ArrayList<AttachmentItem>();
            List<Integer> panResId = new ArrayList<Integer>();
            long totalSize = 0;
            boolean needConfirm = false;
            for (int index = 0; index < uploadFiles.length(); index++) {
                String localUrlString = (String) uploadFiles.get(index);
                // A non-local entry that is not a number is logged and then resolved as a local
                // id, which finds no file, so the entry is skipped.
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
                    item.setMimeType(MimeTypeUtil.getMimeTypeByFileName(name));
                }

                list.add(item);

                if (limitUploadSizeMap
                        .containsKey(localUrlString)) {
                    totalSize += limitUploadSizeMap
                            .get(localUrlString);
                }
            }

            // Same Wi-Fi rule as uploadRes: only an available, fully connected Wi-Fi skips the
            // size check.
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

                // The page gets the keep-alive OK at once, and the transfer starts only from the
                // confirm button.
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
            // Each entry is an object whose "url" is a mxLocalResources id or a numeric drive file
            // id. The files and ids go to PanMainActivity in save mode, and a listener keyed to
            // this call reports the outcomes.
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
                // SavePanFileInfo types are text: an empty content type gives "file", the base
                // type "doc" gives "word", and other base types are kept.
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
                // For a callback hash of 12345 the key is "saveFile2Cloud-12345", the same key
                // used in save2CloudRequest and by the finish listener.
                uploadFile.setUniqueness("saveFile2Cloud-" + callbackContext.hashCode());
                savePanResKey.add(uploadFile);

                if (limitUploadSizeMap.containsKey(localUrlString)) {
                    totalSize += limitUploadSizeMap.get(localUrlString);
                }
            }

            // The expected count is the number of entries given, and it is stored before the
            // network check.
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
                                    // The finish listener is registered only when the user
                                    // confirms.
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
            // The current user's installed apps are returned as a JSON array.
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
            // The value is read from stored preferences, not from getUDID above. An empty value
            // gives an error.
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
            // Registering the context here lets the recorded video, which is reported through
            // onFileSelect, reach this call.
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
            // The flag is set before the call and stays set, which changes how remapUri serves
            // local files from then on.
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
                // mxLocalResources ids are checked on disk, and any other URL is checked against
                // the recorded downloads. The boolean is sent with keepCallback.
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
                // Looks up a download record of the current user by URL and opens the local copy
                // when it still exists. No reply is sent.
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
                                // mkdir creates only the last folder, so the log folder itself
                                // must already exist.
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
            // Only "screenShot" is handled; other event types return true without a reply.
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
                                        // Each screenshot reply gives the user name, the time in
                                        // the resource date format, and a description built from
                                        // both.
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
            // The screenshot setting applies only inside MXWebActivity, but success is sent either
            // way.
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
            // Without a current identity, the reply is {"code":401,"msg":"User is NULL"}.
            UserAccount user = CacheManager.getInstance().getCurrentUser();
            if (user == null || user.getCurrentIdentity() == null) {
                JSONObject result = new JSONObject();
                result.put("code", 401);
                result.put("msg", "User is NULL");
                callbackContext.error(result);
                return true;
            }

            int userId = user.getCurrentIdentity().getId();
            // Each open record of the current user is copied field by field, and null records are
            // skipped.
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
            // "method" selects save_cloud, send_to_chat or delete. Any other method returns true
            // without a reply.
            JSONObject option = (JSONObject) args.get(0);
            String method = option.getString("method");
            JSONObject data = option.getJSONObject("data");
            int conversationId = option.optInt("conversationId", -1);
            if (TextUtils.equals(method, "save_cloud")) { // 保存文件到云端
                String fileId = data.getString("file_id");
                ConversationService service = new ConversationService();
                // The file id is stored to the cloud through the "local" folder. The reply carries
                // code 200, or the error code and message.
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
                    // The forwarded copy gets a fresh local id, "a_" followed by 15 random
                    // characters, and is marked as not read by the whole group.
                    message.setLocal_id("a_" + KitCommonUtils.generateRandomKey(15));
                    message.setGroupMessageAllRead(false);
                }
                // With a conversation id the message is sent there. Without one, the conversation
                // picker opens with the message to forward, and 200 is replied at once.
                if (conversationId > 0 && message != null) {
                    Conversation conversation = ChatDatabase.getInstance(cordova.getActivity()).
                            getConversation(conversationId, message.getCurrent_user_id());
                    if (conversation != null) {
                        if (ChatMessageHelper.isSecrecyConversation(conversation)) {
                            // A secret-chat copy goes out through sendEncryptedMessage; the app has no
                            // separate encryption step, so the copy is stored for this conversation and sent.
                            ChatMessageHelper.saveAndAddMessage(
                                    cordova.getActivity(),
                                    message.getCurrent_user_id(),
                                    message,
                                    conversation);
                            MessageSender.getInstance().sendEncryptedMessage(cordova.getActivity(), conversation, message, new MessageSendCallBack(callbackContext));
                        } else {
                            // In a normal conversation, only messages that carry a file id are
                            // sent. The attachment is referenced as "uploaded_file:<id>", so id 42
                            // gives "uploaded_file:42".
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
                // deleteOpenNote returns the number of removed records, and 0 gives
                // {"code":-1,"msg":"DELETE ERROR"}.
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
            // The password entry starts with the login name. Success gives code 200, and any error
            // gives 500.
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
            // The callback id goes to the target as "call_back_index", so its reply can be routed
            // back through executeThirdAppCallBack. When launchAnyUrl finds no handler, the URL
            // opens in MXWebActivity with the same extra parameters.
            JSONObject option = (JSONObject) args.get(0);
            String url = option.optString("open_url");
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
            // Finds the stored context for "call_back_index" and sends it "data". This call's own
            // context gets a reply only when no stored context matches.
            JSONObject option = (JSONObject) args.get(0);
            String callbackId = option.optString("call_back_index");
            JSONObject data = option.optJSONObject("data");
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
            // A missing preference still gives success, with an error text instead of an object.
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
            // Ids are read with optInt, so non-numeric entries become "0". The lookup runs on the
            // global pool and the reply on the main thread. An empty list sends no reply.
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
                            JSONArray resultArray = new JSONArray(result);
                            if (callbackContext != null) {
                                callbackContext.success(resultArray);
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
                // args[0] is fastjson text with "url" and optional "extParams", and the launch
                // uses scenario 1401. Any exception is only logged, and no reply is sent.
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


        // Unmatched actions return false, so Cordova reports them as invalid.
        return false;
    }

    /*
     * Cordova plugin that turns activity results, selected by request code, into onImageSelectListener
     * calls and maps custom or injected URLs to local files or assets in remapUri.
     * onImageSelectListener must be set before any result arrives.
     */

	@Override
	public void onActivityResult(final int requestCode, int resultCode, final Intent data) {

		// Any exception while handling a result is logged and reported once through onFail.
		try {
			// Each case reads the extras of one launcher and calls the listener. Unlisted codes
			// are ignored, and so are results whose data is null where a case checks for it.
			switch (requestCode) {
				case 3:
					if (data == null) {
						return;
					}
					// The gallery's "all_path" list goes to onImageSelect, which also sends each
					// image as base64.
					String[] paths = data.getStringArrayExtra("all_path");
					onImageSelectListener.onImageSelect(paths);
					break;

				case 7:
					// targetFile comes from ready(), which must run before the capture starts.
					// Otherwise this result is dropped.
					if (targetFile == null) {
						return;
					}
					MXLog.log("web_error",
							"[MXCommon] [onActivityResult] targetFile path {} ", targetFile.getAbsolutePath());
					String imagePath = targetFile.getAbsolutePath();
					// The stamp is drawn on the original, using the original's EXIF rotation,
					// before compression, so the compressed copy carries it. A stamping failure is
					// only logged and the unstamped image is still sent.
					if (chooseFile) {
						try {
							Bitmap watermarkpic = BitmapFactory
									.decodeFile(targetFile.getAbsolutePath());
							int rotation = ImageUtil.readExifRotation(targetFile
									.getAbsolutePath());
							makeRummberStamps(watermarkpic, rotation, imagePath);
						} catch (Exception e) {
							MXLog.log("web_error",
									"[MXCommon] [onActivityResult] make rummberstamp error {} ", e);
						}
					}
					// compressImageDefault gives a new, smaller file or null, and null ends the
					// handling without a reply.
					String smallFilePath = KitCommonUtils.compressImageDefault(imagePath);
					MXLog.log("web_error",
							"[MXCommon] [onActivityResult] prepare small file path {} ", smallFilePath);
					if (smallFilePath == null) {
						return;
					}
					// Rotation is read from the compressed file and baked into the pixels, then
					// saved over that same file, so receivers get an upright image.
					int rotation = ImageUtil.readExifRotation(smallFilePath);
					Bitmap sendBitmap = BitmapFactory.decodeFile(smallFilePath);
					sendBitmap = ImageUtil.rotateBitmap(sendBitmap, rotation);
					ImageUtil.saveBitmapAsJpeg(sendBitmap, smallFilePath);
					onImageSelectListener.onImageSelect(new String[] { smallFilePath });

					break;

				case 15:
					if (data == null) {
						return;
					}
					// The picker returns parallel lists of paths and names, plus image and video
					// flags, in one parcel.
					FilePickerParcelObject fileParcelObject = data.getParcelableExtra(FilePickerParcelObject.class.getCanonicalName());
					// With no parcel or zero files the listener is not called at all.
					if (fileParcelObject != null && fileParcelObject.count > 0) {
						boolean[] isImageArray = fileParcelObject.imageFlags;
						boolean[] isVideoArray = fileParcelObject.videoFlags;
						List<String> list = fileParcelObject.filePaths;
						List<String> nameList = fileParcelObject.fileNames;
						// Both arrays keep the picker's indexes. An entry skipped by `continue`
						// stays null at its index, so the listener must tolerate null holes. The
						// image and video flag arrays must be at least as long as filePaths.
						String[] path = new String[list.size()];
						String[] name = new String[nameList.size()];
						for (int i = 0; i < list.size(); i++) {
							String tempPath;
							String tempName;
							if (isImageArray[i]) {
								tempPath = list.get(i);
								tempName = nameList.get(i);
								// A null image path skips the size check and is passed on as null.
								if (tempPath != null && KitCommonUtils.checkAttachmentSize(cordova.getActivity(), tempPath) != 0) {
									int maxSize = KitCommonUtils.getUploadMaxSizeMb();
									KitCommonUtils.showToastWithOptions(cordova.getActivity(), String.format(cordova.getActivity().getString(R.string.mx_attachement_oversize), maxSize), 0, true);
									continue;
								}
							} else if (isVideoArray[i]) {
								tempPath = list.get(i);
								tempName = nameList.get(i);
								Bitmap thumbnail = null;
								if (tempPath != null && !"".equals(tempPath)) {
									if (KitCommonUtils.checkAttachmentSize(cordova.getActivity(), tempPath) != 0) {
										int maxSize = KitCommonUtils.getUploadMaxSizeMb();
										KitCommonUtils.showToastWithOptions(cordova.getActivity(), String.format(cordova.getActivity().getString(R.string.mx_attachement_oversize), maxSize), 0, true);
										continue;
									}
									// 1 is MINI_KIND. A video that yields no thumbnail is refused
									// with a toast.
									thumbnail = ThumbnailUtils.createVideoThumbnail(tempPath, 1);
								}
								if (thumbnail == null) {
									// 无法生成缩略图，视频文件无法读取
									KitCommonUtils.showToastResId(cordova.getActivity(), R.string.mx_toast_video_read_fail_can_not_send, 0);
									continue;
								}
							} else {
								tempPath = list.get(i);
								tempName = nameList.get(i);
								if (KitCommonUtils.checkAttachmentSize(cordova.getActivity(), tempPath) != 0) {
									int maxSize = KitCommonUtils.getUploadMaxSizeMb();
									KitCommonUtils.showToastWithOptions(cordova.getActivity(), String.format(cordova.getActivity().getString(R.string.mx_attachement_oversize), maxSize), 0, true);
									continue;
								}
							}
							path[i] = tempPath;
							name[i] = tempName;
						}
						// Flag 1 keeps the files as picked and registers them with mime types from
						// their names.
						onImageSelectListener.onFileSelect(path, name, 1);
					}
					break;

				case 16:
					if (targetFile == null) {
						return;
					}
					// Code 16 compresses the capture like code 7 but draws no watermarks.
					String cameraFilePath = KitCommonUtils.compressImageDefault(targetFile.getAbsolutePath());
					if (cameraFilePath == null) {
						return;
					}
					int cameraRotation = ImageUtil.readExifRotation(cameraFilePath);
					// Same rotate-and-overwrite as the other capture path, but reported through
					// onFileSelect with the file name taken from the path.
					ImageUtil.saveBitmapAsJpeg(ImageUtil.rotateBitmap(BitmapFactory.decodeFile(cameraFilePath), cameraRotation), cameraFilePath);
					onImageSelectListener.onFileSelect(new String[] { cameraFilePath },
							new String[] { getFileNameByPath(cameraFilePath) }, 0);

					break;

				case 17:
					if (data == null) {
						return;
					}
					// Gallery results under 17 go through onFileSelect, with names taken from the
					// paths and flag 0, so they are turned upright in place.
					String imagePaths[] = data.getStringArrayExtra("all_path");
					String names[] = new String[imagePaths.length];
					for (int i = 0; i < imagePaths.length; i++) {
						names[i] = getFileNameByPath(imagePaths[i]);
					}
					onImageSelectListener.onFileSelect(imagePaths, names, 0);

					break;

				case INTENT_KEY_SELECT_VIDEO:
					// This case reads data without a null check. A null Intent throws, and the
					// catch below then calls onFail.
					String doucmentPath[] = data.getStringArrayExtra("all_path");
					// An absent or empty selection sends nothing to the listener.
					if (doucmentPath == null || doucmentPath.length < 1) {
						return;
					}
					String doucmentNames[] = new String[doucmentPath.length];
					// A path whose file does not exist is still sent, with a null name at that
					// index.
					for (int i = 0; i < doucmentPath.length; i++) {
						File file = new File(doucmentPath[i]);
						if (file.exists()) {
							doucmentNames[i] = file.getName();
						}
					}
					onImageSelectListener.onFileSelect(doucmentPath, doucmentNames, 1);

					break;

				case INTENT_KEY_RECORD_VIDEO:
					// The recorder returns the file path and name, and a null path sends nothing.
					String ImagePath = data.getStringExtra("send_file_path");
					String ImageName = data.getStringExtra("send_file_name");
					data.getStringExtra("thumbail_path");
					if (ImagePath == null) {
						return;
					}
					String mediaPath[] = new String[1];
					mediaPath[0] = ImagePath;
					String mediaName[] = new String[1];
					mediaName[0] = ImageName;

					onImageSelectListener.onFileSelect(mediaPath, mediaName, 1);
					break;

				case 20:
					if (data == null) {
						return;
					}
					// Same per-item checks as code 15, but the drive's panId and version id go to
					// onCloudDriveSelect.
					FilePickerParcelObject panParcelObject = data.getParcelableExtra(FilePickerParcelObject.class.getCanonicalName());
					if (panParcelObject != null && panParcelObject.count > 0) {
						boolean[] isImageArray = panParcelObject.imageFlags;
						boolean[] isVideoArray = panParcelObject.videoFlags;
						String panId = panParcelObject.panId;
						long panVersionId = panParcelObject.panVersionId;
						List<String> list = panParcelObject.filePaths;
						List<String> nameList = panParcelObject.fileNames;
						String[] path = new String[list.size()];
						String[] name = new String[nameList.size()];
						for (int i = 0; i < list.size(); i++) {
							String tempPath;
							String tempName;
							if (isImageArray[i]) {
								tempPath = list.get(i);
								tempName = nameList.get(i);
								if (tempPath != null && KitCommonUtils.checkAttachmentSize(cordova.getActivity(), tempPath) != 0) {
									int maxSize = KitCommonUtils.getUploadMaxSizeMb();
									KitCommonUtils.showToastWithOptions(cordova.getActivity(), String.format(cordova.getActivity().getString(R.string.mx_attachement_oversize), maxSize), 0, true);
									continue;
								}
							} else if (isVideoArray[i]) {
								tempPath = list.get(i);
								tempName = nameList.get(i);
								Bitmap thumbnail = null;
								if (tempPath != null && !"".equals(tempPath)) {
									if (KitCommonUtils.checkAttachmentSize(cordova.getActivity(), tempPath) != 0) {
										int maxSize = KitCommonUtils.getUploadMaxSizeMb();
										KitCommonUtils.showToastWithOptions(cordova.getActivity(), String.format(cordova.getActivity().getString(R.string.mx_attachement_oversize), maxSize), 0, true);
										continue;
									}
									thumbnail = ThumbnailUtils.createVideoThumbnail(tempPath, 1);
								}
								if (thumbnail == null) {
									// 无法生成缩略图，视频文件无法读取
									KitCommonUtils.showToastResId(cordova.getActivity(), R.string.mx_toast_video_read_fail_can_not_send, 0);
									continue;
								}
							} else {
								tempPath = list.get(i);
								tempName = nameList.get(i);
								if (KitCommonUtils.checkAttachmentSize(cordova.getActivity(), tempPath) != 0) {
									int maxSize = KitCommonUtils.getUploadMaxSizeMb();
									KitCommonUtils.showToastWithOptions(cordova.getActivity(), String.format(cordova.getActivity().getString(R.string.mx_attachement_oversize), maxSize), 0, true);
									continue;
								}
							}
							path[i] = tempPath;
							name[i] = tempName;
						}
						onImageSelectListener.onCloudDriveSelect(path, name, panId, panVersionId);
					}
					break;

				//  播放视频返回值
				case REQUEST_CODE_PLAY_VIDEO:
					// A result without data but with a holder sends an error text; without a
					// holder, nothing is sent.
					if(mCallbackHolder != null && data != null){
						int videoTotalTime = data.getIntExtra("totalTime", -1);
						int playVideoTime = data.getIntExtra("playingTime", -1);
						JSONObject json = new JSONObject();
						// Milliseconds become rounded seconds: 61500 gives 62. A missing extra
						// defaults to -1, which rounds to 0.
						json.put("playVideoTime", Math.round(playVideoTime * 1.0f / 1000));
						json.put("totalVideoTime", Math.round(videoTotalTime * 1.0f / 1000));
						mCallbackHolder.success(json);
					}else if(mCallbackHolder != null){
						mCallbackHolder.error("playVideo callback error: no data return.");
					}
					break;
				default:
					break;
			}
		} catch (Exception e) {
			MXLog.e("mx_app_warning", e);
			onImageSelectListener.onFail();
		}

	}

	@Override
	public Object onMessage(String id, Object data) {

		// The host listener is only notified. Its result does not affect what this plugin returns.
		WebManager webManager = MXUIEngine.getInstance().getWebManager();
		if (webManager != null && webManager.getMxWebviewListener() != null) {
			webManager.getMxWebviewListener().onMessage(cordova.getActivity(), id, data);
		}

		// currentUrl keeps the last started page. onPageFinished runs the three injections in this
		// order and returns null instead of the superclass result.
		if ("onPageStarted".equals(id)) {
			MXLog.log("web", "[MXCommon][onPageStarted] {}", data);
			currentUrl = String.valueOf(data);
		} else if ("onPageFinished".equals(id)) {
			MXLog.log("web", "[MXCommon][onPageFinished] {}", data);
			injectRemoteCordovaJSLibCheck(data);
			injectWaterMark(data);
			injectWebdebug();
			return null;
		} else if ("onPageStarted".equals(id)) {
			MXLog.e("Tag", "========" + data);
		}
		return super.onMessage(id, data);
	}

	@Override
	public boolean onOverrideUrlLoading(String url) {

		// The host listener is told of every navigation, but whether loading is overridden is left
		// to the superclass.
		WebManager webManager = MXUIEngine.getInstance().getWebManager();
		if (webManager != null && webManager.getMxWebviewListener() != null) {
			webManager.getMxWebviewListener().shouldOverrideUrlLoading(cordova.getActivity(), url);
		}
		return super.onOverrideUrlLoading(url);
	}

	/**
	 * Creates the empty capture file that the camera writes into, inside the image engine folder,
	 * and stores it in targetFile. Each camera launch in selectPhoto and openCamera calls this
	 * first.
	 */
	public void ready(String fileFormat) {

		// The millisecond timestamp keeps successive temp names distinct, e.g. "<millis>TEMP.jpg".
		String fileName = System.currentTimeMillis() + "TEMP." + fileFormat;
		String state = Environment.getExternalStorageState();
		// Without mounted external storage targetFile is not reassigned and keeps any earlier
		// value.
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		MXLog.log("web_error", "[MXCommon] [ready] create temp target path {} ",
				MXKit.getInstance().getKitConfiguration()
						.getImageEnginePath());
		File dirPath = new File(MXKit.getInstance().getKitConfiguration()
				.getImageEnginePath());
		if (!dirPath.exists()) {
			dirPath.mkdirs();
		}
		targetFile = new File(MXKit.getInstance().getKitConfiguration()
				.getImageEnginePath()
				+ File.separator + fileName);
		try {
			// A failed create is only logged. targetFile still points at the intended path.
			targetFile.createNewFile();
		} catch (IOException e) {
			MXLog.e("mx_app_warning",e);
		}
	}
	
	/**
	 * Handles four kinds of URL: local resource ids, mxResource app files, injected asset scripts,
	 * and the bundled watermark script.
	 */
	@Override
	public Uri remapUri(Uri uri) {

		// Null means the URI is left unmapped.
		if (uri == null || uri.getPath() == null){
			return null;
		}
		String mxJS="http://android_asset/appstore/plugin/core/www/mx_watermark.js";
		String url = uri.toString();
		MXLog.log("web", "[MXCommon][remapUri] url: {} ", url);

		String trimUrl = trimPublicLocalResUrl(url);

		// Checks run in order. An empty content type, the private-resource flag or a path under
		// CameraCache serve the local file directly. Images with a download URL get a placeholder
		// drawable. Videos use their thumbnail. Other known entries map to a server mime-type
		// path. Unknown ids give null.
		if (uri.getScheme().equals("mxlocalresources")) {
			String localPath =  getLocalUrlByLocalId(trimUrl);
			// CameraCache is tested with isInsideFolder, so any path under it is served as a file.
			String asyncPreviewCachePath  = MXKit.getInstance().getKitConfiguration().getCacheRoot() + File.separator+ "CameraCache";
			if(localResMap.get(localPath) != null && (localResMap.get(localPath).getContentType() == null || "" .equals(localResMap.get(localPath).getContentType()))){
				try {
					localPath = encodeFileNameInUrl(localPath);
				}catch (Exception e){
					MXLog.e("mx_app_warning",e);
				}
				return Uri.parse("file://" + localPath);
			}

			if(getPrivateResource || isInsideFolder(localPath, asyncPreviewCachePath)){
				try {
					localPath = encodeFileNameInUrl(localPath);
				}catch (Exception e){
					e.printStackTrace();
				}
				return Uri.parse("file://" + localPath);
			}
			if (localResMap.get(localPath)!= null && localResMap.get(localPath).getContentType().startsWith("image/")){
				if(localResMap.get(localPath).getDownloadUrl() != null){
					// Images that exist only on the server show a bundled image placeholder.
					return ResourceUtils.getResourceUri(cordova.getActivity(), R.drawable.mx_file_image_90x90);
				}else {
					try {
						localPath = encodeFileNameInUrl(localPath);
					}catch (Exception e){
						MXLog.e("mx_app_warning",e);
					}
					return Uri.parse("file://" + localPath);
				}
			}else if(localResMap.get(localPath)!= null && localResMap.get(localPath).getContentType().startsWith("video/") ){
				String videoThumbnailUrl = localResMap.get(localPath).getThumbnailUrl();
				if(videoThumbnailUrl != null){
					return Uri.parse("file://" + videoThumbnailUrl);
				}else {
					// Without a thumbnail, the video maps to a server path chosen by its mime
					// type.
					return Uri.parse(MXKit.getInstance().getKitConfiguration().getServerHost() + FileUtil.getMimeTypePath(localResMap.get(localPath).getContentType()));
				}

			}else if(localResMap.get(localPath) != null){
				return Uri.parse(MXKit.getInstance().getKitConfiguration().getServerHost() + FileUtil.getMimeTypePath(localResMap.get(localPath).getContentType()));
			}else{
				return null;
			}
		} else if (uri.getScheme().equals("mxResource")) {
			return Uri.parse(convertLocalNativeUrl(trimUrl));
		} else if (trimUrl.endsWith("?mxinject")) {
			trimUrl = trimUrl.replace("?mxinject", "");
			String strPath;
			if (!trimUrl.contains("/plugins/")) {
				strPath = trimUrl.substring(0, trimUrl.lastIndexOf("/"));
			} else {
				strPath = trimUrl.substring(0, trimUrl.lastIndexOf("/plugins/"));
			}
			return Uri.parse(trimUrl.replace(strPath, "file:///android_asset/appstore/plugin/core/www"));

		} else if (trimUrl.contains(mxJS)) {
			return Uri.parse(trimUrl.replace("http://", "file:///"));
		} else if (trimUrl.contains("mxLocalResources://")) {
			// The part after "://" is the key into mediaMap.
			String mxLocalResources[] = trimUrl.split("://");
			return Uri
					.parse(mediaMap.get(mxLocalResources[1]));
		} else {
			// Other URLs are left to the WebView as they are.
			return null;
		}
	}

	/**
	 * Canonical paths resolve ".." and symlinks before comparing. The trailing separator stops
	 * "/x/CameraCache2" from counting as inside "/x/CameraCache". Any I/O error counts as outside.
	 */
	public static boolean isInsideFolder(String path, String folder) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// With folder "/data/app", the path "/data/app/a.jpg" is inside and "/data/app" itself
			// matches, but "/data/apple" is outside.
			return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			MXLog.e("mx_app_warning", e);
			return false;
		}
	}

    /*
     * Cordova plugin that starts camera, gallery, file and cloud drive pickers and sets URL request
     * policy. Each picker result returns to this plugin under a fixed request code.
     */

    /**
     * Shows a chooser for the picture or file sources given in {@code type}, or opens the camera directly.
     */
    public void selectPhoto(final String[] type,final int count, final Boolean useCompressFlag) {
        // One PermissionRequest, bound to the current activity, is shared by every listener built
        // below.
        final PermissionRequest permissionRequest = new PermissionRequest(this.cordova.getActivity());
        // The menu depends only on how many entries type holds: two gives camera and library,
        // three adds file, four adds cloud drive. Entry values are only read, through
        // useFrontCamera, for the camera. Any other length falls through to matching type[0], so
        // an empty array throws at type[0], and an unknown single value shows nothing.
        if (type.length == 2) {
            // useCompressFlag is unboxed only when type has two entries, so a null flag throws
            // there and is ignored for every other length.
            if (!useCompressFlag) {
                MXDialog.Builder choosePhtoDialog = new MXDialog.Builder(this.cordova.getActivity());
                choosePhtoDialog.setTitle(this.cordova.getActivity().getString(R.string.mx_dialog_title_please_select_pic_src))
                        .setItems(new String[]{this.cordova.getActivity().getString(R.string.mx_dialog_option_from_camera), this.cordova.getActivity().getString(R.string.mx_dialog_option_from_media_library)}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    permissionRequest.requestPermissions(new String[]{Manifest.permission.CAMERA}, new PermissionListener() {
                                        @Override
                                        public void onGranted() {
                                            // The init timestamp is refreshed before the camera is
                                            // launched on every camera path.
                                            MXKit.getInstance().refreshInitTimestamp();
                                            ready("jpg");
                                            // The capture is written to targetFile through
                                            // EXTRA_OUTPUT and returns under 7.
                                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            if (useFrontCamera(type)) {
                                                // 1 is the front-facing value of CAMERA_FACING, as
                                                // in Camera.CameraInfo.CAMERA_FACING_FRONT.
                                                intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                                            }
                                            // ready("jpg") has already run on this path before
                                            // targetFile is read for the camera output; keep that
                                            // order.
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.getFileUri(cordova.getActivity(), targetFile));
                                            cordova.startActivityForResult(MXCommon.this, intent, 7);
                                        }

                                        @Override
                                        public void onDenied(List<String> deniedPermissions) {

                                        }

                                        @Override
                                        public void onShouldShowRationale(List<String> deniedPermissions) {
                                            // Only the rationale case gets a dialog; onDenied
                                            // above does nothing, so the caller receives no
                                            // callback.
                                            PermissionRequest.showDialog(MXCommon.this.cordova.getActivity(),
                                                    PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                                        }
                                    });

                                } else if (which == 1) {
                                    // The library needs storage permission rather than camera
                                    // permission. The gallery opens only from onGranted.
                                    permissionRequest.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {
                                        @Override
                                        public void onGranted() {
                                            Intent intent = new Intent(MXCommon.this.cordova.getActivity(), GalleryActivity.class);
                                            // count is passed to the gallery under its max-size
                                            // key, together with the flags that enable that limit
                                            // and hide the original-image button.
                                            intent.putExtra("INTENT_KEY_IMAGE_MAX_SIZE", count);
                                            intent.putExtra("IS_MAX_SIZE_ENABLE", true);
                                            intent.putExtra("no_origin_image_btn", true);
                                            // Library results in the uncompressed two-entry menu
                                            // come back under 3, the same code used by the
                                            // single-entry album menu.
                                            cordova.startActivityForResult(MXCommon.this, intent, 3);
                                        }

                                        @Override
                                        public void onDenied(List<String> deniedPermissions) {

                                        }

                                        @Override
                                        public void onShouldShowRationale(List<String> deniedPermissions) {
                                            PermissionRequest.showDialog(MXCommon.this.cordova.getActivity(),
                                                    PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                                        }
                                    });
                                }
                            }
                        })
                        .show();
            } else {
                MXDialog.Builder chooseFileDialog = new MXDialog.Builder(this.cordova.getActivity());
                chooseFileDialog.setTitle(this.cordova.getActivity().getString(R.string.mx_dialog_title_please_select_pic_src))
                        .setItems(new String[]{this.cordova.getActivity().getString(R.string.mx_dialog_option_from_camera), this.cordova.getActivity().getString(R.string.mx_dialog_option_from_media_library)},
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // The compressed branch returns camera results under 16
                                        // and library results under 17. The uncompressed branch
                                        // above uses 7 and 3, so the result handler can tell the
                                        // two modes apart by code alone.
                                        if (which == 0) {
                                            permissionRequest.requestPermissions(new String[]{Manifest.permission.CAMERA}, new PermissionListener() {
                                                @Override
                                                public void onGranted() {
                                                    MXKit.getInstance().refreshInitTimestamp();
                                                    ready("jpg");
                                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                    if (useFrontCamera(type)) {
                                                        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                                                    }
                                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.getFileUri(cordova.getActivity(), targetFile));
                                                    cordova.startActivityForResult(MXCommon.this, intent, 16);
                                                }

                                                @Override
                                                public void onDenied(List<String> deniedPermissions) {

                                                }

                                                @Override
                                                public void onShouldShowRationale(List<String> deniedPermissions) {
                                                    PermissionRequest.showDialog(MXCommon.this.cordova.getActivity(),
                                                            PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                                                }
                                            });


                                        } else if (which == 1) {

                                            permissionRequest.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {
                                                @Override
                                                public void onGranted() {
                                                    Intent intent = new Intent(MXCommon.this.cordova.getActivity(), GalleryActivity.class);
                                                    intent.putExtra("INTENT_KEY_IMAGE_MAX_SIZE", count);
                                                    intent.putExtra("IS_MAX_SIZE_ENABLE", true);
                                                    intent.putExtra("no_origin_image_btn", true);
                                                    cordova.startActivityForResult(MXCommon.this, intent, 17);
                                                }

                                                @Override
                                                public void onDenied(List<String> deniedPermissions) {

                                                }

                                                @Override
                                                public void onShouldShowRationale(List<String> deniedPermissions) {
                                                    PermissionRequest.showDialog(MXCommon.this.cordova.getActivity(),
                                                            PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                                                }
                                            });
                                        } else {
                                            // File picker results come back under request code 15
                                            // in every menu and in openFile.
                                            FilePickerActivity.startFromPlugin(MXCommon.this, MXCommon.this.cordova.getActivity(), MXCommon.this.cordova,
                                                    count, 15);
                                        }
                                    }
                                }

                        )
                        .show();
            }


        } else if (type.length == 3) {
            // The three-entry menu uses the same codes as the compressed two-entry menu: 16 for
            // camera, 17 for library, 15 for files.
            MXDialog.Builder chooseFileDialog = new MXDialog.Builder(this.cordova.getActivity());
            chooseFileDialog.setTitle(this.cordova.getActivity().getString(R.string.mx_dialog_title_please_select_pic_src))
                    .setItems(new String[]{this.cordova.getActivity().getString(R.string.mx_dialog_option_from_camera), this.cordova.getActivity().getString(R.string.mx_dialog_option_from_media_library), this.cordova.getActivity().getString(R.string.mx_dialog_option_from_file)},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        permissionRequest.requestPermissions(new String[]{Manifest.permission.CAMERA}, new PermissionListener() {
                                            @Override
                                            public void onGranted() {
                                                MXKit.getInstance().refreshInitTimestamp();
                                                ready("jpg");
                                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                if (useFrontCamera(type)) {
                                                    intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                                                }
                                                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.getFileUri(cordova.getActivity(), targetFile));
                                                cordova.startActivityForResult(MXCommon.this, intent, 16);
                                            }

                                            @Override
                                            public void onDenied(List<String> deniedPermissions) {

                                            }

                                            @Override
                                            public void onShouldShowRationale(List<String> deniedPermissions) {
                                                PermissionRequest.showDialog(MXCommon.this.cordova.getActivity(),
                                                        PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                                            }
                                        });

                                    } else if (which == 1) {
                                        permissionRequest.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {
                                            @Override
                                            public void onGranted() {
                                                Intent intent = new Intent(MXCommon.this.cordova.getActivity(), GalleryActivity.class);
                                                intent.putExtra("INTENT_KEY_IMAGE_MAX_SIZE", count);
                                                intent.putExtra("IS_MAX_SIZE_ENABLE", true);
                                                intent.putExtra("no_origin_image_btn", true);
                                                cordova.startActivityForResult(MXCommon.this, intent, 17);
                                            }

                                            @Override
                                            public void onDenied(List<String> deniedPermissions) {

                                            }

                                            @Override
                                            public void onShouldShowRationale(List<String> deniedPermissions) {
                                                PermissionRequest.showDialog(MXCommon.this.cordova.getActivity(),
                                                        PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                                            }
                                        });
                                    } else {
                                        FilePickerActivity.startFromPlugin(MXCommon.this, MXCommon.this.cordova.getActivity(), MXCommon.this.cordova,
                                                count, 15);
                                    }
                                }
                            }
                    )
                    .show();
        } else if (type.length == 4) {
            // The four-entry menu adds the cloud drive as index 3 and keeps codes 16, 17 and 15
            // for the other options.
            MXDialog.Builder chooseFileDialog = new MXDialog.Builder(this.cordova.getActivity());
            chooseFileDialog.setTitle(this.cordova.getActivity().getString(R.string.mx_dialog_title_please_select_pic_src))
                    .setItems(new String[]{this.cordova.getActivity().getString(R.string.mx_dialog_option_from_camera), this.cordova.getActivity().getString(R.string.mx_dialog_option_from_media_library),
                                    this.cordova.getActivity().getString(R.string.mx_dialog_option_from_file),
                                    this.cordova.getActivity().getString(R.string.mx_dialog_option_from_cloud_drive)},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        permissionRequest.requestPermissions(new String[]{Manifest.permission.CAMERA}, new PermissionListener() {
                                            @Override
                                            public void onGranted() {
                                                MXKit.getInstance().refreshInitTimestamp();
                                                ready("jpg");
                                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                if (useFrontCamera(type)) {
                                                    intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                                                }
                                                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.getFileUri(cordova.getActivity(), targetFile));
                                                cordova.startActivityForResult(MXCommon.this, intent, 16);
                                            }

                                            @Override
                                            public void onDenied(List<String> deniedPermissions) {

                                            }

                                            @Override
                                            public void onShouldShowRationale(List<String> deniedPermissions) {
                                                PermissionRequest.showDialog(MXCommon.this.cordova.getActivity(),
                                                        PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                                            }
                                        });

                                    } else if (which == 1) {
                                        permissionRequest.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {
                                            @Override
                                            public void onGranted() {
                                                Intent intent = new Intent(MXCommon.this.cordova.getActivity(), GalleryActivity.class);
                                                intent.putExtra("INTENT_KEY_IMAGE_MAX_SIZE", count);
                                                intent.putExtra("IS_MAX_SIZE_ENABLE", true);
                                                intent.putExtra("no_origin_image_btn", true);
                                                cordova.startActivityForResult(MXCommon.this, intent, 17);
                                            }

                                            @Override
                                            public void onDenied(List<String> deniedPermissions) {

                                            }

                                            @Override
                                            public void onShouldShowRationale(List<String> deniedPermissions) {
                                                PermissionRequest.showDialog(MXCommon.this.cordova.getActivity(),
                                                        PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                                            }
                                        });
                                    } else if (which == 2) {
                                        // Index 2 is the file option. Every other index, which in
                                        // this four-item menu is only 3, goes to the cloud drive.
                                        FilePickerActivity.startFromPlugin(MXCommon.this, MXCommon.this.cordova.getActivity(), MXCommon.this.cordova,
                                                count, 15);
                                    } else {
                                        // Without a cloud drive only a toast is shown. The return
                                        // leaves just this click handler, and no result is
                                        // delivered for code 20.
                                        if (!KitCommonUtils.hasCloudDrive(MXCommon.this.cordova.getActivity())) {
                                            KitCommonUtils.showToast(MXCommon.this.cordova.getActivity(),
                                                    MXCommon.this.cordova.getActivity().getString(R.string.mx_app_store_app_install_alert),
                                                    Toast.LENGTH_SHORT);
                                            return;
                                        }
                                        // Cloud drive results come back under request code 20,
                                        // shared with the single-entry cloudDrive menu.
                                        PanMainActivity.launchFromCordova(MXCommon.this, MXCommon.this.cordova.getActivity(),
                                                MXCommon.this.cordova, 20);
                                    }
                                }
                            }
                    )
                    .show();
        } else if ("album".equalsIgnoreCase(type[0])) {
            // The album menu shows a single library item, so any click leads to the storage
            // permission request.
            MXDialog.Builder choosePhtoDialog = new MXDialog.Builder(this.cordova.getActivity());
            choosePhtoDialog.setTitle(this.cordova.getActivity().getString(R.string.mx_dialog_title_please_select_pic_src))
                    .setItems(new String[]{this.cordova.getActivity().getString(R.string.mx_dialog_option_from_media_library)},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    permissionRequest.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {
                                        @Override
                                        public void onGranted() {
                                            Intent intent = new Intent(MXCommon.this.cordova.getActivity(), GalleryActivity.class);
                                            intent.putExtra("INTENT_KEY_IMAGE_MAX_SIZE", count);
                                            intent.putExtra("IS_MAX_SIZE_ENABLE", true);
                                            intent.putExtra("no_origin_image_btn", true);
                                            cordova.startActivityForResult(MXCommon.this, intent, 3);
                                        }

                                        @Override
                                        public void onDenied(List<String> deniedPermissions) {

                                        }

                                        @Override
                                        public void onShouldShowRationale(List<String> deniedPermissions) {
                                            PermissionRequest.showDialog(MXCommon.this.cordova.getActivity(),
                                                    PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                                        }
                                    });
                                }
                            }
                    )
                    .show();
        } else if ("camera".equalsIgnoreCase(type[0]) || "front_camera".equalsIgnoreCase(type[0])) {
            // The value is copied into a final local so the permission listener below can read it.
            final String cameraType = type[0];
            permissionRequest.requestPermissions(new String[]{Manifest.permission.CAMERA}, new PermissionListener() {
                @Override
                public void onGranted() {
                    MXKit.getInstance().refreshInitTimestamp();
                    ready("jpg");
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // In the single-entry case, the front camera is picked by comparing type[0]
                    // directly rather than through useFrontCamera.
                    if ("front_camera".equalsIgnoreCase(cameraType)) {
                        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.getFileUri(cordova.getActivity(), targetFile));
                    // Single-entry camera requests return under 7, the same code as the
                    // uncompressed two-entry camera path.
                    cordova.startActivityForResult(MXCommon.this, intent, 7);
                }

                @Override
                public void onDenied(List<String> deniedPermissions) {

                }

                @Override
                public void onShouldShowRationale(List<String> deniedPermissions) {
                    PermissionRequest.showDialog(MXCommon.this.cordova.getActivity(),
                            PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                }
            });
        } else if ("file".equalsIgnoreCase(type[0])) {
            // The file menu shows a single item, and any click opens the picker with no permission
            // request first.
            MXDialog.Builder chooseFileDialog = new MXDialog.Builder(this.cordova.getActivity());
            chooseFileDialog.setTitle(this.cordova.getActivity().getString(R.string.mx_dialog_title_please_select_file_src))
                    .setItems(new String[]{this.cordova.getActivity().getString(R.string.mx_dialog_option_from_file)},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // count is passed through to the file picker unchanged, and
                                    // results return under 15.
                                    FilePickerActivity.startFromPlugin(MXCommon.this, MXCommon.this.cordova.getActivity(), MXCommon.this.cordova,
                                            count, 15);
                                }
                            }
                    )
                    .show();
        } else if ("cloudDrive".equalsIgnoreCase(type[0])) {
            MXDialog.Builder chooseFileDialog = new MXDialog.Builder(this.cordova.getActivity());
            chooseFileDialog.setTitle(this.cordova.getActivity().getString(R.string.mx_dialog_title_please_select_file_src))
                    .setItems(new String[]{this.cordova.getActivity().getString(R.string.mx_dialog_option_from_cloud_drive)},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // This uses the same cloud drive check and toast as the
                                    // four-entry menu, so both entry points behave alike when the
                                    // drive is absent.
                                    if (!KitCommonUtils.hasCloudDrive(MXCommon.this.cordova.getActivity())) {
                                        KitCommonUtils.showToast(MXCommon.this.cordova.getActivity(),
                                                MXCommon.this.cordova.getActivity().getString(R.string.mx_app_store_app_install_alert),
                                                Toast.LENGTH_SHORT);
                                        return;
                                    }
                                    PanMainActivity.launchFromCordova(MXCommon.this, MXCommon.this.cordova.getActivity(),
                                            MXCommon.this.cordova, 20);
                                }
                            }
                    )
                    .show();
        }
    }

    /**
     * Allows requests to mxlocalresources URLs; other URLs are left to the default policy.
     *
     * @param url
     * @return
     */
    @Override
    public Boolean shouldAllowRequest(String url) {
        if (TextUtils.isEmpty(url)) {
            // Null leaves the decision to other plugins and the default policy; it is not a
            // refusal. Empty and null URLs are treated the same way.
            return null;
        }
        if (url.toLowerCase().startsWith("mxlocalresources")) {
            return true;
        }
        return null;
    }

    /**
     * External URLs are never opened.
     */
    @Override
    public Boolean shouldOpenExternalUrl(String url) {
        // Returning false rather than null makes this a decision instead of an abstention.
        return false;
    }

    /**
     * Plain holder for picking options. chooseFileFlag starts false; the numbers start at 0 and
     * quality at null until set. As an inner class it keeps a reference to the enclosing plugin.
     */
    class FileAttributeBean {
        private String quality;
        private int maxFileSize;
        private int count;
        private int fileType;
        private boolean chooseFileFlag = false;
        private int limitedTime;

        public int getLimitedTime() {
            return limitedTime;
        }

        public void setLimitedTime(int limitedTime) {
            this.limitedTime = limitedTime;
        }

        public boolean isChooseFileFlag() {
            return chooseFileFlag;
        }

        public void setChooseFileFlag(boolean chooseFileFlag) {
            this.chooseFileFlag = chooseFileFlag;
        }

        public int getFileType() {
            return fileType;
        }

        public void setFileType(int fileType) {
            this.fileType = fileType;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getQuality() {
            return quality;
        }

        public void setQuality(String quality) {
            this.quality = quality;
        }

        public int getMaxFileSize() {
            return maxFileSize;
        }

        public void setMaxFileSize(int maxFileSize) {
            this.maxFileSize = maxFileSize;
        }
    }

    /**
     * 直接调用照相机，返回指定requestCode的onActivityResult方法
     * @param isFront 是否是前置摄像头
     * @param requestCode requestCode
     */
    public void takePhotoWithRequestCode(boolean isFront, int requestCode){
        Intent intent = null;
        if (isFront) {
            // A front-camera request sets three different facing extras. Camera apps differ in
            // which key they read, and none of them is guaranteed to be honored.
            intent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
            intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
        } else {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        // targetFile must already be set by the caller. Unlike the selectPhoto camera paths, this
        // method does not call ready before reading it.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.getFileUri(cordova.getActivity(), targetFile));
        cordova.startActivityForResult(this, intent, requestCode);

    }

    /**
     * Downloads a file, asking for confirmation first when not on WIFI and the file is larger than the configured limit.
     *
     * @param downloadUrl
     * @param fileSize
     * @param callbackContext
     */
    private void downloadFile(final String downloadUrl, final long fileSize, final CallbackContext callbackContext) {
        MXLog.e("FileViewTool", "[downloadFile]");
        ConnectivityManager connMgr = (ConnectivityManager) this.cordova.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The WIFI info is fetched up front but only read once a network is known to be available.
        NetworkInfo wifiNetInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isNetConn = KitCommonUtils.isNetworkAvailable(this.cordova.getActivity());
        boolean isWifiConnected = false; // 返回WIFI是否被成功连接
        long fileLimatSize = 0;
        if (isNetConn) {
            // WIFI counts as connected only when it is available and in the CONNECTED state. The
            // check runs only after the general network test passes.
            isWifiConnected = (wifiNetInfo != null && wifiNetInfo.isAvailable() && wifiNetInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED);
            // The size limit is read by name from string resources. If it is missing or empty the
            // limit stays 0, so any positive fileSize off WIFI asks for confirmation. A value that
            // is not an integer makes parseInt throw NumberFormatException.
            String fileLimatStringSize = ResourceUtils.getStringByName(this.cordova.getActivity(), "mx_down_file_size_limit");
            if (!TextUtils.isEmpty(fileLimatStringSize)) {
                // The value is parsed as an int and widened to long, so the limit can be no larger
                // than Integer.MAX_VALUE.
                fileLimatSize = Integer.parseInt(fileLimatStringSize);
            }

            // The comparison is strictly greater and uses the same unit as fileSize. With a limit
            // of 100 on mobile data, a fileSize of 150 asks first and a fileSize of 100 downloads
            // at once. On WIFI the size is never checked.
            if (!isWifiConnected && fileSize > fileLimatSize) {
                Resources resources = this.cordova.getActivity().getResources();
                KitCommonUtils.showConfirmDialog(this.cordova.getActivity(), resources.getString(R.string.mx_system_tip), resources.getString(R.string.mx_file_to_server_no_wifi_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadFile(downloadUrl, null, callbackContext);
                    }
                }, null, true);
                // The download then starts only from the confirm dialog's click listener. No
                // listener is given for the other choice, so declining reports nothing to
                // callbackContext.
                return;
            }
            downloadFile(downloadUrl, null, callbackContext);
        } else {
            // With no network the caller gets an error callback and the user also sees a toast.
            // Both happen, not one or the other.
            callbackContext.error(KitCommonUtils.getNoNetworkMessage(this.cordova.getActivity()));
            KitCommonUtils.showToastResId(this.cordova.getActivity(), R.string.mx_error_no_network, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Opens the file picker.
     *
     * @param count
     */
    private void openFile(int count) {
        FilePickerActivity.startFromPlugin(this, this.cordova.getActivity(), this.cordova,
                count, 15);
    }

    /**
     * Maps a tapped label index back to its entry in types by counting the labels of ever longer
     * prefixes. For ["camera","cloudDrive","file"] with the drive disabled, the labels are camera
     * and file, and tapping 1 gives index 2, "file". If no prefix has enough labels, the index
     * itself is returned.
     */
    private int typeIndexOfItem(String[] types, int which) {
        for (int i = 0; i < types.length; i++) {
            if (createShowChooseFileDialogItem(Arrays.copyOfRange(types, 0, i + 1)).length > which) {
                return i;
            }
        }
        return which;
    }

    /**
     * Handles taps on the combined chooser built from types. The bean carries count, quality and
     * flags to whichever launcher runs.
     */
    class ShowChooseFileOptionClickListener implements DialogInterface.OnClickListener {

        private String[] type;
        private FileAttributeBean mAttributeBean;

        public ShowChooseFileOptionClickListener(String[] type, FileAttributeBean bean) {
            this.type = type;
            this.mAttributeBean = bean;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            int imageCount = mAttributeBean.getCount();
            // which is the index of the tapped dialog item, mapped back to its entry in type.
            String str = type[typeIndexOfItem(type, which)];
            try {
                // JSON entries are reduced to their "type" for matching, and plain entries keep
                // their text.
                str = new JSONObject(str).getString("type");
            } catch (JSONException e) {
                // a plain entry is its own type
            }
            // Two entries are a pair of options, album first and camera second. Any other length
            // uses the picked entry itself as the choose type.
            if (type.length == 2) {
                if (mAttributeBean.isChooseFileFlag()) {
                    if ("album".equalsIgnoreCase(str)) {
                        openByChooseType(type, type[0], mAttributeBean);
                    } else if ("camera".equalsIgnoreCase(str)) {
                        String necessary = null;
                        try {
                            // The camera option may be a JSON object carrying type and quality
                            JSONObject jsonObject = new JSONObject(type[1]);
                            necessary = jsonObject.getString("type");
                            String quality = jsonObject.optString("quality");
                            mAttributeBean.setQuality(quality);
                        } catch (JSONException e) {
                            // If the camera entry is not JSON, or lacks "type", the raw string is
                            // the type.
                            necessary = type[1];
                        }
                        openByChooseType(type, necessary, mAttributeBean);
                    }
                } else {
                    if ("album".equalsIgnoreCase(str)) {
                        // Without chooseFileFlag, album results return under 3 and camera results
                        // under 7, the same codes chooseImage uses.
                        openAlbum(imageCount, 3);
                    } else if ("camera".equalsIgnoreCase(str)) {
                        openCamera(type, 7);
                    } else if ("album_video".equalsIgnoreCase(str)) {
                        Intent intent = new Intent(cordova.getActivity(),
                                VideoActivity.class);
                        // Request code 202 routes the picked video back to this plugin's result
                        // handling.
                        cordova.startActivityForResult(MXCommon.this, intent, INTENT_KEY_SELECT_VIDEO);
                    } else if ("record_video".equalsIgnoreCase(str)) {
                        startRecordVideo(mAttributeBean);
                    }
                }

            } else {
                openByChooseType(type, str, mAttributeBean);
            }

        }

    }

    /**
     * One instance is registered for each saveFile2Cloud start. It gathers the outcomes into a
     * single reply under the same key.
     */
    static class Save2CloudUploadFinishListener implements UploadFinishListener {

        /**
         * Key into save2CloudRequest, "saveFile2Cloud-" plus the callback's hash.
         */
        private String uniqueness;
        private CallbackContext callbackContext;
        /**
         * One result object gathers every upload this listener sees.
         */
        private JSONObject jsonObject;

        public Save2CloudUploadFinishListener(String uniqueness, CallbackContext callbackContext) {
            this.uniqueness = uniqueness;
            this.callbackContext = callbackContext;
            jsonObject = new JSONObject();
        }

        @Override
        public void onUploadFinish(PanItemInfo itemInfo) {
            // A checked item is reported under "fail" with its name as errorMsg. Any other item
            // goes under "success".
            if (itemInfo.isChecked()) {
                // The arrays are created on first use, so the result only has keys for outcomes
                // that occurred.
                JSONArray fail = jsonObject.optJSONArray("fail");
                if (fail == null) {
                    fail = new JSONArray();
                    try {
                        jsonObject.put("fail", fail);
                    } catch (Exception e) {
                        MXLog.e("mx_app_warning", e);
                    }
                }
                try {
                    // The payload must be a JSONObject. Otherwise the cast error is logged and the
                    // item is left out of the result.
                    JSONObject payload = (JSONObject) itemInfo.getPayload();
                    payload.put("errorMsg", itemInfo.getName());
                    fail.put(payload);
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
            } else {
                JSONArray success = jsonObject.optJSONArray("success");
                if (success == null) {
                    success = new JSONArray();
                    try {
                        jsonObject.put("success", success);
                    } catch (Exception e) {
                        MXLog.e("mx_app_warning", e);
                    }
                }
                try {
                    success.put(itemInfo.getPayload());
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
            }

            // Unboxing needs an entry for uniqueness in save2CloudRequest, or this throws. The
            // callback completes once the stored count minus one is zero or below, so a stored 1
            // completes on the first upload.
            int requestTime = save2CloudRequest.get(uniqueness);
            --requestTime;
            save2CloudRequest.put(uniqueness, requestTime);
            if (requestTime == 0 || requestTime < 0) {
                callbackContext.success(jsonObject);
            }
        }
    }
}
