/*
 * Downloads one remote file into a save directory and reports file metadata, progress and
 * completion to a DownloadCallback. download first checks external storage, then runs prepareFile,
 * copyStream and closeStreams in that order. prepareFile opens the connection with cookie,
 * request-config, identity and bearer headers, resolves a file name and creates the output file.
 * The streams, contentLength and hasContentLength it sets are what the later two steps read.
 * Context is used throughout opening the connection, so setContext (and optionally
 * setRequestParams) should be called before download.
 */
package com.welbefen.kit.internal.common.assist;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.internal.core.downloader.DownloadException;
import com.welbefen.kit.internal.core.downloader.DownloadHttpClient;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.eclipse.paho.client.mqttv3.util.Strings;

import unnamed.CacheManager;
import unnamed.KeyStoreLoader;
import unnamed.KeyStoreTrustManager;
import com.welbefen.client.http.ProtocolEnforcingSocketFactory;

/**
 * 文件下载器.<br/>
 */
public class FileDownloader {
    // 文件保存的路径
    private File saveDir;
    // 文件名称
    private String fileName;
    // 下载的本地文件
    private File outputFile;
    /**
     * Set only through setContext; used for key store loading, the VPN check, resource and
     * preference lookups, and error strings.
     */
    private Context context;
    /**
     * Optional; when non-null, openConnection applies its method and its params map to the
     * connection.
     */
    private RequestConfig requestParams;
    // 文件的web内容，用来获取文件大小
    private long contentLength;
    // 是否获取到了文件大小
    private boolean hasContentLength = true;
    // 下载监听事件回调对象
    private DownloadCallback listener;
    /**
     * Opened by prepareFile from the connection, drained by copyStream and closed by closeStreams.
     */
    private InputStream inputStream;
    /**
     * Opened at the end of prepareFile on outputFile, which truncates it, and closed by
     * closeStreams after the copy.
     */
    private FileOutputStream outputStream;
    /**
     * Last progress value sent to the listener; copyStream resets it to -1 so the first chunk
     * always produces a report.
     */
    private long lastProgress;
    private long downloadedBytes;
    /**
     * Cleared only when the fallback request in prepareFile sees 404, 400, 401 or 403, and set
     * back to true when the first response is 200.
     */
    private boolean success = true;

