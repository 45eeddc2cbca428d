/*
 * Downloads a FilePO's URL as an AsyncTask, first into a temporary file in a directory and then
 * renamed to the final name, reporting to an optional DownloadCallback. onPreExecute records the
 * start time. doInBackground calls downloadFile, which sends an authenticated GET, rejects
 * 400/401/403/404 with DownloadException, resumes an existing temp file with a Range request, and
 * streams the body through copyStream into a ProgressFileWriter. Each write publishes this run's
 * byte count, and onProgressUpdate turns it into percent and speed on the UI thread; copyStream
 * reads that speed back to detect stalls. onPostExecute compares the temp file's length with the
 * content length before renaming it and calling finishDownload or errorDownload, while a final
 * file that already existed at construction skips the network entirely.
 */
package com.welbefen.kit.internal.core.downloader;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.ErrorHandler;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.helper.HttpLogHelper;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.utils.logutils.HttpLog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.util.EntityUtils;

import unnamed.CacheManager;

/**
 * Download the source file to the specified directory
 * 下载文件任务
 */
public class DownloadTask extends AsyncTask<Void, Integer, Long> {
    private static final String TAG = "DownloadTask";
    private static final boolean LOG_ENABLED = true;
    private static final int BUFFER_SIZE = 1024 * 8;

    /**
     * Milliseconds the computed speed may stay at zero while copying before copyStream throws
     * ConnectTimeoutException.
     */
    public static final int STALL_TIMEOUT_MS = 30000;
    /**
     * Appended to the target name to form the partial file that collects bytes until onPostExecute
     * renames it.
     */
    public static final String TEMP_SUFFIX = ".tmp";

    /*
     * the file that will be downloaded
     */
    private FilePO fileInfo;

    /**
     * Both files stay null when the constructor catches a NullPointerException for a missing file
     * name.
     */
    private File localFile;
    private File tempFile;

    private DownloadCallback listener;
    /**
     * Decided once at construction; when true, doInBackground and onPostExecute report the
     * existing file without downloading.
     */
    private boolean localFileExists = false;

    /**
     * Content length from the first response, -1 when the server sends none; onProgressUpdate also
     * rewrites it on the UI thread from the split value published by downloadFile.
     */
    private long totalSize;
    /**
     * Bytes written during this run only, as counted by ProgressFileWriter; resumeOffset is kept
     * separately.
     */
    private long downloadedBytes;
    private RandomAccessFile writer;

    private MXError error = null;
    private Context context;

    private DownloadHttpClient httpClient;
    private HttpGet request;
    private HttpResponse response;

    /*
     * get 文件是否可以进行断点续传，true 可以，false 不可以。
     */
    private boolean resumable;
    /**
     * Milliseconds from startTime to the latest single-value progress update.
     */
    private long elapsedTime;
    private long percent;
    /**
     * Temp file length when a Range request got 206, or 0 when nothing is resumed or the server
     * answered the Range request with 200.
     */
    private long resumeOffset;
    /**
     * Integer bytes per millisecond, so anything under 1000 bytes per second reads as 0 and counts
     * toward the stall timeout in copyStream.
     */
    private long speed;
    private long startTime;

    /**
     * Without a callback, the outcome is visible only through the getters.
     */
    public DownloadTask(Context context, FilePO fileInfo, String dirPath) {
        this(context, fileInfo, dirPath, null);
    }

    /**
     * Only the last path segment of the name is kept, so a name "docs/q1/report.pdf" with
     * directory d gives d/report.pdf and d/report.pdf.tmp.
     */
    public DownloadTask(Context context, FilePO fileInfo, String dirPath, DownloadCallback listener) {
        this.resumable = true;
        this.fileInfo = fileInfo;
        this.context = context;
        this.listener = listener;
        try {
            String fileName = new File(fileInfo.getName()).getName();
            localFile = new File(dirPath, fileName);
            if (localFile.exists()) {
                localFileExists = true;
            }
            tempFile = new File(dirPath, fileName + TEMP_SUFFIX);
        } catch (NullPointerException npe) {
            MXLog.e("error", "file name is null: " + npe);
            MXLog.log("error", "[DownloadTask] error {} ", npe);
            // With a null name neither file is created, so the existing-file shortcut cannot
            // apply.
            localFileExists = false;
        }

    }

