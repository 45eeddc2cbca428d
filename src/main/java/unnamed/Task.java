/*
 * Callers read isSuccessful, getException and getResult; addOnCompleteListener returns a Task, so
 * calls can chain.
 */
package unnamed;

/**
 * Result of an asynchronous push-service call.
 */
public interface Task<TResult> {
    boolean isSuccessful();

    boolean isCanceled();

    /** The failure, or null when the task succeeded. */
    Exception getException();

    TResult getResult();

    Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
