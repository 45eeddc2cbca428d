/*
 * Gives wall-clock and monotonic timers and builds one-line logs that all go through MXLog: errors
 * and debug lines by tag, and request summaries under MXLog.HTTP.
 */
package com.welbefen.kit.helper;

import com.welbefen.kit.utils.logutils.MXLog;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.params.HttpParams;

/**
 * Timing and log lines for HTTP calls and other measured work.
 */
public final class HttpLogHelper {

    private HttpLogHelper() {
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    /** Milliseconds since {@code start}, a value of {@link #now()}. */
    public static double elapsed(long start) {
        return System.currentTimeMillis() - start;
    }

    public static long nowNanos() {
        return System.nanoTime();
    }

    /**
     * Takes a value from nowNanos, which does not jump when the clock is changed, unlike
     * currentTimeMillis. Integer division truncates, so 1999999 ns gives 1.
     */
    public static long elapsedMillisSince(long nanos) {
        return (System.nanoTime() - nanos) / 1000000L;
    }

    public static void log(String tag, String message, Throwable throwable) {
        MXLog.e(tag, message, throwable);
    }

    public static void logDebug(String tag, String message) {
        MXLog.d(tag, message);
    }

    /** One line per call: method, URL, status, time taken, and the start of the body. */
    public static void logHttpRequest(String tag, HttpUriRequest request, HttpParams params, HttpResponse response,
                                      String body, double elapsedMillis) {
        StringBuilder line = new StringBuilder();
        line.append('[').append(tag).append("] ");
        if (request != null) {
            line.append(request.getMethod()).append(' ').append(request.getURI());
        }
        if (response != null && response.getStatusLine() != null) {
            line.append(" -> ").append(response.getStatusLine().getStatusCode());
            Header type = response.getFirstHeader("Content-Type");
            if (type != null) {
                line.append(' ').append(type.getValue());
            }
        }
        // A negative time leaves this part out, so callers with no measurement can pass -1.
        if (elapsedMillis >= 0) {
            line.append(" in ").append((long) elapsedMillis).append("ms");
        }
        if (body != null) {
            // A body longer than 512 characters keeps its first 512 plus an ellipsis, so a line
            // reads like [net] GET /path -> 200 text/html in 120ms body: ...
            line.append(" body: ").append(body.length() > 512 ? body.substring(0, 512) + "..." : body);
        }
        MXLog.log(MXLog.HTTP, line.toString());
    }
}
