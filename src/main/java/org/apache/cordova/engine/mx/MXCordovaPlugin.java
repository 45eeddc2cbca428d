/*
 * Subclasses build their JS callback payloads here, so every answer carries a numeric code and,
 * when given, a msg.
 */
package org.apache.cordova.engine.mx;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the app's own JS plugins: answers in the shape the pages read, {"code":200} on success
 * and {"code":500,"msg":...} on failure.
 */
public class MXCordovaPlugin extends CordovaPlugin {

    /**
     * A null msg leaves the key out: (true, null) gives {"code":200}, while (false, "x") gives
     * {"code":500,"msg":"x"}.
     */
    protected JSONObject generateCallBackResult(boolean success, String msg) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", success ? 200 : 500);
            if (msg != null) {
                result.put("msg", msg);
            }
        } catch (JSONException ignored) {
            // put only fails for non-finite numbers
        }
        return result;
    }
}
