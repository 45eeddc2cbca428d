/*
 * Runs a list of AttachmentItem uploads on one background thread. For each file not yet complete
 * it creates an upload with a POST, sends 512 KiB PATCH chunks, then fetches the result with a GET
 * whose body becomes the item's reply. The worker writes item status and uploaded size, the
 * progress getters read them, and every listener call is posted to the main thread. The first
 * failure ends the run.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Uploads files one after another in chunks with the tus protocol (1.0.0) to the request's path:
 * create (POST, Upload-Length), send each chunk (PATCH at Upload-Offset, through Apache HttpClient
 * since HttpURLConnection has no PATCH), then read the finished
 * file. A server without tus (404, 405) fails the item with MXError.MX_ERROR_CODE_TUS_NOT_SUPPORT
 * so that FileUploader can fall back to a plain upload. Results reach the listener on the main
 * thread, as a JSON array with the file, like the plain upload's reply.
 */
public class ChunkUploader {

    /**
     * A 1.2 MiB file goes out as chunks of 512, 512 and about 205 KiB.
     */
    private static final int CHUNK_SIZE = 512 * 1024;

    /**
     * volatile because it is set on the caller's thread and read by the worker between files and
     * between chunks.
     */
    private volatile boolean stopped;
    private boolean resumable;
    private List<AttachmentItem> items;
    private final Handler main = new Handler(Looper.getMainLooper());

    public void setResumable(boolean resumable) {
        this.resumable = resumable;
    }

    public void stopUpload() {
        stopped = true;
    }

    /** The percentage of bytes sent over all files. */
    public int getProgress() {
        // Items finished in earlier runs count too: 3 MB sent of 4 MB gives 75. Long arithmetic
        // keeps sent * 100 from overflowing, and no items or a zero total gives 0.
        long total = 0;
        long sent = 0;
        if (items != null) {
            for (AttachmentItem item : items) {
                total += item.getFileSize();
                sent += item.getUploadedSize();
            }
        }
        return total <= 0 ? 0 : (int) (sent * 100 / total);
    }

    /** "done/all" files. */
    public String getProgressText() {
        // Counts complete items, for example "2/5"; before any upload the text is "0/0".
        int done = 0;
        if (items != null) {
            for (AttachmentItem item : items) {
                if (item.getStatus() == AttachmentItem.STATUS_COMPLETE) {
                    done++;
                }
            }
        }
        return done + "/" + (items == null ? 0 : items.size());
    }

    public void upload(final Context context, final List<AttachmentItem> list, final RequestConfig config,
            final FileUploader.UploadListener listener) {
        // items is set before the thread starts so progress queries see the new list at once, and
        // stopped is reset so a stopped uploader can run again.
        this.items = list;
        this.stopped = false;
        new Thread(() -> {
            AttachmentItem last = null;
            for (AttachmentItem item : list) {
                // A stop seen here ends the run without a listener call. A stop inside uploadOne
                // throws IOException instead and is reported through onFail.
                if (stopped) {
                    return;
                }
                // Items completed in an earlier run are skipped, so calling upload again with the
                // same list continues from the first unfinished file.
                if (item.getStatus() == AttachmentItem.STATUS_COMPLETE) {
                    continue;
                }
                last = item;
                try {
                    item.setStatus(AttachmentItem.STATUS_UPLOADING);
                    String reply = uploadOne(config, item, listener);
                    item.setStatus(AttachmentItem.STATUS_COMPLETE);
                    main.post(() -> listener.onSingleComplete(item, reply));
                } catch (TusException e) {
                    item.setStatus(AttachmentItem.STATUS_FAILED);
                    main.post(() -> listener.onFail(item, e.error));
                    return;
                } catch (IOException e) {
                    MXLog.e("mx_app_warning", e);
                    item.setStatus(AttachmentItem.STATUS_FAILED);
                    MXError error = new MXError(context.getString(com.welbefen.kit.R.string.mx_error_connect_fail_pls_try_later));
                    error.setErrorCode(-1);
                    main.post(() -> listener.onFail(item, error));
                    return;
                }
            }
            // onComplete fires only when every remaining item succeeded, and it receives the last
            // uploaded item; if every item was already complete, nothing is called.
            if (last != null) {
                final AttachmentItem done = last;
                main.post(() -> listener.onComplete(done));
            }
        }).start();
    }

