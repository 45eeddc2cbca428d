/*
 * Runs as an RxJava Observable source that recovers message history. subscribe checks the range
 * parameters and the current identity, and requestToken posts the range and keeps the returned
 * token. A loop then polls the recovery endpoint with that token until the response carries a
 * download URL. The zip is streamed into the cache directory and its entry paths are checked
 * against the extraction folder; it is then unzipped, and HistoryMessageManager imports the
 * .message files, reporting progress and completion through the same emitter. The token and
 * emitter fields are shared between requestToken and subscribe. Everything runs on the subscribing
 * thread, which blocks while polling sleeps and while files are handed to the import pool.
 */
package com.welbefen.kit.internal.common.assist;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.ErrorHandler;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.internal.core.downloader.DownloadHttpClient;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;

import unnamed.CacheManager;
import unnamed.HttpRequestClient;

/**
 * 下载并导入历史消息数据 .
 */
public class HistoryMessageDownloader implements ObservableOnSubscribe<JSONObject> {
    // 起始时间参数（begin_date）
    private String beginDate;
    // 时间范围参数（last_range），小于0表示未指定
    private int lastRange = -1;
    /**
     * Set by subscribe before requestToken runs, because requestToken reports through it; also
     * handed to the importer, so progress and completion arrive on the same stream.
     */
    private ObservableEmitter observer;
    private Context context;
    /**
     * Starts as the token from requestToken; each poll without download_url replaces it with the
     * token in that response, and subscribe stops if it is still empty after requestToken.
     */
    private String token;
    private static final int BUFFER_SIZE = 8192;
    /**
     * Static, so every instance shares the directory last assigned by a constructor; subscribe
     * deletes it wholesale before each download.
     */
    private static String cacheDirPath;

    public HistoryMessageDownloader(Context context, int lastRange, String beginDate) {
        this.context = context;
        this.lastRange = lastRange;
        this.beginDate = beginDate;
        // Download and extraction both live under history_message in the app cache, e.g.
        // <cache>/history_message/<millis>.zip and <cache>/history_message/messages.
        this.cacheDirPath = context.getCacheDir().getAbsolutePath() + File.separator + "history_message";
    }

