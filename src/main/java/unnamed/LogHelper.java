/*
 * A static logging front end in which every level method funnels into logWithLevelAndThrowable.
 * That method builds the text, drops it when the level is below the shared minLevel or when the
 * tag or text is null, and writes only level 6 to logcat through android.util.Log.e. When a
 * throwable is given, its class name and message are appended, plus the full stack trace except
 * under the app-warning tag. A separate set of slf4j methods skips minLevel and writes straight to
 * an slf4j logger named by the key or tag.
 */
package unnamed;

import org.slf4j.LoggerFactory;

public class LogHelper {
    /**
     * A mutable global threshold read on every call. With the default LEVEL_ERROR, verbose, debug,
     * info and warn calls all return early.
     */
    public static int minLevel = LogHelper.LEVEL_ERROR;

    /**
     * The level values follow android.util.Log's numbering (VERBOSE 2 through ERROR 6), which is
     * what lets the switch below compare a level with Log.ERROR.
     */
    public static final int LEVEL_VERBOSE = 2;

    public static final int LEVEL_DEBUG = 3;

    public static final int LEVEL_INFO = 4;

    public static final int LEVEL_WARN = 5;

    public static final int LEVEL_ERROR = 6;

    public static final String TAG_PUSH = "mxpush";

    public static final String TAG_ERROR = "error";

    public static final String TAG_MESSAGE = "mxmessage";

    public static final String TAG_WEB = "web";

    public static final String TAG_WEB_ERROR = "web_error";

    public static final String TAG_WEB_CONSOLE = "web_console";

    public static final String TAG_DEBUG = "mxdebug";

    public static final String TAG_PEDOMETER = "pedometer";

    public static final String TAG_MAIL = "mxmail";

    public static final String TAG_VIDEO = "mxvideo";

    public static final String TAG_MDM = "mxmdm";

    public static final String TAG_ALIVE = "mxalive";

    public static final String TAG_APP_TUNNEL = "apptunnel";

    public static final String TAG_APPS = "apps";

    public static final String TAG_HR = "mxhr";

    public static final String TAG_APP_WARNING = "mx_app_warning";

    /**
     * Has no body, so calling it changes neither minLevel nor any tag.
     */
    public static void initialize() {}

    public static void logVerboseThrowable(String tag, Throwable e) {
        LogHelper.logThrowableWithLevel(tag, e, LEVEL_VERBOSE);
    }

    public static void logWarn(String tag, String message) {
        LogHelper.logWithLevel(tag, message, LEVEL_WARN);
    }

    public static void logWarnWithThrowable(String tag, String message, Throwable e) {
        LogHelper.logWithLevelAndThrowable(tag, message, e, LEVEL_WARN);
    }

    public static void logWarnThrowable(String tag, Throwable e) {
        LogHelper.logThrowableWithLevel(tag, e, LEVEL_WARN);
    }

    public static void logDebug(String tag, String message) {
        LogHelper.logWithLevel(tag, message, LEVEL_DEBUG);
    }

    public static void logDebugWithThrowable(String tag, String message, Throwable e) {
        LogHelper.logWithLevelAndThrowable(tag, message, e, LEVEL_DEBUG);
    }

    public static void logDebugFormat(String tag, String format, Object... args) {
        LogHelper.logWithLevel(tag, String.format(format, args), LEVEL_DEBUG);
    }

    public static void logDebugThrowable(String tag, Throwable e) {
        LogHelper.logThrowableWithLevel(tag, e, LEVEL_DEBUG);
    }

    public static void logError(String tag, String message) {
        LogHelper.logWithLevel(tag, message, LEVEL_ERROR);
    }

    public static void logErrorWithThrowable(String tag, String message, Throwable e) {
        LogHelper.logWithLevelAndThrowable(tag, message, e, LEVEL_ERROR);
    }

    public static void logErrorThrowable(String tag, Throwable e) {
        LogHelper.logThrowableWithLevel(tag, e, LEVEL_ERROR);
    }

    /**
     * Returns an empty string for null, so buildMessage can append the result unconditionally.
     * Example: an IOException with message x under tag web gives a newline, " java.io.IOException:
     * x ", another newline and the stack trace; under TAG_APP_WARNING the trace part is empty.
     */
    private static String formatThrowable(String tag, Throwable e) {
        if (e == null) {
            return "";
        }
        String stackTrace = TAG_APP_WARNING.equals(tag) ? "" : android.util.Log.getStackTraceString(e);
        return String.format("\n %s: %s \n%s", e.getClass().getName(), e.getMessage(), stackTrace);
    }

