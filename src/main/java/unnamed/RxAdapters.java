/*
 * Static entry point that checks the adapter for null, then returns an observable that emits the
 * adapter on subscribe and on each data change; the private constructor blocks instantiation.
 */
package unnamed;

import com.jakewharton.rxbinding2.InitialValueObservable;
import com.jakewharton.rxbinding2.widget.RxAdapter;
import android.widget.Adapter;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.jakewharton.rxbinding2.internal.Preconditions;

public final class RxAdapters {
  @NonNull @CheckResult
  public static <T extends Adapter> InitialValueObservable<T> adapterChanges(@NonNull T adapter) {
    Preconditions.checkNotNull(adapter, "adapter == null");
    return RxAdapter.dataChanges(adapter);
  }

  private RxAdapters() {
    throw new AssertionError("No instances.");
  }
}
