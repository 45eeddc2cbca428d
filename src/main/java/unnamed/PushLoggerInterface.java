/*
 * A tag setter and two log callbacks, one of which also takes a Throwable.
 */
package unnamed;

/**
 * Receives the log output of the Xiaomi push client.
 */
public interface PushLoggerInterface {
    void setTag(String tag);

    void log(String content);

    void log(String content, Throwable t);
}
