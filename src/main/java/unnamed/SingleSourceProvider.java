/*
 * Supplies an RxJava SingleSource of type T through source().
 */
package unnamed;

/**
 * 数据源
 */
public interface SingleSourceProvider<T> {
    io.reactivex.SingleSource<T> source();
}
