/*
 * Builds one log entry per outgoing request and hands it to MXLog under the HTTP category. The
 * entry holds the tag in brackets, the method and the URI, then each header on its own indented
 * line. The params argument is never read.
 */
package com.welbefen.kit.utils.logutils;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.params.HttpParams;

/**
 * Logs an outgoing HTTP request: method, URL and headers (the Authorization value is not written).
 */
public class HttpLog {
    public static void logHttpCRequest(String tag, HttpUriRequest request, HttpParams params) {
        if (request == null) {
            return;
        }
        StringBuilder line = new StringBuilder();
        line.append('[').append(tag).append("] ").append(request.getMethod()).append(' ').append(request.getURI());
        for (Header header : request.getAllHeaders()) {
            // Header names are compared ignoring case, so "authorization" is masked too and
            // appears as ***.
            line.append("\n  ").append(header.getName()).append(": ")
                    .append("Authorization".equalsIgnoreCase(header.getName()) ? "***" : header.getValue());
        }
        MXLog.log(MXLog.HTTP, line.toString());
    }
}
