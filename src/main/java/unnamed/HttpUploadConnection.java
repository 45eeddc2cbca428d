/*
 * Uploads one chunk of an attachment as the raw body of an HTTP POST and reports the outcome to an
 * upload listener. upload runs three steps in order on the same instance. prepareConnection
 * resolves the URL and opens the connection. doPost sets headers describing the file, byte range,
 * session and user, then writes the chunk. handleResponse reads the status. The task, listener and
 * connection are held in fields that each upload call overwrites, and the error paths read them. A
 * 201 reports progress or a re-upload, a 200 completes the item, and other codes go to
 * handleErrorResponse, which may refresh the OAuth token or end the session.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.RefuseLoginHandler;
import com.welbefen.kit.api.ErrorHandler;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.web.MiniProgramsBallHelper;
import com.welbefen.kit.plugin.android.meeting.MXMeetingCacheUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

import org.apache.http.message.BasicNameValuePair;

public class HttpUploadConnection {
    public static final String METHOD_POST = "POST";
    private static String LOG_TAG = "HttpUploadConnection";
    public static final String CRLF = "\r\n";

    /**
     * Opened by prepareConnection. If that method only logs an exception, this field keeps its
     * earlier value, and on a new instance doPost then throws a NullPointerException that upload
     * reports through onFail.
     */
    private HttpURLConnection connection;
    private AttachmentItem uploadTask;
    private Context context;
    private FileUploader.UploadListener listener;
    private long startTime;
    private DataOutputStream outputStream;

    public HttpUploadConnection(Context context) {
        this.context = context;
    }

    private void setUserAgent(HttpURLConnection connection) {
        connection.setRequestProperty("User-Agent", MXKit.getInstance().getUseragent());
    }

    /**
     * The file name comes from the file info and falls back to the file's own name. It is
     * URL-encoded as UTF-8 so that spaces or non-ASCII characters fit in a header, and a space
     * becomes "+".
     */
    private void doPost() throws IOException {
        MXLog.e(LOG_TAG, "[doPost]");
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestMethod(METHOD_POST);
        connection.setUseCaches(false);
        connection.setInstanceFollowRedirects(true);
        String name = uploadTask.getFileInfo().getFileName();
        if (name == null) {
            name = uploadTask.getFileInfo().getFile().getName();
        }
        if (name != null) {
            name = URLEncoder.encode(name, "UTF-8");
        }
        connection.setRequestProperty("Content-Disposition", "attachment; filename=\"" + name + "\"");
        connection.setRequestProperty("Connection", "close");
        // Content-Length is the chunk's byte count, which matches exactly what is written at the
        // end of this method.
        connection.setRequestProperty("Content-Length", "" + uploadTask.getChunkData().length);
        connection.setRequestProperty("Content-Type", uploadTask.getContentType());
        // For a chunk with range start 0, range end 1048575 and total length 3000000 this yields
        // "bytes 0-1048575/3000000".
        String contentRange = "bytes " + uploadTask.getRangeStart() + "-" + uploadTask.getRangeEnd() + "/" + uploadTask.getTotalLength();
        connection.setRequestProperty("Content-Range", contentRange);
        connection.setRequestProperty("Session-ID", "" + uploadTask.getSessionId());
        MXLog.e(LOG_TAG, "[doPost]Session-ID:" + uploadTask.getSessionId());
        MXLog.e(LOG_TAG, "[doPost]Content-Range" + contentRange);
        UserAccount user = CacheManager.getInstance().getCurrentUser();
        // These identity headers are left out when no user with a current identity is cached.
        if (user != null && user.getCurrentIdentity() != null) {
            connection.setRequestProperty("NETWORK-ID", String.valueOf(user.getCurrentIdentity().getNetwork_id()));
            int domainId = MXKit.getInstance().getCurrentDomainId(context);
            // DOMAIN-ID is sent only for a positive domain id; zero or a negative value leaves the
            // header out.
            if (domainId > 0) {
                connection.setRequestProperty("DOMAIN-ID", String.valueOf(domainId));
            }
            connection.setRequestProperty("tenant_id", user.getCurrentIdentity().getNetwork_unique_name());
        }
        UserToken userToken = MXPreferenceEngine.getInstance(context).getUserToken();
        // The bearer header is added only for a non-empty access token. Without one the request
        // goes out without it, and a 401 answer is handled in handleErrorResponse.
        if (userToken != null && userToken.getAccess_token() != null && !"".equals(userToken.getAccess_token())) {
            MXLog.e(LOG_TAG, "add header key Authorization");
            connection.setRequestProperty("Authorization", "Bearer " + userToken.getAccess_token());
        }
        // Custom headers are applied after the built-in ones, and setRequestProperty replaces an
        // earlier value of the same key, so a custom header can override Authorization or
        // Content-Type.
        HashMap<String, String> customHeaders = MXKit.getInstance().getCustomHeaders(connection.getURL().toString());
        if (customHeaders != null && customHeaders.size() > 0) {
            for (Map.Entry<String, String> entry : customHeaders.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                connection.setRequestProperty(key, value);
            }
        }
        // With VPN enabled, the headers for this URL are handed to the kit's proxy instead of
        // being set on this connection.
        if (MXKit.getInstance().getKitConfiguration().isVpnEnable(context)) {
            HashMap<String, String> thirdHeaders = MXKit.getInstance().getThirdHeaders(connection.getURL().toString());
            MXKit.getInstance().setProxyHeaders(thirdHeaders);
        }
        // Every request property has to be set above this point, because HttpURLConnection throws
        // IllegalStateException when one is set after connecting.
        connection.connect();
        outputStream = new DataOutputStream(connection.getOutputStream());
        // A paused status is left alone so that a pause requested before the write is not
        // overwritten by UPLOADING.
        if (uploadTask.getStatus() != AttachmentItem.STATUS_PAUSED) {
            uploadTask.setStatus(AttachmentItem.STATUS_UPLOADING);
        }
        outputStream.write(uploadTask.getChunkData());
        outputStream.flush();
        // Closing the stream completes the request body, which handleResponse needs before it can
        // read the status code.
        outputStream.close();
    }

    /**
     * The URL is the config body when that is non-empty. Otherwise it is getFormatFace, prefixed
     * with the server host unless it begins with "http", which also covers "https". For host H and
     * path "/files/upload" the request goes to H + "/files/upload".
     */
    private void prepareConnection(RequestConfig config) {
        String presentUrl = config.getFormatFace();
        String body = null;
        if (!TextUtils.isEmpty(config.getBody())) {
            body = config.getBody();
        }
        String url = body;
        if (url == null && presentUrl != null) {
            String host = MXKit.getInstance().getKitConfiguration().getServerHost();
            url = presentUrl;
            // relative paths are resolved against the configured server host
            if (!TextUtils.isEmpty(presentUrl) && !presentUrl.startsWith("http")) {
                url = host + presentUrl;
            }
        }
        try {
            URL mUrl = new URL(url);
            Uri u = Uri.parse(url);
            u.getHost();
            u.getPort();
            startTime = System.currentTimeMillis();
            // With VPN enabled the connection comes from the kit's proxy helper instead of
            // openConnection.
            if (MXKit.getInstance().getKitConfiguration().isVpnEnable(context)) {
                this.connection = MXKit.getInstance().setHttpURLConnectionProxy(mUrl);
            } else {
                this.connection = (HttpURLConnection) mUrl.openConnection();
            }
            // For https a second connection is opened and replaces the first, with certificates
            // checked by a trust manager built from the loaded key store.
            // setDefaultSSLSocketFactory changes the factory for every HttpsURLConnection created
            // later in the process. If any step here throws, the exception is logged and the plain
            // connection from above is kept.
            if (url.startsWith("https")) {
                try {
                    KeyStore keystore = KeyStoreLoader.loadKeyStore(context);
                    TrustManager[] trustManagerFactory = new TrustManager[]{new KeyStoreTrustManager(keystore)};
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, trustManagerFactory, null);
                    HttpsURLConnection.setDefaultSSLSocketFactory(new com.welbefen.client.http.ProtocolEnforcingSocketFactory(sslContext.getSocketFactory()));
                    HttpsURLConnection httpsConn = null;
                    if (MXKit.getInstance().getKitConfiguration().isVpnEnable(context)) {
                        httpsConn = MXKit.getInstance().setHttpsURLConnectionProxy(mUrl);
                    } else {
                        httpsConn = (HttpsURLConnection) mUrl.openConnection();
                    }
                    httpsConn.setHostnameVerifier(HOSTNAME_VERIFIER);
                    connection = httpsConn;
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
            }
            // The user agent goes on whichever connection was kept.
            setUserAgent(connection);
        } catch (MalformedURLException e) {
            MXLog.e("mx_app_warning", e);
        } catch (IOException e) {
            MXLog.e("mx_app_warning", e);
        }
    }

    /**
     * Delegates every check to the platform's default hostname verifier, so the host name must
     * match the certificate just as it would without this verifier.
     */
    static final HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * Builds one "Name: value" line per response header, each ending in CRLF. The null key, which
     * HttpURLConnection uses for the status line, is skipped, and getHeaderField gives the last
     * value of a repeated header.
     */
    private String dumpHeaders(HttpURLConnection conn) {
        StringBuffer headers = new StringBuffer();
        Set<String> headerKeys = connection.getHeaderFields().keySet();
        for (String headerKey : headerKeys) {
            if (headerKey == null)
                continue;
            String headerValue = connection.getHeaderField(headerKey);
            headers.append(headerKey + ": " + headerValue + CRLF);
        }
        return headers.toString();
    }

    /**
     * A 401 with no stored token ends the session without calling the upload listener. A 401 with
     * a token starts an asynchronous token refresh and reports onFail once it finishes. Any other
     * code goes to onFail.
     */
    private void handleErrorResponse(Context context, int responseCode, String result) {
        UserToken userToken = MXPreferenceEngine.getInstance(context).getUserToken();
        if (responseCode == 401 && userToken == null) {
            handleUserConflict(ErrorHandler.handleException(context, responseCode));
        } else if (responseCode == 401 && userToken != null) {
            // refresh the OAuth token with the stored refresh token
            List params = new ArrayList<>();
            params.add(new BasicNameValuePair("grant_type", "refresh_token"));
            params.add(new BasicNameValuePair("refresh_token", userToken.getRefresh_token()));
            params.add(new BasicNameValuePair("client_id", MXKit.getInstance().getKitConfiguration().getAppClientId()));
            params.add(new BasicNameValuePair("account_id", "" + CacheManager.getInstance().getCurrentUser().getAccount_id()));
            RequestConfig config = new RequestConfig();
            config.setMethod(MXMethod.POST);
            config.applyInterface(MXInterface.OAUTH2);
            config.setParams(null);
            config.setUploadFiles(null);
            config.setFormParams(params);
            // Final copies bind the callback to the task and listener that failed, even if another
            // upload on this instance reassigns the fields before the refresh returns.
            final AttachmentItem failedTask = uploadTask;
            final FileUploader.UploadListener failedListener = listener;
            // This original 401 error, not the refresh result, is what the listener receives after
            // a successful refresh, so the chunk is still reported as failed once the new token is
            // stored.
            final MXError authError = ErrorHandler.handleException(context, responseCode);
            ResponseCallback mCallback = new ResponseCallback() {
                @Override
                public void failure(MXError error) {
                    // A failed refresh goes through the refused-login handling and ends the
                    // session, then resets the item's progress and passes the refresh error to
                    // onFail.
                    RefuseLoginHandler.handleRefuseLogin(getContext(), error);
                    handleUserConflict(error);
                    failedTask.setUploadedSize(0L);
                    failedListener.onFail(failedTask, error);
                }

                @Override
                public void success(Object data) {
                    JSONObject json = (JSONObject) data;
                    UserToken token = new UserToken();
                    // When the token response names an mqtt_url, the push server configuration is
                    // switched to it before the new token is saved.
                    if (json != null && json.containsKey("mqtt_url")) {
                        String mqttUrl = json.getString("mqtt_url");
                        MXLog.log("mxpush", "[HttpUploadConnection][handleException] cluster push server address is {}", mqttUrl);
                        MXKit.getInstance().getKitConfiguration().switchPushServerConfig(context, mqttUrl);
                    }
                    //保存
                    token.setAccess_token(json.getString("access_token"));
                    token.setToken_type(json.getString("token_type"));
                    token.setExpires_in(json.getLongValue("expires_in"));
                    token.setRefresh_token(json.getString("refresh_token"));
                    token.setMqtt_password(json.getString("mqtt_password"));
                    // mqtt_client_broadcast is set only when the response contains it.
                    if (json.containsKey("mqtt_client_broadcast")) {
                        token.setMqtt_client_broadcast(json.getString("mqtt_client_broadcast"));
                    }
                    MXLog.log("mxpush", "[HttpUploadConnection]401 refresh MQTT PWD");
                    MXPreferenceEngine.getInstance(mContext).saveUserToken(token);
                    // Tunnel request headers are updated only after the new token has been saved.
                    KitCommonUtils.updateTunnelRequestHeaders(HttpUploadConnection.this.context);
                    failedTask.setUploadedSize(0L);
                    failedListener.onFail(failedTask, authError);
                }
            };
            mCallback.setViewCallBack(new ServiceCallback(this.context));
            RequestExecutor executor = new RequestExecutor(mCallback);
            executor.execute(config);
        } else {
            MXError error = ErrorHandler.handleException(context, responseCode);
            // The default error message is replaced by errors.message from a JSON body such as
            // {"errors":{"message":"Quota exceeded"}}. An empty body, a non-JSON body or a body
            // without an errors object keeps the default; the last two cases reach the logged
            // exception.
            if (result == null || result.trim().length() == 0) {
                MXLog.log("error", "[HttpUploadConnection] [handleException]result is null");
            } else {
                try {
                    String message = new org.json.JSONObject(result).optJSONObject("errors").optString("message");
                    if (!TextUtils.isEmpty(message))
                        error.setMessage(message);
                } catch (Exception e) {
                    MXLog.log("error", "[HttpUploadConnection] [handleException]result is{}", result);
                    MXLog.e("mx_app_warning", e);
                }
            }
            // Like both refresh callbacks, this path clears the item's recorded progress to 0
            // before onFail.
            uploadTask.setUploadedSize(0L);
            listener.onFail(uploadTask, error);
        }
    }

    /**
     * Reads the status and, except for 201, the whole body, then routes the outcome to the
     * listener.
     */
    private void handleResponse(Context context, AttachmentItem attachmentItem) throws IOException {
        InputStream is;
        byte[] buf;
        int ch;
        this.connection.getContentLength();
        int responseCode = this.connection.getResponseCode();
        final String contentType = connection.getContentType();
        if (contentType != null) attachmentItem.setResponseContentType(contentType);
        String result = null;
        dumpHeaders(connection);
        // A 201 ends here without reading the body or disconnecting. Items flagged for re-upload
        // go to onReupload and all others to onProgress.
        if (responseCode == HttpURLConnection.HTTP_CREATED) {
            if (attachmentItem.isReupload()) {
                listener.onReupload(attachmentItem);
                return;
            } else {
                listener.onProgress(attachmentItem);
                return;
            }
        } else {
            // HttpURLConnection throws from getInputStream for error statuses such as 4xx, so the
            // body is then read from the error stream. That stream can be null, which leaves the
            // result empty.
            try {
                MXLog.e(LOG_TAG, "[handlestRequest]getInputStream!");
                is = this.connection.getInputStream();
            } catch (Exception ex) {
                MXLog.e(LOG_TAG, "[handlestRequest]getErrorStream!");
                MXLog.e("mx_app_warning", ex);
                is = this.connection.getErrorStream();
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The body is copied in 8 KB reads and decoded with the platform default charset.
            buf = new byte[8192];
            if (is != null) {
                while ((ch = is.read(buf)) != -1) {
                    baos.write(buf, 0, ch);
                }
            }
            result = new String(baos.toByteArray());
            if (is != null) {
                is.close();
            }
            if (baos != null) {
                baos.close();
            }
            if (is != null) {
                is.close();
            }
            result = result.trim();
        }

        this.connection.disconnect();
        // Only a 200 completes the item, with the trimmed body passed as the file path. Any other
        // status, including other 2xx codes such as 204, goes to handleErrorResponse.
        if (responseCode == HttpURLConnection.HTTP_OK) {
            String filePath = result;
            listener.onProgress(attachmentItem);
            listener.onSingleComplete(attachmentItem, filePath);
        } else {
            handleErrorResponse(context, responseCode, result);
        }

    }

    /**
     * Clears the cached session and resets the app-wide session, meeting and mini-program state
     * before reporting the error through callbackUserConflict.
     */
    private void handleUserConflict(final MXError error) {
        CacheManager.getInstance().clearSession(context);
        AppSessionState.getInstance().reset();
        MXMeetingCacheUtils.getInstance().destroy();
        MiniProgramsBallHelper.getInstance().releaseAll();
        MXKit.getInstance().callbackUserConflict(error);
    }

    /**
     * Runs the whole request on the calling thread, so on Android it must not be called from the
     * main thread, where network I/O throws NetworkOnMainThreadException.
     */
    public void upload(Context context, AttachmentItem attachmentItem, RequestConfig config, FileUploader.UploadListener uploadListener) {
        try {
            this.uploadTask = attachmentItem;
            this.listener = uploadListener;
            prepareConnection(config);
            doPost();
            handleResponse(context, attachmentItem);
        } catch (Exception e) {
            // Any exception from the three steps becomes an onFail with error code -1 and the
            // localized connect-failure message. Without a listener the exception is dropped.
            if (uploadListener != null) {
                MXLog.e("mx_app_warning", e);
                MXError error = ErrorHandler.handleException(context, config, e);
                error.setErrorCode(-1);
                error.setMessage(context.getString(R.string.mx_error_connect_fail_pls_try_later));
                uploadListener.onFail(attachmentItem, error);
            }
        }
    }
}
