package unnamed;

/**
 * A four-argument function whose apply may throw checked exceptions, so implementations need not
 * wrap them.
 */
public interface Function4<T1, T2, T3, T4, R> {

    /**
     * Calculate a value based on the input values.
     *
     * @param t1 the first value
     * @param t2 the second value
     * @param t3 the third value
     * @param t4 the fourth value
     * @return the result value
     * @throws Exception if the calculation fails
     */
    @io.reactivex.annotations.NonNull
    R apply(@io.reactivex.annotations.NonNull T1 t1, @io.reactivex.annotations.NonNull T2 t2, @io.reactivex.annotations.NonNull T3 t3, @io.reactivex.annotations.NonNull T4 t4) throws Exception;
}
