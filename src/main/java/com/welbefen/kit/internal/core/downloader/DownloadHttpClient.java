package com.welbefen.kit.internal.core.downloader;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * The HTTP client of downloads: Apache HttpClient with the app's user agent, connect and read
 * time-outs and redirects followed. Each instance serves one download and is released after it.
 */
public class DownloadHttpClient {

    private static final int TIMEOUT_MS = 60 * 1000;

    private final DefaultHttpClient client;

    private DownloadHttpClient(String userAgent) {
        client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        if (userAgent != null) {
            HttpProtocolParams.setUserAgent(params, userAgent);
        }
    }

    public static DownloadHttpClient create(String userAgent, Context context) {
        return new DownloadHttpClient(userAgent);
    }

    public static DownloadHttpClient newInstance(String userAgent, Context context) {
        return new DownloadHttpClient(userAgent);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return client.execute(request);
    }

    public HttpParams getParams() {
        return client.getParams();
    }

    /**
     * Closes the connections of this client; it can't be used afterwards.
     */
    public void release() {
        client.getConnectionManager().shutdown();
    }

    /**
     * Asks the server for a gzip-compressed answer; {@link #getContentStream} unpacks it.
     */
    public static void prepareRequest(HttpRequest request) {
        request.addHeader("Accept-Encoding", "gzip");
    }

    /**
     * The body of an answer, unpacked when the server sent it gzip-compressed.
     */
    public static InputStream getContentStream(HttpEntity entity) throws IOException {
        InputStream in = entity.getContent();
        if (in == null) {
            return null;
        }
        Header encoding = entity.getContentEncoding();
        if (encoding != null && encoding.getValue() != null && encoding.getValue().toLowerCase().contains("gzip")) {
            return new GZIPInputStream(in);
        }
        return in;
    }
}
