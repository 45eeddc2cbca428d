/*
 * Singleton that, once install runs, becomes the process-wide handler for uncaught exceptions: it
 * prints the stack trace, logs it through MXLog under the "exception" tag, then hands the
 * exception to the handler that was in place before install.
 */
package com.welbefen.kit.internal.common.assist;

import android.content.Context;

import com.welbefen.kit.utils.logutils.MXLog;

import java.lang.Thread.UncaughtExceptionHandler;

/**
 * 闪退辅助类
 *
 */
public class CrashHandler implements UncaughtExceptionHandler {

    private static CrashHandler instance = new CrashHandler();

    private UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void install(Context context) {
        // Call install once: a second call would save this object itself as the previous handler.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ex.printStackTrace();

        MXLog.log("exception", "[CrashHandler] uncaughtException:{}", ex);
        // 交给系统默认的异常处理对象
        defaultHandler.uncaughtException(thread, ex);
    }
}
