/*
 * Persists server configuration fields as strings in the private "ServerConfigSp"
 * SharedPreferences file. saveConfig serializes a ServerConfig to JSON with JsonUtil and stores
 * each top-level key under its own name. getValue returns an empty string for a missing key.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvirex.sdk.module.rest.model.ServerConfig;
import com.valvirex.util.JsonUtil;

import java.util.Iterator;

import org.json.JSONObject;

public class ServerConfigStore {
    private final SharedPreferences mSharedPreferences;

    public ServerConfigStore(Context context) {
        mSharedPreferences = context.getSharedPreferences("ServerConfigSp", Context.MODE_PRIVATE);
    }

    public String getValue(String key) {
        return mSharedPreferences.getString(key, "");
    }

    public void clear() {
        // Every stored key is removed, including any written with putValue directly.
        mSharedPreferences.edit().clear().apply();
    }

    public void saveConfig(ServerConfig serverConfig) {
        try {
            JSONObject jsonObject = new JSONObject(JsonUtil.toJson(serverConfig));
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                // Nested objects and arrays are stored as their JSON text, and numbers and
                // booleans as their string form.
                Object value = jsonObject.get(key).toString();
                // Each key is written with its own apply, so earlier keys stay saved if a later
                // step throws. Keys missing from this config keep their old values, and any
                // exception is printed and swallowed.
                putValue(key, value.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void putValue(String key, String value) {
        mSharedPreferences.edit().putString(key, value).apply();
    }
}
