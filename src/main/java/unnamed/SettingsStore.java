/*
 * Abstract settings store with a per-name registry. getInstance and getInstanceNamed hand out one
 * DefaultSettingsStore per name, created on first request. Subclasses supply typed reads,
 * containment checks, stream loading and listener registration.
 */
package unnamed;

import android.content.Context;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

abstract public class SettingsStore {
    /**
     * Prefers the application context when it is not null and keys the store by package name, so
     * all getInstance callers in the package share one instance.
     */
    public static SettingsStore getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            context = applicationContext;
        }
        return getInstanceNamed(context, context.getPackageName());
    }

    private static final Map<String, SettingsStore> instances = new HashMap<>();

    private static final Object instanceLock = new Object();

    /**
     * Lookup and creation share one lock, so concurrent first calls for a name build a single
     * store; only the first caller's context reaches it, and nothing here removes entries.
     */
    public static SettingsStore getInstanceNamed(Context context, String name) {
        synchronized (instanceLock) {
            SettingsStore instance = instances.get(name);
            if (instance == null) {
                instance = new DefaultSettingsStore(context, name);
                instances.put(name, instance);
            }
            return instance;
        }
    }


    abstract public void registerListener(SettingsListener listener);


    abstract public int getIntValue(String key);
    abstract public int getInt(String key, int def);
    abstract public boolean getBoolean(final String key, boolean def);
    abstract public void loadFrom(InputStream inputStream);
    abstract public String getString(String key);
    abstract public boolean contains(String key);
    abstract public String getStringOrDefault(String key, String def);
}
