/*
 * Combines two non-null inputs into a non-null result, possibly throwing.
 */
package unnamed;

import io.reactivex.annotations.NonNull;

public abstract interface BiFunction<T1, T2, R> {

  @NonNull
  public abstract R apply(@NonNull T1 t1, @NonNull T2 t2) throws Exception;
}
