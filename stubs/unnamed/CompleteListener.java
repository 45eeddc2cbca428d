// Stand-in for Huawei's hmf task library (unnamed.CompleteListener; served by no registry): a listener that a task tells when it completes, and that can be cancelled.
package unnamed;

public interface CompleteListener<TResult> {
    void cancel();

    void onComplete(Task<TResult> task);
}
