package unnamed;

/**
 * Callback with a single parameter.
 *
 * @param <P1> The first parameter's input type.
 * @param <R>  The result type.
 */
public interface UnaryCallback<P1, R> extends kotlin.Function<R> {
	R invoke(P1 param1);
}