    private String uploadOne(RequestConfig config, AttachmentItem item, FileUploader.UploadListener listener)
            throws IOException, TusException {
        File file = item.getUploadFile().getFile();
        // A relative path gets the configured server host in front, so "/upload" becomes the host
        // followed by "/upload".
        String url = config.getFormatFace();
        if (!url.startsWith("http")) {
            url = MXKit.getInstance().getKitConfiguration().getServerHost() + url;
        }
        HttpURLConnection create = open(url, "POST");
        create.setRequestProperty("Upload-Length", String.valueOf(file.length()));
        String name = item.getUploadFile().getFileName() != null ? item.getUploadFile().getFileName() : file.getName();
        create.setRequestProperty("Upload-Metadata", "filename "
                + Base64.encodeToString(name.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        int status = create.getResponseCode();
        // Checked before the generic status check, so these two codes get their own error code
        // instead of a plain HTTP failure.
        if (status == 404 || status == 405) {
            MXError error = new MXError("tus is not supported");
            error.setErrorCode(MXError.MX_ERROR_CODE_TUS_NOT_SUPPORT);
            throw new TusException(error);
        }
        check(create, status);
        String location = create.getHeaderField("Location");
        create.disconnect();
        if (location != null && !location.startsWith("http")) {
            location = MXKit.getInstance().getKitConfiguration().getServerHost() + location;
        }
        long offset = 0;
        byte[] chunk = new byte[CHUNK_SIZE];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            // Each pass seeks to the offset the server last confirmed, not to where the local read
            // stopped. If the server answers 400000 after a 524288-byte chunk, the next read
            // starts at 400000 and resends the rest.
            while (offset < file.length()) {
                if (stopped) {
                    throw new IOException("upload stopped");
                }
                in.seek(offset);
                int n = in.read(chunk);
                offset = patch(location, offset, chunk, n);
                // Progress uses the server's offset, and a progress post follows each chunk.
                item.setUploadedSize(offset);
                main.post(() -> listener.onProgress(item));
            }
        }
        HttpURLConnection result = open(location, "GET");
        check(result, result.getResponseCode());
        String json = read(result.getInputStream());
        result.disconnect();
        // An object reply is wrapped as a one-element array, so {"id":1} becomes [{"id":1}]; an
        // array reply is kept as it is.
        return json.trim().startsWith("[") ? json : "[" + json + "]";
    }

    /** Sends one chunk at the offset; returns the server's new offset. */
    private static long patch(String location, long offset, byte[] chunk, int length) throws IOException, TusException {
        HttpPatch patch = new HttpPatch(location);
        for (Map.Entry<String, String> h : headers().entrySet()) {
            patch.setHeader(h.getKey(), h.getValue());
        }
        patch.setHeader("Upload-Offset", String.valueOf(offset));
        // Only the first length bytes of the reused buffer are sent, so a short last chunk carries
        // no stale data.
        patch.setEntity(new ByteArrayEntity(chunk, 0, length, ContentType.create("application/offset+octet-stream")));
        HttpResponse response = new DefaultHttpClient().execute(patch);
        int status = response.getStatusLine().getStatusCode();
        if (status >= 400) {
            MXError error = new MXError(EntityUtils.toString(response.getEntity(), "UTF-8"));
            error.setErrorCode(status);
            throw new TusException(error);
        }
        // The reply's Upload-Offset becomes the offset for the next chunk.
        return Long.parseLong(response.getFirstHeader("Upload-Offset").getValue());
    }

    private static HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        for (Map.Entry<String, String> h : headers().entrySet()) {
            c.setRequestProperty(h.getKey(), h.getValue());
        }
        return c;
    }

    /** The tus version and the session's token and network. */
    private static Map<String, String> headers() {
        // Headers are rebuilt for every request, so a token stored between chunks is picked up.
        // Authorization is added only when an access token is stored, and NETWORK-ID only when the
        // cached user has a current identity.
        Map<String, String> headers = new HashMap<>();
        headers.put("Tus-Resumable", "1.0.0");
        Context context = MXKit.getAppContext();
        UserToken token = context == null ? null : MXPreferenceEngine.getInstance(context).getUserToken();
        if (token != null && token.getAccess_token() != null) {
            headers.put("Authorization", "Bearer " + token.getAccess_token());
        }
        UserAccount user = CacheManager.getInstance().getCurrentUser();
        if (user != null && user.getCurrentIdentity() != null) {
            headers.put("NETWORK-ID", String.valueOf(user.getCurrentIdentity().getNetwork_id()));
        }
        return headers;
    }

    private static void check(HttpURLConnection c, int status) throws IOException, TusException {
        if (status >= 400) {
            InputStream err = c.getErrorStream();
            // The error body becomes the message, or "upload failed" when there is no body; the
            // status becomes the code.
            MXError error = new MXError(err == null ? "upload failed" : read(err));
            error.setErrorCode(status);
            throw new TusException(error);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * A checked exception that carries an MXError from an HTTP check or the tus check back to the
     * upload loop, which passes it to onFail.
     */
    private static class TusException extends Exception {
        final MXError error;

        TusException(MXError error) {
            this.error = error;
        }
    }
}
