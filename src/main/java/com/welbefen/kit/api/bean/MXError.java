/*
 * Serializable error value with a numeric code, a message, a string status code and two display
 * flags, plus constants naming known codes. It only stores what callers set, and toString renders
 * the code and message.
 */
package com.welbefen.kit.api.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class MXError implements Serializable {
    /**
     * The network and file codes are negative, with -1000 for unknown, while the upgrade and TUS
     * codes are positive, so the sign separates the two groups.
     */
    public final static int MX_ERROR_CODE_NETWORK_CONNECT_TIMEOUT_EXCEPTION = -1001;
    public final static int MX_ERROR_CODE_NETWORK_SOCKET_TIMEOUT_EXCEPTION = -1002;
    public final static int MX_ERROR_CODE_NETWORK_HTTP_HOST_CONNECT_EXCEPTION = -1004;
    public final static int MX_ERROR_CODE_NETWORK_NO_ROUTE_TO_HOST_EXCEPTION = -1005;
    public final static int MX_ERROR_CODE_NETWORK_UNKNOWN_HOST_EXCEPTION = -1006;
    public final static int MX_ERROR_CODE_NETWORK_NO_HTTP_RESPONSE_EXCEPTION = -1011;
    public final static int MX_ERROR_CODE_NETWORK_INTERRUPTED_IO_EXCEPTION = -1012;
    public final static int MX_ERROR_CODE_NETWORK_IO_EXCEPTION = -1013;
    public final static int MX_ERROR_CODE_NETWORK_SOCKET_EXCEPTION = -1014;
    public final static int MX_ERROR_CODE_NETWORK_CONNECT_EXCEPTION = -1015;
    public final static int MX_ERROR_CODE_NETWORK_CLIENTPROTOCOL_EXCEPTION = -1016;
    public final static int MX_ERROR_CODE_NETWORK_SSL_PROTOCOL_EXCEPTION = -1018;
    public final static int MX_ERROR_CODE_NETWORK_SSL_EXCEPTION = -1020;
    public final static int MX_ERROR_CODE_NETWORK_SSL_HANDSHAKE_EXCEPTION = -1021;
    public final static int MX_ERROR_CODE_FILE_DOWNLOAD_EXCEPTION = -1022;
    public final static int MX_ERROR_CODE_UNKNOWN_EXCEPTION = -1000;

    /**
     * 无授权状态，强制验证应用升级失败
     */
    public final static int MX_ERROR_NOAUTH_MANDATORY_APP_UPGRADE_FAIL = 1001;

    public final static int MX_ERROR_CODE_TUS_NOT_SUPPORT = 1004;

    /**
     * 未登录
     */
    public final static String STATUS_CODE_NO_LOGIN = "no_login";

    private static final long serialVersionUID = -4709234314340568565L;

    /**
     * 0 when never set, which matches none of the constants.
     */
    private int errorCode;

    private String message;

    // show message in dialog
    private boolean show_in_dialog;

    /**
     * Like show_in_dialog, this is a plain flag that defaults to false; this class does not act on
     * it.
     */
    private boolean silent;

    /**
     * Textual status kept apart from errorCode; STATUS_CODE_NO_LOGIN is one value defined for it.
     */
    private String statusCode;


    /**
     * Leaves every field at its default: code 0, null message and status, and both flags false.
     */
    public MXError() {

    }

    public MXError(String message) {
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return TextUtils.isEmpty(message) ? "" + message : message;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public boolean isShow_in_dialog() {
        return show_in_dialog;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setShow_in_dialog(boolean show_in_dialog) {
        this.show_in_dialog = show_in_dialog;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        // Reads the message field directly, not getMessage; code -1013 with message "timeout"
        // gives {code=-1013, message='timeout'}.
        return "{code=" + errorCode + ", message='" + message + "\'}";
    }
}
