// Stand-in for Xiaomi MiPush (not served by any registry): the push client's logger settings, under the member names the code calls.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import unnamed.PushLoggerInterface;

public class e {
    private static PushLoggerInterface logger;

    /** Keeps the client's log out of a file: this stand-in writes none. */
    public static void a(Context context) {
    }

    /** Sends the client's log lines to this logger. */
    public static void d(Context context, PushLoggerInterface pushLogger) {
        logger = pushLogger;
    }

    static void log(String line) {
        // Lines logged before d is called are dropped.
        if (logger != null) {
            logger.log(line);
        }
    }
}
