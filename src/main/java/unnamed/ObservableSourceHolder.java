package unnamed;

/**
 * Lets callers reach the upstream an object was built from.
 */
public interface ObservableSourceHolder<T> {

  /**
   * Returns the upstream source.
   */
  io.reactivex.ObservableSource<T> source();

}
