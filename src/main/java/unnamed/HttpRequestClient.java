/*
 * Sends HTTP requests with Apache HttpClient and turns each response into a parsed object, the raw
 * string "200", or an MXError, refreshing the access token or logging the user out on a 401.
 * request checks connectivity and calls executeRequest, then reads the statusCode field that call
 * left behind to choose between parsing the body and building an error. executeRequest builds a
 * fresh client with createHttpClient, assembles the address, headers and body, sends the request,
 * copies response cookies into the WebView CookieManager and returns the body text. The
 * statusCode, startTime and context fields are overwritten by every call, so concurrent calls on
 * one instance would read each other's values. Token refreshes from any instance run one at a time
 * under a static lock.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.RefuseLoginHandler;
import com.welbefen.kit.api.ErrorHandler;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.helper.HttpLogHelper;
import com.welbefen.kit.internal.common.assist.HistoryMessageNoop;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.PushConnectService;
import com.welbefen.kit.internal.core.PushDataHandleService;
import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.internal.core.downloader.DownloadHttpClient;
import com.welbefen.kit.plugin.android.dev.debug.wifi.websocket.WebSocketService;
import com.welbefen.kit.utils.logutils.HttpLog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class HttpRequestClient {

    /**
     * Resets every listener registered with MXKit, then clears cached push data and kit state,
     * stops the MQTT push service, reports a user conflict with the given error and stops the
     * WebSocket service, in that order. request calls it on a 401 when no usable current user is
     * cached, and when the token refresh is refused; the error passed in is the same object
     * request returns afterwards.
     */
    public static void kickOut(Context context, MXError error) {
        //kick out
        for (HistoryMessageNoop listener : MXKit.getInstance().getListeners()) {
            listener.reset();
        }
        MXLog.log("mxpush", "[MXHttpClient] [kickOutUser]");
        PushDataHandleService.startClearCache(context, true);
        MXKit.getInstance().clear(context);
        PushConnectService.stopMqttService(context);
        MXKit.getInstance().callbackUserConflict(error);
        WebSocketService.stopWebSocketService(context);
    }

    /**
     * Set at the start of each request call and read by executeRequest and createHttpClient; an
     * executeRequest call made before any request call sees whatever value was last stored, or
     * null.
     */
    protected Context context;

    /**
     * Every executeRequest call overwrites this, including the token-refresh call made from
     * request. Read it right after the call whose status you need.
     */
    protected int statusCode = 0;

    /**
     * Time since startTime as computed by HttpLogHelper.elapsed, taken once the response arrives
     * and passed to the response log.
     */
    volatile double elapsedTime;

    /**
     * Set once at the start of request, so the elapsed time of a refresh call made inside request
     * is also measured from the original request's start.
     */
    volatile long startTime;

    private final Object syncLock = new Object();

    /**
     * Joins the lines of the content stream without their separators, so a multi-line body comes
     * back as a single line; an empty body gives an empty string. The reader decodes with the
     * platform default charset, and closing it closes the stream.
     */
    private String readEntity(HttpEntity entity) throws IOException {
        InputStream instream = DownloadHttpClient.getContentStream(entity);
        InputStreamReader is = new InputStreamReader(instream);
        BufferedReader br = new BufferedReader(is);
        String line = br.readLine();
        String json = "";
        while (line != null) {
            json += line;
            line = br.readLine();
        }
        br.close();
        return json;
    }

    /**
     * Static, so 401 handling from every instance is serialized. A thread that waited here
     * re-reads the stored token inside the lock and so refreshes with whatever token the previous
     * holder saved.
     */
    private static final Object refreshLock = new Object();

    protected static final String LOOPBACK_HOST = "127.0.0.1";

    /**
     * Puts MXKit's user agent into the client parameters; both the primary client and the fallback
     * client get it.
     */
    protected void applyUserAgent(HttpParams httpParams) {
        httpParams.setParameter("http.useragent", MXKit.getInstance().getUseragent());
    }

    /**
     * Sets a Tunnel-Use client parameter holding the cached user's login name. Nothing is set when
     * no user is cached, and the value goes into the client parameters, not into the request
     * headers.
     */
    protected void applyTunnelUser(HttpParams httpParams) {
        UserAccount user = CacheManager.getInstance().getCurrentUser();
        if (user != null) {
            httpParams.setParameter("Tunnel-Use", user.getLogin_name());
        }
    }

    /**
     * Builds a new client for each request with HTTP/1.1, UTF-8 content charset, and the
     * connection timeout, socket timeout, buffer size and redirect flag from the kit
     * configuration. The primary path registers an https scheme backed by a KeyStoreSocketFactory
     * with strict hostname checks on a thread-safe connection manager. If any step there throws,
     * for example loading the key store, the catch builds a DefaultHttpClient with the same
     * settings and its default scheme registry.
     */
    protected HttpClient createHttpClient(String url) {
        DefaultHttpClient httpclient = null;
        boolean isVPN = MXKit.getInstance().getKitConfiguration().isVpnEnable(context);

        try {

            // The socket factory is built from the key store KeyStoreLoader returns for this
            // context; an exception here switches to the fallback client below.
            SSLSocketFactory socketFactory = new KeyStoreSocketFactory(KeyStoreLoader.loadKeyStore(context));
            socketFactory
                    .setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();

            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            HttpConnectionParams.setConnectionTimeout(params, MXKit.getInstance().getKitConfiguration().getConntimeout());
            HttpConnectionParams.setSoTimeout(params, MXKit.getInstance().getKitConfiguration().getSotimeout());

            HttpConnectionParams.setSocketBufferSize(params, MXKit.getInstance().getKitConfiguration().getBuffsize());
            HttpClientParams.setRedirecting(params, MXKit.getInstance().getKitConfiguration().isSupportredirect());
            try {
                // Sets the connection timeout again under its raw parameter name; if this throws,
                // the error is logged and the client is still built.
                params.setParameter("http.connection.timeout", MXKit.getInstance().getKitConfiguration().getConntimeout());
            } catch (Exception e) {
                MXLog.log("mxdebug", "[MXHttpClient] [getNewHttpClient] timeout erro {} ", e);
            }

            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            int port = uri.getPort();

            // Uri.getPort returns -1 when the address names no port. Then 443 is used if the
            // address starts with "https", otherwise 80; an address carrying an explicit port such
            // as 8080 keeps it.
            if (port == -1) {
                if (url.startsWith("https")) {
                    port = 443;
                } else {
                    port = 80;
                }
            }
            applyUserAgent(params);

            // Both schemes are registered with the same port taken from this one address, so a
            // client built for an https address on 443 also maps http to 443. Each client
            // therefore fits only the address it was built for.
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), port));
            registry.register(new Scheme("https", socketFactory, port));

            ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(
                    params, registry);
            httpclient = new DefaultHttpClient(manager, params);

            // When VPN is enabled, the Tunnel-Use parameter is written into the same params object
            // after the client has been created with it.
            if (MXKit.getInstance().getKitConfiguration().isVpnEnable(context)) {
                applyTunnelUser(params);
            } else if (MXKit.getInstance().getKitConfiguration().isVpnEnable(context)) {
                MXKit.getInstance().getVpnInitTask();
            }
        } catch (Exception e) {

            // Fallback after any exception above: the same protocol, charset, timeout, buffer,
            // redirect and user-agent settings, without the custom socket factory or scheme
            // registry.
            HttpParams params = new BasicHttpParams();

            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            HttpConnectionParams.setConnectionTimeout(params, MXKit.getInstance().getKitConfiguration().getConntimeout());
            HttpConnectionParams.setSoTimeout(params, MXKit.getInstance().getKitConfiguration().getSotimeout());

            HttpConnectionParams.setSocketBufferSize(params, MXKit.getInstance().getKitConfiguration().getBuffsize());
            HttpClientParams.setRedirecting(params, MXKit.getInstance().getKitConfiguration().isSupportredirect());
            try {
                params.setParameter("http.connection.timeout", MXKit.getInstance().getKitConfiguration().getConntimeout());
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            applyUserAgent(params);
            httpclient = new DefaultHttpClient(params);
            if (MXKit.getInstance().getKitConfiguration().isVpnEnable(context)) {
                applyTunnelUser(params);
            }

        }

        return httpclient;


    }

    /**
     * Runs one request. No network, any status of 400 or more, and 401 handling all come back as
     * an MXError rather than an exception. Exceptions thrown while sending, and a failed parse of
     * a body with a status below 400, propagate to the caller. context is stored first because
     * executeRequest and createHttpClient read it.
     */
    public Object request(Context context, RequestConfig config) throws Exception {
        String apiUri;
        int accountID;
        String url;
        this.context = context;

        this.startTime = HttpLogHelper.now();
        // With a null context the connectivity check is skipped and the request goes ahead. With
        // no network, an error with code -1, the no-network message and the config's silent flag
        // is returned without sending anything.
        if (this.context != null) {
            if (!KitCommonUtils.isNetworkAvailable(this.context.getApplicationContext())) {
                MXError error = new MXError();
                error.setErrorCode(-1);
                error.setMessage(KitCommonUtils.getNoNetworkMessage(context));
                error.setSilent(config.isSilent());
                return error;

            }
        }

        // From here, url holds the response body text rather than an address, and statusCode holds
        // this response's status.
        url = executeRequest(config);

        Class clazz = null;

        // clazz is the target type for the success parse at the end and stays null when the config
        // names none.
        if (config.getClazz() != null) {
            clazz = config.getClazz();
        }
        // sourceUri is the request path, chosen with the same body-over-format rule that
        // executeRequest applies; here it is only logged.
        String sourceUrl = null;
        String sourceUri = null;
        if (config.getBody() == null) {
            sourceUri = config.getFormatFace();
        } else {
            sourceUri = config.getBody();
        }

        MXError error = new MXError();
        MXLog.log("mxhttp", "[request] url: {}, resultCode: {}", sourceUri, statusCode);

        // When isCancelled() is true, an error status returns at once with the response text as
        // the message, skipping the 401 refresh and the error-body parsing. In this mode
        // executeRequest has already wrapped the body into a JSON object holding status, data and
        // headers, so that wrapper is the message.
        if (config.isCancelled()) {
            if (statusCode >= 400) {
                error.setErrorCode(statusCode);
                error.setMessage(url);
                return error;
            }
        }
        // Only statuses of 400 and above count as failures; every lower status, redirects
        // included, goes to the parse branch.
        if (statusCode >= 400) {

            MXLog.log("mxpush", "[MXHttpClient] errorCode:" + statusCode);
            if (config.getBody() == null) {
                apiUri = config.getFormatFace();
            } else {
                apiUri = config.getBody();
            }

            // The stored token and the preference store's readiness pick the path below: 401 with
            // no token, 401 with a token, or the generic error path. The generic path also covers
            // a 401 that arrives while the store is not ready.
            final UserToken token = MXPreferenceEngine.getInstance(context).getUserToken();

            boolean isDBReady = MXPreferenceEngine.getInstance(context).isReday();
            MXLog.log("mxpush", "[MXHttpClient] isDBReday {}, apiUri {}", isDBReady, apiUri);
            // 401 with no stored token. If no current user or identity is cached, the user is
            // kicked out only when MXKit reports that the client page exists, and a silent 401
            // error is returned. If a user with an identity is cached, the user is kicked out and
            // the error reaches the shared return with only its code set.
            if (statusCode == 401 && token == null && isDBReady) {
                synchronized (refreshLock) {
                    MXLog.log("mxpush", "[WBUserService] [401][token is null!!!]");
                    MXLog.log("error", "[WBUserService] [401][token is null!!!]");
                    UserAccount user = CacheManager.getInstance().getCurrentUser();
                    if (user == null || user.getCurrentIdentity() == null) {

                        MXLog.log("error", "[WBUserService] [401][token is null!!!] and user is null");
                        if (MXKit.getInstance().isClientIsExist()) {
                            MXLog.log("error", "[WBUserService] [401][token is null!!!] and user is null and client page is exist");
                            kickOut(this.context, error);
                        }
                        error.setErrorCode(statusCode);
                        error.setSilent(true);
                        error.setMessage("token is null, account is null, we're going to refresh it.");
                        return error;

                    } else {
                        error.setErrorCode(statusCode);
                        kickOut(this.context, error);
                    }
                }


            } else if (statusCode == 401 && token != null && isDBReady) {

                // 401 with a stored token. Holding the lock means concurrent 401s refresh one
                // after another instead of sending parallel refreshes with the same refresh token.
                synchronized (refreshLock) {
                    MXLog.log("error", "request() -> token is timeout, we're going to refresh it. {}", apiUri);

                    UserAccount user = CacheManager.getInstance().getCurrentUser();

                    if (user == null || user.getCurrentIdentity() == null) {
                        MXLog.log("error", "[WBUserService] [401][token is not null!!!] and user is null");
                        if (MXKit.getInstance().isClientIsExist()) {
                            MXLog.log("error", "[WBUserService] [401][token is not null!!!] and user is null and client page is exist");
                            kickOut(this.context, error);
                        }
                        error.setErrorCode(statusCode);
                        error.setSilent(true);
                        error.setMessage("token is not null, account is null, we're going to refresh it.");
                        return error;
                    } else {
                        error.setErrorCode(statusCode);
                        // accountID and sourceUrl only feed the log line below. If reading the
                        // account id throws, 0 is logged in its place.
                        try {
                            if (config.getBody() == null) {
                                sourceUrl = config.getFormatFace();
                            } else {
                                sourceUrl = config.getBody();
                            }
                            accountID = user.getAccount_id();
                        } catch (Exception e) {
                            e.printStackTrace();
                            accountID = 0;
                        }

                        MXLog.log("error", "[MXHttpClient] [Exception]401 accountID is {} and  url is {}", accountID, sourceUrl);

                        // Re-read inside the lock so that a caller who waited uses a token saved
                        // by the previous holder. The token read before the lock is used only when
                        // none is stored now.
                        UserToken latestToken = MXPreferenceEngine.getInstance(context).getUserToken();
                        if (latestToken == null) {
                            latestToken = token;
                        }
                        // Form fields for the refresh: grant_type "refresh_token", the refresh
                        // token, the app client id, the cached user's account id and the device
                        // id. account_id reads the cached user again rather than using accountID,
                        // so it never takes the 0 fallback.
                        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                        nvps.add(new BasicNameValuePair("grant_type",
                                "refresh_token"));
                        nvps.add(new BasicNameValuePair("refresh_token", latestToken
                                .getRefresh_token()));
                        nvps.add(new BasicNameValuePair("client_id", MXKit
                                .getInstance().getKitConfiguration()
                                .getAppClientId()));
                        nvps.add(new BasicNameValuePair("account_id", ""
                                + CacheManager.getInstance().getCurrentUser()
                                .getAccount_id()));
                        nvps.add(new BasicNameValuePair("device_uuid", KitCommonUtils
                                .getUniqueIdentifierByPref(context)));
                        // No header map and no upload files, so executeRequest takes its
                        // non-multipart body path with these form pairs. Addresses ending in the
                        // OAUTH2 path get no Bearer header there.
                        RequestConfig refreshConfig = new RequestConfig();
                        refreshConfig.setMethod(MXMethod.POST);
                        refreshConfig.applyInterface(MXInterface.OAUTH2);
                        refreshConfig.setParams(null);
                        refreshConfig.setUploadFiles(null);
                        refreshConfig.setFormParams(nvps);
                        final String msg = "[MXHttpClient] [401][refresh token!]";
                        MXLog.log("mxpush", msg);
                        // This call overwrites statusCode, so the check below tests the refresh
                        // response, not the original 401.
                        String json = executeRequest(refreshConfig);
                        // A failed refresh goes through the refuse-login handler and then logs the
                        // user out, with the refusal's message and dialog flag (read as below).
                        if (statusCode >= 400) {
                            try {
                                // If the refusal body is not JSON, or has no errors object, the
                                // error keeps only its 401 code, and the refuse-login handler and
                                // the kick-out still run.
                                org.json.JSONObject refusal = new org.json.JSONObject(json).optJSONObject("errors");
                                if (refusal != null) {
                                    error.setMessage(refusal.optString("message"));
                                    error.setStatusCode(refusal.optString("status_code"));
                                    error.setShow_in_dialog(refusal.optBoolean("show_in_dialog"));
                                }
                            } catch (Exception e) {
                                MXLog.log("error", "[MXHttpClient] refresh refused without an error answer: {}", json);
                            }
                            RefuseLoginHandler.handleRefuseLogin(context, error);
                            MXLog.log("error", "request() -> refresh token failed, kick out user. {}", error);
                            kickOut(this.context, error);
                        } else {
                            // On success the stored token is replaced, but the original request is
                            // not sent again, so the caller still receives the 401 MXError and has
                            // to retry itself.
                            JSONObject retToken = JSON.parseObject(json);

                            // A mqtt_url in the refresh response switches the push server
                            // configuration before the new token is saved.
                            if (retToken != null && retToken.containsKey("mqtt_url")) {
                                String mqtt_url = retToken.getString("mqtt_url");
                                MXLog.log("mxpush", "[MXHttpClient][request] cluster push server address is {}", mqtt_url);
                                MXKit.getInstance().getKitConfiguration()
                                        .switchPushServerConfig(context, mqtt_url);
                            }
                            // The MQTT password is not read from the refresh response. It is
                            // copied from the token stored before the save, and when no token is
                            // stored the new token has no password.
                            UserToken oldToken = MXPreferenceEngine.getInstance(this.context).getUserToken();


                            UserToken newToken = new UserToken();
                            newToken.setAccess_token(retToken.getString("access_token"));
                            newToken.setToken_type(retToken.getString("token_type"));
                            newToken.setExpires_in(retToken.getLongValue("expires_in"));
                            newToken.setRefresh_token(retToken.getString("refresh_token"));
                            if (oldToken != null) {
                                newToken.setMqtt_password(oldToken.getMqtt_password());
                            }
                            // mqtt_client_broadcast is set only when the response contains it;
                            // otherwise the new token does not carry the old value over.
                            if (retToken.containsKey("mqtt_client_broadcast")) {
                                newToken.setMqtt_client_broadcast(retToken.getString("mqtt_client_broadcast"));
                            }
                            MXLog.log("mxpush", "[MXHttpClient]401 refresh MQTT PWD present:{}", !TextUtils.isEmpty(newToken.getMqtt_password()));
                            MXPreferenceEngine.getInstance(this.context).saveUserToken(newToken);
                            MXLog.log("error", "request() -> refresh token done, enjoy it.");
                            KitCommonUtils.updateTunnelRequestHeaders(this.context);

                        }
                    }


                }

            } else {
                // Generic error path: any status of 400 or more other than the two 401 cases
                // above. An empty body gives ErrorHandler's default error for the status, with the
                // config's silent flag.
                error.setErrorCode(statusCode);
                error.setSilent(config.isSilent());
                if (url == null || url.trim().length() == 0) {
                    error = ErrorHandler.handleException(this.context, statusCode);
                    error.setSilent(config.isSilent());
                    MXLog.log("error", "[MXHttpClient] [request]errorCode is{} and json is null", statusCode);

                } else {
                    try {
                        // Two body shapes are read. One is an "errors" object holding message,
                        // status_code and show_in_dialog. The other is a flat object with "code"
                        // and "msg", so {"code":1002,"msg":"bad"} yields status code "1002" and
                        // message "bad". A body that is not JSON falls to ErrorHandler's default.
                        org.json.JSONObject json = new org.json.JSONObject(url);
                        org.json.JSONObject errorJson = json.optJSONObject("errors");
                        String MSG = null;
                        String ERROR_CODE = null;
                        boolean shouldShow = false;
                        if (errorJson != null) {
                            MSG = errorJson.optString("message");
                            ERROR_CODE = errorJson.optString("status_code");
                            try {
                                // getBoolean throws when show_in_dialog is missing or not a
                                // boolean; shouldShow then stays false and the exception is only
                                // logged.
                                shouldShow = errorJson.getBoolean("show_in_dialog");

                            } catch (Exception e) {

                                MXLog.log("mxpush", "[MXHttpClient] error json get show_in_dialog {} ", e);
                            }
                            // An empty message swaps in ErrorHandler's default error. The lines
                            // that follow still set status_code, the message read here and the
                            // dialog flag on that replacement.
                            if (TextUtils.isEmpty(MSG)) {
                                error = ErrorHandler.handleException(this.context, statusCode);

                                error.setSilent(config.isSilent());
                            }
                            error.setStatusCode(ERROR_CODE);
                            error.setMessage(MSG);
                            error.setShow_in_dialog(shouldShow);
                        } else {
                            // optInt returns 0 when "code" is missing, so the status code becomes
                            // "0", and optString gives an empty message when "msg" is missing.
                            ERROR_CODE = json.optInt("code") + "";
                            MSG = json.optString("msg");

                            error.setStatusCode(ERROR_CODE);
                            error.setMessage(MSG);
                        }
                    } catch (Exception e) {
                        error = ErrorHandler.handleException(this.context, statusCode);
                        error.setSilent(config.isSilent());
                        MXLog.log("error", "[MXHttpClient] [request]errorCode is{} and json is {}", statusCode, url);

                    }
                }
            }

            return error;
        } else {
            try {

                // The body is mapped onto clazz. If parsing fails and the body is exactly "200",
                // that string is returned; any other parse failure is logged and rethrown.
                return JSON.parseObject(url, clazz);
            } catch (Exception e) {
                if ("200".equals(url)) {
                    return url;
                } else {
                    MXLog.log("error", "[MXHttpClient] [request]parseObject error message is{} and json is {}", e.getMessage(), url);
                    throw e;
                }
            }
        }


    }

    /**
     * Sends the request described by config, stores the status code and returns the response body.
     */
    protected String executeRequest(RequestConfig config) throws Exception {

        // An absent header map, form list or file list is allowed and simply skipped below, except
        // where the JSON body path iterates the form list.
        MXMethod method = config.getMethod();
        TreeMap<String, String> params = config.getParams();
        List<NameValuePair> httpParams = config.getFormParams();
        List<UploadFile> fileInfos = config.getUploadFiles();

        HttpUriRequest httpRequest = null;
        String url = null;
        // A non-null getBody() takes priority over getFormatFace() as the request address. The
        // same rule is used in request for logging.
        if (config.getBody() == null) {
            url = config.getFormatFace();
        } else {
            url = config.getBody();
        }
        // Relative paths get the configured server host prepended. Anything starting with "http"
        // or with the server host is used as it stands, so "/api/v1/users" becomes the host
        // followed by "/api/v1/users".
        if (!url.startsWith("http") && !url.startsWith(MXKit.getInstance().getKitConfiguration().getServerHost())) {
            url = MXKit.getInstance().getKitConfiguration().getServerHost() + url;
        }
        // The client is built from the final address, so the scheme port it registers matches this
        // request.
        HttpClient httpclient = createHttpClient(url);
        if (method == null) {
            method = MXMethod.GET;
        }

        // For GET and DELETE, the form pairs go into the query string. Each value is URL-encoded
        // as UTF-8 and names are left as they are, pairs with a null value are skipped, and the
        // pairs are joined to an existing query with "&". For "/a?x=1" with ("q","a b") and
        // ("n",null), the result is "/a?x=1&q=a+b", because the trailing separator is removed.
        if (method == MXMethod.GET || method == MXMethod.DELETE) {
            if (httpParams != null && !httpParams.isEmpty()) {

                StringBuilder strUrl = null;
                if (url.indexOf("?") != -1) {
                    strUrl = new StringBuilder(url + "&");
                } else {
                    strUrl = new StringBuilder(url + "?");
                }
                for (NameValuePair p : httpParams) {
                    String nameValuePair = p.getName();
                    String value = p.getValue();
                    if (value != null) {
                        String encodeString = URLEncoder.encode(value, "UTF-8");
                        strUrl
                                .append(nameValuePair + "=" + encodeString + "&");
                    }
                }
                int len = strUrl.length();
                strUrl.deleteCharAt(len - 1);

                url = strUrl.toString();

            }

            // Built for both GET and DELETE; for DELETE it is replaced just below by an HttpDelete
            // that carries the same query-extended address.
            httpRequest = new HttpGet(url);

        }
        if (method == MXMethod.POST) {
            httpRequest = new HttpPost(url);
        }

        if (method == MXMethod.DELETE) {
            httpRequest = new HttpDelete(url);
        }

        if (method == MXMethod.PUT) {
            httpRequest = new HttpPut(url);
        }
        // getParams() entries are sent as request headers in the TreeMap's key order. They are
        // added before every other header, so an Authorization entry here stops the Bearer header
        // further down.
        if (params != null && params.size() > 0) {

            Set<Map.Entry<String, String>> entrySet = params.entrySet();
            Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> next = iterator.next();
                httpRequest.addHeader(next.getKey(), next.getValue());

            }
        }

        // 支持自定义文件名 http post 提交
        if (method == MXMethod.POST || method == MXMethod.PUT) {

            // A non-empty getFileName() is passed where the MultipartEntity constructor takes the
            // boundary, together with browser-compatible mode, and it also suppresses the per-file
            // name parts below.
            String fileName = config.getFileName();
            String contentType = "";
            HttpEntity httpEntity = null;
            if (fileInfos != null && fileInfos.size() > 0) {

                MultipartEntity multipartEntity;

                if (!TextUtils.isEmpty(fileName)) {
                    multipartEntity = new MultipartEntity(
                            HttpMultipartMode.BROWSER_COMPATIBLE, fileName,
                            null);
                } else {
                    multipartEntity = new MultipartEntity();
                }

                // Each file becomes a FileBody part under its form id, or under
                // "[uploading][]data" when it has none. When getFileName() is empty and the file
                // has a non-empty name, a "[uploading][]data_file_name" text part follows it.
                for (int i = 0; i < fileInfos.size(); i++) {
                    UploadFile fileInfo = fileInfos.get(i);

                    File file = fileInfo.getFile();

                    FileBody fileBody = new FileBody(file);

                    String formId = fileInfo.getFormId();
                    if (!TextUtils.isEmpty(formId)) {
                        multipartEntity.addPart(formId, fileBody);
                    } else {
                        multipartEntity.addPart("[uploading][]data", fileBody);
                    }

                    if (TextUtils.isEmpty(fileName)
                            && fileInfo.getFileName() != null
                            && !"".equals(fileInfo.getFileName())) {
                        multipartEntity
                                .addPart(
                                        "[uploading][]data_file_name",
                                        new StringBody(
                                                fileInfo.getFileName(),
                                                Charset
                                                        .forName(HTTP.UTF_8)));
                    }

                }

                // Form pairs follow the files as UTF-8 text parts. Each pair is also written to
                // the Android error log, with its name as the tag.
                if (httpParams != null) {
                    for (NameValuePair pair : httpParams) {
                        String fromName = pair.getName();
                        String value = pair.getValue();
                        Log.e(fromName, value);
                        multipartEntity
                                .addPart(
                                        fromName,
                                        new StringBody(
                                                value, Charset
                                                .forName(HTTP.UTF_8)));
                    }
                }
                httpEntity = multipartEntity;

                if (!TextUtils.isEmpty(config.getUrl())) {
                    httpRequest.setHeader(new BasicHeader("Content-Type", config
                            .getUrl()));
                    httpRequest.setHeader("Accept", "*/*");
                }
            } else {

                if (!TextUtils.isEmpty(config.getUrl())) {
                    httpRequest.setHeader(new BasicHeader("Content-Type", config
                            .getUrl()));
                    httpRequest.setHeader("Accept", "*/*");
                }
                if (config.getUrl() != null) {
                    contentType = config.getUrl();
                }


                // The first matching rule picks the body. With isCancelled() and a JSON content
                // type, getCacheKey() is sent raw. With a JSON content type alone, getCustomJson()
                // is sent if non-empty, otherwise the form pairs as a flat JSON object. With
                // isCancelled() and a content type containing "text", getCacheKey() is sent. With
                // isCancelled(), a non-empty getCacheKey() and no content type, getCacheKey() is
                // sent. Otherwise the form pairs are sent URL-encoded, and with no pairs the
                // entity stays null and no body is sent.
                if (config.isCancelled() && contentType.contains("application/json")) {
                    String json = config.getCacheKey();
                    httpEntity = new StringEntity(json, "UTF-8");
                } else if (contentType.contains("application/json")) {
                    org.json.JSONObject jsonRoot = new org.json.JSONObject();
                    String appendFileName = config.getCustomJson();
                    if (!TextUtils.isEmpty(appendFileName)) {
                        //添加自定义json
                        httpEntity = new StringEntity(appendFileName, "UTF-8");
                    } else {
                        // Values are put as strings, so ("n","5") becomes {"n":"5"}, and a
                        // repeated name keeps the last value.
                        for (NameValuePair pair : httpParams) {

                            jsonRoot.put(pair.getName(), pair.getValue());

                        }
                        httpEntity = new StringEntity(jsonRoot.toString(), "UTF-8");
                    }
                } else if ((config.isCancelled() && !TextUtils.isEmpty(config.getUrl()) && config.getUrl().contains("text"))) {

                    String cacheKey = config.getCacheKey();
                    httpEntity = new StringEntity(cacheKey, "UTF-8");

                } else if (config.isCancelled() && !TextUtils.isEmpty(config.getCacheKey()) && TextUtils.isEmpty(contentType)) {
                    String cacheKey = config.getCacheKey();
                    httpEntity = new StringEntity(cacheKey, "UTF-8");
                } else if (httpParams != null) {
                    httpEntity = new UrlEncodedFormEntity(httpParams, HTTP.UTF_8);
                }
            }

            // The chosen entity, possibly null, is attached according to the method; only POST and
            // PUT reach this block.
            if (method == MXMethod.POST) {

                ((HttpPost) httpRequest).setEntity(httpEntity);
            }

            if (method == MXMethod.PUT) {
                ((HttpPut) httpRequest).setEntity(httpEntity);
            }
        }
        // NETWORK-ID and DOMAIN-ID are left out for addresses ending in the USER_IDENTIFY path and
        // for any address containing the CONVERSATION_MESSAGE_SYNC path.
        if (!url.endsWith(MXInterface.USER_IDENTIFY.getFormatFace()) && url.indexOf(MXInterface.CONVERSATION_MESSAGE_SYNC.getFormatFace()) == -1) {
            // A retry count of -999 selects the cached identity's network id, and no header is
            // sent if no identity is cached. Any other value, 0 included, is sent directly as
            // NETWORK-ID.
            if (config.getRetryCount() != -999) {
                httpRequest.addHeader("NETWORK-ID", String.valueOf(config.getRetryCount()));
            } else {
                UserAccount user = CacheManager.getInstance().getCurrentUser();
                if (user != null && user.getCurrentIdentity() != null) {
                    httpRequest.addHeader("NETWORK-ID", String.valueOf(user.getCurrentIdentity().getNetwork_id()));
                }
            }
            int domainId = MXKit.getInstance().getCurrentDomainId(context);
            // DOMAIN-ID is sent only for a positive domain id.
            if (domainId > 0) {
                httpRequest.addHeader("DOMAIN-ID", String.valueOf(domainId));
            }


        }
        // tenant_id goes on every request whenever a user with a current identity is cached, whatever the host.
        UserAccount user = CacheManager.getInstance().getCurrentUser();
        if (user != null && user.getCurrentIdentity() != null) {
            String tenant_id = user.getCurrentIdentity().getNetwork_unique_name();
            httpRequest.addHeader("tenant_id", tenant_id);
        }
        boolean isDebugOn = MXSharePreferenceEngine.isDebugEnable(context);
        /** Add the user credentials to the Authorization header. **/
        UserToken userToken = null;
        // If reading the token throws, the error is logged and the request goes out without an
        // Authorization header.
        try {
            userToken = MXPreferenceEngine.getInstance(context).getUserToken();
        } catch (Exception e) {
            MXLog.log("mxdebug", "[MXHttpClient][requestServer] get user token error {} ", e);
        }

        // hostPrefix is the configured server host, rewritten with the request's scheme when the
        // two schemes differ, so a configured https host still matches an http address on that
        // host. If parsing fails, the configured host is used unchanged.
        String requestServerHost = MXKit.getInstance().getKitConfiguration().getServerHost();
        String hostPrefix = requestServerHost;
        try {
            URI requestUri = URI.create(requestServerHost);
            if (!url.startsWith(requestUri.getScheme())) {
                hostPrefix = URI.create(url).getScheme() + ":" + requestUri.getSchemeSpecificPart();
            }
        } catch (Exception e) {
            MXLog.log("mxdebug", "[MXHttpClient][requestServer] get hostPrefix error {} ", e);
        }

        // The Bearer token goes only to addresses under that prefix that do not end in the OAUTH2
        // path, and only when no Authorization header is already set. Addresses on other hosts
        // never receive it.
        if (url.startsWith(hostPrefix)
                && !url.endsWith(MXInterface.OAUTH2.getFormatFace())) {
            if (userToken != null && !TextUtils.isEmpty(userToken.getAccess_token())) {
                if (isDebugOn) {
                    android.util.Log.e("MXHttpClient", "add header key Authorization");
                }
                if (httpRequest.getHeaders("Authorization") == null
                        || httpRequest.getHeaders("Authorization").length == 0)
                    httpRequest.addHeader("Authorization",
                            "Bearer " + userToken.getAccess_token());
            }
        }
        // MXKit's custom headers for this address are added after all the others with addHeader,
        // so a name that is already set is sent twice rather than replaced.
        HashMap<String, String> customHeaders = MXKit.getInstance().getCustomHeaders(url);
        if (customHeaders != null && customHeaders.size() > 0) {
            Set<Map.Entry<String, String>> frameworkHeaders = customHeaders.entrySet();
            for (Map.Entry<String, String> entry : frameworkHeaders) {
                String key = entry.getKey();
                String value = entry.getValue();
                MXLog.log("error", "[HTTPCLIENT]key: {} value： {}", key, value);
                httpRequest.addHeader(key, value);
            }
        }
        // With VPN enabled, the proxy headers for this address are handed to MXKit and are not
        // added to this request.
        if (MXKit.getInstance().getKitConfiguration().isVpnEnable(context)) {
            HashMap<String, String> proxyHeaders = MXKit.getInstance().getThirdHeaders(url);

            MXKit.getInstance().setProxyHeaders(proxyHeaders);
        }
        // With isCancelled(), the WebView cookie stored for this address is attached as a Cookie
        // header.
        if (config.isCancelled()) {
            CookieManager cookieManager = CookieManager.getInstance();
            String cookie = cookieManager.getCookie(url);
            MXLog.log("error", "HTTPCLIENT customHeaders detail  webview cookie present:{} and url: {}", !TextUtils.isEmpty(cookie), url);
            if (!TextUtils.isEmpty(cookie)) {
                httpRequest.addHeader(new BasicHeader(org.apache.http.cookie.SM.COOKIE, cookie));
            }
        }
        // isSslVerify() decides both this preparation step and which response-reading path runs
        // below.
        if (config.isSslVerify()) {
            DownloadHttpClient.prepareRequest(httpRequest);
        }

        if (isDebugOn) {
            Log.e("MXHttpClient", "url=" + url);
        }
        if (url.contains("/api/v1/conversations")) {
            MXLog.log("mxdebug", "[mesage_send]sent to server:" + url);
        }

        HttpLog.logHttpCRequest("HttpClient", httpRequest, httpclient.getParams());
        // Connection and I/O failures propagate from execute to the caller of request; statusCode
        // is not updated in that case.
        HttpResponse httpResponse = httpclient.execute(httpRequest);

        this.elapsedTime = HttpLogHelper.elapsed(this.startTime);
        // Stored in the shared field before the body is read; request and the 401 refresh both
        // read it after this method returns.
        statusCode = httpResponse.getStatusLine().getStatusCode();
        this.elapsedTime = HttpLogHelper.elapsed(this.startTime);
        StringBuilder cookieStringBuilder = new StringBuilder();
        // The sync manager instance must exist before CookieSyncManager.getInstance().sync() is
        // called on versions older than Lollipop.
        CookieSyncManager.createInstance(context);
        HashMap<String, String> cookieMap = new HashMap<String, String>();
        // Cookies in this client's store after the response are keyed by name, so a repeated name
        // keeps its last value. The joined string only serves to test whether any cookie exists.
        if (httpclient instanceof AbstractHttpClient) {
            List<Cookie> cookies = ((AbstractHttpClient) httpclient).getCookieStore().getCookies();
            if (!cookies.isEmpty()) {
                for (Cookie cookie : cookies) {
                    String cookiename = cookie.getName();
                    String cookievalue = cookie.getValue();
                    cookieMap.put(cookiename, cookievalue);
                    if (isDebugOn) {
                        String logString = "url=" + url;
                    }

                }
                Set<Map.Entry<String, String>> entries = cookieMap.entrySet();
                for (Map.Entry<String, String> entry : entries) {
                    String addString = entry.getKey() + "=" + entry.getValue();
                    if (!TextUtils.isEmpty(cookieStringBuilder.toString())) {

                        cookieStringBuilder.append(";");
                        cookieStringBuilder.append(addString);
                    } else {
                        cookieStringBuilder.append(addString);
                    }

                }
                if (isDebugOn) {
                    String logString = "StringBuilder====cookie======" + cookieStringBuilder.toString();
                }

            }
        }

        // Each cookie is written into the WebView CookieManager for this address, so WebView
        // requests to it carry the same cookies.
        if (!TextUtils.isEmpty(cookieStringBuilder.toString())) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);

            if (isDebugOn) {
                String logString = "cookie set======" + cookieStringBuilder.toString();
            }
            Set<Map.Entry<String, String>> entries = cookieMap.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                cookieManager.setCookie(url, entry.getKey() + "=" + entry.getValue());
            }

            // Lollipop and later persist cookies with flush; older versions use the
            // CookieSyncManager created above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.flush();
            } else {
                CookieSyncManager.getInstance().sync();
            }
            if (isDebugOn) {
                String logString = "cookie： " + cookieManager.getCookie(url);
            }

        }

        if (isDebugOn) {
            String logString = "code==============" + statusCode;
        }

        String json = null;
        HttpEntity httpResponseEntity = httpResponse.getEntity();
        // When isSslVerify() is false, the raw content is copied in 8192-byte chunks and decoded
        // with the platform default charset, keeping line breaks. When it is true, readEntity
        // drops line breaks, the exchange is logged, and the entity is consumed.
        if (!config.isSslVerify()) {
            InputStream instream = httpResponseEntity.getContent();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] tmp = new byte[8192];
            int l;
            while ((l = instream.read(tmp)) != -1) {
                baos.write(tmp, 0, l);
            }
            json = new String(baos.toByteArray());

            try {
                instream.close();
                baos.close();
            } catch (Exception e) {
                MXLog.log("mxdebug", "[MXHttpClient][requestServer] get outputStream error {} ", e);
            }
        } else {
            json = readEntity(httpResponseEntity);
            try {
                HttpLogHelper.logHttpRequest("MXHttpClient", httpRequest, httpclient.getParams(), httpResponse, json, elapsedTime);
            } catch (Exception e) {

            }

            if (isDebugOn) {
                MXLog.v("[MXHttpClient]", "response json=\n" + json);
            }

            httpResponseEntity.consumeContent();

        }
        if (isDebugOn) {
            MXLog.v("[MXHttpClient]", "response json=\n" + json);
        }
        // With isCancelled(), the returned text is a JSON object holding "status", the body as
        // "data", and the response headers as "headers", instead of the bare body. A repeated
        // header name keeps its last value.
        if (config.isCancelled()) {
            JSONObject ajaxRetJson = new JSONObject();
            ajaxRetJson.put("status", statusCode);
            ajaxRetJson.put("data", json);
            Header[] allHeaders = httpResponse.getAllHeaders();
            JSONObject headster = new JSONObject();
            for (Header header :
                    allHeaders) {
                String name = header.getName();
                String value = header.getValue();
                headster.put(name, value);
            }

            ajaxRetJson.put("headers", headster);
            json = ajaxRetJson.toJSONString();
            MXLog.log("error", "[httpRequestParams.isAjax]JSON:{}", json);
        }


        // Every response is logged here, so on the isSslVerify() path the exchange is logged
        // twice.
        HttpLogHelper.logHttpRequest("HttpClient", httpRequest, httpclient.getParams(), httpResponse, json, elapsedTime);
        return json;
    }


}
