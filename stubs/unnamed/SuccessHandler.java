// Stand-in for Huawei's hmf task library (unnamed.SuccessHandler; served by no registry): told a task's result when it succeeds.
package unnamed;

public interface SuccessHandler<TResult> {
    void onSuccess(TResult result);
}
