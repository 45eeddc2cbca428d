package unnamed;

import android.util.Log;

/**
 * Wrapper class of {@link Log}. Only error logs are output; their tags get the
 * "SecurityComp10105302: " prefix.
 */
public class SecureLogger {
  private static final String TAG_PREFIX = "SecurityComp10105302: ";

  public static void verbose(String tag, String msg) {}

  public static void debug(String tag, String msg) {
    tag = buildTag(tag);
  }

  public static void info(String tag, String msg) {
    tag = buildTag(tag);
  }

  public static void warning(String tag, String msg) {
    tag = buildTag(tag);
  }

  public static void error(String tag, String msg) {
    Log.e(buildTag(tag), msg);
  }

  public static void errorWithThrowable(String tag, String msg, Throwable tr) {
    Log.e(buildTag(tag), msg, tr);
  }

  /**
   * Every output tag begins with TAG_PREFIX, so filtering on the prefix catches all entries from
   * this class.
   */
  private static String buildTag(String tag) {
    return TAG_PREFIX + tag;
  }
}
