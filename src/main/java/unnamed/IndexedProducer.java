package unnamed;

/**
 * One abstract method, so a lambda can implement it.
 */
public interface IndexedProducer<T> {

	/**
	 * Produces the value for the given index.
	 * @param index the index to generate a value from
	 * @throws Exception if the generator wants to signal an exception (checked)
	 */
	@io.reactivex.annotations.NonNull
	T produce(int index) throws Exception;
}