    /**
     * Returns null only when both inputs are null, which makes the caller skip the write. A
     * message with no throwable comes back unchanged, because formatThrowable adds nothing.
     */
    private static String buildMessage(String tag, String message, Throwable throwable) {
        if (message == null && throwable == null) {
            return null;
        }
        String trace = "";
        if (message == null) {
            trace = formatThrowable(tag, throwable);
        } else {
            trace = message + formatThrowable(tag, throwable);
        }
        return trace;
    }

    public static String getStackTrace(Throwable t) {
        return android.util.Log.getStackTraceString(t);
    }

    public static void logInfo(String tag, String message) {
        LogHelper.logWithLevel(tag, message, LEVEL_INFO);
    }

    public static void logInfoWithThrowable(String tag, String message, Throwable e) {
        LogHelper.logWithLevelAndThrowable(tag, message, e, LEVEL_INFO);
    }

    public static void logInfoThrowable(String tag, Throwable e) {
        LogHelper.logThrowableWithLevel(tag, e, LEVEL_INFO);
    }

    /**
     * Only the level is compared with minLevel; the tag plays no part.
     */
    public static boolean isLoggable(String tag, int level) {
        return level >= minLevel;
    }

    /**
     * Unlike the android-side methods, the slf4j methods ignore minLevel and do no null-tag check.
     */
    public static void slf4jError(String key, String message) {
        org.slf4j.Logger slf4j = LoggerFactory.getLogger(key);
        if (slf4j != null) {
            slf4j.error(message);
        }
    }

    public static void slf4jErrorWithArg(String key, String message, Object arg) {
        org.slf4j.Logger slf4j = LoggerFactory.getLogger(key);
        if (slf4j != null) {
            slf4j.error(message, arg);
        }
    }

    public static void slf4jErrorWithArgs(String key, String message, Object arg1, Object arg2) {
        org.slf4j.Logger slf4j = LoggerFactory.getLogger(key);
        if (slf4j != null) {
            slf4j.error(message, arg1, arg2);
        }
    }

    public static void slf4jErrorWithThrowable(String key, String message, Throwable t) {
        org.slf4j.Logger slf4j = LoggerFactory.getLogger(key);
        if (slf4j != null) {
            slf4j.error(message, t);
        }
    }

    /**
     * The format string uses slf4j {} placeholders, not the String.format specifiers that
     * logDebugFormat uses.
     */
    public static void slf4jErrorFormat(String tag, String format, Object... args) {
        org.slf4j.Logger slf4j = LoggerFactory.getLogger(tag);
        if (slf4j != null) {
            slf4j.error(format, args);
        }
    }

    /**
     * The tag doubles as the logged message text, so the record shows the tag followed by the
     * throwable.
     */
    public static void slf4jErrorThrowable(String tag, Throwable t) {
        org.slf4j.Logger slf4j = LoggerFactory.getLogger(tag);
        if (slf4j != null) {
            slf4j.error(tag, t);
        }
    }

    /**
     * A null throwable makes buildMessage return the message as is, or null when the message is
     * null too.
     */
    private static void logWithLevel(String tag, String message, int level) {
        logWithLevelAndThrowable(tag, message, null, level);
    }

    // Only error-level messages are written to logcat
    private static void logWithLevelAndThrowable(String tag, String message, Throwable e, int level) {
        // The message is assembled before the level check, so formatThrowable and its stack-trace
        // capture also run for calls that are then dropped.
        String buildMessage = buildMessage(tag, message, e);

        // Example: with minLevel 6, a warn call at level 5 returns here. If minLevel is lowered to
        // 2, the call gets through to the switch but still lands in the empty default.
        if (level < minLevel) {
            return;
        }

        if (tag == null) {
            return;
        }

        if (buildMessage == null) {
            return;
        }

        // Only Log.ERROR (6) has a branch, so any other level that passed the filter writes
        // nothing.
        switch (level) {
            case android.util.Log.ERROR:
                android.util.Log.e(tag, buildMessage);
                break;
            default:

        }
    }

    /**
     * With a null message, the text is only the formatted throwable, which starts with a newline.
     */
    private static void logThrowableWithLevel(String tag, Throwable e, int level) {
        logWithLevelAndThrowable(tag, null, e, level);
    }

    public static void logVerbose(String tag, String message) {
        LogHelper.logWithLevel(tag, message, LEVEL_VERBOSE);
    }

    public static void logVerboseWithThrowable(String tag, String message, Throwable e) {
        LogHelper.logWithLevelAndThrowable(tag, message, e, LEVEL_VERBOSE);
    }
}