    /**
     * Resolves every entry name against targetDir through canonical paths and returns false as
     * soon as one lands outside it; an entry resolving to the directory itself passes. Example:
     * with targetDir /c/messages, an entry named ../x.txt resolves to /c/x.txt, which does not
     * start with /c/messages/, so the result is false.
     */
    private static boolean entriesStayInside(String zipFilePath, String targetDir) throws IOException {
        String base = new File(targetDir).getCanonicalPath();
        // The trailing separator keeps a sibling such as /c/messages2 from matching the
        // /c/messages prefix.
        String prefix = base + File.separator;
        ZipFile zip = new ZipFile(zipFilePath);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String path = new File(targetDir, entries.nextElement().getName()).getCanonicalPath();
                if (!path.equals(base) && !path.startsWith(prefix)) {
                    return false;
                }
            }
        } finally {
            // Closed in finally so an early false return or an IOException from getCanonicalPath
            // does not leave the archive open.
            zip.close();
        }
        return true;
    }

    /**
     * 获取token .
     */
    private void requestToken() {

        // 只支持两种模式，参数必须指定其中一项
        String param = "";
        // A non-negative lastRange wins even when beginDate is also set; subscribe has already
        // rejected the case where neither is given.
        if (lastRange >= 0) {
            param = "last_range=" + lastRange;
        } else {
            param = "begin_date=" + beginDate;
        }

        RequestConfig config = new RequestConfig();
        config.setMethod(MXMethod.POST);
        List<NameValuePair> formParam = new ArrayList<NameValuePair>();
        config.setParams(null);
        config.setUploadFiles(null);
        config.setFormParams(formParam);
        config.setSilent(true);
        // The chosen parameter is inserted into the recover interface itself; the form parameter
        // list stays empty.
        config.applyInterface(MXInterface.MESSAGE_RECOVER_POST.insertParam(param));

        Object finalResult = null;
        try {
            finalResult = new HttpRequestClient().request(context, config);
        } catch (Exception e) {
            // Exceptions become an MXError from ErrorHandler, so the code below only has to tell
            // an MXError from a JSONObject result.
            MXError errorObject = ErrorHandler.handleException(context, config, e);
            finalResult = errorObject;
            ((MXError) finalResult).setSilent(config.isSilent());
        }
        // A null response becomes an MXError with code -1000 and the server error text, so it is
        // reported like any other failure.
        if (finalResult == null) {
            finalResult = new MXError();
            ((MXError) finalResult).setErrorCode(-1000);
            ((MXError) finalResult).setMessage(
                context.getString(R.string.mx_error_server, String.valueOf(((MXError) finalResult).getErrorCode())));
        }

        // On failure the emitter gets a type 1 item rather than onError; token stays empty, so
        // subscribe returns right after this call.
        if (finalResult instanceof MXError) {

            // type为1表示请求错误
            if (observer != null && !observer.isDisposed()) {
                JSONObject result = new JSONObject();
                result.put("type", 1);
                result.put("message", ((MXError) finalResult).getMessage());
                observer.onNext(result);
            }

        } else {
            JSONObject result = (JSONObject) finalResult;
            // 返回token值
            String remoteToken = result.getString("token");
            // A success body without a token ends the stream with onError, and because token stays
            // empty subscribe returns without downloading.
            if (TextUtils.isEmpty(remoteToken)) {
                if (observer != null && !observer.isDisposed()) {
                    observer.onError(new Throwable("token获取失败"));
                }
            } else {
                this.token = remoteToken;
            }
        }
    }

    @Override
    public void subscribe(ObservableEmitter<JSONObject> e) throws Exception {
        observer = e;
        // Parameters and identity are checked before any network call; a missing parameter or
        // identity ends the stream with onError.
        if (this.lastRange < 0 && TextUtils.isEmpty(this.beginDate)) {
            if (observer != null && !observer.isDisposed()) {
                observer.onError(new Throwable("参数错误"));
            }
            return;
        }

        UserAccount account = CacheManager.getInstance().getCurrentUser();
        if (account == null || account.getCurrentIdentity() == null) {
            if (e != null && !e.isDisposed()) {
                e.onError(new Throwable("身份为空"));
            }
            return;
        }
        account.getCurrentIdentity().getId();
        account.getCurrentIdentity().getNetwork_id();

        // Must run after observer is assigned above, because requestToken reports its failures
        // through that field.
        requestToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }
        // 清空文件夹
        FileUtil.deleteRecursively(new File(cacheDirPath));

        // The file name is fixed before the loop, so every download pass writes to this same path.
        String zipFilePath = cacheDirPath + File.separator + System.currentTimeMillis() + ".zip";

        // 开始下载
        while (true) {
            // Ends polling when the subscriber disposes; RxJava's create emitter also reports
            // disposed after onError, so each failure branch below that calls onError without
            // breaking ends the loop on its next pass.
            if (observer != null && observer.isDisposed()) {
                break;
            }

            RequestConfig config = new RequestConfig();
            config.setMethod(MXMethod.GET);
            List<NameValuePair> formParam = new ArrayList<NameValuePair>();
            config.setParams(null);
            config.setUploadFiles(null);
            config.setFormParams(formParam);
            config.setSilent(true);
            config.applyInterface(MXInterface.GET_RECOVER_FILE_DOWN_URL.insertParam(token));

            Object finalResult = null;
            try {
                finalResult = new HttpRequestClient().request(context, config);
            } catch (Exception ex) {
                MXError errorObject = ErrorHandler.handleException(context, config, ex);
                finalResult = errorObject;
                ((MXError) finalResult).setSilent(config.isSilent());
            }
            if (finalResult == null) {
                finalResult = new MXError();
                ((MXError) finalResult).setErrorCode(-1000);
                ((MXError) finalResult).setMessage(
                    context.getString(R.string.mx_error_server, String.valueOf(((MXError) finalResult).getErrorCode())));
            }

            // A failed poll calls onError and does not break; the disposal check at the loop top
            // then ends the loop.
            if (finalResult instanceof MXError) {
                // 查询失败，通知错误
                if (observer != null && !observer.isDisposed()) {
                    observer.onError(new Throwable(((MXError) finalResult).getMessage()));
                }
            } else {
                // 准备下载文件
                JSONObject jsonObject = (JSONObject) finalResult;

                // 如果已经返回下载链接，则开始下载文件
                boolean isLastQuery = jsonObject.containsKey("download_url");
                // 如果没有，则等待下一次查询，设置下次查询时间间隔
                if (isLastQuery) {
                    String downloadUrl = jsonObject.getString("download_url");
                    // A relative URL is prefixed with the configured server host, e.g.
                    // /files/h.zip becomes the host followed by /files/h.zip; a URL already
                    // starting with the host is used unchanged.
                    if (!downloadUrl.startsWith(MXKit.getInstance().getKitConfiguration().getServerHost())) {
                        downloadUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + downloadUrl;
                    }
                    DownloadHttpClient client =
                        DownloadHttpClient.newInstance(MXKit.getInstance().getUseragent(), context);
                    HttpGet get = new HttpGet(downloadUrl);

                    UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
                    UserToken userToken = MXPreferenceEngine.getInstance(context).getUserToken();
                    // Authorization, tenant and network headers are added only when both a current
                    // user and a stored user token exist; otherwise the GET is sent without them.
                    if (currentUser != null && userToken != null) {
                        if (userToken.getAccess_token() != null && !"".equals(userToken.getAccess_token())) {
                            get.addHeader("Authorization", "Bearer " + userToken.getAccess_token());
                        }
                        if (currentUser.getCurrentIdentity() != null) {
                            get.addHeader("tenant_id", currentUser.getCurrentIdentity().getNetwork_unique_name());
                            get.addHeader("NETWORK-ID", String.valueOf(currentUser.getCurrentIdentity().getNetwork_id()));
                        }
                        int domainId = MXKit.getInstance().getCurrentDomainId(context);
                        // A domain id of zero or below counts as absent and no DOMAIN-ID header is
                        // sent.
                        if (domainId > 0) {
                            get.addHeader("DOMAIN-ID", String.valueOf(domainId));
                        }
                        get.addHeader("Content-Type", "application/x-www-form-urlencoded");
                    }

                    HttpResponse httpResponse = client.execute(get);

                    int code = httpResponse.getStatusLine().getStatusCode();
                    if (code == 200) {
                        File folder = new File(cacheDirPath);
                        // Recreates the folder deleted before the loop, since RandomAccessFile
                        // cannot create missing parent directories.
                        folder.mkdirs();

                        File file = new File(zipFilePath);
                        // 以追加方式写入文件
                        RandomAccessFile out = new RandomAccessFile(file, "rw");

                        InputStream inputStream = httpResponse.getEntity().getContent();

                        byte[] buffer = new byte[BUFFER_SIZE];
                        BufferedInputStream bis = new BufferedInputStream(inputStream, BUFFER_SIZE);
                        int len = -1;
                        try {
                            // Seeking to the current length appends to whatever the file holds;
                            // the file starts empty because the folder was cleared before the
                            // loop.
                            out.seek(out.length());
                            while ((len = bis.read(buffer, 0, BUFFER_SIZE)) != -1) {
                                out.write(buffer, 0, len);
                            }
                        } finally {
                            // Releases the client and closes both streams even when a read or
                            // write throws; the exception still propagates out of subscribe.
                            client.release();
                            out.close();
                            bis.close();
                            inputStream.close();
                        }

                        // 解压缩
                        String targetDir = cacheDirPath + File.separator + "messages";
                        File dir = new File(targetDir);
                        dir.mkdirs();
                        // The archive is inspected before unzipping, and extraction is refused
                        // with onError when any entry would resolve outside the messages folder.
                        if (!entriesStayInside(zipFilePath, targetDir)) {
                            if (observer != null && !observer.isDisposed()) {
                                observer.onError(new Throwable("下载失败"));
                            }
                            break;
                        }
                        FileUtil.unzip(zipFilePath, targetDir);

                        // 文件已下载完成，开始导入
                        HistoryMessageManager.getInstance().startExecutor();
                        // Blocks this thread until each file has been handed to the pool or the
                        // emitter is disposed; completion is emitted later by the workers, so the
                        // loop can end right here.
                        HistoryMessageManager.getInstance().importHistory(observer, targetDir);
                        break;
                    } else {
                        if (observer != null && !observer.isDisposed()) {
                            observer.onError(new Throwable("下载失败"));
                        }
                    }
                } else {
                    // 更新查询token
                    this.token = jsonObject.getString("token");
                    // 更新查询间隔
                    int req_interval = jsonObject.getIntValue("req_interval");
                    // Sleeps req_interval seconds before the next poll, e.g. 3 gives 3000 ms; a
                    // missing field reads as 0 through getIntValue, so the next poll follows at
                    // once, and an interrupted sleep just makes the poll run sooner.
                    try {
                        Thread.sleep(req_interval * 1000);
                    } catch (Exception ex) {
                        // ignore
                    }
                }
            }
        }
    }
}
