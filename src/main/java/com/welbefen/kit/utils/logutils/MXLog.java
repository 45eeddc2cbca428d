package com.welbefen.kit.utils.logutils;

import android.util.Log;

/**
 *
 *	Logging is the process of writing progress to a log file.
 *	In order to analyze the program in the case of crashes or partial functional failures, especially in the case of crashes,
 *	Logs are indispensable fault diagnosis information, but logging is not as simple as we think.
 *	First of all, we should not be based on the call of information or failure of the business logic, a large number of methods of tracking,
 *	Need by sensitive points can be put on a need to analyze key points.
 *	Second, in a small portable device, the rhythm of the performance of doing a good job should not be prepared nor will
 *	Logging summary
 *	The level of the output log does not output instances of different levels of log classes that will form a convenient tool for log output.
 *
 *
 */
public class MXLog {

    /**
     * These values equal the android.util.Log priority constants VERBOSE (2) through ASSERT (7).
     */
    public static final int LEVEL_VERBOSE = 2;

    public static final int LEVEL_DEBUG = 3;

    public static final int LEVEL_INFO = 4;

    public static final int LEVEL_WARN = 5;

    public static final int LEVEL_ERROR = 6;

    public static final int LEVEL_ASSERT = 7;

    public static final String APP = "app";

    public static final String APPS = "apps";

    public static final String APPTUNNEL = "apptunnel";

    /**
     * Exceptions logged under this tag are printed without a stack trace.
     */
    public static final String APP_WARN = "mx_app_warning";

    public static final String APPTUNNEL_DEBUG_LOG = "apptunnelDebugLog";

    public static final String MESSAGE = "mxmessage";

    public static final String HTTP = "mxhttp";
    public static final String MAIL = "mxmail";
    public static final String MAIL_DEBUG = "mxmail_debug";
    public static final String MAIL_DX = "mxmail_Dx";

    public static final String MQTTMSG = "mxmqttmsg";
    public static final String MQTTPROCESS = "mxmqttprocess";

    public static final String VIDEO = "mxvideo";

    public static final String HR = "mxhr";

    public static final String WEB = "web";

    public static final String H5LOG = "web_error";

    public static final String H5LOG_DETAIL = "web_console";

    public static final String IMAGE = "glide";

    public static final String PEDOMETER = "pedometer";

    public static final String ALIVE = "mxalive";

    public static final String PUSH = "mxpush";

    public static final String MDM = "mxmdm";

    public static final String JSSDK = "jssdk";

    public static final String PUSH_ASSIST = "mxpush_assist";

    public  static final String EMOJI = "emoji";

    public  static final String THEME = "mxtheme";

    public static final String TUS = "tus";

    public static final String ERROR = "error";

    public static final String DEBUG = "mxdebug";

    public static final String EXCEPTION = "exception";

    /**
     * Messages below this level are dropped by isLoggable and printAndroidSystemLog. With the
     * default of 6, only ERROR and ASSERT pass.
     */
    public static int LOGLEVEL = LEVEL_ERROR;


    public static String getStackTraceString(Throwable t) {
        return Log.getStackTraceString(t);
    }

    public static void init() {
    }


    public static boolean isLoggable(String tag, int level) {
        if (level >= LOGLEVEL)
            return true;
        return false;
    }

    private static String getExceptionMessage(String tag, Throwable t) {
        if (t == null) {
            return "";
        }
        // Produces "\n java.io.IOException: msg \n" followed by the stack trace. The trace is left
        // out for APP_WARN.
        return String.format("\n %s: %s \n%s", t.getClass().getName(), t.getMessage(), APP_WARN.equals(tag) ? "" : Log.getStackTraceString(t));
    }

    private static String getPrintMsg(String tag, String msg, Throwable tr) {
        // Returns null when there is nothing to print. A null msg with an exception yields just
        // the exception text.
        if (msg == null && tr == null)
            return null;
        return (msg == null ? "" : msg) + getExceptionMessage(tag, tr);
    }

    private static void printAndroidSystemLog(String tag, Throwable tr, int level) {
        printAndroidSystemLog(tag, null, tr, level);
    }

    private static void printAndroidSystemLog(String tag, String message, int level) {
        printAndroidSystemLog(tag, message, null, level);
    }

