/*
 * Posts a multipart form with the user's session headers and hands the JSON reply to the callback.
 * The callback always gets onStart, then once the body is written a single onProgress, then either
 * onCompleted or onError. The whole body is built in memory first, so its exact length is known
 * before sending. A shared instance holds the application context, which it uses to read the
 * stored token.
 */
package unnamed;

import android.content.Context;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXUploadCallback;
import com.welbefen.kit.internal.common.bean.FormFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.utils.logutils.MXLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Sends a multipart form (the fields and files a web page gives to ajaxFormData) with the user's
 * session headers, and hands the JSON answer to the callback: onCompleted with the JSON object, or
 * onError with the server's JSON (or an MXError when there is none).
 */
public class FormUploader {

    /**
     * Fixed delimiter: each part opens with "--" plus this value, and the body closes with "--"
     * plus this value plus "--".
     */
    private static final String BOUNDARY = "----MXFormBoundary7MA4YWxkTrZu0gW";
    private static FormUploader instance;
    private final Context context;

    private FormUploader(Context context) {
        // The application context is kept, so the long-lived singleton does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; later calls return the same instance.
     */
    public static synchronized FormUploader getInstance(Context context) {
        if (instance == null) {
            instance = new FormUploader(context);
        }
        return instance;
    }

    /** silent: errors are not shown to the user (MXError.setSilent). */
    public void submit(Context context, String url, String method, String charset, int timeout, Map<String, Object> params,
                       List<FormFile> files, boolean silent, MXUploadCallback callback) {
        callback.onStart();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // A null method becomes POST; any other is upper-cased, so "put" is sent as "PUT".
            connection.setRequestMethod(method == null ? "POST" : method.toUpperCase());
            // The same timeout, in milliseconds, bounds both the connect and each read.
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            connection.setRequestProperty("User-Agent", MXKit.getInstance().getUseragent());
            // The token is read with the stored application context, not the context passed to
            // this method. The header is added only when the token is non-empty.
            UserToken token = MXPreferenceEngine.getInstance(this.context).getUserToken();
            if (token != null && token.getAccess_token() != null && !token.getAccess_token().isEmpty()) {
                connection.setRequestProperty("Authorization", "Bearer " + token.getAccess_token());
            }
            // NETWORK-ID is sent only when a user with a current identity is cached.
            UserAccount user = CacheManager.getInstance().getCurrentUser();
            if (user != null && user.getCurrentIdentity() != null) {
                connection.setRequestProperty("NETWORK-ID", String.valueOf(user.getCurrentIdentity().getNetwork_id()));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(body);
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    // Each field is a boundary line, a disposition header, a blank line, the value
                    // via String.valueOf (a null value is sent as "null") and CRLF. An unknown
                    // charset throws UnsupportedEncodingException, which is an IOException and
                    // ends up in the MXError branch.
                    out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n").getBytes(charset));
                    out.write(String.valueOf(entry.getValue()).getBytes(charset));
                    out.write("\r\n".getBytes(charset));
                }
            }
            if (files != null) {
                for (FormFile file : files) {
                    // File parts add a filename and a content type, which falls back to
                    // application/octet-stream when none is given.
                    out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.getName()
                            + "\"; filename=\"" + file.getFilname() + "\"\r\nContent-Type: "
                            + (file.getContentType() == null ? "application/octet-stream" : file.getContentType()) + "\r\n\r\n").getBytes(charset));
                    out.write(file.getData());
                    out.write("\r\n".getBytes(charset));
                }
            }
            out.write(("--" + BOUNDARY + "--\r\n").getBytes(charset));
            out.flush();
            long total = body.size();
            // The fixed length must be set before the output stream is opened; it uses the size of
            // the body buffered above.
            connection.setFixedLengthStreamingMode(total);
            connection.getOutputStream().write(body.toByteArray());
            // Progress is reported once, after the body is fully written, with both values equal;
            // a 2048-byte body gives onProgress(2048, 2048).
            callback.onProgress(total, total);
            int code = connection.getResponseCode();
            // Codes of 400 and above are read from the error stream, which can be null; read turns
            // that into "".
            String answer = read(code >= 400 ? connection.getErrorStream() : connection.getInputStream(), charset);
            // An empty reply becomes an empty JSON object. A reply that is not JSON throws
            // JSONException and goes to the MXError path instead.
            JSONObject json = answer.isEmpty() ? new JSONObject() : new JSONObject(answer);
            if (code >= 400) {
                callback.onError(json);
            } else {
                callback.onCompleted(json);
            }
        } catch (IOException | JSONException e) {
            MXLog.e("mx_app_warning", e);
            MXError error = new MXError();
            error.setMessage(e.getMessage());
            error.setSilent(silent);
            callback.onError(error);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Returns "" for a null stream; otherwise reads it in 4096-byte chunks, closes it and decodes
     * the bytes with the given charset.
     */
    private static String read(InputStream in, String charset) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        in.close();
        return bytes.toString(charset);
    }
}
