package com.welbefen.kit.plugin.web.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.URLSpan;
import androidx.core.content.b;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.MXHttpRequestInfo;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.api.internal.MXInternalService;
import com.welbefen.kit.internal.common.bean.LocalResource;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.UrlDecoder;
import com.welbefen.kit.mail.k9.mail.internet.MimeTypeUtil;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.CacheManager;
import unnamed.PersonCacheManager;

/**
 * Cordova plugin that handles local resources, request headers, script injection and AJAX requests.
 */
public class MXCommon extends CordovaPlugin {

    // callback that receives the chosen files
    private OnImageSelectListener onImageSelectListener;

    /**
     * localId -> local file path
     */
    HashMap<String, String> mediaMap = new HashMap<String, String>();

    /**
     * local file path -> LocalResource
     */
    HashMap<String, LocalResource> localResMap = new HashMap<String, LocalResource>();

    private boolean getPrivateResource = false;

    /**
     * create local resource on cloud drive
     */
    private JSONArray getCloudDriveLocalRes(String[] measures, String[] msgtags, String downUrl, long fileSize) throws JSONException {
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
                        f.mkdir();
                    }
                    String localId = UrlDecoder.encode(filePath);
                    String contentType = null;
                    if (msgtag != null && !TextUtils.isEmpty(msgtag)) {
                        contentType = MimeTypeUtil.getMimeTypeForFileName(msgtag);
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
            if (TextUtils.isEmpty(filePath)) {
                return null;
            }
            try {
                File f = new File(filePath);
                if (!f.exists()) {
                    f.mkdir();
                }

                long fileSize = f.length();
                String localId = UrlDecoder.encode(filePath);
                String contentType = null;
                if (msgtag != null && !TextUtils.isEmpty(msgtag)) {
                    contentType = MimeTypeUtil.getMimeTypeForFileName(msgtag);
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
            } catch (UnsupportedEncodingException ex) {
                MXLog.e("mx_app_warning", ex);
            }
        }
        return localUrl;
    }

    //添加默认的请求头
    private String getMXDefaultHeader(UserAccount account, String url, boolean isMxToken){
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

    private static synchronized String getUDID(Context context) {
        String UDID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // fall back to the device id when ANDROID_ID is missing or the known shared value
        if (TextUtils.isEmpty(UDID) || "9774d56d682e549c".equals(UDID)) {
            int result = b.a(context, android.Manifest.permission.READ_PHONE_STATE);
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
        if (href != null && href instanceof String) {
            String url = (String) href;
            String schemeStr = getSchemeToinject(url);
            String scheme = "http";
            if (schemeStr != null) {
                scheme = schemeStr;
            } else {
                String serverHost = MXKit.getInstance().getKitConfiguration().getServerHost();
                if (serverHost != null && serverHost.startsWith("https")) {
                    scheme = "https";
                }
            }
            ((CordovaActivity)cordova.getActivity()).loadUrl("javascript:(function() { var script=document.createElement('script');  script.setAttribute('type','text/javascript');  script.setAttribute('src', '" + scheme + "/android_asset/appstore/plugin/core/www/cordovacheck.js?mxinject');" + " document.body.appendChild(script);})();");

            UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
            if (userAccount != null && userAccount.getCurrentIdentity() != null) {
                MXLog.log("mxdebug","[MXCommon][injectRemoteCordovaJSLibCheck] url: {} ",url);
                String serverHost = MXKit.getInstance().getKitConfiguration().getServerHost();
                MXLog.log("mxdebug", "[MXCommon][injectRemoteCordovaJSLibCheck] serverHost: {} ",serverHost);
                ((CordovaActivity)cordova.getActivity()).loadUrl("javascript:(function() { const origOpen = window.XMLHttpRequest.prototype.open; const origSend = window.XMLHttpRequest.prototype.send; " + "XMLHttpRequest.prototype.open = function (method, url, async, user, password) {   this._url = url;   origOpen.apply(this, arguments); };" + " XMLHttpRequest.prototype.send = function () {   if (this.onreadystatechange) {     this._onreadystatechange = this.onreadystatechange;   };   this.onreadystatechange = onReadyStateChangeReplacement;" + "   console.log(`sending url ${this._url} body:`, arguments[0]); "
                        + getMXDefaultHeader(userAccount, url, url.startsWith(serverHost))
                        + "    origSend.apply(this, arguments);" + "   function onReadyStateChangeReplacement() {     if (this._onreadystatechange) {       return this._onreadystatechange.apply(this, arguments);     };   }; } })();");
            }
        }
    }

    /**
     * inject the watermark script named by the url's mxInjected parameter
     */
    private void injectWaterMark(Object href) {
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
            Handler mainHandler = new Handler(((CordovaActivity)cordova.getActivity()).getMainLooper());
            final String jsFullPath = MXKit.getInstance().getKitConfiguration().getServerHost()+"/injected/" + file + ".js";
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
        boolean debug = MXPreferenceEngine.getInstance(cordova.getActivity()).getWebDebugFlag();
        if (!debug) {
            return;
        }
        String inportAddress = MXPreferenceEngine.getInstance(cordova.getActivity()).getWebDebugOutputAddress();

        final String fullpath = MXKit.getInstance().getKitConfiguration().getServerHost() + "/injected/debuggap.js?" + inportAddress+"";
        Handler mainHandler = new Handler(Looper.myLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ((CordovaActivity)cordova.getActivity()).loadUrl("javascript:(function() { var script=document.createElement('script');  script.setAttribute('type','text/javascript');  script.setAttribute('src', '" + fullpath + "');" + " document.body.appendChild(script);})();");
            }
        });
    }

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
                    if ("Accept".equals(headerKey) && headerValue.contains("application/json")) {
                        jsonPostFixError = false;
                    }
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
        if (type != null && !"".equals(type) && url != null && !"".equals(url)) {
            requestInfo.setContentType(contentTypeValue);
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
                        JSONObject json = new JSONObject(result);
                        callbackContext.success(json);
                    } catch (JSONException e) {
                        MXLog.e("mx_app_warning", e);
                    }
                }
            });
        }
        return true;
    }

}
