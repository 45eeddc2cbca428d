// Stand-in for Huawei's hmf task library (unnamed.OnCanceledListener; served by no registry): told that a task was cancelled.
package unnamed;

public interface OnCanceledListener {
    void onCanceled();
}
