/*
 * Builds an MXError in one of two ways: from a thrown exception, whose class picks a network error
 * code through errorCode, or from a bare HTTP status. Both fill the message from string resources
 * only when a context is given, so a null context leaves the message unset.
 */
package com.welbefen.kit.api;

import android.content.Context;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.InterruptedIOException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLProtocolException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * Turns what went wrong with a request into an MXError: an exception into the matching network
 * error code, an HTTP status without a readable body into a generic message for that status.
 */
public class ErrorHandler {

    public static MXError handleException(Context context, RequestConfig config, Exception e) {
        MXError error = new MXError();
        // Every exception gets the same connect-failure message; only the code tells the kinds
        // apart.
        error.setErrorCode(errorCode(e));
        if (context != null) {
            error.setMessage(context.getString(R.string.mx_error_connect_fail_pls_try_later));
        }
        // Without a config, the silent flag keeps MXError's own default.
        if (config != null) {
            error.setSilent(config.isSilent());
        }
        // Logs the request's format face, or an empty string when there is no config, with the
        // exception attached.
        MXLog.e("mx_app_warning", "request failed: " + (config != null ? config.getFormatFace() : ""), e);
        return error;
    }

    public static MXError handleException(Context context, int statusCode) {
        MXError error = new MXError();
        // The same status fills both the numeric error code and the string status code; for
        // example, 404 becomes code 404 and status "404".
        error.setErrorCode(statusCode);
        error.setStatusCode(String.valueOf(statusCode));
        if (context != null) {
            // A status of 500 or above reads as a server error; anything lower, such as 404 or
            // 302, gets the connect-failure text.
            error.setMessage(context.getString(statusCode >= 500 ? R.string.mx_error_server : R.string.mx_error_connect_fail_pls_try_later));
        }
        return error;
    }

    // Subclasses come before their superclasses.
    private static int errorCode(Exception e) {
        // An HttpHostConnectException is also a ConnectException and a SocketException, and a
        // ConnectTimeoutException is an InterruptedIOException, so each is tested before its
        // parent. A null or non-IO exception matches nothing and falls through to the unknown
        // code.
        if (e instanceof ConnectTimeoutException) return MXError.MX_ERROR_CODE_NETWORK_CONNECT_TIMEOUT_EXCEPTION;
        if (e instanceof SocketTimeoutException) return MXError.MX_ERROR_CODE_NETWORK_SOCKET_TIMEOUT_EXCEPTION;
        if (e instanceof HttpHostConnectException) return MXError.MX_ERROR_CODE_NETWORK_HTTP_HOST_CONNECT_EXCEPTION;
        if (e instanceof NoRouteToHostException) return MXError.MX_ERROR_CODE_NETWORK_NO_ROUTE_TO_HOST_EXCEPTION;
        if (e instanceof ConnectException) return MXError.MX_ERROR_CODE_NETWORK_CONNECT_EXCEPTION;
        if (e instanceof SocketException) return MXError.MX_ERROR_CODE_NETWORK_SOCKET_EXCEPTION;
        if (e instanceof UnknownHostException) return MXError.MX_ERROR_CODE_NETWORK_UNKNOWN_HOST_EXCEPTION;
        if (e instanceof NoHttpResponseException) return MXError.MX_ERROR_CODE_NETWORK_NO_HTTP_RESPONSE_EXCEPTION;
        if (e instanceof InterruptedIOException) return MXError.MX_ERROR_CODE_NETWORK_INTERRUPTED_IO_EXCEPTION;
        if (e instanceof SSLHandshakeException) return MXError.MX_ERROR_CODE_NETWORK_SSL_HANDSHAKE_EXCEPTION;
        if (e instanceof SSLProtocolException) return MXError.MX_ERROR_CODE_NETWORK_SSL_PROTOCOL_EXCEPTION;
        if (e instanceof SSLException) return MXError.MX_ERROR_CODE_NETWORK_SSL_EXCEPTION;
        if (e instanceof ClientProtocolException) return MXError.MX_ERROR_CODE_NETWORK_CLIENTPROTOCOL_EXCEPTION;
        if (e instanceof IOException) return MXError.MX_ERROR_CODE_NETWORK_IO_EXCEPTION;
        return MXError.MX_ERROR_CODE_UNKNOWN_EXCEPTION;
    }
}
