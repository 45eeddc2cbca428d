/*
 * Passes callbacks between components that can only exchange strings. putCallback stores an object
 * under a new random UUID key, and the receiver later gives that key to removeCallback to take the
 * object back. The one shared instance keeps them in a ConcurrentHashMap, so storing and taking
 * may happen on different threads.
 */
package com.welbefen.kit.api.internal;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps callbacks under a generated key so that a screen started with the key (in its intent) can
 * find the caller's callback.
 */
public class MXCallbackHost {

    private static final MXCallbackHost INSTANCE = new MXCallbackHost();

    private final Map<String, Object> callbacks = new ConcurrentHashMap<>();

    private MXCallbackHost() {
    }

    public static MXCallbackHost getInstance() {
        return INSTANCE;
    }

    /** Stores the callback and returns its key; null (nothing stored) for a null callback. */
    public String putCallback(Object callback) {
        if (callback == null) {
            return null;
        }
        String key = UUID.randomUUID().toString();
        callbacks.put(key, callback);
        return key;
    }

    /** Takes the callback stored under the key out of the host (null if there is none). */
    @SuppressWarnings("unchecked")
    public <T> T removeCallback(String key) {
        // A key works only once, because remove deletes the entry. The null check is needed
        // because ConcurrentHashMap rejects a null key.
        return key == null ? null : (T) callbacks.remove(key);
    }
}
