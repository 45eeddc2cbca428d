/*
 * Finds a writable base folder, makes a logs folder inside it and stores that folder's absolute
 * path in a static field. The base is the app's external files folder, or its internal files
 * folder when the external one is null (shared storage unavailable). The getters only build paths
 * from the stored value, so confifure must run before any of them.
 */
package com.welbefen.kit.utils.logutils;

import android.content.Context;

import java.io.File;

/**
 * Where the kit keeps its log files: a "logs" folder in the app's files (external when
 * available), with the mail logs inside it. confifure sets the folder up at start.
 */
public class LogConfigurator {
    private static String logPath;

    public static void confifure(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, "logs");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        logPath = dir.getAbsolutePath();
    }

    /**
     * Returns null until confifure has run.
     */
    public static String getLogPath() {
        return logPath;
    }

    public static String getMailLogPath() {
        return logPath + File.separator + "mail.log";
    }

    public static String getMailDebugLogPath() {
        return logPath + File.separator + "mail_debug.log";
    }
}