    private static void printAndroidSystemLog(String tag, String msg, Throwable tr, int level) {
        String printMsg = getPrintMsg(tag, msg, tr);
        // Drops the message when it is below LOGLEVEL, has a null tag or has no text.
        if (level < LOGLEVEL || tag == null || printMsg == null)
            return;
        // Only LEVEL_ERROR reaches logcat. Even with LOGLEVEL lowered, the d, i, v and w methods
        // print nothing.
        switch (level) {
            case LEVEL_VERBOSE:
                break;
            case LEVEL_DEBUG:
                break;
            case LEVEL_INFO:
                break;
            case LEVEL_WARN:
                break;
            case LEVEL_ERROR:
                Log.e(tag, printMsg);
                break;
            case LEVEL_ASSERT:
                break;
            default:
                break;
        }
    }


    public static void d(String tag, String msg) {
        printAndroidSystemLog(tag, msg, LEVEL_DEBUG);
    }

    public static void d(String tag, Throwable tr) {
        printAndroidSystemLog(tag, tr, LEVEL_DEBUG);
    }

    public static void d(String tag, String msg, Throwable tr) {
        printAndroidSystemLog(tag, msg, tr, LEVEL_DEBUG);
    }

    /**
     * Not use for "{}"
     */
    public static void d(String tag, String format, Object... args) {
        // Formatting happens before the level check, so it runs even when the message is dropped.
        // A specifier that does not match the arguments throws from String.format.
        printAndroidSystemLog(tag, String.format(format, args), LEVEL_DEBUG);
    }

    public static void e(String tag, String msg) {
        printAndroidSystemLog(tag, msg, LEVEL_ERROR);
    }

    /**
     * Ignores the tag and LOGLEVEL. It goes only to printStackTrace, not to logcat or slf4j. A
     * null tr throws.
     */
    public static void e(String tag, Throwable tr) {
        tr.printStackTrace();
    }

    public static void e(String tag, String msg, Throwable tr) {
        // The message is not printed; only the stack trace is.
        tr.printStackTrace();
    }


    public static void i(String tag, String msg) {
        printAndroidSystemLog(tag, msg, LEVEL_INFO);
    }

    public static void i(String tag, Throwable tr) {
        printAndroidSystemLog(tag, tr, LEVEL_INFO);
    }

    public static void i(String tag, String msg, Throwable tr) {
        printAndroidSystemLog(tag, msg, tr, LEVEL_INFO);
    }

    public static void v(String tag, String msg) {
        printAndroidSystemLog(tag, msg, LEVEL_VERBOSE);
    }

    public static void v(String tag, Throwable tr) {
        printAndroidSystemLog(tag, tr, LEVEL_VERBOSE);
    }

    public static void v(String tag, String msg, Throwable tr) {
        printAndroidSystemLog(tag, msg, tr, LEVEL_VERBOSE);
    }

    public static void w(String tag, String msg) {
        printAndroidSystemLog(tag, msg, LEVEL_WARN);
    }

    public static void w(String tag, Throwable tr) {
        printAndroidSystemLog(tag, tr, LEVEL_WARN);
    }

    public static void w(String tag, String msg, Throwable tr) {
        printAndroidSystemLog(tag, msg, tr, LEVEL_WARN);
    }

    /**
     * Uses the APP tag as the slf4j logger name.
     */
    public static void log(String msg) {
        log(APP, msg);
    }

    /**
     * Every log overload writes at slf4j error level to a logger named by the tag, whatever
     * LOGLEVEL is; "{}" is the slf4j placeholder. Tags such as DEBUG are logger names, not levels.
     */
    public static void log(String tag, String msg, Object p1) {
        // log(msg, p1, p2) with a String p1 resolves here; a tag never holds a placeholder.
        if (tag != null && tag.contains("{}")) {
            log(APP, tag, msg, p1);
            return;
        }
        org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(tag);
        if (log != null) {
            log.error(msg, p1);
        }
    }

    public static void log(String msg, Object p1) {
        log(APP, msg, p1);
    }

    public static void log(String tag, String msg) {
        // log(msg, p1) with a String p1 resolves here; a tag never holds a placeholder.
        if (tag != null && tag.contains("{}")) {
            log(APP, tag, (Object) msg);
            return;
        }
        org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(tag);
        if (log != null) {
            log.error(msg);
        }
    }

    public static void log(String msg, Object p1, Object p2) {
        log(APP, msg, p1, p2);
    }

    public static void log(String tag, String msg, Object p1, Object p2) {
        org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(tag);
        if (log != null) {
            log.error(msg, p1, p2);
        }
    }


    public static void log(String tag, String msg, Object... p) {
        org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(tag);
        if (log != null) {
            log.error(msg, p);
        }
    }

    /**
     * A call whose third argument is an exception resolves here rather than to the Object
     * overload, so msg goes to slf4j without "{}" substitution and the exception is attached.
     */
    public static void log(String tag, String msg, Throwable throwable) {
        org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(tag);
        if (log != null) {
            log.error(msg, throwable);
        }
    }

}
