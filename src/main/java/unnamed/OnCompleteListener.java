/*
 * A callback that a Task calls with itself once it has finished.
 */
package unnamed;

/**
 * Told once a Task has finished, successfully or not.
 */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
