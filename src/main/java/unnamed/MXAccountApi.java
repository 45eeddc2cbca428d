/*
 * Wraps account and login calls to a remote service. Each public method packs its arguments into
 * name-value pairs and sends them through the shared MXAPI instance for the given context, with a
 * fixed HTTP method and path. The outcome reaches the caller's callback through an anonymous
 * MXRequestCallBack, and every failure goes straight to the caller's onFailure. Some methods pass
 * the raw response on and some reduce it to the text "true" or "false" from one JSON field. The
 * send-code methods read a status and description and route non-200 statuses to onFailure; no
 * state is kept between calls.
 */
package unnamed;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.login.bean.SendCodeInfo;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class MXAccountApi {
    private static final String AUTH_CODE_PATH = "/api/v1/auth_code";
    private static final String CHECK_ACCOUNT_ACCESSIBLE_PATH = "/api/v1/users/check/account_accessible";
    private static final String CHECK_CURRENT_ACCOUNT_PATH = "/api/v1/users/check/current_account";
    private static final String CHECK_DEVICE_PATH = "/api/v1/users/check/device";
    private static final String GATEWAY_GET_NETWORK_PATH = "/api/v2/jsb/gateway/getNetwork";
    private static final String GATEWAY_LOGIN_PATH = "/api/v2/jsb/gateway/gatewayLogin";
    private static final String GATEWAY_VALIDATE_PATH = "/api/v2/jsb/gateway/validate";
    private static final String PASSWORD_RESET_PATH = "/api/v1/password/reset";
    private static final String SEND_FIRST_DEVICE_PATH = "/api/v1/auth_code/send/first_device";
    private static final String SEND_FIRST_LOGIN_PATH = "/api/v1/auth_code/send/first_login";
    private static final String SEND_FORGET_PASSWORD_PATH = "/api/v1/auth_code/send/forget_password";
    /**
     * Success value for the status field inside the parsed SendCodeInfo body, compared against
     * that body field and not against the HTTP status.
     */
    private static final int STATUS_OK = 200;
    private static final String VALIDATE_FIRST_DEVICE_PATH = "/api/v1/auth_code/validate/first_device";
    private static final String VALIDATE_FIRST_LOGIN_PATH = "/api/v1/auth_code/validate/first_login";
    private static final String VALIDATE_FORGET_PASSWORD_PATH = "/api/v1/auth_code/validate/forget_password";

    /**
     * POSTs the login name as login_name and relays the response string or the error to the
     * callback unchanged.
     */
    public void checkCurrentAccount(Context context, String loginName, final MXRequestCallBack callback) {
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("login_name", loginName));
        MXAPI.getInstance(context).invokeRequest("POST", "/api/v1/users/check/current_account", params, null, null, new MXRequestCallBack(context) {
            @Override
            public void onFailure(MXError error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(String response) {
                callback.onSuccess(response);
            }
        });
    }

    /**
     * POSTs login_name and device_uuid; the callback receives the raw response string or the error
     * as-is.
     */
    public void checkDevice(Context context, String loginName, String deviceUuid, final MXRequestCallBack callback) {
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("login_name", loginName));
        params.add(new BasicNameValuePair("device_uuid", deviceUuid));
        MXAPI.getInstance(context).invokeRequest("POST", "/api/v1/users/check/device", params, null, null, new MXRequestCallBack(context) {
            @Override
            public void onFailure(MXError error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(String response) {
                callback.onSuccess(response);
            }
        });
    }

    /**
     * GET request whose key is spelled loginName in camel case, while the POST calls here use
     * login_name; keep each spelling tied to its own endpoint.
     */
    public void gatewayLogin(Context context, String loginName, final MXRequestCallBack callback) {
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("loginName", loginName));
        MXAPI.getInstance(context).invokeRequest("GET", "/api/v2/jsb/gateway/gatewayLogin", params, null, null, new MXRequestCallBack(context) {
            @Override
            public void onFailure(MXError error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(String response) {
                // A null response ends here without any callback, so the caller hears nothing in
                // that case.
                if (response != null) {
                    JSONObject json = JSON.parseObject(response);
                    // getBooleanValue yields false when flag is absent, so {"flag":true} reaches
                    // the caller as "true" while {} or {"flag":false} reaches it as "false".
                    callback.onSuccess(String.valueOf(json.getBooleanValue("flag")));
                }
            }
        });
    }

    /**
     * The password field carries encryptString's output for the caller-supplied nonce instead of
     * the given password, and the same nonce is sent in its own field.
     */
    public void checkAccountAccessible(Context context, String password, String nonce, String loginName, final MXRequestCallBack callback) {
        ArrayList params = new ArrayList();
        // encryptString takes the nonce first, then the password.
        params.add(new BasicNameValuePair("password", MXAPI.getInstance(context).encryptString(nonce, password)));
        params.add(new BasicNameValuePair("nonce", nonce));
        params.add(new BasicNameValuePair("login_name", loginName));
        MXAPI.getInstance(context).invokeRequest("POST", "/api/v1/users/check/account_accessible", params, null, null, new MXRequestCallBack(context) {
            @Override
            public void onFailure(MXError error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(String response) {
                if (response != null) {
                    JSONObject json = JSON.parseObject(response);
                    // Reduces the body to "true" or "false" from its accessible field, false when
                    // the field is missing; a null response triggers no callback.
                    callback.onSuccess(String.valueOf(json.getBooleanValue("accessible")));
                }
            }
        });
    }

    /**
     * Same request and reply shape as gatewayLogin with a different path: GET with loginName,
     * reply reduced to the flag field as "true" or "false", and nothing on a null response.
     */
    public void getNetwork(Context context, String loginName, final MXRequestCallBack callback) {
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("loginName", loginName));
        MXAPI.getInstance(context).invokeRequest("GET", "/api/v2/jsb/gateway/getNetwork", params, null, null, new MXRequestCallBack(context) {
            @Override
            public void onFailure(MXError error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(String response) {
                if (response != null) {
                    JSONObject json = JSON.parseObject(response);
                    callback.onSuccess(String.valueOf(json.getBooleanValue("flag")));
                }
            }
        });
    }

    /**
     * POSTs six fields: the password run through encryptString with the given nonce, the plain
     * auth code, the nonce, phone and login name, plus client_id read at call time.
     */
    public void resetPassword(Context context, String password, String authCode, String nonce, String phone, String loginName, final MXRequestCallBack callback) {
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("password", MXAPI.getInstance(context).encryptString(nonce, password)));
        params.add(new BasicNameValuePair("auth_code", authCode));
        params.add(new BasicNameValuePair("nonce", nonce));
        params.add(new BasicNameValuePair("phone", phone));
        params.add(new BasicNameValuePair("login_name", loginName));
        // client_id comes from the global MXKit instance, so MXKit and its kit configuration must
        // be set up before this is called.
        params.add(new BasicNameValuePair("client_id", MXKit.getInstance().getKitConfiguration().getAppClientId()));
        MXAPI.getInstance(context).invokeRequest("POST", "/api/v1/password/reset", params, null, null, new MXRequestCallBack(context) {
            @Override
            public void onFailure(MXError error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(String response) {
                callback.onSuccess(response);
            }
        });
    }

    /**
     * POSTs login_name and device_uuid to the first_device send path; the reply is parsed into
     * SendCodeInfo rather than passed through.
     */
    public void sendFirstDeviceCode(Context context, String loginName, String deviceUuid, final MXRequestCallBack callback) {
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("login_name", loginName));
        params.add(new BasicNameValuePair("device_uuid", deviceUuid));
        MXAPI.getInstance(context).invokeRequest("POST", "/api/v1/auth_code/send/first_device", params, null, null, new MXRequestCallBack(context) {
            @Override
            public void onFailure(MXError error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(String response) {
                // fastjson binds the reply body to SendCodeInfo, and only its status and desc
                // fields are read.
                SendCodeInfo sendCodeInfo = JSON.parseObject(response, SendCodeInfo.class);
                // Status 200 reaches the caller as the desc text; any other status reaches
                // onFailure with the desc text as the message.
                if (sendCodeInfo.getStatus() == STATUS_OK) {
                    callback.onSuccess(sendCodeInfo.getDesc());
                } else {
                    callback.onFailure(new MXError(sendCodeInfo.getDesc()));
                }
            }
        });
    }

    /**
     * Same fields and reply handling as sendFirstDeviceCode; only the path differs.
     */
    public void sendFirstLoginCode(Context context, String loginName, String deviceUuid, final MXRequestCallBack callback) {
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("login_name", loginName));
        params.add(new BasicNameValuePair("device_uuid", deviceUuid));
        MXAPI.getInstance(context).invokeRequest("POST", "/api/v1/auth_code/send/first_login", params, null, null, new MXRequestCallBack(context) {
            @Override
            public void onFailure(MXError error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(String response) {
                SendCodeInfo sendCodeInfo = JSON.parseObject(response, SendCodeInfo.class);
                // As above, status 200 through onSuccess and any other through onFailure.
                if (sendCodeInfo.getStatus() == STATUS_OK) {
                    callback.onSuccess(sendCodeInfo.getDesc());
                } else {
                    callback.onFailure(new MXError(sendCodeInfo.getDesc()));
                }
            }
        });
    }

    /**
     * Unlike the other send calls, the login name itself goes through encryptString, keyed by a
     * value from getRawKeyByTime that is also sent as nonce.
     */
    public void sendForgetPasswordCode(Context context, String loginName, final MXRequestCallBack callback) {
        ArrayList params = new ArrayList();
        // Read once into a local, so the nonce field and the encryptString call share one value.
        String rawKeyByTime = MXAPI.getInstance(context).getRawKeyByTime();
        params.add(new BasicNameValuePair("nonce", rawKeyByTime));
        params.add(new BasicNameValuePair("login_name", MXAPI.getInstance(context).encryptString(rawKeyByTime, loginName)));
        MXAPI.getInstance(context).invokeRequest("POST", "/api/v1/auth_code/send/forget_password", params, null, null, new MXRequestCallBack(context) {
            @Override
            public void onFailure(MXError error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(String response) {
                SendCodeInfo sendCodeInfo = JSON.parseObject(response, SendCodeInfo.class);
                // As in the other send calls, the caller sees the desc text on either path, so the
                // two outcomes differ only in which callback runs.
                if (sendCodeInfo.getStatus() == STATUS_OK) {
                    callback.onSuccess(sendCodeInfo.getDesc());
                } else {
                    callback.onFailure(new MXError(sendCodeInfo.getDesc()));
                }
            }
        });
    }

    /**
     * POSTs login_name, phone and auth_code in plain form and relays the raw reply; unlike the
     * send calls there is no status check, so a body with any status reaches onSuccess.
     */
    public void validateFirstDeviceCode(Context context, String loginName, String phone, String authCode, final MXRequestCallBack callback) {
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("login_name", loginName));
        params.add(new BasicNameValuePair("phone", phone));
        params.add(new BasicNameValuePair("auth_code", authCode));
        MXAPI.getInstance(context).invokeRequest("POST", "/api/v1/auth_code/validate/first_device", params, null, null, new MXRequestCallBack(context) {
            @Override
            public void onFailure(MXError error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(String response) {
                callback.onSuccess(response);
            }
        });
    }

    /**
     * Same three plain fields and pass-through reply as validateFirstDeviceCode, sent to the
     * first_login path.
     */
    public void validateFirstLoginCode(Context context, String loginName, String phone, String authCode, final MXRequestCallBack callback) {
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("login_name", loginName));
        params.add(new BasicNameValuePair("phone", phone));
        params.add(new BasicNameValuePair("auth_code", authCode));
        MXAPI.getInstance(context).invokeRequest("POST", "/api/v1/auth_code/validate/first_login", params, null, null, new MXRequestCallBack(context) {
            @Override
            public void onFailure(MXError error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(String response) {
                callback.onSuccess(response);
            }
        });
    }

    /**
     * Here the phone, not the login name, goes through encryptString; its key value travels as
     * phone_nonce rather than nonce, while login_name and auth_code stay plain.
     */
    public void validateForgetPasswordCode(Context context, String loginName, String phone, String authCode, final MXRequestCallBack callback) {
        ArrayList params = new ArrayList();
        // One getRawKeyByTime value is shared by phone_nonce and the encryptString call, as in
        // sendForgetPasswordCode.
        String rawKeyByTime = MXAPI.getInstance(context).getRawKeyByTime();
        params.add(new BasicNameValuePair("login_name", loginName));
        params.add(new BasicNameValuePair("phone_nonce", rawKeyByTime));
        params.add(new BasicNameValuePair("phone", MXAPI.getInstance(context).encryptString(rawKeyByTime, phone)));
        params.add(new BasicNameValuePair("auth_code", authCode));
        MXAPI.getInstance(context).invokeRequest("POST", "/api/v1/auth_code/validate/forget_password", params, null, null, new MXRequestCallBack(context) {
            @Override
            public void onFailure(MXError error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(String response) {
                callback.onSuccess(response);
            }
        });
    }

    /**
     * POSTs login_name, id_card and auth_code to the v2 gateway validate path and relays the raw
     * reply without a status check.
     */
    public void validateForgetPasswordIdcard(Context context, String idCard, String loginName, String authCode, final MXRequestCallBack callback) {
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("login_name", loginName));
        params.add(new BasicNameValuePair("id_card", idCard));
        params.add(new BasicNameValuePair("auth_code", authCode));
        MXAPI.getInstance(context).invokeRequest("POST", "/api/v2/jsb/gateway/validate", params, null, null, new MXRequestCallBack(context) {
            @Override
            public void onFailure(MXError error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(String response) {
                MXLog.e("dev6", "===validateForgetPasswordIdcard===onSuccess==" + response);
                callback.onSuccess(response);
            }
        });
    }
}