    public void setResumable(boolean resume) {
        this.resumable = resume;
    }

    /**
     * Appends the response body to out and returns the bytes copied in this call, or -1 when
     * either stream is null. The loop ends at end of stream or on cancellation, while a lost
     * network or a zero speed lasting longer than STALL_TIMEOUT_MS throws instead. The finally
     * block always releases and nulls httpClient and closes both streams.
     */
    private int copyStream(InputStream input, RandomAccessFile out) throws IOException, NetworkErrorException {
        if ((input == null) || (out == null)) {
            MXLog.log("error", "[DownloadTask][copy] input or out is empty and return!");
            return -1;
        }
        byte[] buffer = new byte[BUFFER_SIZE];
        BufferedInputStream in = new BufferedInputStream(input, BUFFER_SIZE);
        int count = 0, length;
        long stallTime = -1;
        MXLog.v(TAG, "length" + out.length());
        try {
            // Seeking to the current length makes new bytes follow those kept from an earlier run
            // instead of overwriting them.
            out.seek(out.length());
            // isCancelled is checked before each read, so a cancel stops the copy after at most
            // one more buffer.
            while ((!this.isCancelled()) && (length = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
                MXLog.v(TAG, "write length " + length);
                out.write(buffer, 0, length);
                count += length;
                // Connectivity is rechecked after every chunk, so losing the network aborts
                // mid-copy with NetworkErrorException.
                if (!NetworkUtils.isNetworkConnected(context)) {
                    MXLog.log("error", "[DownloadTask][copy] Network blocked.");
                    throw new NetworkErrorException("Network blocked.");
                }
                // The first zero reading starts the stall clock and any nonzero reading resets it;
                // for example, zero from t=0 and still zero at t=30001 ms throws.
                if (speed == 0) {
                    if (stallTime > 0) {
                        if ((System.currentTimeMillis() - stallTime) > STALL_TIMEOUT_MS) {
                            MXLog.log("error", "[DownloadTask][copy] connection time out.");
                            throw new ConnectTimeoutException("connection time out.");
                        }
                    } else {
                        stallTime = System.currentTimeMillis();
                    }
                } else {
                    stallTime = -1;
                }
            }
        } finally {
            // Nulling the field after release keeps doInBackground's finally block from releasing
            // the same client again.
            this.httpClient.release();
            this.httpClient = null;
            out.close();
            in.close();
            input.close();
        }
        return count;
    }

    /**
     * RandomAccessFile that publishes its running byte total after every write; a single published
     * value is what onProgressUpdate treats as a progress tick rather than a size update.
     */
    private final class ProgressFileWriter extends RandomAccessFile {
        private int writtenBytes = 0;
        public ProgressFileWriter(File file, String mode) throws FileNotFoundException {
            super(file, mode);
        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            super.write(buffer, offset, count);
            // The total starts at zero for each writer, so bytes already in the temp file from a
            // resume are not included.
            writtenBytes += count;
            DownloadTask.this.publishProgress(writtenBytes);
        }
    }

    /**
     * Sends the request and copies the body, returning the bytes copied in this run, or the
     * content length when the final file already matches it. Every failure leaves as an exception,
     * which doInBackground converts to an MXError.
     */
    private long downloadFile(String downloadUrl) throws NetworkErrorException, IOException, DownloadException {
        long storage;
        final ProgressFileWriter out;
        //检查网络状态
        if (!NetworkUtils.isNetworkConnected(context)) {
            MXLog.log("error", "[DownloadTask][download] Network blocked.");
            throw new NetworkErrorException("Network blocked.");
        }
        String useragent = MXKit.getInstance().getUseragent();
        httpClient = DownloadHttpClient.create(useragent, context);
        request = new HttpGet(downloadUrl);
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        UserToken userToken = MXPreferenceEngine.getInstance(this.context).getUserToken();
        // Every header below, Content-Type included, is added only when both a current user and a
        // stored token exist; otherwise the GET goes out with none of them.
        if (account != null && userToken != null) {
            // A null or empty access token leaves out only the Authorization header.
            if (userToken.getAccess_token() != null && !"".equals(userToken.getAccess_token())) {
                request.addHeader("Authorization", "Bearer " + userToken.getAccess_token());
            }
            if (account.getCurrentIdentity() != null) {
                request.addHeader("tenant_id", account.getCurrentIdentity().getNetwork_unique_name());
                request.addHeader("NETWORK-ID", String.valueOf(account.getCurrentIdentity().getNetwork_id()));
            }
            final int currentDomainId = MXKit.getInstance().getCurrentDomainId(this.context);
            // A domain id of 0 or less leaves out the DOMAIN-ID header.
            if (currentDomainId > 0){
                request.addHeader("DOMAIN-ID", String.valueOf(currentDomainId));
            }
            this.request.addHeader("Content-Type", "application/x-www-form-urlencoded");
            // Custom headers follow the built-in ones; addHeader appends rather than replaces, so
            // a repeated name is sent twice.
            final HashMap<String, String> headers = MXKit.getInstance().getCustomHeaders(downloadUrl);
            if (headers != null && headers.size() > 0) {
                for (Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<String, String> entry = it.next();
                    String key = entry.getKey();
                    String value = entry.getValue();
                    this.request.addHeader(key, value);
                }
            }
            // With VPN enabled, the third-party headers go to setProxyHeaders rather than onto
            // this request.
            if(MXKit.getInstance().getKitConfiguration().isVpnEnable(context)){
                final HashMap<String, String> thirdHeaders = MXKit.getInstance().getThirdHeaders(downloadUrl);
                MXKit.getInstance().setProxyHeaders(thirdHeaders);
            }
        }
        //发起get请求
        this.response = httpClient.execute(request);
        int statusCode = this.response.getStatusLine().getStatusCode();
        if (LOG_ENABLED) {
            HttpLogHelper.logHttpRequest(TAG, request, this.httpClient.getParams(), this.response, null, System.currentTimeMillis() - startTime);
        }
        // For these four statuses a non-empty response body becomes the error message, otherwise a
        // localized string is used; any other status goes on to the size checks.
        if (statusCode == 404) {
            String errResponse = EntityUtils.toString(this.response.getEntity());
            MXLog.log("error", "[DownloadTask][download] download 404 {} ", errResponse);
            if (!TextUtils.isEmpty(errResponse)) {
                throw new DownloadException(errResponse);
            }
            throw new DownloadException(this.context.getString(R.string.mx_file_download_error_404));
        }else if (statusCode == 400) {
            String errResponse = EntityUtils.toString(this.response.getEntity());
            MXLog.log("error", "[DownloadTask][download] download 400 {} ", errResponse);
            if (!TextUtils.isEmpty(errResponse)) {
                throw new DownloadException(errResponse);
            }
            throw new DownloadException(this.context.getString(R.string.mx_file_download_error_400));
        }else if (statusCode == 401) {
            String errResponse = EntityUtils.toString(this.response.getEntity());
            MXLog.log("error", "[DownloadTask][download] download 401 {} ", errResponse);
            if (!TextUtils.isEmpty(errResponse)) {
                throw new DownloadException(errResponse);
            }
            throw new DownloadException(this.context.getString(R.string.mx_file_download_error_401));
        }else if (statusCode == 403) {
            String errResponse = EntityUtils.toString(this.response.getEntity());
            MXLog.log("error", "[DownloadTask][download] download 403 {} ", errResponse);
            if (!TextUtils.isEmpty(errResponse)) {
                throw new DownloadException(errResponse);
            }
            throw new DownloadException(this.context.getString(R.string.mx_file_download_error_403));
        }
        // getContentLength gives -1 when the length is unknown, and that value flows into the
        // checks below.
        totalSize = response.getEntity().getContentLength();
        MXLog.v(TAG, "totalSize: " + totalSize);
        // A final file of exactly the advertised size counts as already downloaded, so no body is
        // copied and its size is returned.
        if (this.localFile.exists()
                && this.totalSize == this.localFile.length()) {
            MXLog.v(TAG, "Output file already exists. Skipping download.");
            MXLog.log("error", "[DownloadTask][download] Output file already exists. Skipping download.");
            return this.totalSize;
        }

        // With a partial temp file the same request is sent again on a fresh client with a Range
        // header and the first response is dropped; a 4096-byte temp file sends bytes=4096- and
        // sets resumeOffset to 4096.
        if (this.tempFile.exists()) {
            request.addHeader("Range", "bytes=" + this.tempFile.length() + "-");
            this.resumeOffset = tempFile.length();
            this.httpClient.release();
            this.httpClient = DownloadHttpClient.create(useragent, context);
            if (LOG_ENABLED) HttpLog.logHttpCRequest(TAG, request, this.httpClient.getParams());
            this.response = this.httpClient.execute(request);
            if (LOG_ENABLED) HttpLogHelper.logHttpRequest(TAG, request, this.httpClient.getParams(), this.response, null, -1);
            int rangeStatus = this.response.getStatusLine().getStatusCode();
            if (rangeStatus == 200) {
                // The server sent the whole file instead of the remainder, so the temp file starts over.
                this.tempFile.delete();
                this.resumeOffset = 0;
            } else if (rangeStatus != 206) {
                // Only 206 keeps the existing bytes; any status other than 200 or 206 aborts the
                // download.
                throw new DownloadException("Download failed: " + rangeStatus);
            }
            MXLog.v(TAG, "File is not complete, download now.");
            MXLog.v(TAG, "File length:" + tempFile.length() + " totalSize:" + totalSize);
            MXLog.log("error", "[DownloadTask][download] file length {} and total size {} ", this.tempFile.getPath(), this.totalSize);
        }

        // check the free storage first
        storage = StorageUtils.getAvailableBytes();
        MXLog.i(null, "storage:" + storage + " totalSize:" + totalSize);
        // Only the missing part must fit: with a 10 MB total and 4 MB already in the temp file, 6
        // MB of free space is enough; a -1 total makes the difference negative, so the check
        // passes.
        if ((this.totalSize - this.tempFile.length()) > storage) {
            MXLog.log("error", "[DownloadTask][download] SD card no memory.");
            throw new DownloadException("SD card no memory.");
        }
        // Mode rw creates the temp file when it is missing, for example after the 200 branch
        // deleted it, and keeps its bytes otherwise.
        out = new ProgressFileWriter(this.tempFile, "rw");
        writer = out;
        if (LOG_ENABLED) {
            MXLog.i(TAG, "[publishProgress] totalSize:" + totalSize);
        }
        // Progress values are Integer, so the 64-bit size is split into high and low ints; three
        // values mark a size update, and 3,000,000,000 is sent as 0 and -1294967296.
        publishProgress(0, (int) (totalSize >>> 32), (int) totalSize);
        int readedCountTotal = copyStream(response.getEntity().getContent(), out);
        if ((this.resumeOffset + readedCountTotal != this.totalSize) && this.totalSize != -1 && isCancelled()) {
            MXLog.log("error", "[DownloadTask][download] Download incomplete: " + readedCountTotal + " != " + this.totalSize);
            throw new IOException("Download incomplete: " + readedCountTotal + " != " + this.totalSize);
        }
        if (LOG_ENABLED)
            MXLog.i(TAG, "===download===" + this.tempFile.getAbsolutePath() + "=======Download completed successfully.=====" + "tempFile.length=====" + this.tempFile.length());
        // This count excludes resumeOffset.
        return readedCountTotal;
    }

    @Override
    protected Long doInBackground(Void... params) {
        // An existing final file is reported by its length with no network access.
        if (localFileExists && (localFile != null)) {
            MXLog.i(TAG, "[doInBackground]file.length():" + localFile.length());
            MXLog.log("error", "[DownloadTask][doInBackground] local file exist and return! {} ", localFile.length());
            return localFile.length();
        }
        // Stays -1 when downloadFile throws, which onPostExecute treats as failure.
        Long result = -1L;
        String downloadUrl = fileInfo.getDownload_url();

        // Relative URLs get the configured server host as prefix; anything starting with http is
        // used as given.
        if (!downloadUrl.startsWith("http")) {
            downloadUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + downloadUrl;
        }
        try {
            result = downloadFile(downloadUrl);
            if (LOG_ENABLED) MXLog.i(TAG, "[doInBackground]result:" + result);
        } catch (Exception e) {
            MXLog.log("error", "[DownloadTask][doInBackground] error {} ", e);
            // Every exception type is mapped to one MXError, which onPostExecute passes to
            // errorDownload.
            error = ErrorHandler.handleException(context, null, e);
            if (LOG_ENABLED) MXLog.i(TAG, "[doInBackground]Exception:" + e);
            MXLog.e("mx_app_warning", e);
        } finally {
            // copyStream nulls httpClient after releasing it, so this release runs only when the
            // copy never started.
            if (this.httpClient != null) {
                this.httpClient.release();
            }
            // Cancellation is reported here on the worker thread; AsyncTask then calls onCancelled
            // instead of onPostExecute.
            if (isCancelled()) {
                MXLog.log("error", "[DownloadTask][doInBackground] cancel");
                MXLog.v(TAG, "Download cancel " + (error != null ? error.getMessage() : null));
                if (this.listener != null) {
                    this.listener.cancelDownload(this);
                }
            }
        }
        if (LOG_ENABLED) MXLog.i(TAG, "[doInBackground]result return :" + result);
        return result;
    }

    /**
     * get download percent
     */
    public long getPercent() {
        return percent;
    }

    /**
     * Bytes present from a resume plus bytes written in this run.
     */
    public long getCompletedBytes() {
        return (this.downloadedBytes + this.resumeOffset);
    }

    public FilePO getFileInfo() {
        return fileInfo;
    }

    public long getSpeed() {
        return speed;
    }

    public long getResumeOffset() {
        return resumeOffset;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public String getDownloadUrl() {
        return fileInfo.getDownload_url();
    }

    public boolean isResumable() {
        return this.resumable;
    }

    @Override
    protected void onPostExecute(Long result) {
        if (LOG_ENABLED) {
            MXLog.i(TAG, "[onPostExecute]result:" + result);
            MXLog.i(TAG, "isLocalFileExist=" + this.localFileExists + "====file==" + this.localFile + "===tempFile length===" + (this.tempFile != null ? this.tempFile.length() : 0) + "====");
        }
        if (this.localFileExists && (this.localFile != null) && (this.listener != null)) {
            try {
                // getCanonicalPath can throw IOException, which is reported through errorDownload
                // with the error field, normally null on this path.
                fileInfo.setLocal_file_path(this.localFile.getCanonicalPath());
                listener.finishDownload(this);
            } catch (Exception e) {
                MXLog.i(TAG, "[onPostExecute]Exception:" + e.toString());
                MXLog.log("error", "[DownloadTask][onPostExecute] #1 e {} ", e);
                if (listener != null) {
                    listener.errorDownload(this, error);
                }
            }
            return;
        }
        // error can be null here when downloadFile returned -1 because copyStream got a null
        // stream, so listeners must accept a null MXError.
        if ((result == -1) || (error != null)) {
            if (error != null) {
                MXLog.v(TAG, "Download failed " + error.getMessage());
            }
            if (error != null) {
                MXLog.log("error", "[DownloadTask][onPostExecute] #2 e {} ", error.getMessage());
            }
            if (listener != null) {
                listener.errorDownload(this, error);
            }
            return;
        }
        if (LOG_ENABLED) {
            MXLog.i(TAG, "====[onPostExecute]====" + tempFile.getAbsolutePath() + "=====[tempFile size]=======" + tempFile.length() + "===[totalSize]====" + totalSize);
        }
        // The size check runs only for a known positive length, and a -1 length renames the temp
        // file as is; a total of 1000 with a 998-byte temp file discards the temp file, so the
        // next attempt starts over.
        if (totalSize > 0 && tempFile.length() != totalSize) {
            // Delete the downloading file if downloading status is error.
            tempFile.delete();
            if (error != null) {
                MXLog.log("error", "[DownloadTask][onPostExecute] #3 e {} ", error.getMessage());
            }
            if (listener != null) {
                listener.errorDownload(this, error);
            }
            return;
        } else {
            tempFile.renameTo(localFile);
        }
        if (listener != null) {
            try {
                // The canonical path is stored before finishDownload so the callback can read it
                // from getFileInfo.
                fileInfo.setLocal_file_path(this.localFile.getCanonicalPath());
                listener.finishDownload(this);
            } catch (Exception e) {
                MXLog.i(TAG, "[onPostExecute]Exception:" + e.toString());
                if (error != null) {
                    MXLog.log("error", "[DownloadTask][onPostExecute] #4 e {} ", error.getMessage());
                }
                if (listener != null) {
                    listener.errorDownload(this, error);
                }
            }
        }

    }

    @Override
    protected void onPreExecute() {
        // startTime is the base for both elapsedTime and speed, and for the duration logged with
        // the first response.
        startTime = System.currentTimeMillis();
        if (listener != null) listener.preDownload(this);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Progress published after a cancel is dropped, so neither state nor callbacks change.
        if (this.isCancelled()) {
            MXLog.log("error", "[DownloadTask][onProgressUpdate] isCancelled");
            return;
        }
        if (LOG_ENABLED) {
            MXLog.i(TAG, "[onProgressUpdate]progress.length:" + progress.length);
        }
        if (progress.length > 1) {
            // The low int is masked to 32 unsigned bits before it is ORed with the shifted high
            // int, so 0 and -1294967296 give back 3,000,000,000; two values are read as the size
            // directly.
            totalSize = progress.length > 2 ? (((long) progress[1] << 32) | (progress[2] & 0xFFFFFFFFL)) : progress[1];
            if (LOG_ENABLED) MXLog.i(TAG, "[onProgressUpdate]totalSize:" + totalSize);
        } else {
            // A single value is the running byte count from ProgressFileWriter.
            elapsedTime = System.currentTimeMillis() - startTime;
            downloadedBytes = progress[0];
            if (totalSize <= 0) {
                percent = 0;
            } else {
                // Resumed bytes count toward the percentage: resumeOffset 400 plus 100 new bytes
                // of a 1000-byte total gives 50.
                percent = (downloadedBytes + resumeOffset) * 100 / totalSize;
            }
            // Uses only this run's bytes; copyStream reads the result for its stall check.
            speed = downloadedBytes / elapsedTime;
            if (LOG_ENABLED) {
                MXLog.i(TAG, "[onProgressUpdate]downloadPercent:" + percent);
            }
            if (listener != null) {
                listener.updateProcess(this);
                // The timeout is checked only on progress ticks, in elapsed milliseconds.
                if (elapsedTime > listener.timeout(
                )) {
                    // Cancels only while the status is RUNNING; cancel(true) may interrupt the
                    // worker thread, and cancelDownload is called here as well as from
                    // doInBackground's finally block.
                    if (getStatus() == AsyncTask.Status.RUNNING) {
                        MXLog.log("error", "[DownloadTask][onProgressUpdate] cancel");
                        this.cancel(true);
                        listener.cancelDownload(this);
                    }
                }
            }
        }
    }
}
