/*
 * Tracks chat file downloads in memory and remembers, per user, which files were copied to the
 * cloud. A running download maps its key to a progress value, and a paused one also sits in a
 * separate set. removeDownLoadingFile clears a key from both, so finishing or cancelling a
 * download also forgets that it was paused. The cloud list survives restarts: it is kept in
 * preferences as a comma-separated id string, one preference key per user. On every query it is
 * read back into a set, and on each add the whole string is rewritten.
 */
package com.welbefen.kit.ui.chat.internal;

import android.content.Context;

import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * What happens to chat files outside the rows: running downloads and their progress, downloads
 * the user paused, and files already copied to the cloud documents. Keys are
 * "userId_fileId".
 */
public class MXChatFileOperationHelper {

    private static final MXChatFileOperationHelper INSTANCE = new MXChatFileOperationHelper();

    /**
     * Guarded by this object's lock. The Double is stored exactly as the caller reports it.
     */
    private final Map<String, Double> downloading = new HashMap<>();
    private final Set<String> stopped = new HashSet<>();

    public static MXChatFileOperationHelper getInstance() {
        return INSTANCE;
    }

    private static String key(int userId, int fileId) {
        return userId + "_" + fileId;
    }

    /**
     * Callers pass a ready-made key, so it must use the "userId_fileId" form that the int-based
     * lookups build, for example "3_15"; otherwise those lookups never find it.
     */
    public synchronized void addDownLoadingFile(String key, double progress) {
        downloading.put(key, progress);
    }

    public synchronized void removeDownLoadingFile(String key) {
        downloading.remove(key);
        stopped.remove(key);
    }

    /** A download that runs or was paused. */
    public synchronized boolean isDownLoadFile(int userId, int fileId) {
        return downloading.containsKey(key(userId, fileId));
    }

    public synchronized Double getDownLoadingFileProgress(int userId, int fileId) {
        return downloading.get(key(userId, fileId));
    }

    public synchronized boolean isDownLoadStopFile(int userId, int fileId) {
        return stopped.contains(key(userId, fileId));
    }

    public synchronized void addDownLoadStopFile(int userId, int fileId) {
        stopped.add(key(userId, fileId));
    }

    public synchronized void removeDownLoadStopFile(int userId, int fileId) {
        stopped.remove(key(userId, fileId));
    }

    private static Set<String> transferred(Context context, int userId) {
        String value = MXPreferenceEngine.getInstance(context).readPreferenceValue("chat_file_trans_cloud_" + userId);
        Set<String> ids = new LinkedHashSet<>();
        if (value != null && !value.isEmpty()) {
            // A missing or empty preference gives an empty set, not a set holding one empty id.
            ids.addAll(Arrays.asList(value.split(",")));
        }
        return ids;
    }

    public boolean isLocalFileTransCloud(Context context, int userId, int fileId) {
        return transferred(context, userId).contains(String.valueOf(fileId));
    }

    public synchronized void addLocalFileTransCloud(Context context, int userId, int fileId) {
        Set<String> ids = transferred(context, userId);
        ids.add(String.valueOf(fileId));
        // Example: stored "4,9", adding 12, gives "4,9,12". LinkedHashSet keeps the stored order,
        // and an id that is already there is not written twice.
        MXPreferenceEngine.getInstance(context).savePreferenceValue("chat_file_trans_cloud_" + userId, android.text.TextUtils.join(",", ids));
    }
}