    /**
     * Despite its name, it delegates every check to the platform default verifier, so host names
     * are verified exactly as for a default HttpsURLConnection.
     */
    static final HostnameVerifier allowAllHostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String s, SSLSession sslSession) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
        }
    };

    /**
     * 创建一个文件下载器.
     *
     * @param saveDir            本地物理路径下的目录
     * @param fileName           文件名称
     * @param progressListener   下载事件监听器
     */
    public FileDownloader(File saveDir, String fileName, DownloadCallback progressListener) {
        // Only stores its arguments; no network or file work happens until download.
        this.saveDir = saveDir;
        this.fileName = fileName;
        this.listener = progressListener;
    }

    /**
     * Called last in openConnection, so it overrides any User-Agent supplied through the request
     * config headers.
     */
    private void setUserAgent(HttpURLConnection conn) {
        String userAgent = MXKit.getInstance().getUseragent();
        conn.setRequestProperty("User-Agent", userAgent);
    }

    /**
     * 建立一个远程连接.
     *
     * @param imageurl 文件路径
     * @return 连接对象
     * @throws IOException
     */
    private HttpURLConnection openConnection(String imageurl, String cookie) throws IOException {
        // A malformed string throws MalformedURLException here, which download wraps in a
        // DownloadException.
        URL url = new URL(imageurl);
        HttpURLConnection conn;
        // The prefix check is case-sensitive, so an upper-case "HTTPS" URL takes the plain branch
        // without the custom trust setup.
        if (imageurl.startsWith("https")) {
            try {
                // 初始化证书策略
                KeyStore tKeyStore = KeyStoreLoader.loadKeyStore(context);
                TrustManager[] mTrustManager = {new KeyStoreTrustManager(tKeyStore)};// 采用本地证书策略
                SSLContext ctx = SSLContext.getInstance("TLS");
                ctx.init(null, mTrustManager, null);
                SSLSocketFactory ssf = new ProtocolEnforcingSocketFactory(ctx.getSocketFactory());
                // Replaces the process-wide default socket factory, so HttpsURLConnections created
                // anywhere afterwards also use this trust manager.
                HttpsURLConnection.setDefaultSSLSocketFactory(ssf);
                if (MXKit.getInstance().getKitConfiguration().isVpnEnable(context)) {
                    // Uri.encode leaves the listed characters untouched, so separators and
                    // existing %-escapes survive while spaces and non-ASCII characters are
                    // percent-encoded.
                    String encodedParam = Uri.encode(imageurl, "@#&=*+-_.,:!?()/~'%");
                    conn = MXKit.getInstance().setHttpsURLConnectionProxy(new URL(encodedParam));
                } else {
                    conn = (HttpsURLConnection) url.openConnection();
                }
                ((HttpsURLConnection) conn).setHostnameVerifier(allowAllHostnameVerifier);
            } catch (Exception e) {
                // Any failure in key store, TLS or proxy setup falls back to a direct connection
                // without the custom hostname verifier.
                e.printStackTrace();
                conn = (HttpsURLConnection) url.openConnection();
            }
        } else {
            if (MXKit.getInstance().getKitConfiguration().isVpnEnable(context)) {
                String encodedParam = Uri.encode(imageurl, "@#&=*+-_.,:!?()/~'%");
                conn = MXKit.getInstance().setHttpURLConnectionProxy(new URL(encodedParam));
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }
        }
        // Null or empty cookies add no header.
        if (cookie != null && !"".equals(cookie))
            conn.setRequestProperty("Cookie", cookie);

        // 设置提交方式
        if (requestParams != null) {
            MXMethod method = requestParams.getMethod();
            if (method != null) {
                // The enum constant's name becomes the HTTP verb, for example GET.
                conn.setRequestMethod(method.name());
            }
            // Entries of the params map are sent as request headers, not as query or body
            // parameters.
            Map<String, String> headers = requestParams.getParams();
            if (headers != null && headers.size() != 0) {
                Set<String> keySet = headers.keySet();
                Iterator<String> iterator = keySet.iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = headers.get(key);
                    conn.setRequestProperty(key, value);
                }
            }
        }

        // Identity headers are added only when a current user with a current identity is cached.
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        if (account != null && account.getCurrentIdentity() != null) {
            conn.setRequestProperty("NETWORK_ID", String.valueOf(account.getCurrentIdentity().getNetwork_id()));
            conn.setRequestProperty("tenant_id", account.getCurrentIdentity().getNetwork_unique_name());
        }


        // The bearer token is attached only when the URL is on the configured client host, so
        // requests to other hosts carry no access token.
        String httpHost = ResourceUtils.getStringByName(context, "client_conf_http_host");
        if (!TextUtils.isEmpty(httpHost) && ImageLoader.isOnHost(imageurl, httpHost)) {
            MXPreferenceEngine preferenceEngine = MXPreferenceEngine.getInstance(context);
            UserToken token = preferenceEngine.getUserToken();
            if (token != null) {
                String accessToken = token.getAccess_token();
                if (accessToken != null) {
                    conn.setRequestProperty("Authorization", "Bearer " + accessToken);
                }
            }
        }


        setUserAgent(conn);
        return conn;
    }

    /**
     * 计算已经下载的百分比
     *
     * @param downloadedBytes 已下载的资源大小
     */
    private long computeProgress(long downloadedBytes) {
        // Returns a whole percentage, for example 512 of 2048 bytes gives 25.
        if (hasContentLength)
            return (long) ((downloadedBytes * 100.0) / this.contentLength);
        // In this branch prepareFile has forced contentLength to 0, so the value is the raw byte
        // count and the listener tells the two cases apart by hasContentLength.
        return downloadedBytes + this.contentLength;
    }

    /**
     * Runs only after copyStream returns normally.
     */
    private void closeStreams() throws IOException {
        outputStream.flush();
        outputStream.close();
        inputStream.close();
    }

    @SuppressWarnings("deprecation")
    private void prepareFile(String imageurl, String cookie) throws IOException, DownloadException {
        // The getResponseCode call inside isResponseOk is what actually sends this request.
        HttpURLConnection conn = openConnection(imageurl, cookie);

        // For any status other than 200, a second request is made with DownloadHttpClient to fetch
        // a readable error body.
        if (!isResponseOk(conn)) {
            String appVersionName = MXKit.getInstance().getAppVersionName();
            if (appVersionName == null || "".equals(appVersionName)) {
                appVersionName = "1.0.0";
            }
            // User agent built from a fixed prefix and the app version, which defaults to 1.0.0
            // when the kit reports none.
            DownloadHttpClient client = DownloadHttpClient.newInstance("WelbefenMessenger/" + appVersionName, context);

            UserAccount account = CacheManager.getInstance().getCurrentUser();
            MXPreferenceEngine preferenceEngine = MXPreferenceEngine.getInstance(context);
            UserToken token = preferenceEngine.getUserToken();

            try {
                HttpGet method = new HttpGet(imageurl);
                // Auth, identity, domain and custom headers are added only when both a cached user
                // and a stored token exist.
                if (account != null && token != null) {
                    if (token.getAccess_token() != null && !"".equals(token.getAccess_token()))
                        method.addHeader("Authorization", "Bearer " + token.getAccess_token());
                    // 添加网络唯一标识，将域id和网络id放在头部
                    if (account.getCurrentIdentity() != null) {
                        method.addHeader("tenant_id", account.getCurrentIdentity().getNetwork_unique_name());
                        method.addHeader("NETWORK-ID", String.valueOf(account.getCurrentIdentity().getNetwork_id()));
                    }
                    // DOMAIN-ID is sent only for positive domain ids.
                    int domainId = MXKit.getInstance().getCurrentDomainId(context);
                    if (domainId > 0) {
                        method.addHeader("DOMAIN-ID", String.valueOf(domainId));
                    }
                    method.addHeader("Content-Type", "application/x-www-form-urlencoded");
                    HashMap<String, String> header = MXKit.getInstance().getCustomHeaders(imageurl);
                    if (header != null && header.size() > 0) {
                        for (Map.Entry<String, String> entry : header.entrySet()) {
                            method.addHeader(entry.getKey(), entry.getValue());
                        }
                    }
                    // With VPN enabled, the third-party headers go to the kit's proxy layer rather
                    // than onto this request.
                    if (MXKit.getInstance().getKitConfiguration().isVpnEnable(context)) {
                        HashMap<String, String> headers = MXKit.getInstance().getThirdHeaders(imageurl);
                        MXKit.getInstance().setProxyHeaders(headers);//put公共的头部
                    }
                }
                HttpResponse response = client.execute(method);
                // The status code comes from the HttpURLConnection, while the message body comes
                // from the client's response.
                int statusCode = conn.getResponseCode();
                // 资源无法找到
                if (statusCode == 404) {
                    // The failure flag is set before the body is read, so it stays false even if
                    // reading the body throws.
                    success = false;
                    // EntityUtils decodes as ISO-8859-1 when the entity names no charset, so the
                    // text is turned back into bytes and reread as UTF-8.
                    String result = EntityUtils.toString(response.getEntity());
                    result = new String(result.getBytes("ISO-8859-1"), "UTF-8");
                    if (!TextUtils.isEmpty(result))
                        throw new DownloadException(result);
                    else
                        throw new DownloadException(context.getString(R.string.mx_file_download_error_404));
                }
                // 请求参数有误
                else if (statusCode == 400) {
                    // Same handling as 404, with the 400 fallback message when the body is empty.
                    success = false;
                    String result = EntityUtils.toString(response.getEntity());
                    result = new String(result.getBytes("ISO-8859-1"), "UTF-8");
                    if (!TextUtils.isEmpty(result))
                        throw new DownloadException(result);
                    else
                        throw new DownloadException(context.getString(R.string.mx_file_download_error_400));
                }
                // 权限不足
                else if (statusCode == 401) {
                    // Same handling as 404, with the 401 fallback message.
                    success = false;

                    String result = EntityUtils.toString(response.getEntity());
                    result = new String(result.getBytes("ISO-8859-1"), "UTF-8");
                    if (!TextUtils.isEmpty(result))
                        throw new DownloadException(result);
                    else
                        throw new DownloadException(context.getString(R.string.mx_file_download_error_401));
                }
                // 禁止访问
                else if (statusCode == 403) {
                    // Same handling as 404, with the 403 fallback message.
                    success = false;

                    String result = EntityUtils.toString(response.getEntity());
                    result = new String(result.getBytes("ISO-8859-1"), "UTF-8");
                    if (!TextUtils.isEmpty(result))
                        throw new DownloadException(result);
                    else
                        throw new DownloadException(context.getString(R.string.mx_file_download_error_403));
                } else
                    throw new IOException();
            } catch (DownloadException e) {
                // Rethrown so the generic catch below does not swallow the status-specific
                // message.
                throw e;
            } catch (Exception e) {
                // Other statuses end in the IOException above, which is printed here; control then
                // continues to conn.getInputStream, which throws for statuses of 400 and above,
                // and download converts that to a DownloadException.
                e.printStackTrace();
            }
        } else {
            // Reached only for a 200 response.
            success = true;
        }

        String contentTypeName = conn.getContentType();
        String charsetName = "UTF-8";
        // Only the exact ";charset=" form is matched: "text/plain;charset=GBK" yields GBK, while
        // "text/plain; charset=GBK" keeps UTF-8.
        if (contentTypeName != null && !"".equals(contentTypeName) && contentTypeName.indexOf(";charset=") != -1) {
            charsetName = contentTypeName.substring(contentTypeName.indexOf(";charset=") + 9);
        }

        inputStream = conn.getInputStream();
        // A non-empty name without a dot is treated as lacking an extension and is replaced like a
        // missing one.
        boolean illegalFileName = (!TextUtils.isEmpty(fileName)) && !fileName.contains(".");

        if (TextUtils.isEmpty(fileName) || illegalFileName) {
            String contentDis = conn.getHeaderField("Content-disposition");
            if (!Strings.isEmpty(contentDis)) {
                try {
                    // Quotes and every space are removed, so 'attachment; filename="a b.txt"'
                    // becomes 'attachment;filename=ab.txt'.
                    contentDis = contentDis.replaceAll("\"", "");
                    contentDis = contentDis.replaceAll(" ", "").trim();
                    MXLog.log("mxdebug", "[DefaultDownloader][createDownloadRelative] contentDis {} ", contentDis);
                    String parseResult = parseFileName(contentDis);
                    // A name with characters outside ISO-8859-1 that the response charset can
                    // encode is URL-decoded as is; otherwise its characters are taken as Latin-1
                    // bytes, reread in that charset, then URL-decoded.
                    boolean isUnicode = Charset.forName("ISO-8859-1").newEncoder().canEncode(parseResult);
                    boolean isReallyUnicode = Charset.forName(charsetName).newEncoder().canEncode(parseResult);
                    if (!isUnicode && isReallyUnicode) {
                        fileName = URLDecoder.decode(parseResult, charsetName);
                    } else {
                        fileName = URLDecoder.decode(new String(parseResult.getBytes("ISO-8859-1"), charsetName), charsetName);
                    }
                } catch (Exception e) {
                    // Any parse or decode failure leaves fileName unchanged, so the fallbacks
                    // below still apply.
                    MXLog.log("mxdebug", "[DefaultDownloader][createDownloadRelative] e {} ", e);
                }
            } else {
                // Takes everything after the last slash, including any query string.
                String fileNameTmp = imageurl.substring(imageurl.lastIndexOf("/") + 1, imageurl.length());
                fileName = URLDecoder.decode(new String(fileNameTmp.getBytes("ISO-8859-1"), charsetName), charsetName);
            }
            if (!TextUtils.isEmpty(fileName)) {
                // Keeps only the last path element, e.g. "../a/x.txt" becomes "x.txt", and a bare
                // "." or ".." is cleared so the fallbacks run.
                fileName = new File(fileName).getName();
                if (".".equals(fileName) || "..".equals(fileName)) {
                    fileName = "";
                }
            }

            // 获取不到文件名的时候
            if (TextUtils.isEmpty(fileName)) {
                // When the stream supports mark, a sniffed MIME type such as "image/png" becomes
                // the name; otherwise this yields null and the next fallback runs.
                fileName = HttpURLConnection.guessContentTypeFromStream(inputStream);
            }

            // 获取不到文件类型的时候
            if (TextUtils.isEmpty(fileName)) {
                fileName = FileUtil.getFileNameFromUrl(imageurl);
            }

            // 获取不到文件名的时候
            if (TextUtils.isEmpty(fileName)) {
                // Last resort: the current time in milliseconds as a name without extension.
                fileName = System.currentTimeMillis() + "";
            }
        }

        // The metadata is derived from the final name chosen above, so it depends on which
        // fallback produced it.
        String contentType = FileUtil.getContentType(fileName);
        String catalog = FileUtil.getCatalog(contentType);
        String thumbnail_url = FileUtil.getThumbnailUrl(contentType);

        // The name is adjusted against saveDir before the output file is built, and this adjusted
        // name is what the listener receives.
        fileName = KitCommonUtils.getUniqueFileName(saveDir.getAbsolutePath(), fileName);

        this.outputFile = new File(saveDir, fileName);

        // An existing file is deleted here, but the FileOutputStream opened below creates it again
        // either way.
        if (this.outputFile.exists()) {
            this.outputFile.delete();
        } else {
            // 创建文件
            this.outputFile.createNewFile();
        }

        // 文件总大小
        this.contentLength = conn.getContentLength();

        // getContentLength returns -1 when the length is unknown; normalising to 0 makes
        // computeProgress return raw byte counts.
        if (this.contentLength <= 0) {
            this.contentLength = 0;
            this.hasContentLength = false;
        } else
            this.hasContentLength = true;

        FilePO po = new FilePO();
        po.setCatalog(catalog);
        po.setDownload_url(imageurl);
        po.setName(fileName);
        po.setContent_type(contentType);
        po.setDownload_at(System.currentTimeMillis());
        po.setThumbnail_url(thumbnail_url);
        // onFileInfo fires before any byte is written, with the resolved name, type and download
        // URL.
        listener.onFileInfo(po);

        // Opening the stream truncates the file, so a fresh download never appends to old data.
        outputStream = new FileOutputStream(outputFile);
    }

    /**
     * 下载资源
     *
     * @param path 资源的物理路径
     * @throws IOException
     * @throws DownloadException
     */
    private void downloadFile(String path, String cookie) throws IOException, DownloadException {
        // The order is required: copyStream and closeStreams use the streams that prepareFile
        // opens.
        prepareFile(path, cookie);
        copyStream();
        closeStreams();
    }

    /**
     * Prefers the RFC 5987 forms, so 'attachment;filename*=utf-8''a%20b.txt' yields 'a%20b.txt',
     * and decoding is left to the caller.
     */
    private String parseFileName(String contentDis) {
        String marchString = "filename = ";
        if (!contentDis.contains("filename = ")) {
            marchString = "filename=";
        }

        // The marker is searched in a lower-cased copy, so "FileName*=UTF-8''" is matched as well.
        if (contentDis.toLowerCase().contains("filename*=utf-8''")) {
            if (contentDis.toLowerCase().contains("filename*=utf-8''")) {
                marchString = "filename*=utf-8''";
            }
        } else if (contentDis.toLowerCase().contains("filename*=utf-8'zh_cn'")) {
            if (contentDis.toLowerCase().contains("filename*=utf-8'zh_cn'")) {
                marchString = "filename*=utf-8'zh_cn'";
            }
        }

        MXLog.log("mxdebug", "[DefaultDownloader][createDownloadRelative] contentDis marchString result: {} ", marchString);

        contentDis = contentDis.replaceAll("\"", "");
        MXLog.log("mxdebug", "[DefaultDownloader][createDownloadRelative] contentDis result: {} ", contentDis);

        // The index found in the lower-cased copy is applied to the original string, keeping the
        // name's own case.
        int index = contentDis.toLowerCase().indexOf(marchString);
        int lastIndex = index + marchString.length();
        String parseResult = contentDis.substring(lastIndex);
        return parseResult;
    }

    // 保证HttpURLConnection响应是OK的
    private boolean isResponseOk(HttpURLConnection conn) throws IOException {
        // Only exactly 200 counts; 206, redirects and every other status take the fallback path in
        // prepareFile.
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            return true;
        }
        return false;
    }

    /**
     * @return 外部存储是否已安装
     */
    private boolean isExternalStorageMounted() {
        // Checked on every download, whatever directory saveDir points to.
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Reports only changes: a second 25 after 25 returns false, so the listener is not called
     * again.
     */
    private boolean updateProgressIfChanged(long progress) {
        if (this.lastProgress != progress) {
            this.lastProgress = progress;
            return true;
        }
        return false;
    }

    /**
     * A null listener skips progress reports only; onFileInfo and onDownloadComplete are still
     * called directly.
     */
    private void notifyProgress(long progress) {
        if (this.listener == null)
            return;
        if (updateProgressIfChanged(progress)) {
            this.listener.onDownloading(progress, this.hasContentLength);
        }
    }

    /**
     * Copies in 1024-byte chunks and computes progress after each chunk.
     */
    private void copyStream() throws IOException {
        int len;
        byte buffer[] = new byte[1024];

        this.lastProgress = -1;
        this.downloadedBytes = 0;

        while ((len = this.inputStream.read(buffer)) != -1) {
            this.outputStream.write(buffer, 0, len);
            this.downloadedBytes += len;
            this.notifyProgress(computeProgress(this.downloadedBytes));
        }
        // The loop ends only when read returns -1, so completion is reported after the last chunk
        // is written and before the streams are closed.
        if (len == -1) {
            this.listener.onDownloadComplete(this.outputFile);
        }
    }

    /**
     * Read after download to tell a fallback error status from a successful run.
     */
    public boolean isSuccess() {
        return success;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setRequestParams(RequestConfig params) {
        requestParams = params;
    }

    /**
     * 下载方法
     *
     * @param path 资源的物理路径
     * @throws DownloadException
     */
    public void download(String path, String cookie) throws DownloadException {
        // The exception message says no SD card is inserted, so the file cannot be downloaded.
        if (!isExternalStorageMounted()) {
            throw new DownloadException("未插入SD卡，无法下载文件");
        }
        try {
            // A DownloadException from prepareFile passes through unchanged, and every
            // IOException, including a malformed URL, is rethrown with its message.
            downloadFile(path, cookie);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw new DownloadException(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            throw new DownloadException(e.getMessage());
        }
    }

    /**
     * 下载事件监听器
     */
    public interface DownloadCallback {

        /**
         * 下载过程中的事件回调
         *
         * @param progress         已经下载的百分比
         * @param hasContentLength 资源大小是否已知
         */
        public void onDownloading(long progress, boolean hasContentLength);

        /**
         * Called once per download, after the name is resolved and before any bytes are copied.
         */
        public void onFileInfo(FilePO fileInfo);

        /**
         * 下载完成后的事件回调
         *
         * @param outputFile 下载的本地文件
         */
        public void onDownloadComplete(File outputFile);
    }
}
