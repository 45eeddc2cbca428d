package unnamed;

import io.reactivex.annotations.BackpressureKind;
import io.reactivex.internal.functions.Functions;

import java.util.concurrent.TimeUnit;

/**
 * A Flowable that only starts emitting once it is connected; offers auto-connect
 * and reference-counting operators on top of {@code connectWith}.
 *
 * @param <T> the value type emitted
 */
public abstract class ConnectableFlowable<T> extends io.reactivex.j<T> {

  @io.reactivex.annotations.e
  public io.reactivex.j<T> autoConnectOne() {
    return autoConnectCount(1);
  }

  @io.reactivex.annotations.e
  public io.reactivex.j<T> autoConnectCount(int count) {
    return autoConnectWith(count, Functions.h());
  }

  @io.reactivex.annotations.e
  public io.reactivex.j<T> autoConnectWith(int count,
      @io.reactivex.annotations.e ResultConsumer<? super io.reactivex.disposables.b> autoConnectNotifier) {
    // A non-positive count connects right away, before returning, and hands back this flowable
    // itself.
    if (count <= 0) {
      connectWith(autoConnectNotifier);
      return RxHooks.hookConnectable(this);
    }
    return RxHooks.hookFlowable(new io.reactivex.internal.operators.flowable.g<>(this, count, autoConnectNotifier));
  }

  /**
   * The container's field is read just after connectWith returns, so it holds what that call
   * stored.
   */
  public final io.reactivex.disposables.b connectNow() {
    final io.reactivex.internal.util.e connectContainer = new io.reactivex.internal.util.e();
    connectWith(connectContainer);
    return connectContainer.a;
  }

  @io.reactivex.annotations.e
  @io.reactivex.annotations.c
  @io.reactivex.annotations.g("none")
  @io.reactivex.annotations.a(BackpressureKind.PASS_THROUGH)
  public io.reactivex.j<T> refCountShared() {
    // Uses the parameterless refCount, with no timeout or scheduler.
    return RxHooks.hookFlowable(new io.reactivex.internal.operators.flowable.FlowableRefCount<T>(this));
  }

  @io.reactivex.annotations.c
  @io.reactivex.annotations.g("none")
  @io.reactivex.annotations.a(BackpressureKind.PASS_THROUGH)
  public final io.reactivex.j<T> refCountSubscribers(int subscriberCount) {
    // A zero timeout on the trampoline scheduler means disconnection is not delayed.
    return refCountSchedule(subscriberCount, 0L, TimeUnit.NANOSECONDS, SchedulerSource.trampoline());
  }

  @io.reactivex.annotations.c
  @io.reactivex.annotations.g("io.reactivex:computation")
  @io.reactivex.annotations.a(BackpressureKind.PASS_THROUGH)
  public final io.reactivex.j<T> refCountTimeout(int subscriberCount, long timeout, TimeUnit unit) {
    // Delays disconnection by timeout on the computation scheduler.
    return refCountSchedule(subscriberCount, timeout, unit, SchedulerSource.computation());
  }

  @io.reactivex.annotations.c
  @io.reactivex.annotations.g("custom")
  @io.reactivex.annotations.a(BackpressureKind.PASS_THROUGH)
  public final io.reactivex.j<T> refCountSchedule(int subscriberCount, long timeout, TimeUnit unit, io.reactivex.h0 scheduler) {
    io.reactivex.internal.functions.a.h(subscriberCount, "subscriberCount");
    io.reactivex.internal.functions.a.g(unit, "unit is null");
    io.reactivex.internal.functions.a.g(scheduler, "scheduler is null");
    return RxHooks.hookFlowable(new io.reactivex.internal.operators.flowable.FlowableRefCount<T>(this, subscriberCount, timeout, unit, scheduler));
  }

  @io.reactivex.annotations.c
  @io.reactivex.annotations.g("io.reactivex:computation")
  @io.reactivex.annotations.a(BackpressureKind.PASS_THROUGH)
  public final io.reactivex.j<T> refCountTimeoutOne(long timeout, TimeUnit unit) {
    // Same as refCountTimeout with a subscriber count of one.
    return refCountSchedule(1, timeout, unit, SchedulerSource.computation());
  }

  @io.reactivex.annotations.c
  @io.reactivex.annotations.g("custom")
  @io.reactivex.annotations.a(BackpressureKind.PASS_THROUGH)
  public final io.reactivex.j<T> refCountTimeoutScheduler(long timeout, TimeUnit unit, io.reactivex.h0 scheduler) {
    // Like refCountSchedule with one subscriber.
    return refCountSchedule(1, timeout, unit, scheduler);
  }

  public abstract void connectWith(@io.reactivex.annotations.e ResultConsumer<? super io.reactivex.disposables.b> connectionAction);

}
