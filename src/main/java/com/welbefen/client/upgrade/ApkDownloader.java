/*
 * Streams one URL into a file on the calling thread and reports progress each time it changes,
 * then completion at the end. On any I/O failure it deletes the partial file before throwing
 * DownloadException. The listener is read at every report, so setDownloadListener takes effect
 * from the next one.
 */
package com.welbefen.client.upgrade;

import android.content.Context;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Downloads a new client build (or its patch) into one file of the download folder and reports
 * the progress: a percentage while the size is known, else the bytes received so far.
 */
public class ApkDownloader {

    public interface DownloadListener {
        void onDownloadProgress(long progress);

        void onDownloadComplete(String filePath);
    }

    private final AppUpgradeInfo upgradeInfo;
    private final File file;
    private DownloadListener listener;

    public ApkDownloader(Context context, AppUpgradeInfo upgradeInfo, File downloadDir, String fileName, DownloadListener listener) {
        this.upgradeInfo = upgradeInfo;
        // An earlier file of that name is overwritten once streaming starts.
        this.file = new File(downloadDir, fileName);
        this.listener = listener;
    }

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Blocks until the file is complete; headers, when given, go with the request.
     */
    public void download(Context context, String url, Map<String, String> headers) throws DownloadException {
        // Must run off the main thread, since Android forbids network I/O there.
        HttpURLConnection connection = null;
        try {
            connection = MXKit.getInstance().setHttpURLConnectionProxy(new URL(url));
            connection.setRequestProperty("User-Agent", MXKit.getInstance().getUseragent());
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Statuses from 400 up go through the same catch as network errors: the file is
            // deleted and the caller gets DownloadException.
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // -1 when the server sends no length, which switches progress to a byte count.
            long total = connection.getContentLengthLong();
            long done = 0;
            // -1 makes the first value, even 0, count as a change and be reported.
            long reported = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    // With 2,000,000 bytes in total, 8,192 received gives 0 and 1,000,000 received
                    // gives 50; integer division keeps whole percents.
                    long progress = total > 0 ? done * 100 / total : done;
                    if (progress != reported && listener != null) {
                        reported = progress;
                        listener.onDownloadProgress(progress);
                    }
                }
            }
        } catch (IOException e) {
            file.delete();
            throw new DownloadException(url, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Completion comes only after the streams are closed and the connection dropped, so the
        // file is whole when its path arrives.
        if (listener != null) {
            listener.onDownloadComplete(file.getAbsolutePath());
        }
    }
}
