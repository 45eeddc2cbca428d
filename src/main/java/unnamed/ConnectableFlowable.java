/*
 * Adds auto-connect, immediate-connect and reference-counting variants on top of RxJava 2's
 * connectable Flowable, with subclasses supplying the actual connection in connectWith. Every
 * operator passes its result through RxJavaPlugins.onAssembly so assembly hooks see it. The
 * auto-connect shortcuts funnel into autoConnectWith. The ref-count variants that take a
 * subscriber count or timeout funnel into refCountSchedule, which checks its arguments before
 * building FlowableRefCount.
 */
package unnamed;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.annotations.BackpressureKind;
import io.reactivex.internal.functions.Functions;

import java.util.concurrent.TimeUnit;

/**
 * A Flowable that only starts emitting once it is connected; offers auto-connect
 * and reference-counting operators on top of {@code connectWith}.
 *
 * @param <T> the value type emitted
 */
public abstract class ConnectableFlowable<T> extends io.reactivex.flowables.ConnectableFlowable<T> {

  @io.reactivex.annotations.NonNull
  public io.reactivex.Flowable<T> autoConnectOne() {
    return autoConnectCount(1);
  }

  @io.reactivex.annotations.NonNull
  public io.reactivex.Flowable<T> autoConnectCount(int count) {
    return autoConnectWith(count, Functions.emptyConsumer());
  }

  @io.reactivex.annotations.NonNull
  public io.reactivex.Flowable<T> autoConnectWith(int count,
      @io.reactivex.annotations.NonNull Consumer<? super io.reactivex.disposables.Disposable> autoConnectNotifier) {
    // A count of zero or less connects right here, before any subscriber arrives, and hands back
    // this same source.
    if (count <= 0) {
      connectWith(autoConnectNotifier);
      return RxJavaPlugins.onAssembly(this);
    }
    // With a positive count, FlowableAutoConnect connects once that many subscribers have
    // subscribed, e.g. count 2 connects on the second subscription, and the notifier receives the
    // connection's Disposable.
    return RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.flowable.FlowableAutoConnect<>(this, count, autoConnectNotifier));
  }

  public final io.reactivex.disposables.Disposable connectNow() {
    // ConnectConsumer stores the Disposable passed to it, so the returned value is set only if
    // connectWith calls the consumer before returning; otherwise the result is null.
    final io.reactivex.internal.util.ConnectConsumer connectContainer = new io.reactivex.internal.util.ConnectConsumer();
    connectWith(connectContainer);
    return connectContainer.disposable;
  }

  @io.reactivex.annotations.NonNull
  @io.reactivex.annotations.CheckReturnValue
  @io.reactivex.annotations.SchedulerSupport("none")
  @io.reactivex.annotations.BackpressureSupport(BackpressureKind.PASS_THROUGH)
  public io.reactivex.Flowable<T> refCountShared() {
    // Uses FlowableRefCount's defaults: connect on the first subscriber and disconnect when the
    // last one cancels, with no grace period.
    return RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.flowable.FlowableRefCount<T>(this));
  }

  @io.reactivex.annotations.CheckReturnValue
  @io.reactivex.annotations.SchedulerSupport("none")
  @io.reactivex.annotations.BackpressureSupport(BackpressureKind.PASS_THROUGH)
  public final io.reactivex.Flowable<T> refCountSubscribers(int subscriberCount) {
    // A zero timeout on the trampoline scheduler disconnects as soon as the subscriber count drops
    // to zero, without waiting on another thread.
    return refCountSchedule(subscriberCount, 0L, TimeUnit.NANOSECONDS, Schedulers.trampoline());
  }

  @io.reactivex.annotations.CheckReturnValue
  @io.reactivex.annotations.SchedulerSupport("io.reactivex:computation")
  @io.reactivex.annotations.BackpressureSupport(BackpressureKind.PASS_THROUGH)
  public final io.reactivex.Flowable<T> refCountTimeout(int subscriberCount, long timeout, TimeUnit unit) {
    // After the last subscriber cancels, disconnection waits for the timeout on the computation
    // scheduler, so a resubscribe within that window reuses the running connection.
    return refCountSchedule(subscriberCount, timeout, unit, Schedulers.computation());
  }

  @io.reactivex.annotations.CheckReturnValue
  @io.reactivex.annotations.SchedulerSupport("custom")
  @io.reactivex.annotations.BackpressureSupport(BackpressureKind.PASS_THROUGH)
  public final io.reactivex.Flowable<T> refCountSchedule(int subscriberCount, long timeout, TimeUnit unit, io.reactivex.Scheduler scheduler) {
    // Throws IllegalArgumentException for a subscriberCount of zero or less and
    // NullPointerException for a null unit or scheduler, so bad arguments fail at assembly rather
    // than at subscription.
    io.reactivex.internal.functions.ObjectHelper.verifyPositive(subscriberCount, "subscriberCount");
    io.reactivex.internal.functions.ObjectHelper.requireNonNull(unit, "unit is null");
    io.reactivex.internal.functions.ObjectHelper.requireNonNull(scheduler, "scheduler is null");
    return RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.flowable.FlowableRefCount<T>(this, subscriberCount, timeout, unit, scheduler));
  }

  @io.reactivex.annotations.CheckReturnValue
  @io.reactivex.annotations.SchedulerSupport("io.reactivex:computation")
  @io.reactivex.annotations.BackpressureSupport(BackpressureKind.PASS_THROUGH)
  public final io.reactivex.Flowable<T> refCountTimeoutOne(long timeout, TimeUnit unit) {
    // Single-subscriber form of refCountTimeout: it connects on the first subscriber.
    return refCountSchedule(1, timeout, unit, Schedulers.computation());
  }

  @io.reactivex.annotations.CheckReturnValue
  @io.reactivex.annotations.SchedulerSupport("custom")
  @io.reactivex.annotations.BackpressureSupport(BackpressureKind.PASS_THROUGH)
  public final io.reactivex.Flowable<T> refCountTimeoutScheduler(long timeout, TimeUnit unit, io.reactivex.Scheduler scheduler) {
    return refCountSchedule(1, timeout, unit, scheduler);
  }

  /**
   * Implementations make the upstream connection and pass its Disposable to connectionAction;
   * connectNow relies on that call happening synchronously.
   */
  public abstract void connectWith(@io.reactivex.annotations.NonNull Consumer<? super io.reactivex.disposables.Disposable> connectionAction);

}
