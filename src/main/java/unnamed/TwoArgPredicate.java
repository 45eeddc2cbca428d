/*
 * Tests two non-null values together and may throw any exception.
 */
package unnamed;

public interface TwoArgPredicate<T1, T2> {
    boolean test(@io.reactivex.annotations.NonNull T1 t1, @io.reactivex.annotations.NonNull T2 t2) throws Exception;
}
