package unnamed;

/**
 * A reactive source with a key.
 *
 * @param <K>
 *            the key type
 * @param <T>
 *            the value type
 */
public abstract class KeyedObservable<K, T> extends io.reactivex.Observable<T> {

    /**
     * Set once at construction, so getKey returns the same key for the whole lifetime of this
     * source.
     */
    final K key;

    protected KeyedObservable(@io.reactivex.annotations.Nullable K key) {
        this.key = key;
    }

    /**
     * Returns the key.
     *
     * @return the key
     */
    public @io.reactivex.annotations.Nullable K getKey() {
        return key;
    }

}
