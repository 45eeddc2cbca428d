package unnamed;

/**
 * Supplies a reactive source of values.
 */
public interface SourceProvider<T> {
    /**
     * Takes no arguments, so each implementation alone decides what the returned source emits.
     */
    io.reactivex.MaybeSource<T> source();
}
