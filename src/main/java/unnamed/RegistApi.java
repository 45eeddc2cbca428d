/*
 * Wraps the registration and password-reset endpoints as fire-and-forget calls. Each public method
 * builds a name-value list, adds nonce-sealed passwords through addPasswords where needed, and
 * sends it through MXAPI with the caller's callback. The class keeps no state and enforces no
 * order between calls.
 */
package unnamed;

import android.content.Context;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.callback.MXRequestCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Calls for registering a new account by phone or e-mail and for resetting a forgotten password
 * from the registration screens. Passwords go out sealed with a nonce, as at login; every answer is
 * passed to the caller as it came.
 */
public class RegistApi {
    private static final String REGISTERS_PATH = "/api/v1/registers";

    /**
     * Every endpoint method ends here; the MXAPI instance for the context performs the request.
     */
    private void send(Context context, String method, String path, List<NameValuePair> params, MXRequestCallBack callback) {
        MXAPI.getInstance(context).invokeRequest(method, path, params, null, null, callback);
    }

    /**
     * Pairs consecutive arguments into name-value pairs and drops an odd trailing name, e.g.
     * params("a", "1", "b") yields only a=1; params() yields an empty list that callers may still
     * extend.
     */
    private static List<NameValuePair> params(String... namesAndValues) {
        List<NameValuePair> params = new ArrayList<>();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            params.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
        }
        return params;
    }

    /**
     * Adds the password (and its confirmation) sealed with a fresh nonce.
     */
    private static void addPasswords(Context context, List<NameValuePair> params, String password, String confirmPassword) {
        // A new nonce is fetched on each call, and the same nonce seals both the password and its
        // confirmation.
        String nonce = MXAPI.getInstance(context).getRawKeyByTime();
        // The nonce itself is sent alongside the sealed values.
        params.add(new BasicNameValuePair("nonce", nonce));
        params.add(new BasicNameValuePair("password", MXAPI.getInstance(context).encryptString(nonce, password)));
        // A null confirmation adds no password_confirmation field, which checkPassword relies on.
        if (confirmPassword != null) {
            params.add(new BasicNameValuePair("password_confirmation", MXAPI.getInstance(context).encryptString(nonce, confirmPassword)));
        }
    }

    /**
     * Answers {"exists": bool}.
     */
    public void checkAccountExists(Context context, String phone, MXRequestCallBack callback) {
        send(context, "GET", REGISTERS_PATH + "/check_account", params("phone", phone), callback);
    }

    public void checkEmailExists(Context context, String email, MXRequestCallBack callback) {
        send(context, "GET", REGISTERS_PATH + "/check_email", params("email", email), callback);
    }

    /**
     * Answers {"hash", "image_url"}: the picture code to type before an SMS code is sent.
     */
    public void createCaptcha(Context context, String path, MXRequestCallBack callback) {
        // The endpoint path is supplied by the caller, and no parameters are sent.
        send(context, "GET", path, params(), callback);
    }

    /**
     * Sends a code to an e-mail address (or phone) without a picture code.
     */
    public void sendAuthCode(Context context, String username, String path, MXRequestCallBack callback) {
        send(context, "POST", path, params("username", username), callback);
    }

    public void sendAuthCode(Context context, String phone, String captchaHash, String graphicCode, String path, boolean isRegister,
                             MXRequestCallBack callback) {
        // Sends the phone together with the picture code's hash and the code the user typed.
        send(context, "POST", path, params("phone", phone, "captcha_hash", captchaHash, "graphic_code", graphicCode), callback);
    }

    public void validateAuthCode(Context context, String code, String phone, String path, MXRequestCallBack callback) {
        send(context, "POST", path, params("phone", phone, "auth_code", code), callback);
    }

    /**
     * Answers {"columns": [{"column", "name", "display_order"}]}: the extra fields of a new account.
     */
    public void getRegisterColumns(Context context, MXRequestCallBack callback) {
        send(context, "GET", REGISTERS_PATH + "/columns", params(), callback);
    }

    /**
     * Answers success when the password meets the server's rules.
     */
    public void checkPassword(Context context, String password, MXRequestCallBack callback) {
        List<NameValuePair> params = params();
        // Only the password is sealed here; no confirmation is sent.
        addPasswords(context, params, password, null);
        send(context, "POST", REGISTERS_PATH + "/check_password", params, callback);
    }

    /**
     * Creates the account; attrs holds the extra fields by column, or is null.
     */
    public void register(Context context, String phone, String password, String confirmPassword, Map<String, String> attrs, String smsCode,
                         MXRequestCallBack callback) {
        // Parameters go out in this order: phone, auth_code, nonce, password,
        // password_confirmation when non-null, then the extra fields.
        List<NameValuePair> params = params("phone", phone, "auth_code", smsCode);
        addPasswords(context, params, password, confirmPassword);
        if (attrs != null) {
            for (Map.Entry<String, String> attr : attrs.entrySet()) {
                // Each extra field is sent with its column name as the parameter name.
                params.add(new BasicNameValuePair(attr.getKey(), attr.getValue()));
            }
        }
        send(context, "POST", REGISTERS_PATH, params, callback);
    }

    public void resetPassword(Context context, String phone, String password, String confirmPassword, MXRequestCallBack callback) {
        // Sends the phone with the sealed passwords to the fixed reset path.
        List<NameValuePair> params = params("phone", phone);
        addPasswords(context, params, password, confirmPassword);
        send(context, "POST", "/api/v1/forget_password/reset", params, callback);
    }
}
